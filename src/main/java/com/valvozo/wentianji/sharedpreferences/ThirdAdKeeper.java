/*
 * Stores advertisement info strings under caller keys, such as KEY_START_AD, in one
 * SharedPreferences file, reading and committing synchronously on the calling thread.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdAdKeeper {
	/** sharedPreference 名称 */
	private static final String PREFERENCES_NAME = "tj_ad_info";
	/** 启屏广告 */
	public static final String KEY_START_AD = "start_ad";

	public static void writeAdInfo(Context context, String key, String val) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		sharedPreference.edit().putString(key, val).commit();
	}

	public static String getAdInfo(Context context, String key) {
		// Returns "" for a key that was never written.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).getString(key, "");
	}

}
