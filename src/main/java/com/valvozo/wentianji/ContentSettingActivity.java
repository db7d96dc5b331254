/*
 * Lets the user switch five content categories on or off and saves the choice when leaving. The
 * choice lives as a five-character string of '1' and '0', one per switch in the order news, blog,
 * bbs, mm, announcement. The string is loaded from the model on creation and used to set the
 * switches. Pressing back rebuilds it from the switches and saves it only if it differs from the
 * loaded value, shows a result message in that case, then finishes the activity.
 */
package com.valvozo.wentianji;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IContentSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.SlideSwitch;

/**
 * 内容设置 Activity
 */
public class ContentSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/** TAG */
	public static final String TAG = "ContentSettingActivity";

	/** 布局 */
	private ViewGroup rlBack;

	/** view */
	private TextView tvTitle;
	private SlideSwitch switchNews;
	private SlideSwitch switchBlog;
	private SlideSwitch switchBbs;
	private SlideSwitch switchMm;
	private SlideSwitch switchAnnouncement;

	/** 模型 */
	private IContentSettingBiz contentSettingModel;

	/**
	 * The flag string rebuilt from the switches when leaving.
	 */
	private String status;
	/**
	 * The string loaded from the model at creation; saveSetting compares against it to decide
	 * whether anything needs writing.
	 */
	private String initialStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_setting);

		// 创建Model
		mTag = this.getClass().getSimpleName();
		mPageCode = "00012";
		contentSettingModel = TianjiModelFactory
				.getContentSettingModelProxy(this);

		// Must run after the model is created, because initialSetting reads the stored string
		// through it.
		initial();
	}

	/**
	 * 初始化主题
	 */
	@Override
	protected void initTheme() {
		boolean state = UserSettingKeeper.getNightMode(this);
		if (state)
			setTheme(R.style.NightSettingTheme);
		else
			setTheme(R.style.DaySettingTheme);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_top_bar_back) {
			// 设置setting
			onBackPressed();
		}
	}

	/**
	 * 保存设置
	 */
	private void saveSetting() {
		// Example: with only news and bbs on, this builds "10100".
		status = (switchNews.getState() ? "1" : "0")
				+ (switchBlog.getState() ? "1" : "0")
				+ (switchBbs.getState() ? "1" : "0")
				+ (switchMm.getState() ? "1" : "0")
				+ (switchAnnouncement.getState() ? "1" : "0");
		Logger.i(TAG, "=====status==>>" + status);
		// An unchanged string skips both the save and its message; goBack still runs, so the
		// activity closes either way.
		if (!initialStatus.equals(status)) {
			boolean succ = contentSettingModel.saveSetting(this, status);
			int strId = succ ? R.string.setting_succeed : R.string.setting_fail;
			MessageUtils.showSimpleMessage(this, strId);
		}
		goBack();
	}

	@Override
	public void onBackPressed() {
		// super is never called here; leaving goes through saveSetting, which finishes the
		// activity in goBack.
		saveSetting();
	}

	/**
	 * 返回操作
	 */
	private void goBack() {
		finish();
	}

	/**
	 * 初始化操作
	 */
	private void initial() {
		// The setting is loaded before the views, because intialSettingView reads initialStatus.
		initialSetting();
		initialView();
	}

	/**
	 * 初始化设置
	 */
	private void initialSetting() {
		initialStatus = contentSettingModel.getInitialSetting(this);
		status = initialStatus;
	}

	/**
	 * 初始化View
	 */
	private void initialView() {
		// Bar
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);

		// 初始化View
		switchNews = (SlideSwitch) findViewById(R.id.swch_news);
		switchBlog = (SlideSwitch) findViewById(R.id.swch_blog);
		switchBbs = (SlideSwitch) findViewById(R.id.swch_bbs);
		switchMm = (SlideSwitch) findViewById(R.id.swch_mm);
		switchAnnouncement = (SlideSwitch) findViewById(R.id.swch_announcement);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);

		// 设置监听器
		rlBack.setOnClickListener(this);

		// 初始化Bar
		tvTitle.setText(R.string.setting_content);
		intialSettingView();
	}

	private void intialSettingView() {
		// Needs initialStatus to hold at least five characters. Any character other than '1'
		// leaves its switch off.
		char[] details = initialStatus.toCharArray();
		boolean news = details[0] == '1' ? true : false;
		boolean blog = details[1] == '1' ? true : false;
		boolean bbs = details[2] == '1' ? true : false;
		boolean mm = details[3] == '1' ? true : false;
		boolean announcement = details[4] == '1' ? true : false;

		switchNews.setState(news);
		switchBlog.setState(blog);
		switchBbs.setState(bbs);
		switchMm.setState(mm);
		switchAnnouncement.setState(announcement);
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
