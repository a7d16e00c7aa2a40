/*
 * Opens the student's scores screen from the centre and checks both pager pages against the stub's
 * score orders, split by status 1 into scored and unscored. Scored rows are expected newest first
 * by scoredTime, each with its score view shown; unscored rows hide that view. Tapping a row must
 * start the score detail with a sourceType extra that tells which page it came from. For a scored
 * row, the score must also travel inside the serialized model.
 */
package com.valdavex.mine.student;

import android.content.Intent;
import android.view.View;

import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.MineStuScoreActivity;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.module.score.modes.ScoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backendstub.WorksApi.ScoreOrder;

import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My scores, the scored and the unscored works (s/score), each row opening its score detail. */
@RunWith(RobolectricTestRunner.class)
public class MineStuScoreTest {

    @Test
    public void scoredAndUnscoredWorksOpenTheirScoreDetail() {
        MainActivity main = centre();
        main.findViewById(R.id.tv_my_scores).performClick();
        MineStuScoreActivity screen = next(main, MineStuScoreActivity.class);
        List<ScoreOrder> scored = new ArrayList<>(), unscored = new ArrayList<>();
        // Only status 1 counts as scored; every other value goes to the unscored list.
        for (ScoreOrder s : server().works.scoresOf(student())) (s.status == 1 ? scored : unscored).add(s);
        // The reversed comparator puts the newest scoredTime first, matching row 0. The unscored
        // list keeps the stub's order, so its row 0 is the stub's first entry.
        scored.sort(Comparator.comparingLong((ScoreOrder s) -> s.scoredTime).reversed());

        waitRows(page(screen, R.id.pager, 0), R.id.refresh_list, scored.size());
        View newest = row(page(screen, R.id.pager, 0), R.id.refresh_list, 0);
        String name = server().works.work(scored.get(0).workId).name;
        assertEquals(name, text(newest, R.id.tv_artist_name));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.normal_score_view).getVisibility());
        newest.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // With -1 as the default, a missing extra fails the check instead of passing by matching a
        // zero value.
        assertEquals(ScoreSourceType.STU_HAS_SCORE.getValue(), detail.getIntExtra("sourceType", -1));
        assertEquals(scored.get(0).score, ((ScoreModel) detail.getSerializableExtra("data")).score_value);

        screen.findViewById(R.id.tv_no_score).performClick();
        waitRows(page(screen, R.id.pager, 1), R.id.refresh_list, unscored.size());
        View waiting = row(page(screen, R.id.pager, 1), R.id.refresh_list, 0);
        assertEquals(server().works.work(unscored.get(0).workId).name, text(waiting, R.id.tv_artist_name));
        assertEquals(View.GONE, waiting.findViewById(R.id.normal_score_view).getVisibility());
        waiting.performClick();
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScoreSourceType.STU_UN_SCORE.getValue(), detail.getIntExtra("sourceType", -1));
    }
}
