/*
 * Shows one home-page tab of live anchors: a paged list of anchors with sponsored rows mixed in, a
 * top area that holds either a two-stream video preview or an image banner, a row or grid of
 * category tabs, and a button that opens a rewarded-ad popup. onCreate starts two request chains.
 * The recommended-anchor request chooses between the video preview and the banner, then loads the
 * tabs, whose layout depends on that choice. The hot-ads request stores the ads, then
 * showAdvertisements either fills the list with ads alone or calls loadAnchors, which inserts
 * those ads into the first page. The anchors list is shared with the adapter and changed in place;
 * page and totalPages drive paging, and the large/small mode is changed through an EventBus event
 * and kept in a preference.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.AdVideoHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.AdVideoInfo;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.Hot;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventLargeMode;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.third.banner.ImageBannerHolder;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SameListActivity;
import com.zalveren.miaolive.ui.adapter.AnchorListAdapter;
import com.zalveren.miaolive.ui.adapter.HomeClassAdapter;
import com.zalveren.miaolive.ui.view.AdWatchPopupWindow;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.HomeAnchorView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is passed as the listener to the banner (onItemClick) and to the tab adapter
 * (onTabClick).
 */
public class HotFragment extends Fragment implements OnItemClickListener, HomeClassAdapter.OnTabClickListener {

    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    public static int REFRESH_INTERVAL = 30 * 1000;

    @BindView(R.id.HomeFragment_adBanner)
    ConvenientBanner adBanner;
    @BindView(R.id.ad_bannerViewPage)
    RelativeLayout adBannerViewPage;
    /**
     * Null until showNoData first inflates the ViewStub; hideNoData checks for null for that
     * reason.
     */
    private ConstraintLayout noDataLayout;
    private HomeClassAdapter classAdapter;
    @BindView(R.id.ll_video1)
    HomeAnchorView homeAnchorView1;
    @BindView(R.id.ll_video2)
    HomeAnchorView homeAnchorView2;
    @BindView(R.id.ll_video_content)
    ConstraintLayout llVideoContent;
    /**
     * True means one column of large cards and false means a two-column grid; the first value
     * comes from the "large_mode" preference, which defaults to true.
     */
    private boolean largeMode;
    /**
     * Read from the arguments. When true, the mode switch, tab list and watch-ad button are
     * hidden, the recommended video block is not requested, and the banner is loaded directly.
     */
    private boolean secondary;
    @BindView(R.id.bigAndSmallModeRl)
    RelativeLayout rlSwitchMode;
    @BindView(R.id.Hot_watchAds)
    TextView tvWatchAd;
    @BindView(R.id.bigAndSmallModeIv)
    ImageView ivSwitchMode;
    @BindView(R.id.hot_content_list)
    StickyRecyclerView rlAnchorLayout;
    @BindView(R.id.swipeHotRefreshLayout)
    SwipeRefreshLayout slRefreshLayout;
    @BindView(R.id.HomeFragment_hotTabRecycleView)
    RecyclerView rlTypeList;
    @BindView(R.id.stickyLayout)
    StickyLayout stickyLayout;

