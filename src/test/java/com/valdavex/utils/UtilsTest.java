/*
 * Robolectric tests of three Utils helpers: the request sign built from the parameters and the
 * URL, the rewriting of a URL onto the stored custom host and port, and the relative "time ago"
 * text with its fall-back to a plain date.
 */
package com.valdavex.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Rules the jobs rest on: the request sign, the custom server address, the "time ago" texts. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void signCoversPathAndValuesButNotHostOrOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        // The keys are put as "b" then "a", so a sign that depended on insertion order would fail
        // the checks below.
        String sign = Utils.getSignStr(params, "http://127.0.0.1:8080/app/w/login");
        // the server sees the path only: another host or a query string signs the same
        assertEquals(sign, Utils.getSignStr(params, "http://api.service.example/app/w/login?x=1"));
        // a given sign is left out of what is signed
        params.put("sign", "old");
        assertEquals(sign, Utils.getSignStr(params, "http://127.0.0.1:8080/app/w/login"));
        // Changing only the path, or only a value below, must change the sign.
        assertNotEquals(sign, Utils.getSignStr(params, "http://127.0.0.1:8080/app/w/logout"));
        params.put("a", "3");
        assertNotEquals(sign, Utils.getSignStr(params, "http://127.0.0.1:8080/app/w/login"));
    }

    @Test
    public void customAddressReplacesHostAndPortOnly() {
        // Only the host and port change: the scheme and the path ("/app/", "/user/go-pay") are
        // kept for both CustomIPType values.
        SharePreManager.setString("custom_ip_address", "127.0.0.2:9000", true);
        assertEquals("http://127.0.0.2:9000/app/", Utils.replaceCustomUrl("http://api.service.example/app/",
                com.valdavex.enums.CustomIPType.BASE_URL));
        assertEquals("http://127.0.0.2:9000/user/go-pay", Utils.replaceCustomUrl("http://127.0.0.1:1/user/go-pay",
                com.valdavex.enums.CustomIPType.DIRECT_PAY));
    }

    @Test
    public void timeDiffSaysJustNowMinutesHoursThenTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        // getTimeDiff reads the clock again, so the real gap is a few milliseconds larger than
        // written. 59 s leaves a second of margin below one minute.
        long now = System.currentTimeMillis();
        assertEquals("just now", Utils.getTimeDiff(now - 59 * 1000L, context));
        assertEquals("5 min ago", Utils.getTimeDiff(now - 5 * 60 * 1000L - 10, context));
        assertEquals("23 h ago", Utils.getTimeDiff(now - 23 * 3600 * 1000L - 10, context));
        // At 25 hours the text is no longer relative: it must equal getDateStr of the same time.
        long old = now - 25 * 3600 * 1000L;
        assertEquals(Utils.getDateStr(old), Utils.getTimeDiff(old, context));
    }
}
