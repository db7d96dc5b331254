/*
 * Reads screen size and density from the context's display metrics and converts between units by
 * scaling and rounding.
 */
package com.valvozo.wentianji.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算。
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度，取不到时为 0 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 when the system has no such dimen, and 0 is then returned.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dp2px(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 is 5.
		return (int) (dp * dm.density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (px / dm.density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (px / dm.scaledDensity + 0.5f);
	}
}
