/*
 * Covers the startup screens and the main screen. The has_launch flag decides whether the splash
 * goes to the guide or straight to main. It also checks the guide pager's layout across
 * recreation, tab switching from the bottom bar and from broadcasts, the double-back exit, and
 * device-token binding and push state against BackendServer. assertTab, also used by LoginTest,
 * checks tab state in two ways: fragment visibility through the fragment's simple class name as
 * tag, and the selection state of the bottom bar item.
 */
package com.valdavex.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.evaluate.EvaluateFrag;
import com.valdavex.module.mine.student.MineStudentFrag;
import com.valdavex.module.mine.teacher.MineTeacherFrag;
import com.valdavex.module.school.SchoolFrag;
import com.valdavex.module.score.ScoreFrag;
import com.valdavex.module.teacher.TeacherFrag;
import com.valdavex.utils.SharePreManager;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.home.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash, guide, main) and the main screen (its tabs, back, push binding, remaining score). */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    /**
     * Bottom bar item ids from first to fifth; assertTab requires that only the given one is
     * selected.
     */
    private static final int[] TABS = {R.id.tv_item_one, R.id.tv_item_two, R.id.tv_item_three, R.id.tv_item_four, R.id.tv_item_five};

    @Test
    public void firstStartShowsGuideThenMainAndLaterStartsGoStraightToMain() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // No start after 2900 ms but a start after 100 ms more, so the splash delay is over 2900
        // ms and at most 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        // The guide has two pages, and its finish button is pressed after moving to the second
        // page.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.tv_complete_dream).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The guide sets has_launch, and the later splash start reads it to go straight to main.
        assertTrue(SharePreManager.getBoolean("has_launch", false, true));

        // the main screen opens on the teachers tab, and the automatic update check has run
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first main screen shows the teachers tab, and the has_check_upgrade flag shows the
        // update check ran.
        assertTab(main, TeacherFrag.class, R.id.tv_item_three);
        assertTrue(SharePreManager.getBoolean("has_check_upgrade", false, true));

        // a later start: the splash goes straight to the main screen
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Three seconds covers the splash delay measured above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideRestoredAtItsSecondPageBuildsThatPageWithItsOwnBottomArea() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View bottom = controller.get().findViewById(R.id.linear_bottom_area);
        // The bottom area's layout params must be a different object from those of tv_bottom_area.
        assertNotSame(controller.get().findViewById(R.id.tv_bottom_area).getLayoutParams(), bottom.getLayoutParams());
        // The height is truncated from 0.1171875 times the stored screen height. With the default
        // of 1200 that gives 140.625, cast to 140.
        assertEquals((int) (0.1171875 * SharePreManager.getInt("screen_height", 1200, true)), bottom.getLayoutParams().height);

        // e.g. after a rotation the pager is restored at the second page, which is built first
        GuideActivity guide = controller.recreate().get();
        // Idling lets the restored pager build its pages before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.pager)).getCurrentItem());
        // The finish button on the restored second page still starts MainActivity.
        guide.findViewById(R.id.tv_complete_dream).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomBarSwitchesTabsMineSendsVisitorToLoginAndTwoBacksExit() throws Exception {
        // No login here, so the main screen is in the visitor state and opens on the teachers tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTab(main, TeacherFrag.class, R.id.tv_item_three);
        click(main, R.id.tv_item_one);
        assertTab(main, ScoreFrag.class, R.id.tv_item_one);
        click(main, R.id.tv_item_two);
        assertTab(main, EvaluateFrag.class, R.id.tv_item_two);
        click(main, R.id.tv_item_four);
        assertTab(main, SchoolFrag.class, R.id.tv_item_four);
        click(main, R.id.tv_item_three);
        assertTab(main, TeacherFrag.class, R.id.tv_item_three);

        // a visitor's mine tab opens the login screen and leaves the tab as it was
        click(main, R.id.tv_item_five);
        // The visitor's click only starts LoginActivity, and the previous tab stays visible and
        // selected.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTab(main, TeacherFrag.class, R.id.tv_item_three);

        // the tab broadcasts switch tabs
        Application app = RuntimeEnvironment.getApplication();
        // Each tab broadcast is delivered on the main looper, hence the idle before each check.
        app.sendBroadcast(new Intent("tab_score_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main, ScoreFrag.class, R.id.tv_item_one);
        app.sendBroadcast(new Intent("tab_evaluate_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main, EvaluateFrag.class, R.id.tv_item_two);
        app.sendBroadcast(new Intent("tab_teacher_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main, TeacherFrag.class, R.id.tv_item_three);

        // back: the first press only warns; a second one more than 2 s later warns again; one within 2 s exits
        back(main);
        // The first press warns and does not finish.
        assertEquals(main.getString(R.string.exit_string), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // MainActivity measures the gap with System.currentTimeMillis()
        // Resetting ensures the next assertion sees the second warning, not the first.
        ShadowToast.reset();
        back(main);
        assertEquals(main.getString(R.string.exit_string), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press comes within 2 s of the previous one, so the screen finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInMainBindsDeviceTokenOnceLoadsScoreAndShowsTheRolesMineTab() {
        // The test holds the server's user record, so it can change the points and device token
        // outside the app.
        BackendServer.User student = TestValdaVexApplication.server.user("student1");
        login("student1", "123456");
        student.points = 170; // spent elsewhere since the login: the main screen asks again
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the device token to be bound and for the refreshed score of 170 to reach
        // Global.
        waitUntil(() -> !student.deviceToken.isEmpty() && Global.getInstance(main).getToatalScore() == 170);
        // The bound token is the one the app saved under umeng_device_token.
        assertEquals(SharePreManager.getString("umeng_device_token", "", true), student.deviceToken);
        waitUntil(() -> SharePreManager.getBoolean("sent_device_token", false, true));

        // bound once: coming back to the screen does not register and bind again
        student.deviceToken = "";
        // Pausing and resuming must not send the token again; the cleared server field stays
        // empty.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", student.deviceToken);

        click(main, R.id.tv_item_five);
        // A logged-in student's mine tab shows MineStudentFrag instead of opening login.
        assertTab(main, MineStudentFrag.class, R.id.tv_item_five);
        click(main, R.id.tv_item_one);
        // The tab_mine_action broadcast switches back to the mine tab from the score tab.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tab_mine_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main, MineStudentFrag.class, R.id.tv_item_five);

        login("teacher1", "123456");
        // After a teacher login, a new main screen picks MineTeacherFrag for the same tab.
        MainActivity teacherMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(teacherMain, R.id.tv_item_five);
        assertTab(teacherMain, MineTeacherFrag.class, R.id.tv_item_five);
    }

    @Test
    public void pushIsOnAgainInTheNextMainScreenAndARegistrationWithNoIdBindsNothing() {
        BackendServer.User student = TestValdaVexApplication.server.user("student1");
        login("student1", "123456");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> SharePreManager.getBoolean("sent_device_token", false, true));
        PushAgent push = PushAgent.getInstance(first.get());
        // Destroying the main screen turns push off, as the enabled field of the PushAgent
        // instance shows, and the next main screen turns it back on.
        first.pause().stop().destroy();
        assertFalse(ReflectionHelpers.<Boolean>getField(push, "enabled"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ReflectionHelpers.<Boolean>getField(push, "enabled"));

        student.deviceToken = "";
        // A Message with no device id in it reaches the handler, and the server's cleared token
        // stays empty, so nothing is bound.
        ReflectionHelpers.<Handler>getField(again, "deviceTokenHandler").sendMessage(new Message());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", student.deviceToken);
    }

    private static void back(Activity activity) {
        // Sends a key-down and key-up pair, like a real back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Exactly the given tab's fragment is visible and only its bottom bar item is selected. */
    static void assertTab(MainActivity main, Class<? extends Fragment> shown, int item) {
        // All six fragment classes. Each must be visible exactly when it is the expected one, and
        // the assertion message names the class.
        Class<?>[] all = {TeacherFrag.class, ScoreFrag.class, EvaluateFrag.class, SchoolFrag.class,
                MineStudentFrag.class, MineTeacherFrag.class};
        for (Class<?> c : all) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
            // A fragment that was never added counts as not visible.
            assertEquals(c.getSimpleName(), c == shown, f != null && f.isVisible());
        }
        for (int tab : TABS) {
            View v = main.findViewById(tab);
            // The message names the bottom bar item's resource entry, and only the expected item
            // may be selected.
            assertEquals(main.getResources().getResourceEntryName(tab), tab == item, v.isSelected());
        }
    }
}
