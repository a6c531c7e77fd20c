/*
 * Connects a native socket library to the rest of the app. The native methods send login, room,
 * gift, red-packet, task and stream requests. The public on* methods take raw byte buffers and
 * lengths, decode them into model objects and pass them on. Most handlers post the result on the
 * default EventBus, either as a typed event or as an EventRoomMessage keyed by an integer code.
 * Others write to shared holders such as TaskManager, WeekStarManager, LiveParameterHolder,
 * UserSession, AppHolder and AppDatabase. Everything goes through the lazily built singleton, and
 * payloads that carry several records are split into equal slots by dividing the byte length by
 * the record count.
 */
package com.zalveren.miaolive.net;

import android.text.TextUtils;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.LiveParameterHolder;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.ConnectionManager;
import com.zalveren.miaolive.manager.WeekStarManager;
import com.zalveren.miaolive.net.SocketPackets.BlockWithTable;
import com.zalveren.miaolive.net.SocketPackets.ConfigRecord;
import com.zalveren.miaolive.net.SocketPackets.ExtendedSession;
import com.zalveren.miaolive.net.SocketPackets.FourIntHeader;
import com.zalveren.miaolive.net.SocketPackets.FourIntRecord;
import com.zalveren.miaolive.net.SocketPackets.GiftPacket;
import com.zalveren.miaolive.net.SocketPackets.KeyBlock;
import com.zalveren.miaolive.net.SocketPackets.LargeHeader;
import com.zalveren.miaolive.net.SocketPackets.PacketFrame;
import com.zalveren.miaolive.net.SocketPackets.SessionInfo;
import com.zalveren.miaolive.net.SocketPackets.SevenIntHeader;
import com.zalveren.miaolive.net.SocketPackets.SixIntHeader;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.ByteUtils;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.model.ActivityInRoom;
import com.zalveren.miaolive.model.AnchorSendPushInfo;
import com.zalveren.miaolive.model.AnchorUpInfo;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.BarrageLimit;
import com.zalveren.miaolive.model.Boost;
import com.zalveren.miaolive.model.ChangePwd;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.EndLiveTimeInfo;
import com.zalveren.miaolive.model.EventConnectFailLog;
import com.zalveren.miaolive.model.ExperienceInfo;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;
import com.zalveren.miaolive.model.FollowedUpPhone;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.HotRank;
import com.zalveren.miaolive.model.InviteInfo;
import com.zalveren.miaolive.model.KickOut;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LiveChange;
import com.zalveren.miaolive.model.LiveParameter;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.LuckyTableSocketInfo;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.MessageInfo;
import com.zalveren.miaolive.model.PMFromSystem;
import com.zalveren.miaolive.model.RecvAlterRtmpInfo;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.model.RedPacketRanks;
import com.zalveren.miaolive.model.RoomADHtml;
import com.zalveren.miaolive.model.RoomADScheme;
import com.zalveren.miaolive.model.RoomNotice;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.ShareTask;
import com.zalveren.miaolive.model.SpecialGift;
import com.zalveren.miaolive.model.StarAnchor;
import com.zalveren.miaolive.model.SuperGetAnchorPushInfo;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.model.WeekStar;
import com.zalveren.miaolive.model.WinBigPrize;
import com.zalveren.miaolive.model.event.EventAccountFreezed;
import com.zalveren.miaolive.model.event.EventChangeProfile;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.model.event.EventEditNick;
import com.zalveren.miaolive.model.event.EventEditSex;
import com.zalveren.miaolive.model.event.EventEditSign;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.model.event.EventLoginCash;
import com.zalveren.miaolive.model.event.EventLoginFail;
import com.zalveren.miaolive.model.event.EventLoginNotifyLive;
import com.zalveren.miaolive.model.event.EventLoginOnline;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.model.event.EventRedPacket;
import com.zalveren.miaolive.model.event.EventRedPacketCash;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventRtmpInfo;
import com.zalveren.miaolive.model.event.EventTaskCanGetReward;
import com.zalveren.miaolive.model.event.RedDot;
import com.zalveren.miaolive.model.game.RoomGame;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.model.mytask.WatchVJTask;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

/**
 * Holds no state besides the singleton reference. Each handler builds fresh objects for every call
 * and keeps nothing between calls, so the order of notifications matters only to the subscribers
 * and managers that receive them.
 */
public class BaseSocket {
    static {
        // Runs once, when the class is first initialised and before getInstance can return. Every
        // native method below is therefore bound against this library before use. If loading
        // fails, class initialisation throws an UnsatisfiedLinkError.
        System.loadLibrary("RoomSock");
    }

    /**
     * Lazily created single instance. It is only assigned inside the class-level lock in
     * getInstance.
     */
    private static BaseSocket instance;

