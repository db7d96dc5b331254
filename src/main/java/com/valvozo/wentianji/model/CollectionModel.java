/*
 * Talks to the server about the user's saved (collected) news: it fetches the saved list, adds one
 * article, and removes one or many. Every public method follows the same order: check the stored
 * token, check connectivity, then post and return the request's LoadControler, or null when a
 * check fails. Responses go through BaseModel.parseData. A status of "true" means success; any
 * other status reaches the CollectionCallback's onError with the server's message and status.
 * Transport failures are reported as status 500 with a localized message, and the library's own
 * error text is dropped. Adding an article also marks it collected in LocalDataManager once the
 * server confirms.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionModel extends BaseModel {
	public static final String TAG = "CollectionModel";
	public static final boolean DEBUG = false;
	/**
	 * Hides BaseModel.mModel, so this singleton and BaseModel's are distinct objects.
	 */
	private static CollectionModel mModel = null;
	public static final String KEY_PAGE_NUM = "pageNum";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_IMAGE_URL = "imgUrl";
	public static final String KEY_NID = "nid";
	public static final String KEY_NEWS = "news";
	public static final String KEY_SHARE_URL = "shareUrl";
	
	/**
	 * onSuccess receives a list only from getCollections; the add and delete methods pass null.
	 */
	public interface CollectionCallback extends ErrorCallback{
		public void onSuccess(List<CollectionsResult.NewsCollection> newsIds,String json,int actionId);
	}

	private CollectionModel(){
		
	}
	
	public static CollectionModel getInstance(){
		if(mModel == null){
			mModel = new CollectionModel();
		}
		return mModel;
	}

	/**
	 * Posts params unchanged to the collections URL under action id 14. A missing token is
	 * reported as 1000 and no network as 501; only this method reports a missing token.
	 */
	public LoadControler getCollections(final Context context,Map<String, String> params,final CollectionCallback callback){
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			String message = context.getResources().getString(R.string.no_token);
			if(callback != null){
				callback.onError(message, STATUS_1000, 14);
			}
		}else{
			if(!isConnected(context)){
				if (callback != null) {
					String msg = context.getResources()
							.getString(R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 14);
				}
			}else{
				String url = TianjiURLCreator.getCollectionsURL(aToken);
				loader = RequestManager.getInstance().post(url,params,null,
						new RequestManager.RequestListener() {
					
					@Override
					public void onSuccess(byte[] data, Map<String, String> headers,
							String url, int actionId) {
						CollectionsResult result = parseData(context, data, CollectionsResult.class, callback, actionId);
						// A null result was already reported by parseData, so nothing more is sent
						// here.
						if(result != null){
							// A "true" status with no list is still treated as an error and
							// forwards the server's message and status.
							if("true".equals(result.getStatus()) && result.getResult() != null){
								if(callback != null){
									callback.onSuccess(result.getResult(),result.toString(),actionId);
								}
							}else{
								if(callback != null){
									callback.onError(result.getMessage(), result.getStatus(), actionId);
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
				},14);
			}
		}
		
		return loader;
	}

	/**
	 * Sends the article under action id 4, with its source parameter rewritten and its chanelCode
	 * and genre taken from the detail URL. With no stored token, nothing is reported and null is
	 * returned.
	 */
	public LoadControler collectNews(final Context context,final News news,final CollectionCallback callback){
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			
		}else{
			if(!isConnected(context)){
				if (callback != null) {
					String msg = context.getResources()
							.getString(R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 4);
				}
			}else{
				String url = TianjiURLCreator.addCollectionURL(aToken);
				Map<String, String> data = new HashMap<String, String>();
				Map<String, String> dataNews = new HashMap<String, String>();
				String detailUrl = news.getDetailUrl();
				// 将来源参数改为收藏
				if(news.getDetailUrl().contains("from=hotNews")) {
					detailUrl = news.getDetailUrl().replace("from=hotNews", "from=collNews");
				} else if(news.getDetailUrl().contains("from=strategyNews")) {
					detailUrl = news.getDetailUrl().replace("from=strategyNews", "from=collNews");
				}
				String chanelCode = "";
				String genre = "";
				// If a key has no '&' after it, indexOf returns -1 and substring throws; the catch
				// then sends whatever was extracted so far. For "d?chanelCode=7&genre=2",
				// chanelCode becomes "7" and genre stays "".
				try {
					// Each value runs from just after its key (11 and 6 are the lengths of
					// "chanelCode=" and "genre=") to the next '&' after it. For
					// "d?a=1&chanelCode=7&from=collNews" this gives "7".
					if (detailUrl.contains("chanelCode")) {
						chanelCode = detailUrl.substring(
								detailUrl.lastIndexOf("chanelCode=", detailUrl.length()) + 11,
								detailUrl.indexOf("&", detailUrl.lastIndexOf("chanelCode=", detailUrl.length()) + 11));
					}
					if (detailUrl.contains("genre")) {
						genre = detailUrl.substring(
								detailUrl.lastIndexOf("genre=", detailUrl.length()) + 6,
								detailUrl.indexOf("&", detailUrl.lastIndexOf("genre=", detailUrl.length()) + 6));
					}
					dataNews.put("genre", genre);
					dataNews.put("chanelCode", chanelCode);
				} catch (Exception e) {
					dataNews.put("genre", genre);
					dataNews.put("chanelCode", chanelCode);
				}
				dataNews.put(KEY_TITLE,news.getTitle());
				dataNews.put(KEY_URL,detailUrl);
				dataNews.put(KEY_NID, news.getId());
				dataNews.put(KEY_SHARE_URL, news.getShareUrl());
				dataNews.put(KEY_IMAGE_URL, news.getImageUrls());
				// The article goes as one JSON string under "news", with genre and chanelCode
				// repeated as top-level fields.
				data.put(KEY_NEWS,JsonManager.getInstance().serialize(dataNews));
				data.put("genre", genre);
				data.put("chanelCode", chanelCode);
				loader = RequestManager.getInstance().post(url,data,null,
						new RequestManager.RequestListener() {
					
					@Override
					public void onSuccess(byte[] data, Map<String, String> headers,
							String url, int actionId) {
						BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
						if(result != null){
							if("true".equals(result.getStatus())){
								// Runs before the callback, so the local copy already shows the
								// article as collected when the listener reacts.
								LocalDataManager.getInstance().updateNewsCollection(news);
								if(callback != null){
									callback.onSuccess(null,result.toString(),actionId);
								}
							}else{
								if(callback != null){
									callback.onError(result.getMessage(), result.getStatus(), actionId);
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
									R.string.collect_failed);
							callback.onError(msg, STATUS_500, actionId);
						}
					}
				},4);
			}
		}
		
		return loader;
	}

	/**
	 * 删除单条收藏新闻
	 */
	public LoadControler deleteCollection(final Context context,final News news,final CollectionCallback callback){
		// Sends the article id under action id 15 as a one-element JSON array of {"id": ...}
		// objects in the ids field. With no stored token, nothing is reported and null is
		// returned.
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			
		}else{
			if(!isConnected(context)){
				if (callback != null) {
					String msg = context.getResources()
							.getString(R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 15);
				}
			}else{
				List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
				Map<String, String> newsIdInfo = new HashMap<String, String>();
				newsIdInfo.put("id", news.getId());
				newsIdsList.add(newsIdInfo);
				String ids = JsonManager.getInstance().serialize(newsIdsList);
				Map<String, String> delParams = new HashMap<String, String>();
				delParams.put("ids", ids);
				String url = TianjiURLCreator.delCollectionsURL(aToken);
				loader = RequestManager.getInstance().post(url,delParams,null,new RequestManager.RequestListener() {
					
					@Override
					public void onSuccess(byte[] data, Map<String, String> headers,
							String url, int actionId) {
						BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
						if(result != null){
							if("true".equals(result.getStatus())){
								if(callback != null){
									callback.onSuccess(null,result.toString(),actionId);
								}
							}else{
								if(callback != null){
									callback.onError(result.getMessage(), result.getStatus(), actionId);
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
									R.string.cancel_collect_failed);
							callback.onError(msg, STATUS_500, actionId);
						}
					}
				},15);
			}
		}
		
		return loader;
	}
	
	/**
	 * 删除多条收藏新闻
	 */
	public LoadControler deleteCollection(final Context context,List<CollectionsResult.NewsCollection> newsIds,final CollectionCallback callback){
		// Makes the same request as the single-item delete, but the array holds one {"id": nid}
		// entry per element of newsIds, in list order. An empty list still posts a request.
		LoadControler loader = null;
		AccessToken aToken = checkToken(context);
		if(aToken == null){
			
		}else{
			if(!isConnected(context)){
				if (callback != null) {
					String msg = context.getResources()
							.getString(R.string.network_disconnect);
					callback.onError(msg, STATUS_501, 15);
				}
			}else{
				List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
				Map<String, String> newsIdInfo;
				for (CollectionsResult.NewsCollection newsIdBean : newsIds) {
					newsIdInfo = new HashMap<String, String>();
					newsIdInfo.put("id", newsIdBean.getNid());
					newsIdsList.add(newsIdInfo);
				}
				String ids = JsonManager.getInstance().serialize(newsIdsList);
				Map<String, String> delParams = new HashMap<String, String>();
				delParams.put("ids", ids);
				String url = TianjiURLCreator.delCollectionsURL(aToken);
				loader = RequestManager.getInstance().post(url,delParams,null,new RequestManager.RequestListener() {
					
					@Override
					public void onSuccess(byte[] data, Map<String, String> headers,
							String url, int actionId) {
						BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
						if(result != null){
							if("true".equals(result.getStatus())){
								if(callback != null){
									callback.onSuccess(null,result.toString(),actionId);
								}
							}else{
								if(callback != null){
									callback.onError(result.getMessage(), result.getStatus(), actionId);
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
									R.string.cancel_collect_failed);
							callback.onError(msg, STATUS_500, actionId);
						}
					}
				},15);
			}
		}
		
		return loader;
	}
}
