/*
 * Forms the base of the layer drawn over a live room. It inflates fragment_top_layer, binds a few
 * views itself, and provides helpers that show or hide the input, bottom icons, message list, side
 * layout and user list. A drawer listener hides the side layout, user list, banner and the
 * parent's anchor view while the end drawer moves, and restores them once it settles closed. It
 * also keeps the unread badge, shows lucky-table result toasts, loads room tip images on a
 * background thread that reports back through a Handler, and reacts to permission and activity
 * results. Fields such as inputView, messageView, sideLayout, bannerView, badgeView and webView
 * are read but never assigned in this class, so they must be set before any helper that uses them
 * runs.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.smtt.sdk.WebView;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.LiveState;
import com.zalveren.miaolive.manager.AppContextHolder;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.game.RoomGame;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.view.AnchorView;
import com.zalveren.miaolive.ui.view.BadgeView;
import com.zalveren.miaolive.ui.view.BarrageLinearLayout;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.GiftChannelLayout;
import com.zalveren.miaolive.ui.view.GiftControlLayout;
import com.zalveren.miaolive.ui.view.GiftPanelView;
import com.zalveren.miaolive.ui.view.LockRoomPreviewLayout;
import com.zalveren.miaolive.ui.view.LuckyTurnTable;
import com.zalveren.miaolive.ui.view.RoomInputView;
import com.zalveren.miaolive.ui.view.RoomMessageView;
import com.zalveren.miaolive.ui.view.ShowFullEnterView;
import com.zalveren.miaolive.ui.view.StickerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 主界面基类
 */
public class TopBaseFragment extends Fragment implements EasyPermission.PermissionCallback {

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period;
     * showLuckyResultToast depends on it.
     */
    protected Context context;

    protected View rootView;

    protected RecyclerView roomUserList;
    protected DrawerLayout drawerLayout;

    protected LinearLayout bottomLayout;
    protected FrameLayout bottomFrame;
    protected ConstraintLayout bottomIconLayout;
    protected GiftPanelView giftPanel;
    protected RoomInputView inputView;
    protected TextView infoTv;
    protected StickerView panelView;
    protected ImageView iconLeft;
    protected ImageView iconMiddle;
    protected ImageView iconRight;
    protected RoomMessageView messageView;
    protected RelativeLayout sideLayout;
    protected WebView webView;
    protected View overlayView;
    protected AnchorView anchorView;
    protected ConvenientBanner bannerView;
    protected BadgeView badgeView;
    protected RelativeLayout contentLayout;
    protected ShowFullEnterView enterView;
    protected LuckyTurnTable luckyTurnTable;
    protected BarrageLinearLayout barrageLayout;
    protected RelativeLayout luckyTableLayout;
    protected GiftControlLayout giftControlLayout;
    protected GiftChannelLayout giftChannelLayout;
    protected LockRoomPreviewLayout bubbleTipView;
    protected ScrollView scrollView;
    protected RelativeLayout toolLayout;
    protected ImageView toolIcon1;
    protected ImageView toolIcon2;
    protected ImageView toolIcon3;
    protected ImageView toolIcon4;
    protected ImageView toolIcon5;
    protected ImageView toolIcon6;
    protected ImageView toolIcon7;
    protected ImageView toolIcon8;
    protected ImageView toolIcon9;
    protected ImageView toolIcon10;
    protected ImageView toolIcon11;
    protected TopBaseCallback callback;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * messages sent to it run on that thread.
     */
    protected Handler handler = new Handler();
    protected ArrayList<Anchor> anchors;
    protected Room room;
    protected RoomGame roomGame;
    protected LockInfoFragment lockInfoFragment;
    protected LockRoomInfo lockRoomInfo;
    protected LuckyTableInfo luckyTableInfo;
    protected RoomTipImage roomTipImage;
    protected RoomUser atUser = null;
    protected RoomUser currentUser;
    protected TipImageLoadThread tipImageThread;
    protected AppContextHolder configManager;

    protected boolean isShowing;
    protected int kickOutDuration = 30;
    protected int pendingCount;
    protected boolean isEnabled;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, as onCreateView requires. initViews runs next
        // and depends on rootView already being set.
        rootView = inflater.inflate(R.layout.fragment_top_layer, container, false);
        initViews();
        configManager = AppContextHolder.getInstance(getContext());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View getView() {
        // Returns the stored root directly rather than the framework's view, so the result is
        // non-null as soon as onCreateView has assigned rootView.
        return rootView;
    }

