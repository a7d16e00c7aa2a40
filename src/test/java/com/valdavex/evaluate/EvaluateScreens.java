/*
 * Static helpers for the evaluate tests: they look up seeded backend data, start screens through
 * Robolectric, read the evaluation rows into compact strings, and follow the screens each tap
 * starts. All lookups go to the one server held by `TestValdaVexApplication.server`, and every
 * test shares it. A failed lookup throws `AssertionError`, so a test fails at the lookup itself.
 * `next`, `follow` and `tapAndWait` take intents from the Robolectric shadow's queue in the order
 * they were started, so each started screen must be consumed before the next one is checked.
 */
package com.valdavex.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.mine.student.https.ReqGetMineStuEvaluate;
import com.valdavex.module.mine.teacher.MineTeaEvaluateActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.layout;
import static com.valdavex.AppTestSupport.row;

/** Test helper (not a test): opens and reads the evaluation screens. */
final class EvaluateScreens {

    private EvaluateScreens() {
    }

    static BackendServer server() {
        return TestValdaVexApplication.server;
    }

    static WorksApi.Work work(String name) {
        // This is a linear scan that returns the first work with the given name, so the helper
        // assumes names are unique among the seeded works.
        for (WorksApi.Work w : server().works.works.values()) {
            if (w.name.equals(name)) {
                return w;
            }
        }
        throw new AssertionError("no work " + name);
    }

    static WorksApi.Review review(String workName, String teacher) {
        for (WorksApi.Review r : server().works.reviews) {
            // An order matches only when both the work id and the teacher's user id match.
            if (r.workId.equals(work(workName).id) && r.teacherId.equals(server().user(teacher).id)) {
                return r;
            }
        }
        throw new AssertionError("no order of " + teacher + " on " + workName);
    }

    static String teacherName(String account) {
        return server().user(account).displayName();
    }

    static Global global() {
        return Global.getInstance(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The student's orders of one kind, as the student's list loads them. */
    static List<EvaluateModel> load(EvaluateSourceType type) {
        AtomicReference<List<EvaluateModel>> got = new AtomicReference<>();
        // Page 1 with a size of 20, the same request the student's list makes.
        ReqGetMineStuEvaluate req = new ReqGetMineStuEvaluate(RuntimeEnvironment.getApplication(), type, 1, 20, false);
        // The listener stores the loaded list; `waitUntil` then polls until it has been set.
        req.addListener((event, request) -> got.set(req.getList()));
        req.doWork();
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    /** The detail page as the student's list row opens it. */
    static Activity open(EvaluateModel model, EvaluateSourceType type) {
        // This builds the same extras a row tap puts on the intent, "data" and "sourceType", so
        // the page can be opened without the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateDetailActivity.class)
                .putExtra("data", model).putExtra("sourceType", type.getValue());
        return start(EvaluateDetailActivity.class, intent);
    }

    /** The main screen on its evaluate tab, once the tab's list has loaded. */
    static MainActivity evaluateTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The broadcast switches the main screen to the evaluate tab; the wait then requires the
        // list to exist and to be non-empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tab_evaluate_action"));
        waitUntil(() -> main.findViewById(R.id.evaluate_list) != null && !list(main).getAdapter().isEmpty());
        return main;
    }

    static ListView list(Activity main) {
        // `PullToRefreshListView` wraps the `ListView` that actually holds the rows.
        return ((PullToRefreshListView) main.findViewById(R.id.evaluate_list)).getRefreshableView();
    }

    /** The texts the rows of a list show in the view with that id, "a;b;". */
    static String rows(AbsListView list, int textId) {
        // The layout pass comes first so that children exist; rows without the view are skipped.
        layout(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                out.append(text.getText()).append(';');
            }
        }
        return out.toString();
    }

    /** A finger drags the list up past its footer and lets go. */
    static void pullUp(PullToRefreshListView view) {
        layout(view);
        // The gesture goes down at y 59000, makes ten moves of 60 px each, and lifts at 58400: 600
        // px upward over 120 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 59000, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 59000 - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, 58400, 0));
    }

    /** The teacher list (SelectTeacherActivity) once loaded: the row of that teacher tapped. */
    static void tapTeacher(Activity select, String account) {
        ListView teachers = ((PullToRefreshListView) select.findViewById(R.id.teacher_search_list)).getRefreshableView();
        // The wait needs more than three teachers to be loaded before the rows are read.
        waitUntil(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 3);
        // The tapped position is the teacher's index among the row texts, so that order must match
        // the adapter's positions.
        List<String> names = Arrays.asList(rows(teachers, R.id.tv_teacher_name).split(";"));
        row(teachers, names.indexOf(teacherName(account))).performClick();
    }

    /** The detail's evaluation rows: "name[voice|text|];" in full, "+;" the others tip, "name;" a header, "unlock;". */
    static String evaluations(Activity detail) {
        // Each row is checked in order: full evaluation, then the "+" tip, then the unlock
        // operation, and otherwise a header that is read from `tv_teacher_name`.
        ViewGroup rows = detail.findViewById(R.id.linear_evalutes);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView full = row.findViewById(R.id.tv_first_teacher_name);
            if (full != null) {
                out.append(full.getText()).append('[');
                ViewGroup datas = row.findViewById(R.id.linear_evaluate_datas);
                for (int k = 0; k < datas.getChildCount(); k++) {
                    View data = datas.getChildAt(k);
                    // An item reads "voice" when its play control is visible; otherwise it reads
                    // the item's text.
                    out.append(data.findViewById(R.id.linear_play).getVisibility() == View.VISIBLE ? "voice"
                            : ((TextView) data.findViewById(R.id.tv_evaluate_text)).getText()).append('|');
                }
                out.append("];");
            } else if (row.findViewById(R.id.tv_teacher_tip) != null) {
                out.append("+;");
            } else if (row.findViewById(R.id.tv_operation) != null) {
                out.append("unlock;");
            } else {
                out.append(((TextView) row.findViewById(R.id.tv_teacher_name)).getText()).append(';');
            }
        }
        return out.toString();
    }

