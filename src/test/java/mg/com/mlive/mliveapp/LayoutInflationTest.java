package mg.com.mlive.mliveapp;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * Inflates every layout of the app in R.layout with the app's theme, so a layout that names a
 * missing view class, a wrong attribute or a missing resource fails the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    /**
     * Temporary: layouts that name a class the build does not have yet. Each may fail only with a
     * ClassNotFoundException; once its class is in the build it must inflate and leave this list.
     */
    private static final Set<String> CLASS_PENDING = new HashSet<>(Arrays.asList(
            "activity_font_adjust",       // ui.view.RoomMessageView (not compiling yet)
            "activity_login",             // com.facebook.login.widget.LoginButton (Facebook SDK)
            "activity_me_fans",           // ui.view.LoadMoreRecyclerView (not compiling yet)
            "activity_room",              // ui.view.RoomSlideLayout (missing)
            "activity_watch_ad",          // ui.view.VideoPlayView (not compiling yet)
            "header_recycler_activity",   // com.app.ui.view.StickyLayout (missing)
            "user_center_activity"        // ui.view.GradeLevelView (missing)
    ));

    /** The app's own layouts; R.layout also holds the libraries', which need their own contexts. */
    private static final File LAYOUT_DIR = new File("src/main/res/layout");

    private Context context;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco's decoders are native code; on the JVM it runs in its Java-only mode.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(app, config, null, false);
        context = new ContextThemeWrapper(app, R.style.AppTheme);
    }

    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        assertTrue("run from the project directory: " + LAYOUT_DIR.getAbsolutePath(), LAYOUT_DIR.isDirectory());
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!new File(LAYOUT_DIR, name + ".xml").isFile()) {
                continue;
            }
            inflated++;
            FrameLayout parent = new FrameLayout(context);
            Throwable error = null;
            try {
                // Attached to a parent, so <merge> layouts inflate too.
                inflater.inflate(field.getInt(null), parent, true);
            } catch (RuntimeException e) {
                error = e;
            }
            boolean pending = CLASS_PENDING.contains(name);
            if (error == null) {
                if (pending) {
                    failures.add(name + ": inflates now; remove it from CLASS_PENDING");
                }
            } else if (!pending || !(rootCause(error) instanceof ClassNotFoundException)) {
                failures.add(name + ": " + rootCause(error));
            }
        }
        assertTrue("no app layout found in R.layout", inflated > 0);
        assertTrue("Layouts that do not inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
