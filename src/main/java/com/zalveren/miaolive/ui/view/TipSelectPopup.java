/*
 * Shows a popup pinned to the bottom of the anchor's window where the user picks a room tip from a
 * horizontal list, previews it as a StickerView, optionally types a caption, and receives the
 * choice through a listener. The constructor sorts cached tips by stype into a text list and a
 * sticker list and gives the text list to a single TipAdapter. The tab clicks swap that adapter's
 * list and update currentMode. Tapping an item decodes its cached icon in loadSticker, switches to
 * the edit panel through applyMode and rebuilds the sticker view. The done button reports
 * currentTip, currentBitmap, stickerSizes and the caption, then dismisses.
 */
package com.zalveren.miaolive.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.RoomTipImageCache;
import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.SpaceInputFilter;
import com.zalveren.miaolive.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * Tip(小贴士)选择弹出框
 */
public class TipSelectPopup extends PopupWindow implements OnClickListener {


    /**
     * Filled only in the constructor with tips whose stype equals TYPE_TEXT. The text tab hands
     * this same list object to the adapter.
     */
    private List<RoomTipImage> textTips;
    //文字类小贴士
    private List<RoomTipImage> stickerTips;
    //视觉类小贴士
    private RoomTipImage currentTip;
    /**
     * currentTip and currentBitmap are assigned together in loadSticker, and only after the icon
     * decodes successfully. Until then both are null.
     */
    private Bitmap currentBitmap;
    /**
     * Set true when a sticker preview is shown and false on delete or done. The tab handlers use
     * it to decide whether to leave the edit panel first.
     */
    private boolean imageLoaded;

    private StickerView stickerView;
    /**
     * Four ints passed unchanged to the listener. The default {50, 50, 200, 90} is set at the end
     * of the constructor, and in text mode it is replaced by computeSizes on each sticker
     * transform.
     */
    private int[] stickerSizes;
    private EditText editText;
    private TextView doneButton;

    private Activity activity;
    private View popupView;
    private View anchorView;

    private RecyclerView tipList;
    //小贴士列表
    private TextView stickerTab;
    //视觉类小贴士Tab
    private TextView textTab;
    //文字类小贴士Tab
    private RelativeLayout containerLayout;
    //小贴士外容器
    private RelativeLayout editLayout;
    private LinearLayout inputLayout;

    private TipAdapter adapter;
    private OnTipSelectedListener listener;

    /**
     * 选中模式:文本模式
     */
    public final int MODE_TEXT = 1;
    /**
     * 选中模式:贴纸模式
     */
    public final int MODE_STICKER = 2;
    /**
     * Compared against RoomTipImage.getStype(): 1 goes to textTips and 2 goes to stickerTips. A
     * tip with any other stype lands in neither list.
     */
    private final int TYPE_TEXT = 1;
    private final int TYPE_STICKER = 2;
    /**
     * 当前模式:文本模式
     * <p>先显示文本模式</p>
     */
    private int currentMode = MODE_TEXT;

    public TipSelectPopup(Activity activity, View anchorView, OnTipSelectedListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;

        // Views are inflated first so that tipList exists when the adapter is attached further
        // down.
        initViews();
        textTips = new ArrayList<>();
        stickerTips = new ArrayList<>();
        //获取小贴士
        List<RoomTipImage> tipImages = RoomTipImageCache.getInstance(activity).getTipImages();
        // With no cached tips the constructor returns here. The adapter then stays null, so the
        // tab handlers skip setTips, and stickerSizes is left unset.
        if (tipImages == null || tipImages.size() <= 0) {
            return;
        }
        for (RoomTipImage tipImage : tipImages) {
            if (tipImage.getStype() == TYPE_TEXT) {
                textTips.add(tipImage);
            } else if (tipImage.getStype() == TYPE_STICKER) {
                stickerTips.add(tipImage);
            }
        }

        // The adapter starts on the text tips; the tab handlers swap its list with setTips.
        if (textTips != null) {
            adapter = new TipAdapter(textTips);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            //设置为横向
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tipList.setLayoutManager(layoutManager);
            tipList.setAdapter(adapter);

            // Keeps currentMode matching the list now shown, which is the text list.
            currentMode = MODE_TEXT;
        }
        //默认尺寸
        stickerSizes = new int[]{50, 50, 200, 90};
    }

