/*
 * Receives WeChat's return after a payment request. It lets an IWXAPI built with the manifest app
 * key parse the launching intent and, for pay responses only, posts the outcome on the default
 * EventBus before closing.
 */
package com.valvozo.wentianji.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.util.AppUtils;

import org.simple.eventbus.EventBus;

/**
 * 微信支付结果页：WeChat starts it after a PayReq; the result goes to PayActivity as the
 * "wxPayResult" event (true when paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
		// handleIntent returns false when the intent carries no WeChat message; no callback will
		// follow, so the screen closes here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Posts true only for ERR_OK, so a cancelled payment and a failed one both post false.
			EventBus.getDefault().post(resp.errCode == BaseResp.ErrCode.ERR_OK, "wxPayResult");
		}
		// Closes after every response, whether or not it was a payment.
		finish();
	}
}
