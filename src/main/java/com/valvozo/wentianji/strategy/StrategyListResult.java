/*
 * Holds the parsed server reply for the strategy list, adding the list to the status and message
 * inherited from BasicResult.
 */
package com.valvozo.wentianji.strategy;

import com.valvozo.wentianji.http.BasicResult;

import java.util.LinkedList;

/**
 * 获取策略列表数据的bean
 */
public class StrategyListResult extends BasicResult {
	
	/** 策略列表 */
	private LinkedList<Strategy> strategyList;
	
	/** 策略列表 */
	public LinkedList<Strategy> getStrategyList() {
		return strategyList;
	}

	/** 策略列表 */
	public void setStrategyList(LinkedList<Strategy> strategies) {
		this.strategyList = strategies;
	}

}
