/*
 * Deprecated broadcast receiver whose onReceive does nothing. Its private helper sends an implicit
 * intent with the "com.valvozo.tianji.TianjiPushService" action: it stops the push service if
 * AppUtils reports it running and starts it otherwise.
 */
package com.valvozo.wentianji.TianJiPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvozo.wentianji.util.AppUtils;

@Deprecated
public class TianjiSystemReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * 推送服务在运行时停止它，否则开启推送服务
	 * 
	 * @param context
	 */
	private void startTianjiPusherService(Context context) {
		Intent intent1 = new Intent(
				"com.valvozo.tianji.TianjiPushService");// 发送一个隐式intent
		// The STATE_START extra is attached in both branches, for stop as well as start.
		intent1.putExtra("state", TianjiPushService.STATE_START);
		if (AppUtils.isServiceWork(context,
				"com.valvozo.wentianji.TianJiPush.TianjiPushService")) {
			Log.e("main---restartpush", "推送服务仍在运行-----");
			context.stopService(intent1);
		} else {
			Log.e("main---restartpush", "开启推送服务-----");
			context.startService(intent1);
		}
	}

}
