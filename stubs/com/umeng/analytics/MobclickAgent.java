// Stand-in for Umeng analytics: keeps the configuration and the page/session calls in memory and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	/**
	 * Configuration, duration tracking and debug mode are only stored; unlike Umeng, nothing here
	 * reads them and nothing is ever sent.
	 */
	private static UMAnalyticsConfig config;
	private static boolean activityDurationTrack = true;
	private static boolean debugMode;
	private static final List<String> events = new ArrayList<String>();

	public static class UMAnalyticsConfig {
		public final String appKey;
		public final String channelId;

		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
			this.appKey = appKey;
			this.channelId = channelId;
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig c) {
		config = c;
	}

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getName());
	}

	public static void onPageStart(String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd " + page);
	}

	/** What was recorded so far, oldest first (a copy). */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	private static synchronized void record(String event) {
		events.add(event);
	}
}
