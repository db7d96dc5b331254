/*
 * Resets an account password using a phone number, a verification code and a new password.
 * getVcode checks the number and asks FindPasswordModel to send a code. findPassword checks all
 * three fields, hashes the new password with MD5 and passes vCode, loginName and newPass to the
 * model. handleFindPasswordResult shows the outcome and, on success, returns the submitted phone
 * number to the caller and finishes. The phoneNum field links submission and result, and
 * onFocusChange highlights the divider under the focused input.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.FindPasswordModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.MD5;
import com.valvozo.wentianji.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**找回密码页面
 * 
 *
 */
@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends Activity implements View.OnFocusChangeListener {
	/**日志标记 */
	public static final String TAG = "FindPasswordActivity";
	
	/**Title*/
	@ViewInject(R.id.tv_top_bar_title) private TextView tvTitle;
	/**
	 * 手机号码部分
	 * 包括：手机号码输入框、分割线*/
	@ViewInject(R.id.et_phone_num) private EditText etPhoneNum;
	/**
	 * Each input has a divider view below it; onFocusChange recolours that divider as the input
	 * gains or loses focus.
	 */
	@ViewInject(R.id.v_divider_phone_num) private View vDividerPhoneNum;
	/**
	 * 验证码部分
	 * 包括：验证码输入框、分割线*/
	@ViewInject(R.id.et_vcode) private EditText etVcode;
	@ViewInject(R.id.v_divider_vcode) private View vDividerVcode;
	/**
	 * 当前设置密码部分
	 * 包括：当前设置密码输入框、分割线*/
	@ViewInject(R.id.et_password) private EditText etPassword;
	@ViewInject(R.id.v_divider_password) private View vDividerPassword;

	/**业务逻辑类*/
	private FindPasswordModel findPasswordModel;
	
	/**手机号码*/
	private String phoneNum;
	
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
		findPasswordModel = new FindPasswordModel(this);

		// 初始化界面
		initialView();
	}
	/**初始化主题*/
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(FindPasswordActivity.this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}
		else{
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	/**初始化界面*/
	private void initialView(){
		// 设置标题
		tvTitle.setText(R.string.forgot_password);
		
		// The activity itself is the focus listener for all three inputs, and onFocusChange tells
		// them apart by view id.
		etPhoneNum.setOnFocusChangeListener(this);
		etVcode.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
	}
	
	/**监听焦点改变*/
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A divider is blue while its input has focus and light gray otherwise. Moving focus from
		// the phone field to the code field fires two calls: one turns the phone divider gray, the
		// other turns the code divider blue.
		switch(v.getId()){
		case R.id.et_phone_num:
			if(hasFocus){
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}
			else{
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_vcode:
			if(hasFocus){
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}
			else{
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_password:
			if(hasFocus){
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}
			else{
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
			
		default:
			
			
			break;
		}
	}
	
	/**监听点击事件*/
	@OnClick({
		R.id.rl_top_bar_back, R.id.btn_get_vcode, R.id.btn_submit
	})
	public void click(View v){
		switch(v.getId()){
		case R.id.rl_top_bar_back:
			goBack();
			break;
			
		case R.id.btn_get_vcode:
			getVcode();
			break;
			
		case R.id.btn_submit:
			findPassword();
			break;

		default:
			break;
		}
	}
	
	private void getVcode(){
		phoneNum = etPhoneNum.getText().toString();
		// Checks stop at the first failure with a toast. A code is requested only for a non-empty
		// number that passes StringUtils.phoneNumCheck.
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if( ! StringUtils.phoneNumCheck(phoneNum)){
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
			return ;
		}	
		
		findPasswordModel.getVcode(phoneNum);
	}

	private void findPassword(){
		// phoneNum is reassigned so that the number returned to the caller on success is the one
		// actually submitted.
		phoneNum = etPhoneNum.getText().toString();
		String vCode = etVcode.getText().toString();
		String newPass = etPassword.getText().toString();
		
		// Checks run in this order: phone present, phone format, code present, password present,
		// password rule. Only the first failing check is reported.
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if( ! StringUtils.phoneNumCheck(phoneNum)){
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
			return ;
		}	
		
		if(TextUtils.isEmpty(vCode)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if(TextUtils.isEmpty(newPass)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The toast tells the user 6 to 14 characters; whether a password passes is decided by
		// StringUtils.passwordCheck.
		if( ! StringUtils.passwordCheck(newPass)){
			Toast.makeText(this, "密码必须为6~14位", Toast.LENGTH_SHORT).show();
			return ;
		}	
		
		// The keys are the parameter names handed to the model. Only the MD5 digest of the new
		// password goes into the map, never the typed text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("vCode", vCode);
		params.put("loginName", phoneNum);
		params.put("newPass", MD5.toMD5(newPass));
		
		findPasswordModel.findPassword(params);
	}
	
	/**处理获取结果*/
	public void handleFindPasswordResult(boolean getDataSucceed, BaseResult result){
		// The result's message is shown for both outcomes, so result must be non-null even on
		// failure.
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		if(getDataSucceed){
			// The caller gets RESULT_OK with the number under the "phoneNum" extra. On failure the
			// page stays open for another attempt.
			Intent data = new Intent();
			data.putExtra("phoneNum", phoneNum);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	/**返回 */
	private void goBack(){
		// Uses the base back behaviour, because this activity does not override onBackPressed.
		super.onBackPressed();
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
		MobclickAgent.onResume(this);
		// The same literal and TAG go to both agents here and in onPause, so each resume report
		// has a matching pause.
		StatisticalAgent.getInstance().onResume("00010", TAG);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00010",TAG);
	}

}
