/*
 * Edits the user's signature with a 30-character limit, a live count of the characters left, and a
 * save item in the options menu. onViewCreated fills the editor from UserSession, installs a space
 * filter and a length filter, and the TextWatcher recomputes the count after each edit. Saving
 * rejects spaces and blank text, then sends the text through BaseSocket.modifySignature and
 * navigates back.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.SpaceInputFilter;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.net.BaseSocket;

import mg.com.mlive.mliveapp.R;

public class EditSignFragment extends Fragment {

    private TextInputEditText signEditor;
    private TextView leftNumText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called, and the save item would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_sign, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        signEditor = view.findViewById(R.id.sign_editor);
        leftNumText = view.findViewById(R.id.left_num);

        String sign = UserSession.getInstance().getUser().getSign();
        signEditor.setText(sign);
        // Characters left is 30 minus the current length: a 12-character signature shows 18. The
        // filters are set after this setText, so they apply only to later typing.
        leftNumText.setText(String.valueOf(30 - sign.length()));

        signEditor.setFilters(new InputFilter[]{new SpaceInputFilter(), new InputFilter.LengthFilter(30)});
        signEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                leftNumText.setText(String.valueOf(30 - signEditor.getText().length()));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // A space anywhere blocks saving, then text that trims to empty does. Both paths
            // return true and keep the screen open with a toast.
            if (signEditor.getText().toString().contains(" ")) {
                Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
                return true;
            } else if ("".equals(signEditor.getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.sign_empty, Toast.LENGTH_SHORT).show();
                return true;
            }
            KeyboardUtils.hideSoftInput(getActivity());
            // Sends the signature as bytes from getBytes() with the platform default charset, then
            // closes the screen through the activity's back press.
            BaseSocket.getInstance().modifySignature(signEditor.getText().toString().getBytes());
            getActivity().onBackPressed();
        }
        // Returns true for every menu item, so no other handler receives an item selected here.
        return true;
    }
}
