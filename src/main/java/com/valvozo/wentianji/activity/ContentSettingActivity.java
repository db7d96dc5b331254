/*
 * Shows four on/off switches for content modules and stores them as one four-character string of
 * '0' and '1'. onCreate loads that string through ContentSettingModel and checks the switches from
 * it. Leaving by the back key or the top-bar back area runs saveSetting, which rebuilds the string
 * from the switches. It saves and toasts only when the string differs from the loaded one, then
 * finishes.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.ContentSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;

/**内容设置页面
 * 
 *
 */
@ContentView(R.layout.activity_content_setting)
public class ContentSettingActivity extends Activity {
	/**日志标记 */
	public static final String TAG = "ContentSettingActivity";
	
	/**Title*/
	@ViewInject(R.id.tv_top_bar_title) private TextView tvTitle;
	
	/**信息模块开关*/
	@ViewInject(R.id.swch_news) private Switch switchNews;
	/**博文模块开关*/
	@ViewInject(R.id.swch_blog) private Switch switchBlog;
	/**BBS模块开关*/
	@ViewInject(R.id.swch_bbs)	private Switch switchBbs;
	/**美女模块开关*/
	@ViewInject(R.id.swch_mm) 	private Switch switchMm;
	
	/**业务逻辑类*/
	private ContentSettingModel contentSettingModel;
	
	/**初始设置状态*/
	private String initialStatus;
	/**设置状态*/
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate and the injection that sets the @ContentView layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The theme is set before ViewUtils.inject inflates the layout; a theme set after
		// inflation would not style those views.
		initTheme();
		
		// 依赖注入
		ViewUtils.inject(this);
		
		// 加入管理器
		ActivityStack.getInstance().add(this);
		
		// 初始化业务逻辑类
		contentSettingModel = new ContentSettingModel(this);
		
		// 初始化
		initial();
	}
	/**初始化主题*/
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(ContentSettingActivity.this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}
		else{
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	
	/**初始化*/
	private void initial(){
		// 获取内容设置
		initialSetting();
		// 初始化界面
		initialView();
	}
	
	/**获取内容设置*/
	private void initialSetting(){
		// initialStatus keeps the loaded value for the comparison in saveSetting, while status is
		// the working copy.
		initialStatus = contentSettingModel.getInitialSetting();
		status = initialStatus;
	}
	
	/**初始化界面*/
	private void initialView(){
		
		tvTitle.setText(R.string.setting_content);
		
		// 初始化开关
		intialSettingView();
	}
	/**初始化开关*/
	private void intialSettingView(){
		// Position 0 is news, 1 blog, 2 BBS and 3 the mm switch, and only '1' means on. For
		// example "1010" checks news and BBS and leaves blog and mm off. The string needs at least
		// four characters or the indexing throws.
		char[] statusDetails = initialStatus.toCharArray();
		boolean isNewsOn = statusDetails[0] == '1'? true : false;
		boolean isBlogOn = statusDetails[1] == '1'? true : false;
		boolean isBbsOn = statusDetails[2] == '1'? true : false;
		boolean isMmOn = statusDetails[3] == '1'? true : false;
		
		switchNews.setChecked(isNewsOn);
		switchBlog.setChecked(isBlogOn);
		switchBbs.setChecked(isBbsOn);
		switchMm.setChecked(isMmOn);
	}
	
	/**监听点击事件*/
	@OnClick({
		R.id.rl_top_bar_back
	})
	public void click(View v){
		switch(v.getId()){
		case R.id.rl_top_bar_back:
			// Routes the top-bar back area through onBackPressed so it saves exactly like the
			// hardware back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**保存设置*/
	private void saveSetting(){
		// The failure text is the default and is replaced only when the model returns true. status
		// is rebuilt in the same order intialSettingView reads it, so all four switches on gives
		// "1111".
		int strResId = R.string.setting_fail;
		// 获取设置
		status = new StringBuilder(switchNews.isCheck()? "1" : "0")
							.append(switchBlog.isCheck()? "1" : "0")
							.append(switchBbs.isCheck()? "1" : "0")
							.append(switchMm.isCheck()? "1" : "0").toString();	
		
		Logger.i(TAG, "=====status==>>" + status);
		
		// 保存设置
		if(!initialStatus.equals(status)){
			if(contentSettingModel.saveSetting(status)){
				strResId = R.string.setting_succeed;
			}
			// The model is called and a toast shown only when something changed; an unchanged
			// setting finishes silently.
			Toast.makeText(ContentSettingActivity.this, strResId, Toast.LENGTH_SHORT).show();
		}
		
		goBack();
	}
	/**监听返回键*/
	@Override
	public void onBackPressed() {
		// Super is not called; finishing happens in saveSetting through goBack, whatever the save
		// outcome.
		saveSetting();
	}
	
	/**返回 */
	private void goBack(){
		finish();
	}
	@Override
	protected void onDestroy() {
		// 从管理器里移除
		ActivityStack.getInstance().remove(this);
		
		super.onDestroy();
	}
	
	//自定义参数上传友盟 UMeng
	@Override
	protected void onResume() {
		super.onResume();
		// Both agents get the same literal and TAG on resume and pause, so every resume report has
		// a matching pause report.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00012", TAG);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00012",TAG);
	}

}
