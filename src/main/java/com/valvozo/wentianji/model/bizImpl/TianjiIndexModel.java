/*
 * Posts a strategy id to the URL from TianjiURLCreator.getTianjiIndexURL, adding the strategy's
 * genre when a strategy is given, then passes the parsed reply to the callback. Status "true" goes
 * to onSuccess with the result and its toString() text, and other statuses go to onError with that
 * status. Transport failures go to onError with the localized get_data_failed text and code "500".
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.other.TianjiIndexResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.ITianjiIndexBiz;

import java.util.HashMap;
import java.util.Map;

/**
 * 作用：获取策略的天机指数
 */
public class TianjiIndexModel extends BaseModel implements ITianjiIndexBiz {

	
	public static final String TAG = "TianjiIndexModel";

	public static final boolean DEBUG = false;
	
	public static final String KEY_STRATEY_ID = "strategyId";
	
	public static final String GENRE = "genre";

	private TianjiIndexModel() {
		super();
	}

	@Override
	public LoadControler getTianjiIndex(final Context context,
			final Strategy strategy, final String strategyId, final BaseCallback callback) {

		final AccessToken token = checkToken(context);

		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_STRATEY_ID, strategyId);
		// A null strategy posts only strategyId. Otherwise a non-empty genre is sent as is, and an
		// empty one falls back to "gupiao" for a stock and "zhuti" for anything else.
		if (strategy != null) {
			if (!TextUtils.isEmpty(strategy.getGenre()))
				params.put(GENRE, strategy.getGenre());
			else {
				params.put(GENRE, strategy.isStock() ? "gupiao" : "zhuti"); 
			}
		}

		String url = TianjiURLCreator.getTianjiIndexURL(token);
		LoadControler controler = RequestManager.getInstance().post(url,
				params, null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						TianjiIndexResult result = parseData(context, data,
								TianjiIndexResult.class, callback, actionTag);
						// When parseData gives null, this listener makes no callback itself.
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								if(callback!=null){
									callback.onSuccess(result, result.toString(), actionTag);
								}
							} else {
								if(callback!=null){
									callback.onError(result.getMessage(), result.getStatus(), actionTag);
								}
							}
						}

					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url,
							int actionTag) {
						if(callback!=null){
							callback.onError(context.getResources().getString(R.string.get_data_failed),
									"500", actionTag);
						}
					}
				}, 17);
		return controler;

	}

}
