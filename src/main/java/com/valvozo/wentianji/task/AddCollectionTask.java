/*
 * Adds a news item to the user's collection on the server. The constructor reads the stored access
 * token once, fixing the add URL and the user id for the task's life. Each of the four add
 * overloads maps a different news type onto the same five fields (nid, url, title, imgUrl,
 * shareUrl), serializes them into one JSON string and sends it as the single "news" parameter. The
 * reply is parsed as a BaseResult and passed to the subclass through handleAddCollectionResult,
 * which also receives a failure with a null result when building the request throws.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.utils.FastJsonUtils;
import com.valvozo.wentianji.utils.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏Task
 *
 *
 */
public abstract class AddCollectionTask extends HttpTask {
    public final static String TAG = "AddCollectionTask";
    /**
     * Both fields come from the token read in the constructor, so a token saved later is not
     * picked up by this instance.
     */
    private String addUrl;
    private String uid;

    public AddCollectionTask(Context context) {
        super(context);
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        addUrl = URLUtils.addCollectionURL(aToken);
        uid = aToken.getUid();
    }

    /**
     * 收藏新闻
     *
     */
    public void add(News news) {
        try {
            Map<String, String> newsInfo = new HashMap<String, String>();
            newsInfo.put("nid", news.getId());
            // The uid is concatenated directly onto the detail URL with no separator, so for uid
            // 42 a detail URL ending in "uid=" becomes one ending in "uid=42".
            newsInfo.put("url", news.getDetailUrl() + uid);
            // The title is URL-encoded as UTF-8 before it goes into the JSON, so non-ASCII titles
            // travel as percent escapes; the other fields are sent as they are.
            newsInfo.put("title", URLEncoder.encode(news.getTitle(), "utf-8"));
            newsInfo.put("imgUrl", news.getImageUrls());
            newsInfo.put("shareUrl", news.getShareUrl());

            // The map becomes one JSON object string that is sent whole as the value of the single
            // news parameter.
            String newsStr = JSON.toJSONString(newsInfo);
            Logger.e(TAG, newsStr);

            Map<String, String> addParams = new HashMap<String, String>();
            addParams.put("news", newsStr);

            super.execute(-2, addParams, addUrl);
        } catch (Exception e) {
            // Any failure, such as a null title in the encode call, is printed and reported
            // to handleAddCollectionResult as a failed add.
            e.printStackTrace();
            handleAddCollectionResult(false, null);
        }
    }

    /**
     * 收藏热点
     *
     */
    public void add(HotNewsResult.HotNews news) {
        try {
            Map<String, String> newsInfo = new HashMap<String, String>();
            newsInfo.put("nid", news.getId());
            newsInfo.put("url", news.getDetailUrl() + uid);
            newsInfo.put("title", URLEncoder.encode(news.getTitle(), "utf-8"));
            newsInfo.put("imgUrl", news.getImageUrls());
            newsInfo.put("shareUrl", news.getShareUrl());

            String newsStr = JSON.toJSONString(newsInfo);
            Logger.e(TAG, newsStr);

            Map<String, String> addParams = new HashMap<String, String>();
            addParams.put("news", newsStr);

            super.execute(-2, addParams, addUrl);
        } catch (Exception e) {
            e.printStackTrace();
            handleAddCollectionResult(false, null);
        }
    }

    /**
     * 收藏详情
     *
     */
    public void add(NewsDetailResult.NewsDetail news) {
        try {
            Map<String, String> newsInfo = new HashMap<String, String>();
            newsInfo.put("nid", news.getId());
            // The URL is built from SERVER_URL with the news id and uid rather than taken from the
            // item; for id 7 and uid 42 it ends in "wap/detail.do?strategy=&newsId=7&uid=42".
            String url = URLUtils.SERVER_URL + "wap/detail.do?strategy="
                + "&newsId=" + news.getId() + "&uid=" + uid;
            newsInfo.put("url", url);
            newsInfo.put("title", URLEncoder.encode(news.getTitle(), "utf-8"));
            newsInfo.put("imgUrl", news.getImageUrls());
            newsInfo.put("shareUrl", news.getShareUrl());

            String newsStr = JSON.toJSONString(newsInfo);
            Logger.e(TAG, newsStr);

            Map<String, String> addParams = new HashMap<String, String>();
            addParams.put("news", newsStr);

            super.execute(-2, addParams, addUrl);
        } catch (Exception e) {
            e.printStackTrace();
            handleAddCollectionResult(false, null);
        }
    }

    /**
     * 收藏收藏列表中的条目
     *
     */
    public void add(CollectionsResult.NewsCollection news) {
        try {
            Map<String, String> newsInfo = new HashMap<String, String>();
            newsInfo.put("nid", news.getNid());
            newsInfo.put("url", news.getUrl());
            newsInfo.put("title", URLEncoder.encode(news.getTitle(), "utf-8"));
            newsInfo.put("imgUrl", news.getImgUrl());
            newsInfo.put("shareUrl", news.getShareUrl());

            String newsStr = JSON.toJSONString(newsInfo);
            Logger.e(TAG, newsStr);

            Map<String, String> addParams = new HashMap<String, String>();
            addParams.put("news", newsStr);

            super.execute(-2, addParams, addUrl);
        } catch (Exception e) {
            e.printStackTrace();
            handleAddCollectionResult(false, null);
        }
    }

    public abstract void handleAddCollectionResult(
        boolean getDataSucceed, BaseResult baseResult);

    /**
     * Every server reply, success or not, reaches the same abstract callback as the local failures
     * caught in the add overloads.
     */
    @Override
    public void handleResult(boolean getDataSucceed, BaseResult result) {
        handleAddCollectionResult(getDataSucceed, result);
    }

    @Override
    public BaseResult parse(String resultStr) {
        return FastJsonUtils.getResult(
            resultStr, BaseResult.class);
    }
}
