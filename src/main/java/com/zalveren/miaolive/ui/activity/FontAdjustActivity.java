/*
 * Lets the user pick the chat font size and previews it live on a few sample messages. Each change
 * from the adjust control is saved as an int under the preference key "font_size" and applied to
 * the message view. On start, a saved size is restored into both the preview and the control, with
 * -1 meaning no size has been saved yet.
 */
package com.zalveren.miaolive.ui.activity;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.ui.view.FontAdjustView;
import com.zalveren.miaolive.ui.view.RoomMessageView;
import com.zalveren.miaolive.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class FontAdjustActivity extends BaseActivity implements FontAdjustView.OnFontChangeListener {

    private RoomMessageView messageView;

    @Override
    public void initContent() {
        setContentView(R.layout.activity_font_adjust);
        FontAdjustView fontAdjust = findViewById(R.id.font_adjust);
        fontAdjust.setOnFontChangeListener(this);
        setTitle(R.string.font_size);

        messageView = findViewById(R.id.recycler_message);
        messageView.addMessages(buildDemoMessages());
        // -1 is the default when the key is missing; in that case both views keep their own
        // starting sizes.
        int fontSize = SharedPrefs.getInt(this, "font_size", -1);
        if (fontSize != -1) {
            messageView.setTextSize((float) fontSize);
            fontAdjust.setFontSize((float) fontSize);
        }
    }

    // Sample chat lines used to preview the selected font size
    private List<Chat> buildDemoMessages() {
        List<Chat> chatList = new ArrayList<>();
        // All three sample chats are built with the same constructor argument and differ only in
        // sender, levels, content and recipient.
        Chat chat1 = new Chat(272);

        String test = "@Boss Of course, scroll down to below and can be seen preview as well\n";


        chat1.setFromLevel(34);
        chat1.setFromGrandLevel(66);
        chat1.setFromUserName("Product meow");
        chat1.setContent(test);
        chatList.add(chat1);
        Chat chat2 = new Chat(272);
        chat2.setFromUserName("Product meow");
        chat2.setFromLevel(11);
        chat2.setFromGrandLevel(66);
        chat2.setContent("@Product meow Hearing that the size of the font public chat can be changed?");
        chatList.add(chat2);
        Chat chat4 = new Chat(272);
        chat4.setFromUserName("Program meow");
        chat4.setFromGrandLevel(66);
        chat4.setFromLevel(30);
        // The recipient is the session user's idx, so building the preview needs a signed-in user.
        chat4.setToUserIdx(UserSession.getInstance().getUser().getIdx());
        chat4.setContent("@You Big size, small size, make it amazing, let’s try it");
        chatList.add(chat4);
        return chatList;
    }

    @Override
    public void onFontSizeChanged(float fontSize) {
        // The size is stored truncated to an int, while the preview uses the exact float; for
        // example, 14.6 previews at 14.6 now but is restored as 14 on the next visit.
        SharedPrefs.putInt(FontAdjustActivity.this, "font_size", (int) fontSize);
        messageView.setTextSize(fontSize);
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        // Returns a fixed string, while initContent also sets the title from the font_size
        // resource.
        return "Font Size";
    }
}
