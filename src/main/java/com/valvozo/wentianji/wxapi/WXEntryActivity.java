/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login through
 * three asynchronous steps. The auth code is exchanged for an access token, the token fetches the
 * WeChat user profile, and both go to the app's login model. Each step starts the next one only
 * from its success callback. Every failure branch ends in loginFailed, and non-auth responses and
 * requests simply finish. On success, the head image URL is saved and a third-party-login event is
 * posted before the screen closes.
 */
package com.valvozo.wentianji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.account.WXAccessToken;
import com.valvozo.wentianji.bean.account.WXUserinfo;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.WXGetTokenTask;
import com.valvozo.wentianji.task.WXGetUserinfoTask;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;

/**
 * 微信回调页面：授权登录的结果(code) → access_token → 用户信息 → 天机登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and reused by onNewIntent, which therefore relies on onCreate having run
	 * first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app ID is read from the manifest meta-data key WX_APP_KEY.
		api = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the latest WeChat delivery when this activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful SendAuth response goes on. A denied or cancelled authorization, or any
		// other response type, closes without a message.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			getAccessToken(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	private void getAccessToken(String code) {
		new WXGetTokenTask() {
			@Override
			public void handleGetAccessTokenResult(boolean isSucceed, WXAccessToken accessToken) {
				if (isSucceed) {
					getUserinfo(accessToken);
				} else {
					loginFailed();
				}
			}
		}.get(code, this);
	}

	/**
	 * The token is final so the nested callback can pass it on to login together with the profile.
	 */
	private void getUserinfo(final WXAccessToken accessToken) {
		new WXGetUserinfoTask() {
			@Override
			public void handleGetUserResult(boolean isSucceed, WXUserinfo wxUserinfo) {
				if (isSucceed) {
					login(wxUserinfo, accessToken);
				} else {
					loginFailed();
				}
			}
		}.get(accessToken);
	}

	private void login(final WXUserinfo wxUserinfo, WXAccessToken accessToken) {
		TianjiModelFactory.getLoginModelProxy(this).loginByWX(getApplicationContext(), wxUserinfo,
				accessToken, new ILoginBiz.LoginCallback() {
					@Override
					public void onSuccess(LoginResult loginResult, int action) {
						// The head URL is written only when it is non-empty, so a blank value
						// never replaces the saved one.
						if (!TextUtils.isEmpty(wxUserinfo.getHeadimgurl())) {
							AccessTokenKeeper.writeHeadUrl(WXEntryActivity.this, wxUserinfo.getHeadimgurl());
						}
						EventBusUtils.postThirdLoginSucceed("weixin");
						finish();
					}

					@Override
					public void onError(String errorMsg, String status, int actionId) {
						loginFailed();
					}
				});
	}

	/**
	 * Shared by all three steps' failure branches: it shows the failure message, then closes the
	 * screen.
	 */
	private void loginFailed() {
		MessageUtils.showSimpleMessage(this, R.string.login_failed);
		finish();
	}
}
