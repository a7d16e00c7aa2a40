/*
 * Helpers shared by the Robolectric tests. waitUntil pumps the main looper until a condition holds
 * or 30 s pass. login drives the app's ReqLogin and waits on it through waitUntil. layout and row
 * force a list to lay out all of its rows, so the row view for an adapter position can be found
 * and tapped.
 */
package com.valdavex;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.os.SystemClock;

import com.valdavex.enums.Event;
import com.valdavex.enums.LoginType;
import com.valdavex.home.https.ReqLogin;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper until the app's requests to the backend stand-in have answered. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void waitUntil(BooleanSupplier done) {
        // Wall-clock deadline. Each loop idles the main looper so that callbacks posted by
        // background work run, then sleeps 10 ms so that work can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle lets anything posted by the step that met the condition run before the
        // test goes on; the assert fails the test if time ran out first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the app", done.getAsBoolean());
    }

    /** Logs in through the app's own ReqLogin (seed accounts: student1, teacher1..4, password 123456). */
    public static void login(String account, String password) {
        AtomicReference<Event> result = new AtomicReference<>();
        ReqLogin req = new ReqLogin(RuntimeEnvironment.getApplication(), account, password, LoginType.ACCOUNT);
        // The listener stores the event it reports. waitUntil returns on any event, and the assert
        // then separates success from failure, with the request's fail info as the message.
        req.addListener((event, request) -> result.set(event));
        req.doWork();
        waitUntil(() -> result.get() != null);
        assertTrue(req.getFailInfo(), result.get() == Event.EVENT_LOGIN_SUCCESS);
    }

    /** Lays a view out on a 720 px wide screen, tall enough for every row of a list to be a child. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 60000);
    }

    /** The row view a list (or grid) shows for an adapter position. */
    public static View row(AbsListView list, int position) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches each child by the adapter position the list reports for it, not by its child
            // index.
            if (list.getPositionForView(list.getChildAt(i)) == position) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row at " + position);
    }
}
