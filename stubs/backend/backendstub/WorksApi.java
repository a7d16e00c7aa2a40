// Stand-in for the app's backend server (part of it): works, evaluation orders (点评), score orders (评分),
// comments, favourites, look-over unlocks and the pay pages (billing stand-in: they always answer "unpaid").
// Seeded from works_seed.json (or the "works" section of the core seed when it has one).
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Call;
import backendstub.BackendServer.Upload;
import backendstub.BackendServer.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品、点评订单、评分订单、评论、收藏 (works part of the backend stand-in).
 * State is public so the other parts (centre counts, account lists) and tests can read it.
 */
public class WorksApi {

    /** Cost in points of asking a teacher to score a work (score_score_tip_args "100"). */
    public static final int SCORE_COST = 100;
    /** Cost in points of looking over the other teachers' scores / evaluations. */
    public static final int LOOK_OVER_COST = 50;
    /** An order not handled within this many days counts as expired (EvaluateStatusType 6 "过期7天", ScoreStatusType 3). */
    public static final long EXPIRE_MILLIS = 7L * 24 * 3600 * 1000;

    /** A student's work (作品). */
    public static class Work {
        public String id;
        public String studentId;
        public String name = "", desc = "";
        public String area = "";          // domain ids, "1,3"
        public String pic = "";           // stored file name (or absolute url), "" = none
        public long created;
        public boolean inAlbum = true;    // false after s/delete-work
        public int browse, share;         // w/modify-review-info counts
        public String setCover = "";
    }

    /** An evaluation order (点评): a student asks one teacher; paid only through markPaid. */
    public static class Review {
        public String id;                 // reviewid
        public String orderNum;           // order_num
        public String workId, studentId, teacherId;
        public double price;              // the teacher's price when ordered
        public long created;
        public boolean paid;
        public long paidTime;
        public int status;                // EvaluateStatusType: 0 not evaluated, 3 evaluated, 4 refused
        public int refund;                // 0 none, 1 refund asked (退款中), 4 refunded (teacher refused)
        public String refundReason = "";
        public String text = "";          // teacher's comment
        public String voice = "";         // stored file name of the voice comment, "" = none
        public List<String> images = new ArrayList<>(); // stored names of the drawn images
        public long evaluatedTime;
        public boolean recommended;       // a/expert-recommend
        public long recommendedTime;

        /** Status as the app reads it: 6 when paid, not handled and older than 7 days. */
        public int status(long now) {
            if (status == 0 && paid && refund == 0 && now - paidTime > EXPIRE_MILLIS) return 6;
            return status;
        }
    }

    /** A score order (评分): costs the student SCORE_COST points. */
    public static class ScoreOrder {
        public String id;                 // scoreid
        public String workId, studentId, teacherId;
        public int cost = SCORE_COST;
        public long created;
        public int status;                // ScoreStatusType: 0 not scored, 1 scored, 2 refused
        public int score;
        public long scoredTime;

        /** Status as the app reads it: 3 when not scored and older than 7 days. */
        public int status(long now) {
            if (status == 0 && now - created > EXPIRE_MILLIS) return 3;
            return status;
        }
    }

    /** A comment on a work; type 0 score comments, 1 evaluation comments (ScoreEvaluateType). */
    public static class Comment {
        public String id, workId, userId, content;
        public int type;
        public long time;
    }

    final BackendServer server;
    private int seq = 100;

    public final Map<String, Work> works = new LinkedHashMap<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<ScoreOrder> scores = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    /** user id -> (work id -> time collected), oldest first. */
    public final Map<String, LinkedHashMap<String, Long>> collections = new LinkedHashMap<>();
    /** Look-over unlocks: userId + ":" + type (0 score, 1 evaluation) + ":" + workId. */
    public final Set<String> unlocked = new HashSet<>();

    public WorksApi(BackendServer server) {
        this.server = server;
    }

    public void register() {
        try {
            loadSeed();
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in: cannot load works seed", e);
        }
        // 公开
        server.route("w/recomwork", this::recomWork);
        server.route("w/details", this::details);
        server.route("w/comment", this::commentList);
        server.route("w/recommend-list", this::recommendList, "searchText");
        server.route("w/dping-detail", this::dpingDetail);
        server.route("w/modify-review-info", this::modifyReviewInfo);
        // 学生
        server.route("s/upload-work", this::uploadWork, "name", "desc", "area");
        server.route("s/uploadscore", this::uploadScore, "expertid", "workid", "name", "desc", "area");
        server.route("s/dping", this::stuDping);
        server.route("s/score", this::stuScore);
        server.route("s/refund", this::refund, "order_num", "reason");
        server.route("s/dp-log", this::dpLog);
        server.route("s/collect-works", this::collectWorks);
        server.route("s/remove-collect", this::removeCollect);
        server.route("s/do-collect", this::doCollect);
        server.route("s/works", this::album);
        server.route("s/delete-work", this::deleteWork);
        server.route("s|a/view-order", this::viewOrder);
        server.route("s|a/post-comment", this::postComment);
        // 老师
        server.route("a/expert-addscore", this::expertAddScore);
        server.route("a/deny-score", this::denyScore);
        server.route("a/upload-comment", this::uploadComment, "reviewid", "comment");
        server.route("a/expert-recommend", this::expertRecommend);
        server.route("a/works", this::teaWorks);
        server.route("a/work-detail", this::teaWorkDetail);
        server.route("a/expert-noscore", this::expertNoScore);
        server.route("a/score-work", this::scoreWork);
        server.route("a/deny-review", this::denyReview);
        // 支付页 (billing stand-in)
        server.route("user/app-callback", this::payCallback);
        server.route("user/go-pay", this::goPay);
        // summary fields of the core's replies (s/student-nav, a/expert-nav, a/detail, w/category)
        server.extras = this::fillExtras;
    }

