/*
 * Lists image folders for a picker, showing each folder's name, image count and cover thumbnail,
 * and marks one folder with a check icon. The chosen position is kept in selectedIndex, which
 * starts at 0. Changing the selection or the folder list calls notifyDataSetChanged, so getView
 * redraws the check marks. Covers load through the image loader of the PickerConfig singleton, at
 * a square size from KeyboardUtils.calcColumnWidth.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaolive.model.ImageFolder;
import com.zalveren.miaolive.picker.PickerConfig;
import com.zalveren.miaolive.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class FolderAdapter extends BaseAdapter {

    private List<ImageFolder> folders;
    private Activity activity;
    private int itemSize;
    private PickerConfig pickerConfig;
    private int selectedIndex = 0;
    private LayoutInflater inflater;

    /**
     * A null or empty list is swapped for a new ArrayList, so getCount never sees null.
     */
    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
        pickerConfig = PickerConfig.getInstance();
        itemSize = KeyboardUtils.calcColumnWidth(this.activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A non-empty list replaces the held one. A null or empty one clears the held list in place,
     * and that list may be the object passed in earlier.
     */
    public void setFolders(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public ImageFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so item_folder's layout params apply;
            // the holder's constructor stores itself in the view's tag.
            convertView = inflater.inflate(R.layout.item_folder, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        ImageFolder folder = getFolder(position);
        holder.folderName.setText(folder.name);
        holder.imageCount.setText(activity.getString(R.string.folder_image_count, folder.images.size()));
        // Expects each folder's cover to be set; the thumbnail is requested at itemSize by
        // itemSize pixels.
        pickerConfig.getImageLoader().loadImageView(activity, folder.cover.path, holder.cover, itemSize, itemSize);

        // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows keep
        // the same layout.
        if (selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Returning early on an unchanged index skips a full redraw of the list.
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private class FolderViewHolder {

        ImageView cover;
        TextView folderName;
        TextView imageCount;
        ImageView checkIcon;

        public FolderViewHolder(View root) {
            cover = root.findViewById(R.id.default_image);
            folderName = root.findViewById(R.id.folder_name);
            imageCount = root.findViewById(R.id.image_count);
            checkIcon = root.findViewById(R.id.folder_check);
            root.setTag(this);
        }
    }
}
