package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.ui.adapter.ReportReasonAdapter;

import java.util.Arrays;

import mg.com.mlive.mliveapp.R;

/**
 * Report form opened from a user's profile card, menu or chat: one reason from a fixed list and
 * an optional description. Submitting needs a reason, thanks the user and closes the form. The
 * openers pass nothing about the user and the app names no endpoint for reports, so the form
 * itself sends nothing.
 */
public class ReportActivity extends BaseActivity {

    private ReportReasonAdapter adapter;
    private int selectedReason = -1;

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.report_title);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_report);
        ListView reasonList = findViewById(R.id.report_reason_list);
        adapter = new ReportReasonAdapter(Arrays.asList(getResources().getStringArray(R.array.report_reasons)));
        reasonList.setAdapter(adapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedReason = position;
                adapter.setSelectedId(position);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.report_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReason < 0) {
                    Toast.makeText(ReportActivity.this, R.string.report_select_reason, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ReportActivity.this, R.string.report_done, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
