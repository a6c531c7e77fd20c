/*
 * Shows flying barrage messages on four stacked rows inflated from a layout. A caller picks a row
 * with findFreeLine, fills it with addBarrage, then starts it with animateBarrage, which slides
 * the row across from the right edge until it leaves on the left. Each row's state is kept at the
 * same index in three parallel arrays: occupied flag, reusable animator and barrage type. When an
 * animation ends or is cancelled, the row is emptied, reset and reported through
 * BarrageListener.onLineReleased. getBarrageWidth measures the view fields that the latest
 * addBarrage call set, so it must follow addBarrage for the same barrage.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.GameBarrage;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

/**
 * 飞屏控件，最多可添加4个带动画的LinearLayout
 */

public class BarrageLinearLayout extends LinearLayout implements View.OnClickListener {
    // 4条内容绑定和动画播放的控件
    private LinearLayout[] barrageLines = new LinearLayout[4];
    /**
     * True from animateBarrage until that row's animation ends or is cancelled; findFreeLine reads
     * it to choose a row.
     */
    private boolean[] lineOccupied = new boolean[4];
    /**
     * One animator per row, created on first use and reused for later barrages on that row; set
     * back to null when its animation ends.
     */
    private ObjectAnimator[] lineAnimators = new ObjectAnimator[4];
    /**
     * Type of the barrage playing on each row, or -1 when the row is free; cancelAnimations(false)
     * uses it to decide which rows to stop.
     */
    private int[] lineTypes = new int[4];
    /**
     * The view fields below hold the view most recently built by addBarrage or
     * createGlobalBarrageView, so getBarrageWidth can measure it; each new barrage overwrites
     * them.
     */
    private RelativeLayout normalBarrageView;
    private RelativeLayout gameBarrageView;
    private TextView nameView;
    private TextView contentView;
    private TextView globalBarrageView;
    private View rootView;
    private Context context;
    private RelativeLayout transferView;
    private BarrageListener listener;
    private TextView transferContentView;

