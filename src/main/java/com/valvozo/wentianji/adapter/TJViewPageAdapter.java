/*
 * Feeds a FragmentPagerAdapter from a list given at construction. getItem returns the fragment at
 * that position, and the list size is the page count, or zero for a null list.
 */
package com.valvozo.wentianji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class TJViewPageAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> mFragments;

	public TJViewPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
