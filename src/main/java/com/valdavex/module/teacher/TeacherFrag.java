/*
 * Fragment page with a search box, a category button and two tabs that move a ViewPager between a
 * recommended-teacher list and an all-teacher list. Views are found in initViewAfterOnCreate, and
 * the child fragments and pager adapter are built in initDataAfterOnCreate. A search from the
 * keyboard action or from the search icon opens TeacherSearchResultActivity with the typed text.
 * The has_start flag, cleared in onResume, keeps repeated keyboard events from launching it twice.
 * callBack forwards load-finished events to the host activity, which onAttach requires to
 * implement the listener.
 */
package com.valdavex.module.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.score.RecomTeacherFrag;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

/**
 * 老师Frag
 */
public class TeacherFrag extends BaseFragment<TeacherModel> implements View.OnClickListener,
        RecomTeacherFrag.OnDataLoadFinishListener {
    private TextView tv_filter; //分类
    private TextView tv_recommend_teacher;//推荐的老师
    private TextView tv_all_teacher; //全部老师
    private ImageView iv_search; //搜索

    private EditText et_search_condition; //搜索框

    private RecomTeacherFrag recomTeacherFrag;
    private TeacherAllFrag teacherAllFrag;
    private FragPagerAdapter adapter;

    /**
     * Arguments for the recommended list; its "data" flag is set to true before it is attached to
     * that fragment.
     */
    private Bundle recommend = new Bundle();

    private ViewPager pager;
    private UnderlinePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the layout id is already set when the base class's
        // onCreate runs.
        setContenLayout(R.layout.frag_teacher_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search_condition = (EditText) contentView.findViewById(R.id.et_search_condition);
        tv_filter = (TextView) contentView.findViewById(R.id.tv_filter);

        tv_recommend_teacher = (TextView) contentView.findViewById(R.id.tv_recommend_teacher);
        tv_all_teacher = (TextView) contentView.findViewById(R.id.tv_all_teacher);
        iv_search = (ImageView) contentView.findViewById(R.id.iv_search);

        pager = (ViewPager) contentView.findViewById(R.id.pager);
        indicator = (UnderlinePageIndicator) contentView.findViewById(R.id.indicator);

        tv_recommend_teacher.setOnClickListener(this);
        tv_all_teacher.setOnClickListener(this);
        tv_filter.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        et_search_condition.setOnEditorActionListener(actionListener);
    }

    @Override
    public void initDataAfterOnCreate() {
        recomTeacherFrag = new RecomTeacherFrag();
        teacherAllFrag = new TeacherAllFrag();
        // Arguments have to be set before the fragment is attached, so this happens before the
        // adapter hands it to the pager.
        recommend.putBoolean("data", true);
        recomTeacherFrag.setArguments(recommend);

        // The page order fixes the indexes used in onClick: 0 is the recommended list and 1 is the
        // full list.
        adapter = new FragPagerAdapter(getChildFragmentManager(), new BaseFragment[]{recomTeacherFrag, teacherAllFrag});
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Labels and fragments are passed in the same order as the pages.
        Utils.addChangeListener(indicator, tv_recommend_teacher, tv_all_teacher, recomTeacherFrag, teacherAllFrag);
        // The recommended label starts selected, matching page 0, which the pager shows first.
        tv_recommend_teacher.setSelected(true);
        recomTeacherFrag.setFirst_page(true);
    }


    /**
     * Guards the keyboard search. It is set when a search starts and cleared on empty text or in
     * onResume, so repeated search or Enter events open the result page only once until the user
     * comes back.
     */
    private boolean has_start = false;

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the IME search action or an Enter key; event can be null for IME actions,
            // hence the null check. Any other action shows the empty-text message and returns
            // false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // While a search is already under way the event is not consumed.
                if (has_start) {
                    return false;
                }
                has_start = true;
                String searchText = et_search_condition.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    toShow(R.string.search_text_is_empty);
                    // Reset so the user can try again after typing some text.
                    has_start = false;
                } else {
                    intent = new Intent(mContext, TeacherSearchResultActivity.class);
                    intent.putExtra("searchText", searchText);
                    Utils.toLeftAnim(mContext, intent, false);
                    // Returning true consumes the event; has_start stays set until onResume.
                    return true;
                }
            } else {
                toShow(R.string.search_text_is_empty);
            }

            return false;
        }
    };

    @Override
    public void onResume() {
        // Clears the guard when the user returns from the result page, so keyboard search works
        // again.
        has_start = false;
        super.onResume();
    }

    @Override
    public void refreshFragData() {
    }


    private RecomTeacherFrag.OnDataLoadFinishListener dataLoadFinishListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at once if the host activity does not implement the listener, and the
            // rethrown exception names the activity.
            dataLoadFinishListener = (RecomTeacherFrag.OnDataLoadFinishListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnDataLoadFinishListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter:
                intent = new Intent(mContext, CategoryActivity.class);
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.iv_search: //搜索框
                // The icon path does not check has_start; it only resets the flag when the text is
                // empty.
                String searchText = et_search_condition.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    toShow(R.string.search_text_is_empty);
                    has_start = false;
                } else {
                    intent = new Intent(mContext, TeacherSearchResultActivity.class);
                    intent.putExtra("searchText", searchText);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            case R.id.tv_recommend_teacher: //推荐老师
                // Tab indexes match the page order given to FragPagerAdapter.
                pager.setCurrentItem(0);
                break;
            case R.id.tv_all_teacher://全部老师
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void callBack() {
        // Uses the activity listener captured in onAttach.
        dataLoadFinishListener.callBack();
    }
}
