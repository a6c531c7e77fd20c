package com.zalveren.miaolive.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.zalveren.miaolive.host.server.ServerState.Account;
import com.zalveren.miaolive.host.server.ServerState.Room;
import com.zalveren.miaolive.host.server.ServerState.Session;

import static com.zalveren.miaolive.host.server.ServerState.call;

/**
 * The room server behind the native socket library, as StandInServer serves it under /socket/
 * (the protocol is described there). Each native command of net.BaseSocket is one case of
 * dispatch, named as the command in lower case; it changes the state and queues upcalls (BaseSocket's on* methods, with
 * their byte[] payloads laid out little-endian as BaseSocket, SocketPackets and the model classes
 * read them) for the sessions concerned. The caller's own upcalls go back in the command's answer,
 * everyone else's wait for their next poll.
 *
 * <p>Host events (POST /host/<event> with JSON, or the public methods of the same name) make the
 * things happen that no command of this app causes: say (another user chats in a room), pm (a
 * private message), notice (a system line in rooms), sysmsg (a message for the messages screen),
 * vip (a VIP expiry notice), gift (someone else sends a gift), live (a seeded anchor starts or
 * ends a live), ban (the account is blocked), status (maintenance on the status page), version
 * (a newer app version is published), elsewhere (the account logs in on another device), follow
 * (another user follows someone), manager (an anchor makes a user a manager of their room), wheel
 * (a seeded anchor turns the lucky wheel), invite (an anchor invites a user to its mic).
 */
public class SocketEndpoint {

    /** A login type other than 0, whose password is sent as it is (LoginManager.loginWithOptions). */
    private static final int LOGIN_TYPE_APP = 10;

    private final ServerState state;

    SocketEndpoint(ServerState state) {
        this.state = state;
    }

    // ================================================================ protocol

    /** One command of a connection; the answer lists the upcalls for that connection. */
    public JsonObject handle(String command, JsonObject body) {
        command = command.toLowerCase(Locale.ROOT);
        String conn = body.has("conn") ? body.get("conn").getAsString() : "";
        JsonArray args = body.has("args") ? body.getAsJsonArray("args") : new JsonArray();
        Session s;
        synchronized (state) {
            s = state.sessions.get(conn);
            if (s == null) {
                s = new Session();
                s.conn = conn;
                state.sessions.put(conn, s);
            }
        }
        JsonObject answer = new JsonObject();
        if ("poll".equals(command)) {
            answer.add("calls", state.drain(s, body.has("wait") ? body.get("wait").getAsLong() : 1000));
        } else {
            synchronized (state) {
                dispatch(command, s, new Args(args));
                // Drained under the same lock, so a waiting poll cannot take the command's own upcalls.
                answer.add("calls", state.drain(s, 0));
            }
        }
        synchronized (state) {
            answer.addProperty("token", s.token == null ? "" : s.token);
            answer.addProperty("webToken", s.webToken == null ? "" : s.webToken);
        }
        return answer;
    }

    /** The arguments of a command, as the shadow sent them (byte[] as text). */
    static final class Args {
        final JsonArray values;

        Args(JsonArray values) {
            this.values = values;
        }

        int i(int n) {
            return n < values.size() ? (int) values.get(n).getAsDouble() : 0;
        }

        double d(int n) {
            return n < values.size() ? values.get(n).getAsDouble() : 0;
        }

        boolean b(int n) {
            return n < values.size() && values.get(n).getAsBoolean();
        }

        String s(int n) {
            return n < values.size() && !values.get(n).isJsonNull() ? values.get(n).getAsString().trim() : "";
        }
    }

