/*
 * Checks three behaviours of MainActivity against the test server. The hot tab follows the app
 * config delivered by the version check. A tab's first visit starts a NoviceGuideActivity tip just
 * once. The back key needs a second press within a time window to exit. Waiting reuses
 * LaunchTest.runUntil and the TestSupport helpers.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.valvozo.wentianji.cache.file.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The hot tab is there only when the app config of the last version check says showHotnews "true". */
	@Test
	public void hotTabFollowsTheServersAppConfig() throws Exception {
		TianjiServer server = TestSupport.server();
		TestSupport.touristLogin();
		// The config is swapped for each case and restored in finally so other tests see the
		// original.
		Object config = server.store.start.get("appConfig");
		try {
			assertEquals(View.GONE, hotTabAfterVersionCheck(server, "false"));
			assertEquals(View.VISIBLE, hotTabAfterVersionCheck(server, "true"));
		} finally {
			server.store.start.put("appConfig", config);
		}
	}

	private static int hotTabAfterVersionCheck(TianjiServer server, String showHotnews) throws Exception {
		server.store.start.put("appConfig", Map.of("showHotnews", showHotnews));
		// This first activity only triggers the version check that caches the new config; the
		// tab's visibility is read from a second activity, which picks up the cache when it is
		// created.
		Robolectric.buildActivity(MainActivity.class).setup();
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// String.valueOf turns a missing entry into "null", so the wait goes on instead of
		// throwing.
		assertTrue(LaunchTest.runUntil(() -> String.valueOf(cache.getAsString("Version")).contains("\"showHotnews\":\"" + showHotnews + "\""), 10000));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleMainHandlerThread(); // its own version check is done before the config changes again
		return main.findViewById(R.id.rl_newsbiz).getVisibility();
	}

	/** Going to a tab for the first time opens its tip; after "skip" it does not come again. */
	@Test
	public void firstVisitToATabShowsItsTipOnce() throws Exception {
		TestSupport.server();
		TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchTest.runUntil(() -> false, 500);
		// Discards activities started during startup so the next intent read belongs to the tab
		// click.
		drainStarted(app);
		View tabs = main.findViewById(R.id.main_ll_tab_host);

		tabs.findViewById(R.id.rl_strategy).performClick();
		Intent tip = shadowOf(app).getNextStartedActivity();
		assertEquals(NoviceGuideActivity.class.getName(), tip.getComponent().getClassName());
		NoviceGuideActivity guide = Robolectric.buildActivity(NoviceGuideActivity.class, tip).setup().get();
		// The strategy tab's tip shows the trace panel and hides the theme panel.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_trace).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.rl_theme).getVisibility());
		guide.findViewById(R.id.bt_trace_skip).performClick();
		assertTrue(guide.isFinishing());

		// Leaving the strategy tab and coming back starts nothing, since the tip was marked as
		// seen after skipping.
		tabs.findViewById(R.id.rl_theme).performClick();
		drainStarted(app);
		tabs.findViewById(R.id.rl_strategy).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void drainStarted(Application app) {
		// Each call consumes one queued intent; the loop stops once none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Back once warns; back again within 2 s leaves; after 2 s the first press counts as new. */
	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		TestSupport.server();
		TestSupport.touristLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
		// Each runUntil pass moves the looper clock 50 ms but sleeps only about 10 ms, so one real
		// second can carry the clock past the two-second window. The second press then counts as a
		// first press again, and only the immediate third press exits.
		LaunchTest.runUntil(() -> false, 1000);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
