/*
 * Keeps two app settings, a night-mode flag and a text-size integer, in one named
 * SharedPreferences file, and can wipe that file. Each method gives back the default (false or 0),
 * or does nothing, when the Context is null. Writes go through commit, which finishes the write
 * before it returns.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private static final String PREFERENCES_NAME = "com_valvozo_wentianji";
	private static final String KEY_NIGHT_MODE = "night_mode";
	private static final String KEY_TEXT_SIZE = "text_size";
	
	/**
	 * true:夜间模式
	 * false:普通模式
	 * */
	public static boolean getNightMode(Context context)
	{
		if(context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// A missing key reads as false, so a new install starts in normal mode.
			return pref.getBoolean(KEY_NIGHT_MODE, false);
		}
		return false;		
	}
	
	/**
	 * 
	 * @param nightMode 是否是夜间模式
	 */
	public static void writeNightMode(Context context,boolean nightMode)
	{
		if(context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(KEY_NIGHT_MODE, nightMode);
			// commit runs synchronously on the calling thread, so a getNightMode call right after
			// it sees the new value.
			editor.commit();
		}		
	}
	
	/**
	 * 字体大小，默认0
	 * **/
	public static int getTextSize(Context context)
	{
		if(context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// A result of 0 cannot tell "never set" apart from an explicit 0.
			return pref.getInt(KEY_TEXT_SIZE, 0);
		}
		
		return 0;
	}
	
	public static void writeTextSize(Context context,int textSize)
	{
		if(context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(KEY_TEXT_SIZE, textSize);
			editor.commit();
		}
	}
	
	/**
	 * 清除所有数据
	 * */
	public static void clear(Context context)
	{
		if(context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Removes every key in this file, so later reads fall back to false and 0.
			editor.clear();
			editor.commit();
		}
	}
}
