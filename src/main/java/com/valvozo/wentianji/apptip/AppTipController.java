/*
 * Shows one-time hint views and hides each again after a fixed delay. A hint is keyed by a mark
 * stored through AppTipStatusKeeper, so it appears at most once per stored flag. The refresh and
 * share hints are chained, so the share hint can only appear on a later call, after the refresh
 * hint has been shown.
 */
package com.valvozo.wentianji.apptip;

import android.content.Context;
import android.view.View;

import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.task.UITask;

public class AppTipController {

	public static final String TAG = "AppTipController";
	/**
	 * Milliseconds a hint stays visible before it is set back to GONE.
	 */
	private static int SHOW_TIME = 4200;

	public static void show(Context context, final View v, final String mark) {
		if (!AppTipStatusKeeper.getShowed(context, mark)) {
			doShow(v);
			AppTipStatusKeeper.writeShowed(context, mark, true);
		}
	}

	/**
	 * The first call shows the refresh hint, the next call shows the share hint, and later calls
	 * do nothing.
	 */
	public static void showRefreshAndShare(Context context, final View vRefresh,
			final View vShare) {

		if (AppTipStatusKeeper.getShowed(context, "refresh")) {
			if (!AppTipStatusKeeper.getShowed(context, "share")) {
				doShow(vShare);
				AppTipStatusKeeper.writeShowed(context, "share", true);
			}
		} else {
			doShow(vRefresh);
			AppTipStatusKeeper.writeShowed(context, "refresh", true);
		}
	}

	/**
	 * Writes only while the stored flag is false, so once it is true it is never set back to false
	 * here.
	 */
	public static void writeAdded(Context context, boolean added) {
		if (!AppTipStatusKeeper.getAdded(context)) {
			AppTipStatusKeeper.writeAdded(context, added);
		}
	}

	/**
	 * Only a GONE view is made visible, so an INVISIBLE view stays hidden. A UITask then sleeps
	 * SHOW_TIME in doAsyn and sets the view GONE in handleInUIThread.
	 */
	private static void doShow(final View v) {

		if (v.getVisibility() == View.GONE) {
			v.setVisibility(View.VISIBLE);
		}
		new UITask() {

			@Override
			public void handleInUIThread() {
				v.setVisibility(View.GONE);
			}

			@Override
			public void doAsyn() {
				try {
					Thread.sleep(SHOW_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

}
