/*
 * Message box of a live room that sends text in one of four modes and inserts "@nickname,"
 * mentions. The barrage switch toggles between mode 0 and mode 3, the horn tip cycles modes 3, 1
 * and 2, and updateUi restyles the box and sets a price hint for the current mode. Typing a first
 * "@" asks the listener for a user; setAtUser then writes the mention and keeps that user in
 * atUser. A delete key on a text that is only the mention clears it. Send, by button or keyboard
 * action, hands the text and the current mode to InputListener.onSend.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.BarrageLimit;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

import mg.com.mlive.mliveapp.R;

public class RoomInputView extends LinearLayout implements View.OnClickListener {

    private View rootView;
    private EditText inputView;
    private SlideSwitch switchBarrage;
    private TextView hornTipView;
    private TextView sendView;
    private LinearLayout inputLayout;
    private String lastText;
    private InputListener listener;
    private TextView transferView;
    private BarrageLimit barrageLimit;
    private RoomUser atUser;
    private int mode = 0;// 当前模式 0：普通 1：全局 2：转场 3：房间
    private String tag = getClass().getSimpleName();

    private Context context;

    public RoomInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.view_room_input, this);
        initViews();
    }


    private void initViews() {
        switchBarrage = rootView.findViewById(R.id.RoomInput_switch_barrage);
        hornTipView = rootView.findViewById(R.id.RoomInput_tv_hornTip);
        inputView = rootView.findViewById(R.id.RoomInput_et_input);
        sendView = rootView.findViewById(R.id.RoomInput_tv_send);
        inputLayout = rootView.findViewById(R.id.RoomInput_ll_input);
        transferView = rootView.findViewById(R.id.RoomInput_tv_transfer);

        hornTipView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        //弹幕开关
        switchBarrage.setOnChangeListener(new SlideSwitch.OnChangeListener() {
            @Override
            public void onChange(SlideSwitch view, boolean open) {
                // The switch only picks between room mode 3 and normal mode 0; modes 1 and 2 are
                // reached only through the horn tip.
                if (open) {
                    switchBarrage.setBackgroundResource(R.drawable.room_input_barrage);
                    mode = 3;
                } else {
                    switchBarrage.setBackgroundResource(R.drawable.room_input_normal);
                    mode = 0;
                }
                updateUi();
            }
        });

        //输入框
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // lastText is what the delete handler and setAtUser build on, so it is refreshed
                // on every edit, including edits made by setText in this class.
                lastText = s.toString();
                if (s.length() > 0) {
                    // Looks at the last character of the whole text, not at the caret, so an "@"
                    // typed in the middle does not trigger.
                    String newChar = String.valueOf(s.charAt(s.length() - 1));
                    char[] charArray = lastText.toCharArray();
                    int length = 0;
                    for (int i = 0; i < charArray.length; i++) {
                        if (String.valueOf(charArray[i]).equals("@")) {
                            length++;
                        }
                    }
                    // Triggers only on the first "@" with no mention set: "hi@" counts one sign
                    // and calls onAtTriggered, "a@b@" counts two and does not. The keyboard is
                    // hidden so the listener's user picker can show.
                    if ("@".equals(newChar) && atUser == null && length < 2 && null != listener) {
                        listener.onAtTriggered();
                        hideInput();
                    }
                }
            }
        });


        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendView.performClick();
                }
                // Returns true for every editor action, so only IME_ACTION_SEND has an effect and
                // all other actions are consumed.
                return true;
            }
        });


        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // setAtUser writes "@" + nickname + ",", so a length of nickname + 2 means the
                    // text is just that mention, for example "@Tom," has length 5 for "Tom"; one
                    // delete then clears it whole and drops atUser.
                    if (atUser != null && atUser.getNickname().length() + 2 == lastText.length()) {
                        inputView.setText("");
                        inputView.setSelection(inputView.getText().length());
                        atUser = null;
                        if (null != listener) {
                            listener.onAtRemoved();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * hideSoftInput
     */
    public void hideInput() {
        try {
            KeyboardUtils.hideSoftInput(inputView);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Despite the name, this only hides the keyboard after delayMs.
     */
    public void refreshInput(int delayMs) {
        KeyboardUtils.hideSoftInputDelayed(inputView, delayMs);
    }

    /**
     * request Focus And Show Keyboard
     */
    public void requestFocusAndShowKeyboard(int delayMs) {
        inputView.requestFocus();
        KeyboardUtils.showSoftInputDelayed(inputView, delayMs);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RoomInput_tv_hornTip:
                // Advances room 3 → global 1 → transfer 2 → room 3. Mode 0 also goes to 3, though
                // the tip is hidden in mode 0.
                if (mode == 3) {
                    mode = 1;
                } else if (mode == 1) {
                    mode = 2;
                } else if (mode == 2) {
                    mode = 3;
                } else {//模式为0
                    mode = 3;
                }
                MobclickAgent.onEvent(context, "Live_PublicSwitch");
                updateUi();
                break;

            case R.id.RoomInput_tv_send:
                if (null != listener) {
                    // The mode is passed as the message type, so receivers see the same 0..3 codes
                    // as the mode field.
                    listener.onSend(inputView.getText().toString(), mode);
                }
                break;
        }
    }


    private void updateUi() {
        if (mode == 0) {//普通模式
            hornTipView.setVisibility(GONE);
            inputLayout.setBackgroundResource(R.drawable.shape_send_msg);
            inputView.setHint(R.string.edt_hint);
        } else {//非普通模式
            hornTipView.setVisibility(VISIBLE);
            // When a barrage limit is active, its content replaces the price hint in global and
            // room modes but not in transfer mode.
            boolean isEnable = barrageLimit != null && barrageLimit.isLimit();
            if (mode == 1) {//全局模式
                hornTipView.setText(R.string.horn);
                hornTipView.setBackgroundResource(R.drawable.shape_bt_horn);
                inputLayout.setBackgroundResource(R.drawable.shape_full_send_msg);
                String switchValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.FULL_BARRAGE_PRICE);
                // Price values of five or more characters lose their last four characters and gain
                // the barrage_count string, so "50000" shows as "5" followed by that string;
                // shorter values show as they are.
                if (switchValue.length() >= 5) {
                    switchValue = switchValue.substring(0, switchValue.length() - 4) + context.getString(R.string.barrage_count);
                }
                inputView.setHint(context.getString(R.string.full_barrage) + switchValue + context.getString(R.string.barrage_price));
                if (isEnable) inputView.setHint(barrageLimit.getContent());
            } else if (mode == 2) {//转场弹幕模式
                hornTipView.setText(R.string.delivery);
                hornTipView.setBackgroundResource(R.drawable.shape_bt_delivery);
                inputLayout.setBackgroundResource(R.drawable.shape_delivery_send_msg);
                String switchValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.TRANSFER_PRICE);
                if (switchValue.length() >= 5) {
                    switchValue = switchValue.substring(0, switchValue.length() - 4) + context.getString(R.string.barrage_count);
                }
                inputView.setHint(context.getString(R.string.delivery_barrage, switchValue));
                mode = 2;
            } else if (mode == 3) {//房间模式
                hornTipView.setText(context.getString(R.string.room));
                hornTipView.setBackgroundResource(R.drawable.shape_bt_room_horn);
                inputLayout.setBackgroundResource(R.drawable.shape_send_msg);
                // The room price is shown as configured, with no shortening.
                String switchValue = AppConfigManager.getInstance().getSwitchValue(SwitchId.BARRAGE_PRICE);
                inputView.setHint(context.getString(R.string.barrage, switchValue));
                if (isEnable) inputView.setHint(barrageLimit.getContent());
            }
        }
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with this single length filter.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setBarrageLimit(BarrageLimit barrageLimit) {
        this.barrageLimit = barrageLimit;
    }

    public void setAtUser(RoomUser roomUser) {
        this.atUser = roomUser;
        if (roomUser != null) {
            String newText;
            if (lastText != null) {
                // If the "@" that opened the picker is still at the end it is reused instead of
                // adding a second one. The text ends with ",", so the text watcher does not fire
                // the picker again.
                if (lastText.endsWith("@")) {
                    newText = lastText + roomUser.getNickname() + ",";
                } else {
                    newText = lastText + "@" + roomUser.getNickname() + ",";
                }
            } else {
                newText = "@" + roomUser.getNickname() + ",";
            }
            inputView.setText(newText);
            inputView.setSelection(inputView.getText().length());
            inputView.requestFocus();
            // Focuses the box and opens the keyboard after 100 ms, reversing the hide done when
            // the picker was triggered.
            requestFocusAndShowKeyboard(100);
        }
    }

    public void setEditTextContent(String content) {
        try {
            // A null content leaves the text untouched. Otherwise the caret moves to the end.
            if (content != null) {
                inputView.setText(content);
                inputView.setSelection(inputView.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void removeAtSigns() {
        String text = inputView.getText().toString();
        // Strips every "@" but leaves atUser set, so the delete-key mention rule still compares
        // against its nickname.
        inputView.setText(text.replace("@", ""));
    }


    public void setOnRoomInputViewListener(InputListener listener) {
        this.listener = listener;
    }


    public interface InputListener {

        void onAtTriggered();

        void onAtRemoved();

        void onSend(String msg, int type);

    }

}
