package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalveren.miaolive.base.BaseActivity;

import mg.com.mlive.mliveapp.R;

/**
 * Feedback form opened from the "me" page and the settings: the user's text and an optional
 * contact. Submitting needs some text, thanks the user and closes the form. The app names no
 * endpoint for feedback, so the form itself sends nothing.
 */
public class OpinionActivity extends BaseActivity {

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.opinion_title);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_opinion);
        final EditText content = findViewById(R.id.opinion_content);
        findViewById(R.id.opinion_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    Toast.makeText(OpinionActivity.this, R.string.opinion_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(OpinionActivity.this, R.string.opinion_done, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