    /**
     * Double-checked creation. The outer null test avoids taking the lock once the instance
     * exists. The inner test, made while holding the class lock, stops two threads that both saw
     * null from each building an instance.
     */
    public static BaseSocket getInstance() {
        if (instance == null) {
            synchronized (BaseSocket.class) {
                if (instance == null) {
                    instance = new BaseSocket();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object and all callers share it.
     */
    private BaseSocket() {
    }

    /**
     * Native requests return an int status from the library; none of the Java methods in this
     * class inspect those values.
     */
    public native int startServer();  //启动Server

    public native int addIP(String IP, int serverId);  //给服务器ID添加地址

    public native int lookupServerIP(int serverId); //根据服务器ID查找地址

    public native int setAppInfo(String appId, String appType, String appName, boolean debug);

    public native String getToken(); //获取token

    public native String getPushToken();//获取推送token

    public native String getWebToken();

    public native int setPushToken(byte[] token);//发送推送token

    public native int setNetOperator(String szNetOperator); //设置网路运营商

    public native int loginAppType(int userIdx, int type);

    public native int login(String imsi, String phone, int maxLevel); //登录

    public native int userSign();

    public native int updateCash4Charge();

    public native int exitLogin(); //退出大厅socket

    public native int setUserPosition(double x, double y); //设置位置信息；

    public native int getPMCount(int userIdx);

    public native int getPMContent(int userIdx);

    public native int getAllowLiveLevel();

    public native int updateHeadPhoto(String headPhoto);

    //*******************房间操作********************************
    public native int enterRoom(int roomId, int roomPwd); //进入房间

    public native int exitRoom(); //离开房间

    public native int blockChat(int userIdx);

    /**
     * Divides sendContent by nOnline to get one slot size per user and parses each slot into a
     * SessionInfo. A count of zero or less, or more users than bytes, skips parsing, but an empty
     * list is still posted as 20004. For example, 3 users in 600 bytes gives 200-byte slots
     * starting at offsets 0, 200 and 400.
     */
    public void onInitUserList(int nOnline, byte[] content, int sendContent) {
        List<RoomUser> roomUserList = new ArrayList<>();
        if (nOnline > 0 && nOnline <= sendContent) {
            int oneSize = sendContent / nOnline;
            // Caps each parse at SessionInfo.SIZE bytes. Slots larger than the record are
            // truncated to the record size, and smaller slots are parsed with only the bytes they
            // have.
            int size = oneSize < SessionInfo.SIZE ? oneSize : SessionInfo.SIZE;
            byte[] temp = new byte[size];
            for (int i = 0; i < nOnline; i++) {
                ByteUtils.copyBytes(content, oneSize * i, temp, 0, size);
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.parse(temp);
                roomUserList.add(new RoomUser(sessionInfo));
                // Allocates a new array for the next slot, so no parsed record shares a backing
                // array with the one before it.
                temp = new byte[size];
            }
        }

        EventBus.getDefault().post(new EventRoomMessage(20004, roomUserList));
    }

    /**
     * Same slot split as onInitUserList, but each whole slot is parsed as a LargeHeader with no
     * size cap. For example, 2 entries in 300 bytes yield two 150-byte LargeHeader parses. An
     * empty or invalid count still posts an empty list under 20016.
     */
    public void onInitPhoneList(int count, byte[] content, int sendContent) {
        List<RoomUser> roomUserList = new ArrayList<>();
        if (count > 0 && count <= sendContent) {
            int oneSize = sendContent / count;
            byte[] temp = new byte[oneSize];
            for (int i = 0; i < count; i++) {
                ByteUtils.copyBytes(content, oneSize * i, temp, 0, oneSize);
                LargeHeader largeHeader = new LargeHeader();
                largeHeader.parse(temp);
                roomUserList.add(new RoomUser(largeHeader));
                temp = new byte[oneSize];
            }
        }
        EventBus.getDefault().post(new EventRoomMessage(20016, roomUserList));
    }

    public void onRecvOnlineNum(int nOnline) {
        // The online count is sent as a decimal string, not a boxed integer, so subscribers must
        // parse it back.
        EventBus.getDefault().post(new EventRoomMessage(20023, nOnline + ""));
    }

    /**
     * Copies at most SessionInfo.SIZE bytes, or fewer when the packet is shorter. If copyBytes
     * reports failure, the method returns without posting anything for this user.
     */
    public void onNotifyUserEnterRoom(byte[] content, int sendContent) {
        int size = SessionInfo.SIZE > sendContent ? sendContent : SessionInfo.SIZE;
        SessionInfo mSession = new SessionInfo();
        byte[] sessionByte = new byte[size];
        if (!ByteUtils.copyBytes(content, 0, sessionByte, 0, size)) {
            return;
        }
        mSession.parse(sessionByte);
        RoomUser roomUser = new RoomUser(mSession);
        EventBus.getDefault().post(new EventRoomMessage(20005, roomUser));
    }

    public void onNotifyUserLeaveRoom(int nUserIdx) {
        EventBus.getDefault().post(new EventRoomMessage(20006, nUserIdx));
    }

    public void onNotifyUserRecvGift(byte[] content, int sendContent) {
        // Gift decodes the whole buffer itself; the length argument is not passed to it.
        Gift gift = new Gift(content);
        EventBus.getDefault().post(new EventRoomMessage(20009, gift));
    }

    /**
     * Packs the sender, receiver, packet key, raw body and its length into a PacketFrame so that
     * Chat can decode the message from one object. The result goes out under 20007, the code also
     * used by onNotifySystemMsg for type 273.
     */
    public void onChat(int nPacketKey, int nFromIdx, int nToIdx, byte[] content, int sendContent) {
        PacketFrame packet = new PacketFrame();
        packet.fromIdx = nFromIdx;
        packet.toIdx = nToIdx;
        packet.type = nPacketKey;
        packet.content = content;
        packet.length = sendContent;
        Chat chat = new Chat(packet);
        EventBus.getDefault().post(new EventRoomMessage(20007, chat));
    }

    public void onRecvUpMicRequest(byte[] content, int sendContent) {
        FourIntRecord bidHeader = new FourIntRecord();
        bidHeader.parse(content);
        InviteInfo info = new InviteInfo(bidHeader);
        EventBus.getDefault().post(new EventRoomMessage(20017, info));
    }

    public void onNotifyUpMicSuccess(byte[] content, int sendContent) {
        BlockWithTable upMicHeader = new BlockWithTable();
        upMicHeader.parse(content);
        AnchorUpInfo anchorUpInfo = new AnchorUpInfo(upMicHeader);
        EventBus.getDefault().post(new EventRoomMessage(20010, anchorUpInfo));
    }

    public void onNotifyDownMicSuccess(byte[] content, int sendContent) {
        SevenIntHeader down = new SevenIntHeader();
        down.parse(content);
        LeaveInfo leaveInfo = new LeaveInfo(down);
        EventBus.getDefault().post(new EventRoomMessage(20015, leaveInfo));
    }

    /**
     * Picks the chat type from nSystem: 102 gives 278, 200 gives 273, and any other value gives
     * 274. Type 273 is posted as a normal chat message (20007) and returns early. The other two
     * fall through to the system-message code 20013.
     */
    public void onNotifySystemMsg(int nSystem, byte[] content, int sendContent) {
        Chat chat = new Chat();
        // Decodes with the platform default charset. trim drops every leading and trailing char at
        // or below a space, which includes NUL padding.
        chat.setContent(new String(content).trim());
        if (nSystem == 102) {
            chat.setType(278);

        } else if (nSystem == 200) {
            chat.setType(273);
            EventBus.getDefault().post(new EventRoomMessage(20007, chat));
            return;

        } else {
            chat.setType(274);
        }
        EventBus.getDefault().post(new EventRoomMessage(20013, chat));
    }

    public void onNotifyErrorMsg(int roomErrorCode, byte[] content, int sendContent) {
        // Uses the roomFirstParam and roomSecondParam map shape shared by several handlers, here
        // with the error code and the trimmed message text, both as strings.
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", roomErrorCode + "");
        map.put("roomSecondParam", new String(content).trim());
        EventBus.getDefault().post(new EventRoomMessage(20012, map));
    }

    public void onLuckyWin(byte[] content, int sendContent) {
        SixIntHeader ginfo = new SixIntHeader();
        ginfo.parse(content);
        LuckyWin luckyWin = new LuckyWin(ginfo);
        EventBus.getDefault().post(new EventRoomMessage(20014, luckyWin));
    }

    /**
     * Reads three consecutive ints at offsets 0, 4 and 8, in whatever byte order ByteUtils.readInt
     * uses, for sender, receiver and count. Likes whose sender equals the logged-in user's idx are
     * dropped. This needs UserSession to hold a user.
     */
    public void onLike(byte[] content, int sendContent) {
        Like like = new Like();
        like.setFromUserIdx(ByteUtils.readInt(content, 0));
        like.setToUserIdx(ByteUtils.readInt(content, 4));
        like.setCount(ByteUtils.readInt(content, 8));
        if (like.getFromUserIdx() == UserSession.getInstance().getUser().getIdx()) {
            return;
        }
        EventBus.getDefault().post(new EventRoomMessage(20020, like));
    }

    public void onLightPreside(int num, int result) {
        // Only the count is forwarded, as a string; the result argument does not reach the event.
        EventBus.getDefault().post(new EventRoomMessage(20026, num + ""));
    }

    /**
     * Posts the parsed ExtendedSession itself as the event, so subscribers register for that
     * packet type directly rather than for an EventRoomMessage.
     */
    public void onLoginSuccess(byte[] content, int sendContent) {
        ExtendedSession extendedSession = new ExtendedSession();
        extendedSession.parse(content);
        EventBus.getDefault().post(extendedSession);
    }

    public void onLoginFailed(int errorNum, byte[] content) {
        EventLoginFail loginFail = new EventLoginFail();
        loginFail.setErrNum(errorNum);
        // The server's reason text is decoded, trimmed and both logged and posted alongside the
        // numeric error.
        loginFail.setContent(new String(content).trim());
        LogUtil.d("BaseSocket", "loginFailed  errorNum:" + errorNum + "   content:" + loginFail.getContent());
        EventBus.getDefault().post(loginFail);
    }

    public void onInitCash(long currCash) {
        EventLoginCash loginCash = new EventLoginCash();
        loginCash.setCash(currCash);
        EventBus.getDefault().post(loginCash);
    }

    public void onRemoteLogin() {
        EventBus.getDefault().post(new EventRoomMessage(20022, null));
    }

    /**
     * Posts the new balance twice: once as EventLoginCash and once as room message 20011 with the
     * amount as a string. Subscribers of either kind therefore see every change.
     */
    public void onCashChanged(long nCash) {
        EventLoginCash loginCash = new EventLoginCash();
        loginCash.setCash(nCash);
        EventBus.getDefault().post(loginCash);

        EventBus.getDefault().post(new EventRoomMessage(20011, nCash + ""));
    }

    /**
     * Like the cash handler, posts the same KickOut object both as a typed event and wrapped in
     * room message 20027, so both kinds of subscriber receive it.
     */
    public void onNotifyKickOutUser(int nUserIdx, int nKickType, int sendContent) {
        KickOut kickOut = new KickOut(nUserIdx, nKickType);
        EventBus.getDefault().post(kickOut);
        EventBus.getDefault().post(new EventRoomMessage(20027, kickOut));
    }

    public void onSetPresideOnline(int uOnlineCount) {
        EventLoginOnline loginOnline = new EventLoginOnline();
        loginOnline.setOnline(uOnlineCount);
        EventBus.getDefault().post(loginOnline);
    }

    public void onSetBindPhoneStatus(boolean status) {
        EventLoginBindPhone loginBindPhone = new EventLoginBindPhone();
        loginBindPhone.setIsBindPhone(status);
        EventBus.getDefault().post(loginBindPhone);
    }

    public void onSetNotifyLiveStatus(boolean status) {
        EventLoginNotifyLive loginNotifyLive = new EventLoginNotifyLive();
        loginNotifyLive.setIsNotifyLive(status);
        EventBus.getDefault().post(loginNotifyLive);
    }

    public void onSetRTMPServer(int xLiveId, String xLiveRtmpUrl) {
        EventRtmpInfo rtmpInfo = new EventRtmpInfo();
        rtmpInfo.setLiveId(xLiveId);
        rtmpInfo.setLiveUrl(xLiveRtmpUrl);
        EventBus.getDefault().post(rtmpInfo);
    }

    // 修改签名
    public void onFeedback4ModifySignature(boolean status, byte[] content) {
        EventEditSign eventEditSign = new EventEditSign();
        eventEditSign.setIsSuccess(status);
        eventEditSign.setSign(new String(content).trim());
        EventBus.getDefault().post(eventEditSign);
    }

    //修改昵称
    public void onFeedback4ModifyNickName(boolean status, byte[] content) {
        EventEditNick eventEditNick = new EventEditNick();
        eventEditNick.setIsSuccess(status);
        eventEditNick.setNick(new String(content).trim());
        EventBus.getDefault().post(eventEditNick);
    }

    /**
     * Reuses the two-key map shape with the admin index and the dismissed index as strings, posted
     * as 20029.
     */
    public void onNotifyDismissManager2Room(int nAdminIdx, int nBeAdminIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", nAdminIdx + "");
        map.put("roomSecondParam", nBeAdminIdx + "");
        EventBus.getDefault().post(new EventRoomMessage(20029, map));
    }

    /**
     * Unlike the room variant, the lobby outcome is a typed EventDismiss carrying a success flag
     * and an error message.
     */
    public void onNotifyDismissManager2Lobby(boolean status, String errorMsg) {
        EventDismiss eventDismiss = new EventDismiss();
        eventDismiss.setIsSuccess(status);
        eventDismiss.setErrMsg(errorMsg);
        EventBus.getDefault().post(eventDismiss);
    }

    public void onEnterRoomSuccess() {
        LogUtil.d("BaseSocket", "进入房间成功");
        // Both room-entry outcomes share code 20003. Success carries the string "0" and failure
        // carries the error code as text, so receivers tell them apart by that string.
        EventBus.getDefault().post(new EventRoomMessage(20003, "0"));
    }

    public void onEnterRoomFailed(int errorCode) {
        LogUtil.d("BaseSocket", "进入房间失败，返回错误码" + errorCode);
        EventBus.getDefault().post(new EventRoomMessage(20003, errorCode + ""));
    }

    public void onNotifyVideoInfo(byte[] content, int sendContent) {
        // Does not post an event. It replaces the live parameters held by LiveParameterHolder,
        // which other code reads from there.
        LiveParameterHolder.getInstance().setLiveParameter(new LiveParameter(content));
    }

    public void onNotifyChangeMajorMic(int preMajorMicIdex, int majorMicIdex) {
        // Only the new major-mic index is posted; the previous index is not included.
        EventRoomMessage majorMicMessage = new EventRoomMessage(20037, majorMicIdex + "");
        EventBus.getDefault().post(majorMicMessage);
    }

    /**
     * Barrage text is the trimmed payload, with the sender and target indexes attached; it is
     * posted under 20039 like the other marquee-style messages.
     */
    public void onNotifyShotBarrage(int nFromIdx, int nToIdx, byte[] content) {
        String strMsg = new String(content).trim();
        Barrage barrage = new Barrage();
        barrage.setFromIdx(nFromIdx);
        barrage.setToIdx(nToIdx);
        barrage.setContent(strMsg);

        EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
    }

    /**
     * Two-argument form that always posts as 20040 and leaves the gift ID unset.
     */
    public void onNotifySendRedPackage(int userIdx, int packetIndex) {
        EventRedPacket redPacket = new EventRedPacket();
        redPacket.setIdx(userIdx);
        redPacket.setIndex(packetIndex);
        redPacket.setRedPacket(true);
        EventBus.getDefault().post(new EventRoomMessage(20040, redPacket));
    }

    /**
     * Gift ID 41 routes the packet to 20064; any other ID is posted as 20040, the same code as the
     * two-argument overload.
     */
    public void onNotifySendRedPackage(int userIdx, int packetIndex, int id) {
        EventRedPacket redPacket = new EventRedPacket();
        redPacket.setIdx(userIdx);
        redPacket.setIndex(packetIndex);
        redPacket.setRedPacket(true);
        redPacket.setGiftID(id);
        if (id == 41) {
            EventBus.getDefault().post(new EventRoomMessage(20064, redPacket));
        } else {
            EventBus.getDefault().post(new EventRoomMessage(20040, redPacket));
        }
    }

    /**
     * Posts the unpacked amount as a typed EventRedPacketCash rather than a room message.
     */
    public void onNotifyUnpackRedPackage(int cash) {
        EventRedPacketCash redPacketCash = new EventRedPacketCash();
        redPacketCash.setCash(cash);
        EventBus.getDefault().post(redPacketCash);
    }

    /**
     * Decodes the ranking for one red packet. rCount records are spread evenly over sendContent
     * bytes, and each slot is parsed as a KeyBlock capped at KeyBlock.SIZE. For example, 5 ranks
     * in 400 bytes gives 80-byte slots at offsets 0, 80, 160, 240 and 320. When either value is
     * zero or less, an empty ranking is still posted.
     */
    public void onNotifyRedPackageResult(int ownCash, int packetId, int rCount, byte[] resultRank, int sendContent) {
        ArrayList<RedPacketRank> rankList = new ArrayList<>();
        if(sendContent>0 && rCount > 0) {
            int partSize = sendContent / rCount;
            int size = partSize < KeyBlock.SIZE ? partSize : KeyBlock.SIZE;
            byte[] temp = new byte[size];
            for (int i = 0; i < rCount; i++) {
                ByteUtils.copyBytes(resultRank, partSize * i, temp, 0, size);
                KeyBlock keyBlock = new KeyBlock();
                keyBlock.parse(temp);
                RedPacketRank packetRank = new RedPacketRank();
                packetRank.setUserIdx(keyBlock.userIdx);
                packetRank.setCash(keyBlock.cash);
                // The nickname bytes are decoded with the default charset and trimmed, which
                // removes trailing padding.
                packetRank.setNickname(new String(keyBlock.nicknameBytes).trim());
                rankList.add(packetRank);
                temp = new byte[size];
            }
        }

        // The packet ID, the caller's own share and the rank list travel together so that one
        // 30001 event describes the whole result.
        RedPacketRanks packetRanks = new RedPacketRanks();
        packetRanks.setIndex(packetId);
        packetRanks.setOwnCash(ownCash);
        packetRanks.setRanks(rankList);

        EventBus.getDefault().post(new EventRoomMessage(30001, packetRanks));
    }

    //全服消息
    public void onNotifyFullServerMsg(byte[] content, int sendContent) {
        String msg = new String(content).trim();
        // Whole-server text is posted as a plain Barrage under 20039, the same code used for shot
        // barrages, game marquees and upgrade tips.
        Barrage barrage = new Barrage(msg);
        EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
    }

    //全服礼物
    public void onNotifyFullServerGift(byte[] content, int sendContent) {
        // An empty decoded string posts nothing; otherwise Gift parses the text and the result is
        // posted as 20043.
        String msg = TextUtil.bytesToString(content);
        if (TextUtils.isEmpty(msg)) return;
        Gift gift = new Gift(msg);
        EventBus.getDefault().post(new EventRoomMessage(20043, gift));
    }

    //切换明星
    public void onNotifyChangeStar(int nUserIdx) {
        EventBus.getDefault().post(new EventRoomMessage(20045, nUserIdx + ""));
    }

    public void onNotifyUpdateUserExp(byte[] content, int sendContent) {
        // Copies the four decoded fields one by one into an ExperienceInfo so subscribers of 20047
        // get a model object instead of the raw header.
        FourIntHeader fourRecord = new FourIntHeader();
        fourRecord.parse(content);

        ExperienceInfo expInfo = new ExperienceInfo();
        expInfo.setUserIdx(fourRecord.userIdx);
        expInfo.setGradeLevel(fourRecord.gradeLevel);
        expInfo.setCurExp(fourRecord.curExp);
        expInfo.setNextExp(fourRecord.nextExp);

        EventBus.getDefault().post(new EventRoomMessage(20047, expInfo));
    }

    /**
     * Login extras become a typed EventExInfo with grade, experience and head-photo check status.
     * They are not posted as a room message.
     */
    public void onNotifyExtraLoginInfo(byte[] buf, int nLen) {
        ConfigRecord msgHead = new ConfigRecord();
        msgHead.parse(buf);

        EventExInfo expInfo = new EventExInfo();
        expInfo.setGradeLevel(msgHead.gradeLevel);
        expInfo.setCurExp(msgHead.curExp);
        expInfo.setNextExp(msgHead.nextExp);
        expInfo.setnCheckHeadStatus(msgHead.checkHeadStatus);

        EventBus.getDefault().post(expInfo);
    }

    //微信分享结果通知
    public void onNotifyWeiXinShareInfo(byte[] cont, int sendlen) {
        ShareTask shareTask = new ShareTask();
        // Reads four ints at offsets 0, 4, 8 and 12 for shared count, total count, next share time
        // and result.
        int shareCount = ByteUtils.readInt(cont, 0);

        shareTask.setSharedCount(shareCount);
        shareTask.setTotalCount(ByteUtils.readInt(cont, 4));
        shareTask.setNextShareTime(ByteUtils.readInt(cont, 8));
        shareTask.setResult(ByteUtils.readInt(cont, 12));

        // Stores the task in ConnectionManager before posting 30000, so a subscriber that reads
        // the manager during the event already sees it.
        ConnectionManager.getInstance().addShareTask(shareTask);
        EventBus.getDefault().post(new EventRoomMessage(30000, shareTask));
    }

    //房间内活动
    public void onNotifyRoomActive(byte[] content, int sendContent) {
        // The payload is JSON. An empty string or a failed parse returns without posting.
        String roomActive = TextUtil.bytesToString(content);
        if (TextUtils.isEmpty(roomActive)) return;
        ActivityInRoom activity = JsonUtils.fromJsonOrNull(roomActive, ActivityInRoom.class);
        if (activity == null) return;
        EventBus.getDefault().post(new EventRoomMessage(20048, activity));
    }

    //房间广告Scheme
    public void onNotifyRoomADScheme(byte[] content, int sendContent) {
        String sAD = TextUtil.bytesToString(content);
        if (TextUtils.isEmpty(sAD)) return;
        // Wraps the parsed scheme advert in a Chat and posts it under 20013, alongside system
        // messages. Empty or unparsable text posts nothing.
        RoomADScheme roomADScheme = JsonUtils.fromJsonOrNull(sAD, RoomADScheme.class);
        if (roomADScheme == null) return;
        Chat chat = new Chat(roomADScheme);
        EventBus.getDefault().post(new EventRoomMessage(20013, chat));
    }

    //房间广告Html
    public void onNotifyRoomADHtml(byte[] content, int sendContent) {
        String sAD = TextUtil.bytesToString(content);
        if (TextUtils.isEmpty(sAD)) return;
        // Same flow as the scheme advert but parsed as RoomADHtml; both end up as 20013 chat
        // entries.
        RoomADHtml roomADHtml = JsonUtils.fromJsonOrNull(sAD, RoomADHtml.class);
        if (roomADHtml == null) return;
        Chat chat = new Chat(roomADHtml);
        EventBus.getDefault().post(new EventRoomMessage(20013, chat));
    }

    public native int shareLiveSuccess(int result);

    /**
     * 点赞
     */
    public native int like(int genre, int supportNum);

    public native int attentionUser(int userIdx, boolean isAttention);

    //切换房间声音
    public native int changeAudioStatus(boolean isOpen);

    /**
     * The effect identifier arrives as bytes and is posted as trimmed text, next to the user
     * index, in the two-key string map under 20049.
     */
    public void onNotifyEnterRoomEffect(int nUserIdx, byte[] guardSpecialID, int len) {
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", nUserIdx + "");
        map.put("roomSecondParam", new String(guardSpecialID).trim());
        EventBus.getDefault().post(new EventRoomMessage(20049, map));
    }

    public native int changeRoomPWD(int roomId, int oldPwd, int newPwd, int type, int pwdLen);

    public void onNotifyChangeGender(int gender) {
        EventEditSex eventEditSex = new EventEditSex();
        eventEditSex.setGender(gender);
        EventBus.getDefault().post(eventEditSex);
    }

    public void onNotifyLookupRTMPInfo(int nSuperIdx) {
        AnchorSendPushInfo info = new AnchorSendPushInfo();
        info.setSuperIdx(nSuperIdx);
        EventBus.getDefault().post(info);
    }

    /**
     * Only the decoded info text is forwarded; nSuperIdx and the length stay behind.
     */
    public void onNotifyRecvRTMPInfo(int nSuperIdx, byte[] info, int sendContent) {
        SuperGetAnchorPushInfo pushInfo = new SuperGetAnchorPushInfo();
        pushInfo.setReslut(TextUtil.bytesToString(info));
        EventBus.getDefault().post(pushInfo);
    }

    public native int sendRTMPInfo(int xLiveId, byte[] xLiveRtmpUrl);

    public void onNotifyRecvAlterRTMPLine(int xLiveId, byte[] xLiveRtmpUrl, int sendContent) {
        // Carries the line ID, the decoded URL and the raw length into one RecvAlterRtmpInfo
        // event.
        RecvAlterRtmpInfo rtmpInfo = new RecvAlterRtmpInfo(xLiveId, TextUtil.bytesToString(xLiveRtmpUrl), sendContent);
        EventBus.getDefault().post(rtmpInfo);
    }

    public native int requestAlterRTMPLine(int xLiveId, byte[] xLiveRtmpUrl);

    public native int changeGender(int genderInfo);

    //切换直播线路
    public native int changeLiveLine(int xLiveId, byte[] xLiveRtmpUrl);

    public native int changeCDNLine(int nState, int nIsForce);

    public native int changeOnFrontState(boolean bOnFront);

    public native int getRedPackageResult(int xRedPackageId);

    public native int endUnPackRedPackage(int xRedPackageId);

    public native int endUnPackRedPackage(int xRedPackageId, int xMsgSrc);

    public native int sendRedPackage(int xNum, int xGold);

    public native int getTaskWard(int ctlIdx);

    public native int getTaskInfo();


    /**
     * Stores the expiry on AppHolder instead of posting it. The notify flag is set true together
     * with the remaining days and level.
     */
    public void onNotifyVipDeadline(int day, int level) {
        VIPExpired expired = new VIPExpired();
        expired.setLevel(level);
        expired.setDay(day);
        expired.setNotify(true);
        AppHolder.getInstance().setVipExpired(expired);
    }

    public native int sendGooglePushToken(int userIdx, int type, int channelId, byte[] token);

    public native int lookupRTMPInfo(int nSuperIdx);

    public void onRecvReconnect(byte[] buf, int sendContent) {
        // The reconnect toast appears only when AppHolder reports ads enabled; otherwise reconnect
        // notifications are silent.
        if (AppHolder.getInstance().isAdsEnabled()) {
            ToastUtil.showToast(R.string.socket_reconnect_tip);
        }
    }

    public void onNotifyGameLucky(byte[] buf, int len) {
        String mMarquee = new String(buf).trim();
        // Posted as a Barrage built with the flag true; onNotifyUpgradeTip builds the same type
        // with false, and both share code 20039.
        Barrage barrage = new Barrage(mMarquee, true);
        EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
    }

    //VIP过期
    public void onNotifyVipOverdue() {
        VIPExpired expired = new VIPExpired();
        expired.setLevel(0);
        expired.setDay(0);
        expired.setNotify(true);
        AppHolder.getInstance().setVipExpired(expired);
    }

    public void onNotifyTaskReward(int taskID, int taskReward) {
        Reward mReward = new Reward(taskID, taskReward);
        EventBus.getDefault().post(mReward);
    }

    /**
     * Only marks the shared sign-in state as 1 and posts nothing. It requires TaskManager to
     * already hold task data with sign info, since the getters are chained without checks.
     */
    public void onNotifySignSuccess(int lastDayS) {

        TaskManager.getInstance().getTaskData().getSignInfo().setSignState(1);
    }

    public void onNotifyEveryDayTask(int taskID, int taskReward, int sign) {
        TaskManager.getInstance().setSignInfo(taskID, taskReward, sign);
    }

    public void onNotifyUserNormalTaskTitle(int nSrc, byte[] cont, int sendLen) {
        // The title text is decoded, trimmed and stored in TaskManager under the source ID nSrc.
        TaskManager.getInstance().setTaskTitle(nSrc, new String(cont).trim());

    }

    /**
     * Each call adds one decoded task to TaskManager. The full task data is posted only when the
     * decoded task has startTime 100, so tasks delivered across many calls trigger a single
     * refresh on that call.
     */
    public void onNotifyUserNormalTaskInfo(byte[] cont, int sendLen) {
        MyTask.EveryDayTask task = new MyTask.EveryDayTask();
        task.fillBuffer(cont);
        TaskManager.getInstance().addTask(task);

        if (task.startTime == 100) {
            //刷新任务
            EventBus.getDefault().post(TaskManager.getInstance().getTaskData());
        }

    }

    /**
     * Walks every task list in the shared map and marks the first task with a matching id with
     * task_status 1. It then posts EventTaskCanGetReward and returns. An ID not present in any
     * list changes nothing and posts nothing.
     */
    public void onNotifyTaskCompleted(int taskID, int backStatus) {

        for (Map.Entry<String, List<MyTask.EveryDayTask>> entry : TaskManager.getInstance().getTaskData().getTaskMap().entrySet()) {
            for (MyTask.EveryDayTask mTask : entry.getValue()) {
                if (mTask.id == taskID) {
                    mTask.task_status = 1;
                    EventTaskCanGetReward event = new EventTaskCanGetReward();
                    EventBus.getDefault().post(event);
                    return;
                }
            }
        }

    }

    /**
     * The auth flag is true for any non-zero status. Status 0 lets the event decode the whole
     * buffer, and status 1 takes the first 16 bytes as ID card text. Any other status posts the
     * flag without extra data.
     */
    public void onNotifyCertification(int authStatus, int type, byte[] content, int sendContent) {
        EventLoginRealNameAuth realNameAuth = new EventLoginRealNameAuth();
        realNameAuth.setRealNameAuth(authStatus != 0);
        if (authStatus == 0) {
            realNameAuth.fillBuffer(content);
        } else if (authStatus == 1) {
            realNameAuth.setIdCard(new String(content, 0, 16).trim());
        }
        EventBus.getDefault().post(realNameAuth);
    }

    public native int interceptHotGift(int giftId, int giftFlag, int anchorIdx, int toggle);

    public void onNotifySendBroadcastLimit(byte[] cont, int sendLen) {
        String mMarquee = new String(cont).trim();
        // The JSON result is posted under 20079 whether or not parsing produced an object, so
        // subscribers may receive null.
        BarrageLimit mLimit = JsonUtils.fromJsonOrNull(mMarquee, BarrageLimit.class);
        EventBus.getDefault().post(new EventRoomMessage(20079, mLimit));
    }

    public void onNotifyGiftRain(byte[] buf, int sendLen) {
        // GiftRain decodes its own fields from the buffer, and the event carries that object under
        // 20078.
        GiftRain giftRain = new GiftRain();
        giftRain.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(20078, giftRain));
    }

    public native int inviteUpPhone(int userIdx, int revenueFromMyChannel, int type, int liveId, byte[] streamKey);

    public native int replyUpPhone(int fromIdx, int type, int result, int liveId, byte[] streamKey);

    public native int kickOutPhone(int nIdx);

    public native int downPhone();

    public native int shotBarrage(int toIdx, byte[] shotContent);

    /**
     * Shows a toast when the reported heartbeat interval exceeds the configured speed number. For
     * example, with speed 5 an interval of 8 shows it and an interval of 5 does not. A missing
     * config or a speed number of 0 or less disables the check.
     */
    public void onRecvHeartTime(int nInterval) {

        AppConfig tempAppConfig = AppConfigManager.getInstance().getAppConfig();
        int appNum = tempAppConfig != null ? tempAppConfig.getSpeedNum() : 0;

        if (tempAppConfig != null && appNum > 0) {

            if (nInterval > appNum) {
                ToastUtil.showToast(R.string.heartbeat_tip);
            }
        }

    }

    /**
     * Maps the arguments in order: nStarIdx becomes the previous anchor ID, nSenderIdx the next
     * anchor ID, and nRoomStar the user index.
     */
    public void onNotifyUserEnterLiveRoom(int nStarIdx, int nSenderIdx, int nRoomStar) {

        UserEnterInfo tempUserEnterinfo = new UserEnterInfo();
        tempUserEnterinfo.setPreviousAnchorId(nStarIdx);
        tempUserEnterinfo.setNextAnchorId(nSenderIdx);
        tempUserEnterinfo.setUserIdx(nRoomStar);

        EventBus.getDefault().post(new EventRoomMessage(20038, tempUserEnterinfo));
    }

    /**
     * The first 4 bytes hold the record count and the rest holds equal LargeHeader slots. For
     * example, sendContent 404 with count 2 gives listSize 400 and 200-byte slots. A payload of 4
     * bytes or fewer leaves the count at 0, so an empty list is still posted as 20028.
     */
    public void onNotifyFirstCreateRoom(byte[] content, int sendContent) {
        List<RoomUser> roomUserList = new ArrayList<>();
        int listSize = sendContent - 4;
        int count = listSize > 0 ? ByteUtils.readInt(content, 0) : 0;
        if (count > 0 && count <= listSize) {
            byte[] listBytes = new byte[listSize];
            // Copies the list part into its own array so slot offsets start at 0 rather than 4.
            ByteUtils.copyBytes(content, 4, listBytes, 0, listSize);
            int oneSize = listSize / count;
            byte[] temp = new byte[oneSize];
            for (int i = 0; i < count; i++) {
                ByteUtils.copyBytes(listBytes, oneSize * i, temp, 0, oneSize);
                LargeHeader largeHeader = new LargeHeader();
                largeHeader.parse(temp);
                roomUserList.add(new RoomUser(largeHeader));
                temp = new byte[oneSize];
            }
        }
        EventBus.getDefault().post(new EventRoomMessage(20028, roomUserList));
    }

    public void onNotifyUserEnterLiveRoomEx(byte[] buf, int sendlen) {

        // Dropped entirely unless AppHolder has notifications enabled; nothing is decoded in that
        // case.
        if (!AppHolder.getInstance().isNotifyEnabled()) return;

        Boost mBoost = new Boost();
        mBoost.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(20053, mBoost));

    }

    public void onNotifyAccountFreezed(int nSrc) {

        EventBus.getDefault().post(new EventAccountFreezed(nSrc));
    }

    public void onNotifyRecvFirework(byte[] buf, int sendlen) {

        Firework mInfo = new Firework();
        mInfo.fillBuffer(buf);
        // The firework notices use codes 40000 to 40003: 40003 here, 40002 for the broadcast,
        // 40000 for the wormhole, and 40001 for its fade, which carries no payload.
        EventBus.getDefault().post(new EventRoomMessage(40003, mInfo));
    }

    public void onNotifyRecvFireworkBroadcast(byte[] buf, int sendlen) {

        FireworkFirecracker mInfo = new FireworkFirecracker();
        mInfo.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(40002, mInfo));
    }

    public void onNotifyRecvFireworkWormhole(byte[] buf, int sendlen) {
        FireworkTransfer mInfo = new FireworkTransfer();
        mInfo.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(40000, mInfo));
    }

