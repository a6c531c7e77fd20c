/*
 * Shows a large gift notice laid out in XML and forwards clicks on the sender's head image to a
 * GiftHeadClickListener. onFinishInflate looks up the child views by id, so the layout must
 * contain each of them. The click callback reads the gift and listener fields when the click
 * happens, so setGift and setHeadOnClick may be called before or after inflation.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Gift;

import mg.com.mlive.mliveapp.R;

/**
 * 大礼物控件
 */
public class BigGiftLayout extends RelativeLayout {
    private TextView toUserNameView;
    private TextView typeView;
    private SimpleDraweeView headView;
    private RelativeLayout headBgLayout;
    private GradeLevelView levelView;
    private TextView fromNameView;
    private TextView giftToView;
    private TextView giftNameView;
    private LinearLayout contentLayout;
    private Gift gift;
    private GiftHeadClickListener headClickListener;

    public BigGiftLayout(Context context) {
        super(context);
    }

    public BigGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        toUserNameView = findViewById(R.id.tv_bigToUserName);
        levelView = findViewById(R.id.iv_fromUserLevel);
        fromNameView = findViewById(R.id.tv_fromName);
        giftToView = findViewById(R.id.tv_giftTo);
        // Selected TextViews can run marquee scrolling when the layout gives them marquee
        // ellipsizing.
        fromNameView.setSelected(true);
        giftNameView = findViewById(R.id.tv_bigGiftName);
        toUserNameView.setSelected(true);
        contentLayout = findViewById(R.id.ll_bigGiftContent);
        typeView = findViewById(R.id.tv_bigType);
        headBgLayout = findViewById(R.id.rl_bigGift_head_bg);
        headView = findViewById(R.id.sd_fromUserHead);
        // The listener receives the gift last given to setGift at click time, or null before
        // any.
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headClickListener != null) {
                    headClickListener.onHeadClick(v, gift);
                }
            }
        });
    }

    /**
     * Only stores the gift for later head clicks; it does not change any displayed text.
     */
    public void setGift(Gift gift) {
        this.gift = gift;
    }

    /**
     * Replaces any earlier listener; null makes head clicks do nothing.
     */
    public void setHeadOnClick(GiftHeadClickListener listener) {
        this.headClickListener = listener;
    }

    public interface GiftHeadClickListener {
        void onHeadClick(View v, Gift gift);
    }

}
