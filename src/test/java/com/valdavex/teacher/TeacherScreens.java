/*
 * Shared static helpers for the teacher and school tests. They give access to the backend stub
 * held by the test application, add teachers to it, read list rows and texts, and simulate clicks
 * and pull gestures. click and drag both idle the main looper after the input, so work the app
 * posted to the main thread runs before the test inspects the screen. next waits for the next
 * started intent and then consumes it.
 */
package com.valdavex.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.pullToRefresh.PullToRefreshBase;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.layout;
import static com.valdavex.AppTestSupport.row;

/** Test helper (not a test): reads the teacher and school screens and drives their lists. */
final class TeacherScreens {

    private TeacherScreens() {
    }

    static BackendServer server() {
        return TestValdaVexApplication.server;
    }

    static String name(String account) {
        // Reads the stub on each call, so it reflects any later change to the user.
        return server().user(account).displayName();
    }

    /** Adds a teacher to the server's state (school 1 > academe 101 > department 1002, domain 6). */
    static BackendServer.User addTeacher(String account, String name) {
        // Uses the same password the tests pass to login.
        BackendServer.User t = server().newUser(account, "123456", "teacher");
        t.realName = name;
        t.schoolId = 1;
        t.academeId = 101;
        t.departmentId = 1002;
        t.domainIds.add(6);
        t.price = "50";
        return t;
    }

    /** The list's own adapter (without a header/footer wrapper). */
    static ListAdapter adapter(AbsListView list) {
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it gives counts and items for the data rows only.
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts the rows show in the view with that id ("a;b;"); a hidden view counts as "-". */
    static String rows(AbsListView list, int textId) {
        // Laid out first so the rows exist as children. Only rows laid out on screen are read, not
        // every item in the adapter.
        layout(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Children without that view, such as headers, are skipped and add nothing.
            if (text != null) {
                out.append(text.getVisibility() == View.VISIBLE ? text.getText() : "-").append(';');
            }
        }
        return out.toString();
    }

    /** Drags the list up past its end and lets go, as a finger at the bottom of the list does. */
    static void pullUp(PullToRefreshBase<?> view) {
        // Starts at y 59000 and moves 60 pixels up on each of ten moves, ending at 58400.
        drag(view, 59000, -60);
    }

    /** Drags the list down past its top and lets go. */
    static void pullDown(PullToRefreshBase<?> view) {
        // Starts at y 1000 and moves 60 pixels down on each of ten moves, ending at 1600.
        drag(view, 1000, 60);
    }

    private static void drag(PullToRefreshBase<?> view, float y, float step) {
        layout(view);
        // All events share the down time t, so the view treats them as one gesture. The down comes
        // at t, ten moves follow 10 ms apart, and the up comes at t+120 at the last move's
        // position, all at x 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, y + 10 * step, 0));
        // Idling runs the refresh work posted to the main looper before the caller checks the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, checked to be the given one. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        // peek waits without consuming the intent; get then consumes it, so a later call sees the
        // following intent.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test if a different screen was started.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
