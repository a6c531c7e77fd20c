/*
 * Shows the home screen's ad banner above a five-column grid of category tabs, loading both from
 * the server when the view is created and again on pull-to-refresh. loadAds fills adInfos and
 * starts the banner's auto-scroll, while loadHotTabs refills homeTabs and attaches a new adapter
 * on each successful load. Banner taps go to onItemClick, which opens login, a live room or a web
 * page depending on the ad, and tab taps go to onTabClick, which hands the tab to the host
 * activity. The banner stops turning in onStop and restarts in onResume using the first ad's
 * interval.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.third.banner.ImageBannerHolder;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SameListActivity;
import com.zalveren.miaolive.ui.adapter.HomeClassAdapter;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabListFragment extends Fragment implements OnItemClickListener, HomeClassAdapter.OnTabClickListener {
    /**
     * These views are set by ButterKnife.bind in onCreateView and cleared by the binding's unbind,
     * so they are usable only between those two calls.
     */
    @BindView(R.id.HomeFragment_adBanner)
    ConvenientBanner adBanner;
    @BindView(R.id.swipeHotRefreshLayout)
    SwipeRefreshLayout slRefreshLayout;
    @BindView(R.id.stickyLayout)
    StickyLayout stickyLayout;
    @BindView(R.id.home_tab_list)
    StickyRecyclerView rlTabLayout;
    private HomeClassAdapter adapter;
    /**
     * Holds the ads currently in the banner. Each successful load replaces it with a new list,
     * onItemClick indexes it by banner position, and onDestroy empties it and sets it to null.
     */
    private List<AdInfo> adInfos = new ArrayList<>();
    /**
     * Backs the grid adapter. A successful tab load clears it and fills it again.
     */
    private List<HomeTab> homeTabs = new ArrayList<>();
    /**
     * Sent as the tabid parameter of the ad request. No code in this class reassigns it.
     */
    private int tabId = 1;
    View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.home_tab_list_fragment,container,false);
        // Binding must happen here, before onViewCreated touches any of the annotated view fields.
        ButterKnife.bind(this,rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adBanner.setOnItemClickListener(this);
        adBanner.setIsShowShadow(true);
        slRefreshLayout.setColorSchemeResources(R.color.color_primary);
        slRefreshLayout.setOnRefreshListener(this::onRefresh);
        // The two requests run independently. Only the ad request's callbacks stop the refresh
        // spinner.
        loadAds();
        loadHotTabs();
    }

    private void onRefresh() {
        refreshAll();
    }
    /**
     * Shows the spinner and reruns both loads. Pull-to-refresh reaches this through onRefresh.
     */
    public void refreshAll(){
        slRefreshLayout.setRefreshing(true);
        loadAds();
        loadHotTabs();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll restarts only when the banner is idle and has ads. The first ad's cutTime is
        // multiplied by 1000, so a cutTime of 5 gives startTurning(5000).
        if (adBanner != null && !adBanner.isTurning()) {
            if (adInfos != null && adInfos.size() > 0) {
                adBanner.startTurning(adInfos.get(0).getCutTime() * 1000);
            }
        }

    }

    private void loadAds() {
        ApiRequest request = new ApiRequest("https://api.streaming.example/Living/GetAD");
        request.putParam("tabid", tabId);
        HttpUtil.send(request, new HttpCallback<List<AdInfo>>() {
            @Override
            protected void onSuccess(int code, List<AdInfo> adInfoList) {
                // 100 is the success code. Any other code keeps the current ads and only stops the
                // spinner.
                if (code == 100) {
                    // An empty or missing list also keeps the previous ads on screen.
                    if (ListUtils.isEmpty(adInfoList)) {
                        slRefreshLayout.setRefreshing(false);
                        return;
                    }
                    adInfos = adInfoList;

                    if (adInfos.size() > 0) {
                        // Each ad becomes a page built by ImageBannerHolder. The two drawables are
                        // the unselected and selected indicator dots.
                        adBanner.setPages(ImageBannerHolder::new, adInfos)
                                .setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected}).setPageIndicatorAlign(ConvenientBanner.Alignment.ALIGN_PARENT_LEFT);
                        if (adInfos != null) {
                            // The first ad's cutTime sets the interval for the whole banner.
                            adBanner.startTurning(adInfos.get(0).getCutTime() * 1000);
                        }
                    }

                }
                slRefreshLayout.setRefreshing(false);

            }

            @Override
            protected void onError(String errorMsg, Exception e) {
                super.onError(errorMsg, e);
                // A failed request only stops the spinner, so the old banner stays visible.
                slRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Auto-scroll stops while the fragment is not visible, and onResume restarts it.
        if (adBanner != null)
            adBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adInfos != null) {
            adInfos.clear();
            adInfos = null;
        }
    }




    @Override
    public void onItemClick(int position) {

        AdInfo adInfo = adInfos.get(position);
        String link = adInfo.getLink();
        int roomId = adInfo.getRoomId();
        int type = adInfo.getType();
        final User user = UserSession.getInstance().getUser();
        // The click is reported to the server only when a user is signed in. The analytics event
        // below is sent in every case.
        if (user != null) ApiClient.getInstance().reportClick("0", adInfo.getId() + "", user.getIdx() + "", null);

        Map<String, String> maps = new HashMap<>();
        // The id and name are joined with no separator, so id 12 with name Spring gives 12Spring.
        maps.put("bannerId", String.valueOf(adInfo.getId()) + adInfo.getName());// ,说明：广告id，
        maps.put("bannerType", String.valueOf(adInfo.getType()));          //说明：广告类型
        MobclickAgent.onEvent(getActivity(), "Home_Banner", maps);
        if (type == 1) {
            Navigator.openLogin(getActivity());
        } else {
            if (roomId != 0) {
                Anchor anchor = new Anchor();
                anchor.setRoomId(roomId);
                anchor.setUserIdx(adInfo.getUserIdx());
                anchor.setServerId(adInfo.getServerId());
                // Missing names and picture URLs become empty strings, so the Anchor holds no null
                // text.
                anchor.setAnchorName(adInfo.getName() == null ? "" : adInfo.getName());
                anchor.setBigPic(adInfo.getBigPic() == null ? "" : adInfo.getBigPic());
                anchor.setSmallPic(adInfo.getSmallPic() == null ? "" : adInfo.getSmallPic());
                // A non-empty stream address is converted by TextUtil.toRtmpUrl, and an empty one
                // stays empty.
                if (TextUtils.isEmpty(adInfo.getFlv())) {
                    anchor.setFlv("");
                } else {
                    anchor.setFlv(TextUtil.toRtmpUrl(adInfo.getFlv()));
                }
                anchor.setArea(adInfo.getGps() != null ? adInfo.getGps() : "");
                getActivity().startActivity(RoomActivity.createIntent(getActivity(), anchor));
            } else {
                // The token below needs the user's idx and password, so the tap does nothing
                // without a link or a signed-in user.
                if (TextUtils.isEmpty(link) || user == null) return;
                // The token takes the 1-based banner slot, so a tap on the third banner passes 3.
                String url = link + TextUtil.buildAdToken(user.getIdx(), user.getPassword(), position + 1);
                Navigator.openWebPage(getActivity(), "web_ad", adInfos.get(position).getTitle(), url);
            }
        }
    }

    /**
     * Fetches the category tabs and rebuilds the grid, leaving out tabs whose tabid is 100 or 1. A
     * non-100 code or a network error leaves the grid as it was.
     */
    public void loadHotTabs() {
        ApiRequest volleyApi = new ApiRequest("https://api.streaming.example/Room/GetHotTab");
        volleyApi.putParam("devicetype", "android");
        volleyApi.putParam("bundleID", "mg.com.mlive.mliveapp");
        volleyApi.putParam("version", "1.2.3");
        HttpUtil.send(volleyApi, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String json) {
                if (code == 100) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // homeTabs is cleared before parsing. An empty tab list therefore returns
                        // with homeTabs emptied and no new adapter built.
                        homeTabs.clear();
                        List<HomeTab> tabList = JsonUtils.fromJsonList(jsonObject.getString("tabList"), HomeTab[].class);
                        if (tabList.size() < 1) return;
                        // Removing a tab shifts later tabs left, so i steps back to check the tab
                        // that moved into slot i. With tabids 1, 100, 7, both leading tabs are
                        // removed and 7 is kept.
                        for (int i = 0; i < tabList.size(); i++) {
                            if(100 == tabList.get(i).getTabid()){
                                tabList.remove(tabList.get(i));
                                i--;
                                continue;
                            }
                            if(1 == tabList.get(i).getTabid()){
                                tabList.remove(tabList.get(i));
                                i--;
                                continue;
                            }
                        }
                        homeTabs.addAll(tabList);
                        // Every successful load attaches a new adapter and a new five-column
                        // layout manager.
                        adapter = new HomeClassAdapter(getActivity(), homeTabs,  HomeTabListFragment.this);
                        GridLayoutManager layoutManager = new GridLayoutManager(AppHolder.getInstance(), 5);
                        rlTabLayout.setLayoutManager(layoutManager);
                        rlTabLayout.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onError(String errorMsg, Exception e) {

            }
        });
    }

    /**
     * Logs the tab to analytics, then asks the host to show it. The host activity must be a
     * SameListActivity, or the cast fails.
     */
    @Override
    public void onTabClick(View view, HomeTab homeTab) {
        //Report to Umeng
        Map<String, String> maps = new HashMap<>();
        maps.put("tabId", String.valueOf(homeTab.getTabid()));
        maps.put("tabName", homeTab.getTabName());              //说明：标题对应名称
        MobclickAgent.onEvent(getActivity(), "Home_Menu", maps);

        // The analytics event is sent even while detached. Showing the tab needs an attached
        // activity.
        if(getActivity() == null) return;
        ((SameListActivity)getActivity()).showTab(homeTab);

    }
}
