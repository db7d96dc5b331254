/*
 * Searches stocks page by page and adds a chosen one as a keyword, reporting to
 * AddKeyStockActivity when that is the context. query resets paging and remembers the search text.
 * queryMore reuses that text for the next page, so query must run first. Each query builds its own
 * QueryStackTask, while the single AddKeyTask is shared by every addKey call.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.AddKeyStockActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.task.AddKeyTask;
import com.valvozo.wentianji.task.QueryStackTask;

import java.util.List;

public class AddKeyStockModel {

	private static final int PAGE_SIZE = 20;
	
	private Context context;
	private AddKeyTask addKeyTask;
	
	/**
	 * Zero-based page counter, reset by query and raised by queryMore.
	 */
	private int pageNum;
	/**
	 * Search text from the latest query, reused by queryMore; it is null before the first query.
	 */
	private String value;
	
	public AddKeyStockModel(Context context) {
		this.context = context;
		addKeyTask = new AddKeyTask(context) {
			@Override
			public void handleAddResult(boolean getDataSucceed, BaseResult result, String keyword) {
                AddKeyStockModel.this.handleAddResult(getDataSucceed, result, keyword);
			}
        };
	}
	
	public void query(String value) {
		pageNum = 0;
		this.value = value;
		QueryStackTask queryTask = new QueryStackTask(context) {
			@Override
            public void handleQueryResult(boolean getDataSucceed, List<NewStock> stockList) {
                AddKeyStockModel.this.handleQueryResult(getDataSucceed, stockList);
            }
        };
		// With pageNum reset to 0, the value passed after PAGE_SIZE is 0 * 20 = 0.
		queryTask.query(value, PAGE_SIZE, pageNum * PAGE_SIZE);
	}
	
	public void queryMore() {
		// Example: after query, the first queryMore passes 1 * 20 = 20 and the second passes 40.
		pageNum++;
		QueryStackTask queryTask = new QueryStackTask(context) {
			@Override
            public void handleQueryResult(boolean getDataSucceed, List<NewStock> stockList) {
                AddKeyStockModel.this.handleQueryResult(getDataSucceed, stockList);
            }
        };
		queryTask.query(value, PAGE_SIZE, pageNum * PAGE_SIZE);
	}
	
	public void addKey(String keyword) {
		// True here, unlike AddKeyNewsModel, which passes false.
		addKeyTask.add(keyword, true);
	}
	
	private void handleQueryResult(boolean getDataSucceed, List<NewStock> stockList) {
		if (context instanceof AddKeyStockActivity)
		((AddKeyStockActivity)context).handleQueryResult(getDataSucceed, stockList);
	}
	
	private void handleAddResult(boolean getDataSucceed, BaseResult result, String keyword) {
		if (context instanceof AddKeyStockActivity)
		((AddKeyStockActivity)context).handleAddResult(getDataSucceed, result, keyword);
	}
}
