/*
 * Tests of the teacher's personal-info editor, opened from the centre's portrait. Each field is
 * set through its own route: list dialogs, the gallery result resolved through a MediaStore
 * cursor, a date picker, a three-level zone picker, a school-then-department picker and the
 * DomainsActivity result. The save is then checked against the stub server's User. Schools, jobs
 * and domains come from the local database and Global, filled by requests at start, so the tests
 * wait for them before opening pickers. Further tests cover a missing gender blocking the save,
 * picking with no loaded profile, and pickers that keep reading taps from the list they currently
 * show.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.valdavex.common.Global;
import com.valdavex.db.DBService;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.dialogs.CityObj;
import com.valdavex.dialogs.DistrictObj;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.teacher.DomainsActivity;
import com.valdavex.module.mine.teacher.TeaPersonalInfoActivity;
import com.valdavex.module.mine.teacher.https.ReqGetTeaPersonalInfo;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.utils.SharePreManager;
import com.valdavex.view.NormalSelectView;

import backendstub.BackendServer.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.mineTab;
import static com.valdavex.mine.teacher.TeacherScreens.pick;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static com.valdavex.mine.teacher.TeacherScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher edits every field of the personal info from the centre's portrait; the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class TeaPersonalInfoTest {

    @Test
    public void editEveryFieldAndSave() throws Exception {
        Activity main = mineTab("teacher1");
        DBService db = new DBService(main, Global.getInstance(main).getDbHelper());
        // The job and school pickers read these local tables, which startup requests fill
        // asynchronously.
        waitUntil(() -> !db.getJobList().isEmpty() && !db.getSchoolList().isEmpty());
        main.findViewById(R.id.iv_mine_portrait).performClick();
        // The intent is kept so the result can be routed back to the centre at the end of the
        // test.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        TeaPersonalInfoActivity screen = Robolectric.buildActivity(TeaPersonalInfoActivity.class, open.intent).setup().get();
        assertEquals(screen.getString(R.string.personal_info), text(screen, R.id.tv_title));
        User teacher = server().user("teacher1");
        assertEquals(teacher.realName, text(screen, R.id.et_real_name));

        // avatar from the gallery (rc 8): the picked image's file path comes from the MediaStore row
        screen.findViewById(R.id.iv_mine_portrait).performClick();
        // The second option of the portrait dialog starts the gallery pick asserted below.
        pick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x40 PNG is written so the screen can read the file at the path the cursor
            // hands it.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A one-row cursor with only the DATA column, registered for the picked Uri, is what the
        // screen's content-resolver query gets back.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(picked, row);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        screen.findViewById(R.id.tv_gender).performClick();
        pick(1);                                              // 女 (2)
        screen.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is stored as month 06 in the birthday asserted
        // later.
        date.updateDate(1971, 5, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // zone: province, city, district, each list from w/citys
        JSONObject province = server().seed.getJSONArray("citys").getJSONObject(1);
        JSONObject city = province.getJSONArray("subcat").getJSONObject(0);
        JSONObject area = city.getJSONArray("subcat").getJSONObject(1);
        // Taps and dismisses until the province list has rows; dismissing each probe means the
        // real pick starts from a freshly shown dialog.
        waitUntil(() -> {
            screen.findViewById(R.id.tv_belong_zone).performClick();
            boolean loaded = listSize(ShadowDialog.getLatestDialog()) > 0;
            ShadowDialog.getLatestDialog().dismiss();
            return loaded;
        });
        screen.findViewById(R.id.tv_belong_zone).performClick();
        Dialog zone = ShadowDialog.getLatestDialog();
        // Picking a province makes the same dialog load that province's cities, so the wait checks
        // the first row's name and not only that rows exist.
        pick(zone, 1);
        String cityName = city.getString("name"), areaName = area.getString("name");
        waitUntil(() -> listSize(zone) > 0 && cityName.equals(item(zone, 0)));
        pick(zone, 0);
        // At least two rows are needed because the check reads row 1, the district about to be
        // picked.
        waitUntil(() -> listSize(zone) > 1 && areaName.equals(item(zone, 1)));
        pick(zone, 1);

        // school and department from the categories saved at start
        List<DistrictObj> schools = db.getSchoolList();
        // The expected department is the first one of the second school, matching the two taps
        // below.
        DistrictObj academe = db.getSchoolDepartList(schools.get(1).district_code).get(0);
        screen.findViewById(R.id.tv_belong_school).performClick();
        pick(1);
        // The same dialog switches from schools to departments, so the second pick chooses the
        // department.
        pick(0);
        screen.findViewById(R.id.tv_job).performClick();
        // The third job, checked later against the id of entry 2 of the seed's job list.
        pick(2);

        // domains: DomainsActivity (rc 17) starts with the teacher's own ticked; untick the first, tick the last
        screen.findViewById(R.id.tv_domain).performClick();
        ShadowActivity.IntentForResult pickDomains = shadowOf(screen).getNextStartedActivityForResult();
        // DomainsActivity is started for request code 17.
        assertEquals(17, pickDomains.requestCode);
        DomainsActivity domains = Robolectric.buildActivity(DomainsActivity.class, pickDomains.intent).setup().get();
        GridView grid = domains.findViewById(R.id.grid_domain);
        List<DomainCategoryEntity> all = Global.getInstance(main).getDomains();
        int first = 0, last = all.size() - 1;
        while (all.get(first).area_id != teacher.domainIds.get(0)) first++;
        // After unticking the first own domain and ticking the last one, the teacher should hold
        // the second own domain plus the last domain.
        List<Integer> expected = Arrays.asList(teacher.domainIds.get(1), all.get(last).area_id);
        for (int position : new int[]{first, last}) {
            // The grid is not laid out here, so a cell is built with getView and passed to the
            // click that toggles it.
            View cell = grid.getAdapter().getView(position, null, grid);
            grid.performItemClick(cell, position, position);
        }
        domains.findViewById(R.id.tv_right).performClick();
        // Hands DomainsActivity's result intent back to the editor as if that screen had returned.
        shadowOf(screen).receiveResult(pickDomains.intent, Activity.RESULT_OK, shadowOf(domains).getResultIntent());

        type(screen, R.id.et_phone_number, "13911112222");
        type(screen, R.id.et_qq_num, "10001");
        type(screen, R.id.et_micro_msg_num, "wx_wang");
        ((android.widget.EditText) screen.findViewById(R.id.et_real_name)).setText("Wang Ming");
        screen.findViewById(R.id.tv_right).performClick();
        // Saving is asynchronous; the screen finishes only after the server has answered.
        waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Wang Ming", teacher.realName);
        assertEquals(2, teacher.gender);
        assertEquals("1971-06-09", teacher.birthday);
        assertEquals(province.getString("id"), teacher.provinceId);
        assertEquals(city.getString("id"), teacher.cityId);
        assertEquals(area.getString("id"), teacher.areaId);
        assertEquals(Integer.parseInt(schools.get(1).district_code), teacher.schoolId);
        assertEquals(Integer.parseInt(academe.district_code), teacher.academeId);
        JSONArray jobs = server().seed.getJSONArray("zhiwu");
        assertEquals(jobs.getJSONObject(2).getInt("id"), teacher.dutyId);
        assertEquals(expected.size(), teacher.domainIds.size());
        assertTrue(teacher.domainIds.containsAll(expected));
        assertEquals("13911112222", teacher.mobile);
        assertEquals("10001", teacher.qq);
        assertEquals("wx_wang", teacher.weixin);
        // A new avatar was uploaded: the server holds data under the new name, which is no longer
        // a seed avatar name.
        assertNotNull(server().stored(teacher.avatar));
        assertFalse(teacher.avatar.startsWith("avatar_"));

        // back in the centre the edited info is shown
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals("Wang Ming", text(main, R.id.tv_user_name));
    }

    @Test
    public void aMissingGenderStopsTheSave() {
        User teacher = server().user("teacher3");
        // Gender is cleared on the server before the detail is fetched, so the editor starts
        // without one.
        teacher.gender = 0;
        login("teacher3", "123456");
        AtomicReference<TeaPersonalInfo> info = new AtomicReference<>();
        ReqGetTeaPersonalInfo detail = new ReqGetTeaPersonalInfo(RuntimeEnvironment.getApplication());
        detail.addListener((event, req) -> info.set(detail.getInfo()));
        // The detail is fetched directly and stored in Global, which the editor reads when it is
        // opened without an intent.
        detail.doWork();
        waitUntil(() -> info.get() != null);
        Global.getInstance(RuntimeEnvironment.getApplication()).setTeaPersonalInfo(info.get());
        Activity screen = Robolectric.buildActivity(TeaPersonalInfoActivity.class).setup().get();
        String phone = teacher.mobile;
        type(screen, R.id.et_phone_number, "13900009999");

        screen.findViewById(R.id.tv_right).performClick();
        // Validation stops the save before any request goes out, so the toast shows and the
        // server's phone stays as it was.
        assertEquals(screen.getString(R.string.gender_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(phone, teacher.mobile);

        screen.findViewById(R.id.tv_gender).performClick();
        pick(0);                                              // 男 (1)
        screen.findViewById(R.id.tv_right).performClick();
        // With a gender picked the same save goes through and the typed phone reaches the server.
        waitUntil(screen::isFinishing);
        assertEquals(1, teacher.gender);
        assertEquals("13900009999", teacher.mobile);
    }

    @Test
    public void schoolAndDomainsCanBePickedBeforeTheProfileHasLoaded() {
        login("teacher1", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBService db = new DBService(main, Global.getInstance(main).getDbHelper());
        // the push bind has answered too, so stopping the server fails only the centre's requests
        waitUntil(() -> !db.getSchoolList().isEmpty() && !Global.getInstance(main).getDomains().isEmpty()
                && SharePreManager.getBoolean(SharePreManager.PublicProperty.SENT_DEVICE_TOKEN, false, true));
        // the centre's detail request fails, so its portrait opens the editor with no profile
        server().stop();
        main.findViewById(R.id.tv_item_five).performClick();
        waitUntil(() -> main.getString(R.string.cant_connect_server).equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.iv_mine_portrait).performClick();
        // The editor opens from the intent the centre started, with no profile behind it.
        Activity screen = Robolectric.buildActivity(TeaPersonalInfoActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();

        screen.findViewById(R.id.tv_belong_school).performClick();
        pick(0);
        // School and department lists come from the local database, so both picks work without the
        // profile.
        pick(0);
        screen.findViewById(R.id.tv_domain).performClick();
        ShadowActivity.IntentForResult pickDomains = shadowOf(screen).getNextStartedActivityForResult();
        DomainsActivity domains = Robolectric.buildActivity(DomainsActivity.class, pickDomains.intent).setup().get();
        GridView grid = domains.findViewById(R.id.grid_domain);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        domains.findViewById(R.id.tv_right).performClick();
        shadowOf(screen).receiveResult(pickDomains.intent, Activity.RESULT_OK, shadowOf(domains).getResultIntent());
        // The domain field shows the name of the single domain ticked, the first one.
        assertEquals(Global.getInstance(main).getDomains().get(0).artist_category_name,
                ((NormalSelectView) screen.findViewById(R.id.tv_domain)).getContentText());
    }

    /** The zone and school pickers read a tap from the list they show: a second tap while a list loads, a picker shown again. */
    @Test
    public void pickersReadTapsFromTheListTheyShow() {
        Activity main = mineTab("teacher1");
        DBService db = new DBService(main, Global.getInstance(main).getDbHelper());
        waitUntil(() -> !db.getSchoolList().isEmpty());
        // Opened with no intent; the zone picker still fetches its own lists.
        TeaPersonalInfoActivity screen = Robolectric.buildActivity(TeaPersonalInfoActivity.class).setup().get();
        com.valdavex.view.NormalSelectView zoneView = screen.findViewById(R.id.tv_belong_zone);
        waitUntil(() -> {
            zoneView.performClick();
            boolean loaded = listSize(ShadowDialog.getLatestDialog()) > 0;
            ShadowDialog.getLatestDialog().dismiss();
            return loaded;
        });

        // Beijing, then Zhejiang before Beijing's cities came: Zhejiang's cities, then their districts
        zoneView.performClick();
        com.valdavex.dialogs.CityDialog zone = (com.valdavex.dialogs.CityDialog) ShadowDialog.getLatestDialog();
        pick(zone, 0);
        // The second province is tapped before the first one's cities have come, and the cities
        // shown must be the second province's.
        pick(zone, 1);
        waitUntil(() -> listSize(zone) == 2 && "Hangzhou".equals(item(zone, 0)));
        pick(zone, 0);
        // Picking a city keeps the dialog open while that city's districts load.
        assertTrue(zone.isShowing());
        // The first row stops being the city's name once the districts have replaced the cities.
        waitUntil(() -> listSize(zone) == 2 && !"Hangzhou".equals(item(zone, 0)));
        String area = item(zone, 1);
        pick(zone, 1);
        // The field joins province, city and district, with two spaces before the district.
        assertEquals("Zhejiang Hangzhou  " + area, zoneView.getContentText());

        // shown again after reaching the cities: a tap reads the provinces again
        zone.showDialog(screen, zoneView);
        pick(zone, 1);
        waitUntil(() -> listSize(zone) == 2 && "Hangzhou".equals(item(zone, 0)));
        zone.cancel();
        zone.showDialog(screen, zoneView);
        // Cancelled and shown again, it again reads taps from the province list, so tap 2 loads
        // the third province's cities.
        pick(zone, 2);
        waitUntil(() -> listSize(zone) > 0 && "Guangzhou".equals(item(zone, 0)));

        // the school picker shown again after reaching the departments starts at the schools
        List<DistrictObj> schools = db.getSchoolList();
        screen.findViewById(R.id.tv_belong_school).performClick();
        com.valdavex.dialogs.SchoolCategoryDialog school = (com.valdavex.dialogs.SchoolCategoryDialog) ShadowDialog.getLatestDialog();
        // Picking a school moves the dialog to departments before it is cancelled.
        pick(school, 1);
        school.cancel();
        school.showDialog(screen, screen.findViewById(R.id.tv_belong_school));
        // Shown again it starts at the schools, where the back arrow is hidden.
        assertEquals(View.GONE, school.findViewById(R.id.iv_back).getVisibility());
        pick(school, 0);
        DistrictObj academe = db.getSchoolDepartList(schools.get(0).district_code).get(0);
        pick(school, 0);
        // The field joins school and department with one space.
        assertEquals(schools.get(0).district_text + " " + academe.district_text,
                ((com.valdavex.view.NormalSelectView) screen.findViewById(R.id.tv_belong_school)).getContentText());
    }

    private static String item(Dialog dialog, int position) {
        android.widget.ListView list = dialog.findViewById(R.id.lv_listview);
        // The cast assumes the adapter holds CityObj items, as the zone dialog's lists do.
        return ((CityObj) list.getAdapter().getItem(position)).district_text;
    }

    private static int listSize(Dialog dialog) {
        // Zero while the dialog has no adapter yet.
        android.widget.ListView list = dialog.findViewById(R.id.lv_listview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
