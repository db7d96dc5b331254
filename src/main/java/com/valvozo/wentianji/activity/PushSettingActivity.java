/*
 * Lets the user choose whether push messages are turned off entirely and whether a quiet-hours
 * window applies, and sends the choice to the server only when it differs from the stored one.
 * onCreate loads a status string from PushSettingModel and reads two flag characters from it to
 * set the switches. The switch listeners then keep isNever and isNightNot in step with the user's
 * taps. Leaving the screen goes through onBackPressed to setPush, which rebuilds the status; if
 * nothing changed it just finishes, otherwise it sends the setting, shows a progress dialog, and
 * waits for handlePushResult to apply and save it before finishing.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.PushSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.view.ProgressDialog;

@ContentView(R.layout.activity_push_setting)
public class PushSettingActivity extends Activity {
	
	public static final String TAG = "PushSettingActivity";
	
	@ViewInject(R.id.swch_push_never)
	private Switch swchNever;
	@ViewInject(R.id.swch_push_not_night)
	private Switch swchNightNot;
	@ViewInject(R.id.rl_push_not_night)
	private RelativeLayout rlNightNot;
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	
	private PushSettingModel pushSettingModel;
	/**
	 * Both defaults are overwritten by intialSettingView before the screen is shown.
	 */
	private boolean isNever = false;
	private boolean isNightNot = true;
	private String status;
	/**
	 * Kept unchanged so setPush can compare against it, while status holds the candidate value.
	 */
	private String initialStatus;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		// initTheme must run before injection, since ViewUtils.inject inflates the @ContentView
		// layout with whatever theme is then in force.
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		pushSettingModel = new PushSettingModel(this);
		initial();
	}
	
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}else{
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initial(){
		initialSetting();
		initialView();
	}
	
	private void initialSetting(){
		initialStatus = pushSettingModel.getInitialSetting();
		//默认状态
		status = initialStatus;
	}
	
	private void initialView() {
		tvTitle.setText(R.string.setting_push);
		// Runs before the listeners are attached, so restoring the saved state does not go through
		// the onCheck callbacks.
		intialSettingView();
		swchNever.setOncheckListener(new Switch.OnCheckListener() {
			
			@Override
			public void onCheck(boolean check) {
				setNever(check);
				
			}
		});
		
		swchNightNot.setOncheckListener(new Switch.OnCheckListener() {
			
			@Override
			public void onCheck(boolean check) {
				setNightNot(check);
				
			}
		});
		progressDialog = new ProgressDialog(this);
	}
	
	private void intialSettingView(){
		// initialStatus needs at least six characters; index 4 holds the quiet-hours flag and
		// index 5 the never flag, the same positions setPush writes. setNever runs last so the
		// visibility of the quiet-hours row follows the restored never flag.
		char[] statusDetails = initialStatus.toCharArray();
		boolean initialNightNot = statusDetails[4] == '1' ? true : false;
		boolean initialNever = statusDetails[5] == '1' ? true : false;
		setNightNot(initialNightNot);
		setNever(initialNever);
	}

	@OnClick({ 
		R.id.rl_top_bar_back
	})
	public void click(View v) {
		switch (v.getId()) {
			case R.id.rl_top_bar_back:
				onBackPressed();
				break;
		}
	}
	
	private void setNightNot(boolean donotNight) {
		swchNightNot.setChecked(donotNight);
		isNightNot = donotNight;
	}
	
	private void setNever(boolean never) {
		swchNever.setChecked(never);
		isNever = never;
		// With pushes off the quiet-hours option has no effect, so its row is hidden; isNightNot
		// keeps its value and is still written into the status.
		if(never){
			rlNightNot.setVisibility(View.GONE);
		}else{
			rlNightNot.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed(){
		setPush();
	}

	private void setPush(){
		// Builds a seven-character string; for example, quiet hours on and never off gives
		// "1000100", which is then compared with initialStatus by value.
		status = "1000" + (isNightNot ? "1" : "0") + (isNever ? "1" : "0") + "0";
		Logger.i(TAG, "=====status==>>" + status);
		if(initialStatus.equals(status)){
			goBack();
		}else{
			//上传服务器
			String notify = "yes";
			String dao_yao = "000000_235959";
			String amount = "5";
			if(isNightNot){
				//不扰民模式 8-22点
				dao_yao = "080000_220000";
			}
			pushSettingModel.sendSetting(notify, dao_yao, amount);
			//显示dialog
			progressDialog.show();
		}
	}
	
	/**
	 * Dismisses the dialog, and only on success switches the Umeng push agent on or off and saves
	 * status as the new stored setting. A toast reports the outcome and the screen finishes either
	 * way, so a failed upload is not retried here.
	 */
	public void handlePushResult(boolean getDataSucceed, BaseResult result) {
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		int strResId = R.string.setting_fail;
		if(getDataSucceed){
			strResId = R.string.setting_succeed;
			PushAgent mPushAgent = PushAgent.getInstance(this);
			if(isNever){
				//不推送
				mPushAgent.disable();
			}else{
				//允许推送
				mPushAgent.enable();
			}
			pushSettingModel.saveSetting(status);
		}
		Toast.makeText(this, strResId, Toast.LENGTH_SHORT).show();
		goBack();
	}
	
	private void goBack(){
		finish();
	}
	
	@Override
    protected void onDestroy() {
    	ActivityStack.getInstance().remove(this);
    	super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00011",
				TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00011",
				TAG);
	}
}
