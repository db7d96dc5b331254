/*
 * Opens an SMS compose screen with content prefilled in the sms_body extra; the empty smsto:
 * address leaves the recipient to the user.
 */
package com.valvozo.wentianji.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MessageShareTool {

	/**
	 * 打开短信编辑界面，正文为 content
	 */
	public static void send(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}
}
