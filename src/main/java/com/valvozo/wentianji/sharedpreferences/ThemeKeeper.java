/*
 * Saves and reads one int theme mode in the private "tj_theme" preferences; commit writes the
 * value to disk before setCurrentTheme returns.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;

/**
 * 当前主题模式（setTheme 时保存）。Returns 0 when none was written.
 */
public class ThemeKeeper {
	/** sharedPreference 名称 */
	private static final String PREFERENCES_NAME = "tj_theme";
	private static final String KEY_CURRENT_THEME = "current_theme";

	public static void setCurrentTheme(Context context, int mode) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_CURRENT_THEME, mode).commit();
	}

	public static int getCurrentTheme(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getInt(KEY_CURRENT_THEME, 0);
	}
}
