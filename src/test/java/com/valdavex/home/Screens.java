/*
 * Static helpers shared by the account tests for acting on Robolectric activities and waiting for
 * their asynchronous results. Actions perform the view call and then idle the main looper, so work
 * posted to the main thread runs before the test checks anything. Waits go through
 * AppTestSupport.waitUntil for answers that come from background requests. type and text handle
 * both NormalEditView and plain text views.
 */
package com.valdavex.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.utils.TimeCounter;
import com.valdavex.view.NormalEditView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the account screens: typing, clicks, toasts, the confirm dialog. */
final class Screens {

    private Screens() {
    }

    /**
     * A NormalEditView takes text through setContentText; any other view is cast to EditText, so
     * an id for another view type throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        Object view = activity.findViewById(id);
        if (view instanceof NormalEditView) {
            ((NormalEditView) view).setContentText(text);
        } else {
            ((EditText) view).setText(text);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main thread, such as toasts, dialogs and
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and waits until the screen shows this toast (the requests' answers arrive first). */
    static void clickForToast(Activity activity, int id, String toast) {
        // Clearing earlier toasts stops an old toast with the same text from ending the wait at
        // once.
        ShadowToast.reset();
        click(activity, id);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent waitForStart(Activity activity) {
        // peek leaves the start in place and get then removes it, so each call consumes exactly
        // one start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Class<? extends Activity> expected, Intent intent) {
        // Compares only the target class name, not flags or extras.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Waits for a ConfirmDialog showing this text and presses its confirm button. */
    static void confirm(String content) {
        // The latest dialog must be a ConfirmDialog that is showing and has exactly this content.
        // Any other dialog keeps the wait going.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ConfirmDialog && d.isShowing()
                    && content.equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        Object view = activity.findViewById(id);
        // Reads a NormalEditView's content text, or else a TextView's text as a string.
        return view instanceof NormalEditView ? ((NormalEditView) view).getContentText()
                : ((TextView) view).getText().toString();
    }

    /** Ends a screen's 60 s code countdown thread (the test does not wait for it). */
    static void stopCounter(Activity activity) throws Exception {
        // getDeclaredField looks only at the activity's own class, so it throws for an activity
        // that does not declare timeCounter itself.
        Field field = activity.getClass().getDeclaredField("timeCounter");
        field.setAccessible(true);
        TimeCounter counter = (TimeCounter) field.get(activity);
        // The field is null when no code was ever sent, and then there is nothing to stop.
        if (counter != null) {
            counter.stopCounter();
            // join blocks until the counter thread has actually ended after being told to stop.
            counter.join();
        }
    }
}
