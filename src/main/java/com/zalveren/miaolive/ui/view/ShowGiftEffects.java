/*
 * Shows gift effects in a live room and plays the current gift's lucky wins one at a time. The
 * constructor inflates view_gift_effects into this layout, hides the message and digit views, and
 * gives each of six ListViews its own adapter over the ten digit drawables. A win display starts
 * in getWinCount, which takes the first LuckyWin of currentGift, shows it through showWinCount and
 * removes it. Each animation chain ends by hiding its view and calling getWinCount again, so the
 * list drains in order. Small wins run as text, fade and hide; larger ones run as a scaled layout,
 * a spinning ring and hide.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.ui.adapter.GiftAdapter;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 显示礼物特效布局
 **/
public class ShowGiftEffects extends LinearLayout {

    private RelativeLayout giftLayout;
    public int giftEffectsType; // 当前礼物的特效类型
    private RelativeLayout giftTypeLayout;
    private SimpleDraweeView giftImage;
    private RelativeLayout winLayout;

    private RelativeLayout giftMsgLayout;
    private SimpleDraweeView fromUserHead;

    private TextView fromUserText, toUserText; // 礼物赠送者昵称，礼物收受者昵称

    // 中奖了
    private ImageView rotateImage; // 光圈图片
    private TextView smallWinText; // 小额中奖
    private RelativeLayout countLayout; // 中奖数字
    private TextView winningNumberText;
    private ImageView addImage; // 加号图片

    private ListView listOne, listTen, listHundred,
            listThousand, listTenThousand, listHundredThousand;
    private GiftAdapter adapterOne, adapterTen, adapterHundred,
            adapterThousand, adapterTenThousand, adapterHundredThousand;

    /**
     * Each list holds the drawable ids of num0 to num9 in order, so an index equals its digit.
     */
    private List<Integer> digitsOne = new ArrayList<>(),
            digitsTen = new ArrayList<>(),
            digitsHundred = new ArrayList<>(),
            digitsThousand = new ArrayList<>(),
            digitsTenThousand = new ArrayList<>(),
            digitsHundredThousand = new ArrayList<>();

    private Context context;

    Animation currentAnimation = null; // 动画全局变量
    private FrameLayout sendGiftLayout;

    private CountDownTimer countDownTimer = null;

    /**
     * The gift whose head clicks and lucky wins this view handles; getWinCount does nothing while
     * it is null.
     */
    private Gift currentGift = null;
    private Gift pendingGift = null;

    private boolean winShowing = false;

