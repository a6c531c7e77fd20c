/*
 * Lets the user edit their nickname and send it over the socket from the save menu item. The field
 * is filled with the current nickname and limited by a space filter and a 15-character cap. On
 * save, the text is checked in order for spaces, for emptiness and for two disallowed characters.
 * Each failed check shows a toast and keeps the screen open.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.SpaceInputFilter;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.net.BaseSocket;

import mg.com.mlive.mliveapp.R;

public class EditNickFragment extends Fragment {

    private TextInputEditText nickEditor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never called and the save item does not
        // appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_nick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nickEditor = view.findViewById(R.id.nick_editor);
        nickEditor.setText(UserSession.getInstance().getUser().getNickname());
        InputFilter inputFilter = new SpaceInputFilter();
        // LengthFilter counts chars, so 15 caps UTF-16 units, not visible characters.
        InputFilter[] inputFilters = {inputFilter, new InputFilter.LengthFilter(15)};
        nickEditor.setFilters(inputFilters);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            String strNick = nickEditor.getText().toString();
            if (strNick.contains(" ")) {
                Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
                return true;
            }
            // This check is reached only when there are no spaces. It catches an empty field or
            // one made only of other characters that trim removes, such as tabs.
            if ("".equals(nickEditor.getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.nick_empty, Toast.LENGTH_SHORT).show();
                return true;
            }

            // Reject right-to-left / left-to-right override characters
            boolean isContainsInvalid = false;
            char[] chars = strNick.toCharArray();
            for (char c : chars) {
                if (c == (char) 8238 || c == (char) 8237) {
                    isContainsInvalid = true;
                }
            }
            if (isContainsInvalid) {
                Toast.makeText(getActivity(), R.string.nick_invalid, Toast.LENGTH_SHORT).show();
                return true;
            }
            KeyboardUtils.hideSoftInput(getActivity());
            // getBytes uses the platform default charset. The screen is then closed by a back
            // press without waiting for any reply.
            BaseSocket.getInstance().modifyNickName(nickEditor.getText().toString().getBytes());
            getActivity().onBackPressed();
            return true;
        }

        // Every item, save or not, is reported as handled.
        return true;
    }
}
