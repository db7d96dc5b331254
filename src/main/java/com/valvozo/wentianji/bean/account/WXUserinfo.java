/*
 * Holds three fields of a WeChat user profile, named after the profile reply's lowercase keys. It
 * has no logic beyond getters and setters.
 */
package com.valvozo.wentianji.bean.account;

/**
 * 微信用户信息(nickname、unionid、headimgurl)
 */
public class WXUserinfo {

	private String nickname;
	private String unionid;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

}
