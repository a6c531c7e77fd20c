package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.SocketPackets;

import java.io.Serializable;

/**
 * One line of a room's message list or of a private chat. The type picks the rendering: 272
 * public chat, 273 private message, 274 system message (room ads included), 275 user entered,
 * 276 likes, 277 gift, 278 system notice for the top layer, 279 fireworks, 280 followed you, 281
 * and 288 red packets; 0 is a plain line.
 */
public class Chat implements Serializable {

    private int type;
    private String content;

    private int fromUserIdx;
    private String fromUserName;
    private String fromHead;
    private int fromLevel;
    private int fromGrandLevel;
    private int fromSex;

    private int toUserIdx;
    private String toUserName;
    private String toHead;
    private int toLevel;
    private int toSex;

    private int giftId;
    private int giftCount;
    private int giftType;
    private int redPacketIndex;

    private String linkUrl;
    private String linkHint;
    /**
     * The room a system message points at, with its anchor, for the cross-room jump.
     */
    private int roomId;
    private int serverId;
    private int userIdx;
    private String nickname;

    public Chat() {
    }

    public Chat(int type) {
        this.type = type;
    }

    /**
     * A chat from the socket. Frame type 1 is a private message (273), any other a public one
     * (272). The text is the first length bytes of content, or all of it when length is 0 or out
     * of range, trimmed of its NUL padding.
     */
    public Chat(SocketPackets.PacketFrame frame) {
        type = frame.type == 1 ? 273 : 272;
        fromUserIdx = frame.fromIdx;
        toUserIdx = frame.toIdx;
        if (frame.content == null) {
            content = "";
        } else {
            int len = frame.length > 0 && frame.length <= frame.content.length ? frame.length : frame.content.length;
            content = new String(frame.content, 0, len).trim();
        }
    }

    /**
     * A room ad that links to another room: shown as a system message whose link hint is
     * highlighted; a click offers to go to that anchor's room.
     */
    public Chat(RoomADScheme scheme) {
        type = 274;
        content = scheme.getContent();
        linkHint = scheme.getLinkHint();
        roomId = scheme.getRoomId();
        serverId = scheme.getServerId();
        userIdx = scheme.getUserIdx();
        nickname = scheme.getNickname();
    }

    /**
     * A room ad that links to a web page: shown as a system message; a click opens linkUrl.
     */
    public Chat(RoomADHtml html) {
        type = 274;
        content = html.getContent();
        linkHint = html.getLinkHint();
        linkUrl = html.getLinkUrl();
    }

    /**
     * The gift line of a big (animated) gift.
     */
    public Chat(SVGAGift gift) {
        type = 277;
        giftId = gift.getId();
        giftCount = gift.getCount();
        giftType = gift.getType();
        fromUserIdx = gift.getFromIdx();
        fromUserName = gift.getFromName();
        fromHead = gift.getFromHead();
        fromLevel = gift.getFromLevel();
        fromGrandLevel = gift.getFromGrandLevel();
        toUserIdx = gift.getToIdx();
        toUserName = gift.getToName();
        toHead = gift.getToHead();
    }

    /**
     * The line of fireworks sent through a wormhole: gift 115, counted once, in the room the
     * transfer names.
     */
    public Chat(FireworkTransfer transfer) {
        type = 279;
        giftId = 115;
        giftCount = 1;
        fromUserIdx = transfer.getFromIdx();
        fromUserName = transfer.getFromName();
        fromHead = transfer.getFromPhoto();
        fromLevel = transfer.getFromLevel();
        fromGrandLevel = transfer.getFromGreadLevel();
        fromSex = transfer.getFromSex();
        toUserIdx = transfer.getToIdx();
        toUserName = transfer.getToName();
        toHead = transfer.getToPhoto();
        toLevel = transfer.getToLevel();
        toSex = transfer.getToSex();
        roomId = transfer.getRoomid();
        serverId = transfer.getServerid();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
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

    public int getFromSex() {
        return fromSex;
    }

    public void setFromSex(int fromSex) {
        this.fromSex = fromSex;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToHead() {
        return toHead;
    }

    public void setToHead(String toHead) {
        this.toHead = toHead;
    }

    public int getToLevel() {
        return toLevel;
    }

    public void setToLevel(int toLevel) {
        this.toLevel = toLevel;
    }

    public int getToSex() {
        return toSex;
    }

    public void setToSex(int toSex) {
        this.toSex = toSex;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getRedPacketIndex() {
        return redPacketIndex;
    }

    public void setRedPacketIndex(int redPacketIndex) {
        this.redPacketIndex = redPacketIndex;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkHint() {
        return linkHint;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public String getNickname() {
        return nickname;
    }
}
