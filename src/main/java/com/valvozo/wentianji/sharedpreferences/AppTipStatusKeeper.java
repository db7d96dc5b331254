/*
 * Records per-tip boolean flags, which say whether a hint has been shown, plus a first-stock-added
 * flag in one SharedPreferences file. Readers run the lookup on a new thread and block on
 * FutureTask.get, so they still return synchronously and yield false on failure. Writers start a
 * thread and return at once without waiting. Callers pass the public KEY_ constants as tip keys;
 * KEY_ADDED is used only by getAdded and writeAdded.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 记录应用内各种tip的状态
 * 
 * 
 */
public class AppTipStatusKeeper {
	/**
	 * 用户注册奖励
	 */
	public static final String KEY_REGISTER = "register";
	/**
	 * 新闻下拉刷新
	 */
	public static final String KEY_REFRESH = "refresh";
	/**
	 * 文章分享
	 */
	public static final String KEY_SHARE = "share";
	/**
	 * 增加关注股票
	 */
	public static final String KEY_ADD_STOCK = "addStock";
	/**
	 * 增加关注关键词
	 */
	public static final String KEY_ADD_KEYWORD = "addKeyword";
	/**
	 * 增加关注股票在关键词中
	 */
	public static final String KEY_ADD_KEYWORD_STOCK = "addKeywordStock";
	/**
	 * 点击股票切换至个股新闻
	 */
	public static final String KEY_TOUCH_TO_STOCK = "touchToStock";
	/**
	 * 增加关注主题
	 */
	public static final String KEY_TOPIC = "topic";
	/**
	 * 增加投资笔记
	 */
	public static final String KEY_ADD_NEWS = "addNews";
	/**
     * 新手提示
     */
    public static final String KEY_NOVICE_HOT = "hot";
    /**
     * These novice-hint keys share the file with the other tip keys, so each value must stay
     * distinct or two tips would share one flag.
     */
    public static final String KEY_NOVICE_THEME = "theme";
    public static final String KEY_NOVICE_USER = "user";
    public static final String KEY_NOVICE_TRACE = "trace";
    /**
     * 删除关注的关键词
     */
    public static final String KEY_DELETE_KEYWORD= "deleteKeyword";
	
	/** 第一次使用，添加默认关注股票 */
	private static final String KEY_ADDED = "added";

	private static final String PREFERENCES_NAME = "tj_app_tip";

	/**
	 * Returns flag when the key is absent. It returns false for a null context or key, or for a
	 * failed read, whatever flag is.
	 */
	public static boolean getShowed(final Context context, final String key, final boolean flag) {
		if (null == context || null == key) {
			return false;
		}
		boolean result = false;
		// 在子线程读取，当前线程等待结果
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getBoolean(key, flag);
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
	 * Behaves like the three-argument form with flag set to false.
	 */
	public static boolean getShowed(final Context context, final String key) {
		if (null == context || null == key) {
			return false;
		}
		boolean result = false;
		// 在子线程读取，当前线程等待结果
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getBoolean(key, false);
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
	 * The write finishes on its own thread after this returns, so a getShowed issued right after
	 * may still read the old value.
	 */
	public static void writeShowed(final Context context, final String key, final boolean showed) {
		if (null == context || null == key) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(key, showed);
				editor.commit();
			}
		}).start();
	}

	/** 获取第一次添加股票标记 */
	public static boolean getAdded(final Context context) {
		// Returns false until writeAdded(context, true) has committed.
		if (null == context) {
			return false;
		}
		boolean result = false;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getBoolean(KEY_ADDED, false);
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

	/** 写入第一次添加股票标记 */
	public static void writeAdded(final Context context, final boolean added) {
		// Like writeShowed, this returns before the flag is committed.
		if (null == context) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(KEY_ADDED, added);
				editor.commit();
			}
		}).start();
	}

}
