/*
 * Server response that carries the strategy id created when a keyword is added.
 */
package com.valvozo.wentianji.bean;

/**
 * 添加关键词的服务器返回对象
 * 
 */
public class AddKeywordResult extends BaseResult {
	private String strategyId;

	public String getStrategyId() {
		return strategyId;
	}

	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}
}
