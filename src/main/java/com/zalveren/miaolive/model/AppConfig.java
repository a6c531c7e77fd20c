/*
 * Holds app-wide configuration: the gift version and big gift settings, the game and live setting
 * lists, profit flags, the room icon list, lock settings, and several integer switches plus a
 * share domain. Some fields, such as giftVer, bigGift, gameCenter, liveConfig, Profit and
 * videoType, have getters but no setters here.
 */
package com.zalveren.miaolive.model;

import java.util.List;

public class AppConfig {

    private int giftVer;

    private BigGiftConfig bigGift;

    private List<Game> gameCenter;

    private List<BaseConfig> liveConfig;

    private ProfitInfo Profit;

    private List<RoomTipImage> iconlist;

    private int videoType;

    private int RoomGame;

    private LockConfig lockConfig;

    /**
     * Defaults to 1, and SpeedNum to -1, when nothing else sets them. The other int fields start
     * at 0 and the object fields at null.
     */
    private int screenShort = 1;

    private String FBShareDomain;

    private int SpeedNum = -1;


    public int getGiftVer() {
        return giftVer;
    }

    public BigGiftConfig getBigGift() {
        return bigGift;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this config's list too.
     */
    public List<Game> getGameCenter() {
        return gameCenter;
    }

    public List<BaseConfig> getLiveConfig() {
        return liveConfig;
    }

    public ProfitInfo getProfit() {
        return Profit;
    }



    public List<RoomTipImage> getIconlist() {
        return iconlist;
    }

    public void setIconlist(List<RoomTipImage> iconlist) {
        this.iconlist = iconlist;
    }

    public LockConfig getLockConfig() {
        return lockConfig;
    }

    public void setLockConfig(LockConfig lockConfig) {
        this.lockConfig = lockConfig;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getRoomGame() {
        return RoomGame;
    }

    public void setRoomGame(int roomGame) {
        RoomGame = roomGame;
    }

    public int getScreenShort() {
        return screenShort;
    }

    public void setScreenShort(int screenShort) {
        this.screenShort = screenShort;
    }

    public int getSpeedNum() {
        return SpeedNum;
    }

    public void setSpeedNum(int speedNum) {
        SpeedNum = speedNum;
    }

    public String getFBShareDomain() {
        return FBShareDomain;
    }

    public void setFBShareDomain(String FBShareDomain) {
        this.FBShareDomain = FBShareDomain;
    }


    /**
     * ProfitInfo is a non-static inner class, so each instance needs an enclosing AppConfig. Its
     * two flags are kept as strings, not as numbers or booleans.
     */
    public class ProfitInfo {

        private String isExp;
        private String isMdoll;

        public String getIsMdoll() {
            return isMdoll;
        }

        public void setIsMdoll(String isMdoll) {
            this.isMdoll = isMdoll;
        }

        public String getIsExp() {
            return isExp;
        }

        public void setIsExp(String isExp) {
            this.isExp = isExp;
        }
    }

}
