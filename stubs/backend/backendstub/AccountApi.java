// Stand-in for the app's backend server: accounts (login, third-party login, codes, register, password),
// points (gain-score), device token, feedback, messages and announcements.
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Call;
import backendstub.BackendServer.Message;
import backendstub.BackendServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {
    final BackendServer server;
    private final Random random = new Random();

    AccountApi(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("w/login", this::login);
        server.route("w/third-login", this::thirdLogin);
        server.route("w/auth-mobile", this::authMobile);
        server.route("w/register", this::registerAccount);
        server.route("w/forgot", this::forgot);
        server.route("w/logout", this::logout);
        server.route("w/device-token", this::deviceToken, "device_token", "type", "user_id");
        server.route("w/surplus-score", c -> me(c).points);
        server.route("w/advice", this::advice);
        server.route("s|a/gain-score", this::gainScore);
        server.route("s/message", c -> messages(c, c.i("type", 1) == 1));
        server.route("a/message", c -> messages(c, c.i("type", 1) == 1));
        server.route("s/read-message", c -> read(c, true));
        server.route("s/read-notice", c -> read(c, false));
        server.route("a/read-message", c -> read(c, c.i("type", 1) == 1));
    }

    private static User me(Call c) throws ApiError {
        return c.me();
    }

    /** What ReqLogin reads: userid, type (RoleType 0 student / 1 teacher), score, first_share. */
    private JSONObject loginData(User u, Call c) throws JSONException {
        u.token = c.s("token");   // the device's login token; a later login elsewhere makes this one -300
        return new JSONObject()
                .put("userid", u.id)
                .put("type", u.isTeacher() ? 1 : 0)
                .put("score", u.points)
                .put("first_share", u.firstShare ? 1 : 0);
    }

    private Object login(Call c) throws ApiError, JSONException {
        User u = byPhone(c.s("account")); // the login name or the mobile (Login gets the phone from register / retrieve password)
        if (u == null || !u.password.equals(c.s("user_pass"))) throw new ApiError(-109, "wrong account or password");
        return loginData(u, c);
    }

    /** type 0 QQ / 1 Weibo; the openid finds the account, or a new student account is made for it. */
    private Object thirdLogin(Call c) throws ApiError, JSONException {
        int type = c.i("type", -1);
        String openid = c.s("openid");
        if ((type != 0 && type != 1) || openid.isEmpty() || c.s("access_token").isEmpty())
            throw new ApiError(-501, "bad third-party login parameters");
        User found = null;
        for (User u : server.users.values())
            if (u.thirdType == type && openid.equals(u.thirdOpenid)) found = u;
        if (found == null) {
            String prefix = type == 0 ? "qq_" : "weibo_";
            found = server.newUser(prefix + openid, Long.toHexString(random.nextLong()), "student");
            found.thirdType = type;
            found.thirdOpenid = openid;
            found.nickname = (type == 0 ? "QQ user" : "Weibo user") + openid.substring(0, Math.min(6, openid.length()));
        }
        return loginData(found, c);
    }

    private User byPhone(String phone) {
        for (User u : server.users.values())
            if (phone.equals(u.account) || phone.equals(u.mobile)) return u;
        return null;
    }

    /** Sends (keeps) a 6-digit code: type 0 register (-104 if registered), 1 retrieve password (-106 if not); -108 within the interval. */
    private Object authMobile(Call c) throws ApiError {
        String phone = c.s("cell_phone");
        int type = c.i("type", -1);
        if (phone.isEmpty() || (type != 0 && type != 1)) throw new ApiError(-501, "bad parameters");
        if (type == 0 && byPhone(phone) != null) throw new ApiError(-104, "this phone number is already registered");
        if (type == 1 && byPhone(phone) == null) throw new ApiError(-106, "this phone number is not registered");
        String[] last = server.codes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < server.rules.optInt("code_interval_seconds", 60) * 1000L)
            throw new ApiError(-108, "codes are asked too often");
        String code = String.format("%06d", random.nextInt(1000000));
        server.codes.put(phone, new String[]{code, String.valueOf(now), String.valueOf(type)});
        return null;
    }

    private boolean codeOk(String phone, String code, int type) {
        String[] last = server.codes.get(phone);
        return last != null && last[0].equals(code) && last[2].equals(String.valueOf(type))
                && System.currentTimeMillis() - Long.parseLong(last[1]) < server.rules.optInt("code_valid_minutes", 30) * 60000L;
    }

    private Object registerAccount(Call c) throws ApiError {
        String phone = c.s("account");
        if (!codeOk(phone, c.s("activate_code"), 0)) throw new ApiError(-107, "wrong code");
        if (byPhone(phone) != null) throw new ApiError(-104, "this phone number is already registered");
        if (c.s("user_pass").isEmpty()) throw new ApiError(-501, "the password is empty");
        User u = server.newUser(phone, c.s("user_pass"), "student");
        u.mobile = phone;
        if (c.has("nickname")) u.nickname = c.s("nickname");
        server.codes.remove(phone);
        return null;
    }

    private Object forgot(Call c) throws ApiError {
        String phone = c.s("mobile");
        if (!codeOk(phone, c.s("code"), 1)) throw new ApiError(-107, "wrong code");
        User u = byPhone(phone);
        if (u == null) throw new ApiError(-106, "this phone number is not registered");
        if (c.s("password").isEmpty()) throw new ApiError(-501, "the password is empty");
        u.password = c.s("password");
        server.codes.remove(phone);
        return null;
    }

    private Object logout(Call c) {
        if (c.user != null && c.user.token.equals(c.s("token"))) c.user.token = "";
        return null;
    }

    private Object deviceToken(Call c) throws ApiError {
        User u = c.has("user_id") ? server.byId(c.s("user_id")) : c.user;
        if (u == null) throw new ApiError(-100, "not logged in");
        if (c.s("device_token").isEmpty()) throw new ApiError(-501, "device_token is empty");
        u.deviceToken = c.s("device_token");
        return null;
    }

    private Object advice(Call c) throws ApiError {
        if (c.s("content").trim().isEmpty()) throw new ApiError(-501, "the content is empty");
        server.advices.add((c.user == null ? "" : c.user.id + ": ") + c.s("content"));
        return null;
    }

    /** type 3 first share (once), 5 daily sign-in (once a day), 6 / 12 share; data {total, score}. */
    private Object gainScore(Call c) throws ApiError, JSONException {
        User u = me(c);
        int type = c.i("type", -1);
        int gain;
        switch (type) {
            case 3:
                if (!u.firstShare) throw new ApiError(-501, "the first-share points were already given");
                u.firstShare = false;
                gain = server.rules.optInt("first_share", 20);
                server.addPoints(u, gain, "first share");
                break;
            case 5:
                String today = BackendServer.date(System.currentTimeMillis());
                if (today.equals(u.lastSignDay)) throw new ApiError(-501, "already signed in today");
                u.lastSignDay = today;
                gain = server.rules.optInt("sign_in", 5);
                server.addPoints(u, gain, "sign-in");
                break;
            case 6:
            case 12:
                gain = server.rules.optInt("share", 2);
                server.addPoints(u, gain, "share");
                break;
            default:
                throw new ApiError(-501, "unknown points type");
        }
        return new JSONObject().put("total", u.points).put("score", gain);
    }

    /** Letters (type 1) or announcements, newest first: {id, type, content, create_time (s), read}. */
    private Object messages(Call c, boolean letters) throws ApiError, JSONException {
        User u = me(c);
        List<Message> all = new ArrayList<>(letters ? u.messages : server.notices);
        java.util.Collections.reverse(all);
        JSONArray arr = new JSONArray();
        for (Message m : BackendServer.page(all, c.i("page", 1), c.i("pagesize", 0))) {
            boolean read = letters ? m.read : u.readNotices.contains(m.id);
            arr.put(new JSONObject().put("id", Integer.parseInt(m.id)).put("type", m.type)
                    .put("title", m.title).put("content", m.content).put("from", m.from)
                    .put("create_time", m.time / 1000).put("read", read ? 1 : 0));
        }
        return arr;
    }

    private Object read(Call c, boolean letter) throws ApiError {
        User u = me(c);
        String id = c.s("id");
        if (letter) {
            for (Message m : u.messages)
                if (m.id.equals(id)) {
                    m.read = true;
                    return null;
                }
        } else {
            for (Message m : server.notices)
                if (m.id.equals(id)) {
                    u.readNotices.add(id);
                    return null;
                }
        }
        throw new ApiError(-501, "no such message");
    }
}
