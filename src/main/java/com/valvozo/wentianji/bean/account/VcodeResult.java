/*
 * Adds a single vToken string to BaseResult, read and written through getVtoken and setVtoken.
 */
package com.valvozo.wentianji.bean.account;

import com.valvozo.wentianji.bean.BaseResult;

public class VcodeResult extends BaseResult {

	private String vToken;

	public String getVtoken() {
		return vToken;
	}

	public void setVtoken(String vToken) {
		this.vToken = vToken;
	}

}
