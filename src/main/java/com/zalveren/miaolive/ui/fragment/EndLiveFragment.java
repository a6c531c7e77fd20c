/*
 * Shows the summary after a live room ends, built from the Room and the optional LeaveInfo stored
 * in the arguments by newInstance. onCreate reads both back and looks up the follow state in
 * FollowCache. onViewCreated fills in the viewer count and times, plus cash, gifts and valid time
 * when the viewer is the anchor. The follow, stay and end buttons lead to followAnchor or to the
 * OnEndActionListener inherited from EndFragment. A successful follow updates FollowCache,
 * notifies BaseSocket and switches the button to its followed look.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.ui.view.ImageTextButton;

import mg.com.mlive.mliveapp.R;

public class EndLiveFragment extends EndFragment implements View.OnClickListener {

    private TextView cashText;
    private TextView giftText;
    private ViewGroup meLayout;
    private Room room;
    private LeaveInfo leaveInfo;
    private boolean isFollowed;
    private ImageTextButton followButton;
    private LinearLayout validTimeLayout;
    private TextView liveSpaceText;

    public static EndLiveFragment newInstance(Room room, LeaveInfo leaveInfo) {
        EndLiveFragment endLiveFragment = new EndLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        // The LeaveInfo key is left out when the value is null, so onCreate reads back null and
        // the view shows blank stats.
        if (leaveInfo != null) bundle.putSerializable("leaveinfo", leaveInfo);
        endLiveFragment.setArguments(bundle);
        return endLiveFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            room = (Room) getArguments().getSerializable("room");
            leaveInfo = (LeaveInfo) getArguments().getSerializable("leaveinfo");
            // The follow state is looked up only for a positive anchor id; otherwise isFollowed
            // stays false.
            if (room.getWatchAnchorId() > 0) {
                isFollowed = FollowCache.getInstance().isFollowing(room.getWatchAnchorId());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_live, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvViewer = view.findViewById(R.id.tv_viewer);
        TextView tvViewerLabel = view.findViewById(R.id.tv_viewer_label);
        TextView tvLiveTime = view.findViewById(R.id.tv_live_time);
        TextView tvTimeLabel = view.findViewById(R.id.tv_time_label);
        cashText = view.findViewById(R.id.endroom_cash);
        giftText = view.findViewById(R.id.endroom_gift);
        meLayout = view.findViewById(R.id.endroom_me);
        TextView tvValidTime = view.findViewById(R.id.tv_valid_time);
        validTimeLayout = view.findViewById(R.id.end_valid_time_layout);
        liveSpaceText = view.findViewById(R.id.end_live_space);

        updateAnchorStats();

        // Stays true when the viewer is the anchor, so the follow button is hidden
        boolean followDisable = true;

        if (leaveInfo != null) {
            tvViewer.setText(String.valueOf(leaveInfo.getUserCount()));
            int liveTime = leaveInfo.getLiveTime();
            int validTime = leaveInfo.getValidTime();
            // Times are treated as minutes and split into hours and minutes: 135 gives 2 hours and
            // 15 minutes in live_total_time.
            int liveHour = liveTime / 60;
            int liveMin = liveTime % 60;
            tvLiveTime.setText(getString(R.string.live_total_time, liveHour, liveMin));

            int validHour = validTime / 60;
            int validMin = validTime % 60;
            tvValidTime.setText(getString(R.string.live_total_time, validHour, validMin));
        } else {
            // Without LeaveInfo, both the values and their labels are cleared so no partial stats
            // appear.
            tvViewer.setText("");
            tvViewerLabel.setText("");
            tvLiveTime.setText("");
            tvTimeLabel.setText("");
            tvValidTime.setText("");
        }

        followButton = view.findViewById(R.id.bt_follow);
        // The button is hidden only when LeaveInfo's anchor id equals the current user's idx. In
        // every other case, including a null LeaveInfo, it is shown and followDisable becomes
        // false.
        if (leaveInfo != null && (leaveInfo.getArchorId() == UserSession.getInstance().getUser().getIdx())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            updateFollowButton(isFollowed);
            followButton.setOnClickListener(this);
            followDisable = false;
        }

        // The stay button is shown only when the follow button is shown and at least one anchor in
        // the room's list has a nonzero online value; otherwise it keeps its layout visibility.
        if (!followDisable) {
            Button stayRoomButton = view.findViewById(R.id.bt_stay_room);
            for (RoomUser roomUser : room.getAnchorList()) {
                if (roomUser.getOnline() != 0) {
                    stayRoomButton.setVisibility(View.VISIBLE);
                    stayRoomButton.setOnClickListener(this);
                    break;
                }
            }
        }

        view.findViewById(R.id.bt_end_room).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow:
                followAnchor();
                // Disabled as soon as the request is sent, so repeated taps send nothing more;
                // nothing in this class turns it back on if the request fails.
                followButton.setEnabled(false);
                break;
            case R.id.bt_stay_room:
                if (listener == null) return;
                // Scans the anchor list again at tap time, because an anchor seen online in
                // onViewCreated may have gone offline. With none online the room is ended and a
                // toast explains why.
                RoomUser roomUser = null;
                for (RoomUser user : room.getAnchorList()) {
                    if (user.getOnline() != 0) {
                        roomUser = user;
                        break;
                    }
                }
                if (roomUser == null) {
                    listener.onEndRoom();
                    ToastUtil.showToast(R.string.all_anchor_off);
                } else {
                    listener.onStayRoom(roomUser);
                }
                break;
            case R.id.bt_end_room:
                if (listener != null) listener.onEndRoom();
                break;
            default:
                break;
        }
    }

    private void followAnchor() {
        ApiClient.getInstance().setFollowing(UserSession.getInstance().getUser().getIdx(),
                room.getWatchAnchorId(), 1, new ResponseCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        // Only code 100 updates the follow cache, the socket and the button; the
                        // button only while the screen is still shown.
                        if (response.getCode() == 100) {
                            FollowCache.getInstance().addFollow(room.getWatchAnchorId());
                            BaseSocket.getInstance().attentionUser(room.getWatchAnchorId(), true);
                            // isFollowed is not changed here, so with its usual false start this
                            // passes true and shows the followed state. isAdded stops view updates
                            // after the fragment has left its activity.
                            if (isAdded()) updateFollowButton(!isFollowed);
                        }
                    }
                });
    }

    private void updateAnchorStats() {
        // The viewer counts as the anchor when the watched anchor id equals the current user's
        // idx. Only the anchor sees the cash, gift and valid-time rows, and these are blank
        // without LeaveInfo.
        boolean isAnchor = room.getWatchAnchorId() == UserSession.getInstance().getUser().getIdx();
        if (isAnchor) {
            meLayout.setVisibility(View.VISIBLE);
            validTimeLayout.setVisibility(View.VISIBLE);
            liveSpaceText.setVisibility(View.VISIBLE);
            if (leaveInfo != null) {
                cashText.setText(String.valueOf(leaveInfo.getCrashCount()));
                giftText.setText(String.valueOf(leaveInfo.getGiftCount()));
            } else {
                cashText.setText("");
                giftText.setText("");
            }
        } else {
            meLayout.setVisibility(View.GONE);
            validTimeLayout.setVisibility(View.GONE);
            liveSpaceText.setVisibility(View.GONE);
        }
    }

    private void updateFollowButton(boolean followed) {
        // Followed shows the followed icon and text and disables the button. Not followed shows
        // the follow text with no icon, and disables the button only when the viewer is the
        // watched anchor.
        if (followed) {
            followButton.setButtonIcon(getResources().getDrawable(R.drawable.end_follow));
            followButton.setButtonText(getString(R.string.followed));
            followButton.setEnabled(false);
        } else {
            if (UserSession.getInstance().getUser().getIdx() == room.getWatchAnchorId()) {
                followButton.setEnabled(false);
            }
            followButton.setButtonIcon(null);
            followButton.setButtonText(getString(R.string.follow));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