    protected void initViews() {
        roomUserList = rootView.findViewById(R.id.recycler_room_user);
        bottomFrame = rootView.findViewById(R.id.layout_bottom);
        drawerLayout = rootView.findViewById(R.id.root_view);
        // Locked closed so the user cannot swipe the drawer open; it can only be opened from code.
        // A scrim colour of 0 is fully transparent, so the content behind is not dimmed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(0);
        // Registered here so that drawerListener reacts to every state change of the drawer.
        drawerLayout.addDrawerListener(drawerListener);
        bottomIconLayout = rootView.findViewById(R.id.TopLayer_bottomIconLayout);
    }

    /**
     * 重置直播间底部栏（隐藏输入栏和表情栏，显示底部ICON图标）
     */
    public void resetBottomBar(){
        // Hides the input view, then tells it to hide its own input, and finally shows the bottom
        // icons again; inputView must already be set.
        setInputVisible(false);
        inputView.hideInput();
        setBottomIconVisible(true);
    }

    protected void setInputVisible(boolean shouldShow){
        // Uses INVISIBLE rather than GONE, so the hidden view keeps its space in the layout; the
        // other visibility setters below behave the same way.
        inputView.setVisibility(shouldShow? View.VISIBLE:View.INVISIBLE);
    }

    protected void setBottomIconVisible(boolean shouldShow){
        bottomIconLayout.setVisibility(shouldShow? View.VISIBLE:View.INVISIBLE);
    }

    protected void setMessageVisible(boolean shouldShow) {
        messageView.setVisibility(shouldShow? View.VISIBLE:View.INVISIBLE);
    }

    protected void setSideLayoutVisible(boolean shouldShow) {
        sideLayout.setVisibility(shouldShow? View.VISIBLE:View.INVISIBLE);
    }