    private void dispatch(String command, Session s, Args a) {
        Account me = s.token == null ? null : state.account(s.idx);
        switch (command) {
            case "setappinfo":
                s.appVersion = a.s(0);
                s.deviceId = a.s(1);
                s.model = a.s(2);
                return;
            case "login":
                login(s, a.s(0), a.s(1), a.i(2));
                return;
            default:
                break;
        }
        if (me == null) {
            // Not logged in: the room server answers nothing but a login.
            return;
        }
        Room room = s.roomId == 0 ? null : state.roomById(s.roomId);
        switch (command) {
            // ---------------------------------------------------------------- lobby
            case "exitlogin":
                leaveRoom(s, me);
                s.token = null;
                s.webToken = null;
                s.idx = 0;
                break;
            case "loginapptype":
                me.channel = a.i(1);
                break;
            case "setpushtoken":
                me.pushToken = a.s(0);
                break;
            case "sendgooglepushtoken":
                me.pushToken = a.s(3);
                break;
            case "setuserposition":
                me.lon = a.d(0);
                me.lat = a.d(1);
                break;
            case "updatecash4charge":
                state.push(s, call("onCashChanged", me.cash));
                break;
            case "usersign":
                userSign(s, me);
                break;
            case "gettaskinfo":
                taskInfo(s, me);
                break;
            case "gettaskward":
                taskReward(s, me, a.i(0));
                break;
            case "getpmcount": {
                int count = 0;
                for (ServerState.PrivateMessage pm : state.privateMessages) {
                    if (pm.to == me.idx && pm.id > a.i(0) && !pm.delivered) {
                        count++;
                    }
                }
                state.push(s, call("onDefaultMessage", 10035, intBytes(count), 4));
                break;
            }
            case "getpmcontent": {
                JsonArray list = new JsonArray();
                for (ServerState.PrivateMessage pm : state.privateMessages) {
                    if (pm.to == me.idx && pm.id > a.i(0) && !pm.delivered) {
                        JsonObject o = new JsonObject();
                        o.addProperty("msgId", pm.id);
                        o.addProperty("content", pm.from == 0 ? pm.text : state.account(pm.from).nickname + ": " + pm.text);
                        o.addProperty("fromIdx", pm.from);
                        o.addProperty("time", pm.time);
                        list.add(o);
                    }
                }
                byte[] json = utf8(list.toString());
                state.push(s, call("onDefaultMessage", 20513, json, json.length));
                break;
            }
            case "updateheadphoto": {
                me.photo = state.rebase(a.s(0));
                me.bigPic = me.photo;
                byte[] url = utf8(me.photo);
                state.push(s, call("onNotifyUpdateHeadPhoto", 0, 0, url, url.length));
                break;
            }
            case "modifynickname": {
                String nick = a.s(0);
                if (nick.isEmpty() || utf8(nick).length > 63) {
                    state.push(s, call("onFeedback4ModifyNickName", false, utf8("A nickname is 1 to 20 characters")));
                } else if (nickTaken(nick, me.idx)) {
                    state.push(s, call("onFeedback4ModifyNickName", false, utf8("This nickname is already taken")));
                } else {
                    me.nickname = nick;
                    state.push(s, call("onFeedback4ModifyNickName", true, utf8(nick)));
                }
                break;
            }
            case "modifysignature": {
                String sign = a.s(0);
                if (sign.codePointCount(0, sign.length()) > 30) {
                    state.push(s, call("onFeedback4ModifySignature", false, utf8("A signature is at most 30 characters")));
                } else {
                    me.sign = sign;
                    state.push(s, call("onFeedback4ModifySignature", true, utf8(sign)));
                }
                break;
            }
            case "changegender":
                me.sex = a.i(0) == 1 ? 1 : 0;
                state.push(s, call("onNotifyChangeGender", me.sex));
                break;
            case "changenotifylivestatus":
                // The argument is the switch "notify me when hosts go live" (SettingActivity), not its inverse.
                me.notifyLive = a.b(0);
                state.push(s, call("onSetNotifyLiveStatus", me.notifyLive));
                break;
            case "getallowlivelevel":
            case "setnetoperator":
            case "changeonfrontstate":
            case "entervoicetab":
            case "lookupserverip":
                break;
            case "changecdnline": {
                // A super admin moves an anchor's viewers to another CDN line (2 and up).
                Room target = state.roomsByAnchor.get(a.i(0));
                if (me.led >= 100 && target != null) {
                    target.cdnLine = a.i(1);
                }
                break;
            }
            case "changelockroomrtmp": {
                // A locked room's host pushes under a new stream key.
                Room own = state.roomsByAnchor.get(me.idx);
                if (own != null && own.live && !a.s(1).isEmpty()) {
                    own.streamKey = a.s(1);
                }
                break;
            }

            // ---------------------------------------------------------------- entering and leaving rooms
            case "enterroom":
            case "superenterroom":
                enterRoom(s, me, a.i(0), "superenterroom".equals(command));
                break;
            case "exitroom":
                leaveRoom(s, me);
                break;
            case "showenterliveroom":
                if (room != null) {
                    state.pushRoom(room, call("onNotifyUserEnterLiveRoom", a.i(0), a.i(1), me.idx), me.idx);
                }
                break;
            case "travelwormhole": {
                Room target = state.roomById(a.i(0));
                if (target != null && target.live) {
                    enterRoom(s, me, target.roomId, false);
                }
                break;
            }

            // ---------------------------------------------------------------- chat
            case "chat":
                chat(s, me, room, a.i(0), a.i(1) == 1, a.s(2));
                break;
            case "shotbarrage":
                if (room != null && pay(s, me, price(1))) {
                    state.pushRoom(room, call("onNotifyShotBarrage", me.idx, a.i(0), utf8(a.s(1))), -1);
                }
                break;
            case "sendfullservermsg":
                if (pay(s, me, price(4))) {
                    state.pushAll(call("onNotifyFullServerMsg", barrage(2, me, room, a.s(0)), 0));
                }
                break;
            case "sendwormhole":
                if (room != null && pay(s, me, price(6))) {
                    state.pushAll(call("onNotifyFullServerMsg", barrage(3, me, room, a.s(0)), 0));
                }
                break;
            case "like":
                if (room != null) {
                    room.likes += Math.max(0, a.i(1));
                    state.pushRoom(room, call("onLike", ints(me.idx, a.i(0), a.i(1)), 12), -1);
                }
                break;
            case "attentionuser":
                if (room != null && a.i(0) == room.anchorIdx) {
                    state.pushRoom(room, call("onNotifyAttentionPreside", me.idx, a.b(1) ? 1 : 0), -1);
                }
                break;
            case "sharelivesuccess":
                if (room != null) {
                    room.visits++;
                    state.pushRoom(room, call("onNotifyShareLive", ints(me.idx, 1), 8), -1);
                    state.progress(me, "share");
                }
                break;

            // ---------------------------------------------------------------- gifts, red packets, fireworks
            case "sendgift":
                sendGift(s, me, room, a.i(0), a.i(1), a.i(2));
                break;
            case "followhotgift":
            case "intercepthotgift": {
                JsonObject gift = state.gift(a.i(1));
                if (room != null && gift != null && pay(s, me, gift.get("price").getAsLong())) {
                    boolean follow = "followhotgift".equals(command);
                    state.push(s, call("onDefaultMessage", follow ? 20503 : 20504, intBytes(a.i(1)), 4));
                    JsonObject win = barrageJson(follow ? 8 : 9, me, room,
                            me.nickname + (follow ? " followed " : " intercepted ") + gift.get("name").getAsString());
                    byte[] text = utf8(win.toString());
                    state.pushRoom(room, call("onDefaultMessage", follow ? 20506 : 20510, text, text.length), -1);
                }
                break;
            }
            case "sendredpackage":
                sendRedPacket(s, me, room, a.i(0), a.i(1));
                break;
            case "unpackredpackage": {
                ServerState.RedPacket p = state.redPackets.get(a.i(0));
                int got = 0;
                if (p != null && !p.grabbed.containsKey(me.idx) && p.remaining > 0) {
                    int left = p.num - p.grabbed.size();
                    got = left <= 1 ? p.remaining : Math.max(1, state.randomInt(Math.max(1, 2 * p.remaining / left)));
                    got = Math.min(got, p.remaining);
                    p.remaining -= got;
                    p.grabbed.put(me.idx, got);
                    me.cash += got;
                    state.push(s, call("onCashChanged", me.cash));
                }
                state.push(s, call("onNotifyUnpackRedPackage", got));
                break;
            }
            case "endunpackredpackage":
            case "getredpackageresult": {
                ServerState.RedPacket p = state.redPackets.get(a.i(0));
                if (p != null) {
                    Packet ranks = new Packet(72 * p.grabbed.size());
                    for (Map.Entry<Integer, Integer> e : p.grabbed.entrySet()) {
                        ranks.i(e.getKey()).s(state.account(e.getKey()).nickname, 64).i(e.getValue());
                    }
                    Integer own = p.grabbed.get(me.idx);
                    state.push(s, call("onNotifyRedPackageResult", own == null ? 0 : own, p.id, p.grabbed.size(),
                            ranks.bytes(), 72 * p.grabbed.size()));
                }
                break;
            }
            case "sendfirework":
                sendFirework(s, me, room);
                break;
            case "getfireworkreward": {
                // The key the app sends: its firework's place, sender and room (TopLayerClickFragment).
                int[] firework = room == null ? null : room.fireworks.get(a.i(0));
                if (firework != null && a.s(1).equals(ServerState.md5(String.format(Locale.ENGLISH,
                        "P:%dU:%dR:%d<FIREWORK_SALT>", firework[0], firework[1], room.roomId)))
                        && room.fireworkClaims.add(a.i(0) + ":" + me.idx)) {
                    int reward = 1 + state.randomInt(5);
                    me.cash += reward;
                    // A system line naming the fireworks plays the coin's flight (TopLayerFragment).
                    state.push(s, call("onNotifySystemMsg", 1, utf8("You got " + reward + " coins from the fireworks"), 0));
                    state.push(s, call("onCashChanged", me.cash));
                }
                break;
            }
            case "sendroulette":
                if (room != null) {
                    roulette(room, a.s(0), a.s(1), a.i(2), (float) a.d(3));
                }
                break;
            case "sendcloseroulette":
                if (room != null) {
                    byte[] data = intBytes(a.i(0));
                    state.pushRoom(room, call("onRecvRouletteClose", data, 4), -1);
                }
                break;

            // ---------------------------------------------------------------- moderation
            case "kickoutuser":
                if (room != null && canModerate(me, room, a.i(0))) {
                    room.kickedUntil.put(a.i(0), System.currentTimeMillis() + Math.max(1, a.i(1)) * 60_000L);
                    // BaseSocket reads the kicker, then the kicked user (KickOut(fromIdx, kickOutIdx)).
                    state.pushRoom(room, call("onNotifyKickOutUser", me.idx, a.i(0), 0), -1);
                    for (Session t : state.sessionsOf(a.i(0))) {
                        if (t.roomId == room.roomId) {
                            leaveRoom(t, state.account(a.i(0)));
                        }
                    }
                    // A user the server plays has no session: she leaves the room and its mic here.
                    room.viewers.remove(a.i(0));
                    if (room.mic.remove(a.i(0))) {
                        state.pushRoom(room, call("onNotifyDownMicSuccess", leaveInfo(room, a.i(0), me.idx), 28), -1);
                    }
                } else {
                    state.push(s, call("onNotifyErrorMsg", 131, utf8("You may not kick this user"), 0));
                }
                break;
            case "blockchat":
                if (room != null && canModerate(me, room, a.i(0))) {
                    room.muted.add(a.i(0));
                    state.push(s, call("onNotifyBlockChat", 1, 1));
                    state.pushRoom(room, call("onNotifySystemMsg", 1, utf8(state.account(a.i(0)).nickname + " may not chat in this room"), 0), -1);
                } else {
                    state.push(s, call("onNotifyBlockChat", 0, 0));
                }
                break;
            case "dismissmanager": {
                Room target = state.roomById(a.i(1));
                boolean done = false;
                if (target != null && target.anchorIdx == me.idx) {
                    done = target.admins.remove(a.i(0));
                } else if (target != null && target.anchorIdx == a.i(0)) {
                    done = target.admins.remove(me.idx);
                }
                state.push(s, call("onNotifyDismissManager2Lobby", done, done ? "" : "Not a manager of this room"));
                if (done) {
                    int admin = target.anchorIdx == me.idx ? a.i(0) : me.idx;
                    state.pushRoom(target, call("onNotifyDismissManager2Room", target.anchorIdx, admin), -1);
                }
                break;
            }

            // ---------------------------------------------------------------- hosting
            case "inviteupphone":
                inviteUpPhone(s, me, room, a.i(0), a.i(2), a.s(4));
                break;
            case "replyupphone":
                replyUpPhone(me, room, a.i(0), a.i(1), a.i(2), a.s(4));
                break;
            case "kickoutphone":
                if (room != null && room.anchorIdx == me.idx && room.mic.remove(a.i(0))) {
                    state.pushRoom(room, call("onNotifyDownMicSuccess", leaveInfo(room, a.i(0), me.idx), 28), -1);
                }
                break;
            case "downphone":
                if (room != null && room.anchorIdx == me.idx && room.live) {
                    byte[] info = leaveInfo(room, me.idx, me.idx);
                    room.live = false;
                    room.mic.clear();
                    // A lock is set for one live.
                    room.lockType = -1;
                    room.lockCount = 0;
                    room.paid.clear();
                    state.pushRoom(room, call("onNotifyDownMicSuccess", info, 28), -1);
                } else if (room != null && room.mic.remove(me.idx)) {
                    state.pushRoom(room, call("onNotifyDownMicSuccess", leaveInfo(room, me.idx, me.idx), 28), -1);
                }
                break;
            case "pauselive":
            case "resumelive":
                if (room != null && room.anchorIdx == me.idx) {
                    room.paused = "pauselive".equals(command);
                    state.pushRoom(room, call(room.paused ? "onNotifyPauseLive" : "onNotifyResumeLive", me.idx), -1);
                }
                break;
            case "changeaudiostatus":
                if (room != null) {
                    state.pushRoom(room, call("onNotifyAudioStatusChanged", me.idx, a.b(0)), -1);
                }
                break;
            case "changemajormic":
                if (room != null && (room.anchorIdx == me.idx || room.mic.contains(a.i(1)))) {
                    int before = room.majorMic;
                    room.majorMic = a.i(1);
                    state.pushRoom(room, call("onNotifyChangeMajorMic", before, room.majorMic), -1);
                }
                break;
            case "changeroompwd":
                changeRoomPwd(s, me, room, a.i(0), a.i(1), a.i(2), a.i(3));
                break;
            case "verifylockroompassport":
                verifyLock(s, me, a.i(0), a.i(2), a.i(3));
                break;
            case "openroombygift":
                openRoomByGift(s, me, a.i(0), a.i(1), a.i(2));
                break;
            case "setstarroomnotice":
            case "updatestarroomnotice":
                if (room != null && room.anchorIdx == me.idx) {
                    byte[] notice = utf8("{\"id\":" + a.i(0) + ",\"x\":" + a.d(2) + ",\"y\":" + a.d(3) + "}");
                    if ("setstarroomnotice".equals(command)) {
                        // The host's sticker on the room ("nulll" text: none); id 0 takes it down.
                        room.notice = a.i(0) == 0 ? null : a.i(0) + ":" + a.s(7);
                    }
                    state.pushRoom(room, call("setstarroomnotice".equals(command) ? "onNotifyStarRoomNotice" : "onNotifyUpdateStarNotice",
                            notice, notice.length), -1);
                }
                break;
            case "sendendliveremaintime":
                if (room != null) {
                    state.pushRoom(room, call("onDefaultMessage", 20520, ints(room.anchorIdx, a.i(1)), 8), -1);
                }
                break;
            case "sendtimeredpkgforfinish":
                // The watch countdown that entering a live room started (20412) has run out.
                if (room != null && room.live && room.anchorIdx != me.idx) {
                    state.progress(me, "watch");
                }
                break;
            case "getstarliveinfo": {
                Room target = state.roomsByAnchor.get(a.i(0));
                state.push(s, call("onNotifyStarLiveInfo", target == null ? 0 : target.likes, target == null ? 0 : target.visits));
                break;
            }
            case "lookuprtmpinfo":
                if (me.led >= 100 && state.online(a.i(0))) {
                    state.push(a.i(0), call("onNotifyLookupRTMPInfo", me.idx));
                } else if (me.led >= 100 && state.roomsByAnchor.containsKey(a.i(0))) {
                    // An anchor the server plays answers as the app does: its address and push nodes.
                    Room target = state.roomsByAnchor.get(a.i(0));
                    byte[] info = utf8("0,0,0,0,0,0,127.0.0.1," + state.origin.substring(state.origin.lastIndexOf(':') + 1)
                            + "," + target.pushNode);
                    state.push(s, call("onNotifyRecvRTMPInfo", target.anchorIdx, info, info.length));
                }
                break;
            case "sendrtmpinfo": {
                byte[] info = utf8(a.s(1));
                state.push(a.i(0), call("onNotifyRecvRTMPInfo", me.idx, info, info.length));
                break;
            }
            case "requestalterrtmpline": {
                Room target = state.roomsByAnchor.get(a.i(0));
                byte[] url = utf8(a.s(1));
                if (me.led >= 100 && target != null && state.online(target.anchorIdx)) {
                    state.push(target.anchorIdx, call("onNotifyRecvAlterRTMPLine", target.liveId, url, url.length));
                } else if (me.led >= 100 && target != null && !a.s(1).isEmpty()) {
                    target.pushNode = a.s(1);
                }
                break;
            }
            case "changeliveline":
                if (room != null && room.anchorIdx == me.idx) {
                    Packet p = new Packet(264).i(me.idx).i(a.i(0)).s(a.s(1), 256);
                    state.pushRoom(room, call("onNotifyLiveChangeLine", p.bytes(), 264), me.idx);
                }
                break;
            default:
                break;
        }
    }

