/*
 * Exchanges an authorization code for a WXAccessToken. get builds the request URL from the code
 * and from the key and secret read from application meta-data, then starts BaseTask. getData
 * downloads the response on a pool thread, and the parsed token reaches the subclass on the main
 * thread.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.account.WXAccessToken;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;

public abstract class WXGetTokenTask extends BaseTask {

	private String tokenStr;
	private String url;

	public void get(String code, Context context) {
		url = TianjiURLCreator.getWXTokenUrl(code, AppUtils
				.getApplicationMetaData(context, "WX_APP_KEY"),
				AppUtils.getApplicationMetaData(context,
						"WX_APP_SECRET"));
		super.execute();
	}

	@Override
	public void getData() {
		tokenStr = TianjiHttpClient.getNotDecompress(url);
		getDataSucceed = true;
	}

	@Override
	public void handleDataInUIThread() {
		// Success means a response arrived and deserialized to a non-null WXAccessToken; a null
		// response reports failure without parsing.
		boolean isSucceed = false;
		if (tokenStr == null) {
			handleGetAccessTokenResult(false, null);
		} else {
			WXAccessToken wxAccessToken = JsonManager.getInstance()
					.deserialize(tokenStr, WXAccessToken.class);
			if (wxAccessToken != null) {
				isSucceed = true;
			}
			handleGetAccessTokenResult(isSucceed, wxAccessToken);
		}
	}

	abstract public void handleGetAccessTokenResult(boolean isSucceed,
			WXAccessToken accessToken);

}
