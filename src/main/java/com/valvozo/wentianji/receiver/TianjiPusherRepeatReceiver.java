/*
 * Treats every broadcast delivered to it the same way: it prints the incoming action and starts
 * TianjiPushService with an explicit intent.
 */
package com.valvozo.wentianji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvozo.wentianji.TianJiPush.TianjiPushService;

public class TianjiPusherRepeatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println("-----------receiver push action:"
                + intent.getAction() + "------------");
        System.out.println(">>>>>>start tianji push service<<<<<<<<");
        // Starting a service that is already running delivers another onStartCommand to it rather
        // than creating a second instance.
        Intent i = new Intent(context, TianjiPushService.class);
        context.startService(i);
	}
	
}
