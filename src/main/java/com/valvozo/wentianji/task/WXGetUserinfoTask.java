/*
 * Fetches user info with the access token and openid from a WXAccessToken. get builds the URL and
 * starts BaseTask, and getData downloads the raw string on a pool thread. handleDataInUIThread
 * parses it into a WXUserinfo and passes it to the subclass's handleGetUserResult on the main
 * thread.
 */
package com.valvozo.wentianji.task;

import com.valvozo.wentianji.bean.account.WXAccessToken;
import com.valvozo.wentianji.bean.account.WXUserinfo;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

public abstract class WXGetUserinfoTask extends BaseTask {

	private String userinfoStr;
	private String url;

	public void get(WXAccessToken token) {
		url = TianjiURLCreator.getWXUserInfoUrl(token.getAccess_token(),
				token.getOpenid());
		super.execute();

	}

	@Override
	public void getData() {
		userinfoStr = TianjiHttpClient.getNotDecompress(url);
		getDataSucceed = true;
	}

	@Override
	public void handleDataInUIThread() {
		boolean isSucceed = false;
		// A null download reports failure without parsing; otherwise success depends only on
		// deserialization giving a non-null object.
		if (userinfoStr == null) {
			handleGetUserResult(false, null);
		} else {
			WXUserinfo wxUserinfo = JsonManager.getInstance().deserialize(
					userinfoStr, WXUserinfo.class);
			Logger.i("BaseModel", userinfoStr);
			if (wxUserinfo != null) {
				isSucceed = true;
			}
			handleGetUserResult(isSucceed, wxUserinfo);
		}

	}

	abstract public void handleGetUserResult(boolean isSucceed,
			WXUserinfo wxUserinfo);

}
