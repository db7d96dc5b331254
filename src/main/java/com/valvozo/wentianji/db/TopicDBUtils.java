/*
 * Caches strategy lists in a local "strategies.db" database, split by user and by the isStock
 * flag. save tags each strategy with both keys, deletes the existing rows for that pair, then
 * inserts the list. get and clear filter on the same pair, so get returns the last list saved for
 * it.
 */
package com.valvozo.wentianji.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.util.log.Logger;

import java.util.List;

public class TopicDBUtils {
	private static final String DB_NAME = "strategies.db";

	public static boolean save(Context context, String uid, boolean isStock,
			List<Strategy> strategies) throws DbException {
		if (null == context || null == uid || null == strategies
				|| 0 == strategies.size()) {
			return false;
		}
		Logger.e(DB_NAME, "保存的策略个数" + strategies.size());
		// Tagging sets the keys on the caller's own Strategy objects before they are stored.
		for (Strategy stra : strategies) {
			stra.setUid(uid);
			stra.setStock(isStock);
		}
		// clear returns false only for a null context or uid, which the earlier check already
		// rules out, so here it either returns true or throws a DbException that propagates.
		if (clear(context, uid, isStock)) {
			DbUtils db = DbUtils.create(context, DB_NAME);
			// Rows are replaced rather than accumulated, because the matching rows were deleted
			// just before.
			db.saveAll(strategies);

			return true;

		} else {
			return false;
		}
	}

	public static List<Strategy> get(Context context, String uid, boolean isStock)
			throws DbException {
		// Returns null, not an empty list, when context or uid is null.
		if (null == context || null == uid) {
			return null;
		} else {
			DbUtils db = DbUtils.create(context, DB_NAME);
			WhereBuilder builder = WhereBuilder.b("uid", "=", uid).and(
					"isStock", "=", isStock);
			List<Strategy> strategies = db.findAll(Selector.from(
					Strategy.class).where(builder));
			return strategies;
		}
	}

	public static boolean clear(Context context, String uid, boolean isStock)
			throws DbException {
		if (null == context || null == uid) {
			return false;
		} else {
			DbUtils db = DbUtils.create(context, DB_NAME);
			// Same user and flag filter as get, so clear removes exactly the rows get would
			// return.
			WhereBuilder builder = WhereBuilder.b("uid", "=", uid).and(
					"isStock", "=", isStock);
			db.delete(Strategy.class, builder);
			return true;
		}
	}

}
