/*
 * Robolectric tests of the teacher's side of an evaluation order against the local backend server.
 * They cover drawing on the work in DrawActivity, writing and recording a comment in
 * MineTeaEvaluateArtistActivity, uploading and recommending it, refusing an order, and unlocking
 * other teachers' evaluations with points. Each test first sets up server records (review(),
 * work(), user points) and then logs in, so the app sees that state. Hardware is replaced by
 * Robolectric shadows: ShadowMediaRecorder for the microphone, ShadowMediaPlayer for playback and
 * the sensor manager's shadow for the accelerometer. VoiceDialog's private fields mMediaManager
 * and timeCounter are read by reflection so the tests can wait on the recorder, the player and the
 * counter thread.
 */
package com.valdavex.evaluate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.dialogs.VoiceDialog;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.handwriting.DrawActivity;
import com.valdavex.handwriting.HandDrawView;
import com.valdavex.home.MainActivity;
import com.valdavex.media.recorder.MediaManager;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.mine.teacher.MineTeaEvaluateActivity;
import com.valdavex.module.mine.teacher.MineTeaEvaluateArtistActivity;
import com.valdavex.module.mine.teacher.MineTeacherEvaluateCompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.evaluate.EvaluateScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher evaluates a pending work: draws on it, writes and records a comment, uploads it, recommends it.
 * A teacher refuses a pending evaluation (a/deny-review). Unlocking the other teachers' evaluations.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherEvaluateTest {

    /**
     * Fixed bytes written over the recorder's output file, because the shadow recorder writes
     * none; the upload is compared with them byte for byte.
     */
    private static final byte[] VOICE = "#!AMR recorded voice".getBytes();

    @Test
    public void teacherDrawsWritesAndRecordsAnEvaluationThenRecommendsIt() throws Exception {
        WorksApi.Review order = review("Landscape Sketches", "teacher2");
        // The listener appends while waitUntil reads, so a CopyOnWriteArrayList lets both happen
        // without a concurrent modification error.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports a 500 ms duration and no preparation delay, so a started
        // player finishes once the clock passes half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // DrawActivity can only react to shakes once an accelerometer is registered with the
        // shadow sensor manager.
        shadowOf(sensors).addSensor(accelerometer);
        login("teacher2", "123456");

        Activity detail = teacherOrder(false, "Landscape Sketches");
        assertEquals(detail.getString(R.string.to_evaluate), text(detail, R.id.tv_ask_for_comment));
        // Tapping evaluate before the picture path is set only shows the invalid-image toast, as
        // the unloaded-picture test shows.
        waitUntil(() -> global().getEvaluateImgPath() != null);
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        Intent drawIntent = next(detail, DrawActivity.class);

        // draw on the work: a line undone, a line shaken off, then a line in each of the 5 colours
        Activity draw = start(DrawActivity.class, drawIntent);
        HandDrawView canvas = draw.findViewById(R.id.dv_canvas);
        stroke(canvas, 0);
        draw.findViewById(R.id.tv_un_do).performClick();
        // Undo after a single stroke leaves the canvas empty.
        assertFalse(canvas.hasData());
        stroke(canvas, 0);
        // A reading of 12 on x clears the canvas, whereas the 9.81 gravity readings in
        // drawingIsKeptWhileTheDeviceLiesOnItsSide keep it.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {12, 0, 0}).build());
        assertFalse(canvas.hasData());
        int[] colours = {R.id.tv_draw_red, R.id.tv_draw_green, R.id.tv_draw_blue, R.id.tv_draw_yellow, R.id.tv_draw_white};
        for (int i = 0; i < colours.length; i++) {
            draw.findViewById(colours[i]).performClick();
            for (int c : colours) {
                // Only the colour just tapped is selected; for i = 2 only tv_draw_blue is, and the
                // other four are not.
                assertEquals(c == colours[i], draw.findViewById(c).isSelected());
            }
            stroke(canvas, i);
        }
        draw.findViewById(R.id.tv_next_piece).performClick();
        Intent writeIntent = next(draw, MineTeaEvaluateArtistActivity.class);
        // "changed" is true because strokes were left on the canvas.
        assertTrue(writeIntent.getBooleanExtra("changed", false));
        File drawn = new File(writeIntent.getStringArrayListExtra("data").get(0));

        // write, and record a voice comment (VoiceDialog; the microphone is MediaRecorder's shadow)
        Activity write = start(MineTeaEvaluateArtistActivity.class, writeIntent);
        write.findViewById(R.id.tv_submit).performClick();
        // Submitting with neither text nor voice is refused with the one_of_both toast.
        assertEquals(write.getString(R.string.one_of_both), ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.et_write_something)).setText("Mind the rhythm of the trees.");
        write.findViewById(R.id.tv_say_something).performClick();
        VoiceDialog voice = (VoiceDialog) ShadowDialog.getLatestDialog();
        // Idles the main looper for a second so the dialog's posted work can create the recorder.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MediaManager media = media(voice);
        waitUntil(() -> media.getMediaRecorder() != null);
        ShadowMediaRecorder recorder = shadowOf(media.getMediaRecorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String recording = recorder.getOutputPath();
        TextView timer = voice.findViewById(R.id.tv_timer);
        // The timer reads mm:ss with leading zeros, so comparing the strings follows elapsed time:
        // "00:02" sorts after "00:01".
        waitUntil(() -> timer.getText().toString().compareTo("00:01") >= 0);
        Files.write(new File(recording).toPath(), VOICE);
        // Tapping play while recording stops the recorder, which the next wait sees as
        // getMediaRecorder() returning null.
        voice.findViewById(R.id.iv_play).performClick();
        waitUntil(() -> media.getMediaRecorder() == null);
        voice.findViewById(R.id.tv_comfirm).performClick();
        assertFalse(voice.isShowing());
        assertEquals(View.VISIBLE, write.findViewById(R.id.linear_sound).getVisibility());
        // The sound row must show a length other than the zero-second text.
        assertNotEquals(write.getString(R.string.sound_time_args, 0), ((TextView) write.findViewById(R.id.tv_sound)).getText().toString());

        // the recording plays back (MediaMangerImpl)
        int created = players.size();
        write.findViewById(R.id.linear_play).performClick();
        waitUntil(() -> players.size() > created && players.get(created).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(recording), players.get(created).getDataSource());

        // upload: the text, the voice and the drawn picture reach the order
        Intent doneIntent = tapAndWait(write, R.id.tv_submit, MineTeacherEvaluateCompleteActivity.class);
        assertEquals("Mind the rhythm of the trees.", order.text);
        // The stored voice file on the server must hold exactly the VOICE bytes written into the
        // recording.
        assertArrayEquals(VOICE, server().stored(order.voice));
        assertEquals(1, order.images.size());
        assertArrayEquals(Files.readAllBytes(drawn.toPath()), server().stored(order.images.get(0)));

        // done: continue goes back to the teacher's list; recommend puts it on the home list
        Activity done = start(MineTeacherEvaluateCompleteActivity.class, doneIntent);
        done.findViewById(R.id.tv_evaluate_continue).performClick();
        // Continue uses CLEAR_TOP alone, without SINGLE_TOP as on the way home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(done, MineTeaEvaluateActivity.class).getFlags());
        // A second screen from the same intent tests the recommend branch from a screen not yet
        // touched.
        Activity recommend = start(MineTeacherEvaluateCompleteActivity.class, doneIntent);
        Intent home = tapAndWait(recommend, R.id.tv_recomment_to_home, MainActivity.class);
        assertTrue(order.recommended);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
    }

    @Test
    public void teacherRefusesAPendingEvaluation() {
        WorksApi.Review order = review("Landscape Sketches", "teacher2");
        login("teacher2", "123456");
        Activity detail = teacherOrder(false, "Landscape Sketches");
        detail.findViewById(R.id.tv_refuse_evaluate).performClick();
        waitUntil(() -> detail.findViewById(R.id.linear_menu).getVisibility() == View.GONE);
        // Status and refund are joined into one string, so a single assertion checks both server
        // fields, each expected to be 4.
        assertEquals("4 4", order.status + " " + order.refund);
        assertTrue(global().isNeedRefresh());
        // After the refusal the order is no longer among teacher2's pending reviews.
        assertTrue(server().works.pendingReviewsOf(server().user("teacher2")).isEmpty());
    }

    /** No drawing on a picture that did not load; an order refunded meanwhile can be neither refused nor evaluated. */
    @Test
    public void unloadedPictureAndClosedOrderAreReported() {
        WorksApi.Review order = review("Landscape Sketches", "teacher2");
        // Pointing the work at a file that does not exist keeps the detail picture from loading.
        work("Landscape Sketches").pic = "missing.png";
        login("teacher2", "123456");
        Activity detail = teacherOrder(false, "Landscape Sketches");
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        assertEquals(detail.getString(R.string.invalid_img_or_un_load), ShadowToast.getTextOfLatestToast());

        // A refund set on the server record meanwhile makes the server refuse both the refusal and
        // the upload.
        order.refund = 1;
        detail.findViewById(R.id.tv_refuse_evaluate).performClick();
        waitUntil(() -> detail.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_menu).getVisibility());
        // Resets the toast, so the next wait cannot pass on the operation_error already shown.
        ShadowToast.reset();
        // A path that does not exist and the order's reviewId are enough to start the write screen
        // directly.
        ArrayList<String> paths = new ArrayList<>(List.of("/none.jpg"));
        Intent intent = new Intent(detail, MineTeaEvaluateArtistActivity.class).putStringArrayListExtra("data", paths).putExtra("reviewId", order.id);
        Activity write = start(MineTeaEvaluateArtistActivity.class, intent);
        ((EditText) write.findViewById(R.id.et_write_something)).setText("Late");
        write.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> write.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, order.status);
        // A refused upload neither finishes the write screen nor asks the lists to refresh.
        assertFalse(write.isFinishing() || global().isNeedRefresh());
    }

    /** The teacher unlocks the other teachers' evaluations for 50 points (a/view-order type 1). */
    @Test
    public void teacherPays50PointsToSeeTheOtherEvaluations() {
        BackendServer.User me = server().user("teacher4");
        // Points are set on the server record before login, so the app's total starts at 120.
        me.points = 120;
        login("teacher4", "123456");
        Activity detail = teacherOrder(true, "Still Life Sketch");
        // The teacher's own evaluation shows with its text; teacher2's shows only by name,
        // followed by an unlock row.
        String mine = teacherName("teacher4") + "[" + review("Still Life Sketch", "teacher4").text + "|];";
        assertEquals(mine + teacherName("teacher2") + ";unlock;", evaluations(detail));
        assertEquals(detail.getString(R.string.comment_text), text(detail, R.id.tv_ask_for_comment));

        Dialog confirm = unlock(detail);
        assertEquals(detail.getString(R.string.evaluate_deducting_args, "50", "120"), ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        // 120 minus the 50-point price leaves 70, and the unlock row disappears once teacher2's
        // text is shown.
        waitUntil(() -> me.points == 70 && !evaluations(detail).contains("unlock"));
        assertEquals(mine + teacherName("teacher2") + "[" + review("Still Life Sketch", "teacher2").text + "|];", evaluations(detail));
        // The app's own total is updated to the same 70.
        assertEquals(70, global().getToatalScore());
    }

    /** Too few points: the app says so itself; when the server finds too few, its answer shows. */
    @Test
    public void tooFewPointsToUnlockAreRefused() {
        BackendServer.User me = server().user("teacher4");
        me.points = 30;
        login("teacher4", "123456");
        Activity detail = teacherOrder(true, "Still Life Sketch");
        Dialog alert = unlock(detail);
        // 30 is below 50, so the app shows this alert without a cancel button and never calls the
        // server.
        assertEquals(detail.getString(R.string.socre_not_enough_args, 50), ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.tv_cancel).getVisibility());

        // Only the app's copy is raised to 60, so the local check passes and the request reaches
        // the server, which still holds 30.
        global().setTotalScore(60);
        unlock(detail).findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> detail.getString(R.string.score_not_enough).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, me.points);
        assertTrue(evaluations(detail).endsWith(";unlock;"));
        // A refused unlock leaves the points at 30 and records no unlock on the server.
        assertTrue(server().works.unlocked.isEmpty());
    }

    /** Gravity alone does not wipe the drawing when the device lies on its side; a shake still does. */
    @Test
    public void drawingIsKeptWhileTheDeviceLiesOnItsSide() {
        review("Landscape Sketches", "teacher2");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        login("teacher2", "123456");
        Activity detail = teacherOrder(false, "Landscape Sketches");
        waitUntil(() -> global().getEvaluateImgPath() != null);
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        Activity draw = start(DrawActivity.class, next(detail, DrawActivity.class));
        HandDrawView canvas = draw.findViewById(R.id.dv_canvas);
        stroke(canvas, 0);
        for (int i = 0; i < 20; i++) {
            // Twenty readings of about one g each, as when the device lies on its side, must not
            // count as a shake.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.81f, 0, 0.3f}).build());
        }
        assertTrue(canvas.hasData());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {24, 0, 0.3f}).build());
        assertFalse(canvas.hasData());
    }

    /** The voice dialog: a playback run to its end resets the button; closing it stops the microphone, the player, the counter. */
    @Test
    public void voiceDialogResetsAfterPlaybackAndStopsWhenClosed() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        WorksApi.Review order = review("Landscape Sketches", "teacher2");
        login("teacher2", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineTeaEvaluateArtistActivity.class)
                .putStringArrayListExtra("data", new ArrayList<>(List.of("/none.jpg"))).putExtra("reviewId", order.id);
        Activity write = start(MineTeaEvaluateArtistActivity.class, intent);

        VoiceDialog voice = recording(write);
        MediaManager media = media(voice);
        ImageView play = voice.findViewById(R.id.iv_play);
        // The first tap stops the recording, and the next one plays it back.
        play.performClick();
        waitUntil(() -> media.getMediaRecorder() == null);
        play.performClick();
        waitUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // A second of idling outlasts the 500 ms playback, so the completion resets the play icon.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.voice_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        waitUntil(() -> media.getMediaPlayer() == null);
        // A third tap plays again with a new player, the second one created.
        play.performClick();
        waitUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);

        // tapped outside while playing: the player is released and the counter ends
        voice.findViewById(R.id.view_top).performClick();
        assertFalse(voice.isShowing());
        waitUntil(() -> media.getMediaPlayer() == null && !counter(voice).isAlive());

        // cancelled while recording: the microphone is released and the counter ends
        VoiceDialog again = recording(write);
        MediaManager againMedia = media(again);
        again.findViewById(R.id.tv_cancel).performClick();
        // Cancelling during recording must also release the recorder and end the counter thread.
        waitUntil(() -> againMedia.getMediaRecorder() == null && !counter(again).isAlive());
    }

    /** Opens the voice dialog from the write screen and waits for its recording to start. */
    private static VoiceDialog recording(Activity write) throws Exception {
        // These are the same steps the first test takes before recording, wrapped for reuse.
        write.findViewById(R.id.tv_say_something).performClick();
        VoiceDialog voice = (VoiceDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MediaManager media = media(voice);
        waitUntil(() -> media.getMediaRecorder() != null);
        return voice;
    }

    private static Thread counter(VoiceDialog dialog) {
        try {
            Field field = VoiceDialog.class.getDeclaredField("timeCounter");
            field.setAccessible(true);
            return (Thread) field.get(dialog);
        } catch (ReflectiveOperationException e) {
            // counter() is called inside waitUntil lambdas, so reflective failures are rethrown
            // unchecked as test failures.
            throw new AssertionError(e);
        }
    }

    /** An evaluated work whose detail fails to load (gone meanwhile): its buttons wait, back leaves. */
    @Test
    public void backLeavesAnEvaluatedWorkWhoseDetailDidNotLoad() {
        login("teacher4", "123456");
        Activity detail = start(EvaluateDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EvaluateDetailActivity.class)
                .putExtra("data", "gone").putExtra("sourceType", EvaluateSourceType.TEA_HAS_EVALUATE.getValue()));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // None of these taps may start a screen while the detail is missing.
        for (int id : new int[] {R.id.iv_img, R.id.iv_share, R.id.tv_ask_for_comment}) {
            detail.findViewById(id).performClick();
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.iv_left).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Taps the unlock button (the last evaluation row); the dialog it opens. */
    private static Dialog unlock(Activity detail) {
        ViewGroup rows = detail.findViewById(R.id.linear_evalutes);
        // The unlock row is always the last child of linear_evalutes, as the evaluation strings
        // above end with ";unlock;".
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_operation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A finger line across the canvas, at a height given by the index. */
    private static void stroke(HandDrawView canvas, int index) {
        // For index 0 the line runs from (10, 20) through x 30 to 110 and y 25 to 45, ending at
        // (110, 45); each higher index lowers it by 15.
        float y = 20 + index * 15;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Event times step by 1 ms from the down event, so the moves arrive in order.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + i * 20, y + i * 5, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 110, y + 25, 0));
        assertTrue(canvas.hasData());
    }

    /** The dialog's media manager (MediaMangerImpl), whose recorder stands for the microphone. */
    private static MediaManager media(VoiceDialog dialog) throws Exception {
        // Reads the private field by reflection; unlike counter(), this helper may throw because
        // it is called outside lambdas.
        Field field = VoiceDialog.class.getDeclaredField("mMediaManager");
        field.setAccessible(true);
        return (MediaManager) field.get(dialog);
    }
}