    public void onNotifyFadeFireworkWormhole() {
        EventBus.getDefault().post(new EventRoomMessage(40001, null));
    }

    public native int sendFirework(int nFireworkID, int nCount, int nUserIdx);

    /**
     * 请求关闭游戏
     *
     * @param gameId
     */
    public native int sendCloseRoulette(int gameId);

    public native int sendRoulette(String gameId, String betData, int betAmount, float multiple);

    public void onNotifyStarLiveInfo(int cntLike, int cntVisit) {

    }

    public void onRecvRouletteData(byte[] buf, int sendlen) {
        // LuckyTableSocketInfo decodes the buffer itself; the length is not passed to it.
        EventBus.getDefault().post(new EventRoomMessage(20712, new LuckyTableSocketInfo(buf)));
    }

    public void onRecvRouletteClose(byte[] buf, int sendlen) {

    }

    public native int getStarLiveInfo(int lookupIdx);

    public void onNotifyStarRoomNotice(byte[] content, int sendContent) {

    }

    public void onSuperEnterRoomResult(byte[] content, int sendContent) {

    }

    public native int changeNotifyLiveStatus(boolean close);

    //超管进入对应房间
    public native int superEnterRoom(int nOverlordIdx, int nRoomIdx);

    public void onNotifyUpdateStarNotice(byte[] buf, int sendlen) {

    }

