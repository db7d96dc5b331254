/*
 * Fetches news lists, news details, hot-news banners and channels, and news deletions from the
 * server through RequestManager, and turns each parsed reply into a typed callback. Every request
 * method except getNewsDetail first needs an AccessToken from checkToken and reports code "1000"
 * without one. Offline, list and hot-news requests are answered from the local database or
 * preference cache, and the others report "501". A parsed reply with status "true" goes to
 * onSuccess and any other status goes to onError with the server's message and status, while
 * transport failures report "500". LocalDataManager's read history marks fetched items as skimmed,
 * and channel replies are cached for getLocalHotNewsChannel.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.HotNewsBannerResult;
import com.valvozo.wentianji.bean.HotNewsChannelResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.bean.NewsListResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.cache.file.FileUtils;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsModel extends BaseModel {

    /**
     * Compile-time true, so the logging in getNewsDetailInfo always runs, and so does the decoding
     * step that hands the page to its callback.
     */
    public static final boolean DEBUG = true;

    public static final String TAG = "NewsModel";

    public static final String KEY_GENRE = "genre";

    public static final String KEY_MEDIA_TYPE = "mediaType";

    /**
     * The value is a 1-based page number read with Integer.valueOf, so a missing or non-numeric
     * value throws NumberFormatException before any query runs.
     */
    public static final String KEY_PAGE_NUM = "pageNum";

    public static final String KEY_STRATEGY_ID = "strategyId";

    /**
     * The strategy name travels under the request key "keyword", not under a key matching the
     * constant's name.
     */
    public static final String KEY_STRATEGY_NAME = "keyword";

    /**
     * An empty value is the "all media types" entry and sits at index 0 of MEDIA_TYPE_ARRAY.
     */
    public static final String MEDIA_TYPE_ALL = "";

    public static final String MEDIA_TYPE_INFO = "1";

    public static final String MEDIA_TYPE_BLOG = "2";

    public static final String MEDIA_TYPE_FORUM = "3";

    public static final String MEDIA_TYPE_FRIENDS = "4";

    public static final String MEDIA_TYPE_ANNOUNCEMENT = "5";

    /**
     * Array position maps a caller's index to the media-type value stored with saved news: index 0
     * gives "", index 3 gives "3". An index outside 0..5 throws ArrayIndexOutOfBoundsException in
     * savePartNews.
     */
    public static final String[] MEDIA_TYPE_ARRAY = new String[] {
            MEDIA_TYPE_ALL,
            MEDIA_TYPE_INFO,
            MEDIA_TYPE_BLOG,
            MEDIA_TYPE_FORUM,
            MEDIA_TYPE_FRIENDS,
            MEDIA_TYPE_ANNOUNCEMENT
    };

    /**
     * Created lazily on the first getInstance call and reused for every later call.
     */
    private static NewsModel mModel = null;

    private NewsModel() {
    }

    public static NewsModel getInstance() {
        if (null == mModel) {
            mModel = new NewsModel();
        }

        return mModel;
    }

    public interface NewsCallback extends ErrorCallback {
        void onSuccess(List<News> newsList, String resultStr, int actionId);
    }

    /**
     * Reads one page of cached news for the current user without touching the network. It returns
     * null when there is no token, so callers must handle null as well as an empty list.
     */
    public List<News> getLocalNewsList(Context context, Map<String, String> params) {
        AccessToken aToken = checkToken(context);
        if (null == aToken) {
            return null;
        }
        int separator = Integer.valueOf(params.get(KEY_PAGE_NUM));
        // Pages hold 10 rows, so pageNum 3 gives start 20 and limit "20,10", an offset followed by
        // a row count.
        int start = (separator - 1) * 10;
        String limit = start + "," + 10;
        // 获取本地数据库数据
        return LocalDataManager.getInstance().getNewsList(params, aToken.getUid(), limit);
    }

    /**
     * 获取新闻列表
     * 
     * @param context 上下文
     * @param params 参数
     * @param s 策略
     * @param callback 回调接口
     * @return LoadControler 请求控制器
     */
    public LoadControler getNewsList(final Context context, final Map<String, String> params,
            final Strategy s,
            final NewsCallback callback) {
        // Without a token the callback gets the localized no_token text with code "1000" and
        // action id 3, and no request is made.
        final AccessToken aToken = checkToken(context);
        if (aToken == null) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 3);
            }
            return null;
        }
        // 网络不可用时直接读取本地数据库
        if (!isConnected(context)) {
            // This is the same page-to-offset math as getLocalNewsList: pageNum 1 gives "0,10".
            int separator = Integer.valueOf(params.get(KEY_PAGE_NUM));
            int start = (separator - 1) * 10;
            String limit = start + "," + 10;
            // 获取本地数据库数据
            List<News> newsList = LocalDataManager.getInstance()
                    .getNewsList(params, aToken.getUid(), limit);
            if (callback != null) {
                // The cached list is delivered with a null result string and the fixed action id
                // 3, because no request took place. The method still returns null through the
                // final return.
                callback.onSuccess(newsList, null, 3);
            }
        } else {
            RequestManager.RequestListener listener = new RequestManager.RequestListener() {

                @Override
                public void onSuccess(byte[] data, Map<String, String> headers, String url,
                        int actionId) {
                    // When parseData yields null, this listener delivers nothing further on its
                    // own.
                    NewsListResult result = parseData(context, data, NewsListResult.class,
                            callback, actionId);
                    if (result != null) {
                        // Success needs both status "true" and a non-null list. A "true" status
                        // with a null list is sent to onError with the server's message and
                        // status.
                        if ("true".equals(result.getStatus()) && result.getNews() != null) {
                            // Each item is stamped in place with strategy, user and media type so
                            // it can later be saved to and queried from the local database with
                            // the same keys getLocalNewsList uses.
                            for (News n : result.getNews()) {
                                // s is dereferenced here for every item, so the Strategy argument
                                // must be non-null once the device is online.
                                n.setStrategyId(s.getStrategyId());
                                n.setKeyword(s.getStrategyName());
                                n.setUid(aToken.getUid());
                                n.setMediaType(params.get(KEY_MEDIA_TYPE));
                                if (!StringUtils.emptyCheck(n.getImageUrls())) {
                                    // The cached image file is named by the MD5 of the whole
                                    // imageUrls string, placed under the image cache directory,
                                    // giving a path like "<cacheDir>/<md5>".
                                    String localImagePath = FileUtils.getImageCachePath()
                                            .getAbsolutePath() + "/" + MD5.toMD5(n.getImageUrls());
                                    n.setImageUriStr(localImagePath);
                                }
                                n.setTitle(n.getTitle().trim());
                                n.setSummary(n.getSummary().trim());
                                // Items whose id already appears in the read history are flagged
                                // as skimmed.
                                n.setSkim(isHistroyNewsExist(n.getId()));
                            }
                            if (callback != null) {
                                callback.onSuccess(result.getNews(), result.toString(), actionId);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(result.getMessage(), result.getStatus(), actionId);
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorMsg, String url, int actionId) {
                    // Transport failures are logged with the URL and reported to the callback as
                    // code "500" with the listener's action id.
                    Logger.e(TAG, "[url]:" + url + ">>>>>>" + "[errorMsg:]" + errorMsg);
                    if (callback != null) {
                        callback.onError(errorMsg, "500", actionId);
                    }
                }

                @Override
                public void onRequest() {
                }
            };

            String url;
            // 已关注的策略按固定条数请求
            if (s.isFollowed()) {
                // Followed strategies request their history with a fixed count of 10. Other
                // strategies use the URL overload without a count.
                url = TianjiURLCreator.getStrategyHistoryNewsURL(aToken, 10);
            } else {
                url = TianjiURLCreator.getStrategyHistoryNewsURL(aToken);
            }
            printURL(url, params);
            // params is sent as the POST form body, and action id 3 comes back to the listener.
            return RequestManager.getInstance().post(url, params, null, listener, 3);
        }

        return null;
    }

    /**
     * Saves a fetched list under the user id, with the media-type value found at
     * MEDIA_TYPE_ARRAY[index]. Nothing is saved when there is no token.
     */
    public void savePartNews(Context context, List<News> newsList, int index, String strategyId,
            String word) {
        AccessToken aToken = checkToken(context);
        if (aToken != null) {
            // 将新闻列表保存到本地
            LocalDataManager.getInstance().saveNewsToLocalDatabase(newsList,
                    MEDIA_TYPE_ARRAY[index], strategyId, word, aToken.getUid());
        }

    }

    public interface NewsDetailCallback extends ErrorCallback {
        void onSuccess(NewsDetailResult data, String resultStr, int actionId);
    }

    /**
     * Receives the decoded page text, the raw bytes and the charset name that was used to decode
     * them.
     */
    public interface NewsDetailSourceCallback extends ErrorCallback {
        void onSuccess(String resultStr, byte[] data, String rencoding, int actionId);
    }

    /**
     * 获取新闻详情
     * 
     * @param context 上下文
     * @param newsId 新闻详情地址
     * @param callback 回调接口
     * @return LoadControler 请求控制器
     */
    public LoadControler getNewsDetailInfo(final Context context, final String newsId,
            final NewsDetailSourceCallback callback) {
        // Despite its name, newsId is used as a URL prefix: the user id is appended to it
        // directly, with no separator.
        AccessToken aToken = checkToken(context);

        // Without a token the callback gets code "1000" with action id 5. When offline it gets
        // code "501", and neither case starts a request.
        if (aToken == null) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 5);
            }
            return null;
        }

        if (!isConnected(context)) {
            if (callback != null) {
                callback.onError(context.getResources().getString(R.string.network_disconnect),
                        "501", 5);
            }

            return null;
        }

        String url = newsId + aToken.getUid();
        if (DEBUG) {
            Logger.i(TAG, "detail newsUrl:" + newsId);
        }

        // 夜间模式
        if (UserSettingKeeper.getNightMode(context)) {
            // The night flag and appType are appended as "&"-prefixed query parts, so the prefix
            // plus user id must already form a URL that has a query string.
            url += "&night=true";
        } 
        // app类型
        url += "&appType=" + AppUtils.getApplicationMetaData(context, "APP_TYPE");
        
        if (DEBUG) {
            Logger.i(TAG, "detail url:" + url);
        }

        // The page is fetched with GET under action id 5, and headers are read to choose the
        // charset.
        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(final byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                // The header logging, the charset choice and the single call to callback.onSuccess
                // all sit inside this DEBUG branch.
                if (DEBUG) {
                    String conttype = headers.get("Content-Type");
                    Logger.i(TAG, ">>>>>>>>>>contenttype=" + conttype + "<<<<<<<<<<<<");
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        sb.append(entry.getKey() + ":" + entry.getValue() + "|");
                    }
                    Logger.i(TAG, "headers:{" + sb.toString() + "}");

                    String rencoding;
                    if (conttype != null && conttype.contains("=")) {
                        // Takes the text after the last "=", so "text/html; charset=GBK" gives
                        // "GBK".
                        rencoding = conttype.substring(conttype.lastIndexOf("=") + 1);
                    } else {
                        // Without a Content-Type header or with no "=" in it, the body is decoded
                        // as utf-8.
                        rencoding = "utf-8";
                    }

                    try {
                        // An unknown charset name taken from Content-Type makes the String
                        // constructor throw UnsupportedEncodingException, which is reported to
                        // onError as code "500".
                        String resultStr = new String(data, rencoding);
                        callback.onSuccess(resultStr, data, rencoding, actionId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        callback.onError(e.getMessage(), "500", actionId);
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, "[url]:" + url + ">>>>>>" + "[errorMsg:]" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }

            @Override
            public void onRequest() {
            }
        }, 5);
    }

    /**
     * Unlike the other request methods, this one sends no token and checks only connectivity.
     * Offline it reports "501" with action id 21.
     */
    public LoadControler getNewsDetail(final Context context, final String nid,
            final NewsDetailCallback callback) {
        if (!isConnected(context)) {
            if (callback != null) {
                callback.onError(context.getResources().getString(R.string.network_disconnect),
                        "501", 21);
            }

            return null;
        }
        String url = TianjiURLCreator.getNewsDetailsURL();
        Map<String, String> params = new HashMap<String, String>();
        // The news id is the only POST parameter, under the key "newsId".
        params.put("newsId", nid);
        printURL(url, params);
        return RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                NewsDetailResult result = parseData(context, data, NewsDetailResult.class,
                        callback, actionId);
                if (result != null) {
                    // The whole NewsDetailResult is passed on only when the status is "true" and
                    // it carries news. Otherwise the server's message and status go to onError.
                    if ("true".equals(result.getStatus()) && result.getNews() != null) {
                        if (callback != null) {
                            callback.onSuccess(result, result.toString(), actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, "[url]:" + url + ">>>>>>" + "[errorMsg:]" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }

            @Override
            public void onRequest() {
            }
        }, 21);
    }

    public interface HotNewsCallback extends ErrorCallback {
        void onSuccess(HotNewsBannerResult result, String resultStr, int actionId);
    }

    /**
     * Returns the hot-news banner data cached in preferences for a channel, or null when nothing
     * is stored.
     */
    public HotNewsBannerResult getLocalHotNews(Context context, String channelCode) {
        String hotNewsStr = NewsCircleKeeper.getHotNews(context, channelCode);
        if (TextUtils.isEmpty(hotNewsStr)) {
            return null;
        }
        return JsonManager.getInstance().deserialize(hotNewsStr, HotNewsBannerResult.class);
    }

    /**
     * Fetches the banner list for a channel under action id 22. tid and op are passed unchanged to
     * the URL builder along with the app version name.
     */
    public LoadControler getHotNews(final Context context, String tid, String channelCode,
            String op,
            final HotNewsCallback callback) {
        AccessToken aToken = checkToken(context);
        if (null == aToken) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 22);
            }
            return null;
        }

        if (!isConnected(context)) {
            HotNewsBannerResult result = getLocalHotNews(context, channelCode);
            // Offline, the cached banners are delivered only when they exist and hold at least one
            // item. Otherwise the callback is never called, and the method returns null either
            // way.
            if (callback != null && result != null
                    && result.getResult().getNews().size() != 0) {
                callback.onSuccess(result, result.toString(), 22);
            }
            return null;
        }
        String url = TianjiURLCreator.getHotNewsURLV4v3v3(aToken,
                AppUtils.getVersionName(context),
                channelCode, op, tid);
        printURL(url, null);
        // This is a GET with false as the extra flag and action id 22.
        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                HotNewsBannerResult result = parseData(context, data, HotNewsBannerResult.class,
                        callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        // The result string is captured before the skim flags are set in the loop,
                        // so it reflects the server's data without those flags.
                        String resultStr = result.toString();
                        for (HotNewsBannerResult.ResultEntity.NewsEntity n : result.getResult()
                                .getNews()) {
                            n.setSkim(isHistroyNewsExist(n.getId()));
                        }

                        if (callback != null) {
                            callback.onSuccess(result, resultStr, actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, "[url]:" + url + ">>>>>>" + "[errorMsg:]" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }

            @Override
            public void onRequest() {
            }
        }, false, 22);
    }

    public interface HotNewsChannelCallback extends ErrorCallback {
        void onSuccess(HotNewsChannelResult result, String resultStr, int actionId);
    }

    /**
     * 获取本地缓存的热点新闻频道信息
     * 
     * @param context 上下文
     * @return HotNewsChannelResult 频道信息，无缓存时为null
     */
    public HotNewsChannelResult getLocalHotNewsChannel(final Context context) {
        // Reads the channel JSON that getHotNewsChannel writes after a successful fetch, and
        // returns null when none is stored.
        String hotNewsChannelStr = NewsCircleKeeper.getChannel(context);
        if (TextUtils.isEmpty(hotNewsChannelStr)) {
            return null;
        }
        return JsonManager.getInstance().deserialize(hotNewsChannelStr, HotNewsChannelResult.class);
    }

    /**
     * 获取热点新闻频道信息
     * 
     * @param context 上下文
     * @param callback 回调接口
     * @return LoadControler 请求控制器
     */
    public LoadControler getHotNewsChannel(final Context context,
            final HotNewsChannelCallback callback) {
        // Without a token the callback gets code "1000", and offline it gets "501", both with
        // action id 23. There is no cached fallback here.
        AccessToken aToken = checkToken(context);
        if (null == aToken) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 23);
            }
            return null;
        }

        if (!isConnected(context)) {
            if (callback != null) {
                callback.onError(context.getResources().getString(R.string.network_disconnect),
                        "501", 23);
            }   

            return null;
        }
        
        String url = TianjiURLCreator.getHotNewsChannelsURL(aToken);
        printURL(url, null);
        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                HotNewsChannelResult result = parseData(context, data, HotNewsChannelResult.class,
                        callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            String resultStr = result.toString();

                            // The callback runs before the reply is written to the cache. The
                            // cache write happens only when a callback was supplied.
                            callback.onSuccess(result, resultStr, actionId);

                            NewsCircleKeeper.writeChannle(context, resultStr);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, "[url]:" + url + ">>>>>>" + "[errorMsg:]" + errorMsg);
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }

            @Override
            public void onRequest() {
            }
        }, false, 23);
    }

    /**
     * This count is handed to clearHistroyNews whenever the history grows past
     * MAX_HISTROY_NEWS_COUNT.
     */
    public static final int CLEAR_HISTROY_NEWS_COUNT = 900;

    public static final int MAX_HISTROY_NEWS_COUNT = 1000;

    /**
     * Records a news id as read, ignoring ids already present. The check is strictly greater than
     * 1000, so trimming happens on the insert that follows the history passing 1000 entries,
     * before the new id is added.
     */
    public void addNewsToHistroy(String nid) {
        LocalDataManager ldm = LocalDataManager.getInstance();
        if (ldm.isHistroyNewsExist(nid)) {
            return;
        }

        if (ldm.getHistroyNewsCount() > MAX_HISTROY_NEWS_COUNT) {
            ldm.clearHistroyNews(CLEAR_HISTROY_NEWS_COUNT);
        }

        ldm.insertHistroyNews(nid);
    }

    /**
     * This is a thin wrapper over LocalDataManager, and it is used to set the skim flag on fetched
     * list and banner items.
     */
    public boolean isHistroyNewsExist(String nid) {
        return LocalDataManager.getInstance().isHistroyNewsExist(nid);
    }

    public interface NewsDeleteCallback extends ErrorCallback {
        void onSuccess(BaseResult result, String resultStr, int actionId);
    }

    /**
     * 删除推荐及订阅新闻
     * 
     * @param callback NewsDeleteCallback
     * @param context Context
     * @param datas Map<String, String>
     * @return LoadControler
     */
    public LoadControler sendNewsDelete(final NewsDeleteCallback callback, final Context context,
            Map<String, String> datas) throws UnsupportedEncodingException {
        // Without a token the callback gets "1000", and offline it gets "501", both with action id
        // 24.
        AccessToken aToken = checkToken(context);
        if (null == aToken) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 24);
            }

            return null;
        }

        if (!isConnected(context)) {
            if (callback != null) {
                callback.onError(context.getResources().getString(R.string.network_disconnect),
                        "501", 24);
            }

            return null;
        }

        String url = TianjiURLCreator.getNewsDeleteURL(aToken, AppUtils.getVersionName(context));

        // datas is posted as the form body under action id 24. Unlike the other requests, the URL
        // is not printed, and transport errors are passed to the callback without being logged.
        return RequestManager.getInstance().post(url, datas, null, new RequestManager.RequestListener() {

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                BaseResult result = parseData(context, data, BaseResult.class,
                        callback, actionId);

                if (null != result) {
                    // Only status "true" counts as success. Any other status goes to onError with
                    // the server's message and status.
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            String resultStr = result.toString();
                            callback.onSuccess(result, resultStr, actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }
        }, 24);
    }
}
