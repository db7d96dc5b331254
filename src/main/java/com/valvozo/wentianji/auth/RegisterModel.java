/*
 * Chains two BaseTasks that share the registerParams map. RegisterTast adds fixed fields and posts
 * the registration, and only on a non-"false" status starts LoginTast from its own getData.
 * LoginTast logs in with the same login name and hashed password, then stores an AccessToken and
 * installs a new URLManager. Server error messages from either step are toasted, and the activity
 * is finished only through LoginTast's success path.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;
import android.widget.Toast;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.http.BasicResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.BaseTask;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.PhoneStatus;

import java.util.HashMap;
import java.util.Map;

public class RegisterModel {
	private final String TAG="RegisterModel";
	private Context context;
	/**
	 * Set by register and read by both tasks; LoginTast uses it after registration for the login
	 * name, password and nickname.
	 */
	private Map<String, String> registerParams;

	public RegisterModel(Context context) {
		this.context = context;
	}

	public void register(Map<String, String> params) {
		registerParams = params;
		new RegisterTast().execute();
	}

	// 登录方法,向服务器发送请求用户名和密码，登录
	private void login() {
		new LoginTast().execute();
	}
	// 设置返回成功数据,回调方法
	private void setSucceedResult(){
		if (context instanceof RegisterActivity) {
			((RegisterActivity) context).setSucceedResult();
		}
	}
	private class RegisterTast extends BaseTask {
		private BasicResult registerResult;
		@Override
		public void getData() {
			// These "1" values are added to the caller's map in place, so they are sent with the
			// registration request.
			registerParams.put("email", "1");
			registerParams.put("imei", "1");
			registerParams.put("image", "1");
			
			String registerUrl = URLManager.registerURL();
			String registerResultStr = HTTPUtils.post(registerUrl,
					registerParams);
			if (registerResultStr == null) {
				Logger.e(TAG, "！！！，服务器返回空！");
			} else {
				registerResult = FastJsonTools.getResult(registerResultStr,
						BasicResult.class);
				if (registerResult == null) {
					Logger.e(TAG, "！！！，JSON解析异常！");
					return;
				}
				// On "false" the flag is set so the UI step toasts the server message. On success
				// the flag stays unset and login() starts the second task instead, so no
				// registration toast appears.
				if (registerResult.getStatus().equals("false")) {
					getDataSucceed=true;
					return;
				}
				login();
			}
		}
		@Override
		public void handleDataInUIThread() {
			// The flag is set only on a "false" status, so this shows failure messages only.
			if(getDataSucceed){
				Toast.makeText(context, registerResult.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LoginTast extends BaseTask {
		private LoginResult loginResult;
		@Override
		public void getData() {
			// A fresh map is built so the registration-only fields (username, email, image) are
			// not sent with the login.
			Map<String, String> loginParams = new HashMap<String, String>();
			PhoneStatus phoneStatus = new PhoneStatus(context);

			loginParams.put("loginname", registerParams.get("loginname"));
			loginParams.put("password", registerParams.get("password"));
			loginParams.put("loginType", "tianji");
			loginParams.put("imei", phoneStatus.getIMEI());
			loginParams.put("source", "2");
			loginParams.put("version", phoneStatus.getVersion());
			loginParams.put("ip", phoneStatus.getIp());
			loginParams.put("cmodel", phoneStatus.getManufacturerAndModel());
			loginParams.put("devicetoken", "");// 未实现
			loginParams.put("clientfrom", "天机新闻");
			
			String loginUrl = URLManager.loginURL();
			String resultStr = HTTPUtils.post(loginUrl, loginParams);
			if (resultStr == null) {
				Logger.e(TAG, "！！！，服务器返回空！");
			} else {
				loginResult = FastJsonTools.getResult(resultStr,LoginResult.class);
				if (loginResult== null) {
					Logger.e(TAG, "！！！，JSON解析异常！");
					return;
				}
				if (loginResult.getStatus().equals("false")) {
					getDataSucceed=true;
					return;
				}
					// 注册成功保存获取数据并缓存
					AccessToken aToken = new AccessToken();
					// The login name and nickname come from the registration form; the ids and
					// token come from the login response.
					aToken.setLoginname(registerParams.get("loginname"));
					aToken.setNickname(registerParams.get("username"));
					aToken.setRegistered(true);
					aToken.setTjId(loginResult.getTjId());
					aToken.setToken(loginResult.getToken());
					aToken.setUid(loginResult.getUid());
					AccessTokenKeeper.writeAccessToken(context, aToken);

					// 设置URL数据
					URLManager urlManager = new URLManager(aToken.getUid(),
							aToken.getToken(), aToken.getTjId());
					URLManager.setInstance(urlManager);
					getDataSucceed=true;
				}
			}
		@Override
		public void handleDataInUIThread() {
			if(getDataSucceed){
				// A set flag with status "false" means the server refused the login. Otherwise the
				// token has already been stored, and the register screen is closed.
				if(loginResult.getStatus().equals("false")){
					// 登录失败，提示错误信息
					Toast.makeText(context, loginResult.getMessage(),
							Toast.LENGTH_SHORT).show();
				}else{
				// 回调方法,设置注册成功  退出
				setSucceedResult();
			}
			}
		}
	}

}