    /** BackendServer.Extra: the works part's fields in replies built by the core. */
    private void fillExtras(String path, User u, Call c, JSONObject data) throws JSONException {
        long now = System.currentTimeMillis();
        switch (path) {
            case "s/student-nav": {
                Review lastDone = null, lastPaid = null;
                for (Review r : reviewsOf(u)) {
                    if (r.status == 3 && (lastDone == null || r.evaluatedTime > lastDone.evaluatedTime)) lastDone = r;
                    if (r.paid && (lastPaid == null || r.paidTime > lastPaid.paidTime)) lastPaid = r;
                }
                if (lastDone != null) {
                    User t = server.byId(lastDone.teacherId);
                    data.put("dp_content", (t == null ? "" : t.displayName() + "：")
                            + (lastDone.text.isEmpty() ? "voice evaluation" : lastDone.text));
                }
                if (lastPaid != null) {
                    Work w = work(lastPaid.workId);
                    data.put("trade_price", "\"" + (w == null ? "" : w.name) + "\" " + BackendServer.money(lastPaid.price) + " yuan");
                }
                List<Work> album = albumOf(u);
                data.put("work_num", album.size());
                data.put("work_info", album.isEmpty() ? "" : album.get(0).name);
                List<String> coll = collectedOf(u);
                data.put("collect_num", coll.size());
                Work cw = coll.isEmpty() ? null : work(coll.get(0));
                data.put("collect_workname", cw == null ? "" : cw.name);
                break;
            }
            case "a/expert-nav": {
                List<ScoreOrder> open = new ArrayList<>();
                for (ScoreOrder s : scoresOf(u)) if (s.status(now) == 0) open.add(s);
                data.put("scoreorder_num", open.size());
                Work sw = open.isEmpty() ? null : work(open.get(0).workId);
                data.put("scoreorder_content", sw == null ? "" : sw.name);
                List<Review> pending = pendingReviewsOf(u);
                data.put("order_num", pending.size());
                Work ew = pending.isEmpty() ? null : work(pending.get(0).workId);
                data.put("order_content", ew == null ? "" : ew.name);
                break;
            }
            case "a/detail": {
                Set<String> students = new HashSet<>(), done = new HashSet<>();
                for (Review r : reviewsOf(u))
                    if (r.status == 3) {
                        students.add(r.studentId);
                        done.add(r.workId);
                    }
                for (ScoreOrder s : scoresOf(u))
                    if (s.status == 1) {
                        students.add(s.studentId);
                        done.add(s.workId);
                    }
                data.put("student_num", students.size());
                data.put("review_num", done.size());
                break;
            }
            case "w/category": {
                // works evaluated or scored by the teachers of this school
                int id = data.optInt("id");
                Set<String> done = new HashSet<>();
                for (Review r : reviews) if (r.status == 3 && inSchool(r.teacherId, id)) done.add(r.workId);
                for (ScoreOrder s : scores) if (s.status == 1 && inSchool(s.teacherId, id)) done.add(s.workId);
                JSONObject num = data.optJSONObject("num");
                if (num != null) num.put("o_num", num.optInt("o_num") + done.size());
                break;
            }
            default:
                break;
        }
    }

    private boolean inSchool(String teacherId, int schoolId) {
        User t = server.byId(teacherId);
        return t != null && t.schoolId == schoolId;
    }

    // ------------------------------------------------------------------ test hook

    /**
     * Test hook (no path reaches it): marks the evaluation order paid (by reviewid or order_num).
     * It then shows in the teacher's pending list and the student's trade records.
     */
    public void markPaid(String orderId) {
        synchronized (server) {
            Review r = review(orderId);
            if (r == null) r = reviewByOrderNum(orderId);
            if (r == null) throw new IllegalArgumentException("no order " + orderId);
            if (!r.paid) {
                r.paid = true;
                r.paidTime = System.currentTimeMillis();
            }
        }
    }

    // ------------------------------------------------------------------ lookups for the other parts

    public Work work(String id) {
        return id == null ? null : works.get(id);
    }

    public Review review(String id) {
        for (Review r : reviews) if (r.id.equals(id)) return r;
        return null;
    }

    public Review reviewByOrderNum(String orderNum) {
        for (Review r : reviews) if (r.orderNum.equals(orderNum)) return r;
        return null;
    }

    public ScoreOrder scoreOrder(String id) {
        for (ScoreOrder s : scores) if (s.id.equals(id)) return s;
        return null;
    }

    /** The student's album (newest first). */
    public List<Work> albumOf(User u) {
        List<Work> l = new ArrayList<>();
        for (Work w : works.values()) if (w.inAlbum && w.studentId.equals(u.id)) l.add(w);
        l.sort(Comparator.comparingLong((Work w) -> w.created).reversed());
        return l;
    }

    /** Evaluation orders of a student or of a teacher (newest first). */
    public List<Review> reviewsOf(User u) {
        List<Review> l = new ArrayList<>();
        for (Review r : reviews) if (u.id.equals(u.isTeacher() ? r.teacherId : r.studentId)) l.add(r);
        l.sort(Comparator.comparingLong((Review r) -> r.created).reversed());
        return l;
    }

    /** A teacher's paid evaluation orders waiting for the evaluation. */
    public List<Review> pendingReviewsOf(User teacher) {
        List<Review> l = new ArrayList<>();
        for (Review r : reviewsOf(teacher)) if (r.paid && r.status == 0 && r.refund == 0) l.add(r);
        l.sort(Comparator.comparingLong((Review r) -> r.paidTime).reversed());
        return l;
    }

    /** Score orders of a student or of a teacher (newest first). */
    public List<ScoreOrder> scoresOf(User u) {
        List<ScoreOrder> l = new ArrayList<>();
        for (ScoreOrder s : scores) if (u.id.equals(u.isTeacher() ? s.teacherId : s.studentId)) l.add(s);
        l.sort(Comparator.comparingLong((ScoreOrder s) -> s.created).reversed());
        return l;
    }

    /** Work ids the user collected, newest first. */
    public List<String> collectedOf(User u) {
        LinkedHashMap<String, Long> m = collections.get(u.id);
        List<String> l = new ArrayList<>();
        if (m == null) return l;
        for (String id : m.keySet()) l.add(0, id);
        return l;
    }

    // ------------------------------------------------------------------ public paths

    /** w/recomwork: works scored by at least one teacher; row = ScoreModel.parseScore (first teacher). */
    private Object recomWork(Call c) throws ApiError {
        List<Work> l = new ArrayList<>();
        Map<String, Long> last = new TreeMap<>();
        for (ScoreOrder s : scores) {
            if (s.status != 1) continue;
            Work w = work(s.workId);
            if (w == null) continue;
            if (!last.containsKey(w.id)) l.add(w);
            last.put(w.id, Math.max(s.scoredTime, last.getOrDefault(w.id, 0L)));
        }
        l.sort(Comparator.comparingLong((Work w) -> last.get(w.id)).reversed());
        JSONArray a = new JSONArray();
        for (Work w : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            ScoreOrder first = scoredOf(w).get(0);
            JSONObject j = workBase(w, c, "work_name", "stu_name");
            scoreTeacher(j, first, c);
            a.put(j);
        }
        return a;
    }

