/*
 * Lists the rooms where the current user holds an admin role and lets the user send a dismiss
 * request for one of them. initContent wires the RecyclerView to roomList and starts an HTTP form
 * post whose result fills the list or shows the empty layout. A long press on a row stores its
 * position, user idx and room idx, then opens the context menu; picking dismiss remembers that
 * room and sends the request over the socket. The answer arrives as an EventDismiss on the main
 * thread, which removes the remembered room, so EventBus is registered in onResume and
 * unregistered in onStop.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.model.LiveRoom;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.adapter.SettingManagerAdapter;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingManagerActivity extends BaseActivity implements SettingManagerAdapter.ManagerLongClickListener {

    private List<LiveRoom> roomList;
    private RecyclerView recyclerView;
    private SettingManagerAdapter adapter;
    private LinearLayout noResultLayout;
    /**
     * These three are set by onManagerLongClick and read by onContextItemSelected; they hold only
     * the most recent long press.
     */
    private int targetUserIdx;
    private int targetRoomIdx;
    private int selectedPosition;
    /**
     * Saved when the dismiss request is sent, so the EventDismiss handler removes this exact
     * object rather than whatever sits at a position later.
     */
    private LiveRoom dismissedRoom;

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.setting_manager);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_setting_manager);
        noResultLayout = findViewById(R.id.no_result_layout);
        roomList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new SettingManagerAdapter(roomList, this);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
        // Registering the RecyclerView lets showContextMenu in onManagerLongClick open the menu
        // built in onCreateContextMenu.
        registerForContextMenu(recyclerView);
        loadManagerRooms();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if one subscriber registers twice, so the check matters when onResume
        // runs again after a pause without an onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadManagerRooms() {
        User user = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://home.example/Room/GetMyRoomAdmin");
        request.putParam("useridx", String.valueOf(user.getIdx()));
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                // Only code 100 changes the screen; any other code leaves it as it was. An empty
                // body shows the no-result layout, otherwise the list is replaced rather than
                // appended to.
                if (code == 100) {
                    if (TextUtils.isEmpty(data)) {
                        noResultLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noResultLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        roomList.clear();
                        roomList.addAll(JsonUtils.fromJsonList(data, LiveRoom[].class));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onManagerLongClick(int position, int userIdx, int roomIdx) {
        selectedPosition = position;
        targetUserIdx = userIdx;
        targetRoomIdx = roomIdx;
        recyclerView.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.please_select_option);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.manager, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dismiss) {
            // Captured now, before the socket reply, because selectedPosition can change before
            // EventDismiss arrives.
            dismissedRoom = roomList.get(selectedPosition);
            BaseSocket.getInstance().dismissManager(targetUserIdx, targetRoomIdx);
        }
        return super.onContextItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDismiss event) {
        if (event.isSuccess()) {
            Toast.makeText(this, R.string.dismiss_success, Toast.LENGTH_SHORT).show();
            // Removes the room saved when the dismiss request was sent.
            if (roomList != null && roomList.size() > 0) {
                roomList.remove(dismissedRoom);
                adapter.notifyDataSetChanged();
                if (roomList.size() == 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

        } else {
            Toast.makeText(this, event.getErrMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onResume; while stopped, EventDismiss replies are not
        // delivered here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
