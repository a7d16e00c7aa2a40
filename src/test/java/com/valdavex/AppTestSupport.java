package com.valdavex;

import android.os.Looper;
import android.os.SystemClock;

import com.valdavex.enums.Event;
import com.valdavex.enums.LoginType;
import com.valdavex.home.https.ReqLogin;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper until the app's requests to the backend stand-in have answered. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the app", done.getAsBoolean());
    }

    /** Logs in through the app's own ReqLogin (seed accounts: student1, teacher1..4, password 123456). */
    public static void login(String account, String password) {
        AtomicReference<Event> result = new AtomicReference<>();
        ReqLogin req = new ReqLogin(RuntimeEnvironment.getApplication(), account, password, LoginType.ACCOUNT);
        req.addListener((event, request) -> result.set(event));
        req.doWork();
        waitUntil(() -> result.get() != null);
        assertTrue(req.getFailInfo(), result.get() == Event.EVENT_LOGIN_SUCCESS);
    }
}
