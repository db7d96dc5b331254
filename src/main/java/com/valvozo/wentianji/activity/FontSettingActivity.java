/*
 * Lets the user pick small, normal or big text, stored as "1", "2" or "3" through
 * FontSettingModel. onCreate loads the stored value and marks the matching option. Each tap on an
 * option swaps the check images and updates status. Leaving by the back key or the top-bar back
 * area runs saveSetting. It saves and toasts only when status differs from the loaded value,
 * always sets RESULT_OK, then finishes.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;

/**字体设置页面
 * 
 * 
 */
@ContentView(R.layout.activity_font_setting)
public class FontSettingActivity extends Activity {
	/** 日志标记 */
	public static final String TAG = "FontSettingActivity";

	/** Title */
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;

	/** 画面_小 */
	@ViewInject(R.id.iv_font_small)
	private ImageView ivSmall;
	/** 画面_普通 */
	@ViewInject(R.id.iv_font_normal)
	private ImageView ivNormal;
	/** 画面_大 */
	@ViewInject(R.id.iv_font_big)
	private ImageView ivBig;
	/**
	 * After any setFont call exactly one flag is true. All three start false, so the first call
	 * from intialSettingView always takes effect.
	 */
	private boolean isSmallOn;
	private boolean isNormalOn;
	private boolean isBigOn;

	/** 选中图片资源ID */
	private int idSelectOn;
	/** 非选中图片资源ID */
	private int idSelectOff;

	/** 业务逻辑类 */
	private FontSettingModel fontSettingModel;

	/** 初始设置状态 */
	private String initialStatus;
	/** 设置状态 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		initTheme();
		
		// 依赖注入
		ViewUtils.inject(this);

		// 加入管理器
		ActivityStack.getInstance().add(this);

		// 初始化业务逻辑类
		fontSettingModel = new FontSettingModel(this);

		// 初始化
		initial();
	}
	
	/**初始化主题*/
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(FontSettingActivity.this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}
		else{
			setTheme(R.style.DaySettingTheme);
		}
	}

	/** 初始化 */
	private void initial() {
		// 获取字体设置
		initialSetting();
		// 初始化界面
		initialView();
	}

	/** 获取字体设置 */
	private void initialSetting() {
		initialStatus = fontSettingModel.getInitialSetting();
		status = initialStatus;
	}

	/** 初始化界面 */
	private void initialView() {

		tvTitle.setText(R.string.setting_font);

		// 初始化资源
		idSelectOn = R.drawable.select_on;
		idSelectOff = R.drawable.select_off;

		// 初始化选择状态
		intialSettingView();
	}

	/** 初始化选择状态 */
	private void intialSettingView() {

		// A stored value other than "1", "2" or "3" leaves no option marked and status equal to
		// initialStatus, so leaving saves nothing.
		if (initialStatus.equals("1")) {
			setFontSmall();
		} else if (initialStatus.equals("2")) {
			setFontNormal();
		} else if (initialStatus.equals("3")) {
			setFontBig();
		}
	}

	/**
	 * 字体设置_小
	 */
	private void setFontSmall() {
		// Tapping the option already selected does nothing. Otherwise this icon shows the selected
		// image and the other two the unselected one, and status becomes "1".
		if (!isSmallOn) {
			ivSmall.setImageResource(idSelectOn);
			ivNormal.setImageResource(idSelectOff);
			ivBig.setImageResource(idSelectOff);

			isSmallOn = true;
			isNormalOn = false;
			isBigOn = false;

			status = "1";
		}
	}

	/**
	 * 字体设置_普通
	 */
	private void setFontNormal() {
		// Same pattern as setFontSmall: exits when already selected, otherwise marks only the
		// normal option and sets status to "2".
		if (!isNormalOn) {
			ivSmall.setImageResource(idSelectOff);
			ivNormal.setImageResource(idSelectOn);
			ivBig.setImageResource(idSelectOff);

			isSmallOn = false;
			isNormalOn = true;
			isBigOn = false;

			status = "2";
		}
	}

	/**
	 * 字体设置_大
	 */
	private void setFontBig() {
		// Same pattern again: marks only the big option and sets status to "3".
		if (!isBigOn) {
			ivSmall.setImageResource(idSelectOff);
			ivNormal.setImageResource(idSelectOff);
			ivBig.setImageResource(idSelectOn);

			isSmallOn = false;
			isNormalOn = false;
			isBigOn = true;

			status = "3";
		}
	}

	/** 监听点击事件 */
	@OnClick({ R.id.rl_top_bar_back, R.id.rl_font_small, R.id.rl_font_normal, R.id.rl_font_big })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			// Routes the top-bar back area through onBackPressed so that it saves too.
			onBackPressed();
			break;

		case R.id.rl_font_small:
			setFontSmall();
			break;
		case R.id.rl_font_normal:
			setFontNormal();
			break;
		case R.id.rl_font_big:
			setFontBig();
			break;

		default:
			break;
		}
	}

	/** 保存操作 */
	private void saveSetting() {
		// Suppose "2" was loaded and the user taps big: status "3" differs, so the model saves and
		// a toast shows the outcome. Tapping big then normal restores "2", which matches, so there
		// is no save and no toast.
		int strResId = R.string.setting_fail;
		// 保存设置
		if (!initialStatus.equals(status)) {
			if (fontSettingModel.saveSetting(status)) {
				strResId = R.string.setting_succeed;
			}
			Toast.makeText(FontSettingActivity.this, strResId, Toast.LENGTH_SHORT).show();
		}

		// 设置成功后，刷新
		setResult(Activity.RESULT_OK);
		
		// RESULT_OK is set above on every exit, changed or not, and it must precede finish to
		// reach the caller.
		goBack();
	}

	/** 监听返回键 */
	@Override
	public void onBackPressed() {
		// Super is not called; saveSetting finishes the activity itself through goBack.
		saveSetting();
	};

	/** 返回 */
	private void goBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// 从管理器里移除
		ActivityStack.getInstance().remove(this);

		super.onDestroy();
	}

	// 自定义参数上传友盟 UMeng
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The same literal and TAG go to both agents here and in onPause, keeping resume and pause
		// reports paired.
		StatisticalAgent.getInstance().onResume("00013", TAG);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00013", TAG);
	}
}
