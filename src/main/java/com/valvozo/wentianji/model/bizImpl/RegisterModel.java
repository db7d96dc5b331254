/*
 * Sends three account requests as HTTP POSTs through the shared RequestManager: password recovery,
 * registration and verification-code fetch. Each goes to a URL built by TianjiURLCreator. Every
 * method gives its listener the caller's context and callback. BaseModel.parseData turns a
 * response body into a result bean. A string status of "true" sends that bean to
 * callback.onSuccess, and any other status goes to callback.onError with the server's message and
 * status. A transport failure instead reports a localized resource message with the fixed code
 * "500". All three methods return the LoadControler that post gives back.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.VcodeResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IRegistBiz;

import java.util.HashMap;
import java.util.Map;

public class RegisterModel extends BaseModel implements IRegistBiz {
    private static final boolean DEBUG = false;

    private static final String  TAG = "RegisterModel";

    public static final String KEY_LOGIN_NAME = "loginname";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_NEW_PASS = "newPass";

    public static final String KEY_IMAGE="image";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_SEX = "sex";

    public static final String KEY_USER_NAME = "username";

    public static final String KEY_VCODE = "vCode";

    public static final String KEY_APP_TYPE = "appType";

    public static final String KEY_IMEI = "imei";

    public static final String KEY_VTOKEN = "vToken";

    /**
     * Field name under which getVCode sends its type argument; VCODE_TYPE_REGISTER and
     * VCODE_TYPE_REPW are values of that kind.
     */
    public static final String KEY_VCODE_TYPE = "type";

    public static final String VCODE_TYPE_REGISTER = "register";

    public static final String VCODE_TYPE_REPW = "repw";

    public static final String BIND = "bind";

    /**
     * Its camel-case spelling differs from KEY_LOGIN_NAME ("loginname"); getVCode sends the phone
     * number under this key.
     */
    public static final String CODE_LOGIN_NAME = "loginName";

    /**
     * Private, so other classes cannot create instances with new.
     */
    private RegisterModel() {
    }

    /**
     * 登陆密码找回
     *
     * @param context
     * @param params 参数集合
     * @param callback 回调
     * @return
     */
    @Override
    public LoadControler findPassword(final Context context, Map<String, String> params, final BaseCallback callback) {
        String findPassword = TianjiURLCreator.findPasswordURL();
        // params is posted exactly as the caller built it; no keys are added or checked here.
        return RequestManager.getInstance().post(findPassword, params, null, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                // If parseData returns null, handling ends here, and this listener calls neither
                // callback method.
                BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
                if (result != null) {
                    // Status is compared as a string, so only exactly "true" counts as success. A
                    // null status takes the error branch and passes null as the code.
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, "", actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String requestUrl, int actionId) {
                // The transport's errorMsg is dropped; the caller sees the request_failed text and
                // code "500". context must not be null here because its resources are read.
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.request_failed), "500", actionId);
                }
            }
        }, 11);
    }

    /**
     * 注册接口
     *
     * @param context
     * @param params 注册时所需的字段键值对
     * @param callback 回调
     * @return
     */
    @Override
    public LoadControler regist(final Context context, Map<String, String> params, final BaseCallback callback) {
        String registerURL = TianjiURLCreator.registerV3p1URL();
        // Same response handling as findPassword, except that a transport failure reports the
        // regist_error text instead of request_failed.
        return RequestManager.getInstance().post(registerURL, params, null, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, "", actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String requestUrl, int actionId) {
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.regist_error), "500", actionId);
                }
            }
        }, 10);
    }

    /**
     * 获取验证码
     *
     * @param context
     * @param phoneNum
     * @param type
     * @param callback
     * @return
     */
    @Override
    public LoadControler getVCode(final Context context, String phoneNum, String type, final BaseCallback callback) {
        String vcodeURL = TianjiURLCreator.getVcodeURL();
        // Unlike the other two methods, this one builds the params map itself. For example,
        // passing VCODE_TYPE_REGISTER gives {loginName=<phoneNum>, type=register}.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RegisterModel.CODE_LOGIN_NAME, phoneNum);
        params.put(RegisterModel.KEY_VCODE_TYPE, type);
        return RequestManager.getInstance().post(vcodeURL, params, null, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                // Parsed as VcodeResult rather than BaseResult, so onSuccess receives that bean
                // type.
                VcodeResult result = parseData(context, data, VcodeResult.class, callback, actionId);
                if (result != null) {
                    if ("true".equals(result.getStatus())) {
                        if (callback != null) {
                            callback.onSuccess(result, "", actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String requestUrl, int actionId) {
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.request_failed), "500", actionId);
                }
            }
        }, 9);
    }
}
