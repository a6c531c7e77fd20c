/*
 * Shows the signed-in user's followed anchors who are online, in a grid below a title in the app
 * bar. The list is fetched with an encrypted POST, and the reply is decrypted before it is parsed.
 * onCreate registers with EventBus and builds the adapter over the anchors list. onCreateView
 * wires up the grid, pull-to-refresh and a button that posts an EventTab, then starts the first
 * load. The adapter holds that same anchors list, so loadFollowedAnchors changes it in place and
 * refreshAdapter redraws; EventLargeMode events switch between one and two columns.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.VideoInfo;
import com.zalveren.miaolive.model.event.EventLargeMode;
import com.zalveren.miaolive.model.event.EventTab;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.adapter.AnchorListAdapter;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowFragment extends BaseHomeFragment {

    private AnchorListAdapter adapter;
    /**
     * The adapter holds this exact instance, so it must be changed in place rather than replaced,
     * or the adapter would stop seeing updates.
     */
    private ArrayList<Anchor> anchors;
    /**
     * Read to decide the span of the first cell and the no-data state when the response code is
     * 106.
     */
    private List<VideoInfo> videos = new ArrayList<>();
    private RecyclerView contentList;
    private LinearLayout noDataView;
    private SwipeRefreshLayout refreshLayout;
    private GridLayoutManager layoutManager;
    /**
     * True means one column and false means two. The starting value comes from SharedPrefs key
     * "large_mode" and defaults to true.
     */
    private boolean largeMode;
    private boolean scrollIdle = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        largeMode = SharedPrefs.getBoolean( getContext(),
                "large_mode", true);
        anchors = new ArrayList<>();
        if (savedInstanceState == null) {
            adapter = new AnchorListAdapter(anchors, getActivity(), largeMode);
        }

        // Also builds the adapter when savedInstanceState is not null, so setFollowMode below
        // always has an adapter to act on.
        if (adapter == null) {
            adapter = new AnchorListAdapter(anchors, getActivity(), largeMode);
        }

        adapter.setFollowMode(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentRootLayout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.follow_anchor_fragment, fragmentRootLayout);
        refreshLayout = fragmentRootLayout.findViewById(R.id.swipeRefreshLayout);
        noDataView = fragmentRootLayout.findViewById(R.id.no_data);
        contentList = fragmentRootLayout.findViewById(R.id.follow_content_list);
        TextView toHot = fragmentRootLayout.findViewById(R.id.toHot);
        layoutManager = new GridLayoutManager(getActivity(), largeMode ? 1 : 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (largeMode) {
                    return 1;
                } else {
                    // In two-column mode, position 0 fills the whole row when videos has entries;
                    // with span count 2 that returns 2. Every other cell takes one span.
                    if (position == 0 && ListUtils.isNotEmpty(videos)) {
                        return layoutManager.getSpanCount();
                    }
                }

                return 1;
            }
        });
        contentList.setLayoutManager(layoutManager);

        contentList.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.color_primary);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });

        contentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });



        toHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts EventTab(1) on the default bus; the subscribers decide which tab to show.
                EventBus.getDefault().post(new EventTab(1));
            }
        });

        loadFollowedAnchors();
        return fragmentRootLayout;
    }

    @Override
    protected void setupAppBar(AppBarLayout appBarLayout) {
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // With these flags the title scrolls away with the content and comes back on any downward
        // scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        TextView textView = new TextView(getActivity());
        textView.setText(R.string.follow);
        textView.setPadding(0, 0, 0, DeviceUtils.dpToPx(getActivity(),12));
        textView.setGravity(Gravity.BOTTOM);
        textView.setTextColor(0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp18));
        appBarLayout.addView(textView, params);
    }

    public void scrollToTop() {
        // Does nothing before the view exists or while the list is empty.
        if (contentList == null || anchors == null || anchors.size() <= 0) return;
        contentList.scrollToPosition(0);
    }

    public void refresh() {
        // The spinner stays on until a response callback turns it off.
        refreshLayout.setRefreshing(true);
        loadFollowedAnchors();
    }

    public void setLargeMode(boolean largeMode) {
        // Must run after onCreateView, because layoutManager and contentList are assigned there.
        // Setting the adapter again makes the grid rebind every cell with the new span count and
        // style.
        this.largeMode = largeMode;
        adapter.setLarge(largeMode);
        layoutManager.setSpanCount(largeMode ? 1 : 2);
        contentList.setAdapter(adapter);
    }

    @Subscribe
    public void onEvent(EventLargeMode mode) {
        setLargeMode(mode.isLargeMode());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag first makes this reload run once per pending login. It also returns
        // the list to the top and turns pull-to-refresh back on.
        if (AppHolder.getInstance().isPendingLogin()) {
            AppHolder.getInstance().setPendingLogin(false);
            loadFollowedAnchors();
            scrollToTop();
            refreshLayout.setEnabled(true);
        }
    }

    private void loadFollowedAnchors() {
        User user = UserSession.getInstance().getUser();
        // With no user there is nothing to request, so the spinner is turned off before returning.
        if (user == null) {
            ToastUtil.showToast("Get userInfo error ,please reStart!");
            refreshLayout.setRefreshing(false);
            return;
        }
        ApiRequest request = new ApiRequest("https://home.example/Fans/GetMyOnlineFriendsList");
        request.putParam("userIdx", String.valueOf(user.getIdx()));
        // Code 100 carries a Base64 AES payload that decrypts to a JSON array of Anchor. Code 106
        // means no anchors: the list is cleared, and the no-data view appears unless videos has
        // entries. Any other code leaves the list unchanged, but the adapter is still redrawn and
        // the spinner is turned off.
        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {

                if (code == 100) {
                    String json = AesCipher.decryptBase64(data, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    // When decryption gives null or an empty string, the previous anchors and the
                    // current visibility are left untouched.
                    if (json != null && !"".equals(json)) {
                        noDataView.setVisibility(View.GONE);
                        contentList.setVisibility(View.VISIBLE);
                        // Cleared and refilled in place so the adapter, which holds this same
                        // list, sees the new rows.
                        anchors.clear();
                        anchors.addAll(JsonUtils.fromJsonList(json, Anchor[].class));
                    }

                } else if (code == 106) {
                    anchors.clear();
                    if (ListUtils.isEmpty(videos)) {
                        noDataView.setVisibility(View.VISIBLE);
                        contentList.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        contentList.setVisibility(View.VISIBLE);
                    }
                }
                refreshAdapter();
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onError(String msg, Exception e) {
                // Turns the spinner off before passing the error to the base callback.
                refreshLayout.setRefreshing(false);
                super.onError(msg, e);
            }
        });
    }


    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
