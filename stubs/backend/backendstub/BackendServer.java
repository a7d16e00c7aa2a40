// Stand-in for the app's backend server (the real one at Request.BASE_URL ".../app/" cannot be had).
// A small working replacement: com.sun.net.httpserver + org.json, all state in memory, seeded from seed.json.
// It answers over HTTPS with the self-signed key that the build makes (target/backend-tls.p12, for 127.0.0.1), which
// the tests trust; the stored files are served over plain HTTP on a port of their own.
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务的替身 (stand-in for the app's backend server).
 *
 * Request path "/app/X" is served by the route "X" (common parameters checked, see {@link #check});
 * any other path "/Y" (e.g. "/user/go-pay") by the route "Y" without checks (sign, uid... are in c.p;
 * {@link #checkSign(Call)} may be called by the route); "/files/NAME" serves stored files.
 * All handlers run under synchronized (server).
 */
public class BackendServer {

    /** A path handler: returns the reply's "data" (JSONObject, JSONArray, String, Number, Boolean or null = no data),
     *  or {@link Call#whole(JSONObject)} to send the whole reply, or (outside /app/) a String sent as an HTML page. */
    public interface Route {
        Object handle(Call c) throws ApiError, JSONException;
    }

    /** An error reply {"error_code":code,"error_msg":msg}. */
    public static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An uploaded multipart file part. */
    public static class Upload {
        public String name;      // form field name, e.g. "image", "file1"
        public String fileName;  // file name the client gave
        public byte[] data;

        public Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One line of a teacher's ledger (account lists). */
    public static class Entry {
        public String type;      // "income" | "withdraw" | "payment"
        public double amount;
        public String what;      // what the income was for / note
        public long time;        // millis
        public int status;       // withdraw: ApplyForType value (1 in review, 2 passed, 3 refused); payment: PayType (0 failed, 2 succeeded); income: 2

        public Entry(String type, double amount, String what, long time, int status) {
            this.type = type;
            this.amount = amount;
            this.what = what;
            this.time = time;
            this.status = status;
        }
    }

    /** A private letter (type 1) or an announcement (type 2) for one user. */
    public static class Message {
        public String id;
        public int type;         // 1 私信 message, 2 公告 notice
        public String title;
        public String content;
        public String from;      // sender name
        public long time;
        public boolean read;
    }

    /**
     * An account. Keep fields public: the works part (WorksApi) reads and changes them.
     * Ids of schools/academes/departments/domains/jobs/cities refer to the seed's category trees.
     */
    public static class User {
        public String id;              // uid (decimal string)
        public String account;         // login name (a mobile number for registered users)
        public String password;
        public String nickname = "";
        public String initials = "";   // first letter of the name's pinyin ("char" in teacher lists), from a/modify-detail "initials"
        public String realName = "";   // teachers: the name shown everywhere ("name")
        public String avatar = "";     // stored file name (served under /files/) or an absolute url, "" = none
        public String role;            // "student" | "teacher"
        public String token = "";      // current login token (the device token sent at w/login, w/third-login)
        public int points;             // 积分 score points (students spend them: score asks 100, look-over 50)
        public int gender;             // GenderType value (1 male, 2 female, 0 unknown)
        public String birthday = "";   // "yyyy-MM-dd" or ""
        public String mobile = "", qq = "", weixin = "";
        public String provinceId = "", cityId = "", areaId = "";   // ids in the seed's "citys" tree
        public String thirdOpenid = ""; // QQ / Weibo openid (third-login accounts)
        public int thirdType = -1;     // 0 QQ, 1 Weibo
        public String deviceToken = ""; // push device token (w/device-token)
        public boolean firstShare = true; // first_share: 1 until the first-login share (gain-score type 3) is done
        public boolean filled;         // personal info filled once (first_fill)
        public String lastSignDay = ""; // daily sign-in day "yyyy-MM-dd"
        public String pointsNote = "";  // latest points change, e.g. "sign-in +5" (s/student-nav "score_price")
        public long created = System.currentTimeMillis();
        public Set<String> follows = new LinkedHashSet<>();   // student: followed teacher ids (newest last)
        public Map<String, Long> followTime = new HashMap<>(); // student: teacher id -> follow time
        public List<Message> messages = new ArrayList<>();   // private letters (type 1), oldest first
        public Set<String> readNotices = new LinkedHashSet<>(); // ids of server.notices read by this user
        public long fansSeen;          // teacher: time of the last a/fans-list (fans after it are "new")
        // teacher
        public int schoolId, academeId, departmentId;  // seed "yuanxiao" ids (0 = none)
        public int dutyId;             // seed "zhiwu" id
        public List<Integer> domainIds = new ArrayList<>(); // seed "lingyu" ids
        public String price = "0";     // price of one evaluation (yuan, text as the app shows it)
        public int rate;               // platform rate in percent (a/setting "rate")
        public String experience = "", intro = "", viewpoint = "";
        public List<JSONObject> showcase = new ArrayList<>(); // teacher's own works shown in w/expert: {title, desc, pic_small, pic_big}
        public String bankName = "", idCard = "", bank = "", bankAccount = ""; // bank card (a/setting)
        public double balance;         // available for withdrawal
        public List<Entry> ledger = new ArrayList<>(); // income / withdraw / payment lines, oldest first

        public boolean isTeacher() {
            return "teacher".equals(role);
        }

        public String displayName() {
            return realName != null && !realName.isEmpty() ? realName : nickname;
        }
    }

    /** One request as a route sees it. */
    public static class Call {
        public final BackendServer server;
        public String path;                          // route key, e.g. "w/login", "s/detail", "user/go-pay"
        public Map<String, String> p = new LinkedHashMap<>();   // query + form + multipart text
        public Map<String, Upload> files = new LinkedHashMap<>();
        public User user;                            // null if none (w/ paths: uid optional)
        public String host;                          // Host header ("127.0.0.1:port")
        public String method;

        Call(BackendServer server) {
            this.server = server;
        }

        /** Parameter value, "" when absent. */
        public String s(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            String v = p.get(name);
            return v != null && !v.isEmpty();
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String name, double def) {
            try {
                return Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Absolute url of a stored file: "http://<Host header's host>:<files port>/files/<storedName>"; an absolute url or "" is returned as is. */
        public String fileUrl(String storedName) {
            if (storedName == null || storedName.isEmpty()) return "";
            if (storedName.startsWith("http://") || storedName.startsWith("https://")) return storedName;
            return "http://" + host.replaceFirst(":\\d+$", "") + ":" + server.filesPort() + "/files/" + storedName;
        }

        /** Keeps the upload's bytes in memory, returns the stored name (served under /files/). */
        public String store(Upload u) {
            return server.storeBytes(u.fileName, u.data);
        }

        /** The logged-in user, or ApiError -100. */
        public User me() throws ApiError {
            if (user == null) throw new ApiError(-100, "not logged in");
            return user;
        }

        private static final Map<JSONObject, Boolean> WHOLE = Collections.synchronizedMap(new WeakHashMap<>());

        /** Marks json as the whole reply (error_code 0 is added when it has none). */
        public static JSONObject whole(JSONObject json) {
            WHOLE.put(json, Boolean.TRUE);
            return json;
        }

        static boolean isWhole(Object o) {
            return o instanceof JSONObject && WHOLE.remove(o) != null;
        }
    }

    // ------------------------------------------------------------------ state

    private HttpsServer https;
    private HttpServer files;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private int storeSeq;
    private int idSeq = 1000;
    private int msgSeq;

    /** The seed data file as loaded (sections: yuanxiao, lingyu, zhiwu, citys, colleges, users...). */
    public JSONObject seed;
    /** All accounts by id, in creation order. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Codes "sent" by w/auth-mobile: phone -> {code, time millis, type}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** Announcements (type 2) for everyone; read state in User.readNotices. */
    public final List<Message> notices = new ArrayList<>();
    /** Point amounts and limits: seed "rules" (first_share, sign_in, share, fill_info, code_interval_seconds, code_valid_minutes). */
    public JSONObject rules;
    /**
     * Optional: set by the works part to add its own summary fields to these replies' data (called with the route key):
     * "s/student-nav" (dp_content, trade_price, work_info, work_num, collect_num, collect_workname),
     * "a/expert-nav" (scoreorder_content, scoreorder_num, order_content, order_num),
     * "a/detail" (student_num, review_num), "w/category" (for each school node: the object "num", key "o_num").
     * The core puts defaults ("" / 0) first.
     */
    public interface Extra {
        void fill(String path, User u, Call c, JSONObject data) throws JSONException;
    }

    public Extra extras;
    /** Feedback texts (w/advice). */
    public final List<String> advices = new ArrayList<>();
    /** Works, evaluations, scores, comments, orders, pay pages. */
    public WorksApi works;

    public BackendServer() {
        this(null);
    }

    /** seedJson null: the seed from the class path (backendstub/seed.json) or stubs/backend/backendstub/seed.json. */
    public BackendServer(JSONObject seedJson) {
        try {
            seed = seedJson != null ? seedJson : new JSONObject(readSeed());
            rules = seed.optJSONObject("rules") != null ? seed.getJSONObject("rules") : new JSONObject();
            loadUsers();
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in: cannot load seed", e);
        }
        new AccountApi(this).register();
        new InfoApi(this).register();
        new MineApi(this).register();
        works = new WorksApi(this);
        works.register();
    }

    static String readSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String prop = System.getProperty("backendstub.seed");
        File f = prop != null ? new File(prop) : null;
        if (f == null || !f.isFile()) f = new File("stubs/backend/backendstub/seed.json");
        if (!f.isFile()) {
            // next to the compiled classes' source root (run from another directory)
            try {
                File base = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (File d = base; d != null && !f.isFile(); d = d.getParentFile())
                    f = new File(d, "stubs/backend/backendstub/seed.json");
            } catch (Exception ignored) {
            }
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private void loadUsers() throws JSONException {
        JSONArray arr = seed.optJSONArray("users");
        for (int n = 0; arr != null && n < arr.length(); n++) {
            JSONObject j = arr.getJSONObject(n);
            User u = newUser(j.getString("account"), j.getString("password"), j.optString("role", "student"));
            if (j.has("id")) {
                users.remove(u.id);
                u.id = j.getString("id");
                users.put(u.id, u);
            }
            u.nickname = j.optString("nickname", u.nickname);
            u.initials = j.optString("initials", "");
            u.realName = j.optString("name", "");
            u.points = j.optInt("points", u.points);
            u.gender = j.optInt("gender", 0);
            u.birthday = j.optString("birthday", "");
            u.mobile = j.optString("mobile", "");
            u.qq = j.optString("qq", "");
            u.weixin = j.optString("weixin", "");
            u.provinceId = j.optString("province", "");
            u.cityId = j.optString("city", "");
            u.areaId = j.optString("area", "");
            u.firstShare = j.optInt("first_share", 1) == 1;
            u.schoolId = j.optInt("school", 0);
            u.academeId = j.optInt("academe", 0);
            u.departmentId = j.optInt("department", 0);
            u.dutyId = j.optInt("duty", 0);
            JSONArray d = j.optJSONArray("domains");
            for (int k = 0; d != null && k < d.length(); k++) u.domainIds.add(d.getInt(k));
            u.price = j.optString("price", u.price);
            u.rate = j.optInt("rate", 0);
            u.experience = j.optString("experience", "");
            u.intro = j.optString("intro", "");
            u.viewpoint = j.optString("viewpoint", "");
            u.avatar = j.optString("avatar", "");
            if (u.avatar.isEmpty() && u.isTeacher()) u.avatar = storeBytes("avatar_" + u.id + ".png", solidPng(u.id));
            JSONArray show = j.optJSONArray("works");
            for (int k = 0; show != null && k < show.length(); k++) {
                JSONObject w = show.getJSONObject(k);
                String pic = storeBytes("show_" + u.id + "_" + k + ".png", solidPng(u.id + "#" + k));
                u.showcase.add(new JSONObject().put("title", w.optString("title")).put("desc", w.optString("desc"))
                        .put("pic_small", pic).put("pic_big", pic));
            }
        }
        JSONArray ns = seed.optJSONArray("notices");
        for (int n = 0; ns != null && n < ns.length(); n++) {
            JSONObject j = ns.getJSONObject(n);
            notices.add(newMessage(2, j.optString("title"), j.optString("content"), j.optString("from")));
        }
    }

    /** Creates and registers an account with a new id. role "student" | "teacher". */
    public User newUser(String account, String password, String role) {
        User u = new User();
        u.id = String.valueOf(++idSeq);
        u.account = account;
        u.password = password;
        u.role = role;
        u.nickname = account;
        users.put(u.id, u);
        return u;
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        s.listen(port);
        return s;
    }

    public void listen(int port) {
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        https.createContext("/", this::exchange);
        files.createContext("/files/", this::exchange);
        https.start();
        files.start();
    }

    /** The TLS side: the key in the file that -Dbackendstub.tls names (default target/backend-tls.p12, password "backend"). */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(System.getProperty("backendstub.tls", "target/backend-tls.p12")).toPath())) {
            keys.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "backend".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public int filesPort() {
        return files.getAddress().getPort();
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (files != null) files.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("backend stand-in on https://127.0.0.1:" + s.port() + "/app/  (custom_ip_address 127.0.0.1:" + s.port()
                + "), files on http://127.0.0.1:" + s.filesPort() + "/files/");
    }

    // ------------------------------------------------------------------ routing

    /** Registers a route; "s|a/x" registers "s/x" and "a/x". */
    public void route(String path, Route r) {
        route(path, r, new String[0]);
    }

    /**
     * As route(path, r), naming the keys the caller always puts even when their value is null: loopj's RequestParams
     * drops null values, so the sign may have been made with "key=" for them; the sign check accepts that too.
     */
    public void route(String path, Route r, String... keys) {
        if (path.startsWith("s|a/")) {
            route("s/" + path.substring(4), r, keys);
            route("a/" + path.substring(4), r, keys);
            return;
        }
        routes.put(path, r);
        if (keys.length > 0) nullableKeys.put(path, keys);
    }

    private final Map<String, String[]> nullableKeys = new HashMap<>();

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) {
                    b = stored.get(path.substring(7));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), b);
                return;
            }
            boolean app = path.startsWith("/app/");
            String key = app ? path.substring(5) : path.substring(1);
            Route r = routes.get(key);
            if (r == null) {
                send(ex, 404, "text/plain", ("no path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call c = new Call(this);
            c.path = key;
            c.method = ex.getRequestMethod();
            c.host = ex.getRequestHeaders().getFirst("Host");
            if (c.host == null) c.host = "127.0.0.1:" + port();
            parseQuery(ex.getRequestURI().getRawQuery(), c.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            // the app may add a second, bare "Content-Type: multipart/form-data" header: use the one with a boundary
            String ct = null;
            List<String> cts = ex.getRequestHeaders().get("Content-Type");
            for (int n = 0; cts != null && n < cts.size(); n++) if (cts.get(n).contains("boundary=")) ct = cts.get(n);
            if (ct != null) parseMultipart(body, ct, c);
            else if (body.length > 0) parseQuery(new String(body, StandardCharsets.UTF_8), c.p);
            JSONObject reply;
            Object out = null;
            synchronized (this) {
                try {
                    if (app) check(c, path);
                    else if (!c.s("uid").isEmpty()) c.user = users.get(c.s("uid"));
                    out = r.handle(c);
                    if (!app && out instanceof String) {
                        send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if (Call.isWhole(out) || (!app && out instanceof JSONObject)) {
                        reply = (JSONObject) out;
                        if (!reply.has("error_code")) reply.put("error_code", 0);
                    } else {
                        reply = new JSONObject().put("error_code", 0);
                        if (out != null) reply.put("data", out);
                    }
                } catch (ApiError e) {
                    reply = new JSONObject().put("error_code", e.code).put("error_msg", e.getMessage());
                } catch (RuntimeException | JSONException e) {
                    e.printStackTrace();
                    reply = new JSONObject().put("error_code", -500).put("error_msg", String.valueOf(e));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream o = ex.getResponseBody();
            o.write(b);
            o.close();
        }
    }

    /** The common-parameter checks (sign; uid and token for "s/" and "a/" paths) for "/app/..." paths; sets c.user. */
    private void check(Call c, String fullPath) throws ApiError {
        if (!signOk(c, fullPath)) throw new ApiError(-600, "invalid sign");
        boolean login = c.path.startsWith("s/") || c.path.startsWith("a/");
        String uid = c.s("uid");
        User u = uid.isEmpty() ? null : users.get(uid);
        if (login) {
            if (c.s("token").isEmpty()) throw new ApiError(-200, "token is empty");
            if (u == null) throw new ApiError(-100, "not logged in");
            if (!c.s("token").equals(u.token)) throw new ApiError(-300, "logged in on another device");
            long time;
            try {
                time = Long.parseLong(c.s("time"));
            } catch (NumberFormatException e) {
                throw new ApiError(-400, "token expired");
            }
            if (Math.abs(System.currentTimeMillis() - time) > 24L * 3600 * 1000) throw new ApiError(-400, "token expired");
            if (c.path.startsWith("a/") != u.isTeacher()) throw new ApiError(-100, "wrong role");
        }
        c.user = u;
    }

    /** Sign check for routes outside /app/ (e.g. the pay pages): -600 unless sign matches. */
    public void checkSign(Call c) throws ApiError {
        if (!signOk(c, "/" + c.path)) throw new ApiError(-600, "invalid sign");
    }

    private boolean signOk(Call c, String fullPath) {
        String sign = c.p.get("sign");
        if (sign == null) return false;
        if (sign.equals(sign(fullPath, c.p))) return true;
        String[] keys = nullableKeys.get(c.path);
        if (keys == null) return false;
        Map<String, String> withNulls = new HashMap<>(c.p);
        for (String k : keys) withNulls.putIfAbsent(k, "");
        return sign.equals(sign(fullPath, withNulls));
    }

    /** md5(PATH + "?" + sorted k=v (without sign) joined by &), lower-case hex, as Utils.getSignStr. */
    public static String sign(String path, Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder(path).append('?');
        boolean first = true;
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!first) sb.append('&');
            first = false;
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String contentType, Call c) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) c.files.put(name, new Upload(name, fileName, data));
                else c.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ files

    /** Keeps bytes in memory under a new stored name (keeps the file name's extension). */
    public synchronized String storeBytes(String fileName, byte[] data) {
        String ext = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) ext = fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        String name = "f" + (++storeSeq) + ext;
        stored.put(name, data);
        return name;
    }

    /** The bytes of a stored file, or null. */
    public synchronized byte[] stored(String storedName) {
        return stored.get(storedName);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".3gp")) return "audio/3gpp";
        return "application/octet-stream";
    }

    /** A small solid-colour PNG (placeholder avatar / picture), its colour taken from the seed text. */
    static byte[] solidPng(String seedText) {
        try {
            int rgb = 0x404040 | (seedText.hashCode() & 0xbfbfbf);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ shared helpers for the APIs

    /** Teacher ledger: an income line, adds to the balance. */
    public void income(User teacher, double amount, String what) {
        income(teacher, amount, what, System.currentTimeMillis());
    }

    /** As income(teacher, amount, what), dated (e.g. for seeded history). */
    public void income(User teacher, double amount, String what, long time) {
        teacher.ledger.add(new Entry("income", amount, what, time, 2));
        teacher.balance += amount;
    }

    /** Adds (or spends, delta < 0) points and notes why (shown as the latest points change). */
    public void addPoints(User u, int delta, String why) {
        u.points += delta;
        u.pointsNote = why + " " + (delta >= 0 ? "+" : "") + delta;
    }

    /** A private letter (type 1) to a user, or (type 2) an announcement to everyone (to is then ignored). */
    public Message message(User to, int type, String title, String content, String from) {
        Message m = newMessage(type, title, content, from);
        if (type == 2) notices.add(m);
        else to.messages.add(m);
        return m;
    }

    private Message newMessage(int type, String title, String content, String from) {
        Message m = new Message();
        m.id = String.valueOf(++msgSeq);
        m.type = type;
        m.title = title;
        m.content = content;
        m.from = from == null ? "" : from;
        m.time = System.currentTimeMillis();
        return m;
    }

    /**
     * Test hook: settles a teacher's withdrawals in review: passed -> status 2 and a payment line (status 2);
     * refused -> status 3 and the money back to the balance.
     */
    public synchronized void settleWithdrawals(User teacher, boolean passed) {
        for (Entry e : new ArrayList<>(teacher.ledger))
            if (e.type.equals("withdraw") && e.status == 1) {
                e.status = passed ? 2 : 3;
                if (passed) teacher.ledger.add(new Entry("payment", e.amount, "withdrawal paid out", System.currentTimeMillis(), 2));
                else teacher.balance += e.amount;
            }
    }

    /** Test hook: the account with this login name (or null). */
    public synchronized User user(String account) {
        for (User u : users.values()) if (u.account.equals(account)) return u;
        return null;
    }

    /** Test hook: the last code w/auth-mobile "sent" to this phone (or null). */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** The account by uid (or null). */
    public User byId(String id) {
        return id == null ? null : users.get(id);
    }

    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Money as the app shows it ("12.50" -> "12.5", "30.00" -> "30"). */
    public static String money(double v) {
        java.math.BigDecimal b = java.math.BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    /** Name of a node of the seed's category trees ("yuanxiao" school/academe/department ids, "lingyu", "zhiwu"), "" if unknown. */
    public String categoryName(String section, int id) {
        JSONObject n = findNode(seed.optJSONArray(section), String.valueOf(id));
        return n == null ? "" : n.optString("name");
    }

    /** Name of a node of the seed's "citys" tree (province/city/area id), "" if unknown. */
    public String cityName(String id) {
        if (id == null || id.isEmpty()) return "";
        JSONObject n = findNode(seed.optJSONArray("citys"), id);
        return n == null ? "" : n.optString("name");
    }

    static JSONObject findNode(JSONArray arr, String id) {
        for (int n = 0; arr != null && n < arr.length(); n++) {
            JSONObject o = arr.optJSONObject(n);
            if (o == null) continue;
            if (id.equals(o.optString("id"))) return o;
            JSONObject f = findNode(o.optJSONArray("subcat"), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Domain names of a teacher joined by sep. */
    public String domainNames(User t, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Integer d : t.domainIds) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(categoryName("lingyu", d));
        }
        return sb.toString();
    }

    /** Sort letter of a teacher ("char"): the pinyin initial the app sent ("initials"), else the name's first letter, "#" if not A-Z. */
    public static String sortLetter(User t) {
        String n = t.initials != null && !t.initials.isEmpty() ? t.initials : t.displayName();
        char ch = n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }

    /**
     * The teacher fields TeacherModel.parse / SimpleTeacherModel.parse read: expertid, name, gender, birthday, city,
     * char, exp_avatar_200/400/800, price, firm, branch, department, title, duty, experience, intro, viewpoint,
     * Isfavorite (for viewer, may be null), works (showcase).
     */
    public JSONObject teacherJson(User t, Call c, User viewer) {
        try {
            String avatar = c.fileUrl(t.avatar);
            JSONObject j = new JSONObject()
                    .put("expertid", t.id)
                    .put("name", t.displayName())
                    .put("gender", t.gender)
                    .put("birthday", t.birthday)
                    .put("city", cityName(t.cityId))
                    .put("char", sortLetter(t))
                    .put("exp_avatar_200", avatar)
                    .put("exp_avatar_400", avatar)
                    .put("exp_avatar_800", avatar)
                    .put("price", t.price)
                    .put("firm", categoryName("yuanxiao", t.schoolId))
                    .put("branch", categoryName("yuanxiao", t.academeId))
                    .put("department", categoryName("yuanxiao", t.departmentId))
                    .put("title", categoryName("zhiwu", t.dutyId))
                    .put("duty", categoryName("zhiwu", t.dutyId))
                    .put("experience", t.experience)
                    .put("intro", t.intro)
                    .put("viewpoint", t.viewpoint)
                    .put("Isfavorite", viewer != null && viewer.follows.contains(t.id) ? 1 : 0);
            JSONArray w = new JSONArray();
            for (JSONObject s : t.showcase)
                w.put(new JSONObject().put("title", s.optString("title")).put("desc", s.optString("desc"))
                        .put("pic_small", c.fileUrl(s.optString("pic_small"))).put("pic_big", c.fileUrl(s.optString("pic_big"))));
            j.put("works", w);
            return j;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** All teachers, in creation order. */
    public List<User> teachers() {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (u.isTeacher()) l.add(u);
        return l;
    }

    /** A page of a list: page counts from 1 (0 is taken as 1), pagesize <= 0 means all. */
    public static <T> List<T> page(List<T> all, int page, int pagesize) {
        if (pagesize <= 0) return all;
        int from = (Math.max(page, 1) - 1) * pagesize;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + pagesize));
    }
}
