/*
 * Shows toasts from any thread. showToast posts the message to the activity's UI thread, and
 * show2User maps one of the int codes below to a string resource and shows it for the short
 * duration. Codes the switch does not handle leave the text empty, so nothing is shown.
 */
package com.valvozo.wentianji.utils;

import android.app.Activity;
import android.widget.Toast;

import com.valvozo.wentianji.R;

/**
 * <b>包路径：</b>com.valvozo.wentianji.utils<br/>
 * <b>类描述：</b>统一处理toast<br/>
 * <b>类名称：</b>ToastUtils<br/>
 */
public class ToastUtils {

	/**
	 * Codes passed to show2User; they must stay distinct because they are switch case labels.
	 */
	public final static int NET_FALSE = 1;// 网络异常
	public final static int STRATEGY_EXCESS_9 = 2;
	public final static int NO_NEWS = 3;// 无新闻
	public final static int NO_HISTORY_NEWS = 4;
	public final static int VERSION_NEW = 5;
	public final static int EXIT = 6;// 退出
	public static final int STRATEGY_EXCESS_18 = 7;

	/**
	 * 通用Toast消息处理
	 * 
	 * @param activity
	 *            传递Activity对象
	 * @param text
	 *            Toast消息内容
	 * @param time
	 *            消息时间长短
	 */
	public static void showToast(final Activity activity, final String text,
			final int time) {
		// Posting to the UI thread lets worker threads, such as the version check thread, call
		// this safely for Toast creation.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, time).show();
			}
		});
	}

	/**
	 * 根据Toast提示码，弹出相应的Toast
	 */
	public static void show2User(Activity activity, int toastMark) {
		int toastTime = Toast.LENGTH_SHORT;
		String str = "";
		switch (toastMark) {
		case NO_NEWS:
			str = activity.getResources().getString(R.string.toast4user_no_news);
			break;
		case NO_HISTORY_NEWS:
			str = activity.getResources().getString(
					R.string.toast4user_no_history_news);
			break;
		case STRATEGY_EXCESS_9:
			str = activity.getResources().getString(
					R.string.toast4user_strategy_excess_9);
			break;
		case STRATEGY_EXCESS_18:
			str = activity.getResources().getString(
					R.string.toast4user_strategy_excess_18);
			break;
		case NET_FALSE:
			str = activity.getResources().getString(
					R.string.toast4user_net_false);
			break;
		case VERSION_NEW:
			str = activity.getResources().getString(
					R.string.toast4user_version_new);
			break;
		case EXIT:
			str = activity.getResources().getString(R.string.toast4user_exit);
			break;
		}
		// For example, an unknown code such as 0 keeps str empty, so no toast appears.
		if (!str.equals(""))// 如果字符串不为空，则Toast
			ToastUtils.showToast(activity, str, toastTime);
	}
}
