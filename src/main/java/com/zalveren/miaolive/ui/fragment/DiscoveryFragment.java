/*
 * Shows the discovery tab: a title for the app bar, five entry views that open a game center or
 * ranking web pages, and a paged list of activity items fetched over HTTP. onViewCreated binds the
 * views, gives the adapter the activities list, hooks up pull-to-refresh and load-more, then asks
 * for page 1. loadPage is the only code that fills that list and moves page forward. Refresh and
 * load-more both go through it and share page and totalPage with its response handler.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.model.ActiveData;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.adapter.DiscoveryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseHomeFragment {

    private Unbinder unbinder;
    @BindView(R.id.stickyLayout)
    StickyLayout stickyLayout;
    @BindView(R.id.swipeDiscoveryRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.content_list)
    StickyRecyclerView recyclerView;
    @BindView(R.id.rl_activity)
    RelativeLayout rlActivity;
    private DiscoveryAdapter adapter;
    /**
     * The same list instance is given to the adapter. loadPage clears it for page 1, appends later
     * pages, then notifies the adapter.
     */
    private List<ActiveData> activities;
    /**
     * Next page to request. It is reset to 1 on refresh and changes otherwise only after a page
     * parses.
     */
    private int page = 1;
    /**
     * Page count from the last parsed response; loadMore compares page against it.
     */
    private int totalPage = 1;


    /**
     * SCROLL with ENTER_ALWAYS lets the title scroll away with the content and come back on any
     * downward scroll, not only at the top. The size is read with getDimension and applied in
     * pixels because getDimension has already converted the value.
     */
    @Override
    protected void setupAppBar(AppBarLayout appBarLayout) {
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        TextView textView = new TextView(getActivity());
        textView.setText(R.string.home_discovery);
        textView.setPadding(0, 0, 0, DeviceUtils.dpToPx(getActivity(), 12.0f));
        textView.setGravity(Gravity.BOTTOM);
        textView.setTextColor(0xFF000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp18));
        appBarLayout.addView(textView, params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view must be a ViewGroup for this cast. Inflating with a non-null root attaches
        // the discovery layout to it.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_discovery, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every @BindView field used below stays null until this call sets it, so this must run
        // first.
        unbinder = ButterKnife.bind(this, view);

        activities = new ArrayList<>();
        adapter = new DiscoveryAdapter(getActivity(), activities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is not cleared here. loadPage clears it when the page 1 reply arrives,
                // so old items stay visible until then.
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadPage(page);
            }
        });
        recyclerView.setOnLoadMoreListener(() -> loadMore());

        stickyLayout.setOnScrollListener(new StickyLayout.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dy) {
                // Pull-to-refresh is enabled only at the very top: adapter item 0 is the first
                // visible item and its top edge is not above the list. With no children it stays
                // disabled. The cast relies on the LinearLayoutManager set above.
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() >= 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        loadPage(page);
    }

    /**
     * Example: with totalPage 3, after page 3 parses, page becomes 4. Since 4 > 3, the user gets
     * the already-bottom toast instead of a new request.
     */
    private boolean loadMore() {
        if (page > totalPage) {
            ToastUtil.showToast(R.string.already_bottom);
        } else {
            loadPage(page);
        }
        return false;
    }

    @OnClick({R.id.happy_game_layout, R.id.find_star_layout, R.id.find_anchor_layout,
            R.id.find_consumption_layout, R.id.find_family_layout})
    public void onClick(View view) {
        // Each entry logs a MobclickAgent event, then opens its target. The ranking entries pass
        // their rankType and a localized title to openRankPage.
        switch (view.getId()) {

            case R.id.happy_game_layout:
                MobclickAgent.onEvent(getActivity(), "Find_Game");
                //更多游戏
                Navigator.openGameCenter(getActivity());
                break;

            case R.id.find_family_layout:
                //家族排行
                MobclickAgent.onEvent(getActivity(), "Find_Family");
                openRankPage(3, getString(R.string.discovery_rank_family));
                break;

            case R.id.find_consumption_layout:
                //消费排行
                MobclickAgent.onEvent(getActivity(), "Find_Consume");
                openRankPage(1, getString(R.string.discovery_rank_consume));
                break;


            case R.id.find_star_layout:
                //明星排行
                String starTitle = getString(R.string.discovery_rank_star);
                MobclickAgent.onEvent(getActivity(), "Find_Starlist");
                openRankPage(0, starTitle);
                break;

            case R.id.find_anchor_layout:
                //主播排行
                String anchorTitle = getString(R.string.discovery_rank_anchor);
                MobclickAgent.onEvent(getActivity(), "Find_Anchorlist");
                openRankPage(2, anchorTitle);
                break;
        }

    }

    // 打开排行榜页面 type=0打开明星排行榜，1消费排行榜，2主播排行榜，3家族排行榜
    private void openRankPage(int rankType, String title) {
        // Type 0 has its own endpoint and sends no ranktype. Every other type uses totalRank and
        // is told apart by ranktype. Example: the family entry passes 3, which gives totalRank
        // with useridx, photo and ranktype=3.
        int useridx = UserSession.getInstance().getUser().getIdx();
        String photo = UserSession.getInstance().getUser().getPhoto();
        String domain = "https://home.example";
        String regex = rankType == 0 ? "/Rank/giftStarRank" : "/Rank/totalRank";
        ApiRequest apiRequest = new ApiRequest(domain + regex);
        apiRequest.putParam("useridx", useridx);
        apiRequest.putParam("photo", photo);
        if (rankType != 0) apiRequest.putParam("ranktype", rankType);
        Navigator.openWebPage(getActivity(), "web_ad", title, apiRequest.getFullUrl());
    }


    /**
     * Posts the page number as a form. Code 100 parses the page, appends it and shows the list,
     * and code 106 hides the activity block and the list. Any other code only stops the spinner.
     */
    private void loadPage(final int pageNum) {
        ApiRequest request = new ApiRequest("https://home.example/living/Active");
        request.putParam("page", pageNum);
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int requestCode, final String response) {
                // The response may arrive after the fragment has left its activity or lost its
                // view. Returning here skips every view update, including stopping the spinner.
                if (getActivity() == null || swipeRefreshLayout == null) return;
                switch (requestCode) {
                    case 100:
                        try {
                            // The list is cleared before parsing, so on a JSONException for page 1
                            // the data is gone and the adapter is notified in the catch. page does not
                            // advance, and the same page is asked for again.
                            if (pageNum == 1) {
                                activities.clear();
                            }

                            JSONObject jsonObject = new JSONObject(response);
                            // getInt and getString throw JSONException on a missing key, so
                            // totalPage can already be updated when reading activeList fails.
                            totalPage = jsonObject.getInt("totalPage");
                            ArrayList<ActiveData> activityies = JsonUtils.fromJsonList(jsonObject.getString("activeList"), ActiveData[].class);

                            activities.addAll(activityies);
                            adapter.notifyDataSetChanged();
                            rlActivity.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The new value is based on pageNum, not page. A page 1 reply
                            // therefore sets page to 2 even if page had moved further on.
                            page = pageNum + 1;
                        } catch (JSONException e) {
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                        break;
                    case 106:
                        rlActivity.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                }

                // This runs after both codes and after a parse failure.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound fields to null. The swipeRefreshLayout null check in loadPage's
        // callback relies on this when a reply comes back after the view is gone.
        unbinder.unbind();
    }
}
