/*
 * Wraps one Ad value under the android property, with plain accessors.
 */
package com.valvozo.wentianji.bean.ad;

public class AdBean {

	private Ad android;

	public Ad getAndroid() {
		return android;
	}

	public void setAndroid(Ad android) {
		this.android = android;
	}

}
