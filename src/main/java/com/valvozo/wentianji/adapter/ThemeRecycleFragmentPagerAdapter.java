/*
 * Supplies one TianJiThemeItemFragment page per channel string, passing the string as the
 * fragment's "channel" argument. notifyDataSetChanged(true) reattaches this adapter to the pager
 * and restores the current page, which makes the pager rebuild its fragments, while false does
 * only the standard refresh.
 */
package com.valvozo.wentianji.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.valvozo.wentianji.fragment.TianJiThemeItemFragment;

import java.util.List;

public class ThemeRecycleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list, held by reference; getCount and getItem read it live.
     */
    private List<String> mPageList;
    private ViewPager mViewPager;


    public ThemeRecycleFragmentPagerAdapter(FragmentManager fm, List<String> datas, ViewPager viewPager) {
        super(fm);
        mViewPager = viewPager;
        mPageList = datas;
    }

    @Override
    public Fragment getItem(int position) {
        TianJiThemeItemFragment mFragment = TianJiThemeItemFragment.obtain();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("channel", mPageList.get(position));
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return mPageList != null ? mPageList.size() : 0;
    }


    public void notifyDataSetChanged(boolean updatePagerAdapter) {
        if (updatePagerAdapter) {
            // The current page is read before setAdapter so it can be restored afterwards.
            int currentPage = mViewPager.getCurrentItem();
            mViewPager.setAdapter(this);
            mViewPager.setCurrentItem(currentPage);
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates to FragmentStatePagerAdapter, which saves the fragment's state before removing
        // it.
        super.destroyItem(container, position, object);
    }

}
