/*
 * Keeps a user's followed strategies in step between the server and a local database: listing,
 * following, unfollowing, a paged local stock search and server recommendations. Each network
 * method gets an access token through checkToken and checks connectivity, and reports any failure
 * through StrategyCallback.onError with a string status and a fixed request code (1 for list and
 * search, 2 for delete, 6 for recommend, 7 for add). The list, add and delete listeners write the
 * server's answer to LocalDataManager before calling onSuccess. Search and recommendation results
 * are not stored; filterStrategy only marks them against the caller's follow list by strategy
 * name.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.bean.StrategyListResult;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance comes from getInstance. Each request keeps its own token and callback
 * in its own anonymous listener, so calls share no per-request state through this object.
 */
public class StrategyModel extends BaseModel {

	public static final  boolean DEBUG = true;
	public static final String TAG = "StrategyModel";

	/**
	 * Form field names used in the POST bodies below.
	 */
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_STRATEGY_NAME = "strategyName";
	public static final String KEY_STRATEGY_IDS = "strategyIds";
	public static final String KEY_HAS_MASTER_KEY = "hasMasterKey";
	public static final String KEY_HAS_SLAVE_KEY = "hasMasterKey";
	public static final String KEY_INTERVAL = "interval";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_SEARCH_POSITION = "searchPosition";
	public static final String KEY_HAS_PICTURE = "hasPicture";
	public static final String KEY_ORDER = "order";
	public static final String KEY_STRATEGY_FROM = "strategyFrom";
	
	/**
	 * Genre values sent to the server. GENRE_STOCK_CN is sent as the source when a stock strategy
	 * is added.
	 */
	public static final String GENRE_STOCK = "gupiao";
	public static final String GENRE_STOCK_CN = "股票";
	public static final String GENRE_NEWS = "";
	public static final String GENRE_ZHUTI = "zhuti";
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static StrategyModel mModel = null;
	private StrategyModel(){}
	public static StrategyModel getInstance(){
		if(mModel == null)
			mModel=  new StrategyModel();
		return mModel;
	}
	
	/**
	 * 获取本地用户策略列表
	 * 
	 * @param context
	 * @param isStock
	 * @return
	 */
	public List<Strategy> getLocalStrategyList(Context context, boolean isStock)
	{
		// Without a token there is no uid to query by, so an empty list is returned instead of
		// null.
		AccessToken token = checkToken(context);
		if(token == null)
			return new ArrayList<Strategy>();
		else
			return LocalDataManager.getInstance().getStrategy(isStock, token.getUid(), null);
	}
	
