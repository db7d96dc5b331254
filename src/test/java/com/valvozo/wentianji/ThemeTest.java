/*
 * Covers the main screen's theme tab and the screens it opens. It checks the channel list and
 * where each kind of row leads, following and unfollowing themes, and a theme's news timeline with
 * paging, collect, feedback and share. It also checks the day and night window themes and the
 * model's tsid paging cursor. main, child and channelPage find fragments through the fragment
 * managers, counting only fragments whose view exists. titles and newsIds read typed items from
 * adapters, so header rows drop out. StrategyTest reuses main, child, titles and click.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult.ThemeNews;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.fragment.MainFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.fragment.ThemeFragment;
import com.valvozo.wentianji.fragment.TianJiThemeFragment;
import com.valvozo.wentianji.fragment.TianJiThemeItemFragment;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.StikkySwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/** The main screen after a guest login, with its theme tab loaded. */
	static MainActivity main() throws Exception {
		TestSupport.touristLogin();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the jx page to exist and show more than two themes. The result isn't checked;
		// later assertions fail instead.
		TestSupport.idleUntil(() -> channelPage(a, "jx") != null && titles(list(channelPage(a, "jx"))).size() > 2, 10000);
		return a;
	}

	/**
	 * Gives the first child of the class whose view exists and, when channel is non-null, whose
	 * "channel" argument matches; null when none does.
	 */
	static <T extends Fragment> T child(Fragment parent, Class<T> cls, String channel) {
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null
					&& (channel == null || channel.equals(f.getArguments().getString("channel")))) {
				return cls.cast(f);
			}
		}
		return null;
	}

	static TianJiThemeItemFragment channelPage(MainActivity a, String channel) {
		// The activity's first fragment is cast to MainFragment. The theme tab may not be built
		// yet, so a null tab gives null.
		MainFragment main = (MainFragment) a.getSupportFragmentManager().getFragments().get(0);
		TianJiThemeFragment tab = child(main, TianJiThemeFragment.class, null);
		return tab == null ? null : child(tab, TianJiThemeItemFragment.class, channel);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lv_theme);
	}

	static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Theme) t.add(((Theme) o).getTitle());
		}
		return t;
	}

	/** Clicks the row (or its view with the id) of the theme with the title, as the list binds it. */
	static void click(ListView lv, String title, int id) {
		// The index comes from titles, which skips non-Theme items, and goes to the wrapped
		// adapter, so both count only data rows. An id of 0 clicks the whole row.
		int i = titles(lv).indexOf(title);
		ListAdapter adapter = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View row = adapter.getView(i, null, lv);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	@Test
	public void channelsListsAndRows() throws Exception {
		MainActivity a = main();
		TianJiThemeItemFragment jx = channelPage(a, "jx");
		ListView lv = list(jx);
		// The jx channel lists these five rows and shows its banner.
		assertEquals(List.of("新能源汽车", "人工智能", "理财课堂：读懂基金定投", "芯片国产化", "今日热点"), titles(lv));
		assertEquals(View.VISIBLE, jx.getView().findViewById(R.id.fl_banner_content).getVisibility());

		// An ad row opens MessageActivity with its page url; a hot-news row opens HotNewsActivity.
		click(lv, "理财课堂：读懂基金定投", 0);
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("wap/ad/1.html"));
		click(lv, "今日热点", 0);
		assertEquals(HotNewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Loading more brings a live row, which opens TvNewsActivity.
		jx.onLoadMore();
		TestSupport.idleUntil(() -> titles(lv).contains("股东大会直播"), 5000);
		click(lv, "股东大会直播", 0);
		assertEquals(TvNewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static List<String> strategyNames(MainActivity a) {
		MainFragment main = (MainFragment) a.getSupportFragmentManager().getFragments().get(0);
		StrategyFragment strategy = child(main, StrategyFragment.class, null);
		ThemeFragment themes = strategy == null ? null : child(strategy, ThemeFragment.class, null);
		if (themes == null) return null; // the strategy tab is not built yet
		List<String> names = new ArrayList<>();
		// Each entry reads genre:name, so a followed theme shows as "topic:" plus its title.
		for (Strategy s : themes.getStrategyList()) names.add(s.getGenre() + ":" + s.getStrategyName());
		return names;
	}

	@Test
	public void followAndUnfollowThemes() throws Exception {
		MainActivity a = main();
		ListView lv = list(channelPage(a, "jx"));
		click(lv, "人工智能", R.id.iv_strategy);
		// one follow at a time: each refetches the followed list, and two fetches in flight may answer out of order
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().isThemeStrategyExist("102", a), 5000));
		// Three seconds of looper time let the refetch of the followed list land before its
		// contents are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(TestSupport.idleUntil(() -> List.of("topic:人工智能").equals(strategyNames(a)), 5000));
		click(lv, "新能源汽车", R.id.iv_strategy);
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().isThemeStrategyExist("102", a)
				&& LocalDataManager.getInstance().isThemeStrategyExist("101", a), 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(TestSupport.idleUntil(() -> List.of("topic:人工智能", "topic:新能源汽车").equals(strategyNames(a)), 5000));

		// Clicking the follow icon again unfollows theme 102.
		click(lv, "人工智能", R.id.iv_strategy);
		assertTrue(TestSupport.idleUntil(() -> !LocalDataManager.getInstance().isThemeStrategyExist("102", a), 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(TestSupport.idleUntil(() -> List.of("topic:新能源汽车").equals(strategyNames(a)), 5000));
		// The last follow is removed by long-press delete on the strategy tab's list. It must
		// leave both storage and that list.
		StrategyTest.longPress((ListView) a.findViewById(R.id.tab_lv), 0, R.id.ll_delete);
		assertTrue(TestSupport.idleUntil(() -> !LocalDataManager.getInstance().isThemeStrategyExist("101", a)
				&& List.of().equals(strategyNames(a)), 5000));
	}

	/**
	 * Keeps only ThemeNews items, so headers are skipped.
	 */
	static List<String> newsIds(ListView lv) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof ThemeNews) ids.add(((ThemeNews) o).getId());
		}
		return ids;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themeTimelinePagesByTsidWithCollectAndShare() throws Exception {
		MainActivity a = main();
		click(list(channelPage(a, "jx")), "新能源汽车", 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		ThemeNewsActivity t = Robolectric.buildActivity(ThemeNewsActivity.class, open).setup().get();
		ListView lv = (ListView) t.findViewById(R.id.lv_theme_news_list);
		// The first page holds four items. onLoadMore appends two more, requested after the last
		// item's tsid.
		TestSupport.idleUntil(() -> newsIds(lv).size() == 4, 5000);
		assertEquals(List.of("n1001", "n1002", "n1003", "n1004"), newsIds(lv));
		t.onLoadMore();
		TestSupport.idleUntil(() -> newsIds(lv).size() == 6, 5000);
		assertEquals(List.of("n1005", "n1006"), newsIds(lv).subList(4, 6));

		// The item is read from the outer adapter with headers added, and the row from the wrapped
		// one at index 2; both are n1003.
		ThemeNews n1003 = (ThemeNews) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 2);
		View row = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(2, null, lv);
		assertEquals("图集", ((TextView) row.findViewById(R.id.tv_mark)).getText().toString());
		row.performClick();
		assertEquals("n1003", ((News) shadowOf(t).getNextStartedActivity().getParcelableExtra("news")).getId());
		// The list starts right under the sliding header.
		assertEquals(t.findViewById(R.id.sv_slid).getBottom(), lv.getTop());
		// the folded header fades its own follow picture, not the one the follow buttons share
		((StikkySwipeMenuListView) lv).scrollStikkyToMinHeight();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t.findViewById(R.id.sv_slid).draw(new Canvas(Bitmap.createBitmap(320, 44, Bitmap.Config.ARGB_8888)));
		// The shared follow drawable keeps full alpha, 255, after the folded header is drawn.
		assertEquals(255, t.getDrawable(R.drawable.follow).getAlpha());
		row.findViewById(R.id.iv_3picture_collect).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 3000);
		// Collecting sets the held item's collected to "true". A fresh screen from the same intent
		// must load it collected too.
		assertEquals("true", n1003.getCollected());
		ListView again = (ListView) Robolectric.buildActivity(ThemeNewsActivity.class, open).setup().get().findViewById(R.id.lv_theme_news_list);
		assertTrue(TestSupport.idleUntil(() -> newsIds(again).size() == 4
				&& "true".equals(((ThemeNews) again.getAdapter().getItem(again.getHeaderViewsCount() + 2)).getCollected()), 5000));
		// "not interested" on a theme's news reaches the server
		row.findViewById(R.id.tv_3picture_user_feedback).performClick();
		// "Not interested" is chosen from the popup that the feedback view opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_no_interest).performClick();
		Map<String, Object> news = TestSupport.server().store.news;
		// The server's store records the deletion as n1003=1 under "deleted", checked through its
		// string form.
		assertTrue(TestSupport.idleUntil(() -> String.valueOf(news.get("deleted")).contains("n1003=1"), 5000));

		t.findViewById(R.id.iv_image_text_video).performClick();
		// The video toggle swaps the list to the video ids without a wait.
		assertEquals(List.of("v1001", "v1002"), newsIds(lv));
		t.findViewById(R.id.rl_top_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	/**
	 * Resolves windowBackground through the activity's theme, following references. The tests
	 * compare v.data as a colour.
	 */
	static int windowBackground(android.app.Activity a) {
		TypedValue v = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.windowBackground, v, true);
		return v.data;
	}

	@Test
	public void screensTakeTheStoredDayOrNightTheme() throws Exception {
		TestSupport.touristLogin();
		TrackActivity day = Robolectric.buildActivity(TrackActivity.class).setup().get();
		assertEquals(Color.WHITE, windowBackground(day));
		// Night mode is stored in user settings. A second activity is built so it is created after
		// the setting is written.
		UserSettingKeeper.writeNightMode(day, true);
		TrackActivity night = Robolectric.buildActivity(TrackActivity.class).setup().get();
		assertEquals(night.getResources().getColor(R.color.night_gray_light), windowBackground(night));
	}

	static ThemeNews news(String type, String tsid) {
		ThemeNews n = new ThemeNews();
		n.setType(type);
		n.setTsid(tsid);
		return n;
	}

	@Test
	public void tsidCursorSkipsPinnedItems() throws Exception {
		ITianjiThemeBiz model = TianjiModelFactory.getTianjiThemeModelProxy(RuntimeEnvironment.getApplication());
		// Pinned "top" items are skipped. With true the cursor is 9, the first normal item. With
		// false it is 12, the last normal item. A list holding only a pinned item gives "0".
		List<ThemeNews> list = List.of(news("top", "0"), news("normal", "9"), news("normal", "0"), news("normal", "12"), news("top", "30"));
		assertEquals("9", model.getTsid(list, true));
		assertEquals("12", model.getTsid(list, false));
		assertEquals("0", model.getTsid(List.of(news("top", "0")), false));
	}
}
