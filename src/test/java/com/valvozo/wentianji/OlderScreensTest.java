/*
 * Robolectric tests that open the older screens (keyword and stock following, the strategy news
 * list, settings, the statement and two test pages) with the intents their callers build, pointed
 * at the server's older API. Follows are checked in the server store's old follows map, which is
 * keyed by uid and holds entries with strategyName, strategyId and genre. List sizes count data
 * rows only, without headers and footers, and each screen started next is taken from Robolectric's
 * started-activity queue.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.activity.AddKeyNewsActivity;
import com.valvozo.wentianji.activity.AddKeyStockActivity;
import com.valvozo.wentianji.activity.SettingActivity;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.setting.StatementActivity;
import com.valvozo.wentianji.setting.TextSettingActivity;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.SharedPreferencesUtils;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.strategy.AddKeywordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.OldRoutes;
import server.TianjiServer;

/** The older screens, opened through the intents their callers build, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/** Points the older URL classes at the stand-in's older API. */
	static TianjiServer oldServer() throws Exception {
		// Both static SERVER_URL fields are overwritten, so the older URL classes build their
		// requests under old/ on the test server.
		TianjiServer s = TestSupport.server();
		URLUtils.SERVER_URL = s.url() + "old/";
		URLManager.SERVER_URL = s.url() + "old/";
		return s;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> follows(TianjiServer s, String uid) {
		// Returns the live list stored for the uid, or a new empty list that is not put into the
		// map when the uid has no follows yet.
		Map<String, List<Map<String, Object>>> all =
				(Map<String, List<Map<String, Object>>>) s.store.data.getJSONObject("old").get(OldRoutes.FOLLOWS);
		return all.getOrDefault(uid, new ArrayList<Map<String, Object>>());
	}

	static boolean follows(TianjiServer s, String uid, String name) {
		// Matches by strategyName while iterating over a copy of the list.
		for (Map<String, Object> f : new ArrayList<>(follows(s, uid))) {
			if (name.equals(f.get("strategyName"))) {
				return true;
			}
		}
		return false;
	}

	private static Intent withStrategies(Class<?> screen) {
		// An empty strategies list is the extra these screens receive from their callers.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("strategies", new ArrayList<Strategy>());
	}

	private static int count(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		// A null adapter counts as zero. Otherwise headers and footers are subtracted, so only
		// data rows count.
		return adapter == null ? 0 : adapter.getCount() - ((ListView) a.findViewById(listId)).getHeaderViewsCount()
				- ((ListView) a.findViewById(listId)).getFooterViewsCount();
	}

	@Test
	public void addKeyNewsAddsTheTypedKeywordAndOpensItsNews() throws Exception {
		String uid = TestSupport.touristLogin().getUid();
		TianjiServer s = oldServer();
		AddKeyNewsActivity a = Robolectric.buildActivity(AddKeyNewsActivity.class, withStrategies(AddKeyNewsActivity.class)).setup().get();
		// Three suggested keywords load before anything is typed.
		assertTrue(TestSupport.idleUntil(() -> count(a, R.id.lv_advisory_keywords) == 3, 5000));

		((EditText) a.findViewById(R.id.et_add_key)).setText("低空经济");
		a.findViewById(R.id.rl_follow_submit).performClick();

		assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 8000));
		Intent news = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("低空经济", news.getStringExtra("strategyName"));
		// The strategyId passed to NewsActivity must be the one stored with the first follow on
		// the server.
		assertEquals(follows(s, uid).get(0).get("strategyId"), news.getStringExtra("strategyId"));
	}

	@Test
	public void addKeyNewsShowsTheServersRefusalAndStays() throws Exception {
		String uid = TestSupport.touristLogin().getUid();
		TianjiServer s = oldServer();
		// The same keyword is submitted from two new screens. The server refuses the second, the
		// refusal shows as a toast, and only one follow is stored.
		for (int i = 0; i < 2; i++) {
			AddKeyNewsActivity a = Robolectric.buildActivity(AddKeyNewsActivity.class, withStrategies(AddKeyNewsActivity.class)).setup().get();
			((EditText) a.findViewById(R.id.et_add_key)).setText("新能源");
			a.findViewById(R.id.rl_follow_submit).performClick();
			assertTrue(TestSupport.idleUntil(() -> follows(s, uid, "新能源"), 5000));
		}
		assertTrue(TestSupport.idleUntil(() -> "您已追踪该关键字".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, follows(s, uid).size());
	}

	@Test
	public void addKeyStockAddsAStockTheAppDownloaded() throws Exception {
		String uid = TestSupport.touristLogin().getUid();
		TianjiServer s = oldServer();
		Application app = RuntimeEnvironment.getApplication();
		// The stock list is first downloaded by SaveStockService, started with the intent that
		// MainActivity builds. The wait ends when the stored update marker equals the intent's
		// stockUpdate extra.
		Intent job = StockListJobTest.startedByMain(app);
		Robolectric.buildService(SaveStockService.class, job).create().startCommand(0, 1);
		assertTrue(TestSupport.idleUntil(() -> job.getStringExtra("stockUpdate").equals(StockUpdateInfoKeeper.getStockUpdate(app)), 10000));
		// Intents from the download step are cleared, so the next started activity is the one from
		// the stock screen.
		shadowOf(app).clearNextStartedActivities();

		AddKeyStockActivity a = Robolectric.buildActivity(AddKeyStockActivity.class, withStrategies(AddKeyStockActivity.class)).setup().get();
		assertTrue(TestSupport.idleUntil(() -> count(a, R.id.lv_stocks) == 3, 5000));
		((EditText) a.findViewById(R.id.et_add_key)).setText("GZ");
		// Typing GZ narrows the three stocks to one, the stock with code 600519.
		assertTrue(TestSupport.idleUntil(() -> count(a, R.id.lv_stocks) == 1, 5000));

		ListView list = (ListView) a.findViewById(R.id.lv_stocks);
		// The row is built straight from the adapter at the first data position, not taken from
		// the list's children.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("贵州茅台", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.rl_follow).performClick();

		assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 8000));
		Intent news = shadowOf(a).getNextStartedActivity();
		// The news screen gets the name and the code joined by four spaces. The follow is stored
		// with genre gupiao and the bare code as strategyName.
		assertEquals("贵州茅台    600519", news.getStringExtra("strategyName"));
		assertEquals("gupiao", follows(s, uid).get(0).get("genre"));
		assertEquals("600519", follows(s, uid).get(0).get("strategyName"));

		NewsActivity n = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
		assertTrue(TestSupport.idleUntil(() -> count(n, R.id.news_listview) > 0, 8000));
		ListView newsList = (ListView) n.findViewById(R.id.news_listview);
		View newsRow = newsList.getAdapter().getView(newsList.getHeaderViewsCount(), null, newsList);
		assertTrue(((TextView) newsRow.findViewById(R.id.item_news_title_tv)).getText().toString().contains("贵州茅台"));
	}

	@Test
	public void addKeywordsAddsAPickedSuggestionAndCloses() throws Exception {
		TianjiServer s = oldServer();
		URLManager.setInstance(null);
		AddKeywordsActivity a = Robolectric.buildActivity(AddKeywordsActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> count(a, R.id.lv_advisory_keywords) == 3, 5000));

		ListView list = (ListView) a.findViewById(R.id.lv_advisory_keywords);
		// Clicking position 1 with no view picks the second suggestion, which fills the keyword
		// field.
		list.performItemClick(null, 1, 1);
		assertEquals("人工智能", ((EditText) a.findViewById(R.id.et_keywords)).getText().toString());
		a.findViewById(R.id.btn_keywords_add).performClick();

		assertTrue(TestSupport.idleUntil(a::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The uid comes from URLManager because this test did no touristLogin.
		assertTrue(follows(s, URLManager.getInstance(a).getUid(), "人工智能"));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsActivityListsTheNewsOfTheStrategyItIsOpenedFor() throws Exception {
		TestSupport.touristLogin();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
				.putExtra("strategyId", "s1").putExtra("strategyName", "人工智能").putExtra("isStock", false);
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		assertTrue(TestSupport.idleUntil(() -> count(a, R.id.news_listview) > 0, 8000));
		ListView list = (ListView) a.findViewById(R.id.news_listview);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(((TextView) row.findViewById(R.id.item_news_title_tv)).getText().toString().contains("人工智能"));
		assertEquals("人工智能", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// re-created by the system (the screen turned), it lists them again
		NewsActivity again = Robolectric.buildActivity(NewsActivity.class, intent).setup().recreate().get();
		assertTrue(TestSupport.idleUntil(() -> count(again, R.id.news_listview) > 0, 8000));
	}

	@Test
	public void settingOpensItsSettingScreens() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Rows and expected screens are paired by index.
		int[] rows = { R.id.ll_push, R.id.ll_content, R.id.ll_font, R.id.ll_about };
		Class<?>[] screens = { PushSettingActivity.class, ContentSettingActivity.class, FontSettingActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void textSettingStoresTheChosenSizeOnLeaving() {
		TextSettingActivity a = Robolectric.buildActivity(TextSettingActivity.class).setup().get();
		a.findViewById(R.id.tv_text_setting_big).performClick();
		// The chosen size is checked only after the back button is pressed, and the screen must
		// then be finishing.
		a.findViewById(R.id.iv_text_setting_back).performClick();
		assertEquals(TextSettingActivity.TEXT_SIZE_BIG, SharedPreferencesUtils.getTextSize(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void statementClosesByItsBackButton() {
		StatementActivity a = Robolectric.buildActivity(StatementActivity.class).setup().get();
		a.findViewById(R.id.iv_statement_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webviewTestLoadsTheListedPagesFromTheChosenIndex() throws Exception {
		WebviewTestActivity a = Robolectric.buildActivity(WebviewTestActivity.class).setup().get();
		TextView size = (TextView) a.findViewById(R.id.tv_size);
		// Three pages are listed. From index 1 (end index 9), the second page loads as a data URL,
		// and the index view shows 1.
		assertTrue(TestSupport.idleUntil(() -> size.getText().toString().equals("总条数:3"), 5000));
		((EditText) a.findViewById(R.id.et_index)).setText("1");
		((EditText) a.findViewById(R.id.et_end_index)).setText("9");
		a.findViewById(R.id.button).performClick();
		assertEquals("data:text/html,<h1>2</h1>", shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void newsDetailTestShowsThePageAboveTheListAndOpensComments() {
		NewsDetailTestActivity a = Robolectric.buildActivity(NewsDetailTestActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_news);
		assertNotNull(list.getAdapter());
		// The back control of this test screen is expected to open CommentDialogActivity.
		a.findViewById(R.id.rl_top_bar_back).performClick();
		assertEquals(CommentDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
