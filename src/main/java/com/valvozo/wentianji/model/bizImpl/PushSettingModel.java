/*
 * Loads, defaults and saves the user's push preferences through UserSettingKeeper, and sends a
 * chosen setting to the server. Each getter fills in a default when the stored value is missing
 * and writes that default back, so the first read also stores it. The save methods write the
 * values unchanged. sendSetting sends a GET built from the stored token and the given values, and
 * reports a "true" status as success.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;

import java.util.Map;

/**
 * 类名称:PushSettingModel
 * 类描述:关于推送设置的逻辑
 */
public class PushSettingModel extends BaseModel implements IPushSettingBiz {

    public static final String TAG = PushSettingModel.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Default push setting; its seven characters match the length that getInitialSetting requires.
     */
    private static final String PUSH_DEFALT_SETTINNG = "0001110";


    private PushSettingModel() {
    }


    @Override
    public String getInitialSetting(Context context) {
        String setting = UserSettingKeeper.getPushSetting(context);
        // Any stored value that is not exactly 7 characters is replaced and overwritten. For
        // example, a stored "0011" returns the default and rewrites storage with it.
        if (TextUtils.isEmpty(setting) || setting.length() != 7) {
            setting = PUSH_DEFALT_SETTINNG;
            UserSettingKeeper.writePushSetting(context, PUSH_DEFALT_SETTINNG);
        }
        return setting;
    }

    @Override
    public String getDetailInitialSetting(Context context) {
        // The flags are kept as the strings "true" and "false", not booleans; a missing value
        // becomes "true" and is written back.
        String isDetail = UserSettingKeeper.getReadDetailSetting(context);
        if (TextUtils.isEmpty(isDetail)) {
            isDetail = "true";
            UserSettingKeeper.writeReadDetailSetting(context, isDetail);
        }
        return isDetail;
    }

    @Override
    public String getIsUserSetting(Context context) {
        // A missing value becomes "false" and is stored before it is returned.
        String isUserSet = UserSettingKeeper.getIsUserSetDetailSetting(context);
        if (TextUtils.isEmpty(isUserSet)) {
            isUserSet = "false";
            UserSettingKeeper.writeIsUserSetDetailSetting(context, isUserSet);
        }
        return isUserSet;
    }


    @Override
    public LoadControler sendSetting(final Context context, String notify, String duration, String interval, final BaseCallback callback) {
        final AccessToken aToken = checkToken(context);
        // notify, duration and interval go into the URL as given, together with the token and the
        // APP_TYPE metadata, and are sent as a GET with request id 18.
        final String url = TianjiURLCreator.sendPushSettingURL(aToken, notify, duration, interval,
                                                               AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int requestCode) {
                BaseResult result = parseData(context, data, BaseResult.class, callback, requestCode);
                // When parsing returns null or there is no callback, nothing is reported.
                if (result != null && callback != null) {
                    if ("true".equals(result.getStatus())) {
                        callback.onSuccess(result, result.toString(), requestCode);
                    } else {
                        callback.onError(result.getMessage(), result.getStatus(), requestCode);
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String url, int requestCode) {
                // The library's error text is replaced by the generic request_failed string with
                // code "500".
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.request_failed), "500", requestCode);
                }
            }
        }, false, 18);
    }

    @Override
    public void saveSetting(Context context, String setting) {
        // No length check is made here. A value that is not 7 characters is stored as given, then
        // replaced by the default at the next getInitialSetting.
        UserSettingKeeper.writePushSetting(context, setting);
    }


    @Override
    public void saveDetailSetting(Context context, String isDetail) {
        UserSettingKeeper.writeReadDetailSetting(context, isDetail);
    }

    @Override
    public void saveIsUserSetting(Context context, String isUserSet) {
        UserSettingKeeper.writeIsUserSetDetailSetting(context, isUserSet);
    }


}
