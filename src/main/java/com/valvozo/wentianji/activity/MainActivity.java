/*
 * Main screen that hosts the content fragment and a left sliding settings menu, and runs start-up
 * work: preparing the stock database, checking for an app update and enabling push. It resets
 * ActivityStack so it is the only tracked activity, and it registers with EventBus for "show_tip"
 * events. On first use, full-screen guide images are layered over the content; each guide's shown
 * flag is saved in AppTipStatusKeeper as soon as it appears, and isShowingTip keeps two guides
 * from being on screen at once. Back closes an open menu first; otherwise a second press within
 * two seconds is needed to exit.
 */
package com.valvozo.wentianji.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.VersionResult;
import com.valvozo.wentianji.db.StockDBUtils;
import com.valvozo.wentianji.fragment.MainContainerFragment;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.model.MainModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.VersionUpdateUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends SlidingFragmentActivity {

	public static final String TAG = "MainActivity";

	private SlidingMenu menu;
	private MainContainerFragment mainFragment;
	private SettingFragment settingFragment;
	private boolean isNightMode;
	private MainModel mainModel;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	/**
	 * True while a guide overlay is visible; every guide method checks and sets it, and each
	 * overlay's click clears it.
	 */
	private boolean isShowingTip = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		EventBus.getDefault().register(this);
		// Clearing before adding leaves this activity as the only entry in ActivityStack;
		// onDestroy clears it again.
		ActivityStack.getInstance().clear();
		ActivityStack.getInstance().add(this);
		mainModel = new MainModel(this);
		// Must run before initSlidingMenu, since both fragments are constructed with isNightMode.
		initNightMode();
		initSlidingMenu(savedInstanceState);
		updateStockDB();
		versionUpdate();
		startUmengPush();
	}

	private void startUmengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		String device_token = UmengRegistrar.getRegistrationId(this);
		Logger.e(TAG, "UMeng deviceToken = " + device_token);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00001", TAG);
		// This runs on every resume, but the stored flag and isShowingTip keep the first guide
		// from appearing more than once.
		showGuideTopic();
	}

	private void initNightMode() {
		isNightMode = UserSettingKeeper.getNightMode(this);
	}

	public void setNightMode(boolean isNightMode) {
	}

	private void showGuideTopic() {
		// The flag is written as soon as the overlay is added, not when it is dismissed, so
		// leaving the screen mid-guide does not bring it back.
		if (!AppTipStatusKeeper.getShowed(this, "topic") && !isShowingTip) {
			final ImageView ivGuide1 = new ImageView(this);
			ivGuide1.setImageResource(R.drawable.cover_guide1);
			ivGuide1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide1.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isShowingTip is cleared before showGuideToAddKey runs, because that method
					// shows nothing while the flag is true; in the reverse order the second guide
					// would be skipped.
					isShowingTip = false;
					showGuideToAddKey();
					ivGuide1.setVisibility(View.GONE);
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// addContentView places the image full size above the existing layout; dismissing only
			// hides it with GONE and leaves it in the view tree.
			addContentView(ivGuide1, params);
			AppTipStatusKeeper.writeShowed(this, "topic", true);
		}
	}

	private void showGuideToAddKey() {
		if (!AppTipStatusKeeper.getShowed(this, "addKeyword") && !isShowingTip) {
			final ImageView ivGuide2 = new ImageView(this);
			ivGuide2.setImageResource(R.drawable.cover_guide2);
			ivGuide2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide2.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide2.setVisibility(View.GONE);
					isShowingTip = false;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide2, params);
			AppTipStatusKeeper.writeShowed(this, "addKeyword", true);
		}
	}

	private void showGuideTouchStock() {
		// Each later guide needs the previous one's flag, forming the chain topic, touchToStock,
		// deleteKeyword, register, and is skipped while another overlay is up.
		if (!AppTipStatusKeeper.getShowed(this, "touchToStock")
				&& AppTipStatusKeeper.getShowed(this, "topic") && !isShowingTip) {
			final ImageView ivGuide3 = new ImageView(this);
			ivGuide3.setImageResource(R.drawable.cover_guide_touch_stock);
			ivGuide3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide3.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide3.setVisibility(View.GONE);
					isShowingTip = false;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide3, params);
			AppTipStatusKeeper.writeShowed(this, "touchToStock", true);
		}
	}

	@Subscriber(tag = "show_tip")
	private void showGuideToAddKeyStock(String key) {
		if (!isShowingTip) {
			final ImageView ivGuide4 = new ImageView(this);
			ivGuide4.setImageResource(R.drawable.cover_guide_add_key_stock);
			ivGuide4.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide4.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide4.setVisibility(View.GONE);
					isShowingTip = false;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide4, params);
			AppTipStatusKeeper.writeShowed(this, key, true);
		}
	}

	private void showGuideDelete() {
		if (!AppTipStatusKeeper.getShowed(this, "deleteKeyword")
				&& AppTipStatusKeeper.getShowed(this, "touchToStock") && !isShowingTip) {
			final ImageView ivGuide5 = new ImageView(this);
			ivGuide5.setImageResource(R.drawable.cover_guide_delete);
			ivGuide5.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide5.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide5.setVisibility(View.GONE);
					isShowingTip = false;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide5, params);
			AppTipStatusKeeper.writeShowed(this, "deleteKeyword", true);
		}
	}

	private void showGuideRegister() {
		if (!AppTipStatusKeeper.getShowed(this, "register")
				&& AppTipStatusKeeper.getShowed(this, "deleteKeyword") && !isShowingTip) {
			final ImageView ivGuide6 = new ImageView(this);
			ivGuide6.setImageResource(R.drawable.cover_guide_register);
			ivGuide6.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide6.setClickable(true); // 捕获用户的点击操作
			isShowingTip = true;
			ivGuide6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide6.setVisibility(View.GONE);
					isShowingTip = false;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide6, params);
			AppTipStatusKeeper.writeShowed(this, "register", true);
		}
	}

	private void versionUpdate() {
		if (!VersionUpdateUtils.checkLatestVersion(this)) {
			VersionUpdateUtils.update(this);
		}
	}

	private void updateStockDB() {
		// presetDB runs first in every case. The database is then confirmed as it is when it is
		// already current or when the saved version info has no download address; otherwise it is
		// downloaded from that address, with the stock_update value passed along.
		StockDBUtils.presetDB(this);
		if(StockUpdateInfoKeeper.isLatestStockDB(this)) {
			Logger.d(TAG, "数据库已是最新");
			StockDBUtils.confirmDB(this);
		} else {
			VersionResult result = VersionUpdateInfoKeeper.getVersionResult(this);
			String addressUrl = result != null ? result.getStock_address() : null;
			String stockUpdate = result != null ? result.getStock_update() : null;
			if(result != null && !TextUtils.isEmpty(addressUrl)) {
				StockDBUtils.updateStockDB(this, addressUrl, stockUpdate);
			} else {
				Logger.e(TAG, "参数为空");
				StockDBUtils.confirmDB(this);
			}
			
		}
	}

	public void uploadDeviceToken() {
		mainModel.uploadDeviceToken();
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// This second setContentView replaces the activity_main layout set in onCreate with the
		// frame that holds the content fragment.
		setContentView(R.layout.frame_strategy);
		mainFragment = new MainContainerFragment(isNightMode);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mainFragment).commit();

		// 滑动菜单
		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// With TOUCHMODE_NONE, swipes on the content do not open the menu; scrollToMenu opens it
		// instead.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		settingFragment = new SettingFragment(isNightMode);
		setBehindContentView(R.layout.frame_setting);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, settingFragment).commit();
	}

	public void scrollToMenu() {
		if (!menu.isMenuShowing()) {
			menu.showMenu();
		}
	}

	public void changeTopicFontSize() {
	}

	public void updateUserinfo() {
		settingFragment.getUserinfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open primary or secondary menu is closed, and that press does not count toward
			// exit.
			if (menu.isMenuShowing() || menu.isSecondaryMenuShowing()) {
				menu.showContent();
			} else if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.exit_press_again,
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		} else {
			// Keys other than back go to the default handling, and its result is returned.
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		ActivityStack.getInstance().clear();
		// Collected statistics are sent when the main screen is destroyed, after the stack has
		// been cleared.
		StatisticalAgent.getInstance().sendToServer(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00001", TAG);
	}
}
