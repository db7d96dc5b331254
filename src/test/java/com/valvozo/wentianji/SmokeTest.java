package com.valvozo.wentianji;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		TestSupport.server();
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(a);
		TestSupport.idleUntil(() -> false, 8000);
		Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT: " + next);
	}
}
