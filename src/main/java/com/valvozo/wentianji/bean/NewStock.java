package com.valvozo.wentianji.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.valvozo.wentianji.database.TianjiStore;

/**
 * 本地股票表的一行: a row of the stock table that SaveStockService fills (LocalDataManager): code,
 * code name and name (column stockName); strategyId and added mark a stock already followed.
 */
@Table(name = TianjiStore.Stock.TABLE_NAME)
public class NewStock {
	private int id;
	private String stockCode;
	private String codeName;
	private String stockName;
	private String strategyId;
	private boolean added;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getName() {
		return stockName;
	}

	public void setName(String name) {
		this.stockName = name;
	}

	public String getStrategyId() {
		return strategyId;
	}

	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}
}
