/*
 * Builds the SQLite statements that create and drop the app's four tables by reflecting over
 * nested column classes. Each table class gives a TABLE_NAME and a Columns class whose public
 * static String constants are its column names. getCreateTableStr instantiates that Columns class,
 * reads every public field, including ID inherited from BaseColumns, and turns each into a column
 * definition. getAllCreateTablesStr and getAllDropTablesStr list the tables in the same order, so
 * a new table has to go into both arrays and their sizes.
 */
package com.valvozo.wentianji.database;

import java.lang.reflect.Field;

public class TianjiStore {
	/**
	 * Returns one CREATE statement per table, in the order news, strategy, stock, histroy_news. An
	 * entry is null when getCreateTableStr failed for that table.
	 */
	public static final String[] getAllCreateTablesStr() {
		String[] tables_str = new String[4];
		tables_str[0] = getCreateTableStr(News.TABLE_NAME, News.NewsColumns.class);
		tables_str[1] = getCreateTableStr(Strategy.TABLE_NAME,
				Strategy.StrategyColumns.class);
		tables_str[2] = getCreateTableStr(Stock.TABLE_NAME, Stock.StockColumns.class);
		tables_str[3] = getCreateTableStr(HistroyNews.TABLE_NAME,
				HistroyNews.HistroyNewsColumns.class);
		return tables_str;
	}

	public static final String[] getAllDropTablesStr() {
		String[] tables_str = new String[4];
		tables_str[0] = getDropTableStr(News.TABLE_NAME);
		tables_str[1] = getDropTableStr(Strategy.TABLE_NAME);
		tables_str[2] = getDropTableStr(Stock.TABLE_NAME);
		tables_str[3] = getDropTableStr(HistroyNews.TABLE_NAME);
		return tables_str;
	}

	/**
	 * Produces for example "DROP TABLE IF EXISTS news"; IF EXISTS keeps the statement from failing
	 * when the table was never created.
	 */
	public static final String getDropTableStr(String tablename) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(tablename);

		return sb.toString();
	}

	/**
	 * Writes one column per public field of obj_class, separated by commas, and closes with ");".
	 * Returns null if the class can't be instantiated or a field can't be read. Column order
	 * follows Class.getFields, which the Java platform does not promise to match declaration
	 * order.
	 */
	public static final <T> String getCreateTableStr(String tablename,
			Class<T> obj_class) {
		String ret = null;
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tablename);
		sb.append("(");

		Field[] fields = obj_class.getFields();
		Object obj = null;
		try {
			// The instance exists only to pass to Field.get, which ignores it for the static
			// constants used here. The class still needs an accessible no-arg constructor, or null
			// is returned.
			obj = obj_class.newInstance();
		} catch (InstantiationException e) {
			return ret;
		} catch (IllegalAccessException e) {
			return ret;
		}

		for (int i = 0; i < fields.length; i++) {
			try {
				Field f = fields[i];
				// the field named ID becomes the primary key column
				if ("ID".equals(f.getName())) {
					Object ovalue = f.get(obj);
					if (ovalue == null)
						continue;

					// With BaseColumns.ID = "_id" this appends "_id INTEGER PRIMARY KEY
					// AUTOINCREMENT".
					sb.append(ovalue.toString())
							.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

				} else {
					Object ovalue = f.get(obj);
					if (ovalue == null)
						continue;
					String fvalue = ovalue.toString();
					// A value may carry its own type after a space, so "count INTEGER" gives name
					// and type and only the first two words are used. A value with no space, such
					// as "title", becomes "title TEXT", which is the case for every column
					// constant shown here.
					String[] value_type = fvalue.split(" ");
					if (value_type != null && value_type.length != 1) {
						sb.append(value_type[0]).append(" " + value_type[1]);
					} else {
						sb.append(fvalue).append(" TEXT");
					}
				}
				if (i < fields.length - 1) {
					sb.append(",");
				}
			} catch (IllegalAccessException e) {
				return null;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		sb.append(");");

		ret = sb.toString();

		return ret;
	}

	/**
	 * 表中的公共字段
	 */
	static public interface BaseColumns {
		/**
		 * Every Columns class inherits this, so getFields on any of them also returns ID and every
		 * table gets the _id primary key.
		 */
		public static final String ID = "_id";
	}

	/**
	 * 新闻表
	 */
	static public final class News {
		/**
		 * Each constant's value is a column name of the news table; the Java field name only
		 * matters for picking out ID.
		 */
		static public final class NewsColumns implements BaseColumns {
			public static final String NEW_ID = "id";
			public static final String GENRE = "genre"; // 栏目代码
			public static final String STRATEGY_ID = "strategyId"; // strategyId
			public static final String TITLE = "title"; // 标题
			public static final String DETAIL_URL = "detailUrl"; // html
			public static final String SHARE_URL = "shareUrl";
			public static final String DATE = "date"; // 新闻时间
			public static final String IMAGE_URL = "imageUrls"; // 图片地址
			public static final String LOCAL_IMAGE_PATH = "ImageUriStr"; // 本地path
			public static final String COLLECTED = "collected"; // 是否收藏
			public static final String CON = "con";
			public static final String UID = "uid"; // uid
			public static final String PRECISION = "precision"; // 精度
			public static final String REPORT_COUNT = "reportCount"; // 上报次数
			public static final String SOURCE_URL = "sourceURL";
			public static final String DOWNLOAD = "download";
			public static final String SKIM = "skim";
			public static final String PRO = "pro";
			public static final String SOURCE = "source";
			public static final String SUMMARY = "summary";
			public static final String KEYWORD = "keyword";
			public static final String MEDIA_TYPE = "mediaType";
		}

		public static final String TABLE_NAME = "news";
	}

	/**
	 * 策略表
	 */
	static public final class Strategy {
		static public final class StrategyColumns implements BaseColumns {
			public static final String NID = "nid";
			public static final String STGGREID = "stggreId";
			public static final String TOPICTYPE = "topicType";
			public static final String GENRE = "genre";
			public static final String STRATEGY_NAME = "strategyName"; // 策略名称
			public static final String SHARE_URL = "shareUrl";
			public static final String CHANNEL = "channel";
			public static final String PUSH = "push";
			public static final String UID = "uid";
			public static final String TITLE = "title";
			public static final String IS_FOLLOW = "isFollowed";
			public static final String IS_STOCK = "isStock";
			public static final String STRATEGY_COUNT = "strategyCount";
			public static final String TODAY_COUNT = "todayCount";
			public static final String TOTAL_COUNT = "totalCount";
			public static final String FOCUSCOUNT = "focusCount";
			public static final String STRATEGY_ID = "strategyId";
			public static final String LAST_NEWS_TIME = "lastNewsTime";
			public static final String ACCESSCOUNT = "accessCount"; // 阅读量
			public static final String TOTAL_HOURS = "totalHours"; // 总时长
			public static final String IMAGEURL = "imageUrl"; // 策略iconurl
		}

		public static final String TABLE_NAME = "strategy";
	}

	/**
	 * 股票表
	 */
	static public final class Stock {
		static public final class StockColumns implements BaseColumns {
			public static final String CODE_NAME = "codeName";
			public static final String STOCK_NAME = "stockName";
			public static final String STOCK_CODE = "stockCode";
		}

		public static final String TABLE_NAME = "stock";
	}

	static public final class HistroyNews {
		static public final class HistroyNewsColumns implements BaseColumns {
			public static final String NID = "nid";
		}

		public static final String TABLE_NAME = "histroy_news";
	}
}
