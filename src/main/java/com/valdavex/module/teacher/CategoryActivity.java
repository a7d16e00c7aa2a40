/*
 * Two-page filter screen: page 0 lists schools (SchoolCategoryFrag) and page 1 lists domains
 * (DomainCategoryFrag), with the pages built by ClassPagerAdapter from their classes. Tapping a
 * tab label jumps to its page. Utils.addChangeListener ties the underline indicator to the two
 * labels, and the category label starts selected to match the initial page 0.
 */
package com.valdavex.module.teacher;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdavex.adapter.ClassPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

public class CategoryActivity extends BaseActivity<Object> implements View.OnClickListener {
	private TextView tv_menu_category;
	private TextView tv_menu_domain;
	private ViewPager pager;
	private UnderlinePageIndicator indicator;
	private ClassPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.category_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_menu_domain = (TextView) findViewById(R.id.tv_menu_domain);
		tv_menu_category = (TextView) findViewById(R.id.tv_menu_category);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		tv_menu_category.setOnClickListener(this);
		tv_menu_domain.setOnClickListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		setTitleStrId(R.string.school_filter_title);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The array order fixes the page indexes used in onClick: 0 for category and 1 for domain.
		Class<?>[] clazzes = {SchoolCategoryFrag.class,DomainCategoryFrag.class};
		pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager(), clazzes);
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
		Utils.addChangeListener(indicator, tv_menu_category,tv_menu_domain);
		// Marks the first tab selected by hand, since no page change has fired yet.
		tv_menu_category.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_category:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_menu_domain:
			pager.setCurrentItem(1);
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}
	}
}
