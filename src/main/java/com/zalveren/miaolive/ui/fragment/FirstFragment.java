/*
 * Shows the system messages stored in AppDatabase as a list built on RecyclerFragment, picks a row
 * layout for each item by its content type, and acts on taps. onCreate loads the rows before the
 * view exists, and onViewCreated draws them and starts a reload. requestRefresh shows the spinner
 * and posts refreshRunnable with a two-second delay. When the runnable fires, onRefresh reloads
 * everything from the database and tells an optional PositionListener about position 0.
 * onDestroyView removes the same runnable so a pending reload cannot run after the view is gone.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.app.ui.adapter.ViewHolder;
import com.app.ui.fragment.RecyclerFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.MessageInfo;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.miaolive.util.TimeFormatter2;
import com.zalveren.miaolive.util.TextUtil;

import java.util.Date;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class FirstFragment extends RecyclerFragment<MessageInfo>{



    /**
     * Stays null until setPositionListener is called, which is why onRefresh checks it before use.
     */
    private PositionListener positionListener;
    /**
     * A single instance serves every row of content types 0 to 3: it parses the item's time string
     * to millis, then formats those millis as relative text.
     */
    private TimeFormatter2 timeFormatter=new TimeFormatter2();
    /**
     * Kept as a field so that the instance requestRefresh posts is the same one onDestroyView
     * removes.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onRefresh();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filling items here, before the view exists, means the first refreshItems call in
        // onViewCreated has rows to draw before the delayed reload runs.
        List<MessageInfo> systemMsg =AppDatabase.getInstance(AppHolder.getInstance()).getSystemMessages();
        items.addAll(systemMsg);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshItems();
        // auto is true here, so the scroll position is not checked and the reload is always
        // scheduled.
        requestRefresh(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_systemmessage;
    }

    @Override
    protected void convertItem(ViewHolder holder, MessageInfo item, int position) {
        RelativeLayout schemeLayout = (RelativeLayout) holder.findView(R.id.rl_messagetype_scheme);
        RelativeLayout normalLayout = (RelativeLayout) holder.findView(R.id.rl_messagetype_normal);
        RelativeLayout h5Layout = (RelativeLayout) holder.findView(R.id.rl_messagetype_h5);
        // Content type decides which of the three layouts is visible. Types 0 and 99 use the
        // normal layout, 1 uses the h5 layout, and 3 uses the scheme layout with an image. Type 2
        // uses the scheme layout only when it has a URL and the normal layout otherwise. Each
        // branch sets all three visibilities because a holder can still carry what an earlier bind
        // set; a type outside these values keeps that earlier state.
        switch (item.getContentType()) {
            case 0:
                schemeLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                h5Layout.setVisibility(View.GONE);
                holder.setText(R.id.tv_systemmessage_time, timeFormatter.formatRelativeTime(timeFormatter.parseToMillis(item.getTime())));
                holder.setText(R.id.iv_systemmessage_normalcontent,item.getContent());
                break;
            case 1:
                schemeLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.GONE);
                h5Layout.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_systemmessage_time, timeFormatter.formatRelativeTime(timeFormatter.parseToMillis(item.getTime())));
                holder.setText(R.id.iv_systemmessage_h5content,item.getContent());
                break;
            case 2:
                // A type 2 item without a URL is drawn as plain text, so no image load is started
                // for it.
                if (TextUtils.isEmpty(item.getUrl())) {
                    schemeLayout.setVisibility(View.GONE);
                    normalLayout.setVisibility(View.VISIBLE);
                    h5Layout.setVisibility(View.GONE);
                    holder.setText(R.id.tv_systemmessage_time, timeFormatter.formatRelativeTime(timeFormatter.parseToMillis(item.getTime())));
                    holder.setText(R.id.iv_systemmessage_normalcontent,item.getContent());
                 }else {
                    schemeLayout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    h5Layout.setVisibility(View.GONE);
                    holder.setText(R.id.tv_systemmessage_schemecontent,item.getContent());
                    holder.setText(R.id.tv_systemmessage_time, timeFormatter.formatRelativeTime(timeFormatter.parseToMillis(item.getTime())));
                    FrescoHelper.loadImage(item.getUrl(),(SimpleDraweeView) holder.findView(R.id.iv_systemmessage_schemeimage));
                }
                break;
            case 3:
                schemeLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                h5Layout.setVisibility(View.GONE);
                holder.setText(R.id.tv_systemmessage_time, timeFormatter.formatRelativeTime(timeFormatter.parseToMillis(item.getTime())));
                holder.setText(R.id.tv_systemmessage_schemecontent,item.getContent());
                FrescoHelper.loadImage(item.getUrl(),(SimpleDraweeView) holder.findView(R.id.iv_systemmessage_schemeimage));
                break;
            case 99:
                schemeLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                h5Layout.setVisibility(View.GONE);
                // For type 99 the time is epoch millis stored as a string, so it goes through
                // Long.valueOf and the static TimeFormatter rather than timeFormatter. For example
                // "1500" becomes 1500 ms; a non-numeric string throws NumberFormatException here.
                long time = new Date(Long.valueOf(item.getTime())).getTime();
                holder.setText(R.id.tv_systemmessage_time, TimeFormatter.formatRelativeTime(getActivity(),time));
                holder.setText(R.id.iv_systemmessage_normalcontent,item.getContent());
                break;
        }
    }

    @Override
    protected View createEmptyView() {
        // Inflated with a null parent, so it is not attached to anything at this point.
        return View.inflate(getActivity(), R.layout.system_nodata_item,null);
    }

    @Override
    public void onDestroyView() {
        // Removes the delayed reload before the base class tears down the views; otherwise
        // onRefresh could fire against a destroyed list.
        recyclerView.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    public void requestRefresh(boolean auto) {
        // Returns early while a refresh is already showing, so repeated calls cannot queue a
        // second delayed runnable.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        // An automatic request always reloads. A manual one reloads only near the top: if 100 dp
        // is 300 px, a scroll offset of 250 px triggers it and 400 px does nothing.
        if (auto || recyclerView.computeVerticalScrollOffset() < DeviceUtils.dpToPx(getActivity(), 100)) {
            setRefreshing(true);
            recyclerView.postDelayed(refreshRunnable, 2000);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The whole list is replaced from the database rather than appended to, so clearing first
        // keeps rows from being duplicated.
        items.clear();
        List<MessageInfo> systemMsg =AppDatabase.getInstance(AppHolder.getInstance()).getSystemMessages();
        items.addAll(systemMsg);
        refreshItems();
        if (positionListener != null) {
            positionListener.onPositionChanged(0);
        }

        // Turns off the refreshing state that requestRefresh turned on.
        setRefreshing(false);
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View itemView, MessageInfo item, int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    public void onItemClick(ViewGroup parent, View itemView, MessageInfo item, int position) {
        super.onItemClick(parent, itemView, item, position);

        // A tap on type 1 opens a web page, type 2 enters a live room and type 3 shows the image
        // in a dialog; types 0 and 99 do nothing.
        switch (item.getContentType()) {
            case 0:
                break;
            case 1:

                User mUser = UserSession.getInstance().getUser();
                // The token is built from the current user's idx and password and appended as-is
                // to item.getUrl().
                String mToken = TextUtil.buildAdToken(mUser.getIdx(), mUser.getPassword(), 0);
                Navigator.openWebPage(getActivity(), "web_system_message", null, item.getUrl() + mToken);
                break;
            case 2:
                // The Anchor needs all three ids to be non-zero; if any of them is 0 the tap is
                // ignored.
                if (item.getRoomId() == 0 || item.getServerId() == 0 || item.getUserIdx() == 0)
                    return;
                Anchor anchor = new Anchor();
                anchor.setRoomId(item.getRoomId());
                anchor.setServerId(item.getServerId());
                anchor.setUserIdx(item.getUserIdx());
                startActivity(RoomActivity.createIntent(getActivity(), anchor));
                break;
            case 3:
                ImageDialogFragment dialog=new ImageDialogFragment();
                Bundle bundle=new Bundle();
                // ImageDialogFragment receives the image URL under the argument key "image".
                bundle.putString("image",item.getUrl());
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(),"ImageDialogFragment");
                break;
            case 99:
                break;
        }
    }

    /**
     * Implemented by the host, which is told position 0 after each reload.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }
}
