/*
 * Decides whether the installed app is behind the server's release and offers the update.
 * checkLatestVersion compares the local version code with a number fetched over HTTP on a worker
 * thread, and caches the outcome. A successful fetch also caches the full VersionResult and
 * refreshes the stock database flag through checkDBVersion. update later reads that cached result
 * to build a dialog whose confirm button starts VersionUpdateTask. A failed fetch may switch
 * URLUtils.SERVER_URL, a static shared with the HTTP code, so the next request goes to the other
 * host.
 */
package com.valvozo.wentianji.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.VersionResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.task.VersionUpdateTask;
import com.valvozo.wentianji.view.RemindDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 项目名：智搜文天机
 * 包名：com.valvozo.wentianji.utils
 * 
 * 版本更新工具类
 * 
 * 文件名：com.valvozo.wentianji.utils.VersionUpdateUtils.java
 *
 */
public class VersionUpdateUtils {
	
	/** 暂无新版本 */
	private static final int DEFALT_NEW_VERSION = -1;
	
	/** 暂无现有版本 */
	private static final int DEFALT_NOW_VERSION = 0;
	
	public static final String TAG = "VersionUpdateUtils";
	
	
	/**
	 * 检查版本更新最新版本
	 * @param context
	 * @return
	 */
	public static boolean checkLatestVersion(Context context) {
		// Defaults to true, so a null context reports up to date and the cache is left untouched.
		boolean isLatestVersion = true;
		if (context != null) {
			int nowVersion = getNowVersion(context);
			int newVersion = getNewVersion(context);
			// getNewVersion returns -1 when offline or when the fetch fails, and a non-negative
			// local code always meets that, so network trouble never prompts an update; for
			// example, local 12 against server 15 gives false.
			isLatestVersion = nowVersion >= newVersion ? true : false;
			
			// 缓存版本更新值
			VersionUpdateInfoKeeper.setLatestVersion(context, isLatestVersion);
		}
		
		return isLatestVersion;
	}
	
	
	/**
	 * 版本更新
	 */
	public static void update(final Context context) {
		String nowVersionName = AppUtils.getVersionName(context);
		// Expects the VersionResult cached by an earlier successful check in getVersionInfoByHttp;
		// the whole dialog text is built from it.
		final VersionResult version =  VersionUpdateInfoKeeper.getVersionResult(context);
		
		StringBuffer sb = new StringBuffer();
		sb.append("最新版本:").append(version.getAndroid_description())
		.append("\n当前版本:").append(nowVersionName)
		.append("\n\n更新内容:")
		.append("\n" + version.getAbout1())
		.append("\n" + version.getAbout2())
		.append("\n" + version.getAbout3())
		.append("\n");
		
		final RemindDialog rDialog = new RemindDialog(context, "您有新版本", sb.toString(), "暂不更新", "立即更新", R.style.DayDialogTheme);
		rDialog.setOnButtonClickListener(new RemindDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick() {
				// Starts the download with the same cached result, then closes the dialog.
				downloadFile(context, version);
				rDialog.dismiss();
			}
			
			@Override
			public void onNegativeClick() {
				rDialog.dismiss();
			}
		});
		
