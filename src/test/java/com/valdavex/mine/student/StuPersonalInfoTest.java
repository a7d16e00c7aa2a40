/*
 * Edits the student's personal info. The centre's portrait starts the editor for a result; the
 * test builds the editor from that intent, fills fields and saves. It then checks the stub's user
 * record and, after handing RESULT_OK back to the centre, the centre's texts. The fields main and
 * edit carry the centre and the captured intent from the opening helpers to the later checks, so
 * each test opens through openInfo or openBeforeTheInfoAnswers first. Photos are taken by writing
 * a small JPEG to the path the camera intent names, and the zone is chosen through three chained
 * lists.
 */
package com.valdavex.mine.student;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.valdavex.MediaStoreStandIn;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.StuPersonalInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.BackendServer.User;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The student edits the personal info from the centre's portrait; the server holds every field. */
@RunWith(RobolectricTestRunner.class)
public class StuPersonalInfoTest {

    /**
     * Set by the opening helpers; saveAndReturn and the tests deliver results to it.
     */
    private MainActivity main;
    /**
     * The editor's start intent, reused when the result is handed back to main.
     */
    private ShadowActivity.IntentForResult edit;

    private StuPersonalInfoActivity openInfo() {
        MediaStoreStandIn.install();
        main = centre();
        main.findViewById(R.id.iv_mine_portrait).performClick();
        edit = shadowOf(main).getNextStartedActivityForResult();
        // The portrait must start the editor with request code 18, and the editor is built from
        // that same intent.
        assertEquals(18, edit.requestCode);
        StuPersonalInfoActivity screen = Robolectric.buildActivity(StuPersonalInfoActivity.class, edit.intent).setup().get();
        // Once the profile has loaded, the editor starts with the stub user's nickname.
        assertEquals(student().nickname, ((EditText) screen.findViewById(R.id.et_nickname)).getText().toString());
        return screen;
    }

