/*
 * Hosts the profile-editing screens in a single container: the main profile fragment is shown
 * first, and EventBus events swap in the signature or nickname editor. Each swap goes on the back
 * stack, so Back returns to the main fragment, and a back-stack listener then restores the title.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, so events reach
 * it only while it exists.
 */
package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.model.event.EventEditAction;
import com.zalveren.miaolive.ui.fragment.EditNickFragment;
import com.zalveren.miaolive.ui.fragment.EditProfileFragment;
import com.zalveren.miaolive.ui.fragment.EditSignFragment;
import com.zalveren.miaolive.util.KeyboardUtils;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity extends BaseActivity {

    /**
     * Obtained once when the activity object is constructed and used by every transaction below.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit_profile);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_edit_profile);
        // The main fragment is added only when the container is empty, so a fragment already
        // restored there is not covered by a second one.
        if (fragmentManager.findFragmentById(R.id.edit_content_layout) == null) {
            EditProfileFragment fragment = new EditProfileFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.edit_content_layout, fragment);
            transaction.commit();
        }
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of zero means every editor has been popped and the main profile fragment
                // is showing again.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    actionBar.setTitle(R.string.edit_profile);
                }
            }
        });
    }

    /**
     * Reused by each transaction; every use begins a new transaction and replaces the old
     * reference.
     */
    FragmentTransaction transaction;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEditAction eventEditAction) {
        // Only the two action strings below are handled; any other action is ignored.
        if (eventEditAction.getAction().equals("edit_action_sign")) {
            EditSignFragment editSignFragment = new EditSignFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.edit_content_layout, editSignFragment);
            // Adding to the back stack lets Back pop the editor and bring back the main fragment,
            // which then fires the listener above.
            transaction.addToBackStack(null);
            transaction.commit();
            actionBar.setTitle(R.string.edit_sign);
        } else if (eventEditAction.getAction().equals("edit_action_nick")) {
            EditNickFragment editSignFragment = new EditNickFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.edit_content_layout, editSignFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            actionBar.setTitle(R.string.edit_nick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before the back press pops the current editor or closes
                // the activity.
                KeyboardUtils.hideSoftInput(this);
                onBackPressed();
                return true;
            case R.id.save:
                // Save is passed to the base class; any other item is consumed here by returning
                // true with no further action.
                return super.onOptionsItemSelected(item);
            default:
                return true;
        }
    }

    @Override
    public boolean useToolbar() {
        return true;
    }


}