    /** w/details {workid}: the work and every teacher who scored it (ScoreModel.parseDetailScore). */
    private Object details(Call c) throws ApiError {
        Work w = needWork(c.s("workid"));
        List<ScoreOrder> done = scoredOf(w);
        JSONObject j = workBase(w, c, "work_name", "student_name");
        if (!done.isEmpty()) scoreTeacher(j, done.get(0), c);
        JSONArray ex = new JSONArray();
        for (ScoreOrder s : done) ex.put(scoreExpert(s, c));
        put(j, "expert", ex);
        return j;
    }

    /** GET w/comment {page, pagesize, workid, type}: comments newest first (CommentModel.parse). */
    private Object commentList(Call c) throws ApiError {
        needWork(c.s("workid"));
        int type = c.i("type", 0);
        List<Comment> l = new ArrayList<>();
        for (Comment m : comments) if (m.workId.equals(c.s("workid")) && m.type == type) l.add(0, m);
        JSONArray a = new JSONArray();
        for (Comment m : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) a.put(commentJson(m, c));
        return a;
    }

    /** GET w/recommend-list {page, pagesize[, searchText]}: works with an evaluation the teacher recommended. */
    private Object recommendList(Call c) throws ApiError {
        String q = c.s("searchText").trim();
        Map<String, Long> last = new LinkedHashMap<>();
        for (Review r : reviews) {
            if (!r.recommended || r.status != 3) continue;
            Work w = work(r.workId);
            if (w == null) continue;
            if (!q.isEmpty() && !w.name.contains(q) && !w.desc.contains(q)) continue;
            last.put(w.id, Math.max(r.recommendedTime, last.getOrDefault(w.id, 0L)));
        }
        List<Work> l = new ArrayList<>();
        for (String id : last.keySet()) l.add(work(id));
        l.sort(Comparator.comparingLong((Work w) -> last.get(w.id)).reversed());
        JSONArray a = new JSONArray();
        for (Work w : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) a.put(evaluateJson(w, null, c, c.user));
        return a;
    }

    /** w/dping-detail {reviewid}: the evaluated work of that order (EvaluateModel.parse). */
    private Object dpingDetail(Call c) throws ApiError {
        Review r = needReview(c.s("reviewid"));
        return evaluateJson(needWork(r.workId), r, c, c.user);
    }

    /** w/modify-review-info {reviewid, type 1 browse / 2 share}: counts; the app sends the work id as reviewid. */
    private Object modifyReviewInfo(Call c) throws ApiError {
        Work w = work(c.s("reviewid"));
        if (w == null) {
            Review r = review(c.s("reviewid"));
            if (r != null) w = work(r.workId);
        }
        if (w == null) throw new ApiError(-501, "no such work");
        int type = c.i("type", 0);
        if (type == 1) w.browse++;
        else if (type == 2) w.share++;
        else throw new ApiError(-501, "unknown type");
        return null;
    }

    // ------------------------------------------------------------------ student paths

    /** s/upload-work {name, desc, area, setCover, file0}: a new album work; data = its id (the pay page then takes wid + tid). */
    private Object uploadWork(Call c) throws ApiError {
        User u = c.me();
        Work w = newWork(u, c.s("name"), c.s("desc"), c.s("area"), c.files.get("file0"), c);
        w.setCover = c.s("setCover");
        return w.id;
    }

    /** s/uploadscore {expertid, workid | name, desc, area, file1}: a score order, costs SCORE_COST points. */
    private Object uploadScore(Call c) throws ApiError {
        User u = c.me();
        User t = server.byId(c.s("expertid"));
        if (t == null || !t.isTeacher()) throw new ApiError(-501, "no such teacher");
        Work w;
        if (c.has("workid")) {
            w = needWork(c.s("workid"));
            if (!w.studentId.equals(u.id)) throw new ApiError(-501, "not your work");
            for (ScoreOrder s : scores)
                if (s.workId.equals(w.id) && s.teacherId.equals(t.id) && s.status != 2)
                    throw new ApiError(-2, "this work was already scored");
        } else {
            w = null;
        }
        if (u.points < SCORE_COST) throw new ApiError(-501, "not enough points");
        if (w == null) w = newWork(u, c.s("name"), c.s("desc"), c.s("area"), c.files.get("file1"), c);
        server.addPoints(u, -SCORE_COST, "score request");
        ScoreOrder s = new ScoreOrder();
        s.id = next();
        s.workId = w.id;
        s.studentId = u.id;
        s.teacherId = t.id;
        s.created = System.currentTimeMillis();
        scores.add(s);
        // ReqUploadScoreArtist keeps the top-level "score" as the work id
        JSONObject data = new JSONObject();
        put(data, "workid", w.id);
        put(data, "scoreid", s.id);
        put(data, "score", u.points);
        JSONObject whole = new JSONObject();
        put(whole, "score", w.id);
        put(whole, "data", data);
        return Call.whole(whole);
    }

    /** GET s/dping {page, pagesize, type 1 evaluated / 2 not evaluated / 3 unpaid}: data.data = EvaluateModel.parseStu rows. */
    private Object stuDping(Call c) throws ApiError {
        User u = c.me();
        int type = c.i("type", 1);
        List<Review> l = new ArrayList<>();
        for (Review r : reviewsOf(u)) {
            boolean in = type == 1 ? r.paid && r.status == 3
                    : type == 2 ? r.paid && r.status != 3
                    : type == 3 && !r.paid;
            if (in) l.add(r);
        }
        JSONArray a = new JSONArray();
        for (Review r : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) a.put(stuReviewJson(r, c));
        JSONObject data = new JSONObject();
        put(data, "data", a);
        put(data, "count", l.size());
        return data;
    }

    /** s/score {page, pagesize, type 1 scored / 0 not scored}: rows of ScoreModel.parseStuScore. */
    private Object stuScore(Call c) throws ApiError {
        User u = c.me();
        boolean scored = c.i("type", 0) == 1;
        long now = System.currentTimeMillis();
        List<ScoreOrder> l = new ArrayList<>();
        for (ScoreOrder s : scoresOf(u)) if ((s.status == 1) == scored) l.add(s);
        if (scored) l.sort(Comparator.comparingLong((ScoreOrder s) -> s.scoredTime).reversed());
        JSONArray a = new JSONArray();
        for (ScoreOrder s : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(s.workId);
            JSONObject j = workBase(w, c, "work_name", "stu_name");
            scoreTeacher(j, s, c);
            put(j, "status", s.status(now));
            put(j, "price", String.valueOf(s.cost));
            a.put(j);
        }
        return a;
    }

