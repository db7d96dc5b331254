/*
 * Fetches theme channels, theme lists, theme news and TV news from the server, follows or
 * unfollows a theme, searches themes, and keeps local copies in ACache. Each network method builds
 * a URL from the app version name and the token returned by checkToken, then sends a GET or POST
 * through RequestManager. The reply is parsed with parseData and passed to the callback: status
 * "true" goes to onSuccess, while other statuses and transport failures go to onError. The save
 * methods write on the shared fixed thread pool and return at once. The local getters read the
 * same cache keys back and deserialize them with JsonManager. Follow and unfollow also add or
 * delete the matching strategy row through LocalDataManager, but only after the server confirms.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.TvNewsResult;
import com.valvozo.wentianji.bean.strategy.SearchThemeResult;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeChannel;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 数据模型：主题频道、主题列表、主题新闻的网络请求与本地缓存。
 *
 */
public class TianJiThemeModel extends BaseModel implements ITianjiThemeBiz {

	private static final String TAG = "TianJiThemeModel";
	private static final boolean DEBUG = false;

	/**
	 * 搜索主题时关键字的参数名
	 */
	public static final String KEY_KEY_WORD = "keyword";

	/**
	 * 主题的共享参数名称
	 */
	private static final String PREFERENCES_NAME = "tian_ji_theme";
	/**
	 * Cache keys. The list and news keys get a channel or theme id appended, so each channel or
	 * theme has its own entry.
	 */
	private static final String THEME_CHANNEL = "theme_channel";
	private static final String THEME_LIST = "theme_list";
	private static final String THEME_NEWSLIST = "theme_news_list";

	private TianJiThemeModel() {
		super();
	}

	@Override
	public LoadControler getThemeChannel(final Context context,
			final TianJiThemeChannelsCallback callback) {

		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getThemeChannelsUrl(
				AppUtils.getVersionName(context), token);
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						// When parseData gives null, this listener makes no callback itself; only
						// a parsed reply reaches the status check.
						TianJiThemeChannel channel = parseData(context, data,
								TianJiThemeChannel.class, callback, actionTag);

						if (channel != null) {
							// The channel is cached only after a "true" status and after the
							// callback has run, so a reply with any other status never replaces
							// the cached copy.
							if ("true".equals(channel.getStatus())) {
								if (callback != null) {
									callback.onSuccess(channel, actionTag);
								}
								// 缓存数据
								saveThemeChannel(channel, context);
							} else {
								if (callback != null) {
									callback.onError(channel.getMessage(),
											channel.getStatus(), actionTag);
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
						if (callback != null) {
							// Transport failures are reported with the fixed code "500" rather
							// than a server status.
							callback.onError(errorMsg, "500",
									actionTag);
						}
					}
				}, 32);
		return controler;
	}

