/*
 * Robolectric tests that reach the older broadcast receivers by sending broadcasts with their
 * manifest actions: guest login, JPush registration and JPush notification opening. Each test
 * checks effects outside the receiver: an EventBus event and the stored token, the device tokens
 * in the server store, the opened-reports record of JPushInterface, and the activity Robolectric
 * records as started.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppManager;
import com.valvozo.wentianji.util.EventBusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import server.OldRoutes;
import server.TianjiServer;

/** The older broadcast receivers, reached through the actions the manifest gives them. */
@RunWith(RobolectricTestRunner.class)
public class OlderReceiversTest {

	/**
	 * Collects the payload of each login-succeeded event while this instance is registered.
	 */
	private final List<String> logins = new ArrayList<String>();

	@Subscriber(tag = EventBusUtils.TAG_TIANJI_LOGIN_SUCCEED)
	private void onLogin(String openId) {
		logins.add(openId);
	}

	@Test
	public void touristLoginBroadcastLogsInAsGuestThenPostsTheEvent() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// Unregistering in finally keeps this instance off the default bus even when the wait
		// fails.
		EventBus.getDefault().register(this);
		try {
			app.sendBroadcast(new Intent("com.valvozo.wentianji.intent.action_tourist_login"));
			assertTrue(TestSupport.idleUntil(() -> !logins.isEmpty(), 10000));
		} finally {
			EventBus.getDefault().unregister(this);
		}
		// The first event carries tianji, and the stored token is marked with isImei.
		assertEquals("tianji", logins.get(0));
		assertTrue(AccessTokenKeeper.getAccessToken(app).isImei());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jpushRegistrationIdIsSentToTheServer() throws Exception {
		TianjiServer s = OlderScreensTest.oldServer();
		// The cached URLManager is cleared, so getInstance builds a new one after oldServer
		// changed the server URL.
		URLManager.setInstance(null);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-7"));
		Map<String, Map<String, Object>> tokens =
				(Map<String, Map<String, Object>>) s.store.data.getJSONObject("old").get(OldRoutes.DEVICE_TOKENS);
		// The uid is read from URLManager when each check runs, and the registration id must be
		// stored under it as devicetoken.
		assertTrue(TestSupport.idleUntil(() -> URLManager.getInstance(app) != null
				&& tokens.containsKey(URLManager.getInstance(app).getUid()), 8000));
		assertEquals("reg-7", tokens.get(URLManager.getInstance(app).getUid()).get("devicetoken"));
	}

	@Test
	public void jpushNotificationOpenIsReportedAndStartsTheAppOrBringsTheMainScreenForward() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With every activity closed, opening the notification must start StartActivity with
		// FLAG_ACTIVITY_NEW_TASK. Once MainActivity is alive, the same broadcast brings it forward
		// with exactly FLAG_ACTIVITY_CLEAR_TOP.
		AppManager.getAppManager().AppExit(app, true);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "msg-3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.openedReports.contains("msg-3"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		TestSupport.touristLogin();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Intents started while building MainActivity are cleared, so the next intent is the
		// receiver's.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "msg-4"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, forward.getFlags());
	}
}
