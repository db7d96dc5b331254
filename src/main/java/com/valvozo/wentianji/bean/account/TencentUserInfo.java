/*
 * Plain holder of four public strings, nickName, headerUrl, token and uid, each starting as an
 * empty string rather than null.
 */
package com.valvozo.wentianji.bean.account;

public class TencentUserInfo {

	public String nickName = "";
	public String headerUrl = "";
	public String token = "";
	public String uid = "";

}
