/*
 * Shows a list of campaigns in a RecyclerView, one inflated campaign_item_fragment row per
 * campaign, and opens a campaign's web page when its row is tapped. The holder binds its views and
 * sizes the logo once, when it is created. onBindViewHolder fills the title, state text, state
 * color and logo, and attaches a click listener. openCampaign logs an analytics event, builds a
 * token from the session user and appends it to the campaign URL. The list is kept by reference,
 * so the caller's list is the data source.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.ActiveData;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.MyViewHolder> {

    private List<ActiveData> campaigns;
    private FragmentActivity activity;


    public DiscoveryAdapter(FragmentActivity activity, List<ActiveData> campaigns ) {
        this.campaigns = campaigns;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.campaign_item_fragment, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        bindCampaign(myViewHolder, i);
    }

    private void bindCampaign(MyViewHolder myViewHolder, int i) {

        // For a null entry the row keeps the views and click listener from whatever campaign was
        // bound to it before.
        ActiveData campaign = campaigns.get(i);
        if(campaign == null){
            return;
        }
        FrescoHelper.loadRoundedImage(activity, campaign.getPicture(), myViewHolder.iv_campaign_logo, 20.0F);
        myViewHolder.tv_campaign_title.setText(campaign.getName());
        myViewHolder.tv_campaign_state.setText(campaign.getStateName());
        // State 2 and state 1 each get their own background color. Every other value, including 0
        // or a negative number, gets the end color. All three branches set a color because rows
        // are recycled.
        if(campaign.getState()== 2){
            myViewHolder.tv_campaign_state.setBackgroundColor(ContextCompat.getColor(activity, R.color.campaign_stat_bg));
        } else if(campaign.getState()== 1) {
            myViewHolder.tv_campaign_state.setBackgroundColor(ContextCompat.getColor(activity, R.color.rank_circle));
        }else{
            myViewHolder.tv_campaign_state.setBackgroundColor(ContextCompat.getColor(activity, R.color.campaign_end_bg));
        }

        // The listener captures this campaign, so each bind points the recycled row at the
        // campaign it now shows.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCampaign(campaign);
            }
        });

    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(campaigns) ? 0 : campaigns.size();
    }

    public void openCampaign(ActiveData item) {
        MobclickAgent.onEvent(activity, "Find_Activities");
        // Assumes the session holds a user, because its fields are read without a null check.
        User mUser = UserSession.getInstance().getUser();
        String token = TextUtil.buildAdToken(mUser.getIdx(), mUser.getPassword(), 0);
        // The token is appended straight after the active URL, with no separator added here.
        Navigator.openWebPage(activity, "web_home_activit", item.getName(), item.getActiveURL() + token);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_campaign_title)
        TextView tv_campaign_title;
        @BindView(R.id.tv_campaign_state)
        TextView tv_campaign_state;
        @BindView(R.id.iv_campaign_logo)
        SimpleDraweeView iv_campaign_logo;

        MyViewHolder(@NonNull View view) {
            super(view);

            // Binding must run first, because iv_campaign_logo stays null until then.
            ButterKnife.bind(this, view);

            // The cast requires the logo's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) iv_campaign_logo.getLayoutParams();
            // The height is derived from the screen width. On a 1080 px wide screen, 1080 / 3.5 =
            // 308.57, which truncates to 308 px.
            headParams.height = (int) (ScreenUtils.getWidth() / 3.5f) ;
            iv_campaign_logo.setLayoutParams(headParams);

        }
    }
}
