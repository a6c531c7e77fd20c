/*
 * Pages through picked images, creating a new zoomable PhotoView for each page. Each image is
 * loaded from its path through the picker's image loader, sized to the screen. Taps on the photo
 * go to an optional TouchDragListener with the tap's coordinates. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged makes the ViewPager destroy and rebuild every page and
 * pick up changes to the list.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zalveren.miaolive.callback.TouchDragListener;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.PickerConfig;
import com.zalveren.miaolive.util.DeviceUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePageAdapter extends PagerAdapter {

    private ArrayList<ImageItem> images = new ArrayList<>();

    private int screenWidth;
    private int screenHeight;
    private Activity activity;
    private TouchDragListener photoTapListener;
    private PickerConfig imageManager;


    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {

        this.activity = activity;
        this.images = images;
        // The screen size is read once and passed to the loader as the target size for every
        // image.
        screenWidth = DeviceUtils.getScreenWidth(this.activity);
        screenHeight = DeviceUtils.getScreenHeight(this.activity);
        imageManager = PickerConfig.getInstance();
    }

    public void setPhotoTapListener(TouchDragListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        PhotoView photoView = new PhotoView(activity);
        ImageItem imageItem=images.get(position);

        imageManager.getImageLoader().loadImageView(activity, imageItem.path,photoView, screenWidth, screenHeight);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (photoTapListener != null) {
                    // A photo tap is forwarded as onDrag, carrying the view and the x and y values
                    // from onPhotoTap.
                    photoTapListener.onDrag(view, x, y);
                }
            }

            public void onOutsidePhotoTap() {

            }
        });

        container.addView(photoView);
        return photoView;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the PhotoView that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
