/*
 * Holds a user's nickname, avatar address, token and uid in public fields, each starting as an
 * empty string, not null.
 */
package com.valvozo.wentianji.bean;

public class TencentUserInfo {
	public String nickName = "";
	public String headerUrl = "";
	public String token = "";
	public String uid = "";
}
