/*
 * End-to-end tests of a student asking a teacher for an evaluation or a score, run through
 * Robolectric activities against the test server. Each screen is built from the intent the
 * previous one started, and results are passed back with receiveResult, so the request codes and
 * extras the app uses are checked along the way. Outcomes are read from global() and from the
 * server's records. stepOne, pick, albumWork, tapWork, ask and pickTeacher are the repeated
 * navigation steps. picture reuses the stored image bytes of a seeded work as a valid photo.
 */
package com.valdavex.evaluate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.tauth.Tencent;
import com.valdavex.MediaStoreStandIn;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.MainActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepThreeActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepTwoActivity;
import com.valdavex.module.evaluate.PayForAritistAcitivity;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.mine.teacher.DomainsActivity;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.module.teacher.ArtistDetailActivity;
import com.valdavex.module.teacher.EvaluatingArtistActivity;
import com.valdavex.module.teacher.SelectTeacherActivity;
import com.valdavex.pullToRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.evaluate.EvaluateScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/**
 * A student asks a teacher for an evaluation in three steps (picture, name and domains, description), then pays.
 * From the album, a work's page asks a chosen teacher for an evaluation (to pay) or a score (s/uploadscore).
 */
@RunWith(RobolectricTestRunner.class)
public class AskForEvaluateTest {

