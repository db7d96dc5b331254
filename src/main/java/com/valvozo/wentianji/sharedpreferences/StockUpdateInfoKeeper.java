package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvozo.wentianji.database.TJDatabaseHelper;

/**
 * 股票数据库的更新信息：last stock list update time ("yyyy-MM-dd HH:mm:ss"), whether the local
 * stock table is the latest, and the preset database flag and file name.
 */
public class StockUpdateInfoKeeper {
	/** sharedPreference 名称 */
	private static final String PREFERENCES_NAME = "tj_stock_update_info";
	private static final String KEY_STOCK_UPDATE = "stock_update";
	private static final String KEY_IS_LATEST_STOCK_DB = "is_latest_stock_db";
	private static final String KEY_IS_PRESET = "is_preset";
	private static final String KEY_STOCK_DB_NAME = "stock_db_name";

	/** Returns "" when none was written. */
	public static String getStockUpdate(Context context) {
		return prefs(context).getString(KEY_STOCK_UPDATE, "");
	}

	public static void writeStockUpdate(Context context, String stockUpdate) {
		prefs(context).edit().putString(KEY_STOCK_UPDATE, stockUpdate).commit();
	}

	public static void setLatestStockDB(Context context, boolean isLatest) {
		prefs(context).edit().putBoolean(KEY_IS_LATEST_STOCK_DB, isLatest).commit();
	}

	public static boolean isPreset(Context context) {
		return prefs(context).getBoolean(KEY_IS_PRESET, false);
	}

	public static void setPresetDB(Context context, boolean isPreset) {
		prefs(context).edit().putBoolean(KEY_IS_PRESET, isPreset).commit();
	}

	/**
	 * When none was written, the database of LocalDataManager, whose stock table SaveStockService
	 * fills.
	 */
	public static String getStockDbName(Context context) {
		return prefs(context).getString(KEY_STOCK_DB_NAME, TJDatabaseHelper.DATABASE_NAME);
	}

	public static void writeStockDbName(Context context, String dbName) {
		prefs(context).edit().putString(KEY_STOCK_DB_NAME, dbName).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
