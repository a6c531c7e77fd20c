/*
 * Checks RoomSlideLayout's vertical swipe between anchors. Before each test, a 400 by 800 layout
 * with one child is given three anchors and starts at index 2. Every index passed to the slide
 * listener is recorded. The swipe helper sends a down, move and up through dispatchTouchEvent,
 * then idles the main looper so the settle animation ends before the next swipe.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zalveren.miaolive.model.Anchor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomSlideLayoutTest {

    private RoomSlideLayout layout;
    private final List<Integer> slides = new ArrayList<>();
    /**
     * The down time of the current gesture. Each swipe moves it 10 s ahead, so gestures never
     * overlap in time.
     */
    private long time;

    @Before
    public void room() {
        layout = new RoomSlideLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
        layout.setAnchors(new ArrayList<>(Arrays.asList(new Anchor(), new Anchor(), new Anchor())));
        layout.setAnchorIndex(2);
        layout.setOnSlideListener(slides::add);
    }

    /** A slow vertical swipe from y 400 by dy, then the settle animation run out. */
    private void swipe(float dy) {
        // The move and up come 500 ms and 1000 ms after the down, spreading the swipe over a full
        // second.
        long down = time += 10000;
        send(down, MotionEvent.ACTION_DOWN, 400);
        send(down + 500, MotionEvent.ACTION_MOVE, 400 + dy);
        send(down + 1000, MotionEvent.ACTION_UP, 400 + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(long at, int action, float y) {
        // Every event carries the gesture's start as its downTime, at x 200, the middle of the 400
        // px width.
        MotionEvent event = MotionEvent.obtain(time, at, action, 200, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipePastAQuarterShowsTheNextOrPreviousAnchorWrappingAtTheEnds() {
        // 300 px is past a quarter of the 800 px height, 200 px. Up from index 2 wraps to 0, down
        // goes back to 2, and down again gives 1.
        swipe(-300);
        swipe(300);
        swipe(300);
        assertEquals(Arrays.asList(0, 2, 1), slides);
    }

    @Test
    public void shorterSwipeSpringsBackWithoutSwitching() {
        // 150 px is under the 200 px quarter, so no switch happens and the child settles back at
        // translationY 0.
        swipe(-150);
        assertEquals(0, slides.size());
        assertEquals(0f, layout.getChildAt(0).getTranslationY(), 0f);
    }
}
