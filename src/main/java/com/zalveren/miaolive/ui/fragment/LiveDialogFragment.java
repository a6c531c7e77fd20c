/*
 * A full-screen panel shown before a live broadcast starts, with toggles for location, lock room,
 * Facebook and game, a beauty button and a start button. Each toggle is a boolean field, drawn as
 * a white or gray icon and text. On start, the flags go to the PanelListener through
 * onStateChanged; when the room is locked and lock details were chosen, onLayoutChanged comes
 * first. Locking is a two-step child-dialog flow: SelectLockRoomWayFragment picks a way, then
 * LockInfoFragment returns a LockRoomInfo, and cancelling at either step turns the lock back off.
 * Close and back only notify the listener, which decides whether the panel goes away.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalveren.miaolive.callback.PanelListener;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.event.EventLive;
import com.umeng.analytics.MobclickAgent;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

public class LiveDialogFragment extends DialogFragment implements View.OnClickListener,
        LockInfoFragment.OnLockInfoDismissListener, SelectLockRoomWayFragment.OnLockWayDismissListener {
    @BindView(R.id.root_view)
    ConstraintLayout rootView;
    @BindView(R.id.LiveDialog_ivBeauty)
    ImageView ivBeauty;
    @BindView(R.id.LiveDialog_ivLocate)
    ImageView ivLocate;
    @BindView(R.id.LiveDialog_tvLock)
    TextView tvLock;
    @BindView(R.id.LiveDialog_tvFacebook)
    TextView tvFacebook;
    @BindView(R.id.LiveDialog_tvGame)
    TextView tvGame;

    /**
     * Facebook and game start false but are toggled once in onCreateView, so both appear enabled
     * when the panel opens. Lock starts off, and location and beauty start on.
     */
    private boolean beautyEnabled = true;
    private boolean locateEnabled = true;
    private boolean lockEnabled = false;
    private boolean facebookEnabled = false;
    private boolean gameEnabled = false;

    /**
     * Set to 30dp in pixels in onCreateView. The update*Button methods use it as compound-drawable
     * bounds, so it must be set before they run.
     */
    private int iconSize;
    private PanelListener liveListener;
    private SelectLockRoomWayFragment selectLockWayFragment;
    private LockInfoFragment lockInfoFragment;
    private LockRoomInfo lockRoomInfo;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A fully transparent background, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.fragment_live_preview, container, false);

        // Must run before any bound field such as tvLock is used below;
        // LiveDialogFragment_ViewBinding fills those fields.
        ButterKnife.bind(this, view);

        int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
        // The fullscreen theme draws under the status bar, so the content is pushed down by its
        // height.
        rootView.setPadding(0, statusBarHeight, 0, 0);

        iconSize = DeviceUtils.dpToPx(getContext(), 30.0F);

        UserSession userSession = UserSession.getInstance();
        User user = userSession.getUser();
        UserInfo userInfo = userSession.getUserInfo();

        // The lock option is shown only to users with a star level above zero or an isSign value
        // of 1; otherwise it is GONE.
        boolean isPrivilege = user != null && user.getStarLevel() > 0;
        boolean isSign = userInfo != null && userInfo.getUserOther().getIsSign() == 1;

        tvLock.setVisibility(isPrivilege || isSign ? View.VISIBLE : View.GONE);
        updateLockButton(false);

        // Each call flips false to true, so both buttons are drawn in their enabled state.
        toggleFacebook();
        toggleGame();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; it gives a fullscreen
        // dialog with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Set in onStart because the dialog window exists and is shown by then; it makes the
            // window fill the screen.
            dialog.getWindow().setLayout(width, height);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A back press is consumed on key down and passed to the listener instead of
                    // closing the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (liveListener != null) {
                            liveListener.onPanelDismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Not wired through setOnClickListener here; the binding class routes clicks on all seven ids
     * to this method.
     */
    @Override
    @OnClick({ R.id.LiveDialog_ivClose, R.id.LiveDialog_ivBeauty, R.id.LiveDialog_ivLocate, R.id.LiveDialog_tvLock,
            R.id.LiveDialog_tvFacebook, R.id.LiveDialog_tvGame, R.id.LiveDialog_tvStart })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.LiveDialog_tvStart:
                Analytics.getInstance(getContext()).trackEvent("Star_StarLive");
                startLive();
                break;

            case R.id.LiveDialog_ivLocate:
                toggleLocate();
                break;

            case R.id.LiveDialog_ivClose:
                if (liveListener != null) {
                    liveListener.onPanelDismiss();
                }
                break;

            case R.id.LiveDialog_ivBeauty:
                openBeauty();
                break;

            case R.id.LiveDialog_tvLock:
                toggleLockRoom();
                break;

            case R.id.LiveDialog_tvFacebook:
                toggleFacebook();
                break;

            case R.id.LiveDialog_tvGame:
                toggleGame();
                break;
        }
    }

    private void toggleLockRoom() {
        // Turning the lock on opens the way-selection dialog. The flag flips to true at once,
        // before the user picks. If that dialog reports -1, toggleLockRoom runs again and flips it
        // back to off without reopening the dialog.
        if (!lockEnabled) {
            selectLockWayFragment = new SelectLockRoomWayFragment();
            selectLockWayFragment.setListener(this);
            selectLockWayFragment.show(getChildFragmentManager(), selectLockWayFragment.getClass().getSimpleName());
        }
        lockEnabled = !lockEnabled;
        updateLockButton(lockEnabled);
    }

    private void toggleFacebook() {
        facebookEnabled = !facebookEnabled;
        updateFacebookButton(facebookEnabled);
    }

    private void toggleGame() {
        gameEnabled = !gameEnabled;
        updateGameButton(gameEnabled);
    }

    /**
     * @param enable 是否选中状态
     */
    private void updateLockButton(boolean enable) {
        // setCompoundDrawables uses the drawable's existing bounds, which is why each update
        // method sets them to iconSize first.
        Drawable left = getResources().getDrawable(enable ? R.drawable.live_lock_white : R.drawable.live_lock_gray);
        left.setBounds(0, 0, iconSize, iconSize);
        tvLock.setCompoundDrawables(left, null, null, null);
        tvLock.setTextColor(enable ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.gray_4d));
    }

    private void updateFacebookButton(boolean enable) {
        Drawable left = getResources().getDrawable(enable ? R.drawable.live_facebook_white
                : R.drawable.live_facebook_gray);
        left.setBounds(0, 0, iconSize, iconSize);
        tvFacebook.setCompoundDrawables(left, null, null, null);
        tvFacebook.setTextColor(enable ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.gray_4d));
    }

    private void updateGameButton(boolean enable) {
        Drawable left = getResources().getDrawable(enable ? R.drawable.live_game_white : R.drawable.live_game_gray);
        left.setBounds(0, 0, iconSize, iconSize);
        tvGame.setCompoundDrawables(left, null, null, null);
        tvGame.setTextColor(enable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_4d));
    }

    private void startLive() {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            ToastUtil.showToast(getResources().getString(R.string.login_error));
            return;
        }
        // A user with no live URL gets the same login error as a missing user, and nothing is sent
        // to the listener.
        if (user.getLiveUrl() == null) {
            ToastUtil.showToast(getResources().getString(R.string.login_error));
            return;
        }
        // Closes a selection dialog that may still be open, so it does not stay over the screen
        // after start.
        if (selectLockWayFragment != null && selectLockWayFragment.isAdded()) {
            selectLockWayFragment.dismiss();
            selectLockWayFragment = null;
        }

        if (liveListener != null) {
            // Lock details are sent only when the lock is on and LockInfoFragment returned info.
            // Turning the lock off leaves lockRoomInfo set, but it is ignored here.
            if (lockEnabled && lockRoomInfo != null) {
                int password;
                // Lock type 2 uses a fixed password value; every other type parses the stored
                // password string as an int.
                if (lockRoomInfo.getLockType() == 2) {
                    password = 9158;
                } else {
                    password = Integer.parseInt(lockRoomInfo.getPassWord());
                }
                liveListener.onLayoutChanged(password, lockRoomInfo.getLockType(), lockRoomInfo.getCouponOrGiftId(),
                        lockRoomInfo.getZeroOrGiftAmount(), false);
            }
            liveListener.onStateChanged(facebookEnabled, locateEnabled, lockEnabled, gameEnabled);
        }
        // Recorded whenever start is pressed with Facebook off, even when there is no listener.
        if (!facebookEnabled) {
            MobclickAgent.onEvent(getContext(), "Star_CancelShare");
        }
    }

    private void toggleLocate() {
        locateEnabled = !locateEnabled;
        // Only turning location off is logged as an analytics event; turning it back on just swaps
        // the icon.
        if (locateEnabled) {
            ivLocate.setImageResource(R.drawable.start_share_local_click);
        } else {
            ivLocate.setImageResource(R.drawable.start_share_local_click_disable);
            MobclickAgent.onEvent(getContext(), "Star_CancelPosition");
        }
    }

    private void openBeauty() {
        // The panel does not change beauty settings itself; an EventBus subscriber for
        // SWITCH_BEAUTY handles it.
        postEvent(new EventLive(EventLive.SWITCH_BEAUTY));
    }

    public void postEvent(EventLive entity) {
        EventBus.getDefault().post(entity);
    }

    private void showLockInfo(int lockType) {
        lockInfoFragment = new LockInfoFragment();
        Bundle bundle = new Bundle();
        // The type chosen in the selection dialog is passed on; lockRoomSource is always true from
        // this panel.
        bundle.putInt("lockRoomType", lockType);
        bundle.putBoolean("lockRoomSource", true);
        lockInfoFragment.setArguments(bundle);
        lockInfoFragment.setOnLockInfoDismissListener(this);
        lockInfoFragment.show(getChildFragmentManager(), lockInfoFragment.getClass().getSimpleName());
    }

    public void setLiveListener(PanelListener liveListener) {
        this.liveListener = liveListener;
    }

    @Override
    public void onDetach() {
        // Cleared before detaching, so later key or click callbacks skip the listener calls
        // because of their null checks.
        liveListener = null;
        super.onDetach();
    }

    @Override
    public void onSelectLockWayDismiss(int lockType) {
        // -1 means the selection was cancelled. The lock is switched off and any stored info is
        // dropped; any other value opens the info dialog for that type.
        if (lockType == -1) {
            toggleLockRoom();
            lockRoomInfo = null;
        } else {
            showLockInfo(lockType);
        }
    }

    @Override
    public void onLockInfoDismiss(int lockState, int action, LockRoomInfo roomInfo) {
        // Only LOCK_INFO_SHOW is handled. A null roomInfo undoes the lock the same way a cancel does.
        if (lockState == LockInfoFragment.LOCK_INFO_SHOW) {
            if (roomInfo == null) {
                toggleLockRoom();
                lockRoomInfo = null;
            } else {
                // Kept for startLive, which uses it only while lockEnabled is true.
                lockRoomInfo = roomInfo;
            }
        }
    }

    public void setGameVisibleDelayed(boolean visible) {
        // The visibility change happens 1000 ms later on the handler's looper, using the visible
        // value captured at call time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvGame.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }, 1000);
    }

    public void hideDialog() {
        // Hide keeps the dialog and fragment alive, with the toggle state intact, so showDialog
        // can bring it back.
        getDialog().hide();
    }

    public void showDialog() {
        getDialog().show();
    }
}
