/*
 * Home tab that holds a HotFragment child showing the anchor list, plus search and top-up buttons.
 * onCreate asks for fine location through EasyPermission, then adds the HotFragment, or reuses the
 * one found by its tag after the fragment is recreated. If the permission is denied, an
 * app-settings dialog is offered, and on return with code 16061 a toast appears when the
 * permission is still missing. Hidden changes are passed on to the HotFragment so its video
 * playback follows whether this tab is visible.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.activity.SameListActivity;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.adapter.HomeClassAdapter;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class HomeFragment extends BaseHomeFragment implements View.OnClickListener, EasyPermission.PermissionCallback, HomeClassAdapter.OnTabClickListener {


    /**
     * Assigned in onCreate, so refreshHotList and resetHotList rely on onCreate having run first.
     */
    private HotFragment hotFragment;
    private ImageView topupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyPermission.with(this)
                .setRequestCode(101)
                .setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .setMessage(getString(R.string.location_permission_explanation))
                .request();

        FragmentManager fragmentManager = getChildFragmentManager();

        // Looking the child up by its class simple name keeps a single HotFragment after
        // recreation instead of adding a second one.
        hotFragment = (HotFragment) fragmentManager.findFragmentByTag(HotFragment.class.getSimpleName());
        if (hotFragment == null) {
            hotFragment = new HotFragment();

            Bundle args = new Bundle();
            // The child receives HomeTab(8, "") as a Serializable under the key "tabInfo".
            args.putSerializable("tabInfo", new HomeTab(8, ""));
            hotFragment.setArguments(args);
            fragmentManager.beginTransaction().add(R.id.HomeFragment_anchorListContainer, hotFragment, HotFragment.class.getSimpleName()).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.home_fragment, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here because they exist only after onCreateView.
        topupButton = (ImageView) findView(R.id.HomeFragment_ivTopup);
        topupButton.setOnClickListener(this);
        findView(R.id.HomeFragment_ivSearch).setOnClickListener(this);

    }

    @Override
    protected void setupAppBar(AppBarLayout appBarLayout) {
        // Inflated with a null parent; the layout params are given in addView below.
        View searchToolbar = LayoutInflater.from(getActivity()).inflate(R.layout.home_toolbar_layout, null);

        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        appBarLayout.addView(searchToolbar, params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshHotList() {
        hotFragment.resetSticky();
    }

    public void resetHotList() {
        hotFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.HomeFragment_ivSearch:
                // The analytics event is logged before the screen opens.
                MobclickAgent.onEvent(getActivity(), "Home_Search");
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.HomeFragment_ivTopup:
                MobclickAgent.onEvent(getActivity(), "Home_Topup");
                Navigator.openTopUp(getActivity());
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16061: returning from the app settings screen
        if (requestCode == 16061) {
            // A toast appears only if the permission is still missing after the user returns.
            if (!EasyPermission.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
                ToastUtil.showToast(R.string.setting_permission_fail);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the raw result to EasyPermission; this fragment implements its
        // PermissionCallback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user dismisses the settings dialog with the cancel button, a no_permission toast
        // is shown.
        EasyPermission.showAppSettingsDialog(this,
                getString(R.string.location_permission_explanation),
                R.string.setting,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showToast(R.string.no_permission);
                    }
                }, perms);
    }

    @Override
    public void onTabClick(View v, HomeTab item) {
        Intent intent = new Intent(getActivity(), SameListActivity.class);
        // The cast needs HomeTab to implement Parcelable; otherwise it throws ClassCastException.
        intent.putExtra("data", (Parcelable) item);
        getActivity().startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Playback is active exactly when this fragment is not hidden.
        setHotActive(!hidden);
    }

    public void setHotActive(boolean active)
    {
        // Checks both that the child exists and that it is attached before touching its playback.
        if(hotFragment!=null&& hotFragment.isAdded())
        {
            hotFragment.updateVideoPlayback(active);
        }
    }
}
