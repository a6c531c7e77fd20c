/*
 * Manages the popups, dialogs and embedded game WebView layered over a live room, and keeps the
 * room's own views (message list, side layout, bottom icons, quick-gift bar, gift control margin)
 * in step with them. Many popups share one protocol: opening one calls onPopupOpened with a type
 * code, which stores it in the static currentPopup, hides those views and the game, and moves the
 * gift control. Their dismiss listeners call resetPopupState, which sets currentPopup back to -1
 * and restores the views and, once it has loaded, the game. The game page is loaded with user
 * parameters and talks back through GameWebBridge, whose load callback moves to the UI thread
 * before resizing the layout.
 */
package com.zalveren.miaolive.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.app.http.ApiRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.callback.GiftSelectListener;
import com.zalveren.miaolive.callback.GiftSendListener;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.PendingGiftCache;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.SelectedGiftCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.CustomWebViewClient;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.GameBarrage;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.game.RoomGame;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.ChatPopupWindow;
import com.zalveren.miaolive.ui.view.FollowPopupWindow;
import com.zalveren.miaolive.ui.view.FollowSendGift;
import com.zalveren.miaolive.ui.view.FontAdjustPopupWindow;
import com.zalveren.miaolive.ui.view.GiftPanelView;
import com.zalveren.miaolive.ui.view.InterceptSendGift;
import com.zalveren.miaolive.ui.view.LiveControllerPopupWindow;
import com.zalveren.miaolive.ui.view.PrivateChatPopupWindow;
import com.zalveren.miaolive.ui.view.QuickSendGift;
import com.zalveren.miaolive.ui.view.SelectDPIPopupWindow;
import com.zalveren.miaolive.ui.view.SharePopupWindow;
import com.zalveren.miaolive.ui.view.TaskPopupWindow;
import com.zalveren.miaolive.ui.view.TipSelectPopup;
import com.zalveren.miaolive.ui.view.UserInfoMorePopupWindow;
import com.zalveren.miaolive.ui.view.UserInfoPopupView;
import com.zalveren.miaolive.ui.view.VJControlPopupwindow;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理弹出菜单
 */
