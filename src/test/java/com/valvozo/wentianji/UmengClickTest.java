/*
 * Checks that a Umeng notification click, handled in the :push process, opens NewsDetailActivity
 * for the nid in its extras, marked fromPush. It also checks that a nid the server lacks opens
 * nothing. The nid used is the first news item the test server holds.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valvozo.wentianji.bean.news.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengClickTest {

	@Test
	public void clickOnAUmengPushOpensItsNews() throws Exception {
		String nid = TestSupport.server().store.data.getJSONObject("news").getJSONArray("items").getJSONObject(0).getString("id");
		TianjiApplication app = (TianjiApplication) RuntimeEnvironment.getApplication();
		// the Umeng SDK's own process sets up the click handler
		ProcessRolesTest.runAs(app, app.getPackageName() + ":push");
		// onCreate is called again only after the process name has been switched, so the setup it
		// does is the one for the push process role.
		app.onCreate();
		UMessage msg = new UMessage();
		msg.extra.put("nid", nid);
		assertTrue(PushAgent.getInstance(app).deliverNotificationClick(msg));
		assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(nid, ((News) detail.getParcelableExtra("news")).getId());
		assertTrue(detail.getBooleanExtra("fromPush", false));
		// a news the server does not have opens nothing
		UMessage unknown = new UMessage();
		unknown.extra.put("nid", "no-such-news");
		PushAgent.getInstance(app).deliverNotificationClick(unknown);
		// getNextStartedActivity above emptied the queue, so any entry seen within 1500 could only
		// come from the unknown click.
		assertFalse(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 1500));
	}
}
