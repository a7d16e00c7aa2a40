// Stand-in for the app's backend server: the student and teacher centres (personal info, counts, fans,
// price, bank card, account and withdrawals).
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Call;
import backendstub.BackendServer.Entry;
import backendstub.BackendServer.Message;
import backendstub.BackendServer.Upload;
import backendstub.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MineApi {
    final BackendServer server;

    MineApi(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("s/detail", this::stuDetail);
        server.route("s/student-nav", this::stuNav);
        server.route("s/modify-detail", this::stuModify);
        server.route("a/detail", this::teaDetail);
        server.route("a/expert-nav", this::teaNav);
        server.route("a/modify-detail", this::teaModify);
        server.route("a/fans-list", this::fansList);
        server.route("a/setting", this::setting);
        server.route("a/modify-setting", this::modifySetting);
        server.route("a/modify-bank", this::modifyBank);
        server.route("a/apply-money", this::applyMoney);
        server.route("a/account", this::account);
        server.route("a/account-list", this::accountList);
    }

    private static String birthday(User u) {
        return u.birthday == null || u.birthday.isEmpty() ? "0000-00-00" : u.birthday;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** What StuPersonalInfo.parse / parseFans read, plus score. */
    private JSONObject stuJson(User u, Call c) throws JSONException {
        String avatar = c.fileUrl(u.avatar);
        String today = BackendServer.date(System.currentTimeMillis());
        return new JSONObject()
                .put("nick", u.nickname)
                .put("name", u.realName)
                .put("birthday", birthday(u))
                .put("prev", u.provinceId).put("prev_name", server.cityName(u.provinceId))
                .put("city", u.cityId).put("city_name", server.cityName(u.cityId))
                .put("area", u.areaId).put("area_name", server.cityName(u.areaId))
                .put("gender", u.gender)
                .put("qq", u.qq)
                .put("mobile", u.mobile)
                .put("weixin", u.weixin)
                .put("stu_avatar_200", avatar).put("stu_avatar_400", avatar).put("stu_avatar_800", avatar)
                .put("first_fill", u.filled ? 0 : 1)              // 1: never filled in (filling earns points)
                .put("first_here", today.equals(u.lastSignDay) ? 0 : 1) // 1: not signed in today
                .put("score", u.points);
    }

    private Object stuDetail(Call c) throws ApiError, JSONException {
        return stuJson(c.me(), c);
    }

    /** Unread count and newest text of the letters and announcements, into data. */
    private void messageSummary(User u, JSONObject data, String msgNum, String msgText, String noticeNum, String noticeText)
            throws JSONException {
        int unread = 0;
        for (Message m : u.messages) if (!m.read) unread++;
        int unreadNotices = 0;
        for (Message m : server.notices) if (!u.readNotices.contains(m.id)) unreadNotices++;
        data.put(msgNum, unread)
                .put(msgText, u.messages.isEmpty() ? "" : u.messages.get(u.messages.size() - 1).content)
                .put(noticeNum, unreadNotices)
                .put(noticeText, server.notices.isEmpty() ? "" : server.notices.get(server.notices.size() - 1).content);
    }

    /** What StudentCenterInfo.parse reads; the works part adds its own counts through server.extras. */
    private Object stuNav(Call c) throws ApiError, JSONException {
        User u = c.me();
        JSONObject data = new JSONObject();
        messageSummary(u, data, "message_num", "message_lastData", "notice_num", "notice_lastData");
        String lastFollow = "";
        if (!u.follows.isEmpty()) {
            List<String> ids = new ArrayList<>(u.follows);
            User t = server.byId(ids.get(ids.size() - 1));
            if (t != null) lastFollow = t.displayName();
        }
        data.put("score_price", u.pointsNote)
                .put("favorite_num", u.follows.size())
                .put("favorite_teacher", lastFollow)
                .put("dp_content", "").put("trade_price", "").put("work_info", "").put("work_num", 0)
                .put("collect_num", 0).put("collect_workname", "");
        if (server.extras != null) server.extras.fill("s/student-nav", u, c, data);
        return data;
    }

    private static String v(Call c, String key) {
        String s = c.s(key);
        return "null".equals(s) ? "" : s;
    }

    /** Fields both personal-info forms send (only keys present change). */
    private void commonModify(User u, Call c) {
        if (c.p.containsKey("nick") && !v(c, "nick").isEmpty()) u.nickname = v(c, "nick");
        if (c.p.containsKey("name")) u.realName = v(c, "name");
        if (c.p.containsKey("initials")) u.initials = v(c, "initials");
        if (c.p.containsKey("birthday")) u.birthday = v(c, "birthday");
        if (c.p.containsKey("gender")) u.gender = c.i("gender", u.gender);
        if (c.p.containsKey("prev")) u.provinceId = v(c, "prev");
        if (c.p.containsKey("city")) u.cityId = v(c, "city");
        if (c.p.containsKey("area")) u.areaId = v(c, "area");
        if (c.p.containsKey("mobile")) u.mobile = v(c, "mobile");
        if (c.p.containsKey("qq")) u.qq = v(c, "qq");
        if (c.p.containsKey("weixin")) u.weixin = v(c, "weixin");
        Upload image = c.files.get("image");
        if (image != null && image.data.length > 0) u.avatar = c.store(image);
    }

    /** Saves the student's info; the first time it earns the "fill_info" points. data {first_fill, total}. */
    private Object stuModify(Call c) throws ApiError, JSONException {
        User u = c.me();
        commonModify(u, c);
        if (!u.filled) {
            u.filled = true;
            server.addPoints(u, server.rules.optInt("fill_info", 10), "personal info filled");
        }
        return new JSONObject().put("first_fill", u.filled ? 0 : 1).put("total", u.points);
    }

    /** What TeaPersonalInfo.parse reads (plus score, student_num and review_num, the latter two from the works part). */
    private Object teaDetail(Call c) throws ApiError, JSONException {
        User u = c.me();
        String avatar = c.fileUrl(u.avatar);
        StringBuilder ids = new StringBuilder();
        for (Integer d : u.domainIds) ids.append(ids.length() > 0 ? "," : "").append(d);
        JSONObject data = new JSONObject()
                .put("name", u.realName)
                .put("birthday", birthday(u))
                .put("province_id", u.provinceId).put("province", server.cityName(u.provinceId))
                .put("city_id", u.cityId).put("city", server.cityName(u.cityId))
                .put("district_id", u.areaId).put("district", server.cityName(u.areaId))
                .put("gender", u.gender)
                .put("qq", u.qq)
                .put("mobile", u.mobile)
                .put("weixin", u.weixin)
                .put("exp_avatar_200", avatar).put("exp_avatar_400", avatar).put("exp_avatar_800", avatar)
                .put("firm_id", u.schoolId == 0 ? "" : String.valueOf(u.schoolId))
                .put("firm", server.categoryName("yuanxiao", u.schoolId))
                .put("department_id", u.departmentId == 0 ? "" : String.valueOf(u.departmentId))
                .put("department", server.categoryName("yuanxiao", u.departmentId))
                .put("duty_id", u.dutyId)
                .put("duty", server.categoryName("zhiwu", u.dutyId))
                .put("area_id", ids.toString())
                .put("area", server.domainNames(u, ","))
                .put("score", u.points)
                .put("student_num", 0)
                .put("review_num", 0);
        if (server.extras != null) server.extras.fill("a/detail", u, c, data);
        return data;
    }

    /** [school id, academe id] above a department id in the seed's "yuanxiao" tree, or null. */
    private int[] parents(int departmentId) {
        JSONArray schools = server.seed.optJSONArray("yuanxiao");
        for (int s = 0; schools != null && s < schools.length(); s++) {
            JSONObject school = schools.optJSONObject(s);
            JSONArray academes = school.optJSONArray("subcat");
            for (int a = 0; academes != null && a < academes.length(); a++) {
                JSONObject academe = academes.optJSONObject(a);
                if (academe.optInt("id") == departmentId) return new int[]{school.optInt("id"), departmentId};
                JSONArray departs = academe.optJSONArray("subcat");
                for (int d = 0; departs != null && d < departs.length(); d++)
                    if (departs.optJSONObject(d).optInt("id") == departmentId)
                        return new int[]{school.optInt("id"), academe.optInt("id")};
            }
        }
        return null;
    }

    /** Saves the teacher's info: the student keys plus firm_id, department_id, duty_id, area_id (domain ids "1,2"), image. */
    private Object teaModify(Call c) throws ApiError {
        User u = c.me();
        commonModify(u, c);
        if (c.p.containsKey("firm_id")) u.schoolId = c.i("firm_id", 0);
        if (c.p.containsKey("department_id")) {
            u.departmentId = c.i("department_id", 0);
            int[] up = parents(u.departmentId);
            if (up != null) {
                u.schoolId = up[0];
                u.academeId = up[1];
            }
        }
        if (c.p.containsKey("duty_id")) u.dutyId = c.i("duty_id", 0);
        if (c.p.containsKey("area_id")) {
            List<Integer> domains = new ArrayList<>();
            for (String id : v(c, "area_id").split("[,\\s]+"))
                if (!id.isEmpty()) {
                    try {
                        domains.add(Integer.valueOf(id));
                    } catch (NumberFormatException e) {
                        throw new ApiError(-501, "unknown domain");
                    }
                }
            u.domainIds = domains;
        }
        u.filled = true;
        return null;
    }

    /** What TeacherCenterInfo.parse reads; the works part adds order and score-order counts through server.extras. */
    private Object teaNav(Call c) throws ApiError, JSONException {
        User u = c.me();
        double inReview = 0, paid = 0;
        for (Entry e : u.ledger)
            if (e.type.equals("withdraw")) {
                if (e.status == 1) inReview += e.amount;
                if (e.status == 2) paid += e.amount;
            }
        List<User> fans = fans(u);
        int newFans = 0;
        for (User f : fans) if (f.followTime.getOrDefault(u.id, 0L) > u.fansSeen) newFans++;
        JSONObject data = new JSONObject()
                .put("name", u.displayName())
                .put("gender", u.gender)
                .put("birthday", birthday(u))
                .put("city", server.cityName(u.cityId))
                .put("needpaymoney", money(u.balance + inReview))
                .put("payedmoney", money(paid))
                .put("scoreorder_content", "").put("scoreorder_num", 0)
                .put("order_content", "").put("order_num", 0)
                .put("funs_content", fans.isEmpty() ? "" : fans.get(0).nickname)
                .put("funs_num", newFans);
        messageSummary(u, data, "message_num", "message_content", "notice_num", "notice_content");
        if (server.extras != null) server.extras.fill("a/expert-nav", u, c, data);
        return data;
    }

    /** Students following the teacher, newest first. */
    private List<User> fans(User t) {
        List<User> list = new ArrayList<>();
        for (User u : server.users.values()) if (u.follows.contains(t.id)) list.add(u);
        list.sort((a, b) -> Long.compare(b.followTime.getOrDefault(t.id, 0L), a.followTime.getOrDefault(t.id, 0L)));
        return list;
    }

    private Object fansList(Call c) throws ApiError, JSONException {
        User t = c.me();
        JSONArray arr = new JSONArray();
        for (User f : BackendServer.page(fans(t), c.i("page", 1), c.i("pagesize", 0))) {
            JSONObject j = stuJson(f, c);   // what parseFans reads: no mobile, points or flags of the student
            for (String k : new String[]{"mobile", "score", "first_fill", "first_here"}) j.remove(k);
            arr.put(j);
        }
        t.fansSeen = System.currentTimeMillis();
        return arr;
    }

    /** What TeaBankInfo.parse reads: name, idcard, bank, account, price, rate. */
    private Object setting(Call c) throws ApiError, JSONException {
        User t = c.me();
        return new JSONObject().put("name", t.bankName).put("idcard", t.idCard).put("bank", t.bank)
                .put("account", t.bankAccount).put("price", t.price).put("rate", t.rate);
    }

    private Object modifySetting(Call c) throws ApiError {
        User t = c.me();
        double price;
        try {
            price = Double.parseDouble(c.s("price").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(-501, "bad price");
        }
        if (price < 0) throw new ApiError(-501, "bad price");
        t.price = BackendServer.money(price);
        return null;
    }

    private Object modifyBank(Call c) throws ApiError {
        User t = c.me();
        for (String k : new String[]{"name", "idcard", "bank", "account"})
            if (v(c, k).trim().isEmpty()) throw new ApiError(-501, "the bank card details are incomplete");
        t.bankName = v(c, "name");
        t.idCard = v(c, "idcard");
        t.bank = v(c, "bank");
        t.bankAccount = v(c, "account");
        return null;
    }

    /** A withdrawal (0 < money <= available balance) goes into review: the balance drops by it. */
    private Object applyMoney(Call c) throws ApiError {
        User t = c.me();
        double money;
        try {
            money = Double.parseDouble(c.s("money").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(-501, "bad amount");
        }
        if (!(money > 0)) throw new ApiError(-501, "the amount must be above 0");
        if (money > t.balance + 1e-9) throw new ApiError(-501, "the available balance is too low");
        t.balance -= money;
        t.ledger.add(new Entry("withdraw", money, "withdrawal request", System.currentTimeMillis(), 1));
        return null;
    }

    /** What AccountSummary.parse reads: total_num, total, payed, applyLimitMoney, applyMoney. */
    private Object account(Call c) throws ApiError, JSONException {
        User t = c.me();
        int num = 0;
        double total = 0, paid = 0, inReview = 0;
        for (Entry e : t.ledger) {
            if (e.type.equals("income")) {
                num++;
                total += e.amount;
            } else if (e.type.equals("withdraw")) {
                if (e.status == 1) inReview += e.amount;
                if (e.status == 2) paid += e.amount;
            }
        }
        return new JSONObject().put("total_num", num).put("total", money(total)).put("payed", money(paid))
                .put("applyLimitMoney", Math.round(t.balance * 100) / 100.0).put("applyMoney", Math.round(inReview * 100) / 100.0);
    }

    /** type 1 income per day {total, num, stattime}; 2 withdrawals {money, time, status}; 3 payments {money, time, status}; newest first. */
    private Object accountList(Call c) throws ApiError, JSONException {
        User t = c.me();
        int type = c.i("type", 1);
        List<JSONObject> rows = new ArrayList<>();
        List<Entry> ledger = new ArrayList<>(t.ledger);
        Collections.reverse(ledger);
        ledger.sort((x, y) -> Long.compare(y.time, x.time));
        if (type == 1) {
            Map<String, double[]> days = new LinkedHashMap<>();
            for (Entry e : ledger)
                if (e.type.equals("income")) {
                    double[] d = days.computeIfAbsent(BackendServer.date(e.time), k -> new double[2]);
                    d[0] += e.amount;
                    d[1]++;
                }
            for (Map.Entry<String, double[]> d : days.entrySet())
                rows.add(new JSONObject().put("total", money(d.getValue()[0])).put("num", (int) d.getValue()[1]).put("stattime", d.getKey()));
        } else if (type == 2 || type == 3) {
            String want = type == 2 ? "withdraw" : "payment";
            for (Entry e : ledger)
                if (e.type.equals(want))
                    rows.add(new JSONObject().put("money", money(e.amount)).put("time", BackendServer.dateTime(e.time))
                            .put("status", e.status).put("what", e.what));
        } else {
            throw new ApiError(-501, "unknown record type");
        }
        JSONArray arr = new JSONArray();
        for (JSONObject r : BackendServer.page(rows, c.i("page", 1), c.i("pagesize", 0))) arr.put(r);
        return arr;
    }
}
