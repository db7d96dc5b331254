/*
 * Creates a keyword topic on the server. The constructor fills the fixed request fields with empty
 * values and builds the add URL from the stored token; add then sets the name, master key, genre
 * and source, remembers the key and sends the request. The reply is parsed as AddKeywordResult and
 * passed, together with that key, to handleAddResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.AddKeywordResult;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.pay.util.FastJsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class AddKeyTask extends HttpTask {
    private String url;
    /**
     * One map serves the whole task, so a second add call overwrites the keyword fields of the
     * first while the fixed fields set in the constructor remain.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Kept so the callback can report which keyword the result belongs to.
     */
    private String key;

    public AddKeyTask(Context context) {
        super(context);

        params.put("hasSlaveKey", ""); // 副键
        params.put("interval", "");// 时间范围
        params.put("searchPosition", ""); // 搜索范围
        params.put("hasPicture", ""); // 是否包含图片
        params.put("order", ""); // 排序

        url = URLUtils.addStrategyURL(AccessTokenKeeper.getAccessToken(context));
    }

    /**
     * 添加主题
     *
     * @param key
     */
    public void add(String key, boolean isStock) {
        this.key = key;
        try {
            // The same encoded key serves both as topic name and as master key.
            params.put("strategyName", URLEncoder.encode(key, "utf-8")); // 主题名称
            params.put("hasMasterKey", URLEncoder.encode(key, "utf-8")); // 主键
            String genre = (isStock ? "gupiao" : "");
            params.put("genre", genre);//添加主题类型，股票or新闻
            // For stock topics genre is "gupiao" and source is "股票" URL-encoded as UTF-8.
            String source = (isStock ? URLEncoder.encode("股票", "utf-8") : "");
            params.put("source", source);

            super.execute(-2, params, url);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is reported through the same callback with a fail result instead
            // of a server reply.
            BaseResult bResult = getFailResult("编码错误");
            handleAddResult(false, bResult, this.key);
        }
    }

    @Override
    public void handleResult(boolean getDataSucceed, BaseResult result) {
        handleAddResult(getDataSucceed, result, key);
    }

    @Override
    public BaseResult parse(String resultStr) {
        return FastJsonUtils.getResult(
            resultStr, AddKeywordResult.class);
    }

    public abstract void handleAddResult(
        boolean getDataSucceed, BaseResult baseResult, String key);
}
