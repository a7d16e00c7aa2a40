/*
 * Walks teacher2 through the evaluation lists: first the pending page of the pager, then the done
 * page after its tab is tapped. Each time it opens the first row's detail from the intent the list
 * recorded. Expected names come from the stub's review list, status 0 for pending and 3 for done.
 * The sourceType extra in that intent decides which button and label the detail screen shows.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.mine.teacher.MineTeaEvaluateActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import backendstub.BackendServer.User;
import backendstub.WorksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.count;
import static com.valdavex.mine.teacher.TeacherScreens.page;
import static com.valdavex.mine.teacher.TeacherScreens.row;
import static com.valdavex.mine.teacher.TeacherScreens.rows;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's evaluations, pending and done (a/works); a tap opens the detail (5 pending, 4 done via a/work-detail). */
@RunWith(RobolectricTestRunner.class)
public class TeacherEvaluationsTest {

    @Test
    public void pendingAndDoneListsOpenTheirDetails() {
        User teacher = server().user("teacher2");   // seed: one evaluation to do, one done
        // Both stay empty until a matching review is found; if several match, the last one is
        // kept.
        String pending = "", done = "";
        for (WorksApi.Review r : server().works.reviews) {
            if (r.teacherId.equals(teacher.id) && r.status == 0) pending = server().works.works.get(r.workId).name;
            if (r.teacherId.equals(teacher.id) && r.status == 3) done = server().works.works.get(r.workId).name;
        }
        login("teacher2", "123456");
        Activity screen = Robolectric.buildActivity(MineTeaEvaluateActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        PullToRefreshListView todo = page(pager, 0);
        // The list fills asynchronously and count() reads its adapter, so this waits for the first
        // reply.
        waitUntil(() -> count(todo) > 0);
        // rows() ends each row with a semicolon, so a single pending work reads as "name;".
        assertEquals(pending + ";", rows(todo, R.id.tv_artist_name));

        row(todo, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // This extra marks the detail as opened from the pending list; the refuse button and the
        // to_evaluate label checked below depend on it.
        assertEquals(EvaluateSourceType.TEA_UN_EVALUATE.getValue(), open.getIntExtra("sourceType", 0));
        Activity detail = Robolectric.buildActivity(EvaluateDetailActivity.class, open).setup().get();
        assertEquals(pending, text(detail, R.id.tv_artist_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_refuse_evaluate).getVisibility());
        assertEquals(detail.getString(R.string.to_evaluate), text(detail, R.id.tv_ask_for_comment));

        // Tapping the tab switches the pager to page 1, whose fragment loads the done list.
        screen.findViewById(R.id.tv_has_evaluate).performClick();
        PullToRefreshListView finished = page(pager, 1);
        waitUntil(() -> count(finished) > 0);
        assertEquals(done + ";", rows(finished, R.id.tv_artist_name));
        assertEquals(true, screen.findViewById(R.id.tv_has_evaluate).isSelected());

        row(finished, 0).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvaluateSourceType.TEA_HAS_EVALUATE.getValue(), open.getIntExtra("sourceType", 0));
        Activity doneDetail = Robolectric.buildActivity(EvaluateDetailActivity.class, open).setup().get();
        String name = done;
        // The done detail fetches its work (a/work-detail), so the test waits for the name; done
        // is reassigned in the loop and cannot be captured by the lambda, hence the copy into
        // name.
        waitUntil(() -> name.equals(text(doneDetail, R.id.tv_artist_description)));
        assertEquals(doneDetail.getString(R.string.comment_text), text(doneDetail, R.id.tv_ask_for_comment));
    }
}
