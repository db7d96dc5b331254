/*
 * Collects per-page visit records in memory and uploads them as one JSON array to the statistics
 * server. onResume and onPause look up or create a record in a map keyed by page code.
 * sendToServer builds the array through getStatisticalArray from that map, a cached total-time
 * value and cached app-start entries. The array is stored in ACache before the request, so a later
 * call with isRetry set can resend it unchanged. A single shared instance keeps the map between
 * calls.
 */
package com.valvozo.wentianji.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalAgent {

	private static final String KEY_PAGE_CODE = "pageCode";
	private static final String KEY_CLASS_NAME = "className";
	private static final String KEY_ENTER_TIME = "enterTime";
	private static final String KEY_LEAVE_TIME = "leaveTime";
	private static final String KEY_TIMES = "times";
	private static final String KEY_TOTAL_TIME = "totalTime";
	private static final String KEY_VERSION = "version";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_CLIENT_FROM = "clientFrom";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_APP_TYPE = "appType";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_UID = "uid";
	private static final String KEY_FROM = "from";
	public static final boolean DEBUG = true;
	public static final String TAG = "StatisticalAgent";
	/**
	 * Cache key under which the last built array waits, so a retry can resend it.
	 */
	public static final String KEY_STATISTIC_INFO = "STATISTIC_INFO";

	private static StatisticalAgent agent;

	/**
	 * Maps page code to its record; it is null until the first onResume and again after init.
	 */
	private Map<String, PageStatisticalInfo> statisticalInfos;
	private PageStatisticalInfo currentInfo;

	public static StatisticalAgent getInstance() {
		if (agent == null) {
			agent = new StatisticalAgent();
		}
		return agent;
	}

	/**
	 * 初始化方法
	 */
	public void init() {
		if (statisticalInfos != null) {
			statisticalInfos.clear();
			statisticalInfos = null;
		}
	}

	public void onResume(String pageCode, String className) {
		if (null == statisticalInfos) {
			statisticalInfos = new HashMap<String, PageStatisticalInfo>();
		}
		// Records are keyed only by page code, so for a page already seen the className passed on
		// later calls is ignored and the first one is kept.
		currentInfo = statisticalInfos.get(pageCode);

		if (currentInfo == null) {
			currentInfo = new PageStatisticalInfo(pageCode, className);
			statisticalInfos.put(pageCode, currentInfo);
		}

		currentInfo.onResume(pageCode);

	}

	public void onPause(String pageCode, String className,
			long lastTounchTime) {
		// If no page has resumed since the last init, or this page code never resumed, the pause
		// is ignored.
		if (statisticalInfos != null) {
			currentInfo = statisticalInfos.get(pageCode);

			if (currentInfo != null) {
				currentInfo.onPause(lastTounchTime, pageCode);
			}

		}
	}

	/**
	 * 发送统计信息到服务器
	 */
	public void sendToServer(Context context, long stayTime, boolean isRetry) {


		// Without a stored token that carries a non-empty token string, nothing is built, cached
		// or sent.
		AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
		if (aToken == null || TextUtils.isEmpty(aToken.getToken())) {
			return;
		}

		// An empty map ends the call here, so even a retry is skipped when no pages are recorded.
		if (statisticalInfos != null && statisticalInfos.keySet() != null
				&& statisticalInfos.keySet().size() < 1) {
			return;
		}

		JSONArray arrayStr = null;
		// A retry resends the array cached by the last non-retry call instead of rebuilding it,
		// because getStatisticalArray removes the cached total-time and app-start entries it
		// consumes.
		if (isRetry) {

			arrayStr = ACache.get(context.getApplicationContext()).getAsJSONArray(KEY_STATISTIC_INFO);

		} else {
			try {
				arrayStr = getStatisticalArray(stayTime, context,
						aToken.getUid());

				// Cached before the connection check, so an array built while offline is kept for
				// a later retry.
				ACache.get(context.getApplicationContext()).put(KEY_STATISTIC_INFO,
						arrayStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (arrayStr == null) {
			return;
		}

		if (!BaseModel.getInstance().isConnected(context)) {
			return;
		}
		String url = TianjiURLCreator.sendStatisticalInfoUrl(aToken);
		Map<String, Object> pragamters = new HashMap<String, Object>();
		pragamters.put(KEY_VERSION, AppUtils.getVersionName(context));
		pragamters.put(KEY_CONTENT, arrayStr.toString());
		pragamters.put(KEY_CLIENT_FROM,
				AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
		pragamters.put(KEY_APP_TYPE,
				AppUtils.getApplicationMetaData(context, "APP_TYPE"));
		// The token field is derived from uid and token through StringUtils.getMD5Token, while the
		// uid is also sent as its own field.
		pragamters.put(
				KEY_TOKEN,
				StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		pragamters.put(KEY_UID, aToken.getUid());
		pragamters.put(KEY_IMEI, AppUtils.getImei(context));
		RequestManager.getInstance().post(url, pragamters, null,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> response, String contentType,
							int requestType) {
						// The cached array is removed as soon as any response arrives, before
						// parsing, so a later retry has no cached array to resend; onError leaves
						// it in place.
						ACache.get(context.getApplicationContext()).remove(KEY_STATISTIC_INFO);
						BaseResult result = BaseModel.getInstance().parseData(context, data, BaseResult.class, null, requestType);

						if (result != null) {

							Logger.e(TAG, "==== 发送统计信息 ===>>true");
							Logger.e(TAG, result.toString());

						} else {

							Logger.e(TAG, "==== 发送统计信息 ===>>false");
						}

					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url,
							int requestType) {
						Logger.e(TAG, "==== 发送统计信息 ===>>" + errorMsg + "<<<");
					}
				}, 20);
	}

	/**
	 * 请求参数(PageCode与from字段一起报送)
	 * 
	 * @param stayTime
	 *            总页面停留时间
	 */
	private JSONArray getStatisticalArray(long stayTime, Context context,
			String uid) throws JSONException {
		// One object per recorded page comes first, then at most one total-time entry and at most
		// one app-start entry taken from the cache.
		JSONArray arrayStr = new JSONArray();
		try {
			for (String key : statisticalInfos.keySet()) {

				PageStatisticalInfo info = statisticalInfos.get(key);

				JSONObject object = new JSONObject();
				object.put(KEY_PAGE_CODE, info.getPageCode());
				object.put(KEY_CLASS_NAME, info.getClassName());
				object.put(KEY_ENTER_TIME, info.getEnterTime());
				object.put(KEY_LEAVE_TIME, info.getLeaveTime());
				object.put(KEY_TIMES, info.getTimes());
				object.put(KEY_TOTAL_TIME, info.getTotalTime());
				// 添加来源字段：从热点进入的添加"hotNews"，从专题进入的添加"topic"
				if (info.getPageCode().contains("hotNews")) {
					object.put(KEY_FROM, "hotNews");
				}
				// When a page code contains both markers, this second put overwrites the first, so
				// "hotNews_topic" is reported with from set to "topic".
				if (info.getPageCode().contains("topic")) {
					object.put(KEY_FROM, "topic");
				}

				arrayStr.put(object);
			}

			// The total time is cached as a string; a value of zero or less is left in the cache
			// and not reported.
			String totalTime = ACache.get(context).getAsString(KEY_TOTAL_TIME);
			if (!TextUtils.isEmpty(totalTime)) {
				long longtotaltime = Long.parseLong(totalTime);
				if (longtotaltime > 0) {

					JSONObject totalObject = new JSONObject();
					totalObject.put(KEY_PAGE_CODE, "00011");
					totalObject.put(KEY_CLASS_NAME, "VideoNewsSourceActivity");
					totalObject.put(KEY_TOTAL_TIME, "" + longtotaltime);
					arrayStr.put(totalObject);
					// Removed only after its entry has been added, so the value goes into exactly
					// one built array.
					ACache.get(context).remove(KEY_TOTAL_TIME);
				}
			}

			JSONArray arrayAppStartCount = ACache.get(context).getAsJSONArray("app_start_count");
			if (arrayAppStartCount != null && arrayAppStartCount.length() > 0) {

				JSONObject appStartObject = new JSONObject();
				appStartObject.put(KEY_PAGE_CODE, "00000");
				appStartObject.put(KEY_CLASS_NAME, "TianjiApplication");
				// stayTime is divided by 1000 with integer division, so 65432 becomes "65".
				appStartObject.put(KEY_TOTAL_TIME, "" + (stayTime / 1000));
				appStartObject.put(KEY_VERSION,
						AppUtils.getVersionName(context));
				appStartObject.put(KEY_CLIENT_FROM,
						AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
				appStartObject.put(KEY_UID, uid);

				appStartObject.put("phoneVersion", Build.VERSION.RELEASE);
				appStartObject.put(
						"netWorkState",
						NetworkState.getInstance(context).getConnectedType() == null ? "UNKNOWN"
								: NetworkState.getInstance(context).getConnectedType());

				appStartObject.put("appStartContent", arrayAppStartCount);

				arrayStr.put(appStartObject);
				// Cleared after its entry is added, so the next build does not append the same
				// start records again.
				ACache.get(context).remove("app_start_count");

			}

		} catch (Exception e) {
			// 出错时返回已收集的部分
		}

		// Any failure, such as a cached total time that is not a number, stops collection and
		// returns the objects added so far; cache entries for steps not reached stay in place.
		return arrayStr;
	}

}
