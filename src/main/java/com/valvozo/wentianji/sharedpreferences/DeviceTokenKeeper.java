/*
 * Stores the push device token and a per-uid upload counter in the private "tj_device_token"
 * preferences; every method reopens the file through prefs and writes with commit.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送的 device token，以及每个 uid 已上传的次数。
 */
public class DeviceTokenKeeper {
	/** sharedPreference 名称 */
	private static final String PREFERENCES_NAME = "tj_device_token";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	/**
	 * Suffixed with the uid, so uid "42" uses key "upload_times_42" and each user keeps a separate
	 * count.
	 */
	private static final String KEY_UPLOAD_TIMES = "upload_times_";

	/** Returns "" when none was written. */
	public static String getDeviceToken(Context context) {
		return prefs(context).getString(KEY_DEVICE_TOKEN, "");
	}

	public static void writeDeviceToken(Context context, String deviceToken) {
		prefs(context).edit().putString(KEY_DEVICE_TOKEN, deviceToken).commit();
	}

	/** 该 uid 已上传 device token 的次数 */
	public static int getUploadTimes(Context context, String uid) {
		return prefs(context).getInt(KEY_UPLOAD_TIMES + uid, 0);
	}

	public static void addUpdatedTimes(Context context, String uid) {
		// Reads the current count and stores one more, so a uid never counted goes from 0 to 1.
		prefs(context).edit().putInt(KEY_UPLOAD_TIMES + uid, getUploadTimes(context, uid) + 1).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
