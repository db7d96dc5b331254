// Stand-in for the WeChat SDK's factory and API: this device plays the WeChat app, nothing leaves it.
// sendReq starts the app's result Activity (named by the SDK's convention) with extras that handleIntent
// turns back into a response for IWXAPIEventHandler.onResp:
//  - SendAuth.Req -> <package>.wxapi.WXEntryActivity, SendAuth.Resp errCode 0, the request's state and a
//    one-time code "<this device's WeChat account id>_<random>" (the id is a UUID kept in
//    SharedPreferences "wechat_stub");
//  - PayReq -> <package>.wxapi.WXPayEntryActivity, PayResp with errCode payAnswer (-2, cancelled: unpaid;
//    the app never changes it, only a test may, by reflection);
//  - SendMessageToWX.Req -> recorded (sentMessages()) and answered errCode 0 via WXEntryActivity.
// isWXAppInstalled() answers true.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {

	private static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	private static final String EXTRA_TYPE = "wxapi_stub_type";
	private static final String EXTRA_ERR = "wxapi_stub_errcode";
	private static final String EXTRA_CODE = "wxapi_stub_code";
	private static final String EXTRA_STATE = "wxapi_stub_state";
	private static final String EXTRA_TRANSACTION = "wxapi_stub_transaction";
	private static final String EXTRA_PREPAY = "wxapi_stub_prepayid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	/** Share requests sent so far, oldest first (a copy). */
	public static synchronized List<SendMessageToWX.Req> sentMessages() {
		return new ArrayList<SendMessageToWX.Req>(sent);
	}

	private static final class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			String entry = "WXEntryActivity";
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				String account = context.getSharedPreferences("wechat_stub", Context.MODE_PRIVATE)
						.getString("account", null);
				if (account == null) {
					account = UUID.randomUUID().toString().replace("-", "");
					context.getSharedPreferences("wechat_stub", Context.MODE_PRIVATE).edit()
							.putString("account", account).commit();
				}
				intent.putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_CODE, account + "_" + UUID.randomUUID().toString().substring(0, 8));
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			} else if (req instanceof PayReq) {
				entry = "WXPayEntryActivity";
				intent.putExtra(EXTRA_ERR, payAnswer);
				intent.putExtra(EXTRA_PREPAY, ((PayReq) req).prepayId);
			} else if (req instanceof SendMessageToWX.Req) {
				synchronized (WXAPIFactory.class) {
					sent.add((SendMessageToWX.Req) req);
				}
				intent.putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
			} else {
				return false;
			}
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp r = new SendAuth.Resp();
				r.code = intent.getStringExtra(EXTRA_CODE);
				r.state = intent.getStringExtra(EXTRA_STATE);
				resp = r;
			} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				PayResp r = new PayResp();
				r.prepayId = intent.getStringExtra(EXTRA_PREPAY);
				resp = r;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
