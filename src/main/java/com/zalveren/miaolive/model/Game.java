/*
 * Describes one game-centre entry as the server sends it. Only gameId has a setter, so it is the
 * one value that can change after the object is built.
 */
package com.zalveren.miaolive.model;

/**
 * A game of the game centre. openMode 1 opens url in the web screen; else the installed
 * Android app androidName is launched, or url is opened.
 */
public class Game {

    private int gameId;
    private String gameName;
    private int gameVersion;
    /**
     * The Android package that decides the launch path when openMode is not 1. If that app is not
     * installed, url is used instead.
     */
    private String androidName;
    private String launcherActivity;
    private String url;
    private String redirectUrl;
    private String token;
    /**
     * Only the value 1 is singled out. Any other number, unknown ones included, takes the
     * installed-app-or-url path.
     */
    private int openMode;
    private int orientation;
    private int isGoogle;
    private int show;
    private String eventName;
    private String eventPic;

    public int getGameId() {
        return gameId;
    }

    /**
     * This can overwrite the parsed id, so code that already keyed on the old id will no longer
     * match this object.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public String getAndroidName() {
        return androidName;
    }

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public String getUrl() {
        return url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getToken() {
        return token;
    }

    public int getOpenMode() {
        return openMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getIsGoogle() {
        return isGoogle;
    }

    public int getShow() {
        return show;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPic() {
        return eventPic;
    }
}
