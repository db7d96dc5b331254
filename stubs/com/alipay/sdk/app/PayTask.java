// Stand-in for the Alipay SDK's pay task: nothing leaves the device and every payment answers unpaid,
// "resultStatus={6001};memo={...};result={}" (6001: the user cancelled; 9000 would be paid). The answer
// sits in a private static non-final field that the app never changes (only a test may, by reflection).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
