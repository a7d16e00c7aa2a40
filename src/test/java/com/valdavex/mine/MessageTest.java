/*
 * Drives the letter and announcement screens end to end against the backend stub. Each test logs
 * in, seeds messages on the stub, and opens screens through real clicks and recorded start
 * intents. It then checks both the UI and the stub's records. The static helpers here are imported
 * by the other test classes in this package: opening the mine page, the longer wait, opening a
 * screen from a click, reading titles and finding rows. Checks poll because the app's requests
 * answer asynchronously.
 */
package com.valdavex.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.MessageActivity;
import com.valdavex.module.mine.MessageDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Letters and announcements from the mine page: list, detail, marked read on the server, badge refreshed. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void studentReadsALetterAndTheBadgeGoes() {
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        BackendServer.User me = server.user("student1");
        BackendServer.Message letter = server.message(me, 1, "Hello", "Your work was evaluated", "teacher1");
        // Counts unread letters after the new one is added, so the expected badge includes it
        // along with any letters the stub already held for this user.
        int unread = (int) me.messages.stream().filter(m -> !m.read).count();

        Activity main = openMinePage();
        View badge = main.findViewById(R.id.tv_msg).findViewById(R.id.tv_msg_count);
        // The badge view is looked up once and kept, so later checks read the same view after the
        // server state changes.
        waitLong(() -> shows(badge, unread));

        MessageActivity messages = open(main, R.id.tv_msg, MessageActivity.class);
        assertEquals(main.getString(R.string.system_message), title(messages));
        row(messages, "Your work was evaluated").performClick();
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        // A recorded start intent launches nothing, so the detail activity is built from it by
        // hand.
        Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("Your work was evaluated", ((TextView) shown.findViewById(R.id.message_info_context)).getText().toString());
        assertEquals(main.getString(R.string.system_msg_detail), title(shown));
        // Opening the detail is what marks the letter read on the stub. The badge on the
        // still-open main screen must then drop by one, e.g. from 2 to 1, or be hidden once it
        // reaches 0.
        waitLong(() -> letter.read && shows(badge, unread - 1));
    }

    @Test
    public void teacherReadsAnAnnouncementAndTheBadgeGoes() {
        BackendServer server = TestValdaVexApplication.server;
        login("teacher1", "123456");
        BackendServer.User me = server.user("teacher1");
        BackendServer.Message notice = server.message(null, 2, "Notice", "Open day on Sunday", "Classroom");
        // Announcements are shared by all users, so unread is the stub's notice count minus the
        // ones this user has read.
        int unread = server.notices.size() - me.readNotices.size();

        Activity main = openMinePage();
        View badge = main.findViewById(R.id.tv_announce).findViewById(R.id.tv_msg_count);
        waitLong(() -> shows(badge, unread));

        MessageActivity notices = open(main, R.id.tv_announce, MessageActivity.class);
        assertEquals(main.getString(R.string.system_announcement), title(notices));
        row(notices, notice.content).performClick();
        Intent detail = shadowOf(notices).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals(main.getString(R.string.system_announcement_detail), title(shown));
        // Reading is recorded per user in readNotices, keyed by the notice id, not on the notice
        // itself.
        waitLong(() -> me.readNotices.contains(notice.id) && shows(badge, unread - 1));
    }

    @Test
    public void letterListPagesAndShowsFailures() {
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        BackendServer.User me = server.user("student1");
        // Twenty-five letters make a full first page of 20 and a second page of 5, as the row
        // counts below show.
        for (int i = 1; i <= 25; i++) {
            server.message(me, 1, "t", "letter " + i, "teacher1");
        }
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("is_message", true)).setup().visible().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.message_list)).getRefreshableView();
        waitUntil(() -> rows(list) == 20);
        row(messages, "letter 25");   // newest first

        // a pull-up adds page 2; the next one says there is no more
        messages.onPullUpToRefresh(null);
        waitUntil(() -> rows(list) == 25);
        row(messages, "letter 1");
        messages.onPullUpToRefresh(null);
        // Checked with no wait: the no-more-data toast has to appear within the third pull-up call
        // itself, and the row count stays at 25.
        assertEquals(messages.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(25, rows(list));
        // a pull-down starts again from page 1, so the next pull-up brings page 2 back
        messages.onPullDownToRefresh(null);
        // Dropping back to 20 rows shows that the refresh replaced the list rather than adding to
        // it.
        waitUntil(() -> rows(list) == 20);
        messages.onPullUpToRefresh(null);
        waitUntil(() -> rows(list) == 25);

        // the session ended on the server (logged in elsewhere): the list asks to log in again
        me.token = "another-device";
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("is_message", true)).setup().get();
        ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.message_list)).getRefreshableView();
        // Polls for a showing dialog whose content text is the relogin message. The null checks
        // keep the poll from failing while no dialog or content view exists yet.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && again.getString(R.string.relogin_text).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_content)).getText().toString()));
        // A refused session loads no rows at all.
        assertEquals(0, rows(list2));
    }

    /** Boots the main screen and switches to the mine tab as the bottom bar's broadcast does. */
    static Activity openMinePage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The mine tab's views exist only after this broadcast is handled, which is why the next
        // line waits for tv_msg.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tab_mine_action"));
        waitLong(() -> main.findViewById(R.id.tv_msg) != null);
        return main;
    }

    /** waitUntil with more time: the main screen starts many requests at once, slow on a loaded machine. */
    static void waitLong(BooleanSupplier done) {
        // Runs waitUntil up to two times, swallowing its timeout, and stops early once the
        // condition holds. The final waitUntil then passes or fails the test, so the total wait is
        // at most three waitUntil timeouts.
        for (int round = 0; round < 2 && !done.getAsBoolean(); round++) {
            try {
                waitUntil(done);
            } catch (AssertionError slow) {
                // one more round
            }
        }
        waitUntil(done);
    }

    /** The mine page's badge: the count, or hidden for none. */
    private static boolean shows(View badge, int count) {
        // No unread means INVISIBLE, not GONE. Any other count must be VISIBLE with exactly that
        // number as its text, e.g. "3".
        return count == 0 ? badge.getVisibility() == View.INVISIBLE
                : badge.getVisibility() == View.VISIBLE && String.valueOf(count).equals(((TextView) badge).getText().toString());
    }

    /**
     * Clicks the view with this id and checks that the recorded start intent names the expected
     * screen. It then builds that screen from the same intent, so the intent's extras reach it.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static int rows(ListView list) {
        // Counts only data rows. When headers or footers exist, the adapter's count includes them,
        // so they are subtracted. Before any adapter is set, the list counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown row whose text is that message's content (waits for it to be laid out). */
    static View row(Activity screen, String content) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.message_list)).getRefreshableView();
        View[] found = new View[1];
        waitUntil(() -> {
            // The list creates child views only for rows it lays out. Each poll therefore measures
            // and lays it out at a fixed 480 by 20000 pixels, so that many rows get a view.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View title = list.getChildAt(i).findViewById(R.id.message_title);
                if (title != null && content.equals(((TextView) title).getText().toString())) {
                    // There is no break, so if two rows share the text, the last one wins.
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
