/*
 * Runs the broadcaster's camera preview and RTMP push inside a room screen. onViewCreated builds
 * the LivePusher, starts the preview, registers a connectivity receiver and applies the saved
 * beauty settings. The playUrl variants start the push and kick off a short frame-rate sampling
 * run. The bare push URL is kept in RTMPDeliver.pushUrl so that the lifecycle callbacks and
 * network changes can stop and restart the push through pausePlayback and resumePlayback. Two
 * flags gate all of this: suspendStream sets paused, which turns off automatic pause and resume,
 * and a denied permission clears canPlay, which makes every later play call a no-op.
 */
package com.zalveren.miaolive.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.http.HttpCallback;
import com.example.deliver.RTMPDeliver;
import com.example.pusher.LivePusher;
import com.zalveren.agora.faceunity.FaceUnityController;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.LiveParameter;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.DeviceInfo;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

public class LiveFragment extends Fragment implements FaceUnityController {

    private FrameLayout frameContainer = null;
    private LivePusher player = null;
    /**
     * Set once any push has started; pausePlayback and resumePlayback do nothing until then.
     */
    private boolean playbackStarted = false;
    /**
     * Only suspendStream sets this. After that, onResume, onStop and the network receiver stop
     * touching the push.
     */
    private boolean paused = false;
    /**
     * Cleared when the pusher reports a denied permission; the play methods then refuse to push.
     */
    private boolean canPlay = true;
    private NetworkChangeReceiver networkReceiver;
    private Handler handler = new Handler();
    /**
     * Once set, later checkLag calls return at once, so the frame-rate report is attempted at most
     * once for this fragment.
     */
    private boolean lagInfoUploading;
    /**
     * This flag is static, so every instance of this fragment shares it.
     */
    private static boolean receiverRegistered;

    /**
     * Highest frame rate seen by checkLag; it is never reset, so it spans every sampling run of
     * this fragment.
     */
    private int maxLag;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameContainer = view.findViewById(R.id.frameContainer);

        LiveParameter liveParameter = LiveParameter.getInstance();

