/*
 * Scrolls a single room notice, showing the sender's level icon, name and text, across the screen
 * from right to left, then hides itself and tells a listener. setRoomNotictData must come before
 * startScroll, since it fills the views and sets noticeWidth, the text width the scroll must
 * clear. startScroll runs a translationX animator whose length depends on that width. stopScroll
 * cancels a running scroll.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.RoomNotice;
import com.zalveren.miaolive.util.LevelIcons;

import mg.com.mlive.mliveapp.R;

/**
 * @Description 房间通知滚动条
 */

public class RoomNoticeView extends LinearLayout {

    private ObjectAnimator animator;
    private View rootView;
    private TextView contentView;
    private TextView nameView;
    private ImageView levelView;
    private int noticeWidth;
    private NoticeListener listener;
    private Context context;

    public RoomNoticeView(Context context) {
        this(context, null);
    }

    public RoomNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }


    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.room_notice_layout, this);
        contentView = rootView.findViewById(R.id.tv_content);
        nameView = rootView.findViewById(R.id.tv_name);
        levelView = rootView.findViewById(R.id.iv_level);
    }

    public void setOnRoomNoticeListener(NoticeListener listener) {
        this.listener = listener;
    }

    public void startScroll() {
        setVisibility(View.VISIBLE);
        // Starts fully off the right edge and ends when the view has moved noticeWidth past the
        // left edge.
        animator = ObjectAnimator.ofFloat(this, "translationX", ScreenUtils.getWidth(), -noticeWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                animator = null;
                if (null != listener) {
                    listener.onNoticeFinished();
                }
            }
        });

        // A 1200 px text gives noticeWidth 1600 and a 15 s run. Below 1500 it is 10 s and from
        // 3500 it is 25 s, so longer notices also move faster.
        if (noticeWidth < 1500) {
            animator.setDuration(10000);
        } else if (noticeWidth < 3500) {
            animator.setDuration(15000);
        } else {
            animator.setDuration(25000);
        }

        animator.start();
    }

    public void stopScroll() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            // Canceling also reaches onAnimationEnd above, which hides the view. The listener is
            // then dropped, so later scrolls report nothing until setOnRoomNoticeListener is
            // called again.
            animator = null;
            listener = null;
        }
    }

    public void setRoomNotictData(RoomNotice roomNotice) {
        contentView.setText(roomNotice.getContent());
        // Measured text width plus a fixed 400 px margin, in pixels of the content view's paint.
        noticeWidth = (int) contentView.getPaint().measureText(roomNotice.getContent()) + 400;
        levelView.setImageResource(LevelIcons.getLevelIcon(roomNotice.getLevel()));
        nameView.setText(roomNotice.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures 5000 px wide, whatever the parent allows, so a notice wider than the
        // screen is laid out in full while translationX slides it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public interface NoticeListener {
        void onNoticeFinished();
    }
}
