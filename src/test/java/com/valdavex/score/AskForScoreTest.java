/*
 * Drives a student's request for a teacher's score through real activities, checking both the
 * screens and the in-process BackendServer. Each screen is reached by taking the intent the
 * previous activity started and building its target with follow, so steps must run in the order
 * the app starts screens. Camera, gallery, domain and album results go back to the starting
 * activity through receiveResult, with the same intent that was started. The main field keeps the
 * MainActivity built by stepOne or scoreTab, so later checks can see which tab it switches to.
 * Each test ends by checking the server's works, score orders and the student's points.
 */
package com.valdavex.score;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.MediaStoreStandIn;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepThreeActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepTwoActivity;
import com.valdavex.module.mine.teacher.DomainsActivity;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.module.teacher.SelectTeacherActivity;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.score.ScoreDetailTest.text;
import static com.valdavex.score.ScoreDetailTest.work;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** A student asks a teacher to score a work (100 points): a new picture in three steps, or an album work. */
@RunWith(RobolectricTestRunner.class)
public class AskForScoreTest {

    /**
     * Application context for resource strings and for Global, which holds the artist model the
     * steps fill in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same server object the app's requests reach, so points set on its users here change what
     * the app shows after the next login.
     */
    private final BackendServer server = TestValdaVexApplication.server;
    /**
     * Assigned by stepOne or the visitor test and read later inside waitUntil lambdas, so it must
     * be set before those waits run.
     */
    private MainActivity main;

    @Test
    public void studentAsksATeacherToScoreAPictureTakenOrPicked() throws Exception {
        // Installed before any screen opens, so the camera and gallery requests below resolve to
        // entries of MediaStoreStandIn.files.
        MediaStoreStandIn.install();
        login("student1", "123456");
        Activity one = stepOne("teacher3");
        // score mode: the cost of 100 points and the points left
        assertTrue(text(one, R.id.tv_evaluate_score).contains("100"));
        // The student starts with 200 points, and the order costs 100, so the last check of this
        // test expects 200 - 100 = 100.
        assertTrue(text(one, R.id.tv_remain_score).contains("200"));

        // the camera (rc 7) writes its photo to the file it was given (a media store uri)
        ShadowActivity.IntentForResult camera = pick(one, 0);
        // Position 0 of the picture dialog is the camera, started with request code 7.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 7", camera.intent.getAction() + " " + camera.requestCode);
        // The photo must exist in the file the camera was handed before the result arrives,
        // because the activity reads that file on RESULT_OK.
        writePicture(MediaStoreStandIn.files.get(0), 20);
        shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(new File(Global.getInstance(app).getArtistModel().pic_small).length() > 0);

        // then the gallery (rc 2): its picture replaces the photo
        MediaStoreStandIn.files.add(writePicture(File.createTempFile("gallery", ".png").getPath(), 40));
        ShadowActivity.IntentForResult gallery = pick(one, 1);
        assertEquals(Intent.ACTION_PICK + " 2", gallery.intent.getAction() + " " + gallery.requestCode);
        shadowOf(one).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        File photo = new File(Global.getInstance(app).getArtistModel().pic_small);
        // A width of 40 proves pic_small now points at the gallery picture, not the earlier
        // 20-pixel photo.
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(photo.getPath()).getWidth());
        one.findViewById(R.id.tv_right).performClick();
        Activity two = follow(one, AskForEvaluateStepTwoActivity.class);

        ((EditText) two.findViewById(R.id.et_artitst_name)).setText("Plaster Hand");
        // The category button starts DomainsActivity for a result; Robolectric records that start
        // in both its for-result queue and its plain queue.
        two.findViewById(R.id.tv_artitst_category).performClick();
        // Drains the for-result entry so it does not linger; the plain entry on the next line is
        // used to build the screen.
        shadowOf(two).getNextStartedActivityForResult();
        Intent domainsIntent = shadowOf(two).getNextStartedActivity();
        Activity domains = Robolectric.buildActivity(DomainsActivity.class, domainsIntent).setup().get();
        GridView grid = domains.findViewById(R.id.grid_domain);
        // Picks the first domain, which the server later stores as area 1.
        grid.performItemClick(row(grid, 0), 0, 0);
        domains.findViewById(R.id.tv_right).performClick();
        // Hands DomainsActivity's own result code and intent back to step two, just as returning
        // from that screen would.
        shadowOf(two).receiveResult(domainsIntent, shadowOf(domains).getResultCode(), shadowOf(domains).getResultIntent());
        two.findViewById(R.id.tv_right).performClick();
        Activity three = follow(two, AskForEvaluateStepThreeActivity.class);

