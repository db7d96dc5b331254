/*
 * Drives the login screen's QQ, Weibo and WeChat buttons against the test server and checks the
 * account each one leaves on the device. Each test starts from a tourist login with the WeChat API
 * URL pointed at the test server. loggedInAs then waits for the login screen to finish, checks
 * RESULT_OK and reads the saved AccessToken for its login type and nickname. WeChat login takes
 * two steps: askWeChat captures the WXEntryActivity intent that the button leads to, and the test
 * launches that activity itself to complete the login.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private LoginActivity login;

	@Before
	public void openLogin() throws Exception {
		TestSupport.touristLogin();
		// WX_API_URL is a static field, so this redirect also holds for any later test that runs
		// in the same JVM.
		TianjiURLCreator.WX_API_URL = TestSupport.server().url(); // WeChat's web API: the stand-in
		login = Accounts.openLogin(Accounts.loginIntent());
	}

	/** Checks that the login screen closes with this device's account of that kind. */
	private AccessToken loggedInAs(String loginType) throws Exception {
		// The login completes asynchronously, so the test waits for the screen to start finishing
		// before it reads the result code and the saved token.
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		AccessToken token = AccessTokenKeeper.getAccessToken(login);
		assertEquals(loginType, token.getLogintype());
		assertTrue(token.isLoggedIn());
		return token;
	}

	@Test
	public void qqLogin() throws Exception {
		login.findViewById(R.id.iv_login_tencent).performClick();
		assertTrue(loggedInAs("qq").getNickname().startsWith("QQ用户"));
	}

	@Test
	public void weiboLogin() throws Exception {
		login.findViewById(R.id.iv_login_weibo).performClick();
		assertTrue(loggedInAs("sina").getNickname().startsWith("微博用户"));
	}

	/** The WeChat button; WeChat (its stand-in) answers by starting WXEntryActivity: that intent. */
	private Intent askWeChat() {
		login.findViewById(R.id.iv_login_wechat).performClick();
		// Lets the main looper run the work posted by the click, so the WeChat activity has been
		// started before its intent is taken.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent answer = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		return answer;
	}

	@Test
	public void weChatLoginGoesThroughItsTokenAndUserInfo() throws Exception {
		Intent answer = askWeChat();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertTrue(loggedInAs("weixin").getNickname().startsWith("微信用户"));
	}

	@Test
	public void weChatAnswerUsedTwiceFails() throws Exception {
		Intent answer = askWeChat();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
		LoginActivity again = Accounts.openLogin(Accounts.loginIntent());
		// The same answer intent is replayed into a fresh WXEntryActivity after the first login
		// has succeeded. The server must refuse the reused answer, so the entry closes with the
		// failure toast and the new login screen stays open.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue(TestSupport.idleUntil(entry::isFinishing, 10000));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
