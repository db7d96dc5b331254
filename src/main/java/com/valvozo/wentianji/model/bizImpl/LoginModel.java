/*
 * Builds a form-parameter map for each of five login paths (tourist, account name and password,
 * Weibo, WeChat, QQ) and posts it through the one private login method. Tourist and account logins
 * go to loginURL; the three third-party paths go to pLoginURL and send the platform user id,
 * nickname, token and head image URL in place of a name and password. Every path adds the same
 * device fields plus a "bind" value: the uid of the stored access token, or "0" when there is
 * none. A response with status "true" is first turned into a stored AccessToken by saveAccessToken
 * and only then reported through onSuccess; any other status and any transport failure go to
 * onError.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.account.TencentUserInfo;
import com.valvozo.wentianji.bean.account.WXAccessToken;
import com.valvozo.wentianji.bean.account.WXUserinfo;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.PhoneStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：LoginModel
 * 类描述：<p>登录相关的逻辑</p>
 */
public class LoginModel extends BaseModel implements ILoginBiz {

    public static final boolean DEBUG = false;
    private static final String TAG = LoginModel.class.getSimpleName();
    public static final String APP_TYPE = "appType";
    public static final String LOGIN_TYPE = "loginType";//登录类型(tianji为天极账号登录,sina新浪微博登录，weixin微信登录，qq腾讯QQ登录)
    public static final String LOGGED_IN = "loggedIn";
    public static final String IS_IMEI = "isIMEI";
    public static final String TJ_ID = "tjId";
    public static final String USER_NAME = "username";
    public static final String TOKEN = "token";
    public static final String BIND = "bind";

    public static final String LOGIN_NAME = "loginname";
    public static final String IMEI = "imei";
    public static final String VERSION = "version";
    public static final String IP = "ip";
    public static final String CMODEL = "cmodel";
    public static final String CLIENT_FROM = "clientfrom";
    public static final String PASSWORD = "password";
    public static final String DEVICE_TOKEN = "devicetoken";
    public static final String VALUE_DEVICE_TOKEN = "";
    public static final String SOURCE = "source";
    public static final String VALUE_SOURCE = "2";

    /**
     * Same key text as CLIENT_FROM, so whichever constant a path uses, the server receives a
     * single "clientfrom" parameter.
     */
    public static final String KEY_CLIENTFROM = "clientfrom";
    public static final String KEY_PNAME = "pname";
    public static final String KEY_PTOKEN = "ptoken";
    public static final String KEY_HEAD_URL = "pheadUrl";
    public static final String KEY_EXPIRED = "pexpired";


    public static final String PUID = "puid";

    public static final String UID = "uid";
    //登录类型
    public static final String LOGIN_TYPE_TOURIST = "tourist";
    public static final String LOGIN_TYPE_TIANJI = "tianji";
    public static final String LOGIN_TYPE_SINA = "sina";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";
    public static final String LOGIN_TYPE_TENCENT = "qq";

    /**
     * With the constructor private, code outside this class cannot call new LoginModel().
     */
    private LoginModel() {

    }

