/*
 * Starts WeChat sign-in by sending an authorization request through the WeChat SDK, using the
 * WX_APP_KEY application meta-data as the app id.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WechatLoginTool {
	
	private static final String WECHAT_LOGIN_STATE = "weixinLoginStateTianji";
	
	private Context context;
	private OnWechatNotInstallListener mListener;
	
	public WechatLoginTool(Context context) {
		this.context = context;
	}
	
	
	/**
	 * When WeChat is not installed, the user sees a message, the optional listener is told, and no
	 * request is sent. Otherwise the request asks for the snsapi_userinfo scope with a fixed state
	 * value, which WeChat returns with its response.
	 */
	public void loginByWechat() {
		IWXAPI api = WXAPIFactory.createWXAPI(context, AppUtils.getApplicationMetaData(context, "WX_APP_KEY"));
		if(!api.isWXAppInstalled()) {
			MessageUtils.showSimpleMessage(context, R.string.wechat_not_install);
			if(mListener != null) mListener.wechatNotInstall();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WECHAT_LOGIN_STATE;
		api.sendReq(req);
	}

	public void setWechatNotInstallListener(OnWechatNotInstallListener listener) {
		mListener = listener;
	}
	
	public interface OnWechatNotInstallListener {
		public void wechatNotInstall();
	}
	
}
