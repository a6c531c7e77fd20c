/*
 * Base class for end-of-live screens: it holds an OnEndActionListener that subclasses call to
 * leave the room or to stay with a chosen RoomUser.
 */
package com.zalveren.miaolive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.zalveren.miaolive.model.RoomUser;

public class EndFragment extends Fragment {

    protected OnEndActionListener listener;

    public void setListener(OnEndActionListener listener) {
        this.listener = listener;
    }

    public interface OnEndActionListener {
        void onEndRoom();
        void onStayRoom(RoomUser roomUser);
    }
}
