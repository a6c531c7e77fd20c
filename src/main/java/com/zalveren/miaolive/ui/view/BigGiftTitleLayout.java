/*
 * Shows the title line for an SVGA gift: level icon, sender name, receiver name and gift name.
 * onFinishInflate looks up the child views, so setGift needs this view to come from an inflated
 * layout. setGift fills them, makes the view visible and keeps the gift for getGift.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.model.SVGAGift;
import com.zalveren.miaolive.util.LevelIcons;

import mg.com.mlive.mliveapp.R;

/**
 * svga礼物标题控件
 */
public class BigGiftTitleLayout extends RelativeLayout {

    private ImageView levelImage;
    private TextView fromNameView;
    private TextView toNameView;
    private TextView giftNameView;
    private SVGAGift gift;

    public BigGiftTitleLayout(Context context) {
        super(context);
    }

    public BigGiftTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigGiftTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelImage = findViewById(R.id.iv_level);
        fromNameView = findViewById(R.id.tv_from_name);
        toNameView = findViewById(R.id.tv_to_name);
        giftNameView = findViewById(R.id.tv_gift_name);
    }

    /**
     * A null gift is ignored, so the previous gift, text and visibility stay as they were.
     */
    public void setGift(SVGAGift gift) {
        if (gift == null) return;
        this.gift = gift;
        levelImage.setImageResource(LevelIcons.getLevelIcon(gift.getFromLevel()));
        fromNameView.setText(gift.getFromName());
        toNameView.setText(gift.getToName());
        giftNameView.setText(gift.getName());
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns the last non-null gift passed to setGift, or null before any.
     */
    public SVGAGift getGift() {
        return gift;
    }
}
