// Stand-in for the Weibo SDK's sign-in: this device plays the Weibo app, nothing leaves it. authorize and
// authorizeWeb both answer on the main thread with this device's Weibo account: onComplete(Bundle {uid (a
// number kept in SharedPreferences "weibo_stub"), access_token (new each time), expires_in, refresh_token}).
// No Activity is started, so authorizeCallBack has nothing to hand on.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public boolean isWeiboAppInstalled() {
		return true;
	}

	public void authorize(WeiboAuthListener listener) {
		answer(listener);
	}

	public void authorizeWeb(WeiboAuthListener listener) {
		answer(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** This device's Weibo account id, made on first use. */
	public static String deviceUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("weibo_stub", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (new Random().nextLong() & 0x7fffffffL));
			sp.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	private void answer(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", deviceUid(activity));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
