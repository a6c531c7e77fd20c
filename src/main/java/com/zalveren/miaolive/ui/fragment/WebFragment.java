/*
 * Hosts a platform WebView that loads either a rank page built from the current user or a URL and
 * title taken from the arguments. It exposes an object named "android" through which page scripts
 * can open rooms, user cards, games and a share sheet. onCreate resolves url, title and webType.
 * onCreateView inflates the layout once and then reuses it, and onViewCreated configures and loads
 * the web view only on first creation and only when the network is available. Subclasses can
 * supply another layout through getLayoutId and read webView and webType.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.ActivityStack;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.SharePopupWindow;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.NetworkHelper;
import com.zalveren.miaolive.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends Fragment {

    /**
     * Stays null when onViewCreated returns early for lack of network, so subclasses must check
     * it.
     */
    protected WebView webView;

    private View rootView;

    private String url;

    private String title;

    protected String webType;

    /**
     * True when onCreateView inflated a new root, false when it returned the kept one;
     * onViewCreated uses it to skip setup.
     */
    private boolean firstCreate = true;

    private LinearLayout topLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept across repeated onCreateView calls on the same instance, so the page
        // already loaded is not rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            firstCreate = true;
        } else {
            firstCreate = false;
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    /**
     * Needs arguments containing web_type. For web_rank it builds the URL from the logged-in
     * user's idx and encoded photo; otherwise it takes web_url and web_title. It returns the
     * resolved title.
     */
    public String loadArguments() {
        Bundle arguments = getArguments();
        webType = arguments.getString("web_type");
        if ("web_rank".equals(webType)) {
            User user = UserSession.getInstance().getUser();
            int useridx = user.getIdx();
            String photo = user.getPhoto();
            try {
                // Encoded so characters such as '&' or '/' in the photo value cannot break the
                // query string.
                photo = URLEncoder.encode(photo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = "http://home.app.example/Rank/giftStarRank?showtype=hall&useridx=" + useridx + "&photo=" + photo;
            title = getString(R.string.rank);
        } else {
            url = arguments.getString("web_url");
            title = arguments.getString("web_title");
        }
        return title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A reused root was already configured on first creation, so setup is skipped entirely.
        if (!firstCreate) return;
        super.onViewCreated(view, savedInstanceState);

        // With no network the view is left unconfigured and nothing loads.
        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(R.string.network_error);
            return;
        }
        topLayout = view.findViewById(R.id.ll_top);
        webView = view.findViewById(R.id.web);
        if ("web_rank".equals(webType)) {
            topLayout.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JsInterface as window.android; only methods annotated
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsInterface(), "android");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // LOAD_NO_CACHE sends every load to the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose scheme does not start with "http" go to another app through
                // ACTION_VIEW; returning true keeps the web view from loading them, even when no
                // app accepts the intent.
                if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app handles this link
                    }
                    return true;
                } else {
                    // http and https links fall through to the default, so the web view loads them
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {

            }
        });
        webView.loadUrl(url);
        if (webType.equals("web_rank")) {
            topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(getActivity());
    }

    /**
     * Subclasses override this to inflate another layout, which must still contain the ll_top and
     * web ids used in onViewCreated.
     */
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    // Enters a randomly chosen room from the returned list; code 106 opens the privilege page instead
    private void joinRandomRoom() {
        ApiClient.getInstance().fetchUrl(null, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                if (code == 100) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        int length = jsonArray.length();
                        // One entry reads index 0, and an empty array throws JSONException, which
                        // is caught below. Otherwise Math.random() times length picks 0 to
                        // length-1; for example, length 5 and a random value of 0.73 pick index 3.
                        JSONObject jRoomInfo = length <= 1 ? jsonArray.getJSONObject(0) : jsonArray.getJSONObject((int) (Math.random() * length));
                        Anchor anchor = new Anchor();
                        int roomId = 0;
                        int serverId = 0;
                        int userIdxTrans = 0;
                        if (!jRoomInfo.isNull("roomid")) {
                            roomId = jRoomInfo.getInt("roomid");
                            anchor.setRoomId(roomId);
                        }
                        if (!jRoomInfo.isNull("serverid")) {
                            serverId = jRoomInfo.getInt("serverid");
                            anchor.setServerId(serverId);
                        }
                        if (!jRoomInfo.isNull("useridx")) {
                            userIdxTrans = jRoomInfo.getInt("useridx");
                            anchor.setUserIdx(userIdxTrans);
                        }

                        // A missing or zero room, server or user id drops the join without telling
                        // the user.
                        if (roomId == 0 || serverId == 0 || userIdxTrans == 0)
                            return;

                        Anchor currentAnchor = AppHolder.getInstance().getAnchor();
                        // Picking the room already held by AppHolder only shows a toast.
                        if (currentAnchor != null && currentAnchor.getRoomId() == roomId) {
                            ToastUtil.showToast(R.string.already_in_current_room);
                            return;
                        }

                        // The exit event goes out on the bus before RoomActivity starts, with the
                        // chosen anchor passed under "enter_room".
                        EventBus.getDefault().post(new EventExitRoom());
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), RoomActivity.class);
                        intent.putExtra("enter_room", anchor);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (code == 106){
                    // Code 106 loads the current user's privilege page with layer 0 into this web
                    // view; any other code does nothing.
                    int layer = 0;
                    String url = "https://home.app.example/Privilege/Index?useridx=" + UserSession.getInstance().getUser().getIdx() + "&layer=" + layer;
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Every method calls getActivity(), so the fragment must still be attached when a page script
     * calls it.
     */
    public class JsInterface {
        @JavascriptInterface
        public void enterRoom(int roomId, int serverId, int useridx) {
            Anchor anchor = new Anchor();
            // The flv is set to an empty string here, unlike the anchor built in joinRandomRoom.
            anchor.setFlv("");
            anchor.setRoomId(roomId);
            anchor.setServerId(serverId);
            anchor.setUserIdx(useridx);
            Intent intent = new Intent(getActivity(), RoomActivity.class);
            intent.putExtra("enter_room", anchor);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void showUserCard(int useridx) {
            Navigator.openUserCenter(getActivity(), useridx);
        }

        @JavascriptInterface
        public void showGame(int GameID) {
            GameLauncher.launchGame(getActivity(), GameID);
        }

        @JavascriptInterface
        public void share() {
            // The page's script calls in on the web view's bridge thread; the sheet is built and
            // shown on the main thread.
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int useridx = UserSession.getInstance().getUser().getIdx();
                    new SharePopupWindow(activity, activity.getWindow().getDecorView(), useridx, 2, url, title).show();
                }
            });
        }

        @JavascriptInterface
        public void closeGame() {
        }

        @JavascriptInterface
        public void enterAgentRoom() {
            // The room list is fetched asynchronously; the page gets no return value or result.
            joinRandomRoom();
        }
    }
}