    /**
     * Only the XML constructors exist here, so the view is created through layout inflation.
     */
    public ShowGiftEffects(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowGiftEffects(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_gift_effects, null);

        giftLayout = view.findViewById(R.id.rl_Gift);
        giftMsgLayout = view.findViewById(R.id.rl_giftMsg);

        fromUserText = view.findViewById(R.id.fromUser_gift);
        // Selected so the nickname can scroll if the layout sets marquee ellipsizing.
        fromUserText.setSelected(true);
        toUserText = view.findViewById(R.id.toUser_gift);
        toUserText.setSelected(true);

        fromUserHead = view.findViewById(R.id.fromUserHead);
        // A click is forwarded only when a listener and currentGift are both set.
        fromUserHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftListener != null && currentGift != null) {
                    giftListener.onGiftHeadClick(currentGift);
                }
            }
        });

        sendGiftLayout = view.findViewById(R.id.rl_bottom_sendGift);
        giftTypeLayout = view.findViewById(R.id.rl_giftType);
        giftImage = view.findViewById(R.id.iv_Gift);
        winLayout = view.findViewById(R.id.rl_win);
        giftMsgLayout = view.findViewById(R.id.rl_giftMsg);

        smallWinText = view.findViewById(R.id.tv_smallWin);
        rotateImage = view.findViewById(R.id.iv_rotate);
        countLayout = view.findViewById(R.id.rl_list_count);
        winningNumberText = view.findViewById(R.id.tv_winningNumber);
        addImage = view.findViewById(R.id.iv_add);

        listOne = view.findViewById(R.id.listView_one);
        listTen = view.findViewById(R.id.listView_ten);
        listHundred = view.findViewById(R.id.listView_hundred);
        listThousand = view.findViewById(R.id.listView_thousand);
        listTenThousand = view.findViewById(R.id.listView_tenThousand);
        listHundredThousand = view.findViewById(R.id.listView_hundredThousand);

        addView(view);

        // 隐藏起来
        giftMsgLayout.setVisibility(INVISIBLE);
        addImage.setVisibility(INVISIBLE);

        listOne.setVisibility(GONE);
        listTen.setVisibility(GONE);
        listHundred.setVisibility(GONE);
        listThousand.setVisibility(GONE);
        listTenThousand.setVisibility(GONE);
        listHundredThousand.setVisibility(GONE);

        // init num gift list
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsOne.add(num);
        }
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsTen.add(num);
        }
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsHundred.add(num);
        }
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsThousand.add(num);
        }
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsTenThousand.add(num);
        }
        for (int i = 0; i <= 9; i++) {
            int num = this.getResources().getIdentifier("num" + i, "drawable", context.getPackageName());
            digitsHundredThousand.add(num);
        }

        adapterOne = new GiftAdapter(context, digitsOne);
        adapterTen = new GiftAdapter(context, digitsTen);
        adapterHundred = new GiftAdapter(context, digitsHundred);
        adapterThousand = new GiftAdapter(context, digitsThousand);
        adapterTenThousand = new GiftAdapter(context, digitsTenThousand);
        adapterHundredThousand = new GiftAdapter(context, digitsHundredThousand);

        listOne.setAdapter(adapterOne);
        listTen.setAdapter(adapterTen);
        listHundred.setAdapter(adapterHundred);
        listThousand.setAdapter(adapterThousand);
        listTenThousand.setAdapter(adapterTenThousand);
        listHundredThousand.setAdapter(adapterHundredThousand);
    }

    public int getGiftEffectsType() {
        return giftEffectsType;
    }

    public void setGiftEffectsType(int giftEffectsType) {
        this.giftEffectsType = giftEffectsType;
    }

    /**
     * onWinEffectStart is called only for wins of 500 or more sent by the current session user.
     */
    public interface GiftEffectsListener {
        void onGiftHeadClick(Gift gift);

        void onWinEffectStart(ShowGiftEffects showGiftEffects);
    }

    private GiftEffectsListener giftListener;

    public void setOnGiftListener(GiftEffectsListener giftListener) {
        this.giftListener = giftListener;
    }

    /**
     * 判断显示哪种中奖动画
     **/
    private void showWinCount(int count) {
        // From 500 up, the count is drawn as digit images instead of text, and the sender may also
        // get vibration.
        if (count < 500) { // 小于500显示小额中奖动画
            smallWinText.setText(context.getString(R.string.gift_award, count));
            playSmallWinAnimation();
        } else {
            // Only counts of 500 or more get here, so no minus sign reaches the parse. For
            // example, 1234 becomes tags for lucky_num1, lucky_num2, lucky_num3 and lucky_num4,
            // then the gold image, each tag's src being a resource id in decimal.
            char[] win = String.valueOf(count).toCharArray();
            String htmlText = "";
            for (int i = 0; i < win.length; i++) {
                int luckyNum = Integer.valueOf(win[i] + ""); // 将中奖号码转换成int
                htmlText += buildLuckyNumberTag(luckyNum);
            }

            String gold = "<img src = '" + R.drawable.gold + "'/>";
            htmlText += gold;
            // Html.fromHtml passes every img src to imageGetter, giving a row of digit images
            // followed by the gold icon.
            Spanned html = Html.fromHtml(htmlText, imageGetter, null);

            SpannableStringBuilder builder = new SpannableStringBuilder(html);
            winningNumberText.setText(builder);

            playWinAnimation();

            // Vibration and onWinEffectStart happen only when the current session user sent the
            // gift. The pattern waits 100ms, vibrates 10ms, pauses 100ms, vibrates 1000ms, and
            // repeat -1 means it plays once.
            if (currentGift.getFromUserIdx() == UserSession.getInstance().getUser().getIdx()) {
                Vibrator v = (Vibrator) AppHolder.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(new long[]{100, 10, 100, 1000}, -1);

                giftListener.onWinEffectStart(this);
            }
        }

    }

    /**
     * The chain for large wins: winLayout becomes visible when the scale animation starts, and its
     * end spins the ring. The ring's end hides winLayout and pulls the next win.
     */
    private void playWinAnimation() {
        // 播放中奖动画
        currentAnimation = AnimationUtils.loadAnimation(context, R.anim.win_litte);

        winLayout.startAnimation(currentAnimation);

        currentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                winLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateWinImage(); // 旋转光圈
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The resource id goes into src as a decimal number; a missing drawable gives 0, which
     * imageGetter turns into null.
     */
    private String buildLuckyNumberTag(int number) {
        return "<img src = '" + getResources().getIdentifier("lucky_num" + number, "drawable",
                context.getPackageName()) + "'/>";
    }

    /**
     * Undoes the tag building: each source string is parsed back into a resource id. Bounds are
     * set to the intrinsic size so the image span has a size; on OutOfMemoryError the drawable
     * comes back null.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            if (id == 0) return null;

            Drawable d = null;
            try {
                d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (java.lang.OutOfMemoryError e) {
                System.gc();
            }
            return d;
        }
    };

    /**
     * The chain for small wins: the text becomes visible when the animation starts, and fill-after
     * holds its final state until fadeSmallWin starts the fade.
     */
    private void playSmallWinAnimation() {
        // 播放中奖动画
        currentAnimation = AnimationUtils.loadAnimation(context, R.anim.win_small_little);

        smallWinText.startAnimation(currentAnimation);

        currentAnimation.setFillAfter(true);

        currentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                smallWinText.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeSmallWin();//小额中奖逐渐变淡
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 获取当前中奖列表
     **/
    private void getWinCount() {
        // Returns while either a small or a large win is still visible, so only one display runs
        // at a time. The calls at the end of each chain keep this going until the list is empty.
        if (smallWinText.getVisibility() == VISIBLE || winLayout.getVisibility() == VISIBLE) {

            return;
        }

        if (currentGift != null && currentGift.getLuckyWinList().size() > 0) {
            // The list items are cast, so each entry must be a LuckyWin. Removing it after it is
            // shown keeps the same win from showing twice.
            LuckyWin win = (LuckyWin) currentGift.getLuckyWinList().get(0);
            showWinCount(win.getWinCount());
            currentGift.getLuckyWinList().remove(win);
        }
    }

    /**
     * Fades the small-win text to 40% over 1500ms, then hides it and asks for the next win. Hiding
     * comes first because getWinCount refuses to run while the text is visible.
     */
    private void fadeSmallWin() {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0.4f);
        fadeOut.setDuration(1500);
        smallWinText.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallWinText.setVisibility(GONE);
                getWinCount();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Hiding first lets getWinCount pass its visibility check.
     */
    private void hideWinLayout() {
        winLayout.setVisibility(GONE);
        getWinCount();
    }

    private void rotateWinImage() {

        // Spins the ring about its own center from 0 to 359 degrees over 2000ms at constant speed,
        // and fill-after holds the last angle when the spin ends.
        RotateAnimation rotate = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setFillAfter(true);
        rotate.setDuration(2000);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideWinLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotateImage.startAnimation(rotate);
    }

}
