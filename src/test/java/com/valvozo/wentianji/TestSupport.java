package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.TianjiServer;

/** Starts the server stand-in once per test sandbox, points the app's server settings at it, and waits on the main looper. */
public final class TestSupport {
	private static TianjiServer server;

	private TestSupport() {
	}

	public static TianjiServer server() throws Exception {
		if (server == null) {
			server = TianjiServer.start();
		}
		TianjiURLCreator.SERVER_URL = server.url();
		TianjiURLCreator.GAME_SERVER_URL = server.url();
		TianjiURLCreator.WX_API_URL = server.url();
		return server;
	}

	/** Logs in as a guest through the app's own login model and returns the stored token. */
	public static AccessToken touristLogin() throws Exception {
		server();
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		final boolean[] done = new boolean[1];
		TianjiModelFactory.getLoginModelProxy(ctx).touristLogin(ctx, new ILoginBiz.LoginCallback() {
			@Override
			public void onSuccess(LoginResult loginResult, int action) {
				done[0] = true;
			}

			@Override
			public void onError(String errorMsg, String status, int actionId) {
				done[0] = true;
			}
		});
		idleUntil(() -> done[0], 10000);
		return AccessTokenKeeper.getAccessToken(ctx);
	}

	/** Runs the queue of the main screen's background thread ("mainHandler"); one that has quit is passed over. */
	public static void idleMainHandlerThread() {
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if ("mainHandler".equals(l.getThread().getName()) && l.getThread().isAlive()) {
				try {
					shadowOf(l).idle();
				} catch (IllegalStateException quit) {
					// quit while we looked
				}
			}
		}
	}

	/** Runs the main looper (and its delayed messages) until the condition holds; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
