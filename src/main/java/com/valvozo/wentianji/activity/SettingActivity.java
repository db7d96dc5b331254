/*
 * Settings hub: each row opens a sub-screen for push, content, font or about information. The
 * version row either reports that the app is current or starts DownloadService. The version label
 * is filled from AppUtils at creation, and the theme follows the stored night-mode flag. This
 * screen is not added to ActivityStack.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.AboutActivity;
import com.valvozo.wentianji.ContentSettingActivity;
import com.valvozo.wentianji.FontSettingActivity;
import com.valvozo.wentianji.PushSettingActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppUtils;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity {

	/**
	 * getSimpleName ties the tag to the class name, so it follows a rename without edits.
	 */
	public static final String TAG = SettingActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_version)
    private TextView mTvVersion;
    @ViewInject(R.id.tv_top_bar_title)
    private TextView mTvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The theme must be chosen before ViewUtils.inject inflates the layout, otherwise the day
		// or night style would not apply to it.
		initTheme();
		ViewUtils.inject(this);
		initView();
	}
	
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}else{
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initView(){
		mTvTitle.setText("设置");
		mTvVersion.setText("版本: " + AppUtils.getVersionName(this));
	}
	
	/**
	 * One handler serves all six ids; any id outside the listed cases falls to the no-op default.
	 */
	@OnClick({R.id.rl_top_bar_back, R.id.ll_push, R.id.ll_content, R.id.ll_font, R.id.ll_about, R.id.ll_version})
	private void click(View v){
		switch (v.getId()) {
		case R.id.ll_push:
			goPushSetting();
			break;
		case R.id.ll_content:
			goContentSetting();
			break;
		case R.id.ll_font:
			goFontSetting();
			break;
		case R.id.ll_about:
			goAbout();
			break;
		case R.id.ll_version:
			checkVersion();
			break;
		case R.id.rl_top_bar_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
	private void goPushSetting(){
		Intent intent = new Intent(this, PushSettingActivity.class);
		startActivity(intent);
	}
	
	private void goContentSetting(){
		Intent intent = new Intent(this, ContentSettingActivity.class);
		startActivity(intent);
	}
	
	private void goFontSetting(){
		Intent intent = new Intent(this, FontSettingActivity.class);
		startActivity(intent);
	}
	
	private void goAbout(){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	private void checkVersion(){
		// The stored result in VersionUpdateInfoKeeper decides this, so this method makes no
		// network check of its own; only when that result is false does the service start, with
		// the extra "what" set to 0.
		if (VersionUpdateInfoKeeper.isLatestVersion(this)) {
			// 当前已经是最新版本
			Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
		} else {
			startService(new Intent(this, DownloadService.class).putExtra("what", 0));
		}
	}
	
	private void goBack(){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Uses the same page code and TAG as onPause below, so the two calls bracket the time this
		// screen is visible.
		StatisticalAgent.getInstance().onResume("00018", TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00018", TAG, 0);
	}

}