    /** s/refund {order_num, reason}: asks the refund of a paid order not evaluated (refundstatus 1). */
    private Object refund(Call c) throws ApiError {
        User u = c.me();
        Review r = reviewByOrderNum(c.s("order_num"));
        if (r == null) r = review(c.s("order_num"));
        if (r == null || !r.studentId.equals(u.id)) throw new ApiError(-501, "no such order");
        if (!r.paid || r.status != 0 || r.refund != 0) throw new ApiError(-501, "order cannot be refunded");
        r.refund = 1;
        r.refundReason = c.s("reason");
        return null;
    }

    /** s/dp-log {page, pagesize}: paid evaluation orders (TradeRecordModel) and the counts. */
    private Object dpLog(Call c) throws ApiError {
        User u = c.me();
        List<Review> l = new ArrayList<>();
        int ok = 0, refunded = 0;
        for (Review r : reviewsOf(u)) {
            if (!r.paid) continue;
            l.add(r);
            if (r.refund == 0) ok++;
            else refunded++;
        }
        l.sort(Comparator.comparingLong((Review r) -> r.paidTime).reversed());
        JSONArray a = new JSONArray();
        for (Review r : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(r.workId);
            User t = server.byId(r.teacherId);
            JSONObject j = new JSONObject();
            put(j, "reviewid", r.id);
            put(j, "order_num", r.orderNum);
            put(j, "workname", w == null ? "" : w.name);
            put(j, "expert_name", t == null ? "" : t.displayName());
            put(j, "actual_price", BackendServer.money(r.price));
            put(j, "createtime", BackendServer.dateTime(r.paidTime));
            put(j, "refundstatus", r.refund);
            a.put(j);
        }
        JSONObject data = new JSONObject();
        put(data, "data", a);
        put(data, "payNums", l.size());
        put(data, "paySuccess", ok);
        put(data, "payRefund", refunded);
        return data;
    }

