/*
 * Drives the teacher's bank card screen through Robolectric against the in-process backend stub
 * and checks what reaches the stub's user record. Each test seeds teacher1 through the shared
 * server, logs in and builds BankCardManageActivity. It then waits for the screen's asynchronous
 * load before typing, the order that open() and fill() keep, with fields always filled in FIELDS
 * order. A save counts as accepted when the activity finishes and the stub's fields change. A
 * refusal is read from the latest toast and from the record staying as it was.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;

import com.valdavex.education.R;
import com.valdavex.module.mine.teacher.BankCardManageActivity;

import backendstub.BackendServer.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.part;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The bank card (a/setting); all four fields are required; saving sends a/modify-bank. */
@RunWith(RobolectricTestRunner.class)
public class TeacherBankCardTest {

    /**
     * The field order matches the value arrays and the messages array in the tests; fill() and the
     * loops index them all together, so a reorder here must be made there too.
     */
    private static final int[] FIELDS = {R.id.et_payee_name, R.id.et_id_num, R.id.et_card_from_bank, R.id.et_bank_card_num};

    @Test
    public void fillTheFourFieldsAndSave() {
        User teacher = server().user("teacher1");
        // open() waits until the loaded payee name appears, so the typing below cannot be
        // overwritten by the screen's own load.
        Activity screen = open();

        fill(screen, "Wang Ming", "110101197005120011", "Bank of Beijing", "6222000011112222");
        screen.findViewById(R.id.tv_save).performClick();
        // Finishing is the screen's sign that the server accepted the save, so the stub's record
        // is read only after it.
        waitUntil(screen::isFinishing);
        assertEquals(Arrays.asList("Wang Ming", "110101197005120011", "Bank of Beijing", "6222000011112222"),
                Arrays.asList(teacher.bankName, teacher.idCard, teacher.bank, teacher.bankAccount));
    }

    @Test
    public void eachEmptyFieldStopsTheSaveAndTheServersMessageIsShown() {
        User teacher = server().user("teacher1");
        Activity screen = open();
        int[] messages = {R.string.payee_name_is_empty, R.string.id_num_is_empty, R.string.card_from_bank_is_empty,
                R.string.bank_card_num_is_empty};
        String[] values = {"Wang Ming", "110101197005120011", "Bank of Beijing", "6222000011112222"};
        // Each pass blanks exactly one field, making four taps in all; for example, empty = 2
        // leaves the bank field empty and expects card_from_bank_is_empty.
        for (int empty = 0; empty < FIELDS.length; empty++) {
            for (int k = 0; k < FIELDS.length; k++) {
                type(screen, FIELDS[k], k == empty ? "" : values[k]);
            }
            screen.findViewById(R.id.tv_save).performClick();
            // The toast is compared right after the click without waiting, so each empty-field
            // refusal must happen on the screen before any request is sent.
            assertEquals(screen.getString(messages[empty]), ShadowToast.getTextOfLatestToast());
        }
        // No save went through in the loop, so the card number keeps its seeded empty value.
        assertEquals("", teacher.bankAccount);

        // a blank card number passes the screen's check; the server refuses it and its error_msg is shown
        fill(screen, "Wang Ming", "110101197005120011", "Bank of Beijing", "   ");
        // Resetting drops earlier toasts, so the wait below ends only on the reply to this tap.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String shown = ShadowToast.getTextOfLatestToast();
        assertNotNull(shown);
        assertFalse(shown.trim().isEmpty());
        // The text must differ from the generic error and from every empty-field message, which
        // shows that it came from the server's error_msg.
        assertFalse(shown.equals(screen.getString(R.string.operation_error)));
        for (int message : messages) {
            assertFalse(shown.equals(screen.getString(message)));
        }
        assertFalse(screen.isFinishing());
        // The payee name seeded by open() is still there, so the refused save changed nothing on
        // the server.
        assertEquals("Wang Mingyuan", teacher.bankName);
    }

    @Test
    public void aSaveTapAfterTheCardFailedToLoadIsIgnored() {
        User teacher = server().user("teacher1");
        login("teacher1", "123456");
        // With the server stopped the card cannot load; waiting for cant_connect_server makes sure
        // the failure has been handled before the save tap.
        server().stop();
        Activity screen = Robolectric.buildActivity(BankCardManageActivity.class).setup().get();
        waitUntil(() -> screen.getString(R.string.cant_connect_server).equals(ShadowToast.getTextOfLatestToast()));

        fill(screen, "Wang Ming", "110101197005120011", "Bank of Beijing", "6222000011112222");
        screen.findViewById(R.id.tv_save).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("", teacher.bankAccount);
    }

    /** Opens the screen for teacher1, whose card so far holds only the payee's name. */
    private static Activity open() {
        // Seeding only the payee name lets the wait below tell a finished load apart from an empty
        // form.
        server().user("teacher1").bankName = "Wang Mingyuan";
        login("teacher1", "123456");
        Activity screen = Robolectric.buildActivity(BankCardManageActivity.class).setup().get();
        waitUntil(() -> "Wang Mingyuan".equals(part(screen, R.id.et_payee_name, R.id.et_edit_text)));
        return screen;
    }

    /**
     * Values are taken in FIELDS order; passing fewer than four values throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity screen, String... values) {
        for (int k = 0; k < FIELDS.length; k++) {
            type(screen, FIELDS[k], values[k]);
        }
    }
}