    // ================================================================ lobby

    private void login(Session s, String account, String pwd, int type) {
        Account acc = null;
        try {
            acc = state.account(Integer.parseInt(account));
        } catch (NumberFormatException e) {
            acc = state.accountByName(account);
        }
        String expected = acc == null ? null : type == 0 ? ServerState.md5(acc.socketPwd) : acc.socketPwd;
        if (acc == null || !expected.equals(pwd)) {
            state.push(s, call("onLoginFailed", 1, utf8("Wrong account or password")));
            return;
        }
        if (acc.banned) {
            state.push(s, call("onLoginFailed", 2, utf8("This account is banned")));
            return;
        }
        for (Session other : state.sessionsOf(acc.idx)) {
            if (other != s) {
                leaveRoom(other, acc);
                state.push(other, call("onLoginFailed", 3, utf8("Your account was logged in on another device")));
                other.token = null;
                other.webToken = null;
                other.idx = 0;
            }
        }
        s.idx = acc.idx;
        s.token = state.randomHex(16);
        s.webToken = state.randomHex(16);
        s.roomId = 0;

        Packet p = new Packet(700)
                .i(acc.idx).s(acc.nickname, 64).i(acc.level).s(acc.sign, 128)
                .i(state.fansOf(acc.idx).size()).i(state.followSet(acc.idx).size()).s(acc.photo, 200)
                .i(acc.sex).i(0).i(acc.led).l(acc.cash).s(acc.name, 64).i(1).i(0).s(acc.bigPic, 200);
        state.push(s, call("onLoginSuccess", p.bytes(), 700));
        state.push(s, call("onInitCash", acc.cash));
        state.push(s, call("onNotifyExtraLoginInfo", ints(acc.idx, acc.grade, acc.exp, state.nextExp(acc), 0), 20));
        Room own = state.roomsByAnchor.get(acc.idx);
        state.push(s, call("onSetRTMPServer", own == null ? 0 : own.liveId, state.pushUrl()));
        state.push(s, call("onSetNotifyLiveStatus", acc.notifyLive));
        if (acc.vipLevel > 0) {
            long days = acc.vipUntilDay - ServerState.today();
            if (days < 0) {
                state.push(s, call("onNotifyVipOverdue"));
            } else if (days <= 7) {
                state.push(s, call("onNotifyVipDeadline", (int) days, acc.vipLevel));
            }
        }
        deliverSysMessages(acc);
    }

