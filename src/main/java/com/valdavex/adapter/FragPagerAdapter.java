/*
 * Serves a fixed array of fragments to a ViewPager, one page per array slot, and a null array
 * gives zero pages.
 */
package com.valdavex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdavex.main.BaseFragment;

/**
 * ViewPager的适配器，页面就是传入的Fragment数组（下标即页码）
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

	private BaseFragment<?>[] fragments;

	public FragPagerAdapter(FragmentManager fm, BaseFragment<?>[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// There is no bounds check, so position must be below getCount(); the same instance is
		// returned every time a page is built.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.length;
	}
}
