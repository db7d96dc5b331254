/*
 * Application entry point that, on process start, turns logging off and then registers a push
 * notification click handler. When a notification's custom action is tapped, the handler opens the
 * news detail screen in a new task. It passes the message's "nid" extra, a non-stock flag and a
 * source code of 1.
 */
package com.valvozo.wentianji.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.valvozo.wentianji.activity.NewsDetailActivity;
import com.valvozo.wentianji.utils.Logger;

public class TianjiApplication extends Application {

	public static final String TAG = "TianjiApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		setDebugMode(false);
		initUmengPush();
	}

	private void initUmengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				// The new-task flag is needed because the handler's context may not be an
				// Activity, and Android requires it when starting an activity from a non-activity
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isStock", false);
				intent.putExtra("nid", msg.extra.get("nid"));
				intent.putExtra("from", 1);
				context.startActivity(intent);
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	private void setDebugMode(boolean debug) {
		Logger.setDebugMode(debug);
	}

}
