/*
 * Checks that SelectTipAdapter passes the tapped RoomTipImage to its TipClickListener when the
 * Tip_layout of a bound row is clicked. The adapter's context and tips fields are filled by
 * reflection, and Fresco is set up before binding. The holder is created and bound by hand, with a
 * FrameLayout as parent instead of a RecyclerView.
 */
package com.zalveren.miaolive.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.util.FrescoHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectTipAdapterTest {

    @Test
    public void aTapOnATipReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrescoHelper.initFresco(app);
        RoomTipImage tip = new RoomTipImage();
        tip.setSortid(1);
        tip.setScontent("Welcome");
        tip.setIcon_color("0xFFAA00");
        tip.setIcon_img("http://127.0.0.1/tip.png");
        List<RoomTipImage> tips = new ArrayList<>();
        tips.add(tip);

        SelectTipAdapter adapter = new SelectTipAdapter();
        // The adapter has no constructor or setter for its context and tips.
        set(adapter, "context", app);
        set(adapter, "tips", tips);
        final List<RoomTipImage> tapped = new ArrayList<>();
        adapter.setOnTipClickListener(new SelectTipAdapter.TipClickListener() {
            @Override
            public void onTipClick(RoomTipImage t) {
                tapped.add(t);
            }
        });
        // View type 0 and position 0 match the single tip in the list.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);

        // The click goes to the Tip_layout view inside the row, not to the row itself.
        holder.itemView.findViewById(R.id.Tip_layout).performClick();

        assertEquals(1, tapped.size());
        assertEquals(tip, tapped.get(0));
    }

    /**
     * Looks the field up on SelectTipAdapter itself, so a renamed field, or one declared in a
     * superclass, makes this throw NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = SelectTipAdapter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
