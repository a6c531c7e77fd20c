/*
 * Shows home tab categories through a CommonAdapter, each cell a rounded image with the tab name,
 * one fifth of the screen wide. The constructor installs an item listener that forwards each tap,
 * with the tapped HomeTab, to the OnTabClickListener. The same listener returns false for long
 * presses. convertItem fills each cell as it is shown.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ItemClickListener;
import com.app.ui.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.util.FrescoHelper;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class HomeClassAdapter extends CommonAdapter<HomeTab> {

    private FragmentActivity activity;

    public HomeClassAdapter(FragmentActivity activity, List<HomeTab> datas, OnTabClickListener listener) {
        super(activity, R.layout.item_home_class_item, datas);
        this.activity = activity;
        // The item listener reads this field when a tap happens, so with a null listener taps do
        // nothing.
        this.tabClickListener = listener;
        setItemListener(new ItemClickListener<HomeTab>() {
            @Override
            public void onItemClick(ViewGroup parent, View convertView, HomeTab model, int position) {
                if (tabClickListener != null)
                    tabClickListener.onTabClick(convertView, model);
            }

            @Override
            public boolean onItemLongClick(ViewGroup convertView, View itemView, HomeTab model, int position) {
                return false;
            }

        });
    }

    @Override
    public void convertItem(ViewHolder holder, HomeTab item, int position) {
        SimpleDraweeView classImg = (SimpleDraweeView) holder.findView(R.id.iv_class);
        TextView nameTv = (TextView) holder.findView(R.id.tv_name);
        ViewGroup parentLayout = (ViewGroup) holder.findView(R.id.ll_parent);

        // The image is loaded with a rounding value of 2.0.
        FrescoHelper.loadRoundedImage(activity, item.getTabImg(), classImg, 2.0F);
        nameTv.setText(item.getTabName());
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        // Example: a 1080 px wide screen gives 216 px cells, so five fit across.
        params.width = ScreenUtils.getWidth() / 5;
        parentLayout.setLayoutParams(params);

    }


    private OnTabClickListener tabClickListener;


    public interface OnTabClickListener {
        void onTabClick(View view, HomeTab tab);

    }


}
