/*
 * Drives the favourite-works screen against the stub's collections map, keyed by student id and
 * mapping each work id to its collect time. Rows are expected newest time first. The right title
 * button toggles edit mode, which shows each row's delete mark. A delete removes the row only
 * after the stub drops the entry; a refused one shows the operation error and keeps the row. The
 * test holds its own reference to the map, so clearing or refilling it between taps changes what
 * the stub answers.
 */
package com.valdavex.mine.student;

import android.view.View;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.MineStudentFavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;

import backendstub.WorksApi.Work;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The favourite works (s/collect-works); in edit mode a tap on a row's delete mark removes it (s/remove-collect). */
@RunWith(RobolectricTestRunner.class)
public class MineStudentFavoriteTest {

    @Test
    public void favouritesAreListedAndDeletedInEditMode() {
        loginStudent();
        List<Work> works = server().works.albumOf(student());
        LinkedHashMap<String, Long> collected = new LinkedHashMap<>();
        // Times 1000 and 2000 make works[1] the newer one, so it is row 0.
        collected.put(works.get(0).id, 1000L);
        collected.put(works.get(1).id, 2000L);                    // the newest first
        server().works.collections.put(student().id, collected);
        MainActivity main = centre();
        assertEquals("2", text(main.findViewById(R.id.tv_collections), R.id.tv_msg_count));
        main.findViewById(R.id.tv_collections).performClick();
        MineStudentFavoriteActivity screen = next(main, MineStudentFavoriteActivity.class);
        View content = screen.getWindow().getDecorView();
        waitRows(content, R.id.refresh_list, 2);
        assertEquals(screen.getString(R.string.studcent_favorite_args, 2), text(screen, R.id.tv_summary));
        assertEquals(works.get(1).name, text(row(content, R.id.refresh_list, 0), R.id.tv_artist_name));
        assertEquals(View.GONE, row(content, R.id.refresh_list, 0).findViewById(R.id.iv_delete).getVisibility());

        // Outside edit mode the button reads edit and the delete marks are hidden; one tap
        // switches the label to complete.
        assertEquals(screen.getString(R.string.edit_text), text(screen, R.id.tv_right));
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(screen.getString(R.string.complete_text), text(screen, R.id.tv_right));
        row(content, R.id.refresh_list, 0).findViewById(R.id.iv_delete).performClick();
        waitRows(content, R.id.refresh_list, 1);
        assertEquals(works.get(0).name, text(row(content, R.id.refresh_list, 0), R.id.tv_artist_name));
        assertEquals(screen.getString(R.string.studcent_favorite_args, 1), text(screen, R.id.tv_summary));
        assertFalse(collected.containsKey(works.get(1).id));

        // removed on another device meanwhile: the server refuses and the row stays
        collected.clear();
        // The map is empty, so the stub has nothing to remove and refuses, and the row count stays
        // at 1.
        row(content, R.id.refresh_list, 0).findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> screen.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(content, R.id.refresh_list));

        // Putting the entry back lets the last delete succeed. With no rows left, both the summary
        // and the edit button are hidden.
        collected.put(works.get(0).id, 1000L);
        row(content, R.id.refresh_list, 0).findViewById(R.id.iv_delete).performClick();
        waitRows(content, R.id.refresh_list, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_summary).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_right).getVisibility());
        assertEquals(0, collected.size());
    }

    @Test
    public void twoQuickDeletesEachRemoveTheirOwnRow() {
        loginStudent();
        List<Work> works = server().works.albumOf(student());
        LinkedHashMap<String, Long> collected = new LinkedHashMap<>();
        // Times 1000, 2000 and 3000 put works[2] at row 0 and works[1] at row 1, so the two
        // deletes must leave only works[0].
        for (int i = 0; i < 3; i++) collected.put(works.get(i).id, 1000L * (i + 1));
        server().works.collections.put(student().id, collected);
        MineStudentFavoriteActivity screen = open(MineStudentFavoriteActivity.class, null);
        View content = screen.getWindow().getDecorView();
        waitRows(content, R.id.refresh_list, 3);
        screen.findViewById(R.id.tv_right).performClick();
        // the second tap comes before the first delete has answered
        row(content, R.id.refresh_list, 0).findViewById(R.id.iv_delete).performClick();
        // Row 1 is found while row 0 is still shown, so it is works[1]. If this delete landed on a
        // shifted row, works[0] would go instead and the final name check would fail.
        row(content, R.id.refresh_list, 1).findViewById(R.id.iv_delete).performClick();
        // Waits for both the stub and the list, since each delete answers on its own.
        waitUntil(() -> collected.size() == 1 && count(content, R.id.refresh_list) == 1);
        assertEquals(works.get(0).name, text(row(content, R.id.refresh_list, 0), R.id.tv_artist_name));
        assertEquals(screen.getString(R.string.studcent_favorite_args, 1), text(screen, R.id.tv_summary));
    }
}
