/*
 * Turns the three Weibo SDK authorization callbacks into one handleAuthResult call with a result
 * code. A completed authorization counts as success only when the returned bundle parses into a
 * token whose session is valid. Any other completion, and any SDK exception, is reported as a
 * failure with no token. A cancel reports AUTH_CANCEL.
 */
package com.valvozo.wentianji.auth.sina;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.valvozo.wentianji.util.log.Logger;

/**
 * 微博授权回调, 子类通过handleAuthResult得到结果码(0 成功, 1 取消, 2 失败)
 */
public abstract class MWeiboAuthListener implements WeiboAuthListener {

	public static final int AUTH_OK = 0;
	public static final int AUTH_CANCEL = 1;
	public static final int AUTH_FAIL = 2;

	public static final String TAG = "MWeiboAuthListener";

	Context context;

	public MWeiboAuthListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		// An unparsable bundle or an expired session is treated as a failure, not as a cancel.
		if (accessToken != null && accessToken.isSessionValid()) {
			handleAuthResult(AUTH_OK, accessToken);
		} else {
			handleAuthResult(AUTH_FAIL, null);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Logger.e(TAG, ">>>>>weibo auth error:" + e.getMessage());
		handleAuthResult(AUTH_FAIL, null);
	}

	@Override
	public void onCancel() {
		handleAuthResult(AUTH_CANCEL, null);
	}

	/**
	 * accessToken is non-null only with AUTH_OK.
	 */
	public abstract void handleAuthResult(int result, Oauth2AccessToken accessToken);
}
