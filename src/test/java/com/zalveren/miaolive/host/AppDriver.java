package com.zalveren.miaolive.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's side of a run under Robolectric: starts activities the way the system would (each
 * Intent the app starts is launched, finished activities are taken down, results go back to the
 * caller), lets the main looper and the app's background work run, and uses the screen as a
 * person would: find a view by its id name, click, type, press back, read what is shown.
 */
public class AppDriver {

    /** One activity on the back stack, with the request code it was started for (or -1). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;
        /** Where the activity is in its lifecycle: resumed, paused (covered) or stopped. */
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> outside = new ArrayList<>();
    /** Plain start records taken before their record with the request code showed up. */
    private final java.util.Set<Intent> unpaired = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The page each web view loaded, as {url, text}: Robolectric's WebView loads nothing itself. */
    private final Map<WebView, String[]> pages = new WeakHashMap<>();

    public AppDriver() {
        ShadowReceiverContext.install(app());
    }

    /**
     * Runs what is due on the main looper, as idle() does, but at most for a while: each frame of
     * a looping animation moves the app's clock on and makes the next frame due, so idle() would
     * never return while one runs. Frames are held (the clock no longer moves by itself), and up
     * to ten frames are let through here, each moving the clock one frame on.
     */
    private static void idleMain() {
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 1500;
        int frames = 0;
        for (int n = 0; n < 20000 && System.currentTimeMillis() < end; n++) {
            if (looper.isIdle()) {
                if (ShadowChoreographer.getNextVsyncTimeNanos() == 0 || frames++ >= 10) {
                    break;
                }
                ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
                continue;
            }
            looper.runOneTask();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher would, then lets the app settle. */
    public Activity start(Class<? extends Activity> type, Intent intent) {
        launch(type, intent, null, -1);
        settle();
        return current();
    }

    /** The activity on top of the back stack, or null when none is left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Puts another app on the device, for code that checks whether it is installed. */
    public void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Intents the app started that no activity of the app answers (browser, store, installer). */
    public List<String> takeOutsideIntents() {
        List<String> copy = new ArrayList<>(outside);
        outside.clear();
        return copy;
    }

    // ---------------------------------------------------------------- time and background work

    /**
     * Runs the main looper until the app is quiet: no due messages, no HTTP call running, no
     * activity waiting to start or to finish. Waits at most maxMillis of real time for replies.
     */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            idleMain();
            boolean changed = handleActivities();
            if (changed || busy()) {
                quiet = 0;
                sleep(15);
            } else {
                quiet++;
                sleep(5);
            }
        }
        idleMain();
        handleActivities();
    }

    /** Waits for replies up to 20 s: on a busy machine a login's socket work alone can take 10. */
    public void settle() {
        settle(20000);
    }

