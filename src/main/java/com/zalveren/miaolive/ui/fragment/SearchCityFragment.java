/*
 * Runs a city search screen. Before any search it shows the signed-in user's past city searches
 * and a server-supplied list of hot cities, each as rows of wrapped buttons. After a search it
 * shows a paged three-column grid of anchors, or a no-result view with recommendations. A hot-city
 * tap, a history tap or an outside call to search resets paging and posts the first page request,
 * and scrolling the result grid requests later pages. Each reply is checked against the current
 * keyword and page fields before it changes any view, and an accepted successful reply records the
 * keyword in per-user history kept in SharedPrefs. onViewCreated must run before search or
 * setRecommendList, since it creates the lists, adapters and layouts they use.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.http.HttpCallback;
import com.app.http.ApiRequest;
import com.zalveren.miaolive.callback.RecyclerScrollListener;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.HotCity;
import com.zalveren.miaolive.model.SearchCityData;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.adapter.SearchAnchorAdapter;
import com.zalveren.miaolive.ui.view.DividerGridItemDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SearchCityFragment extends Fragment implements View.OnClickListener {


    private LinearLayout noResultLayout = null;
    private LinearLayout hotCityLayout = null;
    private LinearLayout searchCityLayout = null;
    private LinearLayout recommendLayout = null ;
    private ImageView deleteButton = null;
    private List<HotCity> hotCities = null;
    /**
     * Comma-split stored history in save order, oldest first; the buttons show it reversed, and
     * onClick maps a button id back to an index into this array.
     */
    private String[] historyCities = null;
    private SearchAnchorAdapter recommendAdapter;
    private List<CityAnchor> recommendAnchors;
    private LoadMoreRecyclerView recommendList;
    private LoadMoreRecyclerView resultList;
    private SearchAnchorAdapter resultAdapter;
    /**
     * Next page number to request; search resets it to 1 and it advances only after an accepted
     * reply, so page - 1 pages are on screen.
     */
    private int page = 1;
    /**
     * Keyword of the latest search; every reply and every load-more request is matched against it.
     */
    private String keyword;
    /**
     * Page count read from the first page's reply; load-more stops once page exceeds it.
     */
    private int totalPage = 1;
    /**
     * Shared with resultAdapter, so it is changed in place and the adapter notified instead of
     * being replaced.
     */
    private List<CityAnchor> resultAnchors = null ;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResultLayout = view.findViewById(R.id.ll_no_result) ;
        hotCityLayout = view.findViewById(R.id.city_list);
        searchCityLayout = view.findViewById(R.id.search_city_list);
        deleteButton  = view.findViewById(R.id.search_city_delete);
        recommendLayout = view.findViewById(R.id.ll_recommend) ;
        // The recommendation block stays hidden until a search reply with code 106.
        recommendLayout.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });

        //推荐主播
        recommendAnchors = new ArrayList<>();
        recommendList = view.findViewById(R.id.recommend_list);
        recommendAdapter = new SearchAnchorAdapter(recommendAnchors, getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recommendList.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recommendList.setLayoutManager(layoutManager);
        recommendList.setAdapter(recommendAdapter);

        //查找结果
        resultAnchors = new ArrayList<>();
        resultList = view.findViewById(R.id.result_list) ;
        resultAdapter = new SearchAnchorAdapter(resultAnchors, getContext());
        GridLayoutManager resultLayoutManager = new GridLayoutManager(getActivity(), 3);
        resultList.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        resultList.setLayoutManager(resultLayoutManager);
        resultList.setAdapter(resultAdapter);

        // Load-more sends the current page only while page <= totalPage; with totalPage 3, once
        // pages 1 to 3 have arrived page is 4 and nothing more is requested.
        resultList.setOnLoadMoreListener(new RecyclerScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStart() {
                if (page <= totalPage) {
                    resultList.setLoading(true);
                    requestSearchPage(keyword, page);
                }
            }
        });

        // History is read from SharedPrefs right away, while the hot cities below arrive later
        // from the network.
        showSearchHistory();

        //获取热点城市
        ApiRequest request = new ApiRequest("https://home.streaming.example/Room/GetHotCity");
        HttpUtil.send(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int serverCode, String data) {
               // Only code-100 replies are parsed, and any other code leaves the hot-city area
               // empty.
               if (serverCode == 100) {
                   hotCities = JsonUtils.fromJsonList(data, HotCity[].class);
                   showHotCities();
               }
            }
        });
    }

    /**
     * 显示历史搜索记录
     */
    private void showSearchHistory() {

        //activity销毁调用getContext为null
        if (getContext() == null){
            return ;
        }
        String history = getHistory();
        if (TextUtils.isEmpty(history)) {
            return ;
        }
        //保存搜索的历史记录
        historyCities = history.split(",");
        // Buttons sit at absolute margins inside a RelativeLayout, flowing left to right and
        // dropping to a new row 50 units lower when the next one would pass the screen width; each
        // finished row is then widened to fill the screen.
        int paddingLeft = DeviceUtils.dpToPx(getContext(), 10);
        RelativeLayout searchUserButtonLayout = searchCityLayout.findViewById(R.id.search_content_city);
        searchUserButtonLayout.removeAllViews();
        TextView textView = null;
        //最底的横坐标
        int leftMargin = paddingLeft;
        //最底的竖坐标
        int topMargin = 0;
        //记录横向button的个数
        int lineGroupCount = 0;
        //初始化button
        for (int i = 0; i < historyCities.length; i++) {

            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);  //组件里面的文字居中显示
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_city_button));
            textView.setTextSize(14);
            //最新的记录放在上面
            textView.setText(historyCities[historyCities.length - 1 - i]);
            textView.setTextAppearance(getContext(), R.style.SearchUserButton);
            TextPaint paint = textView.getPaint();
            int leftItemWidth = measureButtonWidth(historyCities[historyCities.length - 1 - i], paint);
            //换行条件
            if (lineGroupCount > 0 && leftItemWidth + leftMargin > DeviceUtils.getScreenWidth(getContext())) {
                int totalWidth = DeviceUtils.getScreenWidth(getContext()) - leftMargin;
                int eachWidth = totalWidth / lineGroupCount;
                //最后设置每个button的位置宽度
                stretchHistoryButtons(i + 150 - lineGroupCount, i + 150, eachWidth);
                //竖坐标变化
                topMargin += DeviceUtils.dpToPx(getContext(), 50);
                //横坐标初始化
                leftMargin = paddingLeft;
                //重置lineGroupCount
                lineGroupCount = 0;
            }
            // onClick subtracts the 150 offset to recover the loop index, while hot-city buttons
            // use 100.
            textView.setId(i + 150);
            textView.setOnClickListener(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(leftItemWidth, DeviceUtils.dpToPx(getContext(), 40));
            lp.setMargins(leftMargin, topMargin, 0, 0);
            textView.setLayoutParams(lp);
            searchUserButtonLayout.addView(textView);
            lineGroupCount++;
            // The last row never reaches the wrap branch, so it keeps its measured widths.
            leftMargin += leftItemWidth + paddingLeft;
        }
    }

    /**
     * 历史搜索记录的综合宽度
     *
     * @param startIndex 开始的位置
     * @param EndIndex   结束的位置
     * @param eachWidth  平均宽度
     */
    private void stretchHistoryButtons(int startIndex, int EndIndex, int eachWidth) {

        // Finds each button by id and lays it out again from the left padding, widened by
        // eachWidth; with widths 300 and 400, eachWidth 145 and padding 30, the first gets left 30
        // and width 445, and the second gets left 505 and width 545, ending at 1050.
        RelativeLayout searchUserButtonLayout = searchCityLayout.findViewById(R.id.search_content_city);
        int paddingLeft = DeviceUtils.dpToPx(getContext(), 10);
        int bottomLeftMargin = paddingLeft;
        for (int i = startIndex; i < EndIndex; i++) {
            TextView text = searchUserButtonLayout.findViewById(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
            lp.leftMargin = bottomLeftMargin;
            lp.width = lp.width + eachWidth;
            lp.height = DeviceUtils.dpToPx(getContext(), 40);
            text.setLayoutParams(lp);
            bottomLeftMargin += lp.width + paddingLeft;
        }
    }

    /**
     * 增加历史搜索纪录
     */
    private void saveHistory(String content) {
        // Empty keywords are never stored.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        //最多支持存10个搜索结果
        String str = "";
        int idx = UserSession.getInstance().getUser().getIdx();
        String history = getHistory();
        // Splitting an empty history yields one empty string, which is replaced by the keyword so
        // that the loop writes just that keyword.
        String[] names = history.split(",");
        if (names[0].equals("")) {
            names[0] = content;
        }
        // With ten or more stored names the loop skips names[0], dropping the oldest so the new
        // keyword can be appended.
        int startPosition = names.length < 10 ? 0 : 1;
        boolean flag = false;
        // The rebuilt list moves the keyword to the end: names before a match are copied, each
        // slot from the match on takes the following name, and the last slot takes the keyword;
        // "a,b,c" with "b" gives "a,c,b", and "a,b,c" with "d" gives "a,b,c,d".
        for (int i = startPosition; i < names.length; i++) {
            if (names[i].equals(content)) {
                flag = true;
            }
            if (flag) {
                if (i == names.length - 1) {
                    str += "," + content;
                    // With ten names stored and the keyword already among them, nothing has to be
                    // dropped, so the skipped names[0] is put back in front.
                    if (i == 9) {
                        str = "," + names[0] + str;
                    }
                } else {
                    str += "," + names[i + 1];
                }
            } else {
                str += "," + names[i];
                if (i == names.length - 1) {
                    str += "," + content;
                }
            }
        }
        //去除第一个逗号
        String keyValue = str.substring(1);
        // The key is the user's idx plus "city", separate from SearchUserFragment's user-search
        // history, which uses the bare idx.
        SharedPrefs.putString(getContext(), idx + "city", keyValue);
    }

    private String getHistory() {
        int idx = UserSession.getInstance().getUser().getIdx();
        String values = SharedPrefs.getString(getContext(), idx + "city", "");
        return values;
    }

    /**
     * 清空历史记录
     */
    private void clearHistory() {
        int idx = UserSession.getInstance().getUser().getIdx();
        // After this getHistory returns "", so showSearchHistory draws nothing next time.
        SharedPrefs.putString(getContext(), idx + "city", "");
        // The stored value is cleared even when the view does not exist yet.
        if (searchCityLayout == null) {
            return;
        }
        RelativeLayout layout = searchCityLayout.findViewById(R.id.search_content_city);
        layout.removeAllViews();
    }

    //显示热点城市
    private void showHotCities() {
        //activity销毁调用getContext为null
        if (getContext() == null){
            return ;
        }
        // Uses the same row-wrapping layout as the history buttons, with ids offset by 100 and
        // rows widened by stretchHotCityButtons.
        RelativeLayout layout = hotCityLayout.findViewById(R.id.ll_content_city);
        layout.removeAllViews();
        int paddingLeft = DeviceUtils.dpToPx(getContext(), 10);
        TextPaint paint = null;

        //最底的横坐标
        int leftMargin = paddingLeft;
        //最底的竖坐标
        int topMargin = 0;
        //记录横向button的个数
        int lineGroupCount = 0;
        //初始化button
        if (hotCities == null){
            return ;
        }
        for (int i = 0; i < hotCities.size(); i++) {
            HotCity testCity = hotCities.get(i);
            Button testButton = new Button(getContext());
            testButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_city_button));
            testButton.setTextSize(14);
            // getPosition supplies both the label here and, in onClick, the search keyword.
            testButton.setText(testCity.getPosition());
            testButton.setTextAppearance(getContext(), R.style.SearchCityButton);
            paint = testButton.getPaint();
            int leftItemWidth = measureButtonWidth(testCity.getPosition(), paint);

            //换行条件
            if (leftItemWidth + leftMargin > DeviceUtils.getScreenWidth(getContext())) {
                int totalWidth = DeviceUtils.getScreenWidth(getContext()) - leftMargin;
                int eachWidth = totalWidth / lineGroupCount;

                //最后设置每个button的位置宽度
                stretchHotCityButtons(i + 100 - lineGroupCount, i + 100, eachWidth);
                //竖坐标变化
                topMargin += DeviceUtils.dpToPx(getContext(), 50);
                //横坐标初始化
                leftMargin = paddingLeft;
                //重置lineGroupCount
                lineGroupCount = 0;
            }
            testButton.setId(i + 100);
            testButton.setOnClickListener(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(leftItemWidth, DeviceUtils.dpToPx(getContext(), 40));
            lp.setMargins(leftMargin, topMargin, 0, 0);
            testButton.setLayoutParams(lp);
            layout.addView(testButton);
            lineGroupCount++;
            leftMargin += leftItemWidth + paddingLeft;
        }
    }

    /**
     * Widens the hot-city buttons with ids startIndex up to EndIndex - 1 by eachWidth and
     * recomputes their left margins from the padding, the same way stretchHistoryButtons does for
     * history buttons.
     */
    private void stretchHotCityButtons(int startIndex, int EndIndex, int eachWidth) {

        RelativeLayout layout = hotCityLayout.findViewById(R.id.ll_content_city);
        int paddingLeft = DeviceUtils.dpToPx(getContext(), 10);
        int bottomLeftMargin = paddingLeft;
        for (int i = startIndex; i < EndIndex; i++) {
            Button text = layout.findViewById(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
            lp.leftMargin = bottomLeftMargin;
            lp.width = lp.width + eachWidth;
            lp.height = DeviceUtils.dpToPx(getContext(), 40);
            text.setLayoutParams(lp);
            bottomLeftMargin += lp.width + paddingLeft;
        }
    }

    /**
     * The rendered text width in the button's own paint plus a fixed dpToPx(42) allowance, so
     * longer labels get wider buttons.
     */
    private int measureButtonWidth(String text, TextPaint p) {
        return (int) p.measureText(text) + DeviceUtils.dpToPx(getContext(), 42);
    }

    /**
     * Both checks run on every click; a hot-city id (100 and up, below 150) gives a negative
     * history index and fails the second check. A match starts the search and, inside
     * SearchActivity, also writes the label into its search view with submit set to true.
     */
    @Override
    public void onClick(View view) {

        int index = view.getId() - 100;
        if (hotCities!=null && index<hotCities.size()){
            search(hotCities.get(index).getPosition());
            if (getActivity() instanceof SearchActivity){
                ((SearchActivity)getActivity()).getSearchView().setQuery(hotCities.get(index).getPosition(),true) ;
            }
        }

        int idx = view.getId() - 150;
        // History buttons are numbered newest first, so index idx maps back to
        // historyCities[length - 1 - idx].
        if (idx >= 0 && idx<historyCities.length) {
            search(historyCities[historyCities.length-1-idx]);
            if (getActivity() instanceof SearchActivity){
                ((SearchActivity)getActivity()).getSearchView().setQuery(historyCities[historyCities.length-1-idx],true) ;
            }
        }
    }

    /**
     * Replaces the anchors shown in the recommendation grid, which appears only with a code-106
     * reply; it needs the list and adapter created in onViewCreated.
     */
    public void setRecommendList(List<CityAnchor> list){
        recommendAnchors.clear();
        recommendAnchors.addAll(list);
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Resetting page to 1 makes the reply clear old results and read totalPage again.
     */
    public void search(String where){
        this.keyword = where ;
        page = 1 ;
        requestSearchPage(keyword, page);
    }

    /**
     * where and page are captured as finals so that the reply can be compared with the fields as
     * they stand when it arrives.
     */
    private void requestSearchPage(final String where, final int page) {
        ApiRequest request = new ApiRequest("https://home.streaming.example/Room/SearchByPosition");
        request.putParam("where", where);
        request.putParam("page", page);
        HttpUtil.postEncrypted(request, new HttpCallback<SearchCityData>() {
            @Override
            protected void onSuccess(int serverCode, SearchCityData data) {
                // Replies for a keyword or page that is no longer current are ignored.
                if (!TextUtils.equals(where, keyword) || page != SearchCityFragment.this.page) {
                    return;
                }
                // Hot cities and history are hidden on any current reply that gets here,
                // whatever the code.
                hotCityLayout.setVisibility(View.GONE);
                searchCityLayout.setVisibility(View.GONE);
                if (serverCode==100){
                    if (data!=null){
                        // History is saved only for code 100 with non-null data.
                        saveHistory(where);
                        noResultLayout.setVisibility(View.GONE);
                        recommendLayout.setVisibility(View.GONE) ;
                        resultList.setVisibility(View.VISIBLE);
                        // Only the first page clears old results and sets totalPage; later pages
                        // append.
                        if (page == 1){
                            resultAnchors.clear();
                            totalPage = data.getTotalPage();
                        }
                        resultAnchors.addAll(data.getList());
                        resultAdapter.notifyDataSetChanged();
                        // Advancing page here means a second reply for the same page fails the
                        // check above instead of adding its anchors twice.
                        nextPage();
                    }
                }else if (serverCode==106){
                    // Code 106 hides results and shows the no-result view with the recommendation
                    // grid; stored history is left as it was.
                    noResultLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.VISIBLE) ;
                }
            }
        });
    }

    private void nextPage(){
        page++ ;
    }
}