    /**
     * 初始化视图组件等
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        // Inflated with a null parent, so the popup's size comes from the setWidth and setHeight
        // calls below, not from the layout root.
        popupView = View.inflate(activity, R.layout.select_tip_popup, null);

        tipList = popupView.findViewById(R.id.SelectTip_rlLayout);

        stickerTab = popupView.findViewById(R.id.SelectTip_tvSticker);
        textTab = popupView.findViewById(R.id.SelectTip_tvText);
        containerLayout = popupView.findViewById(R.id.SelectTip_rlContainer);
        editLayout = popupView.findViewById(R.id.SelectTip_llEditLayout);
        inputLayout = popupView.findViewById(R.id.SelectTip_llInput);
        editText = popupView.findViewById(R.id.SelectTip_etEdit);
        doneButton = popupView.findViewById(R.id.SelectTip_tvDone);

        // The popup itself handles these clicks; onClick tells them apart by view id.
        stickerTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText inside the popup can receive keyboard input.
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Filters run in array order, and the LengthFilter caps the field at 20 characters.
        editText.setFilters(new InputFilter[]{
                new SpaceInputFilter(),
                new InputFilter.LengthFilter(20)
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the whole field text into the stickerView most recently created by
                // addStickerView, so the preview follows each keystroke.
                stickerView.setText(s.toString());
            }
        });
    }

    /**
     * 显示
     */
    public void show() {
        // The guard stops the entry animation from replaying and the window from being shown
        // twice. Zero offsets with BOTTOM | CENTER_HORIZONTAL place it at the bottom edge,
        // horizontally centred.
        if (!isShowing()) {
            popupView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_view_in));
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.SelectTip_tvSticker:
                // Tapping the tab that is already active returns at once, leaving the list and any
                // preview untouched.
                if (currentMode == MODE_STICKER) {
                    return;
                }

                // When a preview is showing, applyMode(MODE_STICKER) hides the edit panel and
                // brings the list back before its contents are swapped.
                if (imageLoaded) {
                    applyMode(MODE_STICKER);
                }
                currentMode = MODE_STICKER;
                updateTabs();
                if (stickerTips != null && adapter != null) {
                    adapter.setTips(stickerTips);
                }
                break;

            case R.id.SelectTip_tvText:
                if (currentMode == MODE_TEXT) {
                    return;
                }

                // Same panel reset as the sticker tab: applyMode is called with MODE_STICKER,
                // which restores the list view.
                if (imageLoaded) {
                    applyMode(MODE_STICKER);
                }
                currentMode = MODE_TEXT;
                updateTabs();
                if (textTips != null && adapter != null) {
                    adapter.setTips(textTips);
                }
                break;

            case R.id.SelectTip_tvDone:
                // In text mode the caption is read from the sticker's size text view, not from
                // editText. An empty caption shows a toast and keeps the popup open without
                // calling the listener.
                boolean isText = currentMode == MODE_TEXT;
                String text = "";
                //文字模式输入内容为空
                if (isText && "".equals(stickerView.getSizeTextView().getText().toString())) {
                    ToastUtil.showToast(R.string.stick_input_empty);
                    return;
                }

                // The panel is reset to the list before the callback and dismiss, so the next
                // show() starts from the list view.
                imageLoaded = false;
                applyMode(MODE_STICKER);

