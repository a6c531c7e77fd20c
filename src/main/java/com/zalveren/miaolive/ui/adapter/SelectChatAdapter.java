/*
 * Binds a list of room users to rows showing an avatar and a nickname. The constructor keeps the
 * list reference and builds a LayoutInflater once from the context. getView inflates and tags a
 * ChatViewHolder when no view is recycled, and reads the holder back from the tag otherwise. It
 * then sets the photo and name for the position.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SelectChatAdapter extends BaseAdapter {
    private Context context;
    private List<RoomUser> users = null;
    private LayoutInflater inflater;

    public SelectChatAdapter(Context context, List<RoomUser> users) {
        this.users = users;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches return users.size(), so an empty list gives zero rows. users must be
        // non-null because size() is called on it.
        if (users.size() == 0) {
            return 0;
        }else {
            return users.size() ;
        }
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        // Only a null convertView leads to inflation, so any recycled view must carry the
        // ChatViewHolder tag set below.
        if (convertView == null) {
            holder = new ChatViewHolder();
            convertView = inflater.inflate(R.layout.item_select_chat,null);
            holder.avatar = convertView.findViewById(R.id.iv_selectImage);
            holder.nameText = convertView.findViewById(R.id.tv_selectName);
            convertView.setTag(holder);
        }else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        String photo = users.get(position).getPhoto();
        // A null photo uses a bundled resource URI. An empty string is not caught here and goes to
        // Uri.parse like any other value.
        if (photo!=null){
            Uri uri = Uri.parse(photo);
            holder.avatar.setImageURI(uri);
        } else {
            holder.avatar.setImageURI(Uri.parse("res:///2131231015"));
        }

        holder.nameText.setText(users.get(position).getNickname());

        return convertView;
    }

    static class ChatViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
    }
}
