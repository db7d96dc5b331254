/*
 * Caches news lists in a local "news.db" database, with one slice per user, strategy and media
 * type. save tags each item with those three keys, deletes the matching rows, then writes the
 * items. get and clear filter on the same three keys, so get returns what the last save for those
 * keys stored.
 */
package com.valvozo.wentianji.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.wentianji.bean.news.News;

import java.util.List;

public class NewsDBUtils {
	private static final String DB_NAME = "news.db";

	public static boolean save(Context context, String uid, String strategyId,
			String mediaType, List<News> newses) throws DbException {

		if (null == context || null == uid || null == mediaType || null == newses
				|| 0 == newses.size()) {
			return false;
		}

		// At most the first 10 items are stored. For example, a list of 25 stores indices 0 to 9,
		// and items 10 to 24 are neither tagged nor saved.
		List<News> news4Save = newses;
		if (newses.size() > 10) {
			news4Save = newses.subList(0, 10);
		}
		for(News news : news4Save) {
			news.setUid(uid);
			news.setMediaType(mediaType);
			news.setStrategyId(strategyId);
		}

		// Existing rows for the same keys are deleted first, so the slice is replaced rather than
		// appended to. A DbException from either step propagates to the caller.
		if (clear(context, uid, strategyId, mediaType)) {
			DbUtils db = DbUtils.create(context, DB_NAME);
			db.saveOrUpdateAll(news4Save);
			return true;
		} else {
			return false;
		}
	}

	public static List<News> get(Context context, String uid, String strategyId,
			String mediaType) throws DbException {
		// Returns null, not an empty list, when context or uid is null.
		if (null == context || null == uid) {
			return null;
		} else {
			DbUtils db = DbUtils.create(context, DB_NAME);

			WhereBuilder builder = WhereBuilder.b("uid", "=", uid)
					.and("strategyId", "=", strategyId)
					.and("mediaType", "=", mediaType);
			List<News> newses = db.findAll(Selector.from(News.class).where(builder));

			return newses;
		}
	}

	public static boolean clear(Context context, String uid, String strategyId,
			String mediaType) throws DbException {
		if (null == context || null == uid) {
			return false;
		} else {
			DbUtils db = DbUtils.create(context, DB_NAME);

			WhereBuilder builder = WhereBuilder.b("uid", "=", uid)
					.and("strategyId", "=", strategyId)
					.and("mediaType", "=", mediaType);
			db.delete(News.class, builder);
			return true;
		}
	}

}
