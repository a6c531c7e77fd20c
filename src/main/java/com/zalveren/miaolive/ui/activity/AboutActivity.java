/*
 * Shows the About screen with the app name and a fixed version label. It also has three rows; a
 * tap on any of them opens an in-app web page chosen by a type string.
 */
package com.zalveren.miaolive.ui.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.util.Navigator;

import mg.com.mlive.mliveapp.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_about);
        TextView appName = findViewById(R.id.app_name);
        TextView appVersion = findViewById(R.id.version);
        RelativeLayout userAgreementLayout = findViewById(R.id.user_agreement_layout);
        RelativeLayout anchorSpecificationLayout = findViewById(R.id.anchor_specification_layout);
        RelativeLayout privacyProtectLayout = findViewById(R.id.privacy_protect_layout);
        // Style 3 is Typeface.BOLD_ITALIC, applied on top of the monospace family.
        appName.setTypeface(Typeface.MONOSPACE, 3);
        // The version shown is fixed text, not read from the installed package.
        appVersion.setText("V1.2.3");
        userAgreementLayout.setOnClickListener(this);
        anchorSpecificationLayout.setOnClickListener(this);
        privacyProtectLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If the click came from a view not listed below, the type stays empty and openWebPage is
        // still called with it.
        String webViewType = "";
        switch (v.getId()){
            case R.id.user_agreement_layout:
                webViewType = "web_user_agreement";
                break;
            case R.id.anchor_specification_layout:
                webViewType = "web_anchor_specification";
                break;
            case R.id.privacy_protect_layout:
                webViewType = "web_privacy_protect";
                break;
        }

        Navigator.openWebPage(this, webViewType, null, null);
    }
}