    /**
     * This list is owned by anchorAdapter and is only changed in place, with a
     * notifyDataSetChanged after each change. It holds real anchors and also ad rows wrapped in
     * Anchor objects.
     */
    private ArrayList<Anchor> anchors;
    private AnchorListAdapter anchorAdapter;
    private GridLayoutManager gridManager;
    private FragmentActivity activity;
    private HomeTab tabInfo;
    private List<AdInfo> adInfos = new ArrayList<>();
    /**
     * advertisements are inserted into the first page of a normal list; onlyAdvertisements become
     * the whole list when onlyAd is set.
     */
    private List<Advertisement> advertisements, onlyAdvertisements;
    /**
     * Defaults to 1 unless tabInfo supplies an id; it is sent as "type" for anchors and "tabid"
     * for ads and banners.
     */
    private int tabId = 1;
    /**
     * The next page to request. It is reset to 1 by refresh and by the long-stay check in
     * onResume, and it only advances after a page that returned rows.
     */
    private int page = 1;
    /**
     * Set from each anchor response; onLoadMore stops requesting once page exceeds it.
     */
    private int totalPages = 1;
    private List<HomeTab> tabs = new ArrayList<>();
    private List<Anchor> recommendAnchors = new ArrayList<>();
    /**
     * When true the list shows only ads, loadAnchors is not reached through showAdvertisements,
     * and load-more does nothing.
     */
    private boolean onlyAd = false;
    /**
     * Set true whenever the scroll state changes to 0 (idle).
     */
    private boolean atTop = true;
    private AdWatchPopupWindow adWatchPopup;
    View rootView;
    /**
     * Set true once a non-empty recommended list arrives. loadTabs uses it to choose a single
     * horizontal row of five tabs instead of a five-column grid of up to ten.
     */
    private boolean hasVideoAnchors = false;
    /**
     * Parsed from the same response as recommendAnchors but with stream URLs blanked. It is used
     * for opening rooms, while recommendAnchors keeps the URLs for the preview.
     */
    private List<Anchor> videoAnchors = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onEvent to EventLargeMode; onDestroy unregisters, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);
        largeMode = SharedPrefs.getBoolean(getActivity(), "large_mode", true);
        anchors = new ArrayList<>();

        // getArguments() is null when the fragment was created without a Bundle, so this fragment
        // must always be given arguments.
        tabInfo = (HomeTab) getArguments().getSerializable("tabInfo");
        if (tabInfo != null)
            tabId = tabInfo.getTabid();
        secondary = getArguments().getBoolean("secondary");
        onlyAd = getArguments().getBoolean("onlyAd");

        // A fresh instance gets its adapter here. On a restored instance this branch is skipped
        // and the null check below creates it; either way the adapter wraps the anchors list just
        // created.
        if (savedInstanceState == null) {
            anchorAdapter = new AnchorListAdapter(anchors, getActivity(), largeMode);
        }

        if (anchorAdapter == null)
            anchorAdapter = new AnchorListAdapter(anchors, getActivity(), largeMode);

        // Runs before any list loading so that a pending splash ad opens its room or page right
        // away.
        handleSplashAd();

        // The recommended-anchor callback later decides between the banner and the video block and
        // triggers loadTabs. loadHotAds leads on to the first anchor page.
        loadRecommendAnchors();
        loadHotAds();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment's view must be. ButterKnife
        // then binds the @BindView fields and the @OnClick handler.
        rootView = inflater.inflate(R.layout.home_hot_fragment_new, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws. The stored activity is the
        // context for the tab adapter and is cleared again in onDetach.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The icon shows the mode a tap switches to: large mode shows home_small, small mode shows
        // home_large.
        ivSwitchMode.setBackgroundDrawable(getResources().getDrawable(largeMode ? R.drawable.home_small : R.drawable.home_large));
        // A view holds only one click listener, so this replaces the @OnClick binding made in
        // onCreateView for this view. Both paths toggle the mode and post the same event.
        ivSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                largeMode = !largeMode;
                // The layout is not changed here; onEvent receives this event, saves the
                // preference and calls setLargeMode.
                EventBus.getDefault().post(new EventLargeMode(largeMode));
            }
        });

        // One span in large mode and two in small mode; setLargeMode later changes the span count
        // on this same manager.
        gridManager = new GridLayoutManager(getActivity(), largeMode ? 1 : 2);

        rlAnchorLayout.setLayoutManager(gridManager);
        rlAnchorLayout.setAdapter(anchorAdapter);


        slRefreshLayout.setColorSchemeResources(R.color.color_primary);
        slRefreshLayout.setOnRefreshListener(this::onRefresh);
        rlAnchorLayout.setOnLoadMoreListener(this::onLoadMore);

        // The scroll callbacks come from StickyLayout, which wraps the list, and drive both
        // pull-to-refresh and the mode switch.
        stickyLayout.setScrollListener(new StickyLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state, so the switch reappears when scrolling
                // stops, except in secondary mode.
                atTop = newState == 0;

                if (newState == 0) {
                    rlSwitchMode.setVisibility(secondary ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dy) {
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // The cast works for the grid because GridLayoutManager extends
                    // LinearLayoutManager.
                    boolean isFirstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    // Pull-to-refresh is allowed only when item 0 is the first visible item and
                    // its top is not scrolled above the list. For example, a first child top of
                    // -12 disables it, and 0 enables it.
                    boolean isTopOfFirstItemVisible = recyclerView.getChildAt(0).getTop() >= 0;
                    enable = isFirstItemVisible && isTopOfFirstItemVisible;
                }
                slRefreshLayout.setEnabled(enable);
                // A negative dy hides the switch and zero or positive shows it; secondary mode
                // keeps it hidden.
                rlSwitchMode.setVisibility(secondary ? View.GONE : (dy < 0 ? View.GONE : View.VISIBLE));
            }
        });

        if (secondary) {
            rlSwitchMode.setVisibility(View.GONE);
            rlTypeList.setVisibility(View.GONE);
            tvWatchAd.setVisibility(View.GONE);
        }
        // The banner shadow is shown only on the primary tab.
        adBanner.setIsShowShadow(!secondary);
        adBanner.setOnItemClickListener(this);

        // Rewarded-ad info is fetched only on the primary tab, matching the hidden watch button in
        // secondary mode.
        if (!secondary)
            loadAdVideo();
    }

    /**
     * Pull-to-refresh handler: it reloads everything through refresh and records an analytics
     * event.
     */
    private void onRefresh() {
        refresh();
        MobclickAgent.onEvent(getActivity(), "Home_Draw");
    }

    /**
     * Example: with totalPages 3, page becomes 4 after page 3 loads, so the next call shows the
     * "already at bottom" toast instead of requesting.
     */
    private boolean onLoadMore() {
        if (!onlyAd) {
            if (page > totalPages) {
                ToastUtil.showToast(R.string.already_bottom);
            } else {
                loadAnchors(page);
            }
        }

        return false;
    }

    /**
     * The anchor list is not requested directly here. page is reset, then loadHotAds ends in
     * showAdvertisements, which calls loadAnchors(1), and that clears and rebuilds the list.
     */
    public void refresh() {
        page = 1;
        // The spinner is stopped by showAdvertisements in ad-only mode or by the loadAnchors
        // callback.
        slRefreshLayout.setRefreshing(true);

        loadRecommendAnchors();

        if (!secondary)
            loadAdVideo();
        loadHotAds();
    }

    /**
     * Codes other than 100, and errors, are turned into empty ad lists so that showAdvertisements
     * always runs. The anchor list then still loads, just without ads.
     */
    private void loadHotAds() {
        requestHotListAds(new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                if (code == 100) {
                    if (onlyAd)
                        onlyAdvertisements = JsonUtils.fromJsonList(data, Advertisement[].class);
                    else
                        advertisements = JsonUtils.fromJsonList(data, Advertisement[].class);
                } else {
                    if (onlyAd)
                        onlyAdvertisements = new ArrayList<>();
                    else
                        advertisements = new ArrayList<>();
                }
                showAdvertisements();
            }

            @Override
            protected void onError(String error, Exception e) {
                super.onError(error, e);
                if (onlyAd)
                    onlyAdvertisements = new ArrayList<>();
                else
                    advertisements = new ArrayList<>();
                showAdvertisements();
            }
        });
    }

    /**
     * In ad-only mode this builds the whole list from ads. Otherwise it loads the anchor page,
     * which is page 1 after onCreate or refresh.
     */
    private void showAdvertisements() {
        if (onlyAd) {
            slRefreshLayout.setRefreshing(false);

            if (onlyAdvertisements == null || onlyAdvertisements.size() == 0) {
                showNoData();
            } else {
                hideNoData();
                // Clearing first keeps a refresh from appending a second copy of every ad row.
                if (anchors != null && anchors.size() > 0)
                    anchors.clear();
                // Each ad is wrapped in its own Anchor so the adapter can draw it as a list row.
                for (int i = 0; i < onlyAdvertisements.size(); i++) {
                    Anchor anchor = new Anchor();
                    anchor.setAdvertisement(onlyAdvertisements.get(i));
                    anchors.add(anchor);
                }
                anchorAdapter.notifyDataSetChanged();
            }
        } else
            loadAnchors(page);
    }

    /**
     * A ViewStub can be inflated only once and is removed from the layout when it is, so the
     * inflated layout is cached and reused on later calls.
     */
    private void showNoData() {
        if (noDataLayout == null) {
            ViewStub vsNoData = rootView.findViewById(R.id.HotFragment_vsNoData);
            if (vsNoData != null)
                noDataLayout = (ConstraintLayout) vsNoData.inflate();
        }

        // The list is hidden while the empty view shows; hideNoData reverses both visibilities.
        rlAnchorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoData() {
        if (noDataLayout != null)
            noDataLayout.setVisibility(View.GONE);

        rlAnchorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ads can be turned off globally by loadAdVideo when the watch count is -1; the button
        // stays hidden from then on.
        if (!AdVideoHolder.getInstance().isAdEnabled())
            tvWatchAd.setVisibility(View.GONE);

        // Resumes the two-stream preview, which onPause stopped.
        updateVideoPlayback(true);

        if (!onlyAd) {
            long now = System.currentTimeMillis();
            long lastTime = SharedPrefs.getLong(getActivity(), "enter_room_time", 0L);

            //直播间停留了2分钟
            if (lastTime != 0 && (now - lastTime) > 2 * 60 * 1000) {
                page = 1;
                loadAnchors(page);
            }
        }
        // adInfos becomes null in onDestroy, hence the null check. The cut time is multiplied by
        // 1000, as if in seconds, so a cut time of 5 becomes 5000.
        if (adBanner != null && !adBanner.isTurning() && adInfos != null && adInfos.size() > 0) {
            adBanner.startTurning(adInfos.get(0).getCutTime() * 1000);
        }

    }

    /**
     * Bound by ButterKnife in onCreateView. For the mode icon, the listener set in onViewCreated
     * replaces this binding.
     */
    @OnClick({R.id.Hot_watchAds, R.id.bigAndSmallModeIv, R.id.ll_video1, R.id.ll_video2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Hot_watchAds:
                MobclickAgent.onEvent(getContext(), "Home_Watch_Ad");
                // No info means loadAdVideo has not yet succeeded. isAdShown is set while that
                // request is pending, so either case shows a toast instead of the popup.
                if (AdVideoHolder.getInstance().getAdVideoInfo() == null) {
                    ToastUtil.showToast(R.string.ad_video_load_fail);
                    return;
                }
                if (AdVideoHolder.getInstance().isAdShown()) {
                    ToastUtil.showToast(R.string.ad_video_loading);
                    return;
                }
                // The popup is created once and then refreshed with the latest ad info on each
                // later tap.
                if (adWatchPopup == null) {
                    adWatchPopup = new AdWatchPopupWindow(getActivity(), AdVideoHolder.getInstance().getAdVideoInfo());
                } else {
                    adWatchPopup.updateAdInfo(AdVideoHolder.getInstance().getAdVideoInfo());
                }
                adWatchPopup.showDimmed(getActivity());
                break;
            case R.id.bigAndSmallModeIv:
                largeMode = !largeMode;
                EventBus.getDefault().post(new EventLargeMode(largeMode));
                break;
            case R.id.ll_video1:
                // Indexes 0 and 1 match the two preview views and the first two entries of
                // videoAnchors.
                openVideoRoom(0);
                break;
            case R.id.ll_video2:
                openVideoRoom(1);
                break;
            default:
                break;
        }
    }

    /**
     * devtype is "3" for the ad-only list and "1" for a mixed list; tabid selects which tab's ads
     * are returned.
     */
    private void requestHotListAds(Callback httpCallback) {
        ApiRequest apiRequest = new ApiRequest("https://api.videohub.example/living/GetHotListAds");
        apiRequest.putParam("devtype", onlyAd ? "3" : "1");
        apiRequest.putParam("version", "1.2.3");
        apiRequest.putParam("tabid", tabId);
        HttpUtil.postForm(apiRequest, httpCallback);
    }

    /**
     * Setting the same adapter again makes RecyclerView drop its current views, so every row is
     * rebuilt at the new size.
     */
    public void setLargeMode(boolean large) {
        largeMode = large;
        anchorAdapter.setLarge(largeMode);
        gridManager.setSpanCount(largeMode ? 1 : 2);

        rlAnchorLayout.setAdapter(anchorAdapter);
    }

    /**
     * position indexes adInfos, which is the same list given to the banner pages.
     */
    @Override
    public void onItemClick(int position) {
        AdInfo adInfo = adInfos.get(position);

        String webPageUrl = adInfo.getLink();
        int roomId = adInfo.getRoomId();
        User userInfo = UserSession.getInstance().getUser();
        // With no logged-in user, neither the click report nor any navigation happens.
        if (userInfo == null) return;
        ApiClient.getInstance().reportClick("0", adInfo.getId() + "", userInfo.getIdx() + "", null);

        Analytics.get(getActivity()).add("bannerId", String.valueOf(adInfo.getId())).add("bannerType", String.valueOf(adInfo.getType())).track("Home_Banner");

        // A non-zero room id opens that room, using an Anchor built from the ad. Null text fields
        // become "" and a non-empty stream URL is converted through toRtmpUrl.
        if (roomId != 0) {
            Anchor anchor = new Anchor();
            anchor.setRoomId(roomId);
            anchor.setUserIdx(adInfo.getUserIdx());
            anchor.setServerId(adInfo.getServerId());
            anchor.setAnchorName(adInfo.getName() == null ? "" : adInfo.getName());

            anchor.setBigPic(adInfo.getBigPic() == null ? "" : adInfo.getBigPic());
            anchor.setSmallPic(adInfo.getSmallPic() == null ? "" : adInfo.getSmallPic());
            if(TextUtils.isEmpty(adInfo.getFlv())){
                anchor.setFlv("");
            }else {
                anchor.setFlv(TextUtil.toRtmpUrl(adInfo.getFlv()));
            }
            anchor.setArea(adInfo.getGps() != null ? adInfo.getGps() : "");

            getActivity().startActivity(RoomActivity.createIntent(getActivity(), anchor));

        } else if (!TextUtils.isEmpty(webPageUrl)) {
            // A per-user token is appended to the link; position + 1 gives a 1-based banner slot,
            // so the first banner sends 1.
            webPageUrl += TextUtil.buildAdToken(userInfo.getIdx(), userInfo.getPassword(), position + 1);
            Navigator.openWebPage(getActivity(), "web_ad", adInfos.get(position).getTitle(), webPageUrl);
        }
    }

    @Override
    public void onTabClick(View view, HomeTab tabInfo) {
        Analytics.get(getActivity())
                .add("tabId", String.valueOf(tabInfo.getTabid()))
                .add("tabName", tabInfo.getTabName())
                .track("Home_Menu");

        // Types 0 and 1 open the tab's list screen. Type 2 opens the tab URL when it is not empty,
        // and any other type does nothing.
        int tabType = tabInfo.getTabType();
        if (tabType == 0 || tabType == 1) {
            Intent sameIntent = new Intent(getActivity(), SameListActivity.class);
            // The cast needs HomeTab to implement Parcelable, or a ClassCastException is thrown.
            sameIntent.putExtra("data", (Parcelable) tabInfo);

            getActivity().startActivity(sameIntent);
        } else if (tabType == 2) {
            String url = tabInfo.getTabUrl();
            if (!TextUtils.isEmpty(url))
                Navigator.openWebPage(getContext(), "web_ad", tabInfo.getTabName(), url);
        }
    }

    /**
     * A failed request is ignored and tabs stays empty. The next recommended-anchor callback then
     * calls loadTabs again, since it only does so while tabs is empty.
     */
    public void loadTabs() {
        ApiRequest tabRequest = new ApiRequest("https://api.videohub.example/Room/GetHotTab");
        tabRequest.putParam("devicetype", "android");
        tabRequest.putParam("version", "1.2.3");
        HttpUtil.postForm(tabRequest, new HttpCallback<String>() {
            @Override
            protected void onError(String error, Exception e) {

            }

            @Override
            protected void onSuccess(int code, String data) {
                if (code == 100) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Cleared before parsing, so an empty tab list returns with no tabs shown.
                        tabs.clear();

                        List<HomeTab> tabList = JsonUtils.fromJsonList(jsonObject.getString("tabList"), HomeTab[].class);
                        if (tabList.size() < 1)
                            return;
                        // Tabs with ids 100, 1 and 8 are removed, and i-- re-checks the element
                        // that shifted into the removed slot. For example, ids [1,3,8,5] become
                        // [3,5].
                        for (int i = 0; i < tabList.size(); i++) {
                            if (100 == tabList.get(i).getTabid()) {
                                tabList.remove(tabList.get(i));
                                i--;
                            } else if (1 == tabList.get(i).getTabid()) {
                                tabList.remove(tabList.get(i));
                                i--;
                            } else if (8 == tabList.get(i).getTabid()) {
                                tabList.remove(tabList.get(i));
                                i--;
                            }
                        }

                        // With the video block the tabs fit one row of five, and without it two
                        // rows of five, so more tabs than that are cut down to fit with a "more"
                        // entry.
                        boolean needRightMore = false, needLeftMore = false;

                        if (hasVideoAnchors) {
                            // Example: 7 tabs with the video block shown put "more" at index 4, so
                            // the row holds the first four tabs and then "more".
                            if (tabList.size() > 5) needLeftMore = true;
                        } else {
                            if (tabList.size() > 10) needRightMore = true;
                        }

                        if (needLeftMore || needRightMore) {
                            Resources r = getActivity().getResources();
                            HomeTab moreTab = new HomeTab();
                            // Id 50 with type 1 sends a tap on "more" to the list screen through
                            // onTabClick.
                            moreTab.setTabid(50);
                            moreTab.setTabType(1);
                            moreTab.setTabName(getActivity().getString(R.string.tab_more));
                            // An android.resource URI built from the drawable's package, type and
                            // entry names, so the tab image can load the local icon like a remote
                            // one.
                            moreTab.setTabImg("android.resource://" + r.getResourcePackageName(R.drawable.tab_more)
                                    + '/' + r.getResourceTypeName(R.drawable.tab_more) + '/' + r.getResourceEntryName(R.drawable.tab_more));

                            if (needLeftMore) {
                                tabList.add(4, moreTab);
                                for (int i = 0; i < 5; i++)
                                    tabs.add(tabList.get(i));
                            }
                            if (needRightMore) {
                                tabList.add(9, moreTab);
                                // two rows of five, ending with the "more" tab
                                for (int i = 0; i < 10; i++)
                                    tabs.add(tabList.get(i));
                            }
                        } else {
                            // When there are few enough tabs, all of them are shown with no "more"
                            // entry.
                            tabs.addAll(tabList);
                        }


                        // Uses the activity stored in onAttach as the adapter's context.
                        classAdapter = new HomeClassAdapter(activity, tabs, HotFragment.this);

                        RecyclerView.LayoutManager layoutManager;
                        // A five-column grid without the video block; a horizontal single row
                        // beside it.
                        if (!hasVideoAnchors) {
                            layoutManager = new GridLayoutManager(AppHolder.getInstance(), 5);
                        } else {
                            layoutManager = new LinearLayoutManager(getActivity());
                            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                        }

                        rlTypeList.setLayoutManager(layoutManager);
                        rlTypeList.setAdapter(classAdapter);


                    } catch (JSONException e) {
                        // A malformed response leaves tabs cleared, so the next recommended-anchor
                        // callback retries loadTabs.
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Hides the watch button while it fetches the user's rewarded-video info, then shows it again
     * or turns ads off, based on the reply.
     */
    public void loadAdVideo() {
        if (!AdVideoHolder.getInstance().isAdEnabled()) {
            tvWatchAd.setVisibility(View.GONE);
            return;
        }
        User userInfo = UserSession.getInstance().getUser();
        // With no logged-in user the request is skipped and the button keeps its current
        // visibility.
        if (userInfo == null) return;

        // Marks a request as pending, so a tap during loading shows the loading toast in onClick.
        AdVideoHolder.getInstance().setAdShown(true);
        tvWatchAd.setVisibility(View.GONE);
        ApiClient.getInstance().getVideoWatchList(userInfo.getIdx(), new HttpCallback<AdVideoInfo>() {
            @Override
            public void onSuccess(int code, AdVideoInfo videoInfo) {
                if (code == 100) {
                    AdVideoHolder.getInstance().setAdVideoInfo(videoInfo);
                    // A watch count of -1 turns ads off in the shared holder, which also keeps the
                    // button hidden in later onResume calls.
                    if (videoInfo.getWcount() == -1) {
                        tvWatchAd.setVisibility(View.GONE);
                        AdVideoHolder.getInstance().setAdEnabled(false);
                    } else {
                        tvWatchAd.setVisibility(View.VISIBLE);
                    }
                    AdVideoHolder.getInstance().setAdShown(false);
                }
            }
        });
    }

    /**
     * Requests one page of anchors for this tab; the user id is added only when someone is logged
     * in.
     */
    private void loadAnchors(final int pageNum) {
        User userInfo = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://api.videohub.example/Room/GetHotLive_v2");
        request.putParam("type", tabId);
        if (userInfo != null) {
            request.putParam("useridx", userInfo.getIdx());
        }
        request.putParam("apiversion", "1");
        request.putParam("page", pageNum);
        request.putParam("version", "1.2.3");

        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onError(String error, Exception e) {
                slRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onSuccess(int code, String data) {
                // Page 1 replaces the list; any later page is appended.
                boolean isPageFirst = (pageNum == 1);
                if (code == 100) {
                    hideNoData();
                    // The payload arrives AES-encrypted and Base64-encoded. A null or empty result
                    // skips the update, but the spinner still stops below.
                    data = AesCipher.decryptBase64(data, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (data != null && !"".equals(data)) {
                        Hot hot = JsonUtils.fromJson(data, Hot.class);
                        totalPages = hot.getTotalPage();
                        if (isPageFirst) {
                            // Clearing before filterDuplicates means the first page is never
                            // filtered against old rows.
                            anchors.clear();
                        }

                        if (hot.getList().size() != 0) {
                            // Ads are inserted only into page 1, after the anchors, so their
                            // positions count from the top of the list.
                            anchors.addAll(filterDuplicates(hot.getList()));
                            if (isPageFirst)
                                insertAdvertisements(advertisements, anchors);
                            anchorAdapter.notifyDataSetChanged();
                            // The page only advances when rows arrived, so an empty later page can
                            // be requested again.
                            incrementPage();
                        } else if (isPageFirst) {
                            anchorAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (code == 106) {
                    // Code 106 is handled as an empty result: page 1 clears the list, and every
                    // page shows the empty view.
                    if (isPageFirst) {
                        anchors.clear();
                        anchorAdapter.notifyDataSetChanged();
                    }
                    showNoData();
                }
                // Runs for every success code, so the spinner stops even for unexpected codes.
                slRefreshLayout.setRefreshing(false);
            }

        });
    }

    /**
     * The first ad's loop status picks the mode. Status 0 places each ad at its own 1-based
     * position, 1 repeats ads at a fixed interval, and any other value inserts nothing.
     */
    private void insertAdvertisements(List<Advertisement> advertisements, List<Anchor> anchors) {
        //检查是否有广告
        if (advertisements == null || advertisements.size() == 0)
            return;
        if (anchors == null)
            return;

        int value = advertisements.get(0).getLoopStatus();
        if (value == 0) {
            int index = 0;
            for (Advertisement advertisement : advertisements) {
                // index counts ads already placed, so positions refer to anchors only. Example:
                // ads at positions 3 and 6 land at indexes 2 and 6, with B before the sixth
                // anchor.
                int position = index + advertisement.getPosition() - 1;
                // A position beyond the list is skipped and does not advance index.
                if (position > anchors.size() - 1) continue;
                // An ad is never placed onto an existing ad row, but index still advances.
                if (!anchors.get(position).isAdvertisement()) {
                    Anchor anchor = new Anchor();
                    anchor.setAdvertisement(advertisement);
                    anchors.add(position, anchor);
                }
                index++;
            }
        } else if (value == 1) {
            // The interval comes from the first ad's position. Example: 20 anchors with interval 5
            // gives 4 passes at positions 5, 11 and 17, and the fourth pass (23) is past the end
            // and skipped.
            int interval = advertisements.get(0).getPosition();
            int loopTime = anchors.size() / interval;
            Random random = new Random();
            int index = 0;
            for (int i = 0; i < loopTime; i++) {
                int position = (i + 1) * interval + index;
                if (position > anchors.size() - 1) continue;
                if (!anchors.get(position).isAdvertisement()) {
                    // Each slot gets an ad chosen at random from the list, so the same ad can
                    // appear more than once.
                    Advertisement advertisement = advertisements.get(random.nextInt(advertisements.size()));
                    Anchor anchor = new Anchor();
                    anchor.setAdvertisement(advertisement);
                    anchors.add(position, anchor);
                }
                index++;
            }
        }

    }


    private void incrementPage() {
        page++;
    }

    /**
     * Public entry point for callers to return the sticky header to its starting state; it does
     * nothing before the view is bound.
     */
    public void resetSticky() {
        if (stickyLayout != null) {
            stickyLayout.reset();
        }
    }

    /**
     * Removes from newAnchors, and returns, every anchor whose user index already appears in
     * anchors. It iterates a copy so the removals do not disturb the loop.
     */
    private List<Anchor> filterDuplicates(List<Anchor> newAnchors) {
        List<Anchor> filterList = new ArrayList<>();
        filterList.addAll(newAnchors);

        // With an empty current list the input is returned unchanged.
        if (anchors.size() == 0)
            return newAnchors;

        for (Anchor newAnchor : filterList) {
            for (Anchor oldAnchor : anchors) {
                if (newAnchor.getUserIdx() == oldAnchor.getUserIdx())
                    newAnchors.remove(newAnchor);
            }
        }

        return newAnchors;
    }

    /**
     * In secondary mode this goes straight to the banner; otherwise the recommended list decides
     * between the video block and the banner.
     */
    private void loadRecommendAnchors() {
        if (!secondary) {
            ApiRequest request = new ApiRequest("https://api.videohub.example/room/RecommendVjList");
            HttpUtil.postForm(request, new HttpCallback<String>() {
                @Override
                protected void onSuccess(int code, String data) {
                    if (code == 100) {
                        data = AesCipher.decryptBase64(data, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                        recommendAnchors.clear();
                        videoAnchors.clear();
                        // The same payload is parsed twice into separate objects, so blanking
                        // stream URLs in videoAnchors leaves those in recommendAnchors intact.
                        recommendAnchors = JsonUtils.fromJsonList(data, Anchor[].class);
                        videoAnchors = JsonUtils.fromJsonList(data, Anchor[].class);

                        if (videoAnchors != null && videoAnchors.size() > 0) {
                            for (Anchor anchor : videoAnchors) {
                                anchor.setFlv("");
                            }
                        }
                        // An empty list with code 100 leaves hasVideoAnchors and both views as
                        // they were, and no banner is loaded.
                        if (recommendAnchors != null && recommendAnchors.size() > 0) {
                            hasVideoAnchors = true;
                            adBannerViewPage.setVisibility(View.GONE);
                            llVideoContent.setVisibility(View.VISIBLE);
                            updateVideoPlayback(true);
                            // The adapter also receives the recommended anchors as its follow
                            // list.
                            anchorAdapter.setFollowList(recommendAnchors);
                        }
                    } else {
                        hasVideoAnchors = false;
                        recommendAnchors.clear();
                        llVideoContent.setVisibility(View.GONE);
                        // A banner is requested only when none is cached; otherwise the earlier
                        // banner is shown again.
                        if (adInfos == null || adInfos.size() == 0)
                            loadBannerAds();
                        else adBannerViewPage.setVisibility(View.VISIBLE);
                    }

                    // Tabs load only after hasVideoAnchors is settled, because it decides the tab
                    // layout; they load once while tabs is empty.
                    if (tabs.size() == 0 && !secondary) loadTabs();
                }

                @Override
                protected void onError(String error, Exception e) {
                    super.onError(error, e);
                    hasVideoAnchors = false;
                    recommendAnchors.clear();
                    llVideoContent.setVisibility(View.GONE);
                    if (adInfos == null || adInfos.size() == 0)
                        loadBannerAds();
                    else adBannerViewPage.setVisibility(View.VISIBLE);
                    if (tabs.size() == 0 && !secondary) loadTabs();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (HotFragment.this.getActivity() == null) return;
                    HotFragment.this.getActivity().runOnUiThread(() -> {
                        hasVideoAnchors = false;
                        recommendAnchors.clear();
                        llVideoContent.setVisibility(View.GONE);
                        if (adInfos == null || adInfos.size() == 0)
                            loadBannerAds();
                        else adBannerViewPage.setVisibility(View.VISIBLE);
                        if (tabs.size() == 0 && !secondary) loadTabs();
                    });
                }
            });
        } else {
            loadBannerAds();
        }
    }

    /**
     * Loads the image banner for this tab and starts its auto-scroll. An empty result or an error
     * hides the banner area.
     */
    private void loadBannerAds() {
        ApiRequest request = new ApiRequest("https://api.videohub.example/Living/GetAD");
        request.putParam("tabid", tabId);
        HttpUtil.postForm(request, new HttpCallback<List<AdInfo>>() {
            @Override
            protected void onSuccess(int code, List<AdInfo> data) {
                if (code == 100) {
                    if (ListUtils.isEmpty(data)) {
                        adBannerViewPage.setVisibility(View.GONE);
                    } else {
                        adInfos = data;
                        if (adInfos != null && adInfos.size() > 0) {
                            adBannerViewPage.setVisibility(View.VISIBLE);
                            // The banner and the video block share the top area, so showing the
                            // banner hides the video.
                            llVideoContent.setVisibility(View.GONE);

                            // Each page is drawn by a new ImageBannerHolder; the two drawables are
                            // the normal and selected indicator dots.
                            adBanner.setPages(() -> createHolder(), adInfos)
                                    .setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);

                            if (adInfos != null)
                                adBanner.startTurning(adInfos.get(0).getCutTime() * 1000);
                        }
                    }
                } else {
                    adBannerViewPage.setVisibility(View.GONE);
                }
            }

            private ImageBannerHolder createHolder() {
                return new ImageBannerHolder<>();
            }

            @Override
            protected void onError(String error, Exception e) {
                super.onError(error, e);
                adBannerViewPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Consumes a splash ad left on the Application. It is cleared before navigating, so it is
     * handled at most once.
     */
    private void handleSplashAd() {
        if (getActivity() == null) {
            return;
        }

        AppHolder appHolder = (AppHolder) getActivity().getApplication();
        SplashAd splashAd = appHolder.getSplashAd();
        if (splashAd == null) {
            return;
        }

        String webPageUrl = splashAd.getLink();
        int roomId = splashAd.getRoomId();
        appHolder.setSplashAd(null);

        if (roomId != 0) {
            Anchor anchor = new Anchor();
            anchor.setRoomId(roomId);
            // The user index is stored as text and parsed here; Integer.valueOf throws
            // NumberFormatException on non-numeric text.
            anchor.setUserIdx(Integer.valueOf(splashAd.getUserIdx()));
            anchor.setServerId(splashAd.getServerId());

            getActivity().startActivity(RoomActivity.createIntent(getActivity(), anchor));

        } else if (ListUtils.isNotEmpty(webPageUrl)) {

            Navigator.openWebPage(getActivity(), "web_ad", splashAd.getTitle(), webPageUrl);
        }
    }

    /**
     * The banner stops turning while the fragment is stopped; onResume restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adBanner != null) {
            adBanner.stopTurning();
        }
    }

    /**
     * Stops both preview streams; onResume starts them again through updateVideoPlayback.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateVideoPlayback(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting these to null is why onResume and the recommended-anchor callbacks check adInfos
        // for null.
        if (advertisements != null) {
            advertisements.clear();
            advertisements = null;
        }
        if (adInfos != null) {
            adInfos.clear();
            adInfos = null;
        }

        EventBus.getDefault().unregister(this);

    }

    /**
     * Every registered HotFragment receives this event on the main thread, so all tabs switch mode
     * together, and the choice is saved for the next onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLargeMode event) {
        largeMode = event.isLargeMode();
        ivSwitchMode.setBackgroundDrawable(getResources().getDrawable(largeMode ? R.drawable.home_small : R.drawable.home_large));

        SharedPrefs.putBoolean(getActivity(), "large_mode", largeMode);

        setLargeMode(largeMode);
    }

    /**
     * true asks to start the preview and false stops both streams. Both return early unless the
     * fragment is added and the video block is visible.
     */
    public void updateVideoPlayback(boolean requestTrue) {
        if (!isAdded()) return;

        if (llVideoContent.getVisibility() != View.VISIBLE) return;

        boolean isVisible = llVideoContent.getVisibility() == View.VISIBLE;
        if (requestTrue) {
            // Playback starts only when this fragment is resumed, visible to the user, and not
            // inside a hidden parent.
            boolean isParentHidden = getParentFragment() != null && getParentFragment().isHidden();

            if (!isResumed() || isParentHidden || !getUserVisibleHint()) return;

            // If either view is not playing, both streams are restarted.
            if (!homeAnchorView1.isPlaying() || !homeAnchorView2.isPlaying()) startVideoPlayback();
        } else if (isVisible) {
            homeAnchorView1.stop();
            homeAnchorView2.stop();
        }
    }

    /**
     * Plays the first two recommended anchors as video-only streams, with each anchor's big
     * picture passed along.
     */
    private void startVideoPlayback() {
        if (secondary) return;

        // At least two recommended anchors are needed; with fewer, the block is hidden.
        if (recommendAnchors == null || recommendAnchors.size() <= 1) {
            llVideoContent.setVisibility(View.GONE);
            return;
        }
        llVideoContent.setVisibility(View.VISIBLE);
        String flv1 = TextUtil.toRtmpUrl(recommendAnchors.get(0).getFlv()) + "?only-video=1";
        String flv2 = TextUtil.toRtmpUrl(recommendAnchors.get(1).getFlv()) + "?only-video=1";
        homeAnchorView1.play(flv1, recommendAnchors.get(0).getBigPic());
        homeAnchorView2.play(flv2, recommendAnchors.get(1).getBigPic());
    }

    /**
     * Opens the room for one of the two preview anchors. The room gets a follow list with the
     * video anchors first, then the current list, so 2 video anchors and 20 rows give 22 entries.
     */
    private void openVideoRoom(int index) {
        if (videoAnchors == null || videoAnchors.size() <= 1) return;

        List<Anchor> followList = new ArrayList<>();
        followList.addAll(anchors);
        followList.addAll(0, videoAnchors);

        Anchor anchor = videoAnchors.get(index);
        Intent intent = RoomActivity.createIntent(getActivity(), anchor);
        // followList is an ArrayList, so this cast holds.
        intent.putParcelableArrayListExtra("follow_list", (ArrayList<? extends Parcelable>) followList);
        startActivity(intent);
    }

    /**
     * Called when show or hide transactions change this fragment's visibility; it resumes or stops
     * the preview to match.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        updateVideoPlayback(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVideoPlayback(isVisibleToUser);
    }
}
