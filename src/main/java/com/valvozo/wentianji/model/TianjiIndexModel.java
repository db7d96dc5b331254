/*
 * Posts a strategy id, and the genre when a Strategy is given, to the server. The parsed
 * TianjiIndexResult is handed to a TianjiIndexCallback, with request code 17 used on every path.
 * The token is checked before connectivity, and either failure reports through onError and returns
 * null without sending a request.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.bean.TianjiIndexResult;
import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.HashMap;
import java.util.Map;

public class TianjiIndexModel extends BaseModel
{	
	public static final boolean DEBUG = false;
	public static final String TAG = "TianjiIndexModel";
	
	public static final String GENRE = "genre";
	/**
	 * Form field names for the POST body.
	 */
	public static final String KEY_STRATEY_ID = "strategyId";
	
	private static TianjiIndexModel mModel = null;
	private TianjiIndexModel(){}
	public static TianjiIndexModel getInstance(){
		if(mModel == null)
			mModel=  new TianjiIndexModel();
		return mModel;
	}
	
	/**
	 * 获取天际指数
	 * 
	 * @param strategy 策略
	 * @param strategyId 
	 */
public LoadControler getTianjiIndex(final Context context, Strategy strategy, String strategyId, final TianjiIndexCallback callback)
{
	LoadControler controler = null;
	final AccessToken token = checkToken(context);
	if(token == null)
	{
		String errorMessage = context.getResources().getString(R.string.no_token);
		if(callback != null)
			callback.onError(errorMessage, "1000", 17);
		return controler;
	}
	
	if(!isConnected(context))
	{
		if(callback != null)
			callback.onError(context.getResources().getString(R.string.network_disconnect), "501", 17);
		return controler;
	}
	
	Map<String, String> map = new HashMap<String, String>();
	map.put(KEY_STRATEY_ID, strategyId);
	// Without a Strategy, only strategyId is sent and the genre field is left out.
	if(strategy != null)
		map.put(GENRE, strategy.isStock() ? "gupiao" : "zhuti");
	
	String url = TianjiURLCreator.getTianjiIndexURL(token);
		
	controler = RequestManager.getInstance().post(url, map, null, 
			new RequestManager.RequestListener(){

		@Override
		public void onSuccess(byte[] data, Map<String, String> headers, String requestUrl, int actionId) {
			TianjiIndexResult result = (TianjiIndexResult)parseData(context, data, TianjiIndexResult.class, callback, actionId);
			if(result != null){
				if("true".equals(result.getStatus()))
				{
					// The result passed here is always a TianjiIndexResult, typed as BaseResult in
					// the callback, with its toString as the message.
					callback.onSuccess(result, result.toString(), actionId);
				}
				else
					callback.onError(result.getMessage(), result.getStatus(), actionId);
			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String requestUrl, int actionId) {
			// Transport errors replace the library's error text with the get_data_failed string
			// and status 500.
			if(callback != null)
				callback.onError(context.getResources().getString(R.string.get_data_failed), "500", actionId);
		}}, 17);
	return controler;
}
	
/**
 * Receives the index result on success; failures arrive through the inherited onError.
 */
public interface TianjiIndexCallback extends ErrorCallback
{
	public void onSuccess(BaseResult result, String message, int requestCode);
}
}
