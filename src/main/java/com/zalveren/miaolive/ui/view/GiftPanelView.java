/*
 * Gift selection panel for a live room. It groups gifts by tab; each tab is an inner ViewPager
 * whose pages are 4-column grids of eight gifts, and an outer ViewPager linked to the TabLayout
 * switches between tabs. A RadioGroup of dots tracks the page within the current tab. Gift data
 * comes from GiftManager when it has tabs and groups, and otherwise from a network request.
 * Tapping a gift highlights it and steps its count through a configured list. The send, top-up and
 * hide actions report to a GiftListener, and balance increases float a "+n" label.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.ui.adapter.GiftGridViewAdapter;
import com.zalveren.miaolive.ui.adapter.GiftViewPagerAdapter;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物面板ViewPager
 */
public class GiftPanelView extends RelativeLayout implements View.OnClickListener,
        GiftGridViewAdapter.OnGiftClickListener {

    /**
     * One inner ViewPager per tab, in tab order; used as the pages of the outer pager.
     */
    private List<ViewGroup> pages = new ArrayList<>();
    /**
     * Gift lists keyed by tab; code pairs it with tabs by index, so both must hold the same tabs
     * in the same order.
     */
    private LinkedHashMap<HomeTab, List<Gift>> giftsByTab;
    private List<HomeTab> tabs;
    /**
     * The last tapped gift, whose count onGiftClick sets; passed to the listener on send and on
     * hide.
     */
    private Gift selectedGift;
    /**
     * Grid cell currently drawn as selected, so it can be restored when another cell is tapped.
     */
    private View selectedView;
    private GiftListener giftListener;

    private TextView couponCountText;
    private TextView addCurrency1Text;
    private TextView addCurrency2Text;
    /**
     * Alternates between 0 and 1 to pick which "+n" label and which float animation the next
     * balance increase uses.
     */
    private int animIndex;
    private TextView giftInfoText;
    private TextView giftToNameText;
    private RoomUser targetUser;
    private AnimationSet[] floatAnimations;
    private TabLayout tabLayout;
    private RadioGroup pageIndicator;

    /**
     * One-based position in the configured count list for the selected cell; reset to 0 when a
     * different cell is tapped.
     */
    private int numberCounter = 0;
    private int currentTab = 0;
    /**
     * Page shown in the current tab's inner pager, shared by both page listeners and used to map a
     * grid position to a list index.
     */
    private int currentPage = 0;
    private boolean visible;
    /**
     * Last known balance, kept so setBalance can compute the increase.
     */
    private long cash;
    private Context context;

    public GiftPanelView(Context context) {
        this(context, null);
    }

    public GiftPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up first because setupTabs and the page indicator rely on pageIndicator
        // and tabLayout.
        initViews();

        GiftManager giftManager = GiftManager.getInstance(context);
        // On the GooglePlay channel, tabs flagged with isGoogle equal to 1 are left out.
        if (ChannelUtils.isChannel("GooglePlay")) {
            tabs = new ArrayList<>();
            if (giftManager.getHomeTabs() != null) {
                for (HomeTab homeTab : giftManager.getHomeTabs()) {
                    if (homeTab.getIsGoogle() != 1) {
                        tabs.add(homeTab);
                    }
                }
            }
        } else {
            tabs = giftManager.getHomeTabs();
        }

        giftsByTab = giftManager.groupGiftsByTab(tabs);
        // When the cached grouping or tab list is null or empty the gifts are fetched over the
        // network, which builds the tabs on success; otherwise the tabs are built now.
        boolean hasGifts = giftsByTab == null || giftsByTab.size() == 0 || tabs == null || tabs.size() == 0;
        if (hasGifts) {
            loadGifts();
        } else {
            setupTabs();
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        giftInfoText = findViewById(R.id.tv_gift_info);
        couponCountText = findViewById(R.id.GiftPanel_tvCouponCount);
        // Seeds the stored balance from the session so the first setBalance call shows only the
        // difference.
        cash = UserSession.getInstance().getUser().getCash();
        couponCountText.setText(String.valueOf(cash));
        addCurrency1Text = findViewById(R.id.add_currency1);
        addCurrency2Text = findViewById(R.id.add_currency2);
        giftToNameText = findViewById(R.id.GiftPanel_tvGiftToName);
        findViewById(R.id.GiftPanel_tvTopup).setOnClickListener(this);
        findViewById(R.id.GiftPanel_btnSend).setOnClickListener(this);
        pageIndicator = findViewById(R.id.radioGroup_main);
    }

    private void setupTabs() {
        // Requires at least one tab and a non-empty first group. Dots are built for the first tab
        // at page 0, the first gift of the first tab is flagged for auto-selection, and one inner
        // pager is added per group.
        updatePageIndicator(giftsByTab.get(tabs.get(0)), 0);

        for (int i = 0; i < giftsByTab.size(); i++) {
            HomeTab tab = tabs.get(i);
            List<Gift> gifts = giftsByTab.get(tab);
            if (i == 0) {
                gifts.get(0).setAutoSelect(true);
            }
            addPage(gifts);
        }
        setupViewPager();
    }

    private void addPage(List<Gift> gifts) {
        if (gifts == null) {
            return;
        }

        //实例化viewpager
        ViewPager viewPager = new ViewPager(context);
        List<ViewGroup> subPages = new ArrayList<>();

        // Page count rounds up: 19 gifts give 19 / 8 = 2 plus one for the remainder of 3, so 3
        // pages.
        int numberOfPage = gifts.size() / 8;
        if (gifts.size() % 8 != 0) {
            numberOfPage++;
        }

        for (int page = 0; page < numberOfPage; page++) {
            // Each grid gets the whole list and its page index, so the adapter decides which eight
            // gifts it shows.
            subPages.add(createGridPage(page, gifts));
        }

        //设置适配器
        viewPager.setAdapter(new GiftViewPagerAdapter(subPages, null));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Widens the dot for the new page to 10dp, shrinks the dot of the previously
                // current page to 5dp, checks the new dot and then records the position.
                RadioButton radioButton = (RadioButton) pageIndicator.getChildAt(position);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                params.width = DeviceUtils.dpToPx(getContext(), 10);
                params.leftMargin = 10;
                radioButton.setLayoutParams(params);


                RadioButton bt = (RadioButton) pageIndicator.getChildAt(currentPage);
                params = (LinearLayout.LayoutParams) bt.getLayoutParams();
                params.width = DeviceUtils.dpToPx(getContext(), 5);
                params.leftMargin = 10;
                bt.setLayoutParams(params);

                radioButton.setChecked(true);
                currentPage = position;
            }
        });
        //向礼物面板里加入一个viewpager
        pages.add(viewPager);
    }

    /**
     * 生成礼物面板的页面
     */
    private RecyclerView createGridPage(int page, List<Gift> gifts) {
        RecyclerView recyclerView = new RecyclerView(context);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(false);

        // onGiftClick turns the adapter's position into currentPage * 8 + position, so positions
        // reported here are taken as offsets within the page.
        GiftGridViewAdapter adapter = new GiftGridViewAdapter(context, gifts, page);
        recyclerView.setAdapter(adapter);
        adapter.setOnGiftClickListener(this);
        return recyclerView;
    }

    private void setupViewPager() {
        // 初始化viewPager对象
        ViewPager viewPager = findViewById(R.id.gift_viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new GiftViewPagerAdapter(pages, tabs));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching tabs rebuilds the dots for the new tab using the page its inner pager
                // already shows, then records the tab index.
                ViewPager viewPager = (ViewPager) pages.get(position);
                currentPage = viewPager.getCurrentItem();
                updatePageIndicator(giftsByTab.get(tabs.get(position)), currentPage);
                currentTab = position;
            }
        });

        // Tab i of the TabLayout is matched to tabs.get(i); tabs with an icon get a custom view
        // that loads the icon from its URI.
        for (int i = 0; i < tabs.size(); i++) {
            String tabIcon = tabs.get(i).getTabIcon();
            if (!TextUtils.isEmpty(tabIcon)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
                    tab.setCustomView(view);
                    SimpleDraweeView arrow = view.findViewById(R.id.arrow);
                    arrow.setImageURI(tabIcon);
                }
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        Animation pushIn = AnimationUtils.loadAnimation(context, R.anim.push_view_in);
        startAnimation(pushIn);
        visible = true;
    }

    /**
     * The listener learns of the selection before the panel is set to GONE.
     */
    public void hide() {
        Animation pushOut = AnimationUtils.loadAnimation(context, R.anim.push_view_out);
        startAnimation(pushOut);
        visible = false;
        if (giftListener != null) {
            giftListener.onPanelHidden(selectedGift);
        }
        setVisibility(GONE);
    }

    private void updatePageIndicator(List<Gift> gifts, int currentPage) {
        if (gifts == null || gifts.size() == 0) {
            return;
        }

        //根据总页数addView切换页面的dot
        int numberOfPage = gifts.size() / 8;
        if (gifts.size() % 8 != 0) {
            numberOfPage++;
        }

        int count = pageIndicator.getChildCount();
        // Surplus dots are removed at the same index each time because later children shift down;
        // e.g. 5 dots for 3 pages removes index 3 twice.
        if (count > numberOfPage) {
            for (int i = numberOfPage; i < count; i++) {
                pageIndicator.removeViewAt(numberOfPage);
            }
        } else if (count < numberOfPage) {
            for (int i = count; i < numberOfPage; i++) {
                RadioButton childButton = new AppCompatRadioButton(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DeviceUtils.dpToPx(getContext(), 10), LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 10;
                childButton.setLayoutParams(params);
                childButton.setButtonDrawable(R.drawable.selector_gift_radiobutton);
                pageIndicator.addView(childButton, i);
            }
        }

        // The current page's dot is 10dp wide and all others 5dp, matching the sizes the inner
        // page listener uses.
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) pageIndicator.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            if (currentPage == i) {
                params.width = DeviceUtils.dpToPx(getContext(), 10);
            } else {
                params.width = DeviceUtils.dpToPx(getContext(), 5);
            }
            params.leftMargin = 10;
            radioButton.setLayoutParams(params);
        }

        // Assumes currentPage is below the page count; a higher value finds no child here.
        RadioButton checkButton = (RadioButton) pageIndicator.getChildAt(currentPage);
        checkButton.setChecked(true);
    }

    private void loadGifts() {
        ApiClient.getInstance().getGiftList("3", new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                // Only a response code of 100 is handled. A missing giftList leaves the gifts
                // null, and a missing tabList keeps the previous tabs. A JSON error is printed and
                // leaves the panel without pages.
                if (code == 100) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        ArrayList<Gift> gifts = null;
                        if (jsonObject.has("giftList")) {
                            String giftListStr = jsonObject.getString("giftList");
                            gifts = JsonUtils.fromJsonList(giftListStr, Gift[].class);
                        }

                        if (jsonObject.has("tabList")) {
                            String tabListStr = jsonObject.getString("tabList");
                            ArrayList<HomeTab> homeTabList = JsonUtils.fromJsonList(tabListStr, HomeTab[].class);
                            if (ChannelUtils.isChannel("GooglePlay")) {
                                tabs = new ArrayList<>();
                                if (homeTabList != null) {
                                    for (HomeTab homeTab : homeTabList) {
                                        if (homeTab.getIsGoogle() != 1) {
                                            tabs.add(homeTab);
                                        }
                                    }
                                }
                            } else {
                                tabs = homeTabList;
                            }
                        }

                        // Grouping uses GiftManager's static helper on the freshly parsed lists
                        // rather than its cache.
                        giftsByTab = GiftManager.groupGifts(tabs, gifts);
                        setupTabs();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setTargetUser(RoomUser targetUser) {
        // A null user is ignored; the first non-null user also switches the name label to
        // selected.
        if (targetUser == null) {
            return;
        }

        if (this.targetUser == null) {
            giftToNameText.setSelected(true);
        }
        this.targetUser = targetUser;
        giftToNameText.setText(this.targetUser.getNickname());
        // Clears any leftover "+n" labels so an increase shown earlier does not remain visible.
        clearAddCurrency();
    }

    public void setBalance(long cash) {
        couponCountText.setText(String.valueOf(cash));
        // Only increases animate. Going from 100 to 150 shows "+50" on the label chosen by
        // animIndex, and the next increase uses the other label. A decrease or equal value only
        // updates the text.
        if (cash > this.cash) {
            if (animIndex == 0) {
                addCurrency1Text.setText("+" + (cash - this.cash));
                addCurrency1Text.startAnimation(getFloatAnimation());
            } else {
                addCurrency2Text.setText("+" + (cash - this.cash));
                addCurrency2Text.startAnimation(getFloatAnimation());
            }
            animIndex = (animIndex + 1) % 2;
        }
        this.cash = cash;
    }

    @Override
    public void onClick(View v) {
        // With no listener, both buttons do nothing and no analytics event is logged.
        if (giftListener == null) {
            return;
        }

        if (v.getId() == R.id.GiftPanel_btnSend) {
            MobclickAgent.onEvent(context, "Live_GiftSend");
            if (selectedGift != null) {
                // Sending is skipped until a gift has been tapped.
                giftListener.onSendGift(selectedGift);
            }
        } else if (v.getId() == R.id.GiftPanel_tvTopup) {
            MobclickAgent.onEvent(context, "Live_GiftTopup");
            giftListener.onTopUp();
        }
    }

    public void setOnGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    @Override
    public void onGiftClick(View view, int position) {
        // Tapping a different cell restores the old one: 50dp icon, hidden count, background and
        // name. It also resets the count cycle. Tapping the same cell again keeps the cycle going.
        if (selectedView != null && selectedView != view) {
            selectedView.findViewById(R.id.GiftPanel_tvGiftNum).setVisibility(INVISIBLE);
            selectedView.findViewById(R.id.GiftPanel_ivSelectedBg).setVisibility(INVISIBLE);
            selectedView.findViewById(R.id.GiftPanel_tvGiftName).setVisibility(GONE);
            numberCounter = 0;
            SimpleDraweeView imageView = selectedView.findViewById(R.id.GiftPanel_ivGiftIcon);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = DeviceUtils.dpToPx(context, 50);
            layoutParams.height = DeviceUtils.dpToPx(context, 50);
            imageView.setLayoutParams(layoutParams);
        }

        TextView tvGiftNum = view.findViewById(R.id.GiftPanel_tvGiftNum);
        ImageView ivSelectedBg = view.findViewById(R.id.GiftPanel_ivSelectedBg);
        SimpleDraweeView ivGiftIcon = view.findViewById(R.id.GiftPanel_ivGiftIcon);
        TextView tvGiftName = view.findViewById(R.id.GiftPanel_tvGiftName);
        tvGiftName.setVisibility(VISIBLE);
        ivSelectedBg.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = ivGiftIcon.getLayoutParams();
        layoutParams.width = DeviceUtils.dpToPx(context, 65);
        layoutParams.height = DeviceUtils.dpToPx(context, 65);
        ivGiftIcon.setLayoutParams(layoutParams);

        // Maps the grid position to the tab's list; e.g. page 2, position 3 gives index 19.
        int dataPosition = currentPage * 8 + position;
        List<Gift> gifts = giftsByTab.get(tabs.get(currentTab));
        selectedGift = gifts.get(dataPosition);

        String[] giftNum = AppConfigManager.getInstance()
                .getSwitchValue(SwitchId.GIFT_NUM).split(",");
        // Each tap steps through the comma-separated GIFT_NUM values and wraps after the last.
        // With the values 1, 10 and 66, four taps give 1, 10, 66 and 1.
        numberCounter++;
        if (numberCounter > giftNum.length) {
            numberCounter = 1;
        }
        // Gifts with a type of 2 or more are always sent singly, though the counter still
        // advances.
        int giftCount = selectedGift.getGiftType() >= 2 ? 1 : Integer.valueOf(giftNum[numberCounter - 1]);
        tvGiftNum.setVisibility(VISIBLE);
        tvGiftNum.setText("X" + giftCount);
        selectedGift.setCount(giftCount);
        tvGiftName.setText(selectedGift.getName());
        giftInfoText.setVisibility(View.VISIBLE);
        giftInfoText.setText(selectedGift.getContent());
        selectedView = view;
    }

    /**
     * Two sets are built once so both labels can animate at the same time. Each fades from opaque
     * to clear while rising 1.5 times its own height over 1500ms with a decelerating curve.
     * fillAfter keeps the label in its faded end state.
     */
    private AnimationSet getFloatAnimation() {
        if (floatAnimations == null) {
            floatAnimations = new AnimationSet[2];
            for (int i = 0; i < 2; i++) {
                floatAnimations[i] = new AnimationSet(true);

                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(1500);

                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
                translateAnimation.setDuration(1500);

                Interpolator decelerator = new DecelerateInterpolator(2.0f);

                floatAnimations[i].addAnimation(alpha);
                floatAnimations[i].addAnimation(translateAnimation);
                floatAnimations[i].setInterpolator(decelerator);
                floatAnimations[i].setFillAfter(true);
            }
        }
        return floatAnimations[animIndex];
    }

    private void clearAddCurrency() {
        // Guards against a call before onFinishInflate has looked up the labels.
        if (addCurrency1Text != null) {
            addCurrency1Text.setText("");
            addCurrency2Text.setText("");
        }
    }

    public boolean isShowing() {
        return visible;
    }

    public interface GiftListener {

        /**
         * 发送礼物
         *
         * @param gift 礼物
         */
        void onSendGift(Gift gift);

        /**
         * 面板关闭
         */
        void onPanelHidden(Gift gift);

        /**
         * Called when the top-up button is tapped and a listener is set.
         */
        void onTopUp();
    }
}
