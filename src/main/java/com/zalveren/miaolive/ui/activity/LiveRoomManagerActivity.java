/*
 * Shows the signed-in user's own live room and the room they manage, as fetched from the server,
 * and lets them enter either room, open manager settings or give up the managed role. loadRoomInfo
 * stores the response in liveRoomManage and copies the managed room's ids into managedRoomId and
 * managedUserIdx. The click handler reads those fields, so the buttons act only after a successful
 * load. Giving up the role is sent over BaseSocket, and the result comes back as an EventDismiss
 * delivered through EventBus while the screen is between onResume and onStop.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.LiveRoomManage;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout noResultLayout;
    private LinearLayout allRoomLayout;
    private LinearLayout myRoomLayout;
    private LinearLayout myRoomManagerLayout;
    private SimpleDraweeView userHeadRoom;
    private SimpleDraweeView userHeadManager;
    private TextView whoseRoom;
    private TextView whoseRoomManager;
    private LiveRoomManage liveRoomManage;
    /**
     * Stays zero until a managed room is loaded; the dismiss click treats zero as nothing to
     * dismiss.
     */
    private int managedRoomId;
    /**
     * Like managedRoomId, this stays zero when the user manages no room.
     */
    private int managedUserIdx;

    @Override
    public String getTitleText() {
        return getString(R.string.live_room_manager);
    }

    @Override
    public void initContent() {

        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_live_room_manager);
        noResultLayout = findViewById(R.id.no_result_layout);
        allRoomLayout = findViewById(R.id.all_room_layout);
        myRoomLayout = findViewById(R.id.my_room_layout);
        myRoomManagerLayout = findViewById(R.id.my_room_manager_layout);
        userHeadRoom = findViewById(R.id.user_head_room);
        userHeadManager = findViewById(R.id.user_head_manager);
        whoseRoom = findViewById(R.id.whose_room);
        whoseRoomManager = findViewById(R.id.whose_room_manager);
        Button enterMyRoomBtn = findViewById(R.id.enter_my_room);
        Button enterMyRoomManagerBtn = findViewById(R.id.enter_my_room_manager);
        Button settingManagerBtn = findViewById(R.id.setting_manager);
        Button fuckYouBtn = findViewById(R.id.fuck_you);
        enterMyRoomBtn.setOnClickListener(this);
        enterMyRoomManagerBtn.setOnClickListener(this);
        settingManagerBtn.setOnClickListener(this);
        fuckYouBtn.setOnClickListener(this);

        // The request is sent once per initContent call, and the screen shows the XML defaults
        // until the callback arrives.
        loadRoomInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check is needed because onResume runs on every return to the foreground, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    private void loadRoomInfo() {
        User user = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://home.streamapp.example/Room/GetMyLiveRoom");
        // The user idx is sent as a string, and the response is parsed into LiveRoomManage.
        request.putParam("useridx", String.valueOf(user.getIdx()));
        HttpUtil.send(request, new HttpCallback<LiveRoomManage>() {
            @Override
            protected void onSuccess(int code, LiveRoomManage liveRoom) {
                // Any other code, or a null body, leaves every layout as declared in XML and
                // liveRoomManage null, so the enter buttons do nothing.
                if (code == 100 && liveRoom != null) {
                    liveRoomManage = liveRoom;
                    // Four cases are checked in order: own room only, managed room only, both, and
                    // neither. Each of the first three returns, so only one set of visibility
                    // changes applies.
                    if (liveRoom.getMyManageRoom() == null && liveRoom.getMyRoom() != null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.GONE);
                        myRoomLayout.setVisibility(View.VISIBLE);
                        setNicknameText(whoseRoom, liveRoom.getMyRoom().getNickname());
                        loadAvatar(userHeadRoom, liveRoom.getMyRoom().getPhoto());
                        return;
                    }
                    // The managed ids are recorded only here and in the next branch, so dismissing
                    // is possible only when a managed room exists.
                    if (liveRoom.getMyManageRoom() != null && liveRoom.getMyRoom() == null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.VISIBLE);
                        myRoomLayout.setVisibility(View.GONE);
                        setNicknameText(whoseRoomManager, liveRoom.getMyManageRoom().getNickname());
                        loadAvatar(userHeadManager, liveRoom.getMyManageRoom().getPhoto());
                        managedRoomId = liveRoom.getMyManageRoom().getRoomId();
                        managedUserIdx = liveRoom.getMyManageRoom().getUserIdx();
                        return;
                    }
                    // This is reached only when both earlier branches failed, so with a managed
                    // room present, getMyRoom() is also non-null here and both rows are shown.
                    if (liveRoom.getMyManageRoom() != null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.VISIBLE);
                        myRoomLayout.setVisibility(View.VISIBLE);
                        setNicknameText(whoseRoom, liveRoom.getMyRoom().getNickname());
                        loadAvatar(userHeadRoom, liveRoom.getMyRoom().getPhoto());
                        setNicknameText(whoseRoomManager, liveRoom.getMyManageRoom().getNickname());
                        loadAvatar(userHeadManager, liveRoom.getMyManageRoom().getPhoto());
                        managedRoomId = liveRoom.getMyManageRoom().getRoomId();
                        managedUserIdx = liveRoom.getMyManageRoom().getUserIdx();
                        return;
                    }
                    // Neither room exists, so the empty layout replaces the whole room area.
                    noResultLayout.setVisibility(View.VISIBLE);
                    allRoomLayout.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * Formats the whose_room string with the nickname, then colours everything except the last
     * four characters black and those four black_60. Example: a 12-character result is black at
     * 0–7 and black_60 at 8–11.
     */
    private void setNicknameText(TextView textView, String nickname){
        String text = getString(R.string.whose_room, nickname);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.black_60));
        // The text is set once and never edited, so only the two ranges matter, not the span
        // flags.
        spannableString.setSpan(foregroundColorSpan1, 0, text.length() - 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2, text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * An empty or null URL falls back to a fixed resource URI. Any other URL goes through a Fresco
     * controller, so animated images play automatically.
     */
    private void loadAvatar(SimpleDraweeView simpleDraweeView, String photoUrl) {
        if ("".equals(photoUrl) || photoUrl == null) {
            simpleDraweeView.setImageURI(Uri.parse("res:///2131231015"));
        } else {
            DraweeController avatarController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(photoUrl)
                            .setAutoPlayAnimations(true)
                            .build();
            simpleDraweeView.setController(avatarController);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.enter_my_room:
                // Nothing has loaded yet, so there is no room to enter.
                if(liveRoomManage == null)
                    return;
                // The own-room anchor takes the session user's idx, while the managed-room branch
                // takes the room owner's idx from the response.
                User user = UserSession.getInstance().getUser();
                Anchor anchor = new Anchor();
                anchor.setUserIdx(user.getIdx());
                anchor.setRoomId(liveRoomManage.getMyRoom().getRoomId());
                anchor.setServerId(liveRoomManage.getMyRoom().getServerId());
                anchor.setBigPic(liveRoomManage.getMyRoom().getPhoto());
                anchor.setAnchorName(liveRoomManage.getMyRoom().getNickname());
                // Both entry paths mark the anchor as live manager before RoomActivity receives
                // it.
                anchor.setLiveManager(true);
                startActivity(RoomActivity.createIntent(this, anchor));
                break;

            case R.id.enter_my_room_manager:
                if(liveRoomManage == null)
                    return;
                anchor = new Anchor();
                anchor.setRoomId(liveRoomManage.getMyManageRoom().getRoomId());
                anchor.setServerId(liveRoomManage.getMyManageRoom().getServerId());
                anchor.setUserIdx(liveRoomManage.getMyManageRoom().getUserIdx());
                anchor.setBigPic(liveRoomManage.getMyManageRoom().getPhoto());
                anchor.setAnchorName(liveRoomManage.getMyManageRoom().getNickname());
                anchor.setLiveManager(true);
                startActivity(RoomActivity.createIntent(this, anchor));
                break;

            case R.id.setting_manager:
                startActivity(new Intent(this, SettingManagerActivity.class));
                break;

            case R.id.fuck_you:
                // Both ids must be non-zero, which happens only after a response that included a
                // managed room. The result arrives later through onEvent.
                if(managedUserIdx != 0 && managedRoomId != 0){
                    BaseSocket.getInstance().dismissManager(managedUserIdx, managedRoomId);
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Runs on the main thread, so it can show a Toast and change visibility. On success the
     * managed-room row is hidden; on failure the server's message is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDismiss event) {
        if(event.isSuccess()){
            Toast.makeText(this, R.string.fuck_success, Toast.LENGTH_SHORT).show();
            myRoomManagerLayout.setVisibility(View.GONE);
        }else{
            Toast.makeText(this, event.getErrMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so events posted after onStop are not delivered
        // here.
        EventBus.getDefault().unregister(this);
    }
}
