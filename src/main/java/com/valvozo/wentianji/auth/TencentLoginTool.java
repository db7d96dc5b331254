/*
 * Wraps one Tencent SDK instance for QQ sign-in from a given Activity, built from the
 * TENCENT_APP_KEY application meta-data. loginByTencent starts the SDK login with a
 * BaseIUiListener. On completion that listener calls initOpenidAndToken to load the returned
 * credentials into this instance, then asks for the profile. The getters give the listener the
 * same Activity and instance.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.auth.qq.BaseIUiListener;
import com.valvozo.wentianji.auth.qq.UserInfoListener;
import com.valvozo.wentianji.util.AppUtils;

import org.json.JSONObject;

public class TencentLoginTool {

	public static final int AUTH_OK = 0;
	public static final int AUTH_CANCEL = 1;
	public static final int AUTH_FAIL = 2;

	
	
	public static final String TAG = "TencentLoginTool";
	
	private Activity mContext;
	private Tencent mTencent;
	
	
	public TencentLoginTool(Activity context) {
		mContext = context;
		mTencent = Tencent.createInstance(AppUtils.getApplicationMetaData(
				context, "TENCENT_APP_KEY"), context.getApplicationContext());
	}
	
	
	public void loginByTencent(BaseIUiListener listener) {
		if(mTencent != null) {
			// A still-valid session is logged out first, so every call runs a fresh login with the
			// "all" scope rather than reusing the old session.
			if(!mTencent.isSessionValid()) {
				mTencent.login(mContext, "all", listener);
			} else {
				mTencent.logout(mContext);
				mTencent.login(mContext, "all", listener);
			}
		}
	}
	
	
	/**
	 * A missing key throws, and the exception is swallowed. An empty value skips the update. In
	 * both cases the instance keeps its earlier token and openid.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
			try {
				String token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				String openId = jsonObject.getString("openid");
				if(!TextUtils.isEmpty(token)
						&& !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
			} catch(Exception e) {
			}
		
	}

	
	public Context getContext() {
		return mContext;
	}

	public Tencent getTencent() {
		return mTencent;
	}
	
	
	public void getUserInfo(UserInfoListener listener) {
		QQToken token = mTencent.getQQToken();
		UserInfo userinfo = new UserInfo(mContext, token);
		userinfo.getUserInfo(listener);
	}
	
	
	
}
