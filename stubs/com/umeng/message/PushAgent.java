// Stand-in for Umeng push: keeps its settings and sends nothing. The first enable() makes a registration id
// on this device (a random UUID kept in SharedPreferences "umeng_push_stub", read by
// UmengRegistrar.getRegistrationId; disable() keeps it). No notification ever arrives from outside;
// deliverNotificationClick(UMessage) plays the SDK delivering a notification click: it calls the
// registered UmengNotificationClickHandler's dealWithCustomAction(application context, msg) on the
// calling thread (call it on the main thread) and returns false when no handler was registered.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

	static final String KEY_ID = "registration_id";

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private boolean debugMode;
	private int displayNotificationNumber;
	private UmengNotificationClickHandler clickHandler;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
	}

	public void enable() {
		enabled = true;
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_ID, "").length() == 0) {
			sp.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setDisplayNotificationNumber(int number) {
		displayNotificationNumber = number;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/** Plays a click on a pushed notification carrying msg (see the top comment). */
	public boolean deliverNotificationClick(UMessage msg) {
		if (clickHandler == null) {
			return false;
		}
		clickHandler.dealWithCustomAction(context, msg);
		return true;
	}
}
