/*
 * Checks that AppUtils.installApk gives the installer the downloaded update as a content URI with
 * read access granted. The test first creates an empty miao.apk in the update cache directory for
 * installApk to pick up. It then reads the intent Robolectric recorded.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUtilsTest {

    @Test
    public void theDownloadedUpdateGoesToTheInstallerAsAReadableContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(FileUtils.getCacheDirectory(app, "update"), "miao.apk");
        // Opening and closing the stream leaves an empty file at that path.
        new FileOutputStream(apk).close();

        AppUtils.installApk(app);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("content", intent.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Without FLAG_GRANT_READ_URI_PERMISSION, the receiving app would have no access to the
        // content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
