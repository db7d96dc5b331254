/*
 * Shows the About screen with a title, an underlined share link and a link to the agreement
 * screen, themed day or night from the user setting. onCreate hides the title bar, applies the
 * theme, injects the layout named in ContentView and the views, and registers with ActivityStack,
 * which it leaves in onDestroy. Resume and pause are reported to both analytics agents.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.view.ShareDialog;

@ContentView(R.layout.activity_about)
public class AboutActivity extends Activity {

	public static final String TAG = "AboutActivity";

	private boolean isNightMode;

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_share)
	private TextView tvShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and theme are set before ViewUtils.inject, which installs the
		// @ContentView layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		intialView();
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void intialView() {
		tvTitle.setText(R.string.setting_about);
		// setFlags replaces the paint's flags with only the underline flag.
		tvShare.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@OnClick({ R.id.rl_top_bar_back, R.id.tv_go_agreement, R.id.tv_share })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.tv_go_agreement:
			goAgreenment();
			break;
		case R.id.tv_share:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		int i = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
		// The dialog theme follows the same night-mode flag read in initTheme.
		new ShareDialog(this, R.string.share_app_to, i).show();
	}

	private void goAgreenment() {
		Intent intent = new Intent(this, AgreementActivity.class);
		startActivity(intent);
	}

	private void goBack() {
		// Calls the superclass back handling directly, so the top-bar back button simply closes
		// the screen.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00015", TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00015", TAG);
	}
}
