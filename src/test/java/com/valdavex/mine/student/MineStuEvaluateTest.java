/*
 * Exercises the student's evaluations screen, a pager whose pages hold evaluated, not-evaluated
 * and unpaid orders, against the stub's review list. Orders are seeded straight into the stub by
 * order, the screen is reached from the centre, and each page's rows are waited for before its
 * action button is checked. A refund is asked for on a screen started for a result. The test
 * builds that screen from the captured intent, lets it submit, then hands RESULT_OK back to the
 * list so the row can switch to its refunding state. Paying is checked through the started
 * activity and the pay ids held in Global.
 */
package com.valdavex.mine.student;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.RefoundType;
import com.valdavex.home.MainActivity;
import com.valdavex.module.evaluate.PayForAritistAcitivity;
import com.valdavex.module.mine.student.MineStuEvaluateActivity;
import com.valdavex.module.mine.student.MineStuRefundAcitvity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backendstub.WorksApi.Review;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My evaluations (s/dping): evaluated, not evaluated (refund of an expired order), unpaid (to the pay page). */
@RunWith(RobolectricTestRunner.class)
public class MineStuEvaluateTest {

    /**
     * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000. The long literal keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** An evaluation order of the seed student to teacher2, created that many ms ago; paid ones 8 days ago (expired). */
    private static Review order(String id, boolean paid, long ago) {
        // Every seeded order points at the student's first album work and at teacher2, with a
        // fixed price of 30. The order number is the id with a prefix, so id 9100 gives DPT9100.
        Review r = new Review();
        r.id = id;
        r.orderNum = "DPT" + id;
        r.workId = server().works.albumOf(student()).get(0).id;
        r.studentId = student().id;
        r.teacherId = server().user("teacher2").id;
        r.price = 30;
        r.created = System.currentTimeMillis() - ago;
        r.paid = paid;
        // A paid order gets a paid time 8 days back, a day past the 7-day window used below. An
        // unpaid order keeps 0.
        r.paidTime = paid ? System.currentTimeMillis() - 8 * DAY : 0;
        // The order is added to the stub's live list, so the screen's next load returns it.
        server().works.reviews.add(r);
        return r;
    }

    private MineStuEvaluateActivity openEvaluations() {
        MainActivity main = centre();
        main.findViewById(R.id.tv_evaluate).performClick();
        return next(main, MineStuEvaluateActivity.class);
    }

    private static View pageOf(MineStuEvaluateActivity screen, int i) {
        return page(screen, R.id.pager, i);
    }

