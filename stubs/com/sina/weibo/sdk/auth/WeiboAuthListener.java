// Stand-in for the Weibo SDK's sign-in callback: onComplete gets the token Bundle (Oauth2AccessToken.parseAccessToken reads it).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
