/*
 * Robolectric tests that drive the account screens against the test server. They cover phone login
 * from the "my" tab, refusal of bad login fields, falling back to a guest after a token error, and
 * logging off from the user info screen. Each test starts from a guest via
 * TestSupport.touristLogin or logs in through the Accounts helpers. It then checks what
 * AccessTokenKeeper saved and whether signedRequest still passes the server's signature check.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	/**
	 * The Robolectric application, used as context for the keepers and the model calls.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Asks the stand-in for the user's collections, which needs uid + MD5 token; the answer's status. */
	private String signedRequest() throws Exception {
		// A one-element array lets the anonymous callback write the answer. Null means no answer
		// yet, which is what idleUntil polls for.
		final String[] status = new String[1];
		TianjiModelFactory.getCollectionModelProxy(app).getCollections(app, new HashMap<String, String>(),
				new ICollectionBiz.CollectionCallback() {
					@Override
					public void onSuccess(List<CollectionsResult.NewsCollection> list, String code, int action) {
						// Success is reported as "true". Errors report the server's status string
						// instead, e.g. "-1" once the saved token is stale.
						status[0] = "true";
					}

					@Override
					public void onError(String msg, String s, int actionId) {
						status[0] = s;
					}
				});
		// Waits up to 10 s. If no answer arrives, status[0] stays null and null is returned.
		TestSupport.idleUntil(() -> status[0] != null, 10000);
		return status[0];
	}

	/** The main screen on its "my" tab. */
	private static MainActivity myTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_my).performClick();
		// A predicate that never holds just runs the looper for 300 ms so the tab switch settles.
		TestSupport.idleUntil(() -> false, 300);
		return main;
	}

	@Test
	public void phoneLoginFromTheMyTabKeepsTheAccountAndSignsLaterRequests() throws Exception {
		TestSupport.touristLogin(); // the guest account the app makes at its first start
		MainActivity main = myTab();
		main.findViewById(R.id.btn_login).performClick();
		// The intent the "my" tab fired. It is kept so the login result can be delivered back to
		// main against this same request.
		Intent asked = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Accounts.openLogin(asked);
		Accounts.submit(login, "13800000001", "tianji123");
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		AccessToken token = AccessTokenKeeper.getAccessToken(app);
		assertTrue(token.isLoggedIn());
		assertEquals("tianji", token.getLogintype());
		// Written before main gets the login result, so the upload that handling triggers has a
		// device token to send and count.
		DeviceTokenKeeper.writeDeviceToken(app, "device-1");
		// Feeds the login screen's result back into main, as the return from
		// startActivityForResult would.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		TestSupport.idleUntil(() -> false, 300);
		assertEquals(1, DeviceTokenKeeper.getUploadTimes(app, token.getUid())); // the login is handled once
		assertEquals("天机一号", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("ID:" + token.getTjId(), ((TextView) main.findViewById(R.id.tv_nickId)).getText().toString());
		// The saved uid and token sign the request, and the server accepts it.
		assertEquals("true", signedRequest());
		// the same account logs in elsewhere: this device's token is stale, the app is sent to log in again
		Store.Account a = TestSupport.server().store.account(token.getUid());
		// Replacing only the server-side token makes the device's saved token stale without
		// touching app storage.
		a.token = TestSupport.server().store.newToken();
		assertEquals("-1", signedRequest());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The app reacts to the "-1" status by broadcasting "tokenerror", which is the most recent
		// broadcast.
		assertEquals("tokenerror", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void loginRefusesEmptyOrBadFieldsAndShowsTheServersMessage() throws Exception {
		AccessToken before = TestSupport.touristLogin();
		LoginActivity login = Accounts.openLogin(Accounts.loginIntent());
		// Each row holds a phone, a password and the expected toast: empty phone, short phone,
		// empty password, short password and finally a wrong password.
		String[][] cases = {{"", "tianji123", "请输入手机号"}, {"1380000", "tianji123", "请输入正确的11位手机号"},
				{"13800000001", "", "请输入密码"}, {"13800000001", "123", "密码为6到16位"},
				{"13800000001", "wrong-pass", "用户名或密码错误"}};
		for (String[] c : cases) {
			Accounts.submit(login, c[0], c[1]);
			// Waits for this row's own toast, because the previous row's toast stays the latest
			// until a new one replaces it.
			TestSupport.idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(login.isFinishing());
		// No refused attempt replaced the saved guest token.
		assertEquals(before.getToken(), AccessTokenKeeper.getAccessToken(app).getToken());
	}

	@Test
	public void backAfterATokenErrorLogsInAsAGuest() throws Exception {
		Accounts.login("13800000002", "tianji456");
		// With this extra, pressing back on the login screen logs in a guest instead of just
		// closing.
		Intent intent = Accounts.loginIntent().putExtra("tokenerror", true); // as MainActivity sends it
		LoginActivity login = Accounts.openLogin(intent);
		login.onBackPressed();
		assertTrue(TestSupport.idleUntil(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		AccessToken token = AccessTokenKeeper.getAccessToken(app);
		assertEquals("tourist", token.getLogintype());
		assertFalse(token.isLoggedIn());
		// The new guest credentials also sign requests the server accepts.
		assertEquals("true", signedRequest());
	}

	@Test
	public void userinfoShowsTheAccountAndLogOffMakesAGuest() throws Exception {
		String phone = Accounts.newPhone();
		Store.Account a = Accounts.create(phone, "secret1");
		Accounts.login(phone, "secret1");
		UserinfoActivity info = Robolectric.buildActivity(UserinfoActivity.class,
				new Intent(app, UserinfoActivity.class)).setup().get();
		assertEquals(a.userName, ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(a.tjId, ((TextView) info.findViewById(R.id.tv_id)).getText().toString());
		info.findViewById(R.id.btn_logoff).performClick();
		assertTrue(TestSupport.idleUntil(info::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		AccessToken token = AccessTokenKeeper.getAccessToken(app);
		assertEquals("tourist", token.getLogintype());
		// Logging off does not keep the old account: a guest with a different uid takes its place.
		assertNotEquals(a.uid, token.getUid());
	}
}
