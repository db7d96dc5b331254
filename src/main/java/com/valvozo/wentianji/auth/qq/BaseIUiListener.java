/*
 * Drives QQ sign-in after the Tencent SDK login returns. The credentials from the login response
 * are loaded into the tool's SDK instance, the QQ profile is fetched with them, and the combined
 * user is logged in through the app's login model. Subclasses receive a single outcome through
 * handleAuthResult, with a LoginResult only on AUTH_OK.
 */
package com.valvozo.wentianji.auth.qq;

import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvozo.wentianji.auth.TencentLoginTool;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.account.TencentUserInfo;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseIUiListener implements IUiListener {
	
	public static final int AUTH_OK = 0;
	public static final int AUTH_CANCEL = 1;
	public static final int AUTH_FAIL = 2;
	
	public static final String TAG = "TencentLoginTool";
	
	TencentLoginTool tool;
	
	public BaseIUiListener(TencentLoginTool tool) {
		this.tool = tool;
	}
	
	@Override
	public void onCancel() {
		Logger.e(TAG, ">>>>>login cancel<<<<<<");
		handleAuthResult(AUTH_CANCEL, null);
	}

	/**
	 * Casts the response to JSONObject. The token must be set on the instance before getUserInfo
	 * runs, since the profile request is built from its QQToken.
	 */
	@Override
	public void onComplete(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		Logger.e(TAG, ">>>>>login response received<<<<<<");
		tool.initOpenidAndToken(jsonResponse);
		getUserInfo(jsonResponse);
	}

	@Override
	public void onError(UiError e) {
		Logger.e(TAG, ">>>>>login errorDetail:" + e.errorDetail);
		handleAuthResult(AUTH_FAIL, null);
	}

	
	/**
	 * A missing access_token or openid key leaves that field null rather than stopping the flow.
	 * Profile success copies the figureurl_qq_2 avatar and the nickname, either of which may stay
	 * null, and then logs in. A profile cancel or error, or a null SDK instance, is reported as
	 * AUTH_FAIL.
	 */
	private void getUserInfo(JSONObject jsonResponse) {
		Tencent tencent = tool.getTencent();
		TencentUserInfo user = new TencentUserInfo();
		try {
			user.token = jsonResponse.getString("access_token");
			user.uid = jsonResponse.getString("openid");
		} catch(Exception e) {
		}
		
		if(tencent != null) {
			QQToken token = tencent.getQQToken();
			UserInfo userinfo = new UserInfo(tool.getContext(), token);
			userinfo.getUserInfo(new UserInfoListener(tool.getContext()) {
				@Override
				public void handleAuthResult(int result, JSONObject response) {
					if(result == UserInfoListener.AUTH_OK) {
						try {
							user.headerUrl = response.getString("figureurl_qq_2");
							user.nickName = response.getString("nickname");
						} catch (JSONException e1) {
						}
						login(user);
					} else {
						BaseIUiListener.this.handleAuthResult(BaseIUiListener.AUTH_FAIL, null);
					}
				}
			});
		} else {
			handleAuthResult(AUTH_FAIL, null);
		}
	}
	
	
	public abstract void handleAuthResult(int result, LoginResult loginResult);
	
	
	
	/**
	 * On success the avatar URL is stored when non-empty before the subclass gets AUTH_OK with the
	 * result, so the stored URL is in place when the subclass reacts. A login error becomes
	 * AUTH_FAIL.
	 */
	private void login(final TencentUserInfo user) {
		ILoginBiz loginModel = TianjiModelFactory.getLoginModelProxy(
				tool.getContext());
		if(loginModel != null) {
			loginModel.loginByTencent(tool.getContext(), user, new ILoginBiz.LoginCallback() {
				@Override
				public void onError(String msg, String status, int actionId) {
					handleAuthResult(AUTH_FAIL, null);
				}

				@Override
				public void onSuccess(LoginResult result, int actionId) {
					if(!TextUtils.isEmpty(user.headerUrl)) {
						AccessTokenKeeper.writeHeadUrl(tool.getContext(),
								user.headerUrl);
					}
					handleAuthResult(AUTH_OK, result);
				}
			});
		}
	}
	
}
