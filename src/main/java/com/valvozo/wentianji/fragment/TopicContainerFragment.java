/*
 * Shows two TopicFragment pages (0 for news keys, 1 for stock keys) in a pager under a two-tab
 * header, plus an edit toggle. Tab clicks call changePage, which only moves the pager; the pager's
 * listener then restyles the tabs and records currentIndex in setCurrentItem. Edit mode locks
 * swiping and tab switching, reports the change to the OnEditStatusChangedListener and tells the
 * visible page to edit. Font size and night mode are pushed to every page. EventBus registration
 * lasts from onCreateView to onDestroyView, so the "addKeySucceed" event can switch tabs.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.activity.MainActivity;
import com.valvozo.wentianji.adapter.NewsFragmentPagerAdapter;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TopicContainerFragment extends BaseFragment {

	public static final String TAG = "TopicContainerFragment";

	@ViewInject(R.id.tv_edit)
	private TextView mTvEdit;
	@ViewInject(R.id.rl_tab_news)
	private RelativeLayout mRlTabNews;
	@ViewInject(R.id.vp_topic)
	private DisscrollableViewPager vpTopic;
	@ViewInject(R.id.tv_tab_news)
	private TextView mTvTabNews;
	@ViewInject(R.id.tv_tab_stock)
	private TextView mTvTabStock;
	@ViewInject(R.id.v_tab_bar_news)
	private View mVTabNews;
	@ViewInject(R.id.v_tab_bar_stock)
	private View mVTabStock;

	@ViewInject(R.id.rl_tab_stock)
	private RelativeLayout mRlTabStock;

	private OnEditStatusChangedListener mOnEditStatusChangedListener;

	/**
	 * Font setting handed to each page at construction; "2" holds only until initFontSize reads
	 * the stored value.
	 */
	private String fontSizeMark = "2";

	private View view;
	/**
	 * Highlighted tab index; MainContainerFragment.addKey reads it to choose between news and
	 * stock keys.
	 */
	private int currentIndex = 0;
	private List<Fragment> fragments;

	/**
	 * While true, swiping is off and changePage ignores tab requests.
	 */
	private boolean isEditing = false;
	private boolean isNightMode;

	private List<TextView> mTvTabs;
	private List<View> mVTabs;

	private int mColorGray;

	/**
	 * Request codes that onActivityResult treats as login and register results.
	 */
	private static final int REQUEST_LOGIN = 3;
	private static final int REQUEST_REGISTER = 4;

	public TopicContainerFragment() {
	}

	public TopicContainerFragment(boolean isNightMode) {
		this.isNightMode = isNightMode;
	}

	public int getCurrentTopicIndex() {
		return currentIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_topic_container, container,
				false);
		ViewUtils.inject(this, view);
		EventBus.getDefault().register(this);
		init();
		return view;
	}

	@Override
	public void onResume() {
		Logger.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 初始化
	 */
	private void init() {

		// initFontSize must run before initialFragments, because the pages receive fontSizeMark
		// when they are built; initColors supplies mColorGray before any tab is restyled.
		initColors();
		// 初始化字体大小
		initFontSize();
		// 添加关注
		initialFragments();
		initialView();
	}

	private void initColors() {
		mColorGray = getResources().getColor(R.color.light_gray);
	}

	public void setNightMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
		// Every page is cast to TopicFragment, so the pager must only hold that type.
		for (Fragment frag : fragments) {
			((TopicFragment) frag).setNightMode(isNightMode);
		}
	}

	/**
	 * 初始化字体大小
	 */
	private void initFontSize() {
		fontSizeMark = UserSettingKeeper.getFontSetting(mActivity);
	}

	/**
	 * 初始化控件
	 */
	private void initialView() {
	}

	/**
	 * 初始化关注信息
	 */
	private void initialFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new TopicFragment(this, 0, fontSizeMark, isNightMode));
		fragments.add(new TopicFragment(this, 1, fontSizeMark, isNightMode));
		vpTopic.setAdapter(new NewsFragmentPagerAdapter(mActivity
				.getSupportFragmentManager(), fragments));
		vpTopic.setOnPageChangeListener(new MyOnPageChangeListener());
		// Swiping starts enabled; toEdit turns it off and completeEdit turns it back on.
		vpTopic.setCanScroll(true);
		// These lists are aligned by index: position i holds the label and underline of page i, so
		// setCurrentItem can style a tab by page number.
		mTvTabs = new ArrayList<TextView>();
		mTvTabs.add(mTvTabNews);
		mTvTabs.add(mTvTabStock);
		mVTabs = new ArrayList<View>();
		mVTabs.add(mVTabNews);
		mVTabs.add(mVTabStock);
		vpTopic.setCurrentItem(0);
	}

	private void setCurrentItem(int index) {
		// Marks the new tab white with its underline, then grays out the tab still recorded in
		// currentIndex and hides its underline, and only then records the new index.
		vpTopic.setCurrentItem(index);
		mTvTabs.get(index).setTextColor(Color.WHITE);
		mVTabs.get(index).setVisibility(View.VISIBLE);
		mTvTabs.get(currentIndex).setTextColor(mColorGray);
		mVTabs.get(currentIndex).setVisibility(View.INVISIBLE);
		currentIndex = index;
	}

	/**
	 * 点击事件
	 */
	@OnClick({ R.id.tv_edit, R.id.rl_go_setting, R.id.rl_tab_news,
			R.id.rl_tab_stock })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			editTopics();
			break;
		case R.id.rl_go_setting:
			goSetting();
			break;
		case R.id.rl_tab_news:
			changePage(0);
			break;
		case R.id.rl_tab_stock:
			changePage(1);
			break;
		}
	}

	/**
	 * The news page is fixed at index 0 and the stock page at index 1.
	 */
	public void goAddKeyNews() {
		((TopicFragment) fragments.get(0)).addKey();
	}

	public void goAddKeyStock() {
		((TopicFragment) fragments.get(1)).addKey();
	}

	/**
	 * 切换页面
	 */
	public void changePage(int index) {
		// Only the pager moves here; tab styling and currentIndex are updated when the pager's
		// onPageSelected calls setCurrentItem.
		if (index != currentIndex && !isEditing)
			vpTopic.setCurrentItem(index);
	}

	/**
	 * 编辑关注
	 */
	private void editTopics() {
		// isEditing is flipped after the branch, so toEdit runs when it was false and completeEdit
		// when it was true.
		if (isEditing) {
			completeEdit();
		} else {
			toEdit();
		}
		isEditing = !isEditing;
	}

	/**
	 * 去编辑
	 */
	private void toEdit() {
		// Entering edit mode relabels the button, locks swiping, reports true to the listener and
		// tells the page at currentIndex to edit.
		mTvEdit.setText(R.string.edit_complete);
		vpTopic.setCanScroll(false);
		if (mOnEditStatusChangedListener != null)
			mOnEditStatusChangedListener.onEditStatusChanged(true);
		((TopicFragment) fragments.get(currentIndex)).executeEdit(true);

	}

	/**
	 * 完成编辑
	 */
	private void completeEdit() {
		// Leaving edit mode reverses each step of toEdit, in the same order.
		mTvEdit.setText(R.string.edit);
		vpTopic.setCanScroll(true);
		if (mOnEditStatusChangedListener != null)
			mOnEditStatusChangedListener.onEditStatusChanged(false);
		((TopicFragment) fragments.get(currentIndex)).executeEdit(false);
	}

	private void goSetting() {
		// Only a MainActivity host can open the menu; any other host makes this a no-op.
		if (mActivity instanceof MainActivity)
			((MainActivity) mActivity).scrollToMenu();
	}

	/**
	 * 切换字体
	 */
	public void changeTopicFontSize() {
		for (Fragment fragment : fragments) {
			((TopicFragment) fragment).changeTopicFontSize();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login or register result refreshes user info and uploads the device
		// token, both through MainActivity.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_REGISTER) {
				updateUserinfo();
				uploadDeviceToken();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateUserinfo() {
		((MainActivity) mActivity).updateUserinfo();
	}

	private void uploadDeviceToken() {
		((MainActivity) mActivity).uploadDeviceToken();
	}

	public void setOnEditStatusChangedListener(
			OnEditStatusChangedListener onEditStatusChangedListener) {
		mOnEditStatusChangedListener = onEditStatusChangedListener;
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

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
			// Selecting the stock tab posts the "addKeywordStock" tip under tag "show_tip" if that
			// tip is not marked as shown, and marks "touchToStock" as shown the first time.
			if (index == 1) {
				if (!AppTipStatusKeeper.getShowed(mActivity,
						"addKeywordStock"))
					EventBus.getDefault().post("addKeywordStock",
							"show_tip");
				if (!AppTipStatusKeeper.getShowed(mActivity,
						"touchToStock"))
					AppTipStatusKeeper.writeShowed(mActivity,
							"touchToStock", true);
			}
		}

	}

	/**
	 * Implemented by MainContainerFragment, which hides or shows its bottom bar in response.
	 */
	public interface OnEditStatusChangedListener {
		void onEditStatusChanged(boolean isEditting);
	}

	/**
	 * 监听添加完关键字
	 */
	@Subscriber(tag = "addKeySucceed", mode = ThreadMode.MAIN)
	private void listenAddKey(boolean isStock) {
		// Shares the "addKeySucceed" tag with MainContainerFragment: true selects the stock tab
		// (1) and false the news tab (0), with no change if editing or already there.
		changePage(isStock ? 1 : 0);

	}
}
