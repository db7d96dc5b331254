/*
 * Keeps the user's push-notification setting as a 7-character string in preferences and sends push
 * options to the server. getInitialSetting replaces any stored value that is missing or not
 * exactly 7 characters with the default and saves it. saveSetting stores a value as given, so a
 * later getInitialSetting call undoes any value of the wrong length. sendSetting checks the token
 * and connectivity, then sends a GET whose reply goes to onSuccess when the status is "true" and
 * to onError otherwise.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;

import java.util.Map;

public class PushSettingModel extends BaseModel {

    public static final String TAG = "PushSettingModel";

    private static final boolean DEBUG = false;

    /**
     * The default value is exactly 7 characters, matching the length getInitialSetting requires.
     */
    private static final String PUSH_DEFALT_SETTINNG = "0001100";


    /**
     * Creates the single instance on the first call and returns the same one on every later call.
     */
    public static PushSettingModel getInstance() {
        if (null == mModel) {
            mModel = new PushSettingModel();
        }

        return mModel;
    }

    private PushSettingModel() {
    }

    private static PushSettingModel mModel = null;

    /**
     * 读取推送设置，无效时写入并返回默认设置
     */
    public String getInitialSetting(Context context) {
        String setting = UserSettingKeeper.getPushSetting(context);
        // An empty value or any length other than 7, such as "00011", is overwritten with the
        // default in preferences before it is returned.
        if (TextUtils.isEmpty(setting) || setting.length() != 7) {
            UserSettingKeeper.writePushSetting(context, PUSH_DEFALT_SETTINNG);
            setting = PUSH_DEFALT_SETTINNG;
        }

        return setting;
    }

    public interface PushCallback extends ErrorCallback {
        void onSuccess(BaseResult result, String resultStr, int actionId);
    }

    /**
     * 请求新闻推送设置
     * 
     * @param context
     * @param dailyPersonalizedTime
     * @param enableLateNightPush
     * @param enableOnlyPush
     * @param callback
     * @return 请求控制器
     */
    public LoadControler sendSetting(final Context context, String dailyPersonalizedTime,
            String enableLateNightPush, String enableOnlyPush, final PushCallback callback) {
        // Without a token the callback gets code "1000", and offline it gets "501", both with
        // action id 18.
        AccessToken aToken = checkToken(context);
        if (null == aToken) {
            String errorMsg = context.getResources().getString(R.string.no_token);
            if (callback != null) {
                callback.onError(errorMsg, "1000", 18);
            }
            return null;
        }

        if (!isConnected(context)) {
            if (callback != null) {
                callback.onError(context.getResources().getString(R.string.network_disconnect),
                        "501", 18);
            }

            return null;
        }

        // The three option strings and the APP_TYPE metadata value are passed to the URL builder
        // as they are.
        String url = TianjiURLCreator.sendPushSettingURL(aToken,
                dailyPersonalizedTime, enableLateNightPush, enableOnlyPush, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url,
                    int actionId) {
                BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
                // A parsed reply is delivered only when a callback was supplied.
                if (result != null && callback != null) {
                    if ("true".equals(result.getStatus())) {
                        callback.onSuccess(result, result.toString(), actionId);
                    } else {
                        callback.onError(result.getMessage(), result.getStatus(), actionId);
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                if (callback != null) {
                    // Transport failures report the localized request_failed text with code "500"
                    // in place of the library's own message.
                    callback.onError(context.getResources().getString(R.string.request_failed),
                            "500",
                            actionId);
                }
            }

            @Override
            public void onRequest() {
            }
        }, false, 18);
    }

    /**
     * The value is written without any length check.
     */
    public void saveSetting(Context context, String setting) {
        UserSettingKeeper.writePushSetting(context, setting);
    }
}
