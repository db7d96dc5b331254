package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.List;

/*
 * 股票模块业务逻辑操作的接口
 */
public interface IStockBiz {
	/**
	 * Type 2 with no noTokenStatus, unlike most calls here. stockAddress is the list's URL.
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 8,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler getStockList(Context context, String stockAddress, StockCallback callback);
	
	/**
	 * 保存股票数据
	 * @param stock
	 */
	public void saveStock(Stock stock);
	
	/**
	 * 保存股票数据
	 * @param strategies
	 */
	public void saveStock(List<Stock> strategies);
	
	/**
	 * 清除数据库中的股票列表数据项的个数
	 */
	public void clearStock();
	
	public interface StockCallback extends BaseModel.ErrorCallback{
		/**
		 * code is passed beside the stock list, and action identifies the request that answered.
		 */
		void onSuccess(List<Stock> stocks, String code, int action);
	}
}
