package com.ixvevel.daren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for every server the app talks to (UPS API, offer-wall servers, image/APK CDN, crash-log
 * collector). Answers by path from its JSON data and the request; reached through the http proxy
 * properties, so the code's hosts stay as written.
 */
public final class StubServer {
    private final HttpServer mServer;
    private final JSONObject mData;
    private final JSONArray mUsers;
    private final Map<String, JSONObject> mSessions = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Set<String> mDoneTasks = new HashSet<>();
    private final List<String> mCrashes = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> mRequests = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    private StubServer(String dataJson) throws IOException, JSONException {
        mData = new JSONObject(dataJson);
        mUsers = mData.optJSONArray("users") == null ? new JSONArray() : mData.optJSONArray("users");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StubServer start(String dataJson) throws IOException {
        try {
            return new StubServer(dataJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad server data: " + e.getMessage(), e);
        }
    }

    public static StubServer startDefault() throws IOException {
        return start(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8));
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Routes every plain http:// request of this JVM to this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", mServer.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        return this;
    }

    /** Stops serving; the proxy setting stays, so a late request is refused at once instead of looking up its host. */
    public void stop() {
        mServer.stop(0);
    }

    /** Credits a user (by phone) with yuan: balance, today's and total earnings grow. */
    public synchronized void addPoints(String phone, double yuan) {
        credit(userBy("phone", phone), yuan);
    }

    /** The live user record (id, uid, phone, password, tid, points, ...), or null. */
    public synchronized JSONObject user(String phone) {
        return userBy("phone", phone);
    }

    /** The password-reset code last issued for the phone, or null. */
    public synchronized String passwordCode(String phone) {
        return mCodes.get(phone);
    }

    public synchronized List<String> crashUploads() {
        return new ArrayList<>(mCrashes);
    }

    /** The query and form parameters of each request to the path so far, in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(mRequests.getOrDefault(path, new ArrayList<>()));
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String sid;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, ex.getRequestURI().getPath(), raw);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.sid != null) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + reply.sid + "; Path=/");
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, byte[] raw) throws Exception {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (path.equals("/crash/upload")) {
            mCrashes.add(new String(raw, StandardCharsets.UTF_8));
            return json(200, new JSONObject().put("code", 0));
        }
        p.putAll(params(new String(raw, StandardCharsets.UTF_8)));
        synchronized (this) {
            mRequests.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        }
        JSONObject youmi = section("youmi"), dow = section("dow"), dianjoy = section("dianjoy"), dianru = section("dianru");
        switch (path) {
            case "/user/home/data": return home(ex, p);
            case "/user/login": return login(p);
            case "/user/password/code": return issueCode(p.get("phone"));
            case "/user/password": return resetPassword(p);
            case "/ad/banner": return banner(p.get("package"));
            case "/ad/tasklist": return json(200, ok(mData.opt("ownmedia")));
            case "/core/offers": return coreOffers(list(youmi, "offers"), num(p, "type", 1), num(p, "page", 1), num(p, "size", 20));
            case "/core/detail": {
                JSONObject offer = find(list(youmi, "offers"), "b", p.get("id"));
                return json(200, offer == null ? coreErr("广告不存在", 404) : summary(offer));
            }
            case "/core/share": {
                int page = num(p, "page", 1), size = num(p, "size", 20);
                return json(200, new JSONObject().put("a", page).put("b", size).put("c", page(list(youmi, "share"), page, size)));
            }
            case "/dow/list": return json(200, flat(list(dow, "extend".equals(p.get("kind")) ? "extend" : "normal")));
            case "/dow/detail": {
                JSONObject offer = find(concat(list(dow, "normal"), list(dow, "extend")), "id", p.get("id"));
                return offer == null ? json(404, new JSONObject().put("code", 1).put("msg", "广告不存在")) : json(200, flat(offer));
            }
            case "/dianjoy/list": return json(200, flat(page(list(dianjoy, "list"), num(p, "page", 1), num(p, "size", 20))));
            case "/dianjoy/tasks": return json(200, flat(list(dianjoy, "tasks")));
            case "/dianjoy/task": return dianjoyTask(dianjoy, p.get("key"), p.get("uid"));
            case "/dianru/data":
                return json(200, new JSONObject().put("table", new JSONObject().put("score", dianru.opt("score")))
                        .put("deep", new JSONObject().put("ads", dianru.opt("deep"))));
            case "/dianru/deep": {
                JSONObject ad = find(concat(list(dianru, "score"), list(dianru, "deep")), "adid", p.get("adid"));
                return ad == null ? json(404, fail("任务不存在"))
                        : json(200, new JSONObject().put("step", list(ad, "steps")).put("current", ad.optInt("current")));
            }
            default:
                break;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && name.endsWith(".png")) {
            return new Reply(200, "image/png", png(96, 96, 0x404040 + (name.hashCode() & 0x7F7F7F)));
        }
        if (path.startsWith("/download/")) {
            byte[] bytes = new byte[mData.optInt("download_size", 65536)];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (name.hashCode() + i * 31);
            }
            return new Reply(200, "application/vnd.android.package-archive", bytes);
        }
        if ("GET".equals(ex.getRequestMethod())) {
            String title = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return json(404, fail("未知接口 " + path));
    }

    private Reply home(HttpExchange ex, Map<String, String> p) throws JSONException {
        String sid = sessionOf(ex);
        JSONObject user = sid == null ? null : mSessions.get(sid);
        boolean fresh = user == null;
        if (fresh) {
            user = userBy("id", p.get("ups_user_id"));
            user = user == null ? mUsers.optJSONObject(0) : user;
            if (user == null) {
                return json(200, fail("用户不存在"));
            }
            sid = newSession(user);
        }
        JSONObject data = new JSONObject(section("home").toString());
        data.put("uid", user.optString("uid"));
        data.put("user", new JSONObject().put("id", user.optString("id")).put("tid", user.optString("tid"))
                .put("points", money(user.optDouble("points"))).put("today_earn", money(user.optDouble("today_earn")))
                .put("total_points", user.optDouble("total_points")).put("binded", user.optInt("binded")));
        Reply reply = json(200, ok(data).put("Cookie", "sid=" + sid));
        reply.sid = fresh ? sid : null;
        return reply;
    }

    private Reply login(Map<String, String> p) throws JSONException {
        JSONObject user = userBy("phone", p.get("phone"));
        if (user == null) {
            return json(200, fail("该手机号未注册"));
        }
        if (!user.optString("password").equals(p.get("password"))) {
            return json(200, fail("密码错误"));
        }
        Reply reply = json(200, ok(new JSONObject().put("uid", user.optString("uid")).put("user_id", user.optString("id"))));
        reply.sid = newSession(user);
        return reply;
    }

    private Reply issueCode(String phone) throws JSONException {
        if (userBy("phone", phone) == null) {
            return json(200, fail("该手机号未注册"));
        }
        mCodes.put(phone, String.format(Locale.US, "%06d", mRandom.nextInt(1000000)));
        return json(200, new JSONObject().put("code", 0));
    }

    private Reply resetPassword(Map<String, String> p) throws JSONException {
        String phone = p.get("phone"), code = mCodes.get(phone), password = p.get("password");
        if (code == null || !code.equals(p.get("code"))) {
            return json(200, fail("验证码错误"));
        }
        if (password == null || password.isEmpty()) {
            return json(200, fail("新密码不能为空"));
        }
        userBy("phone", phone).put("password", password);
        mCodes.remove(phone);
        return json(200, new JSONObject().put("code", 0));
    }

    /** The detail-screen banner: one of the home banners, chosen by the task's package. */
    private Reply banner(String pkg) throws JSONException {
        JSONArray banners = list(section("home"), "banners");
        if (pkg == null || pkg.isEmpty() || banners.length() == 0) {
            return json(200, fail("没有可展示的广告"));
        }
        JSONObject b = banners.getJSONObject(Math.floorMod(pkg.hashCode(), banners.length()));
        return json(200, ok(new JSONObject().put("title", b.optString("title")).put("url", b.optString("url"))
                .put("icon", b.optString("image"))));
    }

    /** Youmi-style list: 1 all, 2 game, 3 app, 4 by rank, 6 with extra tasks. */
    private Reply coreOffers(JSONArray offers, int type, int page, int size) throws JSONException {
        if (type < 1 || type > 6 || type == 5 || page < 1 || size < 1) {
            return json(200, coreErr("请求参数错误", 400));
        }
        List<JSONObject> picked = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            boolean keep = type == 2 ? "game".equals(o.optString("n")) : type == 3 ? "app".equals(o.optString("n"))
                    : type != 6 || (o.optJSONArray("s") != null && o.optJSONArray("s").length() > 0);
            if (keep) {
                picked.add(summary(o));
            }
        }
        if (type == 4) {
            picked.sort((x, y) -> Integer.compare(x.optInt("y"), y.optInt("y")));
        }
        return json(200, new JSONObject().put("a", page).put("b", size).put("c", page(new JSONArray(picked), page, size)));
    }

