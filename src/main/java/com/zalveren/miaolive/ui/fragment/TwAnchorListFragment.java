/*
 * Shows a grid of live anchors for one home tab, with an image banner above it and advertisement
 * cards mixed into the grid, or, when the onlyAd argument is set, a grid made only of
 * advertisement cards. Loading starts in onViewCreated. The banner request runs on its own. The
 * advertisement request finishes by calling updateAnchorList, which in normal mode fetches the
 * anchors and splices the stored ads into them. The adapter holds anchorList itself, so every
 * loader changes that list in place and then notifies the adapter. followList mirrors anchorList
 * as Anchor objects and is handed to the room screen when a card is tapped.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.view.StickyLayout;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.TwAnchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.third.banner.ImageBannerHolder;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.adapter.TwAnchorListAdapter;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

import okhttp3.Callback;

/**
 * The fragment is its own banner listener and card listener; both are registered in onViewCreated.
 */
public class TwAnchorListFragment extends Fragment implements OnItemClickListener, TwAnchorListAdapter.AnchorClickListener {
    @BindView(R.id.HomeFragment_adBanner)
    ConvenientBanner adBanner;
    @BindView(R.id.swipeHotRefreshLayout)
    SwipeRefreshLayout slRefreshLayout;
    @BindView(R.id.stickyLayout)
    StickyLayout stickyLayout;
    @BindView(R.id.hot_content_list)
    RecyclerView rlAnchorLayout;

    private GridLayoutManager gridLayoutManager;
    private TwAnchorListAdapter anchorAdapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled but never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<TwAnchor> anchorList;
    private HomeTab homeTab;
    private List<AdInfo> bannerAds = new ArrayList<>();
    /**
     * Ads for onlyAd mode are kept apart from adList, which holds the ads spliced between anchors
     * in normal mode; loadAdvertisements fills one or the other depending on that flag.
     */
    private List<Advertisement> adOnlyList;
    private List<Advertisement> adList;
    /**
     * Rebuilt each time anchors load, in the same order as anchorList, and passed whole to
     * RoomActivity as follow_list.
     */
    private ArrayList<Anchor> followList = new ArrayList<>();
    private boolean onlyAd;//只显示广告数据

    private boolean secondary;//是否是整个页面的副列表

    /**
     * True while the grid is at rest; the scroll listener set in onViewCreated keeps it current.
     */
    private boolean listIdle = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the adapter is built, since both the adapter and the column count in
        // onViewCreated depend on it; a missing setting means one column.
        largeMode = SharedPrefs.getBoolean(getActivity(), "large_mode", true);
        anchorList = new ArrayList<>();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle; a missing tabInfo leaves tabId at 1.
        homeTab = (HomeTab) getArguments().getSerializable("tabInfo");
        onlyAd = getArguments().getBoolean("onlyAd");
        if (homeTab != null) {
            tabId = homeTab.getTabid();
        }

        secondary = getArguments().getBoolean("secondary");
        if (savedInstanceState == null) {
            anchorAdapter = new TwAnchorListAdapter(anchorList, getActivity(), largeMode);
        }
        // Whatever the saved state, an adapter exists after this block; one already present is
        // kept.
        if (anchorAdapter == null) {//防止为空时不再重新赋值
            anchorAdapter = new TwAnchorListAdapter(anchorList, getActivity(), largeMode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_tw_anchor_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Chooses the grid layout: true gives one column, false gives two.
     */
    private boolean largeMode;//一列时true，俩列时false
    View rootView;
    /**
     * Sent as the type of the anchor request and the tabid of the banner request.
     */
    private int tabId = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adBanner.setOnItemClickListener(this);
        adBanner.setIsShowShadow(!secondary);
        gridLayoutManager = new GridLayoutManager(getActivity(), largeMode ? 1 : 2);
        rlAnchorLayout.setLayoutManager(gridLayoutManager);
        rlAnchorLayout.setAdapter(anchorAdapter);
        anchorAdapter.setOnAnchorClickListener(this);
        slRefreshLayout.setColorSchemeResources(R.color.color_primary);
        slRefreshLayout.setOnRefreshListener(this::onRefresh);
        rlAnchorLayout.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });


