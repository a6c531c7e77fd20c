/*
 * Checks that tapping the sender's head in BigGiftLayout gives the GiftHeadClickListener the gift
 * currently shown. No layout XML is inflated: the test builds the children by hand, each with the
 * id the layout looks up. It then calls onFinishInflate so the layout binds them as after
 * inflation. Finally it shows one gift with setGift and clicks the head view.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.FrescoHelper;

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
public class BigGiftLayoutTest {

    @Test
    public void aTapOnTheSendersHeadGivesTheListenerTheShownGift() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco has to be initialised before any SimpleDraweeView is constructed, including the
        // head view below.
        FrescoHelper.initFresco(app);
        BigGiftLayout layout = new BigGiftLayout(app);
        add(layout, new TextView(app), R.id.tv_bigToUserName);
        add(layout, new GradeLevelView(app), R.id.iv_fromUserLevel);
        add(layout, new TextView(app), R.id.tv_fromName);
        add(layout, new TextView(app), R.id.tv_giftTo);
        add(layout, new TextView(app), R.id.tv_bigGiftName);
        add(layout, new LinearLayout(app), R.id.ll_bigGiftContent);
        add(layout, new TextView(app), R.id.tv_bigType);
        add(layout, new RelativeLayout(app), R.id.rl_bigGift_head_bg);
        SimpleDraweeView head = new SimpleDraweeView(app);
        add(layout, head, R.id.sd_fromUserHead);
        // Called by hand because no inflater runs here. It comes after every add call so all
        // children exist, and before setGift and the click that rely on them.
        layout.onFinishInflate();
        final List<Gift> clicked = new ArrayList<>();
        layout.setHeadOnClick(new BigGiftLayout.GiftHeadClickListener() {
            @Override
            public void onHeadClick(View v, Gift gift) {
                clicked.add(gift);
            }
        });
        Gift gift = new Gift();
        gift.setFromUserIdx(10000101);
        gift.setFromName("Lina");

        layout.setGift(gift);
        head.performClick();

        assertEquals(1, clicked.size());
        // assertSame checks identity: the listener must receive the very object passed to setGift.
        assertSame(gift, clicked.get(0));
    }

    /**
     * Gives the child the id the layout searches for and adds it directly under the layout.
     */
    private static void add(BigGiftLayout layout, View child, int id) {
        child.setId(id);
        layout.addView(child);
    }
}
