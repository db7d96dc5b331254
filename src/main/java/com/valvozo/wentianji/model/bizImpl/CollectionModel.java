/*
 * Sends the user's news-collection requests (list, add, delete one, delete many) to the server and
 * reports the outcome through a CollectionCallback. Each method gets an AccessToken from
 * checkToken, builds the endpoint URL with TianjiURLCreator, and posts form parameters through the
 * shared RequestManager with its own listener. Every listener parses the reply with parseData and
 * treats a status of "true" as success (getCollections also needs a non-null result); otherwise it
 * passes the server's message and status to onError. Transport failures report a localized string
 * and status "500" instead of the raw error text. Only collectNews touches local storage, and only
 * after the server accepts the item.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectionModel extends BaseModel implements ICollectionBiz {

	public static final boolean DEBUG = false;
	public static final String TAG = "CollectionModel";

	public static final String KEY_PAGE_NUM = "pageNum";
	/**
	 * Form field that carries the JSON-serialized news map in collectNews; the title, url, nid,
	 * shareUrl and imgUrl constants match literal keys used in that map.
	 */
	public static final String KEY_NEWS = "news";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_NID = "nid";
	public static final String KEY_SHARE_URL = "shareUrl";
	public static final String KEY_IMAGE_URL = "imgUrl";

	/**
	 * Private, so other classes cannot create instances with new.
	 */
	private CollectionModel() {
	}

	/**
	 * Posts the caller's params unchanged to the collections URL and passes the parsed result
	 * list, plus the reply's toString(), to onSuccess.
	 */
	@Override
	public LoadControler getCollections(final Context context, Map<String, String> params
			, final CollectionCallback callback) {
		AccessToken aToken = checkToken(context);
		String url = TianjiURLCreator.getCollectionsURL(aToken);

		RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url,
								  int actionId) {
				// A null parse result ends handling here; this listener then calls no callback
				// method.
				CollectionsResult result = parseData(context, data, CollectionsResult.class
						, callback, actionId);
				if (result != null) {
					// A "true" status with a null result counts as failure, so onSuccess never
					// receives null from this method.
					if ("true".equals(result.getStatus()) && result.getResult() != null) {
						if (callback != null) {
							callback.onSuccess(result.getResult(), result.toString(), actionId);
						}

					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// The transport error text is dropped; callers see get_data_failed with status
				// "500".
				if (callback != null) {
					callback.onError(context.getResources().getString(R.string.get_data_failed),
							"500", actionId);
				}
			}
		};
		LoadControler load = RequestManager.getInstance().post(url,
				params, null, requestListener, 14);
		return load;
	}

	/**
	 * Adds one news item to the user's collection; invalid input is rejected synchronously, and
	 * the returned LoadControler is then null.
	 */
	@Override
	public LoadControler collectNews(final Context context, final News n,
									 final CollectionCallback callback) {
		LoadControler load = null;
		// A null News, or an empty id or detail URL, fails before any request with status "1000"
		// and action id 4, the same action id the real request uses.
		if (n == null || TextUtils.isEmpty(n.getId()) || TextUtils.isEmpty(n.getDetailUrl())) {
			String msg = context.getResources().getString(R.string.params_error);
			if (callback != null) {
				callback.onError(msg, "1000", 4);
			}
		} else {
			AccessToken aToken = checkToken(context);
			String url = TianjiURLCreator.addCollectionURL(aToken);

			Map<String, String> data = new HashMap<>();
			Map<String, Object> dataNews = new HashMap<>();
			String detailUrl = n.getDetailUrl();
			String chanelCode = "";
			String genre = "";
			// The greedy leading .* makes each capture come from the last occurrence in the URL;
			// for "a?from=hotNews&chanelCode=tech", genre becomes "hotNews" and chanelCode becomes
			// "tech".
			Pattern frompattern = Pattern.compile(".*from=([^&]*).*");
			Pattern channelpattern = Pattern.compile(".*chanelCode=([^&]*).*");
			Matcher stringmatcher = frompattern.matcher(detailUrl);
			Matcher channelmatcher = channelpattern.matcher(detailUrl);
			// find runs in a loop so the last successful match wins; on a single-line URL the
			// pattern consumes the whole string and matches once.
			while (stringmatcher.find()) {
				genre = stringmatcher.group(1);
			}
			while (channelmatcher.find()) {
				chanelCode = channelmatcher.group(1);
			}
			// Only the url field gets this rewrite: "x?from=hotNews" is sent as "x?from=collNews",
			// while genre keeps "hotNews" and the detailUrl field keeps the original URL.
			if (n.getDetailUrl().contains("from=hotNews")) {
				detailUrl = n.getDetailUrl().replace("from=hotNews", "from=collNews");
			} else if (n.getDetailUrl().contains("from=strategyNews")) {
				detailUrl = n.getDetailUrl().replace("from=strategyNews", "from=collNews");
			}
			// A missing source or channel falls back to "hotNews" and "any"; the same defaults are
			// repeated for the top-level form fields below.
			dataNews.put("genre", TextUtils.isEmpty(genre) ? "hotNews" : genre);//来源
			dataNews.put("chanelCode", TextUtils.isEmpty(chanelCode) ? "any" : chanelCode);
			dataNews.put("title", n.getTitle());
			dataNews.put("url", detailUrl);
			dataNews.put("nid", n.getId());
			dataNews.put("shareUrl", n.getShareUrl());
			// imgUrl and imageUrls both carry getImageUrls().
			dataNews.put("imgUrl", n.getImageUrls());
			dataNews.put("imgs", n.getImgs());
			dataNews.put("source", n.getSource());
			// Optional fields are added only when non-empty, so the serialized JSON omits them
			// rather than sending empty strings.
			if (!TextUtils.isEmpty(n.getMediaType())) {
				dataNews.put("mediaType", n.getMediaType());
			}
			if (!TextUtils.isEmpty(n.getGoodNews())) {
				dataNews.put("goodNews", n.getGoodNews());
			}
			if (!TextUtils.isEmpty(n.getSourceURL())) {
				dataNews.put("sourceURL", n.getSourceURL());
			}
			dataNews.put("imageUrls", n.getImageUrls());
			dataNews.put("detailUrl", n.getDetailUrl());
			dataNews.put("collected", n.getCollected());
			// An empty or null reportCount is sent as "1".
			dataNews.put("reportCount", TextUtils.isEmpty(n.getReportCount()) ? "1" : n.getReportCount());
			dataNews.put("type", n.getType());
			dataNews.put("id", n.getId());
			dataNews.put("isAndroid", "true");
			// The news map travels as one JSON string under "news", with genre and chanelCode also
			// sent as separate form fields.
			data.put(KEY_NEWS, JsonManager.getInstance().serialize(dataNews));
			data.put("genre", TextUtils.isEmpty(genre) ? "hotNews" : genre);
			data.put("chanelCode", TextUtils.isEmpty(chanelCode) ? "any" : chanelCode);
			RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
				@Override
				public void onRequest() {

				}

				@Override
				public void onSuccess(byte[] data, Map<String, String> headers, String url,
									  int actionId) {
					BaseResult result = parseData(context, data, BaseResult.class,
							callback, actionId);
					if (result != null) {
						// The local database is updated only after the server reports "true",
						// using the same News object the caller passed in.
						if ("true".equals(result.getStatus())) {
							// 保存到本地数据库
							LocalDataManager.getInstance().updateNewsCollection(n);
							if (callback != null) {
								// Success carries no payload; callers get null plus the reply's
								// toString().
								callback.onSuccess(null, result.toString(), actionId);
							}
						} else {
							if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(),
										actionId);
							}
						}
					}
				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					// Transport failures report collect_failed with status "500".
					if (callback != null) {
						callback.onError(context.getResources()
										.getString(R.string.collect_failed), "500",
								actionId);
					}
				}
			};
			// Only this branch sends a request; the invalid-input branch leaves load null.
			load = RequestManager.getInstance().post(url, data, null,
					requestListener, 4);
		}
		return load;
	}

	/**
	 * Deletes one collected item by wrapping its id in a one-element list, so the server receives
	 * the same ids format as the batch overload; news must be non-null because getId() is called
	 * unconditionally.
	 */
	@Override
	public LoadControler deleteCollection(final Context context, News news,
										  final CollectionCallback callback) {
		//ids=[{"id":"13252318"},{"id":"13252317"}]
		AccessToken aToken = checkToken(context);
		List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
		Map<String, String> newsIdInfo = null;

		newsIdInfo = new HashMap<String, String>();
		newsIdInfo.put("id", news.getId());
		newsIdsList.add(newsIdInfo);
		String ids = JsonManager.getInstance().serialize(newsIdsList);

		Map<String, String> delParams = new HashMap<String, String>();
		delParams.put("ids", ids);

		String url = TianjiURLCreator.delCollectionsURL(aToken);

		// Success and failure handling match the batch overload, including the
		// cancel_collect_failed message for transport errors.
		RequestManager.RequestListener listener = new RequestManager.RequestListener() {
			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url,
								  int actionId) {
				BaseResult result = parseData(context, data, BaseResult.class,
						callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							callback.onSuccess(null, result.toString(), actionId);
						}
					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
					}
				}

			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				if (callback != null) {
					callback.onError(context.getResources()
									.getString(R.string.cancel_collect_failed),
							"500", actionId);
				}
			}
		};
		// Uses the same delete URL and action id 15 as the batch overload.
		LoadControler load = RequestManager
				.getInstance()
				.post(url, delParams, null, listener,
						15);
		return load;
	}

	/**
	 * Deletes several collected items in one request, taking each id from getNid() in list order,
	 * so two entries give a two-element array; an empty list still posts a request, and a null
	 * list throws in the loop.
	 */
	@Override
	public LoadControler deleteCollection(final Context context,
										  List<CollectionsResult.NewsCollection> newsIds,
										  final CollectionCallback callback) {
		//ids=[{"id":"13252318"},{"id":"13252317"}]
		AccessToken aToken = checkToken(context);
		List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
		Map<String, String> newsIdInfo = null;
		for (CollectionsResult.NewsCollection newsId : newsIds) {
			newsIdInfo = new HashMap<String, String>();
			newsIdInfo.put("id", newsId.getNid());
			newsIdsList.add(newsIdInfo);
		}
		String ids = JsonManager.getInstance().serialize(newsIdsList);

		Map<String, String> delParams = new HashMap<String, String>();
		delParams.put("ids", ids);

		String url = TianjiURLCreator.delCollectionsURL(aToken);

		RequestManager.RequestListener listener = new RequestManager.RequestListener() {
			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url,
								  int actionId) {
				BaseResult result = parseData(context, data, BaseResult.class,
						callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							callback.onSuccess(null, result.toString(), actionId);
						}
					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
					}
				}

			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				if (callback != null) {
					callback.onError(context.getResources()
									.getString(R.string.cancel_collect_failed),
							"500", actionId);
				}
			}
		};
		LoadControler load = RequestManager
				.getInstance()
				.post(url, delParams, null, listener,
						15);
		return load;
	}

}
