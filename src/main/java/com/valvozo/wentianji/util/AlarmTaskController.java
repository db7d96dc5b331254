package com.valvozo.wentianji.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时任务：sends the given broadcast intent every INTERVAL, replacing an earlier alarm for the
 * same intent.
 */
public class AlarmTaskController {

	private static final long INTERVAL = 5 * 60 * 1000; // 5 min

	public static void setRepeatAlarmTask(Context context, Intent intent) {
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, pi);
	}
}