public abstract class TopPopupFragment extends TopBaseFragment implements GiftSelectListener, GiftSendListener,
        TaskDetailDialogFragment.TaskActionListener, GiftPanelView.GiftListener, UserInfoMorePopupWindow.ActionListener,
        UserInfoPopupView.OnUserInfoActionListener, ChatPopupWindow.ChatListener, PrivateChatPopupWindow.PrivateChatListener {

    /**
     * Type code of the open popup, or -1 when none. onPopupOpened sets it, resetPopupState clears
     * it, and onGameLoaded reveals the game only while it is -1. Being static, it is shared by
     * every instance of this class and its subclasses.
     */
    public static int currentPopup = -1;

    /**
     * Replaced by a new dialog on every showGuideDialog call and set to null by
     * dismissGuideDialog.
     */
    protected GuideDialogFragment guideDialog;

    protected SelectLuckyTableFragment luckyTableDialog;

    /**
     * Each user popup below is built anew by its show method; the field keeps the latest one so
     * the dismiss helpers and onDestroy can close it.
     */
    protected UserInfoPopupView userInfoPopup;
    protected UserInfoMorePopupWindow userInfoMorePopup;
    protected ChatPopupWindow userChatPopup;
    protected PrivateChatPopupWindow chatUserListPopup;

    /**
     * Rebuilt by showTaskDialog only when no task popup is showing.
     */
    protected TaskPopupWindow moreMenuPopup;

    /**
     * Built on first use and then reused, so its anonymous action handler is created once.
     */
    protected LiveControllerPopupWindow roomMenuPopup;

    /**
     * Handed to each new TipSelectPopup in showSettingsPopup; this class never assigns it.
     */
    protected TipSelectPopup.OnTipSelectedListener settingsListener;

    protected VJControlPopupwindow vjControlPopup;

    /**
     * Built once; the saved font size is applied to it only on that first build.
     */
    protected FontAdjustPopupWindow fontSizePopup;

    protected SharePopupWindow sharePopup;

    protected TipSelectPopup settingsPopup;

    /**
     * Hidden by onPopupOpened and shown again by resetPopupState unless quickGiftHidden is set;
     * this class does not create it.
     */
    protected QuickSendGift quickSendGift;

    /**
     * Inflated lazily from its ViewStub by showFollowGift or refreshGiftLists, whichever runs
     * first.
     */
    protected FollowSendGift followSendGift;

    protected InterceptSendGift interceptSendGift;

    /**
     * Built once, but showDpiPopup attaches fresh dismiss and selection listeners on every show.
     */
    protected SelectDPIPopupWindow dpiPopup;

    /**
     * 为 true 时不再显示快捷送礼
     */
    protected boolean quickGiftHidden;

    /**
     * Shows the room menu at the bottom of rootView. A call while the menu is already open returns
     * early, so onPopupOpened(1) runs only when the menu is really shown.
     */
    protected void showRoomMenu() {
        if (roomMenuPopup == null) {
            roomMenuPopup = new LiveControllerPopupWindow(getActivity()) {
                @Override
                public void onActionDismissed(int action) {
                    // The action code from the closed menu picks the follow-up. Codes not listed
                    // fall to resetPopupState. 275 resets first because the lucky table dialog
                    // does not call onPopupOpened itself. 278, 277, 276 and 273 leave currentPopup
                    // as it is until the next popup sets it or resets it.
                    switch (action) {
                        case 272:
                            // This is the same test resetPopupState applies: the side layout comes
                            // back only when notifications are enabled or the room has more than
                            // one anchor.
                            if (AppHolder.getInstance().isNotifyEnabled() || room.getAnchorList().size() > 1) {
                                setSideLayoutVisible(true);
                            }

                            // Unlike resetPopupState, this branch restores only the message list
                            // and input, and then focuses the input with the keyboard.
                            messageView.setVisibility(View.VISIBLE);
                            setInputVisible(true);
                            inputView.requestFocusAndShowKeyboard(100);

                            // An on-screen game in a game room is taken down. The onWebGameShown
                            // hook runs first and does nothing in this class.
                            if (isInGameRoom() && isWebViewShowing()) {
                                onWebGameShown();
                                hideGameWebView();
                            }
                            break;
                        case 278:
                            ((RoomActivity) getActivity()).showLockWaySelector();
                            break;
                        case 277:
                            showSettingsPopup();
                            break;
                        case 275:
                            resetPopupState();
                            showLuckyTableDialog(false);
                            break;
                        case 276:
                            showDpiPopup();
                            break;
                        case 273:
                            showFontSizePopup();
                            break;
                        default:
                            resetPopupState();
                    }
                }
            };
        }
        if (roomMenuPopup.isShowing()) {
            return;
        }
        roomMenuPopup.showAt(rootView, Gravity.BOTTOM);
        onPopupOpened(1);
    }

    /**
     * Works only in a live room. It opens the font popup and lifts the message list above it,
     * while the bottom icons and side layout stay hidden until hideFontSizePopup undoes this.
     */
    private void showFontSizePopup() {
        if (!room.isLive()) {
            return;
        }

        if (fontSizePopup == null) {
            fontSizePopup = new FontAdjustPopupWindow(getActivity()) {
                @Override
                public void onFontSizeChanged(float size) {
                    // The size is saved as an int, so a fraction is dropped: 15.7 is stored as 15,
                    // while the message view gets the full 15.7.
                    SharedPrefs.putInt(getActivity(), "font_size", (int) size);
                    messageView.setTextSize(size);
                }
            };
            // Every way the popup closes passes through hideFontSizePopup, so the layout changes
            // below are always undone.
            fontSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideFontSizePopup();
                }
            });

            // -1 marks "nothing saved", and then the popup keeps its own default size.
            int fontSize = SharedPrefs.getInt(getActivity(), "font_size", -1);
            if (fontSize != -1) {
                fontSizePopup.onFontChanged(fontSize);
            }
        }

        fontSizePopup.show(rootView);

        // While the popup is open, the message list gets a 100 dp bottom margin; hideFontSizePopup
        // sets it back to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        params.bottomMargin = DeviceUtils.dpToPx(getActivity(), 100f);
        messageView.setLayoutParams(params);

        // Messages stay visible while the bottom icons and side layout are hidden, and the state
        // refresh is told false.
        setMessageVisible(true);
        setBottomIconVisible(false);
        onRefreshState(false);
        setSideLayoutVisible(false);

    }

    /**
     * Reached from the popup's dismiss listener. There isShowing is already false, so the guard
     * keeps dismiss from being called again. If the room is no longer live, it returns before the
     * margin and icons are restored.
     */
    private void hideFontSizePopup() {
        if (!room.isLive()) {
            return;
        }
        if (fontSizePopup != null && fontSizePopup.isShowing()) {
            fontSizePopup.dismiss();
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        params.bottomMargin = DeviceUtils.dpToPx(getActivity(), 0f);
        messageView.setLayoutParams(params);
        setBottomIconVisible(true);
        setSideLayoutVisible(true);
    }

    /**
     * Opens a new private chat popup for the user on every call. Its dismiss listener is attached
     * after show, so the popup must not close inside show.
     */
    protected void showUserChatPopup(RoomUser user) {
        userChatPopup = new ChatPopupWindow(getActivity(), rootView, user);
        userChatPopup.setListener(this);
        userChatPopup.show();
        userChatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On close, the popup's screen receiver is unregistered, the popup state is reset
                // and the input is refreshed. The unread badge is then summed over every chat
                // user: counts 2, 0 and 3 give 5.
                userChatPopup.unregisterScreenReceiver();
                resetPopupState();
                inputView.refreshInput(100);

                int unreadCount = 0;
                List<RoomUser> userList = room.getChatUserList();
                for (RoomUser roomUser : userList) {
                    unreadCount += roomUser.getUnreadCount();
                }
                setUnreadCount(unreadCount);
            }
        });

        // Type 3 gives the gift control a 70 dp bottom margin.
        onPopupOpened(3);
    }

    /**
     * The field is cleared only when the popup was showing; a popup that is already closed keeps
     * its reference.
     */
    protected void dismissUserChatPopup() {
        if (userChatPopup != null && userChatPopup.isShowing()) {
            userChatPopup.dismiss();
            userChatPopup = null;
        }
    }

    /**
     * Lists the room's chat users together with the watched anchor and the live flag. On close it
     * recomputes the total unread badge the same way the chat popup does.
     */
    protected void showChatUserList() {
        chatUserListPopup = new PrivateChatPopupWindow(getActivity(), rootView, room.getChatUserList(),
                room.getAnchorById(room.getWatchAnchorId()), room.isLive());
        chatUserListPopup.setListener(this);
        chatUserListPopup.show();
        chatUserListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetPopupState();

                int unreadCount = 0;
                List<RoomUser> userList = room.getChatUserList();
                for (RoomUser user : userList) {
                    unreadCount += user.getUnreadCount();
                }
                setUnreadCount(unreadCount);
            }
        });

        // Type 2 also gives a 70 dp margin.
        onPopupOpened(2);
    }

    protected void dismissChatUserList() {
        if (chatUserListPopup != null && chatUserListPopup.isShowing()) {
            chatUserListPopup.dismiss();
        }
    }

    /**
     * The type goes in as a Serializable (a boxed Integer) under "dialog_type". Each call replaces
     * the field with a new dialog.
     */
    protected void showGuideDialog(int type) {
        guideDialog = new GuideDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_type", type);
        guideDialog.setArguments(bundle);

        guideDialog.show(getActivity().getSupportFragmentManager(), "dialog_user_fragment");
    }

    protected void dismissGuideDialog() {
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * Shows the profile of the anchor being watched; if that lookup returns null,
     * showUserInfoPopup ignores it.
     */
    protected void showAnchorUserInfo() {
        RoomUser anchorUser = room.getAnchorById(room.getWatchAnchorId());
        showUserInfoPopup(anchorUser);
    }

    /**
     * Handles four cases in order. A null user is ignored. While the gift panel is open, the
     * tapped user becomes the gift target instead of opening a popup. An info popup that is
     * already open is left alone. Otherwise a new popup is built.
     */
    protected void showUserInfoPopup(RoomUser user) {
        if (user == null)
            return;

        if (giftPanel != null && giftPanel.isShowing()) {
            currentUser = user;
            giftPanel.setTargetUser(currentUser);
            return;
        }
        if (userInfoPopup != null && userInfoPopup.isShowing())
            return;

        userInfoPopup = new UserInfoPopupView(getActivity());
        userInfoPopup.showUser(user, true);
        userInfoPopup.setActionListener(this);
        userInfoPopup.show();
    }

    protected void dismissUserInfoPopup() {
        if (userInfoPopup != null && userInfoPopup.isShowing()) {
            userInfoPopup.dismiss();
        }
    }

    /**
     * Closes the basic info popup first so that only the extended menu is on screen; the menu
     * receives the watched anchor id along with the user.
     */
    protected void showUserInfoMore(RoomUser user, UserInfo userInfo) {
        dismissUserInfoPopup();
        userInfoMorePopup = new UserInfoMorePopupWindow(getActivity());
        userInfoMorePopup.updateUserMenu(user, room.getWatchAnchorId());
        userInfoMorePopup.setUserInfo(userInfo);
        userInfoMorePopup.setActionListener(this);
        userInfoMorePopup.showAtBottom();
    }

    protected void dismissUserInfoMore() {
        if (userInfoMorePopup != null && userInfoMorePopup.isShowing()) {
            userInfoMorePopup.dismiss();
        }
    }

    /**
     * Returns true only when this call actually shows the panel. The target falls back to the
     * watched anchor when no user is selected, and false is returned when neither exists. The
     * panel is inflated from its stub on first use; after inflation the stub leaves the hierarchy,
     * which is why the giftPanel field is checked first.
     */
    protected boolean showGiftPanel() {
        if (currentUser == null) {
            currentUser = room.getAnchorWithId(room.getWatchAnchorId());
        }
        if (currentUser == null) {
            return false;
        }

        if (giftPanel == null) {
            ViewStub stub = rootView.findViewById(R.id.vs_gift_panel);
            if (stub != null) {
                GiftPanelView panel = (GiftPanelView) stub.inflate();
                panel.setOnGiftListener(this);
                giftPanel = panel;
            }
        }

        if (giftPanel != null && !giftPanel.isShowing()) {
            // Type 4 raises the gift control to 110 dp before the panel appears. The main fragment
            // is then switched to mode 4.
            onPopupOpened(4);
            giftPanel.setTargetUser(currentUser);

            getMainFragment().setMode(4);
            giftPanel.show();
            return true;
        }

        return false;
    }

    /**
     * Returns whether a visible panel was hidden. It does not call resetPopupState itself.
     */
    public boolean hideGiftPanel() {
        if (giftPanel != null && giftPanel.isShowing()) {
            giftPanel.hide();
            return true;
        }
        return false;
    }

    /**
     * Runs after the delay set by scheduleFollowTip. It looks the watched anchor up again in the
     * room's user map, does nothing if the anchor is gone, and hides the follow button once the
     * user follows.
     */
    protected Runnable followTipRunnable = new Runnable() {
        @Override
        public void run() {
            int anchorId = room.getWatchAnchorId();
            RoomUser anchor = (RoomUser) room.getUserIndexMap().get(anchorId);
            if (anchor == null)
                return;

            new FollowPopupWindow(getActivity(), anchor) {
                @Override
                public void onFollowed(int status) {
                    anchorView.setFollowVisible(false);
                }
            }.show(rootView);
        }
    };

    /**
     * 关注主播提醒（两分钟后）
     */
    protected void scheduleFollowTip() {
        // Removes any pending tip first, so repeated calls leave only one and restart the
        // countdown.
        handler.removeCallbacks(followTipRunnable);

        int watchingId = room.getWatchAnchorId();
        // No follow tip is scheduled when the user is watching their own room.
        if (watchingId == UserSession.getInstance().getUser().getIdx()) {
            return;
        }

        if (!FollowCache.getInstance().isFollowing(watchingId)) {
            // 2 * 60000 = 120000 ms, the two minutes named in the method's doc comment. Anchors
            // the user already follows get no tip.
            handler.postDelayed(followTipRunnable, 2 * 60000);
        }
    }

    /**
     * Creates a new task popup only when none is showing. The popup is shown before its listener
     * is set.
     */
    protected void showTaskDialog() {
        if (moreMenuPopup == null || !moreMenuPopup.isShowing()) {
            moreMenuPopup = new TaskPopupWindow(getActivity(), rootView);
            moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetPopupState();
                }
            });
            onPopupOpened(5);
            moreMenuPopup.show();
            moreMenuPopup.setListener(this);
        }
    }

    protected void dismissMoreMenu() {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * A new share popup is made for the watched anchor each time. Type 6 sets a 40 dp margin, and
     * the dismiss listener is attached after show.
     */
    protected void showSharePopup() {
        sharePopup = new SharePopupWindow(getActivity(), rootView, room.getWatchAnchorId());
        sharePopup.show();

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetPopupState();
            }
        });

        onPopupOpened(6);
    }

    /**
     * After any resetPopupState this returns false, because that method sets sharePopup to null.
     */
    protected boolean isSharePopupShowing() {
        return sharePopup != null && sharePopup.isShowing();
    }

    protected void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Type 7 has no case in adjustBottomMargin, so it falls to the default 5 dp margin.
     */
    protected void showSettingsPopup() {
        settingsPopup = new TipSelectPopup(getActivity(), rootView, settingsListener);
        settingsPopup.show();
        settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetPopupState();
            }
        });

        onPopupOpened(7);
    }

    protected void dismissSettingsPopup() {
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
    }

    /**
     * Reuses one DPI popup, and its dismiss listener resets the popup state. The selection
     * listener is attached after show, so it replaces the one from the previous call.
     */
    protected void showDpiPopup() {
        if (dpiPopup == null) {
            dpiPopup = new SelectDPIPopupWindow(getContext());
        }
        dpiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetPopupState();
            }
        });
        dpiPopup.show(getActivity());
        dpiPopup.setOnDpiSelectedListener(new SelectDPIPopupWindow.DpiSelectListener() {
            @Override
            public void onDpiSelected(int pos) {
                // Position 0 is ignored and the popup stays open. 1 keeps the default 360x640, 2
                // gives 540x960 and 3 gives 720x1280; any other nonzero position also saves
                // 360x640. Both sizes are saved, a toast confirms, and the popup is dismissed.
                if (pos != 0) {
                    int realWidth = 360;
                    int realHeight = 640;
                    switch (pos) {
                        case 1:
                            break;
                        case 2:
                            realWidth = 540;
                            realHeight = 960;
                            break;
                        case 3:
                            realWidth = 720;
                            realHeight = 1280;
                            break;
                    }
                    SharedPrefs.putInt(getContext(), "liveDpiWidth", realWidth);
                    SharedPrefs.putInt(getContext(), "liveDpiHeight", realHeight);
                    ToastUtil.showToast(R.string.save_dpi_success);
                    dpiPopup.dismiss();
                }
            }
        });
    }

    private void dismissDpiPopup() {
        if (dpiPopup != null && dpiPopup.isShowing()) {
            dpiPopup.dismiss();
        }
    }

    /**
     * Inflates the game WebView from its stub on first use and returns if there is none. It
     * configures the view and loads the game URL. The view stays invisible until onGameLoaded
     * decides to show it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadGameWebView(RoomGame game) {
        if (webView == null) {
            ViewStub stub = rootView.findViewById(R.id.vs_web_game);
            if (stub != null) {
                webView = (WebView) stub.inflate();
            }
        }
        if (webView == null)
            return;

        WebView web = webView;
        web.setWebViewClient(new CustomWebViewClient(getActivity()));
        web.setVisibility(View.INVISIBLE);
        // 0 is fully transparent, so the room shows through around the game page.
        web.setBackgroundColor(0);

        com.tencent.smtt.sdk.WebSettings set = web.getSettings();
        set.setJavaScriptEnabled(true);
        // The page reaches GameWebBridge under the name "android".
        web.addJavascriptInterface(new GameWebBridge(), "android");
        set.setDomStorageEnabled(true);
        set.setUseWideViewPort(true);
        set.setSupportZoom(true);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                LogUtil.debug("TopPopup", "progress " + i);

            }
        });
        // Adds the login type (0 stays 0, any other value becomes 1), game id, watched anchor,
        // token and user index as parameters to the game URL.
        ApiRequest request = new ApiRequest(game.getUrl());
        User user = UserSession.getInstance().getUser();
        // Without a logged-in user the WebView is set up but no page is loaded.
        if (user == null)
            return;
        request.putParam("type", user.getLoginType() == 0 ? 0 : 1);
        request.putParam("gameid", game.getGameId());
        request.putParam("anchor", room.getWatchAnchorId());
        request.putParam("token", user.getLoginType() == 0 ? Md5Util.encrypt(user.getPassword()) : user.getPassword());
        request.putParam("idx", user.getRealUserIdx());
        String gameUrl = request.getFullUrl();
        web.loadUrl(gameUrl);

        LogUtil.debug("TopPopup", "url:" + game.getUrl());
    }

    /**
     * Moves the bottom frame back to the parent's bottom; passing 0 as the ABOVE anchor removes
     * that rule. It hides the WebView, reports a game height of 0 to the callback and scrolls the
     * messages down.
     */
    public void hideGameWebView() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ABOVE, 0);
        bottomFrame.setLayoutParams(param);

        if (webView != null) {
            webView.setVisibility(View.GONE);
        }

        setSideLayoutVisible(true);

        if (callback != null) {
            callback.onGameHeightChanged(0);
        }

        scrollToBottom();
    }

    /**
     * Opens the given URL in a new web dialog with mode 1 and an empty tag.
     */
    private void showWebDialog(String url) {
        WebDialogFragment.newInstance(url, 1).show(getFragmentManager(), "");
    }

    /**
     * Runs on the UI thread through GameWebBridge.loadSuccess and returns if the fragment is
     * detached. It marks the game as loaded, which resetPopupState needs before it will bring the
     * game back. Height = screen width / ratio, so a 1080-pixel width with ratio 1.5 gives 720.
     */
    private void onGameLoaded(float ratio) {
        if (getActivity() == null)
            return;

        if (roomGame != null)
            roomGame.setLoadSuccess(true);
        WebView web = webView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        params.width = ScreenUtils.getWidth();
        params.height = (int) (params.width / ratio);
        web.setLayoutParams(params);
        web.setBackgroundColor(0);

        // Sends the current balance to the page as soon as it has loaded.
        updateCoinBalance();

        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomFrame.getLayoutParams();
        // The game appears only when no popup is open, the bottom frame has no bottom margin and
        // the bottom icons are visible. Otherwise it stays invisible until resetPopupState shows
        // it.
        if (currentPopup == -1 && bottomParams.bottomMargin == 0 && bottomIconLayout.getVisibility() == View.VISIBLE) {
            toolIcon4.setImageResource(R.drawable.room_game_open);
            setSideLayoutVisible(false);
            web.setVisibility(View.VISIBLE);
            onWebGameHeightChanged(params.height);
            if (callback != null) {
                callback.onGameHeightChanged(params.height);
            }
            if (barrageLayout != null) {
                barrageLayout.setGameOpen(true);
            }

            // Stacks the bottom frame directly above the game view, the reverse of
            // hideGameWebView.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            param.addRule(RelativeLayout.ABOVE, R.id.web_game);
            bottomFrame.setLayoutParams(param);

            scrollToBottom();
        }
    }

    /**
     * Subclass hook with no body here; the room menu calls it before hiding the game.
     */
    protected void onWebGameShown() {

    }

    /**
     * Subclass hook called with the game height whenever the game is shown.
     */
    protected void onWebGameHeightChanged(int i) {
    }

    /**
     * Calls the page's coinchange function with the user's cash. This happens only when the
     * WebView exists, the room is a game room and games are enabled.
     */
    protected void updateCoinBalance() {
        WebView web = webView;
        if (web != null && isInGameRoom() && gameEnabled) {
            web.loadUrl("javascript:coinchange(" + UserSession.getInstance().getUser().getCash() + ")");
        }
    }

    /**
     * The scroll is posted so that it runs after pending layout changes, such as the game being
     * shown or hidden, have been measured.
     */
    protected void scrollToBottom() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * True by default and not changed in this class. It gates the balance push and the game's
     * return in resetPopupState.
     */
    protected boolean gameEnabled = true;

    /**
     * Switches the room's game. Passing the same game (by equals) does nothing. Leaving a game
     * room exits and hides the old game, and a game room swaps tool icons 4 and 5 and starts
     * loading. The game must not be null, and roomGame is assigned only after the switch.
     */
    public void setCurrentGame(RoomGame game) {
        if (roomGame != null && roomGame.equals(game)) {
            return;
        }
        RoomGame lastGame = roomGame;

        if (lastGame != null && lastGame.isGameRoom()) {
            exitGame();
            hideGameWebView();
        }

        if (game.isGameRoom()) {
            toolIcon4.setVisibility(View.VISIBLE);
            toolIcon5.setVisibility(View.GONE);
            loadGameWebView(game);
        } else {
            toolIcon4.setVisibility(View.GONE);
            toolIcon5.setVisibility(View.VISIBLE);
        }

        roomGame = game;
    }

    /**
     * Undoes onPopupOpened. It clears the popup type, resets the margin to 5 dp, shows the next
     * queued VIP entry, restores the message list, side layout, quick gift and bottom icons, and
     * forgets the share popup.
     */
    protected void resetPopupState() {
        currentPopup = -1;
        adjustBottomMargin(currentPopup);

        RoomUser nextVipUser = room.getNextVipUser();
        if (nextVipUser != null && enterView != null) {
            enterView.show(nextVipUser);
        }

        setMessageVisible(true);
        if (AppHolder.getInstance().isNotifyEnabled() || room.getAnchorList().size() > 1) {
            setSideLayoutVisible(true);
        }

        if (!quickGiftHidden && quickSendGift != null) {
            quickSendGift.setVisibility(View.VISIBLE);
        }

        setBottomIconVisible(true);

        sharePopup = null;

        // The game comes back only if it is hidden, is a game room, has reported a successful load
        // and games are enabled. The height saved by onGameLoaded is reused for the callback and
        // the hook.
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            if (roomGame != null && roomGame.isGameRoom() && roomGame.isLoadSuccess() && gameEnabled) {
                overlayView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                param.addRule(RelativeLayout.ABOVE, R.id.web_game);
                bottomFrame.setLayoutParams(param);

                int webViewHeight = webView.getLayoutParams().height;

                if (callback != null) {
                    callback.onGameHeightChanged(webViewHeight);
                }
                onWebGameHeightChanged(webViewHeight);

                scrollToBottom();
            }
        }
    }

    /**
     * Records the popup type and moves the gift control to match. It hides the VIP entry, quick
     * gift, messages, side layout and bottom icons, and takes down a visible game.
     */
    protected void onPopupOpened(int type) {
        currentPopup = type;
        adjustBottomMargin(currentPopup);

        if (enterView != null && enterView.isShowing()) {
            enterView.setVisibility(View.GONE);
        }

        if (quickSendGift != null) {
            quickSendGift.setVisibility(View.GONE);
        }

        setMessageVisible(false);
        setSideLayoutVisible(false);
        setBottomIconVisible(false);

        if (webView != null && webView.getVisibility() == View.VISIBLE && roomGame != null && roomGame.isGameRoom()) {
            hideGameWebView();
        }
        // Hiding a visible overlay also stores true under "tip_game_close" in preferences.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            SharedPrefs.putBoolean(getActivity(), "tip_game_close", true);
        }
    }

    /**
     * Opens the lucky table picker with the isFromEdit flag. A choice is passed to the callback,
     * and the dialog is then closed through dismissLuckyTableDialog.
     */
    protected void showLuckyTableDialog(boolean isFromEdit) {
        luckyTableDialog = new SelectLuckyTableFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromEdit", isFromEdit);
        luckyTableDialog.setArguments(bundle);
        luckyTableDialog.setListener(new SelectLuckyTableFragment.OnLuckyTableSelectedListener() {
            @Override
            public void onLuckyTableSelected(LuckyTableInfo info) {
                if (callback != null) {
                    callback.onLuckyTableChosen(info);
                }
                dismissLuckyTableDialog();
            }
        });
        luckyTableDialog.show(getActivity().getSupportFragmentManager(), "selectLuckyTableFragment");
    }

    /**
     * Resets the popup state even when no dialog is held, so the room views always come back.
     */
    protected void dismissLuckyTableDialog() {
        if (luckyTableDialog != null) {
            luckyTableDialog.dismiss();
            luckyTableDialog = null;
        }
        resetPopupState();
    }

    /**
     * Marks the control popup as the main mic when the user is the anchor being watched; the
     * caller's listener receives its actions.
     */
    protected void showVjControl(RoomUser user, VJControlPopupwindow.OnVJControlListener listener) {
        vjControlPopup = new VJControlPopupwindow(getActivity(), user);
        if (user.getIdx() == room.getWatchAnchorId()) {
            vjControlPopup.setMainMic(true);
        } else {
            vjControlPopup.setMainMic(false);
        }
        vjControlPopup.setActionListener(listener);
        vjControlPopup.show();
    }

    protected void dismissVjControl() {
        if (vjControlPopup != null) {
            vjControlPopup.dismiss();
            vjControlPopup = null;
        }
    }

    /**
     * Methods the game page calls through the "android" name. loadSuccess moves to the UI thread
     * before touching views; the others call straight through.
     */
    public class GameWebBridge {
        @JavascriptInterface
        public void loadSuccess(final float ratio) {
            final Activity activity = getActivity();
            if (activity != null && roomGame != null && roomGame.isGameRoom()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAtTriggered();
                        onGameLoaded(ratio);
                    }
                });
            }
        }

        @JavascriptInterface
        public void CoinChange(int balance) {
            // Asks the socket to refresh the user's cash.
            BaseSocket.getInstance().updateCash4Charge();
        }

        @JavascriptInterface
        public void recharge() {
            Navigator.openTopUp((Context) getActivity());
        }

        @JavascriptInterface
        public void androidHist(String url) {
            showWebDialog(url);
        }


        @JavascriptInterface
        public void androidRule(String url) {
            showWebDialog(url);
        }

        @JavascriptInterface
        public void bigprize(int gameType, int cycle) {
            // Does nothing in a live room. Otherwise it opens the reward dialog for the watched
            // anchor and the given cycle in the child fragment manager.
            if (room.isLive())
                return;
            PayRewardDialogFragment.newInstance(room.getWatchAnchorId(), cycle).show(getChildFragmentManager(), "payRewardDialogFragment");
        }

        @JavascriptInterface
        public void sendwinusers(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String winUser = jsonObject.getString("array");
                ArrayList<GameBarrage> winners = JsonUtils.fromJsonList(winUser, GameBarrage[].class);
                if (ListUtils.isEmpty(winners)) {
                    return;
                }
                for (GameBarrage gameBarrage : winners) {
                    Barrage entity = new Barrage(gameBarrage);
                    EventRoomMessage message = new EventRoomMessage(90099, entity);
                    org.greenrobot.eventbus.EventBus.getDefault().post(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Calls the page's returnheight function with the full screen height.
     */
    private void onAtTriggered() {
        WebView web = webView;
        if (web != null) {
            web.loadUrl("javascript:returnheight(" + ScreenUtils.getHeight() + ")");
        }
    }

    /**
     * 按弹窗类型调整礼物区的底部边距（dp）
     */
    protected void adjustBottomMargin(int action) {
        // Maps popup types to a gift control margin in dp: 2, 3 and 5 give 70, 6 gives 40, 4 gives
        // 110, and anything else, including -1, gives 5. The dp value is converted to pixels
        // before it is set.
        int bottomMargin;
        switch (action) {
            case 3:
            case 2:
            case 5:
                bottomMargin = 70;
                break;
            case 6:
                bottomMargin = 40;
                break;
            case 4:
                bottomMargin = 110;
                break;
            default:
                bottomMargin = 5;
                break;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) giftControlLayout.getLayoutParams();
        layoutParams.bottomMargin = DeviceUtils.dpToPx(
                getContext(), bottomMargin);
        giftControlLayout.setLayoutParams(layoutParams);
    }

    /**
     * Inflates the follow gift bar from its stub on first use and registers this class as its
     * listener, then shows the gift with the given id.
     */
    protected void showFollowGift(int id) {
        FollowSendGift view = followSendGift;
        if (view == null) {
            ViewStub viewStub = rootView.findViewById(R.id.vs_follow_send_gift);
            view = (FollowSendGift) viewStub.inflate();
            followSendGift = view;
            view.setFollowGiftListener(this);
        }
        view.showGift(id);
    }

    protected void updateFollowGift(int id) {
        FollowSendGift view = followSendGift;
        if (view != null) {
            view.onGiftRemoved(id);
        }
    }

    /**
     * A visible follow gift bar is hidden first, so that the intercept bar takes its place. The
     * intercept bar is inflated on first use.
     */
    protected void showInterceptGift(int id) {
        if (followSendGift != null && followSendGift.getVisibility() == View.VISIBLE) {
            followSendGift.setGiftVisible(false);
        }

        InterceptSendGift view = interceptSendGift;
        if (view == null) {
            ViewStub viewStub = rootView.findViewById(R.id.vs_intercept_send_gift);
            view = (InterceptSendGift) viewStub.inflate();
            interceptSendGift = view;
            view.setSectionGiftListener(this);
        }
        view.showGift(id);
    }

    /**
     * Removes the gift from the intercept bar. While the pending cache still has gifts it stops
     * there. Otherwise it brings back the follow bar for the selected gifts, building and filling
     * it if needed or just showing it again.
     */
    protected void refreshGiftLists(int id) {
        InterceptSendGift intercept = interceptSendGift;
        if (intercept != null) {
            intercept.onGiftRemoved(id);
        }

        List<Gift> gifts = PendingGiftCache.getInstance().getGifts();
        if (!ListUtils.isEmpty(gifts)) {
            return;
        }

        List<Gift> followingGifts = SelectedGiftCache.getInstance().getGifts();
        FollowSendGift view = followSendGift;
        if (!ListUtils.isEmpty(followingGifts)) {
            if (view == null) {
                ViewStub stub = rootView.findViewById(R.id.vs_follow_send_gift);
                view = (FollowSendGift) stub.inflate();
                followSendGift = view;
                view.setFollowGiftListener(this);

                for (Gift gift : followingGifts) {
                    view.showGift(gift.getGiftId());
                }
            } else {
                view.setGiftVisible(true);
            }

        }
    }

    /**
     * Closes the popups and panels listed below when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissSettingsPopup();
        dismissSharePopup();
        dismissUserInfoPopup();
        dismissUserInfoMore();
        dismissChatUserList();
        dismissUserChatPopup();
        dismissMoreMenu();
        hideGiftPanel();
        dismissDpiPopup();
        dismissVjControl();
    }
}
