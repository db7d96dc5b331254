/*
 * Dims the screen for night mode by adding a translucent full-screen view to the window manager
 * above the app. The constructor builds the view and its layout params, initial restores the saved
 * setting, troggle flips and persists it, and onDestroy removes the overlay. The isNight flag
 * records whether the view is attached, so it must be updated only after setNightModeOn has read
 * its old value.
 */
package com.valvozo.wentianji.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.SharedPreferencesUtils;

/**
 * <b>包路径：</b>com.valvozo.wentianji.utils<br/>
 * <b>类描述：</b>夜间模式工具类<br/>
 * <b>类名称：</b>NightModeTool<br/>
 */
public class NightModeTool {

	private Context context;
	private boolean isNight;
	private WindowManager wm;
	private WindowManager.LayoutParams lp;
	private View vNightMode;

	public NightModeTool(Context context) {
		this.context = context;
		initialView();
	}

	public void initial() {
		if (SharedPreferencesUtils.getNightMode(context)) {
			setNightModeOn(true);
			isNight = true;
		}
	}

	public void troggle() {
		boolean on;
		if (isNight) {
			on = false;
		} else {
			on = true;
		}
		setNightModeOn(on);
		isNight = on;
		SharedPreferencesUtils.writeNightMode(context, isNight);
	}

	/**
	 * Compares the request with the current isNight, so the view is added or removed only when the
	 * state actually changes, never twice in a row.
	 */
	private void setNightModeOn(boolean on) {
		if (on && !isNight) {
			wm.addView(vNightMode, lp);
		} else if (!on && isNight) {
			wm.removeView(vNightMode);
		}
	}

	@SuppressWarnings("deprecation")
	private void initialView() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Marked not touchable and not focusable, so taps pass through the dimming layer to the
		// app beneath.
		lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.CENTER;

		vNightMode = new View(context);
		vNightMode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		vNightMode.setBackgroundColor(context.getResources().getColor(
				R.color.black_trans_night_mode));
	}

	public void onDestroy() {
		vNightMode.destroyDrawingCache();
		if (isNight) { // 释放
			wm.removeView(vNightMode);
		}
	}

}
