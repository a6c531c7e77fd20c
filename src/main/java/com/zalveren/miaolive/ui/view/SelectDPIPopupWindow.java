/*
 * Shows a full-width popup at the bottom of an activity with four option views. A tap on one
 * stores its index, 0 to 3 in the order the views are found, dismisses the popup and then passes
 * the index to the listener. show animates the content in and places it at the bottom centre of
 * the activity's decor view, and does nothing if the popup is already showing.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import mg.com.mlive.mliveapp.R;

public class SelectDPIPopupWindow extends PopupWindow implements OnClickListener {

    private Context context;
    private View rootView;
    private TextView autoButton, dpi360Button, dpi540Button, dpi720Button;
    private TextView[] dpiButtons;
    private int selectedIndex;
    private DpiSelectListener listener;

    public interface DpiSelectListener {
        void onDpiSelected(int index);
    }

    public SelectDPIPopupWindow(Context context) {
        this(context, null);
    }

    public SelectDPIPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // selectedIndex starts at 0, the first option, before any tap.
        selectedIndex = 0;
        initViews();
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.view_select_dpi, null);
        autoButton = rootView.findViewById(R.id.SelectDPI_tvDpiAuto);
        dpi360Button = rootView.findViewById(R.id.SelectDPI_tvDpi360);
        dpi540Button = rootView.findViewById(R.id.SelectDPI_tvDpi540);
        dpi720Button = rootView.findViewById(R.id.SelectDPI_tvDpi720);
        autoButton.setOnClickListener(this);
        dpi360Button.setOnClickListener(this);
        dpi540Button.setOnClickListener(this);
        dpi720Button.setOnClickListener(this);
        dpiButtons = new TextView[] { autoButton, dpi360Button, dpi540Button, dpi720Button };
        this.setContentView(rootView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // The popup is focusable, and the fully transparent background drawable leaves only the
        // inflated layout visible.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; a click from any other view changes nothing.
        if (v == autoButton) {
            selectedIndex = 0;
            dismissWithSelection();
        } else if (v == dpi360Button) {
            selectedIndex = 1;
            dismissWithSelection();
        } else if (v == dpi540Button) {
            selectedIndex = 2;
            dismissWithSelection();
        } else if (v == dpi720Button) {
            selectedIndex = 3;
            dismissWithSelection();
        }
    }

    private void dismissWithSelection() {
        // dismiss runs before the callback, so the listener sees the popup already closed; with no
        // listener the choice is only stored.
        dismiss();
        if (listener != null) {
            listener.onDpiSelected(selectedIndex);
        }
    }

    public void show(Activity activity) {
        // A call while the popup is showing does nothing, so the entry animation does not restart.
        if (!isShowing()) {
            View parent = activity.getWindow().getDecorView();
            Animation trainsAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_view_in);
            rootView.startAnimation(trainsAnimation);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setOnDpiSelectedListener(DpiSelectListener listener) {
        this.listener = listener;
    }
}
