/*
 * Checks how the main screen reacts to the androidVersion and stock entries the server returns at
 * start. promptFor swaps in a version with code 2, name 2.0 and the given forceUpdate, launches
 * MainActivity and waits for a dialog to show. It restores the served entry in finally so that
 * later tests see the original. The tests then tell a RemindDialog from a ForceUpdateDialog and
 * follow the confirm button to DownloadService.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.view.ForceUpdateDialog;
import com.valvozo.wentianji.view.RemindDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/** A newer version on the server brings up the update prompt; confirming starts the download. */
	@Test
	public void newerVersionShowsTheUpdatePrompt() throws Exception {
		Dialog prompt = promptFor("1");
		assertTrue(prompt instanceof RemindDialog);
		String text = ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString();
		assertTrue(text, text.contains("2.0") && text.contains("修复若干问题"));
		prompt.findViewById(R.id.btn_positive).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// Any started DownloadService intent with what=0 counts. The -1 default keeps an intent
		// without that extra from matching.
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
				i -> i.getComponent().getClassName().equals(DownloadService.class.getName()) && i.getIntExtra("what", -1) == 0));
	}

	/** forceUpdate "0" on Wi-Fi gives the update prompt that cannot be put off. */
	@Test
	public void forcedUpdateOnWifiShowsTheForcePrompt() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Makes a connected Wi-Fi network the active one before launch; the ForceUpdateDialog is
		// expected under this condition.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(promptFor("0") instanceof ForceUpdateDialog);
	}

	/** A stock entry without stockUpdate still leaves the version cached for the update and push steps. */
	@Test
	@SuppressWarnings("unchecked")
	public void versionWithoutStockUpdateIsStillCached() throws Exception {
		TianjiServer server = TestSupport.server();
		TestSupport.touristLogin();
		Object current = server.store.start.get("stock");
		// Puts a copy of the served stock map, minus stockUpdate, in place. The original map is
		// left unchanged and is put back in finally.
		Map<String, Object> bare = new HashMap<>((Map<String, Object>) current);
		bare.remove("stockUpdate");
		server.store.start.put("stock", bare);
		// Stores a stock update time on the device before launch, so the launch finds a saved time
		// while the served stock entry has none.
		StockUpdateInfoKeeper.writeStockUpdate(RuntimeEnvironment.getApplication(), "2024-01-01 00:00:00");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertTrue(LaunchTest.runUntil(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsString("Version") != null, 10000));
		} finally {
			server.store.start.put("stock", current);
		}
	}

	@SuppressWarnings("unchecked")
	private static Dialog promptFor(String forceUpdate) throws Exception {
		TianjiServer server = TestSupport.server();
		TestSupport.touristLogin();
		Object current = server.store.start.get("androidVersion");
		Map<String, Object> newer = new HashMap<>((Map<String, Object>) current);
		newer.put("code", "2");
		newer.put("name", "2.0");
		newer.put("about", "修复若干问题");
		newer.put("forceUpdate", forceUpdate);
		server.store.start.put("androidVersion", newer);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// Waits until the newest dialog exists and is showing. That dialog is returned only
			// after the finally block has restored the served entry.
			assertTrue(LaunchTest.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
			return ShadowDialog.getLatestDialog();
		} finally {
			server.store.start.put("androidVersion", current);
		}
	}
}
