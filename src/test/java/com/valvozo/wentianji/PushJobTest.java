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
		ACache.get(app).remove("pushInfo");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(TestSupport.idleUntil(() -> pushServiceStart(app) != null, 10000));
		int uid = JsonManager.getInstance().deserialize(ACache.get(app).getAsString("pushInfo"), TianJiPushResult.class).getUid();
		ServiceController<TianjiPushService> service = Robolectric.buildService(TianjiPushService.class, pushServiceStart(app))
				.create().startCommand(0, 1);
		assertTrue(TestSupport.idleUntil(() -> PushHost.connected(uid), 10000));
		int game = PushHost.send(uid, "tjMsg", "gameList", "游戏中心", "", "http://127.0.0.1/game/1");
		int h5 = PushHost.send(uid, "tjMsg", "H5", "活动", "", "http://127.0.0.1/h5/1");
		String nid = TestSupport.server().store.data.getJSONObject("news").getJSONArray("items").getJSONObject(0).getString("id");
		int news = PushHost.send(uid, "news", "newsDetail", "要闻", nid, "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestSupport.idleUntil(() -> shadowOf(nm).size() == 3, 10000));
		assertTrue(PushHost.acked(game) && PushHost.acked(h5) && PushHost.acked(news));
		Intent first = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		assertEquals(GameCenterActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("http://127.0.0.1/game/1", first.getStringExtra("url"));
		Intent second = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(H5Activity.class.getName(), second.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/1", second.getStringExtra("url"));
		Intent third = shadowOf(shadowOf(nm).getNotification(1002).contentIntent).getSavedIntent();
		assertEquals(NewsDetailActivity.class.getName(), third.getComponent().getClassName());
		assertEquals(nid, ((News) third.getParcelableExtra("news")).getId());
		service.destroy();
		// the repeating alarm starts the service again
		shadowOf(app).clearStartedServices();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		assertTrue(TestSupport.idleUntil(() -> pushServiceStart(app) != null, 10000));
	}

	private static Intent pushServiceStart(Application app) {
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (TianjiPushService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}
}
