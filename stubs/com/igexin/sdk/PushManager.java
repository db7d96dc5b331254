// Stand-in for Getui push: initialize() makes a client id on this device (a random UUID kept in
// SharedPreferences "getui_push_stub"); getClientid() returns it (null before the first initialize). Sends nothing.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private boolean running;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui_push_stub", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		running = true;
		SharedPreferences sp = prefs(context);
		if (sp.getString("clientid", null) == null) {
			sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}

	public void stopService(Context context) {
		running = false;
	}
}
