/*
 * Runs StartActivity twice. The first run only has to start some next screen. The second run
 * counts as a later run: it shows the start ad fetched from the test server, with a skip countdown
 * whose click leads to MainActivity.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A later run shows the server's start ad with its countdown; skip goes straight to the main screen. */
	@Test
	public void laterRunShowsTheAdAndSkipGoesToMain() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(StartActivity.class).setup();
		// Waits up to 15 seconds for the first run to start any screen; that record is consumed
		// here, so the later check reads the start caused by the skip.
		assertTrue(LaunchTest.runUntil(() -> shadowOf(app).getNextStartedActivity() != null, 15000));

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		View ad = start.findViewById(R.id.ll_ad);
		TextView skip = start.findViewById(R.id.tv_time);
		// The ad appears only after the server answers, so this waits for it.
		assertTrue(LaunchTest.runUntil(() -> ad.getVisibility() == View.VISIBLE, 15000));
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertTrue(skip.getText().toString().startsWith("跳过"));

		skip.performClick();
		// Runs the main looper's queued work so that the start posted by the skip is recorded.
		shadowOf(start.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
