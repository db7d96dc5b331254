/*
 * Shows a short Toast, taking either ready text or a string resource id that Toast resolves
 * itself.
 */
package com.valvozo.wentianji.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单提示（Toast）。
 */
public class MessageUtils {

	public static void showSimpleMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showSimpleMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
