/*
 * Walks the app's start-up path in Robolectric and saves a picture of the main screen. It builds
 * the launcher, lets its delayed start fire and opens the activity that was started. It then moves
 * that screen's pager to the second page and taps the finish button. Next it opens the main screen
 * with the intent that tap produced, pumps the looper for 5 s, and draws the decor view into a
 * PNG. Each screen is built from the intent the previous one started, so the extras passed between
 * them are kept.
 */
package com.valdavex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valdavex.home.LauncherActivity;
import com.valdavex.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: README's "run the app" example. Boots the manifest's Application against the backend
 * stand-in, opens the splash, lets its 3 s pass (first start: the guide, whose last page leads on),
 * waits for the main screen's teachers and saves the screen to target/app-start.png.
 * Run: mvn test -Dtest=StartAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppExample {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advances the main looper's clock by 3 s so that the splash's delayed start runs before
        // its started activity is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("splash -> " + next.getComponent().getShortClassName());
        Activity guide = Robolectric.buildActivity(com.valdavex.home.GuideActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(com.valdavex.education.R.id.pager);
        // Page 1 is the one whose tv_complete_dream is tapped next; idling lets the page change
        // settle first.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        guide.findViewById(com.valdavex.education.R.id.tv_complete_dream).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        System.out.println("guide -> " + next.getComponent().getShortClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // A fixed 5 s of real time, with the looper idled every 20 ms, gives the main screen's
        // requests time to answer and post their results; there is no completion condition.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the window's size, which comes from the configured 360x640 dp at xhdpi
        // (2x): 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }
}
