/*
 * Loads the feedback the user has already sent and submits new feedback for the holder of the
 * stored token. Both methods check the token first (status 1000) and connectivity second (status
 * 501). They then issue the request and return its LoadControler, or null if a check failed.
 * Responses are unpacked by BaseModel.parseData: a "true" status hands the result to
 * FeedbackCallback.onSuccess, and any other status goes to onError with the server's message.
 * Transport failures become status 500 with a localized message.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.FeedbackResult;
import com.valvozo.wentianji.http.TianjiURLCreator;

import java.util.Map;

public class FeedbackModel extends BaseModel {
	/**
	 * Public, and hides BaseModel.mModel; getInstance fills it on the first call and returns it
	 * thereafter.
	 */
	public static FeedbackModel mFeedbackModel = null;
	private static final String TAG = "FeedbackModel";
	private static final boolean DEBUG = false;
	public static final String KEY_PROPOSAL = "proposal";

	private FeedbackModel(){
		
	}
	
	public static FeedbackModel getInstance(){
		if(mFeedbackModel == null){
			mFeedbackModel = new FeedbackModel();
		}
		return mFeedbackModel;
	}
	
	/**
	 * Issues a GET under action id 12, with false as the extra argument, and delivers the parsed
	 * FeedbackResult typed as a BaseResult.
	 */
	public LoadControler getFeedback(final Context context,final FeedbackCallback callback){
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			String message = context.getResources().getString(
					R.string.no_token);
			if (callback != null) {
				callback.onError(message, STATUS_1000, 12);
			}
		} else {
			if(!isConnected(context)) {
				if (callback != null) {
					String msg = context.getResources().getString(
							R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 12);
				}
			} else {
				String url = TianjiURLCreator.getFeedbackURL(aToken);
				loader = RequestManager.getInstance().get(url,
						new RequestManager.RequestListener() {
							
							@Override
							public void onSuccess(byte[] data,
									Map<String, String> headers, String url, int actionId) {
								// A null result means parseData already reported the failure
								// through callback, so this listener stays silent.
								FeedbackResult result = parseData(context,data,FeedbackResult.class,callback,actionId);
								if(result != null){
									if("true".equals(result.getStatus())){
										if (callback != null) {
											callback.onSuccess(result, actionId);
			                            }
									}else{
										if (callback != null) {
											callback.onError(result.getMessage(),result.getStatus(), actionId);
			                            }
									}
								}
							}
							
							@Override
							public void onRequest() {
								
							}
							
							@Override
							public void onError(String errorMsg, String url, int actionId) {
								if (callback != null) {
									String msg = context.getResources().getString(
											R.string.get_data_failed);
									callback.onError(msg, STATUS_500, actionId);
								}
							}
						}, false, 12);
			}
		}
		return loader;
	}
	
	/**
	 * Posts params unchanged to the send URL. The request is tagged 13, while token and network
	 * failures report 12. A success delivers a plain BaseResult, since only its status is checked.
	 */
	public LoadControler sendFeedback(final Context context,Map<String, String> params,final FeedbackCallback callback){
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			String message = context.getResources().getString(
					R.string.no_token);
			if (callback != null) {
				callback.onError(message, STATUS_1000, 12);
			}
		} else {
			if(!isConnected(context)) {
				if (callback != null) {
					String msg = context.getResources().getString(
							R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 12);
				}
			} else {
				String url = TianjiURLCreator.sendFeedbackURL(aToken);
				loader = RequestManager.getInstance().post(url,params,null,
						new RequestManager.RequestListener() {
							
							@Override
							public void onSuccess(byte[] data,
									Map<String, String> headers, String url, int actionId) {
								// A null result means parseData already reported the failure.
								BaseResult result = parseData(context,data,BaseResult.class,callback,actionId);
								if(result != null){
									if("true".equals(result.getStatus())){
										if (callback != null) {
											callback.onSuccess(result, actionId);
			                            }
									}else{
										if (callback != null) {
											callback.onError(result.getMessage(),result.getStatus(), actionId);
			                            }
									}
								}
							}
							
							@Override
							public void onRequest() {
								
							}
							
							@Override
							public void onError(String errorMsg, String url, int actionId) {
								if (callback != null) {
									String msg = context.getResources().getString(
											R.string.feedback_failed);
									callback.onError(msg, STATUS_500, actionId);
								}
							}
						}, 13);
			}
		}
		return loader;
	}
	
	/**
	 * Extends ErrorCallback so parseData can report decode errors (505) through the same object
	 * that receives success.
	 */
	public interface FeedbackCallback extends ErrorCallback{
		public void onSuccess(BaseResult result,int actionId);
	}
}
