/*
 * Tests the withdrawal flow from the account screen. accountScreen() logs in and waits for the
 * summary. The apply tap starts ApplyForDrawMoneyActivity for a result, and the test builds that
 * screen from the recorded intent. A submit either finishes with a success toast and a ledger
 * entry on the stub, or stays open with a toast. The result is then handed back, the account
 * screen reloads its summary and refuses a second apply while the first is pending; a last test
 * stops the server so the summary never loads and the apply tap does nothing.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.widget.EditText;

import com.valdavex.education.R;
import com.valdavex.module.mine.teacher.ApplyForDrawMoneyActivity;
import com.valdavex.module.mine.teacher.MineTeacherAccountActivity;

import backendstub.BackendServer.Entry;
import backendstub.BackendServer.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A withdrawal from the account screen (0 < amount <= available) -> a/apply-money. */
@RunWith(RobolectricTestRunner.class)
public class TeacherWithdrawTest {

    @Test
    public void withdrawPartOfTheBalance() {
        User teacher = server().user("teacher1");   // seed: 80 available
        Activity account = accountScreen();
        account.findViewById(R.id.tv_draw_money_apply_for).performClick();
        // The apply screen is started for a result with request code 20; receiveResult below
        // delivers the reply with the same intent.
        ShadowActivity.IntentForResult apply = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(20, apply.requestCode);
        Activity screen = Robolectric.buildActivity(ApplyForDrawMoneyActivity.class, apply.intent).setup().get();
        // 80.00 is the seeded balance.
        assertEquals("Available to withdraw: ¥80.00", text(screen, R.id.tv_total_acmount));

        ((EditText) screen.findViewById(R.id.et_acmount)).setText("50");
        assertEquals("You receive: ¥50.00", text(screen, R.id.tv_valid_amount));
        screen.findViewById(R.id.tv_submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.pick_money_submit_success), ShadowToast.getTextOfLatestToast());
        // 80 − 50 leaves 30 on the stub.
        assertEquals(30.0, teacher.balance, 0.001);
        // The newest ledger entry is the one just added, a withdrawal of the full 50.
        Entry last = teacher.ledger.get(teacher.ledger.size() - 1);
        assertEquals("withdraw", last.type);
        assertEquals(50.0, last.amount, 0.001);

        // back on the account screen the summary is fetched again; a second request waits for the first
        shadowOf(account).receiveResult(apply.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitUntil(() -> text(account, R.id.tv_has_no_pick_up).equals("Available: ¥30.00"));
        // Clearing earlier starts lets the null check below prove that the second tap started
        // nothing.
        shadowOf(account).clearNextStartedActivities();
        account.findViewById(R.id.tv_draw_money_apply_for).performClick();
        assertEquals(account.getString(R.string.you_has_apply_money), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void amountChecksAndTheServersRefusal() {
        User teacher = server().user("teacher1");
        Activity account = accountScreen();
        account.findViewById(R.id.tv_draw_money_apply_for).performClick();
        Activity screen = Robolectric.buildActivity(ApplyForDrawMoneyActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        EditText amount = screen.findViewById(R.id.et_acmount);
        // Each case pairs an input with the name of the expected string resource: empty, zero, and
        // one cent above the 80 available.
        String[][] cases = {{"", "pick_amount_is_empty"}, {"0", "pick_amount_invalid"}, {"80.01", "balance_is_not_enough"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            screen.findViewById(R.id.tv_submit).performClick();
            // The input serves as the assertion message so a failure names its case, and the
            // resource is looked up by name at run time.
            assertEquals(c[0], screen.getString(screen.getResources().getIdentifier(c[1], "string", screen.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // The ledger still holds only its seeded entry, so none of the refused amounts was sent.
        assertEquals(1, teacher.ledger.size());

        // a lone decimal point is no amount until the digits follow
        amount.setText(".");
        // A lone point shows 0.00, and submitting it is refused as invalid, the same as zero.
        assertEquals("You receive: ¥0.00", text(screen, R.id.tv_valid_amount));
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.pick_amount_invalid), ShadowToast.getTextOfLatestToast());
        amount.append("5");
        // ".5" reads as 0.50, received in full.
        assertEquals("You receive: ¥0.50", text(screen, R.id.tv_valid_amount));

        // the balance dropped on the server since the screen opened: the server's message is shown
        teacher.balance = 10;
        amount.setText("80");
        // Resetting lets the wait below end only on the server's reply.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(screen.isFinishing());
        // The balance is unchanged at 10, so the refused request took nothing.
        assertEquals(10.0, teacher.balance, 0.001);
    }

    @Test
    public void aWithdrawTapBeforeTheSummaryHasLoadedIsIgnored() {
        login("teacher1", "123456");
        // Stopping the server before the activity is built makes its summary request fail.
        server().stop();
        Activity account = Robolectric.buildActivity(MineTeacherAccountActivity.class).setup().get();
        waitUntil(() -> account.getString(R.string.cant_connect_server).equals(ShadowToast.getTextOfLatestToast()));
        account.findViewById(R.id.tv_draw_money_apply_for).performClick();
        // No intent was recorded, so the tap is ignored while no summary is loaded.
        assertNull(shadowOf(account).getNextStartedActivity());
    }


    private static Activity accountScreen() {
        login("teacher1", "123456");
        Activity account = Robolectric.buildActivity(MineTeacherAccountActivity.class).setup().get();
        // "Available" appears only once the summary has loaded, and the apply checks depend on
        // that summary.
        waitUntil(() -> text(account, R.id.tv_has_no_pick_up).startsWith("Available"));
        return account;
    }
}
