package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.function.BooleanSupplier;

import server.TianjiServer;

/** Starts the server stand-in once per test sandbox, points the app at it, and waits on the main looper. */
public final class TestSupport {
	private static TianjiServer server;

	private TestSupport() {
	}

	public static TianjiServer server() throws Exception {
		if (server == null) {
			server = TianjiServer.start();
		}
		TianjiURLCreator.SERVER_URL = server.url();
		return server;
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