    public boolean isDrawerOpen() {
        // Checks only the END drawer, and returns false before initViews has found the drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public void setControlBarVisible(boolean shouldShow){
        roomUserList.setVisibility(shouldShow? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * 检测直播间是否是游戏房
     */
    public boolean isInGameRoom(){
        return roomGame != null && roomGame.isGameRoom();
    }

    /**
     * 是否正在显示游戏界面
     */
    public boolean isWebViewShowing(){
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Calls the page's gameexit JavaScript function only when a WebView exists and roomGame
     * reports a game room; onDetach relies on this.
     */
    protected void exitGame() {
        // Exit game
        if (webView != null && isInGameRoom()) webView.loadUrl("javascript:gameexit()");
    }

    /**
     * Set unread count
     */
    protected void setUnreadCount(int unreadCount) {
        // Negative counts are ignored and are neither shown nor stored.
        if (unreadCount < 0) {
            return;
        }
        // Above 99 the badge shows a fixed marker, but the real count is still saved: for 150 the
        // badge reads ··· and 150 is stored under unReadPMCount.
        if (unreadCount > 99) {
            badgeView.setText("···");
        }else {
            badgeView.setBadgeCount(unreadCount);
        }
        SharedPrefs.putInt(getContext(), "unReadPMCount", unreadCount);
    }


    /**
     * Show lucky toast
     */
    protected void showLuckyResultToast(int gear, String message) {
        // Uses the context saved in onAttach, so this must only be called while the fragment is
        // attached.
        Toast toast = new Toast(context);
        View view;
        // Gear 0 shows the message text and hides the result image; any other gear shows the
        // layout exactly as inflated and ignores message.
        if (gear == 0) {
            view = View.inflate(context, R.layout.lucky_table_result_toast_view, null);
            TextView tvResult = view.findViewById(R.id.LuckyTableResult_tvResult);
            ImageView ivResult = view.findViewById(R.id.LuckyTableResult_ivResult);
            ivResult.setVisibility(View.GONE);
            tvResult.setVisibility(View.VISIBLE);
            // String.valueOf turns a null message into the text null rather than throwing.
            tvResult.setText(String.valueOf(message));
        } else {
            view = View.inflate(context, R.layout.lucky_table_result_toast_view, null);
        }
        toast.setView(view);
        // Centred on screen, then shifted 100 pixels down from the centre.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
            // Resolved on every state change. It is null when there is no parent fragment, and the
            // anchor visibility calls are then skipped.
            MainDialogFragment fragment = getMainFragment();
            // Idle means the drawer has stopped moving. If it settled closed, the views come back,
            // except that the side layout stays hidden while the WebView is visible and the user
            // list stays hidden while LiveState reports muted.
            if (newState == DrawerLayout.STATE_IDLE) {
                if (isDrawerOpen()) {
                    return;
                }
                if (webView == null || webView.getVisibility() != View.VISIBLE) {
                    setSideLayoutVisible(true);
                }
                if (!LiveState.getInstance().getMuted()) {
                    roomUserList.setVisibility(View.VISIBLE);
                }
                bannerView.setVisibility(View.VISIBLE);
                if (fragment != null) fragment.setAnchorVisibility(View.VISIBLE);
            } else {
                // While the drawer is dragging or settling and not yet fully open, these views are
                // hidden. GONE on the user list and banner also frees their space.
                if (isDrawerOpen()) {
                    return;
                }
                setSideLayoutVisible(false);
                sideLayout.setVisibility(View.INVISIBLE);
                roomUserList.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);
                if (fragment != null) fragment.setAnchorVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Empty hook for subclasses.
     */
    protected void onRefreshState(boolean shouldRefresh) {
    }


    /**
     * Downloads one tip image off the main thread and sends the bitmap to the given Handler. The
     * constructor does not set roomTipImage: it must be assigned before start when imageUrl is
     * null, or when the id and type should travel with the result.
     */
    protected static class TipImageLoadThread extends Thread {
        String imageUrl;
        Context context;
        Handler handler;
        RoomTipImage roomTipImage;

        public TipImageLoadThread(String imageUrl, Context context, Handler handler) {
            this.imageUrl = imageUrl;
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            HttpURLConnection tipHttpUrl = null;
            InputStream iamgeStream = null;
            try {
                // A non-null imageUrl takes precedence; otherwise the icon URL comes from
                // roomTipImage. Any failure, including a null roomTipImage, lands in the catch
                // block and no message is sent.
                URL tipUrl = (imageUrl == null) ? new URL(roomTipImage.getIcon_img()) : new URL(imageUrl);
                tipHttpUrl = (HttpURLConnection) tipUrl.openConnection();
                iamgeStream = tipHttpUrl.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeStream(iamgeStream, null, options);
                // Bytes that do not decode fall back to the bundled room_tip_default drawable, so
                // a reachable but unreadable image still produces a message.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.room_tip_default);
                }
                // Message.obtain returns a reset message, so arg1 and arg2 stay 0 when
                // roomTipImage is null; the receiving handler must check for what code 101.
                Message message = Message.obtain();
                message.obj = bitmap;
                if (roomTipImage != null) {
                    message.arg1 = roomTipImage.getId();
                    message.arg2 = roomTipImage.getStype();
                }
                message.what = 101;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream and the connection are released whether the download succeeded or
                // failed; an error while closing is ignored.
                if (iamgeStream != null) {
                    try {
                        iamgeStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (tipHttpUrl != null) tipHttpUrl.disconnect();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant for code 105 needs no follow-up; a grant for code 100 refreshes GiftManager, and
        // any other code does nothing.
        if (requestCode == 105) return;
        if (requestCode == 100) {
            GiftManager.getInstance(getActivity()).refresh();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        int title;
        // Only codes 105 and 100 show the settings dialog, each with its own explanation text;
        // denials for other codes are dropped silently.
        if (requestCode == 105) {
            title = R.string.permission_audio_record;
        } else if (requestCode == 100) {
            title = R.string.permission_explanation;
        } else {
            return;
        }

        EasyPermission.showAppSettingsDialog(this, getString(title), R.string.setting, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    // When this listener fires, it only tells the user that the permission is
                    // missing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showToast(R.string.no_permission);
                    }
                }, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the raw result to EasyPermission together with this fragment, which implements
        // its PermissionCallback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDetach() {
        // Runs the game exit script while the WebView is still held, then clears context; after
        // that, context-based helpers such as showLuckyResultToast must not be called.
        exitGame();
        super.onDetach();
        context = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from any request makes the input view remove its at-signs. Request 16061
        // is checked separately, so both branches can apply to one result.
        if (resultCode == 2) inputView.removeAtSigns();
        if (requestCode == 16061) {
            // Refreshes GiftManager only if fine location permission is granted on return;
            // otherwise it shows setting_permission_fail.
            if (EasyPermission.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                GiftManager.getInstance(getActivity()).refresh();
            } else {
                ToastUtil.showToast(R.string.setting_permission_fail);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(TopBaseCallback callback) {
        this.callback = callback;
    }

    public MainDialogFragment getMainFragment() {
        // Casts the parent fragment directly: the result is null when there is no parent, and the
        // cast throws ClassCastException if the parent is another fragment type.
        return (MainDialogFragment) getParentFragment();
    }

    /**
     * Listener stored through setCallback for the hosting code; this class stores it but never
     * calls any of its methods.
     */
    public interface TopBaseCallback {

        void onWatchUserChanged(RoomUser user);

        void reset();

        void onGameHeightChanged(int height);

        void onLuckyTableChosen(LuckyTableInfo info);
    }
}
