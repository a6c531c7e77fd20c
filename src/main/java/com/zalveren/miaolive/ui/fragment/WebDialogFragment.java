/*
 * Shows a URL in a JavaScript-enabled web view inside a dialog whose height comes from a ratio
 * carried in the URL, with an optional close button and automatic close. onCreate reads url and
 * web_type from the arguments set by newInstance. onCreateView decodes the "value" query parameter
 * into scale and type, styles the window and starts loading. onStart sizes the window and, for
 * types 3 and 4, schedules a dismiss after 5 seconds, which onStop and onDestroy cancel.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tencent.smtt.sdk.WebView;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.TextUtil;

import mg.com.mlive.mliveapp.R;

public class WebDialogFragment extends DialogFragment implements View.OnClickListener {

    private String url;

    private int webType;

    private View rootView;

    /**
     * Width-to-height ratio; stays 0.8 when parsing fails, and a parsed 0 is reset to 0.8 so the
     * height is never computed from a zero ratio.
     */
    private float scale = 0.8f;

    private Runnable runnable;

    private Handler handler;

    private boolean isTimerClose = false;

    {
        // Created on the thread that constructs the fragment, so the posted dismiss runs on that
        // thread's looper.
        handler = new Handler();
    }

    public static WebDialogFragment newInstance(String url, int webType) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("web_type", webType);
        WebDialogFragment fragment = new WebDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        url = arguments.getString("url");
        webType = arguments.getInt("web_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String value = TextUtil.getUrlParam(url, "value");
        // Defaults to "1", so if decoding throws before type is assigned, auto-close stays off.
        String type = "1";
        try {
            // "value" carries a Base64 string of '|'-separated key/value pairs
            String decodeStr = new String(Base64.decode(value, Base64.NO_WRAP));

            String scaleText = TextUtil.findValueByKey("\\|", "scale", decodeStr);
            type = TextUtil.findValueByKey("\\|", "type", decodeStr);
            scale = Float.parseFloat(scaleText);

        } catch (NumberFormatException e) {
            // Float.parseFloat rejected the scale text; scale keeps its earlier value.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input; nothing parsed is
            // applied.
            e.printStackTrace();
        }

        // Types 3 and 4 make onStart post the automatic dismiss.
        isTimerClose = type.equals("3") || type.equals("4");
        if (scale == 0)
            scale = 0.8f;

        Dialog dialog = getDialog();
        // Must be requested before the dialog receives its content, which happens after
        // onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_user_dialog));

        rootView = inflater.inflate(R.layout.web_dialog_fragment, container, false);

        // Only web type 2 shows the close bar and routes its button to onClick.
        if (webType == 2) {
            rootView.findViewById(R.id.rl_close).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        }

        WebView webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        int screenWidth = DeviceUtils.getScreenWidth(getContext());
        // Width is 80% of the screen: a 1080 px screen gives 864, so scale 0.8 makes the height
        // 1080 and scale 1.5 makes it 576.
        int width = (int) (screenWidth * 0.8);
        int height = (int) (width / scale);
        getDialog().getWindow().setLayout(width, height);

        if (isTimerClose) {
            // Any pending dismiss is removed first, so each start restarts the 5 second countdown
            // instead of stacking timers.
            if (runnable != null)
                handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
            handler.postDelayed(runnable, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling on stop keeps a hidden dialog from being dismissed in the background; onStart
        // posts a fresh timer when it returns.
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