    public BarrageLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // All rows start free, so every type slot is -1.
        lineTypes[0] = -1;
        lineTypes[1] = -1;
        lineTypes[2] = -1;
        lineTypes[3] = -1;
        lineAnimators[0] = null;
        lineAnimators[1] = null;
        lineAnimators[2] = null;
        lineAnimators[3] = null;
        // Inflating with this as the root attaches the four rows directly to this layout.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.barrage_view, this);
        barrageLines[0] = rootView.findViewById(
                R.id.barrage0);
        barrageLines[1] = rootView.findViewById(
                R.id.barrage1);
        barrageLines[2] = rootView.findViewById(
                R.id.barrage2);
        barrageLines[3] = rootView.findViewById(
                R.id.barrage3);
    }

    /**
     * Builds the transfer row and appends it to row i; the barrage and row index are stored as
     * tags so onClick can pass both to onTransferClick.
     */
    private void addTransferBarrage(Barrage barrage, int i) {
        View view = View.inflate(context, R.layout.view_transfer, null);
        transferView = view.findViewById(R.id.transfer_view);
        transferView.setTag(R.id.view_object, barrage);
        transferView.setTag(R.id.view_index, i);
        transferView.setOnClickListener(this);
        transferContentView = view.findViewById(R.id.cs_contant);
        transferContentView.setText(barrage.getContent());
        GradeLevelView levelView = view.findViewById(R.id.transfer_grade_level);
        levelView.setLevel(barrage.getFromLevel(), barrage.getFromGrandLevel());
        ((TextView) view.findViewById(R.id.csNickname)).setText(barrage.getFromName());
        // 3600 degrees over 20000 ms turns the image ten times, one turn every two seconds, around
        // its own centre.
        RotateAnimation animation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(20000);
        ((ImageView) view.findViewById(R.id.cs_rotate)).startAnimation(animation);
        barrageLines[i].addView(view);
    }

    /**
     * Returns the lowest free row index, or -1 if none is free; with onlyFindTopTwo set, only rows
     * 0 and 1 are checked. For example, with rows 0 and 1 occupied and row 2 free, it returns -1
     * when onlyFindTopTwo is true and 2 otherwise.
     */
    public int findFreeLine(boolean onlyFindTopTwo) {
        // 寻找可用的livelayout
        int size = lineOccupied.length;
        if (onlyFindTopTwo)
            size = 2;

        for (int i = 0; i < size; i++) {
            if (!lineOccupied[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the view for the barrage type and appends it to row i. It returns false when nothing
     * was added: type 6 or 5 with a level that does not qualify, or type 7 without game data. On
     * false the row stays empty and should not be animated.
     */
    public boolean addBarrage(Barrage barrage, int i) {
        // 为livelayout加入弹幕控件
        switch (barrage.getType()) {
            case 3:
                addTransferBarrage(barrage, i);
                return true;
            case 6:
                createGlobalBarrageView(barrage, barrage.getType());

                // Shown only when the grand level is a multiple of 10 above 99, e.g. 100 or 110;
                // 105 or 90 hides the view, nothing is added and the method returns false.
                if (barrage.getFromGrandLevel() % 10 == 0 && barrage.getFromGrandLevel() > 99) {
                    globalBarrageView.setBackgroundResource(R.drawable.up);
                    globalBarrageView.setTextColor(ContextCompat.getColor(context,R.color.up_name));

                    globalBarrageView.setVisibility(VISIBLE);
                    // The HTML markup lets the name and level be coloured red and the level
                    // enlarged inside a single TextView.
                    String desc = context.getString(R.string.barrage_up_content) +
                            "&nbsp;&nbsp;" + "<font color = '#d21010'>" + barrage.getFromName()
                            + "</font>" + "&nbsp;&nbsp;" +
                            context.getString(R.string.barrage_up_content2) + "&nbsp;&nbsp;" +
                            "<font color = '#d21010'><big>" + barrage.getFromGrandLevel() +
                            "</big></font>" +
                            "&nbsp;&nbsp;" + context.getString(R.string.barrage_up_content3);
                    globalBarrageView.setText(Html.fromHtml(desc));
                    globalBarrageView.setVisibility(VISIBLE);
                    barrageLines[i].addView(globalBarrageView);
                } else {
                    globalBarrageView.setVisibility(GONE);
                }
                return globalBarrageView.getVisibility() == VISIBLE;

            case 2:
            case 4:
            case 8:
            case 9:
                // These four types always add the plain global view and report success.
                createGlobalBarrageView(barrage, barrage.getType());
                barrageLines[i].addView(globalBarrageView);
                return true;
            case 7:  //游戏中奖
                GameBarrage gameBarrage = barrage.getGameBarrage();
                View view = View.inflate(context, R.layout.room_game_barrage, null);
                // With no game data nothing is added to the row and false is returned.
                if (gameBarrage == null) {
                    return false;
                }
                String giftPhoto = gameBarrage.getPhoto();
                SimpleDraweeView sdBarrageHead = view.findViewById(R.id.sd_barrage_head);
                if (ListUtils.isNotEmpty(giftPhoto)) {
                    sdBarrageHead.setImageURI(Uri.parse(giftPhoto));
                }
                TextView tvBarrageContent = view.findViewById(R.id.tv_barrage_content);
                // Kept in a field because getBarrageWidth later finds the content text through
                // this view.
                gameBarrageView = view.findViewById(R.id.rl_room_game_barrage);
                String content = context.getResources().getString(R.string.game_win_info, gameBarrage.getNickname(), gameBarrage.getName(), gameBarrage.getCoin());
                SpannableString style = new SpannableString(content);
                String giftName = gameBarrage.getName();
                String win = gameBarrage.getCoin();
                // Gift name and coin amount are located in the formatted text so only they are
                // bolded and coloured; an empty value or one not found gets no span.
                int pos1 = TextUtils.isEmpty(giftName) ? -1 : content.indexOf(giftName);
                int pos2 = TextUtils.isEmpty(win) ? -1 : content.indexOf(win);
                if (pos1 != -1) {
                    style.setSpan(new StyleSpan(Typeface.BOLD), pos1, pos1 + giftName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6711")), pos1, pos1 + giftName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                if (pos2 != -1) {
                    // This span runs one character past the coin text.
                    style.setSpan(new StyleSpan(Typeface.BOLD), pos2, pos2 + win.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6711")), pos2, pos2 + win.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvBarrageContent.setText(style);
                barrageLines[i].addView(view);
                return true;

        }


        // Types 0, 1, 5 and any other type not handled above fall through to the normal barrage
        // layout.
        View normalBarrageLine = View.inflate(context, R.layout.normal_barrage, null);
        normalBarrageView = normalBarrageLine.findViewById(R.id.rl_normal_barrage);

        String word = barrage.getContent();
        nameView = normalBarrageLine.findViewById(R.id.tv_name);
        GradeLevelView gradeLevelView = normalBarrageLine.findViewById(R.id.user_grade_level);
        contentView = normalBarrageLine.findViewById(R.id.tv_content);
        ImageView iv_hand = normalBarrageLine.findViewById(R.id.iv_hand);
        ImageView iv_ear = normalBarrageLine.findViewById(R.id.iv_ear);
        ImageView iv_keys_and_body = normalBarrageLine.findViewById(R.id.iv_body);


        SimpleDraweeView sdHead = normalBarrageLine.findViewById(
                R.id.iv_head);
        // The barrage is tagged on the head so onClick can pass it to onHeadClick.
        sdHead.setTag(R.id.view_object, barrage);
        sdHead.setOnClickListener(this);


        String nickname = barrage.getFromHead();
        if (ListUtils.isNotEmpty(nickname)) {
            sdHead.setImageURI(Uri.parse(nickname));
        }

        gradeLevelView.setLevel(barrage.getFromLevel(), barrage.getFromGrandLevel());

        nameView.setText(barrage.getFromName());

        int barrageType = barrage.getType();
        if (barrageType == 5) {
            // A level-up notice shows only for multiples of 10 below 100, e.g. 30; 35 or 100
            // leaves the view gone, adds nothing and returns false.
            if (barrage.getFromGrandLevel() % 10 == 0 && barrage.getFromGrandLevel() < 100) {
                contentView.setBackgroundResource(R.drawable.bg_up_grade);
                String message = context.getString(R.string.barrage_up_grade, barrage.getFromGrandLevel());
                contentView.setTextColor(Color.WHITE);
                contentView.setText(message);
                iv_ear.setVisibility(VISIBLE);
                iv_ear.setImageResource(R.drawable.barrage_user_ear);
                iv_keys_and_body.setVisibility(GONE);
                iv_hand.setVisibility(INVISIBLE);
                normalBarrageView.setVisibility(View.VISIBLE);
                barrageLines[i].addView(normalBarrageLine);
            } else {
                normalBarrageView.setVisibility(View.GONE);
            }
            return normalBarrageView.getVisibility() == VISIBLE;
        } else {  //普通弹幕
            UserSession instance = UserSession.getInstance();
            User user = instance.getUser();

            // A barrage sent to the current user has "@" plus that user's nickname replaced by "@"
            // plus the localized "you" string and gets its own background and ear image.
            if (barrage.getToIdx() == user.getIdx()) {//发给自己的弹幕
                word = word.replace("@" + user.getNickname(), "@" + context.getString(R.string.you));
                contentView.setBackgroundResource(R.drawable.bg_purple);
                contentView.setTextColor(getResources().getColor(R.color.barrage_text_myself));
                iv_ear.setVisibility(VISIBLE);
                iv_ear.setImageResource(R.drawable.barrage_me_ear);
                iv_keys_and_body.setVisibility(GONE);
                iv_hand.setVisibility(INVISIBLE);
            } else if (barrage.isFullServer()) {//全服弹幕
                contentView.setTextColor(Color.WHITE);
                contentView.setBackgroundResource(R.drawable.bg_all_barrage);
                iv_keys_and_body.setVisibility(VISIBLE);
                iv_keys_and_body.setImageResource(R.drawable.barrage_body);
                iv_hand.setVisibility(VISIBLE);
                iv_hand.setImageResource(R.drawable.hand);
                iv_ear.setVisibility(GONE);
            } else {//正常弹幕
                iv_keys_and_body.setVisibility(GONE);
                iv_hand.setVisibility(INVISIBLE);
                iv_ear.setVisibility(VISIBLE);
                contentView.setTextColor(Color.WHITE);
                contentView.setBackgroundResource(R.drawable.bg_translucent);
                iv_ear.setImageResource(R.drawable.barrage_user_ear);
            }

            contentView.setText(word);
            barrageLines[i].addView(normalBarrageLine);
            return true;
        }

    }

    @TargetApi(16)
    private void createGlobalBarrageView(Barrage barrage, int type) {
        globalBarrageView = new TextView(context);
        int drawable = R.drawable.game_award_barrage;
        if (type == 2 || type == 8 || type == 9){
            drawable = R.drawable.award_barrage;
        }
        Drawable normalBarrage = getResources().getDrawable(drawable);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_VERTICAL;

        globalBarrageView.setBackground(normalBarrage);
        globalBarrageView.setMaxLines(1);
        globalBarrageView.setShadowLayer(1, 5, 5, 0);
        globalBarrageView.setTextColor(getResources().getColor(R.color.up_name));
        globalBarrageView.setLayoutParams(params);
        globalBarrageView.setVisibility(VISIBLE);

        globalBarrageView.setText(barrage.getContent());
        globalBarrageView.setId(R.id.tvGlobalBarrageView);

        globalBarrageView.setTag(R.id.view_object, barrage);
        globalBarrageView.setOnClickListener(this);

    }

    /**
     * Marks the row occupied and starts sliding it on translationX. For example, with a screen
     * 1080 px wide and a measured width of 900 px, the row moves from 1080 to -900 over 10000 ms
     * at a constant 198 px per second. It starts just off the right edge and ends when its right
     * edge passes the left edge.
     */
    public void animateBarrage(final Barrage barrage, final int line) {
        lineTypes[line] = barrage.getType();
        barrageLines[line].setVisibility(View.VISIBLE);
        // 播放弹幕动画
        lineOccupied[line] = true;
        ObjectAnimator newAnimator = null;
        ObjectAnimator oldAnimator = lineAnimators[line];
        int type = barrage.getType();
        int w = getBarrageWidth(type);
        // A zero width (type 7 with empty text) stops here, before any animator is created or
        // started.
        if (w == 0) return;
        int screenWidth = ScreenUtils.getWidth();
        if (oldAnimator == null) {
            newAnimator = new ObjectAnimator();
            newAnimator.setTarget(barrageLines[line]);
            newAnimator.setDuration(10000);
            newAnimator.setPropertyName("translationX");
            newAnimator.setInterpolator(new LinearInterpolator());
            // The end listener also runs after cancel, so removeLine and cancelAnimations free the
            // row the same way a finished animation does.
            newAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    barrageLines[line].removeAllViews();
                    lineAnimators[line] = null;
                    lineOccupied[line] = false;
                    lineTypes[line] = -1;
                    barrageLines[line].setVisibility(View.INVISIBLE);
                    if (listener != null)
                        listener.onLineReleased();
                }
            });
            lineAnimators[line] = newAnimator;
        }
        if (newAnimator == null) {
            // An animator left from an earlier barrage on this row is reused; only its start and
            // end values change.
            newAnimator = lineAnimators[line];
        }
        newAnimator.setFloatValues(screenWidth, -w);
        newAnimator.start();
    }

    /**
     * Returns the pixel distance the row must travel past the left edge, from the views built by
     * the latest addBarrage call.
     */
    public int getBarrageWidth(int type) {
        int gap = DeviceUtils.dpToPx(getContext(), 55);
        if(type == 3){
            int w1 = (int) transferContentView.getPaint().measureText(transferContentView.getText().toString());
            int titleW = DeviceUtils.dpToPx(getContext(), 157);
            return w1 + titleW;
        }
        // Global types: measured text plus a fixed title width, raised to a minimum. For example,
        // if 75 dp is 225 px and 344 dp is 1032 px, a type 2 text of 500 px gives 725 px, so 1032
        // px is returned.
        if (type == 2 || type == 4 || type == 6 || type == 8 || type == 9) {
            int w1 = (int) globalBarrageView.getPaint().measureText(
                    globalBarrageView.getText().toString());
            int titleW = 0;
            int minW = 0;
            if (type == 2 || type == 8 || type == 9) {
                titleW = DeviceUtils.dpToPx(getContext(), 75);
                minW = DeviceUtils.dpToPx(getContext(), 344);
            } else if(type == 4){
                titleW = DeviceUtils.dpToPx(getContext(), 165);
                minW = DeviceUtils.dpToPx(getContext(), 358);
            } else {
                titleW = DeviceUtils.dpToPx(getContext(), 165);
                minW = DeviceUtils.dpToPx(getContext(), 358);
            }
            w1 += titleW;

            if (w1 < minW) {
                return minW;
            }

            return w1;

        } else if(type == 7){
            TextView tvBarrageContent = gameBarrageView.findViewById(R.id.tv_barrage_content);
            int w1;
            Paint paint = tvBarrageContent.getPaint();
            CharSequence charSequence = tvBarrageContent.getText();
            if (TextUtils.isEmpty(charSequence)){
                return 0;
            }
            // Type 7 text may span several lines; the line with the most characters is measured as
            // the widest.
            String s = charSequence.toString();
            String[] split = s.split("\\n");
            if (split.length > 1){
                s = split[0];
                for (int i = 1;i < split.length;i++){
                    if (split[i].length() > s.length()){
                        s = split[i];
                    }
                }
            }
            w1 = (int) paint.measureText(s);
            int titleW = DeviceUtils.dpToPx(getContext(), 52);
            return w1 + titleW;
        } else {
            // Normal barrages: the larger of the name width and the content width plus 21 dp, plus
            // a 55 dp gap. For example, if the name is 200 px, the content is 400 px, 21 dp is 63
            // px and 55 dp is 165 px, the result is 165 + 463 = 628 px.
            Rect bounds = new Rect();
            nameView.getPaint().getTextBounds(nameView.getText().toString(), 0, nameView.getText().toString().length(), bounds);
            int titleW = bounds.width();
            contentView.getPaint().getTextBounds(contentView.getText().toString(), 0, contentView.getText().toString().length(), bounds);

            int contentW = bounds.width() + DeviceUtils.dpToPx(getContext(), 21);

            if (titleW > contentW) {
                return gap + titleW;
            }
            return gap + contentW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with an exact 3000 px width, whatever the parent allows, lets a row be as wide
        // as its content up to 3000 px instead of being cut to the parent's width.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    public void setClickListener(BarrageListener listener) {
        this.listener = listener;
    }

    /**
     * With cancelAll false, only running rows of type 0, 1 or 5 are stopped. Each cancel fires the
     * end listener, which frees that row.
     */
    public void cancelAnimations(boolean cancelAll) {
        for (int i = 0; i < lineAnimators.length; i++) {
            if (lineAnimators[i] == null || !lineAnimators[i].isRunning())
                continue;

            if (cancelAll)
                lineAnimators[i].cancel();
            else {
                if (lineTypes[i] == 0 || lineTypes[i] == 1 || lineTypes[i] == 5)
                    lineAnimators[i].cancel();
            }
        }
    }

    /**
     * Does nothing when the row has no running animation; otherwise cancelling triggers the same
     * cleanup as a finished animation.
     */
    public void removeLine(int line) {
        if (lineAnimators[line] == null || !lineAnimators[line].isRunning())
            return;
        lineAnimators[line].cancel();
    }

    public void setGameOpen(boolean show) {
        // Both statements make rows 2 and 3 invisible when show is true and visible when it is
        // false.
        barrageLines[2].setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        barrageLines[3].setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach runs each row's cleanup so no animator keeps running for a view
        // that is gone.
        cancelAnimations(true);
    }

    @Override
    public void onClick(View v) {
        // Views without a barrage tag are ignored; otherwise the click is routed by view id.
        Barrage barrage = (Barrage) v.getTag(R.id.view_object);
        if (barrage == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_head:
                if (listener != null) {
                    listener.onHeadClick(barrage);
                }
                break;
            case R.id.transfer_view:
                // When AppHolder reports notify enabled, a toast is shown instead of forwarding
                // transfer clicks; type 4 global clicks below are handled the same way.
                if (AppHolder.getInstance().isNotifyEnabled()) {
                    ToastUtil.showToast(R.string.live_no_skip);
                    break;
                }
                if (listener != null) {
                    Integer index = (Integer) v.getTag(R.id.view_index);
                    listener.onTransferClick(barrage, index);
                }
                break;
            case R.id.tvGlobalBarrageView:
                // Only type 4 global barrages respond to clicks.
                if (barrage.getType() != 4) {
                    break;
                }
                if (AppHolder.getInstance().isNotifyEnabled()) {
                    ToastUtil.showToast(R.string.live_no_skip_game);
                    break;
                }
                if (listener != null) {
                    listener.onGlobalBarrageClick(barrage);
                }
                break;
        }
    }

    /**
     * Callbacks for row release and for clicks on a head, a transfer or a type 4 global barrage.
     */
    public interface BarrageListener {
        void onHeadClick(Barrage barrage);

        void onTransferClick(Barrage barrage, int i);

        void onGlobalBarrageClick(Barrage barrage);

        void onLineReleased();
    }

}
