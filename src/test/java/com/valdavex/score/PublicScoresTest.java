/*
 * Covers the public list on page 0 of the score tab and the detail it opens. The first test waits
 * for the pager's first page, reads its three rows, then opens the last one and checks every
 * teacher's score and the asker's name. The second builds a detail, forces a garbage collection
 * while its answer is still pending, and expects the answer to reach the screen anyway.
 * scoredWorks returns null until the fragment, the pager and page 0's view all exist, so the waits
 * check for null.
 */
package com.valdavex.score;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.module.score.ScoreFrag;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.pullToRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** Public scored works (score tab page 0) and their detail (COMMON, w/details). */
@RunWith(RobolectricTestRunner.class)
public class PublicScoresTest {

    @Test
    public void scoreTabListsScoredWorksAndTheDetailShowsEveryTeachersScore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tv_item_one).performClick();
        // Three scored works must be loaded before the rows are read.
        waitUntil(() -> scoredWorks(main) != null && scoredWorks(main).getCount() == 3);
        GridView grid = scoredWorks(main);
        // newest score first; each row names its work and first teacher
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            rows.append(((TextView) row(grid, i).findViewById(R.id.tv_score_artist_name)).getText())
                    .append('/')
                    .append(((TextView) row(grid, i).findViewById(R.id.tv_score_teacher_name)).getText())
                    .append(';');
        }
        assertEquals("Landscape Sketches/Zhang Yutong;Landscape in Colour/Wang Mingyuan;"
                + "Still Life Sketch/Chen Zimo;", rows.toString());

        row(grid, 2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), next.getComponent().getClassName());
        // The public list opens details with source type 0.
        assertEquals(0, next.getIntExtra("sourceType", -1));

        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, next).setup().get();
        LinearLayout scores = detail.findViewById(R.id.linear_scores);
        // Two teachers scored this work, one row each.
        waitUntil(() -> scores.getChildCount() == 2);
        assertEquals("Chen Zimo 82;Wang Mingyuan 78;", ScoreScreens.teachers(scores));
        assertEquals("Still Life Sketch", ((TextView) detail.findViewById(R.id.tv_artist_name)).getText().toString());
        assertEquals("Liu Tongxue", ((TextView) detail.findViewById(R.id.tv_asker_name)).getText().toString());
    }

    /** loopj 1.4.4 holds the answer's handler only weakly: a garbage collection before the main thread runs must not lose it. */
    @Test
    public void anAnswerStillReachesTheScreenAfterAGarbageCollection() throws Exception {
        ScoreModel row = new ScoreModel();
        row.work_id = ScoreDetailTest.work("Still Life Sketch").id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreDetailActivity.class)
                .putExtra("data", row).putExtra("sourceType", 0);
        // Only create() runs, so the detail is not started or resumed while its request is in
        // flight.
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).create().get();
        Thread.sleep(300); // the answer arrives; the main thread has not run it yet
        // Any object held only weakly can be collected here; the wait below passes only if the
        // answer's handler survived.
        System.gc();
        // The work's name appears only once the answer has been handled on the main thread.
        waitUntil(() -> "Still Life Sketch".equals(((TextView) detail.findViewById(R.id.tv_artist_name)).getText().toString()));
    }

    /** The grid of the score tab's page 0 (ScoreChildFrag), once the pager has made it. */
    private static GridView scoredWorks(MainActivity main) {
        // ScoreFrag is added under its simple class name as its tag.
        Fragment scoreFrag = main.getSupportFragmentManager().findFragmentByTag(ScoreFrag.class.getSimpleName());
        if (scoreFrag == null || scoreFrag.getView() == null) {
            return null;
        }
        ViewPager pager = scoreFrag.getView().findViewById(R.id.pager);
        // getItem(0) is page 0's fragment; its view is null until the pager has created it.
        View page = ((FragPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page == null ? null : ((PullToRefreshGridView) page.findViewById(R.id.gridview)).getRefreshableView();
    }
}
