/*
 * Queues gift animations and shows them across a stack of channel views that grow upward from the
 * bottom of this layout. addGift first tries to stack a gift onto a channel already showing it.
 * Failing that, it carries totals over from a channel that is finishing, or from a gift shown
 * within the last five seconds. It then puts the gift on the first idle channel or into a waiting
 * queue. When a channel finishes, onChannelDismissed records the gift as recent and gives that
 * channel the next waiting gift, detaching the channel when the queue is empty. onSizeChanged
 * decides how many channels fit, and gift-rain and lucky-win events go to the matching shown or
 * waiting gift.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GiftControlLayout extends FrameLayout implements GiftChannelLayout.ChannelDismissListener {

    /**
     * Channels are created lazily and the list index is the slot position counted from the bottom;
     * entries are never removed, only detached from the view tree when idle, so several methods
     * re-add a channel whose parent is null.
     */
    private List<GiftChannelLayout> channelLayouts = new ArrayList<>();
    /**
     * Gifts with no free channel, consumed from the head by getNextGift; addGift may insert ahead
     * of other users' gifts.
     */
    private List<Gift> waitingGifts = new LinkedList<>();
    /**
     * Gifts that recently finished showing, each stamped with its last show time, so a repeat
     * within five seconds can continue the earlier total.
     */
    private List<Gift> recentGifts = new LinkedList<>();
    private boolean animEnabled = true;
    /**
     * Handed to channels only when they are created, so setting it later does not reach channels
     * that already exist.
     */
    private GiftChannelLayout.ChannelGiftListener currentListener;
    /**
     * Starts at 4 and is replaced by the fitted count in onSizeChanged.
     */
    private int channelCount = 4;
    /**
     * Fixed 80dp slot height converted to pixels, used for each new channel's layout height.
     */
    private int channelHeight;

    public GiftControlLayout(Context context) {
        this(context, null);
    }

    public GiftControlLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftControlLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        channelHeight = DeviceUtils.dpToPx(context, 80);
    }

    public void setOnCurrentListener(GiftChannelLayout.ChannelGiftListener listener) {
        currentListener = listener;
    }

    /**
     * Every channel is bottom-aligned and lifted by space, so slot i sits 80dp·i above the bottom
     * and channels stack upward.
     */
    private GiftChannelLayout createChannel(int space) {
        GiftChannelLayout channelLayout = new GiftChannelLayout(getContext());
        channelLayout.setAnim(animEnabled);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, channelHeight);
        params.bottomMargin = space;
        params.gravity = Gravity.BOTTOM;
        channelLayout.setLayoutParams(params);
        // This layout is the dismiss listener, so a finished channel calls back into
        // onChannelDismissed to pull the next gift.
        channelLayout.setOnDismissListener(this);
        channelLayout.setOnGiftListener(currentListener);
        return channelLayout;
    }

    public void addGift(Gift gift) {
        List<GiftChannelLayout> list = channelLayouts;
        //同一礼物正在显示且未进入结束阶段时，直接叠加到该通道
        for (GiftChannelLayout channelLayout : list) {
            if (channelLayout.isSameGift(gift) && !channelLayout.isEnding() && channelLayout.isShowing()) {
                channelLayout.mergeGift(gift);
                return;
            }
        }

        //通道中同一礼物正在结束时，把礼物总数接续到结束数
        boolean isPlaying = false;
        for (GiftChannelLayout channelLayout : list) {
            if (channelLayout.isSameGift(gift) && channelLayout.isEnding()) {
                // A channel is still finishing this gift, so the new gift's end number continues
                // from it; e.g. an ending total of 10 plus a count of 3 gives 13.
                gift.setEndNum(channelLayout.getCurrentGift().getEndNum() + gift.getCount());
                isPlaying = true;
                break;
            }
        }

        //最近显示的5s中内，并且没播放的话合并礼物总数。
        // 目前方案:1. 从缓存中查找存在礼物，并且最近显示时间是5s中内的话，总数合并, 然后把这个礼物删除。
        // 2.把这个增加了总数的礼物添加到waitingList中(重复的话，更新礼物总数)。
        if (!isPlaying) {
            List<Gift> recentGifts = this.recentGifts;
            int i = 0;
            // The index only advances when an entry is kept, because removing an expired entry
            // shifts the next one into position i.
            while (recentGifts.size() > i) {
                Gift recentGift = recentGifts.get(i);
                boolean isTimeout = System.currentTimeMillis() - recentGift.getLastShowTime()
                        > 5000L;
                if (isTimeout) {
                    //超时了，就移除，以免占用内存, 继续执行循环
                    recentGifts.remove(i);
                } else {
                    //若不超时，判断是否和要现实的礼物相同，相同，刚合并礼物总数,移除这个缓存礼物，并且开始合并到waiting List.
                    if (gift.equals(recentGift)) {
                        // A recent match within five seconds continues its total the same way, and
                        // the cache entry is dropped so it is not reused.
                        gift.setEndNum(recentGift.getEndNum() + gift.getCount());
                        recentGifts.remove(i);
                        break;
                    }
                    i++;
                }
            }
        }

        //未播放的，重新显示在一个空位上
        for (int i = 0; i < channelCount; i++) {
            if (list.size() <= i) {
                GiftChannelLayout child = createChannel(DeviceUtils.dpToPx(getContext(), 80 * i));
                addView(child);
                list.add(child);
                child.showGift(gift);
                return;
            } else {
                GiftChannelLayout channelLayout = list.get(i);
                if (channelLayout.getParent() == null) {
                    // A channel detached when its queue ran dry is put back at its own index
                    // before it is reused.
                    addView(channelLayout, i);
                }
                if (!channelLayout.isShowing()) {
                    channelLayout.showGift(gift);
                    return;
                }
            }
        }

        //存在等待列表的
        boolean exist = false;
        int userIdx = UserSession.getInstance().getUserIdx();
        int size = waitingGifts.size();
        // Scans the queue in order. An equal gift already waiting absorbs this gift's count and
        // end number. A gift sent by the current user goes before the first gift not sent by the
        // current user. A gift received by the current user goes before the first gift neither
        // sent by nor sent to the current user. Merging only finds equal entries ahead of such an
        // insertion point.
        for (int i = 0; i < size; i++) {
            Gift current = waitingGifts.get(i);
            if (current.equals(gift)) {
                current.setCount(current.getCount() + gift.getCount());
                current.setEndNum(current.getEndNum() + gift.getCount());
                gift = current;
                exist = true;
                break;
            }

            //自己送出或收到的礼物插到他人礼物之前
            if (current.getFromUserIdx() != userIdx) {
                if (gift.getFromUserIdx() == userIdx) {
                    waitingGifts.add(i, gift);
                    exist = true;
                    break;
                }
                if (current.getToUserIdx() != userIdx && gift.getToUserIdx() == userIdx) {
                    waitingGifts.add(i, gift);
                    exist = true;
                    break;
                }
            }
        }

        if (!exist) {
            waitingGifts.add(gift);
        }
    }

    public boolean hasWaitingGifts() {
        return waitingGifts != null && waitingGifts.size() > 0;
    }

    private Gift getNextGift() {
        List<Gift> list = waitingGifts;
        // The head of the queue is taken. Order is arrival order except for the priority inserts
        // in addGift.
        return hasWaitingGifts() ? list.remove(0) : null;
    }

    /**
     * A rain for a gift already on screen is posted on the event bus right away; otherwise it is
     * attached to the first matching waiting gift and posted when showNextGift displays that gift;
     * with no match it is not kept.
     */
    public void addGiftRain(GiftRain giftRain) {
        for (GiftChannelLayout child : channelLayouts) {
            if (matchesRain(giftRain, child.getCurrentGift())) {
                Map<String, GiftRain> giftRainMap = new HashMap<>();
                giftRainMap.put(Room.ShowGiftRain, giftRain);
                EventBus.getDefault().post(giftRainMap);
                return;
            }
        }

        for (Gift gift : waitingGifts) {
            if (matchesRain(giftRain, gift)) {
                gift.setGiftRain(giftRain);
                return;
            }
        }
    }

    /**
     * Every showing, non-finishing channel with a matching gift gets the win, and the win is also
     * attached to the first matching waiting gift, so both can happen for one event.
     */
    public void addLuckyWin(LuckyWin luckyWin) {
        List<GiftChannelLayout> list = channelLayouts;
        for (GiftChannelLayout child : list) {
            if (!child.isEnding() && matchesWin(luckyWin, child.getCurrentGift())) {
                if (child.isShowing()) {
                    child.showLuckyWin(luckyWin);
                }
            }
        }

        for (Gift gift : waitingGifts) {
            if (matchesWin(luckyWin, gift)) {
                List<LuckyWin> giftLuckyList = new ArrayList<>();
                giftLuckyList.add(luckyWin);
                gift.addWins(giftLuckyList);
                return;
            }
        }
    }

    /**
     * Matches on sender, receiver and gift id only, so two separate sends of the same gift between
     * the same users both match.
     */
    private boolean matchesWin(LuckyWin luckyWin, Gift gift) {
        return gift != null && luckyWin.getFromUserIdx() == gift.getFromUserIdx()
                && luckyWin.getToUserIdx() == gift.getToUserIdx()
                && luckyWin.getGiftId() == gift.getGiftId();
    }

    private boolean matchesRain(GiftRain giftRain, Gift gift) {
        return gift != null && giftRain.getFromIdx() == gift.getFromUserIdx() &&
                giftRain.getToIdx() == gift.getToUserIdx() &&
                giftRain.getGiftId() == gift.getGiftId();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits as many 80dp slots as the height minus a 5dp margin allows; e.g. at 3 px per dp, h
        // = 500 leaves 485 px, and 485 / 240 gives 2 channels.
        int channelHeight = DeviceUtils.dpToPx(getContext(), 80);
        int canvasHeight = h - DeviceUtils.dpToPx(getContext(), 5);
        int count = canvasHeight / channelHeight;
        channelCount = count;

        List<GiftChannelLayout> list = channelLayouts;
        int length = list.size();
        for (int i = 0; i < length; i++) {
            GiftChannelLayout channelLayout = list.get(i);
            // Channels beyond the fitted count are hidden rather than removed; a channel that
            // becomes visible while idle and detached is re-attached and handed a waiting gift.
            int visibility = i < count ? VISIBLE : INVISIBLE;
            if (channelLayout.getVisibility() != visibility) {
                channelLayout.setVisibility(visibility);
                if (visibility == VISIBLE && !channelLayout.isShowing() &&
                        hasWaitingGifts() && channelLayout.getParent() == null) {
                    addView(channelLayout, i);
                    showNextGift(channelLayout, null);
                }
            }
        }
    }

    @Override
    public void onChannelDismissed(GiftChannelLayout channelLayout, Gift gift) {
        showNextGift(channelLayout, gift);
    }

    private void showNextGift(GiftChannelLayout channelLayout, Gift gift) {
        // A hidden channel is detached instead of receiving the next gift; onSizeChanged
        // re-attaches it when it is visible again.
        if (channelLayout.getVisibility() != VISIBLE) {
            removeView(channelLayout);
            return;
        }

        // The finished gift is moved to the end of the recent list with a fresh timestamp; any
        // equal entry is removed first so each gift appears there once.
        if (gift != null) {
            List<Gift> gifts = recentGifts;
            if (gifts.contains(gift)) {
                gifts.remove(gift);
            }
            gift.setLastShowTime(System.currentTimeMillis());
            gifts.add(gift);
        }

        Gift next = getNextGift();
        if (next == null) {
            removeView(channelLayout);
            return;
        }

        channelLayout.showGift(next);

        GiftRain giftRain = next.getGiftRain();
        if (giftRain != null) {
            Map<String, GiftRain> giftRainMap = new HashMap<>();
            giftRainMap.put(Room.ShowGiftRain, giftRain);
            EventBus.getDefault().post(giftRainMap);
            // Clearing the rain after posting keeps it from being posted again if this gift object
            // is shown later.
            next.setGiftRain(null);
        }
    }

    /**
     * Empties both queues and resets every channel; runs on detach so no queued gifts survive the
     * view leaving the window.
     */
    public void clearGifts() {
        waitingGifts.clear();
        recentGifts.clear();
        for (GiftChannelLayout channelLayout : channelLayouts) {
            channelLayout.reset();
        }
    }

    /**
     * Stored as well as applied so channels created later by createChannel start with the same
     * setting.
     */
    public void setAnim(boolean animEnabled) {
        this.animEnabled = animEnabled;
        for (GiftChannelLayout channelLayout : channelLayouts) {
            channelLayout.setAnim(animEnabled);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearGifts();
    }
}
