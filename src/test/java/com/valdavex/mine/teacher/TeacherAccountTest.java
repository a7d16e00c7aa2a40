/*
 * Checks the teacher account screen against the stub server's a/account summary and its three
 * a/account-list pages. The test seeds the teacher's ledger with 24 incomes, each on its own day,
 * plus one settled and one pending withdrawal. It then checks the totals, the income list's paging
 * by pull-up to the no-more-data toast, and the withdrawal and payment pages reached through the
 * menu tabs.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.valdavex.education.R;
import com.valdavex.enums.ApplyForType;
import com.valdavex.enums.PayType;
import com.valdavex.module.mine.teacher.MineTeacherAccountActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import backendstub.BackendServer;
import backendstub.BackendServer.Entry;
import backendstub.BackendServer.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.count;
import static com.valdavex.mine.teacher.TeacherScreens.page;
import static com.valdavex.mine.teacher.TeacherScreens.pullUp;
import static com.valdavex.mine.teacher.TeacherScreens.rows;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account summary (a/account) and the income / withdrawal / payment lists (a/account-list) with paging. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAccountTest {

    /**
     * One day in milliseconds, used to place ledger entries on separate days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void summaryAndThreeListsPullUpShowsTheNextPage() {
        BackendServer server = server();
        User teacher = server.user("teacher1");   // seed: one evaluation, 80
        long now = System.currentTimeMillis();
        // 24 incomes of 10, placed 31 to 54 days ago, one per day: with the seed's 80 that makes
        // 25 entries and 320 income.
        for (int i = 1; i <= 24; i++) {
            server.income(teacher, 10, "income " + i, now - (30 + i) * DAY);
        }
        // The balance falls together with each ledger entry; only the withdrawal added before
        // settleWithdrawals is settled, so the later one stays in review.
        teacher.balance -= 50;
        teacher.ledger.add(new Entry("withdraw", 50, "paid out", now - DAY, 1));
        server.settleWithdrawals(teacher, true);
        teacher.balance -= 20;
        teacher.ledger.add(new Entry("withdraw", 20, "in review", now, 1));
        login("teacher1", "123456");

        Activity account = Robolectric.buildActivity(MineTeacherAccountActivity.class).setup().get();
        // The total count shows once the summary has loaded, so it serves as the wait for all
        // summary fields.
        waitUntil(() -> text(account, R.id.tv_total_count).contains("25"));
        assertEquals("Income: ¥320.00", text(account, R.id.tv_total_amount));
        assertEquals("Withdrawn: ¥50.00", text(account, R.id.tv_has_pick_up));
        // Available is 320 minus the 50 paid out and the 20 in review, which gives 250.
        assertEquals("Available: ¥250.00", text(account, R.id.tv_has_no_pick_up));

        // income per day, 20 a page: a pull-up adds the 5 older days
        ViewPager pager = account.findViewById(R.id.pager);
        PullToRefreshListView income = page(pager, 0);
        // The first page holds 20 days, so the 25 days need a second page.
        waitUntil(() -> count(income) == 20);
        pullUp(income);
        waitUntil(() -> count(income) > 20);
        String[] days = rows(income, R.id.tv_text3).split(";");
        assertEquals(25, days.length);
        // The last row is the oldest income, i = 24, placed 54 days ago.
        assertEquals(BackendServer.date(now - 54 * DAY), days[24]);
        pullUp(income);
        // A pull-up past the last page only shows the no-more-data toast and adds no rows.
        waitUntil(() -> account.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, rows(income, R.id.tv_text3).split(";").length);

        account.findViewById(R.id.tv_menu_draw_money_apply_for).performClick();
        PullToRefreshListView withdrawals = page(pager, 1);
        waitUntil(() -> count(withdrawals) > 0);
        // Newest first: the 20 in review, then the 50 that passed.
        assertEquals("¥20.00," + ApplyForType.IN_REVIEW.getText() + ";¥50.00," + ApplyForType.PASSED.getText() + ";",
                rows(withdrawals, R.id.tv_text1, R.id.tv_text3));

        account.findViewById(R.id.tv_menu_pay_for_detail).performClick();
        PullToRefreshListView payments = page(pager, 2);
        waitUntil(() -> count(payments) > 0);
        // The payment page holds one row of 50 with the text of PayType 2, and its menu item
        // becomes selected.
        assertEquals("¥50.00," + PayType.getType(2).getText() + ";", rows(payments, R.id.tv_text1, R.id.tv_text3));
        assertTrue(account.findViewById(R.id.tv_menu_pay_for_detail).isSelected());
    }
}
