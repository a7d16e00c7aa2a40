/*
 * Shows the first-run guide as a swipeable ViewPager whose pages come from a GuidePagerAdapter
 * built with the activity context.
 */
package com.valdavex.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valdavex.adapter.GuidePagerAdapter;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;

public class GuideActivity extends BaseActivity<Object>{		 
    private ViewPager pager;   
    private GuidePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout is already in place for any
		// view lookups made while the base class's onCreate runs.
		setContentView(R.layout.guide_layout);		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The pager must already have been found in initViewAfterOnCreate, or setAdapter is called
		// on null.
		adapter = new GuidePagerAdapter(mContext);
		pager.setAdapter(adapter);
	}
	
	

}
