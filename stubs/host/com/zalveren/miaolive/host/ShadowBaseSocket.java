package com.zalveren.miaolive.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalveren.miaolive.net.BaseSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native library RoomSock behind net.BaseSocket (a Robolectric shadow, registered
 * in src/test/resources/robolectric.properties). The static initializer no longer loads the library;
 * each native command goes, in order, on one socket thread, to the stand-in server at the address
 * addIP was given (POST /socket/&lt;command&gt;, see StandInServer), and the upcalls the server
 * lists come back through BaseSocket's own on* methods on that thread, as the native code would
 * call them. After a login the shadow also polls the server for what happens without a command.
 * getToken and getWebToken give the tokens the server issued at login. {@link #busy()} tells the
 * host whether commands or their upcalls are still on the way.
 */
@Implements(value = BaseSocket.class, isInAndroidSdk = false)
public class ShadowBaseSocket {

    private static final int POLL_WAIT_MS = 1000;
    private static final int SERVER_WAIT_MS = 15000;

    private static final Object lock = new Object();
    private static final List<String> servers = new ArrayList<>();
    private static final AtomicInteger pending = new AtomicInteger();
    private static final Map<String, Method> upcalls = new HashMap<>();
    private static ExecutorService socketThread;
    private static volatile String conn = UUID.randomUUID().toString();
    private static volatile String token = "";
    private static volatile String webToken = "";
    private static volatile String pushToken = "";
    private static volatile boolean polling;
    private static volatile int pollGeneration;
    private static String account;
    private static String password;
    private static int loginType;

    /** True while a command, its upcalls or polled upcalls are still being handled. */
    public static boolean busy() {
        return pending.get() > 0;
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            polling = false;
            if (socketThread != null) {
                socketThread.shutdownNow();
                socketThread = null;
            }
            servers.clear();
            pending.set(0);
            conn = UUID.randomUUID().toString();
            token = "";
            webToken = "";
            pushToken = "";
            account = null;
            password = null;
            loginType = 0;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // The native library is not loaded: this shadow does its work.
    }

    // ================================================================ the connection

    private static ExecutorService thread() {
        synchronized (lock) {
            if (socketThread == null) {
                socketThread = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "RoomSock");
                    t.setDaemon(true);
                    return t;
                });
            }
            return socketThread;
        }
    }

    /** Queues one command; its upcalls are made on the socket thread once the server answers. */
    private static int send(final String command, final Object... args) {
        pending.incrementAndGet();
        thread().execute(() -> {
            try {
                deliver(exchange(command, args));
            } finally {
                pending.decrementAndGet();
            }
        });
        return 0;
    }

    private static JsonArray exchange(String command, Object... args) {
        JsonObject body = new JsonObject();
        body.addProperty("conn", conn);
        JsonArray array = new JsonArray();
        for (Object arg : args) {
            if (arg instanceof byte[]) {
                array.add(new String((byte[]) arg, StandardCharsets.UTF_8).replace("\u0000", "").trim());
            } else if (arg instanceof Number) {
                array.add((Number) arg);
            } else if (arg instanceof Boolean) {
                array.add((Boolean) arg);
            } else {
                array.add(arg == null ? "" : String.valueOf(arg));
            }
        }
        body.add("args", array);
        List<String> tried = new ArrayList<>();
        for (String server : serversToTry()) {
            tried.add(server);
            try {
                JsonObject answer = post(server, command, body, 10000);
                token = answer.get("token").getAsString();
                webToken = answer.get("webToken").getAsString();
                if (!token.isEmpty()) {
                    startPolling();
                } else {
                    polling = false;
                }
                return answer.getAsJsonArray("calls");
            } catch (IOException e) {
                // this server is not reachable: the next one
            }
        }
        JsonArray calls = new JsonArray();
        JsonObject failed = new JsonObject();
        JsonArray a = new JsonArray();
        String text = (tried.isEmpty() ? "no server" : String.join(",", tried)) + " connect failed";
        if ("login".equals(command)) {
            failed.addProperty("m", "onLoginFailed");
            a.add(1);
            a.add(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        } else {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            failed.addProperty("m", "onDefaultMessage");
            a.add(20715);
            a.add(Base64.getEncoder().encodeToString(bytes));
            a.add(bytes.length);
        }
        failed.add("a", a);
        calls.add(failed);
        return calls;
    }

    /** The addresses addIP was given; waits a while for the first when none is known yet. */
    private static List<String> serversToTry() {
        long end = System.nanoTime() + SERVER_WAIT_MS * 1_000_000L;
        synchronized (lock) {
            while (servers.isEmpty() && System.nanoTime() < end) {
                try {
                    lock.wait(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return new ArrayList<>(servers);
        }
    }

    private static JsonObject post(String server, String command, JsonObject body, int readTimeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/socket/" + command).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(readTimeout);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("status " + c.getResponseCode());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        try {
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("not an answer of the room server", e);
        }
    }

    /** While logged in, asks the server for what happened without a command of this app. */
    private static void startPolling() {
        final int generation;
        synchronized (lock) {
            if (polling) {
                return;
            }
            polling = true;
            generation = ++pollGeneration;
        }
        Thread poller = new Thread(() -> {
            try {
                poll(generation);
            } finally {
                synchronized (lock) {
                    if (generation == pollGeneration) {
                        polling = false;
                    }
                }
            }
        }, "RoomSock-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private static void poll(int generation) {
        final String pollConn = conn;
        while (polling && generation == pollGeneration && pollConn.equals(conn)) {
            List<String> known;
            synchronized (lock) {
                known = new ArrayList<>(servers);
            }
            if (known.isEmpty()) {
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("conn", pollConn);
            body.addProperty("wait", POLL_WAIT_MS);
            try {
                final JsonArray calls = post(known.get(0), "poll", body, POLL_WAIT_MS + 10000).getAsJsonArray("calls");
                if (calls.size() > 0 && generation == pollGeneration && pollConn.equals(conn)) {
                    pending.incrementAndGet();
                    thread().execute(() -> {
                        try {
                            deliver(calls);
                        } finally {
                            pending.decrementAndGet();
                        }
                    });
                }
            } catch (IOException e) {
                try {
                    Thread.sleep(POLL_WAIT_MS);
                } catch (InterruptedException ie) {
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }
        }
    }

    /** Makes the upcalls the server listed, in order, through BaseSocket's own on* methods. */
    private static void deliver(JsonArray calls) {
        for (JsonElement e : calls) {
            JsonObject call = e.getAsJsonObject();
            String name = call.get("m").getAsString();
            JsonArray args = call.getAsJsonArray("a");
            try {
                Method method = upcall(name, args.size());
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                method.invoke(BaseSocket.getInstance(), values);
            } catch (Throwable t) {
                System.err.println("RoomSock stand-in: upcall " + name + " failed: " + t);
                (t.getCause() != null ? t.getCause() : t).printStackTrace();
            }
        }
    }

    private static Method upcall(String name, int arity) throws NoSuchMethodException {
        synchronized (upcalls) {
            String key = name + "/" + arity;
            Method m = upcalls.get(key);
            if (m == null) {
                for (Method candidate : BaseSocket.class.getMethods()) {
                    if (candidate.getName().equals(name) && candidate.getParameterTypes().length == arity) {
                        m = candidate;
                    }
                }
                if (m == null) {
                    throw new NoSuchMethodException(key);
                }
                upcalls.put(key, m);
            }
            return m;
        }
    }

    private static Object convert(JsonElement v, Class<?> type) {
        if (type == int.class) {
            return v.getAsInt();
        } else if (type == long.class) {
            return v.getAsLong();
        } else if (type == boolean.class) {
            return v.getAsBoolean();
        } else if (type == float.class) {
            return v.getAsFloat();
        } else if (type == double.class) {
            return v.getAsDouble();
        } else if (type == byte[].class) {
            return Base64.getDecoder().decode(v.getAsString());
        }
        return v.isJsonNull() ? null : v.getAsString();
    }

    // ================================================================ lobby commands

    @Implementation
    protected int startServer() {
        String acc;
        String pwd;
        int type;
        synchronized (lock) {
            acc = account;
            pwd = password;
            type = loginType;
        }
        return acc == null ? 0 : send("login", acc, pwd, type);
    }

    @Implementation
    protected int addIP(String ip, int port) {
        synchronized (lock) {
            String server = "http://" + ip + ":" + port;
            if (!servers.contains(server)) {
                servers.add(server);
            }
            lock.notifyAll();
        }
        return 0;
    }

    @Implementation
    protected int lookupServerIP(int serverId) {
        return send("lookupServerIP", serverId);
    }

    @Implementation
    protected int setAppInfo(String appId, String appType, String appName, boolean debug) {
        return send("setAppInfo", appId, appType, appName, debug);
    }

    @Implementation
    protected String getToken() {
        return token;
    }

    @Implementation
    protected String getPushToken() {
        return pushToken;
    }

    @Implementation
    protected String getWebToken() {
        return webToken;
    }

    @Implementation
    protected int setPushToken(byte[] token) {
        pushToken = token == null ? "" : new String(token, StandardCharsets.UTF_8).trim();
        return send("setPushToken", token);
    }

    @Implementation
    protected int setNetOperator(String szNetOperator) {
        return send("setNetOperator", szNetOperator);
    }

    @Implementation
    protected int loginAppType(int userIdx, int type) {
        return send("loginAppType", userIdx, type);
    }

    @Implementation
    protected int login(String imsi, String phone, int maxLevel) {
        synchronized (lock) {
            account = imsi;
            password = phone;
            loginType = maxLevel;
        }
        return 0;
    }

    @Implementation
    protected int userSign() {
        return send("userSign");
    }

    @Implementation
    protected int updateCash4Charge() {
        return send("updateCash4Charge");
    }

    @Implementation
    protected int exitLogin() {
        polling = false;
        return send("exitLogin");
    }

    @Implementation
    protected int setUserPosition(double x, double y) {
        return send("setUserPosition", x, y);
    }

    @Implementation
    protected int getPMCount(int userIdx) {
        return send("getPMCount", userIdx);
    }

    @Implementation
    protected int getPMContent(int userIdx) {
        return send("getPMContent", userIdx);
    }

    @Implementation
    protected int getAllowLiveLevel() {
        return send("getAllowLiveLevel");
    }

    @Implementation
    protected int updateHeadPhoto(String headPhoto) {
        return send("updateHeadPhoto", headPhoto);
    }

    @Implementation
    protected int changeGender(int genderInfo) {
        return send("changeGender", genderInfo);
    }

    @Implementation
    protected int modifyNickName(byte[] cont) {
        return send("modifyNickName", cont);
    }

    @Implementation
    protected int modifySignature(byte[] cont) {
        return send("modifySignature", cont);
    }

    @Implementation
    protected int changeNotifyLiveStatus(boolean close) {
        return send("changeNotifyLiveStatus", close);
    }

    @Implementation
    protected int getTaskWard(int ctlIdx) {
        return send("getTaskWard", ctlIdx);
    }

    @Implementation
    protected int getTaskInfo() {
        return send("getTaskInfo");
    }

    @Implementation
    protected int sendGooglePushToken(int userIdx, int type, int channelId, byte[] token) {
        return send("sendGooglePushToken", userIdx, type, channelId, token);
    }

    // ================================================================ room commands

    @Implementation
    protected int enterRoom(int roomId, int roomPwd) {
        return send("enterRoom", roomId, roomPwd);
    }

    @Implementation
    protected int superEnterRoom(int nOverlordIdx, int nRoomIdx) {
        return send("superEnterRoom", nOverlordIdx, nRoomIdx);
    }

    @Implementation
    protected int exitRoom() {
        return send("exitRoom");
    }

    @Implementation
    protected int showEnterLiveRoom(int previousAnchorIdx, int anchorIdx, int userIdx, int position) {
        return send("showEnterLiveRoom", previousAnchorIdx, anchorIdx, userIdx, position);
    }

    @Implementation
    protected int enterVoiceTab(int voiceID) {
        return send("enterVoiceTab", voiceID);
    }

    @Implementation
    protected int travelWormhole(int wormholeId) {
        return send("travelWormhole", wormholeId);
    }

    @Implementation
    protected int changeOnFrontState(boolean bOnFront) {
        return send("changeOnFrontState", bOnFront);
    }

    @Implementation
    protected int blockChat(int userIdx) {
        return send("blockChat", userIdx);
    }

    @Implementation
    protected int kickOutUser(int userIdx, int minutes) {
        return send("kickOutUser", userIdx, minutes);
    }

    @Implementation
    protected int dismissManager(int userIdx, int roomId) {
        return send("dismissManager", userIdx, roomId);
    }

    @Implementation
    protected int shareLiveSuccess(int result) {
        return send("shareLiveSuccess", result);
    }

    @Implementation
    protected int like(int genre, int supportNum) {
        return send("like", genre, supportNum);
    }

    @Implementation
    protected int attentionUser(int userIdx, boolean isAttention) {
        return send("attentionUser", userIdx, isAttention);
    }

    @Implementation
    protected int chat(int toIdx, int isPrivate, byte[] content) {
        return send("chat", toIdx, isPrivate, content);
    }

    @Implementation
    protected int shotBarrage(int toIdx, byte[] shotContent) {
        return send("shotBarrage", toIdx, shotContent);
    }

    @Implementation
    protected int sendFullServerMsg(byte[] textString) {
        return send("sendFullServerMsg", textString);
    }

    @Implementation
    protected int sendWormhole(byte[] textString) {
        return send("sendWormhole", textString);
    }

    @Implementation
    protected int sendGift(int toIdx, int giftId, int count, int giftType) {
        return send("sendGift", toIdx, giftId, count, giftType);
    }

    @Implementation
    protected int followHotGift(int giftId, int giftFlag, int anchorIdx, int toggle) {
        return send("followHotGift", giftId, giftFlag, anchorIdx, toggle);
    }

    @Implementation
    protected int interceptHotGift(int giftId, int giftFlag, int anchorIdx, int toggle) {
        return send("interceptHotGift", giftId, giftFlag, anchorIdx, toggle);
    }

    @Implementation
    protected int sendFirework(int nFireworkID, int nCount, int nUserIdx) {
        return send("sendFirework", nFireworkID, nCount, nUserIdx);
    }

    @Implementation
    protected int getFireworkReward(int fireworkIndex, byte[] key) {
        return send("getFireworkReward", fireworkIndex, key);
    }

    @Implementation
    protected int sendRedPackage(int xNum, int xGold) {
        return send("sendRedPackage", xNum, xGold);
    }

    @Implementation
    protected int unpackRedPackage(int xRedPackageId, int xRoomId) {
        return send("unpackRedPackage", xRedPackageId, xRoomId);
    }

    @Implementation
    protected int endUnPackRedPackage(int xRedPackageId) {
        return send("endUnPackRedPackage", xRedPackageId);
    }

    @Implementation
    protected int endUnPackRedPackage(int xRedPackageId, int xMsgSrc) {
        return send("endUnPackRedPackage", xRedPackageId, xMsgSrc);
    }

    @Implementation
    protected int getRedPackageResult(int xRedPackageId) {
        return send("getRedPackageResult", xRedPackageId);
    }

    @Implementation
    protected int sendRoulette(String gameId, String betData, int betAmount, float multiple) {
        return send("sendRoulette", gameId, betData, betAmount, multiple);
    }

    @Implementation
    protected int sendCloseRoulette(int gameId) {
        return send("sendCloseRoulette", gameId);
    }

    @Implementation
    protected int changeMajorMic(int fromIdx, int micUserIdx) {
        return send("changeMajorMic", fromIdx, micUserIdx);
    }

    @Implementation
    protected int inviteUpPhone(int userIdx, int revenueFromMyChannel, int type, int liveId, byte[] streamKey) {
        return send("inviteUpPhone", userIdx, revenueFromMyChannel, type, liveId, streamKey);
    }

    @Implementation
    protected int replyUpPhone(int fromIdx, int type, int result, int liveId, byte[] streamKey) {
        return send("replyUpPhone", fromIdx, type, result, liveId, streamKey);
    }

    @Implementation
    protected int kickOutPhone(int nIdx) {
        return send("kickOutPhone", nIdx);
    }

    @Implementation
    protected int downPhone() {
        return send("downPhone");
    }

    @Implementation
    protected int pauseLive() {
        return send("pauseLive");
    }

    @Implementation
    protected int resumeLive() {
        return send("resumeLive");
    }

    @Implementation
    protected int changeAudioStatus(boolean isOpen) {
        return send("changeAudioStatus", isOpen);
    }

    @Implementation
    protected int changeRoomPWD(int roomId, int oldPwd, int newPwd, int type, int pwdLen) {
        return send("changeRoomPWD", roomId, oldPwd, newPwd, type, pwdLen);
    }

    @Implementation
    protected int verifyLockRoomPassport(int anchorIdx, int watchAnchorIdx, int password, int couponId) {
        return send("verifyLockRoomPassport", anchorIdx, watchAnchorIdx, password, couponId);
    }

    @Implementation
    protected int openRoomByGift(int anchorIdx, int giftId, int giftCount, int giftType) {
        return send("openRoomByGift", anchorIdx, giftId, giftCount, giftType);
    }

    @Implementation
    protected int changeLockRoomRtmp(int xLiveId, byte[] xLiveRtmpUrl) {
        return send("changeLockRoomRtmp", xLiveId, xLiveRtmpUrl);
    }

    @Implementation
    protected int setStarRoomNotice(int imageId, int imageType, double x, double y, double width, double height,
            double rotation, byte[] text) {
        return send("setStarRoomNotice", imageId, imageType, x, y, width, height, rotation, text);
    }

    @Implementation
    protected int updateStarRoomNotice(int imageId, double x, double y, double width, double height,
            double rotation) {
        return send("updateStarRoomNotice", imageId, x, y, width, height, rotation);
    }

    @Implementation
    protected int sendEndLiveRemainTime(int userIdx, int seconds) {
        return send("sendEndLiveRemainTime", userIdx, seconds);
    }

    @Implementation
    protected int sendTimeRedPkgForFinish() {
        return send("sendTimeRedPkgForFinish");
    }

    @Implementation
    protected int getStarLiveInfo(int lookupIdx) {
        return send("getStarLiveInfo", lookupIdx);
    }

    // ================================================================ stream commands

    @Implementation
    protected int sendRTMPInfo(int xLiveId, byte[] xLiveRtmpUrl) {
        return send("sendRTMPInfo", xLiveId, xLiveRtmpUrl);
    }

    @Implementation
    protected int requestAlterRTMPLine(int xLiveId, byte[] xLiveRtmpUrl) {
        return send("requestAlterRTMPLine", xLiveId, xLiveRtmpUrl);
    }

    @Implementation
    protected int changeLiveLine(int xLiveId, byte[] xLiveRtmpUrl) {
        return send("changeLiveLine", xLiveId, xLiveRtmpUrl);
    }

    @Implementation
    protected int changeCDNLine(int nState, int nIsForce) {
        return send("changeCDNLine", nState, nIsForce);
    }

    @Implementation
    protected int lookupRTMPInfo(int nSuperIdx) {
        return send("lookupRTMPInfo", nSuperIdx);
    }
}
