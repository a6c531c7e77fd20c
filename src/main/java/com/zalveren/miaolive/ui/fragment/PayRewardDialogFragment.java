/*
 * Offers a one-tap reward after a win: it picks up to three rewardable gifts, suggests a quantity
 * from the coins won, and sends the chosen gift over the socket. onCreate fills gifts and the
 * quantity tiers in giftNums, and onCreateView draws the slots and shows the first gift's
 * suggested quantity. Each gift tap either steps the quantity on the selected slot or switches
 * slot and recomputes it. showGiftCount writes the shown quantity into the Gift itself, which is
 * what the pay button later sends. show() starts a timed auto-dismiss.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.BaseSocket;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 按照赢得的秀币计算打赏礼物数量，取前三项可打赏礼物，通过socket发送
 */
public class PayRewardDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Both come from the arguments in onCreate and stay 0 when the fragment has none.
     */
    private int anchorIdx;
    private int winCoinCount;

    private TextView firstUnitPriceView, secondUnitPriceView, thirdUnitPriceView;
    private TextView giftNumView;

    /**
     * Posted by show() with a 5000 ms delay. Any click cancels it, as does onDestroy, and it is
     * never posted again. It may run after the screen's state was saved (the app in the
     * background), so the dialog is dismissed allowing state loss.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Slots for the first three rewardable gifts in list order. A slot stays null when fewer gifts
     * exist, and every reader of the array checks for that.
     */
    private Gift[] gifts = new Gift[3];
    /**
     * count is a 1-based position in giftNums, not a gift quantity. selectedIndex is the 1-based
     * chosen slot and starts on the first gift, matching what onCreateView displays.
     */
    private int count = 1;
    private int selectedIndex = 1;

    private String[] giftNums; //缓存可打赏的礼物数量

    private ImageView[] frameViews = new ImageView[3];

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Arguments go through a Bundle so they survive the system recreating the fragment. onCreate
     * reads them back by the same keys.
     */
    public static PayRewardDialogFragment newInstance(int anchorIdx, int winCoinCount) {

        Bundle args = new Bundle();
        args.putInt("winCoinCount", winCoinCount);
        args.putInt("anchorIdx", anchorIdx);

        PayRewardDialogFragment fragment = new PayRewardDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GiftManager's list order decides which gifts fill the slots. j counts filled slots and
        // stops at three, so gifts never overflows.
        List<Gift> recommendGifts = GiftManager.getInstance(getActivity()).getGifts();
        //取可用的前三项礼物
        for (int i = 0, j = 0, size = recommendGifts.size(); i < size; i++) {
            Gift gift = recommendGifts.get(i);
            if (gift.isReward()) {
                gifts[j++] = gift;
                if (j == 3)
                    break;
            }

        }

        // The GIFT_NUM switch is split on commas into quantity tiers, which calcGiftCount reads as
        // ascending. Entries are parsed later with Integer.valueOf.
        String switchValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.GIFT_NUM);
        giftNums = switchValue.split(",");

        // Gifts and tiers are gathered before the argument check, so a fragment without arguments
        // still shows gifts, with zero coins.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        anchorIdx = bundle.getInt("anchorIdx");
        winCoinCount = bundle.getInt("winCoinCount");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending auto-dismiss from running on a destroyed fragment.
        handler.removeCallbacks(dismissRunnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so the title bar can still be removed
        // and the window made transparent, letting the layout draw its own frame.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.pay_reward_dialog_fragment, container, false);

        giftNumView = root.findViewById(R.id.tv_giftNum);

        TextView countView = root.findViewById(R.id.tv_win_coin_count);
        countView.setText(getString(R.string.coin_num, winCoinCount));

        SimpleDraweeView firstGiftIcon = root.findViewById(R.id.sd_first_gift);
        SimpleDraweeView secondGiftIcon = root.findViewById(R.id.sd_second_gift);
        SimpleDraweeView thirdGiftIcon = root.findViewById(R.id.sd_third_gift);

        firstUnitPriceView = root.findViewById(R.id.tv_first_unit_price);
        secondUnitPriceView = root.findViewById(R.id.tv_second_unit_price);
        thirdUnitPriceView = root.findViewById(R.id.tv_third_unit_price);

        frameViews[0] = root.findViewById(R.id.iv_first_frame);
        frameViews[1] = root.findViewById(R.id.iv_second_frame);
        frameViews[2] = root.findViewById(R.id.iv_third_frame);

        // A missing gift leaves its icon and price at the layout defaults.
        Gift firstGift = gifts[0];
        if (firstGift != null) {
            FrescoHelper.loadImage(firstGift.getHotIcon(), firstGiftIcon);
            firstUnitPriceView.setText(String.valueOf(firstGift.getPrice()));
        }

        Gift secondGift = gifts[1];
        if (secondGift != null) {
            FrescoHelper.loadImage(secondGift.getHotIcon(), secondGiftIcon);
            secondUnitPriceView.setText(String.valueOf(secondGift.getPrice()));
        }

        Gift thirdGift = gifts[2];
        if (thirdGift != null) {
            FrescoHelper.loadImage(thirdGift.getHotIcon(), thirdGiftIcon);
            thirdUnitPriceView.setText(String.valueOf(thirdGift.getPrice()));
        }

        View firstGiftLayoutView = root.findViewById(R.id.rl_first_gift);

        root.findViewById(R.id.iv_close).setOnClickListener(this);
        root.findViewById(R.id.iv_pay_reward).setOnClickListener(this);
        firstGiftLayoutView.setOnClickListener(this);
        root.findViewById(R.id.rl_second_gift).setOnClickListener(this);
        root.findViewById(R.id.rl_third_gift).setOnClickListener(this);

        // The initial quantity badge uses the first slot, matching selectedIndex starting at 1.
        count = calcGiftCount(winCoinCount, gifts);
        showGiftCount(firstGiftLayoutView, gifts[0], count);


        return root;
    }

    @Override
    public void onClick(View v) {

        handler.removeCallbacks(dismissRunnable);

        // Every slot's price colour and frame are reset first, so after a gift tap only the tapped
        // slot is highlighted.
        firstUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_unselected_coin));
        secondUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_unselected_coin));
        thirdUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_unselected_coin));

        for (int i = 0; i < frameViews.length; i++) {
            frameViews[i].setVisibility(View.INVISIBLE);
        }

        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.iv_pay_reward: {
                // selectedIndex is 1-based, so slot 1 maps to gifts[0]. The quantity sent is the
                // count that showGiftCount last stored on that Gift. The dialog is dismissed
                // whether or not a gift was sent.
                Gift needSend = gifts[selectedIndex - 1];
                if (needSend != null) {
                    BaseSocket.getInstance().sendGift(this.anchorIdx, needSend.getGiftId(), needSend.getCount(), needSend.getGiftType());
                }
                dismiss();
                break;
            }

            case R.id.rl_first_gift:
                firstUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_selected_coin));
                frameViews[0].setVisibility(View.VISIBLE);
                // A repeat tap on the selected slot advances one tier, and tapping another slot
                // restarts from the coin-based suggestion. With tiers "1,10,66,99" and a
                // suggestion of 2 (x10), repeat taps show x66, then x99, then position 5 wraps
                // back to x1.
                if (selectedIndex == 1) {
                    count++;
                } else {
                    selectedIndex = 1;
                    count = calcGiftCount(winCoinCount, gifts);
                }
                showGiftCount(v, gifts[0], count);

                Animation firstAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                frameViews[0].startAnimation(firstAnimation);
                break;

            case R.id.rl_second_gift:
                secondUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_selected_coin));
                frameViews[1].setVisibility(View.VISIBLE);
                if (selectedIndex == 2) {
                    count++;
                } else {
                    selectedIndex = 2;
                    count = calcGiftCount(winCoinCount, gifts);
                }
                showGiftCount(v, gifts[1], count);

                Animation secondAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                frameViews[1].startAnimation(secondAnimation);
                break;

            case R.id.rl_third_gift:
                thirdUnitPriceView.setTextColor(getResources().getColor(R.color.pay_reward_selected_coin));
                frameViews[2].setVisibility(View.VISIBLE);
                if (selectedIndex == 3) {
                    count++;
                } else {
                    selectedIndex = 3;
                    count = calcGiftCount(winCoinCount, gifts);
                }
                showGiftCount(v, gifts[2], count);

                Animation thirdAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                frameViews[2].startAnimation(thirdAnimation);
                break;

        }
    }


    /**
     * Returns a 1-based tier position and always uses the second slot's price as the yardstick.
     * Half the coins divided by that price, truncated, gives a gift count, which maps to the first
     * tier (from the second on) at least that large. Example with tiers "1,10,66,99" and price 10:
     * 1000 coins gives 1000/2/10 = 50, which is neither below 1 nor above 99; 50 <= 66 first holds
     * at i = 2, so the result is position 2, shown as x10. A count above the last tier returns the
     * last position.
     */
    private int calcGiftCount(int winCoinCount, Gift[] gifts) {
        if (winCoinCount < 0 || gifts == null || gifts.length < 2) return 1;

        Gift gift = gifts[1];
        if (gift == null) return 1;

        if (giftNums == null) return 1;

        int giftNumCount = winCoinCount / 2 / gift.getPrice();
        if (giftNumCount < Integer.valueOf(giftNums[0])) {
            return 1;
        }

        if (giftNumCount > Integer.valueOf(giftNums[giftNums.length - 1])) {
            return giftNums.length;
        }

        for (int i = 1; i < giftNums.length; i++) {
            if (giftNumCount <= Integer.valueOf(giftNums[i])) {
                return i;
            }
        }

        return 1;
    }

    /**
     * Turns a tier position into the displayed quantity and stores it on the Gift, which the pay
     * button sends. Gift types below 2 use the tier value, and any other type is shown and sent as
     * 1. The badge is re-anchored to the right edge of the tapped slot's view.
     */
    private void showGiftCount(View giftView, Gift gift, int count) {
        if (gift == null || giftNums == null) return;
        // A position past the last tier wraps to 1 in both the parameter and the field, so the
        // next repeat tap continues from the first tier.
        if (count > giftNums.length) {
            count = 1;
            this.count = 1;
        }

        int giftOfNum = 1;
        if (gift.getGiftType() < 2) giftOfNum = Integer.valueOf(giftNums[count - 1]);

        giftNumView.setText("x" + giftOfNum);
        gift.setCount(giftOfNum);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftNumView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, giftView.getId());

        giftNumView.setLayoutParams(layoutParams);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // Posted after super.show, so the 5000 ms count from the show request.
        handler.postDelayed(dismissRunnable, 5000);
    }
}
