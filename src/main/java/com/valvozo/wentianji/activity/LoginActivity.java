/*
 * Login screen that checks a phone number and password locally, hashes the password with MD5 and
 * hands the pair to LoginModel, or starts a Weibo or WeChat sign-in. Results come back three ways:
 * through handleLoginResult for phone login, through the Weibo listener for Weibo failures, and
 * through the "thirdLoginSucceed" event for third-party success. Registration and password
 * recovery are launched for a result; a completed registration closes this screen too, while a
 * completed recovery fills in the returned phone number. The activity joins ActivityStack and
 * EventBus in onCreate and leaves both in onDestroy.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.valvozo.wentianji.auth.WechatLoginTool;
import com.valvozo.wentianji.auth.WeiboLoginTool;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.MD5;
import com.valvozo.wentianji.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 登录vc
 *
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements View.OnFocusChangeListener{
	
	public static final String TAG = "LoginActivity";

	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell a
	 * registration return from a recovery return.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FIND_PASSWORD = 2;
	
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;//标题
	@ViewInject(R.id.et_phone_num)
	private EditText etPhoneNum;//手机号码
	@ViewInject(R.id.et_password)
	private EditText etPassword;//密码
	@ViewInject(R.id.v_divider_phone_num)
	private View vDividerPhoneNum;
	@ViewInject(R.id.v_divider_password)
	private View vDividerPassword;
	
	private LoginModel loginModel;
	
	/**
	 * Created once in initialView and shown only for Weibo login; either the Weibo result handler
	 * or the third-party success event dismisses it.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes ahead of
		// super.onCreate and the view injection.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The theme is chosen before ViewUtils.inject sets the @ContentView layout, because a
		// theme applied after the views are inflated would not style them.
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		// Registering lets handleThirdLoginSucceed receive events tagged "thirdLoginSucceed";
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		loginModel = new LoginModel(this);
		initialView();
	}

	/**
	 * 设置主题
	 */
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if(isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initialView() {
		tvTitle.setText(R.string.login);
		etPhoneNum.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		pDialog = new ProgressDialog(this);
	}

	/**
	 * editText焦点处理
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Colors the divider under whichever field has focus blue and turns it back to light gray
		// when focus leaves.
		switch(v.getId()) {
		case R.id.et_phone_num:
			if(hasFocus) {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			} else {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_password:
			if(hasFocus) {
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			} else {
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		}
	}
	
	/**
	 * 按钮点击事件处理
	 * @param v
	 */
	@OnClick({R.id.rl_top_bar_back, R.id.btn_submit, R.id.tv_go_find_password, R.id.tv_go_register, R.id.iv_login_wechat, R.id.iv_login_weibo})
	public void click(View v) {
		switch(v.getId()) {
		case R.id.rl_top_bar_back: //返回
			goBack();
			break;
		case R.id.btn_submit: //登录
			login();
			break;
		case R.id.tv_go_find_password://找回密码
			goFindPassword();
			break;
		case R.id.tv_go_register://去注册
			goRegister();
			break;
		case R.id.iv_login_wechat://微信登录
			loginByWechat();
			break;
		case R.id.iv_login_weibo://微博登录
			loginByWeibo();
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		String phoneNum = etPhoneNum.getText().toString();
		String password = etPassword.getText().toString();
		
		// The checks run in order and stop at the first failure, so only one toast appears; for
		// example, an empty phone number is reported before the password is looked at.
		if(TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if(!StringUtils.phoneNumCheck(phoneNum)) {
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
		} else if(password.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(!StringUtils.passwordCheck(password)) {
			Toast.makeText(this, "密码必须为6~14位", Toast.LENGTH_SHORT).show();
		} else {
			// The request carries only the MD5 digest of the password, under "password", with the
			// phone number under "loginname".
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname", phoneNum);
			params.put("password", MD5.toMD5(password));
			loginModel.login(params);
		}
	}

	/**
	 * 处理登录结果
	 * @param getDataSucceed
	 * @param result
	 */
	public void handleLoginResult(boolean getDataSucceed, BaseResult result) {
		// On success the caller receives RESULT_OK and this screen closes; on failure the message
		// carried in result is shown and the user stays on the screen to retry.
		if(getDataSucceed) {
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 跳转到找回密码
	 */
	private void goFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivityForResult(intent, REQUEST_FIND_PASSWORD);
	}

	/**
	 * 跳转到注册页
	 */
	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER);
	}
	
	/**
	 * 微博登录
	 */
	private void loginByWeibo() {
		// Tapping outside does not close the dialog, so it stays up while the Weibo flow runs
		// until a result handler dismisses it.
		pDialog.setMessage("正在登录");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		
		WeiboLoginTool weiboLoginTool = new WeiboLoginTool(this);
		weiboLoginTool.setOnLoginListener(new WeiboLoginTool.OnLoginListener() {
			
			@Override
			public void onLogin(int loginResultState) {
				handleWeiboLoginResult(loginResultState);
			}
		});
		weiboLoginTool.loginByWeibo();
	}

	/**
	 * 处理微博登录结果
	 * @param loginResultState
	 */
	private void handleWeiboLoginResult(int loginResultState) {
		// States 1, 2, 4 and 6 fall through to one block that closes the dialog, and all of them
		// except 2 also show a failure toast. Any other state changes nothing here and leaves the
		// dialog showing.
		switch(loginResultState) {
		case 1:

		case 2:
			
		case 4:
			
		case 6:
			// 结果为2时不提示失败
			if(loginResultState != 2) {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			if(pDialog.isShowing()) {
				pDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 微信登录
	 */
	private void loginByWechat() {
		// No progress dialog is shown for WeChat; the shared success subscriber checks isShowing
		// before dismissing, so it serves both paths.
		WechatLoginTool wechatLoginTool = new WechatLoginTool(this);
		wechatLoginTool.loginByWechat();
	}
	
	/**
	 * 返回
	 */
	private void goBack() {
		super.onBackPressed();
	}
	
	/**
	 * 注册跳转回来处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. A completed registration counts as a login, so
		// RESULT_OK is passed on and this screen closes. A completed recovery returns the
		// "phoneNum" extra, which is filled in with the cursor placed after its last character.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_REGISTER) {
				setResult(RESULT_OK);
				finish();
			} else if(requestCode == REQUEST_FIND_PASSWORD) {
				String phoneNum = data.getStringExtra("phoneNum");
				etPhoneNum.setText(phoneNum);
				etPhoneNum.setSelection(phoneNum.length());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 第三方登录成功
	 * @param thirdParty
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "thirdLoginSucceed")
	private void handleThirdLoginSucceed(String thirdParty) {
		// ThreadMode.MAIN delivers this on the main thread, so the dialog and finish can be used
		// directly; unlike phone login, it finishes without setting RESULT_OK.
		if(pDialog.isShowing()) {
			pDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().remove(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// The same page code and TAG go to onResume and onPause so the statistics agent can pair
    	// the two calls.
    	StatisticalAgent.getInstance().onResume("00008", TAG);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00008", TAG);
	}
}
