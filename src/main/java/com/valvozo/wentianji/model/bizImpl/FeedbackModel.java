/*
 * Fetches, submits and inspects user feedback through four server calls that share one pattern.
 * Each method gets an AccessToken from checkToken, builds its URL with TianjiURLCreator, and sends
 * a GET (list and detail) or a POST (text and picture) through the shared RequestManager with its
 * own listener. Replies are parsed with parseData: a status of "true" passes the whole parsed
 * object to onSuccess, and any other status passes the server's message and status to onError.
 * Transport failures forward the raw error text with status "500".
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.other.FeedbackDetailResult;
import com.valvozo.wentianji.bean.other.FeedbackPictureResult;
import com.valvozo.wentianji.bean.other.FeedbackResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IFeedbackBiz;
import com.valvozo.wentianji.util.log.Logger;

import java.util.Map;

public class FeedbackModel extends BaseModel implements IFeedbackBiz {

    private static final String TAG = "FeedbackModel";
    /**
     * Because this is true, the Logger calls run: failed replies are logged whole, and transport
     * errors are logged with their URL.
     */
    private static final boolean DEBUG = true;
    public static final String KEY_PROPOSAL = "proposal";
    public static final String KEY_IMAGE = "image";

    /**
     * Private, so other classes cannot create instances with new.
     */
    private FeedbackModel() {
    }

    /**
     * Loads the feedback list with a GET and hands the full FeedbackResult to onSuccess; only the
     * status decides success, and no inner field is checked for null.
     */
    @Override
    public LoadControler getFeedback(final Context context, final FeedbackCallback callback) {
        AccessToken aToken = checkToken(context);
        String url = TianjiURLCreator.getFeedbackURL(aToken);
        if (DEBUG) {
            Logger.i(TAG, "url:" + url);
        }

        RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                                  int actionId) {
                // A null parse result stops here without any callback from this listener.
                FeedbackResult result = parseData(context, data, FeedbackResult.class
                        , callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, actionId);
                        }
                    } else {
                        if (DEBUG) {
                            Logger.e(TAG, result.toString());
                        }
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(),
                                    actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (DEBUG) {
                    Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
                }
                // The transport message itself is forwarded, not a localized replacement.
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }
        };
        LoadControler load = RequestManager.getInstance().get(url, requestListener, false,
                12);
        return load;
    }

    /**
     * Posts the caller's params map as given and reads only status and message from the reply,
     * which is parsed as BaseResult.
     */
    @Override
    public LoadControler sendFeedback(final Context context, Map<String, String> params,
                                      final FeedbackCallback callback) {
        AccessToken aToken = checkToken(context);
        String url = TianjiURLCreator.sendFeedbackURL(aToken);
        printURL(url, params);
        RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                                  int actionId) {
                BaseResult result = parseData(context, data, BaseResult.class
                        , callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, actionId);
                        }
                    } else {
                        if (DEBUG) {
                            Logger.e(TAG, result.toString());
                        }
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(),
                                    actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (DEBUG) {
                    Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
                }
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }
        };
        LoadControler load = RequestManager.getInstance().post(url,
                params, null, requestListener, 13);
        return load;
    }

    /**
     * Posts picture feedback with the same params-in, status-out flow as sendFeedback, but with
     * its own URL and action id.
     */
    @Override
    public LoadControler sendFeedbackPicture(final Context context, Map<String, String> params,
                                             final FeedbackCallback callback) {
        AccessToken aToken = checkToken(context);
        String url = TianjiURLCreator.sendFeedbackPictureURL(aToken);
        printURL(url, params);
        RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                                  int actionId) {
                // The reply is parsed as FeedbackPictureResult but held as BaseResult, so
                // onSuccess receives it under the base type.
                BaseResult result = parseData(context, data, FeedbackPictureResult.class
                        , callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, actionId);
                        }
                    } else {
                        if (DEBUG) {
                            Logger.e(TAG, result.toString());
                        }
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(),
                                    actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (DEBUG) {
                    Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
                }
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }
        };
        LoadControler load = RequestManager.getInstance().post(url,
                params, null, requestListener, 43);
        return load;
    }

    /*
     * 根据意见反馈条目id获取数据
     */
    @Override
    public LoadControler getFeedbackDetail(final Context context, String fid, final FeedbackCallback callback) {
        // Fetches one feedback entry by fid with a GET.
        AccessToken aToken = checkToken(context);
        String url = TianjiURLCreator.getFeedbackDetailURL(aToken);
        // fid is appended as raw text after "&", so the base URL must already hold a query string;
        // fid "42" adds "&fid=42", and a null fid adds "&fid=null".
        url += "&fid=" + fid;
        // A GET has no form params, so printURL gets null.
        printURL(url, null);
        RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                                  int actionId) {
                FeedbackDetailResult result = parseData(context, data, FeedbackDetailResult.class
                        , callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, actionId);
                        }
                    } else {
                        if (DEBUG) {
                            Logger.e(TAG, result.toString());
                        }
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(),
                                    actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (DEBUG) {
                    Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
                }
                if (callback != null) {
                    callback.onError(errorMsg, "500", actionId);
                }
            }
        };
        LoadControler load = RequestManager.getInstance().get(url,
                requestListener, false, 44);
        return load;
    }
}
