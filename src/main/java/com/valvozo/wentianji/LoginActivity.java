/*
 * Presents a login screen that offers phone-number and password login, WeChat, Weibo and QQ login,
 * and an anonymous tourist login when a screen opened for a token error is backed out of. Each
 * attempt shows a shared progress dialog through DialogUtil. Every outcome, onPause in the WeChat
 * flow, or onDestroy dismisses that dialog. Password and tourist requests go through the login
 * model, and their handles are held in LoadControlerCache so onDestroy can clear them. Third-party
 * success arrives either from the QQ listener or as an EventBus event tagged "thirdLoginSucceed".
 * Every success path ends in handleThirdLoginSucceed or an equivalent step that sets RESULT_OK and
 * finishes.
 */
package com.valvozo.wentianji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.auth.TencentLoginTool;
import com.valvozo.wentianji.auth.WechatLoginTool;
import com.valvozo.wentianji.auth.WeiboLoginTool;
import com.valvozo.wentianji.auth.qq.BaseIUiListener;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "LoginActivity";
	protected static final boolean DEBUG = false;

	private ViewGroup rlBack;//返回按钮
	private TextView tvTitle;//标题
	private TextView tvFindPassword;//忘记密码
	private Button tvRegister;//注册
	private Button btSubmit;//登录按钮
	private ImageView ivLoginWechat;//微信登录按钮
	private ImageView ivLoginWeibo;//微博登录按钮
	private ImageView ivLoginTencent;//腾讯登录按钮
	private EditText etPhoneNum;//手机号
	private EditText etPassword;//密码
	private View vDividerPhoneNum;//手机号分隔符
	private View vDividerPassword;//密码分隔符
	/**
	 * Warning banner, made visible only when the launching intent carries "warning" set to true.
	 */
	private RelativeLayout mRelativeLayout;
	/**
	 * 是否是Token错误
	 */
	private boolean isTokenError;
	/**
	 * 是否是微信登录，标记只有微信登录，返回时需要关闭登录对话框。
	 */
	private boolean isWXLogin = false;

	//进度对话框
	private ProgressDialog pDialog;
	/**
	 * Holds in-flight request handles; onDestroy clears it, and each callback removes its own
	 * entry by actionId.
	 */
	protected LoadControlerCache mLoadControlerCache;
	private ILoginBiz mLoginModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mTag = getClass().getSimpleName();
		mPageCode = "00014";

		// Set to null in onDestroy.
		mLoginModel = TianjiModelFactory.getLoginModelProxy(this);
		//注册EventBus监听
		EventBus.getDefault().register(this);
		initialView();

		mLoadControlerCache = new LoadControlerCache();

		// 腾信登录
		qqTool = new TencentLoginTool(this); // 先创建登录工具
		// 微博登录
		weiboLoginTool = new WeiboLoginTool(this);

		// The same listener serves loginByTencent and the Tencent.onActivityResultData call in
		// onActivityResult.
		mQQLoginListener = new BaseIUiListener(qqTool) {

			@Override
			public void handleAuthResult(int loginResult,
										 LoginResult result) {

				DialogUtil.dismissDialog();
				switch (loginResult) {
					case AUTH_OK: // 成功
						handleThirdLoginSucceed("qq");
						break;
					case AUTH_FAIL: // 失败
						MessageUtils.showSimpleMessage(LoginActivity.this, R.string.login_failed);
						break;
					// Cancellation and any unrecognised result code both show the cancel message.
					case AUTH_CANCEL:
					default: // 取消
						MessageUtils.showSimpleMessage(LoginActivity.this, R.string.login_cancel);
						break;

				}
			}

		};
	}
	@Override
	protected void initTheme() {
		// The theme follows the stored night-mode setting.
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
            setTheme(R.style.NightSettingTheme);
        } else {
            setTheme(R.style.DaySettingTheme);
        }
	}

	private void initialView() {
		//获取获取隐式Intent参数
		isTokenError = getIntent().getBooleanExtra("tokenerror", false);
		boolean flag = getIntent().getBooleanExtra("warning",false);
		tvTitle = (TextView) findViewById(R.id.tv_second_title);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etPassword = (EditText) findViewById(R.id.et_password);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btSubmit = (Button) findViewById(R.id.btn_submit);
		tvFindPassword = (TextView) findViewById(R.id.tv_go_find_password);
		tvRegister = (Button) findViewById(R.id.tv_go_register);
		ivLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
		ivLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
		ivLoginTencent = (ImageView) findViewById(R.id.iv_login_tencent);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		if (flag) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}


		rlBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		tvFindPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivLoginWechat.setOnClickListener(this);
		ivLoginWeibo.setOnClickListener(this);
		ivLoginTencent.setOnClickListener(this);

		tvTitle.setText(R.string.login);

		//加载用户名从SP中
		etPhoneNum.setText(AccessTokenKeeper.getHistroyLoginName(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back://返回
			onBackPressed();
			break;

		case R.id.btn_submit://登陆
			login();
			break;

		case R.id.tv_go_find_password://忘记密码
			goFindPassword();
			break;

		case R.id.tv_go_register://注册
			goRegister();
			break;

		case R.id.iv_login_wechat://微信登录
			loginByWechat();
            break;
		case R.id.iv_login_weibo:
			loginByWeibo();
			break;
		case R.id.iv_login_tencent:
			loginByTencent();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When offline, back only warns and closes, even if a token error was flagged, so no
		// tourist request is sent.
		if(!NetworkState.getInstance(this).isConneted()){
			Toast.makeText(this,"网络断开，请检查您的网络设置！",Toast.LENGTH_LONG).show();
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
		} else {
			if(isTokenError){
				// The flag is cleared first, so a second back press while the tourist request is
				// pending closes normally instead of sending another request.
				isTokenError = false;
				//token失败，不管登不登录都可以
				//尝试使用唯一码登录
				DialogUtil.showProgressDialog(this, getString(R.string.tip_touristLogin));
				LoadControler callBack = mLoginModel.touristLogin(this, new ILoginBiz.LoginCallback() {

					@Override
					public void onSuccess(LoginResult result,int actionId) {
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest(actionId+"");
						}
						DialogUtil.dismissDialog();
						// Only success sets RESULT_OK; the error path finishes without a result,
						// so the caller receives RESULT_CANCELED.
						setResult(RESULT_OK, new Intent());
						LoginActivity.this.finish();
						overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
					}

					@Override
					public void onError(String msg, String status ,int actionId) {
						MessageUtils.showSimpleMessage(LoginActivity.this, "用户认证失败");
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest(actionId+"");
						}
						DialogUtil.dismissDialog();
						//关闭自己
						LoginActivity.this.finish();
						overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
					}

				});
				if (mLoadControlerCache != null) {
					// The handle is stored under key "0".
					mLoadControlerCache.pushRquest("0", callBack);
				}
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
			}
		}

	}

	private void login(){
		String phoneNum = etPhoneNum.getText().toString();
		String password = etPassword.getText().toString();
		// Checks run in order: empty phone, phone format, empty password, password format. The
		// first failing check shows its message and stops the login.
		if(TextUtils.isEmpty(phoneNum)){
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
			return;
		}else if(!StringUtils.phoneNumCheck(phoneNum)){
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
			return;
		}else if(password.equals("")){
			MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
			return;
		}else if(!StringUtils.passwordCheck(password)){
			MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
			return;
		}
		// Only the MD5 digest of the password is passed on.
		tianjiLogin(phoneNum, MD5.toMD5(password));

	}

	/**
	 * 用户名登录
	 * @param loginName
	 * @param password
	 */
	private void tianjiLogin(String loginName, String password) {
		DialogUtil.showProgressDialog(this, getString(R.string.tip_logining));
		// Clearing the flag keeps onPause from dismissing this dialog.
		isWXLogin = false;
		LoadControler callBack = mLoginModel.tianjiLogin(getApplicationContext(), loginName,
				password, new ILoginBiz.LoginCallback() {
					@Override
					public void onSuccess(LoginResult result,int actionId) {

						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest(actionId+"");
						}
						// On success the caller gets RESULT_OK. On error the screen stays open
						// with the returned message so the user can retry.
						setResult(RESULT_OK, new Intent());
						DialogUtil.dismissDialog();
						finish();
					}

					@Override
					public void onError(String msg, String status,int actionId) {
						MessageUtils.showSimpleMessage(LoginActivity.this, msg);
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest(actionId+"");
						}
						DialogUtil.dismissDialog();
					}
				});
		if (mLoadControlerCache != null) {
			mLoadControlerCache.pushRquest("0", callBack);
		}
	}

	//找回密码
	private void goFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		// Request code 3 is matched in onActivityResult to copy the recovered phone number into
		// the field.
		startActivityForResult(intent, 3);
	}
	//注册
	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// Request code 2 is matched in onActivityResult, where a successful registration closes
		// this screen with RESULT_OK.
		startActivityForResult(intent, 2);
	}
	// 第三方登录
	// wechat 登录
	private void loginByWechat(){
		DialogUtil.showProgressDialog(this, getString(R.string.tip_logining));
		// The flag makes onPause dismiss the progress dialog while this flow is active.
		isWXLogin = true;
		//延迟启动微信登录
		Handler handler = new Handler();
		// The tool is created and started 100 ms after the dialog is shown, on a Handler bound to
		// the calling thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WechatLoginTool wechatLoginTool = new WechatLoginTool(LoginActivity.this);
				wechatLoginTool.setWechatNotInstallListener(new WechatLoginTool.OnWechatNotInstallListener() {

					@Override
					public void wechatNotInstall() {
						// Only the not-installed case dismisses the dialog here. Otherwise it
						// stays until the thirdLoginSucceed event, onPause or onDestroy.
						DialogUtil.dismissDialog();
					}
				});
				wechatLoginTool.loginByWechat();
			}
		}, 100);

	}
	// 腾讯登录
	private void loginByTencent(){
		DialogUtil.showProgressDialog(this, getString(R.string.tip_logining));
		isWXLogin = false;
		qqTool.loginByTencent(mQQLoginListener);
	}

	private TencentLoginTool qqTool;
	private BaseIUiListener mQQLoginListener;
	WeiboLoginTool weiboLoginTool;
	// 微博登录
	private void loginByWeibo(){
		DialogUtil.showProgressDialog(this, getString(R.string.tip_logining));
		isWXLogin = false;

		// The listener is replaced on every attempt, so only the latest one receives results.
		weiboLoginTool.setOnLoginListener(new WeiboLoginTool.OnLoginListener() {

			@Override
			public void onLogin(int loginResult) {
				handleWeiboLoginResult(loginResult);
			}
		});
		weiboLoginTool.loginByWeibo();
	}

	/**
	 * Only failure codes are handled here. Any other code reaches default and leaves the dialog
	 * showing until the thirdLoginSucceed event closes the screen.
	 */
	private void handleWeiboLoginResult(int loginResult) {
		switch (loginResult) {
			case WeiboLoginTool.RESULT_AUTH_FAIL:
			case WeiboLoginTool.RESULT_AUTH_CANCEL:
			case WeiboLoginTool.RESULT_GET_USERINFO_FAIL:
			case WeiboLoginTool.RESULT_LOGIN_FAIL:
				// 取消授权时不提示失败，其余提示
				if (loginResult != WeiboLoginTool.RESULT_AUTH_CANCEL) {
					MessageUtils.showSimpleMessage(this, R.string.login_failed);
				}
				DialogUtil.dismissDialog();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}else if(requestCode == 3 && resultCode == RESULT_OK){
			// The phone number returned by FindPasswordActivity is filled in, and the cursor is
			// placed at its end.
			String phoneNum = data.getStringExtra("phoneNum");
			etPhoneNum.setText(phoneNum);
			etPhoneNum.setSelection(phoneNum.length());

		} else if (requestCode == 11101) {
			//注意，这使用的是com.tencent.tauth.Tencent.onActivityResultData方法的回调，根据登录结果处理，
			// 而不是使用onActivityResult回调
			Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
		} else if (requestCode == 32973) {
			// If the Weibo tool has no SSO handler, this result is ignored.
			SsoHandler ssoHandler = weiboLoginTool.getWeiboSsoHandler();
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		// Every request code, handled or not, is also passed to the superclass after the branches
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * EventBus delivers "thirdLoginSucceed" events here on the main thread, and the QQ listener
	 * also calls this method directly with "qq".
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "thirdLoginSucceed")
	private void handleThirdLoginSucceed(String thirdParty) {
		DialogUtil.dismissDialog();
		setResult(RESULT_OK, new Intent());
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed, pending requests are cleared and EventBus is unregistered
		// before the superclass teardown, so no callback or event targets a destroyed screen.
		DialogUtil.dismissDialog();
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		//注销EventBus
		EventBus.getDefault().unregister(this);
		mLoginModel = null;
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 微信登录时，如果点击返回键，则弹出框消失。
        if (isWXLogin) {
            DialogUtil.dismissDialog();
        }
    }
}
