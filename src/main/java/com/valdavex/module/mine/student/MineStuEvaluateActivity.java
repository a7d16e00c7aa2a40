/*
 * Shows a student's evaluations as three swipeable pages, one per EvaluateSourceType, which can be
 * chosen by swiping or by tapping a matching title. The same fragment class is built three times,
 * each with its own arguments. currentFragment tracks the visible page so that activity results
 * reach it. Views must exist before initDataAfterOnCreate, because it wires the pager and
 * indicator to them.
 */
package com.valdavex.module.mine.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.interfaces.FragmentInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

/**
 * 我的评价界面
 *
 */
public class MineStuEvaluateActivity extends BaseActivity<Object> implements
		View.OnClickListener {
	private TextView tv_has_evaluate, tv_un_evaluate, tv_un_pay_evaluate;
	private ViewPager pager;
	private FragPagerAdapter adapter;
	private UnderlinePageIndicator indicator;//标题
	private MineStuEvaluateFragment mineStuEvaluatedFrag, mineStuUnEvaluateFrag,
			mineStuUnPayEvaluateFrag;
	private BaseFragment<?> currentFragment;
    private Bundle hasEvaluateBundle = new Bundle(),unEvaluateBundle = new Bundle(),unpayEvaluateBundle = new Bundle();
	/**
	 * Takes a 1-based position, 1 to 3 for the first to third page, unlike the pager's 0-based
	 * indices. Any other value leaves currentFragment unchanged.
	 */
	private FragmentInterface fragmentInterface= new FragmentInterface() {
		
		@Override
		public void operation(int position) {
			switch (position) {
			case 1:
				currentFragment = mineStuEvaluatedFrag;
				break;
			case 2:
				currentFragment = mineStuUnEvaluateFrag;
				break;
			case 3:
				currentFragment = mineStuUnPayEvaluateFrag;
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made during the base
		// onCreate already finds these views.
		setContentView(R.layout.mine_student_evaluate);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_has_evaluate = (TextView) findViewById(R.id.tv_has_evaluate);
		tv_un_evaluate = (TextView) findViewById(R.id.tv_un_evaluate);
		tv_un_pay_evaluate = (TextView) findViewById(R.id.tv_un_pay_evaluate);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		tv_has_evaluate.setOnClickListener(this);
		tv_un_evaluate.setOnClickListener(this);
		tv_un_pay_evaluate.setOnClickListener(this);
		setTitleStrId(R.string.item_evaluate);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}
	@Override
	public void initDataAfterOnCreate() {
    	
    	mineStuEvaluatedFrag = new MineStuEvaluateFragment();
    	// Each fragment has its own Bundle under the same key "data". Sharing one Bundle would
    	// leave all three pages with the last type written.
    	hasEvaluateBundle.putInt("data", EvaluateSourceType.STU_HAS_EVALUATE.getValue());
    	mineStuEvaluatedFrag.setArguments(hasEvaluateBundle);
    	
    	mineStuUnEvaluateFrag = new MineStuEvaluateFragment();
    	unEvaluateBundle.putInt("data", EvaluateSourceType.STU_UN_EVALUATE.getValue());
    	mineStuUnEvaluateFrag.setArguments(unEvaluateBundle);
    	
    	mineStuUnPayEvaluateFrag = new MineStuEvaluateFragment();
    	unpayEvaluateBundle.putInt("data", EvaluateSourceType.STU_UN_PAY.getValue());
    	mineStuUnPayEvaluateFrag.setArguments(unpayEvaluateBundle);
    	
		
    	// Defaults to the first page, matching the pager's starting item 0, until the indicator
    	// listener reports a change.
    	currentFragment = mineStuEvaluatedFrag;
		adapter = new FragPagerAdapter(getSupportFragmentManager(), new BaseFragment<?>[] { mineStuEvaluatedFrag, mineStuUnEvaluateFrag, mineStuUnPayEvaluateFrag });
		pager.setAdapter(adapter);
		// With three pages the farthest page is two steps away, so a limit of 3 keeps every page
		// alive when switching.
		pager.setOffscreenPageLimit(3);
		indicator.setViewPager(pager);
		//点击标题改变
		Utils.addChangeListenerWithInterface(indicator, tv_has_evaluate, tv_un_evaluate, tv_un_pay_evaluate, mineStuEvaluatedFrag, mineStuUnEvaluateFrag, mineStuUnPayEvaluateFrag, fragmentInterface);
		// Marks the first title as selected at start, since no page change has fired yet.
		tv_has_evaluate.setSelected(true);
        mineStuEvaluatedFrag.setFirst_page(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the page last set in currentFragment. It is null until
		// initDataAfterOnCreate has run.
		currentFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each title maps to its 0-based pager index. The pager change then updates the indicator
		// and currentFragment.
		case R.id.tv_has_evaluate:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_un_evaluate:
			pager.setCurrentItem(1);
			break;
		case R.id.tv_un_pay_evaluate:
			pager.setCurrentItem(2);
			break;
		case R.id.iv_left://返回动画
		    Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}
}
