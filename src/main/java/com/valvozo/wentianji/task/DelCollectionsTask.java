/*
 * Deletes one or more collected news items on the server. The constructor fixes the delete URL
 * from the stored access token; delete wraps each id in an object with an "id" key, serializes the
 * list to JSON and sends it as the "ids" parameter. The reply is parsed as a BaseResult and handed
 * to the subclass through handleDelCollectionsResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.pay.util.FastJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除收藏Task
 *
 */
public abstract class DelCollectionsTask extends HttpTask {
    public final static String TAG = "AddCollectionTask";
    private String url;

    public DelCollectionsTask(Context context) {
        super(context);
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        url = URLUtils.delCollectionsURL(aToken);
    }

    /**
     * 删除收藏
     *
     */
    public void delete(String newsId) {
        // A null id sends nothing and triggers no callback.
        if (newsId != null) {
            List<String> newsIds = new ArrayList<String>();
            newsIds.add(newsId);
            delete(newsIds);
        }
    }

    /**
     * 删除收藏
     *
     */
    public void delete(List<String> newsIds) {
        try {
            // For ids "a" and "b" the parameter becomes [{"id":"a"},{"id":"b"}]; an empty list
            // still sends [].
            List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
            for (String newsId : newsIds) {
                Map<String, String> newsIdInfo = new HashMap<String, String>();
                newsIdInfo.put("id", newsId);
                newsIdsList.add(newsIdInfo);
            }

            String ids = JSON.toJSONString(newsIdsList);

            Map<String, String> delParams = new HashMap<String, String>();
            delParams.put("ids", ids);

            super.execute(-2, delParams, url);
        } catch (Exception e) {
            // A failure while building the request is only printed, and the subclass gets no
            // callback for it, unlike in the add task.
            e.printStackTrace();
        }
    }

    public abstract void handleDelCollectionsResult(
        boolean getDataSucceed, BaseResult baseResult);

    @Override
    public void handleResult(boolean getDataSucceed, BaseResult result) {
        handleDelCollectionsResult(getDataSucceed, result);
    }

    @Override
    public BaseResult parse(String resultStr) {
        return FastJsonUtils.getResult(
            resultStr, BaseResult.class);
    }
}