	/**
	 * Fetches the followed strategies of one kind and returns the request's LoadControler, or null
	 * when it stops before sending. Here the token is checked before connectivity, while the other
	 * network methods check in the opposite order.
	 */
	public LoadControler getStrategyList(final Context context, final boolean isStock, final StrategyCallback callback)
	{
		LoadControler controler = null;
		final AccessToken token = checkToken(context);
		if(token == null)
		{
			// Status 1000 marks a missing token. Request code 1 is used on every path of this
			// method.
			String errorMessage = context.getResources().getString(R.string.no_token);
			if(callback != null)
				callback.onError(errorMessage, "1000", 1);
			return controler;
		}
		
		// When offline, the stored strategies are returned through onSuccess with a null message.
		// The callback looks the same as for fresh server data, apart from that null message.
		if(!isConnected(context))
		{
			List<Strategy> list = LocalDataManager.getInstance().getStrategy(isStock, token.getUid(), null);
			if(callback != null)
				callback.onSuccess(list, null, 1);
			return controler;
		}	
		
		
		// The genre query parameter is GENRE_STOCK when isStock is true and GENRE_NEWS otherwise.
		String url = TianjiURLCreator.getStrategyListURL(token)
				+ "&genre=" 
				 + (isStock ? GENRE_STOCK : GENRE_NEWS);

		// 打印url请求
		printURL(url, null);

		controler = RequestManager.getInstance().get(url, new RequestManager.RequestListener(){

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String requestUrl, int actionId) {
				// parseData is given the callback and action id. When it returns null, this
				// handler makes no further callback.
				StrategyListResult result = (StrategyListResult)parseData(context, data, StrategyListResult.class, callback, actionId);
				
				if(result != null)
					if("true".equals(result.getStatus()) && result.getStrategyList() != null)
					{
						for(Strategy s : result.getStrategyList())
						{
							// Server items lack local fields, so each one is tagged with its kind,
							// the owner's uid and followed=true before it is saved. For stocks,
							// the stock record found locally by strategy name is also attached
							// through the other setStock overload.
							s.setStock(isStock);
							s.setUid(token.getUid());
							s.setFollowed(true);

							if(isStock)
								s.setStock(LocalDataManager.getInstance().getStock(s.getStrategyName()));
						}
						
						//将数据入库
						try {
							// A failed save is only logged. The callback still receives the server
							// list, so the UI can show rows the database did not store.
							LocalDataManager.getInstance().saveStrategyToLocalDatabase(result.getStrategyList(), isStock, token.getUid());
						} catch (Exception e) {
							Log.e("StrategyModel", "saveStrategyToLocalDatabase------error------");
						}
						
						if(callback != null)
							callback.onSuccess(result.getStrategyList(), result.toString(), actionId);
					}
					else{
						// A status other than "true" passes the server's message and status string
						// on as the error.
						if(callback != null)
							callback.onError(result.getMessage(), result.getStatus(), actionId);
					}					
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String requestUrl, int actionId) {
				// Transport failures are logged and reported with status 500, passing the
				// library's error text through unchanged.
				Logger.e(TAG, "[url]:"+requestUrl+">>>>>>[errorMsg:]"+errorMsg);

				if(callback != null)
					callback.onError(errorMsg, "500", actionId);
			}}, false, 1);
		return controler;
	}
	
	/**
	 * Wraps one strategy in a list so that single and batch deletes share the same request path.
	 */
	public LoadControler deleteStrategy(Context context, final Strategy s, final StrategyCallback callback)
	{
		List<Strategy> list = new ArrayList<Strategy>();
		list.add(s);
		return deleteStrategy(context, list, callback);
	}
	
	public LoadControler deleteStrategy(final Context context, final List<Strategy> list, final StrategyCallback callback)
	{
		LoadControler controller = null;
		
		// A null or empty list returns null and makes no callback.
		if(list == null || list.size() == 0)
			return controller;
		
		if(!isConnected(context))
		{
			// Status 501 marks no connectivity. Request code 2 identifies delete on every path.
			String errorMessage = context.getResources().getString(R.string.network_disconnect);
			if(callback != null)
				callback.onError(errorMessage, "501", 2);
			return controller;
		}
		
		final AccessToken token = checkToken(context);
		if(token == null)
		{
			String errorMessage = context.getResources().getString(R.string.no_token);
			if(callback != null)
				callback.onError(errorMessage, "1000", 2);
			return controller;
		}

		String url = TianjiURLCreator.deleteStrategiesURL(token);

		 Map<String, String> body = new HashMap<String, String>();
		 body.put(KEY_USER_ID, token.getUid());
		 body.put(KEY_TOKEN, token.getToken());
		 // The genre for the whole batch is taken from the first item only.
		 body.put(KEY_GENRE, list.get(0).isStock() ? GENRE_STOCK: GENRE_ZHUTI);
		 StringBuilder builder = new StringBuilder();
		 Strategy s;
		 // Builds a comma-separated id list with separators only between items. For example, ids
		 // 12, 7 and 30 become "12,7,30".
		 for(int i = 0; i < list.size(); i++)
		 {
			 s = list.get(i);
			 if(i != 0)
				 builder.append(",");
			 builder.append(s.getStrategyId());
		 }
		 body.put(KEY_STRATEGY_IDS, builder.toString());
		 // 打印url请求
		 printURL(url, body);

		controller = RequestManager.getInstance().post(url,body, null, 
				new RequestManager.RequestListener(){

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String requestUrl, int actionId) {
				BaseResult result = (BaseResult)parseData(context, data, BaseResult.class, callback, actionId);
				if(result != null){
					if("true".equals(result.getStatus()))
					{
						// Local rows are removed only after the server confirms, so a failed or
						// refused request leaves the database unchanged.
						LocalDataManager.getInstance().deleteStrategy(list);
						
						if(callback != null)
							callback.onSuccess(null, result.toString(), actionId);
					}
					else
					{
						if(callback != null)
							callback.onError(result.getMessage(), result.getStatus(), actionId);
					}
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String requestUrl, int actionId) {
				Logger.e(TAG, "[url]:"+requestUrl+">>>>>>[errorMsg:]"+errorMsg);
				
				if(callback != null)
					callback.onError(errorMsg, "500", actionId);
			}}, 2);
		
		return controller;
	}
	
	/**
	 * 新增投资顾问,关注策略
	 * 
	 * @param strategyFrom 名称的来源，哪个投资顾问
	 * @param strategy
	 * @param callback
	 */
	public LoadControler addStrategy(final Context context, final int strategyFrom, final Strategy strategy, final StrategyCallback callback)
	{
		LoadControler controller = null;
		// A null strategy returns null without any callback.
		if(strategy == null)
			return controller;	
		
		if(!isConnected(context))
		{
			String errorMessage = context.getResources().getString(R.string.network_disconnect);
			if(callback != null)
				callback.onError(errorMessage, "501", 7);
			return controller;
		}
		
		final AccessToken token = checkToken(context);
		if(token == null)
		{
			String errorMessage = context.getResources().getString(R.string.no_token);
			if(callback != null)
				callback.onError(errorMessage, "1000", 7);
			return controller;
		}
		
		 String url = TianjiURLCreator.addStrategyURL(token);
		 
		 Map<String, String> body = new HashMap<String, String>();
		 body.put(KEY_USER_ID, token.getUid());
		 body.put(KEY_TOKEN, token.getToken());
		 body.put(KEY_STRATEGY_NAME, strategy.getStrategyName());
		 body.put(KEY_HAS_MASTER_KEY, strategy.getStrategyName());
		 //策略的补充信息
		 body.put(KEY_HAS_MASTER_KEY, "");
		 body.put(KEY_INTERVAL, "");
		 //genre有两种类型:股票，资讯
		 body.put(KEY_GENRE, strategy.isStock() ? GENRE_STOCK: GENRE_NEWS);
		 //添加的策略来源：投资顾问来源
		 body.put(KEY_SOURCE, strategy.isStock() ? GENRE_STOCK_CN: "");
		 body.put(KEY_SEARCH_POSITION,"");
		 body.put(KEY_HAS_PICTURE, "");
		 body.put(KEY_ORDER, "");
		 // strategyFrom is sent only for non-stock strategies, as a decimal string; for example, 3
		 // becomes "3".
		 if(!strategy.isStock())
			 //投资顾问ID
			 body.put(KEY_STRATEGY_FROM, strategyFrom + "");
		 
		 // 打印url请求
		 printURL(url, body);
		 
		 controller = RequestManager.getInstance().post(
				 url,
				 body, null, 
				 new RequestManager.RequestListener(){
					 
					 @Override
					 public void onSuccess(byte[] bytes, Map<String, String> headers, String requestUrl, int actionId) {
							// This listener parses the response itself rather than through
							// parseData, because it needs the raw strategyId field. The bytes are
							// decompressed, then URL-decoded as UTF-8, then read as a JSON object.
							String data = CompressUtils.strByteUnCompress(bytes);
							if(data != null){
								try {
									data = URLDecoder.decode(data, "UTF-8");
									Logger.i(TAG, data);
									JSONObject object = JsonManager.getInstance().deserializeJSONObject(data);
									if(object != null){
										if("true".equals(object.getString("status"))){
											// The caller's own Strategy object is mutated here
											// (followed flag, uid, server-assigned id, share URL)
											// before it is inserted locally, so the caller's
											// reference shows the new follow.
											strategy.setFollowed(true);
											strategy.setUid(token.getUid());
											strategy.setStrategyId(object.getString("strategyId"));
											strategy.setShareUrl(TianjiURLCreator.SERVER_URL + "/wap/sharestrategynews.do?");
											
											LocalDataManager.getInstance().insertStrategy(strategy);
											if(callback!=null)
												callback.onSuccess(null, data, actionId);
										}
										else{
											Logger.e(TAG, data);
											if(callback!=null)
												callback.onError(object.getString("message"), object.getString("status"), actionId);
										}
									}
									else{
										// Unparseable JSON and undecompressable data both report
										// status 505 with the data_error text. A decoding
										// exception reports status 504.
										if(callback!=null)
											callback.onError(context.getResources().getString(R.string.data_error), "505", actionId);
										}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									if(callback!=null)
										callback.onError(e.toString(), "504", actionId);
								}
							}
							else{
								if(callback!=null)
									callback.onError(context.getResources().getString(R.string.data_error), "505", actionId);
								}
					 }

					 @Override
					 public void onRequest() {}

					 @Override
					 public void onError(String errorMsg, String requestUrl, int actionId) {
						Logger.e(TAG, "[url]:"+requestUrl+">>>>>>[errorMsg:]"+errorMsg);
						if(callback != null)
							callback.onError(errorMsg, "500", actionId);
					 }}, 7);
		 return controller;
	}
	
	/**
	 * 更新本地策略计数
	 * 
	 * @param strategy
	 */
	public void updateSrtategyCount(Strategy strategy)
	{		
		// Only the local count changes; no server request is made.
		LocalDataManager.getInstance().updateStrategyCount(strategy);
	}

	/**
	 * 在本地检索股票数据
	 * 
	 * @param followList 已关注列表
	 * @param keyword
	 * @param pageNum
	 * @return
	 */
	public LoadControler catchStockStrategy(Context context, List<Strategy> followList, String keyword, int pageNum, StrategyCallback callback)
	{
		boolean isStock = true;
		// Runs synchronously against local stock data with no network request, and returns null on
		// every path.
		AccessToken token = checkToken(context);
		if(token == null)
		{
			String errorMessage = context.getResources().getString(R.string.no_token);
			if(callback != null)
				callback.onError(errorMessage, "1000", 1);
			return null;
		}
		
		if(isStock)
		{
			// 每页20条
			String limitStr = (pageNum - 1) * 20 + ",20";
			List<Strategy> result = LocalDataManager.getInstance().getStock(keyword, limitStr);
			filterStrategy(followList, isStock, token, result);
			callback.onSuccess(result, null, 1);
		}
		return null;
	}

	/**
	 * 获取推荐股票数据
	 * 
	 * @param followList 已关注策略列表
	 * @param isStock
	 * @return
	 */
	public LoadControler catchRecommendStrategy(final Context context, final List<Strategy> followList, final boolean isStock, final StrategyCallback callback)
	{
		LoadControler controller = null;

		// Request code 6 identifies recommendation on every path. The genre sent is always stock,
		// whatever isStock says; isStock is used only to tag the results.
		if(!isConnected(context))
		{
			String errorMessage = context.getResources().getString(R.string.network_disconnect);
			if(callback != null)
				callback.onError(errorMessage, "501", 6);
			return controller;
		}
		
		final AccessToken token = checkToken(context);
		if(token == null)
		{
			String errorMessage = context.getResources().getString(R.string.no_token);
			if(callback != null)
				callback.onError(errorMessage, "1000", 6);
			return controller;
		}
		
		String url = TianjiURLCreator.getAdvisoryKeywordsURL(token);
		//只请求股票类推荐
		url = url + "&" + KEY_GENRE + "=" + GENRE_STOCK;
		
		// 打印url请求
		printURL(url, null);

		controller = RequestManager.getInstance().get(url, new RequestManager.RequestListener(){
			@Override
			public void onSuccess(byte[] bytes, Map<String, String> headers, String requestUrl, int actionId) {
				// The bytes are read twice. The first pass pulls the strategyTips hint and
				// swallows any failure, leaving hintText null. parseData then reads them again for
				// the list.
				String hintText = null;
				try {
					String data = CompressUtils.strByteUnCompress(bytes);
					if(data != null)
					{
						data = URLDecoder.decode(data, "UTF-8"); 
						JSONObject json = JSONObject.parseObject(data);
						if(json != null)
							hintText = json.getString("strategyTips");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				StrategyListResult result = (StrategyListResult)parseData(context, bytes, StrategyListResult.class, callback, actionId);
				if(result != null)
					if("true".equals(result.getStatus()) && result.getStrategyList() != null)
					{						
						// Recommendations are not saved locally. The hint text goes out as the
						// callback message.
						filterStrategy(followList, isStock, token, result.getStrategyList());
						if(callback != null)
							callback.onSuccess(result.getStrategyList(), hintText, actionId);
					}
					else
					{
						Logger.e(TAG, result.toString());
						if(callback != null)
							callback.onError(result.getMessage(), result.getStatus(), actionId);
					}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String requestUrl, int actionId) {
				Logger.e(TAG, "[url]:"+requestUrl+">>>>>>[errorMsg:]"+errorMsg);
				
				if(callback != null)
					callback.onError(errorMsg, "500", actionId);
			}}, false, 6);

		return controller;
	}
	
	/**
	 * 标记结果中已经关注的策略
	 * 
	 * @param followList 已关注策略列表
	 * @param isStock
	 * @param token
	 * @param result
	 */
	private void filterStrategy(List<Strategy> followList, boolean isStock,
			AccessToken token, List<Strategy> result) {
		// Each item is reset to uid "0", then matched by strategy name against followList, and the
		// first match wins. For example, if followList holds "A" with id 9, a result item "A" gets
		// the user's uid, id 9 and followed=true, while "B" keeps uid "0" and followed=false. With
		// a null or empty followList every item is marked not followed.
		Strategy s;
		for(int i = 0; i<result.size(); i++)
		{
			s = result.get(i);
			s.setStock(isStock);
			s.setUid("0");
			if(followList == null || followList.size() == 0)
				s.setFollowed(false);
			else
			{
				boolean isFollowed = false;
				for(int j = 0; j < followList.size(); j++)
					if(followList.get(j).getStrategyName().equals(s.getStrategyName()))
					{
						isFollowed = true;
						s.setUid(token.getUid());
						s.setStrategyId(followList.get(j).getStrategyId());
						break;
					}
				s.setFollowed(isFollowed);
			}
		}
	}
	
	/**
	 * 获取已创建的策略个数
	 * 
	 * @param context
	 * @param isStock
	 * @return
	 */
	public int getUserStrategyCount(Context context, boolean isStock)
	{
		// No token gives 0, the same as a user with no strategies.
		AccessToken token = checkToken(context);
		if(token == null)
			return 0;
		return LocalDataManager.getInstance().getUserStrategyCount(isStock, token.getUid());
	}
	
	/**
	 * The success counterpart to ErrorCallback.onError. The list is null for add and delete. The
	 * message is the result text, the raw response for add, the hint for recommendations, or null
	 * for offline and local results.
	 */
	public interface StrategyCallback extends ErrorCallback
	{
		public void onSuccess(List<Strategy> list, String message, int requestCode);
	}
}
