/*
 * Shows a paged list of campaigns loaded from the server and opens a campaign's web page when it
 * is tapped. loadPage sends the page number. On response code 100 it parses the total page count
 * and the campaign array into the inherited items list: the first page replaces the list and later
 * pages append. loadPage, onLoadMore and onRefresh share currentPage and totalPages. The
 * refreshing indicator is cleared after every response, success or error.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.adapter.ViewHolder;
import com.app.ui.fragment.RecyclerFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.ActiveData;
import com.zalveren.miaolive.model.User;

import java.util.ArrayList;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignFragment extends RecyclerFragment<ActiveData> {
    /**
     * The page last loaded successfully; it only changes inside a successful response.
     */
    private int currentPage = 1;
    /**
     * Zero until the first response is parsed, so onLoadMore requests nothing before then.
     */
    private int totalPages;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPage(currentPage);
    }


    @Override
    protected void convertItem(ViewHolder holder, ActiveData activeData, int pos) {
        FrescoHelper.loadImage(activeData.getPicture(), (SimpleDraweeView) holder.findView(R.id.iv_campaign_logo));
        holder.setText(R.id.tv_campaign_title, activeData.getName());
        // States 2 and 1 each get their own badge color, and any other state value gets the ended
        // color. The label text comes from the server in every case.
        if (activeData.getState() == 2) {
            holder.setText(R.id.tv_campaign_state, activeData.getStateName())
                    .setBackgroundColor(R.id.tv_campaign_state, ContextCompat.getColor(getActivity(), R.color.campaign_stat_bg));
        } else if (activeData.getState() == 1) {
            holder.setText(R.id.tv_campaign_state, activeData.getStateName())
                    .setBackgroundColor(R.id.tv_campaign_state, ContextCompat.getColor(getActivity(), R.color.rank_circle));
        } else {
            holder.setText(R.id.tv_campaign_state, activeData.getStateName())
                    .setBackgroundColor(R.id.tv_campaign_state, ContextCompat.getColor(getActivity(), R.color.campaign_end_bg));
        }
    }

    private void loadPage(final int page) {
        ApiRequest request = new ApiRequest("https://home.live-platform.example/living/Active");
        request.putParam("page", page);
        HttpUtil.send(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String desc) {
                // A response with any other code leaves the list unchanged.
                if (code == 100) {
                    try {
                        // Clearing before parsing means a malformed first page leaves the list
                        // empty, and the catch still refreshes so the view shows that.
                        if (page == 1) {
                            items.clear();
                        }
                        JSONObject jsonObject = new JSONObject(desc);
                        totalPages = jsonObject.getInt("totalPage");
                        ArrayList<ActiveData> activeDataArrayList = JsonUtils.fromJsonList(jsonObject.getString("activeList"), ActiveData[].class);
                        items.addAll(activeDataArrayList);
                        // Set only after the items are added, so a failed parse keeps the previous
                        // page number for the next onLoadMore.
                        currentPage = page;
                        refreshItems();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshItems();
                    }
                }
                setRefreshing(false);
            }

            @Override
            protected void onError(String errorLog, Exception e) {
                super.onError(errorLog, e);
                setRefreshing(false);
            }
        });
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // For example, with currentPage 2 and totalPages 3 this loads page 3; once currentPage
        // reaches 3, further calls do nothing.
        if (currentPage < totalPages) {
            loadPage(currentPage + 1);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reset first so a refresh always reloads page 1, which clears the list on success.
        currentPage = 1;
        loadPage(currentPage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.campaign_item_fragment;
    }

    @Override
    public void onItemClick(ViewGroup parent, View convertView, ActiveData data, int position) {
        User user = UserSession.getInstance().getUser();
        // The user's idx and password go to TextUtil.buildAdToken, and the result is appended to
        // the campaign URL. A null session user throws here.
        String params = TextUtil.buildAdToken(user.getIdx(), user.getPassword(), 0);

        Navigator.openWebPage(getActivity(), "web_home_activit", data.getName(), data.getActiveURL() + params);
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View convertView, ActiveData data, int position) {
        return false;
    }
}
