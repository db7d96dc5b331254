/*
 * Runs Weibo sign-in in three steps: authorization through SsoHandler, a profile fetch with the
 * granted token, then a login through the app's own login model. Auth cancel or failure, profile
 * failure and login failure reach the caller as RESULT_ codes through the optional
 * OnLoginListener. A successful login is announced by an event-bus post instead.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.auth.sina.MWeiboAuthListener;
import com.valvozo.wentianji.auth.sina.SinaGetUserinfoListener;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.EventBusUtils;

public class WeiboLoginTool {
	
	public static final int RESULT_AUTH_SUCCEED = 0;
	public static final int RESULT_AUTH_FAIL = 1;
	public static final int RESULT_AUTH_CANCEL = 2;
	public static final int RESULT_GET_USERINFO_SUCCEED = 3;
	public static final int RESULT_GET_USERINFO_FAIL = 4;
	public static final int RESULT_LOGIN_SUCCEED = 5;
	public static final int RESULT_LOGIN_FAIL = 6;
	
	
	private Context context;
	private SsoHandler mSsoHandler;
	private String headUrl;
	private OnLoginListener onLoginListener;
	
	/**
	 * The context must be an Activity, since it is cast for the SsoHandler. The AuthInfo combines
	 * the SINA_APP_KEY meta-data, the app's redirect URL and a comma-separated permission scope
	 * list.
	 */
	public WeiboLoginTool(Context context) {
		this.context = context;
		AuthInfo mAuthInfo = new AuthInfo(context, AppUtils.getApplicationMetaData(
				context, "SINA_APP_KEY"), TianjiURLCreator.getWeiboRedirectUrl(),
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,"
										+ "friendships_groups_write,statuses_to_me_read," +
										"follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
	}

	/**
	 * Uses client SSO when the Weibo app is installed and the web authorization page otherwise.
	 * Both paths report to the same listener, which forwards into handleAuthResult.
	 */
	public void loginByWeibo() {
		MWeiboAuthListener l = new MWeiboAuthListener(context) {
			@Override
			public void handleAuthResult(int result, Oauth2AccessToken accessToken) {
				WeiboLoginTool.this.handleAuthResult(result, accessToken);
			}
		};
		if(mSsoHandler.isWeiboAppInstalled()) {
			mSsoHandler.authorize(l);
		} else {
			mSsoHandler.authorizeWeb(l);
		} 
	}


	/**
	 * Only AUTH_OK goes on to the profile fetch. Cancel and fail end the flow at once with
	 * RESULT_AUTH_CANCEL or RESULT_AUTH_FAIL, and any other code is ignored.
	 */
	private void handleAuthResult(int result, Oauth2AccessToken accessToken) {
		switch(result) {
		// auth ok
		case MWeiboAuthListener.AUTH_OK:
			getUserinfo(accessToken);
			break;
			
		// auth cancelled
		case MWeiboAuthListener.AUTH_CANCEL:
			onLogin(RESULT_AUTH_CANCEL);
			break;
			
		// auth failed
		case MWeiboAuthListener.AUTH_FAIL:
			onLogin(RESULT_AUTH_FAIL);
			break;
		}
	}

	/**
	 * On success the profile and the same token go to login, and the HD avatar URL is kept in
	 * headUrl for the login success handler. On failure the caller gets RESULT_GET_USERINFO_FAIL.
	 */
	private void getUserinfo(final Oauth2AccessToken accessToken) {
		new SinaGetUserinfoListener() {
			@Override
			public void handleGetUserinfoResult(boolean getUserinfoSucceed, User user) {
				if(getUserinfoSucceed) {
					login(user, accessToken);
					headUrl = user.avatar_hd;
				} else {
					onLogin(RESULT_GET_USERINFO_FAIL);
				}
			}
		}.getUserinfo(context, accessToken);
	}

	/**
	 * Sends the Weibo user and token to the login model with the application context. An error
	 * maps to RESULT_LOGIN_FAIL. Success stores headUrl when it is non-empty and posts a
	 * third-party login event tagged "sina" without calling the listener.
	 */
	private void login(User user, Oauth2AccessToken accessToken) {
		TianjiModelFactory.getLoginModelProxy(context).loginByWeibo(
				context.getApplicationContext(), user, accessToken, new 
				ILoginBiz.LoginCallback() {
					@Override
					public void onError(String msg, String status, int actionId) {
						onLogin(RESULT_LOGIN_FAIL);
					}
					
					@Override
					public void onSuccess(LoginResult result, int actionId) {
						if(!TextUtils.isEmpty(headUrl)) {
							AccessTokenKeeper.writeHeadUrl(
									context, headUrl);
						}
						EventBusUtils.postThirdLoginSucceed("sina");
					}
				});
	}
	
	
	private void onLogin(int result) {
		if(onLoginListener != null) 
			onLoginListener.onLogin(result);
	}
	
	
	public void setOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}
	
	public interface OnLoginListener {
		public void onLogin(int result);
	}
	
	public SsoHandler getWeiboSsoHandler() {
		return mSsoHandler;
	}
	
}
