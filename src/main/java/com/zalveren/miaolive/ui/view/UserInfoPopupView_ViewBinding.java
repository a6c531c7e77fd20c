/*
 * Binds UserInfoPopupView's annotated view fields and its click handler to the inflated layout.
 * The constructor looks up each id in source, casts it where the target has a field, and attaches
 * a debouncing listener that forwards to target.onClick for the eight clickable ids. Gift, private
 * message, at and close have no target field but are kept in private fields here, so unbind can
 * detach their listeners. unbind nulls every target view field and listener reference; it works
 * once and throws on a second call.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class UserInfoPopupView_ViewBinding implements Unbinder {
    private UserInfoPopupView target;

    /**
     * Each clickable view is held only so unbind can remove its listener, including the four that
     * have no field on the target.
     */
    private View viewIvMore;
    private View viewLlAt;
    private View viewLlFollow;
    private View viewLlGift;
    private View viewLlPm;
    private View viewIvClose;
    private View viewIvHead;
    private View viewIvRank;

    /**
     * Runs on the UI thread. findRequiredView throws if an id is missing from source, with the
     * quoted description naming the field or method in the message, so a layout change that drops
     * an id fails here rather than later.
     */
    @UiThread
    public UserInfoPopupView_ViewBinding(UserInfoPopupView target, View source) {
        this.target = target;

        View view;
        target.cardLayout = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_clInfoLayout, "field 'cardLayout'", ConstraintLayout.class);
        // The description names both field and method because this view is assigned to ivHead and
        // also forwards clicks.
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_ivHead, "field 'ivHead' and method 'onClick'");
        target.ivHead = Utils.castView(view, R.id.UserInfoPopup_ivHead, "field 'ivHead'", SimpleDraweeView.class);
        viewIvHead = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first one, so a fast double tap reaches onClick once. For follow, that means one request
        // per tap burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivSignVJ = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_ivSignVJ, "field 'ivSignVJ'", ImageView.class);
        // Same pattern as ivHead: the rank view is both a bound field and a click source for
        // onClick.
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_ivRank, "field 'ivRank' and method 'onClick'");
        target.ivRank = Utils.castView(view, R.id.UserInfoPopup_ivRank, "field 'ivRank'", SimpleDraweeView.class);
        viewIvRank = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivRankRing = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_ivRankRing, "field 'ivRankRing'", ImageView.class);
        target.ivWeeklyStar = Utils.findRequiredViewAsType(source, R.id.UserInfoMore_ivWeekStar, "field 'ivWeeklyStar'", ImageView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvNickName, "field 'tvNickName'", TextView.class);
        target.ivSex = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_ivSex, "field 'ivSex'", ImageView.class);
        target.gradeLevelView = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_gradeView, "field 'gradeLevelView'", GradeLevelView.class);
        target.ivVjLevel = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_ivVJLevel, "field 'ivVjLevel'", ImageView.class);
        target.tvIdx = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvIdx, "field 'tvIdx'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvLocation, "field 'tvLocation'", TextView.class);
        target.tvFamily = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvFamily, "field 'tvFamily'", TextView.class);
        target.tvFollowCount = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvFollowCount, "field 'tvFollowCount'", TextView.class);
        target.tvFansCount = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvFansCount, "field 'tvFansCount'", TextView.class);
        target.tvConsume = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvConsume, "field 'tvConsume'", TextView.class);
        target.tvExp = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvExp, "field 'tvExp'", TextView.class);
        target.tvIntroduce = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvIntroduce, "field 'tvIntroduce'", TextView.class);
        target.tvFollow = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_tvFollow, "field 'tvFollow'", TextView.class);
        // llFollow is found, cast to LinearLayout for the field, and also gets the forwarding
        // listener that leads to followUser.
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_llFollow, "field 'llFollow' and method 'onClick'");
        target.llFollow = Utils.castView(view, R.id.UserInfoPopup_llFollow, "field 'llFollow'", LinearLayout.class);
        viewLlFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_ivMore, "field 'ivMore' and method 'onClick'");
        target.ivMore = Utils.castView(view, R.id.UserInfoPopup_ivMore, "field 'ivMore'", ImageView.class);
        viewIvMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.UserInfoPopup_ivLock, "field 'ivLock'", ImageView.class);
        target.ivLevelCrown = Utils.findRequiredViewAsType(source, R.id.levelCrown, "field 'ivLevelCrown'", ImageView.class);
        // No cast is made because the gift entry has no field on the target; it only forwards
        // clicks.
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_llGift, "method 'onClick'");
        viewLlGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_llPm, "method 'onClick'");
        viewLlPm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_llAt, "method 'onClick'");
        viewLlAt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.UserInfoPopup_ivClose, "method 'onClick'");
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInfoPopupView target = this.target;
        // The target is cleared first, so a second unbind reaches this check and throws instead of
        // touching views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the popup's references to views of the inflated layout.
        target.cardLayout = null;
        target.ivHead = null;
        target.ivSignVJ = null;
        target.ivRank = null;
        target.ivRankRing = null;
        target.ivWeeklyStar = null;
        target.tvNickName = null;
        target.ivSex = null;
        target.gradeLevelView = null;
        target.ivVjLevel = null;
        target.tvIdx = null;
        target.tvLocation = null;
        target.tvFamily = null;
        target.tvFollowCount = null;
        target.tvFansCount = null;
        target.tvConsume = null;
        target.tvExp = null;
        target.tvIntroduce = null;
        target.tvFollow = null;
        target.llFollow = null;
        target.ivMore = null;
        target.ivLock = null;
        target.ivLevelCrown = null;

        // Removing the listeners stops the views from keeping the popup reachable through the
        // anonymous listeners, which capture the target.
        viewIvHead.setOnClickListener(null);
        viewIvHead = null;
        viewIvRank.setOnClickListener(null);
        viewIvRank = null;
        viewLlFollow.setOnClickListener(null);
        viewLlFollow = null;
        viewIvMore.setOnClickListener(null);
        viewIvMore = null;
        viewLlGift.setOnClickListener(null);
        viewLlGift = null;
        viewLlPm.setOnClickListener(null);
        viewLlPm = null;
        viewLlAt.setOnClickListener(null);
        viewLlAt = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
    }
}
