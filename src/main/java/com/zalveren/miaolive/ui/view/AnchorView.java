/*
 * Shows a live-room anchor header: avatar, sign badge, nickname, follow count, hot rank, follow
 * button and a cat-food block with floating "+N" gains. The constructor reads two profit flags
 * from the app config, and those flags plus setIsLive decide the cat-food text format and whether
 * the block hides. Head, follow and name/count clicks go to a listener as action codes 1, 2 and 3.
 * A cat-food click opens a web page for the current room's anchor. playCashAnimation alternates
 * between two float labels and two cached animation sets, so consecutive gains can overlap on
 * screen.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

import mg.com.mlive.mliveapp.R;

public class AnchorView extends LinearLayout implements View.OnClickListener {

    private String TAG = "AnchorView";

    public interface OnViewClickListener{
        void onAction(int id);
    }

    private View rootView;
    private SimpleDraweeView headImage;
    private ImageView signImage;
    private TextView nicknameText;
    private TextView followCountText;
    private LinearLayout hotLayout;
    private View hotRankView;
    private ImageView followButton;
    private LinearLayout catFoodLayout;
    private TextView catFoodText;
    private TextView catFoodFloatText1;
    private TextView catFoodFloatText2;

    private OnViewClickListener viewClickListener;

    private Context context;

    private Room currentRoom;

    /**
     * One lazily built set per float label, indexed by floatIndex.
     */
    private AnimationSet animationSets[];
    /**
     * Alternates 0, 1, 0, ... and picks both the label and its animation set.
     */
    private int floatIndex;
    private boolean floatEnabled = true;
    private boolean isLive = false;

    /**
     * Both stay false when the config read below fails.
     */
    private boolean isMdollEnabled, isExpEnabled;

    public AnchorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_anthor_layout,this);
        initViews();

        // Any exception from the config lookup is printed and leaves both flags false, so the view
        // acts as if neither mode is enabled.
        try {
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            isMdollEnabled = "1".equals(appConfig.getProfit().getIsMdoll());
            isExpEnabled = "1".equals(appConfig.getProfit().getIsExp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        headImage = rootView.findViewById(R.id.Anchor_iv_head);
        signImage = rootView.findViewById(R.id.Anchor_iv_sign);
        nicknameText = rootView.findViewById(R.id.Anchor_tv_nickname);
        followCountText = rootView.findViewById(R.id.Anchor_tv_followCount);
        hotLayout = rootView.findViewById(R.id.Anchor_ll_hotLayout);
        hotRankView = rootView.findViewById(R.id.Anchor_view_hotRank);
        followButton = rootView.findViewById(R.id.Anchor_iv_follow);
        catFoodLayout = rootView.findViewById(R.id.Anchor_ll_catFood);
        catFoodText = rootView.findViewById(R.id.Anchor_tv_catFood);
        catFoodFloatText1 = rootView.findViewById(R.id.Anchor_tv_catFoodFloat1);
        catFoodFloatText2 = rootView.findViewById(R.id.Anchor_tv_catFoodFloat2);

        // A TextView has to be selected for marquee ellipsizing to scroll, if the layout sets one.
        nicknameText.setSelected(true);

        headImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        catFoodLayout.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        followCountText.setOnClickListener(this);
    }


    public void setAnchorHead(Uri headUrl) {
        if (headUrl != null) {
            headImage.setImageURI(headUrl);
        }
    }

    public void setAnchorNickName(String nikeName) {
        if (nikeName != null)
            nicknameText.setText(nikeName);
    }

    /**
     * Only the empty string is replaced with "0"; any other value, including null, goes to setText
     * unchanged.
     */
    public void setAnchorFollowCount(String followCount) {
        if("".equals(followCount))
             followCountText.setText("0");
        else
            followCountText.setText(followCount);
    }

    public void setIsSignAnchor(boolean isSign) {
        // INVISIBLE keeps the badge's space so the nickname does not shift, while the hot layout
        // below uses GONE.
        signImage.setVisibility(isSign ? VISIBLE : INVISIBLE);
    }

    public void setIsHot(boolean isHot) {
        hotLayout.setVisibility(isHot ? VISIBLE : GONE);

    }

    public void setHotRank(int rank) {
        // Resolves a drawable named "hot" plus the rank at runtime; for example, rank 3 looks up
        // "hot3". If no such resource exists, getIdentifier returns 0, and
        // setBackgroundResource(0) clears the background.
        int drawableId = getResources().getIdentifier("hot" + rank, "drawable", context.getPackageName());
        hotRankView.setBackgroundResource(drawableId);

    }

    public void setFollowVisible(boolean anchorDodge) {
        followButton.setVisibility(anchorDodge ? VISIBLE : GONE);
    }

    public void setIsLive(boolean live) {
        isLive = live;
        // Hides the block only when the anchor is not live and both flags are off. Nothing in this
        // view makes the block visible again.
        if (!live && !isMdollEnabled && !isExpEnabled) {
            catFoodLayout.setVisibility(GONE);
        }
    }
    public void setAnchorCount(String exp, String mDoll) {

        String catText;
        // Only mdoll enabled gives the mdoll format, and only exp enabled gives the exp format.
        // Both or neither give the combined room_cash format.
        if (!isExpEnabled && isMdollEnabled) {
            catText = context.getString(R.string.mdoll, mDoll);
        } else if (isExpEnabled && !isMdollEnabled) {
            catText = context.getString(R.string.exp, exp);
        } else {
            catText = context.getString(R.string.room_cash, exp, mDoll);
        }

        // While live, the combined format wins whatever the flags say.
        if (isLive) {
            catText = context.getString(R.string.room_cash, exp, mDoll);
        }
        catFoodText.setText(catText);
    }

    public void setCatFoodText(String cat) {
        catFoodText.setText(cat);
    }

    /**
     * 猫粮增加的浮窗
     */

    public void playCashAnimation(long originCatFood, long catFoodLeave) {
        // The gain is new minus old; for example, 120 then 150 shows "+30". Zero or negative gains
        // return early without advancing floatIndex.
        long float_catGain = catFoodLeave - originCatFood;
        if (float_catGain < 1) {
            return;
        }
        if (floatEnabled) {
            // Alternating labels lets a new float start while the previous one is still fading.
            if (floatIndex == 0) {
                catFoodFloatText1.setText("+" + float_catGain);
                catFoodFloatText1.startAnimation(getFloatAnimations());
            } else {
                catFoodFloatText2.setText("+" + float_catGain);
                catFoodFloatText2.startAnimation(getFloatAnimations());
            }
        }
        // Advances even when floatEnabled is false, keeping the two labels in turn.
        floatIndex = (floatIndex + 1) % 2;
    }

    public void setCurrentRoom(Room curRoom) {
        currentRoom = curRoom;
    }

    public void setOnViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Anchor_iv_head:
                if (viewClickListener != null) {
                    viewClickListener.onAction(1);
                }
                break;
            case R.id.Anchor_iv_follow:
                if (viewClickListener != null) {
                    viewClickListener.onAction(2);
                }
                break;
            case R.id.Anchor_tv_nickname:
            case R.id.Anchor_tv_followCount:
                if (viewClickListener != null) {
                    viewClickListener.onAction(3);
                }
                break;
            case R.id.Anchor_ll_catFood:
                // Does nothing without a room. Otherwise it logs an analytics event and opens the
                // web page with the room's watched anchor id, show_type 2 and web_type
                // "web_iron_fans".
                if (currentRoom != null) {
                    MobclickAgent.onEvent(context, "Live_FansContri");
                    Intent intentToContribution = new Intent(context, WebActivity.class);
                    intentToContribution.putExtra("anchor_idx", currentRoom.getWatchAnchorId());
                    intentToContribution.putExtra("show_type", 2);
                    intentToContribution.putExtra("web_type", "web_iron_fans");
                    context.startActivity(intentToContribution);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built once: a one-second fade from opaque to clear while rising 1.5 times the label's own
     * height, decelerated with factor 2. fillAfter keeps the label faded at its end position until
     * it next starts. Each label gets its own set, so the two never share an animation instance.
     */
    private AnimationSet getFloatAnimations() {
        if (animationSets == null) {
            animationSets = new AnimationSet[2];
            for (int i = 0; i < 2; i++) {
                animationSets[i] = new AnimationSet(true);
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(1000);
                TranslateAnimation ta = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.5f);
                ta.setDuration(1000);
                DecelerateInterpolator di = new DecelerateInterpolator(2);
                animationSets[i].addAnimation(aa);
                animationSets[i].addAnimation(ta);
                animationSets[i].setInterpolator(di);
                animationSets[i].setFillAfter(true);
            }
        }
        // Reads the current floatIndex, so playCashAnimation must call this before advancing the
        // index.
        return animationSets[floatIndex];
    }

}
