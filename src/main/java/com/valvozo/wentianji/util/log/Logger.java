/*
 * Thin static wrapper over android.util.Log with one method per level. String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.valvozo.wentianji.util.log;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时不输出。
 */
public class Logger {

	/**
	 * Set to true here, so every call logs. isDebugMode exposes the same value to callers.
	 */
	private static final boolean DEBUG = true;

	public static boolean isDebugMode() {
		return DEBUG;
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