    public native int setStarRoomNotice(int imageId, int imageType, double x, double y, double width, double height, double rotation, byte[] text);

    public native int verifyLockRoomPassport(int anchorIdx, int watchAnchorIdx, int password, int couponId);

    public native int updateStarRoomNotice(int imageId, double x, double y, double width, double height, double rotation);

    public void onNotifyStarRoomPWDChanged(int result, int lockType) {
        // Only logs the lock type; no event is posted for this change.
        LogUtil.i("zhangsan", "开播成功" + lockType);
    }

    public native int changeLockRoomRtmp(int xLiveId, byte[] xLiveRtmpUrl);

    public void onNotifyPrepareChangeVideoLine(byte[] rtmpUrl, int xLiveID) {
    }

    public void onNotifyReadyChangeVideoLine(byte[] rtmpUrl, int xLiveID) {
    }

    //进入语音聊天
    public native int enterVoiceTab(int voiceID);

    public void onNotifyBlockUser() {
        // Posts code 10021 with no payload, so subscribers react to the code alone.
        EventBus.getDefault().post(new EventRoomMessage(10021, null));
    }

    /**
     * Uses an Integer-valued map instead of the string map: the audio ID, then 1 for playing or 0
     * for stopped.
     */
    public void onNotifyAudioStatusChanged(int audioID, boolean xIsPlayAudio) {

        Map<String, Integer> mMap = new HashMap<>();
        mMap.put("roomFirstParam", audioID);
        mMap.put("roomSecondParam", xIsPlayAudio ? 1 : 0);
        EventBus.getDefault().post(new EventRoomMessage(20030, mMap));
    }

