package com.valvozo.wentianji;

import android.view.MotionEvent;
import android.view.View;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the settings, feedback, pay and authorize tests. */
final class SettingsTestSupport {
	private SettingsTestSupport() {
	}

	/** Makes a phone account on the server, as its operator would, and logs in with it through the app. */
	static AccessToken memberLogin() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.create(phone, "secret1");
		Accounts.login(phone, "secret1");
		return AccessTokenKeeper.getAccessToken(RuntimeEnvironment.getApplication());
	}

	/** A finger lifted on the view (SlideSwitch toggles on ACTION_UP). */
	static void tap(View v) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
