/*
 * Feeds a photo-picker grid with an optional camera tile at position 0, followed by one square
 * tile per ImageItem. Each image tile has a thumbnail, a checkbox and a selection mask. Settings
 * come from the PickerConfig singleton, some read once at construction and others at each click. A
 * thumbnail tap goes to the ImageClickListener. A checkbox toggle checks the count and size
 * limits, then records the choice through PickerConfig.selectItem and shows the mask on selected
 * images.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.ImageClickListener;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.PickerConfig;
import com.zalveren.miaolive.ui.view.SoundCheckBox;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.ToastUtil;

import java.util.ArrayList;

import mg.com.mlive.mliveapp.R;

public class ImageAdapter extends BaseAdapter {

    private Activity activity;
    private PickerConfig pickerConfig;
    private ArrayList<ImageItem> items;
    private ArrayList<ImageItem> selectedItems;
    private ImageClickListener listener;
    private int itemHeight;
    private boolean showCamera;

    /**
     * Null or empty input becomes a new ArrayList. showCamera is copied once here, so a later
     * change in PickerConfig does not add or remove the camera tile.
     */
    public ImageAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        itemHeight = KeyboardUtils.calcColumnWidth(this.activity);
        pickerConfig = PickerConfig.getInstance();
        showCamera = pickerConfig.isShowCamera();
        selectedItems = pickerConfig.getSelectedItems();
    }

    /**
     * A non-empty list replaces the held one; null or empty clears the held list in place.
     */
    public void setItems(ArrayList<ImageItem> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Type 0 is the camera tile and type 1 an image tile; with getViewTypeCount at 2, the widget
     * keeps separate recycle pools and never hands an image row to the camera branch.
     */
    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The camera tile takes one extra slot: 3 images with the camera shown give a count of 4.
     */
    @Override
    public int getCount() {
        if (showCamera) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With the camera on, position 0 returns null and position 2 returns items.get(1); with it
     * off, positions map one to one.
     */
    public ImageItem getImageItem(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            } else {
                return items.get(position - 1);
            }
        } else {
            return items.get(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The camera tile ignores convertView and is inflated anew on each call; its null tag
        // marks that it holds no ViewHolder.
        if (getItemViewType(position) == 0) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_camera, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1001: request code for the camera result
                    pickerConfig.openCamera(activity, 1001);
                }
            });
        } else {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImageItem item = getImageItem(position);
            // Handlers are rebuilt on every bind so they capture this tile's current item and
            // position, not those of the row it was recycled from.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(holder.itemView, item, position);
                    }
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectLimit = pickerConfig.getMaxCount();
                    // Checking an image when the selection is already at the limit is undone with
                    // a toast. For example, with a limit of 9 and 9 selected, a tenth check is
                    // reverted and its mask hidden.
                    if (holder.checkBox.isChecked() && selectedItems.size() >= selectLimit) {
                        ToastUtil.showToast(activity.getString(R.string.select_limit, String.valueOf(selectLimit)));
                        holder.checkBox.setChecked(false);
                        holder.mask.setVisibility(View.GONE);
                    } else {
                        // With a size limit on, an image larger than getMaxSize is unchecked and
                        // never passed to selectItem. Otherwise the checked state goes to
                        // selectItem and the mask follows it.
                        if (pickerConfig.isSizeLimited()) {
                            if (item.size > pickerConfig.getMaxSize()) {
                                holder.checkBox.setChecked(false);
                                holder.mask.setVisibility(View.GONE);
                            } else {
                                pickerConfig.selectItem(position, item, holder.checkBox.isChecked());
                                holder.mask.setVisibility(holder.checkBox.isChecked() ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            pickerConfig.selectItem(position, item, holder.checkBox.isChecked());
                            holder.mask.setVisibility(holder.checkBox.isChecked() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            // In multi-select mode the checkbox and mask are reset from selectedItems on each
            // bind, since a recycled tile may carry another image's state.
            if (pickerConfig.isMultiSelect()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    holder.mask.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.mask.setVisibility(View.GONE);
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (pickerConfig != null && pickerConfig.getImageLoader() != null) {
                // Thumbnails load at itemHeight on both sides, matching the square tile.
                pickerConfig.getImageLoader().loadImageView(activity, item.path, holder.cover, itemHeight, itemHeight);
            }
        }
        return convertView;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {

        public View itemView;
        public SimpleDraweeView cover;
        public View mask;
        public SoundCheckBox checkBox;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.default_image);
            mask = itemView.findViewById(R.id.mask);
            checkBox = itemView.findViewById(R.id.check);
        }
    }
}
