/*
 * Walks the settings screen item by item against the backend stub, checking each action's visible
 * result and what reached the stub. The first test depends on order: it fills the cache, cleans
 * it, checks versions before and after injecting a newer release, and finally repoints the app at
 * a second stub. The second test covers input checks on feedback and on the hidden address dialog.
 * The third checks a text size on a high-density screen.
 */
package com.valdavex.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valdavex.education.R;
import com.valdavex.home.FeedBackActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.AboutActivity;
import com.valdavex.module.mine.SettingActivity;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.SharePreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.MessageTest.open;
import static com.valdavex.mine.MessageTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: about, feedback, clear cache, version check, call service, hidden server address. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsItemsWork() throws Exception {
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        // A 3000-byte file in the image folder guarantees that the cache size is not zero.
        File cached = new File(SDCardUtils.getImgPath(RuntimeEnvironment.getApplication(), "cached.jpg"));
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        TextView size = setting.findViewById(R.id.tv_cache_size);
        // the app's folder may hold files earlier tests of this JVM left there
        long expected;
        // The expected size is the sum of every regular file under the base path, because the
        // screen's figure covers the whole folder.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(
                new File(SDCardUtils.getBasePath(setting)).toPath())) {
            expected = files.map(java.nio.file.Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
        }
        assertTrue(expected >= 3000);
        assertEquals(Formatter.formatFileSize(setting, expected), size.getText().toString());

        AboutActivity about = open(setting, R.id.tv_about_valdavex, AboutActivity.class);
        assertEquals(setting.getString(R.string.about_valdavex), title(about));

        FeedBackActivity feedback = open(setting, R.id.tv_feed_back, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_text)).setText("Please add oil painting");
        feedback.findViewById(R.id.tv_right).performClick();
        // The feedback screen finishing is the sign that the request succeeded.
        waitUntil(feedback::isFinishing);
        assertEquals(setting.getString(R.string.feedback_tip), ShadowToast.getTextOfLatestToast());
        // The stub stores each advice as the user's id, a colon and a space, then the text.
        assertEquals(server.user("student1").id + ": Please add oil painting", server.advices.get(0));

        setting.findViewById(R.id.lienar_clean_cache).performClick();
        // Done once the file is gone and the size label is empty.
        waitUntil(() -> !cached.exists() && size.getText().length() == 0);
        assertEquals(setting.getString(R.string.cache_clean_success), ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.tv_version_update).performClick();
        // latestRelease starts as null because the test application resets it, so the first check
        // reports no update.
        waitUntil(() -> setting.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
        UpdateResponse release = new UpdateResponse();
        release.versionCode = 2;
        release.version = "2.0";
        release.updateLog = "Voice evaluations";
        UmengUpdateAgent.latestRelease = release; // a newer release than the installed versionCode 1
        setting.findViewById(R.id.tv_version_update).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog update = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The update dialog's title is the version name and its message is the update log.
        assertEquals("2.0|Voice evaluations", update.getTitle() + "|" + update.getMessage());

        // The title bar's right button opens the call dialog, which shows the service number.
        setting.findViewById(R.id.tv_right).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.valdavex_service_phone),
                ((TextView) call.findViewById(R.id.tv_content)).getText().toString());
        call.findViewById(R.id.tv_confirm).performClick();
        Intent dial = shadowOf(setting).getNextStartedActivity();
        // The dial intent is ACTION_CALL, with tel: followed by the same number.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + setting.getString(R.string.valdavex_service_phone), dial.getDataString());

        // the hidden long-press points the app at another server: the next request goes there
        BackendServer other = BackendServer.start(0);
        try {
            setServer(setting, "127.0.0.1:" + other.port());
            assertEquals("127.0.0.1:" + other.port(), SharePreManager.getString("custom_ip_address", "", true));
            FeedBackActivity again = open(setting, R.id.tv_feed_back, FeedBackActivity.class);
            ((EditText) again.findViewById(R.id.et_text)).setText("second");
            again.findViewById(R.id.tv_right).performClick();
            waitUntil(again::isFinishing);
            // The second feedback lands only on the new stub; the first stub still holds its
            // single earlier advice.
            assertEquals(server.user("student1").id + ": second", other.advices.get(0));
            assertEquals(1, server.advices.size());
        } finally {
            // Stopped in finally so that a failing assertion does not leave it running.
            other.stop();
        }
    }

    @Test
    public void feedbackAndAddressChecks() {
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_text);
        // Checked without waiting, so the empty-text prompt comes from the screen itself.
        feedback.findViewById(R.id.tv_right).performClick();
        assertEquals(feedback.getString(R.string.feed_back_tip), ShadowToast.getTextOfLatestToast());

        // blank text passes the screen's check; the server refuses it and the screen stays open
        text.setText("   ");
        feedback.findViewById(R.id.tv_right).performClick();
        // Spaces pass the screen's check and reach the stub, which refuses them; the screen shows
        // operation_error and stays open.
        waitUntil(() -> feedback.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertTrue(server.advices.isEmpty());

        // an empty address keeps the old one
        String before = SharePreManager.getString("custom_ip_address", "", true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The empty input is discarded and the stored address is left unchanged.
        setServer(setting, "");
        assertEquals(before, SharePreManager.getString("custom_ip_address", "", true));
    }

    /** The call-service dialog's text has the size the resource gives, at any screen density. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void callServiceTextKeepsItsSize() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_right).performClick();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Both values are in pixels. On xhdpi, a size scaled twice or read in the wrong unit would
        // differ from getDimension by the density factor of 2. The tolerance only absorbs float
        // rounding.
        assertEquals(setting.getResources().getDimension(R.dimen.micro_text), content.getTextSize(), 0.01f);
    }

    private static void setServer(Activity setting, String address) {
        // The long press opens an AlertDialog whose view is a single EditText. The negative button
        // is the one that applies the address.
        setting.findViewById(R.id.hidden_function).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(address);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal and the save finish before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
