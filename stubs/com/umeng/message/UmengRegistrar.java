// Stand-in for Umeng push's registrar: the registration id is made on this device by PushAgent.enable().
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	/** The id made by the first PushAgent.enable() on this device, "" before that. */
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_ID, "");
	}
}
