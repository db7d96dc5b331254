/*
 * Static helpers that read facts about this app and the device from system services. The process,
 * foreground and service checks scan the lists ActivityManager reports. The meta-data and version
 * reads go through PackageManager for the app's own package and turn a failed lookup into null, ""
 * or 0.
 */
package com.valvozo.wentianji.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 应用与设备信息。
 */
public class AppUtils {

	/** 进程名，找不到时为 null */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list, or no process with this pid, gives null.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/** AndroidManifest 中 application 的 meta-data 值（数字也以文字返回），没有时为 null */
	public static String getApplicationMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Meta-data values may be stored as numbers or booleans, so the value is turned into
			// text with toString.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 手机IMEI，读不到时为 "" */
	public static String getImei(Context context) {
		// Any exception from the telephony service yields "", the same as a null id.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * true when the app's main process (named after the package) is not in the foreground,
	 * including when it is not running.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only the process named exactly after the package counts; other processes of the
				// app are ignored.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Reached when the process list is null or holds no process with that name.
		return true;
	}

	/** 服务是否在运行，className 为服务的完整类名 */
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services reported are checked.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Compares against the fully qualified class name, so a simple name never matches.
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 本地ip地址 */
	public static String getPhoneIp(Context context) {
		// A new PhoneStatus is built on every call.
		return new PhoneStatus(context).getIp();
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
