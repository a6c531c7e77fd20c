/*
 * Runs the user search screen, showing the signed-in user's past searches as rows of wrapped
 * buttons and listing matching users page by page in a vertical list. A code-106 reply switches it
 * to a no-result view with recommended anchors. A call to search, a history tap or a scroll to the
 * end leads to requestSearchPage, and its reply is accepted only while its keyword and page still
 * match the current fields. An accepted code-100 reply saves the keyword to per-user history in
 * SharedPrefs, appends results and advances page. onViewCreated must run first, since it creates
 * the lists, adapters and layouts the other methods use.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.http.HttpCallback;
import com.app.http.ApiRequest;
import com.zalveren.miaolive.callback.RecyclerScrollListener;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.Search;
import com.zalveren.miaolive.model.SearchData;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.adapter.SearchAdapter;
import com.zalveren.miaolive.ui.adapter.SearchAnchorAdapter;
import com.zalveren.miaolive.ui.view.DividerGridItemDecoration;
import com.zalveren.miaolive.ui.view.DividerItemDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 搜索用户id号或者用户名称
 */
public class SearchUserFragment extends Fragment implements View.OnClickListener {

    private LinearLayout searchUserLayout = null;
    private ImageView deleteButton = null;
    /**
     * Stored history in save order, oldest first; the buttons show it reversed.
     */
    private String[] historyUsers = null;
    private List<Search> users;
    private LoadMoreRecyclerView contentList;
    private SearchAdapter userAdapter;

    /**
     * Next page to request; search resets it to 1 and it advances only after an accepted reply
     * that has data.
     */
    private int page = 1;
    /**
     * Taken from every accepted page, not only the first.
     */
    private int totalPage = 1;

    private SearchAnchorAdapter recommendAdapter;
    private List<CityAnchor> recommendAnchors;
    private LoadMoreRecyclerView recommendList;
    private String keyword;
    /**
     * Both are shown only for a code-106 reply.
     */
    private LinearLayout noResultLayout , recommendLayout ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentList = view.findViewById(R.id.content_list) ;
        noResultLayout = view.findViewById(R.id.ll_no_result) ;
        recommendLayout = view.findViewById(R.id.ll_recommend) ;
        searchUserLayout = view.findViewById(R.id.search_user_list);
        deleteButton = view.findViewById(R.id.search_user_delete);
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

