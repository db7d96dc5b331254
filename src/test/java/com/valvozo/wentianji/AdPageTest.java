/*
 * One Robolectric test that walks the splash-screen ad flow from start to finish. After a guest
 * login and push setup, the splash shows a clickable ad that opens AdviertisementActivity for a
 * result. The test checks that the page URL and the JS interface both carry the MD5 token built
 * from the saved uid and token, and that the share button opens ShareDialog. It also checks that
 * leaving the page reports the stay time to the server. Finally, the page's script close finishes
 * with RESULT_OK, and delivering the result to the splash leads on to MainActivity.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StartRoutes;
import server.Store;
import server.TianjiServer;

@RunWith(RobolectricTestRunner.class)
public class AdPageTest {

	@Test
	public void startAdOpensItsPageReportsTheStayAndBackGoesOn() throws Exception {
		TianjiServer server = TestSupport.server();
		AccessToken token = TestSupport.touristLogin();
		Application app = RuntimeEnvironment.getApplication();
		// a later run with the push registration done
		ACache.get(app).put("isFirst", "N");
		PushAgent.getInstance(app).enable();
		DeviceTokenKeeper.writeDeviceToken(app, UmengRegistrar.getRegistrationId(app));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The ad view gets a click listener only once the ad is ready, so that is what the test
		// waits for.
		assertTrue(TestSupport.idleUntil(() -> start.findViewById(R.id.iv_ad).hasOnClickListeners(), 10000));
		start.findViewById(R.id.iv_ad).performClick();
		ShadowActivity.IntentForResult toAd = shadowOf(start).getNextStartedActivityForResult();
		// The request code the splash uses when it starts the ad page.
		assertEquals(1314, toAd.requestCode);

		ActivityController<AdviertisementActivity> page = Robolectric.buildActivity(AdviertisementActivity.class, toAd.intent).setup();
		// The WebView is found as the first child of the content container, not by id.
		WebView web = (WebView) ((ViewGroup) page.get().findViewById(R.id.activity_content)).getChildAt(0);
		// Computed with the server's own MD5 helper, so it is the token the page must carry for
		// this uid and token.
		String md5 = Store.md5Token(token.getUid(), token.getToken());
		assertEquals(server.url() + "mobile/ad/page/1?id=1&uid=" + token.getUid() + "&version=" + AppUtils.getVersionName(app)
				+ "&token=" + md5, shadowOf(web).getLastLoadedUrl());
		assertEquals(md5, ((JsInterfaceCallback) shadowOf(web).getJavascriptInterface("JSInterface")).getToken());
		page.get().findViewById(R.id.rl_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

		// A real sleep rather than looper idling, because the stay is measured in wall-clock time;
		// totalTime is later required to be at least 1.5.
		Thread.sleep(1500); // the reader stays on the page
		page.get().onBackPressed();
		// Runs the page to destroy before waiting for the stay report.
		page.pause().stop().destroy();
		// Read once and then polled below, so it must reflect records as they reach the store.
		List<Map<String, String>> stays = StartRoutes.list(server.store.start, "adStay");
		assertTrue(TestSupport.idleUntil(() -> stays.stream().anyMatch(m -> token.getUid().equals(m.get("uid"))), 10000));
		// The newest adStay record's content is a JSON array, and its first entry is this page's
		// stay.
		JSONObject stay = JSON.parseArray(stays.get(stays.size() - 1).get("content")).getJSONObject(0);
		assertEquals("1", stay.getString("id"));
		assertEquals("any", stay.getString("channelCode"));
		assertTrue(stay.getDoubleValue("totalTime") >= 1.5);

		// the page's own close goes back to the splash the way back does
		AdviertisementActivity closed = Robolectric.buildActivity(AdviertisementActivity.class, toAd.intent).setup().get();
		WebView closedWeb = (WebView) ((ViewGroup) closed.findViewById(R.id.activity_content)).getChildAt(0);
		((JsInterfaceCallback) shadowOf(closedWeb).getJavascriptInterface("JSInterface")).close();
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());

		// The first page's result is delivered to the splash against the original intent.
		shadowOf(start).receiveResult(toAd.intent, Activity.RESULT_OK, shadowOf(page.get()).getResultIntent());
		// Waits for the splash to start its next screen after it receives the result.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
