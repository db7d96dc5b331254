/*
 * Tests the hot-news tab: whether the app config's showHotnews flag shows it, its channel pager
 * and per-channel lists, load-more and refresh hints, reuse of pooled page fragments, and the
 * offline fallback. hotTab logs in, caches a "Version" response, builds MainActivity and taps the
 * tab. fragment then walks the fragment managers, going down into the child managers of the pager
 * hosts, to find the fragment of a type that is actually visible. titles and list read visible
 * texts and the news ListView from what it finds.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.adapter.MediaNewsAdapter;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.fragment.FocusNewsFragment;
import com.valvozo.wentianji.fragment.MainFragment;
import com.valvozo.wentianji.fragment.NewsCircleFragment;
import com.valvozo.wentianji.fragment.NewsCircleItemFragment;
import com.valvozo.wentianji.fragment.VideoNewsFragment;
import com.valvozo.wentianji.http.TianjiURLCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotNewsTabTest {

	/** The main screen with the app info's hot tab on, the hot tab tapped. */
	static MainActivity openHotTab(String showHotnews) throws Exception {
		return hotTab(showHotnews).get();
	}

	/**
	 * The cache is written before the activity is built so the flag is read during creation; the
	 * one-second idle with a never-true condition only lets the first loads run.
	 */
	static ActivityController<MainActivity> hotTab(String showHotnews) throws Exception {
		TestSupport.touristLogin();
		ACache.get(RuntimeEnvironment.getApplication()).put("Version",
				"{\"status\":\"true\",\"result\":{\"appConfig\":{\"showHotnews\":\"" + showHotnews + "\"}}}");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.rl_newsbiz).performClick();
		TestSupport.idleUntil(() -> false, 1000);
		return c;
	}

	/**
	 * A ViewPager keeps neighbouring pages laid out and shown, so a page counts only when its left
	 * edge equals the pager's scroll offset: with 480-wide pages, page 2 sits at left 960 and is
	 * on screen only when scrollX is 960.
	 */
	static boolean onScreen(Fragment f) {
		View v = f.getView();
		return f.isAdded() && v != null && v.isShown()
				&& (!(v.getParent() instanceof ViewPager) || v.getLeft() == ((View) v.getParent()).getScrollX());
	}

	/** The fragment of that type that is on the screen (pages of the tab pager included). */
	static <T> T fragment(FragmentActivity a, Class<T> type) {
		// A copy, because child fragments are appended while iterating, giving a breadth-first
		// walk; the index loop keeps working as the list grows.
		List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			Fragment f = all.get(i);
			// Fragment lists can contain null slots.
			if (f == null) continue;
			if (type.isInstance(f) && onScreen(f)) return type.cast(f);
			// only the fragments that host pages (asking a page for its child manager would spoil its reuse)
			if ((f instanceof MainFragment || f instanceof NewsCircleFragment) && f.getChildFragmentManager().getFragments() != null) {
				all.addAll(f.getChildFragmentManager().getFragments());
			}
		}
		return null;
	}

	static List<String> titles(View root, int id) {
		List<String> out = new ArrayList<>();
		// Only shown views match, and the cast requires the id to belong to a TextView.
		if (root.getId() == id && root.isShown()) out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(titles(((ViewGroup) root).getChildAt(i), id));
		}
		return out;
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lv_news);
	}

	@Test
	public void hotTabListsPagesRefreshesAndKindsOfChannel() throws Exception {
		MainActivity a = openHotTab("true");
		// Online the tab strip has five channels, against three offline.
		assertEquals(5, titles(fragment(a, NewsCircleFragment.class).getView(), R.id.tv_tab).size());
		NewsCircleItemFragment f = fragment(a, NewsCircleItemFragment.class);
		ListView lv = list(f);
		// pinned item + a page of five, banner header with two news and an ad
		assertTrue(TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 6 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), 5000));
		assertEquals("三大指数集体高开，科技股领涨", ((TextView) f.getView().findViewById(R.id.tv_banner_title)).getText().toString());
		// One more page adds two rows, hence 8.
		f.onLoadMore();
		assertTrue(TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 8 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), 5000));
		// tapping the hot tab again refreshes the channel: nothing newer on the server
		a.findViewById(R.id.rl_newsbiz).performClick();
		TextView hint = (TextView) f.getView().findViewById(R.id.notify_view_text);
		assertTrue(TestSupport.idleUntil(() -> "已是最新内容".equals(hint.getText().toString()), 5000));

		// focus channel (paged by number, thumbnails from image[]) and the video channel
		((ViewPager) a.findViewById(R.id.vp_news)).setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FocusNewsFragment focus = fragment(a, FocusNewsFragment.class);
		assertTrue(TestSupport.idleUntil(() -> titles(focus.getView(), R.id.tv_title1).contains("聚焦：全国两会开幕"), 5000));
		// the city channel lists the news of its city code
		((ViewPager) a.findViewById(R.id.vp_news)).setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FocusNewsFragment city = fragment(a, FocusNewsFragment.class);
		assertTrue(TestSupport.idleUntil(() -> titles(city.getView(), R.id.tv_title1).contains("北京地铁新线开通"), 5000));
		// Header and footer views are subtracted so only the city's two news rows are counted.
		assertEquals(2, list(city).getAdapter().getCount() - list(city).getHeaderViewsCount() - list(city).getFooterViewsCount());
		((ViewPager) a.findViewById(R.id.vp_news)).setCurrentItem(4, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		VideoNewsFragment video = fragment(a, VideoNewsFragment.class);
		// Headers and footers make the list wrap its adapter, so the wrapped MediaNewsAdapter is
		// counted to get the video items only.
		assertTrue(TestSupport.idleUntil(() -> ((MediaNewsAdapter) ((android.widget.HeaderViewListAdapter) list(video).getAdapter()).getWrappedAdapter()).getCount() == 2, 5000));
	}

	@Test
	public void pagesOfAClosedScreenAreNotHandedOutAgain() throws Exception {
		// Draining the pool first means any page obtain hands out after the destroy could only
		// come from the closed screen; assertNotSame shows it is not that page.
		NewsCircleItemFragment.obtain("");
		NewsCircleItemFragment.obtain(""); // the pool (two at most) is empty now
		ActivityController<MainActivity> c = hotTab("true");
		NewsCircleItemFragment page = fragment(c.get(), NewsCircleItemFragment.class);
		c.pause().stop().destroy();
		assertNotSame(page, NewsCircleItemFragment.obtain(""));
	}

	@Test
	public void hotTabHiddenUnlessAppInfoSaysTrue() throws Exception {
		MainActivity a = openHotTab("false");
		assertEquals(View.GONE, a.findViewById(R.id.rl_newsbiz).getVisibility());
		assertEquals(null, fragment(a, NewsCircleItemFragment.class));
	}

	@Test
	public void offlineTheBundledChannelsShowAndTheEmptyListRetries() throws Exception {
		TestSupport.touristLogin();
		// Binding port 0 picks a free port and closing it leaves nothing listening there, so every
		// request to this URL fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		// This cached response has no "status" field, yet showHotnews "true" still makes the tab
		// available to tap.
		ACache.get(RuntimeEnvironment.getApplication()).put("Version", "{\"result\":{\"appConfig\":{\"showHotnews\":\"true\"}}}");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rl_newsbiz).performClick();
		NewsCircleItemFragment f = fragment(a, NewsCircleItemFragment.class);
		assertTrue(TestSupport.idleUntil(() -> f.getView().findViewById(R.id.ll_no_news).isShown(), 5000));
		// Offline, the tab strip shows three channels instead of the five seen online.
		assertEquals(java.util.Arrays.asList("推荐", "财经", "视频"), titles(fragment(a, NewsCircleFragment.class).getView(), R.id.tv_tab));
		// The test server is asked for only after the offline state is checked; the retry tap on
		// the empty view is then expected to load news.
		TestSupport.server();
		f.getView().findViewById(R.id.iv_empty).performClick();
		assertTrue(TestSupport.idleUntil(() -> titles(f.getView(), R.id.tv_title1).contains("央行宣布下调存款准备金率0.5个百分点"), 5000));
	}
}
