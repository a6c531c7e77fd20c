/*
 * Renders live-room chat messages into a RecyclerView, one TextView row per Chat, building HTML
 * strings that Html.fromHtml turns into styled text. bindChat routes each message by its type code
 * to a system-message, bomb or general path. The general path picks a builder for plain chat,
 * gifts or hearts, each appending font and image tags to one buffer. imageGetter resolves the
 * image tags, reading their src as a file path or a drawable resource id. The helpers share one
 * StringBuilder as scratch space, so each result must become a String before the next helper runs.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.ui.view.RoomMessageView;
import com.zalveren.miaolive.util.DeviceUtils;

import java.util.List;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

public class RoomMessageAdapter extends RecyclerView.Adapter {

    /**
     * Pixel size for message text; 0 keeps the size from the layout.
     */
    private float textSize;
    private Context context;
    private User currentUser;
    private List<Chat> chatList;
    /**
     * Heart drawables for heart messages, filled in the constructor.
     */
    private int[] heartIcons;
    /**
     * Read once from AppHolder; it changes which text is highlighted and which heart-message
     * string is used.
     */
    private boolean isHost;
    private GiftManager giftManager;
    private RoomMessageView.MessageClickListener messageClickListener;
    /**
     * Shared scratch buffer, cleared at the start of wrapFontTag, imageTag and each appendGift
     * branch, so any text not yet copied out is lost at the next such call.
     */
    private StringBuilder textBuilder = new StringBuilder();
    /**
     * Resolves each img src. Empty gives no image, and a value containing a dot is loaded as a
     * file and drawn 20 dp square. Anything else is parsed as an integer and chosen by the switch.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }

            Drawable d;
            if (source.contains(".")) {
                d = Drawable.createFromPath(source);
                // A file that fails to decode gives no image.
                if (d == null) return null;
                int wh = DeviceUtils.dpToPx(context, 20.0F);
                d.setBounds(0, 0, wh, wh);
            } else {
                int resId = Integer.parseInt(source);
                switch (resId) {
                    // 0 gives no image.
                    case 0:
                        return null;
                    case 272:
                        // transparent spacer in front of the message
                        d = new ColorDrawable(Color.TRANSPARENT);
                        d.setBounds(0, 0, DeviceUtils.dpToPx(context, 40.0F), DeviceUtils.dpToPx(context, 15.0F));
                        break;
                    default:
                        d = null;
                        try {
                            d = context.getResources().getDrawable(resId);
                            if (d == null) return null;
                            // Drawn at 60 percent of its natural size, e.g. 100 by 80 px becomes
                            // 60 by 48.
                            d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6), (int) (d.getIntrinsicHeight() * 0.6));
                        } catch (OutOfMemoryError e) {
                            // When memory runs out, it asks for a collection and returns null, so
                            // that tag shows no image.
                            System.gc();
                        }
                        break;
                }
            }
            return d;
        }

    };

    public RoomMessageAdapter(Context context, List<Chat> chatList) {
        this.context = context;
        this.chatList = chatList;
        // The current user is fetched once here; the @-mention and gift checks compare recipients
        // against this value.
        currentUser = UserSession.getInstance().getUser();
        isHost = AppHolder.getInstance().isNotifyEnabled();
        heartIcons = new int[]{R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4, R.drawable.heart5};
        giftManager = GiftManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }


    public void setOnMessageItemClickListener(RoomMessageView.MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }


    /**
     * Size is in pixels (see bindMessage), and every row is rebound so visible messages change at
     * once.
     */
    public void setTextSize(float size) {
        this.textSize = size;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }


    public MessageViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_recycle_message, null);
        return new MessageViewHolder(view);
    }


    public void bindMessage(final MessageViewHolder holder, final int position) {
        // Only a non-zero size overrides the layout's text size.
        if (textSize != 0) {
            holder.userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        Chat chat = chatList.get(position);
        bindChat(holder, chat);

        // The listener reads the holder's adapter position at tap time, not the bound position, so
        // it stays correct after items are inserted or removed above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    final int pos = getPosition(holder);
                    // NO_POSITION is returned while the row is being removed or before layout has
                    // run after a data change.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Also skips a position past the end if the list has shrunk.
                    if (pos >= chatList.size()) return;
                    messageClickListener.onChatClick(pos, chatList.get(pos));
                }
            }
        });
    }

    /**
     * Overridable; by default it is the holder's adapter position.
     */
    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }


    @Override
    public int getItemCount() {
        // chatList must not be null, since its size is read directly.
        return chatList.size();
    }


    private void bindChat(MessageViewHolder holder, Chat chat) {
        if (chat == null) return;
        int type = chat.getType();

        // The background is set for every type because rows are recycled across types.
        setItemBackground(holder, type);
        if (type == 274) {
            bindSystemMessage(holder, chat);
        } else if (type == 281 || type == 288) {
            bindBombMessage(holder, chat);
        } else {
            holder.gradeLevelView.setVisibility(View.VISIBLE);
            holder.gradeLevelView.setLevel(chat.getFromLevel(), chat.getFromGrandLevel());

            String originName = escapeHtml(chat.getFromUserName());
            StringBuffer sBuffer = new StringBuffer();
            // Every general message starts with image tag 272, which imageGetter turns into a
            // transparent 40 by 15 dp drawable.
            sBuffer.append(imageTag(272));
            switch (type) {
                case 272:
                    appendChatContent(sBuffer, chat);
                    break;
                case 275: {
                    String content = chat.getContent();
                    // For the host the name has no colon and the content is highlighted; for
                    // others the colon is kept and the content stays white.
                    sBuffer.append(wrapFontTag(originName, "#ffda77", !isHost, true));
                    sBuffer.append(colorText(escapeHtml(content), isHost));
                    break;
                }
                // Type 278 shows only the leading spacer.
                case 278:
                    break;
                case 277:
                case 279:
                    appendGift(sBuffer, chat);
                    break;
                case 280:
                    // Type 280 always drops the colon and highlights the content, whatever isHost
                    // is.
                    String content = chat.getContent();
                    sBuffer.append(wrapFontTag(originName, "#ffda77", false, true));
                    sBuffer.append(colorText(escapeHtml(content), true));
                    break;
                case 276:
                    appendLovePress(sBuffer, chat);
                    break;
                default:
                    // Any other code, unknown ones included, shows the name with a colon and
                    // highlights the content only for the host.
                    String content1 = chat.getContent();
                    sBuffer.append(wrapFontTag(originName, "#ffda77", true, true));
                    sBuffer.append(colorText(escapeHtml(content1), isHost));
                    break;
            }

            // fromHtml calls imageGetter for each img tag as it parses.
            Spanned span = Html.fromHtml(sBuffer.toString(), imageGetter, null);
            if (span != null) {
                holder.userNameView.setText(span);
            }
        }
    }

    /**
     * Codes 274, 281 and 288 get a transparent background, and all others the message bubble
     * drawable.
     */
    private void setItemBackground(MessageViewHolder holder, int type) {
        if (type != 274 && type != 281 && type != 288) {
            holder.itemView.setBackgroundResource(R.drawable.message_bg);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Shows the content after a fixed prefix, with the level badge hidden.
     */
    private void bindSystemMessage(MessageViewHolder holder, Chat chat) {
        holder.gradeLevelView.setVisibility(View.GONE);
        String content = chat.getContent();
        String preMag = "System Messages: ";
        content = preMag + content;
        Spanned span;

        String linkHint = chat.getLinkHint();
        // If the hint occurs, the text before its first occurrence is colored #ed3080 and the hint
        // #09b6f5 with an underline. E.g. "System Messages: Tap here" with hint "here" colors 0 to
        // 21 and underlines 21 to 25.
        if (!TextUtils.isEmpty(linkHint) && content.indexOf(linkHint) != -1) {
            SpannableString sp = new SpannableString(content);
            int s = content.indexOf(linkHint);
            ForegroundColorSpan schemeColorSpan = new ForegroundColorSpan(Color.parseColor("#ed3080"));
            sp.setSpan(schemeColorSpan, 0, s, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Overrides drawing only to add the underline; as a color span it does not react to
            // taps itself.
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(Color.parseColor("#09b6f5")) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            sp.setSpan(clickSpan, s, s + linkHint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span = sp;

        } else {
            // Without a usable hint, the whole text is wrapped in one #ed3080 font tag.
            span = Html.fromHtml(wrapFontTag(content, "#ed3080", false, false));
        }

        if (span != null) {
            holder.userNameView.setText(span);
        }
    }

    /**
     * Both bomb codes share this layout: 281 gets icon_bomb and any other code that reaches here
     * gets bomb0_new.
     */
    private void bindBombMessage(MessageViewHolder holder, Chat chat) {
        holder.gradeLevelView.setVisibility(View.GONE);
        StringBuilder sBuffer = new StringBuilder();
        String content = chat.getContent();
        String preMag = "System Messages: ";
        content = preMag + content;
        sBuffer.append(wrapFontTag(content, "#ed3080", false, true));
        if (chat.getType() == 281) {
            sBuffer.append(imageTag(R.drawable.icon_bomb));
        } else {
            sBuffer.append(imageTag(R.drawable.bomb0_new));
        }

        Spanned span = Html.fromHtml(sBuffer.toString(), imageGetter, null);
        if (span != null) {
            holder.userNameView.setText(span);
        }
    }

    private void appendChatContent(StringBuffer builder, Chat chat) {
        String content = chat.getContent();
        String originNick = escapeHtml(chat.getFromUserName());
        builder.append(wrapFontTag(originNick, "#ffda77", true, true));

        boolean toYouChat = false;
        // A message starting with @ is highlighted only when addressed to the current user. In
        // that case "@" plus the user's nickname becomes "@you" before escaping. Any other message
        // is highlighted when isHost.
        if ("@".equals(content.subSequence(0, 1))) {
            toYouChat = chat.getToUserIdx() == currentUser.getIdx();
            if (toYouChat) {
                content = content.replace("@" + currentUser.getNickname(), "@you");
            }
            builder.append(colorText(escapeHtml(content), toYouChat));
        } else {
            builder.append(colorText(escapeHtml(content), isHost));
        }
    }

    private void appendLovePress(StringBuffer builder, Chat chat) {

        Random random = new Random();
        // nextInt(4) + 1 gives 1 to 4 with five icons, so index 0 is never chosen.
        int index = random.nextInt(heartIcons.length - 1) + 1;

        // The host and viewers see different text resources.
        String toForwho = context.getString(isHost ? R.string.love_press_for_you : R.string.love_press);

        String originName = escapeHtml(chat.getFromUserName());
        builder.append(wrapFontTag(originName, "#ffda77", true, true));
        builder.append(colorText(toForwho, isHost));
        builder.append("&nbsp;&nbsp;");
        builder.append(imageTag(heartIcons[index]));
    }

    private void appendGift(StringBuffer sBuffer, Chat chat) {
        int giftCount = chat.getGiftCount();
        int giftId = chat.getGiftId();
        // Gift 107 uses the R.string.in text, and every other gift uses R.string.toUser.
        String gift_in = context.getString(giftId == 107 ? R.string.in : R.string.toUser);

        String icon = null;
        String giftName = null;
        String giftuUnit = null;
        // Linear scan of the gift catalog: the first gift with a matching id supplies name, icon
        // path and unit, and with no match all three stay null.
        for (Gift gift : giftManager.getGifts()) {
            int id = gift.getGiftId();

            if (giftId == id) {
                giftName = gift.getName();
                icon = giftManager.getGiftIconPath(id);
                giftuUnit = gift.getUnit();
                break;
            }
        }
        // With no match, it falls back to a digit-only string, so imageGetter takes its
        // resource-id branch.
        if (icon == null) {
            icon = "2131231014";
        }

        // fireworks gift
        if (giftId == 115) {
            giftuUnit = context.getResources().getString(R.string.fireworks_bind);
            giftName = context.getResources().getString(R.string.fireworks);
            giftCount = 1;
            // For gift 115, a chat from the anchor's own room leaves out the recipient; from any
            // other room the recipient's escaped name is added.
            if (chat.getRoomId() == AppHolder.getInstance().getAnchor().getRoomId()) {
                textBuilder.delete(0, textBuilder.length());
                textBuilder.append(gift_in).append(context.getResources().getString(R.string.fireworks_live));
            } else {
                textBuilder.delete(0, textBuilder.length());
                textBuilder.append(gift_in).append("&nbsp;&nbsp;@").append(escapeHtml(chat.getToUserName())).append("&nbsp;&nbsp;" + context.getResources().getString(R.string.fireworks_tolive));
            }

        } else {
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append(gift_in).append("&nbsp;&nbsp;@").append(escapeHtml(chat.getToUserName())).append("&nbsp;&nbsp;");
        }
        // Adds count, unit and name onto the prefix the branch left in textBuilder and copies it
        // out before wrapFontTag below clears the buffer.
        String content = textBuilder.append(giftCount).append(giftuUnit).append(giftName).toString();
        String giver = escapeHtml(chat.getFromUserName());
        // Gift text for the current user is drawn in #ffae00, otherwise in #0ddaff.
        boolean toYou = chat.getToUserIdx() == currentUser.getIdx();

        sBuffer.append(wrapFontTag(giver, "#ffda77", true, true));
        sBuffer.append(wrapFontTag(content, toYou ? "#ffae00" : "#0ddaff", false, false));
        sBuffer.append(imageTag(icon));
    }

    /**
     * Null passes through unchanged; otherwise &, <, >, and quote characters become entities so
     * user text cannot add tags.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * true gives the #ffae00 highlight and false plain #ffffff, with no colon or spacing.
     */
    private String colorText(String msg, boolean defaultSelf) {
        return wrapFontTag(msg, defaultSelf ? "#ffae00" : "#ffffff", false, false);
    }

    /**
     * The content is inserted as given, so callers escape user text first. For example, ("Ann",
     * "#ffda77", true, true) gives <font color ="#ffda77">Ann:&nbsp;&nbsp;</font>.
     */
    private String wrapFontTag(String content, String color, boolean isColon, boolean isSpace) {
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color =\"").append(color).append("\">").append(content);
        if (isColon) {
            textBuilder.append(":");
        }

        if (isSpace) {
            textBuilder.append("&nbsp;&nbsp;");
        }

        textBuilder.append("</font>");
        return textBuilder.toString();
    }

    /**
     * Builds an img tag with the given src and a 30 dp size; the src is what imageGetter receives,
     * such as a resource id or a file path.
     */
    private String imageTag(Object img) {
        int wh = DeviceUtils.dpToPx(context, 30.0F);//dp
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<img src = '").append(img).append("' height = '").append(wh).append("' width = '").append(wh).append("'/>");
        return textBuilder.toString();
    }


    /**
     * Inner class holding the text view that carries all message text and the level badge that
     * system and bomb messages hide.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView;
        GradeLevelView gradeLevelView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            gradeLevelView = itemView.findViewById(R.id.user_grade_level);
            userNameView = itemView.findViewById(R.id.tv_userName);
        }

    }


}
