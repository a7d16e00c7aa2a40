/*
 * Robolectric tests that drive the evaluate tab and its detail page against the in-process backend
 * from `server()`, checking both the screens and what the backend recorded. Each test seeds or
 * edits backend works and reviews, optionally logs in, opens screens through the `EvaluateScreens`
 * helpers, and reads the intents those screens start. Voice playback is observed through
 * `ShadowMediaPlayer` listeners that each test installs. The clip directory from `mp3Dir` outlives
 * a single test, which is why one test empties it first. Results from finished screens are handed
 * back with `receiveResult`, because Robolectric does not deliver them on its own.
 */
package com.valdavex.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.MainActivity;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.model.CommentArtist;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.evaluate.adapters.EvaluateAdapter;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.mine.student.MineStuRefundAcitvity;
import com.valdavex.module.score.CommentActivity;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.SDCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.evaluate.EvaluateScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/**
 * The evaluate tab lists the works whose evaluation a teacher recommended; a tap opens it.
 * The detail page: the work, labels, the evaluations (text, voice played after download), browse count, collect, links.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateBrowseTest {

    /**
     * The clip bytes are stored on the server and compared byte for byte with the downloaded file,
     * which proves the file on disk holds the server's content.
     */
    private static final byte[] VOICE = "ID3 voice of the teacher".getBytes();

    @Test
    public void evaluateTabListsRecommendedWorksNewestFirstAndOpensTheTappedOne() {
        MainActivity main = evaluateTab();
        ListView list = list(main);
        // The expected order is newest recommendation first; `rows` only reads the children that
        // have been laid out.
        assertEquals("Landscape Sketches;Landscape in Colour;Still Life Sketch;", rows(list, R.id.tv_artist_name));
        assertEquals(teacherName("teacher4"), ((TextView) row(list, 2).findViewById(R.id.tv_student_name)).getText().toString());
        row(list, 2).performClick();
        // `next` consumes the intent the tap started, and checks that it targets the detail
        // screen.
        Intent detail = next(main, EvaluateDetailActivity.class);
        assertEquals(EvaluateSourceType.COMMON_EVALUATE.getValue(), detail.getIntExtra("sourceType", -1));
        // The position extra is the tapped row index; the next test relies on it to update the
        // right row when the result comes back.
        assertEquals(2, detail.getIntExtra("position", -1));
        assertEquals(work("Still Life Sketch").id, ((EvaluateModel) detail.getSerializableExtra("data")).work_id);
    }

    /** After a pull-up, collecting the tapped row marks that row of the list, not a row of the last page. */
    @Test
    public void pullUpAppendsThePageAndCollectingMarksTheTappedRow() {
        // The seeded review supplies the student and teacher ids, so the extra works belong to the
        // same student and are reviewed by the same teacher.
        WorksApi.Review seeded = review("Still Life Sketch", "teacher4");
        // 22 extra works plus the 3 seeded ones give 25 rows: 20 on the first page, 5 after the
        // pull-up.
        for (int i = 0; i < 22; i++) {
            WorksApi.Work w = new WorksApi.Work();
            w.id = "w" + i;
            w.studentId = seeded.studentId;
            w.name = "Extra " + i;
            server().works.works.put(w.id, w);
            WorksApi.Review r = new WorksApi.Review();
            r.id = "r" + i;
            r.workId = w.id;
            r.studentId = w.studentId;
            r.teacherId = seeded.teacherId;
            r.paid = r.recommended = true;
            // These flags are what make the extra reviews appear in the tab, as the later count of
            // 25 confirms.
            r.status = 3;
            // Adding `i` makes every time distinct and newer than the seeded ones, so the list
            // begins Extra 21, Extra 20, and so on, and the seeded works fall to the end.
            r.recommendedTime = System.currentTimeMillis() + i;
            server().works.reviews.add(r);
        }
        login("student1", "123456");
        MainActivity main = evaluateTab();
        ListView list = list(main);
        EvaluateAdapter adapter = (EvaluateAdapter) list.getAdapter();
        // Only the first page of 20 is loaded before the pull-up.
        assertEquals(20, adapter.getCount());
        pullUp((PullToRefreshListView) main.findViewById(R.id.evaluate_list));
        waitUntil(() -> adapter.getCount() == 25);
        // Index 24 is the last of 25 rows and holds the oldest work, Still Life Sketch.
        assertEquals("Still Life Sketch", adapter.getList().get(24).artist_name);

        // With newest first, row 7 is Extra (21 − 7) = Extra 14, which is why the server must
        // record `w14`.
        row(list, 7).performClick();
        Intent intent = next(main, EvaluateDetailActivity.class);
        Activity detail = start(EvaluateDetailActivity.class, intent);
        detail.findViewById(R.id.iv_collection).performClick();
        waitUntil(() -> detail.findViewById(R.id.iv_collection).isSelected());
        assertTrue(server().works.collectedOf(server().user("student1")).contains("w14"));
        detail.findViewById(R.id.iv_left).performClick();
        assertTrue(detail.isFinishing());
        // The detail page's result is fed back to the main screen by hand; the adapter uses the
        // position extra to mark row 7.
        shadowOf(main).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Extra 14", adapter.getList().get(7).artist_name);
        assertTrue(adapter.getList().get(7).hasCollection);
        // Row 2 must stay unmarked, which shows that the result was applied by position and not to
        // some other row.
        assertFalse(adapter.getList().get(2).hasCollection);

        // the favourite removed again (the favourites screen's broadcast): every row shown is reloaded
        server().works.collections.get(server().user("student1").id).remove("w14");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valdavex.common.REFRESH_EVLAUATE_LIST_INFO"));
        waitUntil(() -> adapter.getList().stream().noneMatch(m -> m.hasCollection));
        // The reload keeps all 25 rows in the same order instead of falling back to the first
        // page.
        assertEquals(25, adapter.getCount());
        assertEquals("Extra 14", adapter.getList().get(7).artist_name);
    }

    @Test
    public void studentReadsAndHearsTheEvaluationsCollectsAndFollowsTheLinks() throws Exception {
        WorksApi.Work work = work("Still Life Sketch");
        WorksApi.Review first = review("Still Life Sketch", "teacher4");
        first.voice = server().storeBytes("voice.mp3", VOICE);
        // A `CopyOnWriteArrayList` is used because the create listener may add players while the
        // test reads the list.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 1000 ms duration, so idling the looper for 1100 ms later lets
        // playback finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        login("student1", "123456");
        // The test waits until Global returns one entry for this lookup after login, so the detail
        // page opens after that data has arrived.
        waitUntil(() -> global().getDomainname(new String[] {"1"}).size() == 1);
        Activity detail = openEvaluation(2);
        assertEquals("Still Life Sketch", text(detail, R.id.tv_artist_description));
        assertEquals("Sketching", ((TextView) ((ViewGroup) detail.findViewById(R.id.linear_labels)).getChildAt(0)).getText().toString());
        assertTrue(text(detail, R.id.tv_question_title).contains(work.desc));
        // Expected rows: teacher4 in full, with a voice item and a text item, then the "+" tip,
        // then a header row for teacher2.
        assertEquals(teacherName("teacher4") + "[voice|" + first.text + "|];+;" + teacherName("teacher2") + ";", evaluations(detail));
        // Opening the page raises the work's browse count on the server exactly once.
        waitUntil(() -> work.browse == 1);

        // the voice row downloads the clip, then plays it; the animation stops when it ends
        ViewGroup evaluation = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.linear_evalutes)).getChildAt(0);
        View play = evaluation.findViewById(R.id.linear_play);
        play.performClick();
        ShadowMediaPlayer player = players.get(0);
        // The download runs asynchronously, so the test waits until playback has started.
        waitUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        File[] clips = mp3Dir(detail).listFiles();
        assertEquals(1, clips.length);
        // Exactly one clip was saved, and the player reads from that saved file.
        assertEquals(DataSource.toDataSource(clips[0].getPath()), player.getDataSource());
        assertArrayEquals(VOICE, Files.readAllBytes(clips[0].toPath()));
        // 1100 ms is more than the 1000 ms duration, so completion fires, the player returns to
        // IDLE and the animation rests on `sound_img_03`.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertEquals(R.drawable.sound_img_03, shadowOf(((ImageView) evaluation.findViewById(R.id.iv_sound_anim)).getDrawable()).getCreatedFromResId());
        // The server path now points nowhere, yet the second tap starts playback at once with no
        // wait, so the saved clip is reused without another download.
        first.voice = "gone.mp3";
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // collect once; a second tap only says it is collected
        detail.findViewById(R.id.iv_collection).performClick();
        waitUntil(() -> detail.findViewById(R.id.iv_collection).isSelected());
        // After the first tap the collected list holds exactly this one work.
        assertEquals(List.of(work.id), server().works.collectedOf(server().user("student1")));
        detail.findViewById(R.id.iv_collection).performClick();
        // A second tap only shows a toast; the collected list is not touched again.
        assertEquals(detail.getString(R.string.has_collected), ShadowToast.getTextOfLatestToast());

        // the pictures, the teachers and the comments open their screens
        detail.findViewById(R.id.iv_img).performClick();
        // The image browser receives a path that ends with the work's picture name.
        assertTrue(next(detail, ImageBrowserActivity.class).getStringExtra("data").endsWith("/" + work.pic));
        evaluation.findViewById(R.id.relative_teacher).performClick();
        assertEquals(first.teacherId, next(detail, TeacherDetailActivity.class).getStringExtra("teacherId"));
        ((ViewGroup) detail.findViewById(R.id.linear_evalutes)).getChildAt(2).performClick();
        // Child 2 is the teacher2 header row, since child 1 is the "+" tip.
        assertEquals(server().user("teacher2").id, next(detail, TeacherDetailActivity.class).getStringExtra("teacherId"));
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        assertEquals(work.id, ((CommentArtist) next(detail, CommentActivity.class).getSerializableExtra("data")).work_id);
    }

    /** The student's own orders: evaluated (source 1), pending (2: refused, expired with refund), favourite (6). */
    @Test
    public void theStudentsOwnOrdersShowTheirStateAndAnExpiredOneOffersARefund() {
        // This review is teacher2's order on Landscape Sketches; the test edits its status on the
        // server and reloads the list to see each state.
        WorksApi.Review pending = review("Landscape Sketches", "teacher2");
        login("student1", "123456");
        Activity evaluated = open(load(EvaluateSourceType.STU_HAS_EVALUATE).get(0), EvaluateSourceType.STU_HAS_EVALUATE);
        // Child 0 of the evaluated list shows a single text evaluation from teacher3, with no
        // voice item.
        assertEquals(teacherName("teacher3") + "[" + review("Landscape Sketches", "teacher3").text + "|];", evaluations(evaluated));
        assertEquals(View.GONE, evaluated.findViewById(R.id.iv_collection).getVisibility());
        // The same model, opened as a favourite, hides collect and shows share instead.
        Activity fav = open(load(EvaluateSourceType.STU_HAS_EVALUATE).get(0), EvaluateSourceType.STUDENT_FAVORITE_EVALUATE);
        assertEquals(View.GONE, fav.findViewById(R.id.iv_collection).getVisibility());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.iv_share).getVisibility());

        Activity waiting = open(load(EvaluateSourceType.STU_UN_EVALUATE).get(0), EvaluateSourceType.STU_UN_EVALUATE);
        // With the default status the order shows `evaluate_ing` and hides the menu.
        assertEquals(View.GONE, waiting.findViewById(R.id.linear_menu).getVisibility());
        assertEquals(waiting.getString(R.string.evaluate_ing), text(waiting, R.id.tv_status_desc));
        // Status 4 is shown as refused; `load` runs again, so the edited server state is picked
        // up.
        pending.status = 4;
        Activity refused = open(load(EvaluateSourceType.STU_UN_EVALUATE).get(0), EvaluateSourceType.STU_UN_EVALUATE);
        assertEquals(refused.getString(R.string.evaluate_refuse), text(refused, R.id.tv_status_desc));

        // expired after 7 days: the button asks for the refund; once asked it is gone
        pending.status = 0;
        // Moving the paid time back by `EXPIRE_MILLIS`, with status 0, makes the order count as
        // expired.
        pending.paidTime -= WorksApi.EXPIRE_MILLIS;
        Activity expired = open(load(EvaluateSourceType.STU_UN_EVALUATE).get(0), EvaluateSourceType.STU_UN_EVALUATE);
        assertEquals(expired.getString(R.string.apply_for_refound), text(expired, R.id.tv_ask_for_comment));
        expired.findViewById(R.id.tv_ask_for_comment).performClick();
        Intent refund = next(expired, MineStuRefundAcitvity.class);
        // The refund screen receives the order number of this review.
        assertEquals(pending.orderNum, refund.getStringExtra("data"));
        // A refund screen returning OK hides the button and sets Global's refresh flag.
        shadowOf(expired).receiveResult(refund, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, expired.findViewById(R.id.tv_ask_for_comment).getVisibility());
        assertTrue(global().isNeedRefresh());
    }

    @Test
    public void visitorIsSentToLoginAndAFailedDownloadIsReported() {
        // Nobody is logged in, so every action here runs as a visitor.
        review("Still Life Sketch", "teacher4").voice = "missing.mp3";
        Activity detail = openEvaluation(2);
        detail.findViewById(R.id.iv_collection).performClick();
        assertEquals(detail.getString(R.string.un_login_for_collection), ShadowToast.getTextOfLatestToast());
        // The refused collect leaves the server's collections empty.
        assertTrue(server().works.collections.isEmpty());
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        next(detail, LoginActivity.class);

        // a clip missing on the server: the row says so, keeps no partial file, can be tapped again
        View play = detail.findViewById(R.id.linear_play);
        play.performClick();
        // The row is disabled while the download runs and enabled again once it fails, so the user
        // can tap it again.
        assertFalse(play.isEnabled());
        waitUntil(play::isEnabled);
        assertEquals(detail.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_loading).getVisibility());
        String[] left = mp3Dir(detail).list();
        // A null list means the clip directory was never created; either way no partial file
        // remains.
        assertTrue(left == null || left.length == 0);
    }

    /** A voice row still downloading while another row is tapped plays and cleans up its own clip. */
    @Test
    public void aDownloadKeepsToItsOwnClipWhileAnotherVoiceRowIsTapped() {
        WorksApi.Review mine = review("Still Life Sketch", "teacher4");
        WorksApi.Review other = review("Still Life Sketch", "teacher2");
        mine.voice = "missing.mp3";
        other.voice = server().storeBytes("other.mp3", VOICE);
        // An unlock entry for teacher4 on this work, in the stub's key format, makes both
        // evaluations show in full, as the next assertion checks.
        server().works.unlocked.add(server().user("teacher4").id + ":1:" + work("Still Life Sketch").id);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The earlier clips are deleted because `otherClip` below is taken as `listFiles()[0]`,
        // which requires exactly one file.
        File[] earlier = mp3Dir(RuntimeEnvironment.getApplication()).listFiles(); // clips the tests before left
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        login("teacher4", "123456");
        Activity detail = teacherOrder(true, "Still Life Sketch");
        assertEquals(teacherName("teacher4") + "[voice|" + mine.text + "|];" + teacherName("teacher2") + "[voice|" + other.text + "|];", evaluations(detail));
        ViewGroup rows = detail.findViewById(R.id.linear_evalutes);
        View playMine = rows.getChildAt(0).findViewById(R.id.linear_play);
        View playOther = rows.getChildAt(1).findViewById(R.id.linear_play);
        playOther.performClick();
        // The first player created is the page's player, used for teacher2's clip.
        ShadowMediaPlayer player = players.get(0);
        waitUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        File otherClip = mp3Dir(detail).listFiles()[0];

        // the download fails while the other (cached) row is tapped: the other clip stays
        playMine.performClick();
        playOther.performClick();
        waitUntil(playMine::isEnabled);
        // Cleanup after the failed download must not delete the other row's saved clip.
        assertTrue(otherClip.exists());

        // the download succeeds while the other row plays: its own clip is played
        mine.voice = server().storeBytes("mine.mp3", VOICE);
        Activity again = teacherOrder(true, "Still Life Sketch");
        // The most recently created player belongs to the new page.
        ShadowMediaPlayer player2 = players.get(players.size() - 1);
        ViewGroup rows2 = again.findViewById(R.id.linear_evalutes);
        View playMine2 = rows2.getChildAt(0).findViewById(R.id.linear_play);
        playMine2.performClick();
        rows2.getChildAt(1).findViewById(R.id.linear_play).performClick();
        waitUntil(playMine2::isEnabled);
        // Two files show that mine's clip was saved beside the other clip.
        assertEquals(2, mp3Dir(again).listFiles().length);
        // The new player is not reading the other clip, yet it is playing, so the download played
        // its own clip.
        assertNotEquals(DataSource.toDataSource(otherClip.getPath()), player2.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player2.getState());
    }

    /** Closing the detail page releases its player. */
    @Test
    public void closingTheDetailPageReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = evaluateTab();
        row(list(main), 2).performClick();
        ActivityController<EvaluateDetailActivity> detail = Robolectric.buildActivity(EvaluateDetailActivity.class, next(main, EvaluateDetailActivity.class)).setup();
        // Setting up the detail page creates exactly one player.
        assertEquals(1, players.size());
        detail.pause().stop().destroy();
        // Destroying the page moves its player to END, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** Opens the evaluate tab and taps the row at that position. */
    private static Activity openEvaluation(int position) {
        MainActivity main = evaluateTab();
        row(list(main), position).performClick();
        return follow(main, EvaluateDetailActivity.class);
    }

    private static File mp3Dir(Context context) {
        // "x" is only a file name used to get the path from `getMp3Path`; its parent directory is
        // where the clips are saved.
        return new File(SDCardUtils.getMp3Path(context, "x")).getParentFile();
    }
}
