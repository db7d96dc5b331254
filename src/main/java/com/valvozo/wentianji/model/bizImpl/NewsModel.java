/*
 * Implements the news business interface over three data sources: the local database reached
 * through LocalDataManager for paged news and read history, the ACache file cache and
 * NewsCircleKeeper preferences for saved JSON snapshots, and HTTP requests sent through
 * RequestManager. Each network method builds a URL from TianjiURLCreator and the current
 * AccessToken, issues a get or post with a numeric action id, and supplies an anonymous
 * RequestListener that parses the bytes with parseData and forwards the outcome to the caller's
 * callback. List responses have every item's skim flag set by looking its id up in the
 * read-history table, which addNewsToHistroy fills and trims. Cache writes are queued on a shared
 * fixed thread pool while cache reads return at once, so a read issued right after a save may not
 * see it yet.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsCommentResult;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.bean.news.NewsExtInfoResult;
import com.valvozo.wentianji.bean.news.NewsListResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Status checks throughout compare getStatus() with the literal string "true", so any other value,
 * including null, counts as failure.
 */
public class NewsModel extends BaseModel implements INewsBiz {

	public static final String TAG = "NewsModel";
	public static final boolean DEBUG = true;

	/**
	 * Keys of the request parameter maps; KEY_PAGE_NUM is read by getLocalNewsList and
	 * KEY_MEDIA_TYPE picks the action id in getNewsList.
	 */
	public static final String KEY_STRATEGY_NAME = "keyword";
	private static final String KEY_NEWSTYPE = "newsType";
	private static final String KEY_TID = "tid";
	public static final String KEY_MEDIA_TYPE = "mediaType";
	public static final String KEY_PAGE_NUM = "pageNum";
	public static final String KEY_GENRE = "genre";

	public static final String KEY_NEWS_ID = "newsId";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_FROM = "from";

	public static final String KEY_OP_TYPE = "opType";

	/**
	 * Read-history limits used by addNewsToHistroy: trimming starts only once the stored count
	 * exceeds 1000, for example at 1001 rows, and clearHistroyNews is then given 900.
	 */
	public static final int MAX_HISTROY_NEWS_COUNT = 1000;
	public static final int CLEAR_HISTROY_NEWS_COUNT = 900;

	/**
	 * Prefixes for ACache keys; the strategy id or channel is appended directly, so strategy "7"
	 * is stored under "strategy_news7".
	 */
	public static final String STRATEGY_NEWS = "strategy_news";
	public static final String KEY_STRATEGY_ID = "strategyId";
	private static final String HOT_NEWS_LIST = "HOT_NEWS_LIST";

	/** 媒体类型 **/
	public static final String[] MEDIA_TYPE_ARRAY = { "", "1", "2", "3", "4", "5" };
	/** 全部 **/
	public static final String MEDIA_TYPE_ALL = MEDIA_TYPE_ARRAY[0];
	/** 资讯 **/
	public static final String MEDIA_TYPE_INFO = MEDIA_TYPE_ARRAY[1];
	/** 博客 **/
	public static final String MEDIA_TYPE_BLOG = MEDIA_TYPE_ARRAY[2];
	/** 论坛 **/
	public static final String MEDIA_TYPE_FORUM = "3";
	/** 朋友 **/
	public static final String MEDIA_TYPE_FRIENDS = "4";
	/** 公告 **/
	public static final String MEDIA_TYPE_ANNOUNCEMENT = "5";

	/**
	 * The only constructor is private, so instances can be created only from inside this class.
	 */
	private NewsModel() {

	}

