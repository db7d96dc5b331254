/*
 * Shows a row of news-channel tabs in a horizontal scroll view above a ViewPager with one page per
 * channel. Channels come first from the news model's local copy, or failing that from the JSON
 * asset "NewsChannel", and are then reloaded from the network. Every load runs initParams,
 * initTabs and initFragments in that order, because each step reads sizes or views built by the
 * step before. Tab clicks and page swipes both go through setCurrentIndex, which keeps the tab
 * styling, the strip scroll and the pager in step. The pending request is held in mRequestCache
 * and cleared when the view is destroyed.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.CircleRecycleFragmentPagerAdapter;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult.HotNewsChannel;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class NewsCircleFragment extends MainItemBaseFragment implements 
			com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView.ScrollViewListener,View.OnClickListener{

	public final static String TAG = NewsCircleFragment.class.getSimpleName();	
	
	private final static int TAB_SIZE_FILLED_SCREEN_WIDTH = 6;//要填满屏幕宽度需要几个tab
	private ScrollListenerHorizontalScrollView mHsvTabsContainer;
	private List<HotNewsChannel> mChannels = new ArrayList<HotNewsChannel>();
	private ViewGroup  rlTopBar, rlGoSetting, rlMoreLeft, rlMore;
	private ViewGroup mLlTabsContainer;
	private ViewPager mViewPager;
	private List<View> mTabs;
	private List<TextView> mTabTvs;
	private List<View> mTabIndicators;
	private boolean mScrollable = false; 
	private int mNumTabs = 0;
	/**
	 * Rightmost scroll offset of the tab strip, set by initParams and used as the upper clamp by
	 * scrollTabs and goNextPageTabs.
	 */
	private int mScrollMax = 0;
	private int mMainTab = 0;
	private int mWidthMore;
	private int mTabWidth;
	private int mColorWhite, mColorGray;
	/**
	 * Position of the highlighted tab. setCurrentIndex reads it as the previous selection before
	 * overwriting it.
	 */
	private int mCurrentIndex;
	private INewsBiz mNewsModel;
	private CircleRecycleFragmentPagerAdapter mChannelAdapter;
	final Handler myHandler = new Handler(){

			public void handleMessage(Message msg) {
				if(msg.what == 4642){

				}
			};
	};

	private LoadControlerCache mRequestCache = new LoadControlerCache();

	public NewsCircleFragment(){}

	/**
	 * Stores the given value in mMainTab. Nothing else in this class reads it.
	 */
	public NewsCircleFragment(int i) {
        this();
        mMainTab = i;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.fragment_news_circle, container, false);
		init(mRoot);
		return mRoot;
	}

	private void init(View view) {
		mNewsModel = TianjiModelFactory.getNewsModelProxy(mActivity);
		if (mChannels == null) {
			mChannels = new ArrayList<HotNewsChannel>();
		}
	
		initView(view);
		initChannel();
		getNewsChannel();
	}

	private void initView(View root) {
		rlTopBar = (ViewGroup) root.findViewById(R.id.rl_top_bar);
		mHsvTabsContainer = (ScrollListenerHorizontalScrollView) root.findViewById(R.id.hsv_tabs);
		mLlTabsContainer = (ViewGroup) root.findViewById(R.id.ll_tabs_container);
		mViewPager = (ViewPager) root.findViewById(R.id.vp_news);
		rlGoSetting = (ViewGroup) root.findViewById(R.id.rl_go_setting);

		rlTopBar.setOnClickListener(this);
		rlGoSetting.setOnClickListener(this); 
		
		Resources r = getResources();
		mColorWhite = r.getColor(android.R.color.white);
		mColorGray = r.getColor(R.color.head_tab_unselect_textcolor);
		mWidthMore = ScreenUtils.dp2px(mActivity, 20f);
		// Six tabs share the screen width minus a 20 dp margin. For example, a 1080 px screen at
		// density 3 gives a 60 px margin and tabs of (1080 - 60) / 6 = 170 px.
		mTabWidth = (ScreenUtils.getScreenWidth(mActivity) - mWidthMore) / TAB_SIZE_FILLED_SCREEN_WIDTH;
		mHsvTabsContainer.setOnScrollStateChangedListener(this);
		mHsvTabsContainer.setHandler(new Handler());
	}
	
	/**
	 * Joins the asset's lines with no separators. It returns "" for an empty file and null if
	 * opening or reading throws, and the reader is closed in both cases.
	 */
	public String getFromAssets(String fileName){ 
		String result = "";
		BufferedReader bufReader = null;

		try { 
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
		    bufReader = new BufferedReader(inputReader);
		    String line="";
		

			while((line = bufReader.readLine())!=null)
			    result += line;

		} catch (Exception e) {
			e.printStackTrace(); 
			result = null;
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}  
		return result;    

	}
	/**
	 * Falls back to the asset only when the local result is null or has no channels. If neither
	 * source yields a list, mChannels and the tabs stay as they were.
	 */
	private void initChannel(){
		HotNewsChannelResult hotNewsChannelResult = mNewsModel.getLocalHotNewsChannel(mActivity);
		if (hotNewsChannelResult == null || hotNewsChannelResult.getResult() == null || hotNewsChannelResult.getResult().size() == 0) {
			String hotNewsChannelStr = getFromAssets("NewsChannel");
			
			if (!TextUtils.isEmpty(hotNewsChannelStr))
				hotNewsChannelResult = JsonManager.getInstance().deserialize(hotNewsChannelStr, HotNewsChannelResult.class);
		}
		if (mChannels != null && hotNewsChannelResult != null && hotNewsChannelResult.getResult() != null) {
			mChannels.clear();
			mChannels.addAll(hotNewsChannelResult.getResult());
			
			initParams();
			initTabs();
			initFragments();
	
		}
				
	}
	
	/**
	 * The callbacks rebuild the UI from mChannels, so the local or asset channels set by
	 * initChannel remain on screen unless the network returns a non-empty list. The request is
	 * stored under the key "23".
	 */
	private void getNewsChannel() {
		LoadControler ctrl = mNewsModel.getHotNewsChannel(mActivity,
				new INewsBiz.HotNewsChannelCallback() {
							@Override
							public void onError(String error, String reason, int actionId) {
								//如果有错误,则读取默认的频道
						
								if (mRequestCache != null) {
									mRequestCache.removeRequest(actionId + "");
								}
								// mChannels is null after onDestroyView, so a response that
								// arrives after the view is gone does nothing.
								if (mChannels == null) {
									return;
								}
								initParams();
								initTabs();
								initFragments();
							}

							@Override
							public void onSuccess(HotNewsChannelResult result, String reason, int actionId) {
									handleGetHotNewsChnnel(result);
								if (mRequestCache != null) {
									mRequestCache.removeRequest(actionId + "");
								}
							}
					});
		if (ctrl != null) {
			mRequestCache.pushRquest("23", ctrl);
		}
	}
	
	private void handleGetHotNewsChnnel(HotNewsChannelResult channelResult){
    	
    	
		if (mChannels == null) {
			return;
		}
		// A null or empty network result keeps the current channels, but the tabs and pages are
		// still rebuilt from them.
		if (channelResult != null && channelResult.getResult() != null && channelResult.getResult().size() != 0) {
			mChannels.clear();
			mChannels.addAll(channelResult.getResult());
		}
		initParams();
		initTabs();
		initFragments();
    }
	
	private void initParams() {
		mNumTabs = mChannels.size();
		mScrollable = mNumTabs >= TAB_SIZE_FILLED_SCREEN_WIDTH;
		// Five tabs stay visible, so the extra scroll is the width of the remaining tabs. With 8
		// channels and 170 px tabs, widthTabs is (8 - 5) * 170 = 510 and mScrollMax is 60 + 510 =
		// 570. With fewer than 6 channels, mScrollMax is just the 60 px margin.
		int widthTabs = mScrollable ? ((mNumTabs - 5) * mTabWidth) : 0;
		mScrollMax = mWidthMore + widthTabs;
	}

	private void initTabs() {
		if (mChannels != null && mChannels.size() != 0) {
			mTabs = new ArrayList<View>();
			mTabTvs = new ArrayList<TextView>();
			mTabIndicators = new ArrayList<View>();
			// Old tab views are removed and the lists are recreated, so reloading (local, then
			// network) replaces the tabs instead of appending to them. Index i in mTabs, mTabTvs
			// and mTabIndicators refers to the same channel.
			mLlTabsContainer.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (HotNewsChannel channel : mChannels) {
				View tab = inflater.inflate(R.layout.item_news_circle_tab, null);
				TextView tvTab = (TextView) tab.findViewById(R.id.tv_tab);
				View vIndicator = tab.findViewById(R.id.v_indicator);

				tvTab.setText(channel.getName());
				tvTab.setTextSize(16f);
				tvTab.setTextColor(mColorGray);
				mLlTabsContainer.addView(tab, lp);
				
				mTabs.add(tab);
				mTabTvs.add(tvTab);
				mTabIndicators.add(vIndicator);
			}
		
	}
	}
	
	/**
	 * Each tab's view id is set to its position so that the click handler can recover the index
	 * from v.getId(). Both branches install the same handler. A new adapter replaces the old one
	 * on every load, and the selection is reset to the first page.
	 */
	private void initFragments() {
		if (mNumTabs != 0) {
			for (int i = 0; i < mNumTabs; i++) {
				if(mChannels.get(i).getCode().equals("jjiao")){
					mTabs.get(i).setId(i);
					mTabs.get(i).setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							NewsCircleFragment.this.setCurrentIndex(v.getId());

						}
					});
				}else{
					mTabs.get(i).setId(i);
					mTabs.get(i).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NewsCircleFragment.this.setCurrentIndex(v.getId());

						}
					});
				}
			}
			
		mChannelAdapter = new CircleRecycleFragmentPagerAdapter(getChildFragmentManager(), mChannels, mViewPager);
		mViewPager.setAdapter(mChannelAdapter);
		
			setCurrentIndex(0);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}
	
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {			
		}

		@Override
		public void onPageSelected(int index) {
			// A tab click has already set mCurrentIndex before it moves the pager, so the
			// resulting page event is skipped here. Only swipes reach setCurrentIndex from this
			// listener.
			if (index != mCurrentIndex) {
				setCurrentIndex(index);
				showMore();
			}
		}
	}

	private void setCurrentIndex(int index) {
		// scrollTabs must run before mCurrentIndex is updated, because it compares the old index
		// with the new one to work out the direction of movement. On the first call both are 0, so
		// only the new tab gets its 17 sp white styling.
		scrollTabs(index);
		mTabTvs.get(index).setTextSize(17f);
		mTabTvs.get(index).setTextColor(mColorWhite);
		mTabIndicators.get(index).setVisibility(View.GONE);		
		if (index != mCurrentIndex) {
			mTabTvs.get(mCurrentIndex).setTextSize(16f);
			mTabTvs.get(mCurrentIndex).setTextColor(mColorGray);
			mTabIndicators.get(mCurrentIndex).setVisibility(View.GONE);
			mCurrentIndex = index;
		}
		mViewPager.setCurrentItem(index, false);
	}

	private void scrollTabs(int index) {
		// The target tab is kept inside a window of scroll offsets. For example, with 10 tabs of
		// 170 px, mScrollMax is 910. Moving forward to index 7 gives a window of 510..1020, which
		// is capped to 510..910. From offset 0 the strip scrolls right by 510.
		if (mNumTabs > TAB_SIZE_FILLED_SCREEN_WIDTH) {
			int nowScroll = mHsvTabsContainer.getScrollX();
			int shouldScrollMax;
			int shouldScrollMin;
			if (mCurrentIndex < index) {
				shouldScrollMax = mTabWidth * (index - 1);
				shouldScrollMin = mTabWidth * (index - 4);
			} else {
				shouldScrollMax = mTabWidth * index;
				// Moving back to index 2 gives a window of -170..340. The minimum falls below the
				// margin, so it becomes 0. From offset 510 the strip scrolls by -170.
				shouldScrollMin = mTabWidth * (index - 3);
			}
			if (shouldScrollMax > mScrollMax) {
				shouldScrollMax = mScrollMax;
			}
			if (shouldScrollMin < mWidthMore) {
				shouldScrollMin = 0;
			}

			if (nowScroll < shouldScrollMin) {
				mHsvTabsContainer.smoothScrollBy(shouldScrollMin - nowScroll, 0);
			} else if (nowScroll > shouldScrollMax) {
				mHsvTabsContainer.smoothScrollBy(shouldScrollMax - nowScroll, 0);
			}
		}
	}
	private void goNextPageTabs() {
		int nowScroll = mHsvTabsContainer.getScrollX();
		// Jumps one screen of six tabs, capped at mScrollMax. For example, from offset 100 with
		// 170 px tabs and mScrollMax 570, the target of 1120 is capped to 570.
		int shouldScrollTo = nowScroll + mTabWidth * TAB_SIZE_FILLED_SCREEN_WIDTH;
		if (shouldScrollTo > mScrollMax) {
			shouldScrollTo = mScrollMax;
		}
		mHsvTabsContainer.smoothScrollTo(shouldScrollTo, 0);
		showMore();
	}
	private void goLastPageTabs() {
		int nowScroll = mHsvTabsContainer.getScrollX();
		int shouldScrollTo = nowScroll - mTabWidth * TAB_SIZE_FILLED_SCREEN_WIDTH;
		if (shouldScrollTo < 0) {
			shouldScrollTo = 0;
		}
		mHsvTabsContainer.smoothScrollTo(shouldScrollTo, 0);
		showMore();
	}
	private void showMore(){
		Message message = new Message();
		message.what = 4642;
		myHandler.sendMessageDelayed(message,100);
	}
	private void showMoreLeft(){
		if(mHsvTabsContainer.getScrollX()>20&& rlMoreLeft.getVisibility()==View.INVISIBLE){
			rlMoreLeft.setVisibility(View.VISIBLE);
		}else if (mHsvTabsContainer.getScrollX()<20){
			rlMoreLeft.setVisibility(View.INVISIBLE);
			mHsvTabsContainer.smoothScrollTo(0, 0);
		}
		
	}
	private void showMoreRight(){
		if (mTabs != null && mTabs.size() != 0 && mTabWidth != 0) {
			int mm = (mTabs.size() - 5) * mTabWidth;
			Logger.e(TAG, mm + "m");
			Logger.e(TAG, mHsvTabsContainer.getScrollX() + "sc");
			if ((mHsvTabsContainer.getScrollX() + 20) < mm && rlMore.getVisibility() == View.INVISIBLE) {
				rlMore.setVisibility(View.VISIBLE);
			} else if ((mm - mHsvTabsContainer.getScrollX()) < 20) {
				rlMore.setVisibility(View.INVISIBLE);
				mHsvTabsContainer.smoothScrollTo(mm, 0);
			}
		}
	}
	@Override
	public void onClick(View view) {
		int i = view.getId();
		// Only the top bar has an action here. It posts the event "to_top" with the tag "to_top"
		// on the default EventBus.
		if (i == R.id.rl_top_bar) {
			setSelectionToTop();
		}

	}

	private void setSelectionToTop() {
		EventBus.getDefault().post("to_top", "to_top");
	}

	@Override
	public void dispatchNightMode(boolean night) {
		
	}

	@Override
	public void dispatchFontSizeChange() {
		// Passes true to the adapter's notifyDataSetChanged so the channel pages refresh after a
		// font size change.
		mChannelAdapter.notifyDataSetChanged(true);
	}
	
	
	@Override
	public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
		if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
		}
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser); 
    }

	@Override
	protected void refreshDataList() {
		
		// Posts a refresh for the visible channel's code only, not for every channel.
		EventBusUtils.postRefreshCircleNewsList(mChannels.get(mCurrentIndex).getCode());
	}

	@Override
	protected void refreshDataList(Object refreshCode) {
		
	}
	
	public void refreshCurrentItemFragment() {
	}
	@Override
	public void onDestroyView() {
		// Pending requests are cleared first. The lists are then set to null, which the response
		// callbacks check so that they stop early.
		if(mRequestCache != null)
			mRequestCache.clear();

		if(mChannels != null){
			mChannels.clear();
			mChannels = null;
		}
		if(mTabIndicators != null){
			mTabIndicators.clear();
			mTabIndicators = null;
		}
		if(mTabs != null){
			mTabs.clear();
			mTabs = null;
		}
		if(mTabTvs != null){
			mTabTvs.clear();
			mTabTvs = null;
		}
		mNewsModel = null;

		super.onDestroyView();
	}
	
	/**
	 * Repeats the startup sequence: the local or asset channels are shown at once, then the
	 * network list replaces them when it arrives.
	 */
	public void refreshCircleFragment() {
		initChannel();
		getNewsChannel();
	}

}
