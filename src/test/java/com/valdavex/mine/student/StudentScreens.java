/*
 * Static helpers shared by the student centre tests. They reach the backend stub the app under
 * test uses, log in the seed student, build activities through Robolectric's full lifecycle, and
 * work list dialogs, list rows and pull-to-refresh lists. The readers return "" or -1 instead of
 * throwing while a view, adapter or fragment is not there yet, so they can sit inside waitUntil
 * conditions and be polled until the asynchronous screens catch up.
 */
package com.valdavex.mine.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.layout;

/** Helpers of the student centre tests: the seed student logged in, screens, rows. */
final class StudentScreens {

    /**
     * Only static helpers; never instantiated.
     */
    private StudentScreens() {
    }

    static BackendServer server() {
        // The same server instance the application talks to, so tests can change users and routes
        // directly.
        return TestValdaVexApplication.server;
    }

    static BackendServer.User student() {
        // Tests both read and mutate the returned User to observe and set what the server holds
        // for the seed student.
        return server().user("student1");
    }

    static void loginStudent() {
        // These credentials must match the seed student on the stub server.
        login("student1", "123456");
    }

    /** Logs the student in and opens the "mine" tab of the main screen, once its info and counts have loaded. */
    static MainActivity centre() {
        loginStudent();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tv_item_five).performClick();
        // Runs the tab's first drawing so the wait below polls views that exist.
        ShadowLooper.idleMainLooper(); // the tab's first drawing, before the wait for its requests
        // Both parts must hold: the nickname shows that the detail request answered, and a
        // non-empty message count shows that the counts request answered.
        waitUntil(() -> text(main, R.id.tv_user_name).equals(student().nickname)
                && !text(main.findViewById(R.id.tv_my_artist), R.id.tv_msg_count).isEmpty());
        return main;
    }

    /** Builds the screen the activity started last (asserting its class). */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next intent the activity queued, so each call sees a different started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Taps a row of the list in the dialog shown last (ListDialog). */
    static void pick(int position) {
        pick(ShadowDialog.getLatestDialog(), position);
    }

    /** Taps a row of a list dialog (ListDialog, CityDialog). */
    static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.lv_listview);
        // The item click passes the position as the id, with no row view, which is all the
        // dialogs' listeners need.
        list.performItemClick(null, position, position);
    }

    static int rows(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.lv_listview);
        // Zero while the dialog has no adapter yet, so callers can treat "not loaded" and "empty"
        // alike.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps a button that opens a list dialog until the list has rows (the screen loads them at start); returns it. */
    static Dialog openList(View button) {
        AtomicReference<Dialog> open = new AtomicReference<>();
        // Short-circuits once a dialog is held, so no further taps happen; until then each poll
        // taps the button again.
        waitUntil(() -> open.get() != null || tryOpen(button, open));
        return open.get();
    }

    private static boolean tryOpen(View button, AtomicReference<Dialog> open) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty dialog is dismissed so the next attempt starts from a freshly shown one and not
        // a stale one.
        if (rows(dialog) > 0) open.set(dialog);
        else dialog.dismiss();
        return open.get() != null;
    }

    /** Types into a NormalEditView. */
    static void type(Activity screen, int item, String value) {
        ((TextView) screen.findViewById(item).findViewById(R.id.et_edit_text)).setText(value);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, resume and becoming visible before it
        // is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Text of a TextView ("" while the view is not there yet). */
    static String text(View parent, int id) {
        // A null parent or a missing view both give "", so waits compare text without null checks.
        View view = parent == null ? null : parent.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the window, not only in the
        // content layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The view of page i of a screen's ViewPager (FragmentPagerAdapter's fragment tag). */
    static View page(FragmentActivity screen, int pager, int i) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
        // result is null until that page's fragment exists or has a view.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
        return fragment == null ? null : fragment.getView();
    }

    static ListView list(View parent, int id) {
        // Unwraps the pull-to-refresh wrapper to the ListView that holds the adapter and rows.
        return ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
    }

    /** Number of data rows the screen's list shows. */
    static int count(View parent, int id) {
        // -1 for a missing parent or adapter keeps any wait for n >= 0 waiting. Header and footer
        // views are subtracted, so an adapter of 22 with one header and one footer counts 20 data
        // rows.
        if (parent == null) return -1;
        ListView list = list(parent, id);
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view a list (or grid) shows for data row i. */
    static View row(AbsListView list, int i) {
        // Lays the list out so its child row views exist before they are searched.
        layout(list);
        // Header views shift adapter positions, so with one header data row 0 sits at position 1;
        // grids have no headers.
        int position = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Only rows currently laid out as children are found; a row scrolled off or never laid out
        // gives the AssertionError.
        for (int c = 0; c < list.getChildCount(); c++) {
            if (list.getPositionForView(list.getChildAt(c)) == position) {
                return list.getChildAt(c);
            }
        }
        throw new AssertionError("no row " + i);
    }

    static View row(View parent, int id, int i) {
        return row(list(parent, id), i);
    }

    /** Drags a pull-to-refresh list up past its footer and lets go, as a finger at the bottom of the list does. */
    static void pullUp(PullToRefreshBase<?> view) {
        layout(view);
        // Event times start at the current uptime and rise by 10 ms per move, so the gesture looks
        // continuous.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 59000 and moves up 60 px in each of ten steps, 600 in all,
        // then lifts at 58400, where the last move ended.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 59000, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 59000 - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, 58400, 0));
    }

    /** Waits until the list holds n data rows. */
    static void waitRows(View parent, int id, int n) {
        // count gives -1 while the list is missing, so this keeps waiting until exactly n data
        // rows show.
        waitUntil(() -> count(parent, id) == n);
    }
}
