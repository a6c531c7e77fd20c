/*
 * Builds the settings screen: initContent reads stored flags from SharedPrefs and the current
 * user, sets each switch, and attaches listeners that write changes straight back to SharedPrefs,
 * the socket or AppHolder. Row clicks go through onClick, which opens other screens, the logout
 * dialog, the app store page or the update check. Clearing the cache first asks for the storage
 * permission through EasyPermission, and the granted, denied and activity-result callbacks decide
 * whether CacheManager clears it. The live preview switch shares previewEnabled and largeMode with
 * showFlowDialog and setLargeMode, so turning preview on also forces large mode and posts
 * EventLargeMode.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.callback.BoolCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.AppUpdateManager;
import com.zalveren.miaolive.manager.CacheManager;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.NetworkHelper;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventLargeMode;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.fragment.FlowDialogFragment;
import com.zalveren.miaolive.ui.fragment.LogoutDialogFragment;

import java.util.HashMap;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, EasyPermission.PermissionCallback {

    /**
     * Loaded from the "PrefsFile_preview" key at start and updated when the flow dialog answers;
     * the switch listener's direct path writes the key without touching this field.
     */
    private boolean previewEnabled;//流量的情况下是否允许预览
    /**
     * Mirrors the "large_mode" key (default true) so setLargeMode can skip a write when the value
     * would not change.
     */
    private boolean largeMode;
    private SwitchCompat livePreviewSwitch;
    private LinearLayout livePreviewLayout;
    /**
     * Result of isPreviewAllowed; when false the preview row is hidden, but the switch still gets
     * its stored state.
     */
    private boolean vipPreview;
    private SwitchCompat stealthSwitch;//房管隐身
    private LinearLayout superStealthLayout; // 超级隐身

    /**
     * 记录设置项的修改情况
     */
    private HashMap<String, String> settingsChanges = new HashMap<>();

    @Override
    public String getTitleText() {
        return getString(R.string.setting);
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_setting);
        // 加载流量预览SP
        previewEnabled = SharedPrefs.getBoolean(this, "PrefsFile_preview", false);
        largeMode = SharedPrefs.getBoolean(SettingActivity.this, "large_mode", true);
        final User user = UserSession.getInstance().getUser();
        LinearLayout logoutLayout = findViewById(R.id.logout);
        RelativeLayout clearCacheLayout = findViewById(R.id.clear_cache_layout);
        RelativeLayout voteLayout = findViewById(R.id.vote_layout);
        RelativeLayout aboutLayout = findViewById(R.id.about_layout);
        RelativeLayout checkUpdateLayout = findViewById(R.id.check_update_layout);

        livePreviewSwitch = findViewById(R.id.live_previewSwitchCompat);
        Switch notifyLiveSwitch = findViewById(R.id.notify_live);
        Switch messageFilterSwitch = findViewById(R.id.message_filter);
        livePreviewLayout = findViewById(R.id.live_previewLl);

        vipPreview = isPreviewAllowed();
        livePreviewLayout.setVisibility(vipPreview ? View.VISIBLE : View.GONE);
        // Set before the listener is attached, so restoring the saved state neither writes
        // preferences nor opens the flow dialog.
        livePreviewSwitch.setChecked(previewEnabled);
        //操作流量预览的开关
        livePreviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle, on or off, clearing "PrefsFile_tab_window_preview" before
                // the branch below.
                SharedPrefs.putBoolean(SettingActivity.this, "PrefsFile_tab_window_preview", false);
                //open
                if (isChecked) {
                    // True only on a connected network that is not Wi-Fi, and then the user must
                    // confirm in the flow dialog. On Wi-Fi, or with no network at all, the flag is
                    // stored at once; for example Wi-Fi connected gives !true && true = false and
                    // takes the direct path.
                    boolean enable = !NetworkHelper.isWifiConnected(SettingActivity.this) && NetworkHelper.isNetworkAvailable(SettingActivity.this);
                    if (enable) {
                        showFlowDialog();
                    } else {
                        SharedPrefs.putBoolean(SettingActivity.this, "PrefsFile_preview", true);
                        setLargeMode(true);
                        EventBus.getDefault().post(new EventLargeMode(true));
                    }
                } else {
                    // Turning preview off only clears the stored flag; large mode is left as it
                    // was.
                    SharedPrefs.putBoolean(SettingActivity.this, "PrefsFile_preview", false);
                }
            }
        });

        logoutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        voteLayout.setOnClickListener(this);
        findViewById(R.id.opinion_layout).setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);

        // Also set before its listener, so the initial state taken from the user is not sent to
        // the socket.
        notifyLiveSwitch.setChecked(user.isNotifyLive());

        /*
          操作是否接收开播的消息推送提示
         */
        notifyLiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the change and pushes the new state to the server over the socket at
                // once.
                settingsChanges.put("personal_setting_liveNotice", isChecked ? "on" : "off");
                BaseSocket.getInstance().changeNotifyLiveStatus(isChecked);
            }
        });

        messageFilterSwitch.setChecked(SharedPrefs.getBoolean(SettingActivity.this, "message_filter", false));
        messageFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingsChanges.put("personal_setting_talkMessageFilter", "on");
                } else {
                    settingsChanges.put("personal_setting_talkMessageFilter", "off");
                }

                // Stored locally only; unlike the live notice switch, nothing is sent over the
                // socket.
                SharedPrefs.putBoolean(SettingActivity.this, "message_filter", isChecked);
            }
        });

        findViewById(R.id.font_size).setOnClickListener(this);
        superStealthLayout = findViewById(R.id.super_stealth_enter_layout);
        stealthSwitch = findViewById(R.id.stealthEnterSwitchCompat);
        // Attached before the initial setChecked below, so when the stored value is 2 the restore
        // fires this listener and rewrites 2 and retry count 2; a stored 1 or 0 leaves the switch
        // unchecked without firing it.
        stealthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppHolder.getInstance().setRetryCount(2);
                    // Key is the nickname and user idx joined by "_", e.g. "Ann_42"; 2 means on, 1
                    // off, and a missing key reads as 0 below.
                    SharedPrefs.putInt(SettingActivity.this, user.getNickname() + "_" + user.getIdx(), 2);
                } else {
                    AppHolder.getInstance().setRetryCount(1);
                    SharedPrefs.putInt(SettingActivity.this, user.getNickname() + "_" + user.getIdx(), 1);
                }
            }
        });

        // Only this branch changes the row's visibility, and it only ever shows it.
        if (LevelIcons.hasSpecialLevel(user))
            superStealthLayout.setVisibility(View.VISIBLE);

        if (SharedPrefs.getInt(SettingActivity.this, user.getNickname() + "_" + user.getIdx(), 0) == 2) {
            stealthSwitch.setChecked(true);
        } else {
            stealthSwitch.setChecked(false);
        }

        findViewById(R.id.block_watch_user_layout).setOnClickListener(this);
        findViewById(R.id.block_live_user_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 判断并清理缓存
            case R.id.clear_cache_layout: {
                // Cache clearing waits for the storage permission: this request with code 100
                // leads to onPermissionsGranted, which clears, or onPermissionsDenied, which
                // offers the app settings.
                EasyPermission.with(this)
                        .setRequestCode(100)
                        .setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .setMessage(getString(R.string.permission_explanation))
                        .request();
                break;
            }
            // 应用评分
            case R.id.vote_layout: {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles market: URIs, so the
                // toast is shown instead of a startActivity call that would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_app_store, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // 提交反馈
            case R.id.opinion_layout:
                startActivity(new Intent(this, OpinionActivity.class));
                break;
            case R.id.about_layout:
                // 关于界面
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.logout:
                LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
                logoutDialogFragment.show(getSupportFragmentManager(), "logoutDialogFragment");
                break;
            case R.id.font_size:
                startActivity(new Intent(this, FontAdjustActivity.class));
                break;
            case R.id.check_update_layout: {
                // 检查更新
                AppUpdateManager.getInstance().checkUpdate();
                break;
            }
            case R.id.block_watch_user_layout:
                startActivity(new Intent(this, BlockWatchUserActivity.class));
                break;
            case R.id.block_live_user_layout:
                startActivity(new Intent(this, BlockLiveUserActivity.class));
                break;
            default:
                break;
        }
    }

    // VIP等级或用户等级达到配置值时才允许流量预览
    private boolean isPreviewAllowed() {
        User user = UserSession.getInstance().getUser();
        String vipValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_VIP);
        String gradeValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_GRADE);
        // Both switch values must be non-empty and are parsed with Integer.valueOf, so they need
        // to be decimal integers. Example: PREVIEW_VIP "3", PREVIEW_GRADE "10", user level 2 and
        // grade level 12 give 2 >= 3 false and 12 >= 10 true, so preview is allowed; either value
        // empty disallows it.
        return !TextUtils.isEmpty(vipValue)
                && !TextUtils.isEmpty(gradeValue)
                && ((user.getLevel() >= Integer.valueOf(vipValue)) || (user.getGradeLevel() >= Integer.valueOf(gradeValue)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 16061 the permission is checked again: the cache is cleared if it is
        // now held, otherwise a failure toast is shown.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                CacheManager.getInstance(this).clearCache();
            } else {
                Toast.makeText(this, R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //流量预览的提示框
    private void showFlowDialog() {
        FlowDialogFragment fragment = new FlowDialogFragment();
        fragment.show(getSupportFragmentManager(), "dialog_seal_fragment");
        // Cancelling leaves the stored flag as it was and unchecks the switch. Confirming writes the
        // flag, forces large mode and posts EventLargeMode, as the direct path does.
        fragment.setConfirmCallback(new BoolCallback() {
            @Override
            public void onToggle(boolean flag) {
                // Keeps the field in step with the stored key, so previewEnabled matches the
                // dialog answer.
                previewEnabled = flag;
                SharedPrefs.putBoolean(SettingActivity.this, "PrefsFile_preview", previewEnabled);
                if (flag) {
                    setLargeMode(true);
                    EventBus.getDefault().post(new EventLargeMode(true));
                    ToastUtil.showToast(R.string.flow_tips2);
                } else {
                    livePreviewSwitch.setChecked(false);
                }
            }
        });
    }

    /**
     * 缓存是否为大图预览
     *
     * @param isLargeMode 是否是大图
     */
    private void setLargeMode(boolean isLargeMode) {
        // Returns early when unchanged, so SharedPrefs is written only on a real change; with
        // largeMode already true (the default), a call with true writes nothing.
        if (largeMode == isLargeMode) return;
        largeMode = isLargeMode;
        SharedPrefs.putBoolean(SettingActivity.this, "large_mode", largeMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermission, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode is not checked because the code-100 request in onClick is the only
        // EasyPermission request this activity makes.
        CacheManager.getInstance(this).clearCache();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows a dialog pointing to the app settings with the explanation text; the listener
        // passed here only shows a no-permission toast.
        EasyPermission.showAppSettingsDialog(this, getString(R.string.permission_explanation),
                R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(SettingActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                }, perms);

    }

    @Override
    protected void onDestroy() {
        // Resets LoginManager state before the framework teardown in super.onDestroy.
        LoginManager.getInstance(this).reset();
        super.onDestroy();
    }

    @Override
    public boolean useToolbar() {
        return true;
    }
}