        ((EditText) three.findViewById(R.id.et_artitst_description)).setText("Charcoal, two hours.");
        three.findViewById(R.id.tv_right).performClick();
        // Submitting uploads the picture and creates the work asynchronously, so the return to the
        // main screen is awaited rather than read at once.
        waitUntil(() -> shadowOf(three).peekNextStartedActivity() != null);
        Intent back = shadowOf(three).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the existing main screen instead of stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // the main screen underneath turns to the mine tab
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MineStudentFrag") != null
                && main.getSupportFragmentManager().findFragmentByTag("MineStudentFrag").isVisible());

        WorksApi.Work work = work("Plaster Hand");
        // Area 1 comes from the first domain picked, and 11 is student1's id.
        assertEquals("Charcoal, two hours.|1|11", work.desc + "|" + work.area + "|" + work.studentId);
        // The bytes the server stored under the work's picture equal the local file, so the
        // gallery picture is what was uploaded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.stored(work.pic));
        WorksApi.ScoreOrder order = server.works.scores.get(server.works.scores.size() - 1);
        // teacher3 has id 3; status 0 is a fresh, unanswered order.
        assertEquals(work.id + "|3|0", order.workId + "|" + order.teacherId + "|" + order.status);
        // 200 - 100 = 100 points left after the order.
        assertEquals(100, server.user("student1").points);
    }

    @Test
    public void visitorsLogInTooFewPointsAreRefusedAndAnAlbumWorkGoesStraightToTheOrder() {
        // a visitor is sent to log in; with 99 points the alert, no teacher list
        main = scoreTab();
        main.findViewById(R.id.tv_to_score).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // 99 is one point below the 100-point cost; logging in again lets the app see the new
        // balance.
        server.user("student1").points = 99;
        login("student1", "123456");
        main.findViewById(R.id.tv_to_score).performClick();
        // The alert is formatted with the cost, 100, not with the balance.
        assertEquals(app.getString(R.string.socre_not_enough_for_scoring_args, 100), ScoreScreens.dialogText());
        // Null means the teacher list was never started after the alert.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back to 200 points so the album orders below can pass the local check.
        server.user("student1").points = 200;
        login("student1", "123456");
        Activity one = stepOne("teacher2");
        // teacher2 has not scored "Landscape Sketches" yet but has its order: the server's -2
        pickAlbumWork(one, 0);
        // Choosing an album work makes the right button submit directly, with no steps two and
        // three.
        assertEquals(app.getString(R.string.submit_text), text(one, R.id.tv_right));
        // Order count before the refused submit; it must be unchanged once the toast shows.
        int orders = server.works.scores.size();
        one.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> app.getString(R.string.has_socre_current_artist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.works.scores.size());

        // "Still Life Sketch": the order, no new work, back to the main screen
        pickAlbumWork(one, 2);
        assertEquals("Still Life Sketch", text(one, R.id.tv_artist_name));
        int works = server.works.works.size();
        one.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        // The first order added after the snapshot, which is this submit's order.
        WorksApi.ScoreOrder order = server.works.scores.get(orders);
        assertEquals(work("Still Life Sketch").id + "|2", order.workId + "|" + order.teacherId);
        // An existing album work is ordered as it is, so no new work is created.
        assertEquals(works, server.works.works.size());
        assertEquals(100, server.user("student1").points);
    }

    /** The score tab of the main screen. */
    private static MainActivity scoreTab() {
        // setup() and visible() attach the activity's fragments; the score tab is tv_item_one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tv_item_one).performClick();
        // The tab's fragment inflates after the click, so the button is polled until it exists.
        waitUntil(() -> main.findViewById(R.id.tv_to_score) != null);
        return main;
    }

    /** Score tab > "ask for a score" > the teacher list in pick mode > the teacher's "select": step one. */
    private Activity stepOne(String account) {
        main = scoreTab();
        main.findViewById(R.id.tv_to_score).performClick();
        Activity select = follow(main, SelectTeacherActivity.class);
        ListView teachers = ((PullToRefreshListView) select.findViewById(R.id.teacher_search_list)).getRefreshableView();
        // Waits until the list has loaded all four teachers; the loop below reads exactly four
        // rows.
        waitUntil(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 4);
        // Rows are matched by display name, not by position, so the order of the list does not
        // matter.
        String name = server.user(account).displayName();
        for (int i = 0; i < 4; i++) {
            if (name.equals(((TextView) row(teachers, i).findViewById(R.id.tv_teacher_name)).getText().toString())) {
                // If no row matches, nothing is started and follow fails on the missing intent.
                row(teachers, i).findViewById(R.id.tv_select_ta).performClick();
            }
        }
        return follow(select, AskForEvaluateStepOneActivity.class);
    }

    /** Taps the picture and an entry of its list dialog (camera, gallery, album); what that starts for a result. */
    private static ShadowActivity.IntentForResult pick(Activity one, int position) {
        // The image opens a list dialog whose rows are, by position, camera, gallery and album.
        one.findViewById(R.id.iv_addtion_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_listview);
        list.performItemClick(row(list, position), position, position);
        // Drops the plain-queue copy of the start so only the for-result entry is returned.
        shadowOf(one).getNextStartedActivity();
        return shadowOf(one).getNextStartedActivityForResult();
    }

    /** The album (rc 22): the student's work at that position handed back to step one. */
    private static void pickAlbumWork(Activity one, int position) {
        ShadowActivity.IntentForResult album = pick(one, 2);
        // The album is ArtistActivity started with request code 22.
        assertEquals(ArtistActivity.class.getName() + " 22", album.intent.getComponent().getClassName() + " " + album.requestCode);
        Activity works = Robolectric.buildActivity(ArtistActivity.class, album.intent).setup().get();
        GridView grid = ((PullToRefreshGridView) works.findViewById(R.id.gridview)).getRefreshableView();
        // The student's album holds three works; rows are clicked only after all three have
        // loaded.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Clicking a row sets ArtistActivity's result, which the next line passes back to step
        // one.
        row(grid, position).performClick();
        shadowOf(one).receiveResult(album.intent, shadowOf(works).getResultCode(), shadowOf(works).getResultIntent());
    }

    /**
     * Fails if the next started intent targets another screen; setup() runs the built activity
     * through create, start and resume.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Writes a width by 30 PNG to the path and returns the path so it can be added to the file
     * list in one expression.
     */
    private static String writePicture(String path, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            android.graphics.Bitmap.createBitmap(width, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
