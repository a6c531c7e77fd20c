/*
 * Shows a red-packet rain for one packet and reports the user's unpacking over the socket.
 * onViewCreated reads the packet's details from the arguments, fills in the sender's name and
 * photo, configures the rain view and starts it with this fragment as its listener. The rain
 * view's start and stop callbacks send the unpack and end messages, and the stop also informs the
 * optional openListener. Cash won arrives separately as an EventBus event, shown as a short
 * floating label. The fragment stays subscribed from onCreate to onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.ProgressCallback;
import com.zalveren.miaolive.callback.StartStopListener;
import com.zalveren.miaolive.model.event.EventRedPacketCash;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.view.RedPacketRainView;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedPacketDialogFragment extends DialogFragment implements StartStopListener {

    private RedPacketRainView rainView;
    private TextView cashView;
    private boolean isLive;
    private int idx;
    private int redPacketIndex;
    private ProgressCallback openListener;
    private boolean passwordRequired;
    private int giftId;

    private TextView titleView;
    private int redPacketType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments nothing is bound: the rain never starts and the close button has no
        // listener.
        if (bundle == null) {
            return;
        }

        String photo = bundle.getString("photo");
        String name = bundle.getString("nickname");

        giftId = bundle.getInt("red_packet_gift_id");
        passwordRequired = bundle.getBoolean("red_packet_password");

        isLive = bundle.getBoolean("is_live");
        idx = bundle.getInt("idx");
        redPacketIndex = bundle.getInt("red_packet_index");
        redPacketType = bundle.getInt("red_packet_type");

        TextView userNameView = view.findViewById(R.id.user_name);
        userNameView.setSelected(true);
        userNameView.setText(name);

        rainView = view.findViewById(R.id.red_packet_rain);
        SimpleDraweeView userImgView = view.findViewById(R.id.user_head);

        // Null and empty photo strings both fall back to a fixed local resource URI.
        if (!"".equals(photo) && photo != null) {
            userImgView.setImageURI(Uri.parse(photo));
        } else {
            userImgView.setImageURI(Uri.parse("res:///2131231015"));
        }

        cashView = view.findViewById(R.id.cash);
        titleView = view.findViewById(R.id.RedPacket_tvTitle);

        // The view is configured before startRain, so the rain begins with the lock, live and type
        // settings and the listener already in place.
        rainView.setLock(passwordRequired);
        rainView.setIsLive(isLive);
        rainView.setRedPacketType(redPacketType);
        rainView.setRedPacketListener(this);
        rainView.startRain();

        view.findViewById(R.id.close_packet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView.setText(redPacketType == 1 ? R.string.packet_user : R.string.packet_user_new);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed swallows back presses, so the back key does not close the packet
        // and the close button is the user's way out.
        return new Dialog(getActivity(), R.style.ActivityDialog_RedPacket) {
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRedPacketCash event) {
        // The subscription outlives the view, so events can arrive before onViewCreated or after
        // detach. They are dropped unless both an activity and the cash view exist, and a zero
        // amount is ignored too.
        if (getActivity() == null || cashView == null) {
            return;
        }

        int cash = event.getCash();
        if (cash == 0) {
            return;
        }

        // Opaque yellow in ARGB. The 500 ms linear set fades the label from fully visible to
        // transparent while it rises from 100 px below its place.
        cashView.setTextColor(0xFFFFFF00);
        cashView.setText("+" + cash);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        animationSet.setInterpolator(new LinearInterpolator());

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        cashView.startAnimation(animationSet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void setOpenListener(ProgressCallback openListener) {
        this.openListener = openListener;
    }

    /**
     * Detaches the listener before stopping, so later callbacks from the rain view no longer reach
     * this fragment or the socket.
     */
    public void releaseRainView() {
        if (rainView != null) {
            rainView.setRedPacketListener(null);
            rainView.stopRain();
        }
    }

    @Override
    public void onUnpackStart() {
        // a locked packet is only opened here while live
        if (passwordRequired && !isLive) {
            return;
        }

        // The second argument is always 0 here; the gift id is sent only when unpacking ends.
        BaseSocket.getInstance().unpackRedPackage(redPacketIndex, 0);
    }

    @Override
    public void onUnpackStop() {
        // Sends the end message with the packet's gift id, then passes idx, the packet index and
        // the type to openListener when one is set.
        BaseSocket.getInstance().endUnPackRedPackage(redPacketIndex, giftId);

        if (openListener != null) {
            openListener.onProgress(idx, redPacketIndex, redPacketType);
        }
    }
}
