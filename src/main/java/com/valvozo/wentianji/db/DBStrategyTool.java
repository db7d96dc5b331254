/*
 * Stores the Strategy table in the local xUtils database behind one shared instance. getInstance
 * must be called first, because it creates the DbUtils handle for the given Context in a static
 * field that every instance method uses, so each call replaces the handle for all callers. Writes,
 * and the read in get, lock on that handle, and every method returns quietly when it is null.
 */
package com.valvozo.wentianji.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.util.log.Logger;

import java.util.List;

/** 策略数据库访问操作层(工具类) */
public class DBStrategyTool {

	public static final String TAG = "DBStrategyTool";
	/**
	 * Only getInstance sets this field; it is volatile so that a handle created on one thread is
	 * seen by others.
	 */
	private static volatile DbUtils db = null;

	private static DBStrategyTool tool = new DBStrategyTool();

	private DBStrategyTool() {
	}

	public static DBStrategyTool getInstance(Context context) {
		db = DbUtils.create(context);
		return tool;
	}

	public void save(List<Strategy> strategies) {
		if (strategies == null || db == null) {
			return;
		}

		try {
			// The table is cleared whenever findAll returns a list, even an empty one. The new
			// list is then written in a separate locked block after a 1.5 second wait, so save
			// replaces the whole table rather than merging into it.
			List<Strategy> oldStrategies = db.findAll(Strategy.class);
			if (oldStrategies != null) {
				synchronized (db) {
					db.deleteAll(Strategy.class);
				}
			}
			synchronized (db) {
				try {
					// 先等待1.5秒再存入
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				db.saveAll(strategies);
			}
			Logger.d(TAG, "===== 存储的策略个数 ==>>" + strategies.size());
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG, "=====数据库异常 save =====");
			// A DbException from any step above drops the table and saves the list again; a second
			// failure is only printed.
			try {
				db.dropTable(Strategy.class);
				db.saveAll(strategies);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}

	}

	public void delete(String strategyId) {
		if (strategyId == null || db == null) {
			return;
		}

		Strategy strategy = null;
		try {
			strategy = db.findFirst(Selector.from(Strategy.class).where(
					"strategyId", "=", strategyId));
			if (strategy != null) {
				synchronized (db) {
					db.delete(strategy);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG, "===== 数据库异常 delete =====");
		}
	}

	public void update(Strategy strategy) {
		if (strategy == null || db == null) {
			return;
		}

		String strategyId = strategy.getStrategyId();
		Strategy oldStrategy = null;
		try {
			oldStrategy = db.findFirst(Selector.from(Strategy.class).where(
					"strategyId", "=", strategyId));
			synchronized (db) {
				if (oldStrategy != null) {
					// For an existing row only strategyCount and lastNewsTime are written, and the
					// other fields of the passed Strategy stay as stored.
					db.update(strategy, "strategyCount", "lastNewsTime");
				} else {
					db.save(strategy); // 如果数据库没有，则存入
				}
			}
			Logger.d(TAG, "===== 更新后的时间 ==>>" + strategy.getLastNewsTime());
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG, "===== 数据库异常 update =====");
		}

	}

	public List<Strategy> get() {
		if (db == null) {
			return null;
		}

		List<Strategy> strategies = null;

		try {
			synchronized (db) {
				strategies = db.findAll(Strategy.class);
			}
			if (strategies == null) {
				Logger.d(TAG, "===== 本地没有策略数据 =====");
			} else {
				Logger.d(TAG, "===== 本地存储的策略个数 ==>>" + strategies.size());
			}
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG, "===== 数据库异常 get=====");
		}
		return strategies;
	}

}