    private void userSign(Session s, Account me) {
        long today = ServerState.today();
        if (me.lastSignDay == today) {
            state.push(s, call("onNotifyEveryDayTask", 1, me.signDay, state.signReward(me.signDay + 1)));
            return;
        }
        me.signDay = me.lastSignDay == today - 1 ? me.signDay + 1 : 1;
        me.lastSignDay = today;
        int reward = state.signReward(me.signDay);
        me.cash += reward;
        state.push(s, call("onNotifyEveryDayTask", 1, me.signDay, state.signReward(me.signDay + 1)));
        state.push(s, call("onNotifySignSuccess", me.signDay));
        state.push(s, call("onNotifyTaskReward", 0, reward));
        state.push(s, call("onCashChanged", me.cash));
    }

    private void taskInfo(Session s, Account me) {
        long today = ServerState.today();
        boolean signed = me.lastSignDay == today;
        int days = signed || me.lastSignDay == today - 1 ? me.signDay : 0;
        // Before today's sign-in the day count is the one today's sign-in makes (the app shows one less).
        state.push(s, call("onNotifyEveryDayTask", signed ? 1 : 0, signed ? days : days + 1, state.signReward(days + 1)));
        JsonObject tasks = state.seed.getAsJsonObject("tasks");
        for (JsonElement e : tasks.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            state.push(s, call("onNotifyUserNormalTaskTitle", g.get("type").getAsInt(), utf8(g.get("title").getAsString()), 0));
        }
        Map<Integer, int[]> progress = state.tasksOf(me);
        JsonArray list = tasks.getAsJsonArray("list");
        for (int i = 0; i < list.size(); i++) {
            JsonObject t = list.get(i).getAsJsonObject();
            int[] p = progress.get(t.get("id").getAsInt());
            int target = t.get("target").getAsInt();
            Packet b = new Packet(480)
                    .i(t.get("id").getAsInt()).i(Math.min(p[0], target)).i(target).i(p[1])
                    // BaseSocket posts the collected tasks when one arrives with 100 here: the last.
                    .i(i == list.size() - 1 ? 100 : 0)
                    .s(t.get("content").getAsString(), 128).s(t.get("name").getAsString(), 64)
                    .s(state.origin + "/pic/task/" + t.get("id").getAsInt() + ".png", 200)
                    .s(t.get("name").getAsString() + " (+" + t.get("reward").getAsInt() + ")", 64)
                    .i(t.get("type").getAsInt());
            state.push(s, call("onNotifyUserNormalTaskInfo", b.bytes(), 480));
        }
    }

    private void taskReward(Session s, Account me, int id) {
        int[] p = state.tasksOf(me).get(id);
        JsonObject task = state.task(id);
        if (p == null || task == null || p[1] != 1) {
            // Refused without an answer: the app reads onNotifyTaskCompleted as "can be claimed".
            return;
        }
        p[1] = 2;
        int reward = task.get("reward").getAsInt();
        me.cash += reward;
        state.push(s, call("onNotifyTaskReward", id, reward));
        state.push(s, call("onCashChanged", me.cash));
    }

    private boolean nickTaken(String nick, int self) {
        for (Account a : state.accounts.values()) {
            if (a.idx != self && a.nickname.equalsIgnoreCase(nick)) {
                return true;
            }
        }
        return false;
    }

    /** System messages not yet handed to this user, 536 bytes each. */
    private void deliverSysMessages(Account acc) {
        List<ServerState.SysMessage> list = new ArrayList<>();
        for (ServerState.SysMessage m : state.sysMessages) {
            if ((m.to == 0 || m.to == acc.idx) && !m.delivered.contains(acc.idx)) {
                list.add(m);
            }
        }
        if (list.isEmpty() || !state.online(acc.idx)) {
            return;
        }
        Packet p = new Packet(536 * list.size());
        for (ServerState.SysMessage m : list) {
            String content;
            if (m.type == 0) {
                content = m.content;
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("content", m.content);
                if (m.type == 2) {
                    o.addProperty("roomId", m.roomId);
                    o.addProperty("serverId", m.serverId);
                    o.addProperty("useridx", m.userIdx);
                } else {
                    o.addProperty("url", m.url);
                }
                content = o.toString();
            }
            p.i(m.type).s(m.time, 20).s(content, 512);
            m.delivered.add(acc.idx);
        }
        state.push(acc.idx, call("onNotifySysModuleMsg", list.size(), p.bytes(), 536 * list.size()));
    }

    // ================================================================ rooms

    private void enterRoom(Session s, Account me, int roomId, boolean stealth) {
        Room room = state.roomById(roomId);
        if (room == null) {
            state.push(s, call("onEnterRoomFailed", 1));
            return;
        }
        Long kicked = room.kickedUntil.get(me.idx);
        if (kicked != null && kicked > System.currentTimeMillis()) {
            state.push(s, call("onEnterRoomFailed", 4));
            return;
        }
        if (!room.live && room.anchorIdx != me.idx) {
            state.push(s, call("onEnterRoomFailed", 2));
            return;
        }
        if (state.blockSet(0, room.anchorIdx).contains(me.idx)) {
            state.push(s, call("onEnterRoomFailed", 3));
            return;
        }
        if (s.roomId != 0 && s.roomId != roomId) {
            leaveRoom(s, me);
        }
        s.roomId = room.roomId;
        if (room.anchorIdx != me.idx) {
            room.viewers.add(me.idx);
            room.liveVisitors.add(me.idx);
            room.visits++;
        }
        state.push(s, call("onEnterRoomSuccess"));
        sendPhoneList(s, room);
        List<Integer> users = new ArrayList<>();
        if (room.live || anchorInRoom(room)) {
            users.add(room.anchorIdx);
        }
        users.addAll(room.viewers);
        Packet list = new Packet(424 * users.size());
        for (int idx : users) {
            sessionInfo(list, state.account(idx), room);
        }
        state.push(s, call("onInitUserList", users.size(), list.bytes(), 424 * users.size()));
        state.push(s, call("onRecvOnlineNum", state.onlineCount(room)));
        for (Map.Entry<Integer, int[]> task : state.tasksOf(me).entrySet()) {
            JsonObject t = state.task(task.getKey());
            if (room.live && room.anchorIdx != me.idx && task.getValue()[1] == 0 && t.has("watchSeconds")) {
                state.push(s, call("onDefaultMessage", 20412, ints(task.getKey(), t.get("watchSeconds").getAsInt()), 8));
            }
        }
        if (room.live && room.lockType >= 0 && room.anchorIdx != me.idx && !room.paid.contains(me.idx)) {
            state.push(s, call("onDefaultMessage", 20518, lockInfo(room, me), 36));
        }
        if (room.live && room.gameid > 0) {
            // The game the anchor runs in the room: who started it, its id and its page.
            byte[] game = new Packet(136).i(room.anchorIdx).i(room.gameid).s(state.origin + "/game/" + room.gameid, 128).bytes();
            state.push(s, call("onNotifyRoomGameID", game, game.length));
        }
        if (!stealth && room.anchorIdx != me.idx) {
            Packet one = new Packet(424);
            sessionInfo(one, me, room);
            state.pushRoom(room, call("onNotifyUserEnterRoom", one.bytes(), 424), me.idx);
            state.pushRoom(room, call("onRecvOnlineNum", state.onlineCount(room)), me.idx);
            state.progress(me, "enterRoom");
        }
    }

