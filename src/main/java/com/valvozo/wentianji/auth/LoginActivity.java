/*
 * Shows the phone-number and password login screen, checks the input locally, and hands a map with
 * the hashed password to LoginModel, which calls back setSucceedResult when the server accepts it.
 * Registration is started for a result, and a successful registration also closes this screen with
 * RESULT_OK, so the caller sees either path as a login.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;
import android.content.Intent;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {
	@ViewInject(R.id.et_login_password)
	private EditText etPassword;
	@ViewInject(R.id.et_login_phone_num)
	private EditText etPhoneNum;
	private LoginModel loginModel;

	// 请求注册的请求码
	public final static int REQUEST_REGISTER = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the window content is set, which happens
		// during super.onCreate and injection.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and fills the @ViewInject fields; etPhoneNum and
		// etPassword are null until this runs.
		ViewUtils.inject(this);
		loginModel=new LoginModel(this);
	}
	@OnClick({ R.id.iv_login_back, R.id.btn_login_submit, R.id.tv_login_register })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_login_back:
			goBack();
			break;
		case R.id.btn_login_submit:
			login();
			break;
		case R.id.tv_login_register:
			goRegister();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure, each showing one toast: empty phone,
	 * phone format, empty password, password format (6 to 14 characters per the message). A
	 * request is sent only when all pass.
	 */
	private void login() {
		String phoneNum = etPhoneNum.getText().toString();
		String password = etPassword.getText().toString();
		if (phoneNum.equals("")) {
			Toast.makeText(this, "请没有输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			// 手机号码格式检测
			Toast.makeText(this, "请输入的手机号码格式有误", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "您没有输入密码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.passwordCheck(password)) {
			Toast.makeText(this, "请输入的密码格式有误,请您输入6~14位密码", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname",phoneNum);
			// Only the MD5 digest of the password goes into the map; LoginModel adds the device
			// fields before posting.
			params.put("password",MD5.toMD5(password));
			loginModel.login(params);
		}
	}

	/**
	 * Called by LoginModel after a successful login, and from onActivityResult after registration;
	 * RESULT_OK tells the starting activity a user is now signed in.
	 */
	public void setSucceedResult(){
		setResult(RESULT_OK);
		finish();
	}
	
	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	private void goBack() {
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RegisterModel logs in right after registering, so an OK result from registration needs
		// no second login here.
		if(requestCode==REQUEST_REGISTER&&resultCode==RESULT_OK){
			setSucceedResult();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
