/*
 * Handles JPush broadcasts by reading and logging the intent's extras and then acting on them. A
 * non-empty registration id is posted to the server on a background thread. A non-empty custom
 * message is parsed into ExtraMsg and handed to the top observer on ActivityStack. An
 * opened-notification action reports the open to JPush and brings the user into the app. These
 * checks all run on the same intent, so one broadcast can trigger several of them.
 */
package com.valvozo.wentianji.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.StartActivity;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.util.AppManager;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.widget.Observer;

import java.util.HashMap;
import java.util.Map;

public class JPushReceiver extends BroadcastReceiver {
	public static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 获取registrationId
		String registrationId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		Log.d(TAG, "=====registrationId==>>" + registrationId);
		// Null and empty ids are both skipped, so only broadcasts carrying a registration id cause
		// an upload.
		if (registrationId != null && !registrationId.equals("")) {
			sendRegistrationId(context,registrationId);
		}
		//获取通知标题
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, "=====title==>>" + title);
		//获取message内容
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "=====message==>>" + message);
		//获取自定义的附加消息（json格式）
		String extraMessage = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		Log.d(TAG, "=====extraMessage==>>" + extraMessage);
		// The custom message must be JSON matching ExtraMsg; a missing or empty one never reaches
		// any observer.
		if (extraMessage != null && !extraMessage.equals("")) {
			showExtraMsg(extraMessage);
		}
		//获取附加字段
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "=====extras==>>" + extras);
		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		Log.d(TAG, "=====type==>>" + type);
		String file = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
		Log.d(TAG, "=====file==>>" + file);
		//获取消息序列号
		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		Log.d(TAG, "=====msgId==>>" + msgId);
		// Only the notification-opened action reports the open and navigates; other actions stop
		// after logging.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			getInApp(context);
		}
	}
	
	private void showExtraMsg(String extraMessage) {
		ActivityStack stack = ActivityStack.getInstance();
		Observer ob = stack.getTopObserver();
		// Parsing happens only when an observer is on top of the stack; with no observer the
		// message is dropped unparsed.
		if (ob != null) {
			ExtraMsg result = FastJsonTools.getResult(extraMessage, ExtraMsg.class);
			ob.update(Observer.ACTION_JPUSH, result);
		}
	}

	/**
	 * 发送RegistrationId至服务器
	 * @param context
	 * @param registrationId
	 */
	private void sendRegistrationId(Context context,String registrationId) {
		// The id is sent as devicetoken with source fixed to "2"; if URLManager is unavailable
		// nothing is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("devicetoken", registrationId);
		params.put("source", "2");
		URLManager urlManager = URLManager.getInstance(context);
		if (urlManager != null) {
			String url = urlManager.sendDeviceTokenURL();
			doSendRegId(url, params);
		}
	}
	
	/**
	 * 向服务器发送RegistrationId
	 */
	private void doSendRegId(final String url, final Map<String, String> params) {
		// The POST runs on a new thread because onReceive runs on the main thread; the outcome is
		// only logged, with a null body or a failed parse logged as errors.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String resultStr = HTTPUtils.post(url, params);
				if (resultStr == null) {
					Logger.e(TAG, "===== 服务器返回数据为空 =====");
				} else {
					BaseResult bResult = FastJsonTools.getResult(resultStr, BaseResult.class);
					if (bResult == null) {
						Logger.e(TAG, "===== Json解析失败 =====");
					} else {
						Logger.d(TAG, "===== 上传JPush RegistrationId ==>>" + bResult.getMessage());
					}
				}
			}
		});
		t.start();
	}
	
	private void getInApp(Context context) {
		// With a current activity, MainActivity is started from it with CLEAR_TOP, closing
		// anything above an existing MainActivity. With none, StartActivity is started from the
		// receiver's context, which needs NEW_TASK because that context is not an activity.
		Activity top = AppManager.getAppManager().currentActivity();
		if (top != null) {
			Intent intent = new Intent(top,MainActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			top.startActivity(intent);
		} else {
			Intent intent = new android.content.Intent(context,
			StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
