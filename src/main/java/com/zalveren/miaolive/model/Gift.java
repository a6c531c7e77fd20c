/*
 * Models a gift both as a catalog item (id, tab, name, icon, price and similar fields set by JSON
 * or setters) and as a sent-gift event built from a socket packet, a raw 20-byte record, a JSON
 * message or a hot-rank entry. The packet and byte-array constructors seed endNum from count, and
 * mergeGift then adds later sends of the same gift into endNum while folding lucky wins together
 * through addWins. equals and hashCode use only the sender id, receiver id and gift id, so gifts
 * that differ only in count or wins are equal.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.util.ByteUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.net.SocketPackets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Serializable {
    private int giftId;//礼物id
    private int tabid;
    private String name;//名字
    private int giftType;//礼物类型
    private String icon;//礼物图标
    private String content;//礼物描述
    private int combos;
    private int price;//礼物价格
    private String rate;
    private int giftOrder;//礼物序号
    private String roomRate;
    private String resource;

    /**
     * Gson reads this from the key "hoticon".
     */
    @SerializedName(value = "hoticon")
    private String hotIcon;

    private int fromUserIdx;//来源方id
    private int fromGrandLevel;
    private String fromName;//来源方名称
    private String headUrl;//头像
    private String localHeadPath;
    private int toUserIdx;//派送方id
    private String toName;//派送方名称
    private String toHeadUrl;//派送方头像
    private String toLocalHeadPath;
    private int count;//礼物数量
    private long lastShowTime;//最近显示时间
    private int fromLevel;//送礼方level
    private int bigGiftType;//大礼物类型
    private boolean autoSelect;//是否自动选择
    private List<LuckyWin> luckyWinList;//幸运奖
    private String unit;
    private GiftRain giftRain;//礼物雨
    private int isReward;
    private int islock;//礼物是否上锁


    /**
     * Filled from the JSON key "iconCartoon"; giftCartoon below is a separate field with no
     * annotation.
     */
    @SerializedName(value = "iconCartoon")
    private String webpIcon;

    private String giftCartoon;


    /**
     * 累计收到的礼物数量
     */
    private int endNum;

    public Gift() {

    }

    public Gift(HotRank hotRank) {
        giftType = 2;
        // The id depends only on rank: rank 0 gives 10001, any other rank gives 10000; every other
        // field keeps its default.
        giftId = (hotRank.getRank() == 0) ? 10001 : 10000;
    }

    /**
     * 从送礼数据包创建礼物
     *
     * @param header 数据包
     */
    public Gift(SocketPackets.GiftPacket header) {
        this.fromUserIdx = header.fromUserIdx;
        this.toUserIdx = header.toUserIdx;
        this.giftId = header.giftId;
        this.giftType = header.giftType;
        this.count = header.count;
        // endNum starts equal to count so that mergeGift can add later counts to it.
        this.endNum = this.count;
    }

    /**
     * 从字节数据包创建礼物
     *
     * @param data 数据包
     */
    public Gift(byte[] data) {
        // Reads five ints: from id at 0, to id at 4, gift id at 8, count at 12 and type at 16, so
        // data needs at least 20 bytes; count comes before type in this layout.
        this.fromUserIdx = ByteUtils.readInt(data, 0);
        this.toUserIdx = ByteUtils.readInt(data, 4);
        this.giftId = ByteUtils.readInt(data, 8);
        this.count = ByteUtils.readInt(data, 12);
        this.giftType = ByteUtils.readInt(data, 16);
        this.endNum = count;
    }

    public Gift(String jsonDate) {
        try {
            // The three nested objects are fetched before any field is set, so if the text does
            // not parse or "fromUser", "toUser" or "gift" is missing, the JSONException is caught
            // and every field keeps its default. Inside them optInt and optString fall back to 0
            // or "" for absent keys, except grade, which falls back to 1.
            JSONObject jsonObject = new JSONObject(jsonDate);

            JSONObject fromUser = jsonObject.getJSONObject("fromUser");
            JSONObject toUser = jsonObject.getJSONObject("toUser");
            JSONObject jsonGift = jsonObject.getJSONObject("gift");

            fromUserIdx = fromUser.optInt("idx");
            fromName = fromUser.optString("name");
            fromLevel = fromUser.optInt("level");
            fromGrandLevel = fromUser.optInt("grade", 1);
            headUrl = fromUser.optString("photo");

            toUserIdx = toUser.optInt("idx");
            toName = toUser.optString("name");
            toHeadUrl = toUser.optString("photo");

            count = jsonGift.optInt("num");
            giftId = jsonGift.optInt("id");
            // The type read here comes from the top-level "type" key, while giftType is fixed at 4
            // for every gift built from JSON.
            bigGiftType = jsonObject.optInt("type");
            giftType = 4;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHotIcon() {
        return hotIcon;
    }

    public void setHotIcon(String hotIcon) {
        this.hotIcon = hotIcon;
    }

    public int getTabid() {
        return tabid;
    }

    public void setTabid(int tabid) {
        this.tabid = tabid;
    }

    public String getFromName() {
        // Passes the stored name through TextUtil.removeWhitespace; the setter keeps the raw
        // value.
        return TextUtil.removeWhitespace(fromName);
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getHeadUrl() {
        // Returns "" instead of null so callers can use the URL directly.
        return headUrl == null ? "" : headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLocalHeadPath() {
        return localHeadPath;
    }

    public void setLocalHeadPath(String localHeadPath) {
        this.localHeadPath = localHeadPath;
    }

    public String getToName() {
        return TextUtil.removeWhitespace(toName);
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCombos() {
        return combos;
    }

    public void setCombos(int combos) {
        this.combos = combos;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getGiftOrder() {
        return giftOrder;
    }

    public void setGiftOrder(int giftOrder) {
        this.giftOrder = giftOrder;
    }

    public String getRoomRate() {
        return roomRate;
    }

    public void setRoomRate(String roomRate) {
        this.roomRate = roomRate;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public void setFromUserIdx(int fromUserIdx) {
        this.fromUserIdx = fromUserIdx;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public void setFromGrandLevel(int fromGrandLevel) {
        this.fromGrandLevel = fromGrandLevel;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public String getToLocalHeadPath() {
        return toLocalHeadPath;
    }

    public void setToLocalHeadPath(String toLocalHeadPath) {
        this.toLocalHeadPath = toLocalHeadPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getEndNum() {
        return endNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public int getBigGiftType() {
        return bigGiftType;
    }

    public void setBigGiftType(int bigGiftType) {
        this.bigGiftType = bigGiftType;
    }

    public List<LuckyWin> getLuckyWinList() {

        // Creates the list on first access, so the getter never returns null; the list returned is
        // the live field, so adding to it changes this gift.
        if (luckyWinList == null) {
            luckyWinList = new ArrayList<>();
        }

        return luckyWinList;
    }

    public void setLuckyWinList(List<LuckyWin> luckyWinList) {
        this.luckyWinList = luckyWinList;
    }

    public String getGiftKey() {
        // Adds the three ids as ints before making a string, e.g. from 3, to 5, gift 7 gives "15";
        // swapping from and to, or any ids with the same sum, gives the same key, and the int sum
        // wraps on overflow.
        return "" + (fromUserIdx + toUserIdx + giftId);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public GiftRain getGiftRain() {
        return giftRain;
    }

    public void setGiftRain(GiftRain giftRain) {
        this.giftRain = giftRain;
    }

    /**
     * 合并礼物，累加礼物数量和中奖记录
     *
     * @param mergeGift 合并的礼物
     */
    public void mergeGift(Gift mergeGift) {
        // Adds the other gift's count, not its endNum, e.g. endNum 10 merged with a gift of count
        // 5 becomes 15.
        endNum += mergeGift.getCount();
        addWins(mergeGift.getLuckyWinList());
    }

    //添加连击中奖
    public void addWins(List<LuckyWin> winList) {

        // Null or empty input leaves this gift unchanged.
        if (winList == null || winList.size() == 0) return;

        if (luckyWinList == null) {
            luckyWinList = new ArrayList<>();
        }

        if (luckyWinList.size() == 0) { //如果原集合没有数据，直接把添加的luckWinList的数据添加进去
            // The entries added are the same objects held in winList, not copies.
            luckyWinList.addAll(winList);
        } else { //拆分luckWinList的数据，和原集合的最后一个数据重新定义
            LuckyWin last = luckyWinList.get(luckyWinList.size() - 1);

            for (LuckyWin win : winList) {

                // A win becomes a new entry only when it and the running last are both below 500
                // and together reach 500; otherwise its count is added into last. E.g. last 300
                // and win 250 make 550, so 250 is appended and becomes last, and a following win
                // of 100 merges into it, giving 350; a last already at 600 absorbs a win of 100
                // and becomes 700.
                if (last.getWinCount() < 500 && win.getWinCount() < 500 && (last.getWinCount() + win.getWinCount()) >= 500) {

                    luckyWinList.add(win);
                    last = win;

                } else last.setWinCount(last.getWinCount() + win.getWinCount());
            }

        }
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public boolean isReward() {
        // True only when the stored int is exactly 1; the setter stores the raw int.
        return isReward == 1;
    }

    public void setReward(int reward) {
        isReward = reward;
    }

    public int getIslock() {
        return islock;
    }

    public void setIslock(int islock) {
        this.islock = islock;
    }

    public String getWebpIcon() {
        return webpIcon;
    }

    public void setWebpIcon(String webpIcon) {
        this.webpIcon = webpIcon;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) return false;
        if (obj instanceof Gift) {
            Gift gift = (Gift) obj;
            // Compares only sender id, receiver id and gift id, the same fields hashCode uses;
            // count, endNum and wins are ignored, so collections treat repeated sends of one gift
            // between the same pair as one element.
            return fromUserIdx == gift.getFromUserIdx() && toUserIdx == gift.getToUserIdx() && giftId == gift.getGiftId();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three ids with the multiplier 31, e.g. from 1, to 2, gift 3 gives 31 ×
        // (31 × 1 + 2) + 3 = 1026; any field added to equals must be added here too.
        int result = fromUserIdx;
        result = 31 * result + toUserIdx;
        result = 31 * result + giftId;
        return result;
    }

    public String getGiftCartoon() {
        return giftCartoon;
    }

    public void setGiftCartoon(String giftCartoon) {
        this.giftCartoon = giftCartoon;
    }
}
