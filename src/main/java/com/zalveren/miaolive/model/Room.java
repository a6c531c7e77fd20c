/*
 * Holds the live state of one room: user, anchor and chat lists, plus first-in-first-out queues of
 * big gifts, barrages, special gifts, VIP entrances and red packets. Most lists are created lazily
 * by their getter or add method. Adding a big gift, barrage or special gift also posts a one-entry
 * map to the default EventBus keyed by a static event name, and listeners pop items with the
 * matching getNext or takeOut method. Big gifts are queued only once their head images are cached
 * on disk. User lists sort by converted level with the current user first, and the display count
 * follows the bottom-panel state.
 */
package com.zalveren.miaolive.model;

import android.util.SparseArray;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.model.event.EventRedPacket;
import com.zalveren.miaolive.net.DownloadCallback;
import com.zalveren.miaolive.net.ApiClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Room implements Serializable {

    /**
     * 关闭礼物事件
     */
    public static String CloseGiftEvent = "closeGift";

    /**
     * 更新礼物事件
     */
    public static String UpdateGiftEvent = "updateGift";

    /**
     * 显示大礼物事件
     */
    public static String ShowBigGift = "showBigGift";

    /**
     * 显示弹幕事件
     */
    public static String ShowBarrage = "showBarrage";

    /**
     * 显示特殊礼物弹幕事件
     */
    public static String ShowSpecialGiftBarrage = "showSpecialGiftBarrage";

    /**
     * 提醒显示礼物事件
     */
    public static String RemindShowGiftEvent = "remindShowEvent";

    public static String ShowLuckyWinEvent = "showLuckyWin";

    public static String ShowGiftRain = "showGiftRain";

    public static String LuckyData = "luckyData";

    private Anchor anchor;

    private int watchAnchorId;

    private RoomUser publicAnchor;

    /**
     * Number of items the room may show at once, set only by updateAllowDisplayCount, which the
     * constructor calls with ROOM_BOTTOM_NONE.
     */
    private int allowDisplayCount;
    private List<RoomUser> roomUserList;
    /**
     * Created with the object, unlike the list fields, which stay null until a getter or add
     * method creates them; clearRoomData empties it in place.
     */
    private SparseArray<RoomUser> userIndexMap = new SparseArray<>();
    private List<RoomUser> anchorList;
    /**
     * Holding list for users, cut to at most 100 entries by sortTempRoomUserList.
     */
    private List<RoomUser> tempRoomUserList;
    /**
     * FIFO queue fed by addVipUser and drained by getNextVipUser; nothing is posted when it grows,
     * so consumers must poll.
     */
    private List<RoomUser> vipUserList;
    private List<Chat> publicChatList;
    /**
     * Holds only chats of the two type codes accepted by addRedPacketChat; searched by
     * getUserIdxFromPacketIndex.
     */
    private List<Chat> redPacketChatList;

    private List<RoomUser> chatUserList;

    private int gift = 0;
    private boolean isLive;

    private List<Gift> giftList;

    /**
     * FIFO of big gifts whose head images are ready, filled in the order the downloads complete,
     * not the order addBigGift was called.
     */
    private List<Gift> bigGiftList;

    private List<Barrage> barrageList;

    private List<SpecialGift> specialGiftBarrageList;

    private Map<String, Gift> showedGiftMap;

    private List<Gift> displayedGiftList;

    private List<EventRedPacket> redPacketList;

    private List<EventRedPacket> redPacketListNew;

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public int getWatchAnchorId() {
        return watchAnchorId;
    }

    public void setWatchAnchorId(int watchAnchorId) {
        this.watchAnchorId = watchAnchorId;
    }

    public int getAllowDisplayCount() {
        return allowDisplayCount;
    }

    public Room() {
        // Computes allowDisplayCount up front, so building a Room already reads the screen ratio
        // through AppHolder; that instance must exist before any Room is created.
        updateAllowDisplayCount(RoomBottomStatus.ROOM_BOTTOM_NONE);
    }

    public List<RoomUser> getRoomUserList() {
        if (roomUserList == null) {
            roomUserList = new ArrayList<>();
        }
        // Returns the live list, so callers add and remove in place and sortUserList reorders the
        // same object they hold.
        return roomUserList;
    }

    public SparseArray<RoomUser> getUserIndexMap() {
        return userIndexMap;
    }

    public void setAnchorList(List<RoomUser> anchorList) {
        this.anchorList = anchorList;
    }


    public List<RoomUser> getAnchorList() {
        if (anchorList == null) {
            anchorList = new ArrayList<>();
        }
        return anchorList;
    }

    public RoomUser getPublicAnchor() {
        return publicAnchor;
    }

    public void setPublicAnchor(RoomUser publicAnchor) {
        this.publicAnchor = publicAnchor;
    }

    public List<Chat> getPublicChatList() {
        if (publicChatList == null) {
            publicChatList = new ArrayList<>();
        }
        return publicChatList;
    }

    public List<RoomUser> getTempUserList() {
        if (tempRoomUserList == null) {
            tempRoomUserList = new ArrayList<>();
        }
        return tempRoomUserList;
    }

    public List<RoomUser> getChatUserList() {
        if (chatUserList == null) {
            chatUserList = new ArrayList<>();
        }
        return chatUserList;
    }

    /**
     * 根据Idx 查找roomUser
     *
     * @param idx 用户idx
     * @return 查找出的user
     */
    public RoomUser findRoomUserById(int idx) {

        // Does not create the list; a Room with no users yet gives null here.
        if (roomUserList == null) {
            return null;
        }


        // Linear scan that returns the first user with a matching idx, or null if none matches.
        for (RoomUser roomUser : roomUserList) {
            if (roomUser.getIdx() != idx) {
                continue;
            }
            return roomUser;
        }

        return null;
    }

    /**
     * 根据索引删除 roomUser
     *
     * @param idx user的索引
     * @return 是否被删除
     */
    public boolean removeRoomUser(int idx) {
        if (roomUserList == null) {
            return false;
        }

        for (RoomUser roomUser : roomUserList) {
            if (roomUser.getIdx() != idx) {
                continue;
            }
            // Returning straight after the removal leaves the for-each before its iterator
            // advances over the modified list, which would throw ConcurrentModificationException;
            // only the first matching user is removed.
            return roomUserList.remove(roomUser);
        }

        return false;
    }

    /**
     * 根据索引删除 tempuser
     *
     * @param idx user的索引
     * @return 是否被删除
     */
    public boolean removeTempRoomUser(int idx) {
        if (tempRoomUserList == null) {
            return false;
        }

        for (RoomUser roomUser : tempRoomUserList) {
            if (roomUser.getIdx() != idx) {
                continue;
            }
            // Same single-removal pattern as removeRoomUser, applied to the holding list.
            return tempRoomUserList.remove(roomUser);
        }

        return false;
    }

    /**
     * 根据idx 找主播
     *
     * @param idx 主播的index
     * @return 主播
     */
    public RoomUser getAnchorById(int idx) {
        // Linear scan of anchorList for the first entry whose idx matches; returns null when none
        // does.
        for (RoomUser roomUser : anchorList) {
            if (idx == roomUser.getIdx()) {
                return roomUser;
            }
        }
        return null;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }


    public void setChatUserList(List<RoomUser> chatUserList) {
        this.chatUserList = chatUserList;
    }


    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        // Updates the app-wide notification switch before storing the flag, so every call has this
        // global effect even when the value is unchanged.
        AppHolder.getInstance().setNotifyEnabled(live);
        isLive = live;
    }


    /**
     * 按等级排序 从大到小 从上而下
     */
    public void sortUserList() {
        if (roomUserList != null && roomUserList.size() > 0) {
            // Sets a process-wide system property selecting the legacy merge sort; it is not reset
            // afterwards.
            System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
            // Read once before sorting; in each comparison the current user's level is replaced by
            // 10000.
            final int useridx = UserSession.getInstance().getUser().getIdx();

            Collections.sort(roomUserList, (a, b) -> {
                int levelA;  //把自己的等级提高，排在其他用戶之前
                int levelB;

                if (a.getIdx() == useridx) {
                    levelA = 10000;
                } else {
                    levelA = a.getLevel();
                }
                if (b.getIdx() != useridx) {
                    levelB = b.getLevel() ;
                } else {
                    levelB = 10000;
                }
                // Descending by converted level (b against a), then descending by grand level,
                // then ascending by idx. Example: the current user at level 3 becomes 10000 and
                // sorts first; a user at level 36 converts to 10 and sorts below one at level 20;
                // two users at level 20 with grand levels 5 and 2 put the 5 first.
                int result = Integer.valueOf(levelConvert(levelB))
                        .compareTo(levelConvert(levelA));

                if (result == 0) {
                    result = Integer.valueOf(b.getGrandLevel())
                            .compareTo(a.getGrandLevel());
                }
                if(result == 0){
                    // The idx tie-break means users with equal level and grand level come out in
                    // ascending idx order.
                    result = Integer.valueOf(a.getIdx()).compareTo(b.getIdx());
                }
                return result;

            });
        }
    }

    /**
     * 按等级排序 从大到小 从上而下，最多保留100个用户
     */
    public void sortTempRoomUserList() {

        if (tempRoomUserList != null && tempRoomUserList.size() > 0) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
            final int useridx = UserSession.getInstance().getUser().getIdx();

            // Same comparator as sortUserList: converted level descending with the current user
            // forced to 10000, then grand level descending, then idx ascending.
            Collections.sort(tempRoomUserList, (roomUser, t1) -> {

                int leveluser1;  //把自己的等级提高，排在其他用戶之前
                int leveluser2;

                if (roomUser.getIdx() == useridx) {
                    leveluser1 = 10000;
                } else {
                    leveluser1 = roomUser.getLevel();
                }
                if (t1.getIdx() != useridx) {
                    leveluser2 = t1.getLevel() ;
                } else {
                    leveluser2 = 10000;
                }
                int result = Integer.valueOf(levelConvert(leveluser2))
                        .compareTo(levelConvert(leveluser1));

                if (result == 0) {
                    result = Integer.valueOf(t1.getGrandLevel())
                            .compareTo(roomUser.getGrandLevel());
                }
                if(result == 0){
                    result = Integer.valueOf(roomUser.getIdx()).compareTo(t1.getIdx());

                }
                return result;

            });

        }
        // Runs after the sort, so the 100 users kept are the highest ranked.
        if (tempRoomUserList != null && tempRoomUserList.size() > 100) {
            // Removes from the end so no elements shift; with 130 users, indices 129 down to 100
            // go and 100 remain.
            for (int i = tempRoomUserList.size() - 1; i > 99; --i) {
                tempRoomUserList.remove(i);
            }
        }
    }

    /**
     * 按等级排序 从大到小 从上而下
     */
    public void sortAnchorList() {

        if (anchorList != null && anchorList.size() > 0) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(anchorList, new Comparator<RoomUser>() {
                @Override
                public int compare(RoomUser roomUser, RoomUser t1) {
                    // Ordering comes entirely from RoomUser.compare; no current-user boost or
                    // levelConvert mapping is applied here.
                    return roomUser.compare(t1);
                }
            });
        }
    }

    /**
     * 清除房间数据
     */
    public void clearRoomData() {

        // Lists are cleared in place, so references handed out by the getters stay valid but
        // empty. The temp, chat, public chat, VIP, barrage, special gift and red packet lists,
        // plus anchor, publicAnchor and the live flag, are left as they are.
        if (roomUserList != null) {
            roomUserList.clear();
        }
        if (userIndexMap != null) {
            userIndexMap.clear();
        }
        if (anchorList != null) {
            anchorList.clear();
        }
        if (redPacketChatList != null) {
            redPacketChatList.clear();
        }
        if (giftList != null) {
            giftList.clear();
        }
        if (bigGiftList != null) {
            bigGiftList.clear();
        }
        if (showedGiftMap != null) {
            showedGiftMap.clear();
        }
        if (displayedGiftList != null) {
            displayedGiftList.clear();
        }

    }

    /**
     * 添加红包信息
     *
     * @param chat 红包消息体
     */
    public void addRedPacketChat(Chat chat) {
        // Only chats with one of these two type codes are kept; any other chat is ignored and the
        // list is not created.
        if (chat.getType() == 281
                || chat.getType() == 288) {
            if (redPacketChatList == null) {
                redPacketChatList = new ArrayList<>();
            }
            redPacketChatList.add(chat);
        }
    }

    /**
     * 通过红包的索引找到发送用户的Idx
     */
    public int getUserIdxFromPacketIndex(int packetIndex) {
        // Returns the sender of the first stored red packet chat with this index, or 0 when the
        // list is missing, empty or has no match.
        if (redPacketChatList != null && redPacketChatList.size() > 0) {
            for (Chat redPacketChat : redPacketChatList) {
                if (redPacketChat.getRedPacketIndex() == packetIndex) {
                    return redPacketChat.getFromUserIdx();
                }
            }
        }
        return 0;
    }

    private String getGiftHeadPath() {
        // Directory for cached head images; downloadUserHeads names each file after the last path
        // segment of its URL.
        return FileUtils.getCacheDirectory(AppHolder.getInstance(), "gift_head").getAbsolutePath();
    }

    private void downloadUserHeads(final Gift gift, final OnDownListener onDownListener) {


        // Gift type 2 skips all downloads and finishes at once, so addBigGift queues that type
        // immediately.
        if (gift.getGiftType() == 2) {  //不下载头像直接返回
            onDownListener.onDownFinish();
            return;
        }
        String filePath = getGiftHeadPath();

        String headFrom = gift.getHeadUrl();
        String headTo = gift.getToHeadUrl();
        //如果from,to都为空,直接显示礼物
        if (ListUtils.isAllEmpty(headFrom, headTo)) {
            onDownListener.onDownFinish();
            return;
        }

        if (ListUtils.isNotEmpty(headFrom)) { //有需要下载from

            // The save path is the head directory plus the URL's last path segment, so a URL
            // ending in /u/42.png is saved as 42.png there, and different URLs with the same file
            // name share one cached file.
            final String savePathFrom = filePath + "/" + headFrom.substring(headFrom.lastIndexOf("/") + 1);

            // The finish check needs both local paths non-null, so the receiver side is settled
            // here: it reuses the sender's file when the URLs match, or gets an empty string when
            // there is no receiver head.
            if (headFrom.equals(headTo)) {
                gift.setToLocalHeadPath(savePathFrom); // to与from相同，直接给to set上保存路径
            } else if (ListUtils.isEmpty(headTo)) {
                gift.setToLocalHeadPath("");//to不需要显示，直接set上空
            }
            File file = new File(savePathFrom);
            // A cached file is reused only if it exists, is a regular file and is non-empty;
            // otherwise the URL is fetched to that same path.
            if (!file.exists() || !file.isFile() || !(file.length() > 0)) {

                ApiClient.getInstance().fetchUrl(headFrom, new DownloadCallback(savePathFrom) {
                    @Override
                    public void onResponse(boolean isSuccess, String filePath) {

                        // Stores the path the callback reports. Finishing also waits for the
                        // receiver path, so when both heads download, whichever callback runs
                        // second fires onDownFinish.
                        gift.setLocalHeadPath(filePath);

                        //判断from,to是否都下载完成
                        if (gift.getLocalHeadPath() != null &&
                                gift.getToLocalHeadPath() != null) {
                            onDownListener.onDownFinish();
                        }
                    }
                });
            } else {
                gift.setLocalHeadPath(savePathFrom);
                // If the receiver path is still unset, this check fails and the receiver branch
                // below supplies it.
                if (gift.getLocalHeadPath() != null && gift.getToLocalHeadPath() != null) {
                    onDownListener.onDownFinish();
                    return;
                }
            }
        }

        // Runs only for a distinct receiver URL; an equal one was already mapped to the sender's
        // file above.
        if (ListUtils.isNotEmpty(headTo) && !headTo.equals(headFrom)) { //有需要下载to
            if (ListUtils.isEmpty(headFrom)) {
                // An empty sender URL gets an empty local path, so the both-non-null check can
                // pass on the receiver side alone.
                gift.setLocalHeadPath("");//from不需要显示，直接set上空
            }
            final String savePathTo = filePath + "/" + headTo.substring(headTo.lastIndexOf("/") + 1);

            File file = new File(savePathTo);

            if (!file.exists() || !file.isFile() || !(file.length() > 0)) {
                ApiClient.getInstance().fetchUrl(headTo, new DownloadCallback(savePathTo) {
                    @Override
                    public void onResponse(boolean isSuccess, String filePath) {
                        gift.setToLocalHeadPath(filePath);

                        //判断from,to是否都下载完成
                        if (gift.getLocalHeadPath() != null &&
                                gift.getToLocalHeadPath() != null) {

                            onDownListener.onDownFinish();
                        }
                    }
                });
            } else {
                gift.setToLocalHeadPath(savePathTo);
                if (gift.getLocalHeadPath() != null && gift.getToLocalHeadPath() != null) {
                    onDownListener.onDownFinish();
                }
            }
        }
    }

    /**
     * Callback fired once both head paths of a gift are set; addBigGift uses it to queue and
     * announce the gift.
     */
    private interface OnDownListener {
        /**
         * from,to头像下载完成,显示礼物
         */
        void onDownFinish();
    }

    /**
     * 增加大礼物
     */
    public void addBigGift(final Gift bigGift) {

        if (bigGiftList == null) {
            bigGiftList = new ArrayList<>();
        }

        int giftType = bigGift.getGiftType();
        // Only types 2 and 4 are queued; other gifts are dropped, although the list above is still
        // created.
        if (giftType == 2
                || giftType == 4) {

            downloadUserHeads(bigGift, new OnDownListener() {
                @Override
                public void onDownFinish() {

                    // Runs from whichever path completes the gift's heads, so queue order follows
                    // completion. Each gift is posted under ShowBigGift for listeners to read with
                    // getFirstBigGift or takeOutFirstBigGift.
                    bigGiftList.add(bigGift);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put(ShowBigGift, bigGift);
                    EventBus.getDefault().post(eventData);

                }
            });
        }
    }

    /**
     * Same effect as addSpecialGiftBarrage: appends to the special gift queue and posts the gift
     * under ShowSpecialGiftBarrage.
     */
    public void addSpecialGift(SpecialGift specialGift) {
        if (specialGiftBarrageList == null) {
            specialGiftBarrageList = new ArrayList<>();
        }
        specialGiftBarrageList.add(specialGift);
        Map<String, Object> eventData = new HashMap<>();
        eventData.put(ShowSpecialGiftBarrage, specialGift);
        EventBus.getDefault().post(eventData);
    }

    /**
     * Peeks at the head of the big-gift queue without removing it; returns null when the queue is
     * empty or was never created.
     */
    public Gift getFirstBigGift() {
        if (ListUtils.isNotEmpty(bigGiftList)) {
            return bigGiftList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Pops the head of the big-gift queue, so a listener shows gifts in the order they became
     * ready.
     */
    public Gift takeOutFirstBigGift() {
        if (ListUtils.isNotEmpty(bigGiftList)) {
            return bigGiftList.remove(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null if the anchor list was never created or holds no entry with this idx.
     */
    public RoomUser getAnchorWithId(int idx) {
        if (anchorList != null) {
            for (RoomUser roomUser : anchorList) {
                if (roomUser.getIdx() == idx) return roomUser;
            }
        }
        return null;
    }

    public void addBarrage(Barrage barrage) {
        if (barrageList == null) {
            barrageList = new ArrayList<>();
        }
        barrageList.add(barrage);

        // Each barrage is announced as soon as it is added; the listener then takes items oldest
        // first with getNextBarrage.
        Map<String, Object> eventData = new HashMap<>();
        eventData.put(ShowBarrage, barrage);
        EventBus.getDefault().post(eventData);
    }

    /**
     * Pops the oldest barrage, or returns null when the queue is empty or was never created.
     */
    public Barrage getNextBarrage() {
        Barrage barrage = null;
        if (barrageList != null && barrageList.size() > 0) {
            barrage = barrageList.get(0);
            barrageList.remove(barrage);
        }
        return barrage;
    }

    public void addSpecialGiftBarrage(SpecialGift specialGift) {
        if (specialGiftBarrageList == null) {
            specialGiftBarrageList = new ArrayList<>();
        }
        specialGiftBarrageList.add(specialGift);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put(ShowSpecialGiftBarrage, specialGift);
        EventBus.getDefault().post(eventData);
    }

    public SpecialGift getNextSpecialGiftBarrage() {
        SpecialGift specialGift = null;
        if (specialGiftBarrageList != null && specialGiftBarrageList.size() > 0) {
            specialGift = specialGiftBarrageList.get(0);
            specialGiftBarrageList.remove(specialGift);
        }
        return specialGift;
    }

    public void addVipUser(RoomUser roomUser) {
        if (vipUserList == null) {
            vipUserList = new ArrayList<>();
        }
        vipUserList.add(roomUser);
    }

    /**
     * Pops the oldest VIP entrance; nothing announces new entries, so callers poll.
     */
    public RoomUser getNextVipUser() {
        RoomUser roomUser = null;
        if (vipUserList != null && vipUserList.size() > 0) {
            roomUser = vipUserList.get(0);
            vipUserList.remove(roomUser);
        }

        return roomUser;
    }

    /**
     * Red packet events are queued here without any EventBus post; getNextRedPacket pops them
     * oldest first.
     */
    public void addRedPacket(EventRedPacket data) {
        if (redPacketList == null) {
            redPacketList = new ArrayList<>();
        }
        redPacketList.add(data);
    }

    public EventRedPacket getNextRedPacket() {
        EventRedPacket data = null;
        if (redPacketList != null && redPacketList.size() > 0) {
            data = redPacketList.get(0);
            redPacketList.remove(data);
        }
        return data;
    }

    public static int getGiftShowTime(Gift gift) {
        // Gifts whose end number exceeds 99 get double the display time: endNum 100 gives 3000,
        // while endNum 99 or a null gift gives 1500.
        if (gift != null && gift.getEndNum() > 99) {
            return 3000;
        } else {
            return 1500;
        }
    }

    public void updateAllowDisplayCount(RoomBottomStatus roomBottomStatus) {
        // A screen ratio under 640 counts as small and removes one slot in the keyboard, private,
        // share and default states.
        boolean isSmallScreen = DeviceUtils.getScreenRatio(AppHolder.getInstance()) < 640.0F;
        int screenOffset = isSmallScreen ? 1 : 0;

        // Example: on a small screen the keyboard state gives 1 and the none state 3; on a large
        // screen they give 2 and 4. Gift always gives 2 and game always gives 1, whatever the
        // screen.
        if (roomBottomStatus == RoomBottomStatus.ROOM_BOTTOM_KEYBOARD) {
            allowDisplayCount = 2 - screenOffset;
        } else if (roomBottomStatus == RoomBottomStatus.ROOM_BOTTOM_PRIVATE) {
            allowDisplayCount = 3 - screenOffset;
        } else if (roomBottomStatus == RoomBottomStatus.ROOM_BOTTOM_GIFT) {
            allowDisplayCount = 2;
        } else if (roomBottomStatus == RoomBottomStatus.ROOM_BOTTOM_SHARE) {
            allowDisplayCount = 3 - screenOffset;
        } else if(roomBottomStatus == RoomBottomStatus.ROOM_BOTTOM_GAME){
            allowDisplayCount = 1;
        }else {
            // ROOM_BOTTOM_NONE and ROOM_BOTTOM_TASK both end here.
            allowDisplayCount = 4 - screenOffset;
        }
    }


    /**
     * Which panel occupies the bottom of the room; updateAllowDisplayCount maps each state to a
     * display count.
     */
    public enum RoomBottomStatus {
        ROOM_BOTTOM_NONE, ROOM_BOTTOM_KEYBOARD,
        ROOM_BOTTOM_PRIVATE, ROOM_BOTTOM_GIFT,
        ROOM_BOTTOM_TASK, ROOM_BOTTOM_SHARE, ROOM_BOTTOM_GAME
    }

    /**
     * 转换特殊等级的排序权重
     *
     * @param level 当前等级
     * @return 排序用的等级
     */
    private int levelConvert(int level) {
        // Remaps a few levels before comparison: 36 and 130 rank as 10, 35 as 37, and 31 as 35,
        // while all others pass unchanged. So a level-35 user outranks a level-36 one, and the
        // 10000 given to the current user passes through untouched.
        if (level == 36 || level == 130) {
            level = 10;
        } else if (level == 35) {
            level = 37;
        }else if (level == 31) {
            level = 35;
        }
        return level;
    }
}
