/*
 * Lists the users the current user has blocked and lets each be unblocked from the list. The list
 * reloads on every onResume and on pull-to-refresh. The activity owns the blockedUsers list and
 * shares it with the adapter; every change edits it in place and is followed by
 * notifyDataSetChanged. The empty view and the RecyclerView are switched so that only one of them
 * shows.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.model.BlockLiveUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.adapter.BlockLiveUserAdapter;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import okhttp3.Call;

public class BlockLiveUserActivity extends BaseActivity implements BlockLiveUserAdapter.OnUnblockListener {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private RecyclerView contentList;
    private BlockLiveUserAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be edited in place rather than
     * reassigned.
     */
    private List<BlockLiveUser> blockedUsers;

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.blocked_live_user);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_block_live_user);

        blockedUsers = new ArrayList<>();
        adapter = new BlockLiveUserAdapter(this, blockedUsers);
        adapter.setOnUnblockListener(this);

        refreshLayout = findViewById(R.id.swipeBlockRefreshLayout);
        emptyView = findViewById(R.id.no_data);
        contentList = findViewById(R.id.content_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contentList.setLayoutManager(layoutManager);
        contentList.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        contentList.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        // A pull shows the spinner and reloads; loadBlockedUsers stops it in both of its
        // callbacks.
        refreshLayout.setOnRefreshListener(this::refreshList);

        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean enable = false;
                // Refresh is allowed only when the first item is at position 0 and its top edge is
                // at 0, i.e. the list is scrolled fully up; with no children, refresh is disabled.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
    }

    private void refreshList() {
        refreshLayout.setRefreshing(true);
        loadBlockedUsers();
    }

    /**
     * Reloads each time the screen returns, so changes made elsewhere appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBlockedUsers();
    }

    private void loadBlockedUsers() {
        User self = UserSession.getInstance().getUser();
        if (null == self) return;

        ApiRequest request = new ApiRequest("https://api.example/Black/BlackUserInfoList");
        request.putParam("useridx", self.getIdx());
        request.putParam("type", 0);
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int retNum, String retMsg) {
                // Code 100 with a body replaces the whole list with the parsed entries.
                if (retNum == 100 && !TextUtils.isEmpty(retMsg)) {
                    ArrayList<BlockLiveUser> temp = JsonUtils.fromJsonList(retMsg, BlockLiveUser[].class);
                    emptyView.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);
                    blockedUsers.clear();
                    blockedUsers.addAll(temp);
                } else if (retNum == 106) {
                    //106 => no data.
                    emptyView.setVisibility(View.VISIBLE);
                    // Code 106 shows the empty view but leaves the list contents as they were; any
                    // other code changes neither view.
                    contentList.setVisibility(View.GONE);
                }
                // Always runs after a response, so the adapter and spinner stay in step whatever
                // the code.
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // On a network failure the empty view is shown and the existing list is kept.
                emptyView.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onUnblock(BlockLiveUser blockLiveUser, int position) {
        User userThis = UserSession.getInstance().getUser();
        final ApiRequest request = new ApiRequest("https://api.example/Black/CancelBlack");
        // fuseridx is the current user and tuseridx the user to unblock; type 0 matches the list
        // request.
        request.putParam("fuseridx", userThis.getIdx());
        request.putParam("tuseridx", blockLiveUser.getUserIdx());
        request.putParam("type", 0);

        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int retNum, String retMsg) {
                // Only the first entry with a matching userIdx is removed, and only on code 100.
                if (retNum == 100 && blockedUsers != null && blockedUsers.size() > 0) {
                    for (int i = 0; i < blockedUsers.size(); i++) {
                        if (blockedUsers.get(i).getUserIdx() == blockLiveUser.getUserIdx()) {
                            blockedUsers.remove(i);
                            break;
                        }
                    }
                }
                // Views are switched on the remaining count even when the unblock failed.
                if (blockedUsers.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                // Success and failure toasts depend only on the response code.
                ToastUtil.showToast(retNum == 100 ? R.string.unblock_success : R.string.unblock_failed);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                refreshLayout.setRefreshing(false);
                // On a network failure the list is left unchanged and the exception message is
                // shown.
                ToastUtil.showToast(e.getMessage());
            }
        });
    }
}
