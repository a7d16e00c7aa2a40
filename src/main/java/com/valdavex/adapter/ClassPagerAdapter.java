/*
 * Builds each ViewPager page by reflectively creating a Fragment from the class at that index, so
 * the page count always equals the array length.
 */
package com.valdavex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that instantiates one fragment per given class
 */
public class ClassPagerAdapter extends FragmentPagerAdapter {

	private Class<?>[] clazz = null;

	public ClassPagerAdapter(FragmentManager fm, Class<?>[] clazz) {
		super(fm);
		this.clazz = clazz;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		try {
			// newInstance needs an accessible no-argument constructor. If creation or the cast
			// fails, the stack trace is printed and null is returned for that page.
			fragment = (Fragment) clazz[position].newInstance();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return clazz.length;
	}

}
