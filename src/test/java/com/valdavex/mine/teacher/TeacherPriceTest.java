/*
 * Tests the evaluation price screen. After the loaded price shows, the share line and the "you
 * receive" line are recomputed as the price field changes. A save either finishes the screen and
 * updates the stub's price, or leaves both as they were. Expected amounts follow the seeded 20%
 * platform rate, so the teacher receives 80% of the typed price.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.widget.EditText;

import com.valdavex.education.R;
import com.valdavex.module.mine.teacher.EvaluatePriceSetActivity;

import backendstub.BackendServer.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The evaluation price (a/setting) with the teacher's share; saving sends a/modify-setting. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPriceTest {

    @Test
    public void priceShowsTheShareAndIsSaved() {
        User teacher = server().user("teacher1");   // seed: price 100, platform rate 20%
        login("teacher1", "123456");
        Activity screen = Robolectric.buildActivity(EvaluatePriceSetActivity.class).setup().get();
        EditText price = screen.findViewById(R.id.et_price);
        // Waits until the field matches the stub's price, so later setText calls cannot be
        // overwritten by the load.
        waitUntil(() -> price.getText().toString().equals(teacher.price));
        assertEquals("Your share: 80%", text(screen, R.id.tv_gain_percent));
        assertEquals("You receive: ¥80.00", text(screen, R.id.tv_student_pay));

        // Typing recomputes the received amount at once: 150 × 80% = 120.00.
        price.setText("150");
        assertEquals("You receive: ¥120.00", text(screen, R.id.tv_student_pay));
        screen.findViewById(R.id.tv_save).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Price saved", ShadowToast.getTextOfLatestToast());
        assertEquals("150", teacher.price);
    }

    @Test
    public void anEmptyOrRefusedPriceIsNotSaved() {
        User teacher = server().user("teacher1");
        login("teacher1", "123456");
        Activity screen = Robolectric.buildActivity(EvaluatePriceSetActivity.class).setup().get();
        EditText price = screen.findViewById(R.id.et_price);
        // Any loaded text is enough here; the test only needs the load to finish before editing.
        waitUntil(() -> price.length() > 0);

        price.setText("");
        // An empty field shows a bare 0, unlike the two-decimal 0.00 shown for a lone point below.
        assertEquals("You receive: ¥0", text(screen, R.id.tv_student_pay));
        screen.findViewById(R.id.tv_save).performClick();
        // The toast is checked right after the tap, so the empty price is refused on the screen
        // without a request.
        assertEquals(screen.getString(R.string.invalid_price), ShadowToast.getTextOfLatestToast());

        // a lone decimal point counts as zero until the digits follow
        price.setText(".");
        assertEquals("You receive: ¥0.00", text(screen, R.id.tv_student_pay));
        price.append("5");
        // ".5" reads as 0.5, and 80% of it is 0.40.
        assertEquals("You receive: ¥0.40", text(screen, R.id.tv_student_pay));

        // the server refuses a negative price (-501)
        price.setText("-5");
        screen.findViewById(R.id.tv_save).performClick();
        // For this refusal the screen shows the generic operation_error toast, not a message from
        // the server.
        waitUntil(() -> screen.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The price stays at the seeded 100.
        assertEquals("100", teacher.price);
    }
}
