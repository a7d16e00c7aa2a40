/*
 * Prepares a clean start for every test before the real application startup runs. It swaps in a
 * new backend stub, clears static singletons left by earlier tests, and stores the stub's address
 * in preferences. It also fakes a device id, and only then hands over to the real startup.
 */
package com.valdavex.main;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.update.UmengUpdateAgent;
import com.valdavex.common.Global;
import com.valdavex.utils.SharePreManager;

import java.lang.reflect.Field;

import backendstub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: Robolectric runs "Test" + the manifest's Application. Each test gets a fresh backend
 * stand-in on a loopback port, which custom_ip_address points the app at, and a device id; then the
 * real ValdaVexApplication.onCreate runs. The app's process-wide singletons are reset first.
 */
public class TestValdaVexApplication extends ValdaVexApplication {

    /**
     * Static so that tests can reach the current test's stub; every onCreate replaces it.
     */
    public static BackendServer server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        // The real port is read back with port() when the address is built below.
        server = BackendServer.start(0);
        reset(Global.class, "instance", null);
        reset(OpenHelperManager.class, "helper", null);
        reset(OpenHelperManager.class, "instanceCount", 0);
        reset(OpenHelperManager.class, "wasClosed", false);
        SharePreManager.sp = null;
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.latestRelease = null;
        // commit writes synchronously, so the address is already stored when super.onCreate runs.
        getSharedPreferences(SharePreManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("custom_ip_address", "127.0.0.1:" + server.port()).commit();
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-device-1");
        super.onCreate();
    }

    /** Clears a singleton an earlier test left behind (e.g. a helper holding a closed database). */
    private static void reset(Class<?> owner, String name, Object value) {
        // Writes a static field by name, even a private one. A null target works only because
        // these fields are static. Any lookup or access failure becomes an unchecked exception, so
        // startup fails loudly.
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