    private boolean anchorInRoom(Room room) {
        for (Session t : state.sessionsOf(room.anchorIdx)) {
            if (t.roomId == room.roomId) {
                return true;
            }
        }
        return false;
    }

    private void sendPhoneList(Session s, Room room) {
        List<Integer> mic = new ArrayList<>(room.live ? room.mic : new ArrayList<Integer>());
        Packet p = new Packet(584 * mic.size());
        for (int idx : mic) {
            Account a = state.account(idx);
            p.i(idx).i(a.starLevel).s(a.photo, 200).i(a.level)
                    .i((int) ((System.currentTimeMillis() - room.liveStart) / 1000)).s(a.nickname, 64)
                    .s(rtmp(idx == room.anchorIdx ? state.flv(room) : state.origin + "/live/" + room.streamKey + "_" + idx + ".flv"), 256)
                    .i(1).i(1).l(state.received(idx)).i(1).i(0).i(a.isSign).i(a.anchor ? 1 : 0).i(a.isSign)
                    .i(0).i(room.lockType >= 0 ? 1 : 0).i(0);
        }
        state.push(s, call("onInitPhoneList", mic.size(), p.bytes(), 584 * mic.size()));
    }

    /** The mic list names each stream by its RTMP pull address; the lists name the HTTP-FLV one. */
    private static String rtmp(String flv) {
        return flv.isEmpty() ? flv : "rtmp://" + flv.substring(flv.indexOf("://") + 3, flv.length() - ".flv".length());
    }

    private void sessionInfo(Packet p, Account a, Room room) {
        p.i(a.idx).s(a.nickname, 64).i(a.level).s(a.sign, 128)
                .i(state.fansOf(a.idx).size()).i(state.followSet(a.idx).size()).s(a.photo, 200)
                .i(a.sex).i(room.mic.contains(a.idx) ? 1 : 0).i(room.admins.contains(a.idx) ? Math.max(a.led, 50) : a.led).i(a.grade);
    }

    /** The lock as LockRoomInfo reads it; its status is 1 for a viewer the room is open to, 0 for one it is locked to. */
    private byte[] lockInfo(Room room, Account viewer) {
        boolean open = room.lockType < 0 || viewer.idx == room.anchorIdx || room.paid.contains(viewer.idx);
        return lockInfo(room, viewer, open ? 1 : 0);
    }

    /** Status 2 is a wrong password, 3 a wrong coupon, 4 too few coins for the coupon, 5 any other failure. */
    private byte[] lockInfo(Room room, Account viewer, int status) {
        return ints(1, viewer.idx == room.anchorIdx ? 1 : 0, status, Math.max(0, room.lockType),
                room.lockGiftId, room.lockAmount, room.paid.size(), room.anchorIdx, room.paid.contains(viewer.idx) ? 1 : 0);
    }

    private void leaveRoom(Session s, Account me) {
        Room room = s.roomId == 0 ? null : state.roomById(s.roomId);
        s.roomId = 0;
        if (room == null || me == null) {
            return;
        }
        if (room.viewers.remove(me.idx)) {
            state.pushRoom(room, call("onNotifyUserLeaveRoom", me.idx), me.idx);
            state.pushRoom(room, call("onRecvOnlineNum", state.onlineCount(room)), me.idx);
        }
        if (room.mic.remove(me.idx) && room.anchorIdx != me.idx) {
            state.pushRoom(room, call("onNotifyDownMicSuccess", leaveInfo(room, me.idx, me.idx), 28), me.idx);
        }
    }

    /**
     * LeaveInfo: who ended it, the anchor whose mic it was, coins received this live, gifts, live
     * minutes, viewers, valid minutes.
     */
    private byte[] leaveInfo(Room room, int anchor, int by) {
        int minutes = (int) ((System.currentTimeMillis() - room.liveStart) / 60_000);
        return ints(by, anchor, (int) room.liveCoins, room.liveGifts, minutes, room.liveVisitors.size(), minutes);
    }

    private void chat(Session s, Account me, Room room, int to, boolean isPrivate, String text) {
        if (text.isEmpty()) {
            return;
        }
        if (isPrivate) {
            Account target = state.account(to);
            if (target == null) {
                state.push(s, call("onNotifyErrorMsg", 130, utf8("This user does not exist"), 0));
                return;
            }
            if (state.blockSet(1, to).contains(me.idx) || state.blockSet(0, to).contains(me.idx)) {
                state.push(s, call("onNotifyErrorMsg", 130, utf8("This user does not accept your messages"), 0));
                return;
            }
            ServerState.PrivateMessage pm = state.addPrivateMessage(me.idx, to, text);
            byte[] bytes = utf8(text);
            pm.delivered = state.online(to);
            state.push(to, call("onChat", 1, me.idx, to, bytes, bytes.length));
            state.push(to, call("onDefaultMessage", 10035, intBytes(unread(to, pm.id - 1)), 4));
            state.push(s, call("onChat", 1, me.idx, to, bytes, bytes.length));
            return;
        }
        if (room == null) {
            return;
        }
        if (room.muted.contains(me.idx)) {
            state.push(s, call("onNotifyErrorMsg", 130, utf8("You may not chat in this room"), 0));
            return;
        }
        byte[] bytes = utf8(text);
        state.pushRoom(room, call("onChat", 0, me.idx, to, bytes, bytes.length), -1);
        state.progress(me, "chat");
    }

    private int unread(int to, long after) {
        int n = 0;
        for (ServerState.PrivateMessage pm : state.privateMessages) {
            if (pm.to == to && pm.id > after && !pm.delivered) {
                n++;
            }
        }
        return n;
    }

    // ================================================================ paying

