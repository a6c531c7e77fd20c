/*
 * Shows the user's coin balance and up to six payment-method images fetched from the server, then
 * opens the chosen method's payment page with a user token appended. Each resume reloads both the
 * balance and the method list. onClick searches the list that loadTopUpInfo fills, matching a
 * tapped view's fixed pay type against each entry's paySort.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.TopUpInfo;
import com.zalveren.miaolive.model.User;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 充值平台
 */

public class TopUpActivity extends BaseActivity {

    /**
     * Six image views, one for each paySort value from 1 to 6, in the same order as the switch in
     * loadTopUpInfo.
     */
    @BindView(R.id.top_up_sd)
    SimpleDraweeView topUpSd;
    @BindView(R.id.epay_sd)
    SimpleDraweeView epaySd;
    @BindView(R.id.mark_sd)
    SimpleDraweeView markSd;
    @BindView(R.id.master_sd)
    SimpleDraweeView masterSd;
    @BindView(R.id.visa_sd)
    SimpleDraweeView visaSd;
    @BindView(R.id.qr_sd)
    SimpleDraweeView qrSd;
    @BindView(R.id.coin_tv)
    TextView coinNum;

    /**
     * Entries from the last successful fetch. The list is cleared on each successful reply, so an
     * empty reply leaves taps doing nothing.
     */
    List<TopUpInfo> topUpList;

    @Override
    public String getTitleText() {
        return getString(R.string.top_up);
    }

    @Override
    public void initContent() {
        // Binding must follow setContentView so that the views exist. The list is created here
        // because loadTopUpInfo and onClick both use it.
        setContentView(R.layout.activity_top_up);
        ButterKnife.bind(this);
        topUpList = new ArrayList<>();
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    private void loadTopUpInfo() {
        String topUpUrl = "https://api.service.example/pay/MPayInfo";
        ApiRequest request = new ApiRequest(topUpUrl);
        request.putParam("platform", "1");
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {
                // Only status 100 changes anything. Other replies leave the old list and images in
                // place.
                if (statusCode == 100) {
                    topUpList.clear();
                    List<TopUpInfo> list = JsonUtils.fromJsonList(response, TopUpInfo[].class);
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    topUpList.addAll(list);
                    for (TopUpInfo topUpInfo : topUpList) {
                        // Entries that lack an image or a payment url are skipped, so their view
                        // is left unchanged here.
                        if (TextUtils.isEmpty(topUpInfo.getPayImg()) || TextUtils
                                .isEmpty(topUpInfo.getPayUrl())) {
                            continue;
                        }
                        // paySort picks the view: for example, paySort 2 loads into epaySd and
                        // shows it. Values outside 1 to 6 are ignored. Views are only ever made
                        // visible here, never hidden.
                        switch (topUpInfo.getPaySort()) {
                            case 1:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), topUpSd);
                                topUpSd.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), epaySd);
                                epaySd.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), markSd);
                                markSd.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), masterSd);
                                masterSd.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), visaSd);
                                visaSd.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                FrescoHelper.loadImage(topUpInfo.getPayImg(), qrSd);
                                qrSd.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = UserSession.getInstance().getUser();
        // Without a session user, neither the balance nor the methods load.
        if (user == null) {
            return;
        }
        coinNum.setText(getString(R.string.top_up_coupon, String.valueOf(user.getCash())));
        // Reloaded on every resume, so returning from the payment page refreshes the methods.
        loadTopUpInfo();
    }

    @OnClick({R.id.top_up_sd, R.id.epay_sd, R.id.mark_sd, R.id.master_sd, R.id.visa_sd, R.id.qr_sd})
    public void onClick(View v) {
        // payType follows the paySort numbering used when loading. A value of 0 means the view was
        // not recognised.
        int payType = 0;
        switch (v.getId()) {
            case R.id.top_up_sd:
                payType = 1;
                break;
            case R.id.epay_sd:
                payType = 2;
                break;
            case R.id.mark_sd:
                payType = 3;
                break;
            case R.id.master_sd:
                payType = 4;
                break;
            case R.id.visa_sd:
                payType = 5;
                break;
            case R.id.qr_sd:
                payType = 6;
                break;
        }
        if (payType == 0) {
            return;
        }
        // A hidden view or an empty list does nothing. Otherwise the first entry with a matching
        // paySort is used.
        if (v.getVisibility() == View.VISIBLE && topUpList != null && !topUpList.isEmpty()) {
            TopUpInfo topUpInfo = null;
            for (TopUpInfo info : topUpList) {
                if (info.getPaySort() == payType) {
                    topUpInfo = info;
                    break;
                }
            }
            if (topUpInfo == null) {
                return;
            }
            User user = UserSession.getInstance().getUser();
            if (user == null) {
                return;
            }
            // The token's last argument is payType plus one: tapping visaSd (payType 5) builds the
            // token with 6.
            String token = TextUtil.buildAdToken(user.getIdx(), user.getPassword(), payType + 1);
            String url = topUpInfo.getPayUrl() + token;
            // The payment name becomes the page title, with Recharge used when the name is empty.
            Navigator.openWebPage(this, "web_recharge", TextUtils.isEmpty(topUpInfo
                    .getPayName()) ? "Recharge" : topUpInfo.getPayName(), url);
        }
    }
}
