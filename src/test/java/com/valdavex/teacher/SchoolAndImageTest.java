/*
 * Robolectric tests for the main screen's school tab, the school detail and the image browser.
 * They drive the screens through TeacherScreens helpers (click, rows, next, pullUp, pullDown),
 * which idle the main looper after each input. What is shown is compared with the backend stub's
 * seed data and stored files. One test stops the stub and listens again on the same port to check
 * the error toast and a pull-down reload. The browser is opened both by a server URL and by a
 * local file path.
 */
package com.valdavex.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.module.school.SchoolDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.teacher.TeacherScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valdavex.AppTestSupport.row;

/** Schools (school tab, w/college) and their detail; the image browser (a URL or a file; a tap closes it). */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndImageTest {

    private static ListView schools(MainActivity main) {
        // school_list is absent until the school tab's view exists, so this returns null and
        // callers check for that before reading the adapter.
        PullToRefreshListView view = main.findViewById(R.id.school_list);
        return view == null ? null : view.getRefreshableView();
    }

    @Test
    public void schoolTabListsSchoolsAndTheDetailShowsTheTappedOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Tapping tv_item_four brings up the school list polled below.
        click(main.findViewById(R.id.tv_item_four));
        // The list view, its adapter and the three rows appear at different times, so each is
        // checked in turn inside the wait.
        waitUntil(() -> schools(main) != null && schools(main).getAdapter() != null && adapter(schools(main)).getCount() == 3);
        assertEquals("Northern Academy of Fine Arts;Jiangnan Academy of Art;Western Institute of Design;",
                rows(schools(main), R.id.tv_school_name));
        // professors: teacher1 at Northern; teacher3 there is a lecturer
        assertEquals(main.getString(R.string.count_of_professor, 1), rows(schools(main), R.id.tv_count_of_teacher).split(";")[0]);

        // Row 2 is the third school, and its seed entry is colleges[2], at the same index.
        click(row(schools(main), 2));
        SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class,
                next(main, SchoolDetailActivity.class)).setup().get();
        // The motto and content are compared with the same seed object the stub serves.
        JSONObject college = server().seed.getJSONArray("colleges").getJSONObject(2);
        assertEquals("Western Institute of Design", text(detail, R.id.tv_school_name));
        assertEquals(college.getString("motto"), text(detail, R.id.tv_school_motto));
        assertEquals(college.getString("content"), text(detail, R.id.tv_school_detail));
        assertEquals(main.getString(R.string.count_of_professor, 1), text(detail, R.id.tv_count_of_teacher));
        click(detail.findViewById(R.id.iv_school_img));
        String picture = next(detail, ImageBrowserActivity.class).getStringExtra("data");
        String files = "http://127.0.0.1:" + server().filesPort() + "/files/";
        // The picture URL must point at the stub's file server and name a file it has stored. The
        // URL doubles as the assertion message, so a failure shows it.
        assertTrue(picture, picture.startsWith(files) && server().stored(picture.substring(files.length())) != null);

        // a pull-up on the list: schools come in one page
        ShadowToast.reset();
        pullUp((PullToRefreshListView) main.findViewById(R.id.school_list));
        // All three schools arrive in the first page, so asking for more only gives the
        // no-more-data toast.
        assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheErrorAndAPullDownLoadsTheSchoolsOnceItIsBack() {
        // The port is saved before stopping so listen can reopen the same address the app calls.
        int port = server().port();
        server().stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        String error = main.getString(R.string.cant_connect_server);
        // The first error toast comes from the recommended teachers loading on the main screen.
        // Resetting afterwards lets the second error be attributed to the school list.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())); // the recommended teachers
        ShadowToast.reset();
        click(main.findViewById(R.id.tv_item_four));
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // adapter() unwraps any header wrapper, so this checks that no school rows were loaded.
        assertTrue(adapter(schools(main)).isEmpty());

        server().listen(port);
        // With the stub listening again, the pull-down retries the load, and the three rows come
        // back.
        pullDown((PullToRefreshListView) main.findViewById(R.id.school_list));
        waitUntil(() -> adapter(schools(main)).getCount() == 3);
    }

    @Test
    public void imageBrowserShowsAServerPictureOrAFileAndATapClosesIt() throws Exception {
        // Built from teacher1's avatar file name on the stub's file server.
        String url = "http://127.0.0.1:" + server().filesPort() + "/files/" + server().user("teacher1").avatar;
        ImageBrowserActivity browser = open(url);
        // With a single picture the next-piece control stays hidden.
        assertEquals(View.GONE, browser.findViewById(R.id.tv_next_piece).getVisibility());
        click(browser.findViewById(R.id.iv_image));
        assertTrue(browser.isFinishing());

        // A 40x30 PNG written into the cache directory gives the browser a real local file to load
        // by absolute path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        browser = open(file.getAbsolutePath());
        // The back button finishes the browser too, as the tap on the image did above.
        click(browser.findViewById(R.id.iv_back));
        assertTrue(browser.isFinishing());
    }

    /** Opens the browser on a picture and waits until it shows it (the loading frame gone). */
    private static ImageBrowserActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class).putExtra("data", path);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        ImageView image = browser.findViewById(R.id.iv_image);
        // The image having a drawable and being enabled is the point at which the browser is
        // showing the picture, so the checks below follow it.
        waitUntil(() -> image.getDrawable() != null && image.isEnabled());
        assertEquals(View.GONE, browser.findViewById(R.id.linear_loading).getVisibility());
        assertFalse(browser.isFinishing());
        return browser;
    }
}