	/**
	 * Reads one page of ten news rows from the local database for the current user. pageNum is
	 * 1-based: page 3 gives start 20 and the limit clause "20,10", while page 0 would give a start
	 * of -10. A missing or non-numeric pageNum makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public List<News> getLocalNewsList(Context context, Map<String, String> params) {
		// TODO 需要用户是否登陆吗？
		AccessToken token = checkToken(context);
		int pageNum = Integer.valueOf(params.get(KEY_PAGE_NUM));
		// limit start
		int start = (pageNum - 1) * 10;
		// limit condition
		String limit = start + "," + 10;
		// The whole params map is handed on unchanged together with the uid and the limit string.
		return LocalDataManager.getInstance().getNewsList(params, token.getUid(), limit);
	}

	/**
	 * Stores the raw JSON string for a strategy under strategy_news plus its id. The write is
	 * queued on the shared thread pool, so this method returns before the cache holds the data.
	 */
	@Override
	public void saveStrategyNewsList(final Context context, final String strategyId, final String data) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The application context is taken inside the runnable, so the cache lookup does
				// not depend on the caller's context type.
				ACache.get(context.getApplicationContext()).put(STRATEGY_NEWS + strategyId, data);
			}
		};
		NewFixedExecutor.getNewFixedThreadPoolInstance().execute(runnable);
	}

	/**
	 * Returns null when nothing is cached, the cached string is empty, or reading or deserializing
	 * throws; any exception is printed and swallowed, so callers see only null.
	 */
	@Override
	public NewsListResult getLocalStrategyNewsList(Context context, String strategyId) {
		NewsListResult newsListResult = null;
		try {
			String json = ACache.get(context.getApplicationContext()).getAsString(STRATEGY_NEWS + strategyId);
			if (!TextUtils.isEmpty(json)) {
				// Deserializes the same JSON shape that the server list request returns, so a
				// cached entry must be a NewsListResult document.
				newsListResult = JsonManager.getInstance().deserialize(json, NewsListResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsListResult;
	}

	/**
	 * Reads the snapshot written by saveHotNewsList under HOT_NEWS_LIST plus channel; a null
	 * context or an empty entry gives null. Unlike the strategy reader, exceptions from
	 * deserialize are not caught here.
	 */
	@Override
	public MediaNewsResult getLocalHotNewsList(Context context, String channel) {
		MediaNewsResult results = null;
		if (context != null) {
			String json = ACache.get(context.getApplicationContext()).getAsString(HOT_NEWS_LIST + channel);
			if (!TextUtils.isEmpty(json)) {
				results = JsonManager.getInstance().deserialize(json, MediaNewsResult.class);
			}
		}
		return results;
	}

	/**
	 * Does nothing when context or channel is null; otherwise the write is queued. Refusing a null
	 * channel keeps the key from becoming HOT_NEWS_LIST followed by the text "null".
	 */
	@Override
	public void saveHotNewsList(final Context context, final String channel, final String result) {
		if (context != null && channel != null) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					ACache.get(context.getApplicationContext()).put(HOT_NEWS_LIST + channel, result);
				}
			};
			NewFixedExecutor.getNewFixedThreadPoolInstance().execute(runnable);
		}
	}

	/**
	 * Fetches strategy news from the server and stamps each item before passing the result on. The
	 * strategy s must be non-null, because its follow state picks the URL and its id and name are
	 * copied into every item; the flag first is passed unchanged to callback.onSuccess.
	 */
	@Override
	public LoadControler getNewsList(final Context context, Map<String, String> params, final Strategy s,
			final boolean first, final NewsCallback callback) {
		// checkToken from BaseModel supplies the token; the listener later reads its uid, which is
		// why it is final.
		final AccessToken token = checkToken(context);
		LoadControler controler = null;
		RequestListener l = new RequestListener() {
			
			@Override
			public void onRequest() {
				
			}

			// Three outcomes: a parsed result with status "true" and a non-null news list goes to
			// onSuccess; a parsed result with any other status or no list goes to onError with the
			// server message and status; a null parse result goes to onError with "Server response
			// null" and "500". Only this listener reports the null case; the others in this class
			// send nothing when parseData returns null.
			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				NewsListResult result = parseData(context, data, NewsListResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus()) && result.getNews() != null) {
						List<News> list = result.getNews();
						// Each item gets the strategy id and name and the user's uid, its title is
						// trimmed, which needs a non-null title, and its skim flag is set from
						// read history.
						for (News n : list) {
							n.setStrategyId(s.getStrategyId());
							n.setKeyword(s.getStrategyName());
							n.setUid(token.getUid());
							n.setTitle(n.getTitle().trim());
							n.setSummary(n.getSummary());
							n.setSkim(isHistroyNewsExist(n.getId()));
						}
						if (callback != null) {
							callback.onSuccess(result, result.toString(), actionId, first);
						}
					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionId);
						}
					}
				} else {
					if (callback != null) {
						callback.onError("Server response null", "500", actionId);
					}
				}
			}

			// Transport errors are logged with the URL and always reported with status "500",
			// whatever the underlying cause.
			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		};

		String url;
		// 判断是否订阅
		if (s.isFollowed()) {
			// 多取几页数据下来
			url = TianjiURLCreator.getStrategyHistoryNewsURL(token, 10);
		} else {
			// 取一页数据下来
			url = TianjiURLCreator.getStrategyHistoryNewsURL(token);
		}
		printURL(url, params);
		// The action id is 3 when the mediaType parameter is "101" and 46 otherwise; params is
		// read here and in printURL, so it must be non-null.
		controler = RequestManager.getInstance().post(url, params, null, l,
				"101".equals(params.get(KEY_MEDIA_TYPE)) ? 3 : 46);
		return controler;
	}

	/**
	 * typeIndex selects the stored media type from MEDIA_TYPE_ARRAY and must lie in 0..5: 2 stores
	 * "2", 0 stores the empty string, and any other index throws ArrayIndexOutOfBoundsException.
	 * The database call is made directly rather than queued on the thread pool.
	 */
	@Override
	public void savePartNews(final Context context, final List<News> list, final int typeIndex, final String strategyId,
			final String strategyName) {
		AccessToken token = checkToken(context);
		LocalDataManager.getInstance().saveNewsToLocalDatabase(list, MEDIA_TYPE_ARRAY[typeIndex], strategyId,
				strategyName, token.getUid());
	}

	/**
	 * Loads a news page as decoded text instead of parsed JSON, under action id 5. The uid is
	 * appended straight onto newsUrl, so newsUrl must already end where a uid value belongs; a
	 * newsUrl ending in "uid=" with uid 42 in night mode becomes "...uid=42&night=true&appType="
	 * followed by the APP_TYPE metadata value.
	 */
	@Override
	public LoadControler getNewsDetailInfo(Context context, String newsUrl, final NewsDetailSourceCallback callback) {
		AccessToken token = checkToken(context);
		String url = newsUrl + token.getUid();
		Logger.i("NewsModel", "detail newsUrl:" + newsUrl);
		if (UserSettingKeeper.getNightMode(context)) {
			url += "&night=true";
		}
		url += "&appType=" + AppUtils.getApplicationMetaData(context, "APP_TYPE");
		Logger.i("NewsModel", "detail url:" + url);

		return RequestManager.getInstance().get(url, new RequestListener() {
			
			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				String conttype = headers.get("Content-Type");
				Logger.i("NewsModel", ">>>>>>>>>>contenttype=" + conttype + "<<<<<<<<<<<<");
				// All headers are joined as key:value pairs separated by "|" only for the log line
				// below.
				StringBuilder sb = new StringBuilder();
				Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					sb.append(entry.getKey() + ":" + entry.getValue() + "|");
				}
				Logger.i("NewsModel", "headers:{" + sb.toString() + "}");

				// 取 Content-Type 中 charset 的值，没有时按 utf-8 处理
				String rencoding;
				// Whatever follows the last '=' is used as the charset name, so "text/html;
				// charset=GBK" gives "GBK".
				if (conttype != null && conttype.contains("=")) {
					rencoding = conttype.substring(conttype.lastIndexOf("=") + 1);
				} else {
					rencoding = "utf-8";
				}
				try {
					// An unsupported charset name throws UnsupportedEncodingException here. It is
					// printed and reported to the callback through onError.
					String resultStr = new String(data, rencoding);
					// The callback receives the decoded text, the raw bytes and the charset name;
					// onSuccess calls it without a null check, so callback must be non-null for
					// this method.
					callback.onSuccess(resultStr, data, rencoding, actionId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callback.onError(e.getMessage(), "500", actionId);
				}
			}

			@Override
			public void onRequest() {
				
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 5);
	}

	/**
	 * Posts the news id as the newsId parameter to the detail URL under action id 21. Success
	 * needs status "true" and a non-null news object; a null parse result produces no callback.
	 */
	@Override
	public LoadControler getNewsDetail(final Context context, String nid, final NewsDetailCallback callback) {
		String url = TianjiURLCreator.getNewsDetailsURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_NEWS_ID, nid);
		printURL(url, params);

		RequestListener l = new RequestListener() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// parseData also receives the callback, so any reporting of parse problems is left
				// to BaseModel.
				NewsDetailResult result = parseData(context, data, NewsDetailResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus()) && result.getNews() != null) {
						if (callback != null) {
							callback.onSuccess(result, result.toString(), actionId);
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
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		};
		return RequestManager.getInstance().post(url, params, null, l, 21);
	}

	/**
	 * Returns the banner result NewsCircleKeeper holds for the channel code; nothing in this class
	 * writes that entry.
	 */
	@Override
	public HotNewsBannerResult getLocalHotNews(Context context, String channelCode) {
		HotNewsBannerResult hotNews = NewsCircleKeeper.getHotNews(context, channelCode);
		return hotNews;
	}

	/**
	 * Checks connectivity first: offline, the callback gets the network_disconnect string with
	 * status "501" and action id 22, no request is sent and null is returned, which also requires
	 * a non-null context. Online, a GET built from token, version name, channel code, op and theme
	 * id runs under the same action id 22.
	 */
	@Override
	public LoadControler getHotNews(Context context, String theme_id, String channleCode, String op,
			HotNewsCallback callback) {
		LoadControler controler = null;

		AccessToken token = checkToken(context);
		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(context.getResources().getString(R.string.network_disconnect), "501", 22);
			}
		} else {
			String url = TianjiURLCreator.getHotNewsURLV4v3v3(token, AppUtils.getVersionName(context), channleCode, op, theme_id);
			printURL(url, null);
			controler = RequestManager.getInstance().get(url, new RequestListener() {

				@Override
				public void onRequest() {

				}

				@Override
				public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
					HotNewsBannerResult result = parseData(context, data, HotNewsBannerResult.class, callback,
							actionId);

					// On status "true", each banner news item is marked from read history before
					// the callback sees it; a missing result or news list skips the marking but
					// still reports success.
					if (result != null) {
						if ("true".equals(result.getStatus())) {
							String resultStr = result.toString();
							// 筛选出已经读过的新闻，并设置标志位。
							if (result.getResult() != null && result.getResult().getNews() != null) {
								for (HotNewsBannerResult.ResultEntity.NewsEntity n : result.getResult().getNews()) {
									n.setSkim(isHistroyNewsExist(n.getId()));
								}
							}

							if (callback != null) {
								callback.onSuccess(result, resultStr, actionId);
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
					Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
					if (callback != null) {
						callback.onError(errorMsg, "500", actionId);
					}
				}
			}, false, 22);
		}
		return controler;
	}

	/** 关注 **/
	@Override
	public LoadControler getFocusNews(Context context, TianJiThemeResult.ThemeResult.Theme.HotNewsChannel channel,
			String op, HotNewsCallback callback) {
		// Chooses the URL by channel code: "jjiao" uses the focus URL and "city" uses the city URL
		// with the channel's city code. A null channel or an empty code returns null with no
		// request and no callback.
		LoadControler controler = null;

		AccessToken token = checkToken(context);
		if (channel != null && !TextUtils.isEmpty(channel.getCode())) {
			String url = null;
			if ("jjiao".equals(channel.getCode())) {
				url = TianjiURLCreator.getFocusNewsUrl(token, AppUtils.getVersionName(context), op);
			} else if ("city".equals(channel.getCode())) {
				url = TianjiURLCreator.getCityNewsUrl(token, AppUtils.getVersionName(context), op, channel.getCcode());
			}
			printURL(url, null);
			controler = RequestManager.getInstance().get(url, new RequestListener() {

				@Override
				public void onRequest() {

				}

				@Override
				public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
					HotNewsBannerResult result = parseData(context, data, HotNewsBannerResult.class, callback,
							actionId);

					// Handled like getHotNews: items are marked from read history, then status
					// "true" goes to onSuccess and any other status to onError.
					if (result != null) {
						if ("true".equals(result.getStatus())) {
							String resultStr = result.toString();
							// 筛选出已经读过的新闻，并设置标志位。

							if (result.getResult() != null && result.getResult().getNews() != null) {
								for (HotNewsBannerResult.ResultEntity.NewsEntity n : result.getResult().getNews()) {
									n.setSkim(isHistroyNewsExist(n.getId()));
								}
							}

							if (callback != null) {
								callback.onSuccess(result, resultStr, actionId);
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
					Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
					if (callback != null) {
						callback.onError(errorMsg, "500", actionId);
					}
				}
			}, false, 22);
		}
		return controler;
	}

	/** 视频列表 **/
	@Override
	public LoadControler getVideoNews(final Context context, final String op, final MediaNewsListCallback callback) {
		// Fetches the video list under action id 41 and, on status "true", marks every item from
		// read history; the callback receives the raw response bytes rather than a string.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getVideoNewsListUrl(token, AppUtils.getVersionName(context), op);
		printURL(url, null);
		LoadControler controler = RequestManager.getInstance().get(url, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				MediaNewsResult result = parseData(context, data, MediaNewsResult.class, callback, actionId);

				if (result != null) {
					if ("true".equals(result.getStatus())) {
						// 筛选出已经读过的新闻，并设置标志位。
						if (result.getResult() != null) {
							for (MediaNewsResult.MediaNews n : result.getResult()) {
								n.setSkim(isHistroyNewsExist(n.getId()));
							}
						}

						if (callback != null) {
							callback.onSuccess(result, data, actionId);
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
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, false, 41);
		return controler;
	}

	/**
	 * 获取本地新闻频道数据
	 *
	 * @param context
	 * @return
	 */
	@Override
	public HotNewsChannelResult getLocalHotNewsChannel(Context context) {
		// Returns null when NewsCircleKeeper holds no channel string, otherwise the channel list
		// that getHotNewsChannel last stored, deserialized.
		String hotNewsChannelStr = NewsCircleKeeper.getChannel(context);
		return TextUtils.isEmpty(hotNewsChannelStr) ? null : JsonManager.getInstance().deserialize(hotNewsChannelStr,
				HotNewsChannelResult.class);
	}

	/**
	 * 获取新闻频道数据
	 */
	@Override
	public LoadControler getHotNewsChannel(Context context, final HotNewsChannelCallback callback) {
		// Fetches the channel list under action id 23 and builds the token URL from the version
		// name.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getHotNewsChannelsURL(token, AppUtils.getVersionName(context));
		printURL(url, null);
		return RequestManager.getInstance().get(url, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				HotNewsChannelResult result = parseData(context, data, HotNewsChannelResult.class, callback, actionId);
				if (result != null) {
					// On status "true" the callback is notified first and the string form is then
					// saved for getLocalHotNewsChannel; the save sits inside the null check, so
					// nothing is cached when no callback is given.
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							String resultStr = result.toString();
							callback.onSuccess(result, resultStr, actionId);
							NewsCircleKeeper.writeChannle(context, resultStr);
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
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, false, 23);
	}

	@Override
	public LoadControler sendNewsDelete(final NewsDeleteCallback callback, Context context, Map<String, String> params) {
		// Posts the caller's params to the delete URL under action id 24; this listener's onError
		// forwards without logging.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getNewsDeleteURL(token, AppUtils.getVersionName(context));

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// Only status "true" counts as a successful delete; any other status reaches
				// onError with the server message.
				BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
				if (result != null) {
					String resultStr;
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							resultStr = result.toString();
							callback.onSuccess(result, resultStr, actionId);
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
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 24);
	}

	@Override
	public LoadControler setLike(Context context, String newsId, String opType, String channel, String from,
			final BaseCallback callback) {
		// Sends a like operation with uid, a token made by StringUtils.getMD5Token from uid and
		// token, the news id, version name, opType, channel and from, under action id 26.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getLikeUrl(AppUtils.getVersionName(context), token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", token.getUid());
		params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		params.put(NewsModel.KEY_NEWS_ID, newsId);
		params.put("version", AppUtils.getVersionName(context));
		params.put(KEY_OP_TYPE, opType);
		params.put(KEY_CHANNEL, channel);
		params.put(KEY_FROM, from);
		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// Any parsed result is reported as success with an empty string, whatever its
				// status; only transport errors reach onError.
				BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
				if (result != null) {
					if (callback != null) {
						callback.onSuccess(result, "", actionId);
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 26);
	}

	@Override
	public LoadControler getNewsExtInfo(Context context, String newsid, String tid, String channel, String from,
			String newsType, String mediaType, final BaseCallback callback) {
		// Requests the extra info for one news item under action id 42, reporting any parsed
		// result as success regardless of status.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getLikeCountUrl(AppUtils.getVersionName(context), token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", token.getUid());
		params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		params.put("version", AppUtils.getVersionName(context));
		params.put("id", newsid);
		// Empty or null optional values are replaced before posting: newsType "normal", tid "",
		// mediaType "1", from "hotNews", channel "any". A call with only newsid set therefore
		// sends all five defaults.
		params.put(KEY_NEWSTYPE, TextUtils.isEmpty(newsType) ? "normal" : newsType);
		params.put(KEY_TID, TextUtils.isEmpty(tid) ? "" : tid);

		params.put(KEY_MEDIA_TYPE, TextUtils.isEmpty(mediaType) ? "1" : mediaType);

		params.put(KEY_FROM, TextUtils.isEmpty(from) ? "hotNews" : from);
		params.put(KEY_CHANNEL, TextUtils.isEmpty(channel) ? "any" : channel);

		printURL(url, params);
		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				NewsExtInfoResult result = parseData(context, data, NewsExtInfoResult.class, callback, actionId);
				if (result != null) {
					if (callback != null) {
						callback.onSuccess(result, "", actionId);
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 42);
	}

	/** 获取评论列表 **/
	@Override
	public LoadControler getNewsCommentList(Context context, String newsId, String channel, String from, String themeId,
			final NewsCommentCallback callback) {
		// Posts nid, channel, from and tid exactly as given, without defaults, under action id 38.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getNewsCommentListUrl(AppUtils.getVersionName(context), token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", token.getUid());
		params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		params.put("nid", newsId);
		params.put("version", AppUtils.getVersionName(context));
		params.put("channel", channel);
		params.put("from", from);
		params.put("tid", themeId);

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// Only status "true" reaches the callback, with the raw bytes; any other status
				// produces no callback at all.
				NewsCommentResult result = parseData(context, data, NewsCommentResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							callback.onSuccess(result, data, actionId);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 38);
	}

	/** 发表评论 **/
	@Override
	public LoadControler sendNewsComment(Context context, String content, String newsId, String channel, String from,
			String themeId, final BaseCallback callback) {
		// Sends the same parameters as getNewsCommentList plus the comment content, under action
		// id 39.
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getSendNewsCommentUrl(AppUtils.getVersionName(context), token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", token.getUid());
		params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		params.put("nid", newsId);
		params.put("version", AppUtils.getVersionName(context));
		params.put("channel", channel);
		params.put("from", from);
		params.put("tid", themeId);
		params.put("content", content);

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				// Calls back only on status "true"; a parsed result with another status is dropped
				// silently.
				BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							callback.onSuccess(result, result.toString(), actionId);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 39);
	}

	@Override
	public LoadControler upOrDownNewsComment(Context context, String updown, String cid, String newsId, String channel,
			String from, String themeId, final BaseCallback callback) {
		// Adds the comment id cid and the updown value to the usual comment parameters; action id
		// 40, success reported only on status "true".
		AccessToken token = checkToken(context);
		String url = TianjiURLCreator.getUpOrDownNewsCommentUrl(AppUtils.getVersionName(context), token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", token.getUid());
		params.put("token", StringUtils.getMD5Token(token.getUid(), token.getToken()));
		params.put("nid", newsId);
		params.put("version", AppUtils.getVersionName(context));
		params.put("channel", channel);
		params.put("from", from);
		params.put("tid", themeId);
		params.put("cid", cid);
		params.put("updown", updown);

		return RequestManager.getInstance().post(url, params, null, new RequestListener() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
				BaseResult result = parseData(context, data, BaseResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
						if (callback != null) {
							callback.onSuccess(result, result.toString(), actionId);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e("NewsModel", "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, "500", actionId);
				}
			}
		}, 40);
	}

	/**
	 * Records a news id as read at most once, since an existing id is skipped.
	 */
	@Override
	public void addNewsToHistroy(String nid) {
		LocalDataManager ldm = LocalDataManager.getInstance();
		if (!ldm.isHistroyNewsExist(nid)) {
			// The check uses ">" rather than ">=": with exactly 1000 ids stored no clearing
			// happens and the count reaches 1001, and the next new id triggers clearHistroyNews
			// with 900.
			if (ldm.getHistroyNewsCount() > MAX_HISTROY_NEWS_COUNT) {
				ldm.clearHistroyNews(CLEAR_HISTROY_NEWS_COUNT);
			}
			ldm.insertHistroyNews(nid);
		}
	}

	/**
	 * The list listeners in getNewsList, getHotNews, getFocusNews and getVideoNews call this once
	 * per item to set the skim flag.
	 */
	@Override
	public boolean isHistroyNewsExist(String nid) {
		return LocalDataManager.getInstance().isHistroyNewsExist(nid);
	}
}
