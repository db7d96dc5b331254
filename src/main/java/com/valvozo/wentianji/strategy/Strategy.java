/*
 * Data holder for one strategy: its id, name, unread count, time of newest item, and
 * recommended-strategy id. @Id marks strategyId as the key xUtils uses when storing it in its
 * database. The count and time are kept as strings and parsed by their readers.
 */
package com.valvozo.wentianji.strategy;

import com.lidroid.xutils.db.annotation.Id;

/************************************************************************
* @description:   策略
***********************************************************************/
public class Strategy {
	@Id
	private String strategyId;//策略Id
	private String strategyName;//策略名称
	private String strategyCount;//未读个数
	private String lastNewsTime;//时间（策略对应的最新数据的时间）
	
	private String stggreId;//推荐策略ID
	
	public String getStggreId() {
		// Gives back "" instead of null, so callers such as StrategyAdapter can call equals("2")
		// without a null check.
		return stggreId==null?"":stggreId;
	}
	public void setStggreId(String stggreId) {
		this.stggreId = stggreId;
	}
	public String getStrategyId() {
		return strategyId;
	}
	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}
	public String getStrategyName() {
		return strategyName;
	}
	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}
	public String getStrategyCount() {
		return strategyCount;
	}
	public void setStrategyCount(String strategyCount) {
		this.strategyCount = strategyCount;
	}
	public String getLastNewsTime() {
		return lastNewsTime;
	}
	public void setLastNewsTime(String lastNewsTime) {
		this.lastNewsTime = lastNewsTime;
	}
	
	
}
