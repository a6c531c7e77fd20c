/*
 * Shows a centered popup that offers an ad to watch, with a count line, a watch row and a close
 * button. showDimmed places it over the activity's decor view and lowers the window alpha to 0.6.
 * The dismiss listener sets alpha back to 1, so closing by button, by watching, by an outside tap
 * or by back restores the screen. A watch tap either shows a max-count toast when wcount is -1, or
 * opens an ad screen chosen by the config's video type and then dismisses. updateAdInfo swaps in
 * new ad info for both the text and later clicks.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.AdVideoInfo;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

public class AdWatchPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept because the dismiss listener casts it to Activity, so the popup must be created with an
     * Activity context.
     */
    private Context context;
    /**
     * Stays null when built through the AttributeSet constructors. In that case the count text
     * keeps its inflated value, and updateAdInfo must run before a watch click.
     */
    private AdVideoInfo adVideoInfo;

    private View contentView;
    private LinearLayout watchLayout;
    private ImageView closeButton;
    private TextView  timesText;

    public AdWatchPopupWindow(Context context, AdVideoInfo adVideoInfo) {
        super(context);

        this.context = context;
        this.adVideoInfo = adVideoInfo;

        initViews();
    }

    public AdWatchPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
    }

    public AdWatchPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initViews();
    }

    private void initViews() {
        // Inflated without a parent because the popup takes ownership of the view through
        // setContentView below.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_watch_ad, null);
        watchLayout = contentView.findViewById(R.id.AdWindow_llWatch);
        closeButton = contentView.findViewById(R.id.AdWindow_ivClose);
        timesText = contentView.findViewById(R.id.AdWindow_tvTimes);

        if (adVideoInfo != null) {
            // A wcount of -1, the same value onClick treats as the limit, shows counts instead.
            // For example, wcount -1 with counts 5 shows 5, while wcount 2 shows 2.
            timesText.setText(context.getString(R.string.view_ad, (adVideoInfo.getWcount() == -1 ? adVideoInfo.getCounts() : adVideoInfo.getWcount())));
        }

        // Outside touch, focus and a non-null background together let an outside tap or the back
        // key dismiss the popup.
        setOutsideTouchable(true);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fixed at 300dp wide; the height follows the layout.
        setWidth(DeviceUtils.dpToPx(context, 300));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        // Undoes the dimming from showDimmed whichever way the popup closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Activity activity = (Activity) context;
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        closeButton.setOnClickListener(this);
        watchLayout.setOnClickListener(this);
    }

    /**
     * Unlike the constructor, this has no null check, so the argument must be non-null.
     */
    public void updateAdInfo(AdVideoInfo adVideoInfo) {
        this.adVideoInfo = adVideoInfo;
        timesText.setText(context.getString(R.string.view_ad, (adVideoInfo.getWcount() == -1 ? adVideoInfo.getCounts() : adVideoInfo.getWcount())));
    }

    /**
     * Dimming sets the alpha of the whole activity window behind the popup; the popup has its own
     * window and stays opaque.
     */
    public void showDimmed(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AdWindow_llWatch:
                // At the limit only a toast appears, and the popup stays open.
                if (adVideoInfo.getWcount() == -1) {
                    ToastUtil.showToast(R.string.watch_max_count);
                }
                else {
                    AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                    int videoType = appConfig.getVideoType();

                    // A positive video type opens the Google ad path with flag true. Zero or below
                    // opens the regular ad screen with this ad info.
                    if (videoType > 0) {
                        Navigator.openWatchGoogleAd(context, true);
                    } else {
                        Navigator.openWatchAd(context, adVideoInfo);
                    }

                    // Dismissing after navigation also triggers the alpha restore in the dismiss
                    // listener.
                    dismiss();
                }
                break;
            case R.id.AdWindow_ivClose:
                dismiss();
                break;
            default:
                break;
        }
    }
}
