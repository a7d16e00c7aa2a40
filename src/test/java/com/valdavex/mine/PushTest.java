/*
 * Feeds raw JSON strings straight to the push service and inspects what the notification manager
 * shadow records. A well-formed message's body supplies ticker, title and text. A bracketed link
 * is cut out of the shown text and becomes the url extra of an intent for the web view screen;
 * otherwise the intent targets the main screen. Malformed input must produce no notification at
 * all.
 */
package com.valdavex.mine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.WebViewAcitivity;
import com.valdavex.push.PushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification; a [url] in its text opens the web page, other text the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessagesBecomeNotifications() {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        push("{\"body\":{\"ticker\":\"New\",\"title\":\"Open day\",\"text\":\"See [http://127.0.0.1/open] the program\"}}");
        Notification web = manager.getNotification(0);
        assertEquals("Open day", shadowOf(web).getContentTitle().toString());
        // The bracketed part is removed together with its brackets, leaving both surrounding
        // spaces.
        assertEquals("See  the program", shadowOf(web).getContentText().toString());
        assertEquals("New", web.tickerText.toString());
        Intent page = shadowOf(web.contentIntent).getSavedIntent();
        assertEquals(WebViewAcitivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/open", page.getStringExtra("url"));
        WebViewAcitivity shown = Robolectric.buildActivity(WebViewAcitivity.class, page).setup().get();
        // Building the web screen from the saved intent shows that the url is actually loaded, not
        // only passed along.
        assertEquals("http://127.0.0.1/open", shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());

        push("{\"body\":{\"ticker\":\"New\",\"title\":\"Evaluated\",\"text\":\"Your work was evaluated\"}}");
        // Both notifications use id 0, so the second replaces the first and the manager holds just
        // one.
        Notification main = manager.getNotification(0);
        assertEquals(1, manager.size());
        assertEquals("Your work was evaluated", shadowOf(main).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unreadableMessagesShowNothing() {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        push("not json");
        // Valid JSON without a body object is dropped, and so is text whose closing bracket comes
        // before its opening one.
        push("{\"ticker\":\"no body\"}");
        push("{\"body\":{\"title\":\"t\",\"text\":\"closing ] before [ opening\"}}");
        assertEquals(0, manager.size());
        assertNull(manager.getNotification(0));
    }

    private static void push(String json) {
        // The JSON travels in the body extra. Creating the service and calling startCommand
        // delivers the intent as a start request would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushIntentService.class).putExtra("body", json);
        Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
    }
}
