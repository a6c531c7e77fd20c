/*
 * Lists newly online rooms in a three-column grid, fetching them page by page and appending them
 * to anchors. Pull-to-refresh and every onResume reset page to 1, and the grid is cleared when
 * that page's response arrives. Scrolling to the end requests the current page until page passes
 * totalPages. Each response is Base64 AES-encrypted JSON decrypted with a fixed key and IV, and
 * users already shown are filtered out before appending.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.callback.RecyclerScrollListener;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.LatestList;
import com.zalveren.miaolive.ui.adapter.HomeLatestAdapter;
import com.zalveren.miaolive.ui.view.DividerGridItemDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class LatestFragment extends Fragment {
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page is appended.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. Once page exceeds it, load-more only shows a
     * toast.
     */
    private int totalPages = 1;
    /**
     * The adapter holds this same list, so it is changed in place, never reassigned after
     * onCreate, and every change is followed by notifyDataSetChanged.
     */
    private ArrayList<Anchor> anchors;
    private HomeLatestAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anchors = new ArrayList<>();
        // The second check creates the adapter when restoring from saved state, so an adapter
        // exists after onCreate in every case.
        if (savedInstanceState == null) {
            adapter = new HomeLatestAdapter(anchors, getContext());
        }
        if (adapter == null) {
            adapter = new HomeLatestAdapter(anchors, getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_latest_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.latestRecyclerView);
        refreshLayout = view.findViewById(R.id.swipeLatestRefreshLayout);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page at 1, the response clears the grid before page 1 is appended.
                page = 1;
                refreshLayout.setRefreshing(true);
                loadPage(page);
            }
        });

        recyclerView.setOnLoadMoreListener(new RecyclerScrollListener() {
            @Override
            public void onScrolled(RecyclerView recycler, int state, int dy) {

            }

            @Override
            public void onScrollStart() {
                // With totalPages 3 and three non-empty pages, page reaches 4, so the fourth
                // load-more attempt sees 4 > 3 and stops.
                if (page > totalPages) {
                    ToastUtil.showToast(R.string.already_bottom);
                    return;
                }
                // Both request callbacks reset this loading flag.
                recyclerView.setLoading(true);
                loadPage(page);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isIdle = RecyclerView.SCROLL_STATE_IDLE == newState;
            }
        });
    }

    /**
     * Set by the scroll listener: true while the list is not scrolling.
     */
    private boolean isIdle = true;

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page and replaces what was shown.
        page = 1;
        loadPage(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The page parameter shadows the field. The success branch tests the argument, while the
     * non-100 branch reads the field.
     */
    private void loadPage(final int page) {
        ApiRequest request = new ApiRequest("https://api.streaming.example/Room/GetNewRoomOnline");
        request.putParam("page", page);
        request.putParam("version", AppUtils.getVersionName(getContext()));
        HttpUtil.send(request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int code, String s) {
                if (code == 100) {
                    if (page == 1) {
                        // loaded pull to refresh need to clear existent data
                        anchors.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A null or empty decryption result adds nothing, but the loading indicators
                    // are still reset below.
                    String data = AesCipher.decryptBase64(s, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (data != null && !"".equals(data)) {
                        LatestList latestList = JsonUtils.fromJson(data, LatestList.class);
                        if (latestList != null) {
                            // totalPages updates even for an empty page. page advances only when
                            // rows arrive, so the next load-more requests the same page again.
                            totalPages = latestList.getTotalPage();
                            if (latestList.getList().size() != 0) {
                                // Users already in the grid are removed first, so a room returned
                                // on two pages is listed once.
                                anchors.addAll(filterNewAnchors(latestList.getList()));
                                adapter.notifyDataSetChanged();
                                nextPage();
                            }
                        }
                    }
                } else {
                    // A non-100 code on the first page empties the grid. On later pages the rows
                    // already shown stay.
                    if (LatestFragment.this.page == 1) {
                        anchors.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Both indicators are reset for any code, so the next pull or scroll can start
                // another load.
                recyclerView.setLoading(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onError(String errorMsg, Exception e) {
                super.onError(errorMsg, e);
                recyclerView.setLoading(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void nextPage() {
        page++;
    }

    /**
     * Returns anchorList after removing, in place, every entry whose userIdx matches an anchor
     * already shown. The loop runs over the copy temp so anchorList can shrink during it. When the
     * grid is empty, the list is returned unchanged.
     */
    private List<Anchor> filterNewAnchors(List<Anchor> anchorList) {
        List<Anchor> temp = new ArrayList<>();
        temp.addAll(anchorList);
        if (anchors.size() == 0) return anchorList;
        for (Anchor twoAnchor : temp) {
            for (Anchor oneAnchor : anchors) {
                if (twoAnchor.getUserIdx() == oneAnchor.getUserIdx()) {
                    anchorList.remove(twoAnchor);
                }
            }
        }
        return anchorList;
    }


}
