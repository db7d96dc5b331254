/*
 * Reads a page of NewStock rows in the background. query stores the filter, limit and offset in
 * fields and starts the task. getData on the worker builds the query from those fields and stores
 * the rows, and handleDataInUIThread hands the rows and the success flag to handleQueryResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.database.TJDatabaseHelper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;

import java.util.List;

/**
 * 查询本地股票表: stocks whose code or code name starts with the value (all for an empty value),
 * limit rows from offset, read from the stock table that SaveStockService fills.
 */
public abstract class QueryStackTask extends BaseTask {
	private Context context;
	private String value;
	private int limit;
	private int offset;
	private List<NewStock> stocks;

	public QueryStackTask(Context context) {
		this.context = context;
	}

	public void query(String value, int limit, int offset) {
		this.value = value;
		this.limit = limit;
		this.offset = offset;
		execute();
	}

	@Override
	public void getData() {
		// Cleared first so that a failed query reports no rows rather than those of the previous
		// run.
		stocks = null;
		try {
			Selector selector = Selector.from(NewStock.class).limit(limit).offset(offset);
			if (!TextUtils.isEmpty(value)) {
				// For value "60", both columns are matched with LIKE "60%", so a code of "600000"
				// matches.
				selector.where(WhereBuilder.b("stockCode", "like", value + "%").or("codeName", "like", value + "%"));
			}
			stocks = DbUtils.create(context, StockUpdateInfoKeeper.getStockDbName(context), TJDatabaseHelper.DATABASE_VERSION, null).findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success means findAll gave a list; any exception above leaves stocks null.
		getDataSucceed = stocks != null;
	}

	@Override
	public void handleDataInUIThread() {
		handleQueryResult(getDataSucceed, stocks);
	}

	public abstract void handleQueryResult(boolean getDataSucceed, List<NewStock> stocks);
}
