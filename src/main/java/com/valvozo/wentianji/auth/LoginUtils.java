/*
 * Builds the parameter map for a tourist login: the login name and password are empty, and the
 * IMEI, app version, IP and device model are read from the device. Each call returns a new HashMap
 * with ten keys, so callers may add to it.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;

import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.PhoneStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录帮助类\ 用于获取用户登录参数 游客模式下的登录参数
 * 
 */
public class LoginUtils {
	public final static String TAG="LoginUtils";
	public static Map<String, String> getLoginParams(Context context) {
		PhoneStatus phoneStatus =new PhoneStatus(context);
		// "tourist" marks this as the guest map, where the account logins send "tianji".
		String loginType = "tourist";
		String loginName = "";
		String password = "";
		String imei = phoneStatus.getIMEI();
		String source = "2";
		String version = AppUtils.getVersionName(context);
		String ip = phoneStatus.getIp();
		String cmodel = phoneStatus.getManufacturerAndModel();
		String devicetoken = "";
		String clientfrom = "天机新闻";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginType", loginType);
		params.put("loginname", loginName);
		params.put("password", password);
		params.put("imei", imei);
		params.put("source", source);
		params.put("version", version);
		params.put("ip", ip);
		params.put("cmodel", cmodel);
		params.put("devicetoken", devicetoken);
		params.put("clientfrom", clientfrom);
		return params;
	}
}