    private Reply dianjoyTask(JSONObject dianjoy, String key, String uid) throws JSONException {
        JSONArray list = list(dianjoy, "list");
        JSONObject item = find(list, "name", key);
        item = item != null ? item : find(list, "pack_name", key);
        item = item != null ? item : find(list(dianjoy, "tasks"), "task_id", key);
        JSONObject user = userBy("id", uid);
        user = user != null || (uid != null && !uid.isEmpty()) ? user : mUsers.optJSONObject(0);
        if (item == null || user == null) {
            return json(200, new JSONObject().put("code", 1).put("msg", item == null ? "任务不存在" : "用户不存在"));
        }
        if (!mDoneTasks.add(user.optString("id") + "/" + key)) {
            return json(200, new JSONObject().put("code", 1).put("msg", "任务已完成"));
        }
        int points = item.optInt("number");
        credit(user, points / 100.0);
        return json(200, new JSONObject().put("code", 0).put("points", points).put("name", item.optString("name")));
    }

    private void credit(JSONObject user, double yuan) {
        if (user == null) {
            return;
        }
        try {
            for (String key : new String[] {"points", "today_earn", "total_points"}) {
                user.put(key, Math.round((user.optDouble(key, 0) + yuan) * 100) / 100.0);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSession(JSONObject user) {
        String sid = Long.toHexString(mRandom.nextLong());
        mSessions.put(sid, user);
        return sid;
    }

    private static String sessionOf(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("sid=")) {
                    return part.trim().substring(4);
                }
            }
        }
        return null;
    }

