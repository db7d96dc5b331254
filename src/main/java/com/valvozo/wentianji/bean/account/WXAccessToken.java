/*
 * Holds the two values read from the WeChat authorization reply. The field names match the reply's
 * snake_case keys.
 */
package com.valvozo.wentianji.bean.account;

/**
 * 微信授权返回的AccessToken(access_token、openid)
 */
public class WXAccessToken {

	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

}
