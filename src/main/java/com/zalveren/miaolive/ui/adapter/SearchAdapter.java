/*
 * Lists search results as rows with avatar, nickname, gender icon, level badge and signature, and
 * opens the tapped user's profile. The Context is captured in onCreateViewHolder and reused by
 * binding and the click handler. This works because RecyclerView creates a holder before it binds
 * one. The nickname width limit depends on exact screen densities, and taps are throttled before
 * navigating.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Search;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.Navigator;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SearchAdapter extends RecyclerView.Adapter {

    private List<Search> searchList;
    /**
     * Set from the parent in onCreateViewHolder rather than in the constructor.
     */
    private Context context;
    private FragmentManager fragmentManager;

    public SearchAdapter(FragmentManager fragmentManager, List<Search> searchList) {
        this.searchList = searchList;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;

        String smallPic = searchList.get(position).getSmallPic();
        Uri uri;
        // An empty URL shows a fixed resource URI instead.
        if (!"".equals(smallPic) && (uri = Uri.parse(smallPic)) != null) {
            viewHolder.headView.setImageURI(uri);
        } else {
            viewHolder.headView.setImageURI(Uri.parse("res:///2131231015"));
        }

        // Default is 14 ems. Densities of exactly 1.5, 2.0, 3.0 and 4.0 get 10, 11, 12 and 13, and
        // any other value, e.g. 2.625, keeps 14.
        int maxEms = 14;
        double screenDensity = DeviceUtils.getScreenDensity(context);
        if (screenDensity == 1.5) {
            maxEms = 10;
        } else if (screenDensity == 2.0) {
            maxEms = 11;
        } else if (screenDensity == 3.0) {
            maxEms = 12;
        } else if (screenDensity == 4.0) {
            maxEms = 13;
        }
        viewHolder.nickView.setMaxEms(maxEms);

        viewHolder.nickView.setText(searchList.get(position).getNickname());
        // Gender 1 shows the boy icon; any other value shows the girl icon.
        if (searchList.get(position).getGender() == 1) {
            viewHolder.sexView.setImageResource(R.drawable.boy);
        } else {
            viewHolder.sexView.setImageResource(R.drawable.girl);
        }

        viewHolder.gradeLevelView.setLevel(searchList.get(position).getLevel(), searchList.get(position).getGradeLevel());

        // A signature of only spaces counts as empty and is replaced by the default string.
        String sign = searchList.get(position).getSign().trim();
        if ("".equals(sign)) {
            sign = context.getString(R.string.default_sign);
        }
        viewHolder.signView.setText(sign);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps, as judged by ClickThrottle, are ignored.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Uses the position captured when the row was bound to pick the user.
                Navigator.openUserCenter(context, searchList.get(position).getUserIdx());
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        GradeLevelView gradeLevelView;
        SimpleDraweeView headView;
        TextView nickView;
        ImageView sexView;
        TextView signView;

        public SearchViewHolder(View itemView) {
            super(itemView);

            headView = itemView.findViewById(R.id.user_head);
            nickView = itemView.findViewById(R.id.user_nick);
            sexView = itemView.findViewById(R.id.user_sex);
            gradeLevelView = itemView.findViewById(R.id.user_grade_level);
            signView = itemView.findViewById(R.id.user_sign);
        }
    }

}