    private JSONObject userBy(String key, String value) {
        return value == null ? null : find(mUsers, key, value);
    }

    private JSONObject section(String name) {
        JSONObject s = mData.optJSONObject(name);
        return s == null ? new JSONObject() : s;
    }

    private static JSONArray list(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; value != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static JSONArray concat(JSONArray a, JSONArray b) {
        JSONArray all = new JSONArray();
        for (JSONArray part : new JSONArray[] {a, b}) {
            for (int i = 0; i < part.length(); i++) {
                all.put(part.opt(i));
            }
        }
        return all;
    }

    private static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < all.length() && out.length() < size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    /** A core summary: the a-z keys plus "status", with the extra tasks "s" as JSON text. */
    private static JSONObject summary(JSONObject offer) throws JSONException {
        JSONObject copy = new JSONObject(offer.toString());
        if (copy.opt("s") instanceof JSONArray) {
            copy.put("s", copy.get("s").toString());
        }
        return copy;
    }

    /** SDK-style maps: nested arrays and objects travel as their JSON text. */
    private static JSONObject flat(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject();
        for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = o.get(key);
            copy.put(key, value instanceof JSONArray || value instanceof JSONObject ? value.toString() : value);
        }
        return copy;
    }

    private static JSONArray flat(JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            out.put(flat(items.getJSONObject(i)));
        }
        return out;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("err", new JSONObject().put("msg", msg));
    }

    private static JSONObject coreErr(String msg, int code) throws JSONException {
        return new JSONObject().put("err", new JSONObject().put("a", msg).put("b", code));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    /** A solid RGB PNG of the given size. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
