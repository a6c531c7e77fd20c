/*
 * Runs a five-second gift rain on a plain View: start() decodes the icon once and starts an
 * endlessly repeating ValueAnimator that serves only as a per-frame callback into step(). step()
 * spawns drops, moves them by the real time elapsed since the previous frame, drops those past the
 * bottom and redraws; onDraw() paints the shared drops list. When the spawn window is over and the
 * list is empty, step() calls stop(), which cancels the ticker, clears the drops and hides the
 * view.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Gift rain: for five seconds copies of a gift's icon fall from the top edge at random places and
 * speeds, turning slowly; the view hides itself once the last one has left the bottom. Without a
 * readable icon file the drops are drawn as gold dots.
 */
public class GiftRainLayout extends View {

    private static final long SPAWN_MS = 5000L;
    /**
     * Drops are at least 120 ms apart and all fall inside the 5000 ms window, so one rain spawns
     * at most 42 of them: floor(4999 / 120) + 1.
     */
    private static final long SPAWN_EVERY_MS = 120L;

    private final Random random = new Random();
    private final List<Drop> drops = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private final int dropSize;
    private String iconPath;
    private Bitmap icon;
    private ValueAnimator ticker;
    private long startTime;
    private long lastFrame;
    private long lastSpawn;

    public GiftRainLayout(Context context) {
        this(context, null);
    }

    public GiftRainLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftRainLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One size in pixels serves as the icon's square side, the horizontal margin for spawning
        // and the dot's basis.
        dropSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getResources().getDisplayMetrics()));
        paint.setColor(0xFFFFC107);
    }

    /**
     * @param path local file of the gift's icon
     */
    public void setGiftIcon(String path) {
        iconPath = path;
    }

    public void start() {
        stop();
        // The icon is read only here, so a path set during a rain takes effect at the next
        // start(). A null result from decoding leaves the gold dots.
        icon = iconPath == null ? null : BitmapFactory.decodeFile(iconPath);
        setVisibility(VISIBLE);
        // With lastFrame equal to now, the first frame moves nothing.
        startTime = lastFrame = SystemClock.uptimeMillis();
        // Zero puts the first spawn on the very first frame.
        lastSpawn = 0;
        ticker = ValueAnimator.ofFloat(0f, 1f);
        ticker.setDuration(1000L);
        ticker.setRepeatCount(ValueAnimator.INFINITE);
        ticker.setInterpolator(new LinearInterpolator());
        ticker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step(SystemClock.uptimeMillis());
            }
        });
        ticker.start();
    }

    public void stop() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        drops.clear();
        setVisibility(GONE);
        invalidate();
    }

    private void step(long now) {
        // Moving by elapsed seconds keeps fall speed the same at any frame rate.
        float seconds = (now - lastFrame) / 1000f;
        lastFrame = now;
        int width = getWidth();
        int height = getHeight();
        // nextInt needs a positive bound, so nothing spawns before layout gives a width above
        // dropSize.
        if (now - startTime < SPAWN_MS && now - lastSpawn >= SPAWN_EVERY_MS && width > dropSize) {
            lastSpawn = now;
            Drop drop = new Drop();
            drop.x = random.nextInt(width - dropSize);
            drop.y = -dropSize;
            // Drops fall 25% to 60% of the height per second, crossing the view in about 4 to 1.7
            // seconds.
            drop.speed = height * (0.25f + random.nextFloat() * 0.35f);
            drop.angle = random.nextInt(360);
            // Spin runs from -90 to +90 degrees per second.
            drop.spin = (random.nextFloat() - 0.5f) * 180f;
            drops.add(drop);
        }
        for (Iterator<Drop> it = drops.iterator(); it.hasNext(); ) {
            Drop drop = it.next();
            drop.y += drop.speed * seconds;
            drop.angle += drop.spin * seconds;
            if (drop.y > height) {
                it.remove();
            }
        }
        if (drops.isEmpty() && now - startTime >= SPAWN_MS) {
            stop();
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = dropSize / 2f;
        for (Drop drop : drops) {
            canvas.save();
            // Rotation turns each drop around its own center.
            canvas.rotate(drop.angle, drop.x + half, drop.y + half);
            if (icon != null) {
                dst.set(drop.x, drop.y, drop.x + dropSize, drop.y + dropSize);
                canvas.drawBitmap(icon, null, dst, paint);
            } else {
                // The dot's diameter is 60% of dropSize, drawn with the gold set in the
                // constructor.
                canvas.drawCircle(drop.x + half, drop.y + half, half * 0.6f, paint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the ticker from running for a detached view.
        stop();
    }

    private static class Drop {
        float x;
        float y;
        float speed;
        float angle;
        float spin;
    }
}
