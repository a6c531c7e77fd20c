/*
 * A dialog where the user types a coin amount and sends it with BaseSocket.sendRedPackage, passing
 * a fixed second argument of 30. The minimum amount is the RED_PACKET_PRICE switch from
 * AppConfigManager. It is read once to fill the tip text and read again on each send to check the
 * typed amount. The owner learns that the fragment was torn down through a DismissListener, which
 * onDestroy calls.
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

public class LaunchPacketDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText packetInput;
    private DismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before the
        // layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity()
                .getResources()
                .getDrawable(R.drawable.shape_win_gift));
        // Keeps the soft keyboard showing while the dialog is up, so the user can type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return inflater.inflate(R.layout.view_red_packet, container, false);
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
                // Any text that starts with a zero is wiped whole, so "0" and "05" both become
                // empty. The setText call runs this watcher again with "", which does not start
                // with "0", so there is no loop.
                if (input.startsWith("0")) {
                    packetInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView send = view.findViewById(R.id.launch_packet);


        // The raw switch string goes into the tip unchanged; it is parsed as a number only in
        // onClick.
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
                // The limit is read again on each tap, so a config change while the dialog is open
                // takes effect.
                int limit = Integer.valueOf(AppConfigManager.getInstance().getSwitchValue(SwitchId.RED_PACKET_PRICE));
                if (getActivity() == null) return;
                // Empty input and amounts below the limit show the toast and keep the dialog open.
                // With a limit of 100, "99" is rejected and "100" is sent.
                if (TextUtils.isEmpty(packetInput.getText()) || Integer.valueOf(packetInput.getText().toString()) < limit) {
                    Toast.makeText(getActivity(), getString(R.string.packet_not_enough_tip, limit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before sending; packetInput still holds its text, so it
                // is parsed again for the send.
                dismiss();
                BaseSocket.getInstance().sendRedPackage(Integer.valueOf(packetInput.getText().toString()),
                        30);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The listener runs whenever the fragment is destroyed, whether by the close button, a
        // successful send or any other path.
        super.onDestroy();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one. Set it before the fragment
     * is destroyed, or nothing is notified.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Callback that onDestroy fires. LaunchPacketDialogFragmentNew also uses this interface.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
