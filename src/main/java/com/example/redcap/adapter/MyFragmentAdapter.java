/*
 * Backs a ViewPager with a caller-supplied list of fragments, one page per entry in list order,
 * with the page count taken from the list size.
 */
package com.example.redcap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的适配器，页面就是传入的这些Fragment。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Kept by reference, not copied, so the caller's list is the one the pager reads.
	 */
	private ArrayList<Fragment> fragments;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the exact instance stored at that index; position must be below getCount().
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
