/*
 * Wraps fastjson parsing and serialization so that callers get a value instead of an exception. A
 * failed parse is logged and yields null for a single object, or an empty list for news lists.
 */
package com.valvozo.wentianji.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvozo.wentianji.bean.news.News;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>包路径：</b>com.valvozo.wentianji.utils<br/>
 * <b>类名称：</b>FastJsonTools<br/>
 */
public class FastJsonTools {

	public static final String TAG = "FastJsonTools";

	/**
	 * 将json转成单个实体
	 * 
	 * @param jsonString
	 * @param cls
	 * @return
	 */
	public static <T> T getResult(String jsonString, Class<T> cls) {
		// Stays null when parsing throws, so callers must check the result for null.
		T t = null;
		try {
			t = JSON.parseObject(jsonString, cls);
		} catch (Exception e) {
			Log.e("FastJSON", e.toString());
			Log.e("JSONERROR", jsonString);
		}
		return t;
	}

	/**
	 * 将json转成List实例
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<News> getNewsList(String jsonString) {
		// Starts empty, so null, empty or unparsable input returns an empty list rather than null.
		List<News> list = new ArrayList<News>();
		try {
			if (jsonString != null && !jsonString.equals("")) {
				list = JSON.parseObject(jsonString,
						new TypeReference<List<News>>() {
						});
			}
		} catch (Exception e) {
			Log.e(TAG, jsonString);
			Log.e(TAG, e.toString());
		}
		return list;
	}

	/**
	 * 将一个实体对象转成JSON字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String getJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}

}
