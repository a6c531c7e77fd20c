package com.zalveren.miaolive.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in server knows: accounts (seeded anchors, registered and platform accounts),
 * socket sessions and their tokens, rooms, follows, blocks, gifts given, private and system
 * messages, tasks and sign-in, contacts, ad watches, orders, red packets and the reports the app
 * sends. Seeded from seed.json; every answer of StandInServer and SocketEndpoint is computed from
 * it. All access goes through the monitor of this object.
 */
public class ServerState {

    /** The valid response-data AES pair the app's call sites use (AES/CBC/PKCS5, Base64). */
    public static final String DATA_KEY = "YOUR_AES_KEY_16B";
    public static final String DATA_IV = "YOUR_AES_IV_16BB";
    /** The request-body key the app uses before the socket has issued a web token. */
    public static final String DEFAULT_BODY_KEY = "DEFAULT_ENCRYPTION_KEY_PLACEHOLD";
    /** The salts the app signs with. */
    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    public static final String GAME_SALT = "YOUR_SIGN_SALT";
    public static final String AD_SIGN_KEY = "SIGN_KEY";

    public static class Account {
        public int idx;
        public String name;
        public int accountType;
        public String pwdMd5 = "";
        public String email = "";
        public String socketPwd;
        public String nickname;
        public String sign = "";
        public String photo;
        public String bigPic;
        public int sex;
        public int level;
        public int grade;
        public int exp;
        public long cash;
        public int starLevel;
        public int vipLevel;
        public long vipUntilDay;
        public int led;
        public String city = "";
        public double lat;
        public double lon;
        public boolean anchor;
        public int isSign;
        public String nation = "";
        public String family = "";
        public boolean banned;
        public boolean signedIn;
        public boolean notifyLive = true;
        public String pushToken = "";
        public int channel;
        public int signDay;
        public long lastSignDay = -1;
        public long taskDay = -1;
        public Map<Integer, int[]> tasks = new LinkedHashMap<>();
        public long adDay = -1;
        public int adCount;
        public long onlineMinutes;
        public JsonObject contact;
        public long createdAt = System.currentTimeMillis();
        /** A user the server plays (no app behind it): it sits in new lives and accepts mic invitations. */
        public boolean played;
    }

    public static class Room {
        public int roomId;
        public int serverId;
        public int anchorIdx;
        public boolean live;
        public String streamKey;
        public int audience;
        public int theVoice;
        public int gameid;
        public int[] tabs = new int[0];
        public Set<Integer> viewers = new LinkedHashSet<>();
        public Set<Integer> admins = new LinkedHashSet<>();
        public Set<Integer> muted = new LinkedHashSet<>();
        public Map<Integer, Long> kickedUntil = new HashMap<>();
        public Set<Integer> mic = new LinkedHashSet<>();
        public int lockType = -1;
        public String lockPwd = "";
        /** The coupon price in coins (lock type 0) or the gift asked for (types 1 and 2). */
        public int lockGiftId;
        public int lockAmount;
        public Set<Integer> paid = new LinkedHashSet<>();
        /** How often the host locked the room during this live. */
        public int lockCount;
        /** The push node the anchor's stream goes to, and the CDN line its viewers watch on. */
        public String pushNode = "127.0.0.1";
        public int cdnLine = 2;
        /** The host's sticker on the room: the tip's id and its text, or null. */
        public String notice;
        public long liveStart;
        public int liveId;
        public long liveCoins;
        public int liveGifts;
        /** This live's fireworks by index: {place, sender}; and who claimed which ("index:idx"). */
        public Map<Integer, int[]> fireworks = new HashMap<>();
        public Set<String> fireworkClaims = new LinkedHashSet<>();
        public Set<Integer> liveVisitors = new LinkedHashSet<>();
        public int likes;
        public int visits;
        public boolean paused;
        public int majorMic;
    }

    public static class Session {
        public String conn;
        public int idx;
        public String token;
        public String webToken;
        public int roomId;
        public String appVersion = "";
        public String deviceId = "";
        public String model = "";
        public final List<JsonObject> queue = new ArrayList<>();
    }

    public static class PrivateMessage {
        public long id;
        public int from;
        public int to;
        public String text;
        public long time;
        /** Handed over at once to a session of the addressee; the others wait for getPMContent. */
        public boolean delivered;
    }

