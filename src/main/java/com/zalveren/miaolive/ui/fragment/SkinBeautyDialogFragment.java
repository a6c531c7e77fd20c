/*
 * Shows a bottom panel with a filter list and six seek bars and forwards each change to the
 * FaceUnityController found as the LiveFragment. onCreate reads nine comma-separated values from
 * SharedPrefs, onViewCreated pushes them into the controller and the seek bars, and
 * onProgressChanged forwards later changes. onDismiss posts an EventLive and writes the values
 * back in the same order. When no such controller exists, the set methods still record their
 * values and the apply methods do nothing, so the panel still opens and saves.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalveren.agora.faceunity.FaceUnityController;
import com.zalveren.agora.faceunity.view.FilterSelectAdapter;
import com.zalveren.miaolive.live.LiveFragment;
import com.zalveren.miaolive.model.event.EventLive;
import com.zalveren.miaolive.util.SharedPrefs;
import com.warkiz.widget.IndicatorSeekBar;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

public class SkinBeautyDialogFragment extends BaseDialogFragment implements IndicatorSeekBar.OnSeekBarChangeListener {

    @BindView(R.id.mask_top)
    View mask_top;
    @BindView(R.id.effect_recycler_view)
    RecyclerView mEffectRecyclerView;
    @BindView(R.id.seek_bar_smooth)
    IndicatorSeekBar mSmoothSeekBar;
    @BindView(R.id.seek_bar_ruddy)
    IndicatorSeekBar mRuddySeekBar;
    @BindView(R.id.seek_bar_white)
    IndicatorSeekBar mWhiteSeekBar;
    @BindView(R.id.seek_bar_slim)
    IndicatorSeekBar mSlimSeekBar;
    @BindView(R.id.seek_bar_denoising)
    IndicatorSeekBar mDenoisingSeekBar;
    @BindView(R.id.seek_bar_enlarge)
    IndicatorSeekBar mEnlargeSeekBar;
    @BindView(R.id.cl_white)
    ConstraintLayout mClWhite;
    @BindView(R.id.cl_ruddy)
    ConstraintLayout mClRuddy;
    @BindView(R.id.cl_denoising)
    ConstraintLayout mClDenoising;
    @BindView(R.id.cl_enlarge)
    ConstraintLayout mClEnlarge;
    @BindView(R.id.cl_slim)
    ConstraintLayout mClSlim;
    @BindView(R.id.ll_blur)
    ConstraintLayout mLlBlur;

    /**
     * Null when no fragment tagged with LiveFragment's simple name implements FaceUnityController.
     */
    private FaceUnityController effectListener;
    private String filterName;
    private int filterIntensity;

    private int whiteLevel;
    private int ruddyLevel;
    private int filterAlpha;
    private int smoothLevel;
    private int enlargeLevel;
    private int slimLevel;
    private int denoisingLevel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragmentByTag = getActivity().getSupportFragmentManager().findFragmentByTag(LiveFragment.class.getSimpleName());
        if (fragmentByTag instanceof FaceUnityController) {
            effectListener = (FaceUnityController) fragmentByTag;
        }
        // The nine fields are, in order, filter name, filter intensity, white, ruddy, filter
        // alpha, smooth, enlarge, slim and denoising; onDismiss writes them in this order, so both
        // places must change together. The default is customize with all zeros.
        String[] split = SharedPrefs.getString(getActivity(), "buny_beauty_params", "customize,0,0,0,0,0,0,0,0").split(",");
        filterName = split[0];
        // Integer.valueOf throws NumberFormatException if a stored field is not a number.
        filterIntensity = Integer.valueOf(split[1]);
        whiteLevel = Integer.valueOf(split[2]);
        ruddyLevel = Integer.valueOf(split[3]);
        filterAlpha = Integer.valueOf(split[4]);
        smoothLevel = Integer.valueOf(split[5]);
        enlargeLevel = Integer.valueOf(split[6]);
        slimLevel = Integer.valueOf(split[7]);
        denoisingLevel = Integer.valueOf(split[8]);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skin_beauty_df_new, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FilterSelectAdapter adapter = new FilterSelectAdapter();
        // The stored filter is marked as selected before the adapter is attached; picking another
        // filter calls setFilterName.
        adapter.selectFilter(filterName);
        adapter.setOnFilterItemSelectedListener(this::setFilterName);
        mEffectRecyclerView.setAdapter(adapter);
        // 设置滤镜效果的强度
        setFilterIntensity(filterIntensity);
        // 设置默认磨皮效果
        applySmooth(smoothLevel, 100);
        // 设置默认滤镜效果
        setFilterName(filterName);
        // 设置滤镜透明程度参数
        setFilterAlpha(filterAlpha);

        // Listeners go on before the restored positions are set; onProgressChanged stores a level
        // only when fromUserTouch is true, so any report from setProgress leaves the loaded values
        // unchanged.
        mWhiteSeekBar.setOnSeekChangeListener(this);
        mRuddySeekBar.setOnSeekChangeListener(this);
        mSlimSeekBar.setOnSeekChangeListener(this);
        mSmoothSeekBar.setOnSeekChangeListener(this);
        mEnlargeSeekBar.setOnSeekChangeListener(this);
        mDenoisingSeekBar.setOnSeekChangeListener(this);

        mWhiteSeekBar.setProgress(whiteLevel);
        mRuddySeekBar.setProgress(ruddyLevel);
        mSlimSeekBar.setProgress(slimLevel);
        mSmoothSeekBar.setProgress(smoothLevel);
        mDenoisingSeekBar.setProgress(denoisingLevel);
        mEnlargeSeekBar.setProgress(enlargeLevel);

        // The mask is visible only for filters other than customize, and tapping it closes the
        // panel.
        mask_top.setOnClickListener(this::onMaskClick);
    }

    private void onMaskClick(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Either the dialog or its window can be null; the window layout is then left unchanged.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 380 dp converted to pixels, so a density of 3.0 gives 1140 pixels.
        float ntd = getResources().getDisplayMetrics().density;
        int smoothHeight = (int) (380 * ntd);
        params.height = smoothHeight;
        window.setAttributes(params);
    }

    /**
     * Toggles the blur, white, denoising and ruddy groups; the slim and enlarge groups are never
     * hidden.
     */
    private void setBeautyControlsVisible(int visible) {
        mLlBlur.setVisibility(visible);
        mClWhite.setVisibility(visible);
        mClDenoising.setVisibility(visible);
        mClRuddy.setVisibility(visible);
    }

    /**
     * customize shows the manual controls and hides the mask; any other filter name does the
     * reverse.
     */
    protected void setFilterName(String filterName) {

        if (filterName.equals("customize")) {
            setBeautyControlsVisible(View.VISIBLE);
            mask_top.setVisibility(View.GONE);
        } else {
            setBeautyControlsVisible(View.GONE);
            mask_top.setVisibility(View.VISIBLE);
        }

        // The name is stored before the null check, so it is saved on dismiss even without a
        // controller.
        this.filterName = filterName;
        if (effectListener == null)
            return;
        effectListener.setStyle(filterName);
    }

    protected void setFilterIntensity(int progress) {
        this.filterIntensity = progress;
        if (effectListener == null)
            return;
        // The division is done in floating point. For example, 50 gives 300 / 100 = 3.0.
        // Progress 0 to 100 maps continuously to 0.0 to 6.0.
        effectListener.setBuffing(progress * 6 / 100f);
    }

    /**
     * Progress is scaled to a fraction, so 40 becomes 0.4, and is passed together with the max.
     */
    protected void applyWhiten(int progress, int max) {
        if (effectListener == null)
            return;

        effectListener.setWhitening(progress / 100.0f, max);
    }

    protected void applyRuddy(int progress, int max) {
        if (effectListener == null)
            return;

        effectListener.setRose(progress / 100.0f, max);
    }

    /**
     * The raw alpha goes to setSmallFace unscaled.
     */
    protected void setFilterAlpha(int alpha) {
        this.filterAlpha = alpha;
        if (effectListener == null)
            return;
        effectListener.setSmallFace(alpha);
    }

    protected void applySlim(int progress, int max) {
        if (effectListener == null)
            return;
        effectListener.setChannel(progress / 100.0f, max);
    }

    protected void applyEnlarge(int progress, int max) {
        if (effectListener == null)
            return;
        effectListener.setLargeEyes(progress / 100.0f, max);
    }

    /**
     * Unlike the other apply methods, this passes progress unscaled.
     */
    protected void applySmooth(int progress, int max) {
        if (effectListener == null)
            return;
        effectListener.setMouthSize(progress, max);
    }

    protected void applyDenoising(int progress, int max) {
        if (effectListener == null)
            return;
        effectListener.setChin(progress / 100.0f, max);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Posted on EventBus's default bus so subscribers can react to the panel closing.
        postEvent(new EventLive(EventLive.SWITCH_BEAUTY_DIS));

        // Same field order as the parse in onCreate, joined with commas.
        StringBuilder sb = new StringBuilder();
        sb.append(filterName).append(",").append(filterIntensity)
                .append(",").append(whiteLevel)
                .append(",").append(ruddyLevel)
                .append(",").append(filterAlpha)
                .append(",").append(smoothLevel)
                .append(",").append(enlargeLevel)
                .append(",").append(slimLevel)
                .append(",").append(denoisingLevel);
        SharedPrefs.putString(getActivity(), "buny_beauty_params", sb.toString());

    }

    public void postEvent(EventLive eventLive) {
        EventBus.getDefault().post(eventLive);
    }

    @Override
    public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
        // Stored levels change only on user touch, but every reported change, touch or not, is
        // forwarded to the controller.
        switch (seekBar.getId()) {
            case R.id.seek_bar_white:
                if (fromUserTouch)
                    whiteLevel = progress;
                applyWhiten(progress, 100);
                break;
            case R.id.seek_bar_ruddy:
                if (fromUserTouch)
                    ruddyLevel = progress;
                applyRuddy(progress, 100);
                break;

            case R.id.seek_bar_slim:
                if (fromUserTouch)
                    slimLevel = progress;
                applySlim(progress, 100);
                break;

            case R.id.seek_bar_smooth:
                if (fromUserTouch)
                    smoothLevel = progress;
                // The smooth bar drives setFilterIntensity, which stores filterIntensity whatever
                // the source, so both values follow this bar when it is dragged.
                setFilterIntensity(progress);
                break;

            case R.id.seek_bar_enlarge:
                if (fromUserTouch)
                    enlargeLevel = progress;
                applyEnlarge(progress, 100);
                break;

            case R.id.seek_bar_denoising:
                if (fromUserTouch)
                    denoisingLevel = progress;
                applyDenoising(progress, 100);
                break;
        }
    }

    /**
     * Nothing happens at touch end, because each step was already applied in onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

    }

    @Override
    public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

    }
}
