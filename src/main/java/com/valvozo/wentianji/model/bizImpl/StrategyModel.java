/*
 * Strategy operations for the signed-in user: each network method builds a request from the token
 * that checkToken returns, sends it through the RequestManager singleton, and returns the
 * LoadControler from that call. Listeners parse the response. On a "true" status they update the
 * local database through LocalDataManager before calling the caller's callback. Otherwise onError
 * gets the server message and status, or a localized text with code "500" when the transport
 * fails. Local-only methods read the same database, and filterStrategy merges fetched or searched
 * lists with the caller's followed list.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyInfo;
import com.valvozo.wentianji.bean.strategy.StrategyListResult;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model业务层，策略相关
 */
public class StrategyModel extends BaseModel implements IStrategyBiz {

	public static final String TAG = "StrategyModel";
	/**
	 * Passed as the third argument of RequestManager.get in getStrategyList.
	 */
	public static final boolean DEBUG = false;

	// 属性
	public static final String GENRE_STOCK = "gupiao";
	public static final String GENRE_ZHUTI = "zhuti";
	public static final String GENRE_NEWS = "";
	/**
	 * Sent as the source parameter only when a stock strategy is added.
	 */
	public static final String GENRE_STOCK_CN = "股票";
	/**
	 * Parameter names for the request bodies and URLs built below.
	 */
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_STRATEGY_NAME = "strategyName";
	public static final String KEY_STRATEGY_IDS = "strategyIds";
	public static final String KEY_STRATEGY_FROM = "strategyFrom";
	public static final String KEY_HAS_MASTER_KEY = "hasMasterKey";
	public static final String KEY_HAS_SLAVE_KEY = "hasMasterKey";
	public static final String KEY_HAS_PICTURE = "hasPicture";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_SEARCH_POSITION = "searchPosition";
	public static final String KEY_INTERVAL = "interval";
	public static final String KEY_ORDER = "order";

	/**
	 * The constructor is private, so code outside this class cannot call new StrategyModel().
	 */
	private StrategyModel() {
	}

