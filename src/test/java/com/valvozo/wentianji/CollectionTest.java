/*
 * Robolectric tests for the collections screen, backed by accounts on the test server. accountWith
 * builds a logged-in account holding n collected items, the first of the older web-copy kind. open
 * starts CollectionActivity and waits for rows. rows, row and tap convert item positions by
 * skipping the list's header views. The tests cover paging and refresh, opening each item kind on
 * its own screen, uncollecting from the web copy, and long-press deletes down to the empty view.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AccountRoutes;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * Set by open(); rows, row and tap read it, so open must run before them.
	 */
	private CollectionActivity screen;
	private ListView list;

	/** A collected item as the news screens' addCollection stores it; old = the older web-copy kind. */
	private static Map<String, Object> item(String nid, boolean old) throws Exception {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("nid", nid);
		m.put("id", nid);
		m.put("title", "收藏" + nid);
		m.put("source", "来源" + nid);
		// The URL marks the kind: older items point at the collection detail page with their nid,
		// newer ones at the news page. Both end with an empty uid value.
		m.put("url", TestSupport.server().url() + (old ? "wap/collection/detail.do?nid=" + nid + "&uid=" : "wap/news/" + nid + "?uid="));
		if (!old) {
			// Only the newer kind carries the isAndroid flag.
			m.put("isAndroid", "true");
		}
		return m;
	}

	/** A new account with n items (nid prefix + 1..n, the last one the newest), logged in. */
	private Store.Account accountWith(String prefix, int n) throws Exception {
		TestSupport.touristLogin();
		String phone = Accounts.newPhone();
		Store.Account a = Accounts.create(phone, "secret1");
		for (int i = 1; i <= n; i++) {
			// i == 1 makes the first item the older kind. Items are added in order, so item n is
			// the newest and shows first.
			AccountRoutes.addCollection(TestSupport.server().store, a.uid, item(prefix + i, i == 1));
		}
		Accounts.login(phone, "secret1");
		return a;
	}

	/** Opens the collections as the "my" tab does and waits for the first page. */
	private void open() throws Exception {
		screen = Robolectric.buildActivity(CollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).setup().get();
		list = screen.findViewById(R.id.lv_collections);
		// The result is not checked; if no rows come within 10 s, the caller's assertions fail
		// instead.
		TestSupport.idleUntil(() -> rows() > 0, 10000);
	}

	private int rows() {
		// The adapter count includes header and footer views, such as the refresh header and the
		// load-more footer, so both are subtracted to count data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private CollectionsResult.NewsCollection row(int i) {
		// Adds the header count because adapter positions include the header views.
		return (CollectionsResult.NewsCollection) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	private Intent tap(int i) {
		// Clicks with no view at the header-offset position. Returns the intent the click started,
		// or null if none.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listRefreshesAndPages() throws Exception {
		Store.Account a = accountWith("81", 12);
		open();
		// 12 items exist but the first page holds 10, newest first, so 8112 is on top and 813 is
		// last.
		assertEquals(10, rows());
		assertEquals("收藏8112", row(0).getTitle());
		((SwipeMenuListView) list).getmFooterView().performClick(); // load more
		// The footer click loads the second page, which brings 812 and 811; the oldest item, 811,
		// ends up at index 11.
		assertTrue(TestSupport.idleUntil(() -> rows() == 12, 10000));
		assertEquals("收藏811", row(11).getTitle());
		AccountRoutes.addCollection(TestSupport.server().store, a.uid, item("8113", false));
		// Refresh reloads from the first page: 10 rows again, now headed by the newly added 8113.
		screen.onRefresh();
		assertTrue(TestSupport.idleUntil(() -> rows() == 10 && "收藏8113".equals(row(0).getTitle()), 10000));
	}

	@Test
	public void opensEachKindOnItsScreen() throws Exception {
		// Newest first, the seeded account's four items are one of each kind, in the order tapped
		// below.
		Accounts.login("13800000001", "tianji123"); // seeded: news, picture set, video, older web copy
		open();
		Intent news = tap(0);
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("9101", ((News) news.getParcelableExtra("news")).getId());
		assertEquals(PictureNewsActivity.class.getName(), tap(1).getComponent().getClassName());
		// Video items open through an implicit intent action rather than a class name.
		assertEquals("com.valvozo.wentianji.VideoNewsSourceActivity", tap(2).getAction());
		Intent web = tap(3);
		assertEquals(ACollectionActivity.class.getName(), web.getComponent().getClassName());
		// Older items hand the whole collection entry over as a serializable extra.
		assertEquals("9104", ((CollectionsResult.NewsCollection) web.getSerializableExtra("collection")).getNid());
	}

	@Test
	public void olderItemShowsItsWebCopySharesAndIsUncollected() throws Exception {
		Store.Account a = accountWith("82", 2);
		open();
		// With two items the rows are 822 then 821, so index 1 is 821, the older kind.
		Intent intent = tap(1);
		ACollectionActivity web = Robolectric.buildActivity(ACollectionActivity.class, intent).setup().get();
		WebView wv = web.findViewById(R.id.wv_news_detail);
		// The web copy is loaded with loadDataWithBaseURL, so the test polls until that call has
		// happened.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null, 10000));
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("收藏821"));
		web.findViewById(R.id.ll_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().dismiss();
		web.findViewById(R.id.ll_collect).performClick();
		String tip = web.getString(R.string.cancel_collect); // shown once the app has the server's answer
		assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& tip.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		// Only one of the two items is left on the server.
		assertEquals(1, AccountRoutes.collections(TestSupport.server().store, a.uid).size());
		web.onBackPressed();
		// Feeding the web screen's result back to the list removes the uncollected item, leaving
		// only 822.
		shadowOf(screen).receiveResult(intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(1, rows());
		assertEquals("收藏822", row(0).getTitle());
	}

	@Test
	public void longPressDeletesAndTheLastDeleteLeavesTheEmptyView() throws Exception {
		Store.Account a = accountWith("83", 2);
		open();
		// Creates the row views so getChildAt can reach them.
		shadowOf(list).populateItems();
		for (int n = 2; n > 0; n--) {
			// Always takes the first data row, because each delete moves the next one up.
			View rowView = list.getChildAt(list.getHeaderViewsCount());
			list.getOnItemLongClickListener().onItemLongClick(list, rowView, list.getHeaderViewsCount(), 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.ll_delete).performClick();
			// An effectively final copy of the count, so the lambda below can use it.
			int left = n - 1;
			assertTrue(TestSupport.idleUntil(() -> rows() == left, 10000));
			assertEquals(left, AccountRoutes.collections(TestSupport.server().store, a.uid).size());
		}
		// After the last delete, the empty view is what the screen shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
	}
}
