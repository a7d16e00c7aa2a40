/*
 * Checks that the category data the app downloads at start-up is stored in its database intact.
 * The test waits until the job list has as many rows as the server's seed and then compares the
 * database with the seed JSON in three ways: the school tree, the picker's query, and the flat
 * domain and job lists. It then adds a department to the seed, sends the refresh broadcast and
 * compares again. render, assertTree and names flatten both sides into one string of names, so
 * order, nesting and counts are checked in a single comparison.
 */
package com.valdavex.db;

import android.app.Application;
import android.content.Intent;

import com.valdavex.common.Global;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.home.CategoryAcademeModel;
import com.valdavex.home.CategoryDepartModel;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.dialogs.DistrictObj;
import com.valdavex.dialogs.SecondDistrictObj;
import com.valdavex.model.TextValueObj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** The categories the start downloads are saved and read back as the stand-in's tree. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStartTest {

    @Test
    public void startAndRefreshBroadcastSaveTheServersCategoryTree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBService db = new DBService(app, Global.getInstance(app).getDbHelper());
        JSONObject seed = TestValdaVexApplication.server.seed;
        // The job count is the signal that the start-up download has been stored; all the other
        // lists are asserted right after it.
        waitUntil(() -> db.getJobList().size() == seed.optJSONArray("zhiwu").length());
        assertTree(seed, db);

        // a later QUERY_SCHOOL_CATEGORY broadcast downloads the tree again
        JSONObject academe = seed.getJSONArray("yuanxiao").getJSONObject(1).getJSONArray("subcat").getJSONObject(0);
        academe.getJSONArray("subcat").put(new JSONObject().put("id", 9999).put("name", "new department"));
        app.sendBroadcast(new Intent("com.valdavex.common.QUERY_SCHOOL_CATEGORY"));
        // Waits on the rendered tree rather than on the job count, because this refresh does not
        // change the job list.
        waitUntil(() -> render(db).contains("new department"));
        assertTree(seed, db);
    }

    private static void assertTree(JSONObject seed, DBService db) throws Exception {
        // Flattened form: school{academe[department;...]...}. A school A with one academe B that
        // holds departments C and D gives A{B[C;D;]}.
        StringBuilder expected = new StringBuilder();
        JSONArray schools = seed.getJSONArray("yuanxiao");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            expected.append(school.getString("name")).append('{');
            JSONArray academes = school.getJSONArray("subcat");
            for (int j = 0; j < academes.length(); j++) {
                JSONObject academe = academes.getJSONObject(j);
                expected.append(academe.getString("name")).append('[');
                JSONArray departs = academe.getJSONArray("subcat");
                for (int k = 0; k < departs.length(); k++) {
                    expected.append(departs.getJSONObject(k).getString("name")).append(';');
                }
                expected.append(']');
            }
            expected.append('}');
        }
        assertEquals(expected.toString(), render(db));
        // the picker's query (school > academes > departments) gives the same tree
        StringBuilder picker = new StringBuilder();
        for (DistrictObj school : db.getSchoolList()) {
            picker.append(school.district_text).append('{');
            // Academes are looked up by the school's district_code, and each academe carries its
            // own departments in list.
            for (DistrictObj academe : db.getSchoolDepartList(school.district_code)) {
                picker.append(academe.district_text).append('[');
                for (SecondDistrictObj depart : academe.list) {
                    picker.append(depart.district_text).append(';');
                }
                picker.append(']');
            }
            picker.append('}');
        }
        // Compared with the same expected string, so the picker's order must match the seed too.
        assertEquals(expected.toString(), picker.toString());

        StringBuilder domains = new StringBuilder();
        for (DomainCategoryEntity domain : db.getArtistCategoryList()) {
            domains.append(domain.artist_category_name).append(';');
        }
        // Domains and jobs are flat lists, compared as "name;" entries in seed order.
        assertEquals(names(seed.getJSONArray("lingyu")), domains.toString());
        StringBuilder jobs = new StringBuilder();
        for (TextValueObj job : db.getJobList()) {
            jobs.append(job.text).append(';');
        }
        assertEquals(names(seed.getJSONArray("zhiwu")), jobs.toString());
    }

    private static String render(DBService db) {
        StringBuilder out = new StringBuilder();
        for (CategorySchoolModel school : db.getSchoolCategoryList()) {
            out.append(school.school_name).append('{');
            for (CategoryAcademeModel academe : school.list) {
                out.append(academe.academe_name).append('[');
                for (CategoryDepartModel depart : academe.list) {
                    out.append(depart.depart_name).append(';');
                }
                out.append(']');
            }
            out.append('}');
        }
        return out.toString();
    }

    /**
     * Gives "a;b;" for names a and b, and an empty string for an empty array.
     */
    private static String names(JSONArray array) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            out.append(array.getJSONObject(i).getString("name")).append(';');
        }
        return out.toString();
    }
}
