/*
 * Shows the user agreement page under a title bar whose theme follows the night-mode setting, with
 * the back button returning to the previous screen. The activity registers itself with
 * ActivityStack on create and removes itself on destroy. Each resume and pause is reported to
 * MobclickAgent and to StatisticalAgent under page code "00016".
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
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

@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends Activity {
	public static final String TAG = "AgreementActivity";
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The theme is chosen before ViewUtils.inject, which sets the @ContentView layout, so the
		// inflated views use the day or night style.
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		intialView();
	}

	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void intialView() {
		tvTitle.setText(R.string.user_agreement);
	}

	@OnClick(R.id.rl_top_bar_back)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;

		default:
			break;
		}
	}

	private void goBack() {
		// Calls the superclass handler directly, giving the same result as pressing the system
		// back key.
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
		StatisticalAgent.getInstance().onResume("00016",
				"AgreementActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00016",
				"AgreementActivity");
	}

}
