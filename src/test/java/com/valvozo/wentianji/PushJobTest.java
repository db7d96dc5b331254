/*
 * Follows the push job from start to notification. Opening MainActivity as a tourist starts
 * TianjiPushService and caches push settings under "pushInfo". The test reads the uid from those
 * settings to wait for the service to connect to PushHost. Each message sent after that becomes a
 * notification whose content intent opens the screen the message names. The tests also cover the
 * repeating alarm that starts the service again, the pusher restarting for another account, and a
 * service that stops itself when no push settings are cached.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valvozo.wentianji.TianJiPush.TianjiPushService;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.TianJiPushResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.json.JsonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.PushHost;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@Test
	public void pushesOpenTheScreensTheyName() throws Exception {
		TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(TestSupport.idleUntil(() -> pushServiceStart(app) != null, 10000));
		int uid = pushUid(app);
		// The service is built from the very Intent that MainActivity started, so it sees the same
		// extras; startCommand runs with flags 0 and start id 1.
		ServiceController<TianjiPushService> service = Robolectric.buildService(TianjiPushService.class, pushServiceStart(app))
				.create().startCommand(0, 1);
		assertTrue(TestSupport.idleUntil(() -> PushHost.connected(uid), 10000));
		// Each send returns an id that acked checks later; the three messages ask for a game list,
		// an H5 page and a news detail.
		int game = PushHost.send(uid, "tjMsg", "gameList", "游戏中心", "", "http://127.0.0.1/game/1");
		int h5 = PushHost.send(uid, "tjMsg", "H5", "活动", "", "http://127.0.0.1/h5/1");
		// The news message must name a news id the server holds, so the first item of its news
		// data is used.
		String nid = TestSupport.server().store.data.getJSONObject("news").getJSONArray("items").getJSONObject(0).getString("id");
		int news = PushHost.send(uid, "news", "newsDetail", "要闻", nid, "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until all three notifications are posted before checking that every message was
		// acknowledged.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(nm).size() == 3, 10000));
		assertTrue(PushHost.acked(game) && PushHost.acked(h5) && PushHost.acked(news));
		// Notifications get ids 1000, 1001 and 1002 in the order the messages were sent.
		Intent first = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		assertEquals(GameCenterActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("http://127.0.0.1/game/1", first.getStringExtra("url"));
		Intent second = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(H5Activity.class.getName(), second.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/1", second.getStringExtra("url"));
		Intent third = shadowOf(shadowOf(nm).getNotification(1002).contentIntent).getSavedIntent();
		assertEquals(NewsDetailActivity.class.getName(), third.getComponent().getClassName());
		// The news screen receives a parcelled News carrying the sent id, not only the id string.
		assertEquals(nid, ((News) third.getParcelableExtra("news")).getId());
		service.destroy();
		// the repeating alarm starts the service again
		shadowOf(app).clearStartedServices();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the next scheduled alarm must start the service again; the earlier start records
		// were cleared, so only a new start passes the check.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		assertTrue(TestSupport.idleUntil(() -> pushServiceStart(app) != null, 10000));
	}

	@Test
	public void anotherAccountGetsItsPushesAfterThePusherRestarts() throws Exception {
		TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> pushServiceStart(app) != null, 10000));
		// The service is created without the start Intent, as the platform would create it after a
		// restart.
		ServiceController<TianjiPushService> running = Robolectric.buildService(TianjiPushService.class).create();
		int guest = pushUid(app);
		assertTrue(TestSupport.idleUntil(() -> PushHost.connected(guest), 10000));
		// Empties the queue of stopped services, so the next check sees only a stop caused by the
		// account change.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		// another account logs in, and the main screen restarts the pusher
		AccessTokenKeeper.clear(app);
		TestSupport.touristLogin();
		// The new tourist login gives a new push uid, and restarting the pusher stops the running
		// service.
		main.restartTianJiPusher();
		running = restartOnStop(app, running);
		// Waits until the cached push settings carry the new uid; the service is then expected to
		// stop once more, and the instance created after that connects with the new uid.
		assertTrue(TestSupport.idleUntil(() -> pushUid(app) != guest, 10000));
		running = restartOnStop(app, running);
		int other = pushUid(app);
		assertTrue(TestSupport.idleUntil(() -> PushHost.connected(other), 10000));
		// A feedback message opens FeedbackDetailsActivity with the message's id as the "id"
		// extra.
		PushHost.send(other, "tjMsg", "feedback", "您的反馈有了回复", "f1", "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestSupport.idleUntil(() -> shadowOf(nm).size() == 1, 10000));
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(FeedbackDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("f1", open.getStringExtra("id"));
		running.destroy();
	}

	/** What the platform does with a stopped service: it is destroyed, and its onDestroy starts it again. */
	private static ServiceController<TianjiPushService> restartOnStop(Application app, ServiceController<TianjiPushService> running) {
		// Fails unless the running service asked to be stopped, and consumes that stop record.
		assertNotNull(shadowOf(app).getNextStoppedService());
		running.destroy();
		return Robolectric.buildService(TianjiPushService.class).create();
	}

	/** Without cached push settings the service stops itself and is not started again. */
	@Test
	public void withoutPushSettingsTheServiceStaysStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// This test logs nobody in first, so onCreate alone makes the service stop itself.
		ServiceController<TianjiPushService> service = Robolectric.buildService(TianjiPushService.class).create();
		assertEquals(TianjiPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// No start is recorded after destroy, so in this case onDestroy does not start the service
		// again.
		assertNull(pushServiceStart(app));
	}

	private static int pushUid(Application app) {
		// Reads the uid from the push settings cached as JSON under "pushInfo".
		return JsonManager.getInstance().deserialize(ACache.get(app).getAsString("pushInfo"), TianJiPushResult.class).getUid();
	}

	private static Intent pushServiceStart(Application app) {
		// Returns the first recorded start of TianjiPushService, or null when it was never
		// started.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (TianjiPushService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}
}
