/*
 * Runs a loopback HTTP server on a cached pool of daemon threads and answers each request in
 * handle(). First, read() builds a Req: it lower-cases the path, trims trailing slashes, and
 * merges parameters from the query and from a JSON, multipart, AES-decrypted or form body. Next,
 * route() passes /socket/ and /host/ paths to SocketEndpoint. Any other path goes to the endpoint
 * groups one after another while holding the lock on the shared ServerState, and the first
 * non-null Reply is sent; if every group returns null the answer is 404, and an exception gives
 * 500. caller() takes the account from the session matched by the token or the decryption key, or
 * otherwise from the first index parameter present, while stop() clears the sessions and wakes
 * every thread waiting on the state before it shuts down the server and its threads.
 */
package com.zalveren.miaolive.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own servers: every HTTP endpoint the app calls (status page, update check,
 * config, server list, login pages, register page, account, profile, fans, blocks, rooms and hot
 * lists, ads, gifts, web pages, top-up, statistics, uploads, images, gift files, streams)
 * and, under /socket/, the room server that the native library RoomSock talks to.
 *
 * <p>Start: {@code StandInServer server = StandInServer.start(0);} (0 takes a free loopback port;
 * {@link #origin()} gives "http://127.0.0.1:PORT"), then run the app with the system property
 * {@code app.server} set to that origin: com.app.http.HttpUtil's interceptor sends every OkHttp
 * request there. Standalone: {@code java ... com.zalveren.miaolive.host.server.StandInServer [port]}.
 * The state is seeded from seed.json beside this class and lives in {@link ServerState}.
 *
 * <p>HTTP: the endpoint is chosen by the URL path alone, case-insensitively (the app names many
 * placeholder hosts). Parameters come from the query, a form, JSON or multipart body, or a body
 * encrypted as net.HttpUtil.postEncrypted does (AES/ECB of the params' JSON, keyed with the web
 * token the socket login issued, or "DEFAULT_ENCRYPTION_KEY_PLACEHOLD" before login). Answers use
 * the {code,msg,data} envelope, the login pages' top-level "code":"1101", the register page's
 * "000|msg" text and the status page's {status,message}; list data that the app decrypts is
 * Base64 AES/CBC with {@link ServerState#DATA_KEY} and {@link ServerState#DATA_IV}.
 *
 * <p>Socket protocol (the Robolectric shadow of net.BaseSocket, stubs/host ShadowBaseSocket, speaks
 * it to the address BaseSocket.addIP was given, which Living/GetServerInfo names):
 * <ul>
 * <li>{@code POST /socket/<command>} with {@code {"conn":"<connection id>","args":[...]}}: one
 * native command of BaseSocket (login carries the account, password and type given to login()
 * and is sent when startServer() runs); byte[] arguments travel as UTF-8 text.</li>
 * <li>The answer {@code {"calls":[{"m":"onLoginSuccess","a":[...]},...],"token":"...",
 * "webToken":"..."}} lists the upcalls for this connection in order: the shadow calls BaseSocket's
 * own on* method of that name and arity; an argument whose parameter is byte[] is Base64.</li>
 * <li>{@code POST /socket/poll} with {@code {"conn":"<id>","wait":<ms>}} (or the same as a query)
 * waits up to wait ms and returns the upcalls that came without a command of this connection
 * (other users' chat and gifts, notices, messages); the shadow polls while logged in.</li>
 * <li>{@code POST /host/<event>} with JSON (or the SocketEndpoint method of that name) lets the
 * host make such things happen: say, pm, notice, sysmsg, vip, gift, live, ban, status, follow,
 * manager, wheel, invite, redpacket.</li>
 * </ul>
 * ShadowBaseSocket.busy() tells the host whether commands or their upcalls are still on the way.
 */
public class StandInServer {

    private static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final SocketEndpoint socket;

    private StandInServer(int port, InputStream seed) throws IOException {
        state = new ServerState(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        state.setOrigin("http://127.0.0.1:" + http.getAddress().getPort());
        socket = new SocketEndpoint(state);
    }

    /** Starts a server seeded from seed.json on the given loopback port (0: any free port). */
    public static StandInServer start(int port) throws IOException {
        InputStream seed = StandInServer.class.getResourceAsStream("seed.json");
        if (seed == null) {
            throw new IOException("seed.json not on the class path");
        }
        return start(port, seed);
    }

    public static StandInServer start(int port, InputStream seed) throws IOException {
        StandInServer server = new StandInServer(port, seed);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.origin());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String origin() {
        return state.origin;
    }

    public ServerState state() {
        return state;
    }

    public SocketEndpoint socket() {
        return socket;
    }

    public void stop() {
        synchronized (state) {
            state.sessions.clear();
            state.notifyAll();
        }
        http.stop(0);
        executor.shutdownNow();
    }

    // ================================================================ plumbing

    /** One request: its lower-cased path and its parameters, from wherever the app put them. */
    static class Req {
        String path;
        String rawPath;
        JsonObject params = new JsonObject();
        Map<String, byte[]> files = new HashMap<>();
        boolean encrypted;
        String key;
        ServerState.Session session;

        String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String name) {
            return params.has(name) && !str(name).isEmpty();
        }
    }

    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(JsonElement json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(String type, String text) {
            Reply r = new Reply();
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = read(ex);
            reply = route(req);
            if (reply == null) {
                reply = Reply.text("text/plain", "not found: " + req.rawPath);
                reply.status = 404;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text("text/plain", "server error: " + e);
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.rawPath = ex.getRequestURI().getRawPath();
        String path = req.rawPath.toLowerCase(Locale.ROOT);
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        req.path = path;
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String rawType = ex.getRequestHeaders().getFirst("Content-Type");
        String type = rawType == null ? "" : rawType.toLowerCase(Locale.ROOT);
        if (body.length > 0 && type.contains("json")) {
            mergeJson(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (body.length > 0 && type.startsWith("multipart/")) {
            parseMultipart(body, rawType, req);
        } else if (body.length > 0 && !decrypt(body, req)) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        if (req.session == null) {
            req.session = state.sessionByToken(req.str("token"));
        }
        return req;
    }

    /** A body the app encrypted: AES/ECB of the params' JSON, with one of the keys it may use. */
    private boolean decrypt(byte[] body, Req req) {
        if (body.length % 16 != 0) {
            return false;
        }
        List<String> keys = new ArrayList<>(state.webTokens());
        keys.add(ServerState.DEFAULT_BODY_KEY);
        for (String key : keys) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                String text = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
                if (text.startsWith("{") && mergeJson(text, req.params)) {
                    req.encrypted = true;
                    req.key = key;
                    req.session = ServerState.DEFAULT_BODY_KEY.equals(key) ? null : state.sessionByWebToken(key);
                    return true;
                }
            } catch (Exception ignored) {
                // not this key
            }
        }
        return false;
    }

    private static boolean mergeJson(String text, JsonObject into) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                return false;
            }
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                into.add(entry.getKey(), entry.getValue());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.addProperty(decode(k), decode(v));
        }
    }

    /** Some URLs the app builds by hand carry values without encoding, so a value that won't decode is kept. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length + 2;
            int next = indexOf(body, marker, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name");
            if (headers.contains("filename=")) {
                req.files.put(name, content);
            } else if (name != null) {
                req.params.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    private static Reply envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return Reply.json(o);
    }

    private static Reply ok(JsonElement data) {
        return envelope(100, "success", data);
    }

    private static Reply fail(int code, String msg, JsonElement data) {
        return envelope(code, msg, data);
    }

    private static JsonElement str(String s) {
        return new com.google.gson.JsonPrimitive(s);
    }

    /** Data the app decrypts: Base64 of AES/CBC/PKCS5 with the pair its call sites name. */
    static String encryptData(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(ServerState.DATA_KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(ServerState.DATA_IV.getBytes(StandardCharsets.US_ASCII)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply okEncrypted(JsonElement data) {
        return ok(str(encryptData(data.toString())));
    }

    /** The app's DesCipher.encrypt: DES/CBC/PKCS5 with the key as IV, upper-case hex. */
    static String des(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8)));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ routing

    private Reply route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/socket/")) {
            return Reply.json(socket.handle(p.substring("/socket/".length()), r.params));
        }
        if (p.startsWith("/host/")) {
            return Reply.json(socket.hostEvent(p.substring("/host/".length()), r.params));
        }
        synchronized (state) {
            Reply reply = appGroup(r, p);
            if (reply == null) reply = accountGroup(r, p);
            if (reply == null) reply = userGroup(r, p);
            if (reply == null) reply = fansGroup(r, p);
            if (reply == null) reply = blockGroup(r, p);
            if (reply == null) reply = roomGroup(r, p);
            if (reply == null) reply = livingGroup(r, p);
            if (reply == null) reply = pageGroup(r, p);
            if (reply == null) reply = fileGroup(r, p);
            return reply;
        }
    }

    private ServerState.Account caller(Req r, String... idxKeys) {
        if (r.session != null) {
            return state.account(r.session.idx);
        }
        for (String k : idxKeys) {
            if (r.has(k)) {
                return state.account(r.num(k, 0));
            }
        }
        return null;
    }

    // ================================================================ start-up, config, statistics

    private Reply appGroup(Req r, String p) {
        JsonObject app = state.seed.getAsJsonObject("app");
        switch (p) {
            case "/status": {
                JsonObject o = new JsonObject();
                o.addProperty("status", app.get("status").getAsInt());
                o.addProperty("message", app.get("statusMessage").getAsString());
                return Reply.json(o);
            }
            case "/status_login": {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"facebookStatus", "googleStatus", "twitterStatus", "lineStatus", "weChatStatus"}) {
                    o.addProperty(k, 1);
                }
                return ok(o);
            }
            case "/about/getappversion": {
                String latest = app.get("latestVersion").getAsString();
                if (compareVersions(r.str("curVersion"), latest) >= 0) {
                    return fail(110, "already the latest version", str(""));
                }
                JsonObject o = new JsonObject();
                o.addProperty("isForceUpdate", app.get("forceUpdate").getAsInt());
                o.addProperty("androidUrl", state.origin + "/download/app-" + latest + ".apk");
                o.addProperty("updateInfo", app.get("updateInfo").getAsString());
                return ok(o);
            }
            case "/about/appconfig":
                return ok(appConfig());
            case "/living/getserverinfo": {
                JsonArray list = new JsonArray();
                JsonObject s = new JsonObject();
                s.addProperty("ip", "127.0.0.1");
                s.addProperty("port", port());
                list.add(s);
                return ok(list);
            }
            case "/app/service/services/sdk_login.php": {
                JsonObject o = new JsonObject();
                o.addProperty("i1Url", state.origin + "/app/api/login_i1.php");
                o.addProperty("fbUrl", state.origin + "/app/api/login_fb.php");
                o.addProperty("twUrl", state.origin + "/app/api/login_tw.php");
                o.addProperty("gpUrl", state.origin + "/app/api/login_gp.php");
                o.addProperty("lineUrl", state.origin + "/app/api/login_line.php");
                o.addProperty("registerUrl", state.origin + "/regist/api/app_register.php");
                return ok(o);
            }
            case "/about/screenshort":
                return ok(str(String.valueOf(state.seed.getAsJsonObject("config").get("screenShort").getAsInt())));
            case "/about/oneventfail":
            case "/about/crashlog":
            case "/statistic/click_statis":
            case "/statistic/framerate":
                state.report(p.substring(p.lastIndexOf('/') + 1), r.params);
                return ok(str(""));
            case "/statistic/newuseronlinetime": {
                state.report("onlinetime", r.params);
                ServerState.Account acc = caller(r, "useridx");
                if (acc != null) {
                    acc.onlineMinutes += Math.max(0, r.num("onlinetime", 0));
                }
                return ok(str(""));
            }
            case "/statistic/sharelive": {
                state.report("shareLive", r.params);
                ServerState.Room room = state.roomById(r.num("roomid", 0));
                if (room == null) {
                    return fail(106, "no such room", str(""));
                }
                room.visits++;
                return ok(str(""));
            }
            default:
                return null;
        }
    }

    private JsonObject appConfig() {
        JsonObject c = state.seed.getAsJsonObject("config");
        JsonObject o = new JsonObject();
        o.addProperty("giftVer", c.get("giftVer").getAsInt());
        JsonObject big = new JsonObject();
        big.addProperty("version", c.get("bigGiftVersion").getAsInt());
        big.addProperty("config", state.origin + "/gift/big/config.json");
        big.addProperty("path", state.origin + "/gift/big/");
        JsonArray range = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().has("resource")) {
                range.add(e.getAsJsonObject().get("resource").getAsString() + ".zip");
            }
        }
        big.add("giftRange", range);
        o.add("bigGift", big);
        o.add("gameCenter", games());
        JsonArray live = new JsonArray();
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("switches").entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("id", Integer.parseInt(e.getKey()));
            s.addProperty("data", e.getValue().getAsString());
            live.add(s);
        }
        o.add("liveConfig", live);
        o.add("Profit", c.get("profit"));
        JsonArray icons = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("iconlist")) {
            JsonObject icon = e.getAsJsonObject().deepCopy();
            icon.addProperty("icon_img", state.origin + "/pic/tip/" + icon.get("id").getAsInt() + ".png");
            icons.add(icon);
        }
        o.add("iconlist", icons);
        o.addProperty("videoType", c.get("videoType").getAsInt());
        o.addProperty("RoomGame", c.get("roomGame").getAsInt());
        o.add("lockConfig", c.get("lockConfig"));
        o.addProperty("screenShort", c.get("screenShort").getAsInt());
        o.addProperty("FBShareDomain", state.origin + c.get("shareDomain").getAsString());
        o.addProperty("SpeedNum", c.get("speedNum").getAsInt());
        return o;
    }

    private JsonArray games() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            int id = g.get("gameId").getAsInt();
            g.addProperty("url", state.origin + "/game/" + id);
            g.addProperty("redirectUrl", state.origin + "/game/" + id + "/back");
            g.addProperty("eventPic", state.origin + "/pic/game/" + id + ".png");
            list.add(g);
        }
        return list;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parseIntOr(x[i], 0) : 0;
            int yi = i < y.length ? parseIntOr(y[i], 0) : 0;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    private static int parseIntOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ================================================================ login pages, register, account

    private Reply accountGroup(Req r, String p) {
        switch (p) {
            case "/app/api/login_i1.php":
            case "/app/api/login_fb.php":
            case "/app/api/login_gp.php":
            case "/app/api/login_tw.php":
            case "/app/api/wc_apiapp.php":
            case "/app/api/login_line.php":
                return Reply.json(loginPage(r));
            case "/regist/api/app_register.php":
                return Reply.text("text/plain; charset=utf-8", register(r));
            case "/account/checkmlivetoken":
                return checkToken(r);
            default:
                return null;
        }
    }

    private JsonObject loginPage(Req r) {
        JsonObject o = new JsonObject();
        String acc = r.str("acc_name");
        int type = r.num("account_type", 0);
        String expected = type == 2 ? ServerState.md5(acc + "_wechat") : ServerState.md5(acc + r.str("ts"));
        ServerState.Account account = null;
        String refusal = null;
        if (!expected.equals(r.str("chksum"))) {
            refusal = "Request check failed, please try again";
        } else if (type == 10) {
            account = state.accountByName(acc);
            if (acc.isEmpty() || account == null || account.accountType != 10) {
                refusal = "This account does not exist";
                account = null;
            } else if (!account.pwdMd5.equals(r.str("password"))) {
                refusal = "Wrong password";
                account = null;
            }
        } else if (!acc.contains("@") && type != 2 || r.str("token").isEmpty()) {
            refusal = "Sign-in was not completed, please try again";
        } else {
            account = state.accountByName(acc);
            if (account == null) {
                String nick = acc.contains("@") ? acc.substring(acc.indexOf('@') + 1) : acc;
                account = state.newAccount(acc, type, "user" + (nick.length() > 8 ? nick.substring(0, 8) : nick));
            }
        }
        if (account != null && account.banned) {
            refusal = "This account is banned";
            account = null;
        }
        if (account == null) {
            o.addProperty("code", "1102");
            o.addProperty("message", refusal);
            return o;
        }
        String skey = state.randomHex(16);
        state.skeys.put(skey, account.idx);
        o.addProperty("code", "1101");
        o.addProperty("message", "Login success");
        o.addProperty("userid", String.valueOf(account.idx));
        o.addProperty("SKey", skey);
        return o;
    }

    private String register(Req r) {
        String user = r.str("username");
        String pw = r.str("password");
        String sign = ServerState.md5(user.toLowerCase(Locale.ROOT) + "|" + pw + "|" + r.str("ts") + "|" + ServerState.SIGN_SALT);
        if (!sign.equals(r.str("sign"))) {
            return "101|The request could not be verified";
        }
        if (!user.matches("[A-Za-z0-9_.]{4,32}")) {
            return "102|User names are 4 or more letters or digits";
        }
        if (pw.isEmpty() || !pw.equals(r.str("password2"))) {
            return "103|The two passwords differ";
        }
        if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "104|Please enter a valid e-mail address";
        }
        if (state.accountByName(user) != null) {
            return "105|This user name is already taken";
        }
        ServerState.Account acc = state.newAccount(user, 10, user);
        acc.pwdMd5 = pw;
        acc.email = r.str("email");
        return "000|Registration complete, welcome " + user;
    }

    private Reply checkToken(Req r) {
        Integer idx = state.skeys.remove(r.str("SKey"));
        ServerState.Account acc = idx == null ? null : state.account(idx);
        if (acc == null || !String.valueOf(acc.idx).equals(r.str("MLiveID"))) {
            return fail(104, "Sign-in has expired, please log in again", str(""));
        }
        boolean first = !acc.signedIn;
        acc.signedIn = true;
        if (acc.accountType != 10 && first && r.has("picprofile")) {
            acc.photo = state.rebase(r.str("picprofile"));
            acc.bigPic = acc.photo;
        }
        JsonObject o = new JsonObject();
        o.addProperty("idx", acc.idx);
        o.addProperty("pwd", acc.socketPwd);
        o.addProperty("ret", first ? 1 : 0);
        return ok(o);
    }

    // ================================================================ profiles, guards, search, contact

    private Reply userGroup(Req r, String p) {
        switch (p) {
            case "/userinfo/getuserinfo": {
                ServerState.Account target = state.account(r.num("touseridx", r.num("useridx", 0)));
                if (target == null) {
                    return fail(106, "No such user", new JsonObject());
                }
                return ok(userInfo(target, r.num("curuseridx", 0)));
            }
            case "/userinfo/myward": {
                ServerState.Account target = state.account(r.num("useridx", 0));
                if (target == null) {
                    return fail(106, "No such user", new JsonArray());
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Long> e : state.guardsOf(target.idx)) {
                    ServerState.Account g = state.account(e.getKey());
                    JsonObject o = person(g);
                    o.addProperty("cash", e.getValue());
                    list.add(o);
                }
                return list.size() == 0 ? fail(106, "No guards yet", list) : ok(list);
            }
            case "/userinfo/searchuser": {
                String where = r.str("where").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (ServerState.Account a : state.accounts.values()) {
                    if (!where.isEmpty() && (a.nickname.toLowerCase(Locale.ROOT).contains(where) || String.valueOf(a.idx).equals(where))) {
                        found.add(person(a));
                    }
                }
                return page(found, r.num("page", 1), "No user matches", false);
            }
            case "/userinfo/upload": {
                ServerState.Account acc = caller(r);
                byte[] picture = r.files.get("picture");
                if (acc == null) {
                    return fail(106, "Session expired, please log in again", str(""));
                }
                if (picture == null || picture.length == 0) {
                    return fail(105, "No picture received", str(""));
                }
                String path = "/pic/upload/" + acc.idx + "_" + state.randomHex(4) + ".png";
                state.uploads.put(path, picture);
                JsonObject o = new JsonObject();
                o.addProperty("smallpic", state.origin + path);
                o.addProperty("bigpic", state.origin + path);
                return ok(o);
            }
            case "/userinfo/contactshow": {
                ServerState.Account acc = caller(r);
                if (acc == null) {
                    return fail(106, "Session expired, please log in again", str(""));
                }
                return acc.contact == null ? fail(106, "No contact details yet", str("")) : ok(acc.contact);
            }
            case "/userinfo/addusercontact": {
                ServerState.Account acc = caller(r, "useridx");
                if (acc == null) {
                    return fail(106, "Session expired, please log in again", str(""));
                }
                String name = r.str("username").trim();
                String mail = r.str("eMail").trim();
                String phone = r.str("phoneNo").trim();
                if (name.isEmpty()) {
                    return fail(105, "Please enter your name", str(""));
                }
                if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(105, "Please enter a valid e-mail address", str(""));
                }
                if (!phone.isEmpty() && !phone.matches("\\+?[0-9 -]{5,20}")) {
                    return fail(105, "Please enter a valid phone number", str(""));
                }
                JsonObject c = new JsonObject();
                for (String k : new String[]{"username", "phoneNo", "eMail", "msgId", "isLine", "isWeChat", "isKakaotalk", "isWhatsapp"}) {
                    if (k.startsWith("is")) {
                        c.addProperty(k, r.num(k, 0));
                    } else {
                        c.addProperty(k, r.str(k).trim());
                    }
                }
                acc.contact = c;
                return ok(str("Contact details saved"));
            }
            default:
                return null;
        }
    }

    /** A user as the profile endpoints show one. */
    private JsonObject userInfo(ServerState.Account t, int viewer) {
        ServerState.Room room = state.roomsByAnchor.get(t.idx);
        JsonObject base = new JsonObject();
        base.addProperty("useridx", t.idx);
        base.addProperty("userId", String.valueOf(t.idx));
        base.addProperty("realuidx", t.idx);
        base.addProperty("gender", t.sex);
        base.addProperty("myname", t.nickname);
        base.addProperty("signatures", t.sign);
        base.addProperty("smallpic", t.photo);
        base.addProperty("bigpic", t.bigPic);
        base.addProperty("level", t.level);
        base.addProperty("grade", t.grade);
        base.addProperty("curexp", t.exp);
        base.addProperty("islock", room != null && room.live && room.lockType >= 0 ? 1 : 0);
        base.addProperty("location", t.city);
        JsonObject other = new JsonObject();
        other.addProperty("starlevel", t.starLevel);
        other.addProperty("owncash", viewer == t.idx ? t.cash : 0);
        other.addProperty("friendnum", state.followSet(t.idx).size());
        other.addProperty("fansnum", state.fansOf(t.idx).size());
        boolean iFollow = state.followSet(viewer).contains(t.idx);
        other.addProperty("hufan", iFollow && state.followSet(t.idx).contains(viewer) ? 1 : 0);
        other.addProperty("sendgift", state.given(t.idx));
        other.addProperty("catfood", state.received(t.idx));
        other.addProperty("IsMglobal", t.anchor ? 1 : 0);
        other.addProperty("isFollow", iFollow ? 1 : 0);
        long days = t.vipUntilDay - ServerState.today();
        other.addProperty("vipExpirationDate", t.vipLevel > 0 ? (int) Math.max(0, days) : 0);
        other.addProperty("isSign", t.isSign);
        other.addProperty("nation", t.nation);
        other.addProperty("nationFlag", t.nation.isEmpty() ? "" : state.origin + "/pic/flag/" + t.nation + ".png");
        JsonObject o = new JsonObject();
        o.add("baseInfo", base);
        o.add("otherInfo", other);
        // Always there: the card reads it unchecked; owner idx and room id 0 mean no family.
        boolean inFamily = !t.family.isEmpty();
        JsonObject family = new JsonObject();
        family.addProperty("familyName", t.family);
        family.addProperty("roomid", inFamily && room != null ? room.roomId : 0);
        family.addProperty("useridx", inFamily ? t.idx : 0);
        o.add("familyInfo", family);
        return o;
    }

    /** A user in a list: the keys of Search, Guard, BlockLiveUser and LiveRoom together. */
    private JsonObject person(ServerState.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("useridx", a.idx);
        o.addProperty("nickname", a.nickname);
        o.addProperty("myname", a.nickname);
        o.addProperty("smallpic", a.photo);
        o.addProperty("photo", a.photo);
        o.addProperty("bigpic", a.bigPic);
        o.addProperty("gender", a.sex);
        o.addProperty("level", a.level);
        o.addProperty("grade", a.grade);
        o.addProperty("signatures", a.sign);
        return o;
    }

    /** One page of a list as {totalPage, list}; an empty first page is code 106. */
    private Reply page(List<JsonObject> all, int page, String emptyMsg, boolean encrypted) {
        int total = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        JsonArray list = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * PAGE; i < Math.min(all.size(), Math.max(1, page) * PAGE); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPage", total);
        o.add("list", list);
        if (list.size() == 0 && page <= 1) {
            return fail(106, emptyMsg, encrypted ? str("") : o);
        }
        return encrypted ? okEncrypted(o) : ok(o);
    }

    // ================================================================ follows and fans

    private Reply fansGroup(Req r, String p) {
        switch (p) {
            case "/fans/getmyallfriendslist": {
                ServerState.Account me = caller(r, "userIdx", "useridx");
                if (me == null) {
                    return fail(106, "No such user", new JsonObject());
                }
                List<JsonObject> list = new ArrayList<>();
                for (int idx : state.followSet(me.idx)) {
                    list.add(fan(state.account(idx), me.idx));
                }
                return fanPage(list, r.num("page", 1), "You follow nobody yet");
            }
            case "/fans/getmyfanslist": {
                ServerState.Account me = caller(r, "userIdx", "useridx");
                if (me == null) {
                    return fail(106, "No such user", new JsonObject());
                }
                List<JsonObject> list = new ArrayList<>();
                for (int idx : state.fansOf(me.idx)) {
                    list.add(fan(state.account(idx), me.idx));
                }
                return fanPage(list, r.num("page", 1), "No fans yet");
            }
            case "/fans/getmyonlinefriendslist": {
                ServerState.Account me = caller(r, "userIdx", "useridx");
                if (me == null) {
                    return fail(106, "No such user", str(""));
                }
                JsonArray list = new JsonArray();
                for (ServerState.Room room : state.liveRooms(me.idx)) {
                    if (state.followSet(me.idx).contains(room.anchorIdx)) {
                        list.add(anchor(room, me));
                    }
                }
                return list.size() == 0 ? fail(106, "None of your follows is live", str("")) : okEncrypted(list);
            }
            case "/fans/setfollowing": {
                ServerState.Account me = caller(r, "fuserIdx");
                ServerState.Account target = state.account(r.num("userIdx", 0));
                if (me == null || target == null) {
                    return fail(106, "No such user", str(""));
                }
                if (me.idx == target.idx) {
                    return fail(105, "You cannot follow yourself", str(""));
                }
                if (r.num("type", 1) == 2) {
                    state.followSet(me.idx).remove(target.idx);
                } else if (state.followSet(me.idx).add(target.idx)) {
                    state.progress(me, "follow");
                }
                JsonObject o = new JsonObject();
                o.addProperty("fansnum", state.fansOf(target.idx).size());
                o.addProperty("friendnum", state.followSet(me.idx).size());
                return ok(o);
            }
            default:
                return null;
        }
    }

    private JsonObject fan(ServerState.Account a, int me) {
        ServerState.Room room = state.roomsByAnchor.get(a.idx);
        JsonObject o = room != null ? anchor(room, state.account(me)) : person(a);
        o.addProperty("fansnum", state.fansOf(a.idx).size());
        o.addProperty("friendnum", state.followSet(a.idx).size());
        boolean iFollow = state.followSet(me).contains(a.idx);
        boolean theyFollow = state.followSet(a.idx).contains(me);
        o.addProperty("hufan", iFollow ? (theyFollow ? 2 : 1) : 0);
        o.addProperty("level", a.level);
        o.addProperty("grade", a.grade);
        o.addProperty("sendgift", state.given(a.idx));
        o.addProperty("catfood", state.received(a.idx));
        return o;
    }

    private Reply fanPage(List<JsonObject> all, int page, String emptyMsg) {
        int total = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        JsonArray list = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * PAGE; i < Math.min(all.size(), Math.max(1, page) * PAGE); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("counts", all.size());
        o.addProperty("totalNum", all.size());
        o.addProperty("totalPage", total);
        o.add("list", list);
        return list.size() == 0 && page <= 1 ? fail(106, emptyMsg, o) : ok(o);
    }

    // ================================================================ blocks

    private Reply blockGroup(Req r, String p) {
        switch (p) {
            case "/black/blackuserinfolist": {
                ServerState.Account me = caller(r, "useridx");
                if (me == null) {
                    return fail(106, "No such user", str(""));
                }
                JsonArray list = new JsonArray();
                for (int idx : state.blockSet(r.num("type", 0), me.idx)) {
                    list.add(person(state.account(idx)));
                }
                return list.size() == 0 ? fail(106, "Nobody is blocked", str("")) : ok(list);
            }
            case "/black/cancelblack":
            case "/black/insertshielduser": {
                ServerState.Account me = caller(r, "fuseridx");
                ServerState.Account target = state.account(r.num("tuseridx", 0));
                if (me == null || target == null) {
                    return fail(106, "No such user", str(""));
                }
                java.util.Set<Integer> set = state.blockSet(r.num("type", 0), me.idx);
                if (p.endsWith("cancelblack")) {
                    return set.remove(target.idx) ? ok(str("")) : fail(106, "This user is not blocked", str(""));
                }
                if (me.idx == target.idx) {
                    return fail(105, "You cannot block yourself", str(""));
                }
                set.add(target.idx);
                return ok(str("Blocked " + target.nickname));
            }
            default:
                return null;
        }
    }

    // ================================================================ rooms and lists of anchors

    /** A live or offline room as the anchor lists show it (Anchor, CityAnchor, TwAnchor, Online). */
    private JsonObject anchor(ServerState.Room room, ServerState.Account viewer) {
        ServerState.Account a = state.account(room.anchorIdx);
        JsonObject o = new JsonObject();
        o.addProperty("useridx", a.idx);
        o.addProperty("userId", String.valueOf(a.idx));
        o.addProperty("gender", a.sex);
        o.addProperty("sex", a.sex);
        o.addProperty("myname", a.nickname);
        o.addProperty("nickname", a.nickname);
        o.addProperty("signatures", a.sign);
        o.addProperty("smallpic", a.photo);
        o.addProperty("photo", a.photo);
        o.addProperty("bigpic", a.bigPic);
        o.addProperty("allnum", room.live ? state.onlineCount(room) : 0);
        o.addProperty("roomid", room.roomId);
        o.addProperty("serverid", room.serverId);
        o.addProperty("gps", a.city);
        o.addProperty("new", room.live && System.currentTimeMillis() - room.liveStart < 3600_000L ? 1 : 0);
        o.addProperty("flv", state.flv(room));
        o.addProperty("starlevel", a.starLevel);
        o.addProperty("familyName", a.family);
        o.addProperty("isSign", a.isSign);
        o.addProperty("nation", a.nation);
        o.addProperty("nationFlag", a.nation.isEmpty() ? "" : state.origin + "/pic/flag/" + a.nation + ".png");
        o.addProperty("gameid", room.gameid);
        o.addProperty("islock", room.lockType >= 0 ? 1 : 0);
        o.addProperty("isLive", room.live ? 1 : 0);
        o.addProperty("theVoice", room.theVoice);
        o.addProperty("phonetype", 1);
        if (viewer != null && (viewer.lat != 0 || viewer.lon != 0)) {
            o.addProperty("distance", Math.round(distanceKm(viewer.lat, viewer.lon, a.lat, a.lon) * 10) / 10.0);
        }
        return o;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static boolean inTab(ServerState.Room room, int tab) {
        if (tab == 8 || tab == 0) {
            return true;
        }
        for (int t : room.tabs) {
            if (t == tab) {
                return true;
            }
        }
        return false;
    }

    private Reply roomGroup(Req r, String p) {
        switch (p) {
            case "/room/gethotlive_v2": {
                ServerState.Account viewer = caller(r, "useridx");
                List<JsonObject> list = new ArrayList<>();
                int pos = 1;
                for (ServerState.Room room : state.liveRooms(viewer == null ? 0 : viewer.idx)) {
                    if (inTab(room, r.num("type", 8))) {
                        JsonObject o = anchor(room, viewer);
                        o.addProperty("pos", pos++);
                        list.add(o);
                    }
                }
                return page(list, r.num("page", 1), "No live anchors now", true);
            }
            case "/room/recommendvjlist": {
                ServerState.Account viewer = caller(r, "useridx", "idx");
                JsonArray list = new JsonArray();
                for (ServerState.Room room : state.liveRooms(viewer == null ? 0 : viewer.idx)) {
                    if (state.account(room.anchorIdx).isSign == 1 && room.lockType < 0 && list.size() < 2) {
                        list.add(anchor(room, viewer));
                    }
                }
                return list.size() == 0 ? fail(106, "No recommended anchors live", str("")) : okEncrypted(list);
            }
            case "/room/gethottab": {
                JsonObject o = new JsonObject();
                o.add("tabList", homeTabs());
                return ok(o);
            }
            case "/room/getnewroomonline": {
                ServerState.Account viewer = caller(r, "useridx", "idx");
                List<ServerState.Room> rooms = state.liveRooms(viewer == null ? 0 : viewer.idx);
                rooms.sort((a, b) -> Long.compare(b.liveStart, a.liveStart));
                List<JsonObject> list = new ArrayList<>();
                for (ServerState.Room room : rooms) {
                    list.add(anchor(room, viewer));
                }
                return page(list, r.num("page", 1), "No live anchors now", true);
            }
            case "/room/get_overseasinfo": {
                ServerState.Account viewer = caller(r, "useridx", "idx");
                JsonArray list = new JsonArray();
                for (ServerState.Room room : state.liveRooms(viewer == null ? 0 : viewer.idx)) {
                    if (inTab(room, r.num("type", 8))) {
                        list.add(anchor(room, viewer));
                    }
                }
                return list.size() == 0 ? fail(106, "No live anchors now", str("")) : ok(list);
            }
            case "/room/getrandomanchor": {
                ServerState.Account viewer = caller(r, "useridx");
                if (viewer != null && r.has("lat")) {
                    viewer.lat = Double.parseDouble(r.str("lat"));
                    viewer.lon = Double.parseDouble(r.str("lon"));
                }
                List<ServerState.Room> rooms = state.liveRooms(viewer == null ? 0 : viewer.idx);
                if (viewer != null && (viewer.lat != 0 || viewer.lon != 0)) {
                    rooms.sort((a, b) -> Double.compare(dist(viewer, a), dist(viewer, b)));
                } else {
                    java.util.Collections.shuffle(rooms);
                }
                JsonArray list = new JsonArray();
                for (int i = 0; i < Math.min(6, rooms.size()); i++) {
                    JsonObject o = anchor(rooms.get(i), viewer);
                    o.addProperty("position", state.account(rooms.get(i).anchorIdx).city);
                    list.add(o);
                }
                return list.size() == 0 ? fail(106, "No live anchors now", str("")) : okEncrypted(list);
            }
            case "/room/gethotcity": {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.seed.getAsJsonArray("cities")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("position", e.getAsString());
                    int live = 0;
                    for (ServerState.Room room : state.liveRooms(0)) {
                        if (state.account(room.anchorIdx).city.equalsIgnoreCase(e.getAsString())) {
                            live++;
                        }
                    }
                    o.addProperty("num", live);
                    list.add(o);
                }
                return ok(list);
            }
            case "/room/searchbyposition": {
                String where = r.str("where").trim().toLowerCase(Locale.ROOT);
                ServerState.Account viewer = caller(r, "useridx");
                List<JsonObject> list = new ArrayList<>();
                for (ServerState.Room room : state.roomsByAnchor.values()) {
                    ServerState.Account a = state.account(room.anchorIdx);
                    if (!where.isEmpty() && a.city.toLowerCase(Locale.ROOT).contains(where)) {
                        JsonObject o = anchor(room, viewer);
                        o.addProperty("position", a.city);
                        list.add(o);
                    }
                }
                return page(list, r.num("page", 1), "No anchors in this city", false);
            }
            case "/room/getonlineuserinfo": {
                ServerState.Room room = state.roomsByAnchor.get(r.num("useridx", 0));
                if (room == null || !room.live) {
                    return fail(106, "This user is not live", str(""));
                }
                JsonObject o = new JsonObject();
                o.addProperty("lrid", room.liveId);
                o.addProperty("useridx", room.anchorIdx);
                o.addProperty("flv", state.flv(room));
                o.addProperty("phonetype", 1);
                o.addProperty("roomid", room.roomId);
                o.addProperty("serverid", room.serverId);
                o.addProperty("position", state.account(room.anchorIdx).city);
                o.addProperty("islock", room.lockType >= 0 ? 1 : 0);
                return okEncrypted(o);
            }
            case "/room/getmyliveroom": {
                ServerState.Account me = caller(r, "useridx");
                if (me == null) {
                    return fail(106, "No such user", new JsonObject());
                }
                JsonObject o = new JsonObject();
                ServerState.Room mine = state.roomsByAnchor.get(me.idx);
                if (mine != null) {
                    o.add("myRoom", liveRoom(mine));
                }
                for (ServerState.Room room : state.roomsByAnchor.values()) {
                    if (room.admins.contains(me.idx)) {
                        o.add("myManageRoom", liveRoom(room));
                        break;
                    }
                }
                return ok(o);
            }
            case "/room/getmyroomadmin": {
                ServerState.Account me = caller(r, "useridx");
                ServerState.Room mine = me == null ? null : state.roomsByAnchor.get(me.idx);
                JsonArray list = new JsonArray();
                if (mine != null) {
                    for (int idx : mine.admins) {
                        JsonObject o = person(state.account(idx));
                        o.addProperty("roomid", mine.roomId);
                        o.addProperty("serverid", mine.serverId);
                        list.add(o);
                    }
                }
                return ok(list.size() == 0 ? str("") : list);
            }
            case "/room/getpayadviceroom": {
                ServerState.Account viewer = caller(r, "useridx", "idx");
                JsonArray list = new JsonArray();
                for (ServerState.Room room : state.liveRooms(viewer == null ? 0 : viewer.idx)) {
                    if (room.lockType >= 0) {
                        list.add(anchor(room, viewer));
                    }
                }
                return list.size() == 0 ? fail(106, "No paid rooms live", str("")) : ok(list);
            }
            case "/living/checkroomexist": {
                ServerState.Account me = caller(r, "userIdx");
                if (me == null) {
                    return fail(106, "Session expired, please log in again", new JsonObject());
                }
                if (me.banned) {
                    return fail(105, "This account may not go live", new JsonObject());
                }
                ServerState.Room room = state.roomOf(me.idx);
                JsonObject o = new JsonObject();
                o.addProperty("roomId", room.roomId);
                o.addProperty("id", room.serverId);
                o.addProperty("theVoice", room.theVoice);
                o.addProperty("isGame", state.seed.getAsJsonObject("config").get("roomGame").getAsInt());
                return ok(o);
            }
            default:
                return null;
        }
    }

    private double dist(ServerState.Account v, ServerState.Room room) {
        ServerState.Account a = state.account(room.anchorIdx);
        return distanceKm(v.lat, v.lon, a.lat, a.lon);
    }

    private JsonObject liveRoom(ServerState.Room room) {
        JsonObject o = person(state.account(room.anchorIdx));
        o.addProperty("roomid", room.roomId);
        o.addProperty("serverid", room.serverId);
        return o;
    }

    private JsonArray homeTabs() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("homeTabs")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int id = t.get("tabid").getAsInt();
            t.addProperty("tabIcon", state.origin + "/pic/tab/" + id + ".png");
            t.addProperty("tabImg", state.origin + "/pic/tab/" + id + "_img.png");
            if (t.has("tabUrl")) {
                t.addProperty("tabUrl", state.origin + t.get("tabUrl").getAsString());
            }
            list.add(t);
        }
        return list;
    }

    // ================================================================ ads, gifts, activities, ad rewards, top-up, share, games

    private Reply livingGroup(Req r, String p) {
        switch (p) {
            case "/living/getad":
                return ok(r.num("type", 0) == 2 ? splashAds() : bannerAds(r.num("tabid", 8)));
            case "/living/gethotlistads": {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.seed.getAsJsonArray("hotListAds")) {
                    JsonObject ad = e.getAsJsonObject();
                    boolean forDevice = false;
                    for (JsonElement d : ad.getAsJsonArray("devtypes")) {
                        forDevice |= d.getAsInt() == r.num("devtype", 1);
                    }
                    if (forDevice) {
                        JsonObject o = ad.deepCopy();
                        o.remove("devtypes");
                        int id = o.get("id").getAsInt();
                        o.addProperty("adLink", state.origin + o.get("adLink").getAsString());
                        o.addProperty("smallpic", state.origin + "/pic/ad/" + id + ".png");
                        o.addProperty("bigpic", state.origin + "/pic/ad/" + id + "_big.png");
                        list.add(o);
                    }
                }
                return list.size() == 0 ? fail(106, "No ads", str("")) : ok(list);
            }
            case "/living/getgiftlist": {
                JsonArray gifts = new JsonArray();
                for (JsonElement e : state.seed.getAsJsonArray("gifts")) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    int id = g.get("giftId").getAsInt();
                    g.addProperty("icon", state.origin + "/gift/icon/" + id + ".png");
                    g.addProperty("hoticon", state.origin + "/gift/icon/" + id + "_hot.png");
                    g.addProperty("iconCartoon", state.origin + "/gift/icon/" + id + ".webp");
                    gifts.add(g);
                }
                JsonObject o = new JsonObject();
                o.add("giftList", gifts);
                o.add("tabList", state.seed.getAsJsonArray("giftTabs"));
                return ok(o);
            }
            case "/living/active": {
                JsonArray all = state.seed.getAsJsonArray("activities");
                int page = Math.max(1, r.num("page", 1));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
                    JsonObject a = all.get(i).getAsJsonObject();
                    JsonObject o = new JsonObject();
                    int id = a.get("id").getAsInt();
                    o.addProperty("name", a.get("name").getAsString());
                    o.addProperty("picture", state.origin + "/pic/active/" + id + ".png");
                    o.addProperty("state", a.get("state").getAsInt());
                    o.addProperty("stateName", a.get("stateName").getAsString());
                    o.addProperty("activeURL", state.origin + "/active/page/" + id);
                    list.add(o);
                }
                if (list.size() == 0) {
                    return fail(106, "No activities", str(""));
                }
                JsonObject o = new JsonObject();
                o.addProperty("totalPage", Math.max(1, (all.size() + PAGE - 1) / PAGE));
                o.add("activeList", list);
                return ok(o);
            }
            case "/activity/videowatchlist": {
                ServerState.Account me = caller(r, "useridx");
                if (me == null) {
                    return fail(106, "No such user", new JsonObject());
                }
                JsonObject ads = state.seed.getAsJsonObject("adVideos");
                int left = state.adWatchesLeft(me);
                JsonObject o = new JsonObject();
                o.addProperty("wcount", left > 0 ? left : -1);
                o.addProperty("counts", ads.get("dailyLimit").getAsInt());
                JsonArray list = new JsonArray();
                for (JsonElement e : ads.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject one = new JsonObject();
                    one.addProperty("vtype", v.get("vtype").getAsInt());
                    one.addProperty("number", v.get("number").getAsInt());
                    one.addProperty("vnum", v.get("vnum").getAsInt());
                    one.addProperty("url", state.origin + "/video/ad/" + v.get("number").getAsInt() + ".mp4");
                    list.add(one);
                }
                o.add("List", list);
                return ok(o);
            }
            case "/activity/createorder": {
                ServerState.Account me = caller(r, "useridx");
                if (me == null) {
                    return fail(106, "Session expired, please log in again", str(""));
                }
                JsonObject o = new JsonObject();
                o.addProperty("orderid", state.newOrder(me.idx));
                return ok(o);
            }
            case "/activity/videowatch":
                return videoWatch(r);
            case "/pay/mpayinfo": {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.seed.getAsJsonArray("payMethods")) {
                    JsonObject m = e.getAsJsonObject();
                    int sort = m.get("paySort").getAsInt();
                    JsonObject o = new JsonObject();
                    o.addProperty("paySort", sort);
                    o.addProperty("payName", m.get("payName").getAsString());
                    o.addProperty("payImg", state.origin + "/pic/pay/" + sort + ".png");
                    o.addProperty("payUrl", state.origin + "/pay/page/" + sort);
                    list.add(o);
                }
                return ok(list);
            }
            case "/share/index": {
                ServerState.Room room = state.roomById(r.num("idx", 0));
                ServerState.Account sharer = state.account(r.num("useridx", 0));
                if (room == null || sharer == null) {
                    return fail(106, "No such room", new JsonObject());
                }
                ServerState.Account anchor = state.account(room.anchorIdx);
                JsonObject o = new JsonObject();
                o.addProperty("user", anchor.nickname + (room.live ? " is live now" : "'s room"));
                o.addProperty("photo", anchor.bigPic);
                return ok(o);
            }
            case "/gamecenter/getgameinfo": {
                String sign = ServerState.md5("a=" + r.str("curuseridx") + "&b=" + r.str("gameid") + "&c=" + r.str("timestamp")
                        + "&d=" + ServerState.GAME_SALT);
                ServerState.Session s = state.sessionByToken(r.str("usertoken"));
                if (!sign.equals(r.str("signature")) || s == null || !String.valueOf(s.idx).equals(r.str("curuseridx"))) {
                    return fail(106, "Please log in again to play", str(""));
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : games()) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.get("gameId").getAsInt() == r.num("gameid", 0)) {
                        g.addProperty("token", ServerState.md5(s.token + g.get("gameId").getAsInt()));
                        list.add(g);
                    }
                }
                return list.size() == 0 ? fail(106, "No such game", str("")) : ok(list);
            }
            default:
                return null;
        }
    }

    private JsonArray splashAds() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("splashAds")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("smallpic", state.origin + "/pic/splash/" + o.get("id").getAsInt() + ".png");
            o.addProperty("bigpic", state.origin + "/pic/splash/" + o.get("id").getAsInt() + "_big.png");
            list.add(o);
        }
        return list;
    }

    private JsonArray bannerAds(int tab) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("bannerAds")) {
            JsonObject ad = e.getAsJsonObject();
            boolean inTab = false;
            for (JsonElement t : ad.getAsJsonArray("tabs")) {
                inTab |= t.getAsInt() == tab;
            }
            if (!inTab) {
                continue;
            }
            JsonObject o = new JsonObject();
            int id = ad.get("id").getAsInt();
            o.addProperty("id", id);
            o.addProperty("name", ad.get("name").getAsString());
            o.addProperty("title", ad.get("title").getAsString());
            o.addProperty("type", ad.get("type").getAsInt());
            o.addProperty("cuttime", ad.get("cuttime").getAsInt());
            o.addProperty("smallpic", state.origin + "/pic/ad/" + id + ".png");
            o.addProperty("bigpic", state.origin + "/pic/ad/" + id + "_big.png");
            if (ad.has("roomAnchor")) {
                ServerState.Room room = state.roomsByAnchor.get(ad.get("roomAnchor").getAsInt());
                if (room == null || !room.live) {
                    continue;
                }
                o.addProperty("roomid", room.roomId);
                o.addProperty("serverid", room.serverId);
                o.addProperty("useridx", room.anchorIdx);
                o.addProperty("flv", state.flv(room));
                o.addProperty("gps", state.account(room.anchorIdx).city);
                o.addProperty("link", "");
            } else {
                o.addProperty("link", state.origin + ad.get("link").getAsString());
            }
            list.add(o);
        }
        return list;
    }

    private Reply videoWatch(Req r) {
        ServerState.Account me = caller(r, "useridx");
        Integer owner = state.orders.get(r.num("orderid", 0));
        if (me == null || owner == null || owner != me.idx) {
            return fail(105, "Unknown order", str(""));
        }
        String sign = des(ServerState.AD_SIGN_KEY, me.idx + "*_video_watch@" + r.str("orderid") + r.str("timestamp"));
        if (!sign.equals(r.str("sign"))) {
            return fail(105, "The request could not be verified", str(""));
        }
        state.orders.remove(r.num("orderid", 0));
        JsonObject o = new JsonObject();
        if (state.adWatchesLeft(me) <= 0) {
            // Today's rewards are used up: the watch earns nothing (the app then reloads the list,
            // whose wcount of -1 tells it so).
            o.addProperty("retNum", 0);
            return ok(o);
        }
        JsonObject ads = state.seed.getAsJsonObject("adVideos");
        int reward = 0;
        for (JsonElement e : ads.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("number").getAsInt() == r.num("number", -1) || reward == 0) {
                reward = v.get("reward").getAsInt();
            }
        }
        me.adCount++;
        me.cash += reward;
        // No onCashChanged: the app adds retNum to the cash it shows itself.
        o.addProperty("retNum", reward);
        return ok(o);
    }

    // ================================================================ web pages

    private Reply pageGroup(Req r, String p) {
        if (p.startsWith("/pay/page/")) {
            ServerState.Account acc = state.account(r.num("useridx", 0));
            boolean valid = acc != null && ServerState.md5(acc.socketPwd).equals(r.str("token"));
            return html("Top up", valid
                    ? "<p id=\"status\">unpaid</p><p>No payment has been made for account " + acc.idx + ". Balance: " + acc.cash + " coins.</p>"
                    : "<p id=\"status\">unpaid</p><p>This payment link is not valid.</p>");
        }
        if (p.startsWith("/game/")) {
            return html("Game", "<p>Game " + p.substring(6) + " for player " + r.str("idx") + "</p>");
        }
        if (p.startsWith("/active/page/")) {
            int id = parseIntOr(p.substring("/active/page/".length()), 0);
            for (JsonElement e : state.seed.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsInt() == id) {
                    return html(a.get("name").getAsString(), "<p>" + a.get("stateName").getAsString() + "</p>");
                }
            }
            return html("Activity", "<p>This activity has ended.</p>");
        }
        switch (p) {
            case "/rank/giftstarrank":
            case "/rank/totalrank": {
                int type = p.endsWith("giftstarrank") ? 2 : r.num("ranktype", 1);
                List<ServerState.Account> all = new ArrayList<>(state.accounts.values());
                all.sort((a, b) -> Long.compare(type == 1 ? state.given(b.idx) : state.received(b.idx),
                        type == 1 ? state.given(a.idx) : state.received(a.idx)));
                StringBuilder sb = new StringBuilder("<ol>");
                for (int i = 0; i < Math.min(10, all.size()); i++) {
                    ServerState.Account a = all.get(i);
                    sb.append("<li>").append(escape(a.nickname)).append(" ")
                            .append(type == 1 ? state.given(a.idx) : state.received(a.idx)).append("</li>");
                }
                return html("Ranking", sb.append("</ol>").toString());
            }
            case "/privilege/index":
                return html("Privileges", "<p>Privileges of level " + r.str("layer") + "</p>");
            case "/level/index":
            case "/grade/index":
            case "/earn/index":
            case "/contribution/index": {
                ServerState.Account acc = state.account(r.num("useridx", 0));
                if (acc == null || !ServerState.md5(acc.socketPwd).equals(r.str("token"))) {
                    return html("Sign in", "<p>Please sign in again.</p>");
                }
                String what = p.startsWith("/level") ? "VIP level " + acc.vipLevel + ", level " + acc.level
                        : p.startsWith("/grade") ? "Grade " + acc.grade + ", " + acc.exp + " of " + state.nextExp(acc) + " points"
                        : p.startsWith("/earn") ? "Received " + state.received(acc.idx) + " coins in gifts"
                        : "Given " + state.given(acc.idx) + " coins in gifts";
                return html(escape(acc.nickname), "<p>" + what + "</p>");
            }
            case "/rank/weekstarrank": {
                List<ServerState.Account> anchors = new ArrayList<>();
                for (ServerState.Account a : state.accounts.values()) {
                    if (a.anchor) {
                        anchors.add(a);
                    }
                }
                anchors.sort((a, b) -> Long.compare(state.received(b.idx), state.received(a.idx)));
                StringBuilder sb = new StringBuilder("<ol>");
                for (ServerState.Account a : anchors) {
                    sb.append("<li>").append(escape(a.nickname)).append(" ").append(state.received(a.idx)).append("</li>");
                }
                return html("Week stars", sb.append("</ol>").toString());
            }
            case "/about/anchorspecification":
                return html("Anchor rules", "<p>Anchors keep their lives friendly and within the user agreement.</p>");
            case "/about/privacyprotect":
                return html("Privacy", "<p>Your profile and messages are only shown to the people you share them with.</p>");
            case "/query":
                // The IP lookup the stream tool makes: every address here is this machine.
                return Reply.text("text/plain; charset=utf-8", r.str("ip") + " " + (r.str("ip").startsWith("127.") ? "loopback, this machine" : "unknown"));
            case "/api/streamstatusstatistic.jsp": {
                // Stream statistics of the push line a super admin looks at, from the room whose stream it names.
                String channel = r.str("channel");
                String key = channel.substring(channel.lastIndexOf('/') + 1);
                JsonArray values = new JsonArray();
                for (ServerState.Room room : state.roomsByAnchor.values()) {
                    if (room.live && key.equals(room.streamKey)) {
                        JsonObject v = new JsonObject();
                        v.addProperty("deployaddress", "127.0.0.1");
                        v.addProperty("inbandwidth", "800kbps");
                        v.addProperty("inaddress", "127.0.0.1");
                        v.addProperty("delay", 0);
                        v.addProperty("hists", state.onlineCount(room));
                        v.addProperty("lfr", "0%");
                        v.addProperty("resolution", "360x640");
                        v.addProperty("fps", 15);
                        values.add(v);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("dataValue", values);
                return Reply.json(o);
            }
            case "/about/useragreement":
                return html("User agreement", "<p>" + escape(state.seed.getAsJsonObject("app").get("userAgreement").getAsString()) + "</p>");
            case "/activate_fb/index_banner.php":
                return html("Bind Facebook", "<p>Bind a Facebook account to user " + r.str("useridx") + "</p>");
            case "/share/play": {
                ServerState.Room room = state.roomById(r.num("Idx", r.num("idx", 0)));
                return html("Live", room == null ? "<p>No such room</p>"
                        : "<p>" + escape(state.account(room.anchorIdx).nickname) + (room.live ? " is live" : " is offline") + "</p>");
            }
            default:
                return null;
        }
    }

    private static Reply html(String title, String body) {
        return Reply.text("text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                        + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ================================================================ files: images, gift files, streams, videos

    private Reply fileGroup(Req r, String p) throws IOException {
        byte[] upload = state.uploads.get(r.rawPath);
        if (upload != null) {
            return Reply.bytes("image/png", upload);
        }
        if (p.startsWith("/gift/big/")) {
            String name = r.rawPath.substring("/gift/big/".length());
            if (name.equals("config.json")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.seed.getAsJsonArray("gifts")) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.has("resource")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("giftId", g.get("giftId").getAsInt());
                        o.addProperty("resource", g.get("resource").getAsString());
                        list.add(o);
                    }
                }
                return Reply.json(list);
            }
            if (name.endsWith(".zip")) {
                return Reply.bytes("application/zip", zip(name.substring(0, name.length() - 4)));
            }
        }
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".webp") || p.endsWith(".gif")) {
            return Reply.bytes("image/png", png(p.hashCode()));
        }
        if (p.startsWith("/live/") && p.endsWith(".flv")) {
            // An FLV header with no tags: the stream of a room as the player stand-in opens it.
            return Reply.bytes("video/x-flv", new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        }
        if (p.startsWith("/video/") || p.startsWith("/download/")) {
            return Reply.bytes("application/octet-stream", ("stand-in file " + p).getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /** A big gift's resource: a zip holding its config and one frame. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name + "/config.json"));
            zip.write(("{\"name\":\"" + name + "\",\"frames\":1}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(name + "/frame_0.png"));
            zip.write(png(name.hashCode()));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A 32x32 PNG of one colour taken from the seed. */
    static byte[] png(int seed) {
        int w = 32;
        int h = 32;
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