    @Test
    public void studentPhotographsNamesAndDescribesAWorkThenGoesToPay() throws Exception {
        // teacher3's id must later appear in the pay ids as tid.
        BackendServer.User teacher = server().user("teacher3");
        // Installed before the camera is picked, so the list of registered files is empty and the
        // photo's uri ends in 0.
        MediaStoreStandIn.install();
        login("student1", "123456");
        // Waits until the app holds its six domains before starting, since step two picks from
        // them.
        waitUntil(() -> global().getDomains().size() == 6);
        Activity one = stepOne(teacher);

        // the camera (rc 7) writes the photo to the step's file (handed over as its media store uri)
        ShadowActivity.IntentForResult camera = pick(one, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 7", camera.intent.getAction() + " " + camera.requestCode);
        assertEquals(Uri.parse("content://media/external/images/media/0"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(MediaStoreStandIn.files.get(0));
        // Does the camera's part: fills the registered path with image bytes before reporting
        // RESULT_OK.
        Files.write(shot.toPath(), picture());
        shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Once the result is handled, the camera's file is gone and the app's copy, named by
        // pic_small, is not empty.
        assertFalse(shot.exists());
        File photo = new File(global().getArtistModel().pic_small);
        assertTrue(photo.length() > 0);
        one.findViewById(R.id.tv_right).performClick();
        Activity two = follow(one, AskForEvaluateStepTwoActivity.class);

        // step two: the name and the domains (DomainsActivity, rc 6)
        ((EditText) two.findViewById(R.id.et_artitst_name)).setText("Plaster Cast");
        two.findViewById(R.id.tv_artitst_category).performClick();
        Intent domainsIntent = shadowOf(two).getNextStartedActivityForResult().intent;
        Activity domains = start(DomainsActivity.class, domainsIntent);
        GridView grid = domains.findViewById(R.id.grid_domain);
        grid.performItemClick(row(grid, 0), 0, 0);
        // Picks grid positions 0 and 2; the stored work's area is later expected to be 1,3 for
        // these two picks.
        grid.performItemClick(row(grid, 2), 2, 2);
        domains.findViewById(R.id.tv_right).performClick();
        // The domain screen's result code and intent are handed back by hand, because the two
        // activities were built separately.
        shadowOf(two).receiveResult(domainsIntent, shadowOf(domains).getResultCode(), shadowOf(domains).getResultIntent());
        two.findViewById(R.id.tv_right).performClick();
        Activity three = follow(two, AskForEvaluateStepThreeActivity.class);

        // step three: the description; submit uploads the work and opens the pay page
        ((EditText) three.findViewById(R.id.et_artitst_description)).setText("Light from the left.");
        // sharing the request to QQ hands over the work's picture
        Tencent.SHARES.clear();
        three.findViewById(R.id.iv_share_to_tencent).performClick();
        waitUntil(() -> !Tencent.SHARES.isEmpty());
        // The share carries the local photo's path as its only image.
        assertEquals(List.of(photo.getPath()), Tencent.SHARES.get(0).getStringArrayList("imageUrl"));
        tapAndWait(three, R.id.tv_right, PayForAritistAcitivity.class);
        WorksApi.Work work = work("Plaster Cast");
        // Description, area and student id joined with "|"; the area 1,3 comes from the two domain
        // picks.
        assertEquals("Light from the left.|1,3|" + server().user("student1").id, work.desc + "|" + work.area + "|" + work.studentId);
        // The server holds exactly the bytes of the local photo, so the file is uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server().stored(work.pic));
        PayIdsModel ids = global().getPayIdsModel();
        // A new request has no review id yet, so rid is expected to be null.
        assertEquals(work.id + "|" + teacher.id + "|" + server().user("student1").id + "|null", ids.wid + "|" + ids.tid + "|" + ids.uid + "|" + ids.rid);
    }

    /** Each step stops on what it lacks: a visitor, no picture, no name, no domains, no description. */
    @Test
    public void eachStepSaysWhatIsMissing() {
        MainActivity main = evaluateTab();
        main.findViewById(R.id.tv_to_evaluate).performClick();
        // Without a login, the evaluate button leads to LoginActivity.
        next(main, LoginActivity.class);

        login("student1", "123456");
        Activity one = stepOne(server().user("teacher3"));
        one.findViewById(R.id.tv_right).performClick();
        assertEquals(one.getString(R.string.add_one_picture_less), ShadowToast.getTextOfLatestToast());

        // A picture path in the shared model gets the steps started directly below past the
        // picture check.
        global().getArtistModel().pic_small = "/photo.jpg";
        Activity two = start(AskForEvaluateStepTwoActivity.class, new Intent());
        two.findViewById(R.id.tv_right).performClick();
        assertEquals(two.getString(R.string.hint_artist_name), ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.et_artitst_name)).setText("Plaster Cast");
        two.findViewById(R.id.tv_right).performClick();
        assertEquals(two.getString(R.string.plase_select_artist_category), ShadowToast.getTextOfLatestToast());

        Activity three = start(AskForEvaluateStepThreeActivity.class, new Intent());
        // Counting works before and after shows that a refused submit uploads nothing.
        int works = server().works.works.size();
        three.findViewById(R.id.tv_right).performClick();
        assertEquals(three.getString(R.string.artist_description_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(works, server().works.works.size());
    }

    /** The picture can also come from the gallery (rc 2) or be a work of the album (rc 22), which goes straight to pay. */
    @Test
    public void galleryPictureOrAlbumWork() throws Exception {
        // The gallery file is added to files before the pick, so the uri .../0 resolves to it
        // through query.
        File gallery = File.createTempFile("gallery", ".png");
        Files.write(gallery.toPath(), picture());
        MediaStoreStandIn.install();
        MediaStoreStandIn.files.add(gallery.getPath());
        login("student1", "123456");
        Activity one = stepOne(server().user("teacher3"));

        ShadowActivity.IntentForResult pick = pick(one, 1);
        assertEquals(Intent.ACTION_PICK + " 2", pick.intent.getAction() + " " + pick.requestCode);
        // The result carries the content uri as its data, as a gallery pick does; pic_small must
        // then name a non-empty file.
        shadowOf(one).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertTrue(new File(global().getArtistModel().pic_small).length() > 0);
        one.findViewById(R.id.tv_right).performClick();
        next(one, AskForEvaluateStepTwoActivity.class);

        // the album lists the student's works; a tap hands the work back
        ShadowActivity.IntentForResult album = pick(one, 2);
        assertEquals(ArtistActivity.class.getName() + " 22", album.intent.getComponent().getClassName() + " " + album.requestCode);
        // Opens the album from the intent the app started and taps position 1; that screen's
        // result then goes back to step one.
        Activity albumScreen = tapWork(album.intent, 1);
        shadowOf(one).receiveResult(album.intent, shadowOf(albumScreen).getResultCode(), shadowOf(albumScreen).getResultIntent());
        // An album work fills in the name and turns the right button into submit.
        assertEquals("Landscape in Colour", text(one, R.id.tv_artist_name));
        assertEquals(one.getString(R.string.submit_text), text(one, R.id.tv_right));
        int works = server().works.works.size();
        one.findViewById(R.id.tv_right).performClick();
        next(one, PayForAritistAcitivity.class);
        assertEquals(work("Landscape in Colour").id, global().getPayIdsModel().wid);
        // The work count is unchanged: an album work goes to payment without another upload.
        assertEquals(works, server().works.works.size());
    }

    @Test
    public void albumWorkAsksATeacherForAnEvaluationOrAScore() {
        login("student1", "123456");
        BackendServer.User me = server().user("student1");
        // Landscape in Colour is the work at album position 1, the one albumWork(1) opens.
        WorksApi.Work work = work("Landscape in Colour");
        Activity detail = albumWork(1);

        // evaluation: pick a teacher, then the pay page for this work
        detail.findViewById(R.id.tv_ask_for_evaluate).performClick();
        // ask checks that is_evaluate is true for an evaluation request.
        ActivityController<EvaluatingArtistActivity> asking = ask(detail, true);
        pickTeacher(asking, "teacher3");
        asking.get().findViewById(R.id.tv_right).performClick();
        next(asking.get(), PayForAritistAcitivity.class);
        PayIdsModel ids = global().getPayIdsModel();
        assertEquals(work.id + "|" + server().user("teacher3").id + "|" + me.id, ids.wid + "|" + ids.tid + "|" + ids.uid);

        // score: 100 points, no payment
        detail.findViewById(R.id.tv_ask_for_score).performClick();
        ActivityController<EvaluatingArtistActivity> scoring = ask(detail, false);
        pickTeacher(scoring, "teacher3");
        int scores = server().works.scores.size();
        // A score request returns to MainActivity with CLEAR_TOP and SINGLE_TOP, so the screens
        // above it are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tapAndWait(scoring.get(), R.id.tv_right, MainActivity.class).getFlags());
        // The new order sits at the old count's index, so exactly one order was appended.
        WorksApi.ScoreOrder order = server().works.scores.get(scores);
        assertEquals(work.id + "|" + server().user("teacher3").id + "|" + me.id, order.workId + "|" + order.teacherId + "|" + order.studentId);
        // The student ends at 100 points, while a refused request leaves 200.
        assertEquals(100, me.points);
    }

    /** Cancelling the pay page of an unpaid order leaves no order id behind: a new request pays for its own work. */
    @Test
    public void newRequestAfterACancelledOrderPaymentMakesItsOwnOrder() throws Exception {
        login("student1", "123456");
        // An unpaid review for teacher2 is created directly on the server, so the unpaid list has
        // an entry to open.
        WorksApi.Review unpaid = server().works.newReview(work("Still Life Sketch"), server().user("student1"),
                server().user("teacher2"), System.currentTimeMillis());
        Activity order = open(load(EvaluateSourceType.STU_UN_PAY).get(0), EvaluateSourceType.STU_UN_PAY);
        order.findViewById(R.id.tv_ask_for_comment).performClick();
        Activity pay = follow(order, PayForAritistAcitivity.class);
        // The pay page's url names this unpaid review as rid.
        assertEquals(unpaid.id, Uri.parse(shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl()).getQueryParameter("rid"));
        pay.findViewById(R.id.iv_left).performClick();
        // Leaving the pay page shows a dialog, which is answered with tv_cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        Activity detail = albumWork(1);
        detail.findViewById(R.id.tv_ask_for_evaluate).performClick();
        ActivityController<EvaluatingArtistActivity> asking = ask(detail, true);
        pickTeacher(asking, "teacher3");
        asking.get().findViewById(R.id.tv_right).performClick();
        Activity newPay = follow(asking.get(), PayForAritistAcitivity.class);
        Uri url = Uri.parse(shadowOf((WebView) newPay.findViewById(R.id.webview)).getLastLoadedUrl());
        // The new pay page loads the callback path; its content must carry the order number of the
        // new teacher3 review.
        assertEquals("/user/app-callback", url.getPath());
        assertTrue(fetch(url).contains(review("Landscape in Colour", "teacher3").orderNum));
    }

    /** No teacher chosen; a teacher who already scored the work; too few points for a score. */
    @Test
    public void missingTeacherScoredWorkAndTooFewPointsAreRefused() {
        login("student1", "123456");
        Activity detail = albumWork(1);
        detail.findViewById(R.id.tv_ask_for_score).performClick();
        ActivityController<EvaluatingArtistActivity> scoring = ask(detail, false);
        // No teacher has been chosen yet, so submitting shows please_select_teacher.
        scoring.get().findViewById(R.id.tv_right).performClick();
        assertEquals(detail.getString(R.string.please_select_teacher), ShadowToast.getTextOfLatestToast());

        // teacher1 has already scored this work, so the server refuses and no order or charge
        // follows.
        pickTeacher(scoring, "teacher1");
        int scores = server().works.scores.size();
        scoring.get().findViewById(R.id.tv_right).performClick();
        waitUntil(() -> detail.getString(R.string.has_socre_current_artist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(scores, server().works.scores.size());
        // Points stay at 200 after the refusal.
        assertEquals(200, server().user("student1").points);

        // At 99 points, one short of the 100 spent in the score test, the score button shows a
        // dialog and starts nothing.
        global().setTotalScore(99);
        detail.findViewById(R.id.tv_ask_for_score).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The evaluate tab's button, the teacher list in "pick a teacher" mode, the tapped teacher's step one. */
    private static Activity stepOne(BackendServer.User teacher) {
        MainActivity main = evaluateTab();
        // Expects a logged-in student; without a login this tap leads to LoginActivity instead.
        main.findViewById(R.id.tv_to_evaluate).performClick();
        Activity select = follow(main, SelectTeacherActivity.class);
        tapTeacher(select, teacher.account);
        return follow(select, AskForEvaluateStepOneActivity.class);
    }

    /** Taps the picture and an entry of the list dialog (camera, gallery, album); what it starts for a result. */
    private static ShadowActivity.IntentForResult pick(Activity one, int position) {
        one.findViewById(R.id.iv_addtion_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_listview);
        // The position is also passed as the item id; choosing an entry must close the dialog.
        list.performItemClick(row(list, position), position, position);
        assertFalse(dialog.isShowing());
        // The most recent start-for-result is the one the chosen entry made.
        return shadowOf(one).getNextStartedActivityForResult();
    }

    /** The student's album (ArtistActivity from the centre), the work at that position tapped: its page. */
    private static Activity albumWork(int position) {
        Activity album = tapWork(new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class)
                .putExtra("sourceType", ArtistSourceType.STUDENT_PERSONAL_CENTER.getValue()), position);
        return follow(album, ArtistDetailActivity.class);
    }

    /** The album screen of that intent, once its 3 works show, with the work at that position tapped. */
    private static Activity tapWork(Intent intent, int position) {
        Activity album = start(ArtistActivity.class, intent);
        GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.gridview)).getRefreshableView();
        // The works load asynchronously, so this waits until the grid shows exactly the student's
        // 3 works before tapping.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        row(grid, position).performClick();
        return album;
    }

    private static ActivityController<EvaluatingArtistActivity> ask(Activity detail, boolean evaluate) {
        Intent intent = next(detail, EvaluatingArtistActivity.class);
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(evaluate, intent.getBooleanExtra("is_evaluate", !evaluate));
        return Robolectric.buildActivity(EvaluatingArtistActivity.class, intent).setup();
    }

    /** "Choose a teacher": the teacher list in pick mode hands the tapped teacher back to the asking screen. */
    private static void pickTeacher(ActivityController<EvaluatingArtistActivity> asking, String account) {
        asking.get().findViewById(R.id.tv_select_teacher).performClick();
        Activity select = follow(asking.get(), SelectTeacherActivity.class);
        tapTeacher(select, account);
        Intent back = next(select, EvaluatingArtistActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // Pausing and resuming makes the asking screen take up the teacher handed back before its
        // name is checked.
        asking.pause().resume();
        assertEquals(teacherName(account), text(asking.get(), R.id.tv_teacher_name));
    }

    private static byte[] picture() {
        // Any valid stored image will do; the picture of Still Life Sketch supplies the bytes.
        return server().stored(work("Still Life Sketch").pic);
    }
}