        users = new ArrayList<>();
        // The adapter is given the activity's fragment manager and the shared users list, which is
        // then changed in place.
        userAdapter = new SearchAdapter(getActivity().getSupportFragmentManager(), users);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        contentList.setLayoutManager(linearLayoutManager);
        contentList.addItemDecoration(new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation()));
        contentList.setAdapter(userAdapter);
        // Load-more sends the current page only while page <= totalPage; the loading flag set here
        // is cleared at the end of any reply that passes the stale check.
        contentList.setOnLoadMoreListener(new RecyclerScrollListener() {
            @Override
            public void onScrollStart() {
                if (page<=totalPage){
                    contentList.setLoading(true);
                    requestSearchPage(keyword, page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Only history is drawn at start; this screen makes no request until a search.
        showHistory();

    }


    public void setRecommendList(List<CityAnchor> list){
        recommendAnchors.clear();
        recommendAnchors.addAll(list);
        recommendAdapter.notifyDataSetChanged();
    }

    public void search(String content){
        this.keyword = content ;
        page = 1 ;
        requestSearchPage(keyword, page);
    }


    private void requestSearchPage(final String where, final int page) {
        ApiRequest request = new ApiRequest("https://home.streaming.example/UserInfo/SearchUser");
        request.putParam("where", where);
        request.putParam("page", page);
        HttpUtil.postEncrypted(request, new HttpCallback<SearchData>() {
            @Override
            protected void onSuccess(int serverCode, SearchData data) {

                // A response for an earlier keyword or page is dropped.
                if (!TextUtils.equals(where, keyword) || page != SearchUserFragment.this.page) {
                    return;
                }
                // On code 100 the keyword is saved before data is checked for null.
                if (serverCode == 100) {
                    searchUserLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);
                    saveHistory(where);
                    if (data != null) {
                        totalPage = data.getTotalPage();
                        if (page == 1) {
                            users.clear();
                        }
                        users.addAll(data.getList());
                        userAdapter.notifyDataSetChanged();
                        nextPage();
                    }
                }else if(serverCode ==106){
                    searchUserLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    recommendLayout.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                }

                // Runs for every accepted reply, whatever its code.
                contentList.setLoading(false);
            }
        });
    }

    private void nextPage(){
        page++ ;
    }

    /**
     * Draws stored searches newest first as buttons at absolute margins in a RelativeLayout,
     * wrapping when the next button would pass the screen width and widening each finished row to
     * fill it; ids are the loop index plus 200, and the last row keeps its measured widths.
     */
    private void showHistory() {

        //activity销毁调用getContext为null
        if (getContext() == null) {
            return;
        }
        String history = getHistory();
        if (TextUtils.isEmpty(history)) {
            return;
        }
        //保存搜索的历史记录
        historyUsers = history.split(",");
        int paddingLeft = DeviceUtils.dpToPx(getContext(), 10);
        RelativeLayout searchUserButtonLayout = searchUserLayout.findViewById(R.id.search_content_user);
        searchUserButtonLayout.removeAllViews();
        TextView textView = null;
        //最底的横坐标
        int leftMargin = paddingLeft;
        //最底的竖坐标
        int topMargin = 0;
        //记录横向button的个数
        int lineGroupCount = 0;

        //初始化button
        for (int i = 0; i < historyUsers.length; i++) {

            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);  //组件里面的文字居中显示
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_city_button));
            textView.setTextSize(14);
            //最新的记录放在上面
            textView.setText(historyUsers[historyUsers.length - 1 - i]);
            textView.setTextAppearance(getContext(), R.style.SearchUserButton);
            TextPaint paint = textView.getPaint();
            int leftItemWidth = measureButtonWidth(historyUsers[historyUsers.length - 1 - i], paint);
            //换行条件
            if (lineGroupCount > 0 && leftItemWidth + leftMargin > DeviceUtils.getScreenWidth(getContext())) {
                int totalWidth = DeviceUtils.getScreenWidth(getContext()) - leftMargin;
                int eachWidth = totalWidth / lineGroupCount;
                //最后设置每个button的位置宽度
                stretchHistoryButtons(i + 200 - lineGroupCount, i + 200, eachWidth);
                //竖坐标变化
                topMargin += DeviceUtils.dpToPx(getContext(), 50);
                //横坐标初始化
                leftMargin = paddingLeft;
                //重置lineGroupCount
                lineGroupCount = 0;
            }
            // onClick subtracts this 200 offset to recover the loop index.
            textView.setId(i + 200);
            textView.setOnClickListener(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(leftItemWidth, DeviceUtils.dpToPx(getContext(), 40));
            lp.setMargins(leftMargin, topMargin, 0, 0);
            textView.setLayoutParams(lp);
            searchUserButtonLayout.addView(textView);
            lineGroupCount++;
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

        // Lays the row's buttons out again from the left padding, each widened by eachWidth, so
        // the left margins follow the new widths.
        RelativeLayout searchUserButtonLayout = searchUserLayout.findViewById(R.id.search_content_user);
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
        if (TextUtils.isEmpty(content)){
            return ;
        }
        //最多支持存10个搜索结果
        String str = "";
        int idx = UserSession.getInstance().getUser().getIdx();
        String history = getHistory();
        String[] names = history.split(",");
        // An empty history splits into one empty string, which the keyword replaces so that the
        // loop writes just the keyword.
        if (names[0].equals("")) {
            names[0] = content;
        }
        // With ten or more names stored, names[0] is skipped so that appending the keyword keeps
        // ten; if the keyword matched a stored name, the i == 9 branch puts names[0] back.
        int startPosition = names.length < 10 ? 0 : 1;
        boolean flag = false;
        // The keyword ends up last and any earlier copy is removed by shifting later names down:
        // "x,y" with "x" gives "y,x", and "x,y" with "z" gives "x,y,z".
        for (int i = startPosition; i < names.length; i++) {
            if (names[i].equals(content)) {
                flag = true;
            }
            if (flag) {
                if (i == names.length - 1) {
                    str += "," + content;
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
        // The key is the bare idx, while SearchCityFragment adds "city", so the two histories stay
        // apart.
        SharedPrefs.putString(getContext(), idx + "", keyValue);
    }

    private String getHistory() {
        int idx = UserSession.getInstance().getUser().getIdx();
        String values = SharedPrefs.getString(getContext(), idx + "", "");
        return values;
    }

    /**
     * 清空历史记录
     */
    private void clearHistory() {
        int idx = UserSession.getInstance().getUser().getIdx();
        // After this getHistory returns "", so showHistory draws nothing next time.
        SharedPrefs.putString(getContext(), idx + "", "");
        if (searchUserLayout == null) {
            return;
        }
        RelativeLayout layout = searchUserLayout.findViewById(R.id.search_content_user);
        layout.removeAllViews();
    }

    /**
     * Label width in the button's paint plus a fixed dpToPx(42) allowance.
     */
    private int measureButtonWidth(String text, TextPaint p) {
        return (int) p.measureText(text) + DeviceUtils.dpToPx(getContext(), 42);
    }

    @Override
    public void onClick(View view) {
        // Ids below 200 give a negative idx and are ignored. Buttons are numbered newest first, so
        // idx maps to historyUsers[length - 1 - idx], and inside SearchActivity the label is also
        // written into the search view with submit set to true.
        int idx = view.getId() - 200;
        if (idx >= 0 && idx <historyUsers.length) {
            search(historyUsers[historyUsers.length-1-idx]);
            if (getActivity() instanceof SearchActivity){
                ((SearchActivity)getActivity()).getSearchView().setQuery(historyUsers[historyUsers.length-1-idx],true) ;
            }
        }
    }
}
