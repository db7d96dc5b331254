/*
 * Checks that opening the main screen with push enabled uploads the push registration id once,
 * keeps it locally and on the test server under the logged-in uid, and that the model refuses a
 * further upload once the counter reaches five. The looper and main handler thread are advanced
 * before polling, so the work posted by the activity can run.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenJobTest {

	@Test
	public void mainScreenUploadsTheDeviceTokenUpToFiveTimes() throws Exception {
		String uid = TestSupport.touristLogin().getUid();
		Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).enable();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.idleMainHandlerThread();
		assertTrue(TestSupport.idleUntil(() -> DeviceTokenKeeper.getUploadTimes(app, uid) == 1, 10000));
		assertEquals(UmengRegistrar.getRegistrationId(app), DeviceTokenKeeper.getDeviceToken(app));
		assertEquals(DeviceTokenKeeper.getDeviceToken(app),
				((Map<?, ?>) TestSupport.server().store.start.get("devicetokens")).get(uid));
		// The first upload already counted as one, so four more calls bring the counter to five,
		// where uploadDeviceToken is expected to return null.
		for (int i = 1; i < 5; i++) DeviceTokenKeeper.addUpdatedTimes(app, uid);
		assertNull(TianjiModelFactory.getMainModelProxy(app).uploadDeviceToken(app, null));
	}
}
