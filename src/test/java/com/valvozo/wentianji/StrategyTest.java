/*
 * Drives the strategy features through real screens, backed by the TianjiServer that TestSupport
 * starts. It covers following themes and stocks from the search screens, switching push and
 * deleting by long-press, and the strategy news and preview screens. It also covers the keyword
 * index charts and a push switch the server refuses. Helpers add strategies through the app's own
 * model and read the names or ids bound in a list's adapter. Each test logs in as a guest first,
 * directly or through ThemeTest.main or followed. All waits go through TestSupport.idleUntil,
 * which pumps the main looper.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult.StrategyPreview;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.fragment.MainFragment;
import com.valvozo.wentianji.fragment.StockFragment;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.fragment.ThemeFragment;
import com.valvozo.wentianji.fragment.TianJiThemeFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.StikkySwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {

	/**
	 * Builds an unsaved Stock for seeding the local table; nothing is stored until saveStocks is
	 * called.
	 */
	static Stock stock(String code, String codeName, String name) {
		Stock s = new Stock();
		s.setStockCode(code);
		s.setCodeName(codeName);
		s.setStockName(name);
		return s;
	}

	/** Adds a keyword or stock strategy through the app's strategy model. */
	static void add(String name, boolean stock) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Starts from obtainEmptyStrategy, so any field not set here keeps the value that method
		// gives it.
		Strategy s = Strategy.obtainEmptyStrategy();
		s.setStrategyName(name);
		s.setStock(stock);
		// A one-element array because the anonymous callback can only capture effectively final
		// locals. Both outcomes set it, so the wait ends on an error too, and the caller can't
		// tell which happened.
		boolean[] done = new boolean[1];
		TianjiModelFactory.getStrategyModelProxy(ctx).addStrategy(ctx, 1, s, new IStrategyBiz.AddStrategySuccessCallback() {
			@Override
			public void onSuccess(List<Strategy> list, AddStrategyResult info, String data, int actionId) {
				done[0] = true;
			}

			@Override
			public void onError(String msg, String code, int actionId) {
				done[0] = true;
			}
		});
		// The wait's result is ignored: on time-out the caller carries on and fails at its own
		// assertions.
		TestSupport.idleUntil(() -> done[0], 5000);
	}

	/**
	 * Finds the strategy tab among MainFragment's children; child gives null while that tab has no
	 * view.
	 */
	static StrategyFragment strategyTab(MainActivity a) {
		return ThemeTest.child((MainFragment) a.getSupportFragmentManager().getFragments().get(0), StrategyFragment.class, null);
	}

	/**
	 * Keeps only Strategy items, so header rows drop out. A followed strategy gets a trailing "+",
	 * so one list comparison checks names and follow state together, e.g. a followed 600519 reads
	 * "600519+".
	 */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Strategy) names.add(((Strategy) o).getStrategyName() + (((Strategy) o).isFollowed() ? "+" : ""));
		}
		return names;
	}

	static void typeIn(EditText et, String text) {
		et.setText(text);
		// Lets 200 ms of main-looper time pass, so work the text change posts with a delay runs
		// before the caller reads the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void searchAndTrackThemesAndStocks() throws Exception {
		MainActivity a = ThemeTest.main();
		TianJiThemeFragment themeTab = ThemeTest.child((MainFragment) a.getSupportFragmentManager().getFragments().get(0), TianJiThemeFragment.class, null);
		// Robolectric doesn't launch started activities. The intent is taken from the shadow and
		// built into a real TrackActivity.
		themeTab.getView().findViewById(R.id.rl_strategy).performClick();
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) track.findViewById(R.id.track_list_view);
		// Waits for the unfiltered list of four themes before the empty-create and filter checks.
		TestSupport.idleUntil(() -> ThemeTest.titles(lv).size() == 4, 5000);
		// With an empty input, the create button only shows a toast.
		track.findViewById(R.id.ll_create_strategy).performClick();
		assertEquals(track.getString(R.string.track_keyword_empty), ShadowToast.getTextOfLatestToast());
		typeIn((EditText) track.findViewById(R.id.track_input_et), "人工");
		assertTrue(TestSupport.idleUntil(() -> ThemeTest.titles(lv).equals(List.of("人工智能")), 5000));
		ThemeTest.click(lv, "人工智能", R.id.iv_strategy);
		// Following from the search row stores the theme under id 102 locally.
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().isThemeStrategyExist("102", a), 5000));

		// Seeds three stocks for the stock search screen. Typing "600" keeps the two codes
		// containing it and drops 000001.
		LocalDataManager.getInstance().saveStocks(List.of(stock("600000", "PFYH", "浦发银行"), stock("000001", "PAYH", "平安银行"), stock("600519", "GZMT", "贵州茅台")));
		StrategyFragment tab = strategyTab(a);
		// Switches the strategy tab to its stock page first, so the search entry opens
		// TrackStockActivity.
		tab.getView().findViewById(R.id.main_stock_ll).performClick();
		tab.getView().findViewById(R.id.rl_strategy).performClick();
		TrackStockActivity stocks = Robolectric.buildActivity(TrackStockActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView slv = (ListView) stocks.findViewById(R.id.track_list_view);
		assertTrue(TestSupport.idleUntil(() -> names(slv).size() == 3, 5000));
		typeIn((EditText) stocks.findViewById(R.id.track_input_et), "600");
		assertTrue(TestSupport.idleUntil(() -> names(slv).equals(List.of("600000", "600519")), 5000));
		// getView goes through the header-wrapping adapter, so headers are added. headers+1 is the
		// second filtered row, 600519.
		slv.getAdapter().getView(slv.getHeaderViewsCount() + 1, null, slv).findViewById(R.id.item_rl_follow).performClick();
		// The row shows the follow at once, before the stored strategy appears.
		assertEquals(List.of("600000", "600519+"), names(slv));
		String uid = AccessTokenKeeper.getAccessToken(a).getUid();
		// Stock strategies are read by the guest's uid with the true flag; the single stored one
		// must carry the followed stock.
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().getStrategy(true, uid, null).size() == 1, 5000));
		assertEquals("贵州茅台", LocalDataManager.getInstance().getStrategy(true, uid, null).get(0).getStock().getStockName());
	}

	/** Long-presses the row as the list hands it to its listener, then taps the popup's item. */
	static void longPress(ListView lv, int i, int item) {
		// The listener gets positions in the header-wrapped adapter, so headers are counted. The
		// same value is passed as the id.
		int pos = lv.getHeaderViewsCount() + i;
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		// The popup is the latest one the application shadow recorded; item is the id of a view
		// inside it, such as ll_push or ll_delete.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void followedListsSwitchPushAndDelete() throws Exception {
		// Two keyword and two stock strategies are added before the main screen is built, so its
		// first load lists two of each.
		TestSupport.touristLogin();
		add("新能源", false);
		add("芯片", false);
		add("600519", true);
		add("000001", true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThemeFragment themes = ThemeTest.child(strategyTab(a), ThemeFragment.class, null);
		StockFragment stocks = ThemeTest.child(strategyTab(a), StockFragment.class, null);
		ListView lv = (ListView) themes.getView().findViewById(R.id.tab_lv);
		ListView slv = (ListView) stocks.getView().findViewById(R.id.tab_lv);
		assertTrue(TestSupport.idleUntil(() -> names(lv).size() == 2 && names(slv).size() == 2, 5000));

		// Long-press then push on the first keyword strategy turns its push to "off" in the stored
		// copy.
		longPress(lv, 0, R.id.ll_push);
		String uid = AccessTokenKeeper.getAccessToken(a).getUid();
		assertTrue(TestSupport.idleUntil(() -> "off".equals(LocalDataManager.getInstance().getStrategy(false, uid, null).get(0).getPush()), 5000));
		longPress(lv, 1, R.id.ll_delete);
		assertTrue(TestSupport.idleUntil(() -> names(lv).size() == 1, 5000));
		// A refresh refetches the list. The surviving strategy must still read "off", so the
		// switch outlived the deletion and the reload.
		themes.onRefresh();
		// One second of looper time lets the refresh's delayed work run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestSupport.idleUntil(() -> themes.getStrategyList().size() == 1 && "off".equals(themes.getStrategyList().get(0).getPush()), 5000));

		// Deleting one of two stock strategies leaves one, both in storage and in the fragment's
		// list.
		longPress(slv, 0, R.id.ll_delete);
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().getStrategy(true, uid, null).size() == 1, 5000));
		assertEquals(1, stocks.getStrategyList().size());
	}

	/**
	 * Reads ids from both News and StrategyPreview items, so one helper serves the news screen and
	 * the preview screen. Any other item is skipped.
	 */
	static List<String> newsIds(ListView lv) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof News) ids.add(((News) o).getId());
			if (o instanceof StrategyPreview) ids.add(((StrategyPreview) o).getId());
		}
		return ids;
	}

	/** The followed list of the strategy tab, with the keyword strategies added through the model. */
	static ListView followed(String... keywords) throws Exception {
		// Logs in, adds each keyword and opens the main screen. The wait's result is ignored, so a
		// caller seeing fewer rows fails at its own assertion.
		TestSupport.touristLogin();
		for (String k : keywords) add(k, false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = (ListView) ThemeTest.child(strategyTab(a), ThemeFragment.class, null).getView().findViewById(R.id.tab_lv);
		TestSupport.idleUntil(() -> names(lv).size() == keywords.length, 5000);
		return lv;
	}

	@Test
	public void strategyNewsAndPreview() throws Exception {
		ListView lv = followed("新能源");
		// performItemClick takes the list's own positions, headers included, so this clicks the
		// first strategy.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		StrategyNewsActivity news = Robolectric.buildActivity(StrategyNewsActivity.class,
				shadowOf((MainActivity) lv.getContext()).getNextStartedActivity()).setup().get();
		ListView nlv = (ListView) news.findViewById(R.id.lv_theme_news_list);
		assertTrue(TestSupport.idleUntil(() -> newsIds(nlv).equals(List.of("n1001", "n1005", "n1006")), 5000));
		// Extra looper time, then a poll, before the image-text/video toggle is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestSupport.idleUntil(() -> news.findViewById(R.id.iv_image_text_video).getVisibility() == View.VISIBLE, 5000));
		news.findViewById(R.id.iv_image_text_video).performClick();
		assertTrue(TestSupport.idleUntil(() -> newsIds(nlv).equals(List.of("v1001")), 5000));

		// Built without an intent, this search screen only types and creates a new keyword.
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class).setup().get();
		typeIn((EditText) track.findViewById(R.id.track_input_et), "充电桩");
		track.findViewById(R.id.ll_head_create_strategy).performClick();
		StrategyPreviewActivity preview = Robolectric.buildActivity(StrategyPreviewActivity.class,
				shadowOf(track).getNextStartedActivity()).setup().get();
		ListView plv = (ListView) preview.findViewById(R.id.lv_theme_news_list);
		assertTrue(TestSupport.idleUntil(() -> newsIds(plv).equals(List.of("n1003")), 5000));
		// a three-picture row opens the picture screen with its pictures
		((HeaderViewListAdapter) plv.getAdapter()).getWrappedAdapter().getView(0, null, plv).performClick();
		PictureNewsActivity pictures = Robolectric.buildActivity(PictureNewsActivity.class,
				shadowOf(preview).getNextStartedActivity()).setup().get();
		// The picture screen shows the row's three pictures as its count.
		assertEquals("3", ((TextView) pictures.findViewById(R.id.tv_amount)).getText().toString());
		// folded, the follow button keeps to the right of the back button
		((StikkySwipeMenuListView) plv).scrollStikkyToMinHeight();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Compared after the fold's layout has run: the follow button's left edge must not lie
		// left of the back button's right edge.
		assertTrue(preview.findViewById(R.id.ib_top_follow).getLeft() >= preview.findViewById(R.id.rl_top_bar_back).getRight());
		// Following from the bottom button stores the keyword, found by name.
		preview.findViewById(R.id.ib_bottom_follow).performClick();
		assertTrue(TestSupport.idleUntil(() -> LocalDataManager.getInstance().isStrategyExist("充电桩", track), 5000));
		preview.onBackPressed();
		// Leaving the preview reports the follow to the caller as the string extra "true".
		assertEquals("true", shadowOf(preview).getResultIntent().getStringExtra("isFocus"));
	}

	@Test
	public void keywordIndexChartsAndShare() throws Exception {
		ListView lv = followed("新能源");
		// The index icon of the first followed row opens the keyword index screen.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_index).performClick();
		TianjinIndexActivity index = Robolectric.buildActivity(TianjinIndexActivity.class,
				shadowOf((MainActivity) lv.getContext()).getNextStartedActivity()).setup().get();
		LineChart line = (LineChart) index.findViewById(R.id.lc);
		assertTrue(TestSupport.idleUntil(() -> line.getData() != null, 5000));
		// Seven day labels plus an empty one at the end. The y value at index 6 is the last
		// labelled day, with a count of 2.
		assertEquals(List.of("06-14", "06-15", "06-16", "06-17", "06-18", "06-19", "06-20", ""), line.getData().getXVals());
		assertEquals(2f, line.getData().getDataSets().get(0).getYVals().get(6).getVal(), 0);
		// Two pie slices, video and image-text.
		assertEquals(List.of("视频", "图文"), ((PieChart) index.findViewById(R.id.pc)).getData().getXVals());
		ViewGroup bars = (ViewGroup) index.findViewById(R.id.ll_report_contrast);
		// Three source bars; the first shows its source and a count of 2.
		assertEquals(3, bars.getChildCount());
		assertEquals("新华网    2篇", ((TextView) bars.getChildAt(0).findViewById(R.id.tv_report_contrast)).getText().toString());

		index.findViewById(R.id.rl_share).performClick();
		// Share opens a ShareDialog.
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 3000));
	}

	@Test
	public void pushSwitchRollsBackWhenTheServerRefuses() throws Exception {
		ListView lv = followed("新能源");
		Context ctx = RuntimeEnvironment.getApplication();
		// The first followed strategy is deleted through the model behind the list's back. The row
		// stays shown, and its push switch then goes to a server that no longer holds it.
		Strategy gone = (Strategy) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		boolean[] done = new boolean[1];
		TianjiModelFactory.getStrategyModelProxy(ctx).deleteStrategy(ctx, List.of(gone), new IStrategyBiz.StrategyCallback() {
			@Override
			public void onSuccess(List<Strategy> list, String msg, int actionId) {
				done[0] = true;
			}

			@Override
			public void onError(String msg, String code, int actionId) {
			}
		});
		TestSupport.idleUntil(() -> done[0], 5000);
		longPress(lv, 0, R.id.ll_push);
		// Waits for a dialog to have been shown and then dismissed.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 5000);
		// After the refusal, the row's push reads "on" again.
		assertEquals("on", ((Strategy) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getPush());
	}

	@Test
	public void keywordWithoutNewsOffersANewStrategyAndNoIndex() throws Exception {
		// A keyword with no news: the search screen shows the create-keyword block and hides its
		// list.
		ListView lv = followed("量子计算");
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class).setup().get();
		typeIn((EditText) track.findViewById(R.id.track_input_et), "量子计算");
		assertTrue(TestSupport.idleUntil(() -> track.findViewById(R.id.ll_keyword).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, track.findViewById(R.id.track_list_view).getVisibility());

		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_index).performClick();
		TianjinIndexActivity index = Robolectric.buildActivity(TianjinIndexActivity.class,
				shadowOf((MainActivity) lv.getContext()).getNextStartedActivity()).setup().get();
		// The index screen reports no data in a toast and leaves the line chart without data.
		assertTrue(TestSupport.idleUntil(() -> "暂无指数数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(null, ((LineChart) index.findViewById(R.id.lc)).getData());
	}
}
