/*
 * Shows an update prompt built from its arguments: a force flag, message text and download
 * address. The address decides the action. One ending in .apk is downloaded through
 * AppUpdateManager; any other is opened with an ACTION_VIEW intent. A force flag of 1 removes the
 * later button and, for a download, follows it with the downloading tip. Otherwise the user can
 * defer, which hands control back to the splash update check.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.manager.AppUpdateManager;

import mg.com.mlive.mliveapp.R;

public class UpdateDialogFragment extends DialogFragment {

    private int forceUpdate;
    private String updateInfo;
    private String updateUrl;
    private boolean openInBrowser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            forceUpdate = bundle.getInt("force_update");
            updateInfo = bundle.getString("update_info");
            updateUrl = bundle.getString("update_url");
            // A missing update_url falls back to a fixed store page, which then counts as a
            // browser address.
            if (updateUrl == null) {
                updateUrl = "https://play.google.com/store/apps/details?id=com.mlive.mliveapp";
            }

            // Only a literal .apk suffix, with case taken into account, selects the in-app
            // download.
            if (updateUrl.endsWith(".apk")) {
                openInBrowser = false;
            } else {
                openInBrowser = true;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.have_update)
                .setMessage(updateInfo)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (openInBrowser) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(updateUrl));
                            getActivity().startActivity(intent);
                        } else {
                            AppUpdateManager.getInstance().downloadApk(getActivity(), updateUrl);
                        }

                        // After a forced in-app download a tip dialog is shown. After an optional
                        // one a toast is shown and the splash check resumes. Browser updates do
                        // neither.
                        if (forceUpdate == 1) {
                            if (!openInBrowser) {
                                AppUpdateManager.getInstance().showUpdateTip(getActivity());
                            }

                        } else {
                            if (!openInBrowser) {
                                Toast.makeText(getActivity(), R.string.download_tip, Toast.LENGTH_SHORT).show();
                                AppUpdateManager.getInstance().checkUpdateOnSplash((Activity) getActivity());
                            }
                        }

                    }
                }).setCancelable(false);

        if (forceUpdate != 1) {
            builder.setNegativeButton(R.string.next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AppUpdateManager.getInstance().checkUpdateOnSplash((Activity) getActivity());
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The fragment's own flag is the one that holds, because DialogFragment applies it to its
        // dialog; the builder setting alone would not stop back presses from closing it.
        setCancelable(false);

        return alertDialog;
    }
}
