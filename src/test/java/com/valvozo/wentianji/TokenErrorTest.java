/*
 * Checks that when the server stops accepting the saved token, launching the main screen ends in a
 * LoginActivity intent flagged tokenerror, along with the expired-login toast.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.valvozo.wentianji.bean.account.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class TokenErrorTest {

	/** The token went stale on the server: the main screen's next request answers "-1", its message shows and login opens. */
	@Test
	public void staleTokenShowsTheMessageAndOpensLogin() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken token = TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).enable();
		// Giving the account a new token on the server leaves the token saved on the device stale,
		// so the main screen's next request is refused.
		server.store.account(token.getUid()).token = server.store.newToken();

		Robolectric.buildActivity(MainActivity.class).setup();
		final Intent[] login = new Intent[1];
		// Drains started intents one at a time until one targets LoginActivity; any other activity
		// started along the way is discarded.
		assertTrue(LaunchTest.runUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
				login[0] = i;
			}
			return login[0] != null;
		}, 15000));
		assertTrue(login[0].getBooleanExtra("tokenerror", false));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
