/*
 * Wraps fastjson parsing so malformed JSON logs the error and returns null instead of throwing.
 */
package com.valvozo.wentianji.pay.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * JSON解析工具
 **/
public class FastJsonUtils {

    public static final String TAG = "FastJsonUtils";

    // 将json转成单个实体, 解析失败返回null
    public static <T> T getResult(String jsonString, Class<T> cls) {
        T t = null;
        try {
            t = JSON.parseObject(jsonString, cls);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return t;
    }
}
