/*
 * Hosts the home screen: a ViewPager of three or four child fragments plus a bottom tab bar whose
 * icons and labels it highlights. Whether the hot-news tab appears is read once in onCreateView
 * from the cached version config, and that choice fixes the page indexes used by the click, delete
 * and page-selected handlers. Tab taps go through goTab, which moves the highlight before
 * switching the page; selecting a page may then launch a one-time novice guide. It also relays
 * callbacks from the strategy, setting and theme fragments and the arc menu, and forwards
 * night-mode and font-size changes to the pages.
 */
package com.valvozo.wentianji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.NoviceGuideActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.TJMainViewPageAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IMainBiz;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.view.ArcMenu;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, StrategyFragment.StrategyCallbackListener,
		SettingFragment.SettingCallbackListener, ArcMenu.OnMenuItemClickListener,
		TianJiThemeFragment.OnFollowStrategyMore {

	private static final boolean DEBUG = false;

	private static final String TAG = MainFragment.class.getSimpleName();
	/**
	 * Page indexes for the layout with the hot tab shown. When hideHot is true, the tabs after
	 * TAB_THEME sit one index lower, so callers subtract 1 from TAB_STRATEGY and TAB_MY.
	 */
	private static final int TAB_THEME = 0;
	private static final int TAB_NEWS_BIZ = 1;
	private static final int TAB_STRATEGY = 2;
	private static final int TAB_MY = 3;
	private FragmentActivity mContext;
	/**
	 * Index of the highlighted tab. setChecked reads it as the tab to un-highlight, so it must
	 * change only after setChecked has run.
	 */
	private int mCurrentTab = 0;
	private ViewGroup mRoot;

	private DisscrollableViewPager mMainVp;
	private ViewGroup mllTabHost;
	private ViewGroup mRlSetting;
	private ViewGroup mRlTheme;
	private ViewGroup mRlNewsBiz;
	private ViewGroup mRlStrategy;

	private TextView mTvTheme;
	private TextView mTvNewsBiz;
	private TextView mTvStrategy;
	private TextView mTvSetting;

	private ArcMenu mArcmenu;
	private ImageView mArcmenu2;

	private ImageView mIvSetting;
	private ImageView mIvTheme;
	private ImageView mIvNewsBiz;
	private ImageView mIvStrategy;

	private ImageView mIvRed;

	private LinearLayout mBtDelete;

	/**
	 * Parallel arrays indexed by page position, with three entries when the hot tab is hidden and
	 * four otherwise.
	 */
	private TextView[] mTvCheck;
	private ImageView[] mIvCheck;
	private View mStrategyBackground;
	private View mViewLine;
	private IMainBiz mMainModel;
	List<MainItemBaseFragment> mFragments;
	private TJMainViewPageAdapter mAdapter;
	NewsCircleFragment mNewsCircleFragment;
	StrategyFragment mStrategyFragment;
	private TianJiThemeFragment mTianJiThemeFragment;
	private SettingFragment mSettingFragment;

	private MainCallbackListener mListener;
	/**
	 * True hides the hot-news tab; it stays true unless the cached config turns the tab on.
	 */
	private boolean hideHot = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only an app config whose isShowHotnews is the string "true" shows the hot tab. A missing
		// cache, "false" or any other value keeps it hidden, and a null result object leaves the
		// default true in place.
		String versonString = ACache.get(getActivity()).getAsString("Version");
		if (versonString != null) {
			Version mVersion = JsonManager.getInstance().deserialize(
					versonString, Version.class);
			if (mVersion != null) {
				if (mVersion.getResult() != null) {
					Version.ResultEntity.AppConfig app_config = mVersion.getResult().getAppConfig();
					if (app_config != null) {
						String s = app_config.isShowHotnews();
						hideHot = !"true".equals(s);
					} else {
						hideHot = true;
					}
				}
			}
		}

		mContext = getActivity();
		mMainModel = TianjiModelFactory.getMainModelProxy(mContext);
		mRoot = (ViewGroup) inflater.inflate(R.layout.main_fragment_layout,
				container, false);

		mViewLine = mRoot.findViewById(R.id.line_bottom_bar);
		mMainVp = (DisscrollableViewPager) mRoot.findViewById(R.id.main_vp);
		mllTabHost = (ViewGroup) mRoot.findViewById(R.id.main_ll_tab_host);

		mRlTheme = (ViewGroup) mRoot.findViewById(R.id.rl_theme);
		mRlNewsBiz = (ViewGroup) mRoot.findViewById(R.id.rl_newsbiz);
		mRlStrategy = (ViewGroup) mRoot.findViewById(R.id.rl_strategy);
		mRlSetting = (ViewGroup) mRoot.findViewById(R.id.rl_my);

		mIvRed = (ImageView) mRoot.findViewById(R.id.iv_red);
		// The red dot shows while an "update" entry is cached; showRedDot and hideRedDot change it
		// later.
		if (ACache.get(mContext).getAsString("update") != null) {
			mIvRed.setVisibility(View.VISIBLE);
		} else {
			mIvRed.setVisibility(View.GONE);
		}
		mBtDelete = (LinearLayout) mRoot.findViewById(R.id.btn_delete);
		mIvTheme = (ImageView) mRlTheme.findViewById(R.id.iv_theme);
		mIvNewsBiz = (ImageView) mRlNewsBiz.findViewById(R.id.iv_news_circle);
		mIvStrategy = (ImageView) mRoot.findViewById(R.id.iv_strategy);
		mIvSetting = (ImageView) mRoot.findViewById(R.id.iv_my);

		// Hiding this layout and leaving it out of the arrays and the page list below keeps tab
		// views and page indexes aligned.
		mRlNewsBiz.setVisibility(hideHot ? View.GONE : View.VISIBLE);

		if (hideHot) {
			mIvCheck = new ImageView[3];
			mIvCheck[0] = mIvTheme;
			mIvCheck[1] = mIvStrategy;
			mIvCheck[2] = mIvSetting;
		} else {
			mIvCheck = new ImageView[4];
			mIvCheck[0] = mIvTheme;
			mIvCheck[1] = mIvNewsBiz;
			mIvCheck[2] = mIvStrategy;
			mIvCheck[3] = mIvSetting;
		}
		mTvTheme = (TextView) mRlTheme.findViewById(R.id.tv_theme);
		mTvNewsBiz = (TextView) mRlNewsBiz.findViewById(R.id.tv_news_circle);
		mTvStrategy = (TextView) mRoot.findViewById(R.id.tv_strategy);
		mTvSetting = (TextView) mRoot.findViewById(R.id.tv_my);

		if (hideHot) {
			mTvCheck = new TextView[3];
			mTvCheck[0] = mTvTheme;
			mTvCheck[1] = mTvStrategy;
			mTvCheck[2] = mTvSetting;
		} else {
			mTvCheck = new TextView[4];
			mTvCheck[0] = mTvTheme;
			mTvCheck[1] = mTvNewsBiz;
			mTvCheck[2] = mTvStrategy;
			mTvCheck[3] = mTvSetting;
		}

		mRlTheme.setOnClickListener(this);
		mRlNewsBiz.setOnClickListener(this);
		mRlStrategy.setOnClickListener(this);
		mRlSetting.setOnClickListener(this);
		mBtDelete.setOnClickListener(this);

		// Page order must match mIvCheck and mTvCheck: theme, hot if shown, strategy, my.
		mFragments = new ArrayList<MainItemBaseFragment>();

		// The int passed is the four-tab constant, whatever hideHot is.
		mStrategyFragment = new StrategyFragment(TAB_STRATEGY);
		mStrategyFragment.setStrategyCallbackListener(this);

		mNewsCircleFragment = new NewsCircleFragment();
		mTianJiThemeFragment = new TianJiThemeFragment(TAB_THEME);
		mTianJiThemeFragment.setOnFollowStrategyMore(this);

		mSettingFragment = new SettingFragment(TAB_MY);
		mSettingFragment.setSettingCallbackListener(this);

		if (hideHot) {
			mFragments.add(mTianJiThemeFragment);
			mFragments.add(mStrategyFragment);
			mFragments.add(mSettingFragment);
		} else {
			mFragments.add(mTianJiThemeFragment);
			mFragments.add(mNewsCircleFragment);
			mFragments.add(mStrategyFragment);
			mFragments.add(mSettingFragment);
		}

		// The child fragment manager ties the pages' lifecycle to this fragment.
		mAdapter = new TJMainViewPageAdapter(
				MainFragment.this.getChildFragmentManager(), mFragments);

		mMainVp.setAdapter(mAdapter);
		mMainVp.setOnPageChangeListener(this);

		// Runs after the adapter is set so the start page can be selected.
		handleIntent();
		return mRoot;
	}

	/**
	 * Opens the tab named by the "currenttab" extra, defaulting to the theme tab. The value is
	 * used directly as a page index, so 2 means the strategy tab with four tabs but the my tab
	 * with three.
	 */
	private void handleIntent() {
		Intent intent = mContext.getIntent();
		if (intent != null) {
			int tab = intent.getIntExtra("currenttab", TAB_THEME);
			setChecked(tab);
			changePage(tab, false);
			mCurrentTab = tab;
		}
	}

	/**
	 * Tapping the tab already shown refreshes that page's data instead of switching. Otherwise the
	 * highlight moves first, then the page, then mCurrentTab, in that order because setChecked
	 * needs the old index.
	 */
	private void goTab(int tab, boolean smoothScroll) {
		if (mCurrentTab == tab) {
			mFragments.get(tab).refreshDataList();
		} else {
			setChecked(tab);
			changePage(tab, smoothScroll);
			mCurrentTab = tab;
		}
	}

	/**
	 * Skips setCurrentItem when the pager already shows that page.
	 */
	private void changePage(int tab, boolean smoothScroll) {
		if (mMainVp.getCurrentItem() != tab) {
			mMainVp.setCurrentItem(tab, smoothScroll);
		}
	}

	private void initTabTheme(int tab, boolean nightmode) {
		if (nightmode) {
			mTvCheck[TAB_THEME].setTextColor(mContext.getResources().getColor(
					R.color.tiny_gray));

			mTvCheck[TAB_NEWS_BIZ].setTextColor(mContext.getResources()
					.getColor(R.color.tiny_gray));

		} else {
			mTvCheck[TAB_THEME].setTextColor(mContext.getResources().getColor(
					R.color.new_time_text_color));
			mTvCheck[TAB_NEWS_BIZ].setTextColor(mContext.getResources()
					.getColor(R.color.new_time_text_color));
			mTvCheck[TAB_STRATEGY].setTextColor(mContext.getResources()
					.getColor(R.color.new_time_text_color));
			mTvCheck[TAB_MY].setTextColor(mContext.getResources().getColor(
					R.color.new_time_text_color));
		}
		setChecked(tab);
	}

	/**
	 * Resets the icon level and label colour of mCurrentTab, then marks tab with icon level 1 and
	 * the selected colour. Night mode uses the blue and grey pair instead of the day colours.
	 */
	private void setChecked(int tab) {
		boolean night = UserSettingKeeper.getNightMode(mContext);
		mIvCheck[mCurrentTab].setImageLevel(0);
		if (night) {
			mTvCheck[mCurrentTab].setTextColor(mContext.getResources()
					.getColor(R.color.tiny_gray));
			mTvCheck[tab].setTextColor(mContext.getResources().getColor(
					R.color.standard_blue));
		} else {
			mTvCheck[mCurrentTab]
					.setTextColor(mContext.getResources().getColor(
							R.color.main_tab_unselect_text_color));
			mTvCheck[tab].setTextColor(mContext.getResources().getColor(
					R.color.main_tab_select_text_color));
		}
		mIvCheck[tab].setImageLevel(1);
	}

	/**
	 * Delete acts only on the strategy page; on any other page it just takes the strategy fragment
	 * out of selection mode.
	 */
	private void handleDelete() {
		// the strategy tab moves one place left while the hot tab is hidden
		if (mCurrentTab == (hideHot ? TAB_STRATEGY - 1 : TAB_STRATEGY)) {
			mStrategyFragment.handleDelete();
		} else {
			mStrategyFragment.cancelSelectableMode();
		}

	}

	/**
	 * Always returns false, so this fragment never consumes a back press.
	 */
	public boolean onBackPressedFragment() {

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end go to the Umeng analytics agent under the class's simple name, paired
		// by onResume and onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		// The page list and model are rebuilt in the next onCreateView.
		if (mFragments != null) {
			mFragments.clear();
			mFragments = null;
		}
		mMainModel = null;
		super.onDestroyView();
	}

	public void dispatchNightMode(boolean night) {
		for (MainItemBaseFragment mif : mFragments) {
			mif.dispatchNightMode(night);
		}
	}

	/**
	 * SettingFragment is skipped for font-size changes but still receives night mode.
	 */
	public void dispatchFontSizeChange() {
		for (MainItemBaseFragment mif : mFragments) {
			if (!(mif instanceof SettingFragment)) {
				mif.dispatchFontSizeChange();
			}
		}
	}

	public void setMainCallbackListener(MainCallbackListener l) {
		this.mListener = l;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_theme) {
			goTab(TAB_THEME, false);

		} else if (id == R.id.rl_newsbiz) {
			goTab(TAB_NEWS_BIZ, false);

		} else if (id == R.id.rl_strategy) {
			goTab(hideHot ? TAB_STRATEGY - 1 : TAB_STRATEGY, false);

		} else if (id == R.id.rl_my) {
			goTab(hideHot ? TAB_MY - 1 : TAB_MY, false);

		} else if (id == R.id.btn_delete) {
			handleDelete();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Each guide key is shown only while AppTipStatusKeeper reports it unshown and the device
		// is connected. The "user" guide also needs the game center setting, which defaults to
		// "0", to be non-empty and not "0".
		boolean isShowedTheme = AppTipStatusKeeper.getShowed(mContext,
				"theme");
		boolean isShowedHot = AppTipStatusKeeper.getShowed(mContext,
				"hot");
		boolean isShowedStrategy = AppTipStatusKeeper.getShowed(mContext,
				"trace");
		boolean isShowedMy = AppTipStatusKeeper.getShowed(mContext,
				"user");
		boolean isConnected = BaseModel.getInstance().isConnected(mContext);
		String isOpenGameCenter = UserSettingKeeper.getIsOpenGameCenterSetting(
				mContext, "0");

		Intent i = new Intent(mContext, NoviceGuideActivity.class);
		// The two switches differ only in index mapping: with the hot tab hidden, index 1 is
		// strategy and 2 is my, and the hot guide can't appear.
		if (hideHot) {
			switch (index) {
			case TAB_THEME:
				if (!isShowedTheme && isConnected) {
					NoviceGuideActivity.startActivity(mContext, "theme");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			case TAB_STRATEGY - 1:
				if (!isShowedStrategy && isConnected) {
					NoviceGuideActivity.startActivity(mContext, "trace");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			case TAB_MY - 1:
				if (!isShowedMy && isConnected && !isOpenGameCenter.equals("0")
						&& !TextUtils.isEmpty(isOpenGameCenter)) {
					NoviceGuideActivity.startActivity(mContext, "user");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			}
		} else {
			switch (index) {
			case TAB_THEME:
				if (!isShowedTheme && isConnected) {
					NoviceGuideActivity.startActivity(mContext, "theme");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			case TAB_NEWS_BIZ:
				if (!isShowedHot && isConnected) {
					NoviceGuideActivity.startActivity(mContext, "hot");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			case TAB_STRATEGY:
				if (!isShowedStrategy && isConnected) {
					NoviceGuideActivity.startActivity(mContext, "trace");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			case TAB_MY:
				if (!isShowedMy && isConnected && !isOpenGameCenter.equals("0")
						&& !TextUtils.isEmpty(isOpenGameCenter)) {
					NoviceGuideActivity.startActivity(mContext, "user");
					mContext.overridePendingTransition(R.anim.activity_in,
							R.anim.activit_out);
				}
				break;
			}
		}

	}

	/**
	 * Selection mode in the strategy page swaps the tab bar and its line for the delete button;
	 * closeSelectableMode restores them.
	 */
	@Override
	public void openSelectableMode() {
		mViewLine.setVisibility(View.GONE);
		mllTabHost.setVisibility(View.INVISIBLE);
		mBtDelete.setVisibility(View.VISIBLE);
	}

	@Override
	public void closeSelectableMode() {
		mViewLine.setVisibility(View.VISIBLE);
		mllTabHost.setVisibility(View.VISIBLE);
		mBtDelete.setVisibility(View.GONE);
	}

	public void showRedDot() {
		if (mIvRed != null) {
			mIvRed.setVisibility(View.VISIBLE);
		}
		if (mSettingFragment != null) {
			mSettingFragment.showRedDot();
		}
	}

	/**
	 * Reports the strategy fragment's checkTrack result, or false before that fragment exists.
	 */
	@Override
	public boolean isFull() {
		if (mStrategyFragment != null) {
			return mStrategyFragment.checkTrack();
		} else
			return false;
	}

	@Override
	public void setNightMode(boolean isNightMode) {
		dispatchNightMode(isNightMode);
	}

	@Override
	public void dispatchFontSize() {
		dispatchFontSizeChange();
	}

	@Override
	public void uploadDeviceToken() {
		// Both callbacks are empty, so the upload's outcome is ignored here.
		mMainModel.uploadDeviceToken(mContext, new BaseModel.BaseCallback() {
			@Override
			public void onSuccess(BaseResult data, String tag, int actionId) {
			}

			@Override
			public void onError(String msg, String tag, int actionId) {
			}
		});
	}

	/**
	 * After the strategy list changes, the theme page reloads and the host is asked to restart the
	 * TianJi pusher.
	 */
	@Override
	public void refreshStrategy(int tab) {
		mStrategyFragment.refreshStrategy(tab);
		mTianJiThemeFragment.loadNew();
		mListener.restartTianJiPusher();

	}

	@Override
	public void hideRedDot() {
		if (mIvRed != null) {
			mIvRed.setVisibility(View.GONE);
		}
	}

	/**
	 * Implemented by the host, which setMainCallbackListener stores for refreshStrategy to call.
	 */
	public static interface MainCallbackListener {
		public void restartTianJiPusher();
	}

	/**
	 * tab is not used; the circle page and the theme page both reload.
	 */
	public void refresh(int tab) {
		mNewsCircleFragment.refreshCircleFragment();
		mTianJiThemeFragment.loadNew();

	}

	/**
	 * Arc menu items: position 1 opens key-news tracking and position 2 key-stock tracking on the
	 * strategy fragment, each with argument 0; other positions do nothing.
	 */
	@Override
	public void onClick(View view, int pos) {
		if (pos == 1) {
			mStrategyFragment.goTrackKeyNews(0);
		} else if (pos == 2) {
			mStrategyFragment.goTrackKeyStock(0);
		}
	}

	@Override
	public void onMenuClick(boolean isOpen) {
	}

	public void refreshUserInfo() {
		if (mSettingFragment != null) {
			mSettingFragment.refreshUserInfo();
		}
	}

}
