package com.zalveren.miaolive.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * The room's firework layer. Fireworks burst over and over in one of five slots along the top
 * (the packet's pos) until cleared; firecrackers crackle at the bottom for their lastTime
 * seconds; a transfer firework bursts large in the middle with the sender and receiver named.
 * Tapping a firework or a transfer reports the sender's idx.
 */
public class FireworkView extends FrameLayout {

    private static final int SLOTS = 5;
    private static final int DEFAULT_FIRECRACKER_SECONDS = 5;
    private static final long TRANSFER_MS = 6000L;

    private final SparseArray<View> fireworks = new SparseArray<>();
    private final List<View> firecrackers = new ArrayList<>();
    private View bigFirework;
    private FireworkClickListener clickListener;

    public FireworkView(Context context) {
        this(context, null);
    }

    public FireworkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FireworkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFireworkClickListener(FireworkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * A burst with a caption under it; taps report the given user.
     */
    private LinearLayout createItem(int burstSize, int repeat, String caption, final int userIdx) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        BurstView burst = new BurstView(getContext(), repeat);
        item.addView(burst, new LinearLayout.LayoutParams(burstSize, burstSize));
        TextView label = new TextView(getContext());
        label.setText(caption);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setShadowLayer(3f, 0f, 1f, 0x99000000);
        label.setSingleLine(true);
        item.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (userIdx > 0) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFireworkClick(userIdx);
                    }
                }
            });
        }
        return item;
    }

    public void showFirework(Firework firework) {
        int slot = Math.abs(firework.getPos()) % SLOTS;
        removeEntry(fireworks.get(slot));
        int size = dp(90);
        LinearLayout item = createItem(size, ValueAnimator.INFINITE, firework.getFromName(), firework.getFromIdx());
        LayoutParams params = new LayoutParams(size, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.topMargin = dp(80);
        item.setLayoutParams(params);
        fireworks.put(slot, item);
        addView(item);
        placeInSlot(item, slot, size);
    }

    private void placeInSlot(final View item, final int slot, final int size) {
        if (getWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && item.getParent() == FireworkView.this) {
                        placeInSlot(item, slot, size);
                    }
                }
            });
            return;
        }
        float slotWidth = getWidth() / (float) SLOTS;
        item.setTranslationX(slotWidth * slot + (slotWidth - size) / 2f);
    }

    public void showFirecracker(FireworkFirecracker firecracker) {
        int seconds = firecracker.getLastTime() > 0 ? firecracker.getLastTime() : DEFAULT_FIRECRACKER_SECONDS;
        int size = dp(70);
        final LinearLayout item = createItem(size, seconds - 1, firecracker.getFromName(), 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(120) + firecrackers.size() * dp(20);
        firecrackers.add(item);
        addView(item, params);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firecrackers.remove(item)) {
                    removeEntry(item);
                }
            }
        }, seconds * 1000L);
    }

    public void showTransfer(FireworkTransfer transfer) {
        clearBigFirework();
        String caption = getContext().getString(R.string.firework_transfer, transfer.getFromName(), transfer.getToName());
        final LinearLayout item = createItem(dp(200), 3, caption, transfer.getFromIdx());
        bigFirework = item;
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bigFirework == item) {
                    clearBigFirework();
                }
            }
        }, TRANSFER_MS);
    }

    public void clearFireworks() {
        for (int i = 0; i < fireworks.size(); i++) {
            removeEntry(fireworks.valueAt(i));
        }
        fireworks.clear();
    }

    public void clearFirecrackers() {
        for (View item : firecrackers) {
            removeEntry(item);
        }
        firecrackers.clear();
    }

    public void clearBigFirework() {
        removeEntry(bigFirework);
        bigFirework = null;
    }

    /**
     * Clears every firework and stops their animations.
     */
    public void release() {
        clearFireworks();
        clearFirecrackers();
        clearBigFirework();
        removeAllViews();
    }

    private void removeEntry(View item) {
        if (item != null) {
            // Detaching stops the burst's animator.
            removeView(item);
        }
    }

    public interface FireworkClickListener {
        void onFireworkClick(int userIdx);
    }

    /**
     * Sparks flying out from the centre and fading, 1.2 s per burst, repeated the given number
     * of times (ValueAnimator.INFINITE for ever) while attached.
     */
    private static class BurstView extends View {

        private static final int[] COLORS = {0xFFFF5252, 0xFFFFD740, 0xFF69F0AE, 0xFF40C4FF, 0xFFE040FB};
        private static final int SPARKS = 24;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ValueAnimator animator;
        private float fraction;

        BurstView(Context context, int repeatCount) {
            super(context);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(repeatCount);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            animator.cancel();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!animator.isRunning()) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float maxRadius = Math.min(cx, cy) * 0.9f;
            float radius = maxRadius * fraction;
            float sparkRadius = Math.max(1.5f, maxRadius / 18f * (1f - fraction * 0.5f));
            for (int i = 0; i < SPARKS; i++) {
                double angle = 2 * Math.PI * i / SPARKS;
                paint.setColor(COLORS[i % COLORS.length]);
                paint.setAlpha((int) (255 * (1f - fraction)));
                canvas.drawCircle(cx + (float) Math.cos(angle) * radius,
                        cy + (float) Math.sin(angle) * radius, sparkRadius, paint);
            }
        }
    }
}
