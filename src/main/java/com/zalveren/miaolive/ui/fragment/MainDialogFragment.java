/*
 * Drives the room's top overlay: a two-page ViewPager whose first page is empty and whose second
 * holds TopLayerFragment, a small anchor video view, the watched user's IDX label, a week-star
 * badge and a remaining-time countdown. The room comes from the fragment arguments in onCreate and
 * is read from onCreateView onward. Room events enter through handleEvent, which adjusts a few
 * local views by event code and then forwards the event to TopLayerFragment.dispatchRoomEvent.
 * Every visibility change of the anchor view except hideMainAnchor goes through
 * setAnchorVisibility, gated by the anchorShown flag and the top layer's drawer, web view and
 * popup state. One countdown subscription lives in countDownDisposable; startCountDown replaces it
 * and resetCountDown stops it.
 */
package com.zalveren.miaolive.ui.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.callback.ActionCallback;
import com.zalveren.miaolive.manager.WeekStarManager;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.model.ActivityInRoom;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.EndLiveTimeInfo;
import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.WeekStar;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.model.event.EventUnlockIconStatus;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.CountAnimatorView;
import com.zalveren.miaolive.ui.view.MainAnchorView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mg.com.mlive.mliveapp.R;

public class MainDialogFragment extends Fragment implements View.OnClickListener, ActionCallback, TopBaseFragment.TopBaseCallback {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.sd_public_anchor)
    MainAnchorView mainAnchorView;
    @BindView(R.id.count_view)
    CountAnimatorView countAnimatorView = null;
    @BindView(R.id.webp)
    SimpleDraweeView sdWeekStar;
    @BindView(R.id.tv_userIdx)
    TextView tv_userIdx;
    @BindView(R.id.tv_date)
    TextView tvCountDownTime;
    @BindView(R.id.MainDialog_ivUnlock)
    ImageView ivUnlock;

    private Room room;
    private TopLayerFragment topLayerFragment;
    private TopEmptyFragment topEmptyFragment;
    /**
     * True while the small anchor view is meant to be on screen; setAnchorVisibility ignores every
     * request while it is false.
     */
    private boolean anchorShown;
    private Disposable countDownDisposable;
    /**
     * Placeholder of ten minutes; startCountDown overwrites it before any tick reads it.
     */
    private long countDownSeconds = 10 * 60;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // The bundle key live_room is the only source of room, and the same bundle is later handed
        // to TopLayerFragment; with no arguments room stays null.
        room = (Room) bundle.getSerializable("live_room");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so onCreateView may run again; EventBus
        // throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View viewRoot = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, viewRoot);
        tv_userIdx.setText(formatIdxText(room.getWatchAnchorId()));
        // From API 19 the close button is pushed down by the status bar height; the layout is
        // freshly inflated each time, so the margin is not added twice.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusHeight = DeviceUtils.getStatusBarHeight(getActivity());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivClose.getLayoutParams();
            lp.topMargin += statusHeight;
            ivClose.setLayoutParams(lp);
        }
        setupViewPager();
        countAnimatorView.setListener(this);
        // Only live rooms run the count animation; when it ends the view calls onAction, set up as
        // its listener just above.
        if (room.isLive()) {
            countAnimatorView.setVisibility(View.VISIBLE);
            countAnimatorView.start();
        }
        return viewRoot;
    }

    private void setupViewPager() {
        topEmptyFragment = new TopEmptyFragment();
        topLayerFragment = new TopLayerFragment();
        topLayerFragment.setArguments(getArguments());
        topLayerFragment.setCallback(this);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter hands back the same two instances on every call, so the fields stay
                // valid references to the pages it shows.
                return position == 0 ? topEmptyFragment : topLayerFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The badge is hidden on the empty page and made visible again on page 1.
                sdWeekStar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                if (topLayerFragment == null) {
                    return;
                }

                // Swiping to the empty page closes the gift panel, restores the bottom bar and
                // icons and clears inputOpened, then asks for the anchor view back.
                if (position == 0) {
                    topLayerFragment.resetBottomBar();
                    topLayerFragment.hideGiftPanel();
                    if (topLayerFragment.bottomIconLayout != null) {
                        topLayerFragment.setBottomIconVisible(true);
                        topLayerFragment.inputOpened = false;
                    }
                    setAnchorVisibility(View.VISIBLE);
                } else {
                    // On page 1 the anchor view is only hidden when a drawer covers it; otherwise
                    // its state is left as is.
                    if (topLayerFragment.isDrawerOpen()) {
                        setAnchorVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // The overlay page is selected first without animation, so the empty page is reached only
        // by swiping back.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void reset() {
        if (sdWeekStar != null) {
            sdWeekStar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWatchUserChanged(RoomUser user) {
        // If the newly watched user is the public anchor the small view would duplicate the main
        // picture, so it is hidden; otherwise the public anchor is shown there unless a drawer is
        // open.
        final RoomUser pRoomUser = room.getPublicAnchor();
        if (pRoomUser != null) {
            if (user.getIdx() == pRoomUser.getIdx()) {
                setAnchorShown(false);
            } else {
                showPublicAnchor(pRoomUser);
                if (topLayerFragment != null && topLayerFragment.isDrawerOpen()) {
                    setAnchorVisibility(View.INVISIBLE);
                }
            }
        } else {
            setAnchorShown(false);
        }

        // set current watched user
        tv_userIdx.setText(formatIdxText(user.getIdx()));

        sdWeekStar.setVisibility(View.GONE);

        // Week Star
        WeekStarManager manager = WeekStarManager.getInstance();
        if (manager.isWeekStar(user.getIdx())) {
            showWeekStar(user.getIdx());
        }

        // A countdown belongs to the previously watched user, so it is stopped and its label
        // hidden.
        resetCountDown();
    }

    private String formatIdxText(int idx) {
        // getString throws once the fragment is detached, so a fixed label is built instead.
        if (isAdded()) {
            return getString(R.string.cat_idx, String.valueOf(idx));
        }
        return "IDX：" + idx;
    }

    /**
     * 显示主播的主画面
     */
    public void showPublicAnchor(RoomUser user) {
        if (getActivity() == null) {
            return;
        }

        // Live rooms never use the small view; it is reset and flagged hidden instead.
        if (room.isLive()) {
            setAnchorShown(false);
            return;
        }

        // Once the user has dismissed the view it stays dismissed.
        if (mainAnchorView.isDismissed())
            return;

        // Password rooms show only the photo as a cover; otherwise the FLV address is turned into
        // an RTMP one and only-video=1 is appended as a query.
        if (user.isHasPassword()) {
            mainAnchorView.showCover(user.getPhoto());
        } else {
            String rtmpUrl = TextUtil.toRtmpUrl(user.getLiveFlv());
            String playUrl = rtmpUrl + "?only-video=1";
            mainAnchorView.showAndPlay(playUrl, user.getPhoto());
        }
        setAnchorShown(true);
        setAnchorVisibility(View.VISIBLE);
    }

    public void setAnchorShown(boolean anchorShown) {
        // The hide runs before the flag changes because setAnchorVisibility ignores requests once
        // anchorShown is false. Passing true only sets the flag; the caller must still request
        // VISIBLE, as showPublicAnchor does.
        if (!anchorShown) {
            if (!room.isLive()) {
                mainAnchorView.stopPlayer();
                mainAnchorView.reset();
            }
            setAnchorVisibility(View.INVISIBLE);
        }
        this.anchorShown = anchorShown;
    }

    /**
     * Popup mode 4 is the gift panel, which covers the small anchor view, so the view is hidden
     * while it is open.
     */
    public void setMode(int mode) {
        if (mode == 4) {
            setAnchorVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the small anchor view up by offset pixels and asks for it again; 0 puts it back in
     * place once the gift panel has closed.
     */
    public void setOffset(int offset) {
        // Negative translation moves the view up; an offset of 0 returns it to its layout
        // position.
        mainAnchorView.setTranslationY(-offset);
        setAnchorVisibility(View.VISIBLE);
    }

    public void setAnchorVisibility(int visibility) {
        // Repeat requests are dropped. Hiding is honoured whenever the view is flagged shown;
        // showing is also refused while a drawer, a web view or popup 4 is up. Example:
        // anchorShown true and drawer open, so VISIBLE returns early while INVISIBLE goes through.
        if (mainAnchorView.getVisibility() == visibility) {
            return;
        }

        if (getActivity() == null || !anchorShown) {
            return;
        }

        if (visibility == View.VISIBLE && topLayerFragment != null) {
            // has other sliding panel showing
            if (topLayerFragment.isDrawerOpen()) {
                return;
            }

            // webview is showing
            if (topLayerFragment.isWebViewShowing()) {
                return;
            }

            if (TopLayerFragment.currentPopup == 4) {
                return;
            }
        }

        mainAnchorView.setVisibility(visibility);
    }

    @Override
    public void onGameHeightChanged(int height) {
        // A hidden game (height 0) only requests the view; setAnchorVisibility's checks still apply.
        setAnchorVisibility(height > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onLuckyTableChosen(LuckyTableInfo info) {
        // handleEvent has no case for 41, so this only reaches the top layer.
        handleEvent(41, info);
    }

    public void showWeekStar(int userId) {
        WeekStarManager manager = WeekStarManager.getInstance();
        List<WeekStar> weekStars = manager.getWeekStars();
        if (weekStars == null || weekStars.size() == 0) {
            return;
        }

        // The first week star whose user id matches sets the icon; reusing the old controller lets
        // Fresco recycle it, and animated images start playing on their own.
        for (WeekStar weekStar : weekStars) {
            if (weekStar.getUserId() == userId) {
                sdWeekStar.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(weekStar.getIconUrl());

                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(sdWeekStar.getController()).build();
                sdWeekStar.setController(controller);
                break;
            }
        }
    }

    public void handleEvent(int event, Object data) {
        switch (event) {
            case 20520:
                startCountDown((EndLiveTimeInfo) data);
                break;
            case 16:
                if (data != null && data instanceof Anchor) {
                    onAnchorUpdated((Anchor) data);
                }
                break;
            case 43:
                hideMainAnchor();
                break;
            case 44:
                // The top layer is disabled before the anchor view is requested back.
                topLayerFragment.isEnabled = false;
                setAnchorVisibility(View.VISIBLE);
                break;
            case 14:
                // This early return also skips forwarding the event to the top layer.
                if (data == null || !(data instanceof ActivityInRoom)) {
                    return;
                }
                // 顶部活动展示
                int originY = DeviceUtils.dpToPx(getActivity(), 290);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainAnchorView
                    .getLayoutParams();
                // The anchor view is moved down to 290dp only if it currently sits above that mark
                // and its left edge lies right of 200dp.
                if (layoutParams.topMargin < originY && mainAnchorView.getLeft() > DeviceUtils
                    .dpToPx(getActivity(), 200)) {
                    layoutParams.topMargin = originY;
                    mainAnchorView.setLayoutParams(layoutParams);
                }
                break;
        }

        // Every event that reaches this point is forwarded after local handling, including codes
        // with no case above.
        if (topLayerFragment != null) {
            topLayerFragment.dispatchRoomEvent(event, data);
        }
    }

    /**
     * Counts down the given remaining seconds in tvCountDownTime.
     */
    private void startCountDown(EndLiveTimeInfo timeInfo) {
        // The new value is read by updateCountDown on each tick.
        countDownSeconds = timeInfo.getSeconds();

        tvCountDownTime.setVisibility(View.VISIBLE);

        // The previous timer is disposed first so two timers never write to the same label.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        // intervalRange emits ticks 0 to seconds, the first at once and one per second after.
        // Example: 3 seconds gives ticks 0, 1, 2, 3, showing 3, 2, 1 left and hiding the label at
        // 3; 0 seconds hides it on the first tick.
        countDownDisposable = Observable.intervalRange(0L, countDownSeconds + 1L, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateCountDown);
    }

    private void updateCountDown(Long aLong) throws Exception {
        // Remaining seconds are the start value minus the tick index; the label is hidden when
        // they reach 0.
        long currentSeconds = countDownSeconds - aLong;
        if (currentSeconds == 0) {
            tvCountDownTime.setVisibility(View.GONE);
        } else {
            String timeS = TimeFormatter.formatElapsedSeconds(currentSeconds, false);
            tvCountDownTime.setText(getString(R.string.remaining_time, timeS));
        }
    }

    public void hideMainAnchor() {
        // Sets GONE directly, bypassing setAnchorVisibility's checks; since GONE differs from
        // VISIBLE, a later VISIBLE request can bring the view back.
        mainAnchorView.setVisibility(View.GONE);
    }

    public void showUserInTopLayer(RoomUser user) {
        if (topLayerFragment != null) {
            topLayerFragment.openRoomProfile(user);
            // Opening a profile is handled as a change of watched user, refreshing label, anchor
            // view, badge and countdown.
            onWatchUserChanged(user);
        }
    }

    private void onAnchorUpdated(Anchor anchor) {
        // Set Idx
        tv_userIdx.setText(formatIdxText(anchor.getUserIdx()));
        if (mainAnchorView != null) {
            // The player is stopped and reset here even in live rooms, where setAnchorShown would
            // skip that step.
            mainAnchorView.stopPlayer();
            mainAnchorView.reset();
            setAnchorShown(false);
        }
        setAnchorShown(false);
        resetCountDown();
    }

    public void refreshTopLayer() {
        if (topLayerFragment != null) {
            topLayerFragment.handleRoomTap();
        }
    }

    public void setUserIdx(int idx) {
        // Guards calls that arrive before the fragment is attached or its views are bound.
        if (getActivity() == null || tv_userIdx == null) {
            return;
        }
        tv_userIdx.setText(formatIdxText(idx));
    }

    @Override
    public void onAction() {
        if (countAnimatorView != null) {
            countAnimatorView.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            RoomActivity activity = (RoomActivity) getActivity();
            if (activity.hasLiveStream() == false) {
                return;
            }
            if (!AppHolder.getInstance().isAdsEnabled()) {
                Anchor anchor = room.getAnchor();
                BaseSocket.getInstance().enterRoom(anchor.getRoomId(), anchor.getServerId());
            }
        }
    }

    @OnClick({R.id.iv_close, R.id.sd_public_anchor, R.id.MainDialog_ivUnlock})
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped here, on top of the debouncing listeners set by the
        // binding.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                MobclickAgent.onEvent(getActivity(), "Live_Closed");
                // Leaving is only requested by posting EventExitRoom; this fragment does not close
                // itself.
                EventBus.getDefault().post(new EventExitRoom());
                break;
            case R.id.sd_public_anchor:
                MobclickAgent.onEvent(getActivity(), "Live_MainMicro");
                RoomUser user = room.getPublicAnchor();
                if (topLayerFragment != null && user != null) {
                    topLayerFragment.showUserInfoPopup(user);
                }
                break;
            case R.id.MainDialog_ivUnlock:
                // The unlock tap carries no data, and with no local case for 37 it reaches the top
                // layer only.
                handleEvent(37, null);
                break;
        }
    }

    @Subscribe
    public void changeUnLockIconStatus(EventUnlockIconStatus event) {
        ivUnlock.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        // The player is stopped on detach so playback does not continue without a host activity.
        mainAnchorView.stopPlayer();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView and stops any running countdown.
        EventBus.getDefault().unregister(this);
        resetCountDown();
        super.onDestroy();
    }

    private void resetCountDown() {
        // The label is hidden only if a countdown was ever started; the field is not cleared, and
        // disposing it again has no further effect.
        if (countDownDisposable != null) {
            tvCountDownTime.setVisibility(View.GONE);
            countDownDisposable.dispose();
        }
    }

    public TopLayerFragment getTopLayerFragment() {
        return topLayerFragment;
    }
}
