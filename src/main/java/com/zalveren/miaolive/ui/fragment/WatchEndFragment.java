/*
 * Shows the end-of-watch screen for one anchor picked by id from a serialized anchor list.
 * onCreate finds that anchor in the list or fetches its info over the network, and reads its
 * follow state from FollowCache. When any listed anchor is online, a five-second countdown on
 * tvTime ends by passing the first online anchor to the inherited listener's onStayRoom. The
 * buttons follow the anchor, end the room, or open the anchor's user center and then end the room.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.ui.activity.UserCenterActivity;
import com.zalveren.miaolive.util.ClickThrottle;

import java.util.ArrayList;

import mg.com.mlive.mliveapp.R;

/**
 * 观播结束fragment
 */
public class WatchEndFragment extends EndFragment {

    /**
     * Filled only from the arguments; the loops in onCreate and onCreateView need it non-null.
     */
    private ArrayList<RoomUser> anchorList;
    private int anchorIdx;
    private RoomUser anchor;
    private boolean isFollowed;
    private Handler handler;
    private Unbinder unbinder;
    @BindView(R.id.sd_head)
    SimpleDraweeView sdHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_idx)
    TextView tvIDX;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.tv_follow_tip)
    TextView tvFollowTip;

    /**
     * Counts tvTime down once per second; its text must parse as an integer. At 0 the first anchor
     * in anchorList with a non-zero online value goes to listener.onStayRoom; if none is
     * online nothing happens. A count already at 0 stops without rescheduling.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            int second = Integer.valueOf(tvTime.getText().toString());
            if (second > 0) {
                second--;
                tvTime.setText(String.valueOf(second));
            } else {
                return;
            }
            if (second <= 0) {
                for (RoomUser anchor : anchorList) {
                    if (anchor.getOnline() == 0) {
                        continue;
                    }
                    if (listener != null) {
                        listener.onStayRoom(anchor);
                    }
                    return;
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The list goes into the arguments as a Serializable, so it comes back in onCreate after
     * re-creation as well.
     */
    public static WatchEndFragment newInstance(ArrayList<RoomUser> list, int idx) {
        WatchEndFragment watchEndFragment = new WatchEndFragment();
        Bundle args = new Bundle();
        args.putSerializable("anchor_list", list);
        args.putInt("anchor_idx", idx);
        watchEndFragment.setArguments(args);
        return watchEndFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) return;
        anchorList = (ArrayList<RoomUser>) bundle.getSerializable("anchor_list");
        anchorIdx = bundle.getInt("anchor_idx");

        // Follow state comes from the local cache only, before any view exists.
        isFollowed = FollowCache.getInstance().isFollowing(anchorIdx);

        for (RoomUser user : anchorList) {
            if (user.getIdx() == anchorIdx) {
                anchor = user;
                break;
            }
        }
        if (anchor == null) {
            // The anchor is not in the list, so its info is fetched and shown when the reply
            // arrives.
            loadUserInfo(anchorIdx);
        }

        // Created on the main thread in onCreate, so the countdown ticks run there.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.watch_end_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        updateFollowState(isFollowed);
        tvTime = rootView.findViewById(R.id.tv_time);
        if (anchor != null) {
            showAnchorInfo(anchor.getPhoto(), anchor.getNickname(), anchor.getIdx());
        }
        // The countdown starts only if some anchor is online. Starting at 5, the fifth tick sets 0
        // and calls onStayRoom, about five seconds after the view is created.
        for (RoomUser anchor : anchorList) {
            if (anchor.getOnline() != 0) {
                rootView.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
                tvTime.setText("5");
                handler.postDelayed(countdownRunnable, 1000);
                break;
            }
        }
        return rootView;
    }

    @OnClick({R.id.tv_follow, R.id.btn_back, R.id.tv_home})
    public void onClick(View view) {
        // Rapid repeat clicks are dropped before any action.
        if (ClickThrottle.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null) {
                    listener.onEndRoom();
                }
                break;
            case R.id.tv_follow:
                followAnchor();
                break;
            case R.id.tv_home:
                startActivity(UserCenterActivity.createIntent(getActivity(), anchorIdx));
                if (listener != null) {
                    listener.onEndRoom();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing in this class posts the runnable again, so a paused countdown does not resume.
        handler.removeCallbacks(countdownRunnable);
    }

    private void updateFollowState(boolean isFollowed) {
        if (getActivity() == null) return;
        if (isFollowed) {
            tvFollow.setText(R.string.followed);
            tvFollow.setEnabled(false);
            tvFollowTip.setVisibility(View.GONE);
        } else {
            tvFollow.setText(R.string.follow);
            tvFollow.setEnabled(true);
            tvFollowTip.setVisibility(View.VISIBLE);
        }
    }

    private void followAnchor() {
        // The flag value 1 is sent for this follow request; a reply with code 100 counts as
        // success.
        ApiClient.getInstance().setFollowing(UserSession.getInstance().getUser().getIdx(), anchorIdx, 1, new ResponseCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    FollowCache.getInstance().addFollow(anchorIdx);
                    BaseSocket.getInstance().attentionUser(anchorIdx, true);
                    // isFollowed itself is never changed here; for example, with it false the view
                    // switches to followed and the button is disabled.
                    updateFollowState(!isFollowed);
                }
            }
        });
    }

    private void loadUserInfo(int anchorIdx) {
        ApiClient.getInstance().getUserInfo(anchorIdx, new HttpCallback<UserInfo>() {
            @Override
            protected void onSuccess(int code, UserInfo userInfo) {
                // Only code 100 with an attached activity updates the views, using the small
                // picture, anchor name and user id.
                if (code == 100) {
                    if (getActivity() == null) return;
                    if (userInfo != null) {
                        UserBase user = userInfo.getUserBase();
                        showAnchorInfo(user.getSmallPic(), user.getAnchorName(), user.getUserIdx());
                    }
                }
            }
        });
    }

    private void showAnchorInfo(String head, String name, int idx) {
        tvName.setText(name);
        tvIDX.setText(getString(R.string.id, idx));
        sdHead.setImageURI(head);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; later calls such as showAnchorInfo would then find them null.
        unbinder.unbind();
    }
}
