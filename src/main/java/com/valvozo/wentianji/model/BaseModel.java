/*
 * Shared plumbing for the app's network models. Subclasses call checkToken and isConnected first,
 * to rule out requests they cannot make. They then hand each raw response body to parseData, which
 * unpacks it into a BaseResult subtype and reports decode failures through the caller's
 * ErrorCallback. A server status of "-1" becomes an app-wide "tokenerror" broadcast before the
 * result goes back to the caller. Status codes are strings so they can be passed to onError
 * alongside server-supplied statuses, and every callback carries an actionId so one listener can
 * tell which request finished.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.content.Intent;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * the base class of model,provide common method for data operation
 *
 */
public class BaseModel {
	public final static int MIN_COUNT = 10;
	public final static int MAX_COUNT = 20;
	private static final String TAG = "BaseModel";
	/**
	 * Checked inside parseData and printURL. A subclass that declares its own DEBUG hides this
	 * field but does not change what these methods log, because static fields are bound at compile
	 * time.
	 */
	private static final boolean DEBUG = true;
    /**
     * Separate from the same-named fields in subclasses. getInstance creates it on the first call
     * and returns that one object afterwards.
     */
    private static BaseModel mModel = null;
    
    /**
     * 错误返回码
     * -1:token验证失败
     * 1000:找不到相应授权信息
     * 500:程序异常
     * 501:网络连接异常
     * 505:数据解析出错
     *
     */
    
    //找不到相应授权信息
    public static final String STATUS_1000 = "1000";
    public static final String STATUS_1101 = "1101";
    //程序异常
    public static final String STATUS_500 = "500";
    //网络连接异常
    public static final String STATUS_501 = "501";
    //数据解析出错
    public static final String STATUS_505 = "505";
    public static final String STATUS_504 = "504";
	
	public static BaseModel getInstance(){
		if(mModel == null){
			mModel = new BaseModel();
		}
		return mModel;
	}

	protected BaseModel(){
		
	}

	/**
	 * Returns the stored token or null. On null it only logs, so each caller decides what, if
	 * anything, to report.
	 */
	protected AccessToken checkToken(Context context){
		AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
		if(aToken == null){
			String message = context.getResources().getString(R.string.no_token);
			Logger.e(TAG, message);
		}
		return aToken;
	}
	
	public boolean isConnected(Context context){
		return NetworkState.getInstance(context).isConneted();
	}
	
	/**
	 * Decompresses the body, URL-decodes it as UTF-8 and deserializes the JSON into cls. When
	 * decompression, decoding or deserialization fails, it reports status 505 through callback and
	 * returns null, so callers act only on a non-null result. A status of "-1" shows the server
	 * message if it is non-empty, broadcasts "tokenerror" and still returns the result; callers
	 * then treat it as a failure because its status is not "true".
	 */
	public <T extends BaseResult> T parseData(Context context,byte[] data,Class<T> cls,ErrorCallback callback,int actionId){
		T result = null;
        String tempStr = CompressUtils.strByteUnCompress(data);
        if (tempStr != null) {
            try {
                String resultStr = URLDecoder.decode(tempStr, "UTF-8");
                if(DEBUG){
                	Logger.i(TAG,resultStr);
                }
                result = JsonManager.getInstance().deserialize(resultStr, cls);
                if(result != null){
                	//token无效或失效
                	if(result.getStatus() != null && result.getStatus().equals("-1")){
                		if(result.getMessage() != null && !result.getMessage().equals("")){
                			MessageUtils.showSimpleMessage(context, result.getMessage());
                		}
                		Intent intent = new Intent("tokenerror");
                		context.sendBroadcast(intent);
                		return result;
                	}
                }else{
                    if (callback != null) {
                        callback.onError(resultStr, STATUS_505, actionId);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.toString(), STATUS_505, actionId);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(">>>>>>>>>CompressUtils:compress error!<<<<<<<<<<",
                        STATUS_505, actionId);
            }
        }
		
		return result;
	}
	
	/**
	 * Logs only in debug builds: the URL, then every parameter as key:value on its own line. A
	 * null map logs only the URL.
	 */
	public void printURL(String url,Map<String, String> params){
		if(DEBUG){
			Logger.i(TAG,"url:" + url);
			if(params != null){
				StringBuilder sb = new StringBuilder();
				for(Map.Entry<String, String> entry : params.entrySet()){
					sb.append(entry.getKey() + ":" + entry.getValue() + ",\n");
				}
				Logger.i(TAG,"params:{" + sb.toString() + "}");
			}
		}
	}
	
	public ImageLoader getImageLoader(){
		return RequestManager.getInstance().getImageLoader();
	}
	
	public interface SuccessCallback{
		public void onSuccess(BaseResult result,String resultStr,int actionId);
	}
	
	public interface ErrorCallback{
		public void onError(String errorMsg,String statusCode,int actionId);
	}
	
	/**
	 * Combines both callbacks for listeners that handle success and failure in one object.
	 */
	public interface BaseCallback extends ErrorCallback,SuccessCallback{
		
	}
}
