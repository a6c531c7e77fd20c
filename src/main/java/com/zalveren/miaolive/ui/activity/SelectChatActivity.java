/*
 * Lists the users of the current room, taken from RoomUserCache, in a grid with a text filter. The
 * "from" extra switches between two modes. With 0, tapping opens a user-info popup whose actions
 * return the user to the caller with result codes 100–103, open a second "more" popup, or act
 * directly through the room socket. Any other value makes the screen a picker that returns the
 * tapped user with result 1. The users list backs the adapter and is rebuilt from filteredUsers,
 * the full snapshot, on every text change.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.RoomUserCache;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.adapter.SelectChatAdapter;
import com.zalveren.miaolive.ui.view.UserInfoMorePopupWindow;
import com.zalveren.miaolive.ui.view.UserInfoPopupView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

public class SelectChatActivity extends BaseActivity implements
        UserInfoMorePopupWindow.ActionListener, UserInfoPopupView.OnUserInfoActionListener {
    private TextInputEditText usernameInput;
    /**
     * 0 selects browse mode with popups; any other value selects picker mode.
     */
    private int from;
    /**
     * The list bound to the adapter; filtering clears and refills it in place so the grid sees the
     * change.
     */
    private List<RoomUser> users;
    /**
     * Holds the full list copied in initData and is never changed afterwards; it is the source
     * every filter pass reads.
     */
    private List<RoomUser> filteredUsers;
    private UserInfoMorePopupWindow morePopupWindow;
    private UserInfoPopupView popupView;
    private SelectChatAdapter adapter = null;
    /**
     * Minutes sent with a kick from the dialog; it keeps its last value between dialogs.
     */
    private int kickOutDuration = 30;

    /**
     * Started from a fragment, so the result is delivered to that fragment's onActivityResult
     * under requestCode.
     */
    public static void start(Fragment context, int from, int requestCode) {
        Intent intent = new Intent(context.getActivity(), SelectChatActivity.class);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        // Browse mode (from 0) gets the user-list title; picker mode gets the select-chat title.
        return getResources().getString(from == 0 ? R.string.search_user_list : R.string.selectChat);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_select_chat);
        initData();
        initGridView();
        initSearchInput();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set while any of the base class's
        // creation work runs.
        from = getIntent().getIntExtra("from", 0);
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        // A null cache result is replaced by an empty list so the size, clear and add calls below
        // work.
        users = RoomUserCache.getRoomUsers();
        if (users == null) {
            users = new ArrayList<>();
        }
        from = getIntent().getIntExtra("from", 0);
        filteredUsers = new ArrayList<>();
        filteredUsers.clear();
        // Copies each entry one by one to form the unfiltered snapshot.
        for (int i = 0; i < users.size(); i++) {
            filteredUsers.add(users.get(i));
        }
    }

    private void initGridView() {
        GridView gridView = findViewById(R.id.gridView_chat2);
        // The adapter holds the users list itself, so refilling that list and calling
        // notifyDataSetChanged refreshes the grid.
        adapter = new SelectChatAdapter(this, users);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (from == 0) {
                    KeyboardUtils.hideSoftInput(usernameInput);
                    RoomUser roomUser = users.get(position);
                    // Taps are ignored while an info popup is still open, so only one popup is
                    // shown at a time.
                    if (popupView != null && popupView.isShowing()) {
                        return;
                    }
                    popupView = new UserInfoPopupView(SelectChatActivity.this);
                    popupView.showUser(roomUser, true);
                    popupView.setActionListener(SelectChatActivity.this);
                    popupView.show();
                } else {
                    Intent intent = new Intent();
                    // Picker mode returns the user under result code 1 and closes.
                    intent.putExtra("user", (Serializable) users.get(position));
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    private void initSearchInput() {
        usernameInput = findViewById(R.id.username);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit clears users and refills it from the snapshot. An empty keyword
                // matches every entry, because contains("") is true, so clearing the field
                // restores the full list.
                String keyword = usernameInput.getText().toString();
                users.clear();
                filterUsers(keyword);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (usernameInput != null) {
                KeyboardUtils.hideSoftInput(usernameInput);
            }
            // Home returns result 2 with an empty intent, so the caller can tell it apart from a
            // selection.
            setResult(2, new Intent());
            finish();
            return true;
        }
        // Every menu item is reported as handled, including ones this method does nothing with.
        return true;
    }

    /**
     * Case-sensitive substring match on the nickname or the decimal idx. For example, keyword "12"
     * keeps a user with idx 3125 because "3125" contains "12", and also one named "Bob12".
     */
    private void filterUsers(String keyword) {
        int length = filteredUsers.size();
        for (int i = 0; i < length; i++) {
            if (filteredUsers.get(i).getNickname().contains(keyword) || String
                    .valueOf(filteredUsers.get(i).getIdx())
                    .contains(keyword)) {
                users.add(filteredUsers.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup before the window goes away.
        dismissMorePopup();
        dismissPopupView();
        super.onDestroy();
    }

    /**
     * Result codes for popup actions: 100 selected user, 101 message, 102 profile, and 103 from
     * returnUserForBlock.
     */
    public void returnSelectedUser(RoomUser withUser) {
        Intent intent = new Intent();
        intent.putExtra("user", withUser);
        setResult(100, intent);
        finish();
    }

    public void returnUserForMessage(RoomUser roomUser) {
        Intent intent = new Intent();
        intent.putExtra("user", roomUser);
        setResult(101, intent);
        finish();
    }

    public void returnUserForProfile(RoomUser roomUser) {
        Intent intent = new Intent();
        intent.putExtra("user", roomUser);
        setResult(102, intent);
        finish();
    }

    /**
     * A null user shows a centered "user left" toast and no dialog. Users with a special level
     * pick a duration from a list; others only confirm and keep the current field value. OK sends
     * the kick through the room socket.
     */
    public void showKickOutDialog(final RoomUser roomUser) {
        if (roomUser == null) {
            Toast toast = Toast
                    .makeText(this, getResources().getString(R.string.user_leave),
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        User user = UserSession.getInstance().getUser();

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        if (LevelIcons.hasSpecialLevel(user)) {
            // Index 0 is preselected in the list, so the duration is reset to match it (30) before
            // any choice is made.
            setKickOutDuration(0);
            builder.setSingleChoiceItems(getResources()
                    .getStringArray(R.array.kickOutTimes), 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setKickOutDuration(which);
                }
            });
        } else {
            builder.setMessage(getString(R.string.kick_out_confirm));
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // kickOutDuration is read when OK is pressed, so it reflects the last list item
                // chosen.
                BaseSocket.getInstance().kickOutUser(roomUser.getIdx(), kickOutDuration);
            }
        });
        builder.show();
    }

    public void returnUserForBlock(RoomUser roomUser) {
        Intent intent = new Intent();
        intent.putExtra("user", roomUser);
        setResult(103, intent);
        finish();
    }


    private void openFamilyPage(RoomUser roomUser, UserInfo userInfo) {
        // Returns without doing anything when there is no family info or its room id is 0.
        if (userInfo.getFamilyInfo() == null || userInfo.getFamilyInfo().getRoomId() == 0) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("useridx", userInfo.getFamilyInfo().getUserIdx());
        intent.putExtra("roomid", userInfo.getFamilyInfo().getRoomId());
        intent.putExtra("web_type", "family_info");
        startActivity(intent);
    }

    private void dismissPopupView() {
        if (popupView != null && popupView.isShowing()) {
            popupView.dismiss();
        }
    }

    private void dismissMorePopup() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    protected void showMorePopup(RoomUser user, UserInfo userInfo) {
        // The info popup is closed first so the more-popup replaces it on screen.
        dismissPopupView();
        morePopupWindow = new UserInfoMorePopupWindow(this);
        morePopupWindow.updateUserMenu(user, 0);
        morePopupWindow.setUserInfo(userInfo);
        morePopupWindow.setActionListener(this);
        morePopupWindow.showAtBottom();
    }


    @Override
    public void onAction(int what, RoomUser user, Object extra) {
        // Codes from the info popup: 1001, 1002 and 1003 return the user with results 100, 101 and
        // 102; 1005 opens the more-popup with the UserInfo passed as extra. Any other code is
        // ignored.
        switch (what) {
            case 1001:
                returnSelectedUser(user);
                break;
            case 1002:
                returnUserForMessage(user);
                break;
            case 1003:
                returnUserForProfile(user);
                break;
            case 1005:
                showMorePopup(user, (UserInfo) extra);
                break;
        }
    }

    @Override
    public void onMoreUserAction(int event, RoomUser user, Object extra) {
        switch (event) {
            case UserInfoMorePopupWindow.ACTION_FAMILY_INFO:
                openFamilyPage(user, (UserInfo) extra);
                break;
            case UserInfoMorePopupWindow.ACTION_INVITE:
                // The invite action returns the user through returnUserForBlock, which uses result
                // 103.
                returnUserForBlock(user);
                break;
            case UserInfoMorePopupWindow.ACTION_KICK_OUT:
                showKickOutDialog(user);
                break;
            case UserInfoMorePopupWindow.ACTION_FORBIDDEN:
                BaseSocket.getInstance().blockChat(user.getIdx());
                break;
            case UserInfoMorePopupWindow.ACTION_REPORT:
                startActivity(new Intent(this, ReportActivity.class));
                break;
            case UserInfoMorePopupWindow.ACTION_BLOCK_LIVE:
                // Block-live posts an exit-room event and records the isFromBlockLive flag in
                // shared preferences.
                EventBus.getDefault().post(new EventExitRoom());
                SharedPrefs.putBoolean(this, "isFromBlockLive", true);
                break;
            case UserInfoMorePopupWindow.ACTION_BLOCK_WATCH:
                Log.e("SelectChat", "onClick");
                // Block-watch always kicks for a fixed 30, ignoring the dialog's stored duration.
                BaseSocket.getInstance().kickOutUser(user.getIdx(), 30);
                break;
        }
    }

    // Maps the chosen list entry to a kick-out duration in minutes; -1 means permanent.
    private void setKickOutDuration(int which) {
        // which is the index from the kickOutTimes array. For example, 4 gives 60*24*4 = 5760 and
        // 5 gives 10080. An index outside 0–6 leaves the value unchanged.
        switch (which) {
            case 0:
                kickOutDuration = 30;
                break;
            case 1:
                kickOutDuration = 60;
                break;
            case 2:
                kickOutDuration = 180;
                break;
            case 3:
                kickOutDuration = 60 * 24;
                break;
            case 4:
                kickOutDuration = 60 * 24 * 4;
                break;
            case 5:
                kickOutDuration = 60 * 24 * 7;
                break;
            case 6:
                kickOutDuration = -1;
                break;
        }
    }

}
