// Stand-in for the app's backend server: categories, teachers (recommended, all, search, detail, follow),
// schools and cities.
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Call;
import backendstub.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InfoApi {
    final BackendServer server;
    private final Map<Integer, String[]> schoolPictures = new HashMap<>();

    InfoApi(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("w/category", this::category);
        server.route("w/experts", this::experts);
        server.route("w/list-artist", this::listArtist, "page", "pagesize", "departmentid", "areaid");
        server.route("w/search", this::search, "page", "pagesize", "keyword");
        server.route("w/expert", this::expert);
        server.route("w/college", this::college);
        server.route("w/citys", this::citys, "areaid");
        server.route("s/do-favoriate", c -> follow(c, true));
        server.route("s/delete-favoriate", c -> follow(c, false));
        server.route("s/favorite-artist", this::followed);
    }

    /** Number of students following a teacher. */
    int fans(User t) {
        int n = 0;
        for (User u : server.users.values()) if (u.follows.contains(t.id)) n++;
        return n;
    }

    private static boolean inCategory(User t, int id) {
        return t.schoolId == id || t.academeId == id || t.departmentId == id;
    }

    /** yuanxiao: schools {id, name, num {count, o_num, s_num}, subcat academes {id, name, num, subcat departments {id, name, num}}};
     *  lingyu: domains {id, name, num}; zhiwu: jobs {id, name}. Counts are teachers (o_num their works, s_num their followers). */
    private Object category(Call c) throws JSONException {
        List<User> teachers = server.teachers();
        JSONArray schools = new JSONArray();
        JSONArray seedSchools = server.seed.optJSONArray("yuanxiao");
        for (int s = 0; seedSchools != null && s < seedSchools.length(); s++) {
            JSONObject school = seedSchools.getJSONObject(s);
            int sid = school.getInt("id");
            int count = 0, works = 0;
            Set<String> students = new HashSet<>();
            for (User t : teachers)
                if (t.schoolId == sid) {
                    count++;
                    works += t.showcase.size();
                    for (User u : server.users.values()) if (u.follows.contains(t.id)) students.add(u.id);
                }
            JSONObject num = new JSONObject().put("count", count).put("o_num", works).put("s_num", students.size());
            JSONArray academes = new JSONArray();
            JSONArray seedAcademes = school.optJSONArray("subcat");
            for (int a = 0; seedAcademes != null && a < seedAcademes.length(); a++) {
                JSONObject academe = seedAcademes.getJSONObject(a);
                JSONArray departs = new JSONArray();
                JSONArray seedDeparts = academe.optJSONArray("subcat");
                for (int d = 0; seedDeparts != null && d < seedDeparts.length(); d++) {
                    JSONObject depart = seedDeparts.getJSONObject(d);
                    departs.put(new JSONObject().put("id", depart.getInt("id")).put("name", depart.getString("name"))
                            .put("num", countIn(teachers, depart.getInt("id"))));
                }
                academes.put(new JSONObject().put("id", academe.getInt("id")).put("name", academe.getString("name"))
                        .put("num", countIn(teachers, academe.getInt("id"))).put("subcat", departs));
            }
            JSONObject node = new JSONObject().put("id", sid).put("name", school.getString("name")).put("num", num).put("subcat", academes);
            if (server.extras != null) server.extras.fill("w/category", null, c, node);
            schools.put(node);
        }
        JSONArray domains = new JSONArray();
        JSONArray seedDomains = server.seed.optJSONArray("lingyu");
        for (int n = 0; seedDomains != null && n < seedDomains.length(); n++) {
            JSONObject d = seedDomains.getJSONObject(n);
            int count = 0;
            for (User t : teachers) if (t.domainIds.contains(d.getInt("id"))) count++;
            domains.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")).put("num", count));
        }
        JSONArray jobs = new JSONArray();
        JSONArray seedJobs = server.seed.optJSONArray("zhiwu");
        for (int n = 0; seedJobs != null && n < seedJobs.length(); n++) {
            JSONObject j = seedJobs.getJSONObject(n);
            jobs.put(new JSONObject().put("id", j.getInt("id")).put("name", j.getString("name")));
        }
        return new JSONObject().put("yuanxiao", schools).put("lingyu", domains).put("zhiwu", jobs);
    }

    private static int countIn(List<User> teachers, int id) {
        int n = 0;
        for (User t : teachers) if (inCategory(t, id)) n++;
        return n;
    }

    private JSONArray teacherArray(List<User> list, Call c) {
        JSONArray arr = new JSONArray();
        for (User t : list) arr.put(server.teacherJson(t, c, c.user));
        return arr;
    }

    /** Recommended teachers: most followed first; type 1 (for evaluation) only teachers who set a price. */
    private Object experts(Call c) {
        List<User> list = new ArrayList<>();
        for (User t : server.teachers())
            if (c.i("type", 0) != 1 || parsePrice(t) > 0) list.add(t);
        list.sort(Comparator.comparingInt((User t) -> -fans(t)).thenComparing(t -> Integer.parseInt(t.id)));
        return teacherArray(BackendServer.page(list, c.i("page", 1), c.i("pagesize", 0)), c);
    }

    private static double parsePrice(User t) {
        try {
            return Double.parseDouble(t.price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final Comparator<User> BY_LETTER =
            Comparator.comparing(BackendServer::sortLetter).thenComparing(User::displayName).thenComparing(t -> t.id);

    /** All teachers, by letter; departmentid (a school, academe or department id) and areaid (a domain id) filter when given. */
    private Object listArtist(Call c) {
        List<User> list = new ArrayList<>();
        for (User t : server.teachers()) {
            if (c.has("departmentid") && !inCategory(t, c.i("departmentid", -1))) continue;
            if (c.has("areaid") && !t.domainIds.contains(c.i("areaid", -1))) continue;
            list.add(t);
        }
        list.sort(BY_LETTER);
        return teacherArray(BackendServer.page(list, c.i("page", 1), c.i("pagesize", 0)), c);
    }

    /** Teachers whose name, school, academe, department, duty or domains hold the keyword: {total, list}. */
    private Object search(Call c) throws JSONException {
        String key = c.s("keyword").trim().toLowerCase();
        List<User> list = new ArrayList<>();
        for (User t : server.teachers()) {
            String text = (t.displayName() + " " + t.initials + " " + server.categoryName("yuanxiao", t.schoolId) + " "
                    + server.categoryName("yuanxiao", t.academeId) + " " + server.categoryName("yuanxiao", t.departmentId) + " "
                    + server.categoryName("zhiwu", t.dutyId) + " " + server.domainNames(t, " ")).toLowerCase();
            if (!key.isEmpty() && text.contains(key)) list.add(t);
        }
        list.sort(BY_LETTER);
        return new JSONObject().put("total", list.size())
                .put("list", teacherArray(BackendServer.page(list, c.i("page", 1), c.i("pagesize", 0)), c));
    }

    private User teacher(String id) throws ApiError {
        User t = server.byId(id);
        if (t == null || !t.isTeacher()) throw new ApiError(-501, "no such teacher");
        return t;
    }

    private Object expert(Call c) throws ApiError {
        return server.teacherJson(teacher(c.s("expertid")), c, c.user);
    }

    /** Schools: {name, teacher_of_doctor, c_expert (professors here), content, images, logo, motto}. */
    private Object college(Call c) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONArray colleges = server.seed.optJSONArray("colleges");
        for (int n = 0; colleges != null && n < colleges.length(); n++) {
            JSONObject col = colleges.getJSONObject(n);
            int sid = col.getInt("school");
            int professors = 0;
            for (User t : server.teachers())
                if (t.schoolId == sid && server.categoryName("zhiwu", t.dutyId).contains("Professor")) professors++;
            String[] pics = schoolPictures.get(sid);
            if (pics == null) {
                pics = new String[]{server.storeBytes("school_" + sid + ".png", BackendServer.solidPng("school" + sid)),
                        server.storeBytes("logo_" + sid + ".png", BackendServer.solidPng("logo" + sid))};
                schoolPictures.put(sid, pics);
            }
            arr.put(new JSONObject().put("name", server.categoryName("yuanxiao", sid))
                    .put("teacher_of_doctor", col.optInt("teacher_of_doctor"))
                    .put("c_expert", professors)
                    .put("content", col.optString("content"))
                    .put("images", c.fileUrl(pics[0]))
                    .put("logo", c.fileUrl(pics[1]))
                    .put("motto", col.optString("motto")));
        }
        return arr;
    }

    /** Provinces without areaid, else the cities of a province / the areas of a city: [{id, name}]. */
    private Object citys(Call c) throws JSONException {
        JSONArray level = server.seed.optJSONArray("citys");
        if (c.has("areaid")) {
            JSONObject node = BackendServer.findNode(level, c.s("areaid"));
            level = node == null ? null : node.optJSONArray("subcat");
        }
        JSONArray arr = new JSONArray();
        for (int n = 0; level != null && n < level.length(); n++) {
            JSONObject o = level.getJSONObject(n);
            arr.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
        }
        return arr;
    }

    private Object follow(Call c, boolean on) throws ApiError {
        User u = c.me();
        User t = teacher(c.s("expertid"));
        if (on) {
            u.follows.remove(t.id);
            u.follows.add(t.id);
            u.followTime.put(t.id, System.currentTimeMillis());
        } else {
            u.follows.remove(t.id);
            u.followTime.remove(t.id);
        }
        return null;
    }

    /** Followed teachers, newest first: {data: [...], total}. */
    private Object followed(Call c) throws ApiError, JSONException {
        User u = c.me();
        List<User> list = new ArrayList<>();
        for (String id : u.follows) list.add(server.byId(id));
        Collections.reverse(list);
        return new JSONObject().put("total", list.size())
                .put("data", teacherArray(BackendServer.page(list, c.i("page", 1), c.i("pagesize", 0)), c));
    }
}
