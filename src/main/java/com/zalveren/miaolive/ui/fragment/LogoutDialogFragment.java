/*
 * Asks the user to confirm logging out, in a dialog that neither the back key nor an outside touch
 * can dismiss. On confirm it posts an EventDestroyActivity, deletes the saved login of the current
 * user, clears the recent chats, logs out through LoginManager and turns ads back on.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.AdVideoHolder;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventDestroyActivity;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

public class LogoutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout_tip)
                .setPositiveButton(R.string.user_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no activity or no signed-in user, the button only closes the dialog
                        // and nothing is cleared.
                        if (getActivity() == null) {
                            return;
                        }
                        User user = UserSession.getInstance().getUser();
                        if (user == null) {
                            return;
                        }
                        // Steps run in this order: the event is posted first, then the stored data
                        // is cleared, then LoginManager logs out.
                        EventBus.getDefault().post(new EventDestroyActivity());
                        AppDatabase.getInstance(getActivity()).deleteLogin(user.getIdx());
                        AppDatabase.getInstance(getActivity()).setRecentChats(null);
                        LoginManager.getInstance(getActivity()).logout(true);
                        AdVideoHolder.getInstance().setAdEnabled(true);
                    }
                })
                .setNegativeButton(R.string.logout_cancel, null)
                .setCancelable(false)
                .create();
        // DialogFragment applies its own cancelable flag to the dialog it shows, so
        // setCancelable(false) on the fragment keeps the back key from closing it, and this call
        // blocks outside touches.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
