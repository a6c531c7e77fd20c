/*
 * The same send dialog as LaunchPacketDialogFragment, but with its own layout, a different
 * rejection message and a fixed second argument of 41 to sendRedPackage. The minimum is again the
 * RED_PACKET_PRICE switch, shown in the tip and checked on send. Leading zeros are cleared as the
 * user types. Teardown is reported through LaunchPacketDialogFragment.DismissListener from
 * onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.BaseSocket;

import mg.com.mlive.mliveapp.R;

public class LaunchPacketDialogFragmentNew extends DialogFragment implements View.OnClickListener {

    private EditText packetInput;
    private LaunchPacketDialogFragment.DismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must come before the layout is inflated, since window features cannot be requested once
        // content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity()
                .getResources()
                .getDrawable(R.drawable.shape_win_gift));
        // Keeps the keyboard up so the amount field can be typed into straight away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return inflater.inflate(R.layout.view_red_packet_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView close = view.findViewById(R.id.iv_close);
        TextView tip = view.findViewById(R.id.red_packet_tip);
        packetInput = view.findViewById(R.id.packet);
        packetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                // A leading zero empties the whole field, for example "0" or "012". The follow-up
                // callback sees "" and leaves it alone.
                if (input.startsWith("0")) {
                    packetInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView send = view.findViewById(R.id.launch_packet);


        // Shown as the raw string; onClick parses the same switch into an int for the check.
        String minPacket = AppConfigManager.getInstance().getSwitchValue(SwitchId.RED_PACKET_PRICE);
        tip.setText(getString(R.string.packet_least_coin, minPacket));


        close.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.launch_packet:
                // Fetched on every send tap rather than cached, so the check always uses the
                // current config value.
                int limit = Integer.valueOf(AppConfigManager.getInstance().getSwitchValue(SwitchId.RED_PACKET_PRICE));
                if (getActivity() == null) return;
                // Empty input or an amount below the limit shows heart_not_enough_tip and returns
                // without dismissing. With a limit of 50, "49" is refused and "50" goes through.
                if (TextUtils.isEmpty(packetInput.getText()) || Integer.valueOf(packetInput.getText().toString()) < limit) {
                    Toast.makeText(getActivity(), getString(R.string.heart_not_enough_tip, limit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed first, then the typed text is parsed again and sent with
                // 41 as the second argument.
                dismiss();
                BaseSocket.getInstance().sendRedPackage(Integer.valueOf(packetInput.getText().toString()),
                        41);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fires on every destruction of the fragment, not only after a send.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Takes the interface declared in LaunchPacketDialogFragment. A single listener is kept, and
     * each call overwrites the previous one.
     */
    public void setDismissListener(LaunchPacketDialogFragment.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
