/*
 * Tests StickyLayout's nested pre-scroll handling with a 200-pixel header above a RecyclerView,
 * inside an 800-pixel-high layout. The layout takes upward scrolling until the header has scrolled
 * fully out of view. It takes downward scrolling only when the nested child cannot scroll up any
 * further.
 */
package com.app.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickyLayoutTest {

    @Test
    public void upwardScrollTakesTheHeaderAwayFirstAndDownwardBringsItBackOnlyWithTheListAtItsTop() {
        Context context = RuntimeEnvironment.getApplication();
        StickyLayout layout = new StickyLayout(context);
        layout.addView(new View(context), new LinearLayout.LayoutParams(400, 200));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        layout.addView(list, new LinearLayout.LayoutParams(400, 300));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
        // The list was given 300 but is measured to the full 800, so once the header scrolls away
        // the list fills the layout.
        assertEquals(800, list.getMeasuredHeight());

        int[] consumed = new int[2];
        layout.onNestedPreScroll(list, 0, 150, consumed);
        assertEquals(150, layout.getScrollY());
        layout.onNestedPreScroll(list, 0, 150, consumed);
        // The second 150 is capped at the header's 200 pixels: only the remaining 50 is consumed,
        // and the rest is left for the list.
        assertEquals(200, layout.getScrollY());
        assertEquals(50, consumed[1]);

        // A child that reports it can scroll in any direction, like a list scrolled partway down.
        View scrolledList = new View(context) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };
        layout.onNestedPreScroll(scrolledList, 0, -80, consumed);
        // The downward scroll is left to that child, so the header stays hidden.
        assertEquals(200, layout.getScrollY());
        layout.onNestedPreScroll(list, 0, -80, consumed);
        // The empty RecyclerView cannot scroll up, so the layout takes the 80 and the header comes
        // back from 200 to 120.
        assertEquals(120, layout.getScrollY());
    }
}
