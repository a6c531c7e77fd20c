package com.zalveren.miaolive.util;

import android.content.Intent;

import java.io.IOException;

/**
 * MIUI keeps app permissions in its own editor rather than the system app-details page. The ROM
 * is told apart by its build.prop (BuildProperties).
 */
public class SettingsIntentUtils {

    /**
     * True on MIUI (build.prop names a MIUI version).
     */
    public static boolean needsCustomSettingsIntent() {
        try {
            BuildProperties props = BuildProperties.getInstance();
            return props.getProp("ro.miui.ui.version.name", null) != null
                    || props.getProp("ro.miui.ui.version.code", null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * MIUI's permission editor for the given package.
     */
    public static Intent getCustomSettingsIntent(String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }
}