    /** Opens the editor from a portrait tap that comes before the centre's info has answered: no profile is stored. */
    private StuPersonalInfoActivity openBeforeTheInfoAnswers() {
        MediaStoreStandIn.install();
        loginStudent();
        // Everything inside only taps and idles the looper. Waiting here for a server answer would
        // hang, because the answers resume only when the block ends.
        synchronized (server()) {                             // the server answers nothing until the portrait is tapped
            main = open(MainActivity.class, null);
            main.findViewById(R.id.tv_item_five).performClick();
            // Runs the UI work posted by the tab tap before the portrait is tapped.
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.iv_mine_portrait).performClick();
        }
        edit = shadowOf(main).getNextStartedActivityForResult();
        StuPersonalInfoActivity screen = Robolectric.buildActivity(StuPersonalInfoActivity.class, edit.intent).setup().get();
        // With nothing loaded, the nickname field starts empty, and the test types a new one.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_nickname)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("Quick Tapper");
        return screen;
    }

    /** Saves, then the centre shows what was saved. */
    private void saveAndReturn(StuPersonalInfoActivity screen) {
        screen.findViewById(R.id.tv_right).performClick();
        waitUntil(screen::isFinishing);
        // The stub must hold the typed nickname once the editor finishes, so a save without a
        // loaded profile still sends it.
        assertEquals("Quick Tapper", student().nickname);
        // Delivering RESULT_OK with the captured intent is what makes the centre show the saved
        // values.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Quick Tapper", text(main, R.id.tv_user_name));
    }

    @Test
    public void cameraPhotoBeforeTheInfoHasLoaded() throws Exception {
        StuPersonalInfoActivity screen = openBeforeTheInfoAnswers();
        screen.findViewById(R.id.iv_mine_portrait).performClick();
        pick(0);                                              // 拍照 (rc 7)
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera writes to the file named by EXTRA_OUTPUT, so the test creates that file
        // itself, making its parent folders first.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap compressed as JPEG at quality 90 gives a real image file for the
            // save to upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        saveAndReturn(screen);
        // The avatar saved on the user must point at something the stub stored.
        assertNotNull(server().stored(student().avatar));
    }

    @Test
    public void zoneBeforeTheInfoHasLoaded() throws Exception {
        StuPersonalInfoActivity screen = openBeforeTheInfoAnswers();
        // The first province's first city and that city's first area, the same path
        // pickZone(screen, 0) takes.
        JSONObject city = server().seed.getJSONArray("citys").getJSONObject(0).getJSONArray("subcat").getJSONObject(0);
        JSONObject area = city.getJSONArray("subcat").getJSONObject(0);
        pickZone(screen, 0);
        saveAndReturn(screen);
        assertEquals(area.getString("id"), student().areaId);
        // The centre shows the city name, not the area.
        assertEquals(city.getString("name"), text(main, R.id.tv_user_city));
    }

    @Test
    public void editEveryFieldAndSave() throws Exception {
        StuPersonalInfoActivity screen = openInfo();
        User me = student();

        // avatar from the camera (rc 7): the photo is written to the file the intent names
        screen.findViewById(R.id.iv_mine_portrait).performClick();
        pick(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ((EditText) screen.findViewById(R.id.et_nickname)).setText("Brush Fan");
        screen.findViewById(R.id.tv_gender).performClick();
        pick(1);                                              // 女 (2)
        screen.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May, and the saved birthday reads 2001-05-20.
        date.updateDate(2001, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // zone: province, city, district, each list from w/citys
        JSONObject province = server().seed.getJSONArray("citys").getJSONObject(0);
        JSONObject city = province.getJSONArray("subcat").getJSONObject(0);
        // Index 2 is used, so the seed's first city needs at least three areas.
        JSONObject area = city.getJSONArray("subcat").getJSONObject(2);
        pickZone(screen, 2);

        type(screen, R.id.et_phone_number, "13800000099");
        type(screen, R.id.et_qq_num, "20002");
        type(screen, R.id.et_micro_msg_num, "wx_brush");
        screen.findViewById(R.id.tv_right).performClick();
        waitUntil(screen::isFinishing);

        // A successful save also sets RESULT_OK on the editor itself.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Brush Fan", me.nickname);
        assertEquals(2, me.gender);
        assertEquals("2001-05-20", me.birthday);
        assertEquals(province.getString("id"), me.provinceId);
        assertEquals(city.getString("id"), me.cityId);
        assertEquals(area.getString("id"), me.areaId);
        assertEquals("13800000099", me.mobile);
        assertEquals("20002", me.qq);
        assertEquals("wx_brush", me.weixin);
        assertNotNull(server().stored(me.avatar));

        // back in the centre the edited info is shown
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Brush Fan", text(main, R.id.tv_user_name));
        assertEquals(city.getString("name"), text(main, R.id.tv_user_city));
    }

    /** Picks the first province, its first city and that city's area at areaIndex in the zone dialog. */
    private static void pickZone(StuPersonalInfoActivity screen, int areaIndex) throws Exception {
        JSONObject province = server().seed.getJSONArray("citys").getJSONObject(0);
        JSONObject city = province.getJSONArray("subcat").getJSONObject(0);
        // Each pick loads the next level into the same dialog.
        Dialog zones = openList(screen.findViewById(R.id.tv_zone));
        pick(zones, 0);
        // Waiting until the row count equals the seed's child count ensures the list has been
        // replaced. Otherwise the next pick would hit the previous level.
        waitUntil(() -> rows(zones) == province.optJSONArray("subcat").length());
        pick(zones, 0);
        waitUntil(() -> rows(zones) == city.optJSONArray("subcat").length());
        pick(zones, areaIndex);
    }

    @Test
    public void emptyNicknameKeepsTheOldOneAndARefusedSaveKeepsTheScreen() {
        StuPersonalInfoActivity screen = openInfo();
        User me = student();
        String nickname = me.nickname, avatar = me.avatar;

        // a cancelled camera changes nothing; an empty nickname is not sent as the new one
        screen.findViewById(R.id.iv_mine_portrait).performClick();
        pick(0);
        // The camera request is answered with RESULT_CANCELED, and the avatar must stay as it was.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("");
        // The cleared nickname and the new QQ go out in the same save, so one save checks both.
        type(screen, R.id.et_qq_num, "30003");

        // logged in on another device meanwhile: the server refuses, the screen stays with the re-login question
        String token = me.token;
        // The stub now holds a token the app never received, so the save is refused as a session
        // from another device.
        me.token = "another-device";
        screen.findViewById(R.id.tv_right).performClick();
        // The re-login question appearing proves the stub has answered, so the checks below cannot
        // run too early.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // The QQ field is still empty in the stub, so nothing from the refused save was stored.
        assertEquals("", me.qq);

        // With the token restored, the same open screen saves again. The old nickname and avatar
        // are kept, and only the QQ changes.
        me.token = token;
        screen.findViewById(R.id.tv_right).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(nickname, me.nickname);
        assertEquals(avatar, me.avatar);
        assertEquals("30003", me.qq);
    }
}
