/*
 * Binds a list of Chat messages to ListView rows, choosing one of three looks per message. When
 * both the sender and receiver idx are 0 it shows a notice row. When the sender idx matches the
 * logged-in user from UserSession it shows a right-side bubble, and otherwise a left-side one.
 * Each row's views sit in a ChatViewHolder kept in the row's tag, so recycled rows skip
 * findViewById. Avatar taps go to the adapter's own onClick, which reads the row position from the
 * avatar's tag and passes that message's sender idx to the caller's AvatarClickListener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.util.Navigator;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so the count and items follow whatever the caller later adds to or
     * removes from this list; the view still only redraws after notifyDataSetChanged.
     */
    private List<Chat> chats;
    private LayoutInflater inflater;
    private AvatarClickListener avatarListener;
    private ChatClickListener clickListener;
    private Context context;

    public ChatAdapter(Context context, List<Chat> chats) {
        inflater = LayoutInflater.from(context);
        this.chats = chats;
        this.context = context;
    }

    public void setAvatarClickListener(AvatarClickListener listener) {
        avatarListener = listener;
    }

    public void setClickListener(ChatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        Chat chat = (Chat) getItem(position);
        if (null == convertView) {
            // Inflated with a null parent, so the root layout params in item_list_chat are not
            // applied.
            convertView = inflater.inflate(R.layout.item_list_chat, null);
            holder = new ChatViewHolder(convertView);
            // The holder is kept in the tag so the else branch can fetch it when the ListView
            // hands back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
            holder.remindText.setTag(chat);
        }
        // Sender and receiver idx both 0 marks a notice row: only noSendText is shown, holding the
        // message content and, on a new line, the clickable private_chat0 string.
        if (chats.get(position).getFromUserIdx() == 0 && chats.get(position).getToUserIdx() == 0) {
            holder.noSendText.setVisibility(View.VISIBLE);
            holder.otherHead.setVisibility(View.GONE);
            holder.selfHead.setVisibility(View.GONE);
            holder.heText.setVisibility(View.GONE);
            holder.meText.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString(chats.get(position).getContent() + "\n" + context.getString(R.string.private_chat0));
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Navigator.openWebPage(context, "web_grade", null, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.room_red));
                    ds.setUnderlineText(true);
                }
            };
            // The span covers only the appended private_chat0 text: with content "Hi" (2 chars),
            // the newline (1) and a 6-char private_chat0, the string is 9 long and the span runs
            // from 3 to 9.
            spannableString.setSpan(clickableSpan, spannableString.length() - context.getString(R.string.private_chat0).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noSendText.setText(spannableString);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the text
            // is styled but does not respond.
            holder.noSendText.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (chats.get(position).getFromUserIdx() == UserSession.getInstance().getUser().getIdx()) {
            holder.remindText.setVisibility(View.GONE);
            holder.noSendText.setVisibility(View.GONE);
            holder.otherHead.setVisibility(View.GONE);
            holder.selfHead.setVisibility(View.VISIBLE);
            holder.heText.setVisibility(View.GONE);
            holder.meText.setVisibility(View.VISIBLE);
            holder.meText.setText(chats.get(position).getContent());
            if (chats.get(position).getFromHead() != null) {
                holder.selfHead.setImageURI(Uri.parse(chats.get(position).getFromHead()));
            }
        } else {
            holder.remindText.setVisibility(View.GONE);
            holder.noSendText.setVisibility(View.GONE);
            holder.otherHead.setVisibility(View.VISIBLE);
            holder.selfHead.setVisibility(View.GONE);
            holder.meText.setVisibility(View.GONE);
            holder.heText.setVisibility(View.VISIBLE);
            holder.heText.setText(chats.get(position).getContent());
            // The other user's avatar is loaded only when a head URL exists and the sender idx is
            // non-zero.
            if (chats.get(position).getFromHead() != null && chats.get(position).getFromUserIdx() != 0) {
                holder.otherHead.setImageURI(Uri.parse(chats.get(position).getFromHead()));
            }
        }
        // Listeners and position tags are reset on every bind because a recycled row may now show
        // another position; onClick reads the position back from these tags.
        holder.otherHead.setOnClickListener(this);
        holder.selfHead.setOnClickListener(this);
        holder.otherHead.setTag(position);
        holder.selfHead.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both avatar ids report the sender idx of the tapped row; the self avatar is visible only
        // on the user's own messages, so it reports the user's own idx.
        switch (v.getId()) {
            case R.id.iv_otherHead:
            case R.id.iv_selfHead:
                Integer position = (Integer) v.getTag();
                if (null != avatarListener) {
                    avatarListener.onAvatarClick(chats.get(position).getFromUserIdx());
                }

            default:
                break;
        }
    }

    /**
     * Caches the six views of item_list_chat; getView decides which of them are visible per row.
     */
    private class ChatViewHolder {

        private TextView meText, heText, noSendText, remindText;
        private SimpleDraweeView otherHead, selfHead;

        public ChatViewHolder(View root) {
            meText = root.findViewById(R.id.tv_chatMe);
            heText = root.findViewById(R.id.tv_chatHe);
            noSendText = root.findViewById(R.id.tv_noSend);
            remindText = root.findViewById(R.id.tv_remind);
            otherHead = root.findViewById(R.id.iv_otherHead);
            selfHead = root.findViewById(R.id.iv_selfHead);
        }

    }

    /**
     * Receives the sender idx of the message whose avatar was tapped.
     */
    public interface AvatarClickListener {

        void onAvatarClick(int useridx);
    }

    public interface ChatClickListener {
    }

}
