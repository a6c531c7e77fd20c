package com.zalveren.miaolive.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.xmlpull.v1.XmlPullParser;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;

/**
 * Stands in for the system's search service (SearchManagerService), which Robolectric leaves out:
 * an activity's searchable configuration is read from its "android.app.searchable" meta-data in
 * the manifest, as the system reads it, so a SearchView set up with it sends its searches to the
 * activity and asks the configured provider for suggestions. Registered in robolectric.properties.
 */
@Implements(SearchManager.class)
public class ShadowSystemSearchManager extends ShadowSearchManager {

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ActivityInfo info;
        try {
            info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        XmlResourceParser xml = info.loadXmlMetaData(pm, "android.app.searchable");
        if (xml == null) {
            return null;
        }
        try {
            return callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    from(Context.class, context), from(XmlPullParser.class, xml),
                    from(ComponentName.class, componentName));
        } finally {
            xml.close();
        }
    }
}
