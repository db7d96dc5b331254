/*
 * Hosts a two-page pager, with the topics container on page 0 and the news circle on page 1, under
 * a bottom bar whose icons and label colors follow the selected page. Tab clicks, pager swipes and
 * the "addKeySucceed" event all go through setCurrentItem, which keeps mCurrentIndex and the bar
 * styling in step. Edit-mode changes reported by the topics page hide the bottom bar and the
 * add-key button and remove the pager's bottom padding. The add-key button hands off to the topics
 * page, either directly or through a dialog. EventBus registration lasts from onCreateView to
 * onDestroyView.
 */
package com.valvozo.wentianji.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.NewsFragmentPagerAdapter;
import com.valvozo.wentianji.view.AddKeyDialog;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainContainerFragment extends BaseFragment implements
		TopicContainerFragment.OnEditStatusChangedListener {
	public static final String TAG = "MainContainerFragment";

	@ViewInject(R.id.ll_bottom_bar)
	private LinearLayout mLlBottomBar;
	@ViewInject(R.id.vp_main)
	private DisscrollableViewPager mVpMainContainer;

	@ViewInject(R.id.iv_home)
	private ImageView mIvHome;
	@ViewInject(R.id.tv_home)
	private TextView mTvHome;
	@ViewInject(R.id.iv_news_circle)
	private ImageView mIvNewsbiz;
	@ViewInject(R.id.tv_news_circle)
	private TextView mTvNewsCircle;

	@ViewInject(R.id.iv_add_key)
	private ImageView mIvAddKey;

	/**
	 * Page the bottom bar currently highlights; it starts at 0, so setCurrentItem(0) does nothing
	 * until the other page has been shown.
	 */
	private int mCurrentIndex = 0;
	private List<Fragment> mFragments;
	private int mColorBlue;
	private int mColorGray;
	private boolean mIsNightMode;

	/**
	 * Bottom padding restored on the pager when edit mode ends, taken from the bottom bar height
	 * dimension.
	 */
	private int mPaddingBottomVp;

	public MainContainerFragment() {
	}

	/**
	 * The flag is only passed on to the TopicContainerFragment built in initFragments; the
	 * no-argument constructor leaves it false.
	 */
	public MainContainerFragment(boolean isNightMode) {
		mIsNightMode = isNightMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_container,
				container, false);
		ViewUtils.inject(this, view);
		// Registration pairs with the unregister in onDestroyView and is what lets listenAddKey
		// receive events.
		EventBus.getDefault().register(this);
		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void init() {
		initView();
	}

	private void initView() {
		// getDimension returns pixels as a float; the cast drops any fraction.
		mPaddingBottomVp = (int) getResources().getDimension(
				R.dimen.height_bottom_bar);
		initColor();
		initFragments();
	}

	private void initColor() {
		Resources r = getResources();
		mColorBlue = r.getColor(R.color.standard_blue);
		mColorGray = r.getColor(R.color.normal_gray);
	}

	private void initFragments() {
		// Page 0 must stay the TopicContainerFragment, because addKey and the dialog callbacks
		// cast mFragments.get(0) to that type. The listener hookup routes its edit toggles to
		// onEditStatusChanged.
		mFragments = new ArrayList<Fragment>();
		TopicContainerFragment topicsFragment = new TopicContainerFragment(
				mIsNightMode);
		topicsFragment.setOnEditStatusChangedListener(this);
		mFragments.add(topicsFragment);
		mFragments.add(new NewsCircleFragment());

		mVpMainContainer.setAdapter(new NewsFragmentPagerAdapter(mActivity
				.getSupportFragmentManager(), mFragments));
		// Swipes reach setCurrentItem through this listener, so bar styling follows the pager as
		// well as clicks.
		mVpMainContainer.setOnPageChangeListener(new MainOnPageChangeListener());
	}

	private void setCurrentItem(int index) {
		// A call for the already-highlighted page does nothing, and indexes above 1 are ignored
		// because only two pages exist.
		if (mCurrentIndex == index)
			return;
		if (index > 1)
			return;
		mVpMainContainer.setCurrentItem(index);
		// Index 0 shows home in blue and news circle in gray; index 1 swaps the two.
		if (index == 0) {
			mIvHome.setImageResource(R.drawable.home_blue);
			mIvNewsbiz.setImageResource(R.drawable.newsbiz_gray);
			mTvHome.setTextColor(mColorBlue);
			mTvNewsCircle.setTextColor(mColorGray);
		} else {
			mIvHome.setImageResource(R.drawable.home_gray);
			mIvNewsbiz.setImageResource(R.drawable.newsbiz_blue);
			mTvHome.setTextColor(mColorGray);
			mTvNewsCircle.setTextColor(mColorBlue);
		}
		mCurrentIndex = index;
	}

	@OnClick({ R.id.rl_home, R.id.rl_newsbiz, R.id.iv_add_key })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.rl_home:
			setCurrentItem(0);
			break;
		case R.id.rl_newsbiz:
			setCurrentItem(1);
			break;
		case R.id.iv_add_key:
			addKey();
			break;
		}
	}

	private class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			setCurrentItem(index);
		}

	}

	/**
	 * Called with true by TopicContainerFragment.toEdit and with false by completeEdit. While
	 * editing, the bar and button are gone and the padding is zero, giving the pager the full
	 * height; leaving edit mode restores mPaddingBottomVp.
	 */
	@Override
	public void onEditStatusChanged(boolean isEditting) {
		if (isEditting) {
			mLlBottomBar.setVisibility(View.GONE);
			mIvAddKey.setVisibility(View.GONE);
			mVpMainContainer.setPadding(0, 0, 0, 0);
		} else {
			mLlBottomBar.setVisibility(View.VISIBLE);
			mIvAddKey.setVisibility(View.VISIBLE);
			mVpMainContainer.setPadding(0, 0, 0, mPaddingBottomVp);
		}
	}

	/**
	 * 去添加关键字
	 */
	private void addKey() {
		// On the topics page the key goes to whichever topic tab is shown: tab 0 opens news keys,
		// any other tab opens stock keys.
		if (mCurrentIndex == 0) {
			if (((TopicContainerFragment) mFragments.get(0))
					.getCurrentTopicIndex() == 0) {
				((TopicContainerFragment) mFragments.get(0)).goAddKeyNews();
			} else {
				((TopicContainerFragment) mFragments.get(0)).goAddKeyStock();
			}
		} else {
			// On the news circle page the user picks the kind in a dialog, and both choices are
			// still handled by the topics fragment on page 0.
			final AddKeyDialog addKeyDialog = new AddKeyDialog(mActivity);
			addKeyDialog
					.setOnItemClickListener(new AddKeyDialog.OnItemClickListener() {

						@Override
						public void onAddStockClick() {
							((TopicContainerFragment) mFragments.get(0))
									.goAddKeyStock();
						}

						@Override
						public void onAddNewsClick() {
							((TopicContainerFragment) mFragments.get(0))
									.goAddKeyNews();
						}
					});
			addKeyDialog.show();
		}
	}

	/**
	 * 监听添加完关键字
	 */
	@Subscriber(tag = "addKeySucceed", mode = ThreadMode.MAIN)
	private void listenAddKey(boolean isStock) {
		// After a key is added, jump back to the topics page; isStock is not used here, since
		// TopicContainerFragment's own subscriber picks the tab.
		setCurrentItem(0);
	}
}
