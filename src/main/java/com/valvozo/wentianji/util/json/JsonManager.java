/*
 * Wraps fastjson behind a lazily created singleton. The three parse methods catch any exception,
 * print its stack trace and return null, so every caller must null-check the result. serialize has
 * no such guard, so a serialization failure reaches the caller.
 */
package com.valvozo.wentianji.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON 解析与生成（fastjson）。A text that cannot be read gives null.
 */
public class JsonManager {

	private static JsonManager mInstance;

	private JsonManager() {
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot each create
	 * an instance.
	 */
	public static synchronized JsonManager getInstance() {
		if (mInstance == null) {
			mInstance = new JsonManager();
		}
		return mInstance;
	}

	public <T> T deserialize(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray deserializeArray(String json) {
		try {
			return JSON.parseArray(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject deserializeJSONObject(String json) {
		try {
			return JSON.parseObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String serialize(Object object) {
		return JSON.toJSONString(object);
	}
}
