/*
 * Builds one fragment per entry of a channel list shared with the caller, choosing the fragment
 * class from the channel code. It can also force the pager to rebuild every page while keeping the
 * current index.
 */
package com.valvozo.wentianji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.valvozo.wentianji.bean.news.HotNewsChannelResult;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult.HotNewsChannel;
import com.valvozo.wentianji.fragment.FocusNewsFragment;
import com.valvozo.wentianji.fragment.NewsCircleItemFragment;
import com.valvozo.wentianji.fragment.VideoNewsFragment;

import java.util.List;

public class CircleRecycleFragmentPagerAdapter extends
		FragmentStatePagerAdapter {
	
	private List<HotNewsChannel> mPageList;
	private ViewPager mViewPager;

	public CircleRecycleFragmentPagerAdapter(FragmentManager fm, List<HotNewsChannel> list, ViewPager viewPager) {
		super(fm);
		mViewPager = viewPager;
		mPageList = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		HotNewsChannel currChannel = mPageList.get(position);
		// The "jjiao" and "city" codes get a FocusNewsFragment built from the converted channel,
		// "sping" gets a VideoNewsFragment, and any other code gets a NewsCircleItemFragment.
		if( "jjiao".equals(currChannel.getCode()) || "city".equals(currChannel.getCode()) ){
			f = FocusNewsFragment.obtain(HotNewsChannelResult.channelToNewChannel(currChannel));
		}else if( "sping".equals(currChannel.getCode())){
			f = VideoNewsFragment.obtain(currChannel.getCode());
		}else{
			f = NewsCircleItemFragment.obtain(currChannel.getCode());
		}
		return f;
	}

	@Override
	public int getCount() {
		int size;
		// A null list yields zero pages.
		if (mPageList != null) {
			size = mPageList.size();
		} else {
			size = 0;
		}
		return size;
	}
	
	/**
	 * With true, setting this adapter on the pager again makes it drop and re-create its
	 * fragments, and the saved index is then restored; with false only the normal change notice is
	 * sent.
	 */
	public void notifyDataSetChanged(boolean isFoce){
		if(isFoce){
			int index = mViewPager.getCurrentItem();
			  mViewPager.setAdapter(this);
			  mViewPager.setCurrentItem(index);
		}else{
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