    public void onNotifyAttentionPreside(int nUserIdx, int nAttention) {
        Map<String, Integer> mMap = new HashMap<>();
        mMap.put("roomFirstParam", nUserIdx);
        mMap.put("roomSecondParam", nAttention);
        EventBus.getDefault().post(new EventRoomMessage(20035, mMap));
    }

    /**
     * Food count is a long, so it goes through the string map rather than the Integer one; both
     * values become text under 20032.
     */
    public void onNotifyPresideFoodChanged(int nFoodLv, long nFoodCount) {
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", nFoodLv + "");
        map.put("roomSecondParam", nFoodCount + "");
        EventBus.getDefault().post(new EventRoomMessage(20032, map));
    }

    public void onNotifyPresideBabyChanged(int nBabyLv, int nBabyCount) {
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", nBabyLv + "");
        map.put("roomSecondParam", nBabyCount + "");
        EventBus.getDefault().post(new EventRoomMessage(20033, map));
    }

    public void onNotifyStarHotRank(byte[] buf, int sendlen) {
        HotRank mLuck = new HotRank();
        mLuck.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(40010, mLuck));
    }

    /**
     * Decodes exactly like onNotifyStarHotRank and posts under the same code 40010.
     */
    public void onNotifyCancelStarHotRank(byte[] buf, int sendlen) {
        HotRank mLuck = new HotRank();
        mLuck.fillBuffer(buf);
        EventBus.getDefault().post(new EventRoomMessage(40010, mLuck));
    }

    /**
     * Posts the decoded FollowedUpPhone itself as a typed event.
     */
    public void onNotifyFollowedStarUpPhone(byte[] buf, int sendlen) {
        FollowedUpPhone mInfo = new FollowedUpPhone();
        mInfo.fillBuffer(buf);
        EventBus.getDefault().post(mInfo);
    }

    /**
     * Splits the buffer into storeNum equal slots. A slot whose copy fails is skipped, so the list
     * can be shorter than storeNum. The manager's list is replaced on every call, with an empty
     * list when the count is invalid.
     */
    public void onNotifyWeekStars(int storeNum, byte[] buf, int sendlen) {

        List<WeekStar> mWeekStarList = new ArrayList<>();

        if (storeNum > 0 && storeNum <= sendlen) {
            int oneSize = sendlen / storeNum;

            for (int i = 0; i < storeNum; i++) {
                byte[] temp = new byte[oneSize];

                if (ByteUtils.copyBytes(buf, oneSize * i, temp, 0, oneSize)) {
                    WeekStar mWeekStar = new WeekStar();
                    mWeekStar.fillBuffer(temp);
                    mWeekStarList.add(mWeekStar);
                }
            }
        }
        WeekStarManager.getInstance().setWeekStars(mWeekStarList);
    }

    /**
     * Writes both indexes onto the current session user without posting; a user must be present in
     * UserSession.
     */
    public void onNotifyChangeIDx(int oldIdx, int newIdx) {
        User mUser = UserSession.getInstance().getUser();
        mUser.setNewIdx(newIdx);
        mUser.setOldIdx(oldIdx);
    }


    public void onNotifyLiveChangeLine(byte[] buf, int slen) {
        LiveChange mChange = new LiveChange(buf);
        EventBus.getDefault().post(new EventRoomMessage(40013, mChange));
    }

    public void onNotifyLuckyWinAnimation(byte[] buf, int slen) {
        WinBigPrize mBig = new WinBigPrize(buf);
        EventBus.getDefault().post(new EventRoomMessage(40014, mBig));
    }

    public native int sendEndLiveRemainTime(int userIdx, int seconds);

    public native int sendTimeRedPkgForFinish();

    /**
     * modle is the number of message records. A count of zero or less, or more than the byte
     * length, returns before anything is built. For example, 4 messages in 320 bytes gives 80-byte
     * slots at offsets 0, 80, 160 and 240.
     */
    public void onNotifySysModuleMsg(int modle, byte[] buf, int slen) {
        if (modle <= 0 || modle > slen) return;
        int size = slen / modle;
        List<MessageInfo> messageList = new ArrayList<>();
        for (int i = 0; i < modle; i++) {
            byte[] temp = new byte[size];

            if (ByteUtils.copyBytes(buf, size * i, temp, 0, size)) {

                MessageInfo info = new MessageInfo(temp);
                messageList.add(info);
            }
        }
        // When every copy failed, nothing is saved and no red dot is posted.
        if (messageList.size() == 0) return;

        // Messages are written to the database before RedDot(0) is posted, so a subscriber that
        // reloads from storage finds them.
        AppDatabase.getInstance(AppHolder.getInstance()).saveSystemMessages(messageList);

        EventBus.getDefault().post(new RedDot(0));
    }

    public void onNotifyMiaoPaiMsg(byte[] buf, int sendLen) {

        ByteUtils.readInt(buf, 0);
        //用户未看的喵拍视频数
        int notViewMvNum = ByteUtils.readInt(buf, 4);

        // The posted value is the unviewed count plus one. For example, 3 unviewed videos give
        // RedDot(4).
        RedDot dot = new RedDot(notViewMvNum + 1);
        EventBus.getDefault().post(dot);

    }

    public void onNotifyStarExtraInfo(byte[] buf, int slen) {


        // StarAnchor decodes the raw buffer and is posted as a typed event rather than a room
        // message.
        StarAnchor star = new StarAnchor(buf);
        EventBus.getDefault().post(star);

    }

    public void onNotifyRoomNotice(byte[] buf, int slen) {
        String temp = TextUtil.bytesToString(buf);
        if (TextUtils.isEmpty(temp)) return;
        // The notice is JSON. An empty string or a failed parse returns without posting; otherwise
        // it goes out as 40015.
        RoomNotice notice = JsonUtils.fromJsonOrNull(temp, RoomNotice.class);
        if (notice == null) return;
        EventBus.getDefault().post(new EventRoomMessage(40015, notice));
    }

    public void onNotifySystemMarquee(byte[] buf, int slen) {
        String temp = TextUtil.bytesToString(buf);
        if (TextUtils.isEmpty(temp)) return;
        // The marquee is plain text, not JSON. It is wrapped in a RoomNotice with only the content
        // set and posted as 20702.
        RoomNotice notice = new RoomNotice();
        notice.setContent(temp);
        EventBus.getDefault().post(new EventRoomMessage(20702, notice));
    }

    public void onNotifySpecialGift(byte[] buf, int slen) {
        SpecialGift gift = new SpecialGift(buf);
        EventBus.getDefault().post(new EventRoomMessage(20703, gift));
    }

    public native int followHotGift(int giftId, int giftFlag, int anchorIdx, int toggle);

    public void onNotifyFireworkSuccessed(int toIdx, int sendFireworkId, int sendCount) {

    }

    public void onNotifyBlockChat(int result, int xDay) {
    }

    public void onNotifyRoomGameID(byte[] buf, int slen) {

        // Same decode and code 20096 as the 20096 branch of onDefaultMessage.
        RoomGame mGame = new RoomGame(buf);
        EventBus.getDefault().post(new EventRoomMessage(20096, mGame));
    }

    /**
     * Text requests take raw bytes, so the caller chooses the encoding before calling.
     */
    public native int modifyNickName(byte[] cont);

    public native int modifySignature(byte[] cont);

    public native int getFireworkReward(int fireworkIndex, byte[] key);

    public native int chat(int toIdx, int isPrivate, byte[] content);

    public native int sendFullServerMsg(byte[] textString);

    public native int sendWormhole(byte[] textString);

    public native int sendGift(int toIdx, int giftId, int count, int giftType);

    public native int dismissManager(int userIdx, int roomId);

    public native int changeMajorMic(int fromIdx, int micUserIdx);

    public native int pauseLive();

    public native int resumeLive();


    public native int travelWormhole(int wormholeId);

    public native int openRoomByGift(int anchorIdx, int giftId, int giftCount, int giftType);

    public native int unpackRedPackage(int xRedPackageId, int xRoomId);

    public native int kickOutUser(int userIdx, int minutes);

    public void onNotifyShareLive(byte[] buf, int sendLen) {
        // Reads two ints at offsets 0 and 4 and sends them as strings in the two-key map under
        // 20052.
        int nUserIdx = ByteUtils.readInt(buf, 0);
        int meetingActive = ByteUtils.readInt(buf, 4);
        Map<String, String> map = new HashMap<>();
        map.put("roomFirstParam", nUserIdx + "");
        map.put("roomSecondParam", meetingActive + "");
        EventBus.getDefault().post(new EventRoomMessage(20052, map));
    }

    public void onNotifyEnterRoomPWDError() {
        // Code 20063 carries no payload.
        EventBus.getDefault().post(new EventRoomMessage(20063, null));
    }

    public void onNotifyUpgradeTip(byte[] buf, int sen) {
        String mMarquee = new String(buf).trim();
        Barrage barrage = new Barrage(mMarquee, false);
        EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
    }

    public void onNotifyUpdateHeadPhoto(int nAdminIdx, int nAnchorIdx, byte[] dump, int length) {
        LogUtil.d("BaseSocket", "头像审核结果===" + nAnchorIdx);
        EventChangeProfile mEdit = new EventChangeProfile();
        // The event fills itself from the anchor index and the raw dump; the admin index and
        // length are only logged or ignored.
        mEdit.fillBuffer(nAnchorIdx, dump);
        EventBus.getDefault().post(mEdit);
    }

    public native int showEnterLiveRoom(int previousAnchorIdx, int anchorIdx, int userIdx, int position);

    /**
     * Pause and resume share code 20031 and differ only in the second map value: 1 for paused, 0
     * for resumed.
     */
    public void onNotifyPauseLive(int anchorIdx) {

        Map<String, Integer> mMap = new HashMap<>();
        mMap.put("roomFirstParam", anchorIdx);
        mMap.put("roomSecondParam", 1);
        EventBus.getDefault().post(new EventRoomMessage(20031, mMap));
    }

    public void onNotifyResumeLive(int anchorIdx) {

        Map<String, Integer> mMap = new HashMap<>();
        mMap.put("roomFirstParam", anchorIdx);
        mMap.put("roomSecondParam", 0);
        EventBus.getDefault().post(new EventRoomMessage(20031, mMap));

    }

    // Messages without a dedicated callback, dispatched by message type
    public void onDefaultMessage(int msgType, byte[] content, int sendContent) {
        // Types not listed fall to default and are ignored. Some types are reposted under their
        // own code, and others are translated to a different room code.
        switch (msgType) {
            case 10030:
                ByteUtils.readInt(content, 0);
                break;
            case 10035: {
                int unReadCount = ByteUtils.readInt(content, 0);
                // Stores the unread private-message count from the first int in SharedPrefs under
                // unReadPMCountFromServer; nothing is posted.
                SharedPrefs.putInt(AppHolder.getInstance(), "unReadPMCountFromServer", unReadCount);
                break;
            }
            case 20062: {
                ChangePwd changePwd = new ChangePwd(content);
                // The password-change notice is posted only when it concerns the logged-in user.
                if (changePwd.getnUseridx() == UserSession.getInstance().getUser().getIdx()) {
                    EventBus.getDefault().post(new EventRoomMessage(20062, changePwd));
                }
                break;
            }
            case 20096: {
                RoomGame roomGame = new RoomGame(content);
                EventBus.getDefault().post(new EventRoomMessage(20096, roomGame));
                break;
            }
            case 20101: {
                // A gift arriving under 20101 is decoded through GiftPacket and posted as 20009,
                // the same code as onNotifyUserRecvGift, so subscribers handle both paths alike.
                GiftPacket giftPacket = new GiftPacket();
                giftPacket.parse(content);
                Gift gift = new Gift(giftPacket);
                EventBus.getDefault().post(new EventRoomMessage(20009, gift));
                break;
            }
            case 20412: {
                WatchVJTask watchVJTask = new WatchVJTask(content);
                EventBus.getDefault().post(new EventRoomMessage(20412, watchVJTask));
                break;
            }
            // Each of these four types carries a single int at offset 0, reposted under a new
            // code: 20503 becomes 40030, 20504 becomes 40031, 20507 becomes 40032 and 20508
            // becomes 40033.
            case 20503:
                EventBus.getDefault().post(new EventRoomMessage(40030, ByteUtils.readInt(content, 0)));
                break;
            case 20504:
                EventBus.getDefault().post(new EventRoomMessage(40031, ByteUtils.readInt(content, 0)));
                break;
            case 20506: {
                Barrage barrage = new Barrage(content, 1);
                // Mode 1 decodes a follow-win barrage. If none results, the method returns without
                // posting.
                if (barrage.getFollowWinBarrage() == null) return;
                EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
                break;
            }
            case 20507:
                EventBus.getDefault().post(new EventRoomMessage(40032, ByteUtils.readInt(content, 0)));
                break;
            case 20508:
                EventBus.getDefault().post(new EventRoomMessage(40033, ByteUtils.readInt(content, 0)));
                break;
            case 20510: {
                Barrage barrage = new Barrage(content, 2);
                // Mode 2 decodes an intercept-win barrage. As with mode 1, a missing result posts
                // nothing.
                if (barrage.getInterceptWinBarrage() == null) return;
                EventBus.getDefault().post(new EventRoomMessage(20039, barrage));
                break;
            }
            case 20513: {
                // Reads sendContent bytes as a string. The literal text "null" means no list and
                // posts nothing; anything else is parsed as a JSON array of PMFromSystem.
                String json = ByteUtils.readString(content, 0, sendContent);
                if (!"null".equals(json)) {
                    ArrayList pmList = JsonUtils.fromJsonList(json, PMFromSystem[].class);
                    EventBus.getDefault().post(new EventRoomMessage(20513, pmList));
                }
                break;
            }
            case 20518: {
                LockRoomInfo lockRoomInfo = new LockRoomInfo(content);
                int starIdx = lockRoomInfo.getStarIdx();
                // 20518 goes out only when the lock belongs to the anchor that AppHolder currently
                // holds and the logged-in user is not that anchor. 20515 is posted for every lock
                // update regardless.
                if (starIdx == AppHolder.getInstance().getAnchor().getUserIdx()
                        && UserSession.getInstance().getUser().getIdx() != starIdx) {
                    EventBus.getDefault().post(new EventRoomMessage(20518, lockRoomInfo));
                }
                EventBus.getDefault().post(new EventRoomMessage(20515, lockRoomInfo));
                break;
            }
            case 20520: {
                EndLiveTimeInfo endLiveTimeInfo = new EndLiveTimeInfo(content);
                EventBus.getDefault().post(new EventRoomMessage(20520, endLiveTimeInfo));
                break;
            }
            case 20711: {
                LockRoomInfo lockRoomInfo = new LockRoomInfo(content);
                EventBus.getDefault().post(new EventRoomMessage(20711, lockRoomInfo));
                // Every 20711 notice is also reposted as 20515, so the common lock subscribers see
                // both kinds of update.
                EventBus.getDefault().post(new EventRoomMessage(20515, lockRoomInfo));
                break;
            }
            case 20715: {
                String text = new String(content);
                // Keeps the text up to and including the word "failed". If the word is absent,
                // indexOf returns -1 and the cut becomes substring(0, 5).
                String serverInfo = text.substring(0, text.indexOf("failed") + 6);
                EventConnectFailLog failLog = new EventConnectFailLog();
                failLog.setServerInfo(serverInfo);
                EventBus.getDefault().post(failLog);
                break;
            }
            default:
                break;
        }
    }
}
