/*
 * Shared base for the request models. It looks up the stored access token, checks connectivity,
 * turns compressed server responses into typed BaseResult objects, and logs request URLs while
 * DEBUG is set. parseData is the main path: bytes are uncompressed, URL-decoded and deserialized.
 * Each failure it catches goes to the caller's ErrorCallback with STATUS_505 and the caller's
 * actionId instead of being thrown. The callback interfaces carry a message or result, a status
 * string and that actionId back to the caller.
 */
package com.valvozo.wentianji.model.base;

import android.content.Context;
import android.content.Intent;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class BaseModel {
    /**
     * Lazily created instance returned by getInstance; subclasses still build their own objects
     * through the protected constructor.
     */
    private static BaseModel mModel = null;
    /**
     * While true, missing-token warnings, decoded responses and request URLs are written to the
     * log.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "BaseModel";
    /**
     * 成功状态码
     */
    public static final String STATUS_1000 = "1000";
    /**
     *非法Token状态码
     */
    public static final String STATUS_1101 = "1101";
    public static final String STATUS_500 = "500";
    /**
     * 服务错误状态吗
     */
    public static final String STATUS_504 = "504";
    /**
     * 数据解析出错状态码
     */
    public static final String STATUS_505 = "505";
    /**
     * 访问被阻止，服务器访问太过频繁提示码
     */
    public static final String STATUS_501 = "501";

    public static final int MAX_COUNT = 20;
    public static final int MIN_COUNT = 10;

    /**
     * Protected so subclasses and this package can construct directly; other code goes through
     * getInstance.
     */
    protected BaseModel() {
    }

    public static BaseModel getInstance() {
        if (mModel == null) {
            mModel = new BaseModel();

        }
        return mModel;
    }

    /**
     * 获取当前Token
     *
     * @param context
     * @return
     */
    protected AccessToken checkToken(Context context) {
        // Returns null when AccessTokenKeeper has no token; the miss is only logged, so callers
        // must test for null themselves.
        AccessToken aToken = null;
        if ((aToken = AccessTokenKeeper.getAccessToken(context)) == null) {
            String msg = context.getResources().getString(
                    R.string.no_token);
            if (DEBUG) {
                Logger.e(TAG, msg);
            }


        }

        return aToken;
    }

    /**
     * 判断是否有网络链接
     *
     * @param context
     * @return
     */
    public boolean isConnected(Context context) {
        boolean result = false;
        result = NetworkState.getInstance(context).isConneted();

        return result;
    }

    /**
     * 解析服务器返回的JSON数据
     *
     * @param response 服务器响应的压缩数据
     * @param resultCls  解析结果的类型
     * @param callback  错误回调，@see ErrorCallback
     * @param actionId 用户操作ID
     * @param <T>      解析完成后返回的对象类型
     * @return 返回T型对象
     */
    public <T extends BaseResult> T parseData(Context context, byte[] response, Class<T> resultCls,
                                              ErrorCallback callback, int actionId) {
        try {
            // A null result counts as a decompression failure and is reported below as STATUS_505
            // with a fixed message.
            String tempStr = CompressUtils.strByteUnCompress(response);

            String resultStr = "";
            /**
             * 反编码JSON
             */
            if (tempStr != null) {

                // URLDecoder also turns each '+' into a space, so the parser receives the fully
                // unescaped text.
                resultStr = URLDecoder.decode(tempStr, "UTF-8");

                if (DEBUG) {
                    Logger.i(TAG, resultStr);

                }

                // A null return means the text did not map onto resultCls; the decoded text itself
                // is then passed to the callback as the error message.
                T result = JsonManager.getInstance().deserialize(resultStr,
                        resultCls);
                if (result != null) {
                    // Status "-1" triggers the token-error path: a non-empty server message is
                    // shown and a "tokenerror" broadcast is sent, yet the result is still returned
                    // to the caller.
                    if (result.getStatus() != null
                            && result.getStatus().equals("-1")) {
                        if (result.getMessage() != null
                                && !result.getMessage().equals("")) {
                            MessageUtils.showSimpleMessage(context, result.getMessage());
                        }
                        Intent intent = new Intent("tokenerror");
                        context.sendBroadcast(intent);
                    }
                    return result;

                } else {
                    if (callback != null) {
                        callback.onError(resultStr, BaseModel.STATUS_505, actionId);
                    }
                    return null;

                }

            } else {

                if (callback != null) {
                    callback.onError(">>>>>>>>>CompressUtils:compress error!<<<<<<<<<<",
                            BaseModel.STATUS_505,actionId);
                }
                return null;
            }

        } catch (UnsupportedEncodingException e) {
            // Reported like the other parse failures, with STATUS_505 and a null return.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.toString(), BaseModel.STATUS_505, actionId);
            }
            return null;

        }

    }

    /**
     * 显示请求的URL和参数
     *
     * @param method
     * @param params
     */
    public void printURL(String method, Map<String, String> params) {
        // Output is built only while DEBUG is set. For example, method "x" with params {a=1} logs
        // "url:x" and then "params:{a:1,\n}"; null params log just the URL line.
        if (DEBUG) {
            Logger.i(TAG, "url:" + method);
            if (params != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append( entry.getKey() + ":" + entry.getValue() + ",\n");
                }
                Logger.i(TAG, "params:" + "{" + sb.toString() + "}");

            }
        }
    }

    public ImageLoader getImageLoader() {
        // Delegates to RequestManager's ImageLoader; nothing is cached here.
        return RequestManager.getInstance().getImageLoader();
    }

    /**
     * Lets one object receive both outcomes; ModelFilter looks for ErrorCallback arguments, so a
     * BaseCallback also receives validation failures.
     */
    public interface BaseCallback extends ErrorCallback, SuccessCallback {

    }

    /**
     * parseData passes STATUS_505 here, and ModelFilter passes the status from the method's
     * RequestAction; actionId echoes the caller's id so one callback can tell requests apart.
     */
    public interface ErrorCallback {
        void onError(String errorMsg, String status, int actionId);
    }

    public interface SuccessCallback {
        void onSuccess(BaseResult result, String status, int actionId);
    }
}
