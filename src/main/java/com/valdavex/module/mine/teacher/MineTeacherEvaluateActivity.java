/*
 * Shows a teacher's evaluation screen as two swipeable MineStuEvaluateFragment pages, with
 * evaluated at index 0 and not yet evaluated at index 1; each learns its list type from a boolean
 * under the "data" argument key. The two tab labels jump the shared ViewPager to their page, and
 * Utils.addChangeListener receives the indicator and both labels. initDataAfterOnCreate relies on
 * the pager, indicator and labels looked up in initViewAfterOnCreate, so the view step must run
 * first.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.student.MineStuEvaluateFragment;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

/** 老师个人中心 评价 */
public class MineTeacherEvaluateActivity extends BaseActivity<Object> implements View.OnClickListener {

	private TextView tv_has_evaluate;
	private TextView tv_un_evaluate;

	private ViewPager pager;
	private UnderlinePageIndicator indicator;
	private FragPagerAdapter adapter;
	private MineStuEvaluateFragment mineStuEvaluatedFrag;
	private MineStuEvaluateFragment mineStuUnEvaluateFrag;
	/**
	 * Each bundle holds one boolean under "data": true for the evaluated list, false for the
	 * unevaluated one.
	 */
	private Bundle hasEvaluateBundle = new Bundle();
	private Bundle unEvaluateBundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_tea_evaluate);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		tv_has_evaluate = (TextView) findViewById(R.id.tv_has_evaluate);
		tv_un_evaluate = (TextView) findViewById(R.id.tv_un_evaluate);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		tv_has_evaluate.setOnClickListener(this);
		tv_un_evaluate.setOnClickListener(this);

		setTitleStrId(R.string.item_evaluate);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		mineStuEvaluatedFrag = new MineStuEvaluateFragment();
		hasEvaluateBundle.putBoolean("data", true);
		mineStuEvaluatedFrag.setArguments(hasEvaluateBundle);

		mineStuUnEvaluateFrag = new MineStuEvaluateFragment();
		unEvaluateBundle.putBoolean("data", false);
		mineStuUnEvaluateFrag.setArguments(unEvaluateBundle);

		// Array order fixes the page indices used in onClick: evaluated is 0 and unevaluated is 1.
		adapter = new FragPagerAdapter(getSupportFragmentManager(), new BaseFragment[] { mineStuEvaluatedFrag, mineStuUnEvaluateFrag });
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		Utils.addChangeListener(indicator, tv_has_evaluate, tv_un_evaluate);
		// Page 0 is shown at start, so its label is marked selected by hand.
		tv_has_evaluate.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_has_evaluate:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_un_evaluate:
			pager.setCurrentItem(1);
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

}
