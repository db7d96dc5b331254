/*
 * Shows the registration form, checks nickname, phone number, password and its confirmation in
 * order, and passes the login name, nickname and MD5 password to RegisterModel. RegisterModel
 * registers and then logs in with the same data. Only after that login succeeds does it call
 * setSucceedResult, which returns RESULT_OK to LoginActivity and closes this screen.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.utils.MD5;
import com.valvozo.wentianji.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/** 注册界面 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity {
	@ViewInject(R.id.et_register_confirm_password)
	private EditText etConfirmPassword;
	@ViewInject(R.id.et_register_password)
	private EditText etPassword;
	@ViewInject(R.id.et_register_phone_num)
	private EditText etPhoneNum;
	@ViewInject(R.id.et_register_nickname)
	private EditText etNickname;
	private RegisterModel registerModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and injection, which set the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		registerModel=new RegisterModel(this);
	}
	@OnClick({ R.id.iv_register_back, R.id.btn_register_submit })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_register_back:
			goBack();
			break;
		case R.id.btn_register_submit:
			register();
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Each failed check shows a single toast and stops. The confirmation is compared with the raw
	 * password text before hashing, so "abc123" against "abc124" is rejected without any request.
	 */
	private void register() {
		String nickName = etNickname.getText().toString();
		String phoneNum = etPhoneNum.getText().toString();
		String password = etPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();

		// 输入条件的检测
		if (nickName.equals("")) {
			Toast.makeText(this, "您没有输入昵称", Toast.LENGTH_SHORT).show();
		} else if (phoneNum.equals("")) {
			Toast.makeText(this, "请没有输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			// 手机号码格式检测
			Toast.makeText(this, "请输入的手机号码格式有误", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "您没有输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.passwordCheck(password)) {
			Toast.makeText(this, "请输入的密码格式有误,请您输入6~14位密码", Toast.LENGTH_SHORT).show();
		} else if (confirmPassword.equals("")) {
			Toast.makeText(this, "您没有输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!confirmPassword.equals(password)) {
			Toast.makeText(this, "您输入的确认密码与密码不一致", Toast.LENGTH_SHORT).show();
		} else {

			
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname",phoneNum);
			params.put("username",nickName);
			// The nickname goes under "username"; LoginTast later reads it back from this map and
			// stores it as the token's nickname.
			params.put("password",MD5.toMD5(password));
			registerModel.register(params);
		}
	}
	/**
	 * 注册成功，回调该方法
	 */
	public void setSucceedResult(){
		// Reached only after registration and the follow-up login both succeed, so LoginActivity
		// can treat RESULT_OK as signed in.
		setResult(RESULT_OK);
		finish();
	}
	private void goBack() {
		finish();
	}

}
