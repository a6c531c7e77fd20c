/*
 * Lists the accounts the signed-in user has blocked and lets each one be unblocked. The list is
 * fetched from the server on every resume and on pull-to-refresh, and it is redrawn through one
 * shared list that the adapter was built with. Tapping unblock in a row calls back into onUnblock,
 * which sends a cancel request and drops the matching row only when the server answers with code
 * 100. Pull-to-refresh is enabled only while the list sits at its very top, so a downward swipe in
 * the middle of the list scrolls instead of reloading.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.BlockLiveUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.adapter.BlockWatchUserAdapter;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import okhttp3.Call;

/**
 * ================================================
 * blocked watch user page
 * <p/>
 */
public class BlockWatchUserActivity extends BaseActivity implements BlockWatchUserAdapter.OnUnblockListener {

    private LinearLayout emptyView;
    private BlockWatchUserAdapter adapter;
    /**
     * This one instance is handed to the adapter in initContent and afterwards only changed in
     * place (clear, addAll, remove), never reassigned, so later changes reach the screen through
     * notifyDataSetChanged.
     */
    private List<BlockLiveUser> users;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public String getTitleText() {
        return getString(R.string.blocked_watch_user);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_block_watch_user);
        users = new ArrayList<>();
        adapter = new BlockWatchUserAdapter(this, users);
        // Registers this activity as the unblock handler, so onUnblock receives the row's user and
        // position.
        adapter.setOnUnblockListener(this);

        refreshLayout = findViewById(R.id.swipeBlockRefreshLayout);
        emptyView = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.content_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The divider takes its direction from the layout manager, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(this::refreshList);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Starts false, so an empty list with no child views also disables the refresh
                // gesture.
                boolean scrollTop = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition() == 0;
                    // Both checks are needed; for example, if item 0 is visible but scrolled so
                    // its top is at -20 px, scrollTop stays false and refreshing stays off.
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() == 0;
                    scrollTop = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(scrollTop);
            }
        });
    }

    private void refreshList() {
        // The spinner is shown before the request; the success and failure callbacks of
        // loadBlockedUsers both turn it off.
        refreshLayout.setRefreshing(true);
        loadBlockedUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume also runs after creation, this call covers the first load as well as
        // every return to the screen.
        loadBlockedUsers();
    }

    private void loadBlockedUsers() {
        User user = UserSession.getInstance().getUser();
        // Without a session user no request is sent and the list stays as it is.
        if (user == null) return;
        ApiRequest request = new ApiRequest("https://home.stream.example/Black/BlackUserInfoList");
        request.putParam("useridx", user.getIdx());
        request.putParam("type", 1);
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                // Code 100 with a non-empty body replaces the list, code 106 shows the empty view,
                // and any other code leaves both the rows and the visibility unchanged while still
                // stopping the spinner.
                if (code == 100 && !TextUtils.isEmpty(data)) {
                    List<BlockLiveUser> blockLiveUsers = JsonUtils.fromJsonList(data, BlockLiveUser[].class);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Clearing first makes each load a full replacement, so rows from an earlier
                    // load are not doubled.
                    users.clear();
                    users.addAll(blockLiveUsers);
                } else if (code == 106) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                // A failed request hides the list without clearing it, so the old rows come back
                // if a later load succeeds.
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onUnblock(BlockLiveUser user, int position) {
        User lv_user = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://home.stream.example/Black/CancelBlack");
        // fuseridx is the signed-in user and tuseridx is the user in the tapped row; type 1
        // matches the value used when the list is loaded.
        request.putParam("fuseridx", lv_user.getIdx());
        request.putParam("tuseridx", user.getUserIdx());
        request.putParam("type", 1);
        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                if (code == 100) {
                    // A row is removed only on code 100, by looking up the user passed in from the
                    // adapter when the unblock was requested.
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getUserIdx() == user.getUserIdx()) {
                                users.remove(i);
                                break;
                            }
                        }
                    }
                }

                // Visibility is recomputed from the list size after every response, whatever the
                // code; for example, removing the last row leaves size 0 and shows the empty view.
                if (users.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                // Only code 100 counts as success; every other code shows the failure text even
                // though the list was left unchanged.
                ToastUtil.showToast(code == 100 ? R.string.unblock_success : R.string.unblock_failed);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                // A network failure shows the exception message and leaves the list and visibility
                // as they were.
                refreshLayout.setRefreshing(false);
                ToastUtil.showToast(e.getMessage());
            }
        });
    }

    @Override
    public boolean useToolbar() {
        return true;
    }


}
