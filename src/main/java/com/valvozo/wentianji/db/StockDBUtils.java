/*
 * Manages the local stock database used to look up a stock's name by its code. A copy bundled in
 * the app's assets is preset on first use, and replacement data is fetched through
 * SaveStockService. Lookups go to whichever database file name StockUpdateInfoKeeper currently
 * records. Each query, save or clear runs on a new thread while the caller blocks on a FutureTask,
 * so results come back synchronously. updateStockDB must run before saveStock, because saveStock
 * names the new database from the update stamp stored there.
 */
package com.valvozo.wentianji.db;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.database.TJDatabaseHelper;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.task.QueryStackTask;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class StockDBUtils {

	public static final String TAG = "StockDBUtils";
	/**
	 * Absolute database directory. It is passed to SaveStockService and used to copy and delete
	 * database files directly.
	 */
	private static final String DB_PATH = "/data/data/com.valvozo.wentianji/databases/";
	/**
	 * Update stamp recorded in preferences for the bundled copy once it is preset.
	 */
	private static final String PRESET_STOCK_UPDATE = "2015-06-25 15:11:27";
	/**
	 * Update stamp from the latest updateStockDB call; saveStock derives the new database name
	 * from it.
	 */
	private static String STOCK_UPDATE;
	/**
	 * Set when confirmDB starts a re-preset, so repeated empty query results do not copy the asset
	 * again.
	 */
	private static boolean isPresetting = false;

	/**
	 * Only records the stamp and starts SaveStockService with the stamp, the database directory
	 * and the download address. The download and save happen in the service.
	 */
	public static void updateStockDB(Context context, String stockAddress,
			String stockUpdate) {

		STOCK_UPDATE = stockUpdate;
		Intent intent = new Intent(context, SaveStockService.class);
		intent.putExtra("stockUpdate", stockUpdate);
		intent.putExtra("dbPath", DB_PATH);
		intent.putExtra("stockAddress", stockAddress);
		context.startService(intent);

	}

	/**
	 * When the preset flag is already stored, the database is checked for rows instead of being
	 * copied again.
	 */
	public static void presetDB(Context context) {
		if(StockUpdateInfoKeeper.isPreset(context)){
			Logger.d(TAG, "数据库已预置");
			confirmDB(context);
		} else {
			doPresetDB(context);
		}
	}

	public static void doPresetDB(Context context) {
		// Name of both the bundled asset and the file it is copied to.
		String dbName = "stock_d87e5004dfaf1ef68ff08184e367fcd7";
		// Any existing file and its journal are removed first, so the asset is copied onto a fresh
		// file.
		if (new File(DB_PATH + dbName).exists()) {
			deleteFile(DB_PATH + dbName);
		}
		if (!(new File(DB_PATH + dbName).exists())) {
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}
			try {
				Logger.d(TAG, "数据库开始预置");
				// Copies the asset in 1024-byte chunks until read returns no more bytes.
				InputStream is = context.getAssets().open(dbName);
				FileOutputStream fos = new FileOutputStream(DB_PATH + dbName);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();

				// Preferences change only after the copy completes. A failed copy prints the
				// exception and leaves the stored flags as they were.
				StockUpdateInfoKeeper.setLatestStockDB(context, true);
				StockUpdateInfoKeeper.writeStockUpdate(context,
						PRESET_STOCK_UPDATE);
				StockUpdateInfoKeeper.setPresetDB(context, true);
				StockUpdateInfoKeeper.writeStockDbName(context, dbName);
				Logger.d(TAG, "数据库预置完成");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getStockName(final Context context,
			final String stockCode) {
		String stockName = null;
		final String dbName = StockUpdateInfoKeeper.getStockDbName(context);
		try {
			Callable<String> callable = new Callable<String>() {

				@Override
				public String call() throws Exception {
					Logger.e(TAG, "dbName: " + dbName);
					// Opens the database at TJDatabaseHelper's version. It returns the first
					// matching row's name, or null when no row has that code.
					DbUtils db = DbUtils.create(context, dbName, TJDatabaseHelper.DATABASE_VERSION, null);
					List<NewStock> stocks = db.findAll(Selector
							.from(NewStock.class).where("stockCode", "=",
									stockCode));
					if (null == stocks || 0 == stocks.size()) {

						return null;
					} else {
						return stocks.get(0).getName();
					}
				}
			};
			FutureTask<String> future = new FutureTask<String>(callable);
			Thread thread = new Thread(future);
			thread.start();
			// Blocks until the worker finishes. Any failure is printed and null is returned.
			stockName = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stockName;
	}

	public static boolean saveStock(final Context context,
			final List<NewStock> stocks) {
		Logger.d(TAG, "股票数据库开始更新");
		boolean result;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					// Each update stamp gets its own file, named "stock_" followed by the MD5 of
					// STOCK_UPDATE.
					String dbName = "stock_"
							+ MD5.toMD5(STOCK_UPDATE);
					DbUtils db = DbUtils.create(context, dbName);
					db.saveAll(stocks);
					// The previous database is dropped and its files deleted only after the new
					// rows are saved. If saving throws, the old name stays recorded and false is
					// returned.
					String lastDbName = StockUpdateInfoKeeper
							.getStockDbName(context);
					DbUtils.create(context, lastDbName).dropDb();
					deleteFile(DB_PATH + lastDbName);
					Logger.d(TAG, "股票数据库更新完毕。更新条数" + stocks.size());
					// The stored stamp comes from VersionUpdateInfoKeeper's version result, not
					// from STOCK_UPDATE.
					StockUpdateInfoKeeper.writeStockUpdate(context,
							VersionUpdateInfoKeeper.getVersionResult(context)
									.getStock_update());
					StockUpdateInfoKeeper.setLatestStockDB(context, true);
					StockUpdateInfoKeeper.writeStockDbName(context, dbName);
					return true;
				}
			};
			FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
			Thread thread = new Thread(future);
			thread.start();
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Deletes every NewStock row from the current database but keeps the file; returns false if
	 * anything throws.
	 */
	public static boolean clear(final Context context) {
		boolean result;
		final String dbName = StockUpdateInfoKeeper.getStockDbName(context);
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					DbUtils db = DbUtils.create(context, dbName);
					db.deleteAll(NewStock.class);
					return true;
				}
			};
			FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
			Thread thread = new Thread(future);
			thread.start();
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Removes the database file and its SQLite "-journal" companion; errors are printed and
	 * swallowed.
	 */
	private static void deleteFile(String fileName) {
		try {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			file = new File(fileName + "-journal");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries stock rows in the background. A null or empty result triggers at most one re-preset
	 * from the assets, while any row only logs the first name.
	 */
	public static void confirmDB(final Context context) {
		new QueryStackTask(context) {

			@Override
			public void handleQueryResult(boolean getDataSucceed,
					List<NewStock> stocks) {
				if (null == stocks || 0 == stocks.size()) {
					Logger.e("QueryStackTask", "stocks Kong");
					if(!StockDBUtils.isPresetting) {
						StockDBUtils.isPresetting = true;
						StockDBUtils.doPresetDB(context);
					}
				} else {
					Logger.e("QueryStackTask", stocks.get(0).getName());
				}
			}
		}.query(null, 1, 0);
	}

	private static void changeFileName(String oldName, String newName) {
		File f = new File(oldName);
		// 把第一个文件名改为第二个文件名
		f.renameTo(new File(newName));
	}

}
