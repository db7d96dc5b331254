/*
 * Collects device and app details for its caller: the IMEI and OS version from the platform, the
 * first non-loopback IPv4 address, the device model and this app's version name. A static helper
 * reports whether a network is connected. The constructor keeps the Context and fetches
 * TelephonyManager once, and the instance getters read those fields. checkConnected needs only the
 * Context passed to it.
 */
package com.valvozo.wentianji.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class PhoneStatus {

	private TelephonyManager tManager;
	private Context context;
	public PhoneStatus(Context context) {
		super();
		this.context = context;
		tManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

	}

	// 手机IMEI(用于唯一标识设备)
	public String getIMEI() {
		// Uses the TelephonyManager fetched in the constructor; on Android this call requires the
		// phone-state permission.
		return tManager.getDeviceId();
	}

	// android系统版本号
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	// 本地ip地址
	public String getIp() {
		// Stays empty when no interface has a matching address or enumeration throws, so callers
		// get "" rather than null.
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {

				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("main", "catch local ip failed!");

			e.printStackTrace();
		}
		return ipaddress;
	}

	public String getManufacturerAndModel() {
		return Build.MODEL;
	}

	// 网络连接状态检测
	public static boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active (getActiveNetworkInfo gives null) or when the active one
		// is not yet connected.
		return info != null && info.isConnected();
	}

	public String getVersion() {
		// Fallback returned only when the lookup of this app's own package throws
		// NameNotFoundException.
		String result = "2.0.6";
		try {
		    PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
		    result=pi.versionName;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