    public static class SysMessage {
        public int id;
        public int to;
        public int type;
        public String content;
        public String url = "";
        public int roomId;
        public int serverId;
        public int userIdx;
        public String time;
        public Set<Integer> delivered = new LinkedHashSet<>();
    }

    public static class RedPacket {
        public int id;
        public int from;
        public int roomId;
        public int total;
        public int remaining;
        public int num;
        public Map<Integer, Integer> grabbed = new LinkedHashMap<>();
    }

    private final SecureRandom random = new SecureRandom();

    public final JsonObject seed;
    public String origin = "http://127.0.0.1";
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Integer> accountByName = new HashMap<>();
    public final Map<String, Integer> skeys = new HashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Integer, Room> roomsByAnchor = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** Block lists by type: 0 keeps the user out of my lives, 1 hides the user's lives from me. */
    public final List<Map<Integer, Set<Integer>>> blocks = new ArrayList<>();
    /** Coins given: receiver idx -> (giver idx -> coins). */
    public final Map<Integer, Map<Integer, Long>> giftTotals = new HashMap<>();
    public final List<PrivateMessage> privateMessages = new ArrayList<>();
    public final List<SysMessage> sysMessages = new ArrayList<>();
    public final Map<Integer, Integer> orders = new HashMap<>();
    public final Map<Integer, RedPacket> redPackets = new HashMap<>();
    /** What the app reports: crash logs, statistics, connect failures, clicks. */
    public final List<JsonObject> reports = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();

    private int nextIdx = 20000001;
    private int nextRoomId = 900;
    private int nextOrder = 7000001;
    private int nextPacket = 1;
    private int nextLiveId = 1;
    private int nextSysMessage = 1;
    private long nextMessage = 1;

    public ServerState(InputStream seedStream) {
        seed = JsonParser.parseReader(new InputStreamReader(seedStream, StandardCharsets.UTF_8)).getAsJsonObject();
        blocks.add(new HashMap<Integer, Set<Integer>>());
        blocks.add(new HashMap<Integer, Set<Integer>>());
        for (JsonElement e : seed.getAsJsonArray("anchors")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = new Account();
            acc.idx = a.get("idx").getAsInt();
            acc.name = a.get("name").getAsString();
            acc.accountType = 10;
            acc.socketPwd = randomHex(16);
            acc.nickname = a.get("nickname").getAsString();
            acc.sign = a.get("sign").getAsString();
            acc.sex = a.get("sex").getAsInt();
            acc.level = a.get("level").getAsInt();
            acc.grade = a.get("grade").getAsInt();
            acc.starLevel = a.get("starLevel").getAsInt();
            acc.city = a.get("city").getAsString();
            acc.lat = a.get("lat").getAsDouble();
            acc.lon = a.get("lon").getAsDouble();
            acc.isSign = a.get("isSign").getAsInt();
            acc.cash = a.get("cash").getAsLong();
            acc.nation = a.get("nation").getAsString();
            acc.family = a.get("family").getAsString();
            acc.anchor = true;
            seedLogin(acc, a);
            addAccount(acc);
            Room room = new Room();
            room.roomId = a.get("roomId").getAsInt();
            room.serverId = a.get("serverId").getAsInt();
            room.anchorIdx = acc.idx;
            room.audience = a.get("audience").getAsInt();
            room.gameid = a.has("gameid") ? a.get("gameid").getAsInt() : 0;
            JsonArray tabs = a.getAsJsonArray("tabs");
            room.tabs = new int[tabs.size()];
            for (int i = 0; i < tabs.size(); i++) {
                room.tabs[i] = tabs.get(i).getAsInt();
            }
            if (a.has("lock")) {
                JsonObject lock = a.getAsJsonObject("lock");
                room.lockType = lock.get("type").getAsInt();
                room.lockPwd = lock.get("password").getAsString();
                room.lockGiftId = lock.get("couponOrGiftId").getAsInt();
                room.lockAmount = lock.get("amount").getAsInt();
            }
            roomsByAnchor.put(acc.idx, room);
            if (a.get("live").getAsBoolean()) {
                startLive(room, "seed" + acc.idx);
            }
        }
        // Staff (room managers, super admins) who log in with the app, and regulars the server plays.
        for (String list : new String[]{"staff", "regulars"}) {
            for (JsonElement e : seed.has(list) ? seed.getAsJsonArray(list) : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                Account acc = new Account();
                acc.idx = a.get("idx").getAsInt();
                acc.name = a.get("name").getAsString();
                acc.accountType = 10;
                acc.socketPwd = randomHex(16);
                acc.nickname = a.get("nickname").getAsString();
                acc.level = a.get("level").getAsInt();
                acc.grade = a.get("grade").getAsInt();
                acc.cash = a.get("cash").getAsLong();
                acc.played = "regulars".equals(list);
                seedLogin(acc, a);
                addAccount(acc);
            }
        }
    }

