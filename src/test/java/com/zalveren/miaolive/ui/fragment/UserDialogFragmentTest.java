/*
 * Checks that the room user card passes its gift, private-chat and mention taps to the registered
 * RoomUserListener, each with the user from its arguments. The card is built from a Bundle and
 * given a listener that records one string per call. It is shown in a FragmentActivity, and its
 * three buttons are clicked in order. The expected list maps the buttons to callbacks: gift
 * reaches onUserEnter, chat reaches onUserLeave and the mention reaches onUserMuted.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.callback.RoomUserListener;
import com.zalveren.miaolive.manager.TestSessions;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDialogFragmentTest {

    @Test
    public void theRoomCardsActionsReachTheListener() {
        // Signs in as user 7, so the card's user 5 is someone other than the signed-in user.
        TestSessions.signIn(7, null);
        FrescoHelper.initFresco(RuntimeEnvironment.getApplication());
        RoomUser guest = new RoomUser();
        guest.setIdx(5);
        guest.setNickname("guest");
        Bundle args = new Bundle();
        // These keys are the ones the card reads its user from; dialog_is_room set to true marks
        // the card as shown in a room, whose buttons are clicked below.
        args.putInt("dialog_idx", 5);
        args.putSerializable("dialog_user", guest);
        args.putBoolean("dialog_is_room", true);
        UserDialogFragment card = new UserDialogFragment();
        card.setArguments(args);
        // Each callback a button should reach appends a label plus the idx of the user it got. The
        // result therefore records which callback ran, in what order, and with which user.
        final List<String> actions = new ArrayList<>();
        card.setActionListener(new RoomUserListener() {
            public void onUserEnter(RoomUser user) { actions.add("gift " + user.getIdx()); }
            public void onOnlineCountChanged(int count) { }
            public void onUserLeave(RoomUser user) { actions.add("chat " + user.getIdx()); }
            public void onMicCountChanged(int count) { }
            public void onUserKicked(RoomUser user) { }
            public void onUserMuted(RoomUser user) { actions.add("at " + user.getIdx()); }
            public void onUserUnmuted(RoomUser user) { }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        card.show(host.getSupportFragmentManager(), "card");
        // Runs the show transaction now, so getView returns the inflated card for the clicks
        // below.
        host.getSupportFragmentManager().executePendingTransactions();

        card.getView().findViewById(R.id.tv_send_gift).performClick();
        card.getView().findViewById(R.id.tv_private_chat).performClick();
        card.getView().findViewById(R.id.tv_at).performClick();

        // Comparing the list's toString checks order and content together. A button wired to the
        // wrong callback shows up as a wrong or reordered label.
        assertEquals("[gift 5, chat 5, at 5]", actions.toString());
    }
}
