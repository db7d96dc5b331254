// Stand-in for Umeng push's click handler: the app overrides dealWithCustomAction; PushAgent.deliverNotificationClick calls it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