    /** A seeded account's app password (kept as the app sends it, MD5) and management rank, if given. */
    private void seedLogin(Account acc, JsonObject a) {
        if (a.has("password")) {
            acc.pwdMd5 = md5(a.get("password").getAsString());
        }
        if (a.has("led")) {
            acc.led = a.get("led").getAsInt();
        }
    }

    // ---------------------------------------------------------------- accounts

    public synchronized Account newAccount(String name, int type, String nickname) {
        JsonObject fresh = seed.getAsJsonObject("newUser");
        Account acc = new Account();
        acc.idx = nextIdx++;
        acc.name = name;
        acc.accountType = type;
        acc.socketPwd = randomHex(16);
        acc.nickname = nickname;
        acc.sign = fresh.get("sign").getAsString();
        acc.level = fresh.get("level").getAsInt();
        acc.grade = fresh.get("grade").getAsInt();
        acc.cash = fresh.get("cash").getAsLong();
        acc.vipLevel = fresh.get("vipLevel").getAsInt();
        addAccount(acc);
        return acc;
    }

    private void addAccount(Account acc) {
        acc.photo = origin + "/pic/head/" + acc.idx + ".png";
        acc.bigPic = origin + "/pic/head/" + acc.idx + "_big.png";
        accounts.put(acc.idx, acc);
        accountByName.put(acc.name.toLowerCase(Locale.ROOT), acc.idx);
    }

    public synchronized Account account(int idx) {
        return accounts.get(idx);
    }

    public synchronized Account accountByName(String name) {
        Integer idx = name == null ? null : accountByName.get(name.toLowerCase(Locale.ROOT));
        return idx == null ? null : accounts.get(idx);
    }

