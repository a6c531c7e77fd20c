/*
 * Lists the users who follow the signed-in user, page by page, with pull-to-refresh at the top,
 * load-more at the bottom and a follow toggle on each row. pageIndex is the next page to request
 * and pageCount is the page total reported by the server. The refresh listener, the load-more
 * listener and loadFans all read or write these, and nextPage moves pageIndex forward only after a
 * successful load. The guard list is fetched separately and handed to the shared adapter, and each
 * follow change updates FollowCache, the socket and the row's flag.
 */
package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.callback.RecyclerScrollListener;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FansMe;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditFans;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.ui.adapter.MeFollowFansAdapter;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的粉丝页面
 */
public class MeFansActivity extends BaseActivity implements View.OnClickListener, MeFollowFansAdapter.OnFollowClickListener {

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 暂无数据
     */
    private LinearLayout noDataLayout;
    /**
     * 粉丝列表
     */
    private LoadMoreRecyclerView contentList;
    /**
     * A tip banner that can be closed; its hidden state is saved under "fans_tip".
     */
    private RelativeLayout fansTipLayout;

    /**
     * The adapter holds this same list, so any change must be followed by notifyDataSetChanged.
     */
    private List<Fans> fansList;
    private List<Guard> guardList;
    private MeFollowFansAdapter adapter;

    /**
     * The next page to request, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * The upper bound taken from the server's counts; load-more stops once pageIndex goes past it.
     */
    private int pageCount = 1;

    @Override
    public String getTitleText() {
        return getString(R.string.fans);

    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_me_fans);

        fansList = new ArrayList<>();
        setTitle(R.string.fans);
        // The adapter keeps a reference to fansList, so clearing and refilling the list in
        // loadFans updates the rows. This screen passes true where MeFollowActivity passes false.
        adapter = new MeFollowFansAdapter(getSupportFragmentManager(), fansList, true);
        adapter.setOnFollowClickListener(this);
        refreshLayout = findViewById(R.id.swipeFansRefreshLayout);
        noDataLayout = findViewById(R.id.no_data);

        fansTipLayout = findViewById(R.id.rl_fans_tip);
        // Defaults to true, so the tip shows until the close button saves false. The close
        // listener is attached only when the tip is shown.
        if (SharedPrefs.getBoolean(this, "fans_tip", true)) {
            fansTipLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_tip_close).setOnClickListener(this);
        }

        contentList = findViewById(R.id.content_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contentList.setLayoutManager(layoutManager);
        contentList.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        contentList.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page so the success handler clears the list instead of
                // appending to it.
                pageIndex = 1;
                refreshLayout.setRefreshing(true);
                loadFans(pageIndex);
            }
        });

        contentList.setOnLoadMoreListener(new RecyclerScrollListener() {
            @Override
            public void onScrollStart() {
                // Example: with counts 3, successful loads move pageIndex 1→2→3→4, and at 4 no
                // further request is sent.
                if (pageIndex <= pageCount) {
                    contentList.setLoading(true);
                    loadFans(pageIndex);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only when item 0 is the first visible item and its
                // top edge is at 0. Otherwise a downward drag in the middle of the list scrolls
                // instead of refreshing.
                boolean topRowVisible = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean zeroVisibility = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    boolean zeroTop = recyclerView.getChildAt(0).getTop() == 0;
                    topRowVisible = zeroVisibility && zeroTop;
                }
                refreshLayout.setEnabled(topRowVisible);
            }
        });

        // Both requests go out together, and their callbacks may arrive in either order because
        // guards and fans are set on the adapter separately.
        loadGuards();
        loadFans(pageIndex);

    }

    /**
     * 加载粉丝列表
     */
    private void loadFans(final int page) {
        User user = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://home.streamapp.example/Fans/getMyFansList");
        // userIdx and operid both carry the signed-in user's idx, and the request is sent through
        // postEncrypted.
        request.putParam("userIdx", user.getIdx());
        request.putParam("operid", user.getIdx());
        request.putParam("page", page);
        HttpUtil.postEncrypted(request, new HttpCallback<FansMe>() {
            @Override
            protected void onSuccess(int code, FansMe fansMe) {
                if (code == 100 && fansMe != null) {

                    // Updated on every page, so the load-more limit follows the server's latest
                    // count.
                    pageCount = fansMe.getCounts();
                    noDataLayout.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);

                    // The total follower count is posted to EventBus for any subscriber to
                    // EventEditFans.
                    EventEditFans editFans = new EventEditFans();
                    editFans.setNum(fansMe.getTotalNum());
                    EventBus.getDefault().post(editFans);

                    // Page 1 replaces the list; later pages are appended.
                    if (page == 1) {
                        fansList.clear();
                    }
                    fansList.addAll(fansMe.getList());
                    adapter.notifyDataSetChanged();
                    nextPage();
                } else if (code == 106) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                    fansTipLayout.setVisibility(View.GONE);
                }
                // The loading and refresh indicators are cleared for every code, including codes
                // that neither branch handles.
                contentList.setLoading(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载守护列表
     */
    private void loadGuards() {
        User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().getMyWard(String.valueOf(user.getIdx()), new HttpCallback<String>() {

            @Override
            protected void onSuccess(int code, String result) {

                // Any code other than 100 clears the guards by passing null to the adapter.
                if (code == 100) {
                    guardList = JsonUtils.fromJsonList(result, Guard[].class);
                } else {
                    guardList = null;
                }
                adapter.setGuards(guardList);
            }

        });

    }

    private void nextPage() {
        pageIndex++;
    }

    @Override
    public void onFollowClick(int state, final int userIdx, final int position) {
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

                            // The boolean is true when the user has just followed.
                            BaseSocket.getInstance().attentionUser(userIdx, state <= 0);
                            // The row flag becomes 0 after an unfollow and 100 after a follow.
                            // position must still point to the same row, because the list is not
                            // reloaded here.
                            fansList.get(position).setEachFans(state > 0 ? 0 : 100);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed follow request also stops any load-more or refresh spinner
                        // before the base handler runs.
                        contentList.setLoading(false);
                        refreshLayout.setRefreshing(false);
                        super.onError(t);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_tip_close:
                // Saving false keeps the tip hidden on later visits.
                SharedPrefs.putBoolean(this, "fans_tip", false);
                fansTipLayout.setVisibility(View.GONE);
                break;

            default:
                break;

        }

    }

    @Override
    public boolean useToolbar() {
        return true;
    }


}
