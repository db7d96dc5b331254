// Stand-in for the Weibo SDK's users API: show(uid) answers on the main thread with this device's Weibo
// account as JSON {id, idstr, screen_name, name, avatar_hd (empty: no picture)}, or an error when the
// token is not valid or the uid is not this device's. Nothing leaves the device.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Context context;
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.context = context;
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final String own = SsoHandler.deviceUid(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || !token.isSessionValid() || !own.equals(String.valueOf(uid))) {
					listener.onWeiboException(new WeiboException("invalid token or uid"));
					return;
				}
				try {
					JSONObject o = new JSONObject();
					o.put("id", uid);
					o.put("idstr", own);
					o.put("screen_name", "微博用户" + own.substring(own.length() - 4));
					o.put("name", "微博用户" + own.substring(own.length() - 4));
					o.put("avatar_hd", "");
					listener.onComplete(o.toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
