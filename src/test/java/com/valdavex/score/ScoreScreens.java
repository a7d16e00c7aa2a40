/*
 * Static helpers that read the score screens under Robolectric. pageList finds a pager page's list
 * once its fragment has a view. dialogText and confirmDialog read and confirm the latest dialog.
 * teachers and score turn teacher rows and digit images back into text and numbers: teachers calls
 * score for each visible score view, and score rebuilds the number from the resource names of up
 * to three digit images.
 */
package com.valdavex.score;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper (not a test): reads what the score screens show. */
final class ScoreScreens {

    private ScoreScreens() {
    }

    /** The list of a pager's page (a fragment with single_list_layout), null until the pager made it. */
    static ListView pageList(ViewPager pager, int page) {
        // getItem(page) gives the adapter's fragment, whose getView is null until the pager has
        // created that page's view; that is why callers poll pageList inside waitUntil.
        View view = ((FragPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : ((PullToRefreshListView) view.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** The text of the ConfirmDialog on screen, "" if none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking isShowing as well means a dialog that was shown and then dismissed also reads
        // as "".
        return dialog == null || !dialog.isShowing() ? ""
                : ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Taps the confirm button of the ConfirmDialog on screen. */
    static void confirmDialog() {
        // Needs a shown dialog: with none, getLatestDialog gives null and this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** Teacher rows (relative_teacher_score_detail) as "name score;" with "-" for a hidden score. */
    static String teachers(ViewGroup rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_teacher_name);
            // Children of the group without a name view are skipped rather than failing the lookup
            // below.
            if (name == null) {
                continue;
            }
            View score = row.findViewById(R.id.normal_score_view);
            out.append(name.getText()).append(' ')
                    .append(score.getVisibility() == View.VISIBLE ? String.valueOf(score(score)) : "-").append(';');
        }
        return out.toString();
    }

    /** The number a NormalScoreView draws with its digit images. */
    static int score(View scoreView) {
        StringBuilder digits = new StringBuilder();
        for (int id : new int[] {R.id.iv_one, R.id.iv_two, R.id.iv_three}) {
            ImageView digit = scoreView.findViewById(id);
            if (digit.getVisibility() == View.VISIBLE) {
                // Each visible digit's drawable records the resource it was created from. Its
                // entry name minus "num_" is the digit, so visible images from num_9 and num_0
                // give "90" and then 90. Hidden images add nothing, so one visible image gives a
                // one-digit number.
                int res = shadowOf(digit.getDrawable()).getCreatedFromResId();
                String name = digit.getResources().getResourceEntryName(res);
                digits.append(name.substring("num_".length()));
            }
        }
        // If no digit image is visible the string is empty and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(digits.toString());
    }
}