                if (listener != null) {
                    if (isText) {
                        text = stickerView.getSizeTextView().getText().toString();
                    }
                    // In sticker mode text stays "". currentTip and currentBitmap are null if no
                    // item decoded successfully before done was pressed.
                    listener.onTipSelected(currentTip, currentBitmap, isText, stickerSizes, text);
                }
                dismiss();
                break;
        }
    }

    /**
     * 应用模式
     *
     * @param mode 模式
     */
    private void applyMode(int mode) {
        // The mode argument picks the panel, while currentMode decides whether the input field is
        // visible inside the edit panel. Example: an item tapped under the text tab gives a 250dp
        // container with editText visible; the same tap under the sticker tab gives 250dp with
        // editText gone. The list panel is 120dp.
        int childHeight;
        if (mode == MODE_TEXT) {
            childHeight = 250;
            tipList.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            if (currentMode == MODE_TEXT) {
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
            }
        } else {
            childHeight = 120;
            editLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            tipList.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
        // Converted from dp to pixels, then reassigned with setLayoutParams so the container is
        // laid out again at the new height.
        params.height = DeviceUtils.dpToPx((Context) activity, (float) childHeight);
        containerLayout.setLayoutParams(params);
    }

    /**
     * 更新Tab
     */
    private void updateTabs() {
        Drawable tabBaseline = activity.getResources().getDrawable(
                R.drawable.head_tab_baseline);
        // setCompoundDrawables draws a drawable only within its bounds, so the baseline is given
        // its minimum width and height first.
        tabBaseline.setBounds(0, 0, tabBaseline.getMinimumWidth(),
                tabBaseline.getMinimumHeight());

        // The active tab gets white text with the baseline drawn beneath it. The other tab gets
        // white_40 text and no drawable.
        if (currentMode == MODE_TEXT) {
            textTab.setTextColor(activity.getResources().getColor(R.color.white));
            textTab.setCompoundDrawables(null, null, null, tabBaseline);

            stickerTab.setTextColor(activity.getResources().getColor(R.color.white_40));
            stickerTab.setCompoundDrawables(null, null, null, null);
        } else {
            stickerTab.setTextColor(activity.getResources().getColor(R.color.white));
            stickerTab.setCompoundDrawables(null, null, null, tabBaseline);

            textTab.setTextColor(activity.getResources().getColor(R.color.white_40));
            textTab.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 加载小贴士图标
     * <p>将选中图片加载至EditLayout中</p>
     *
     * @param tip 所选择的小贴士
     */
    private void loadSticker(RoomTipImage tip) {
        // The icon path comes from the tip's stype and id. BitmapFactory.decodeFile returns null
        // when the file is missing or cannot be decoded, for example while the download started in
        // bindItemHolder is still running; then only a toast is shown and no state changes.
        String localFile = RoomTipImageCache.getInstance(activity).getIconPath(tip.getStype(), tip.getId());
        Bitmap bitmap = BitmapFactory.decodeFile(localFile);
        if (bitmap == null) {
            ToastUtil.showToast(R.string.stick_img_loading);
        } else {
            // applyMode is always called here with MODE_TEXT, so a tapped item opens the edit
            // panel under either tab.
            imageLoaded = true;
            applyMode(MODE_TEXT);
            addStickerView(bitmap);
            currentTip = tip;
            currentBitmap = bitmap;
        }
    }

    /**
     * 添加图片覆盖视图到EditLayout中
     *
     * @param bitmap 用于覆盖视图的图片
     */
    private void addStickerView(Bitmap bitmap) {
        // editLayout holds at most one sticker view; the previous one is removed before a new one
        // is built.
        if (stickerView != null) {
            editLayout.removeView(stickerView);
        }

        // The second argument is fixed when the view is created. Switching tabs afterwards does
        // not change it until another item is tapped.
        stickerView = new StickerView(activity, currentMode == MODE_TEXT);
        stickerView.setOnStickerTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerSelected(StickerView stickerView) {
            }

            @Override
            public void onStickerEdit(StickerView stickerView) {
            }

            @Override
            public void onStickerDelete(StickerView stickerView) {
                // Delete returns to the list panel like done does, but without calling the
                // listener. currentTip and currentBitmap keep their last values.
                imageLoaded = false;
                applyMode(MODE_STICKER);
            }

            @Override
            public void onStickerDoubleTap(StickerView stickerView) {
            }

            @Override
            public void onStickerTransform(double offsetX, double offsetY, double bgWidth, double bgHeight, double scale) {
                // Only in text mode are the sizes recomputed from the background size (doubles
                // truncated to int) and pushed back into updateBounds. In sticker mode
                // stickerSizes keeps its previous value.
                if (currentMode == MODE_TEXT) {
                    stickerSizes = stickerView.computeSizes((int) bgWidth, (int) bgHeight);
                    stickerView.updateBounds(stickerSizes[0], stickerSizes[1], stickerSizes[2], stickerSizes[3]);
                }
            }
        });
        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // In text mode the current field text is copied in, so a rebuilt preview shows the caption
        // already typed.
        stickerView.setWaterMark(bitmap);
        if (currentMode == MODE_TEXT) {
            stickerView.setText(editText.getText().toString());
        }
        editLayout.addView(stickerView, stickerParams);
    }

    /**
     * 小贴士项持有者
     */
    class TipItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        SimpleDraweeView tipImage;
        TextView tipName;

        public TipItemHolder(View itemView) {
            super(itemView);

            // Looks up the item's layout, image and name views once per holder so binding does not
            // repeat the lookups.
            itemLayout = itemView.findViewById(R.id.Tip_layout);
            tipImage = itemView.findViewById(R.id.iv_TipImg);
            tipName = itemView.findViewById(R.id.tv_TipName);
        }
    }

    /**
     * 小贴士的Adapter
     */
    private class TipAdapter extends RecyclerView.Adapter {
        /**
         * 小贴士集合
         */
        private List<RoomTipImage> tips;

        public TipAdapter(List<RoomTipImage> tips) {
            this.tips = tips;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((TipItemHolder) holder, position);
        }

        public TipItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, like the popup root.
            return new TipItemHolder(View.inflate(activity, R.layout.select_tip_item, null));
        }

        public void bindItemHolder(final TipItemHolder holder, final int position) {
            RoomTipImage tipImage = tips.get(position);
            String localFile = RoomTipImageCache.getInstance(activity)
                    .getIconPath(tips.get(position).getStype(), tips.get(position).getId());

            boolean usingCache = false;
            if (new File(localFile).exists()) {
                usingCache = true;
            }
            if (usingCache) {
                holder.tipImage.setImageURI("file://" + localFile);
            } else {
                FrescoHelper.loadImage(tipImage.getIcon_img(), holder.tipImage);
                RoomTipImageCache.getInstance(activity.getApplicationContext()).downloadIcon(tipImage);
            }

            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the tips list and position captured when this holder was bound.
                    loadSticker(tips.get(position));
                }
            });
        }

        /**
         * Keeps a reference to the given list without copying it, then notifyDataSetChanged
         * rebinds every visible item.
         */
        public void setTips(List<RoomTipImage> tips) {
            this.tips = tips;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts the list currently assigned, which is either textTips or stickerTips.
            return tips.size();
        }
    }

    /**
     * 小贴士选择监听者
     */
    public interface OnTipSelectedListener {
        /**
         * 当小贴士被选择
         *
         * @param tip       Tip
         * @param tipBitmap Tip的Bitmap对象
         * @param isText    是否是文本模式
         * @param sizes     尺寸
         * @param tipText   Tip文本内容
         */
        void onTipSelected(RoomTipImage tip, Bitmap tipBitmap, boolean isText, int[] sizes, String tipText);
    }
}
