package com.valvozo.wentianji;

import com.android.volley.toolbox.ImageFetch;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as the tests run it (robolectric.properties). Robolectric terminates the application at the end of each
 * test and then clears the main looper; requests the test left running finish first, so that their answers are
 * cleared with it instead of reaching the next test, whose application does not exist yet.
 */
public class TestTianjiApplication extends TianjiApplication {

	@Override
	public void onTerminate() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ImageFetch.POOL;
		try {
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); ) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onTerminate();
	}
}
