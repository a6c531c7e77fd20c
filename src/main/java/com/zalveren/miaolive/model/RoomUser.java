/*
 * Models one user in a live room, built from a SessionInfo socket packet, from a LargeHeader
 * packet, or empty for filling through setters. Both packet constructors turn fixed-size text
 * fields into trimmed strings and pass the nickname through TextUtil.stripSpecialChar, which
 * setNickname also does. Identity rests on idx alone, shared by equals and hashCode, while compare
 * gives a display order by online state, public mic, levels and then idx. Chat fields such as
 * recentContent, chatTime and unreadCount change only through setters.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.net.SocketPackets;

import java.io.Serializable;
import java.util.Date;

public class RoomUser implements Serializable {

    /**
     * Separate from idx: neither constructor sets it, and equals, hashCode and compare all ignore
     * it.
     */
    private int userIdx;

    private int idx;
    private String nickname;
    private int starLevel;
    private int level;
    private String sign;
    private int fansNum;
    private int followNum;
    private String photo;
    private int sex;
    private boolean isPublicMic;
    private int led;
    private int dwtime;
    private String liveFlv;
    private int online;
    private boolean audioOn;
    private String recentContent;
    private Date chatTime;
    private long cashCount;
    private int babyCount;
    private int grandLevel;
    /**
     * Neither packet constructor touches this, so it stays null until setEnterInfo is called.
     */
    private UserEnterInfo enterInfo;

    /**
     * Two users are equal when their idx values match, whatever their other fields hold, so a copy
     * built from a later packet equals the earlier one for the same idx.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomUser roomUser = (RoomUser) o;

        return getIdx() == roomUser.getIdx();

    }

    @Override
    public int hashCode() {
        // Returning idx itself keeps hashCode consistent with equals, which compares only idx.
        return getIdx();
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    /**
     * This field and the next five, down to rememberedPassword, are set only by the LargeHeader
     * constructor; the SessionInfo constructor leaves them false or 0.
     */
    private boolean isSignedAnchor;

    private int nIsInMgGlobal;

    private int nIsInSign;

    private int nCanNotSee;

    private boolean hasPassword;

    private int rememberedPassword;

    private int unreadCount;

    /**
     * Fills identity, profile text, counts, sex, mic state, led and grandLevel; starLevel, online,
     * audioOn, dwtime, liveFlv, cashCount and babyCount keep their defaults, so online stays 0.
     */
    public RoomUser(SocketPackets.SessionInfo packet) {
        idx = packet.userIdx;
        // String.trim removes leading and trailing characters at or below U+0020, which drops any
        // NUL padding as well as spaces; special characters are stripped only after trimming.
        nickname = new String(packet.nickname).trim();
        nickname = TextUtil.stripSpecialChar(nickname);
        level = packet.level;
        sign = new String(packet.sign).trim();
        fansNum = packet.fansNum;
        followNum = packet.followNum;
        photo = new String(packet.photo).trim();
        sex = packet.sex;
        // micState 0 marks public mic and any other value gives false; unlike the LargeHeader
        // form, online is not checked here.
        isPublicMic = (packet.micState == 0);
        led = packet.led;
        grandLevel = packet.grandLevel;

    }

    /**
     * Unlike the SessionInfo form, this one fills the online, audio, star, cash and password
     * state. sign stays null.
     */
    public RoomUser(SocketPackets.LargeHeader packet) {
        idx = packet.userIdx;
        nickname = new String(packet.nickname).trim();
        nickname = TextUtil.stripSpecialChar(nickname);
        starLevel = packet.starLevel;
        level = packet.level;
        photo = new String(packet.photo).trim();
        dwtime = packet.dwTime;
        liveFlv = new String(packet.liveFlv).trim();
        online = packet.online;
        audioOn = (packet.audioState == 1);
        // Public mic needs both micState 0 and online exactly 1, so an offline user with micState
        // 0 gets false.
        isPublicMic = (packet.micState == 0 && online == 1);
        cashCount = packet.cashCount;
        babyCount = packet.babyCount;
        // Any nonzero signedAnchor counts as signed, e.g. 2 gives true.
        isSignedAnchor = (packet.signedAnchor != 0);
        nIsInMgGlobal = packet.isInMgGlobal;
        nIsInSign = packet.isInSign;
        nCanNotSee = packet.canNotSee;
        // Only passwordFlag 1 sets hasPassword; 0, 2 or any other value gives false.
        if (packet.passwordFlag == 1) {
            hasPassword = true;
        } else {
            hasPassword = false;
        }
        // Each newly built user starts with no remembered password, whatever the packet holds.
        rememberedPassword = 0;
    }

    /**
     * Leaves every field at its default, so idx is 0 and all such users equal each other until
     * setIdx is called.
     */
    public RoomUser() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * Only this string setter strips special characters, and it does not trim; the other string
     * setters store their argument as given.
     */
    public void setNickname(String nickname) {
        this.nickname = TextUtil.stripSpecialChar(nickname);
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public void setDwtime(int dwtime) {
        this.dwtime = dwtime;
    }

    public void setLiveFlv(String liveFlv) {
        this.liveFlv = liveFlv;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public String getSign() {
        return sign;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }

    public boolean isPublicMic() {
        return isPublicMic;
    }

    public void setPublicMic(boolean publicMic) {
        isPublicMic = publicMic;
    }

    public int getLed() {
        return led;
    }

    public int getDwtime() {
        return dwtime;
    }

    public String getLiveFlv() {
        return liveFlv;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public String getRecentContent() {
        return recentContent;
    }

    public void setRecentContent(String recentContent) {
        this.recentContent = recentContent;
    }

    public Date getChatTime() {
        return chatTime;
    }

    public void setChatTime(Date chatTime) {
        this.chatTime = chatTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getCashCount() {
        return cashCount;
    }

    public void setCashCount(long cashCount) {
        this.cashCount = cashCount;
    }

    public int getBabyCount() {
        return babyCount;
    }

    public void setBabyCount(int babyCount) {
        this.babyCount = babyCount;
    }

    public int getGrandLevel() {
        return grandLevel;
    }

    public void setGrandLevel(int grandLevel) {
        this.grandLevel = grandLevel;
    }

    public boolean isSignedAnchor() {
        return isSignedAnchor;
    }

    public UserEnterInfo getEnterInfo() {
        return enterInfo;
    }

    public void setEnterInfo(UserEnterInfo enterInfo) {
        this.enterInfo = enterInfo;
    }

    /**
     * Negative means this user sorts before other. Order is online first, then public mic, then
     * higher starLevel, level and grandLevel, then lower idx.
     */
    public int compare(RoomUser other) {
        // Any nonzero online counts here, while the LargeHeader constructor sets public mic only
        // for online exactly 1.
        boolean isOnline = online != 0;
        boolean otherOnline = other.getOnline() != 0;
        int result = 0;

        if (isOnline && !otherOnline) {
            result = -1;
        } else if (!isOnline && otherOnline) {
            result = 1;
        }

        // Each step returns as soon as it decides, so a later key matters only when all earlier
        // keys tie.
        if (result != 0) return result;

        if (isPublicMic && !other.isPublicMic) {
            result = -1;
        } else if (!isPublicMic && other.isPublicMic) {
            result = 1;
        }

        if (result != 0) return result;

        // The operands are reversed so that higher levels sort first. For example, this starLevel
        // 5 against other's 3 gives 3.compareTo(5) = -1, so this user comes first.
        result = Integer.valueOf(other.getStarLevel()).compareTo(starLevel);
        if (result != 0) return result;

        result = Integer.valueOf(other.getLevel()).compareTo(level);
        if (result != 0) return result;

        result = Integer.valueOf(other.getGrandLevel()).compareTo(grandLevel);
        if (result != 0) return result;

        // The last tiebreak is ascending idx, e.g. idx 10 against 25 gives -1; Integer.compareTo
        // avoids the overflow that subtracting two ints could cause.
        return Integer.valueOf(idx).compareTo(Integer.valueOf(other.getIdx()));
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getRememberedPassword() {
        return rememberedPassword;
    }

    public void setRememberedPassword(int rememberedPassword) {
        this.rememberedPassword = rememberedPassword;
    }

    public int getCanNotSee() {
        return nCanNotSee;
    }

    public int getnIsInSign() {
        return nIsInSign;
    }

    public void setnIsInSign(int nIsInSign) {
        this.nIsInSign = nIsInSign;
    }
}
