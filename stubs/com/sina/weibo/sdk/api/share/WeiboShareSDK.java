// Stand-in for the Weibo SDK's share entry: this device plays the Weibo app, nothing leaves it.
// sendRequest records the request (sentRequests()) and keeps it pending; the next handleWeiboResponse
// (the app calls it from onNewIntent) answers the oldest pending one with errCode 0 and returns true,
// or returns false when none is pending. isWeiboAppInstalled() answers true.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

	private static final List<BaseRequest> sent = new ArrayList<BaseRequest>();
	private static final List<BaseRequest> pending = new ArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				synchronized (WeiboShareSDK.class) {
					sent.add(request);
					pending.add(request);
				}
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				BaseRequest request;
				synchronized (WeiboShareSDK.class) {
					if (pending.isEmpty()) {
						return false;
					}
					request = pending.remove(0);
				}
				BaseResponse response = new BaseResponse();
				response.errCode = 0;
				response.transaction = request.transaction;
				handler.onResponse(response);
				return true;
			}
		};
	}

	/** Share requests sent so far, oldest first (a copy). */
	public static synchronized List<BaseRequest> sentRequests() {
		return new ArrayList<BaseRequest>(sent);
	}
}
