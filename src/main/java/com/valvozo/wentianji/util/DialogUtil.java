/*
 * Keeps at most one dialog in the static mDialog: each show method first dismisses the current
 * one, then creates, records and shows its own. Progress dialogs stay up until dismissDialog,
 * while a tip dialog closes itself after TIP_DURATION through a main-thread handler.
 */
package com.valvozo.wentianji.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * 进度框与提示框。One dialog is shown at a time; showing another or dismissDialog closes it.
 */
public class DialogUtil {

	/**
	 * In milliseconds.
	 */
	private static final long TIP_DURATION = 1500;

	private static Dialog mDialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "加载中...");
	}

	public static void showProgressDialog(Context context, String msg) {
		dismissDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Only outside touches are blocked; the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		mDialog = dialog;
		dialog.show();
	}

	/**
	 * 不获取焦点的进度框：the page under it keeps taking touches and keys.
	 */
	public static void showProgressDialogWidthNoFocus(Context context) {
		dismissDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// Not focusable plus not touch-modal lets key input and outside touches go to the window
		// below.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog = dialog;
		dialog.show();
	}

	/**
	 * 短暂的提示框，自动关闭。
	 */
	public static void showTipDialog(Context context, String msg) {
		dismissDialog();
		final Dialog dialog = new AlertDialog.Builder(context).setMessage(msg).create();
		mDialog = dialog;
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The runnable closes only the dialog it captured, so a dialog that has replaced
				// it is left alone; mDialog is not cleared here.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, TIP_DURATION);
	}

	public static boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public static void dismissDialog() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so the next show starts fresh.
			mDialog = null;
		}
	}

	/** 确认框的按钮回调 */
	public interface OnDialogCLikListener {
		void onPositiveButtonClick();

		void onNegativeButtonClick();
	}
}
