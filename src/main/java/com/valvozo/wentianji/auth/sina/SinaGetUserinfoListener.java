/*
 * Fetches the Weibo profile of the user a token belongs to and reports it through one
 * handleGetUserinfoResult call. getUserinfo builds a UsersAPI from the SINA_APP_KEY manifest
 * meta-data and the token, and passes this object as the listener. The SDK's completion or
 * exception callback therefore ends in handleGetUserinfoResult.
 */
package com.valvozo.wentianji.auth.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.log.Logger;

/**
 * 获取微博用户信息, 子类通过handleGetUserinfoResult得到结果
 */
public abstract class SinaGetUserinfoListener implements RequestListener {

	public static final String TAG = "SinaGetUserinfoListener";

	public void getUserinfo(Context context, Oauth2AccessToken accessToken) {
		UsersAPI usersAPI = new UsersAPI(context, AppUtils.getApplicationMetaData(
				context, "SINA_APP_KEY"), accessToken);
		// The token's uid must be a decimal number. Otherwise Long.parseLong throws
		// NumberFormatException before any request is sent.
		usersAPI.show(Long.parseLong(accessToken.getUid()), this);
	}

	@Override
	public void onComplete(String response) {
		User user = User.parse(response);
		// Success here means only that the response text parsed into a User.
		handleGetUserinfoResult(user != null, user);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Logger.e(TAG, ">>>>>weibo userinfo error:" + e.getMessage());
		handleGetUserinfoResult(false, null);
	}

	/**
	 * user is non-null only when getUserinfoSucceed is true.
	 */
	public abstract void handleGetUserinfoResult(boolean getUserinfoSucceed, User user);
}