    /** The teacher's orders (pending or evaluated tab): the first row, that work, tapped; its detail page. */
    static Activity teacherOrder(boolean evaluated, String workName) {
        // Tapping `tv_has_evaluate` switches to the evaluated page, which is pager child 1.
        Activity orders = start(MineTeaEvaluateActivity.class, new Intent());
        if (evaluated) {
            orders.findViewById(R.id.tv_has_evaluate).performClick();
        }
        View page = ((ViewPager) orders.findViewById(R.id.pager)).getChildAt(evaluated ? 1 : 0);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.refresh_list)).getRefreshableView();
        waitUntil(() -> !list.getAdapter().isEmpty());
        // The list must show exactly one row, for that work.
        assertEquals(workName + ";", rows(list, R.id.tv_artist_name));
        row(list, 0).performClick();
        Activity detail = follow(orders, EvaluateDetailActivity.class);
        if (evaluated) { // its evaluations come with the detail's answer
            waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.linear_evalutes)).getChildCount() > 0);
        }
        return detail;
    }

    /** What the WebView loads: the stand-in's page at that url. */
    static String fetch(Uri url) throws Exception {
        // The whole body is read as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup` creates, starts and resumes the activity; `visible` attaches its window so
        // layout and clicks work.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** The screen the activity started, checked to be that one, opened. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // The started intent is consumed and checked before the screen is built from it.
        return start(screen, next(from, screen));
    }

    /** Taps the view and waits for the screen its answer starts (Robolectric keeps one list of started screens: emptied first). */
    static Intent tapAndWait(Activity from, int viewId, Class<? extends Activity> expected) {
        // Calls `getNextStartedActivity` until it returns null, which empties the queue.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // drop screens started for a result earlier
        }
        from.findViewById(viewId).performClick();
        // `peek` does not remove the intent, so `next` can still take and check it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The next screen the activity started, checked to be the given one. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        // This removes the intent from the queue; when none was started the assertion compares the
        // expected name with null and fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