		// 设置点击屏幕Dialog不消失
		rDialog.setCanceledOnTouchOutside(false);
		rDialog.show();
	}
	
	
	/**
	 * 下载APK
	 * @param context
	 */
	private static void downloadFile(Context context, VersionResult version) {
		VersionUpdateTask task = new VersionUpdateTask(context, version);
		task.update();
	}
	
	
	/**
	 * 获取当前版本
	 * @param context
	 * @return
	 */
	private static int getNowVersion(Context context) {
		return AppUtils.getVersionCode(context);
	}
	
	
	/**
	 * 获取服务器版本
	 * @param context
	 * @return
	 */
	private static int getNewVersion(Context context) {
		int result = DEFALT_NEW_VERSION;
		// With no context or no network the request is skipped and -1 is returned.
		if (context == null || !NetworkState.getInstance(context).isConneted()) {
			return result;
		}

		VersionResult versionResult = getVersionInfoByHttp(context);
		if (versionResult == null) {
			// No usable response: the host may be switched for the next attempt, and -1 is still
			// returned.
			changeServer();
		} else {
			String versionStr = versionResult.getAndroid_version();
			// Only an all-digit string is parsed; any other form leaves the result at -1.
			if (versionStr != null && TextUtils.isDigitsOnly(versionStr)) {
				result = Integer.parseInt(versionResult.getAndroid_version());
			}
		}
		
		return result;
	}
	
	
	/**
	 * 从服务器数据获取版本、股票DB更新信息
	 * @param context
	 * @return
	 */
	private static VersionResult getVersionInfoByHttp(final Context context) {
		VersionResult result = null;
		try {
			Callable<VersionResult> callable = new Callable<VersionResult>() {
				// 子线程操作
				@Override
				public VersionResult call() throws Exception {
					VersionResult result = null;
					
					String url = URLUtils.getVersionURL(AppUtils.getVersionName(context));
					String resultStr = HTTPUtils.get(url);
					
					if (resultStr == null) {
						Logger.e(TAG, "===== 服务器返回错误！ =====");
					} else {
						result = FastJsonUtils.getResult(resultStr, VersionResult.class);
						
						if (result == null) {
							Logger.e(TAG, "===== JSON解析错误！ =====");
						} else if (!result.getStatus().equals("true")) {
							Logger.e(TAG, "===== 版本获取失败！ =====");
							result = null;
						} else {
							// Only on success is the stock database flag refreshed and the result
							// cached for update() to read later.
							checkDBVersion(context, result);
							VersionUpdateInfoKeeper.writeVersionResult(context, result);
						}
					}
					
					return result;
				}
			};
			
			// The request runs on a new thread, but future.get() blocks the caller until it
			// finishes, so the caller waits for the whole network round trip.
			FutureTask<VersionResult> future = new FutureTask<VersionResult>(callable);
			new Thread(future).start();
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * 若url访问不到数据，则更换服务器地址
	 */
	private static void changeServer() {
		// Switches only from the first fixed host to the second; once switched, later failures
		// leave the address unchanged.
		if (URLUtils.SERVER_URL.equals("http://203.0.113.9/")) {
			URLUtils.SERVER_URL = "http://data.server.example/";
			Logger.e(TAG, "已更换访问方式 ======>>http://data.server.example/");
		}
	}
	
	
	/**
	 * 检查数据库是否需要更新
	 * @param context
	 * @param result
	 */
	protected static void checkDBVersion(Context context, VersionResult result) {
		// Starts as true, so !shouldUpdate stores false, meaning the stock database needs an
		// update, on every early exit and on a parse failure.
		boolean shouldUpdate = true;
		if (context == null || result == null) {
			StockUpdateInfoKeeper.setLatestStockDB(context, !shouldUpdate);
			return;
		}
		
		String dateLastUpdateStr = StockUpdateInfoKeeper.getStockUpdate(context);
		
		// With no stored last-update time there is nothing to compare, so an update is required.
		if (TextUtils.isEmpty(dateLastUpdateStr)) {
			StockUpdateInfoKeeper.setLatestStockDB(context, !shouldUpdate);
			return;
		}
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			Date dateLastUpdate = df.parse(dateLastUpdateStr);
			Date dateLatestUpdate = df.parse(result.getStock_update());
			
			// An update is needed only when the server's time is strictly later; equal times, or a
			// stored time ahead of the server, count as current. For example, a server time one
			// second after the stored one gives shouldUpdate true and stores false.
			shouldUpdate = dateLatestUpdate.after(dateLastUpdate);
			StockUpdateInfoKeeper.setLatestStockDB(context, !shouldUpdate);
			
			Logger.d(TAG, "dateLastUpdate = " + dateLastUpdate);
			Logger.d(TAG, "dateLastUpdate = " + dateLatestUpdate);
			Logger.d(TAG, "shouldUpdate = " + shouldUpdate);
			
		} catch (ParseException e) {
			e.printStackTrace();
			StockUpdateInfoKeeper.setLatestStockDB(context, !shouldUpdate);
		}
	}
}
