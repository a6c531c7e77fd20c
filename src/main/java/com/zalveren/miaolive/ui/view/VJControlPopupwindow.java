/*
 * Bottom popup with actions for a VJ in the room. show() displays it and dims the host window to
 * 0.7 alpha, and the dismiss listener restores alpha 1 however the popup closes. setMainMic adapts
 * the layout to whether the user holds the main mic. Button clicks send numbered actions (1 watch
 * live, 2 set main mic) to OnVJControlListener and then dismiss.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.DeviceUtils;

import mg.com.mlive.mliveapp.R;

public class VJControlPopupwindow extends PopupWindow implements View.OnClickListener {

    @BindView(R.id.PopupWindowVjControl_tvWatchLive)
    TextView tvWatchLive;
    @BindView(R.id.PopupWindowVjControl_tvSetMainMic)
    TextView tvSetMainMic;
    /**
     * 是否是主麦
     */
    private boolean isMainMic = false;
    private Activity activity;
    private RoomUser roomUser;
    private OnVJControlListener actionListener;

    public VJControlPopupwindow(Activity activity, RoomUser roomUser) {
        this.activity = activity;
        this.roomUser = roomUser;
        initView();
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.popup_window_vj_control, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Outside touches do not close the popup, so it closes only through its buttons or a
        // programmatic dismiss.
        setOutsideTouchable(false);
        // Set once here, so the dim added in show() is undone on every dismiss path.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public void setActionListener(OnVJControlListener listener) {
        this.actionListener = listener;
    }

    /**
     * The dim is applied after the popup is shown, lowering the whole activity window's alpha to
     * 0.7.
     */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * On the main mic, watch-live is hidden and set-main-mic gets the fully rounded background
     * with a 5dp bottom margin; otherwise it gets the top-corner background with a 1dp margin. The
     * cast requires the button's parent to be a ConstraintLayout.
     */
    public void setMainMic(boolean isMainMic) {
        this.isMainMic = isMainMic;
        tvWatchLive.setVisibility(isMainMic ? View.GONE : View.VISIBLE);
        if (isMainMic) {
            tvSetMainMic.setBackgroundResource(R.drawable.bg_white_15dp);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvSetMainMic.getLayoutParams();
            lp.setMargins(0, 0, 0, DeviceUtils.dpToPx(activity, 5.0F));
            tvSetMainMic.setLayoutParams(lp);
        } else {
            tvSetMainMic.setBackgroundResource(R.drawable.bg_white_top_corner);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvSetMainMic.getLayoutParams();
            lp.setMargins(0, 0, 0, DeviceUtils.dpToPx(activity, 1.0F));
            tvSetMainMic.setLayoutParams(lp);
        }
    }

    @OnClick({R.id.PopupWindowVjControl_tvWatchLive, R.id.PopupWindowVjControl_tvSetMainMic,
            R.id.PopupWindowVjControl_tvCancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Action 2 is sent before the popup closes, so the listener runs while the window is
            // still dimmed.
            case R.id.PopupWindowVjControl_tvSetMainMic: {
                if (actionListener != null) {
                    actionListener.onVjAction(2, roomUser);
                }
                dismiss();
            }
            break;
            // Action 1 carries the same RoomUser given to the constructor.
            case R.id.PopupWindowVjControl_tvWatchLive: {
                if (actionListener != null) {
                    actionListener.onVjAction(1, roomUser);
                }
                dismiss();
            }
            break;
            case R.id.PopupWindowVjControl_tvCancel: {
                dismiss();
            }
            break;
            default:
                break;
        }
    }

    public interface OnVJControlListener {
        void onVjAction(int action, RoomUser roomUser);
    }
}
