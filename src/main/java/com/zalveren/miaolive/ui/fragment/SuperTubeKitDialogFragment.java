/*
 * Shows a diagnostics panel for one live stream, identified by dialogIdx and the stream URL in the
 * arguments, and lets the user switch that stream's CDN or push node. Each onResume and each press
 * of the refresh button run refreshData. refreshData fills the device fields, fetches stream
 * statistics over HTTP, fetches the user's online info and asks the socket for RTMP, live and
 * server-IP details. Socket answers come back as EventBus events, which the onEvent overloads
 * handle on the main thread to fill the remaining text views. The pushNodeResult captured there is
 * later passed to ChangeCdnFragment. RxJava subscriptions are replaced on every refresh and
 * disposed in onDestroyView, while EventBus registration lasts from onCreate to onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.app.http.ApiRequest;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.model.IP;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.SuperGetAnchorPushInfo;
import com.zalveren.miaolive.model.SuperTubeKitInfo;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.callback.StringResponseParser;
import com.zalveren.miaolive.net.http.RequestExecutor;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.IpInfoFetcher;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.ToastUtil;

import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperTubeKitDialogFragment extends DialogFragment {


    @BindView(R.id.changeCdnTv)
    TextView changeCdnTv;
    @BindView(R.id.changePushNodeTv)
    TextView changePushNodeTv;
    @BindView(R.id.refreshTv)
    TextView refreshTv;
    @BindView(R.id.closeTv)
    TextView closeTv;
    @BindView(R.id.inputIpNodeTv)
    EditText inputIpNodeTv;
    @BindView(R.id.streamNameTv)
    TextView streamNameTv;
    @BindView(R.id.availableTimeTv)
    TextView availableTimeTv;
    @BindView(R.id.liveDurationTv)
    TextView liveDurationTv;
    @BindView(R.id.uploadedTrafficTv)
    TextView uploadedTrafficTv;
    @BindView(R.id.shareTimesTv)
    TextView shareTimesTv;
    @BindView(R.id.currentAppTv)
    TextView currentAppTv;
    @BindView(R.id.currentVersionTv)
    TextView currentVersionTv;
    @BindView(R.id.currentCodeRateTv)
    TextView currentCodeRateTv;
    @BindView(R.id.anchorIpTv)
    TextView anchorIpTv;
    @BindView(R.id.deviceNameTv)
    TextView deviceNameTv;
    @BindView(R.id.resolvingPowerTv)
    TextView resolvingPowerTv;
    @BindView(R.id.framesNumberTv)
    TextView framesNumberTv;
    @BindView(R.id.delayTv)
    TextView delayTv;
    @BindView(R.id.agentIpTv)
    TextView agentIpTv;
    @BindView(R.id.roomIpTv)
    TextView roomIpTv;
    @BindView(R.id.frameLossRateTv)
    TextView frameLossRateTv;
    @BindView(R.id.onlinePopulationTv)
    TextView onlinePopulationTv;
    @BindView(R.id.currenPushNodeRl)
    RelativeLayout currentPushNodeRl;
    @BindView(R.id.currenPushNodeTv)
    TextView currentPushNodeTv;
    @BindView(R.id.kitScrollView)
    ScrollView scrollView;
    @BindView(R.id.ipAttributionTv)
    TextView ipAttributionTv;
    View rootView;
    /**
     * Six zero counters placed in front of the app name and version when building the result
     * string handed to ChangeCdnFragment.
     */
    private String statsPrefix = "0,0,0,0,0,0";
    private String changeCdnResult = "";
    private String nodeTag = "";
    /**
     * Ninth comma-separated field of the last SuperGetAnchorPushInfo that had exactly nine fields.
     * It stays empty until such an event arrives.
     */
    private String pushNodeResult = "";

    private String networkInfo;
    private String deviceInfo;
    /**
     * Anchor IP from the last stream status response. buildIpQuery reads it on an IO thread.
     */
    private String inAddress;
    /**
     * Node address typed by the user, sent as bytes when the user presses Done.
     */
    private String customNode = "";
    /**
     * Index of the user whose stream is inspected. It is passed to every socket request and to
     * ChangeCdnFragment.
     */
    private int dialogIdx;
    private String streamFlv;

    /**
     * Each of these is disposed before it is replaced, so a refresh never leaves two requests
     * updating the same views.
     */
    private Disposable statsSubscription;
    private Disposable onlineSubscription;
    private Disposable ipSubscription;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Arguments are required here: "dialog_idx" and "liveFlv" must be set before the fragment
        // is created.
        dialogIdx = args.getInt("dialog_idx");
        streamFlv = args.getString("liveFlv");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.view_supertube_kit, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_guide_follow_dialog));
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initListeners(view);
    }


    private void initListeners(final View view) {

        inputIpNodeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not stored, so customNode keeps its previous value when the field
                // is cleared.
                if (ListUtils.isNotEmpty(inputIpNodeTv.getText().toString())) {
                    customNode = inputIpNodeTv.getText().toString();
                }
            }
        });
        inputIpNodeTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with a node typed sends customNode for dialogIdx, shows a confirmation and
                // closes the panel.
                // Any other action returns false and is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (!TextUtils.isEmpty(customNode)) {
                        // The node string is sent as raw bytes in the platform default charset.
                        BaseSocket.getInstance().requestAlterRTMPLine(dialogIdx, customNode.getBytes());
                        ToastUtil.showToast(getString(R.string.update_success));
                        dismissAllowingStateLoss();
                    }
                    // Done is consumed even when nothing was typed, so in that case only the
                    // keyboard closes.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Traffic and share counts are fixed at 0. The other fields are filled later by the HTTP
     * responses and socket events started here. The click listener is set again on every refresh
     * and replaces the previous one.
     */
    private void refreshData() {
        deviceInfo = AppUtils.getDeviceModel(getActivity()) + " " + Build.BRAND;
        networkInfo = AppUtils.getNetworkType(getActivity());
        streamNameTv.setText(streamFlv);
        uploadedTrafficTv.setText("0");
        shareTimesTv.setText("0");
        requestStreamStatus();
        subscribeOnline();
        BaseSocket.getInstance().lookupRTMPInfo(dialogIdx);
        BaseSocket.getInstance().getStarLiveInfo(dialogIdx);
        BaseSocket.getInstance().lookupServerIP(dialogIdx);        // 获取超管面板相关IP地址
        currentPushNodeRl.setOnClickListener(view -> openWhoisPage(view));
    }

    /**
     * Opens a browser page about the IP currently shown as the push node. It does nothing until a
     * status response has filled that field.
     */
    private void openWhoisPage(View view) {
        String ip = currentPushNodeTv.getText().toString();
        if (!TextUtils.isEmpty(ip)) {
            Uri uri = Uri.parse("https://who.is/whois-ip/ip-address/" + ip);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void requestStreamStatus() {
        long timeStamp = System.currentTimeMillis();
        // The signature is the MD5 of the millisecond timestamp followed by a key, and the same
        // timestamp goes into the r parameter.
        final String signature = Md5Util.md5(timeStamp + "YOUR_API_KEY");
        // The channel is built from getStreamName, so for a stream URL ending in "/abc123.flv" the
        // channel ends in "/live/abc123".
        String streamName = "push.streaming.example/live/" + getStreamName();
        String url = "http://qualiter.wscdns.com/api/streamStatusStatistic.jsp?n=YOUR_CUSTOMER_ID&r=" + timeStamp + "&u=push.streaming.example&k=" + signature + "&channel=" + streamName + "&d=push&g=10";
        ApiRequest apiRequest = new ApiRequest(url);

        if (statsSubscription != null && !statsSubscription.isDisposed()) {
            statsSubscription.dispose();
        }
        // The response is parsed and the views are updated on the main thread.
        statsSubscription = RequestExecutor.executeRequest(apiRequest, new StringResponseParser() {

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            handleStatusResponse((String) s);
        });
    }


    /**
     * Only the first entry of the dataValue array is read, and an empty array leaves the views
     * unchanged. The response must be JSON whose dataValue text is itself a JSON array. JSON
     * errors are printed and ignored.
     */
    private void handleStatusResponse(String s) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataValues = new JSONArray(jsonObject.get("dataValue").toString());
            JSONObject jObject = null;
            if (dataValues.length() > 0) {
                // 只取第一个对象
                jObject = dataValues.getJSONObject(0);
            } else {
                return;
            }

            // Stops before touching any views once the fragment is detached.
            if (isDetached()) return;

            String deployaddress = jObject.optString("deployaddress");
            currentPushNodeTv.setText(deployaddress);
            currentCodeRateTv.setText(jObject.optString("inbandwidth"));
            anchorIpTv.setText(jObject.optString("inaddress"));
            // The delay is shown with an ms suffix, so 120 becomes "120ms".
            delayTv.setText(jObject.optString("delay") + "ms");
            onlinePopulationTv.setText(jObject.optString("hists"));
            frameLossRateTv.setText(jObject.optString("lfr"));
            resolvingPowerTv.setText(jObject.optString("resolution"));
            framesNumberTv.setText(jObject.optString("fps"));
            // getString throws JSONException when inaddress is absent, and the catch below handles
            // it. When inaddress is present, a lookup for that address runs on an IO thread and
            // its text is shown on the main thread.
            if (jObject.getString("inaddress") != null) {
                inAddress = jObject.getString("inaddress");
                if (ipSubscription != null && !ipSubscription.isDisposed()) {
                    ipSubscription.dispose();
                }
                ipSubscription = io.reactivex.Observable.fromCallable(() -> buildIpQuery())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s1 -> {
                            showIpAttribution(s1);
                        }, throwable -> throwable.printStackTrace());
            } else {
                ipAttributionTv.setText("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the query as "ip=" plus the stored address and fetches the answer in utf-8. This
     * method runs off the main thread.
     */
    private String buildIpQuery() throws Exception {
        String ipQuery = "ip=" + inAddress;
        return IpInfoFetcher.queryIpInfo(ipQuery, "utf-8");
    }

    private void showIpAttribution(String s) throws Exception {
        ipAttributionTv.setText(s);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SuperTubeKitInfo info) {
        if (info == null) return;
        int time = info.getValidDuration();// 时长
        int recharge = info.getTotalDuration();
        availableTimeTv.setText(recharge == 0 ? "0" : String.valueOf(recharge));
        liveDurationTv.setText(time == 0 ? "0" : String.valueOf(time));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final List<IP> ipSuList) {
        if (ipSuList == null) return;
        for (int i = 0; i < ipSuList.size(); i++) {
            if (ipSuList.get(i).getIpType() == 0) {
                agentIpTv.setText(ipSuList.get(i).getIp() + ":" + ipSuList.get(i).getIpPort());
            } else if (ipSuList.get(i).getIpType() == 1) {
                roomIpTv.setText(ipSuList.get(i).getIp() + ":" + ipSuList.get(i).getIpPort());
            }

        }
    }


    //处理主播推流相关信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SuperGetAnchorPushInfo pushInfo) {
        if (pushInfo == null) return;
        String result = pushInfo.getReslut();
        // Fields are selected by count. Nine fields give app, version and push node, eight give
        // app and version, and seven give only the app; any other count changes nothing. For
        // example, "a,b,c,d,e,f,App,1.0,node" has nine fields. String.split drops trailing empty
        // fields, so a result ending in a comma yields one field fewer.
        String[] data = result.split(",");
        if (data.length == 9) {
            String appName = data[6] == null ? "" : data[6];
            String version = data[7] == null ? "" : data[7];
            currentAppTv.setText(appName);
            currentVersionTv.setText(version);
            pushNodeResult = data[8];
        } else if (data.length == 8) {
            String appName = data[6] == null ? "" : data[6];
            String version = data[7] == null ? "" : data[7];
            currentAppTv.setText(appName);
            currentVersionTv.setText(version);
        } else if (data.length == 7) {
            String appName = data[6] == null ? "" : data[6];
            currentAppTv.setText(appName);
        }
    }

    @Override
    public void onResume() {
        // Each resume reloads every field, so returning to the panel shows current data.
        super.onResume();
        refreshData();
    }

    @OnClick({R.id.changeCdnTv, R.id.changePushNodeTv, R.id.closeTv, R.id.refreshTv, R.id.inputIpNodeTv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeCdnTv:
                ChangeCdnFragment cdnFragment = new ChangeCdnFragment();
                cdnFragment.setListener(new ChangeCdnFragment.OnCdnChangedListener() {
                    @Override
                    public void onCdnChanged() {
                        dismissAllowingStateLoss();
                    }
                });
                Bundle cdnArgs = new Bundle();
                // This branch sends isFlag false and an empty pushNodeResult. The push-node branch
                // below differs only in sending isFlag true and the stored pushNodeResult. In
                // both, the listener closes this panel when the child reports a change.
                cdnArgs.putBoolean("isFlag", false);
                cdnArgs.putInt("userIdx", dialogIdx);
                cdnArgs.putString("pushNodeResult", "");
                // For example, app "Live", version "2.0" and brand "X" give "0,0,0,0,0,0,Live,2.0
                // X,".
                changeCdnResult = statsPrefix + "," + currentAppTv.getText() + "," + currentVersionTv.getText() + " " + Build.BRAND + ",";
                cdnArgs.putString("result", changeCdnResult);
                cdnFragment.setArguments(cdnArgs);
                // Both branches add their child under the same tag "changeCdnFragment".
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved.
                getChildFragmentManager().beginTransaction().add(cdnFragment, "changeCdnFragment").commitAllowingStateLoss();
                break;

            case R.id.changePushNodeTv:
                ChangeCdnFragment pushNodeFragment = new ChangeCdnFragment();
                pushNodeFragment.setListener(new ChangeCdnFragment.OnCdnChangedListener() {
                    @Override
                    public void onCdnChanged() {
                        dismissAllowingStateLoss();
                    }
                });
                Bundle pushNodeArgs = new Bundle();
                pushNodeArgs.putBoolean("isFlag", true);
                pushNodeArgs.putInt("userIdx", dialogIdx);
                pushNodeArgs.putString("pushNodeResult", pushNodeResult);
                changeCdnResult = statsPrefix + "," + currentAppTv.getText() + "," + currentVersionTv.getText() + " " + Build.BRAND + ",";
                pushNodeArgs.putString("result", changeCdnResult);
                pushNodeFragment.setArguments(pushNodeArgs);
                getChildFragmentManager().beginTransaction().add(pushNodeFragment, "changeCdnFragment").commitAllowingStateLoss();
                break;

            case R.id.closeTv:
                dismissAllowingStateLoss();
                break;

            case R.id.refreshTv:
                refreshData();
                // After refreshing, the panel scrolls back to the top and the node field loses
                // focus.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                inputIpNodeTv.clearFocus();
                break;

            case R.id.inputIpNodeTv:
                inputIpNodeTv.requestFocus();
                break;
        }
    }

    private void subscribeOnline() {
        if (onlineSubscription != null && !onlineSubscription.isDisposed()) {
            onlineSubscription.dispose();
        }
        onlineSubscription = ApiClient.getInstance().getOnlineUserInfoObservable(dialogIdx)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(online -> {
                    updateDeviceName(online);
                });
    }

    private void updateDeviceName(Online online) throws Exception {
        int phoneType = online.getPhonetype();
        // Only the last decimal digit counts. 20 gives 0 and the iOS label, 21 gives 1 and the
        // Android label, and any other digit also shows the Android label.
        int type = phoneType % 10;
        if (type == 0) {
            deviceNameTv.setText(getString(R.string.ios_play));
        } else if (type == 1) {
            deviceNameTv.setText(getString(R.string.android_play));
        } else {
            deviceNameTv.setText(getString(R.string.android_play));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so the fragment stops receiving socket
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the last path segment without its final four characters, so ".../live/abc123.flv"
     * gives "abc123". Returns null for an empty or null URL. Without any "/", the segment starts
     * at index 0.
     */
    public String getStreamName() {
        if (TextUtils.isEmpty(streamFlv)) {
            return null;
        }
        int start = streamFlv.lastIndexOf("/") + 1;
        return streamFlv.substring(start, streamFlv.length() - 4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three requests are disposed before the views are unbound, so no late response writes
        // into cleared fields.
        if (statsSubscription != null && !statsSubscription.isDisposed()) {
            statsSubscription.dispose();
        }
        if (onlineSubscription != null && !onlineSubscription.isDisposed()) {
            onlineSubscription.dispose();
        }
        if (ipSubscription != null && !ipSubscription.isDisposed()) {
            ipSubscription.dispose();
        }
        unbinder.unbind();
    }
}
