/*
 * Lets the user pick one of three font sizes, stored as the status codes "1", "2" and "3", with
 * the starting value read from the font-setting model. Tapping a row calls the matching setter,
 * which shows only that row's check image and updates status; nothing is saved until the user
 * leaves the screen. Every back path runs saveSetting, which writes only when status differs from
 * the starting value and then finishes.
 */
package com.valvozo.wentianji;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;

public class FontSettingActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "FontSettingActivity";

	private ViewGroup rlBack;

	private TextView tvTitle;

	private ImageView ivBig;

	private ImageView ivSmall;

	private ImageView ivNormal;

	private ViewGroup rlFontSmall;

	private ViewGroup rlFontNormal;

	private ViewGroup rlFontBig;

	/**
	 * Exactly one of these three flags is true after any setter runs; they let a repeated tap on
	 * the selected row do nothing.
	 */
	private boolean isSmallOn;

	private boolean isNormalOn;

	private boolean isBigOn;

	private IFontSettingBiz fontSettingModel;

	private String status;

	/**
	 * Kept apart from status so saveSetting can tell whether anything changed.
	 */
	private String initialStatus;

	@SuppressWarnings("unused")
	private int idSelectOn;

	@SuppressWarnings("unused")
	private int idSelectOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_setting);
		initial();
	}

	@Override
	protected void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initial() {
		mTag = getClass().getSimpleName();
		mPageCode = "00025";
		initialSetting();
		initialView();
	}

	private void initialSetting() {
		fontSettingModel = TianjiModelFactory
				.getFontSettingModelProxy(this);
		// Both fields start equal, so leaving without tapping a row saves nothing.
		initialStatus = status = fontSettingModel.getInitialSetting(this);
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);

		ivSmall = (ImageView) findViewById(R.id.iv_font_small);
		ivNormal = (ImageView) findViewById(R.id.iv_font_normal);
		ivBig = (ImageView) findViewById(R.id.iv_font_big);

		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlFontSmall = (ViewGroup) findViewById(R.id.rl_font_small);
		rlFontNormal = (ViewGroup) findViewById(R.id.rl_font_normal);
		rlFontBig = (ViewGroup) findViewById(R.id.rl_font_big);

		rlBack.setOnClickListener(this);
		rlFontSmall.setOnClickListener(this);
		rlFontNormal.setOnClickListener(this);
		rlFontBig.setOnClickListener(this);

		tvTitle.setText(R.string.setting_font);

		idSelectOn = R.drawable.select_on;
		idSelectOff = R.drawable.select_off;

		intialSettingView();

	}

	private void intialSettingView() {
		// Any value other than "1", "2" or "3" leaves the check images as laid out and all three
		// flags false.
		if (initialStatus.equals("1")) {
			setFontSmall();
		} else if (initialStatus.equals("2")) {
			setFontNormal();
		} else if (initialStatus.equals("3")) {
			setFontBig();
		}

	}

	private void setFontSmall() {
		// Skips all work when this size is already selected.
		if (!isSmallOn) {
			ivSmall.setVisibility(View.VISIBLE);
			ivNormal.setVisibility(View.GONE);
			ivBig.setVisibility(View.GONE);
			isSmallOn = true;
			isNormalOn = false;
			isBigOn = false;
			status = "1";
		}

	}

	private void setFontNormal() {
		if (!isNormalOn) {
			ivSmall.setVisibility(View.GONE);
			ivNormal.setVisibility(View.VISIBLE);
			ivBig.setVisibility(View.GONE);
			isSmallOn = false;
			isNormalOn = true;
			isBigOn = false;
			status = "2";
		}

	}

	private void setFontBig() {
		if (!isBigOn) {
			ivSmall.setVisibility(View.GONE);
			ivNormal.setVisibility(View.GONE);
			ivBig.setVisibility(View.VISIBLE);
			isSmallOn = false;
			isNormalOn = false;
			isBigOn = true;
			status = "3";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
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

	private void saveSetting() {
		// Example: opening at "2" and tapping the big row gives status "3", so the setting is
		// saved and a message is shown; tapping the normal row again before leaving makes them
		// equal, and nothing is written.
		if(!initialStatus.equals(status)){
			int strResId = R.string.setting_fail;
			if (fontSettingModel.saveSetting(this, status)) {
				strResId = R.string.setting_succeed;
			}
			MessageUtils.showSimpleMessage(this, strResId);
		    // RESULT_OK is set whenever the value changed, even if saving failed.
		    setResult(RESULT_OK);
		}
		goBack();
		
	}
	
	@Override
	public void onBackPressed() {
		saveSetting();
	}
	
	private void goBack(){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
