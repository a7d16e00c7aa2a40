/*
 * Shows a student's scores on two swipeable pages: one for scored items and one for unscored
 * items. Each page is a StuScoreFragment, told which kind it is by an int argument stored under
 * "data". The data setup builds both fragments, hands them in order to a pager adapter, and links
 * the underline indicator to the pager. The two header labels switch pages on click.
 * initViewAfterOnCreate must run before initDataAfterOnCreate, because the data setup uses the
 * pager, indicator and labels looked up there.
 */
package com.valdavex.module.mine.student;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

public class MineStuScoreActivity extends BaseActivity<Object> implements View.OnClickListener {
    private TextView tv_has_score;
    private TextView tv_no_score;
    private ViewPager pager;
    private StuScoreFragment mineStuScoreFrag;
    private StuScoreFragment mineStuUnScoreFrag;
    private FragPagerAdapter adapter;
    /**
     * Each fragment gets its own Bundle as its arguments, so the two "data" values never overwrite
     * each other.
     */
    private Bundle hasScoreBundle = new Bundle();
    private Bundle unScoreBundle = new Bundle();
    private UnderlinePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_student_score);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_has_score = (TextView) findViewById(R.id.tv_has_score);
        tv_no_score = (TextView) findViewById(R.id.tv_no_score);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        tv_has_score.setOnClickListener(this);
        tv_no_score.setOnClickListener(this);
        setTitleStrId(R.string.item_score);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // 已经评分的
        mineStuScoreFrag = new StuScoreFragment();
        hasScoreBundle.putInt("data", ScoreSourceType.STU_HAS_SCORE.getValue());
        mineStuScoreFrag.setArguments(hasScoreBundle);
        // 未评分的
        mineStuUnScoreFrag = new StuScoreFragment();
        unScoreBundle.putInt("data", ScoreSourceType.STU_UN_SCORE.getValue());
        mineStuUnScoreFrag.setArguments(unScoreBundle);

        // The array order fixes the page indices: the scored fragment is page 0 and the unscored
        // one is page 1, which onClick relies on.
        adapter = new FragPagerAdapter(getSupportFragmentManager(),
                new BaseFragment[]{mineStuScoreFrag, mineStuUnScoreFrag});
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        Utils.addChangeListener(indicator, tv_has_score, tv_no_score, mineStuScoreFrag, mineStuUnScoreFrag);
        // Marks the first label selected to match page 0, the page the pager shows first.
        tv_has_score.setSelected(true);
        mineStuScoreFrag.setFirst_page(true);

    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_has_score:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_no_score:
                pager.setCurrentItem(1);
                break;
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
        }

    }
}
