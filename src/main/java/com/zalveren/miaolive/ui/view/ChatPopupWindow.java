/*
 * Shows a half-screen private conversation with one room user as a popup pinned to the bottom of
 * an anchor view. The constructor does three things: it clears that user's unread count in the
 * local database, loads the stored history into the list the ChatAdapter renders, and registers a
 * screen on/off receiver that must later be released through unregisterScreenReceiver. Text is
 * sent over the socket from the send button or the keyboard's send key. New messages appear only
 * when a caller passes them to addChat. Return, follow and avatar taps are reported to the
 * optional ChatListener.
 */
package com.zalveren.miaolive.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.adapter.ChatAdapter;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class ChatPopupWindow extends PopupWindow implements View.OnClickListener, ChatAdapter.AvatarClickListener, ChatAdapter.ChatClickListener {
    private Context context;
    private View anchorView;
    private View contentView;
    private EditText editInput;
    private ListView chatListview;
    private ChatAdapter chatAdapter;
    private ChatListener listener;
    /**
     * The history list loaded in the constructor; addChat appends to it and then notifies the
     * adapter that was built from it.
     */
    private List<Chat> chats = null;
    /**
     * Screen height in pixels at construction; the popup takes half of it.
     */
    private int height;
    private Button btSend;
    private RoomUser roomUser;
    private RelativeLayout mRlFollowLayout;
    private ImageView mIvFollow;
    /**
     * Snapshot of FollowCache taken at construction and used only to decide whether the follow bar
     * starts visible.
     */
    private boolean isFollowed;

    public ChatPopupWindow(Context context, View anchorView, RoomUser roomUser) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
        this.roomUser = roomUser;

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Each instance registers its own receiver, so each needs a matching
        // unregisterScreenReceiver call.
        context.registerReceiver(screenReceiver, screenFilter);

        // The database is touched only when unread messages exist; a zero count skips the call.
        if (this.roomUser.getUnreadCount() > 0) {
            AppDatabase.getInstance(context).clearUnread(this.roomUser.getIdx());
        }

        // History is read for the pair of session user and room user, and must be loaded before
        // initViews builds the adapter from it.
        chats = AppDatabase.getInstance(context).getChatHistory(roomUser, UserSession.getInstance().getUser());
        isFollowed = FollowCache.getInstance().isFollowing(this.roomUser.getIdx());
        initViews();
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * On screen-on, the input becomes focusable again, since show leaves it non-focusable;
     * screen-off does nothing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                editInput.setFocusable(true);
                editInput.setFocusableInTouchMode(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            }

        }
    };

    public void unregisterScreenReceiver() {
        // Pairs with the registration made in the constructor.
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }


    public RoomUser getRoomUser() {
        return roomUser;
    }

    private void initViews() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the input stays visible;
        // STATE_HIDDEN keeps the keyboard closed when the popup appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        contentView = View.inflate(context, R.layout.pop_chat, null);
        editInput = contentView.findViewById(R.id.edit_input);
        chatListview = contentView.findViewById(R.id.lv_chat);
        mRlFollowLayout = contentView.findViewById(R.id.ll_follow_layout);
        mIvFollow = contentView.findViewById(R.id.chat_iv_follow);
        chatAdapter = new ChatAdapter(context, chats);
        chatAdapter.setAvatarClickListener(this);
        chatAdapter.setClickListener(this);
        TextView tvTitle = contentView.findViewById(R.id.iv_title);
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ImageView ivReturn = contentView.findViewById(R.id.iv_return);
        btSend = contentView.findViewById(R.id.bt_send);

        chatListview.setAdapter(chatAdapter);
        // Scrolls to the last, newest entry.
        chatListview.setSelection(chats.size() - 1);
        // Index 0 is handled as the system account: it gets a fixed title, the follow bar is
        // hidden below, and onAvatarClick ignores it.
        if (roomUser.getIdx() == 0) {
            tvTitle.setText(context.getString(R.string.system_cat));
        } else {
            tvTitle.setText(roomUser.getNickname());
        }

        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // The input and the send button share sendClickListener, which branches on the view id.
        editInput.setOnClickListener(sendClickListener);
        btSend.setOnClickListener(sendClickListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a 1920-pixel-tall display gives a 960-pixel popup.
        setHeight(height * 1 / 2);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps on empty popup space, like taps on list items below, only close the keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftInput(editInput);
            }
        });

        chatListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyboardUtils.hideSoftInput(editInput);
            }
        });

        // Restores focus, then asks for the keyboard after 100 ms; returning false lets the
        // EditText still handle the touch itself.
        editInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                //获取到输入框的焦点
                editInput.setFocusable(true);
                editInput.setFocusableInTouchMode(true);
                KeyboardUtils.showSoftInputDelayed(editInput, 100);
                return false;
            }
        });

        // The send key goes through btSend so both paths run the same send logic; returning false
        // keeps the default editor handling.
        editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    btSend.performClick();
                }
                return false;
            }
        });

        // The follow bar shows only for a non-system user who was not followed at construction.
        mRlFollowLayout.setVisibility(isFollowed || roomUser.getIdx() == 0 ? View.GONE : View.VISIBLE);

        mIvFollow.setOnClickListener(this);
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_send:
                    // The input is cleared before the empty check, so whitespace-only text is
                    // dropped: "   " trims to "" and nothing is sent.
                    String str = editInput.getText().toString().trim();
                    editInput.setText("");
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    // The filtered text is sent as bytes in the platform default charset; it is
                    // not added to chats here.
                    String content = TextUtil.stripSpecialChar(str);
                    BaseSocket.getInstance().chat(roomUser.getIdx(), 1, content.getBytes());
                    MobclickAgent.onEvent(context, "Live_PrivateSend");

                    break;
                case R.id.edit_input:
                    //获取到输入框的焦点
                    editInput.setFocusable(true);
                    editInput.setFocusableInTouchMode(true);
                    KeyboardUtils.showSoftInputDelayed(editInput, 100);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                KeyboardUtils.hideSoftInput(editInput);
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.iv_close:
                KeyboardUtils.hideSoftInput(editInput);
                dismiss();
                break;
            case R.id.chat_iv_follow:
                FollowCache.getInstance().addFollow(roomUser.getIdx());
                mRlFollowLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFollow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAvatarClick(int idx) {
        if (idx == 0) {
            return;
        }
        KeyboardUtils.hideSoftInput(editInput);
        if (listener != null) {
            listener.onUserAction(idx);
        }
    }

    // 显示在屏幕上
    public void show() {
        // Repeated calls while the popup is open do not replay the animation.
        if (isShowing()) {
            return;
        }
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_view_in));
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The input starts non-focusable so the keyboard stays closed on open; a touch, a click or
        // screen-on restores focus.
        editInput.setFocusable(false);

    }

    /**
     * notifyDataSetChanged updates the list view, so call this on the main thread.
     */
    public void addChat(Chat chat) {
        chats.add(chat);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * onUserAction fires for non-system avatars, onClose fires only for the return button, and
     * onFollow fires after the follow icon is tapped.
     */
    public interface ChatListener {
        void onUserAction(int userIdx);

        void onClose();

        void onFollow();
    }
}
