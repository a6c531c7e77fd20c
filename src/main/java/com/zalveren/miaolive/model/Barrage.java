package com.zalveren.miaolive.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A barrage (a message flying across the room). The type picks the rendering: 0 and 1 plain, 2,
 * 8 and 9 award banners, 3 a wormhole transfer to another room, 4 a game award, 5 and 6 an
 * upgrade tip (6 server-wide, from grade 100), 7 a game winner. A full-server barrage is shown
 * even when its sender is not in the room.
 * <p>
 * Socket text barrages are JSON in the form the full-server gift uses:
 * {"type", "content", "fromUser": {"idx", "name", "level", "grade", "photo"}, "toUser": {"idx",
 * "name"}, "roomid", "serverid", "anchoridx", "gameid", "gamename"}; text that is not JSON is
 * taken as the content.
 */
public class Barrage implements Serializable {

    private int type;
    private boolean fullServer;
    private String content;

    private int fromIdx;
    private String fromName;
    private String fromHead;
    private int fromLevel;
    private int fromGrandLevel;

    private int toIdx;
    private String toName;

    /**
     * The room a transfer barrage leads to, with its anchor.
     */
    private int roomId;
    private int serverId;
    private int anchorId;

    private int gameId;
    private String gameName;
    private GameBarrage gameBarrage;

    private String followWinBarrage;
    private String interceptWinBarrage;

    public Barrage() {
    }

    /**
     * 全服消息: a full-server message; its type comes from the text.
     */
    public Barrage(String json) {
        fullServer = true;
        readJson(json);
    }

    /**
     * A game award marquee (game true: type 4, shown server-wide) or an upgrade tip (type 6 from
     * grade 100 up, shown server-wide, else 5).
     */
    public Barrage(String json, boolean game) {
        readJson(json);
        if (game) {
            type = 4;
            fullServer = true;
        } else {
            type = fromGrandLevel >= 100 ? 6 : 5;
            fullServer = type == 6;
        }
    }

    /**
     * A win from following (kind 1, type 8) or intercepting (kind 2, type 9) a hot gift, shown
     * server-wide. An empty payload leaves the win text null, and the barrage is dropped.
     */
    public Barrage(byte[] data, int kind) {
        String text = data == null ? "" : new String(data).trim();
        readJson(text);
        fullServer = true;
        String win = content == null || content.length() == 0 ? null : content;
        if (kind == 1) {
            type = 8;
            followWinBarrage = win;
        } else {
            type = 9;
            interceptWinBarrage = win;
        }
    }

    /**
     * A game winner reported by the game page (type 7), shown whatever room the winner is in.
     */
    public Barrage(GameBarrage gameBarrage) {
        type = 7;
        fullServer = true;
        this.gameBarrage = gameBarrage;
    }

    private void readJson(String text) {
        if (text == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(text);
            type = object.optInt("type", type);
            content = object.optString("content");
            JSONObject fromUser = object.optJSONObject("fromUser");
            if (fromUser != null) {
                fromIdx = fromUser.optInt("idx");
                fromName = fromUser.optString("name");
                fromLevel = fromUser.optInt("level");
                // As in the full-server gift, a missing grade counts as 1.
                fromGrandLevel = fromUser.optInt("grade", 1);
                fromHead = fromUser.optString("photo");
            }
            JSONObject toUser = object.optJSONObject("toUser");
            if (toUser != null) {
                toIdx = toUser.optInt("idx");
                toName = toUser.optString("name");
            }
            roomId = object.optInt("roomid");
            serverId = object.optInt("serverid");
            anchorId = object.optInt("anchoridx");
            gameId = object.optInt("gameid");
            gameName = object.optString("gamename");
        } catch (JSONException e) {
            content = text;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isFullServer() {
        return fullServer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public void setFromGrandLevel(int fromGrandLevel) {
        this.fromGrandLevel = fromGrandLevel;
    }

    public int getToIdx() {
        return toIdx;
    }

    public void setToIdx(int toIdx) {
        this.toIdx = toIdx;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public GameBarrage getGameBarrage() {
        return gameBarrage;
    }

    public String getFollowWinBarrage() {
        return followWinBarrage;
    }

    public String getInterceptWinBarrage() {
        return interceptWinBarrage;
    }
}
