/*
 * Plays a one-line room-entry banner for a RoomUser and reports back through ShowFullListener when
 * it ends. show() fills in the level, the name and a caption chosen by the measured name width,
 * then picks one of four effects: a light sweep that settles, a light sweep played twice, a dot
 * looping round a rounded outline, or a slide-in and slide-out of the container. Each effect's
 * animator is built on first use, cached in a field and reused, and its end listener posts
 * hideRunnable, which hides the effect views, clears showing and calls the listener.
 * stopAnimations() cancels all of it. The child views are looked up only in onFinishInflate, so
 * the view has to be inflated from XML that contains those ids.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppContextHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.ListUtils;

import mg.com.mlive.mliveapp.R;

public class ShowFullEnterView extends RelativeLayout {

    private Context context;
    private RoomUser user;
    private AppContextHolder liveConfig;
    private ImageView dotImage, lightImage;
    private FrameLayout containerLayout;
    private LinearLayout levelBackgroundLayout;
    private GradeLevelView gradeLevelView;
    private TextView nameText;
    private TextView contentText;
    private RelativeLayout beautifulLayout;
    private SimpleDraweeView maseratiImage;
    /**
     * Each is built by its play method on first use and reused on later shows, so its target,
     * durations and slideDistance are fixed when it is first built.
     */
    private Animator levelAnimator, liangAnimator, dotAnimator, maseratiAnimator;
    private AnimationDrawable beautifulDrawable;
    /**
     * Screen width in pixels, read in onFinishInflate. Animators already built keep the value they
     * were created with.
     */
    private int slideDistance;

    /**
     * True from the moment an effect starts until hideRunnable or stopAnimations clears it; a
     * skipped show() never sets it.
     */
    private boolean showing;

    public ShowFullEnterView(Context context) {
        this(context, null);
    }

    public ShowFullEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowFullEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        liveConfig = AppContextHolder.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so they are looked up here rather than in the
        // constructor; a view built in code without these children ends up with null fields.
        initViews();
    }

    private void initViews() {
        containerLayout = findViewById(R.id.fl_full);
        levelBackgroundLayout = findViewById(R.id.ll_full);
        gradeLevelView = findViewById(R.id.user_grade_level);
        nameText = findViewById(R.id.tv_inName);
        contentText = findViewById(R.id.tv_inContent);

        dotImage = findViewById(R.id.iv_dot);
        lightImage = findViewById(R.id.iv_dot2);
        maseratiImage = findViewById(R.id.sd_maserati);
        beautifulLayout = findViewById(R.id.rl_beautiful);

        slideDistance = DeviceUtils.getScreenWidth(context);
    }

    /**
     * Expects enterUser and its enter info to be non-null. It either reports onEnterFinished at
     * once when skipped, or starts an effect whose end posts hideRunnable, which makes that call
     * for the user stored here.
     */
    public void show(RoomUser enterUser) {
        UserEnterInfo enterInfo = enterUser.getEnterInfo();
        String nickname = enterUser.getNickname();
        user = enterUser;

        // Forces the effect when the enter info's next anchor id equals the current session user's
        // idx.
        boolean isspecial = enterInfo.getNextAnchorId() == UserSession.getInstance().getUserIdx();

        // 不满足展示条件时跳过，直接通知结束
        if (liveConfig.getReady() && !liveConfig.getEnabled() && !isspecial) {
            if (listener != null) {
                listener.onEnterFinished(user);
            }
            return;
        }

        setVisibility(VISIBLE);
        showing = true;

        int level = enterUser.getLevel();

        gradeLevelView.setLevel(level, enterUser.getGrandLevel());

        nameText.setText(nickname);

        // Pixel width the nickname takes in the name view's current paint, compared below against
        // multiples of 16dp.
        float nameLength = nameText.getPaint().measureText(nickname);
        // Users with idx below 10000 get the 50dp left margin, the rotating background and their
        // own width thresholds.
        boolean isSpec = enterUser.getIdx() < 10000;
        int dp16 = DeviceUtils.dpToPx(context, 16);
        // For these users only 6×16dp is checked: a name up to 96dp gets enter_room2 and no new
        // cap, while a longer one is capped at 128dp and gets enter_room3. setMaxWidth stays on
        // the view, so a cap from an earlier show remains until a branch sets another.
        if (isSpec) {
            if (nameText.getPaint().measureText(nickname) <= dp16 * 6) {
                contentText.setText(R.string.enter_room2);
            } else {
                nameText.setMaxWidth(dp16 * 8);
                contentText.setText(R.string.enter_room3);
            }
        } else {
            // Example at density 3 (dp16 = 48px): a 300px name is over 288px but within 480px, so
            // it is capped at 480px with enter_room2; above 480px the cap is 576px with
            // enter_room3.
            if (nameLength <= dp16 * 6) {
                contentText.setText(R.string.enter_room);
            } else if (nameLength <= dp16 * 10) {
                nameText.setMaxWidth(dp16 * 10);
                contentText.setText(R.string.enter_room2);
            } else {
                nameText.setMaxWidth(dp16 * 12);
                contentText.setText(R.string.enter_room3);
            }
        }
        // The selected state lets a marquee-ellipsized TextView scroll, so a long name can move if
        // the layout sets marquee.
        nameText.setSelected(true);
        if (isSpec) {
            // The cast needs a parent that hands out margin-capable params. The same view is
            // reused across shows, so the else branch resets this margin to 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)nameText.getLayoutParams();
            layoutParams.setMargins(DeviceUtils.dpToPx(context, 50), 0, 0, 0);
            nameText.setLayoutParams(layoutParams);
            beautifulLayout.setVisibility(VISIBLE);
            beautifulLayout.setBackgroundResource(R.drawable.beautiful_rotate);
            // The cast requires beautiful_rotate to be a frame animation. It is kept in a field so
            // hideRunnable and stopAnimations can stop it.
            beautifulDrawable = (AnimationDrawable) beautifulLayout.getBackground();
            beautifulDrawable.start();
        } else {
            beautifulLayout.setVisibility(GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)nameText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            nameText.setLayoutParams(layoutParams);
        }

        //播放动画
        int bgRes = LevelIcons.getLevelInIcon(level);
        // Set before the effect is chosen; playMaseratiAnimation clears it again with resource 0.
        levelBackgroundLayout.setBackgroundResource(bgRes);

        // The checks run in order: a special user below level 30, then a non-empty image list,
        // then the level. Example: a non-special level-34 user with no images gets level32_light,
        // level 33 falls to default and gets liang_light, and a special level-34 user gets
        // liang_light because isSpec is passed on.
        if (isSpec && level < 30) {
            playLiangAnimation(true);
        } else {
            if (ListUtils.isNotEmpty(enterInfo.getImgUrl())) {
                playMaseratiAnimation();
            } else {
                switch (level) {
                    case 30:
                    case 31:
                        playLevelAnimation(level);
                        break;
                    case 32:
                    case 34:
                        playLiangAnimation(isSpec);
                        break;
                    case 35:
                    case 39:
                        playDotAnimation();
                        break;
                    default:
                        playLiangAnimation(true);
                        break;
                }
            }
        }
    }

    /**
     * Sweeps the light across the screen in 700ms, then jumps it back to 0 and eases it 30dp right
     * in 300ms. It rests there until hideRunnable runs 1000ms after the set ends, about 2s after
     * the start.
     */
    private void playLevelAnimation(int level) {
        int lightResId = level == 30 ? R.drawable.level30_light : R.drawable.level31_light;
        lightImage.setImageResource(lightResId);
        containerLayout.setVisibility(VISIBLE);
        lightImage.setVisibility(VISIBLE);

        // The image is set on every call while the cached set always targets lightImage, so
        // switching between 30 and 31 needs no rebuild.
        if (levelAnimator == null) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(lightImage, "translationX", 0, slideDistance);
            anim1.setDuration(700);
            anim1.setInterpolator(new AccelerateInterpolator());

            int dp30 = DeviceUtils.dpToPx(context, 30);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(lightImage, "translationX", 0, dp30);
            anim2.setDuration(300);
            anim2.setInterpolator(new DecelerateInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.play(anim1).before(anim2);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(hideRunnable, 1000);
                }
            });
            levelAnimator = set;
        }
        levelAnimator.start();
    }

    /**
     * The sweep plays twice (repeat count 1, restart) at 1000ms each, so hideRunnable runs about
     * 3s after the start.
     */
    private void playLiangAnimation(boolean beautiful) {
        lightImage.setImageResource(beautiful ? R.drawable.liang_light : R.drawable.level32_light);
        containerLayout.setVisibility(VISIBLE);
        lightImage.setVisibility(VISIBLE);

        if (liangAnimator == null) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(lightImage, "translationX", 0, slideDistance);
            anim1.setDuration(1000);
            anim1.setRepeatCount(1);
            anim1.setRepeatMode(ObjectAnimator.RESTART);
            anim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(hideRunnable, 1000);
                }
            });
            liangAnimator = anim1;
        }
        liangAnimator.start();
    }

    /**
     * With repeat count 2 the dot goes round three times, 4800ms in all, and hideRunnable follows
     * 1000ms later.
     */
    private void playDotAnimation() {
        dotImage.setImageResource(R.drawable.dot);
        dotImage.setVisibility(VISIBLE);
        containerLayout.setVisibility(VISIBLE);

        if (dotAnimator == null) {
            // The evaluator takes every position from its own six points, not from the two PointF
            // values given here.
            ValueAnimator anim = ValueAnimator.ofObject(new BezierPointEvaluator(), new PointF(), new PointF());
            anim.setDuration(1600);
            // ScaleInterpolator turns the 0..1 time fraction into 0..4, which the evaluator splits
            // into four 400ms segments.
            anim.setInterpolator(new ScaleInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointF pointF = (PointF) animation.getAnimatedValue();
                    dotImage.setTranslationX(pointF.x);
                    dotImage.setTranslationY(pointF.y);
                }
            });

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(hideRunnable, 1000);
                }
            });
            anim.setRepeatCount(2);
            anim.setRepeatMode(ObjectAnimator.RESTART);
            dotAnimator = anim;
        }
        dotAnimator.start();
    }

    /**
     * The container slides in from the left in 400ms, waits 2500ms, then slides out to the right
     * in 400ms. Clearing the level background first leaves only the image.
     */
    private void playMaseratiAnimation() {
        levelBackgroundLayout.setBackgroundResource(0);

        containerLayout.setVisibility(VISIBLE);
        maseratiImage.setVisibility(VISIBLE);

        // Fresco loads this image from a fixed remote address; the contents of the enter info's
        // image list only decide that this branch runs.
        maseratiImage.setImageURI("https://img.example/pic/mbimg/Maserati3x.png");
        if (maseratiAnimator == null) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(containerLayout, "translationX", -slideDistance, 0);
            anim1.setDuration(400);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(containerLayout, "translationX", 0, slideDistance);
            anim2.setDuration(400);
            anim2.setStartDelay(2500);

            AnimatorSet set = new AnimatorSet();
            set.play(anim1).before(anim2);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resets the translation so later effects, which show the same container,
                    // start in place. Then it hides the container and posts hideRunnable after
                    // 100ms.
                    containerLayout.setTranslationX(0);
                    containerLayout.setVisibility(GONE);
                    maseratiImage.setVisibility(GONE);

                    postDelayed(hideRunnable, 100);
                }
            });
            maseratiAnimator = set;
        }
        maseratiAnimator.start();
    }

    /**
     * The shared end step posted by every effect's end listener. Besides hiding the views, it
     * stops the frame animation and reports the stored user to the listener.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            containerLayout.setVisibility(GONE);
            dotImage.setVisibility(GONE);
            lightImage.setVisibility(GONE);
            showing = false;
            if (beautifulDrawable != null) beautifulDrawable.stop();

            if (listener != null) {
                listener.onEnterFinished(user);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    /**
     * Cancelling a running Animator calls its onAnimationEnd, and that posts hideRunnable.
     * removeCallbacks runs after all the cancels, so that post is dropped and no onEnterFinished
     * follows a stop. Moving it before the cancels would let the listener fire.
     */
    public void stopAnimations() {
        if (beautifulDrawable != null) beautifulDrawable.stop();
        cancelAnimator(levelAnimator);
        cancelAnimator(liangAnimator);
        cancelAnimator(dotAnimator);
        cancelAnimator(maseratiAnimator);
        removeCallbacks(hideRunnable);
        showing = false;
    }

    public void setShowFullListener(ShowFullListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Skips animators that have not been built yet and ones that are idle.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Builds a closed loop around the banner from six points in pixels: along the top, a curve out
     * to the right, back along the bottom, and a curve past the left edge back to the start.
     */
    private class BezierPointEvaluator implements TypeEvaluator {
        PointF startPoint, topRightPoint, midRightPoint, bottomRightPoint, bottomLeftPoint, offLeftPoint;

        BezierPointEvaluator() {
            // At density 3 the points are start (30,0), topRight (729,0), midRight (798,49),
            // bottomRight (729,99), bottomLeft (30,99) and offLeft (-30,49). height / 2 is integer
            // division.
            int width = DeviceUtils.dpToPx(context, 10);
            int height = DeviceUtils.dpToPx(context, 33);
            int topWidth = DeviceUtils.dpToPx(context, 243);
            int rightWidth = DeviceUtils.dpToPx(context, 266);

            startPoint = new PointF(width, 0);
            topRightPoint = new PointF(topWidth, 0);
            midRightPoint = new PointF(rightWidth, height / 2);
            bottomRightPoint = new PointF(topWidth, height);
            bottomLeftPoint = new PointF(width, height);
            offLeftPoint = new PointF(-width, height / 2);
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return evaluateBezier(fraction, (PointF)startValue, (PointF)endValue);
        }

        /**
         * After ScaleInterpolator, fraction runs 0..4. Each whole unit is one segment, and t is
         * the position within it from 0 to 1. A boundary goes to the lower segment: at exactly 2
         * the Bezier1 branch gets t = 1 and returns bottomRightPoint, which is where the straight
         * bottom segment begins.
         */
        public PointF evaluateBezier(float fraction, PointF startValue, PointF endValue) {
            PointF newPoint = new PointF();

            if (fraction > 3) {//Bezier2
                float t = fraction - 3;
                // At t = 1 this returns startPoint, so a RESTART repeat begins where the previous
                // pass ended.
                newPoint.x = bottomLeftPoint.x * (1 - t) * (1 - t) + 2 * offLeftPoint.x * t * (1 - t) + startPoint.x * t * t;
                newPoint.y = bottomLeftPoint.y * (1 - t) * (1 - t) + 2 * offLeftPoint.y * t * (1 - t) + startPoint.y * t * t;
            } else if (fraction > 2) {//straight
                newPoint.x = bottomRightPoint.x + (bottomLeftPoint.x - bottomRightPoint.x) * (fraction - 2);
                newPoint.y = bottomRightPoint.y;
            } else if (fraction > 1) {//Bezier1
                float t = fraction - 1;
                // A quadratic Bezier with midRightPoint as its control point. At t = 0.5 and
                // density 3, x = 182.25 + 399 + 182.25 = 763.5px, which falls short of the
                // control's 798, and y = 0 + 24.5 + 24.75 = 49.25px.
                newPoint.x = topRightPoint.x * (1 - t) * (1 - t) + 2 * midRightPoint.x * t * (1 - t) + bottomRightPoint.x * t * t;
                newPoint.y = topRightPoint.y * (1 - t) * (1 - t) + 2 * midRightPoint.y * t * (1 - t) + bottomRightPoint.y * t * t;
            } else {//straight
                newPoint.x = startPoint.x + (topRightPoint.x - startPoint.x) * fraction;
                newPoint.y = 0;
            }

            return newPoint;
        }
    }

    /**
     * Linear in time but four times larger: an input of 0..1 gives 0..4, so each quarter of the
     * duration covers one evaluator segment.
     */
    private class ScaleInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            return input * 4;
        }
    }

    private ShowFullListener listener;

    /**
     * Called once per show, whether or not anything was shown.
     */
    public interface ShowFullListener {
        void onEnterFinished(RoomUser enterUser);
    }
}
