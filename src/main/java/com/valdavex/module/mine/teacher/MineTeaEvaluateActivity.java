/*
 * Shows a teacher's evaluations in two swipeable pages, pending and evaluated, each a
 * MineTeaEvaluateFragment told which list it is by a boolean "data" argument (false for pending,
 * true for evaluated). The pager, underline indicator and the two tab labels are linked through
 * Utils.addChangeListener, and tapping a label jumps the pager to that label's page.
 * initDataAfterOnCreate relies on the views that initViewAfterOnCreate finds.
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
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

public class MineTeaEvaluateActivity extends BaseActivity<Object> implements View.OnClickListener
{
	private TextView			tv_un_evaluate;

	private TextView			tv_has_evaluate;

	private ViewPager			pager;

	private UnderlinePageIndicator	indicator;

	private FragPagerAdapter		adapter;

	private MineTeaEvaluateFragment	mineTeaUnEvaluateFrag;

	private MineTeaEvaluateFragment	mineTeaEvaluatedFrag;

	private Bundle				unEvaluateBundle	= new Bundle();

	private Bundle				hasEvaluateBundle	= new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate so the views exist when the base class's
		// creation step runs.
		setContentView(R.layout.mine_tea_evaluate);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate()
	{
		tv_un_evaluate = (TextView) findViewById(R.id.tv_un_evaluate);
		tv_has_evaluate = (TextView) findViewById(R.id.tv_has_evaluate);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		tv_has_evaluate.setOnClickListener(this);
		tv_un_evaluate.setOnClickListener(this);

		setTitleStrId(R.string.item_evaluate);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate()
	{
		mineTeaUnEvaluateFrag = new MineTeaEvaluateFragment();
		// Each fragment gets its own Bundle; this boolean is the only thing that distinguishes the
		// two otherwise identical fragments.
		unEvaluateBundle.putBoolean("data", false);
		mineTeaUnEvaluateFrag.setArguments(unEvaluateBundle);

		mineTeaEvaluatedFrag = new MineTeaEvaluateFragment();
		hasEvaluateBundle.putBoolean("data", true);
		mineTeaEvaluatedFrag.setArguments(hasEvaluateBundle);

		// Array order fixes the page indices, 0 for pending and 1 for evaluated, which the
		// setCurrentItem values in onClick depend on.
		adapter = new FragPagerAdapter(getSupportFragmentManager(), new BaseFragment[] { mineTeaUnEvaluateFrag,
				mineTeaEvaluatedFrag });
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

		Utils.addChangeListener(indicator, tv_un_evaluate, tv_has_evaluate, mineTeaUnEvaluateFrag, mineTeaEvaluatedFrag);

		// Page 0 is the first one shown, so its label and fragment are marked as the starting ones
		// here.
		tv_un_evaluate.setSelected(true);
		mineTeaUnEvaluateFrag.setFirst_page(true);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_un_evaluate:
				pager.setCurrentItem(0);
				break;
			case R.id.tv_has_evaluate:
				pager.setCurrentItem(1);
				break;
			case R.id.iv_left:
				// After leaving through Utils.toRightAnim, control falls into default, which does
				// nothing further.
				Utils.toRightAnim(mContext);
			default:
				break;
		}
	}

}
