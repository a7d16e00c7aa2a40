/*
 * Shared static helpers for the teacher centre tests. They reach the shared backend stub, open
 * screens the way the app does, read list rows and view texts, tap dialog rows and simulate a
 * pull-up. The list helpers first force a layout so the list creates its child rows, then map
 * adapter positions past any header views. The text helpers cast to TextView, or look into a
 * composite item by two ids, so they rely on the layouts the screens use.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import backendstub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.layout;

/** Test helper for the teacher centre tests: the way in through the main screen, dialogs, texts. */
final class TeacherScreens {

    private TeacherScreens() {
    }

    /**
     * The stub sits in a static field of the test application, so state set through it is what the
     * app's requests see.
     */
    static BackendServer server() {
        return TestValdaVexApplication.server;
    }

    /** Logs the teacher in and opens the "mine" tab of the main screen, once its info has loaded. */
    static Activity mineTab(String teacher) {
        login(teacher, "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This tab opens "mine"; the wait then needs both the name and the account line to be
        // loaded, since they arrive separately.
        main.findViewById(R.id.tv_item_five).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_user_name) != null && !text(main, R.id.tv_user_name).isEmpty()
                && text(main, R.id.tv_my_account).startsWith("Due"));
        return main;
    }

    /** Builds the screen the activity started last (asserting its class). */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Taking the recorded intent removes it; if nothing was started the intent is null and the
        // next line throws before the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row of the list in the dialog shown last (ListDialog, CityDialog, SchoolCategoryDialog). */
    static void pick(int position) {
        pick(ShadowDialog.getLatestDialog(), position);
    }

    static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.lv_listview);
        // The item click passes no view and uses the position as the id as well.
        list.performItemClick(null, position, position);
    }

    /** The list view of a pager's page (a fragment whose layout holds refresh_list). */
    static PullToRefreshListView page(ViewPager pager, int position) {
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        // Reads the fragment's view, so the page's view must already exist.
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.refresh_list);
    }

    /** The texts the rows of a list show in the views with these ids, "a,b;c,d;". */
    static String rows(PullToRefreshListView view, int... ids) {
        // Laying out makes the list create its child rows; only rows that are currently laid out
        // are read.
        layout(view);
        AbsListView list = view.getRefreshableView();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without the first id, such as header or footer views, are skipped.
            if (row.findViewById(ids[0]) == null) {
                continue;
            }
            for (int k = 0; k < ids.length; k++) {
                // Two ids give "a,b;" for each row, and one id gives "a;".
                out.append(k > 0 ? "," : "").append(((TextView) row.findViewById(ids[k])).getText());
            }
            out.append(';');
        }
        return out.toString();
    }

    /** The number of rows the list's adapter holds (without header and footer). */
    static int count(PullToRefreshListView view) {
        Adapter adapter = view.getRefreshableView().getAdapter();
        // The list wraps its adapter when it has header or footer views, so the wrapped adapter's
        // count leaves them out.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The row view the list shows for an adapter position. */
    static View row(PullToRefreshListView view, int position) {
        layout(view);
        AbsListView list = view.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // getPositionForView counts header views, so the adapter position is shifted by their
            // number; with one header, adapter position 0 is list position 1.
            if (list.getPositionForView(list.getChildAt(i)) == position + ((ListView) list).getHeaderViewsCount()) {
                return list.getChildAt(i);
            }
        }
        // Only laid-out children are searched, so a row outside the layout also fails here.
        throw new AssertionError("no row at " + position);
    }

    /** Drags the list up past its footer and lets go, as a finger at the bottom of the list does. */
    static void pullUp(PullToRefreshListView view) {
        layout(view);
        // All events share one down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float y = 59000;
        // One down, ten moves of 60 pixels upward and an up make a 600-pixel drag toward the top.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, y - 600, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text part of a NormalSelectView / NormalEditView / NormalMsgView. */
    static String part(Activity a, int item, int part) {
        // The item is found first and the part inside it second, so the same part id can sit in
        // several items.
        return ((TextView) a.findViewById(item).findViewById(part)).getText().toString();
    }

    /**
     * Sets the inner et_edit_text of a composite edit item.
     */
    static void type(Activity a, int item, String value) {
        ((TextView) a.findViewById(item).findViewById(R.id.et_edit_text)).setText(value);
    }
}