    /** s/collect-works {page, pagesize}: collected works (EvaluateModel.parse) and their count. */
    private Object collectWorks(Call c) throws ApiError {
        User u = c.me();
        List<String> ids = collectedOf(u);
        JSONArray a = new JSONArray();
        for (String id : BackendServer.page(ids, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(id);
            if (w != null) a.put(evaluateJson(w, null, c, u));
        }
        JSONObject data = new JSONObject();
        put(data, "data", a);
        put(data, "count", ids.size());
        return data;
    }

    /** s/do-collect {workid}. */
    private Object doCollect(Call c) throws ApiError {
        User u = c.me();
        Work w = needWork(c.s("workid"));
        LinkedHashMap<String, Long> m = collections.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        m.remove(w.id);
        m.put(w.id, System.currentTimeMillis());
        return null;
    }

    /** s/remove-collect {workid}. */
    private Object removeCollect(Call c) throws ApiError {
        User u = c.me();
        LinkedHashMap<String, Long> m = collections.get(u.id);
        if (m == null || m.remove(c.s("workid")) == null) throw new ApiError(-501, "not collected");
        return null;
    }

    /** s/works {page, pagesize}: the student's album (TeacherArtistModel.parse). */
    private Object album(Call c) throws ApiError {
        User u = c.me();
        JSONArray a = new JSONArray();
        for (Work w : BackendServer.page(albumOf(u), c.i("page", 1), c.i("pagesize", 0))) {
            JSONObject j = new JSONObject();
            put(j, "workid", w.id);
            put(j, "name", w.name);
            put(j, "desc", w.desc);
            put(j, "pic_small", c.fileUrl(w.pic));
            put(j, "pic_big", c.fileUrl(w.pic));
            put(j, "createtime", BackendServer.dateTime(w.created));
            put(j, "area", w.area);
            a.put(j);
        }
        return a;
    }

    /** s/delete-work {workid}: takes the work out of the album (its orders stay). */
    private Object deleteWork(Call c) throws ApiError {
        User u = c.me();
        Work w = needWork(c.s("workid"));
        if (!w.studentId.equals(u.id) || !w.inAlbum) throw new ApiError(-501, "not in your album");
        w.inAlbum = false;
        return null;
    }

    /** s|a/view-order {type 0 score / 1 evaluation, workid}: LOOK_OVER_COST points, unlocks the others' results; data.score = points left. */
    private Object viewOrder(Call c) throws ApiError {
        User u = c.me();
        Work w = needWork(c.s("workid"));
        int type = c.i("type", -1);
        if (type != 0 && type != 1) throw new ApiError(-501, "unknown type");
        String key = u.id + ":" + type + ":" + w.id;
        if (!unlocked.contains(key)) {
            if (u.points < LOOK_OVER_COST) throw new ApiError(-1, "not enough points");
            server.addPoints(u, -LOOK_OVER_COST, type == 0 ? "look over scores" : "look over evaluations");
            unlocked.add(key);
        }
        JSONObject data = new JSONObject();
        put(data, "score", u.points);
        return data;
    }

    /** s|a/post-comment {content, workid, type}. */
    private Object postComment(Call c) throws ApiError {
        User u = c.me();
        Work w = needWork(c.s("workid"));
        String content = c.s("content").trim();
        if (content.isEmpty()) throw new ApiError(-501, "empty comment");
        Comment m = new Comment();
        m.id = next();
        m.workId = w.id;
        m.userId = u.id;
        m.type = c.i("type", 0);
        m.content = content;
        m.time = System.currentTimeMillis();
        comments.add(m);
        return commentJson(m, c);
    }

    // ------------------------------------------------------------------ teacher paths

    /** a/expert-addscore {score, scoreid, workid}: data {score gained, total, canview, experts (the other teachers)}. */
    private Object expertAddScore(Call c) throws ApiError {
        User t = c.me();
        ScoreOrder s = scoreOrder(c.s("scoreid"));
        if (s == null || !s.teacherId.equals(t.id) || (c.has("workid") && !s.workId.equals(c.s("workid"))))
            throw new ApiError(-501, "no such score order");
        if (s.status(System.currentTimeMillis()) != 0) throw new ApiError(-501, "order already closed");
        int score = c.i("score", -1);
        if (score < 0 || score > 100) throw new ApiError(-501, "score must be 0..100");
        s.status = 1;
        s.score = score;
        s.scoredTime = System.currentTimeMillis();
        // the points the student paid go to the teacher
        server.addPoints(t, s.cost, "scoring");
        JSONArray others = new JSONArray();
        for (ScoreOrder o : scoredOf(work(s.workId))) if (o != s) others.put(scoreExpert(o, c));
        JSONObject data = new JSONObject();
        put(data, "score", s.cost);
        put(data, "total", t.points);
        put(data, "canview", unlocked.contains(t.id + ":0:" + s.workId) ? 1 : 0);
        put(data, "experts", others);
        return data;
    }

    /** a/deny-score {workid}: refuses this teacher's open score order on the work; the student gets the points back. */
    private Object denyScore(Call c) throws ApiError {
        User t = c.me();
        long now = System.currentTimeMillis();
        for (ScoreOrder s : scores) {
            if (s.teacherId.equals(t.id) && s.workId.equals(c.s("workid")) && s.status(now) == 0) {
                s.status = 2;
                User st = server.byId(s.studentId);
                if (st != null) server.addPoints(st, s.cost, "score refused, points back");
                return null;
            }
        }
        throw new ApiError(-501, "no open score order");
    }

    /** a/upload-comment {reviewid, comment, audioPath (file), file1..n (drawn images)}: the evaluation; credits the teacher. */
    private Object uploadComment(Call c) throws ApiError {
        User t = c.me();
        Review r = needReview(c.s("reviewid"));
        if (!r.teacherId.equals(t.id)) throw new ApiError(-501, "not your order");
        if (!r.paid || r.status != 0 || r.refund != 0) throw new ApiError(-501, "order not open");
        String text = c.s("comment").trim();
        Upload audio = c.files.get("audioPath");
        TreeMap<Integer, Upload> imgs = new TreeMap<>();
        for (Map.Entry<String, Upload> e : c.files.entrySet()) {
            if (!e.getKey().matches("file\\d+")) continue;
            imgs.put(Integer.parseInt(e.getKey().substring(4)), e.getValue());
        }
        if (text.isEmpty() && audio == null) throw new ApiError(-501, "empty evaluation");
        r.text = text;
        r.voice = audio == null ? "" : c.store(audio);
        r.images.clear();
        for (Upload img : imgs.values()) r.images.add(c.store(img));
        r.status = 3;
        r.evaluatedTime = System.currentTimeMillis();
        Work w = work(r.workId);
        server.income(t, r.price * (100 - t.rate) / 100.0, "evaluation of \"" + (w == null ? "" : w.name) + "\" " + r.orderNum);
        return null;
    }

    /** a/expert-recommend {reviewid}: puts the teacher's evaluation on the home list (w/recommend-list). */
    private Object expertRecommend(Call c) throws ApiError {
        User t = c.me();
        Review r = needReview(c.s("reviewid"));
        if (!r.teacherId.equals(t.id) || r.status != 3) throw new ApiError(-501, "not your evaluation");
        if (!r.recommended) {
            r.recommended = true;
            r.recommendedTime = System.currentTimeMillis();
        }
        return null;
    }

    /** a/works {page, pagesize, type 0 pending / 1 evaluated}: rows of TeacherEvluateOrder.parse. */
    private Object teaWorks(Call c) throws ApiError {
        User t = c.me();
        boolean done = c.i("type", 0) == 1;
        List<Review> l;
        if (done) {
            l = new ArrayList<>();
            for (Review r : reviewsOf(t)) if (r.status == 3) l.add(r);
            l.sort(Comparator.comparingLong((Review r) -> r.evaluatedTime).reversed());
        } else {
            l = pendingReviewsOf(t);
        }
        JSONArray a = new JSONArray();
        for (Review r : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(r.workId);
            User st = server.byId(r.studentId);
            JSONObject j = new JSONObject();
            put(j, "workid", w.id);
            put(j, "reviewid", r.id);
            put(j, "workname", w.name);
            put(j, "desc", w.desc);
            put(j, "studentname", st == null ? "" : st.displayName());
            avatars(j, "stu_avatar_", st, c);
            put(j, "createtime", BackendServer.dateTime(r.paidTime));
            put(j, "pic_small", c.fileUrl(w.pic));
            put(j, "pic_big", c.fileUrl(w.pic));
            put(j, "area", w.area);
            a.put(j);
        }
        return a;
    }

    /** a/work-detail {workid}: the work with every evaluation (EvaluateModel.parse + "workname"); reviewid = this teacher's order. */
    private Object teaWorkDetail(Call c) throws ApiError {
        User t = c.me();
        Work w = needWork(c.s("workid"));
        Review mine = null;
        for (Review r : reviewsOf(t)) {
            if (!r.workId.equals(w.id) || !r.paid) continue;
            if (mine == null || (r.status == 3 && mine.status != 3)) mine = r;
        }
        if (mine == null) throw new ApiError(-501, "no order of yours on this work");
        JSONObject j = evaluateJson(w, mine, c, t);
        put(j, "workname", w.name);
        return j;
    }

    /** a/expert-noscore {page, pagesize}: open score orders (ScoreModel.parseTeaUnScore). */
    private Object expertNoScore(Call c) throws ApiError {
        User t = c.me();
        long now = System.currentTimeMillis();
        JSONArray a = new JSONArray();
        List<ScoreOrder> l = new ArrayList<>();
        for (ScoreOrder s : scoresOf(t)) if (s.status(now) == 0) l.add(s);
        for (ScoreOrder s : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(s.workId);
            JSONObject j = workBase(w, c, "work_name", "name");
            put(j, "createtime", BackendServer.dateTime(s.created));
            put(j, "scoreid", s.id);
            a.put(j);
        }
        return a;
    }

    /** a/score-work {page, pagesize, ordertype 0 time / 1 score, orderdir 0 asc / 1 desc}: scored works (ScoreModel.parseTeaHasScore). */
    private Object scoreWork(Call c) throws ApiError {
        User t = c.me();
        List<ScoreOrder> l = new ArrayList<>();
        for (ScoreOrder s : scoresOf(t)) if (s.status == 1) l.add(s);
        Comparator<ScoreOrder> cmp = c.i("ordertype", 0) == 1
                ? Comparator.comparingInt((ScoreOrder s) -> s.score).thenComparingLong(s -> s.scoredTime)
                : Comparator.comparingLong((ScoreOrder s) -> s.scoredTime);
        l.sort(c.i("orderdir", 1) == 0 ? cmp : cmp.reversed());
        JSONArray a = new JSONArray();
        for (ScoreOrder s : BackendServer.page(l, c.i("page", 1), c.i("pagesize", 0))) {
            Work w = work(s.workId);
            JSONObject j = workBase(w, c, "name", "student_name");
            put(j, "score", s.score);
            put(j, "scoretime", BackendServer.dateTime(s.scoredTime));
            put(j, "viewlog", unlocked.contains(t.id + ":0:" + w.id) ? 1 : 0);
            JSONArray ex = new JSONArray();
            for (ScoreOrder o : scoredOf(w)) ex.put(scoreExpert(o, c));
            put(j, "experts", ex);
            a.put(j);
        }
        return a;
    }

    /** a/deny-review {reviewid}: the teacher refuses; the order is closed (status 4) and refunded. */
    private Object denyReview(Call c) throws ApiError {
        User t = c.me();
        Review r = needReview(c.s("reviewid"));
        if (!r.teacherId.equals(t.id)) throw new ApiError(-501, "not your order");
        if (!r.paid || r.status != 0 || r.refund != 0) throw new ApiError(-501, "order not open");
        r.status = 4;
        r.refund = 4;
        return null;
    }

    // ------------------------------------------------------------------ pay pages (billing stand-in)

    /**
     * GET user/app-callback?uid&wid&tid&sign&time&token: the order page of a new evaluation request
     * (an unpaid order of that work for that teacher is made here, or the open one is shown again). Always unpaid.
     */
    private Object payCallback(Call c) {
        try {
            User u = payUser(c);
            Work w = needWork(c.s("wid"));
            if (!w.studentId.equals(u.id)) throw new ApiError(-501, "not your work");
            User t = server.byId(c.s("tid"));
            if (t == null || !t.isTeacher()) throw new ApiError(-501, "no such teacher");
            Review r = null;
            for (Review x : reviews)
                if (!x.paid && x.workId.equals(w.id) && x.teacherId.equals(t.id) && x.studentId.equals(u.id)) r = x;
            if (r == null) r = newReview(w, u, t, System.currentTimeMillis());
            return payPage(r);
        } catch (ApiError e) {
            return errorPage(e);
        }
    }

    /** GET user/go-pay?uid&rid&sign&time&token: the page of an existing order. Shows its state; pays nothing. */
    private Object goPay(Call c) {
        try {
            User u = payUser(c);
            Review r = needReview(c.s("rid"));
            if (!r.studentId.equals(u.id)) throw new ApiError(-501, "not your order");
            return payPage(r);
        } catch (ApiError e) {
            return errorPage(e);
        }
    }

    private User payUser(Call c) throws ApiError {
        server.checkSign(c);
        User u = server.byId(c.s("uid"));
        if (u == null) throw new ApiError(-100, "not logged in");
        if (c.s("token").isEmpty()) throw new ApiError(-200, "token is empty");
        if (!c.s("token").equals(u.token)) throw new ApiError(-300, "logged in on another device");
        return u;
    }

    private String payPage(Review r) {
        Work w = work(r.workId);
        User t = server.byId(r.teacherId);
        String state = r.paid ? (r.refund != 0 ? "refunded" : "paid") : "unpaid";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Pay</title></head>"
                + "<body style=\"font-family:sans-serif;padding:12px\">"
                + "<h3>Evaluation order</h3>"
                + "<p>Order: <span id=\"order_num\">" + esc(r.orderNum) + "</span></p>"
                + "<p>Work: <span id=\"work\">" + esc(w == null ? "" : w.name) + "</span></p>"
                + "<p>Teacher: <span id=\"teacher\">" + esc(t == null ? "" : t.displayName()) + "</span></p>"
                + "<p>Amount: <span id=\"price\">" + esc(BackendServer.money(r.price)) + "</span> yuan</p>"
                + "<p>State: <b id=\"state\">" + esc(state) + "</b></p>"
                + "<p id=\"env\"></p>"
                + "<script>var inApp=0;try{if(window.operation){inApp=operation.isApp();}}catch(e){}"
                + "document.getElementById('env').innerHTML=(inApp==1?'opened in the app':'opened in a browser')"
                + "+', payment is not available here';</script>"
                + "</body></html>";
    }

    private static String errorPage(ApiError e) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>"
                + "<p id=\"error\" data-code=\"" + e.code + "\">" + esc(e.getMessage()) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ JSON builders

    /** EvaluateModel.parse: the work, its first picture and every evaluation done on it (recommended first). */
    private JSONObject evaluateJson(Work w, Review main, Call c, User viewer) {
        List<Review> done = new ArrayList<>();
        for (Review r : reviews) if (r.workId.equals(w.id) && r.status == 3) done.add(r);
        done.sort(Comparator.comparing((Review r) -> !r.recommended).thenComparingLong(r -> r.evaluatedTime));
        if (main == null && !done.isEmpty()) main = done.get(0);
        User st = server.byId(w.studentId);
        JSONObject j = new JSONObject();
        put(j, "studentid", w.studentId);
        put(j, "reviewid", main == null ? "" : main.id);
        put(j, "order_num", main == null ? "" : main.orderNum);
        put(j, "workid", w.id);
        put(j, "stu_name", st == null ? "" : st.displayName());
        put(j, "name", w.name);
        put(j, "desc", w.desc);
        avatars(j, "stu_avatar_", st, c);
        LinkedHashMap<String, Long> coll = viewer == null ? null : collections.get(viewer.id);
        put(j, "isfavorite", coll != null && coll.containsKey(w.id) ? 1 : 0);
        put(j, "canview", viewer != null && unlocked.contains(viewer.id + ":1:" + w.id) ? 1 : 0);
        put(j, "area", w.area);
        put(j, "resource", resource(w, c));
        JSONArray ex = new JSONArray();
        for (Review r : done) {
            User t = server.byId(r.teacherId);
            JSONObject e = expert(t, c);
            put(e, "reviewid", r.id);
            put(e, "dpresource", dpresource(r, c));
            put(e, "dping", dping(r, c));
            ex.put(e);
        }
        put(j, "experts", ex);
        return j;
    }

    /** EvaluateModel.parseStu: one order with its teacher's fields at top level. */
    private JSONObject stuReviewJson(Review r, Call c) {
        Work w = work(r.workId);
        User st = server.byId(r.studentId);
        User t = server.byId(r.teacherId);
        JSONObject j = new JSONObject();
        put(j, "studentid", r.studentId);
        put(j, "workid", r.workId);
        put(j, "reviewid", r.id);
        put(j, "order_num", r.orderNum);
        put(j, "student_name", st == null ? "" : st.displayName());
        put(j, "workname", w.name);
        put(j, "workdesc", w.desc);
        avatars(j, "stu_avatar_", st, c);
        // RefoundType knows 0, 1, 3: a refund by the teacher's refusal shows as status 4 (refused) only
        put(j, "refundstatus", r.refund == 1 ? 1 : 0);
        put(j, "status", r.status(System.currentTimeMillis()));
        put(j, "workarea", new JSONArray(domainNames(w.area)));
        put(j, "resource", resource(w, c));
        put(j, "expertid", r.teacherId);
        put(j, "expert_name", t == null ? "" : t.displayName());
        avatars(j, "exp_avatar_", t, c);
        put(j, "expert_firm", t == null ? "" : server.categoryName("yuanxiao", t.schoolId));
        put(j, "expert_branch", t == null ? "" : server.categoryName("yuanxiao", t.academeId));
        put(j, "expert_department", t == null ? "" : server.categoryName("yuanxiao", t.departmentId));
        put(j, "title", t == null ? "" : server.categoryName("zhiwu", t.dutyId));
        put(j, "price", BackendServer.money(r.price));
        put(j, "dpresource", r.status == 3 ? dpresource(r, c) : new JSONArray());
        put(j, "dping", r.status == 3 ? dping(r, c) : new JSONArray());
        put(j, "createtime", BackendServer.dateTime(r.paid ? r.paidTime : r.created));
        return j;
    }

    /** Work fields shared by the score rows (ScoreModel parsers); the work and student name keys differ per reply. */
    private JSONObject workBase(Work w, Call c, String workNameKey, String stuNameKey) {
        User st = server.byId(w.studentId);
        JSONObject j = new JSONObject();
        put(j, "workid", w.id);
        put(j, "studentid", w.studentId);
        put(j, workNameKey, w.name);
        put(j, "desc", w.desc);
        put(j, "area", w.area);
        put(j, "pic_small", c.fileUrl(w.pic));
        put(j, "pic_big", c.fileUrl(w.pic));
        put(j, stuNameKey, st == null ? "" : st.displayName());
        avatars(j, "stu_avatar_", st, c);
        put(j, "createtime", BackendServer.dateTime(w.created));
        return j;
    }

    /** The one teacher of a score row at top level (parseScore / parseStuScore / parseDetailScore). */
    private void scoreTeacher(JSONObject j, ScoreOrder s, Call c) {
        User t = server.byId(s.teacherId);
        put(j, "scoreid", s.id);
        put(j, "expertid", s.teacherId);
        put(j, "expert_name", t == null ? "" : t.displayName());
        avatars(j, "exp_avatar_", t, c);
        put(j, "firm", t == null ? "" : server.categoryName("yuanxiao", t.schoolId));
        put(j, "department", t == null ? "" : server.categoryName("yuanxiao", t.departmentId));
        put(j, "duty", t == null ? "" : server.categoryName("zhiwu", t.dutyId));
        put(j, "score", s.score);
        put(j, "status", s.status(System.currentTimeMillis()));
        put(j, "createtime", BackendServer.dateTime(s.created));
        if (s.status == 1) put(j, "scoretime", BackendServer.dateTime(s.scoredTime));
    }

    /** One scoring teacher in an "expert"/"experts" array. */
    private JSONObject scoreExpert(ScoreOrder s, Call c) {
        JSONObject e = expert(server.byId(s.teacherId), c);
        put(e, "expertid", s.teacherId);
        put(e, "score", s.score);
        put(e, "status", s.status);
        put(e, "createtime", BackendServer.dateTime(s.scoredTime));
        return e;
    }

    /** The teacher fields the parsers read: expertid, name, exp_avatar_*, firm, branch, department, title, duty. */
    private JSONObject expert(User t, Call c) {
        JSONObject e = new JSONObject();
        if (t == null) return e;
        put(e, "expertid", t.id);
        put(e, "name", t.displayName());
        avatars(e, "exp_avatar_", t, c);
        put(e, "firm", server.categoryName("yuanxiao", t.schoolId));
        put(e, "branch", server.categoryName("yuanxiao", t.academeId));
        put(e, "department", server.categoryName("yuanxiao", t.departmentId));
        put(e, "title", server.categoryName("zhiwu", t.dutyId));
        put(e, "duty", server.categoryName("zhiwu", t.dutyId));
        return e;
    }

    private void avatars(JSONObject j, String prefix, User u, Call c) {
        String url = u == null ? "" : c.fileUrl(u.avatar);
        put(j, prefix + "200", url);
        put(j, prefix + "400", url);
        put(j, prefix + "800", url);
    }

    private JSONArray resource(Work w, Call c) {
        JSONArray a = new JSONArray();
        if (w.pic.isEmpty()) return a;
        JSONObject o = new JSONObject();
        put(o, "resourceid", w.id);
        put(o, "time", BackendServer.dateTime(w.created));
        put(o, "pic_small", c.fileUrl(w.pic));
        put(o, "pic_big", c.fileUrl(w.pic));
        return a.put(o);
    }

    private JSONArray dpresource(Review r, Call c) {
        JSONArray a = new JSONArray();
        for (String img : r.images) {
            JSONObject o = new JSONObject();
            put(o, "resourceid", img);
            put(o, "time", BackendServer.dateTime(r.evaluatedTime));
            put(o, "pic_small", c.fileUrl(img));
            put(o, "pic_big", c.fileUrl(img));
            a.put(o);
        }
        return a;
    }

    private JSONArray dping(Review r, Call c) {
        JSONObject o = new JSONObject();
        put(o, "voice_url", c.fileUrl(r.voice));
        put(o, "text", r.text);
        put(o, "add_time", BackendServer.dateTime(r.evaluatedTime));
        return new JSONArray().put(o);
    }

    private JSONObject commentJson(Comment m, Call c) {
        User u = server.byId(m.userId);
        JSONObject j = new JSONObject();
        put(j, "id", m.id);
        put(j, "name", u == null ? "" : u.displayName());
        avatars(j, "stu_avatar_", u, c);
        put(j, "content", m.content);
        put(j, "time", BackendServer.dateTime(m.time));
        return j;
    }

    private List<String> domainNames(String area) {
        List<String> l = new ArrayList<>();
        for (String id : area.split(",")) {
            try {
                String n = server.categoryName("lingyu", Integer.parseInt(id.trim()));
                if (!n.isEmpty()) l.add(n);
            } catch (NumberFormatException ignored) {
            }
        }
        return l;
    }

    private static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ state helpers

    private String next() {
        return String.valueOf(++seq);
    }

    /** Scores given on the work, first given first. */
    private List<ScoreOrder> scoredOf(Work w) {
        List<ScoreOrder> l = new ArrayList<>();
        if (w == null) return l;
        for (ScoreOrder s : scores) if (s.workId.equals(w.id) && s.status == 1) l.add(s);
        l.sort(Comparator.comparingLong((ScoreOrder s) -> s.scoredTime));
        return l;
    }

    private Work needWork(String id) throws ApiError {
        Work w = work(id);
        if (w == null) throw new ApiError(-501, "no such work");
        return w;
    }

    private Review needReview(String id) throws ApiError {
        Review r = review(id);
        if (r == null) throw new ApiError(-501, "no such order");
        return r;
    }

    private Work newWork(User u, String name, String desc, String area, Upload pic, Call c) {
        Work w = new Work();
        w.id = next();
        w.studentId = u.id;
        w.name = name;
        w.desc = desc;
        w.area = area;
        w.pic = pic == null ? "" : c.store(pic);
        w.created = System.currentTimeMillis();
        works.put(w.id, w);
        return w;
    }

    public Review newReview(Work w, User st, User t, long time) {
        Review r = new Review();
        r.id = next();
        r.orderNum = "DP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + r.id;
        r.workId = w.id;
        r.studentId = st.id;
        r.teacherId = t.id;
        try {
            r.price = Double.parseDouble(t.price.trim());
        } catch (NumberFormatException e) {
            r.price = 0;
        }
        r.created = time;
        reviews.add(r);
        return r;
    }

    // ------------------------------------------------------------------ seed

    /**
     * works_seed.json (or the core seed's own "works" section):
     * {"works":[{"student":account, "name", "desc", "area":"1,2", "days_ago":n,
     *   "evaluations":[{"teacher":account, "text", "recommended":bool, "days_ago":n}],
     *   "scores":[{"teacher":account, "score":n, "days_ago":n}],
     *   "comments":[{"user":account, "type":0|1, "content"}]}]}
     * Entries naming an account the core seed lacks are skipped.
     */
    private void loadSeed() throws IOException, JSONException {
        JSONObject seed = server.seed != null && server.seed.has("works") ? server.seed : new JSONObject(readSeed());
        JSONArray arr = seed.optJSONArray("works");
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        for (int n = 0; arr != null && n < arr.length(); n++) {
            JSONObject j = arr.getJSONObject(n);
            User st = server.user(j.optString("student"));
            if (st == null) continue;
            Work w = new Work();
            w.id = next();
            w.studentId = st.id;
            w.name = j.optString("name");
            w.desc = j.optString("desc");
            w.area = j.optString("area");
            w.created = now - (long) (j.optDouble("days_ago", 10) * day);
            w.pic = server.storeBytes("work_" + w.id + ".png", BackendServer.solidPng("work" + w.id + w.name));
            w.inAlbum = j.optBoolean("in_album", true);
            works.put(w.id, w);
            JSONArray ev = j.optJSONArray("evaluations");
            for (int k = 0; ev != null && k < ev.length(); k++) {
                JSONObject e = ev.getJSONObject(k);
                User t = server.user(e.optString("teacher"));
                if (t == null || !t.isTeacher()) continue;
                long time = now - (long) (e.optDouble("days_ago", 5) * day);
                Review r = newReview(w, st, t, time - day);
                r.paid = true;
                r.paidTime = time - day / 2;
                if (e.optBoolean("pending", false)) continue;
                r.status = 3;
                r.text = e.optString("text");
                r.images.add(server.storeBytes("drawn_" + r.id + ".png", BackendServer.solidPng("drawn" + r.id)));
                r.evaluatedTime = time;
                server.income(t, r.price * (100 - t.rate) / 100.0, "evaluation of \"" + w.name + "\" " + r.orderNum);
                if (e.optBoolean("recommended", false)) {
                    r.recommended = true;
                    r.recommendedTime = time;
                }
            }
            JSONArray sc = j.optJSONArray("scores");
            for (int k = 0; sc != null && k < sc.length(); k++) {
                JSONObject e = sc.getJSONObject(k);
                User t = server.user(e.optString("teacher"));
                if (t == null || !t.isTeacher()) continue;
                long time = now - (long) (e.optDouble("days_ago", 3) * day);
                ScoreOrder s = new ScoreOrder();
                s.id = next();
                s.workId = w.id;
                s.studentId = st.id;
                s.teacherId = t.id;
                s.created = time - day;
                if (e.has("score")) {
                    s.status = 1;
                    s.score = e.getInt("score");
                    s.scoredTime = time;
                }
                scores.add(s);
            }
            JSONArray cm = j.optJSONArray("comments");
            for (int k = 0; cm != null && k < cm.length(); k++) {
                JSONObject e = cm.getJSONObject(k);
                User u = server.user(e.optString("user"));
                if (u == null) continue;
                Comment m = new Comment();
                m.id = next();
                m.workId = w.id;
                m.userId = u.id;
                m.type = e.optInt("type", 1);
                m.content = e.optString("content");
                m.time = now - (long) (e.optDouble("days_ago", 1) * day);
                comments.add(m);
            }
        }
    }

    /** works_seed.json from the class path (backendstub/works_seed.json) or next to this source file. */
    static String readSeed() throws IOException {
        try (InputStream in = WorksApi.class.getResourceAsStream("works_seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File f = new File("stubs/backend/backendstub/works_seed.json");
        if (!f.isFile()) {
            try {
                File base = new File(WorksApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (File d = base; d != null && !f.isFile(); d = d.getParentFile())
                    f = new File(d, "stubs/backend/backendstub/works_seed.json");
            } catch (Exception ignored) {
            }
        }
        if (!f.isFile()) return "{}";
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
