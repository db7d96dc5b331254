/*
 * Plain data holder for a push message's custom fields: a news id and a strategy value, both
 * Strings.
 */
package com.valvozo.wentianji.bean;

public class UmengPushCustom {

	private String nid;
	private String strategy;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

}