    @Test
    public void refundAnExpiredOrderAndPayAnUnpaidOne() {
        loginStudent();
        Review expired = null;
        int evaluated = 0;
        // Seed reviews with status 3 count as evaluated, and the last other one becomes the order
        // to expire. The seed must hold at least one review whose status is not 3, or expired
        // stays null.
        for (Review r : server().works.reviewsOf(student())) {
            if (r.status == 3) evaluated++;
            else expired = r;
        }
        expired.paidTime = System.currentTimeMillis() - 8 * DAY;  // not evaluated within 7 days
        // Created one day ago and not paid, so it belongs on the unpaid page.
        Review unpaid = order("9100", false, DAY);
        MineStuEvaluateActivity screen = openEvaluations();
        waitRows(pageOf(screen, 0), R.id.refresh_list, evaluated);
        // Evaluated orders offer no action, so the action view in the first row is hidden.
        assertEquals(View.GONE, row(pageOf(screen, 0), R.id.refresh_list, 0).findViewById(R.id.tv_apply_for_refound).getVisibility());

        // not evaluated: the expired order offers a refund
        screen.findViewById(R.id.tv_un_evaluate).performClick();
        waitRows(pageOf(screen, 1), R.id.refresh_list, 1);
        View row = row(pageOf(screen, 1), R.id.refresh_list, 0);
        assertEquals(screen.getString(R.string.apply_for_refund), text(row, R.id.tv_apply_for_refound));
        row.findViewById(R.id.tv_apply_for_refound).performClick();
        // The test expects the refund screen to be started for a result with request code 21, and
        // builds it from that same intent so the extras carry over.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(21, ask.requestCode);
        MineStuRefundAcitvity refund = Robolectric.buildActivity(MineStuRefundAcitvity.class, ask.intent).setup().get();
        ((EditText) refund.findViewById(R.id.et_refound_text)).setText("The teacher never answered");
        refund.findViewById(R.id.tv_right).performClick();
        // The third test shows that a refused submit keeps the screen open. Waiting for
        // isFinishing therefore puts the toast and stub checks after the server has accepted.
        waitUntil(refund::isFinishing);
        assertEquals(screen.getString(R.string.aplly_for_refund_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, expired.refund);
        assertEquals("The teacher never answered", expired.refundReason);
        // The list and refund screens run as separate controllers, so the result is delivered to
        // the list by hand. That delivery is what makes the row hide its button and show the
        // refunding status.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        row = row(pageOf(screen, 1), R.id.refresh_list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_apply_for_refound).getVisibility());
        assertEquals(RefoundType.REFUND_ING.getText(), text(row, R.id.tv_refound_status));

        // unpaid: pay leads to the pay page for that order
        screen.findViewById(R.id.tv_un_pay_evaluate).performClick();
        waitRows(pageOf(screen, 2), R.id.refresh_list, 1);
        row = row(pageOf(screen, 2), R.id.refresh_list, 0);
        assertEquals(screen.getString(R.string.pay_for_evaluate), text(row, R.id.tv_apply_for_refound));
        row.findViewById(R.id.tv_apply_for_refound).performClick();
        // Besides starting the pay screen, the tap must leave the unpaid order's review id and
        // work id in Global's pay ids model.
        assertEquals(PayForAritistAcitivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(unpaid.id, Global.getInstance(screen).getPayIdsModel().rid);
        assertEquals(unpaid.workId, Global.getInstance(screen).getPayIdsModel().wid);
    }

    @Test
    public void refundAfterAPullUpIsForTheTappedRow() {
        loginStudent();
        // Marks every seed order as evaluated, so the not-evaluated page holds only the 22 orders
        // created here.
        for (Review r : server().works.reviewsOf(student())) if (r.status != 3) r.status = 3;
        Review last = null;
        // A larger i means further back: order 9221 was created 9 days plus 21 s ago, so it is the
        // oldest and is expected last, at row 21 on the second page.
        for (int i = 0; i < 22; i++) last = order(String.valueOf(9200 + i), true, 9 * DAY + i * 1000L);
        MineStuEvaluateActivity screen = openEvaluations();
        screen.findViewById(R.id.tv_un_evaluate).performClick();
        waitRows(pageOf(screen, 1), R.id.refresh_list, 20);
        pullUp((PullToRefreshListView) pageOf(screen, 1).findViewById(R.id.refresh_list));
        waitRows(pageOf(screen, 1), R.id.refresh_list, 22);

        View row = row(pageOf(screen, 1), R.id.refresh_list, 21);
        row.findViewById(R.id.tv_apply_for_refound).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // The request carries the order number as the data extra. Matching it to the tapped row
        // shows that rows loaded by the pull-up keep their own data.
        assertEquals(last.orderNum, ask.intent.getStringExtra("data"));
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(RefoundType.REFUND_ING.getText(), text(row(pageOf(screen, 1), R.id.refresh_list, 21), R.id.tv_refound_status));
        // Only row 21 changes state; row 1 still offers its refund.
        assertEquals(View.VISIBLE, row(pageOf(screen, 1), R.id.refresh_list, 1).findViewById(R.id.tv_apply_for_refound).getVisibility());
    }

    @Test
    public void refundNeedsAReasonAndTheServerRefusesAnOrderNoLongerRefundable() {
        loginStudent();
        Review done = null;
        for (Review r : server().works.reviewsOf(student())) if (r.status == 3) done = r;
        // Opened directly with the number of an already evaluated order, skipping the list. The
        // seed must contain one, or done is null.
        MineStuRefundAcitvity refund = open(MineStuRefundAcitvity.class,
                new android.content.Intent().putExtra("data", done.orderNum));
        refund.findViewById(R.id.tv_right).performClick();
        // An empty reason is caught first, with the refund tip shown as a toast.
        assertEquals(refund.getString(R.string.refund_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) refund.findViewById(R.id.et_refound_text)).setText("Too slow");
        refund.findViewById(R.id.tv_right).performClick();       // already evaluated: -501
        // The stub refuses the evaluated order. The screen shows the generic operation error,
        // stays open, and the order's refund flag stays 0.
        waitUntil(() -> refund.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
        assertEquals(0, done.refund);
    }
}
