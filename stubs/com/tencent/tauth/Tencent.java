// Stand-in for the QQ SDK: this device plays the QQ app, nothing leaves it. One instance per app id.
// login() answers on the main thread with this device's QQ account: onComplete(JSONObject {openid (a
// UUID kept in SharedPreferences "qq_stub"), access_token (new each login), expires_in}); like the real
// SDK it leaves storing the token to setAccessToken/setOpenId. shareToQQ records the Bundle
// (sharedBundles()) and answer onComplete. onActivityResultData has nothing to hand on (no Activity is
// started) and returns false.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {

	private static Tencent instance;
	private static final List<Bundle> shared = new ArrayList<Bundle>();

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !String.valueOf(appId).equals(String.valueOf(instance.token.getAppId()))) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("qq_stub", Context.MODE_PRIVATE);
		String openId = sp.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid", openId).commit();
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			json.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		answer(listener, json);
		return 0;
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** Bundles shared so far, oldest first (a copy). */
	public static synchronized List<Bundle> sharedBundles() {
		return new ArrayList<Bundle>(shared);
	}

	private void share(Bundle params, IUiListener listener) {
		synchronized (Tencent.class) {
			shared.add(new Bundle(params));
		}
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		answer(listener, json);
	}

	private static void answer(final IUiListener listener, final JSONObject json) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
