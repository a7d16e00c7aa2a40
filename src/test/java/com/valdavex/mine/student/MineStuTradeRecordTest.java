/*
 * Checks the trade-record screen, opened from the centre, against the stub. Every paid review of
 * the student is expected, newest paid time first, together with counts of all, successful and
 * refunded trades. The newest paid order is marked as refunding in the stub before the screen
 * loads. With n paid orders the counts become n, n - 1 and 1, row 0 shows the refunding status,
 * and row 1 shows success. Each expected row text is built from the app's format strings and
 * BackendServer's money and date helpers.
 */
package com.valdavex.mine.student;

import android.view.View;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.MineStuTradeRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backendstub.BackendServer;
import backendstub.WorksApi.Review;

import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;

/** The trade records (s/dp-log): the paid orders, newest first, with the counts of all, paid and refunded. */
@RunWith(RobolectricTestRunner.class)
public class MineStuTradeRecordTest {

    @Test
    public void paidOrdersAndTheirCountsAreListed() {
        loginStudent();
        List<Review> paid = new ArrayList<>();
        for (Review r : server().works.reviewsOf(student())) if (r.paid) paid.add(r);
        paid.sort(Comparator.comparingLong((Review r) -> r.paidTime).reversed());
        // The seed needs at least two paid orders, since paid.get(0) and rows 0 and 1 are read.
        paid.get(0).refund = 1;                                // the newest one is being refunded
        MainActivity main = centre();
        main.findViewById(R.id.tv_consume).performClick();
        MineStuTradeRecordActivity screen = next(main, MineStuTradeRecordActivity.class);
        View content = screen.getWindow().getDecorView();
        waitRows(content, R.id.trade_record_list, paid.size());

        assertEquals(screen.getString(R.string.trade_record_total_args, paid.size()), text(screen, R.id.tv_total_trade_times));
        // For example, with 5 paid orders and one refunding, the success count reads 4 and the
        // refund count reads 1.
        assertEquals(screen.getString(R.string.trade_record_success_args, paid.size() - 1), text(screen, R.id.tv_success_trade_times));
        assertEquals(screen.getString(R.string.trade_record_refund_args, 1), text(screen, R.id.tv_refund_time));
        // Only the first two rows are compared: the refunding one and a plain paid one.
        for (int i = 0; i < 2; i++) {
            View row = row(content, R.id.trade_record_list, i);
            Review r = paid.get(i);
            assertEquals(screen.getString(R.string.trade_artist_name_args, server().works.work(r.workId).name), text(row, R.id.iv_artist_name));
            assertEquals(screen.getString(R.string.trade_teacher_name_args, server().byId(r.teacherId).displayName()), text(row, R.id.tv_student_name));
            assertEquals(screen.getString(R.string.trade_evaluate_price_args, BackendServer.money(r.price)), text(row, R.id.tv_evaluate_price));
            assertEquals(screen.getString(R.string.trade_time_args, BackendServer.date(r.paidTime)), text(row, R.id.tv_trade_time));
            assertEquals(screen.getString(i == 0 ? R.string.trade_refund_ing : R.string.trade_success), text(row, R.id.tv_trade_status));
        }
    }
}
