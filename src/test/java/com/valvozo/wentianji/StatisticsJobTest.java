/*
 * Checks that page times and ad show times reach the test server's start store for the logged-in
 * uid. Both agents are initialized first, page and ad times are recorded, and closing MainActivity
 * posts them. Page times recorded while offline are cached under
 * StatisticalAgent.KEY_STATISTIC_INFO and sent on the next later start.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.support.StatisticalAgent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StartRoutes;
import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

	@Test
	public void pageAndAdTimesArePostedOrKeptUntilOnline() throws Exception {
		TianjiServer server = TestSupport.server();
		String uid = TestSupport.touristLogin().getUid();
		Application app = RuntimeEnvironment.getApplication();
		// Both agents must be initialized before any time is recorded.
		StatisticalAgent.getInstance().init();
		AdShowStatisticalAgent.getInstance().initAdShowStatistical();
		Robolectric.buildActivity(GameCenterActivity.class).setup().pause();
		AdShowStatisticalAgent.getInstance().onResume("hot", "NewsCircleItemFragment", "ad7");
		// onResume and onPouse with the same ad id and page make one ad show time.
		AdShowStatisticalAgent.getInstance().onPouse("ad7", "NewsCircleItemFragment");
		// the main screen closes: page times (with the app start) and ad times are posted
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// The lists are read once and checked again later, so they grow as the server stores new
		// posts.
		List<Map<String, String>> pages = StartRoutes.list(server.store.start, "timeOnPage");
		List<Map<String, String>> ads = StartRoutes.list(server.store.start, "adShow");
		assertTrue(TestSupport.idleUntil(() -> posted(pages, uid, "\"00019\"") && posted(ads, uid, "\"ad7\""), 10000));
		// The app start is posted as page "00000" along with the other page times.
		assertTrue(posted(pages, uid, "\"00000\""));
		// offline the page times are kept, and the next start sends them
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, closing MainActivity keeps the page times in the cache instead
		// of posting them.
		shadowOf(cm).setActiveNetworkInfo(null);
		int sent = pages.size();
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		assertTrue(ACache.get(app).getAsString(StatisticalAgent.KEY_STATISTIC_INFO).contains("00019"));
		shadowOf(cm).setActiveNetworkInfo(online);
		// Marks the app as already run, so StartActivity takes the later-run path that sends the
		// kept page times.
		ACache.get(app).put("isFirst", "N");
		Robolectric.buildActivity(StartActivity.class).setup();
		// Passes only once a new page post has arrived and the cache key is gone.
		assertTrue(TestSupport.idleUntil(() -> pages.size() > sent && ACache.get(app).getAsString(StatisticalAgent.KEY_STATISTIC_INFO) == null, 10000));
		// sent is the index of the first post made after going back online.
		assertTrue(pages.get(sent).get("content").contains("\"00019\""));
	}

	private static boolean posted(List<Map<String, String>> got, String uid, String text) {
		// The code is matched together with its quotes, so "00019" does not match inside a longer
		// code such as 000190.
		return got.stream().anyMatch(m -> uid.equals(m.get("uid")) && m.get("content").contains(text));
	}
}
