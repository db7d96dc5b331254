/*
 * Builds one NewsFragment per strategy into a ViewPager and keeps the pager's page, currIndex and
 * the strategy name in tvKey in step. initial must be called first, since it fills strategies and
 * fragments; refresh, sharing and intent forwarding then act on the fragment at currIndex. The
 * visibility of the previous and next arrows is pushed to the hosting NewsActivity, both at setup
 * and whenever the selected page changes.
 */
package com.valvozo.wentianji.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valvozo.wentianji.strategy.Strategy;
import com.valvozo.wentianji.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 是添加新闻fragment的主要工具类，主要用来加载新闻fragment
 */
public class NewsFragmentsTool {

	public static final String TAG = "NewsFragmentsTool";

	// 上下文的activity
	private FragmentActivity activity;

	// 展示当前策略名称的textView
	private TextView tvKey;

	private ViewPager vpNews;

	// 当前显示的界面
	private int currIndex = 0;

	/**
	 * Kept in the same order as strategies, so one index selects both a fragment and its strategy.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private List<Strategy> strategies;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文activity
	 * @param tvKey
	 *            展示策略名称的textView
	 * @param vpNews
	 *            新闻的viewPager
	 */

	public NewsFragmentsTool(FragmentActivity activity, TextView tvKey,
			ViewPager vpNews) {
		this.activity = activity;
		this.tvKey = tvKey;
		this.vpNews = vpNews;
	}

	/**
	 * 初始化newsFragment，包括viewPager中的fragments等
	 * 
	 * @param strategies
	 *            当前登录用户选择的所有查看的策略
	 * @param index
	 *            初始显示的策略位置
	 */

	public void initial(List<Strategy> strategies, int index) {
		
		// strategies must be non-empty and index within range, since strategies.get(index) runs
		// without a check.
		this.strategies = strategies;
		
		List<String> keys = new ArrayList<String>();
		
		for (int i = 0; i < strategies.size(); i++) {
			fragments.add(new NewsFragment(strategies.get(i)));
			keys.add(strategies.get(i).getStrategyName());
		}
		
		vpNews.setAdapter(new NewsFragmentPagerAdapter(activity
				.getSupportFragmentManager(), fragments));
		// The page listener is registered only after this first setCurrentItem, so arrow state at
		// startup comes from initialPreviousAndNextMark instead of onPageSelected.
		vpNews.setCurrentItem(index);
		tvKey.setText(strategies.get(index).getStrategyName());
		currIndex = index;
		//设置viewPager的切换监听
		vpNews.setOnPageChangeListener(new MyOnPageChangeListener());
		initialPreviousAndNextMark();
	}
	
	
	
	private void initialPreviousAndNextMark(){
		// Only hides arrows: both with one strategy, the previous one at index 0, the next one at
		// the last index; arrows that should show keep whatever state the activity had.
		if (strategies.size() == 1) {
			Logger.e(TAG, "size==1");
			showNextMark(false);
			showPreviousMark(false);
		} else {
			if (currIndex == 0) {
				showPreviousMark(false);
			} else if (currIndex == strategies.size() - 1) {
				showNextMark(false);
			}
		}
	}

	/**
	 * 刷新当前的新闻界面
	 */
	public void refresh(){
		((NewsFragment)fragments.get(currIndex)).refresh();
	}
	
	/**
	 * 跳转到指定位置的策略
	 * 
	 * @param index
	 *            需要跳转的策略
	 */
	
	public void changeTo(int index) {
		setIndex(index);
	}

	/**
	 * 手动跳转到下一个策略
	 */
	public void changeToNext() {
		setIndex(currIndex + 1);
	}

	/**
	 * 手动跳转到上一个策略
	 */
	public void changeToLast() {
		setIndex(currIndex - 1);
	}

	
	private void setIndex(int index) {
		if (index != currIndex) {
			// Unchanged or out-of-range indices are ignored, e.g. changeToNext on the last of 3
			// strategies asks for index 3 and nothing moves.
			if (index >= 0 && index <= strategies.size() - 1) {
				vpNews.setCurrentItem(index);
				currIndex = index;
			}
		}
	}

	/**
	 * viewPager的切换监听类
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 切换时更新策略名称和前后标志
		 */
		@Override
		public void onPageSelected(int index) {
			// A page equal to currIndex is skipped; otherwise the name is updated and each arrow
			// is set by position, e.g. with 3 strategies index 1 shows both and index 2 shows only
			// previous.
			if (index != currIndex) {
				
				tvKey.setText(strategies.get(index).getStrategyName());
				currIndex = index;
				
				if (strategies.size() == 1) {
					//当只有一个策略时候
					showPreviousMark(false);
					showNextMark(false);
				} else {
					
					if (index == 0) {
						showPreviousMark(false);
						showNextMark(true);
					} else if (index == strategies.size() - 1) {
						showNextMark(false);
						showPreviousMark(true);
					} else {
						showPreviousMark(true);
						showNextMark(true);
					}
				}
			}
			
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	
	private void showPreviousMark(boolean shouldShow){
		// Arrow visibility is passed on only when the host activity is a NewsActivity; other hosts
		// are left untouched.
		if (activity instanceof NewsActivity) {
			((NewsActivity)activity).showPrevious(shouldShow);
		}
	}
	
	
	private void showNextMark(boolean shouldShow){
		if (activity instanceof NewsActivity) {
			((NewsActivity)activity).showNext(shouldShow);
		}
	}
	

	/**
	 * 分享策略
	 */
	public void shareStrategy() {
		// 获取新闻界面
		if (null != fragments&&fragments.size()>0) {

			// Every entry in fragments is a NewsFragment built in initial, so the cast holds for
			// any valid currIndex.
			NewsFragment nf = (NewsFragment) fragments.get(currIndex);
			nf.shareStrategy();

		}
	}

	public void onNewIntent(Intent intent) {
		
		if (null!=fragments&&fragments.size()>0) {
			// The intent goes to the current page's fragment only, so a share dialog opened from
			// another page does not receive it.
			if (null!=fragments.get(currIndex)) {
				NewsFragment nf = (NewsFragment) fragments.get(currIndex);
				nf.onNewIntent(intent);
			}
		}
		
	}

}
