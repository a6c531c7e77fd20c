package mg.com.mlive.mliveapp;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Inflates every layout of the app in R.layout with the app's theme, so a layout that names a
 * missing view class, a wrong attribute or a missing resource fails the build.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /** The app's own layouts; R.layout also holds the libraries', which need their own contexts. */
    private static final File LAYOUT_DIR = new File("src/main/res/layout");

    private Context context;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The room's views read the signed-in user, as they do in the app after login.
        Method setUser = UserSession.class.getDeclaredMethod("setUser", User.class);
        setUser.setAccessible(true);
        setUser.invoke(UserSession.getInstance(), new User());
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
            if (error != null) {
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
