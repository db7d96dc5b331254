/*
 * Persists the signed-in account in one SharedPreferences file that every method here shares.
 * writeAccessToken and getAccessToken store and rebuild an AccessToken field by field under fixed
 * keys. Separate getters and writers handle the avatar URL, the login type and the last login
 * name, each on its own key. The single-key helpers run the preference access on a new thread and
 * block the caller on FutureTask.get until it ends, returning the default when it fails.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvozo.wentianji.bean.account.AccessToken;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 保存用户信息的 <br>
 * 
 */
public class AccessTokenKeeper {

	private static final boolean DEBUG = true;
	/**
	 * These are the values stored under the login-type key; getAccessToken reads a missing type
	 * back as the tourist value.
	 */
	public static final String LOGIN_TYPE_WEIXIN = "weixin";
	public static final String LOGIN_TYPE_SINA = "sina";
	public static final String LOGIN_TYPE_TENCENT = "qq";
	/** 游客用户，未曾登录 */
	public static final String LOGIN_TYPE_TOURIST = "tourist";
	public static final String LOGIN_TYPE_TIANJI = "tianji";

	/**
	 * Renaming this file or any key below makes stored values unreadable, because every read falls
	 * back to its default.
	 */
	private static final String PREFERENCES_NAME = "tj_access_token";
	private static final String KEY_LOGINNMAE = "loginname";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_IS_LOGED_IN = "is_loged_in";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	/** 账户id */
	private static final String KEY_TJ_ID = "tj_id";
	private static final String KEY_IS_IMEI = "is_imei";

	/** 登陆类型（weixin,sina,qq等） */
	private static final String KEY_LOGIN_TYPE = "loginType";
	private static final String KEY_HEAD_URL = "headUrl";
	private static final String KEY_HISTROY_LOGINNAME = "histroy_loginname";

	/**
	 * Returns null for a null context or when no token is stored, with an empty string counted as
	 * absent. Otherwise each field is read with a default: empty strings, loggedIn false, login
	 * type tourist, imei true.
	 */
	public static AccessToken getAccessToken(Context context) {
		if (null == context) {
			return null;
		}
		AccessToken token = new AccessToken();
		// MODE_MULTI_PROCESS makes the framework reload the file on this call, so writes made by
		// other processes are seen.
		SharedPreferences mSharedPerference = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		token.setToken(mSharedPerference.getString(KEY_TOKEN, ""));
		// Example: after clear the token key is missing, getString yields "", and the method
		// returns null without reading the other keys.
		if (token.getToken().equals("")) {
			token = null;
		} else {
			token.setLoginname(mSharedPerference.getString(KEY_LOGINNMAE, ""));
			token.setNickname(mSharedPerference.getString(KEY_NICKNAME, ""));
			token.setLoggedIn(mSharedPerference.getBoolean(KEY_IS_LOGED_IN, false));
			token.setUid(mSharedPerference.getString(KEY_UID, ""));
			token.setToken(mSharedPerference.getString(KEY_TOKEN, ""));
			token.setTjId(mSharedPerference.getString(KEY_TJ_ID, ""));
			token.setLogintype(mSharedPerference.getString(KEY_LOGIN_TYPE, LOGIN_TYPE_TOURIST));// 默認：游客
			token.setImei(mSharedPerference.getBoolean(KEY_IS_IMEI, true));
		}
		return token;

	}

	/**
	 * Overwrites every account key except the avatar URL and the login-name history. A null
	 * context or token writes nothing.
	 */
	public static void writeAccessToken(Context context, AccessToken token) {
		if (null == context || null == token) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LOGINNMAE, token.getLoginname());
		editor.putString(KEY_NICKNAME, token.getNickname());
		editor.putBoolean(KEY_IS_LOGED_IN, token.isLoggedIn());
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putString(KEY_TJ_ID, token.getTjId());
		editor.putString(KEY_LOGIN_TYPE, token.getLogintype());
		editor.putBoolean(KEY_IS_IMEI, token.isImei());
		// commit writes synchronously on the calling thread, so a getAccessToken right after sees
		// the new values.
		editor.commit();
	}

	/**
	 * 获取头像url
	 */
	public static String getHeadUrl(final Context context) {
		if (null == context) {
			return null;
		}
		// The read runs on a fresh thread while this thread waits in task.get, so the caller still
		// blocks. Any exception, including interruption, leaves the result as "".
		String result = "";
		try {
			Callable<String> callable = new Callable<String>() {
				@Override
				public String call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getString(KEY_HEAD_URL, "");
				}
			};
			FutureTask<String> task = new FutureTask<String>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 写入头像url */
	public static boolean writeHeadUrl(final Context context, final String headUrl) {
		// Returns false for null arguments; otherwise it returns true once the background commit
		// finishes, or false if the task throws.
		if (null == context || null == headUrl) {
			return false;
		}
		boolean result = false;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(KEY_HEAD_URL, headUrl);
					editor.commit();
					return true;
				}
			};
			FutureTask<Boolean> task = new FutureTask<Boolean>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取登陆类型
	 */
	public static String getLoginType(final Context context) {
		// Returns "" when no type was ever written, unlike getAccessToken, which defaults to the
		// tourist type.
		if (null == context) {
			return null;
		}
		String result = "";
		try {
			Callable<String> callable = new Callable<String>() {
				@Override
				public String call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getString(KEY_LOGIN_TYPE, "");
				}
			};
			FutureTask<String> task = new FutureTask<String>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 写入登陆类型 */
	public static boolean writeLoginType(final Context context, final String loginType) {
		// Updates only the login-type key and leaves the rest of the stored account unchanged.
		if (null == context || null == loginType) {
			return false;
		}
		boolean result = false;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(KEY_LOGIN_TYPE, loginType);
					editor.commit();
					return true;
				}
			};
			FutureTask<Boolean> task = new FutureTask<Boolean>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The login-name history key is written only by writeHistroyLoginName, not by
	 * writeAccessToken, so it survives an account rewrite but not clear.
	 */
	public static String getHistroyLoginName(final Context context) {
		if (null == context) {
			return null;
		}
		String result = "";
		try {
			Callable<String> callable = new Callable<String>() {
				@Override
				public String call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getString(KEY_HISTROY_LOGINNAME, "");
				}
			};
			FutureTask<String> task = new FutureTask<String>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 写入登录账号名称
	 */
	public static boolean writeHistroyLoginName(final Context context, final String loginname) {
		if (null == context || null == loginname) {
			return false;
		}
		boolean result = false;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(KEY_HISTROY_LOGINNAME, loginname);
					editor.commit();
					return true;
				}
			};
			FutureTask<Boolean> task = new FutureTask<Boolean>(callable);
			new Thread(task).start();
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 清除access_token
	 */
	public static void clear(Context context) {
		if (null == context) {
			return;
		}
		// Removes every key in the file, including the avatar URL, login type and login-name
		// history, so getAccessToken returns null afterwards.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

}