    /**
     * Settles until the condition holds (replies that come late on a busy machine, upcalls the
     * server sends without a command), for at most maxMillis of real time; true if it held.
     */
    public boolean settleUntil(java.util.function.BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            sleep(20);
            settle(Math.max(1, end - System.currentTimeMillis()));
        }
        return true;
    }

    /** Lets the given time pass on the app's clock, running what falls due, then settles. */
    public void advance(long millis) {
        long target = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < target) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(100, target - SystemClock.uptimeMillis())));
            idleMain();
            if (busy()) {
                settle(3000);
            } else {
                handleActivities();
            }
        }
        settle();
    }

    /**
     * A person's pause between taps: a second passes on the wall clock as well as on the app's
     * clock (the app drops a tap that comes within a second of the last one by the wall clock,
     * ClickThrottle).
     */
    public void pauseBetweenTaps() {
        sleep(1000);
        advance(1000);
    }

    private boolean busy() {
        return BackgroundWork.busy();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- activities

    private void launch(Class<? extends Activity> type, Intent intent, Activity caller, int requestCode) {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
        } else if (top != null && top.controller.get().getClass() == type && singleTop(type, flags)) {
            // A single-top activity already on top gets the intent instead of a second copy.
            top.controller.newIntent(intent);
            return;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (a.getClass() == type) {
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                        // Brought to front: the activity below the cleared ones gets the intent.
                        for (int j = stack.size() - 1; j > i; j--) {
                            stack.get(j).controller.get().finish();
                        }
                        takeDownFinished();
                        stack.get(i).controller.newIntent(intent);
                        return;
                    }
                    break;
                }
                a.finish();
            }
        }
        intent.setComponent(new ComponentName(app(), type));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (top != null && top.resumed) {
            top.controller.pause();
            focus(top.controller.get(), false);
            top.resumed = false;
        }
        stack.add(new Entry(controller, caller, requestCode, intent));
        // setup() runs the looper until it is idle, which a looping animation started as the
        // screen comes up never lets happen: its frames wait for the clock until setup is done.
        ShadowChoreographer.setPaused(true);
        try {
            controller.setup();
            focus(controller.get(), true);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
        if (top != null && !top.stopped && !top.controller.get().isDestroyed()) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    /**
     * The window of the activity on top has the focus, as on a device (a search field's
     * suggestions drop down only then). Given once the window is laid out (its first layout
     * starts it without); an activity without a window is left as it is.
     */
    private static void focus(Activity activity, boolean hasFocus) {
        View decor = activity.getWindow().peekDecorView();
        if (decor != null && decor.getParent() != null) {
            ShadowViewRootImpl root = Shadow.extract(decor.getParent());
            decor.post(() -> root.callWindowFocusChanged(hasFocus));
        }
    }

    private boolean singleTop(Class<? extends Activity> type, int flags) {
        if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Launches what the app started and takes down what it finished; true if anything changed. */
    private boolean handleActivities() {
        boolean changed = takeDownFinished();
        while (true) {
            // Every start is recorded twice by Robolectric: with its request code, and plainly.
            Activity caller = current();
            ShadowActivity.IntentForResult started = caller == null ? null
                    : shadowOf(caller).getNextStartedActivityForResult();
            Intent plain = shadowOf(app()).getNextStartedActivity();
            // A start on another thread may be seen between its two records: launch it once.
            if (started != null && plain == null && unpaired.remove(started.intent)) {
                continue;
            }
            if (started == null && plain != null) {
                unpaired.add(plain);
            }
            Intent intent;
            int requestCode = -1;
            if (started != null) {
                intent = started.intent;
                requestCode = started.requestCode;
            } else {
                intent = plain;
            }
            if (intent == null) {
                break;
            }
            changed = true;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                if (current() != null) {
                    grant(caller != null ? caller : current(), intent, requestCode);
                }
                continue;
            }
            Class<? extends Activity> type = resolve(intent);
            if (type == null && requestCode >= 0 && caller != null
                    && app().getPackageName().equals(intent.getPackage())) {
                // An SDK stand-in's own screen (account picker, consent page) carries its outcome
                // in the intent: hand it back as that screen would when it closes.
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_OK, intent);
                continue;
            }
            if (type == null) {
                outside.add(intent.toString());
                continue;
            }
            launch(type, intent, requestCode >= 0 ? caller : null, requestCode);
            changed |= takeDownFinished();
        }
        return changed;
    }

    /** Answers the system's permission dialog as a person who allows it. */
    private void grant(Activity caller, Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (names == null) {
            names = new String[0];
        }
        shadowOf(app()).grantPermissions(names);
        int[] results = new int[names.length];
        caller.onRequestPermissionsResult(requestCode, names, results);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null
                    || !app().getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<?> type = Class.forName(component.getClassName());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean takeDownFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                if (entry.resumed) {
                    entry.controller.pause();
                }
                if (!entry.stopped) {
                    entry.controller.stop();
                }
                entry.controller.destroy();
            }
            if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(entry.caller).callOnActivityResult(entry.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (!below.controller.get().isFinishing() && !below.resumed) {
                    if (below.stopped) {
                        below.controller.restart();
                        below.stopped = false;
                    }
                    below.controller.resume();
                    focus(below.controller.get(), true);
                    below.resumed = true;
                }
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- what the screen shows

    /** Root views of every window on screen, top-most last (activity, dialogs, popups). */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        // Windows below the current activity's own window belong to covered activities, except
        // its own dialogs shown before its window was added (in onCreate): those stand above it.
        Activity top = current();
        int own = top == null ? -1 : roots.indexOf(top.getWindow().getDecorView());
        if (own <= 0) {
            return roots;
        }
        List<View> shown = new ArrayList<>(roots.subList(own, roots.size()));
        // A dialog the activity showed while it was created was added before its own window.
        for (int i = own - 1; i >= 0; i--) {
            if (ownerOf(roots.get(i)) == top) {
                shown.add(1, roots.get(i));
            }
        }
        return shown;
    }

    private static Activity ownerOf(View root) {
        android.content.Context context = root.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown view with this id name, searching the top-most window first; null if none. */
    public View find(String idName) {
        // The app's own id of that name, else the platform's (a platform dialog's list).
        int[] ids = {app().getResources().getIdentifier(idName, "id", app().getPackageName()),
                app().getResources().getIdentifier(idName, "id", "android")};
        List<View> roots = roots();
        Collections.reverse(roots);
        for (View root : roots) {
            for (int id : ids) {
                View view = id == 0 ? null : findShown(root, id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View need(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalStateException("No view '" + idName + "' is shown on " + current());
        }
        return view;
    }

    public void click(String idName) {
        View view = need(idName);
        if (view instanceof CompoundButton && !view.hasOnClickListeners()) {
            ((CompoundButton) view).toggle();
        } else {
            view.performClick();
        }
        settle();
    }

    /**
     * Clicks the shown view whose text is this text, for controls without an id of their own (a
     * row built in code, a dialog button): the top-most window first, and of several such views
     * the one that takes clicks, else the nearest view around one that does.
     */
    public void clickText(String text) {
        List<View> roots = roots();
        Collections.reverse(roots);
        View target = null;
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            collectWithText(root, text, found);
            for (View view : found) {
                if (view.hasOnClickListeners() && view.isEnabled()) {
                    target = view;
                    break;
                }
            }
            if (target == null && !found.isEmpty()) {
                // Else the nearest view around it that takes clicks (a row built in code).
                target = found.get(0);
                while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View) {
                    if (target.getParent() instanceof AdapterView) {
                        // A row of a list (a drop-down's suggestion): the list takes the tap as its item's.
                        AdapterView<?> list = (AdapterView<?>) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                        settle();
                        return;
                    }
                    target = (View) target.getParent();
                }
            }
            if (target != null) {
                break;
            }
        }
        if (target == null) {
            throw new IllegalStateException("No view shows '" + text + "' on " + current());
        }
        target.performClick();
        settle();
    }

    private static void collectWithText(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWithText(group.getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the item at a position of a list (RecyclerView or AdapterView) found by id name. */
    public void clickItem(String idName, int position) {
        View view = need(idName);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                throw new IllegalStateException("No item " + position + " in '" + idName + "'");
            }
            holder.itemView.performClick();
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            throw new IllegalStateException("'" + idName + "' is not a list");
        }
        settle();
    }

    /** Presses and holds the item at a position of a RecyclerView found by id name. */
    public void longClickItem(String idName, int position) {
        RecyclerView list = (RecyclerView) need(idName);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalStateException("No item " + position + " in '" + idName + "'");
        }
        holder.itemView.performLongClick();
        settle();
    }

    /** Clicks a view inside the item at a position of a list (RecyclerView or AdapterView). */
    public void clickInItem(String listIdName, int position, String childIdName) {
        View view = need(listIdName);
        View item;
        if (view instanceof AdapterView) {
            AdapterView<?> grid = (AdapterView<?>) view;
            item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        } else {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            item = holder == null ? null : holder.itemView;
        }
        if (item == null) {
            throw new IllegalStateException("No item " + position + " in '" + listIdName + "'");
        }
        int id = app().getResources().getIdentifier(childIdName, "id", app().getPackageName());
        View child = item.findViewById(id);
        if (child == null) {
            throw new IllegalStateException("No '" + childIdName + "' in item " + position);
        }
        child.performClick();
        settle();
    }

    /** Taps a view at a point given as fractions of its width and height (a slider, a custom view). */
    public void tap(String idName, float xFraction, float yFraction) {
        View view = need(idName);
        float x = view.getWidth() * xFraction;
        float y = view.getHeight() * yFraction;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    public void type(String idName, String text) {
        View view = need(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("'" + idName + "' is not a text field");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        ((EditText) view).setSelection(text.length());
        settle();
    }

    /** Presses the keyboard's action key (search, done, go) in a text field, as after typing. */
    public void submit(String idName) {
        View view = need(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("'" + idName + "' is not a text field");
        }
        EditText field = (EditText) view;
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /** Scrolls a list down to its end as a finger would, which makes a paged list load its next page. */
    public void scrollToEnd(String idName) {
        View view = need(idName);
        if (!(view instanceof RecyclerView)) {
            throw new IllegalStateException("'" + idName + "' is not a list");
        }
        RecyclerView list = (RecyclerView) view;
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, Math.max(list.getHeight(), 1));
            settle();
        }
    }

    /** Drags a finger across the middle of the view with that id name: "up", "down", "left" or "right". */
    public void swipe(String idName, String direction) {
        View view = need(idName);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean vertical = "up".equals(direction) || "down".equals(direction);
        boolean back = "up".equals(direction) || "left".equals(direction);
        float length = vertical ? view.getHeight() : view.getWidth();
        float from = length * (back ? 0.8f : 0.2f);
        float to = length * (back ? 0.2f : 0.8f);
        float fixed = (vertical ? view.getWidth() : view.getHeight()) / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            float along = i == 0 ? from : from + (to - from) * Math.min(i, 10) / 10;
            float x = at[0] + (vertical ? fixed : along);
            float y = at[1] + (vertical ? along : fixed);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            if (i > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                idleMain();
            }
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
        }
        // Robolectric runs a view's animation on the clock, but never tells the view it ended, as a
        // device's drawing does (a pulled SwipeRefreshLayout starts its refresh then): the views
        // that animate as the finger lifts are told once their animation is over.
        List<View> moving = new ArrayList<>();
        collectViews(view, each -> each.getAnimation() != null, moving);
        Map<View, android.view.animation.Animation> animating = new java.util.HashMap<>();
        for (View each : moving) {
            animating.put(each, each.getAnimation());
        }
        // The content follows the finger off the screen before the next page comes.
        advance(500);
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (Map.Entry<View, android.view.animation.Animation> each : animating.entrySet()) {
                if (each.getValue().hasEnded()) {
                    end.invoke(each.getKey());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Presses the back key: its down and its up go to the top-most window, as a device delivers
     * them (an activity's window hands them to Activity.dispatchKeyEvent, so onKeyDown runs before
     * onBackPressed); a window the down opened (a dialog) is the one the up goes to.
     */
    public void back() {
        key(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        key(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private void key(KeyEvent event) {
        List<View> roots = roots();
        if (!roots.isEmpty()) {
            roots.get(roots.size() - 1).dispatchKeyEvent(event);
        } else if (current() != null) {
            current().dispatchKeyEvent(event);
        }
    }

    /**
     * A page's script calls the app: the method of that name of the JavaScript interface the app
     * registered, as "android" (the name its pages call), on a web view of the shown windows, the
     * top-most first (a game's web view stays hidden until its page says it loaded). The words of
     * args go to the method's parameters, converted to their types; the last takes the rest.
     */
    public void js(String name, String args) {
        List<View> roots = roots();
        Collections.reverse(roots);
        List<View> webs = new ArrayList<>();
        for (View root : roots) {
            collectViews(root, each -> each instanceof WebView, webs);
        }
        for (View web : webs) {
            Object bridge = shadowOf((WebView) web).getJavascriptInterface("android");
            for (java.lang.reflect.Method method : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                String[] words = types.length == 0 || args.isBlank() ? new String[0] : args.trim().split("\\s+", types.length);
                if (words.length < types.length) {
                    throw new IllegalArgumentException(name + " takes " + types.length + " arguments");
                }
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = argument(types[i], words[i]);
                }
                try {
                    method.invoke(bridge, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("No web view on " + current() + " takes a script call '" + name + "'");
    }

    /** A script's argument as the bridge gets it: a number or true/false for those types, else the text. */
    private static Object argument(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.valueOf(word);
        } else if (type == long.class) {
            return Long.valueOf(word);
        } else if (type == float.class) {
            return Float.valueOf(word);
        } else if (type == double.class) {
            return Double.valueOf(word);
        } else if (type == boolean.class) {
            return Boolean.valueOf(word);
        }
        return word;
    }

    /** Every view of the tree, shown or not, that passes the test, parents before their children. */
    private static void collectViews(View view, java.util.function.Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), test, found);
            }
        }
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.max(root.getWidth(), 720), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(root.getHeight(), 1280), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getLeft() + root.getMeasuredWidth(),
                root.getTop() + root.getMeasuredHeight());
    }

    /** The current activity and every shown view that has an id or shows text, one per line. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("activity: ").append(top == null ? "(none)" : top.getClass().getName());
        if (stack.size() > 1) {
            out.append("  (back stack:");
            for (int i = stack.size() - 2; i >= 0; i--) {
                out.append(' ').append(stack.get(i).controller.get().getClass().getSimpleName());
            }
            out.append(')');
        }
        out.append('\n');
        List<View> roots = roots();
        for (View root : roots) {
            boolean activityWindow = top != null && root == top.getWindow().getDecorView();
            out.append(activityWindow ? "window: activity" : "window: " + root.getClass().getSimpleName()).append('\n');
            describe(root, 1, out);
        }
        for (String intent : takeOutsideIntents()) {
            out.append("started outside the app: ").append(intent).append('\n');
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(view);
        String text = null;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            text = t == null ? "" : t.toString();
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "hint: " + ((EditText) view).getHint();
            }
        }
        if (name != null || (text != null && !text.isEmpty()) || view instanceof WebView) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (name != null) {
                out.append(" #").append(name);
            }
            if (text != null) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                out.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
            } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                out.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
            } else if (view instanceof ImageView && name != null) {
                out.append(" [image]");
            } else if (view instanceof WebView) {
                String[] page = page((WebView) view);
                out.append(" (").append(page[0]).append(") \"").append(page[1]).append('"');
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            out.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth, out);
            }
        }
    }

    public String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text of the shown TextView with that id name. */
    public String text(String idName) {
        return String.valueOf(((TextView) need(idName)).getText());
    }

    /** All shown text on screen, for tests that look for a message. */
    public String shownText() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            collectText(root, out);
        }
        return out.toString();
    }

    private void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append(page((WebView) view)[1]).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The url a web view loaded and the text of that page, fetched once from the stand-in server
     * (app.server, as the app's HTTP client rebases its requests), its markup left out.
     */
    private String[] page(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        String[] page = pages.get(web);
        if (page != null && page[0].equals(String.valueOf(url))) {
            return page;
        }
        String text = "";
        if (url != null && url.startsWith("http")) {
            try {
                URL at = new URL(url);
                URL server = new URL(System.getProperty("app.server", url));
                HttpURLConnection c = (HttpURLConnection) new URL(server.getProtocol(), server.getHost(), server.getPort(),
                        at.getFile()).openConnection();
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<head>.*</head>", "")
                            .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                }
            } catch (IOException e) {
                text = "(page not loaded: " + e + ")";
            }
        }
        page = new String[]{String.valueOf(url), text};
        pages.put(web, page);
        return page;
    }

    /**
     * Draws the shown windows once, as the screen would: views that move as they are drawn (a
     * drawer sliding open, a scroller settling) get there only when drawn.
     */
    public void drawFrame() {
        draw();
        settle();
    }

    /** Draws the top-most window into a PNG file. */
    public void screenshot(File file) throws IOException {
        Bitmap bitmap = draw();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap draw() {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            throw new IllegalStateException("Nothing is on screen");
        }
        View root = roots.get(0);
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : roots) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    // ---------------------------------------------------------------- pushes and notifications

    /** A push message arrives: Firebase hands its data (key "json") to the app's messaging service. */
    public void push(String json) {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("json", json);
        com.google.firebase.messaging.FirebaseMessagingService.deliverMessage(app(),
                new com.google.firebase.messaging.RemoteMessage(data));
        settle();
    }

    /** The newest notification the app shows, or null. */
    public android.service.notification.StatusBarNotification latestNotification() {
        android.service.notification.StatusBarNotification[] shown =
                shadowOf(app().getSystemService(android.app.NotificationManager.class)).getActiveNotifications();
        return shown.length == 0 ? null : shown[shown.length - 1];
    }

    /** Taps the newest notification: its content intent is sent, and an auto-cancel one goes away. */
    public void tapNotification() {
        android.service.notification.StatusBarNotification latest = latestNotification();
        if (latest == null || latest.getNotification().contentIntent == null) {
            throw new IllegalStateException("No notification to tap");
        }
        try {
            latest.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        if ((latest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            app().getSystemService(android.app.NotificationManager.class).cancel(latest.getTag(), latest.getId());
        }
        settle();
    }

    /** The system (or an SDK's service) sends the app a broadcast. */
    public void broadcast(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        settle();
    }

    /** Takes every activity down, as the system does when the process ends. */
    public void finishAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        settle(2000);
    }

    static Duration millis(long ms) {
        return Duration.ofMillis(ms);
    }
}
