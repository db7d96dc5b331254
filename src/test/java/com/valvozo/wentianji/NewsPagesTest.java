package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.fragment.VideoNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

	/** The stand-in's news state of that name (see NewsRoutes), or an empty map. */
	static Map<?, ?> state(String name) {
		try {
			Object m = TestSupport.server().store.news.get(name);
			return m == null ? java.util.Collections.emptyMap() : (Map<?, ?>) m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean collected(AccessToken t, String id) {
		Map<?, ?> all = state("collections");
		if (all.get(t.getUid()) == null) return false;
		for (Object c : (List<?>) all.get(t.getUid())) {
			if (id.equals(((Map<?, ?>) c).get("id"))) return true;
		}
		return false;
	}

	static WebView web(android.app.Activity a) {
		return NewsReadingTest.find(a.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void articleLinkOpensTheSourcePageWhereTheArticleIsLiked() throws Exception {
		AccessToken t = NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("1002");
		shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), "http://example.invalid/a");
		NewsSourceActivity s = Robolectric.buildActivity(NewsSourceActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(web(s)).getLastLoadedUrl().endsWith("wap/news/source?id=1002"));
		assertTrue(TestSupport.idleUntil(() -> "12".equals(NewsReadingTest.text(s, R.id.tv_like_count)), 5000));
		s.findViewById(R.id.ll_like).performClick();
		assertTrue(TestSupport.idleUntil(() -> String.valueOf(state("likes").get("1002")).contains(t.getUid()), 5000));
		assertEquals("13", NewsReadingTest.text(s, R.id.tv_like_count));
		// a second tap only tells that it is liked already
		s.findViewById(R.id.ll_like).performClick();
		TestSupport.idleUntil(() -> false, 300);
		assertEquals("13", NewsReadingTest.text(s, R.id.tv_like_count));
	}

	@Test
	public void videoRowOpensTheVideoPageByItsActionAndCollects() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		((ViewPager) a.findViewById(R.id.vp_news)).setCurrentItem(4);
		VideoNewsFragment video = HotNewsTabTest.fragment(a, VideoNewsFragment.class);
		ListView lv = HotNewsTabTest.list(video);
		View row = NewsReadingTest.row(lv, R.id.tv_title4, "视频：航拍长江大桥");
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		TestSupport.idleUntil(() -> false, 300);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoNewsSourceActivity.class.getName(), a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		VideoNewsSourceActivity v = Robolectric.buildActivity(VideoNewsSourceActivity.class, intent).setup().get();
		assertEquals("视频", NewsReadingTest.text(v, R.id.tv_top_bar_title));
		assertTrue(shadowOf(web(v)).getLastLoadedUrl().contains("wap/news/detail?id=5001"));
		v.findViewById(R.id.ll_collect).performClick();
		AccessToken t = com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper.getAccessToken(v);
		assertTrue(TestSupport.idleUntil(() -> collected(t, "5001"), 5000));
	}

	@Test
	public void articleIsCollectedAndUncollectedPerUser() throws Exception {
		AccessToken t = NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("1003");
		d.findViewById(R.id.ll_collect).performClick();
		assertTrue(TestSupport.idleUntil(() -> collected(t, "1003"), 5000));
		d.findViewById(R.id.ll_collect).performClick();
		assertTrue(TestSupport.idleUntil(() -> !collected(t, "1003"), 5000));
	}
}
