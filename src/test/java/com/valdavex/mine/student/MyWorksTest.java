/*
 * Opens the student's works grid from the centre and checks it against the stub's album. Outside
 * edit mode a tap opens the work's detail. The right button toggles edit mode, where taps open
 * nothing and each item's delete mark asks through a ConfirmDialog. A cancelled dialog keeps the
 * work, while a confirmed one clears the work's inAlbum flag in the stub and drops it from the
 * grid. A delete the stub refuses leaves the grid size unchanged.
 */
package com.valdavex.mine.student;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.module.teacher.ArtistDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backendstub.WorksApi.Work;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works (ArtistActivity from the centre, s/works): a tap opens the work; in edit mode a confirmed delete removes it (s/delete-work). */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @Test
    public void myWorksOpenAndDeleteInEditMode() {
        MainActivity main = centre();
        // Read before the screen loads: its size is the expected item count, and album.get(0) is
        // the first grid item.
        List<Work> album = server().works.albumOf(student());
        main.findViewById(R.id.tv_my_artist).performClick();
        ArtistActivity screen = next(main, ArtistActivity.class);
        // The pull-to-refresh wrapper holds the GridView whose adapter carries the items.
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.gridview)).getRefreshableView();
        // The adapter is null until the first load sets it, so both conditions are checked.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == album.size());

        row(grid, 0).performClick();
        ArtistDetailActivity detail = next(screen, ArtistDetailActivity.class);
        assertEquals(album.get(0).name, text(detail, R.id.tv_artist_name));

        assertEquals(screen.getString(R.string.edit_text), text(screen, R.id.tv_right));
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(screen.getString(R.string.complete_text), text(screen, R.id.tv_right));
        View first = row(grid, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delete).getVisibility());
        first.performClick();                                       // in edit mode a tap opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());

        // cancelled: the work stays; confirmed: it leaves the album
        first.findViewById(R.id.iv_delete).performClick();
        // The first dialog is cancelled; the next tap opens a fresh one for the confirmed path.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        first.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == album.size() - 1);
        // Only the first work leaves: its neighbour stays in the album, and albumOf now returns
        // one fewer.
        assertFalse(album.get(0).inAlbum);
        assertTrue(album.get(1).inAlbum);
        assertEquals(album.size() - 1, server().works.albumOf(student()).size());

        // deleted on another device meanwhile: the server refuses and the work stays on the screen
        album.get(1).inAlbum = false;
        row(grid, 0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> screen.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(album.size() - 1, grid.getAdapter().getCount());
    }
}
