// Stand-in for the QQ SDK's user info request: answers, on the main thread, with this device's QQ account
// {nickname, figureurl_qq_2 (empty: no picture)} when the token carries an open id, else with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String openId = token == null ? null : token.getOpenId();
				if (openId == null || token.getAccessToken() == null) {
					listener.onError(new UiError(-1, "token invalid", "no open id or access token"));
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
					json.put("figureurl_qq_2", "");
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
	}
}
