/*
 * Shows a strategy's news as swipeable tabbed pages, optionally with a dialog announcing how many
 * new items there are. onCreate picks the theme from the intent's stock flag and the night-mode
 * setting, reads the intent extras and the stored content and font settings, builds one
 * NewsFragment per enabled tab in a ViewPager, and then requests the topic list. Three parallel
 * lists (tab labels, underline views, fragments) share one index, and currentIndex tracks the
 * selected one; tab clicks and page swipes both go through changePage. The remind dialog gets its
 * count from handleGetTopicsResult or from a "jpush_extra" event, and two background timers
 * dismiss it.
 */
package com.valvozo.wentianji.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.NewsFragmentPagerAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.ExtraMsg;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.bean.StrategyListResult;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.model.NewsActivityModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.view.NewsRemindDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NewsActivity extends FragmentActivity implements OnClickListener {

	public static final String TAG = "NewsActivity";
	/**
	 * After this many milliseconds the remind dialog is dismissed whether or not a count arrived.
	 */
	public static final long TIME_MAX_DIALOG_SHOW = 5000;
	/**
	 * After this many milliseconds the dialog is dismissed only if hasGotNewsNum is already true.
	 */
	public static final long TIME_MIN_DIALOG_SHOW = 2500;

	private NewsRemindDialog remindDialog;

	// 文字大小
	private String fontSizeMark = "2";
	/**
	 * Four characters, one per optional tab in the order News, Blog, Bbs, Mm; a '1' enables that
	 * tab.
	 */
	private String contentSetting;
	private String strategyName;
	private int colorGray;
	private int colorTab;
	/**
	 * Position of the selected tab in tvTags, vTags and fragments; it must stay within the size of
	 * those lists.
	 */
	private int currentIndex;
	private View vAll, vNews, vBlog, vBbs, vMm, vAnnouncement;
	private TextView tvTitle, tvAll, tvNews, tvBlog, tvBbs, tvMm, tvAnnouncement;
	private ViewPager vpNews;
	/**
	 * Volatile because the timer thread reads it while the main thread sets it.
	 */
	private volatile boolean hasGotNewsNum;
	private boolean isStock;
	private boolean isNightMode;
	private boolean shouldShowDialog;
	/**
	 * vTags, tvTags and fragments are filled together in initialFragments, so the same index
	 * always refers to the same tab.
	 */
	private List<View> vTags;
	private List<TextView> tvTags;
	private List<Fragment> fragments;
	private List<Strategy> strategies;
	private String strategyId;
	private Strategy strategy;

	private NewsActivityModel newsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, and initTheme calls
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
		// setTheme runs before setContentView inside initTheme, so the chosen style applies to the
		// inflated layout.
		initTheme();

		ActivityStack.getInstance().add(this);
		// Registering lets updateNewsSize receive "jpush_extra" events; onDestroy undoes this.
		EventBus.getDefault().register(this);
		// Created before initial(), because getStrategies at its end calls newsModel.
		newsModel = new NewsActivityModel(this);
		initial();
	}

	private void initTheme() {
		isStock = getIntent().getBooleanExtra("isStock", false);
		isNightMode = UserSettingKeeper.getNightMode(this);
		Resources r = getResources();
		colorGray = r.getColor(R.color.normal_gray);
		// Night mode gives the night theme and white tabs whatever isStock is; day mode gives the
		// day theme and standard_blue tabs.
		if (isNightMode && isStock) {
			setTheme(R.style.NightNewsTheme);
			colorTab = Color.WHITE;
		} else if (isNightMode && !isStock) {
			setTheme(R.style.NightNewsTheme);
			colorTab = Color.WHITE;
		} else if (isStock) {
			setTheme(R.style.DayNewsTheme);
			colorTab = r.getColor(R.color.standard_blue);
		} else {
			setTheme(R.style.DayNewsTheme);
			colorTab = r.getColor(R.color.standard_blue);
		}
		setContentView(R.layout.activity_news);
	}

	/**
	 * Order matters: params and the font size must be read before initialView builds fragments
	 * from strategyId, contentSetting and fontSizeMark.
	 */
	private void initial() {
		initialParams();
		initFontSize();
		initialView();
		getStrategies();
	}

	private void initFontSize() {
		fontSizeMark = UserSettingKeeper.getFontSetting(this);
	}

	private void initialParams() {
		strategyId = getIntent().getStringExtra("strategyId");
		strategyName = getIntent().getStringExtra("strategyName");
		shouldShowDialog = getIntent()
				.getBooleanExtra("shouldShowDialog", false);
		initialContentSetting();
	}

	// 获取新闻显示设置
	private void initialContentSetting() {
		contentSetting = UserSettingKeeper.getContentSetting(this);
		// A missing value or a wrong length, such as "101", falls back to "1111", which shows
		// every optional tab.
		if (TextUtils.isEmpty(contentSetting) || contentSetting.length() != 4) {
			contentSetting = "1111";
		}

	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvNews = (TextView) findViewById(R.id.tv_news);
		tvBlog = (TextView) findViewById(R.id.tv_blog);
		tvBbs = (TextView) findViewById(R.id.tv_bbs);
		tvMm = (TextView) findViewById(R.id.tv_mm);
		tvAnnouncement = (TextView) findViewById(R.id.tv_announcement);

		vAll = findViewById(R.id.v_all);
		vNews = findViewById(R.id.v_news);
		vBlog = findViewById(R.id.v_blog);
		vBbs = findViewById(R.id.v_bbs);
		vMm = findViewById(R.id.v_mm);
		vAnnouncement = findViewById(R.id.v_announcement);

		vpNews = (ViewPager) findViewById(R.id.vp_news);

		findViewById(R.id.rl_top_bar_back).setOnClickListener(this);
		findViewById(R.id.rl_share).setOnClickListener(this);
		findViewById(R.id.rl_go_tianji_index).setOnClickListener(this);

		tvTitle.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvNews.setOnClickListener(this);
		tvBlog.setOnClickListener(this);
		tvBbs.setOnClickListener(this);
		tvMm.setOnClickListener(this);
		tvAnnouncement.setOnClickListener(this);

		tvTitle.setText(strategyName);
		// The announcement tab and its underline exist only for stock strategies.
		if (isStock) {
			tvAnnouncement.setVisibility(View.VISIBLE);
		} else {
			tvAnnouncement.setVisibility(View.GONE);
			vAnnouncement.setVisibility(View.GONE);
		}
		initialFragments();

		// The dialog is shown first so the timers started by controlDialog have something to
		// dismiss.
		if (shouldShowDialog) {
			remindDialog = new NewsRemindDialog(this);
			remindDialog.show();
			controlDialog();
		}
	}

	private void getStrategies() {
		// Stock strategies ask for the "gupiao" category; all others pass an empty category.
		String category = isStock ? "gupiao" : "";
		newsModel.getTopics(category);
	}

	private void showTip() {
		showGuideRefresh();
		showGuideShare();
	}

	private void showGuideShare() {
		// A full-screen image is laid over the content and hides itself on tap; the flag is
		// written at once, so the guide appears only one time.
		if (!AppTipStatusKeeper.getShowed(this, "share")) {
			final ImageView ivGuide1 = new ImageView(this);
			ivGuide1.setImageResource(R.drawable.cover_guide_share);
			ivGuide1.setScaleType(ScaleType.CENTER_CROP);
			ivGuide1.setClickable(true);
			ivGuide1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide1.setVisibility(View.GONE);
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			this.addContentView(ivGuide1, params);
			AppTipStatusKeeper.writeShowed(this, "share", true);
		}

	}

	private void showGuideRefresh() {
		// This guide waits until the share guide is recorded as shown. Because showTip calls it
		// first, the first showTip displays only the share guide and a later one displays this
		// guide.
		if (!AppTipStatusKeeper.getShowed(this, "refresh")) {
			if (AppTipStatusKeeper.getShowed(this, "share")) {
				final ImageView ivGuide1 = new ImageView(this);
				ivGuide1.setImageResource(R.drawable.cover_guide_refresh);
				ivGuide1.setScaleType(ScaleType.CENTER_CROP);
				ivGuide1.setClickable(true);
				ivGuide1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ivGuide1.setVisibility(View.GONE);
					}
				});
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				this.addContentView(ivGuide1, params);
				AppTipStatusKeeper.writeShowed(this, "refresh", true);
			}

		}
	}

	/**
	 * Two independent timers: the first closes the dialog at 5000 ms regardless, and the second
	 * closes it at 2500 ms only if a count was received by then.
	 */
	private void controlDialog() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(TIME_MAX_DIALOG_SHOW);
					remindDialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(TIME_MIN_DIALOG_SHOW);
					if (hasGotNewsNum) {
						remindDialog.dismiss();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initialFragments() {
		tvTags = new ArrayList<TextView>();
		vTags = new ArrayList<View>();
		fragments = new ArrayList<Fragment>();

		// The "All" tab is always index 0 with an empty type. Enabled tabs follow in order with
		// types "1" to "5". For example, "1010" on a non-stock strategy gives All, News and Bbs at
		// indexes 0, 1 and 2.
		tvTags.add(tvAll);
		vTags.add(vAll);
		fragments
				.add(new NewsFragment(strategyId, "", isStock, isNightMode, fontSizeMark));

		if (contentSetting.charAt(0) == '1') {
			tvTags.add(tvNews);
			vTags.add(vNews);
			fragments.add(new NewsFragment(strategyId, "1", isStock,
					isNightMode, fontSizeMark));
		} else {
			tvNews.setVisibility(View.GONE);
			vNews.setVisibility(View.GONE);
		}

		if (contentSetting.charAt(1) == '1') {
			tvTags.add(tvBlog);
			vTags.add(vBlog);
			fragments.add(new NewsFragment(strategyId, "2", isStock,
					isNightMode, fontSizeMark));
		} else {
			tvBlog.setVisibility(View.GONE);
			vBlog.setVisibility(View.GONE);
		}

		if (contentSetting.charAt(2) == '1') {
			tvTags.add(tvBbs);
			vTags.add(vBbs);
			fragments.add(new NewsFragment(strategyId, "3", isStock,
					isNightMode, fontSizeMark));
		} else {
			tvBbs.setVisibility(View.GONE);
			vBbs.setVisibility(View.GONE);
		}

		if (contentSetting.charAt(3) == '1') {
			tvTags.add(tvMm);
			vTags.add(vMm);
			fragments.add(new NewsFragment(strategyId, "4", isStock,
					isNightMode, fontSizeMark));
		} else {
			tvMm.setVisibility(View.GONE);
			vMm.setVisibility(View.GONE);
		}

		if (isStock) {
			tvTags.add(tvAnnouncement);
			vTags.add(vAnnouncement);
			fragments.add(new NewsFragment(strategyId, "5", isStock,
					isNightMode, fontSizeMark));
		}

		vpNews.setAdapter(new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		// The first page is selected at start. Its highlight comes from the layout, since
		// changeIndex is not called here.
		currentIndex = 0;
		vpNews.setCurrentItem(currentIndex);
		vpNews.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// changePage already sets currentIndex before moving the pager, so the resulting
			// onPageSelected sees an equal index and does not restyle again.
			if (index != currentIndex) {
				changePage(index);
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

	/**
	 * Once a count has been received, any later result is ignored. On success, the list is scanned
	 * for the strategy whose id equals strategyId, and the dialog is updated only if it is still
	 * showing and a match was found.
	 */
	public void handleGetTopicsResult(boolean getDataSucceed,
                                      BaseResult result) {
		if (hasGotNewsNum) {
			Logger.i(TAG, "已获得新闻条数！");
		} else {
			if (getDataSucceed) {
				strategies = ((StrategyListResult) result).getStrategyList();
				for (Strategy stra : strategies) {
					if (stra.getStrategyId().equals(strategyId)) {
						strategy = stra;
						break;
					}
				}
				if (remindDialog != null && remindDialog.isShowing() && strategy != null) {
					showNewsSize(strategy.getStrategyCount());
				}
			} else {
				Logger.e(TAG, "获取主题失败！");
			}
		}
	}

	/**
	 * Null until a successful topic result contains a strategy with the matching id.
	 */
	public Strategy getStrategy() {
		return strategy;
	}

	/**
	 * A count that does not parse stays 0 and changes nothing. For example, "12" sets the dialog
	 * text and marks the count as received, while "0" or "abc" leave both unchanged.
	 */
	private void showNewsSize(String strategyCount) {
		int count = 0;
		try {
			count = Integer.parseInt(strategyCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count > 0 && remindDialog != null && remindDialog.isShowing()) {
			hasGotNewsNum = true;
			remindDialog.setNewsSize(strategyCount);
		}
	}

	/**
	 * Runs on the main thread and handles only pushes for this activity's strategy id.
	 * hasGotNewsNum is set even when showNewsSize did nothing, which makes handleGetTopicsResult
	 * ignore later topic results.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "jpush_extra")
	private void updateNewsSize(ExtraMsg extraMsg) {
		if (extraMsg.getContent().getStrategyid().equals(strategyId)) {
			showNewsSize(extraMsg.getContent().getMsgNum());
			hasGotNewsNum = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_top_bar_back:
			goBack();
			break;

		case R.id.rl_share:
			share();
			break;

		case R.id.rl_go_tianji_index:
			goTiajiIndex();
			break;

		case R.id.tv_top_bar_title:
			refresh();
			break;

		case R.id.tv_all:
			// A tab's position in tvTags depends on which tabs are enabled, so it is looked up
			// rather than fixed.
			changePage(tvTags.indexOf(tvAll));
			break;

		case R.id.tv_news:
			changePage(tvTags.indexOf(tvNews));
			break;

		case R.id.tv_blog:
			changePage(tvTags.indexOf(tvBlog));
			break;

		case R.id.tv_bbs:
			changePage(tvTags.indexOf(tvBbs));
			break;

		case R.id.tv_mm:
			changePage(tvTags.indexOf(tvMm));
			break;

		case R.id.tv_announcement:
			changePage(tvTags.indexOf(tvAnnouncement));
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes only the fragment of the currently selected tab.
	 */
	private void refresh() {
		((NewsFragment) fragments.get(currentIndex)).refresh();
	}

	private void changePage(int index) {
		changeIndex(index);
		vpNews.setCurrentItem(index);
	}

	/**
	 * The old index is needed to unhighlight the previous tab, so currentIndex is updated last.
	 */
	private void changeIndex(int index) {
		tvTags.get(currentIndex).setTextColor(colorGray);
		vTags.get(currentIndex).setVisibility(View.INVISIBLE);
		tvTags.get(index).setTextColor(colorTab);
		vTags.get(index).setVisibility(View.VISIBLE);
		currentIndex = index;
	}

	/**
	 * Sharing always goes through the "All" fragment at index 0, whatever tab is selected.
	 */
	private void share() {
		((NewsFragment) fragments.get(0)).share();
		Logger.e(TAG, "clickShare");
	}

	private void goTiajiIndex() {
		Intent intent = new Intent(NewsActivity.this,
				TianjinIndexActivity.class);
		// The name is passed under the key "StrategyName", with a capital S.
		intent.putExtra("strategyId", strategyId);
		intent.putExtra("StrategyName", strategyName);
		startActivity(intent);
	}

	private void goBack() {
		onBackPressed();
	}

	// 返回上级界面
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Matches the add and register in onCreate.
		ActivityStack.getInstance().remove(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause are paired, using the same page code "00002" and TAG.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00002", TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00002", TAG);
	}
}