    private long price(int switchId) {
        JsonElement e = state.seed.getAsJsonObject("config").getAsJsonObject("switches").get(String.valueOf(switchId));
        try {
            return e == null ? 0 : Long.parseLong(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Takes coins from the user, or tells them (error 102) that they have too few. */
    private boolean pay(Session s, Account me, long coins) {
        if (coins < 0 || me.cash < coins) {
            state.push(s, call("onNotifyErrorMsg", 102, utf8("Not enough coins"), 0));
            return false;
        }
        me.cash -= coins;
        state.addExp(me, coins);
        state.push(s, call("onCashChanged", me.cash));
        if (coins > 0) {
            state.push(s, call("onNotifyUpdateUserExp", ints(me.idx, me.grade, me.exp, state.nextExp(me)), 16));
        }
        return true;
    }

    private void sendGift(Session s, Account me, Room room, int to, int giftId, int count) {
        JsonObject gift = state.gift(giftId);
        Account target = state.account(to);
        if (gift == null || target == null || count <= 0) {
            state.push(s, call("onNotifyErrorMsg", 130, utf8("This gift cannot be sent"), 0));
            return;
        }
        long total = gift.get("price").getAsLong() * count;
        if (!pay(s, me, total)) {
            return;
        }
        target.cash += total / 2;
        state.addGiven(to, me.idx, total);
        if (room != null && room.anchorIdx == to) {
            room.liveCoins += total;
            room.liveGifts += count;
        }
        state.progress(me, "sendGift");
        byte[] packet = ints(me.idx, to, giftId, count, gift.get("giftType").getAsInt());
        if (room != null) {
            state.pushRoom(room, call("onNotifyUserRecvGift", packet, 20), -1);
        } else {
            state.push(s, call("onNotifyUserRecvGift", packet, 20));
        }
        if (total >= state.seed.get("fullServerGiftMin").getAsLong()) {
            JsonObject o = new JsonObject();
            o.add("fromUser", userJson(me));
            o.add("toUser", userJson(target));
            JsonObject g = new JsonObject();
            g.addProperty("id", giftId);
            g.addProperty("num", count);
            o.add("gift", g);
            o.addProperty("type", gift.get("giftType").getAsInt());
            byte[] json = utf8(o.toString());
            state.pushAll(call("onNotifyFullServerGift", json, json.length));
        }
    }

    /** sendRedPackage(coins, giftId): 30 a bonus packet, 41 a heart packet; one share per viewer in the room. */
    private void sendRedPacket(Session s, Account me, Room room, int gold, int giftId) {
        if (room == null) {
            return;
        }
        int num = Math.max(1, room.viewers.size());
        if (gold < state.seed.get("redPacketMin").getAsInt()) {
            state.push(s, call("onNotifyErrorMsg", 130, utf8("A red packet holds at least " + state.seed.get("redPacketMin").getAsInt() + " coins"), 0));
            return;
        }
        if (!pay(s, me, gold)) {
            return;
        }
        ServerState.RedPacket p = state.newRedPacket(me.idx, room.roomId, num, gold);
        state.pushRoom(room, call("onNotifySendRedPackage", me.idx, p.id, giftId), -1);
    }

    private void sendFirework(Session s, Account me, Room room) {
        JsonObject gift = state.gift(115);
        if (room == null || gift == null || !pay(s, me, gift.get("price").getAsLong())) {
            return;
        }
        Account anchor = state.account(room.anchorIdx);
        room.liveCoins += gift.get("price").getAsLong();
        room.liveGifts++;
        state.addGiven(anchor.idx, me.idx, gift.get("price").getAsLong());
        int pos = state.randomInt(3);
        room.fireworks.put(room.liveGifts, new int[]{pos, me.idx});
        // The room is sent the firework's transfer (FireworkTransfer) before the firework itself.
        Packet transfer = new Packet(680).i(me.idx).s(me.nickname, 64).s(me.photo, 256).i(me.level).i(me.grade).i(me.sex)
                .i(anchor.idx).s(anchor.nickname, 64).s(anchor.photo, 256).i(anchor.level).i(anchor.grade).i(anchor.sex)
                .i(room.roomId).i(room.serverId);
        state.pushRoom(room, call("onNotifyRecvFireworkWormhole", transfer.bytes(), 680), -1);
        Packet p = new Packet(400).i(me.idx).i(room.liveGifts).i(pos).i(me.level)
                .s(me.nickname, 64).s(me.photo, 256).s(anchor.nickname, 64);
        state.pushRoom(room, call("onNotifyRecvFirework", p.bytes(), 400), -1);
        state.push(s, call("onNotifyFireworkSuccessed", anchor.idx, 115, 1));
    }

    // ================================================================ hosting, mics, locks

    private void inviteUpPhone(Session s, Account me, Room room, int who, int type, String streamKey) {
        if (room == null) {
            return;
        }
        if (who == me.idx && room.anchorIdx == me.idx) {
            if (!room.live) {
                state.startLive(room, streamKey.isEmpty() ? state.randomHex(8) : streamKey);
                seatRegulars(room);
            } else if (!streamKey.isEmpty()) {
                room.streamKey = streamKey;
            }
            // No new mic list here: the host answers every mic list with this command again.
            state.pushRoom(room, call("onNotifyUpMicSuccess", upMic(me.idx, me.idx, type, 0, state.flv(room)), 272), -1);
            return;
        }
        // The room's anchor, or a manager of the top rank, invites a user who is in the room.
        if ((room.anchorIdx != me.idx && me.led < 100) || !room.live || !room.viewers.contains(who)) {
            state.push(s, call("onNotifyErrorMsg", 130, utf8("This user cannot be invited now"), 0));
            return;
        }
        invite(room, me.idx, who, type);
    }

    /**
     * An invitation to the mic of a live room. A user of the app is asked (result 2: to go live in
     * the inviter's own room, 1: to go live); a user the server plays accepts at once.
     */
    private void invite(Room room, int from, int who, int type) {
        Account target = state.account(who);
        if (target.played || !state.online(who)) {
            room.mic.add(who);
            String flv = state.origin + "/live/" + room.streamKey + "_" + who + ".flv";
            state.pushRoom(room, call("onNotifyUpMicSuccess", upMic(from, who, type, 1, flv), 272), -1);
            return;
        }
        for (Session t : state.sessionsOf(who)) {
            if (t.roomId == room.roomId) {
                state.push(t, call("onRecvUpMicRequest", ints(from, who, type, room.anchorIdx == from ? 2 : 1), 16));
            }
        }
    }

    /** The regulars the server plays come to watch a live that a user of the app has started. */
    private void seatRegulars(Room room) {
        for (Account a : state.accounts.values()) {
            if (a.played) {
                seat(room, a);
            }
        }
    }

    /** A user the server plays comes into a room; the room hears of it. */
    private void seat(Room room, Account a) {
        if (a.idx == room.anchorIdx || !room.viewers.add(a.idx)) {
            return;
        }
        room.liveVisitors.add(a.idx);
        room.visits++;
        Packet one = new Packet(424);
        sessionInfo(one, a, room);
        state.pushRoom(room, call("onNotifyUserEnterRoom", one.bytes(), 424), a.idx);
        state.pushRoom(room, call("onRecvOnlineNum", state.onlineCount(room)), a.idx);
    }

    private void replyUpPhone(Account me, Room room, int from, int type, int result, String streamKey) {
        if (room == null) {
            return;
        }
        if (result == 1 && room.live) {
            room.mic.add(me.idx);
            String flv = state.origin + "/live/" + (streamKey.isEmpty() ? room.streamKey + "_" + me.idx : streamKey) + ".flv";
            state.pushRoom(room, call("onNotifyUpMicSuccess", upMic(from, me.idx, type, 1, flv), 272), -1);
        } else {
            state.push(from, call("onRecvUpMicRequest", ints(from, me.idx, type, result), 16));
        }
    }

    private byte[] upMic(int from, int to, int type, int ret, String flv) {
        return new Packet(272).i(from).i(to).i(type).i(ret).s(flv, 256).bytes();
    }

    private void changeRoomPwd(Session s, Account me, Room room, int pwd, int lockType, int item, int amount) {
        if (room == null || room.anchorIdx != me.idx) {
            state.push(s, call("onNotifyStarRoomPWDChanged", 0, lockType));
            return;
        }
        boolean changed = room.lockType != lockType || !room.lockPwd.equals(String.valueOf(pwd));
        room.lockType = lockType;
        room.lockPwd = lockType == 2 ? "9158" : String.valueOf(pwd);
        room.lockGiftId = item;
        room.lockAmount = amount;
        if (changed) {
            room.paid.clear();
        }
        state.push(s, call("onNotifyStarRoomPWDChanged", 1, lockType));
        // The host hears how often this live was locked before: at 0 it goes on the mic, later
        // it renews its stream under a new key.
        state.push(s, call("onDefaultMessage", 20062, ints(me.idx, room.lockCount++), 8));
        for (int viewer : room.viewers) {
            state.push(viewer, call("onDefaultMessage", 20711, lockInfo(room, state.account(viewer)), 36));
        }
    }

    private void verifyLock(Session s, Account me, int anchorIdx, int pwd, int coupon) {
        Room room = state.roomsByAnchor.get(anchorIdx);
        if (room == null || room.lockType < 0) {
            return;
        }
        int failure = 0;
        if (coupon != 0) {
            if (room.lockType != 0 || coupon != room.lockGiftId) {
                failure = 3;
            } else if (!pay(s, me, room.lockGiftId)) {
                failure = 4;
            }
        } else if (room.lockType == 2 || !room.lockPwd.equals(String.valueOf(pwd))) {
            state.push(s, call("onNotifyEnterRoomPWDError"));
            failure = 2;
        }
        if (failure != 0) {
            state.push(s, call("onDefaultMessage", 20711, lockInfo(room, me, failure), 36));
            return;
        }
        room.paid.add(me.idx);
        state.push(s, call("onDefaultMessage", 20711, lockInfo(room, me), 36));
    }

    private void openRoomByGift(Session s, Account me, int anchorIdx, int giftId, int amount) {
        Room room = state.roomsByAnchor.get(anchorIdx);
        JsonObject gift = state.gift(giftId);
        if (room == null || gift == null || room.lockType < 1 || giftId != room.lockGiftId || amount < room.lockAmount) {
            state.push(s, call("onNotifyErrorMsg", 130, utf8("This gift does not open the room"), 0));
            return;
        }
        long total = gift.get("price").getAsLong() * amount;
        if (!pay(s, me, total)) {
            return;
        }
        state.addGiven(anchorIdx, me.idx, total);
        room.liveCoins += total;
        room.liveGifts += amount;
        room.paid.add(me.idx);
        state.push(s, call("onDefaultMessage", 20711, lockInfo(room, me), 36));
    }

    private boolean canModerate(Account me, Room room, int target) {
        if (target == room.anchorIdx || target == me.idx) {
            return false;
        }
        // The management ranks (led 50, 60 and 100) may, as the user card offers them.
        return room.anchorIdx == me.idx || room.admins.contains(me.idx) || me.led >= 50;
    }

    // ================================================================ host events

    /** POST /host/<event>: an event no command of the app causes; the answer says what it did. */
    public JsonObject hostEvent(String event, JsonObject p) {
        JsonObject answer = new JsonObject();
        String done;
        switch (event.toLowerCase(Locale.ROOT)) {
            case "videotype":
                done = videoType(num(p, "type"));
                break;
            case "say":
                done = say(num(p, "from"), num(p, "anchor"), str(p, "text"));
                break;
            case "pm":
                done = pm(num(p, "from"), num(p, "to"), str(p, "text"));
                break;
            case "notice":
                done = notice(num(p, "anchor"), str(p, "text"));
                break;
            case "sysmsg":
                done = sysmsg(num(p, "to"), num(p, "type"), str(p, "content"), str(p, "url"), num(p, "anchor"));
                break;
            case "vip":
                done = vip(num(p, "to"), num(p, "days"), num(p, "level"));
                break;
            case "gift":
                done = gift(num(p, "from"), num(p, "to"), num(p, "giftId"), Math.max(1, num(p, "count")));
                break;
            case "redpacket":
                done = redPacket(num(p, "from"), num(p, "anchor"), num(p, "coins"), num(p, "giftId"));
                break;
            case "live":
                done = live(num(p, "anchor"), p.has("live") && p.get("live").getAsBoolean());
                break;
            case "ban":
                done = ban(num(p, "idx"));
                break;
            case "invite":
                done = invite(num(p, "from"), num(p, "to"), num(p, "type"));
                break;
            case "status":
                done = status(num(p, "status"), str(p, "message"));
                break;
            case "wheel":
                done = wheel(num(p, "anchor"), str(p, "title"), str(p, "values"), num(p, "type"), num(p, "result"));
                break;
            case "version":
                done = version(str(p, "version"), num(p, "force"), str(p, "info"));
                break;
            case "elsewhere":
                done = elsewhere(num(p, "idx"));
                break;
            case "follow":
                done = follow(num(p, "from"), num(p, "to"));
                break;
            case "manager":
                done = manager(num(p, "anchor"), num(p, "idx"));
                break;
            default:
                done = "unknown event " + event;
        }
        answer.addProperty("result", done);
        return answer;
    }

    private static int num(JsonObject p, String k) {
        try {
            return p.has(k) ? (int) p.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject p, String k) {
        return p.has(k) ? p.get(k).getAsString() : "";
    }

    /**
     * A lucky-wheel turn (or "close") sent to a room as LuckyTableSocketInfo reads it: the table
     * type (-1/-2 when closing), the slice the wheel stops at, the title and the slices' JSON.
     */
    private void roulette(Room room, String title, String values, int type, float result) {
        byte[] data = new Packet(552).i(type).f(result).s(title, 32).s(values, 512).bytes();
        state.pushRoom(room, call("close".equals(title) ? "onRecvRouletteClose" : "onRecvRouletteData", data, data.length), -1);
    }

    /** A seeded anchor turns the lucky wheel in their room: its title, its slices and where it stops. */
    public String wheel(int anchor, String title, String values, int type, int result) {
        synchronized (state) {
            Room room = state.roomsByAnchor.get(anchor);
            if (room == null || !room.live || title.isEmpty()) {
                return "no such live room";
            }
            roulette(room, title, values, type, result);
            return "turned";
        }
    }

    /** The config's ad kind (about/AppConfig videoType): 0 the server's own videos, above 0 AdMob. */
    public String videoType(int type) {
        synchronized (state) {
            state.seed.getAsJsonObject("config").addProperty("videoType", type);
            return "videoType " + type;
        }
    }

    /** A user (e.g. a seeded anchor) says something in the room of an anchor. */
    public String say(int from, int anchor, String text) {
        synchronized (state) {
            Room room = state.roomsByAnchor.get(anchor);
            if (state.account(from) == null || room == null || text.isEmpty()) {
                return "no such user or room";
            }
            byte[] bytes = utf8(text);
            state.pushRoom(room, call("onChat", 0, from, 0, bytes, bytes.length), from);
            return "said";
        }
    }

    /** A private message from one user to another. */
    public String pm(int from, int to, String text) {
        synchronized (state) {
            if ((from != 0 && state.account(from) == null) || state.account(to) == null || text.isEmpty()) {
                return "no such user";
            }
            ServerState.PrivateMessage pm = state.addPrivateMessage(from, to, text);
            byte[] bytes = utf8(text);
            // A message of the system (from 0) waits for getPMContent; a user's goes out at once.
            pm.delivered = from != 0 && state.online(to);
            if (pm.delivered) {
                state.push(to, call("onChat", 1, from, to, bytes, bytes.length));
            }
            state.push(to, call("onDefaultMessage", 10035, intBytes(unread(to, pm.id - 1)), 4));
            return "sent";
        }
    }

    /** A system line in one room (anchor idx) or, with anchor 0, in every room. */
    public String notice(int anchor, String text) {
        synchronized (state) {
            byte[] bytes = utf8(text);
            JsonObject call = call("onNotifySystemMsg", 1, bytes, bytes.length);
            Room room = state.roomsByAnchor.get(anchor);
            if (room != null) {
                state.pushRoom(room, call, -1);
            } else {
                for (Room r : state.roomsByAnchor.values()) {
                    state.pushRoom(r, call, -1);
                }
            }
            return "noticed";
        }
    }

    /** A message for the messages screen: type 0 text, 1 a web page (url), 2 a room (anchor). */
    public String sysmsg(int to, int type, String content, String url, int anchor) {
        synchronized (state) {
            ServerState.SysMessage m = state.addSysMessage(to, type, content);
            m.url = url.isEmpty() ? "" : state.rebase(url);
            Room room = state.roomsByAnchor.get(anchor);
            if (room != null) {
                m.roomId = room.roomId;
                m.serverId = room.serverId;
                m.userIdx = room.anchorIdx;
            }
            for (Account a : state.accounts.values()) {
                if (to == 0 || a.idx == to) {
                    deliverSysMessages(a);
                }
            }
            return "stored message " + m.id;
        }
    }

    /** A user's VIP runs out in the given days (negative: it has run out). */
    public String vip(int to, int days, int level) {
        synchronized (state) {
            Account a = state.account(to);
            if (a == null) {
                return "no such user";
            }
            a.vipLevel = level;
            a.vipUntilDay = ServerState.today() + days;
            state.push(to, days < 0 ? call("onNotifyVipOverdue") : call("onNotifyVipDeadline", days, level));
            return "vip set";
        }
    }

    /** Someone else sends a gift to an anchor, paid from their own coins. */
    public String gift(int from, int to, int giftId, int count) {
        synchronized (state) {
            Account giver = state.account(from);
            Room room = state.roomsByAnchor.get(to);
            JsonObject gift = state.gift(giftId);
            if (giver == null || gift == null) {
                return "no such user or gift";
            }
            long total = gift.get("price").getAsLong() * count;
            if (giver.cash < total) {
                return "not enough coins";
            }
            giver.cash -= total;
            state.addGiven(to, from, total);
            if (room != null) {
                room.liveCoins += total;
                room.liveGifts += count;
                state.pushRoom(room, call("onNotifyUserRecvGift", ints(from, to, giftId, count, gift.get("giftType").getAsInt()), 20), from);
            }
            return "given";
        }
    }

    /** A user in an anchor's room sends a red packet there (giftId 30 bonus, 41 heart), paid from his coins. */
    public String redPacket(int from, int anchor, int coins, int giftId) {
        synchronized (state) {
            Account sender = state.account(from);
            Room room = state.roomsByAnchor.get(anchor);
            if (sender == null || room == null || !room.viewers.contains(from)) {
                return "no such user in that room";
            }
            if (coins < state.seed.get("redPacketMin").getAsInt() || sender.cash < coins) {
                return "too few coins";
            }
            sender.cash -= coins;
            ServerState.RedPacket p = state.newRedPacket(from, room.roomId, Math.max(1, room.viewers.size()), coins);
            state.pushRoom(room, call("onNotifySendRedPackage", from, p.id, giftId), from);
            return "sent " + p.id;
        }
    }

    /** A seeded anchor starts or ends a live. */
    public String live(int anchor, boolean live) {
        synchronized (state) {
            Room room = state.roomsByAnchor.get(anchor);
            if (room == null) {
                return "no such anchor";
            }
            if (live && !room.live) {
                state.startLive(room, "seed" + anchor + "_" + state.randomHex(2));
                // Fans who keep live-start notifications on get a message that opens the room.
                for (int fan : state.fansOf(anchor)) {
                    if (state.account(fan).notifyLive) {
                        ServerState.SysMessage m = state.addSysMessage(fan, 2, state.account(anchor).nickname + " is live now");
                        m.roomId = room.roomId;
                        m.serverId = room.serverId;
                        m.userIdx = anchor;
                        deliverSysMessages(state.account(fan));
                    }
                }
            } else if (!live && room.live) {
                byte[] info = leaveInfo(room, anchor, anchor);
                room.live = false;
                room.mic.clear();
                state.pushRoom(room, call("onNotifyDownMicSuccess", info, 28), -1);
            }
            return room.live ? "live" : "offline";
        }
    }

    /**
     * The anchor of a live room invites a user to its mic (type 0: the main mic). A user of the app
     * in the room is asked; anyone else, whom the server plays, comes into the room and on the mic.
     */
    public String invite(int from, int to, int type) {
        synchronized (state) {
            Room room = state.roomsByAnchor.get(from);
            Account target = state.account(to);
            if (room == null || !room.live || target == null || to == from) {
                return "no such live or user";
            }
            if (room.mic.contains(to)) {
                return "already on the mic";
            }
            if (target.played || !state.online(to)) {
                seat(room, target);
            }
            invite(room, from, to, type);
            return room.mic.contains(to) ? "on the mic" : "asked";
        }
    }

    /** The account is banned: its sockets are told and it can no longer log in. */
    public String ban(int idx) {
        synchronized (state) {
            Account a = state.account(idx);
            if (a == null) {
                return "no such user";
            }
            a.banned = true;
            state.push(idx, call("onNotifyBlockUser"));
            return "banned";
        }
    }

    /** Another user follows someone (the one followed gains a fan). */
    public String follow(int from, int to) {
        synchronized (state) {
            if (state.account(from) == null || state.account(to) == null || from == to) {
                return "no such user";
            }
            state.followSet(from).add(to);
            return "following";
        }
    }

    /** An anchor makes a user a manager of their room. */
    public String manager(int anchor, int idx) {
        synchronized (state) {
            Room room = state.roomOf(anchor);
            if (room == null || state.account(idx) == null || anchor == idx) {
                return "no such user or room";
            }
            room.admins.add(idx);
            return "manager of room " + room.roomId;
        }
    }

    /** The status page's answer: 0 puts the servers under maintenance (the app shows the message). */
    public String status(int status, String message) {
        synchronized (state) {
            JsonObject app = state.seed.getAsJsonObject("app");
            app.addProperty("status", status);
            app.addProperty("statusMessage", message);
            return status == 0 ? "maintenance" : "open";
        }
    }

    /** Publishes an app version: the update check offers it to older apps (force 1: a forced update). */
    public String version(String version, int force, String info) {
        synchronized (state) {
            JsonObject app = state.seed.getAsJsonObject("app");
            app.addProperty("latestVersion", version);
            app.addProperty("forceUpdate", force);
            if (!info.isEmpty()) {
                app.addProperty("updateInfo", info);
            }
            return "published " + version + (force == 1 ? " (forced)" : "");
        }
    }

    /** The account logs in on another device, with its own password: its other sockets are put out. */
    public String elsewhere(int idx) {
        synchronized (state) {
            Account a = state.account(idx);
            if (a == null) {
                return "no such user";
            }
            Session other = new Session();
            other.conn = "elsewhere-" + state.randomHex(8);
            state.sessions.put(other.conn, other);
            login(other, String.valueOf(idx), a.socketPwd, LOGIN_TYPE_APP);
            return other.token == null ? "refused" : "logged in on " + other.conn;
        }
    }

    // ================================================================ payloads

    private JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("idx", a.idx);
        o.addProperty("name", a.nickname);
        o.addProperty("level", a.level);
        o.addProperty("grade", a.grade);
        o.addProperty("photo", a.photo);
        return o;
    }

    private JsonObject barrageJson(int type, Account me, Room room, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("content", text);
        o.add("fromUser", userJson(me));
        if (room != null) {
            o.addProperty("roomid", room.roomId);
            o.addProperty("serverid", room.serverId);
            o.addProperty("anchoridx", room.anchorIdx);
        }
        return o;
    }

    private byte[] barrage(int type, Account me, Room room, String text) {
        return utf8(barrageJson(type, me, room, text).toString());
    }

    static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] intBytes(int v) {
        return ints(v);
    }

    static byte[] ints(int... values) {
        Packet p = new Packet(4 * values.length);
        for (int v : values) {
            p.i(v);
        }
        return p.bytes();
    }

    /** A little-endian record with fixed-size, NUL-padded UTF-8 strings. */
    static final class Packet {
        private final ByteBuffer b;

        Packet(int size) {
            b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        Packet i(int v) {
            b.putInt(v);
            return this;
        }

        Packet f(float v) {
            b.putFloat(v);
            return this;
        }

        Packet l(long v) {
            b.putLong(v);
            return this;
        }

        Packet s(String v, int len) {
            byte[] t = utf8(v);
            int n = Math.min(t.length, len - 1);
            while (n > 0 && n < t.length && (t[n] & 0xC0) == 0x80) {
                n--;
            }
            b.put(t, 0, n);
            for (int k = n; k < len; k++) {
                b.put((byte) 0);
            }
            return this;
        }

        byte[] bytes() {
            return b.array();
        }
    }
}