	/**
	 * Reads only the local database; with no token it returns a new empty list rather than null,
	 * so callers can iterate the result directly.
	 */
	@Override
	public List<Strategy> getLocalStrategyList(Context context, boolean isStock) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			return new ArrayList<Strategy>();
		} else {
			return LocalDataManager.getInstance().getStrategy(isStock, aToken.getUid(), null);
		}
	}

	/**
	 * Offline, the cached list is delivered synchronously with request code 1 and a null message,
	 * and null is returned. Online, the V5 list URL is requested, also with code 1, so the code
	 * alone does not tell a cache hit from a network result. The offline branch reads aToken
	 * without a null check, so a token is required.
	 */
	@Override
	public LoadControler getStrategyList(Context context, boolean isStock, final StrategyCallback callback) {
		LoadControler loadControler = null;

		final AccessToken aToken = checkToken(context);
		if (!isConnected(context)) {
			List<Strategy> list = LocalDataManager.getInstance().getStrategy(isStock, aToken.getUid(), null);
			if (callback != null)
				callback.onSuccess(list, null, 1);
			return loadControler;
		}
		// acquire strategy list
		String strategyListURL = TianjiURLCreator.getStrategyListURLV5(aToken, isStock ? GENRE_STOCK : GENRE_ZHUTI,
				AppUtils.getVersionName(context));
		// Copied into a final local so the anonymous listener can read it.
		final boolean finalIsStock = isStock;
		RequestListener requestListener = new RequestListener() {

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				StrategyListResult result = parseData(context, responseBody, StrategyListResult.class, callback, requestCode);
				if (result != null) {
					if ("true".equals(result.getStatus()) && result.getResult() != null) {
						// Every server item is marked followed and tagged with the user's uid; for
						// stock lists the second setStock call attaches the local stock record
						// found by strategy name.
						for (Strategy s : result.getResult()) {
							s.setStock(finalIsStock);
							s.setUid(aToken.getUid());
							s.setIsFollowed(true);
							if (finalIsStock)
								s.setStock(LocalDataManager.getInstance().getStock(s.getStrategyName()));
						}
						// A failed save is only logged, so the callback still receives the server
						// list even when the cache was not refreshed.
						try {
							LocalDataManager.getInstance().saveStrategyToLocalDatabase(result.getResult(),
									finalIsStock, aToken.getUid());
						} catch (Exception e) {
							Log.e(TAG, "saveStrategyToLocalDatabase------error------");
						}

						if (callback != null) {
							callback.onSuccess(result.getResult(), result.toString(), requestCode);
						}
					} else {
						// Reached when the status is not "true" or the result list is null; the
						// server's message and status are passed on.
						if (callback != null)
							callback.onError(result.getMessage(), result.getStatus(), requestCode);
					}
				} else {
					if (callback != null)
						callback.onError("数据为空", "", requestCode);
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				if (callback != null) {
					// Any transport failure is reported as the weak_network text with code "500".
					callback.onError(context.getResources().getString(R.string.weak_network), "500", requestCode);
				}
			}
		};
		// get RequestManager
		loadControler = RequestManager.getInstance().get(strategyListURL, requestListener, DEBUG, 1);
		return loadControler;
	}

	/**
	 * Wraps the single strategy in a one-element list and delegates to the list overload.
	 */
	@Override
	public LoadControler deleteStrategy(Context context, Strategy s, StrategyCallback callback) {
		final List<Strategy> list = new ArrayList<Strategy>();
		list.add(s);
		return deleteStrategy(context, list, callback);
	}

	/**
	 * A null or empty list returns null without sending a request or calling the callback. The
	 * genre is taken from the first element only, so every strategy in one call needs the same
	 * genre.
	 */
	@Override
	public LoadControler deleteStrategy(Context context, final List<Strategy> list, final StrategyCallback callback) {
		LoadControler loadControler = null;
		if (list == null || list.size() == 0)
			return loadControler;

		AccessToken aToken = checkToken(context);
		String deleteStrategiesURL = TianjiURLCreator.deleteStrategiesURL(aToken);
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(KEY_USER_ID, aToken.getUid());
		requestParams.put(KEY_TOKEN, StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		requestParams.put(KEY_GENRE, list.get(0).getGenre());
		// Joins the ids with commas and no trailing comma: ids 12, 15 and 20 become "12,15,20".
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			Strategy s = list.get(i);
			if (i != 0) {
				ids.append(",");
			}
			// StrategyId
			ids.append(s.getStrategyId());
		}
		requestParams.put(KEY_STRATEGY_IDS, ids.toString());
		// get RequestManager
		loadControler = RequestManager.getInstance().post(deleteStrategiesURL, requestParams, null,
				new RequestListener() {

					@Override
					public void onSuccess(byte[] responseBody, Map<String, String> headers, String url,
							int requestCode) {
						BaseResult baseResult = parseData(context, responseBody, BaseResult.class, callback,
								requestCode);
						if (baseResult != null) {
							if ("true".equals(baseResult.getStatus())) {
								// 把数据在本地删除
								LocalDataManager.getInstance().deleteStrategy(list);
								if (callback != null) {
									callback.onSuccess(null, baseResult.toString(), requestCode);
								}
							} else {
								if (callback != null)
									callback.onError(baseResult.getMessage(), baseResult.getStatus(), requestCode);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int requestCode) {
						if (callback != null) {
							callback.onError(context.getResources().getString(R.string.delete_strategy_failed), "500",
									requestCode);
						}

					}
				}, 2);

		return loadControler;
	}

	/**
	 * A null strategy returns null with no request. On success the caller's own Strategy object is
	 * filled in from the server reply, stored, and returned as a one-element list.
	 */
	@Override
	public LoadControler addStrategy(Context context, final int strategyFrom, final Strategy s,
			final AddStrategySuccessCallback callback) {
		LoadControler loadControler = null;
		if (s == null)
			return loadControler;

		final AccessToken aToken = checkToken(context);
		String addStrategyURL = TianjiURLCreator.addStrategyURL(aToken);
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(KEY_USER_ID, aToken.getUid());
		requestParams.put(KEY_TOKEN, StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		requestParams.put(KEY_STRATEGY_NAME, s.getStrategyName());
		// The master-key parameter carries the strategy name.
		requestParams.put(KEY_HAS_MASTER_KEY, s.getStrategyName());
		// Stock strategies send "gupiao" as genre and the Chinese stock label as source; all
		// others send GENRE_NEWS for both and also add strategyFrom.
		requestParams.put(KEY_GENRE, s.isStock() ? GENRE_STOCK : GENRE_NEWS);
		requestParams.put(KEY_SOURCE, s.isStock() ? GENRE_STOCK_CN : GENRE_NEWS);
		requestParams.put("version", AppUtils.getVersionName(context) + "");
		// 不是股票
		if (!s.isStock())
			requestParams.put(KEY_STRATEGY_FROM, strategyFrom + "");

		loadControler = RequestManager.getInstance().post(addStrategyURL, requestParams, null, new RequestListener() {

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				// This reply is decoded by hand rather than with parseData: decompress, URL-decode
				// as UTF-8, then deserialize into AddStrategyResult.
				String tempStr = CompressUtils.strByteUnCompress(responseBody);
				try {
					if (tempStr != null) {
						String resultStr = URLDecoder.decode(tempStr, "UTF-8");
						AddStrategyResult result = JsonManager
								.getInstance()
								.deserialize(resultStr, AddStrategyResult.class);
						if (result != null && "true".equals(result.getStatus())) {
							// 本地数据库添加
							AddStrategyResult.StrategyResult strategy = result.getInfor();
							// 设置Uid和StrategyId
							s.setIsFollowed(true);
							s.setUid(aToken.getUid());
							// StrategyId
							s.setStrategyId(strategy.getStrategyId());
							// When the server sends no share URL, a default page on SERVER_URL is
							// used.
							if (strategy.getShareUrl() != null)
								s.setShareUrl(strategy.getShareUrl());
							else
								s.setShareUrl(TianjiURLCreator.SERVER_URL + "/wap/sharestrategynews.do?");
							s.setImage(strategy.getImage());
							s.setGenre(strategy.getGenre());
							s.setChannel(strategy.getChannel());
							s.setPush(strategy.getPush());
							s.setStrategyName(strategy.getStrategyName());
							s.setUpdateCount(strategy.getUpdateCount());
							s.setLastNewsTime(strategy.getLastNewsTime());
							s.setTotalCount(strategy.getTotalCount());
							// The object is inserted into the database only after every server
							// field has been copied onto it, so the stored row matches what the
							// callback receives.
							LocalDataManager.getInstance().insertStrategy(s);
							List<Strategy> list = new ArrayList<Strategy>();
							list.add(s);
							if (callback != null)
								callback.onSuccess(list, result, resultStr, requestCode);
						} else if (result != null && "false".equals(result.getStatus())) {
							if (callback != null)
								callback.onError(result.getMessage(), result.getCode(), requestCode);
						} else {
							if (callback != null)
								callback.onError(context.getResources().getString(R.string.data_error), "505",
										requestCode);
						}
					} else {
						if (callback != null)
							callback.onError(context.getResources().getString(R.string.data_error), "505", requestCode);
					}
				} catch (UnsupportedEncodingException e) {
					// An unsupported encoding is reported with code "504".
					if (callback != null)
						callback.onError(e.toString(), "504", requestCode);
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				if (callback != null) {
					callback.onError(context.getResources().getString(R.string.add_strategy_failed), "500", requestCode);
				}
			}
		}, 7);

		return loadControler;
	}

	/**
	 * s is the strategy name; null returns null with no request. Request code 30.
	 */
	@Override
	public LoadControler getStrategyInfo(Context context, String s, String strategyFrom, String genre,
			final StrategyInfoCallback callback) {
		LoadControler loadControler = null;
		if (s == null)
			return loadControler;

		final AccessToken aToken = checkToken(context);
		String strategyInfoURL = TianjiURLCreator.getStrategyInfoURL(aToken, AppUtils.getVersionName(context));
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(KEY_USER_ID, aToken.getUid());
		requestParams.put(KEY_TOKEN, StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		requestParams.put(KEY_STRATEGY_NAME, s);
		requestParams.put(KEY_STRATEGY_FROM, strategyFrom);
		requestParams.put(KEY_GENRE, genre);

		loadControler = RequestManager.getInstance().post(strategyInfoURL, requestParams, null, new RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				StrategyInfo result = parseData(context, responseBody, StrategyInfo.class, callback, requestCode);
				// When the status is neither "true" nor "false", no callback is called.
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null)
							callback.onSuccess(result, requestCode);
					} else if ("false".equals(result.getStatus())) {
						if (callback != null)
							callback.onError(result.getMessage(), result.getStatus(), requestCode);
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				// Transport failures report the add_strategy_failed text with code "500".
				if (callback != null)
					callback.onError(context.getResources().getString(R.string.add_strategy_failed), "500", requestCode);
			}

		}, 30);

		return loadControler;

	}

	/**
	 * Both update methods touch only the local database; nothing is sent to the server.
	 */
	@Override
	public void updateSrtategyCount(Strategy s) {
		LocalDataManager.getInstance().updateStrategyCount(s);
	}

	@Override
	public void updateSrtategyPush(Strategy s) {
		LocalDataManager.getInstance().updatePush(s);
	}

	@Override
	public LoadControler catchStockStrategy(Context context, final List<Strategy> followList, String keyword, int pageNum,
			final StrategyCallback callback) {
		// isGenStock is fixed to true, so only the local lookup runs. No request is made, null is
		// returned and the callback fires synchronously, so callback must not be null here.
		final boolean isGenStock = true;
		final AccessToken aToken = checkToken(context);
		// 如果是股票
		if (isGenStock) {
			// Pages hold 20 rows, and limitStr is "offset,count": pageNum 1 gives "0,20", and
			// pageNum 3 gives offset 40, so "40,20".
			int limit = (pageNum - 1) * 20;
			String limitStr = limit + "," + 20;
			List<Strategy> list = LocalDataManager.getInstance().getStock(keyword, limitStr);
			// Marks each local match as stock and copies follow details from followList before the
			// list is handed back.
			filterStrategy(followList, isGenStock, aToken, list);

			callback.onSuccess(list, null, 1);
		}

		return null;
	}

	/**
	 * The genre parameter is always GENRE_STOCK, whatever isStock is; isStock only sets the stock
	 * flag in filterStrategy.
	 */
	@Override
	public LoadControler catchRecommendStrategy(final Context context, final List<Strategy> followList,
			final boolean isStock, final StrategyCallback callback) {
		final AccessToken aToken = checkToken(context);
		String url = TianjiURLCreator.getAdvisoryKeywordsURL(aToken);
		url += "&" + KEY_GENRE + "=" + GENRE_STOCK;

		return RequestManager.getInstance().get(url, new RequestListener() {

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				String tempStr;
				String hintText = null;
				// The body is decoded twice: here only to read the strategyTips hint, then by
				// parseData for the list. Any failure here is printed and leaves hintText null
				// without stopping the list parsing.
				try {
					tempStr = CompressUtils.strByteUnCompress(responseBody);
					if (tempStr != null) {
						String resultStr = URLDecoder.decode(tempStr, "UTF-8");
						hintText = JSONObject.parseObject(resultStr).getString("strategyTips");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				StrategyListResult result = parseData(context, responseBody, StrategyListResult.class, callback,
						requestCode);
				if (result != null) {
					if ("true".equals(result.getStatus()) && result.getResult() != null) {
						filterStrategy(followList, isStock, aToken, result.getResult());

						// The hint text is delivered in the callback's message argument.
						if (callback != null)
							callback.onSuccess(result.getResult(), hintText, requestCode);
					} else {
						if (callback != null)
							callback.onError(result.getMessage(), result.getStatus(), requestCode);
					}
				}

			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				if (callback != null)
					callback.onError(context.getResources().getString(R.string.get_data_failed), "500", requestCode);

			}

		}, false, 6);
	}

	/**
	 * Changes the result items in place. Each item gets the stock flag and uid "0", and the
	 * followed list is then searched in order by strategy name. The first match copies the user's
	 * uid, id, share URL, push, genre, channel, image and stock record, and the item is marked
	 * followed. Example: result [A, B] with followList [B] leaves A with uid "0" and not followed,
	 * while B gets the user's uid and B's id. A null or empty followList marks every item
	 * unfollowed.
	 */
	private void filterStrategy(final List<Strategy> followList, final boolean isGenStock, final AccessToken aToken,
			List<Strategy> result) {
		for (Strategy s : result) {
			s.setStock(isGenStock);
			s.setUid("0");

			if (followList != null && followList.size() != 0) {
				boolean isFollowed = false;
				for (int i = 0; i < followList.size(); i++) {
					Strategy followStrategy = followList.get(i);
					if (followStrategy.getStrategyName().equals(s.getStrategyName())) {
						isFollowed = true;
						s.setUid(aToken.getUid());

						s.setStrategyId(followStrategy.getStrategyId());
						s.setShareUrl(followStrategy.getShareUrl());
						s.setPush(followStrategy.getPush());
						s.setGenre(followStrategy.getGenre());
						s.setChannel(followStrategy.getChannel());
						s.setImage(followStrategy.getImage());
						s.setStock(followStrategy.getStock());
						break;
					}
				}
				s.setIsFollowed(isFollowed);
			} else {
				s.setIsFollowed(false);
			}
		}
	}

	/**
	 * Returns 0 when there is no token; otherwise counts rows in the local database.
	 */
	@Override
	public int getUserStrategyCount(Context context, boolean isStock) {
		AccessToken aToken = checkToken(context);
		return aToken == null ? 0 : LocalDataManager.getInstance().getUserStrategyCount(isStock, aToken.getUid());
	}

	/**
	 * The push value already on s is sent as op and, after a "true" status, written to the
	 * database, so the caller sets the new push state on s before calling. Transport errors pass
	 * errorMsg as both message and code. Request code 29.
	 */
	@Override
	public LoadControler pushSwitch(Context context, final Strategy s, final PushSwitchCallback callback) {
		final AccessToken aToken = checkToken(context);
		String url = TianjiURLCreator.getPushSwitchUrl(AppUtils.getVersionName(context), aToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_ID, aToken.getUid());
		params.put(KEY_TOKEN, StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		params.put(KEY_GENRE, s.getGenre());
		params.put("op", s.getPush());
		params.put("id", s.getStrategyId());

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				BaseResult result = parseData(context, responseBody, BaseResult.class, callback, requestCode);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						// 本地数据库更新
						LocalDataManager.getInstance().updatePush(s);
						if (callback != null) {
							callback.onSuccess(result, requestCode);
						}
					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), requestCode);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				if (callback != null) {
					callback.onError(errorMsg, errorMsg, requestCode);
				}
			}
		}, 29);
	}

	/**
	 * genre must be non-null because equals is called on it. The name parameter is the strategy
	 * name for GENRE_ZHUTI, the separate name argument for GENRE_STOCK, and is left out for any
	 * other genre. first is only passed back to the callback.
	 */
	@Override
	public LoadControler getStrategyPreviewList(Context context, String name, final String genre, String strategyName,
			String strategyFrom, String pageNum, String mediaType, final boolean first,
			final StrategyPreviewListCallback callback) {
		final AccessToken aToken = checkToken(context);
		String url = TianjiURLCreator.getStrategyPreviewListURL(aToken, AppUtils.getVersionName(context));
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_ID, aToken.getUid());
		params.put(KEY_TOKEN, StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		params.put(KEY_GENRE, genre);
		params.put("strategyName", strategyName);
		params.put("strategyFrom", strategyFrom);
		params.put("pageNum", pageNum);
		params.put("mediaType", mediaType);

		if (genre.equals(GENRE_ZHUTI))
			params.put("name", strategyName);
		else if (genre.equals(GENRE_STOCK))
			params.put("name", name);

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] responseBody, Map<String, String> headers, String url, int requestCode) {
				StrategyPreviewResult result = parseData(context, responseBody, StrategyPreviewResult.class, callback,
						requestCode);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null)
							callback.onSuccess(result, requestCode, first);
					} else {
						if (callback != null)
							callback.onError(result.getMessage(), result.getStatus(), requestCode);
					}
				} else {
					// A null parse result is reported as "Server response null" with code "500".
					if (callback != null)
						callback.onError("Server response null", "500", requestCode);
				}
			}

			@Override
			public void onError(String errorMsg, String url, int requestCode) {
				if (callback != null) {
					callback.onError(errorMsg, errorMsg, requestCode);
				}

			}
		}, "101".equals(mediaType) ? 31 : 45);
	}
}
