/*
 * Builds a two-page tab screen whose pager holds a score list (page 0) and a teacher
 * recommendation list (page 1), with two tab labels that switch pages. initViewAfterOnCreate looks
 * up the views and registers a role-change receiver. initDataAfterOnCreate then needs those views
 * to set up the child fragments, adapter and indicator. A "to score" button is hidden for
 * teachers, both at setup and whenever the role-change broadcast arrives. Tapping it sends
 * visitors to login, stops users whose total score is below 100 with an alert, and otherwise opens
 * teacher selection.
 */
package com.valdavex.module.score;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.LoginActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.teacher.SelectTeacherActivity;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

/**
 * 积分
 */
public class ScoreFrag extends BaseFragment<EvaluateModel> implements View.OnClickListener {

    /**
     * Page 0 of the pager, and the only child that refreshFragData forwards to.
     */
    private ScoreChildFrag scoreChildFrag;
    private RecomTeacherFrag recomTeacherFrag;
    private TextView tv_score;
    private TextView tv_recommend;
    private TextView tv_to_score;

    private UnderlinePageIndicator indicator;
    private ViewPager viewPager;
    private Bundle scoreBundle;
    private Bundle recmommendBundle;
    private FragPagerAdapter pagerAdapter;

    /**
     * Applies the same teacher/non-teacher rule as initDataAfterOnCreate, so the button follows a
     * role switch without the screen being rebuilt.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED.equals(intent.getAction())) {
                if (global.getRoleType() == RoleType.TEACHER) {
                    tv_to_score.setVisibility(View.GONE);
                } else {
                    tv_to_score.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContenLayout(R.layout.frag_score_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // Registered here and paired with the unregister in onDestroy.
        mContext.registerReceiver(receiver, new IntentFilter(Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED));
        tv_score = (TextView) contentView.findViewById(R.id.tv_score);
        tv_recommend = (TextView) contentView.findViewById(R.id.tv_recommend);
        indicator = (UnderlinePageIndicator) contentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);

        tv_to_score = (TextView) contentView.findViewById(R.id.tv_to_score);

        tv_to_score.setOnClickListener(this);
        tv_score.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        if (global.getRoleType() == RoleType.TEACHER) {
            tv_to_score.setVisibility(View.GONE);
        } else {
            tv_to_score.setVisibility(View.VISIBLE);
        }
        // The "data" flag is the only difference between the two argument bundles: true for the
        // score page, false for the recommendation page.
        scoreBundle = new Bundle();
        scoreBundle.putBoolean("data", true);

        scoreChildFrag = new ScoreChildFrag();
        scoreChildFrag.setArguments(scoreBundle);

        recmommendBundle = new Bundle();
        recmommendBundle.putBoolean("data", false);

        recomTeacherFrag = new RecomTeacherFrag();
        recomTeacherFrag.setArguments(recmommendBundle);

        // Array order fixes page indices: score is 0 and recommend is 1, matching the
        // setCurrentItem calls in onClick.
        pagerAdapter = new FragPagerAdapter(getChildFragmentManager(), new BaseFragment[] { scoreChildFrag,
                recomTeacherFrag });

        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        Utils.addChangeListener(indicator, tv_score, tv_recommend, scoreChildFrag, recomTeacherFrag);
        // Marks the score tab as selected at the start, since the pager opens on page 0.
        tv_score.setSelected(true);

    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_score:
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_to_score:
            // Set before the login and score checks, so the list type is stored even when the user
            // is sent to login or shown the alert.
            global.setEvaluateListType(EvaluateListType.FOR_SCORE);
            
            //未登录
            if (global.getRoleType() == RoleType.VISITOR) {
                intent = new Intent(mContext, LoginActivity.class);
                Utils.toLeftAnim(mContext, intent, false);
                return;
            } 
            //已登录
            if(global.getToatalScore() < 100){
                Utils.showAlertForScoring(mContext, 100);
                return;
            }
            intent = new Intent(mContext, SelectTeacherActivity.class);
            Utils.toLeftAnim(mContext, intent, false);
            
            break;
        case R.id.tv_recommend:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }

    }

    @Override
    public void refreshFragData() {
        // Only the score page is refreshed; the recommendation page is left as it is.
        scoreChildFrag.refreshFragData();
    }

}