        // Capture size and maximum rate come from the shared LiveParameter singleton.
        player = new LivePusher(getActivity(), frameContainer, liveParameter.getCaptureWidth(), liveParameter.getCaptureHeight(), liveParameter.getMaxRate());
        player.setListener(new LivePusher.OnPushListener() {
            @Override
            public void onStatusChanged(int status) {
                if (status != LivePusher.STATUS_STARTED) {
                    int failedStatus = LivePusher.STATUS_FAILED;
                }
            }

            //没有权限
            @Override
            public void onPermissionDenied(final int status) {
                // Cleared before the dialog is shown, so no push can start while the user is being
                // told to leave.
                canPlay = false;
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // The listener may be called off the main thread, and the dialog has to be built
                // on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDialog(status);
                    }
                });
            }

        });
        player.setFrameRate(20);
        player.startPreview();

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
        applyBeautyParams();
        receiverRegistered = true;
    }

    /**
     * The dialog cannot be cancelled. Its only button calls leaveRoom, which requires the host
     * activity to be a RoomActivity. The title names the audio permission when status is
     * PERMISSION_AUDIO, and the camera permission for any other status.
     */
    public void showPermissionDialog(int status) {
        AlertDialog dialog =
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(status == LivePusher.PERMISSION_AUDIO ? R.string.permission_audio_record : R.string.permission_camera)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((RoomActivity) getActivity()).leaveRoom();
                            }
                        })
                        .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop: the push restarts only if it had been started, and the socket is
        // told that the live has resumed.
        if (!paused) {
            resumePlayback();
            BaseSocket.getInstance().resumeLive();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (!paused) {
            pausePlayback();
            BaseSocket.getInstance().pauseLive();
        }
    }

    @Override
    public void onDestroy() {
        // The pusher is released before the receiver is unregistered. The unregister only happens
        // if the shared flag still says the receiver is registered.
        player.release();
        super.onDestroy();
        if (networkReceiver != null && receiverRegistered) {
            getActivity().unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    public void resumeStream() {
        if (player != null) {
            player.resume();
        }

    }

    public void pauseStream() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Samples the pusher's frame rate every 100 ms for index 0 to 4, keeping the highest value in
     * maxLag. At index 5 it decides: if the best rate stayed below 15, device details are reported
     * once per install, guarded by the "isUploadLagDeviceInfo" preference. For example, readings
     * of 12, 14, 13, 10 and 11 leave maxLag at 14, so a report is sent.
     */
    public void checkLag(int index) {
        if (lagInfoUploading) {
            return;
        }
        if (index >= 5) {
            if (maxLag < 15 && getActivity() != null) {
                // Set even when the preference says a report was already sent, so the check stops
                // for this fragment either way.
                lagInfoUploading = true;
                if (!SharedPrefs.getBoolean(getContext(), "isUploadLagDeviceInfo", false)) {
                    int userIdx = UserSession.getInstance().getUser().getIdx();
                    ApiClient.getInstance().reportFrameRate(String.valueOf(userIdx), DeviceInfo.getScreenResolution(getActivity()), DeviceInfo.getTotalStorage(getContext()), DeviceInfo.getAvailableStorage(getContext()), DeviceInfo.getTotalMemory(getContext()), DeviceInfo.getFreeMemory(getContext()), true, new HttpCallback<String>() {
                        @Override
                        protected void onSuccess(int code, String response) {

                        }
                    });
                    // Marked as sent right after the request is made, without waiting for the
                    // response.
                    SharedPrefs.putBoolean(getContext(), "isUploadLagDeviceInfo", true);
                }
            }
        } else {
            if (player != null) {
                int currentLag = player.getCurrentFps();
                if (currentLag > maxLag) {
                    maxLag = currentLag;
                }
                final int level = index;
                frameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLag(level + 1);
                    }

                }, 100);
            }
        }

    }

    public void suspendStream() {
        paused = true;
        if (player != null) {
            player.shutdown();
        }
    }

    public void stopStream() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The bare URL is stored before the user index and token are appended. resumePlayback can then
     * call this method again without the query being added twice. Any running push is stopped
     * first, so a call here restarts the stream.
     */
    public boolean playUrl(String url) {
        if (!canPlay) {
            return false;
        }
        player.stopPush();
        RTMPDeliver.pushUrl = url;
        url += "?useridx="
                + UserSession.getInstance().getUser().getIdx()
                + "&token="
                + BaseSocket.getInstance().getToken();
        player.startPush(url);
        checkLag(0);
        playbackStarted = true;
        return true;
    }

    private void pausePlayback() {
        if (playbackStarted) {
            if (player != null) player.stopPush();
        }
    }

    private void resumePlayback() {
        if (playbackStarted) {
            playUrl(RTMPDeliver.pushUrl);
        }
    }

    public void playUrlOnHost(String host) {
        if (!canPlay) {
            return;
        }
        player.stopPush();
        // Inserts the given host in front of the "push.stream.example" part of the stored URL.
        // RTMPDeliver.pushUrl is left unchanged, so a later resumePlayback goes back to the stored
        // URL.
        String url = RTMPDeliver.pushUrl.replace("push.stream.example", host + "/push.stream.example") + "?useridx="
                + UserSession.getInstance().getUserIdx()
                + "&token="
                + BaseSocket.getInstance().getToken();
        player.startPush(url);
        checkLag(0);
        playbackStarted = true;
    }

    /**
     * Works like playUrl, but the push starts 2000 ms later on the view's message queue. The
     * method returns true at once, and playbackStarted is only set when the delayed start runs.
     */
    public boolean playUrlDelayed(final String url) {
        if (!canPlay) {
            return false;
        }
        player.stopPush();
        RTMPDeliver.pushUrl = url;
        final String replaceUrl = url + "?useridx="
                + UserSession.getInstance().getUserIdx()
                + "&token="
                + BaseSocket.getInstance().getToken();
        frameContainer.postDelayed(() -> startPlayer(replaceUrl), 2000);

        return true;
    }

    private void startPlayer(String replaceUrl) {
        player.startPush(replaceUrl);
        checkLag(0);
        playbackStarted = true;
    }

    @Override
    public void setStyle(String progress) {
        if (null != player) {
            player.setStyle(progress);
        }

    }

    @Override
    public void setBuffing(float progress) {
        if (null != player) {
            player.setBuffing(progress);
        }
    }

    @Override
    public void setWhitening(float progress, int max) {
        if (null != player) {
            player.setWhitening(progress);
        }
    }

    @Override
    public void setRose(float progress, int max) {
        if (null != player) {
            player.setRose(progress);
        }
    }

    @Override
    public void setChannel(float progress, int max) {
        if (null != player) {
            player.setChannel(progress);
        }
    }

    @Override
    public void setLargeEyes(float progress, int max) {
        if (null != player) {
            player.setLargeEyes(progress);
        }

    }

    @Override
    public void setChin(float progress, int max) {
        if (null != player) {
            player.setChin(progress);
        }

    }

    @Override
    public void setSmallFace(int progress) {
        if (null != player) {
            player.setSmallFace(progress);
        }
    }

    /**
     * Ignores the broadcast while the stream is suspended. If the active network is available and
     * it is Wi-Fi, the push resumes only when the broadcast's "networkInfo" extra reports the same
     * state as the active network. Any other available network resumes the push directly. When no
     * network is available, the push is stopped and the socket is told to pause.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (paused) {
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return;
                }

                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();

                NetworkInfo info = null;
                Bundle e = intent.getExtras();
                if (e != null) {
                    info = (NetworkInfo) e.get("networkInfo");
                }

                if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                    if (ConnectivityManager.TYPE_WIFI == netWorkInfo.getType()) {
                        if (info != null && netWorkInfo.getState() == info.getState()) {
                            resumePlayback();
                            BaseSocket.getInstance().resumeLive();
                        }
                    } else {
                        resumePlayback();
                        BaseSocket.getInstance().resumeLive();
                    }
                } else {
                    pausePlayback();
                    BaseSocket.getInstance().pauseLive();
                }
            }
        }
    }

    private void applyBeautyParams() {
        // The stored value holds nine comma-separated fields: a style name, then eight integers.
        // The default is the "customize" style with every value zero.
        String beautyParamsString = SharedPrefs.getString(getActivity(), "buny_beauty_params", "customize,0,0,0,0,0,0,0,0");
        String[] split = beautyParamsString.split(",");
        String styleName = split[0];
        int buffing = Integer.valueOf(split[1]);
        int whitening = Integer.valueOf(split[2]);
        int rose = Integer.valueOf(split[3]);
        int smallFace = Integer.valueOf(split[4]);
        int mouthSize = Integer.valueOf(split[5]);
        int largeEyes = Integer.valueOf(split[6]);
        int channel = Integer.valueOf(split[7]);
        int chinGuai = Integer.valueOf(split[8]);

        // Scaled to the 0 to 6 range with its fraction kept: 50 gives 3.0.
        setBuffing(buffing * 6 / 100f);
        setStyle(styleName);
        setSmallFace(smallFace);
        // Each value from 0 to 100 becomes a fraction: 40 becomes 0.4. Small-face is the exception
        // and is passed through unscaled.
        setWhitening(whitening / 100f, 100);
        setRose(rose / 100f, 100);
        setChannel(channel / 100f, 100);
        setLargeEyes(largeEyes / 100f, 100);
        setChin(chinGuai / 100f, 100);

    }

    @Override
    public void setMouthSize(float progress, int max) {
    }

}
