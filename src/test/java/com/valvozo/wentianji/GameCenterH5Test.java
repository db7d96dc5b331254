/*
 * Checks which URL the game center and the generic H5 page load, either from the version check or
 * from push extras, and where back leads when a push opened them while the app is in the
 * background. firstWebView finds the web view among a container's direct children. inBackground
 * makes the shadow ActivityManager report this process as cached, so the activities see the app as
 * not in the foreground.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.update.VersionUpdateManager;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCenterH5Test {

	@Test
	public void gameCenterLoadsTheStoredOrPushedUrl() throws Exception {
		AccessToken token = TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Object> served = TestSupport.server().store.start;
		String stored = TestSupport.server().url() + "game/home";
		// The game URL is in the start data only while the version check runs; finally puts the
		// earlier value back so other tests see the server unchanged.
		Object open = served.put("gameCenterOpen", stored);
		try {
			VersionUpdateManager.getInstance().checkLatestVersion(app);
		} finally {
			served.put("gameCenterOpen", open);
		}
		// from the "my" tab: no extras
		GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class,
				new Intent(app, GameCenterActivity.class)).setup().get();
		WebView web = firstWebView((ViewGroup) game.findViewById(R.id.ll_parent));
		assertEquals(stored, shadowOf(web).getLastLoadedUrl());
		// The JS bridge registered as "JSInterface" must carry the logged-in tourist's uid.
		assertEquals(token.getUid(), ((JsInterfaceCallback) shadowOf(web).getJavascriptInterface("JSInterface")).getUid());
		game.findViewById(R.id.rl_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		// from a push while the app is in the background: back opens the main screen
		inBackground(app);
		game = Robolectric.buildActivity(GameCenterActivity.class, new Intent(app, GameCenterActivity.class)
				.putExtra("fromPush", true).putExtra("url", "http://127.0.0.1/game/2")).setup().get();
		assertEquals("http://127.0.0.1/game/2", shadowOf(firstWebView((ViewGroup) game.findViewById(R.id.ll_parent))).getLastLoadedUrl());
		game.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void h5PageLoadsThePushedUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		H5Activity h5 = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class)
				.putExtra("fromPush", true).putExtra("url", "http://127.0.0.1/h5/1").putExtra("title", "活动")).setup().get();
		assertEquals("http://127.0.0.1/h5/1", shadowOf((WebView) h5.findViewById(R.id.wv_investigate)).getLastLoadedUrl());
		assertEquals("活动", ((TextView) h5.findViewById(R.id.tv_title)).getText().toString());
		// Backgrounded after the page is created, so only the back handling sees the app as not in
		// the foreground.
		inBackground(app);
		h5.findViewById(R.id.iv_top_bar_back).performClick();
		assertTrue(h5.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(h5).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Only direct children are searched; a WebView nested deeper is not found and null is
	 * returned.
	 */
	static WebView firstWebView(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof WebView) return (WebView) v;
		}
		return null;
	}

	static void inBackground(Context app) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		// IMPORTANCE_CACHED ranks the process below foreground; setProcesses replaces the list the
		// shadow reports as running, with this process as its only entry.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}
}
