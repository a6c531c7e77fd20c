package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.ui.adapter.RoomMessageAdapter;
import com.zalveren.miaolive.ui.adapter.WrapContentLinearLayoutManager;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * Chat list that follows the newest message while the user is at the bottom. After scrolling up,
 * new messages only raise the unread badge.
 */
public class RoomMessageView extends FrameLayout implements View.OnClickListener {

    private List<Chat> messages;
    private WrapContentLinearLayoutManager layoutManager;
    private RoomMessageAdapter adapter;
    private RecyclerView recyclerView;
    private TextView unreadView;
    private int unreadCount = 0;
    private boolean atBottom = true;
    private int watchAnchorId;
    private long lastScrollTime;

    private View rootView;
    private Context context;

    public RoomMessageView(@NonNull Context context) {
        this(context, null);
    }


    public RoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        rootView = View.inflate(context, R.layout.view_message_view, this);
        recyclerView = rootView.findViewById(R.id.RoomMessage_rlMessage);
        unreadView = rootView.findViewById(R.id.RoomMessage_tvUnRead);

        messages = new ArrayList<>();
        adapter = new RoomMessageAdapter(context, messages);
        layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dpToPx(context, 3)));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Counts as at-bottom only when the last message is visible once scrolling stops.
                // Reaching it clears the unread badge.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int fvip = layoutManager.findLastVisibleItemPosition();
                    if (fvip == messages.size() - 1) {
                        if (unreadView.getVisibility() == View.VISIBLE) {
                            unreadView.setVisibility(View.GONE);
                        }
                        unreadCount = 0;
                        atBottom = true;
                        lastScrollTime = System.currentTimeMillis();
                    } else {
                        atBottom = false;
                    }
                }
            }
        });

        recyclerView.setVerticalFadingEdgeEnabled(true);
        recyclerView.setFadingEdgeLength(50);
        unreadView.setOnClickListener(this);
    }


    /**
     * 设置要观看主播的id
     *
     * @param watchAnchorId id
     */
    public void setWatchAnchorId(int watchAnchorId) {
        this.watchAnchorId = watchAnchorId;
    }


    /**
     * 设置聊天内容文字大小
     *
     * @param size 文字大小
     */
    public void setTextSize(float size) {
        if (adapter != null) adapter.setTextSize(size);
    }


    public void addMessage(Chat chat) {
        // Trimming runs before filtering, so the oldest entry goes even if the new chat is then
        // rejected. The list peaks at 101 entries.
        if (messages.size() > 100) {
            messages.remove(0);
            adapter.notifyItemRemoved(0);
        }
        if (filterMessage(chat)) {
            // filterMessage appends accepted chats, so the new item sits at size - 1.
            adapter.notifyItemInserted(messages.size() - 1);
            if (atBottom) {
                // Auto-scroll runs at most once per 150 ms. A message arriving sooner is added
                // without scrolling.
                long timeGap = System.currentTimeMillis() - lastScrollTime;
                if (timeGap > 150) {
                    recyclerView.scrollToPosition(messages.size() - 1);
                    lastScrollTime = System.currentTimeMillis();
                }
            } else {
                unreadCount++;
                updateUnreadBadge();
            }
        }
    }


    /**
     * Appends with no filtering, no cap and no adapter notification.
     */
    public void addMessages(List<Chat> messages) {
        this.messages.addAll(messages);
    }


    /**
     * Consecutive entry notices (type 275) share one row.
     *
     * @param chat chat
     */
    public void addEnterMessage(Chat chat) {
        // Only type 275 is handled; any other chat is dropped here. A trailing type-275 entry is
        // replaced, so consecutive ones share one row.
        if (chat.getType() == 275
                && messages.size() > 0) {
            Chat lastMsg = messages.get(messages.size() - 1);
            if (lastMsg.getType() == 275) {
                messages.remove(lastMsg);
                try {
                    // After the removal, size equals the removed item's old index.
                    adapter.notifyItemRemoved(messages.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            addMessage(chat);
        }
    }


    /**
     * The anchor id is updated before clearing, so the filter applies it to the next messages.
     */
    public void clearMessages(int watchAnchorId) {
        this.watchAnchorId = watchAnchorId;
        messages.clear();
        atBottom = true;
        unreadCount = 0;
        updateUnreadBadge();
        adapter.notifyDataSetChanged();
    }


    public void setOnMessageItemClickListener(MessageClickListener listener) {
        if (adapter != null) adapter.setOnMessageItemClickListener(listener);
    }


    private void updateUnreadBadge() {
        if (unreadCount > 0) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(getResources().getString(R.string.num, unreadCount));
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }


    /**
     * Appends the chat when accepted and returns whether it did. With the filter on, the listed
     * types always pass, and 277 passes only with gift type 4. Any other chat passes only if it
     * involves the current user or the watched anchor.
     */
    private boolean filterMessage(Chat chat) {
        boolean filterOpen;
        // The filter preference key and default depend on isNotifyEnabled: live defaults to on,
        // the other to off.
        if (AppHolder.getInstance().isNotifyEnabled()) {
            filterOpen = SharedPrefs.getBoolean(context, "message_filter_live", true);
        } else {
            filterOpen = SharedPrefs.getBoolean(context, "message_filter", false);
        }

        if (filterOpen) {
            int myIdx = UserSession.getInstance().getUser().getIdx();
            boolean show = false;
            switch (chat.getType()) {
                case 274:
                case 276:
                case 278:
                case 279:
                    show = true;
                    break;
                case 277:
                    if (chat.getGiftType() == 4) {
                        show = true;
                    }
                    break;
                case 281:
                case 288:
                    show = true;
                    break;
            }

            if (show) {
                messages.add(chat);
                return true;
            } else {
                int fromUserIdx = chat.getFromUserIdx();//发送人id
                int toUserIdx = chat.getToUserIdx();//接收方id
                if (fromUserIdx == myIdx || fromUserIdx == watchAnchorId
                        || toUserIdx == myIdx || toUserIdx == watchAnchorId) {
                    messages.add(chat);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            messages.add(chat);
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RoomMessage_tvUnRead) {
            // Jumping to the newest message also resets the unread state, as reaching the bottom
            // does.
            recyclerView.smoothScrollToPosition(messages.size() - 1);
            lastScrollTime = System.currentTimeMillis();
            unreadCount = 0;
            atBottom = true;
            updateUnreadBadge();
        }
    }

    public interface MessageClickListener {
        void onChatClick(int pos, Chat chat);
    }

}