    /**
     * 游客登录，相当于登录接口的一种
     *
     * @param context  上下文
     * @param callback 回调
     * @return 请求控制
     */
    @Override
    public LoadControler touristLogin(Context context, LoginCallback callback) {
        // Tourist login uses the ordinary login URL, with the login type set to tourist and an
        // empty name and password.
        Map<String, String> params = new HashMap<String, String>();

        params.put(LOGIN_TYPE, LOGIN_TYPE_TOURIST);
        params.put(LOGIN_NAME, "");
        params.put(PASSWORD, "");
        params.put(IMEI, AppUtils.getImei(context));
        //获取请求数据公共基础数据
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(IP, AppUtils.getPhoneIp(context));
        params.put(CMODEL, AppUtils.getPhoneModel());
        //获取设备DeviceToken
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));

        //获取渠道号
        params.put(KEY_CLIENTFROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));

        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        // 获取历史账号UID，没有则传0
        AccessToken accessToken = AccessTokenKeeper.getAccessToken(context);
        // Bind falls back to "0" both when no token is stored and when the stored token has no
        // uid. For example, a stored uid "123" sends bind=123, and a fresh install sends bind=0.
        if (accessToken != null) {
            if (accessToken.getUid() != null) {
                params.put(BIND, accessToken.getUid());
            } else {
                params.put(BIND, "0");
            }
        } else {
            params.put(BIND, "0");
        }
        String url = TianjiURLCreator.loginURL();
        return login(context, url, params, callback);
    }


    /**
     * 天机登录帐号
     *
     * @param context   上下文
     * @param loginname 登录名
     * @param password  密码（明文！！！不用MD5）
     * @param callback  回调
     * @return 请求控制器
     */
    @Override
    public LoadControler tianjiLogin(Context context, final String loginname, String password, LoginCallback callback) {
        // The name is written to history before any request is made, so it is kept even when the
        // login then fails.
        AccessTokenKeeper.writeHistroyLoginName(context, loginname);
        Map<String, String> params = new HashMap<String, String>();
        // The token is fetched up front only to supply the bind uid below; the new token from the
        // response replaces it in saveAccessToken.
        AccessToken aToken = checkToken(context);

        params.put(LOGIN_TYPE, LOGIN_TYPE_TIANJI);
        params.put(LOGIN_NAME, loginname);
        params.put(PASSWORD, password);
        params.put(IMEI, AppUtils.getImei(context));
        //获取公共基本数据
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(IP, AppUtils.getPhoneIp(context));
        params.put(CMODEL, AppUtils.getPhoneModel());
        //获取设备DeviceToken
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));

        //获取渠道号
        params.put(CLIENT_FROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));

        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        // 获取历史账号UID，没有则传0
        if (aToken != null) {
            if (aToken.getUid() != null) {
                params.put(BIND, aToken.getUid());
            } else {
                params.put(BIND, "0");
            }
        } else {
            params.put(BIND, "0");
        }

        String url = TianjiURLCreator.loginURL();
        return login(context, url, params, callback);
    }


    /**
     * 新浪微博登录
     *
     * @param context     上下文
     * @param callback    回调
     * @param accessToken 新浪微博信息
     * @return 请求控制器
     */
    @Override
    public LoadControler loginByWeibo(final Context context, User user, Oauth2AccessToken accessToken, LoginCallback callback) {
        // Both objects are needed to fill puid, pname and ptoken. Without them the caller gets
        // error code "1101" with id -1 and a null controller, and no request is sent.
        if ((user == null) || (accessToken == null)) {
            if (callback != null) {
                callback.onError(context.getString(R.string.login_error), "1101", -1);
            }
            return null;
        }
        // The nickname is saved locally before the request, so it is stored whether or not the
        // server accepts the login.
        saveUserNickName(context, user.screen_name);
        // Third-party paths take the model string from PhoneStatus (manufacturer and model),
        // unlike the account paths, which use AppUtils.getPhoneModel, and they send no IP field.
        String cmodel = new PhoneStatus(context).getManufacturerAndModel();
        String clientfrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");
        Map<String, String> params = new HashMap<String, String>();
        params.put(LOGIN_TYPE, LOGIN_TYPE_SINA);
        params.put(PUID, user.idstr);
        params.put(KEY_PNAME, user.name);
        params.put(KEY_PTOKEN, accessToken.getToken());
        params.put(KEY_HEAD_URL, user.avatar_hd);
        // Expiry is always sent as a single space; the platform token's own expiry is not passed
        // on.
        params.put(KEY_EXPIRED, " ");
        //获取请求公共基本数据
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(CMODEL, cmodel);
        //获取设备DeviceToken
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));

        //获取渠道号
        params.put(KEY_CLIENTFROM, clientfrom);

        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        // This path reads the stored token straight from AccessTokenKeeper, whereas the WeChat and
        // QQ paths go through checkToken.
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        // 获取历史账号UID，没有则传0
        if (aToken != null) {
            if (aToken.getUid() != null) {
                params.put(BIND, aToken.getUid());
            } else {
                params.put(BIND, "0");
            }
        } else {
            params.put(BIND, "0");
        }

        params.put(IMEI, AppUtils.getImei(context));

        String url = TianjiURLCreator.pLoginURL();
        return login(context, url, params, callback);
    }


    /**
     * 微信登录
     *
     * @param context      上下文
     * @param callback     回调
     * @param wxUserinfo   微信登录后用户信息
     * @param wxAccessToen AccessToke等
     * @return 请求控制器
     */
    @Override
    public LoadControler loginByWX(final Context context, WXUserinfo wxUserinfo, WXAccessToken wxAccessToen, LoginCallback callback) {
        if ((wxUserinfo == null) || (wxAccessToen == null)) {
            if (callback != null) {
                callback.onError(context.getString(R.string.login_error), "1101", -1);
            }
            return null;
        }
        saveUserNickName(context, wxUserinfo.getNickname());
        String cmodel = new PhoneStatus(context).getManufacturerAndModel();
        String clientfrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");
        Map<String, String> params = new HashMap<String, String>();
        params.put(LOGIN_TYPE, LOGIN_TYPE_WEIXIN);
        // The WeChat unionid, not an openid, becomes the platform user id sent as puid.
        params.put(PUID, wxUserinfo.getUnionid());
        params.put(KEY_PNAME, wxUserinfo.getNickname());
        params.put(KEY_PTOKEN, wxAccessToen.getAccess_token());
        params.put(KEY_HEAD_URL, wxUserinfo.getHeadimgurl());
        params.put(KEY_EXPIRED, " ");
        //获取请求公共基本数据
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(CMODEL, cmodel);
        //获取设备DeviceToken
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));

        //获取渠道号
        params.put(KEY_CLIENTFROM, clientfrom);

        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        AccessToken aToken = checkToken(context);
        if (aToken != null) {
            if (aToken.getUid() != null) {
                params.put(BIND, aToken.getUid());
            } else {
                params.put(BIND, "0");
            }
        } else {
            params.put(BIND, "0");
        }

        params.put(IMEI, AppUtils.getImei(context));
        String url = TianjiURLCreator.pLoginURL();
        return login(context, url, params, callback);
    }


    /**
     * 腾讯QQ登录
     *
     * @param context    上下文
     * @param callback   回调
     * @param userinfo   腾讯登录后用户信息
     * @return 请求控制器
     */
    @Override
    public LoadControler loginByTencent(final Context context, TencentUserInfo userinfo, LoginCallback callback) {
        // QQ needs only the user info object, because the platform token travels inside it as
        // userinfo.token.
        if (userinfo == null) {
            if (callback != null) {
                callback.onError(context.getString(R.string.login_error), "1101", -1);
            }
            return null;
        }
        saveUserNickName(context, userinfo.nickName);
        String cmodel = new PhoneStatus(context).getManufacturerAndModel();
        String clientfrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");
        Map<String, String> params = new HashMap<String, String>();
        params.put(LOGIN_TYPE, LOGIN_TYPE_TENCENT);
        params.put(PUID, userinfo.uid);
        params.put(KEY_PNAME, userinfo.nickName);
        params.put(KEY_PTOKEN, userinfo.token);
        params.put(KEY_HEAD_URL, userinfo.headerUrl);
        params.put(KEY_EXPIRED, " ");
        //获取请求公共基本数据
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(CMODEL, cmodel);
        //获取设备DeviceToken
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));

        //获取渠道号
        params.put(KEY_CLIENTFROM, clientfrom);

        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        AccessToken aToken = checkToken(context);
        // 获取历史账号UID，没有则传0
        if (aToken != null) {
            if (aToken.getUid() != null) {
                params.put(BIND, aToken.getUid());
            } else {
                params.put(BIND, "0");
            }
        } else {
            params.put(BIND, "0");
        }
        params.put(IMEI, AppUtils.getImei(context));

        String url = TianjiURLCreator.pLoginURL();
        return login(context, url, params, callback);
    }


    /**
     * Shared by all five paths. The params map is kept final so the response handler can read the
     * login type and names that were sent when it builds the stored token.
     */
    private LoadControler login(final Context context, String url, final Map<String, String> params, final LoginCallback callback) {
        return RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] result, Map<String, String> headers, String url, int id) {
                // A null parse result stops here with no further callback from this method;
                // parseData is given the callback and id.
                final LoginResult lResult = parseData(context, result, LoginResult.class,
                        callback, id);
                if (lResult == null) {
                    return;
                }
                // Success is the exact string "true". Any other status, including null, goes to
                // onError with the server message, and the status is used as the error code.
                if ("true".equals(lResult.getStatus())) {
                    //login success and saving UID and others
                    saveAccessToken(lResult, params, context);
                    if (callback != null) {
                        callback.onSuccess(lResult, id);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(lResult.getMessage(), lResult.getStatus(), id);
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String url, int requestCode) {
                if (callback != null) {
                    // The library's error text is replaced by the generic login error with code
                    // "500". The request code is passed on as the id.
                    callback.onError(context.getResources().getString(R.string.login_error), "500", requestCode);
                }
            }
        }, 0);

    }

    /**
     * Combines what was sent with what came back. On third-party paths LOGIN_NAME was never put
     * into params, so the stored login name is null there.
     */
    private void saveAccessToken(LoginResult lResult, Map<String, String> params, final Context context) {

        AccessToken aToken = new AccessToken();
        aToken.setLoginname(params.get(LoginModel.LOGIN_NAME));

        String loginType = params.get(LoginModel.LOGIN_TYPE);
        // Third-party logins keep the nickname sent to the server. Tourist and account logins
        // clear the stored head URL and take the user name from the response.
        if (LOGIN_TYPE_WEIXIN.equals(loginType) || LOGIN_TYPE_SINA.equals(loginType) || LOGIN_TYPE_TENCENT.equals(loginType)) {
            aToken.setNickname(params.get(KEY_PNAME));
        } else {
            AccessTokenKeeper.writeHeadUrl(context, "");
            aToken.setNickname(lResult.getUserName());
        }

        // Both flags depend on the string isIMEI. "false" gives loggedIn=true, imei=false; "true"
        // gives loggedIn=false, imei=true; null or any other text leaves both false.
        aToken.setLoggedIn("false".equals(lResult.getIsIMEI()));
        aToken.setImei("true".equals(lResult.getIsIMEI()));
        aToken.setTjId(lResult.getTjId());
        aToken.setToken(lResult.getToken());
        aToken.setUid(lResult.getUid());
        // The login type comes from the request map, so the stored type always matches the path
        // that was used.
        aToken.setLogintype(loginType);

        AccessTokenKeeper.writeAccessToken(context, aToken);
    }

    /**
     * Writes the nickname under key "userName" in the "USERINFOR" preferences file; commit writes
     * it before returning.
     */
    private void saveUserNickName(Context context, String nickname) {
        SharedPreferences preferences = context.getSharedPreferences("USERINFOR", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();// 存入数据
        editor.putString("userName", nickname);
        editor.commit();// 提交修改
    }
}
