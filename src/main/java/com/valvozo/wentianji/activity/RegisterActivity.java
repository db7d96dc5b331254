/*
 * Registration screen: the user enters a nickname, phone number, verification code and password,
 * and RegisterModel carries out the requests. Requesting a code and submitting both check the
 * input in a fixed order and show a toast for the first rule that fails, so nothing is sent until
 * every check passes. Focus changes recolor a divider line under each field. handleRegisterResult
 * receives the outcome: on success it returns RESULT_OK to the caller and closes, and on failure
 * it shows the server message and leaves the form as filled in.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.valvozo.wentianji.model.RegisterModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.MD5;
import com.valvozo.wentianji.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity implements View.OnFocusChangeListener{

	public static final String TAG = "RegisterActivity";
	
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.et_phone_num)
	private EditText etPhoneNum;
	@ViewInject(R.id.v_divider_phone_num)
	private View vDividerPhoneNum;
	@ViewInject(R.id.et_vcode)
	private EditText etVcode;
	@ViewInject(R.id.v_divider_vcode)
	private View vDividerVcode;
	@ViewInject(R.id.et_password)
	private EditText etPassword;
	@ViewInject(R.id.v_divider_password)
	private View vDividerPassword;
	@ViewInject(R.id.tv_agree_agreement)
	private TextView tvAgreement;
	@ViewInject(R.id.et_nickname)
	private EditText etNickname;
	@ViewInject(R.id.v_divider_nickname)
	private View vDividerNickname;
	
	/**
	 * Set only by getVcode; register reads the field text again into its own local variable of the
	 * same name.
	 */
	private String phoneNum;
	private RegisterModel registerModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		registerModel = new RegisterModel(this);
		initialView();
	}
	
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}else{
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initialView() {
		tvTitle.setText(R.string.title_register);
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// it, so any other flags on that paint are cleared.
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		etNickname.setOnFocusChangeListener(this);
		etPhoneNum.setOnFocusChangeListener(this);
		etVcode.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field's divider turns standard_blue while it has focus and light_gray when it loses
		// it; views with other ids fall through untouched.
		switch (v.getId()) {
		case R.id.et_nickname:
			if(hasFocus){
				vDividerNickname.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}else{
				vDividerNickname.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_phone_num:
			if(hasFocus){
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}else{
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_vcode:
			if(hasFocus){
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}else{
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_password:
			if(hasFocus){
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			}else{
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		}
	}
	
	@OnClick({ R.id.rl_top_bar_back, 
		       R.id.btn_register, R.id.btn_get_vcode, 
		       R.id.tv_agree_agreement
		   })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_get_vcode:
			getVcode();
			break;
		case R.id.tv_agree_agreement:
			goAgreement();
			break;
		}
	}
	
	private void getVcode() {
		phoneNum = etPhoneNum.getText().toString();
		// An empty number is reported before the format check, so StringUtils.phoneNumCheck only
		// sees non-empty input.
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.phoneNumCheck(phoneNum)){
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
		}else{
			registerModel.getVcode(phoneNum);
		}

	}

	private void register() {
		String nickName = etNickname.getText().toString();
		String phoneNum = etPhoneNum.getText().toString();
		String vCode = etVcode.getText().toString();
		String password = etPassword.getText().toString();
		// Checks run in the order the fields appear on screen, and only the first failing one
		// produces a toast; password length is checked only after emptiness.
		if(TextUtils.isEmpty(nickName)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.phoneNumCheck(phoneNum)){
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(vCode)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(password)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.passwordCheck(password)){
			Toast.makeText(this, "密码必须为6~14位", Toast.LENGTH_SHORT).show();
		}else{
			// The password goes out as its MD5 hash, never as typed; the other three values are
			// sent as entered under the keys shown.
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname", phoneNum);
			params.put("username", nickName);
			params.put("vCode", vCode);
			params.put("password", MD5.toMD5(password));
			registerModel.register(params);
		}
		
	}

	private void goAgreement() {
		Intent intent = new Intent(this, AgreementActivity.class);
		startActivity(intent);
	}

	/**
	 * On failure result.getMessage() is shown, so the caller must pass a non-null result whenever
	 * getDataSucceed is false.
	 */
	public void handleRegisterResult(boolean getDataSucceed, BaseResult result) {
		if(getDataSucceed){
			setResult(RESULT_OK);
			finish();
		}else{
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void goBack(){
		// Calls the superclass's back handling directly, so the top-bar back button behaves like
		// the hardware back key.
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
    	// Removal here balances the add in onCreate, so ActivityStack does not keep destroyed
    	// instances.
    	ActivityStack.getInstance().remove(this);
    	super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00009",
				TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00009",
				TAG);
	}

}
