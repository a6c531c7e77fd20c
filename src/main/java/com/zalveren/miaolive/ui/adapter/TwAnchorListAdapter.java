/*
 * Feeds a RecyclerView with a mixed list of TwAnchor entries, each drawn as an anchor card (type
 * 1) or an ad card (type 2) by its isAdvertisement flag. isLarge picks large layouts as tall as
 * the screen is wide, or small ones at width / 2.1, and also changes some fields. Binding fills a
 * card and sets its click handler, and both click paths are debounced by ClickThrottle. Anchor
 * taps go to the AnchorClickListener. Ad taps are reported, then open a room, a game or a web
 * page.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.TwAnchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.AnchorOnLineStatusView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.StatsReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import mg.com.mlive.mliveapp.R;

public class TwAnchorListAdapter extends RecyclerView.Adapter {

	private ArrayList<TwAnchor> anchors;

	private Activity activity;

	/**
	 * Also set through setOnAnchorClickListener; while null, anchor taps do nothing.
	 */
	public AnchorClickListener listener;

	private boolean isLarge = true;

	public TwAnchorListAdapter(ArrayList<TwAnchor> anchors, FragmentActivity activity, boolean isLarge) {
		this.anchors = anchors;
		this.activity = activity;
		this.isLarge = isLarge;
	}

	public void setOnAnchorClickListener(AnchorClickListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Any type other than 2 falls through to the anchor layout, so unknown types still get an
		// AnchorViewHolder.
		switch (viewType) {
			//广告
			case 2:
				View view;
				if (isLarge) {
					view = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_ad_large, parent, false);
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					// The height is set to the full screen width, making a square card.
					layoutParams.height = ScreenUtils.getWidth();
					view.setLayoutParams(layoutParams);
				} else {
					view = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_ad_small, parent, false);
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					// On a 1080-pixel-wide screen the height is 1080 / 2.1 = 514.28, cast down to
					// 514.
					layoutParams.height = (int) (ScreenUtils.getWidth() / 2.1);
					view.setLayoutParams(layoutParams);
				}
				return new AdViewHolder(view);
				//主播
			default:
			case 1:
				if (isLarge) {
					view = LayoutInflater.from(activity).inflate(R.layout.item_tw_anchor_list_info_large, parent, false);
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = ScreenUtils.getWidth();
					view.setLayoutParams(layoutParams);
				} else {
					view = LayoutInflater.from(activity).inflate(R.layout.item_tw_anchor_list_info_small, parent, false);
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = (int) (ScreenUtils.getWidth() / 2.1);
					view.setLayoutParams(layoutParams);
				}
				return new AnchorViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		// The view type is stored in the item view's tag, so code reading that tag can tell ad
		// cards from anchor cards.
		holder.itemView.setTag(viewType);
		switch (viewType) {
			case 1:
				bindAnchorHolder((AnchorViewHolder) holder, position);
				break;
			case 2:
				bindAdHolder((AdViewHolder) holder, position);
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemCount() {
		return anchors.size();
	}

	private class AnchorViewHolder extends RecyclerView.ViewHolder {
		TextView familyName;
		SimpleDraweeView gameIcon;
		SimpleDraweeView cover;
		TextView nickName;
		TextView viewerNum;
		ImageView lockIcon;
		ImageView starLevelIcon;
		AnchorOnLineStatusView statusView;
		View lockCover;
		TextView distance;

		AnchorViewHolder(View itemView) {
			super(itemView);
			familyName = itemView.findViewById(R.id.tv_family);
			nickName = itemView.findViewById(R.id.tv_nickname);
			distance = itemView.findViewById(R.id.tv_distance);
			viewerNum = itemView.findViewById(R.id.tv_view_num);
			starLevelIcon = itemView.findViewById(R.id.iv_star_level);
			cover = itemView.findViewById(R.id.sd_anchor_cover);
			lockIcon = itemView.findViewById(R.id.iv_lock);
			gameIcon = itemView.findViewById(R.id.game_icon);
			lockCover = itemView.findViewById(R.id.AnchorItem_lockCover);
			statusView = itemView.findViewById(R.id.anchor_status_view);
		}
	}

	private class AdViewHolder extends RecyclerView.ViewHolder {

		SimpleDraweeView adLogo;
		TextView adTitle;
		TextView adContent;
		TextView totalNum;

		AdViewHolder(@NonNull View itemView) {
			super(itemView);
			adLogo = itemView.findViewById(R.id.ad_big_logo);
			adTitle = itemView.findViewById(R.id.ad_big_title);
			adContent = itemView.findViewById(R.id.ad_big_content);
			totalNum = itemView.findViewById(R.id.ad_total_num);
		}

	}


	private void bindAdHolder(AdViewHolder holder, int position) {
		final Advertisement advertisement = anchors.get(position).getAdvertisement();
		FrescoHelper.loadImage(advertisement.getSmallPic(), holder.adLogo);
		holder.adTitle.setText(advertisement.getAdTitle());
		holder.adContent.setText(advertisement.getAdContent());
		if (isLarge) {
			// Math.random() * 1900 falls in 0 to just under 1900, and truncating then adding 100
			// shows 100 to 1999. Small cards show the ad type instead.
			int randomNum = (int) (Math.random() * 1900) + 100;
			holder.totalNum.setText(String.valueOf(randomNum));
		} else {
			holder.totalNum.setText(advertisement.getAdType());
		}

		holder.adLogo.setOnClickListener(view -> onAdClick(advertisement, view));

	}

	private void onAdClick(Advertisement advertisement, View view) {
		// Drops the tap when ClickThrottle reports it as too soon after the last one.
		if (ClickThrottle.isFastClick()) return;
		User user = UserSession.getInstance().getUser();
		// The spot click is reported only when a user is logged in; the analytics event below is
		// sent either way, tagged largeView or smallView.
		if (user != null) {
			StatsReporter.reportAdSpotClick(activity, user.getIdx(), advertisement.getId());
		}

		if (isLarge) {
			HashMap<String, String> map = new HashMap<>();
			map.put("main_hotList_ad_click", "largeView");
			MobclickAgent.onEvent(activity, "main_hotList_ad_click", map);
		} else {
			HashMap<String, String> map = new HashMap<>();
			map.put("main_hotList_ad_click", "smallView");
			MobclickAgent.onEvent(activity, "main_hotList_ad_click", map);
		}

		// Targets are tried in order: a non-zero room id opens that room, else a non-zero game id
		// launches the game, else a non-empty link opens a web page. An ad with none of these only
		// sends the reports.
		if (advertisement.getRoomid() != 0) {
			// Builds a minimal Anchor from the ad's ids, with an empty name and flv and with null
			// pictures replaced by empty strings.
			Anchor anchor = new Anchor();
			anchor.setRoomId(advertisement.getRoomid());
			anchor.setUserIdx(advertisement.getUseridx());
			anchor.setServerId(advertisement.getServerid());
			anchor.setAnchorName("");
			anchor.setBigPic(advertisement.getBigPic() == null ? "" : advertisement.getBigPic());
			anchor.setSmallPic(advertisement.getSmallPic() == null ? "" : advertisement.getSmallPic());
			anchor.setFlv("");

			activity.startActivity(RoomActivity.createIntent(activity, anchor));

		} else if (advertisement.getGameid() != 0) {
			GameLauncher.launchGame(activity, advertisement.getGameid());
		} else if (!TextUtils.isEmpty(advertisement.getAdLink())) {
			Navigator.openWebPage(activity, "web_ad", advertisement.getAdTitle(), advertisement.getAdLink());
		}
	}


	private void bindAnchorHolder(AnchorViewHolder holder, int position) {
		TwAnchor anchor = anchors.get(position);

		if (anchor.getGameId() != 0) {
			holder.gameIcon.setVisibility(View.VISIBLE);
			// The icon URL is built from the game id, so game id 12 loads .../room/12.png.
			FrescoHelper.loadImage("https://img.liveapp.example/pic/room/" + anchor.getGameId() + ".png",
					holder.gameIcon);
		} else {
			holder.gameIcon.setVisibility(View.GONE);
		}
		holder.viewerNum.setText(String.valueOf(anchor.getAllNum()));
		String cover = anchor.getBigPic();
		// Covers are decoded square at the full screen width, or half of it for small cards.
		int iconWidth = DeviceUtils.getScreenWidth(activity);
		if (!isLarge) {
			iconWidth = iconWidth / 2;
		}
		FrescoHelper.loadImageResized(cover, holder.cover, iconWidth, iconWidth);

		if (anchor.getStarLevel() > 0) {
			holder.starLevelIcon.setVisibility(View.VISIBLE);
			holder.starLevelIcon.setImageResource(LevelIcons.getStarLevelIcon(anchor.getStarLevel()));
			// When a star icon is shown, the nickname is capped at 7 ems on 1.5-density screens
			// and 9 ems on others.
			int rank = DeviceUtils.getScreenDensity(activity) == 1.5 ? 7 : 9;
			holder.nickName.setMaxEms(rank);
		} else {
			holder.starLevelIcon.setVisibility(View.GONE);
			// setMaxWidth(Integer.MAX_VALUE) clears any ems cap left on a recycled holder. Small
			// cards for anchors whose isSign is 0 are then capped at 5 ems.
			holder.nickName.setMaxWidth(Integer.MAX_VALUE);
			if (!isLarge) {
				if (anchor.getIsSign() == 0) {
					holder.nickName.setMaxEms(5);
				}
			}
		}

		String familyName = anchor.getFamilyName();
		if (TextUtils.isEmpty(familyName)) {
			holder.familyName.setVisibility(View.GONE);
		} else {
			holder.familyName.setVisibility(View.VISIBLE);
			holder.familyName.setText(familyName);
		}
		holder.nickName.setText(anchor.getNickName());

		// An isLock of 1 shows both the lock icon and the lock cover; any other value hides both.
		holder.lockIcon.setVisibility(anchor.getIsLock() == 1 ? View.VISIBLE : View.GONE);
		holder.lockCover.setVisibility(anchor.getIsLock() == 1 ? View.VISIBLE : View.GONE);

		holder.statusView.setContent(anchor.isLive() == 1);
		// An empty GPS string falls back to a fixed label.
		holder.distance.setText(TextUtils.isEmpty(anchor.getGps()) ? "From M Star" : anchor.getGps());

		// The lambda captures the position at bind time, and onAnchorClick looks the anchor up
		// again by that position.
		holder.cover.setOnClickListener(v -> onAnchorClick(position, v));
	}

	private void onAnchorClick(int position, View v) {
		if (ClickThrottle.isFastClick()) {
			return;
		}
		TwAnchor anchor = anchors.get(position);
		if (listener != null) {
			// The anchor's isLive() value is passed as the listener's type argument.
			listener.onAnchorClick(anchor.isLive(), anchor);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only this flag decides the view type, so it must agree with the holder cast in
		// onBindViewHolder.
		if (anchors.get(position).isAdvertisement()) {
			return 2;
		}
		return 1;
	}

	public interface AnchorClickListener {
		void onAnchorClick(int type, TwAnchor twAnchor);
	}

}
