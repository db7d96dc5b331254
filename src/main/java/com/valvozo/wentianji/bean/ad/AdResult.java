/*
 * A BaseResult whose result payload is a single AdBean, with plain accessors.
 */
package com.valvozo.wentianji.bean.ad;

import com.valvozo.wentianji.bean.BaseResult;

public class AdResult extends BaseResult {

	private AdBean result;

	public AdBean getResult() {
		return result;
	}

	public void setResult(AdBean result) {
		this.result = result;
	}
}