	@Override
	public TianJiThemeChannel getLocalThemeChannel(Context context) {

		// A null context returns null without touching the cache. Read or parse errors are caught
		// and also give null.
		if (context == null) {
			return null;
		}

		TianJiThemeChannel result = null;
		String themeChannelJson = null;

		try {
			themeChannelJson = ACache.get(context.getApplicationContext()).getAsString(THEME_CHANNEL);
			if (!TextUtils.isEmpty(themeChannelJson)) {
				result = JsonManager.getInstance().deserialize(themeChannelJson,
						TianJiThemeChannel.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public void saveThemeChannel(TianJiThemeChannel themeChannel,
			final Context context) {
		if (context == null || themeChannel == null) {
			return;
		}
		final TianJiThemeChannel channel = themeChannel;
		// The write runs on the shared pool and this method returns before it finishes. A
		// getLocalThemeChannel call made right afterwards may still see the older entry.
		NewFixedExecutor.getNewFixedThreadPoolInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				ACache.get(context.getApplicationContext()).put(THEME_CHANNEL,JsonManager.getInstance().serialize(channel));
			}
		});
	}

	@Override
	public LoadControler focusTheme(final Context context,
			final FocusThemeCallback callback, final TianJiThemeResult.ThemeResult.Theme theme, final String channel) {

		// theme must not be null, since its id is read before anything else. An empty id sends
		// nothing and returns null instead of a LoadControler.
		if (TextUtils.isEmpty(theme.getId())) {
			return null;
		}

		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getDofocusThemeUrl(
				AppUtils.getVersionName(context), token);

		Map<String, String> params = new HashMap<String, String>();
		params.put("version", AppUtils.getVersionName(context));
		params.put("uid", token.getUid());
		// An empty or null channel is sent as "any", but the local strategy row below is built
		// from the channel exactly as passed in.
		params.put("channel", TextUtils.isEmpty(channel) ? "any" : channel);

		// If building the MD5 token throws, the error is only printed and the request still goes
		// out, without a token parameter.
		try {
			params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("tid", theme.getId());
		LoadControler controler = RequestManager.getInstance().post(url, params,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						BaseResult result = parseData(context, data,
								BaseResult.class, callback, actionTag);

						if (result != null) {
							if ("true".equals(result.getStatus())) {
								if (callback != null) {
									callback.onSuccess(result, actionTag);
								}
								// The strategy row is inserted only after a "true" status. It uses
								// the uid of the token that was read when the request was built.
								LocalDataManager
										.getInstance()
										.insertStrategy(TianJiThemeResult.ThemeResult.Theme.themeToStrategy(theme, channel, token.getUid()));
							} else {
								if (callback != null) {
									// Follow and unfollow report the result's code as the error
									// code, whereas the list methods report its status.
									callback.onError(result.getMessage(),
											result.getCode(), actionTag);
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
						if(callback != null){
							callback.onError(errorMsg,
									"500", actionTag);
						}
					}
				}, 34);
		return controler;

	}

	@Override
	public LoadControler unFollowTheme(final Context context,
			final FocusThemeCallback callback, final String tid, String channel) {

		// An empty tid returns null and sends no request.
		if (TextUtils.isEmpty(tid)) {
			return null;
		}

		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getStopfocusThemeUrl(
				AppUtils.getVersionName(context), token);

		Map<String, String> params = new HashMap<String, String>();
		params.put("version", AppUtils.getVersionName(context));
		params.put("uid", token.getUid());
		params.put("channel", TextUtils.isEmpty(channel) ? "any" : channel);

		try {
			params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		params.put("tid", tid);
		LoadControler controler = RequestManager.getInstance().post(url, params,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						BaseResult result = parseData(context, data,
								BaseResult.class, callback, actionTag);

						// Status "true" removes the local strategy row. Any other status is
						// reported through onError and leaves the local strategy row in place.
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								if (callback != null) {
									callback.onSuccess(result, actionTag);
								}
								LocalDataManager.getInstance().deleteStrategy(tid, token.getUid());
							} else {
								if (callback != null) {
									callback.onError(result.getMessage(),
											result.getCode(), actionTag);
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
						if(callback != null){
							callback.onError(errorMsg,
									"500", actionTag);
						}
					}

				}, 35);
		return controler;
	}

	@Override
	public boolean isHistroyNewsExist(String nid) {
		return LocalDataManager.getInstance().isHistroyNewsExist(nid);
	}

	@Override
	public LoadControler getThemeList(final Context context,
							   final TianJiThemeListCallback callback, String channel,
							   String pageNum, String isauto) {
		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getTianJiThemeListUrl(
				AppUtils.getVersionName(context), token, channel, pageNum, isauto);
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						TianJiThemeResult result = parseData(context, data, TianJiThemeResult.class, callback, actionTag);
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								// Each topic is flagged as read when its id is in the read
								// history. A status other than "true" is reported through onError.
								for (TianJiThemeResult.ThemeResult.Theme n : result.getResult().getTopics()) {
									n.setSkim(isHistroyNewsExist(n.getId()));
								}
								if (callback != null) {
									callback.onSuccess(result.getResult(), actionTag);
								}
							} else {
								if (callback != null) {
									callback.onError(result.getMessage(),
											result.getStatus(), actionTag);
								}
							}
						} else {
							// A reply that parseData could not turn into an object is reported as
							// "Server Response null" with code "500".
							if (callback != null) {
								callback.onError("Server Response null", "500", actionTag);
							}
						}

					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionTag) {
						if(callback != null){
							callback.onError(errorMsg,
									"500", actionTag);
						}
					}

				}, 33);
		return controler;
	}

	@Override
	public TianJiThemeResult getLocalThemeList(Context context, String channel) {
		TianJiThemeResult result = null;
		if (context != null) {
			// For example, channel "5" reads key "theme_list5", and a null channel reads
			// "theme_listnull" through string concatenation. Unlike getLocalThemeChannel, this
			// method catches no exception.
			String themeListJson = ACache.get(context.getApplicationContext()).getAsString(THEME_LIST+channel);
			if (!TextUtils.isEmpty(themeListJson)) {
				result = JsonManager.getInstance().deserialize(themeListJson,
						TianJiThemeResult.class);
			}
		}
		return result;
	}

	@Override
	public void saveThemeList(Context context, String cid, TianJiThemeResult themeListResult) {
		// A null context or cid skips the write. Otherwise the entry is keyed per channel, using
		// the same key that getLocalThemeList reads.
		if (context == null || cid == null) {
			return;
		}
		final String channel = cid;
		final TianJiThemeResult result = themeListResult;
		NewFixedExecutor.getNewFixedThreadPoolInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Stores the result's toString() text. getLocalThemeList parses whatever is stored
				// under this key as JSON into a TianJiThemeResult.
				ACache.get(context.getApplicationContext()).put(THEME_LIST+channel,result.toString());
			}
		});
	}

	@Override
	public void saveThemeNewsList(Context context,String themeNewsId,ThemeNewsResult themeNewsList) {
		if (context == null || themeNewsId == null) {
			return;
		}
		final String id = themeNewsId;
		final ThemeNewsResult result = themeNewsList;
		NewFixedExecutor.getNewFixedThreadPoolInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// saveTvNewsList uses the same key prefix. Theme news and TV news saved under one
				// id therefore overwrite each other, and both local getters read that single
				// entry.
				ACache.get(context.getApplicationContext()).put(THEME_NEWSLIST+id,result.toString());
			}
		});
	}

	@Override
	public void saveTvNewsList(Context context,String themeNewsId,TvNewsResult themeNewsList) {
		if (context == null || themeNewsId == null) {
			return;
		}
		final String id = themeNewsId;
		final TvNewsResult result = themeNewsList;
		NewFixedExecutor.getNewFixedThreadPoolInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Shares the theme_news_list key with saveThemeNewsList, so the last write for an
				// id wins.
				ACache.get(context.getApplicationContext()).put(THEME_NEWSLIST+id,result.toString());
			}
		});
	}

	@Override
	public ThemeNewsResult getLocalThemeNewsList(Context context, String themeId) {
		ThemeNewsResult result = null;
		String themeNewsJson = null;
		try {
			// A null context throws inside the try block, which is caught, so the method returns
			// null.
			themeNewsJson = ACache.get(context.getApplicationContext()).getAsString(THEME_NEWSLIST+themeId);
			if (!TextUtils.isEmpty(themeNewsJson)) {
				result = JsonManager.getInstance().deserialize(themeNewsJson,ThemeNewsResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public TvNewsResult getLocalTvNewsList(final Context context, final String themeId) {
		TvNewsResult result = null;
		try {
			Callable<TvNewsResult> callable = new Callable<TvNewsResult>() {
				
				@Override
				public TvNewsResult call() throws Exception {
					// Reads the same key that saveThemeNewsList and saveTvNewsList write, but
					// deserializes it as a TvNewsResult.
					String themeNewsJson = ACache.get(context.getApplicationContext()).getAsString(THEME_NEWSLIST+themeId);
					TvNewsResult result = null;
					if (!TextUtils.isEmpty(themeNewsJson)) {
						result = JsonManager.getInstance().deserialize(themeNewsJson,TvNewsResult.class);
					}
					return result;
				}
			};
			FutureTask<TvNewsResult> future  =
    		        new FutureTask<TvNewsResult>(callable);
			NewFixedExecutor.getNewFixedThreadPoolInstance().execute(future);
			// The read runs on the shared pool, but future.get() blocks the calling thread until
			// it finishes, so the call is still synchronous for the caller. Interruption or any
			// failure inside the task is printed and yields null.
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public LoadControler getThemeNewsList(final Context context,
			final ThemeNewsListCallback callback, String tid, String op,
			String tsid,String channel,boolean isFirst, final String mediaType) {
		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getThemeNewsListUrl(
				AppUtils.getVersionName(context), tid, token, op, channel,tsid,isFirst,mediaType);
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						ThemeNewsResult result = parseData(context, data,
								ThemeNewsResult.class, callback, actionTag);
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								// Each item is flagged as read when its id is in the read history,
								// before the callback sees the list.
								for (ThemeNewsResult.ThemeNews n : result.getResult()) {
									n.setSkim(isHistroyNewsExist(n.getId()));
								}
								if (callback != null) {
									// "101" 表示电视类媒体
									callback.onSuccess(result, "101".equals(mediaType), actionTag);
								}
							} else if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(), actionTag);
							}
						} else {
							if (callback != null) {
								callback.onError("Server response null",
										"500", actionTag);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionTag) {
						if(callback != null){
							callback.onError(errorMsg,
									"500", actionTag);
						}
					}
				}, 36);
		return controler;
	}
	
	@Override
	public LoadControler getTvNewsList(final Context context,
			final TvNewsListCallback callback, String tid,
			String pageNum,boolean isFirst) {
		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getTvNewsListUrl(AppUtils.getVersionName(context), pageNum, tid, token,isFirst);
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						TvNewsResult result = parseData(context, data,
								TvNewsResult.class, callback, actionTag);
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								// Flags read items the same way as the theme news list.
								for (TvNewsResult.TvNews n : result.getResult()) {
									n.setSkim(isHistroyNewsExist(n.getId()));
								}
								if (callback != null) {
									callback.onSuccess(result, actionTag);
								}
							} else if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(), actionTag);
							}
						} else {
							if (callback != null) {
								callback.onError("Server response null",
										"500", actionTag);
							}
						}
					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url,
							int actionTag) {
						if(callback != null){
							callback.onError(errorMsg,
									"500", actionTag);
						}
					}
				}, 43);
		return controler;
	}

	@Override
	public String getTsid(final List<ThemeNewsResult.ThemeNews> themeNews, final boolean isLoadMore) {
		try {
			Callable<String> callable = new Callable<String>() {
				
				@Override
				public String call() throws Exception {
					// Starts at "0", which is returned when the list is empty or when every item
					// is of type "top" or has tsid "0".
					String tsid = "0";
					if (themeNews.size() > 0) {
		    			List<Long> list = new ArrayList<Long>();
		    			for (int i = 0; i < themeNews.size(); i++) {
		    				// Items of type "top" and items with tsid "0" are skipped; every other
		    				// tsid must parse as a long. For example, tsids "7", "3" and "9", with
		    				// "9" on a top item, give the sorted list [3, 7]. Load more then
		    				// returns "3" and refresh returns "7".
		    				if(!themeNews.get(i).getType().equals("top")&&!themeNews.get(i).getTsid().equals("0")){
		    					list.add(Long.parseLong(themeNews.get(i).getTsid()));
		    				}
						}
		    			if(list.size()!=0){
			    			Collections.sort(list);
			    			// 加载更多取最小的 tsid，刷新取最大的
			    			if(isLoadMore)
			    				tsid = "" + list.get(0);
			    			else {
								tsid = "" + list.get(list.size()-1);
							}
		    			}
		    		}
					return tsid;
				}
			};
			FutureTask<String> future  =
    		        new FutureTask<String>(callable);
			NewFixedExecutor.getNewFixedThreadPoolInstance().execute(future);
			// A NumberFormatException or any other failure inside the task arrives as an
			// ExecutionException. Like interruption, it makes the method return null rather than
			// "0".
			return future.get();
		} catch (InterruptedException e) {
			
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public LoadControler searchTheme(final Context context, String key,
			final BaseCallback callback) {

		final AccessToken token = checkToken(context);

		String url = TianjiURLCreator.getSearchThemeUrl(AppUtils.getVersionName(context), token);

		Map<String, String> params = new HashMap<String, String>();

		// Only the keyword is posted; no uid, token, version or channel parameter is added here.
		params.put(KEY_KEY_WORD, key);

		LoadControler controler = RequestManager.getInstance().post(url, params,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionTag) {
						SearchThemeResult result = parseData(context, data, SearchThemeResult.class, callback, actionTag);
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								if (callback != null) {
									// onSuccess receives an empty string as its second argument.
									callback.onSuccess(result, "", actionTag);
								}
							} else {
								if (callback != null) {
									callback.onError(result.getMessage(), result.getStatus(), actionTag);
								}
							}
						} else {
							if (callback != null) {
								callback.onError("Server response null", "500", actionTag);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionTag) {
						if(callback != null){
							// Transport failures report the localized request_failed text and pass
							// the request url in the slot where other methods pass "500".
							callback.onError(context.getString(R.string.request_failed), url, actionTag);
						}
					}
				}, 27);
		return controler;
	}

}
