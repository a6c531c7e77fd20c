/*
 * Hosts a stream player over a cover image, with a loading overlay or a room-manager background.
 * onCreate reads a required "anchor" and an optional "play_anchor" from the arguments. VideoPlayer
 * state callbacks go to setPlayState, which switches what is visible and skips a state equal to
 * the last one. The host drives playback through playStream, updateAnchor, playUser, resumePlay,
 * stopStream and related methods, which share streamUrl, coverUrl, isLive and loadingTip. EventBus
 * Action events stop or pause the player while the view exists.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Action;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.rtmpplay.media.IjkVideoView;
import com.zalveren.rtmpplay.player.VideoPlayer;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends Fragment {


    @BindView(R.id.tv_loading)
    TextView tvLoading;
    @BindView(R.id.iv_waiting)
    ImageView ivWaiting;
    @BindView(R.id.ll_loading)
    LinearLayout llLoading;
    @BindView(R.id.ll_room_manager_bg)
    LinearLayout llRoomManagerBg;
    @BindView(R.id.sd_bgView)
    SimpleDraweeView sdCover;

    private Unbinder unbinder;
    private Anchor anchor;
    private RoomUser roomUser;
    private String loadingText;
    private String leavingText;
    private String loadingTip = "";
    /**
     * Last state applied by setPlayState; -1 before any state arrives.
     */
    private int playState = -1;

    private AnimationDrawable waitingAnimation;

    private String coverUrl = "";
    private int isLive;
    private VideoPlayer player;

    private String streamUrl = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // When there is no anchor, anchor stays null, yet onCreateView and setPlayState call
        // anchor.isLiveManager(); the arguments therefore need an anchor.
        if (bundle == null) return;
        Anchor anchor = (Anchor) bundle.get("anchor");
        if (anchor == null) return;
        roomUser = (RoomUser) bundle.get("play_anchor");

        isLive = anchor.getIsLive();
        coverUrl = anchor.getBigPic();
        this.anchor = anchor;
        loadingText = getString(R.string.loading);
        leavingText = getString(R.string.anchor_leaving);
        loadingTip = loadingText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so each view creation registers once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_video_play, container, false);
        unbinder = ButterKnife.bind(this, view);
        IjkVideoView videoView = view.findViewById(R.id.videoView);
        // A new player is made per view and released in onDestroyView.
        player = new VideoPlayer(getActivity(), videoView);
        player.setOnPlayerStateListener(new VideoPlayer.OnPlayerStateListener() {
            @Override
            public void onPlayerState(int state) {
                setPlayState(state);
            }
        });
        // The iv_waiting drawable must be an AnimationDrawable for this cast.
        waitingAnimation = (AnimationDrawable) ivWaiting.getDrawable();

        // A room user with a non-empty live URL starts playing at once and skips the overlay setup
        // below; its photo replaces the anchor cover.
        if (roomUser != null && !TextUtils.isEmpty(roomUser.getLiveFlv())) {
            streamUrl = roomUser.getLiveFlv();
            coverUrl = roomUser.getPhoto();
            playStream(coverUrl, streamUrl);
            return view;
        }

        // A live-manager anchor shows the manager background instead of the loading overlay and
        // cover.
        if (anchor.isLiveManager()) {
            llLoading.setVisibility(View.GONE);
            llRoomManagerBg.setVisibility(View.VISIBLE);
        } else {
            llRoomManagerBg.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            setCover(coverUrl);
            if (waitingAnimation != null && !waitingAnimation.isRunning()) {
                llLoading.setVisibility(View.VISIBLE);
                tvLoading.setText(loadingTip);
                waitingAnimation.start();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Makes the fragment root as tall as the real screen height.
            lp.height = DeviceUtils.getRealScreenHeight(getActivity());
            view.setLayoutParams(lp);
        }
    }

    /**
     * Returns early once views are unbound (ivWaiting null) or when the state repeats. States -1,
     * 4 and 1 show the loading overlay (or the manager background); 2 hides the cover and a
     * running loading animation; any other value is only recorded.
     */
    private synchronized void setPlayState(int state) {
        if (ivWaiting == null || playState == state) {
            return;
        }
        SimpleDraweeView coverView = sdCover;
        switch (state) {
            case -1:
            case 4:
            case 1:
                if (anchor.isLiveManager()) {
                    coverView.setVisibility(View.GONE);
                    llLoading.setVisibility(View.GONE);
                    llRoomManagerBg.setVisibility(View.VISIBLE);
                } else {
                    llLoading.setVisibility(View.VISIBLE);
                    llRoomManagerBg.setVisibility(View.GONE);
                    setCover(coverUrl);
                    if (waitingAnimation != null && !waitingAnimation.isRunning()) {
                        llLoading.setVisibility(View.VISIBLE);
                        tvLoading.setText(loadingTip);
                        waitingAnimation.start();
                    }
                }
                break;
            case 2:
                // Returns before recording, so playState stays 4: after 4 a repeated 2 keeps being
                // skipped, while a later 1 is applied.
                if (playState == 4) return;
                coverView.setVisibility(View.GONE);
                if (waitingAnimation != null && waitingAnimation.isRunning()) {
                    waitingAnimation.stop();
                    // The overlay is hidden only when the animation was running.
                    llLoading.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        playState = state;
    }

    public void stopStream() {
        if (player != null) {
            // Clearing the URL leaves resumePlay nothing of its own to replay until playStream
            // or updateAnchor sets a new one.
            streamUrl = null;
            player.stop();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * For a live anchor (isLive 1) the URL is converted with TextUtil.toRtmpUrl. Playback starts
     * only when the player is ready and the URL contains "http" or "rtmp"; otherwise the URL is
     * just stored for resumePlay.
     */
    public void playStream(String cover, String streamUrl) {
        loadingTip = loadingText;
        setCover(cover);
        if (isLive == 1) {
            this.streamUrl = TextUtil.toRtmpUrl(streamUrl);
        } else {
            this.streamUrl = streamUrl;
        }
        LogUtil.debug("VideoFragment", "url:" + this.streamUrl);
        if (player != null) {
            if (player.isReady() && this.streamUrl != null && (this.streamUrl.contains("http") || this.streamUrl.contains("rtmp"))) {
                player.play(this.streamUrl);
                return;
            }
        }
    }

    public void showLoading() {
        setPlayState(1);
    }

    /**
     * Unlike playStream, this replays streamUrl with no scheme check.
     */
    public void resumePlay() {
        if (player != null) {
            if (player.isReady()) {
                player.play(streamUrl);
            }
        }
    }

    /**
     * An empty flv stops playback and leaves only the cover. Otherwise playback stops and then
     * either restarts with the new URL or, with onlyResume, stores the converted URL so that
     * resumePlay starts it.
     */
    public void updateAnchor(Anchor anchor, boolean onlyResume) {
        isLive = anchor.getIsLive();
        this.anchor = anchor;
        String flv = anchor.getFlv();
        if (TextUtils.isEmpty(flv)) {
            stopStream();
            setCover(anchor.getBigPic());
        } else {
            stopStream();
            if (!onlyResume) {
                playStream(anchor.getBigPic(), flv);
            } else {
                streamUrl = isLive == 1 ? TextUtil.toRtmpUrl(flv) : flv;
            }
        }
    }

    public void playUser(int isLive, RoomUser roomUser) {
        this.isLive = isLive;
        playStream(roomUser.getPhoto(), roomUser.getLiveFlv());
    }

    /**
     * The leaving text is set before setPlayState(1), but it reaches tvLoading only if that call
     * takes the overlay branch while the animation is stopped; a repeated state 1 changes nothing.
     */
    public void showLeaving() {
        VideoPlayer player = this.player;
        loadingTip = leavingText;
        setPlayState(1);
        if (player != null) player.stop();
    }

    /**
     * Resets the overlay text to the loading text right away, since showLeaving may have swapped
     * it.
     */
    public void pausePlay() {
        VideoPlayer player = this.player;
        if (player == null) return;
        loadingTip = loadingText;
        tvLoading.setText(loadingTip);
        player.pause();
    }

    /**
     * playState is left as it was, so a later callback with the same state is still skipped.
     */
    public void stopLoading() {
        VideoPlayer player = this.player;
        if (player == null) return;
        setCover(coverUrl);
        AnimationDrawable loadingImgDrawable = (AnimationDrawable) ivWaiting.getDrawable();
        loadingImgDrawable.stop();
        llLoading.setVisibility(View.GONE);
        player.stop();
    }

    /**
     * Resetting playState to -1 keeps the following setPlayState(1) from being skipped as a
     * repeat, so the normal loading view replaces the manager background.
     */
    public void resetLiveManager() {
        anchor.setLiveManager(false);
        playState = -1;
        setPlayState(1);
    }

    /**
     * A URL on the checked host that ends in _250.png is rewritten to the _640.png name; for
     * example "…/a_250.png" becomes "…/a_640.png". Only a non-empty cover updates coverUrl; an
     * empty one shows a fixed resource image.
     */
    public void setCover(String cover) {
        SimpleDraweeView ivBgView = this.sdCover;
        if (ivBgView == null) return;
        ivBgView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cover)) {
            if (cover.startsWith("http://liveimg.9158.com/") && (cover.endsWith("_250.png"))) {
                cover = cover.substring(0, cover.length() - ("_250.png").length()) + "_640.png";
            }
            coverUrl = cover;
            ivBgView.setImageURI(cover);
        } else {
            ivBgView.setImageURI(Uri.parse("res:///2131231342"));
        }
    }

    /**
     * Delivered on the main thread: action 1 stops the player, 2 pauses it, and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Action action) {
        VideoPlayer player = this.player;
        switch (action.getAction()) {
            case 1:
                player.stop();
                break;
            case 2:
                player.pause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released before the views are unbound; after unbind the view fields are
        // null, so setPlayState and setCover return early.
        releasePlayer();
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