        // Ads are requested before anchors because their callback calls updateAnchorList, so in
        // normal mode the anchor request starts only once adList is known and can be merged in.
        loadBanners();
        loadAdvertisements();
    }

    private void onRefresh() {
        refresh();
    }

    /**
     * In normal mode the ads are not fetched again; the anchors are reloaded and merged with
     * adList from the last ad load. The spinner turned on here is turned off by
     * loadOverseasAnchors, or by updateAnchorList in onlyAd mode.
     */
    public void refresh() {
        slRefreshLayout.setRefreshing(true);
        loadBanners();
        if (onlyAd) {
            loadAdvertisements();
        } else {
            updateAnchorList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!onlyAd) {
            // Anchors reload on return only when a room-entry time is stored and more than 1000 *
            // 60 * 2 = 120000 ms have passed since it; a stored 0 means no reload.
            long currentTime = System.currentTimeMillis();
            long time = SharedPrefs.getLong(getActivity(), "enter_room_time", 0);
            if (time != 0 && currentTime - time > 1000 * 60 * 2) {
                loadOverseasAnchors(tabId);
            }

        }
        // Restarts the banner that onStop halted, using the first banner's cutTime times 1000, so
        // 5 becomes 5000; an empty list leaves it still.
        if (adBanner != null && !adBanner.isTurning()&& bannerAds != null) {
            if (bannerAds.size()>0){
                adBanner.startTurning(bannerAds.get(0).getCutTime() * 1000);
            }

        }
    }

    /**
     * 加载广告
     */
    private void loadAdvertisements() {
        requestHotListAds(new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {
                // Only status 100 is parsed; any other status stores an empty list for the current
                // mode, so updateAnchorList still runs with a non-null list.
                if (statusCode == 100) {
                    if (onlyAd)
                        adOnlyList = JsonUtils.fromJsonList(response, Advertisement[].class);
                    else
                        adList = JsonUtils.fromJsonList(response, Advertisement[].class);
                } else {
                    if (onlyAd)
                        adOnlyList = new ArrayList<>();
                    else
                        adList = new ArrayList<>();
                }
                updateAnchorList();
            }

            @Override
            protected void onError(String response, Exception e) {
                super.onError(response, e);
                // The error path resets adList whatever the mode, then continues to
                // updateAnchorList as the success path does.
                adList = new ArrayList<>();
                updateAnchorList();
            }
        });
    }

    /**
     * 请求tab广告
     */
    private void requestHotListAds(Callback
            callback) {
        ApiRequest request = new ApiRequest("https://api.example/living/GetHotListAds");
        // The device type sent differs between onlyAd mode and normal mode, so each mode gets its
        // own ad set.
        request.putParam("devtype", onlyAd ? "3" : "1");
        request.putParam("version", "1.2.3");

        HttpUtil.postForm(request, callback);
    }

    /**
     * 请求海外主播
     *
     * @param tabId tab
     */
    private void loadOverseasAnchors(int tabId) {
        ApiRequest request = new ApiRequest("https://api.example/room/Get_OverseasInfo");
        request.putParam("type", tabId);
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {

                // Both lists are emptied before the status is checked, so a non-100 response
                // leaves an empty grid rather than the old cards.
                anchorList.clear();
                followList.clear();
                if (statusCode == 100) {
                    if (response != null && !"".equals(response)) {
                        anchorList.addAll(JsonUtils.fromJsonList(response, TwAnchor[].class));
                    }
                    // Ads are spliced in before followList is built, so followList holds one
                    // Anchor for every card, ads included, in the same order.
                    insertAdvertisements(adList, anchorList);

                    if (anchorList != null && anchorList.size() > 0) {
                        for (TwAnchor anchor : anchorList) {
                            followList.add(toAnchor(anchor));
                        }
                    }
                }
                // On error the spinner stops too, and the old cards stay.
                anchorAdapter.notifyDataSetChanged();
                slRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onError(String response, Exception e) {
                slRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void updateAnchorList() {
        // onlyAd mode never requests anchors: the grid becomes one wrapper TwAnchor per ad. With
        // no ads the method returns after stopping the spinner and keeps the current cards.
        if (onlyAd) {
            slRefreshLayout.setRefreshing(false);
            if (adOnlyList == null || adOnlyList.size() == 0) {
                return;
            }

            if (anchorList != null && anchorList.size() > 0) {
                anchorList.clear();
            }

            for (int i = 0; i < adOnlyList.size(); i++) {
                TwAnchor twAnchor = new TwAnchor();
                twAnchor.setAdvertisement(adOnlyList.get(i));
                anchorList.add(twAnchor);
            }
            anchorAdapter.notifyDataSetChanged();

        } else {
            loadOverseasAnchors(tabId);
        }
    }

    /**
     * 插入广告
     *
     * @param adList      广告
     * @param anchorList, 主播
     */
    private void insertAdvertisements(List<Advertisement> adList, List<TwAnchor> anchorList) {
        // Nothing is inserted without ads. Only the first ad's loopStatus picks the insertion mode
        // for all of them.
        if (adList == null || adList.size() == 0 || anchorList == null) {
            return;
        }


        int index = 0;
        int count = 0;
        int roomPos;
        // LoopStatus :0(默认):插入到指定的位置,如果超过卡片数量，则不显示
        // 1:每隔n个插入，平均插入，其中n指的是position
        int loopStatus = adList.get(0).getLoopStatus();
        Advertisement ad;
        if (loopStatus == 0) {
            for (Advertisement advertisement : adList) {
                // Mode 0 puts each ad at its own 1-based position, shifted by count for the ads
                // already placed. With positions 2 and 5 in six anchors, index is 1, then 5 - 1 +
                // 1 = 5. A slot that already holds an ad still raises count but is not filled; a
                // position past the end is skipped without raising it.
                index = advertisement.getPosition() - 1 + count;
                if (index> anchorList.size() - 1 ) {
                    continue;
                }
                if (anchorList.get(index).isAdvertisement()) {

                } else {
                    ad = advertisement;
                    TwAnchor twAnchor = new TwAnchor();
                    twAnchor.setAdvertisement(ad);
                    anchorList.add(index, twAnchor);
                }
                count++;
            }
        } else if (loopStatus == 1) {
            // Mode 1 places an ad every position-th slot. With position 3 and 10 anchors, total is
            // 3 and the slots are 3, 3*2+1 = 7 and 3*3+2 = 11, each shifted by the ads inserted so
            // far. index grows before the bounds check, so a skipped slot still moves the loop on.
            int total = anchorList.size() / adList.get(0).getPosition();
            Random random = new Random();
            while (index < total) {
                index++;
                roomPos = adList.get(0).getPosition() * index + count;

                if (roomPos > anchorList.size() - 1) {
                    continue;
                }

                if (anchorList.get(roomPos).isAdvertisement()) {
                } else {
                    // Each slot draws at random from all of adList, so the same ad can appear more
                    // than once.
                    ad = adList.get(random.nextInt(adList.size()));
                    TwAnchor twAnchor = new TwAnchor();
                    twAnchor.setAdvertisement(ad);
                    anchorList.add(roomPos, twAnchor);
                }
                count++;
            }
        }
    }

    /**
     * 请求轮播图
     */
    private void loadBanners() {
        //轮播图数据
        ApiRequest request = new ApiRequest("https://api.example/Living/GetAD");
        request.putParam("tabid", tabId);
        HttpUtil.postForm(request, new HttpCallback<List<AdInfo>>() {
            @Override
            protected void onSuccess(int statusCode, List<AdInfo> result) {
                if (statusCode == 100) {
                    // A null or empty result returns early and keeps the banner pages already
                    // shown.
                    if (ListUtils.isEmpty(result))
                        return;
                    bannerAds = result;
                    if (bannerAds.size()>0){
                        // The pages are built over bannerAds, and turning starts with the first
                        // banner's cutTime times 1000.
                        adBanner.setPages(() -> new ImageBannerHolder(),bannerAds)
                                .setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                                .setPageIndicatorAlign(ConvenientBanner.Alignment.ALIGN_PARENT_LEFT);
                        if (bannerAds!=null)
                        adBanner.startTurning(bannerAds.get(0).getCutTime() * 1000);
                    }
                }
            }

        });
    }

    /**
     * 轮播图停止滚动
     */
    @Override
    public void onStop() {
        super.onStop();
        // Halts the banner while the fragment is stopped; onResume starts it again.
        if (adBanner != null) {
            adBanner.stopTurning();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the banner data on destroy; loadBanners assigns a fresh list on its next success.
        if (bannerAds != null) {
            bannerAds.clear();
            bannerAds = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes bannerAds, the list given to the banner pages in loadBanners.
        AdInfo adInfo = bannerAds.get(position);
        String url = adInfo.getLink();
        int roomId = adInfo.getRoomId();
        int type = adInfo.getType();
        User user = UserSession.getInstance().getUser();

        // 统计广告点击次数
        if (user != null) ApiClient.getInstance().reportClick("0", adInfo.getId() + "", String.valueOf(user.getIdx()), null);

        // The analytics event keys the banner by its id followed directly by its name, so id 7 and
        // name Spring give 7Spring.
        Map<String, String> map = new HashMap<>();
        map.put("bannerId", adInfo.getId() + adInfo.getName());
        map.put("bannerType", String.valueOf(adInfo.getType()));
        MobclickAgent.onEvent(getActivity(), "Home_Banner", map);

        // Type 1 opens login. Otherwise a banner with a room id opens that room, and one without a
        // room id opens its link only when it has a link and a user is signed in.
        if (type == 1) {
            Navigator.openLogin(getActivity());
        } else {
            if (roomId != 0) {
                // The room screen gets an Anchor built from the banner, with null text fields
                // replaced by empty strings and the stream address converted by
                // TextUtil.toRtmpUrl.
                Anchor anchor = new Anchor();
                anchor.setRoomId(roomId);
                anchor.setUserIdx(adInfo.getUserIdx());
                anchor.setServerId(adInfo.getServerId());
                anchor.setAnchorName(adInfo.getName() == null ? "" : adInfo.getName());
                anchor.setBigPic(adInfo.getBigPic() == null ? "" : adInfo.getBigPic());
                anchor.setSmallPic(adInfo.getSmallPic() == null ? "" : adInfo.getSmallPic());

                if (TextUtils.isEmpty(adInfo.getFlv())) {
                    anchor.setFlv("");
                } else {
                    anchor.setFlv(TextUtil.toRtmpUrl(adInfo.getFlv()));
                }

                anchor.setArea(adInfo.getGps() != null ? adInfo.getGps() : "");

                getActivity().startActivity(RoomActivity.createIntent(getActivity(), anchor));
            } else if (!TextUtils.isEmpty(url) && user != null) {
                // The link gets a token built from the user's idx, password and the 1-based banner
                // position, so the first banner passes 1.
                url = url + TextUtil.buildAdToken(user.getIdx(), user.getPassword(), position + 1);
                Navigator.openWebPage(getActivity(), "web_ad", bannerAds.get(position).getTitle(), url);
            }
        }
    }

    /**
     * Copies card fields into the Anchor type the room screen takes; some names differ: nickName
     * goes to anchorName, videoUrl to flv, allNum to totalNum and gps to area.
     */
    private Anchor toAnchor(TwAnchor twAnchor) {
        Anchor anchor = new Anchor();
        anchor.setUserIdx(twAnchor.getUserIdx());
        anchor.setAnchorName(twAnchor.getNickName());
        anchor.setFamilyName(twAnchor.getFamilyName());
        anchor.setSmallPic(twAnchor.getSmallPic());
        anchor.setBigPic(twAnchor.getBigPic());
        anchor.setStarLevel(twAnchor.getStarLevel());
        anchor.setGameid(twAnchor.getGameId());
        anchor.setFlv(twAnchor.getVideoUrl());
        anchor.setRoomId(twAnchor.getRoomId());
        anchor.setServerId(twAnchor.getServerId());
        anchor.setArea(twAnchor.getGps());
        anchor.setIsSign(twAnchor.getIsSign());
        anchor.setLock(twAnchor.getIsLock());
        anchor.setTotalNum(twAnchor.getAllNum());
        anchor.setIsLive(twAnchor.isLive());
        anchor.setContent(twAnchor.getContent());

        return anchor;
    }

    @Override
    public void onAnchorClick(int position, TwAnchor anchor) {
        if (getActivity() == null) {
            return;
        }

        // A card opens a room when it has a positive room id and either a positive server id or a
        // non-empty video URL; any other card, null included, is ignored.
        if (anchor != null && anchor.getRoomId() > 0 && anchor.getServerId() > 0
                || anchor != null && !TextUtils.isEmpty(anchor.getVideoUrl()) && anchor.getRoomId() > 0 && anchor.getVideoUrl().length() > 0) {

            Intent intent = RoomActivity.createIntent(getActivity(), toAnchor(anchor));
            // The intent carries every card of this grid, not only the tapped one.
            intent.putParcelableArrayListExtra("follow_list", followList);
            getActivity().startActivity(intent);
        }
    }
}
