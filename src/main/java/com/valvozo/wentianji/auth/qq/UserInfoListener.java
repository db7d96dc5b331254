/*
 * Adapts the Tencent SDK's three-callback IUiListener for profile requests to one abstract
 * handleAuthResult that takes a result code. Only completion passes a response, cast to
 * JSONObject, with AUTH_OK. Cancel gives AUTH_CANCEL and an error gives AUTH_FAIL, both with a
 * null response.
 */
package com.valvozo.wentianji.auth.qq;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.valvozo.wentianji.util.log.Logger;

import org.json.JSONObject;

public abstract class UserInfoListener implements IUiListener {
	
	public static final int AUTH_OK = 0;
	public static final int AUTH_CANCEL = 1;
	public static final int AUTH_FAIL = 2;

	public static final String TAG = "TencentLoginTool";
	
	Context context;
	
	public UserInfoListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onError(UiError e) {
		Logger.e(TAG, ">>>>>userinfo errorDetail:" + e.errorDetail);
		handleAuthResult(AUTH_FAIL, null);
	}

	@Override
	public void onComplete(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		 Logger.i(TAG, ">>>>>>userinfo response:" + jsonResponse.toString());
		 handleAuthResult(AUTH_OK, jsonResponse);
	}

	@Override
	public void onCancel() {
		Logger.e(TAG, ">>>>>userinfo cancel<<<<<<");
		handleAuthResult(AUTH_CANCEL, null);
	}

	
	
	public abstract void handleAuthResult(int result, JSONObject response);
}
