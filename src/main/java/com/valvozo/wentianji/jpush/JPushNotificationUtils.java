/*
 * Builds a custom push notification layout with a small status-bar icon and a larger in-layout
 * icon, and registers it with JPush as builder id 2.
 */
package com.valvozo.wentianji.jpush;

import android.app.Activity;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.valvozo.wentianji.R;

public class JPushNotificationUtils {

	/**
	 * 设置自定义收到通知栏
	 */
	public static void setCustomizedNotification(Activity context){
		// The builder fills the icon, title and content views by these three ids, so each must
		// exist in notification_jpush.
		CustomPushNotificationBuilder builder = new 
				CustomPushNotificationBuilder(
				context,
				R.layout.notification_jpush,
				R.id.iv_notification_jpush,
				R.id.tv_notification_title,
				R.id.tv_notification_content);
		builder.statusBarDrawable = R.drawable.logo_jpush_small;
		builder.layoutIconDrawable = R.drawable.logo_jpush;
		JPushInterface.setPushNotificationBuilder(2, builder);
	}
}
