package com.valvozo.wentianji;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.MD5;

import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Helpers of the settings, feedback, pay and authorize tests. */
final class SettingsTestSupport {
	private SettingsTestSupport() {
	}

	/** Makes a phone account on the server, as its operator would, and logs in with it through the app. */
	static AccessToken memberLogin() throws Exception {
		Store.Account a = TestSupport.server().store.newAccount();
		a.loginType = "tianji";
		a.loginname = String.format("139%08d", Integer.parseInt(a.uid));
		a.password = Store.md5("secret1");
		a.userName = "会员" + a.uid;
		Context ctx = RuntimeEnvironment.getApplication();
		final boolean[] done = new boolean[1];
		TianjiModelFactory.getLoginModelProxy(ctx).tianjiLogin(ctx, a.loginname, MD5.toMD5("secret1"),
				new ILoginBiz.LoginCallback() {
					@Override
					public void onSuccess(LoginResult loginResult, int action) {
						done[0] = true;
					}

					@Override
					public void onError(String errorMsg, String status, int actionId) {
						done[0] = true;
					}
				});
		TestSupport.idleUntil(() -> done[0], 10000);
		return AccessTokenKeeper.getAccessToken(ctx);
	}

	/** A finger lifted on the view (SlideSwitch toggles on ACTION_UP). */
	static void tap(View v) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
