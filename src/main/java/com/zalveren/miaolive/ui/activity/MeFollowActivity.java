/*
 * Lists the accounts the signed-in user follows, with pull-to-refresh and a follow toggle on each
 * row. loadFollows always requests page 1 and replaces both the visible list and FollowCache's set
 * of followed ids, so the cache matches the last fetched page. Toggling a row calls the server,
 * then updates FollowCache, the socket, the row and a follow count posted through EventBus.
 */
package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FollowMe;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditFollow;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.ui.adapter.MeFollowFansAdapter;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的关注 页面
 */

public class MeFollowActivity extends BaseActivity implements MeFollowFansAdapter.OnFollowClickListener {

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 暂无数据
     */
    private LinearLayout noDataLayout;
    /**
     * 关注列表
     */
    private RecyclerView contentList;

    /**
     * The adapter holds this list by reference, so it is refilled in place rather than replaced.
     */
    private List<Fans> followList;
    private MeFollowFansAdapter adapter;

    @Override
    public String getTitleText() {
        return getString(R.string.follow);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_me_follow);

        followList = new ArrayList<>();
        // Uses the same adapter class as the fans screen, built with false instead of true.
        adapter = new MeFollowFansAdapter(getSupportFragmentManager(), followList, false);
        adapter.setOnFollowClickListener(this);
        refreshLayout = findViewById(R.id.swipeFollowRefreshLayout);
        noDataLayout = findViewById(R.id.no_data);

        contentList = findViewById(R.id.content_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contentList.setLayoutManager(layoutManager);
        contentList.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        contentList.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Refresh always reloads page 1; this screen has no load-more, so only the first
                // page is ever shown.
                loadFollows(1);
            }
        });

        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same rule as the fans screen: refresh is possible only when the first row sits
                // fully at the top.
                boolean topRowVisible = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean zeroVisibility = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    boolean zeroTop = recyclerView.getChildAt(0).getTop() == 0;
                    topRowVisible = zeroVisibility && zeroTop;
                }
                refreshLayout.setEnabled(topRowVisible);
            }
        });
        loadFollows(1);

    }

    private void loadFollows(final int page) {
        final User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().getAllFriendsList(user.getIdx(), page, new HttpCallback<FollowMe>() {
            @Override
            protected void onSuccess(int code, FollowMe followMe) {
                if (code == 100 && followMe != null) {
                    List<Fans> ls = followMe.getList();
                    noDataLayout.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);
                    // The list is cleared before adding, so a refresh never duplicates rows.
                    followList.clear();
                    followList.addAll(ls);
                    adapter.notifyDataSetChanged();

                    // The ids from the fetched list replace the cache's whole followed set, so any
                    // id not on this page is dropped.
                    Set<Integer> followedSet = new HashSet<>();
                    for (Fans fans : ls) {
                        followedSet.add(fans.getUserIdx());
                    }
                    FollowCache.getInstance().setFollowedIds(followedSet);


                } else if (code == 106) {
                    // Code 106 shows the empty state here, so the cache is emptied to match.
                    FollowCache.getInstance().clear();
                    noDataLayout.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                }
                // Runs for every code, so the spinner does not stay on after a response.
                refreshLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public void onFollowClick(final int state, final int userIdx, final int position) {
        final User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().setFollowing
                (user.getIdx(), userIdx, state > 0 ? 2 : 1, new ResponseCallback<Response>(new JsonResponseParser()) {

                    @Override
                    public void onSuccess(Response response) {

                        if (response.getCode() == 100) {
                            if (state > 0) {
                                FollowCache.getInstance().removeFollow(userIdx);
                            } else {
                                FollowCache.getInstance().addFollow(userIdx);
                            }
                            BaseSocket.getInstance().attentionUser(userIdx, state <= 0);
                            followList.get(position).setEachFans(state > 0 ? 0 : 100);
                            adapter.notifyDataSetChanged();

                            EventEditFollow editFollow = new EventEditFollow();
                            // The count starts from the session user's followNum and is not
                            // written back here; the new value reaches other screens only through
                            // the EventEditFollow post. Example: 5 plus a follow gives 6, while 0
                            // plus an unfollow stays 0.
                            int followNum = user.getFollowNum();
                            if (state > 0) {
                                // Kept at zero or above, so an unfollow never posts a negative
                                // count.
                                if (followNum > 0)
                                    followNum--;
                                else
                                    followNum = 0;
                            } else {
                                followNum++;
                            }
                            editFollow.setNum(followNum);
                            EventBus.getDefault().post(editFollow);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Stops a refresh spinner that may still be showing when the follow
                        // request fails.
                        refreshLayout.setRefreshing(false);
                        super.onError(t);
                    }
                });

    }

    @Override
    public boolean useToolbar() {
        return true;
    }

}
