/*
 * Handles the tourist-login broadcast action by running a tourist login through the login model
 * proxy. On success it posts a login-succeeded event tagged "tianji" through EventBusUtils. Any
 * other action is ignored.
 */
package com.valvozo.wentianji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.util.EventBusUtils;

@Deprecated
public class TianjiLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 游客登录 广播的
		if ("com.valvozo.wentianji.intent.action_tourist_login".equals(action)) {
			TianjiModelFactory.getLoginModelProxy(context).touristLogin(
					context, new ILoginBiz.LoginCallback() {

						@Override
						public void onSuccess(LoginResult result, int actionId) {
							EventBusUtils.postTianjiLoginSucceed("tianji");
						}

						// Errors are ignored, so no event is posted when the login fails.
						@Override
						public void onError(String msg, String code, int actionId) {
						}

					});
		}
	}

}
