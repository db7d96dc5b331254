/*
 * Decides whether the installed app is behind the Android version the server publishes, and starts
 * downloading the update. checkLatestVersion compares the local version code with one fetched over
 * HTTP. The fetch runs on its own thread, but the caller blocks until it returns. A successful
 * response also caches the Version JSON under "Version" and refreshes the stock-database flag, the
 * default push detail setting and the game-center setting. update later reads that cached JSON and
 * hands it to VersionUpdateTask, so it depends on an earlier successful check having filled the
 * cache.
 */
package com.valvozo.wentianji.update;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VersionUpdateManager {

	protected static final boolean DEBUG = true;

	/**
	 * Created on the first getInstance call and returned unchanged after that.
	 */
	private static VersionUpdateManager mManager;

	private static final int DEFALT_NOW_VERSION = 0;

	/**
	 * Returned when nothing usable arrives; Android version codes are positive, so this value
	 * makes checkLatestVersion report the app as up to date.
	 */
	private static final int DEFALT_NEW_VERSION = -1;

	public static final String TAG = "VersionUpdateManager";

	// / Private Construct to prevent instantiating
	private VersionUpdateManager() {
	}

	public static VersionUpdateManager getInstance() {
		return (mManager == null) ? (mManager = new VersionUpdateManager())
				: mManager;
	}

	public boolean checkLatestVersion(Context context) {
		boolean latestVersion = true;

		if (context != null) {
			final int nowVersion = getNowVersion(context);
			final int newVersion = getNewVersion(context);

			// Only a strictly greater server code counts as newer: installed 12 against server 13
			// gives false, while server 12 or the fallback -1 gives true. With a null context the
			// method returns true and stores nothing.
			latestVersion = (nowVersion < newVersion) ? false : true;
			VersionUpdateInfoKeeper.setLatestVersion(context, latestVersion);
		}

		return latestVersion;
	}

	public void update(Context context, UpdateListener listener) {
		// Reads the Version that getVersionInfoByHttp cached instead of asking the server again;
		// the task takes its size, download URL and file name from it.
		String versionStr = ACache.get(context).getAsString("Version");

		Version newVersion = JsonManager.getInstance().deserialize(versionStr,
				Version.class);

		downloadFile(context, newVersion, listener);
	}

	private void downloadFile(Context context, Version version,
			UpdateListener listener) {
		new VersionUpdateTask(context, version, listener).update();
	}

	private static int getNowVersion(Context context) {
		return AppUtils.getVersionCode(context);
	}

	/**
	 * 通过网络获取最新版本信息
	 * 
	 * @param context
	 * @return
	 */
	private static int getNewVersion(Context context) {
		int newVersion = DEFALT_NEW_VERSION;

		if (null != context && BaseModel.getInstance().isConnected(context)) {
			final Version versionInfo = getVersionInfoByHttp(context);
			// A null Version covers no response, unparsable JSON and a status other than "true"
			// alike, and each of them leads to changeServer.
			if (versionInfo == null) {
				changeServer();
			} else if (versionInfo.getResult() != null
					&& versionInfo.getResult().getAndroidVersion() != null) {
				final String serversionStr = versionInfo.getResult()
						.getAndroidVersion().getCode();

				// The code is parsed only when it is non-empty and all digits, so "13" gives 13,
				// while "1.3" or an empty code leaves -1.
				if (!TextUtils.isEmpty(serversionStr)
						&& TextUtils.isDigitsOnly(serversionStr)) {
					newVersion = Integer.parseInt(serversionStr.trim());
				}
			}
		}
		return newVersion;
	}

	/**
	 * 访问接口获取信息并更新缓存
	 * 
	 * @param context
	 * @return
	 */
	private static Version getVersionInfoByHttp(final Context context) {
		// The caller waits on future.get(), so this returns only after the request and every cache
		// and setting update are done; any exception, including one thrown inside call, is printed
		// and yields null.
		Version version = null;
		try {
			Callable<Version> call = new Callable<Version>() {
				@Override
				public Version call() throws Exception {
					Version version = null;
					String uid = "";
					// Users without an access token send an empty uid.
					if (AccessTokenKeeper.getAccessToken(context) != null) {
						uid = AccessTokenKeeper.getAccessToken(context)
								.getUid();
					}

					String url = TianjiURLCreator.getVersionV4p3p1URL(
							AppUtils.getVersionName(context), uid,
							AppUtils.getApplicationMetaData(context, "APP_TYPE"));

					final String re = TianjiHttpClient.httpUrlConnectionGet(url);

					if (re == null) {
						Logger.e(TAG, "===== 服务器返回错误！ =====");
					} else {
						version = JsonManager.getInstance().deserialize(re,
								Version.class);

						if (version == null) {
							Logger.e(TAG, "===== JSON解析错误！ =====");
						} else if (!version.getStatus().equals("true")) {
							Logger.e(TAG, "===== 版本获取失败！ =====");
							version = null;
						} else {
							Logger.i(TAG, re);
							// These side effects happen only for a successful response, and all of
							// them finish before the Version is returned.
							checkDBVersion(context, version);
							ACache.get(context).put("Version",
									version.toString());

							IPushSettingBiz mPushSettingModel = TianjiModelFactory
									.getPushSettingModelProxy(context);

							// The server default applies only while the user has not chosen a push
							// detail setting: "0" stores "true", "1" stores "false", and any other
							// value leaves the setting unchanged.
							if (mPushSettingModel.getIsUserSetting(context)
									.equals("false")
									&& version.getResult() != null) {
								String detailSetting = version.getResult()
										.getDetailDefault();

								if (!TextUtils.isEmpty(detailSetting)) {
									if (detailSetting.equals("0")) {
										mPushSettingModel.saveDetailSetting(
												context, "true");
									} else if (detailSetting.equals("1")) {
										mPushSettingModel.saveDetailSetting(
												context, "false");
									}
								}
							}

							// A missing or empty game-center flag in a non-null result is stored
							// as "0".
							if (version.getResult() != null) {
								if (!TextUtils.isEmpty(version.getResult()
										.getGameCenterOpen())) {
									UserSettingKeeper
											.writeIsOpenGameCenterSetting(
													context,
													version.getResult()
															.getGameCenterOpen());
								} else {
									UserSettingKeeper
											.writeIsOpenGameCenterSetting(
													context, "0");
								}
							}

						}
					}

					return version;
				}
			};

			FutureTask<Version> future = new FutureTask<Version>(call);
			new Thread(future).start();
			version = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 切换服务器
	 */
	private static void changeServer() {
		// Switches SERVER_URL and SERVICE_CURRENT_IP only while SERVER_URL still holds the address
		// compared here, so later calls change nothing.
		if (TianjiURLCreator.SERVER_URL.equals("http://www.app-server.example/")) {
			TianjiURLCreator.SERVER_URL = "http://203.0.113.15/";
			TianjiURLCreator.SERVICE_CURRENT_IP = "203.0.113.15";
			Logger.e(TAG, "已更换访问方式 ======>>http://203.0.113.15/");
		}
	}

	/**
	 * Stores the inverse of needUpdate as the "stock DB is latest" flag. A null input, a missing
	 * local date, a missing server date or an unparsable date all mark the database as not latest.
	 * Otherwise an update is needed only when the server time is strictly later: equal timestamps
	 * count as latest, and one second later does not.
	 */
	protected static void checkDBVersion(Context context, Version version) {
		boolean needUpdate = true;

		if (context != null && version != null) {
			final String dateLastUpdate = StockUpdateInfoKeeper
					.getStockUpdate(context);
			if (TextUtils.isEmpty(dateLastUpdate)) {
				needUpdate = true;
				StockUpdateInfoKeeper.setLatestStockDB(context, !needUpdate);
			} else if (version.getResult() == null
					|| version.getResult().getStock() == null
					|| version.getResult().getStock().getStockUpdate() == null) {
				needUpdate = true;
				StockUpdateInfoKeeper.setLatestStockDB(context, !needUpdate);
			} else {
				// The stored local date and the server date must both follow this pattern, or the
				// ParseException branch marks the database as needing an update.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date datelastUpdate = df.parse(dateLastUpdate);
					Date datelatestUpdate = df.parse(version.getResult()
							.getStock().getStockUpdate());
					needUpdate = datelatestUpdate.after(datelastUpdate);
					StockUpdateInfoKeeper.setLatestStockDB(context,
							!needUpdate);

					Logger.d(TAG, "dateLastUpdate = " + datelastUpdate);
					Logger.d(TAG, "dateLastestUpdate = " + datelatestUpdate);
					Logger.d(TAG, "shouldUpdate = " + needUpdate);

				} catch (ParseException e) {
					e.printStackTrace();

					needUpdate = true;
					StockUpdateInfoKeeper.setLatestStockDB(context, !needUpdate);
				}
			}
		} else {
			StockUpdateInfoKeeper.setLatestStockDB(context, !needUpdate);
		}
	}
}
