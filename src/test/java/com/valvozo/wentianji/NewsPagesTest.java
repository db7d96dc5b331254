/*
 * Robolectric tests that drive the news screens (article detail, source page, video page, spread
 * path, sharing, and the hot and TV topic screens) against the test server, then check both the
 * views and what the server stored. Most tests log in a member through NewsReadingTest.member(),
 * open an article with NewsReadingTest.openLink, and follow each screen change by building the
 * next activity from the intent the previous one recorded. Asynchronous work is awaited with
 * TestSupport.idleUntil and a time limit in milliseconds. The helpers state and collected read the
 * server store's news map, so a tap can be checked where it lands.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.fragment.VideoNewsFragment;
import com.valvozo.wentianji.util.json.JsonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

	/** The stand-in's news state of that name (see NewsRoutes), or an empty map. */
	static Map<?, ?> state(String name) {
		// Reads the named entry of the server store's news map. A missing entry reads as an empty
		// map, so callers can call get without a null check. Any exception, including a failed
		// cast of a non-map entry, is rethrown unchecked so that lambdas passed to idleUntil need
		// not declare it.
		try {
			Object m = TestSupport.server().store.news.get(name);
			return m == null ? java.util.Collections.emptyMap() : (Map<?, ?>) m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True only when the collections hold a list under the token's uid that has an entry whose id
	 * equals the given id. A user with no list yet counts as not collected, so the cast below is
	 * never applied to null.
	 */
	static boolean collected(AccessToken t, String id) {
		Map<?, ?> all = state("collections");
		if (all.get(t.getUid()) == null) return false;
		for (Object c : (List<?>) all.get(t.getUid())) {
			if (id.equals(((Map<?, ?>) c).get("id"))) return true;
		}
		return false;
	}

	/**
	 * Returns the first WebView found by a depth-first walk of the activity's decor view, and
	 * fails with an index error when the screen has none.
	 */
	static WebView web(android.app.Activity a) {
		return NewsReadingTest.find(a.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void articleLinkOpensTheSourcePageWhereTheArticleIsLiked() throws Exception {
		AccessToken t = NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("1002");
		// Hands a link click straight to the page's WebViewClient, as the WebView would on
		// navigation. The detail screen is expected to start NewsSourceActivity, which loads the
		// source URL of article 1002 rather than the clicked address.
		shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), "http://example.invalid/a");
		NewsSourceActivity s = Robolectric.buildActivity(NewsSourceActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(web(s)).getLastLoadedUrl().endsWith("wap/news/source?id=1002"));
		// The like count for article 1002 starts at 12. The first tap adds the member's uid to the
		// server's likes for 1002 and raises the count to 13.
		assertTrue(TestSupport.idleUntil(() -> "12".equals(NewsReadingTest.text(s, R.id.tv_like_count)), 5000));
		s.findViewById(R.id.ll_like).performClick();
		assertTrue(TestSupport.idleUntil(() -> String.valueOf(state("likes").get("1002")).contains(t.getUid()), 5000));
		assertEquals("13", NewsReadingTest.text(s, R.id.tv_like_count));
		// a second tap only tells that it is liked already
		s.findViewById(R.id.ll_like).performClick();
		// The always-false condition makes idleUntil a plain 300 ms wait that gives a repeated
		// like time to land. The count must still read 13.
		TestSupport.idleUntil(() -> false, 300);
		assertEquals("13", NewsReadingTest.text(s, R.id.tv_like_count));
	}

	@Test
	public void videoRowOpensTheVideoPageByItsActionAndCollects() throws Exception {
		MainActivity a = HotNewsTabTest.openHotTab("true");
		((ViewPager) a.findViewById(R.id.vp_news)).setCurrentItem(4, false);
		// After switching to page 4 without animation, idling the main looper lets the video
		// fragment attach before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		VideoNewsFragment video = HotNewsTabTest.fragment(a, VideoNewsFragment.class);
		ListView lv = HotNewsTabTest.list(video);
		assertTrue(TestSupport.idleUntil(() -> NewsReadingTest.row(lv, R.id.tv_title4, "视频：航拍长江大桥") != null, 5000));
		View row = NewsReadingTest.row(lv, R.id.tv_title4, "视频：航拍长江大桥");
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		TestSupport.idleUntil(() -> false, 300);
		// Explicit intents left in the queue are skipped. The video row is expected to start an
		// implicit intent, which is resolved through the package manager to prove it reaches
		// VideoNewsSourceActivity.
		Intent intent = shadowOf(a).getNextStartedActivity();
		while (intent.getComponent() != null) intent = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoNewsSourceActivity.class.getName(), a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		VideoNewsSourceActivity v = Robolectric.buildActivity(VideoNewsSourceActivity.class, intent).setup().get();
		assertEquals("视频", NewsReadingTest.text(v, R.id.tv_top_bar_title));
		// The video page loads the detail URL of item 5001, which is the item behind the tapped
		// row.
		assertTrue(shadowOf(web(v)).getLastLoadedUrl().contains("wap/news/detail?id=5001"));
		v.findViewById(R.id.ll_collect).performClick();
		// The token is read back from preferences because this test logged in through openHotTab
		// rather than member().
		AccessToken t = com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper.getAccessToken(v);
		assertTrue(TestSupport.idleUntil(() -> collected(t, "5001"), 5000));
	}

	@Test
	public void articleIsCollectedAndUncollectedPerUser() throws Exception {
		AccessToken t = NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("1003");
		d.findViewById(R.id.ll_collect).performClick();
		assertTrue(TestSupport.idleUntil(() -> collected(t, "1003"), 5000));
		assertEquals(1, ((ImageView) d.findViewById(R.id.iv_collect)).getDrawable().getLevel()); // the icon shows it
		// A second tap on the same control must remove the article from this user's collections,
		// so collecting toggles.
		d.findViewById(R.id.ll_collect).performClick();
		assertTrue(TestSupport.idleUntil(() -> !collected(t, "1003"), 5000));
	}

	@Test
	public void spreadPathDrawsItsNodesAndATapOpensTheSource() throws Exception {
		NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("1002");
		d.findViewById(R.id.ll_spread).performClick();
		SpreadPathActivity s = Robolectric.buildActivity(SpreadPathActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ViewGroup spv = (ViewGroup) s.findViewById(R.id.spv);
		// The spread view is ready once it holds three FrameLayout nodes. find returns them in
		// child order, so get(1) below is always the second node.
		assertTrue(TestSupport.idleUntil(() -> NewsReadingTest.find(spv, FrameLayout.class).size() == 3, 5000));
		assertEquals("央行宣布下调存款准备金率0.5个百分点", NewsReadingTest.text(s, R.id.tv_spread_title));
		// Tapping the node at index 1 opens the source page with s=2 in its URL.
		NewsReadingTest.find(spv, FrameLayout.class).get(1).performClick();
		Intent source = shadowOf(s).getNextStartedActivity();
		assertEquals(NewsSourceActivity.class.getName(), source.getComponent().getClassName());
		assertTrue(source.getStringExtra("url").endsWith("wap/news/source?id=1002&s=2"));
	}

	@Test
	public void spreadPathIsOfferedOnlyFromTwoReports() throws Exception {
		NewsReadingTest.member();
		// Article 1003 must hide the spread entry entirely (GONE, not INVISIBLE), unlike 1002 in
		// the test above.
		assertEquals(View.GONE, NewsReadingTest.openLink("1003").findViewById(R.id.ll_spread).getVisibility());
	}

	@Test
	public void articleIsSharedToEveryTarget() throws Exception {
		AccessToken t = NewsReadingTest.member();
		NewsDetailActivity d = NewsReadingTest.openLink("2002");
		// Sizes of the WeChat, Weibo and QQ SDK send records are taken first, so only the growth
		// from this test is checked.
		int wx = WXAPIFactory.sentMessages().size(), wb = WeiboShareSDK.sentRequests().size(), qq = Tencent.sharedBundles().size();
		for (int target : new int[] {R.id.ll_share_mm, R.id.ll_share_momengt, R.id.ll_share_weibo, R.id.ll_share_qq,
				R.id.ll_share_qzone, R.id.ll_share_sm, R.id.ll_share_link}) {
			// The share dialog is reopened for each target, and getLatestDialog picks the one just
			// shown.
			d.findViewById(R.id.ll_share).performClick();
			ShadowDialog.getLatestDialog().findViewById(target).performClick();
		}
		// Seven targets yield two WeChat messages (chat and moments), one Weibo request and two QQ
		// bundles (QQ and Qzone). SMS and link go through an intent and the clipboard instead.
		assertTrue(TestSupport.idleUntil(() -> WXAPIFactory.sentMessages().size() == wx + 2
				&& WeiboShareSDK.sentRequests().size() == wb + 1 && Tencent.sharedBundles().size() == qq + 2, 5000));
		// The second new QQ bundle comes from the Qzone target and carries cflag 1.
		assertEquals(1, Tencent.sharedBundles().get(qq + 1).getInt("cflag"));
		// Every shared link ends with the share URL that carries version 1.0 and the member's uid.
		String link = "wap/news/share?id=2002&version=1.0&uid=" + t.getUid();
		assertTrue(Tencent.sharedBundles().get(qq).getString("targetUrl").endsWith(link));
		// The SMS target starts an ACTION_SENDTO intent with the link at the end of sms_body.
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().endsWith(link));
	}

	/**
	 * Builds a Theme through the app's JsonManager. The JSON text in the tests uses unquoted keys
	 * and single quotes. Theme is the type the topic screens receive as their theme extra.
	 */
	static Theme theme(String json) {
		return JsonManager.getInstance().deserialize(json, Theme.class);
	}

	@Test
	public void hotTopicShowsItsChannelsList() throws Exception {
		TestSupport.touristLogin();
		// The theme extra alone gives HotNewsActivity its title and the hot channel whose news it
		// lists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotNewsActivity.class)
				.putExtra("theme", theme("{id:'104',title:'今日热点',topicType:'hotnews',hotchannel:{name:'财经',code:'caijing'}}"));
		HotNewsActivity h = Robolectric.buildActivity(HotNewsActivity.class, intent).setup().get();
		assertEquals("今日热点", NewsReadingTest.text(h, R.id.tv_title));
		ListView lv = (ListView) h.findViewById(R.id.lv_news);
		assertTrue(TestSupport.idleUntil(() -> NewsReadingTest.row(lv, R.id.tv_title1, "一季度GDP同比增长5.3%") != null, 10000));
	}

	@Test
	public void tvTopicListsRoomsFollowsAndOpensALiveRoom() throws Exception {
		TestSupport.touristLogin();
		// The first room of topic tv01 in the server's data is edited in place so the list shows
		// 11500 viewers. The old value is put back once the rows have loaded, so the edit does not
		// stay in the store.
		JSONObject morning = TestSupport.server().store.data.getJSONObject("news").getJSONObject("tv").getJSONArray("tv01").getJSONObject(0);
		String persons = morning.getString("personNum");
		morning.put("personNum", "11500");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvNewsActivity.class).putExtra("channel", "rmtj")
				.putExtra("theme", theme("{id:'tv01',title:'股东大会直播',topicType:'zbo',isFocus:'false',focusCount:'3',accessCount:'100'}"));
		TvNewsActivity tv = Robolectric.buildActivity(TvNewsActivity.class, intent).setup().get();
		ListView lv = (ListView) tv.findViewById(R.id.lv_theme_news_list);
		assertTrue(TestSupport.idleUntil(() -> NewsReadingTest.row(lv, R.id.tv_title4, "午间股市直播") != null, 5000));
		morning.put("personNum", persons);
		// 11500 viewers round half-up to 1.2万
		assertEquals("1.2万", ((TextView) NewsReadingTest.row(lv, R.id.tv_title4, "财经早班车").findViewById(R.id.tv_personNum)).getText().toString());
		ImageButton follow = (ImageButton) tv.findViewById(R.id.ib_top_follow);
		// Each follow tap gets a 1 s wait for the round trip. The theme starts with isFocus false,
		// so the drawable level goes to 1 (followed) and then back to 0.
		follow.performClick();
		TestSupport.idleUntil(() -> false, 1000);
		assertEquals(1, follow.getDrawable().getLevel());
		follow.performClick();
		TestSupport.idleUntil(() -> false, 1000);
		assertEquals(0, follow.getDrawable().getLevel());
		// Tapping a room row starts the live page, which loads the live URL of room 6001.
		NewsReadingTest.row(lv, R.id.tv_title4, "财经早班车").performClick();
		Intent room = shadowOf(tv).getNextStartedActivity();
		VideoNewsSourceActivity v = Robolectric.buildActivity(VideoNewsSourceActivity.class, room).setup().get();
		assertEquals("直播", NewsReadingTest.text(v, R.id.tv_top_bar_title));
		assertTrue(shadowOf(web(v)).getLastLoadedUrl().endsWith("wap/news/live?id=6001"));
	}
}
