/*
 * Makes three startup server calls: uploading the device push token, checking for an ad update,
 * and registering with a push server whose host and port come from a cached Version. Each call
 * builds its URL with TianjiURLCreator from the token returned by checkToken, sends it through
 * RequestManager with its own request id (19, 25, 28), parses the reply into a result bean and
 * reports it through BaseCallback. The calls share no state within the class; the only stored
 * state they touch is the per-uid upload count in DeviceTokenKeeper and the "Version" entry in
 * ACache.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.ad.AdResult;
import com.valvozo.wentianji.bean.other.TianJiPushResult;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IMainBiz;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MainModel extends BaseModel implements IMainBiz {

    public static final String TAG = MainModel.class.getSimpleName();
    public static final boolean DEBUG = true;

    //关键字
    public static final String KEY_APP_TYPE = "appType";
    public static final String KEY_DEVICE_TOKEN = "devicetoken";
    public static final String KEY_SOURCE = "source";

    private MainModel() {
    }

    /**
     * 发送设备Token给服务器
     */
    @Override
    public LoadControler uploadDeviceToken(final Context context, final BaseCallback callback) {
        // Stays null, and is returned as null, whenever no request is sent.
        LoadControler controler = null;
        final AccessToken aToken = checkToken(context);
        // Uploads are skipped when the count stored for this uid is 5. Because onSuccess adds one
        // per response, after five successful responses later calls send nothing and return null.
        if (DeviceTokenKeeper.getUploadTimes(context, aToken.getUid()) != 5) {
            String deviceToken = DeviceTokenKeeper.getDeviceToken(context);
            if (TextUtils.isEmpty(deviceToken)) {
                if (callback != null) {
                    // An empty device token is reported with code "1000" and id 19, and no request
                    // is made.
                    callback.onError(context.getResources().getString(R.string.no_device_token), "1000", 19);
                }
            } else {
                final String url = TianjiURLCreator.sendDeviceTokenURL(aToken);
                Map<String, String> datas = new HashMap<String, String>();
                datas.put(KEY_DEVICE_TOKEN, deviceToken);
                datas.put(KEY_SOURCE, "2");
                datas.put(KEY_APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
                printURL(url, datas);
                controler = RequestManager.getInstance().post(url, datas, null, new RequestManager.RequestListener() {

                    @Override
                    public void onSuccess(byte[] data, Map<String, String> stringStringMap, String url, int actionId) {
                        // The count is raised before the body is parsed, so any HTTP success
                        // counts toward the limit even if the body cannot be parsed.
                        DeviceTokenKeeper.addUpdatedTimes(context, aToken.getUid());
                        BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
                        // No status check is made here: any result that parses is passed to
                        // onSuccess, whatever its status.
                        if (callback != null && result != null) {
                            callback.onSuccess(result, result.toString(), actionId);
                        }
                    }

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onError(String e, String url, int actionId) {
                        Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + e);
                        if (callback != null) {
                            callback.onError(e, "500", actionId);
                        }
                    }
                }, 19);
            }
        }
        return controler;
    }

    @Override
    public LoadControler checkAdUpdate(final Context context, final BaseCallback callback) {
        AccessToken aToken = checkToken(context);
        // The URL is built from the channel metadata, the app version name and the stored token;
        // the request is a GET with request id 25.
        String url = TianjiURLCreator.getAdUpdateUrl(AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"),AppUtils.getVersionName(context),aToken);
        printURL(url,null);
        return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> stringStringMap, String url, int actionId) {
            	AdResult aResult = parseData(context, data, AdResult.class, callback, actionId);
            	if(aResult == null){
		        	return;
		        }
		        if("true".equals(aResult.getStatus())){
                   if(callback!=null){
				   		callback.onSuccess(aResult,"",actionId);
				   }
		        }else{
		            if (callback != null) {
				        callback.onError(aResult.getMessage(), aResult.getStatus(), actionId);
				    }
		        }
            }

            @Override
            public void onRequest() {
            	
            }

            // Transport failures end here, and the callback is not told about them.
            @Override
            public void onError(String e, String url, int actionId) {
                   
                
            }
        }, false, 25);
    }
    
    @Override
    public LoadControler getPusherUid(final Context context, final BaseCallback callback) {
        // The stored uid is sent in both SUid and DeviceToken, with its length as a decimal
        // string; for example, uid "10086" sends DeviceTokenLength=5.
        AccessToken aToken = checkToken(context);
        final String uid = aToken.getUid();
        LoadControler controler = null;
        Log.e("main---getPusherUid--", uid);
        Map<String, String> datas = new HashMap<>();
        datas.put("Key", "YOUR_GIISO_PUSH_KEY");
        datas.put("SUid", uid);
        datas.put("OS", "android");
        datas.put("DeviceTokenLength", ""+uid.length());
        datas.put("DeviceToken", uid);
        
        
        // Needs a Version cached under "Version" to find the push server. If it is missing or does
        // not deserialize, the method returns null before any request is sent.
        Version v = JsonManager.getInstance().deserialize(ACache.get(context).getAsString("Version"), Version.class);
        if(v==null){
        	return controler;
        }
        String url = TianjiURLCreator.getGissoPushUrl(v.getResult().getGiisoPush().getIp(), v.getResult().getGiisoPush().getPort());
        printURL(url,null);

        controler = RequestManager.getInstance().post(url, datas, null, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                // The body is decoded as UTF-8 and deserialized here directly instead of through
                // parseData. If that throws, the stack trace is printed and the callback gets no
                // call.
                try {
					TianJiPushResult result = JsonManager.getInstance()
					        .deserialize(new String(data,"UTF-8"), TianJiPushResult.class);
					if(result == null){
				        if (callback != null) {
				            // The request id is fixed at 28 here instead of using actionId.
				            callback.onError("Server Response Null", "500", 28);
				        }
				        return;
				     }
				     // Success here is status "1", not "true". A non-null result with any other
				     // status is passed to onError with that status as the code.
				     if(result.getStatus() != null && result.getStatus().equals("1")){
				        if (callback != null) {
				            callback.onSuccess(result,"", actionId);
				        }
				      }else{
				        if (callback != null) {
				            callback.onError("Server Response Error", result.getStatus(), actionId);
				        }
				      }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onError(String errorMsg, String url, int requestCode) {
                if (callback != null) {
                    callback.onError(errorMsg, "500", requestCode);
                }
            }
        }, 28);
        return controler;
    }
}