    /** Images the server hands out live on the server; a foreign address keeps only its path. */
    public String rebase(String url) {
        if (url == null || url.isEmpty() || url.startsWith(origin)) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return origin + (url.startsWith("/") ? url : "/" + url);
        }
        int slash = url.indexOf('/', scheme + 3);
        return origin + (slash < 0 ? "/" : url.substring(slash));
    }

    /** Called once the port is known: the seeded pictures point at this server. */
    public synchronized void setOrigin(String origin) {
        String old = this.origin;
        this.origin = origin;
        for (Account acc : accounts.values()) {
            acc.photo = acc.photo.replace(old, origin);
            acc.bigPic = acc.bigPic.replace(old, origin);
        }
    }

    // ---------------------------------------------------------------- sessions

    public synchronized Session sessionByConn(String conn) {
        return conn == null ? null : sessions.get(conn);
    }

    public synchronized Session sessionByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Session s : sessions.values()) {
            if (token.equals(s.token)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Session sessionByWebToken(String webToken) {
        for (Session s : sessions.values()) {
            if (webToken.equals(s.webToken)) {
                return s;
            }
        }
        return null;
    }

    public synchronized List<String> webTokens() {
        List<String> keys = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.webToken != null) {
                keys.add(s.webToken);
            }
        }
        return keys;
    }

    public synchronized List<Session> sessionsOf(int idx) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.idx == idx && s.token != null) {
                list.add(s);
            }
        }
        return list;
    }

    public synchronized boolean online(int idx) {
        return !sessionsOf(idx).isEmpty();
    }

    // ---------------------------------------------------------------- upcalls

    /** One upcall: an on* method of the app's BaseSocket and its arguments; byte[] as Base64. */
    public static JsonObject call(String method, Object... args) {
        JsonObject call = new JsonObject();
        call.addProperty("m", method);
        JsonArray array = new JsonArray();
        for (Object arg : args) {
            if (arg instanceof byte[]) {
                array.add(Base64.getEncoder().encodeToString((byte[]) arg));
            } else if (arg instanceof Number) {
                array.add((Number) arg);
            } else if (arg instanceof Boolean) {
                array.add((Boolean) arg);
            } else {
                array.add(String.valueOf(arg));
            }
        }
        call.add("a", array);
        return call;
    }

    public synchronized void push(Session s, JsonObject call) {
        s.queue.add(call);
        notifyAll();
    }

    public synchronized void push(int idx, JsonObject call) {
        for (Session s : sessionsOf(idx)) {
            push(s, call);
        }
    }

    /** To everyone in the room (its viewers and its anchor's sessions in it), except one user. */
    public synchronized void pushRoom(Room room, JsonObject call, int except) {
        for (Session s : sessions.values()) {
            if (s.token != null && s.roomId == room.roomId && s.idx != except) {
                push(s, call);
            }
        }
    }

    public synchronized void pushAll(JsonObject call) {
        for (Session s : sessions.values()) {
            if (s.token != null) {
                push(s, call);
            }
        }
    }

    /** Takes what is waiting for a session, waiting up to waitMillis for something to arrive. */
    public synchronized JsonArray drain(Session s, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        while (s.queue.isEmpty() && sessions.get(s.conn) == s) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        JsonArray calls = new JsonArray();
        for (JsonObject c : s.queue) {
            calls.add(c);
        }
        s.queue.clear();
        return calls;
    }

    // ---------------------------------------------------------------- rooms

    public synchronized Room roomById(int roomId) {
        for (Room r : roomsByAnchor.values()) {
            if (r.roomId == roomId) {
                return r;
            }
        }
        return null;
    }

    public synchronized Room roomOf(int anchorIdx) {
        Room room = roomsByAnchor.get(anchorIdx);
        if (room == null && accounts.containsKey(anchorIdx)) {
            room = new Room();
            room.roomId = nextRoomId++;
            room.serverId = 1;
            room.anchorIdx = anchorIdx;
            room.tabs = new int[]{8};
            roomsByAnchor.put(anchorIdx, room);
        }
        return room;
    }

    public synchronized void startLive(Room room, String streamKey) {
        room.live = true;
        room.paused = false;
        room.streamKey = streamKey;
        room.liveStart = System.currentTimeMillis();
        room.liveId = nextLiveId++;
        room.liveCoins = 0;
        room.liveGifts = 0;
        room.fireworks.clear();
        room.fireworkClaims.clear();
        room.liveVisitors.clear();
        room.majorMic = room.anchorIdx;
        room.mic.clear();
        room.mic.add(room.anchorIdx);
    }

    public String flv(Room room) {
        return room.live ? origin + "/live/" + room.streamKey + ".flv" : "";
    }

    public String pushUrl() {
        return "rtmp://" + origin.substring(origin.indexOf("://") + 3) + "/live/%s";
    }

    public synchronized int onlineCount(Room room) {
        return room.audience + room.viewers.size();
    }

    public synchronized List<Room> liveRooms(int viewer) {
        List<Room> list = new ArrayList<>();
        Set<Integer> hidden = blockSet(1, viewer);
        for (Room r : roomsByAnchor.values()) {
            if (r.live && !hidden.contains(r.anchorIdx) && !blockSet(0, r.anchorIdx).contains(viewer)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> onlineCount(b) - onlineCount(a));
        return list;
    }

    // ---------------------------------------------------------------- follows, blocks, gifts

    public synchronized Set<Integer> followSet(int idx) {
        Set<Integer> set = follows.get(idx);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(idx, set);
        }
        return set;
    }

    public synchronized List<Integer> fansOf(int idx) {
        List<Integer> fans = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(idx)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    public synchronized Set<Integer> blockSet(int type, int idx) {
        Map<Integer, Set<Integer>> map = blocks.get(type == 0 ? 0 : 1);
        Set<Integer> set = map.get(idx);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(idx, set);
        }
        return set;
    }

    public synchronized void addGiven(int to, int from, long coins) {
        Map<Integer, Long> map = giftTotals.get(to);
        if (map == null) {
            map = new HashMap<>();
            giftTotals.put(to, map);
        }
        Long old = map.get(from);
        map.put(from, (old == null ? 0 : old) + coins);
    }

    /** The guards of a user: who gave them the most coins, most first. */
    public synchronized List<Map.Entry<Integer, Long>> guardsOf(int idx) {
        Map<Integer, Long> map = giftTotals.get(idx);
        List<Map.Entry<Integer, Long>> list = new ArrayList<>();
        if (map != null) {
            list.addAll(map.entrySet());
        }
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    public synchronized long received(int idx) {
        long sum = 0;
        Map<Integer, Long> map = giftTotals.get(idx);
        if (map != null) {
            for (long v : map.values()) {
                sum += v;
            }
        }
        return sum;
    }

    public synchronized long given(int idx) {
        long sum = 0;
        for (Map<Integer, Long> map : giftTotals.values()) {
            Long v = map.get(idx);
            sum += v == null ? 0 : v;
        }
        return sum;
    }

    public synchronized JsonObject gift(int giftId) {
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("giftId").getAsInt() == giftId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Experience from coins spent: one point a coin, ten points a grade. */
    public synchronized void addExp(Account acc, long coins) {
        acc.exp += (int) coins;
        while (acc.exp >= nextExp(acc)) {
            acc.exp -= nextExp(acc);
            acc.grade++;
        }
    }

    public int nextExp(Account acc) {
        return 10 * (acc.grade + 1);
    }

    // ---------------------------------------------------------------- messages

    public synchronized PrivateMessage addPrivateMessage(int from, int to, String text) {
        PrivateMessage pm = new PrivateMessage();
        pm.id = nextMessage++;
        pm.from = from;
        pm.to = to;
        pm.text = text;
        pm.time = System.currentTimeMillis();
        privateMessages.add(pm);
        return pm;
    }

    public synchronized SysMessage addSysMessage(int to, int type, String content) {
        SysMessage m = new SysMessage();
        m.id = nextSysMessage++;
        m.to = to;
        m.type = type;
        m.content = content;
        m.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
        sysMessages.add(m);
        return m;
    }

    // ---------------------------------------------------------------- tasks and ads

    public static long today() {
        return LocalDate.now().toEpochDay();
    }

    /** Today's progress of each task: {done, status 0 open / 1 complete / 2 claimed}. */
    public synchronized Map<Integer, int[]> tasksOf(Account acc) {
        if (acc.taskDay != today()) {
            acc.taskDay = today();
            acc.tasks.clear();
            for (JsonElement e : seed.getAsJsonObject("tasks").getAsJsonArray("list")) {
                acc.tasks.put(e.getAsJsonObject().get("id").getAsInt(), new int[]{0, 0});
            }
        }
        return acc.tasks;
    }

    public synchronized JsonObject task(int id) {
        for (JsonElement e : seed.getAsJsonObject("tasks").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Counts an action toward today's tasks; completed ones are told to the user's sockets. */
    public synchronized void progress(Account acc, String action) {
        for (Map.Entry<Integer, int[]> e : tasksOf(acc).entrySet()) {
            JsonObject task = task(e.getKey());
            int[] p = e.getValue();
            if (task == null || !action.equals(task.get("action").getAsString()) || p[1] != 0) {
                continue;
            }
            p[0]++;
            if (p[0] >= task.get("target").getAsInt()) {
                p[1] = 1;
                push(acc.idx, call("onNotifyTaskCompleted", e.getKey(), 1));
            }
        }
    }

    public synchronized int signReward(int day) {
        JsonArray rewards = seed.getAsJsonObject("tasks").getAsJsonArray("signRewards");
        return rewards.get(Math.max(0, Math.min(day, rewards.size()) - 1)).getAsInt();
    }

    public synchronized int adWatchesLeft(Account acc) {
        if (acc.adDay != today()) {
            acc.adDay = today();
            acc.adCount = 0;
        }
        return seed.getAsJsonObject("adVideos").get("dailyLimit").getAsInt() - acc.adCount;
    }

    public synchronized int newOrder(int idx) {
        int id = nextOrder++;
        orders.put(id, idx);
        return id;
    }

    public synchronized RedPacket newRedPacket(int from, int roomId, int num, int gold) {
        RedPacket p = new RedPacket();
        p.id = nextPacket++;
        p.from = from;
        p.roomId = roomId;
        p.num = num;
        p.total = gold;
        p.remaining = gold;
        redPackets.put(p.id, p);
        return p;
    }

    public synchronized void report(String kind, JsonObject params) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("time", System.currentTimeMillis());
        r.add("params", params);
        reports.add(r);
    }

    // ---------------------------------------------------------------- helpers

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
