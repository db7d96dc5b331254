/*
 * Builds the server endpoint URLs as strings by concatenating SERVER_URL with a fixed path. Most
 * builders add the account uid from an AccessToken as the last path segment and the token,
 * URL-encoded as UTF-8, as the token query parameter. Builders read SERVER_URL at call time, so
 * reassigning it redirects every URL built afterwards. Token-bearing builders return "" if
 * encoding throws UnsupportedEncodingException. Path values other than the token and strategyName
 * are inserted as given, without encoding.
 */
package com.valvozo.wentianji.http;

import com.valvozo.wentianji.bean.account.AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtils {

	public static final String SERVER_URL_DOMAIN = "http://data.newsapp.example/";
	public static final String SERVER_URL_IP = "http://203.0.113.9/";

	/**
	 * Public and non-final, starting as SERVER_URL_IP; both constants end with a slash, and every
	 * path below is appended without a leading one, so a replacement value needs the trailing
	 * slash too.
	 */
	public static String SERVER_URL = SERVER_URL_IP;

	/** 获取收藏列表 **/
	public static String getCollectionsURL(AccessToken aToken) {
		// Worked example: uid 42 and token "a b+c" yield SERVER_URL +
		// "mobile/tianji/getCollectionList/42/?token=a+b%2Bc"; this is the only builder with a
		// slash between the uid and the query.
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/getCollectionList/"
					+ aToken.getUid() + "/" + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// The exception is only printed, and the method returns its initial "", as every token
			// builder in this class does.
			e.printStackTrace();
		}
		return url;
	}

	/** 添加收藏列表 **/
	public static String addCollectionURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/addCollection/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 删除收藏列表 **/
	public static String delCollectionsURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/delCollection/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取用户追踪的资讯
	 * 
	 */
	public static String getStrategyHistoryNewsURL(AccessToken aToken,
			int trackId) {
		String url = "";
		try {
			// trackId follows the uid as a second path segment, so uid 42 and trackId 7 give
			// ".../getStrategyHistoryNews/42/7?token=...".
			url = SERVER_URL + "mobile/tianji/getStrategyHistoryNews/"
					+ aToken.getUid() + "/" + trackId + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 添加追踪策略 **/
	public static String addStrategyURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/newsStrategy/add/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 删除追踪策略 **/
	public static String deleteStrategiesURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/newsStrategy/delete/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 获取策略列表 **/
	public static String getStrategyListURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/getStrategyList/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 获取资讯关键字 **/
	public static String getAdvisoryKeywordsURL(AccessToken aToken) {
		String url = "";
		try {
			// Shares the getStrategyList path with getStrategyListURL but puts a fixed 0 where the
			// uid goes; only the token is taken from aToken.
			url = SERVER_URL + "mobile/tianji/getStrategyList/0?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取传播路径
	 * 
	 */
	public static String getSpreadPathURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/getNewsSet/" + aToken.getUid()
					+ "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取问天指数
	 * 
	 */
	public static String getTianjiIndexURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/keyword/analysis/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 发送反馈 **/
	public static String sendFeedbackURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/support/feedback/" + aToken.getUid()
					+ "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 发送统计信息 **/
	public static String sendStatisticalInfoUrl(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/statistics/timeOnPage/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 获取客户端反馈意见
	 */
	public static String getFeedbackURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/support/getfeedback/" + aToken.getUid()
					+ "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 分享策略追踪的情况
	 */
	public static String shareStrategyURL(AccessToken aToken, String strategyId,
			String strategyName) {
		String url = "";
		try {
			// No token is sent, and only strategyName is URL-encoded, while strategyId and uid go
			// in as given. Paging is fixed at count 10 and pageNum 1, so id 5, name "A B" and uid
			// 42 give
			// "wap/sharestrategynews.do?strategyId=5&strategyName=A+B&uid=42&count=10&pageNum=1".
			url = SERVER_URL + "wap/sharestrategynews.do?"
					+ "strategyId=" + strategyId
					+ "&strategyName=" + URLEncoder.encode(strategyName, "utf-8")
					+ "&uid=" + aToken.getUid() + "&count=" + 10 + "&pageNum="
					+ 1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 发送推送设置
	 */
	public static String sendPushSettingURL(AccessToken aToken,
			String routineSubscribeTimePoint,
			String trailSubscribeTimePointDuration,
			String trailSubscribeTimePointInterval) {
		String url = "";
		try {
			// The three time values become consecutive unencoded path segments after the uid, so a
			// "/" or "?" inside one would shift the segments. For example, uid 42 with "08:00",
			// "3" and "1" gives ".../subscribe/42/08:00/3/1?token=...".
			url = SERVER_URL + "mobile/support/subscribe/" + aToken.getUid()
					+ "/" + routineSubscribeTimePoint + "/"
					+ trailSubscribeTimePointDuration + "/"
					+ trailSubscribeTimePointInterval + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * 发送设备令牌
	 */
	public static String sendDeviceTokenURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/support/devicetoken/" + aToken.getUid()
					+ "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 注册 **/
	public static String registerURL() {
		// This and the following account-free builders only append a fixed path to SERVER_URL, so
		// they involve no encoding and return no empty-string fallback.
		return SERVER_URL + "mobile/register";
	}

	public static String registerV3p1URL() {
		return SERVER_URL + "mobile/register/V3.1";
	}

	/** 登录 **/
	public static String loginURL() {
		return SERVER_URL + "mobile/loginnew";
	}

	public static String pLoginURL() {
		return SERVER_URL + "mobile/plogin";
	}

	/** 获取验证码 **/
	public static String getVcodeURL() {
		return SERVER_URL + "mobile/getVcode";
	}

	/** 找回密码 **/
	public static String findPasswordURL() {
		return SERVER_URL + "mobile/findPassword";
	}

	/** 新闻详情 **/
	public static String getNewsDetailsURL() {
		return SERVER_URL + "mobile/tianji/getDetails";
	}

	/** 获取新闻资讯源 **/
	public static String getNewsSourceURL() {
		return SERVER_URL + "mobile/support/newsSourceGenre";
	}

	/** 获取最新版本 **/
	public static String getVersionURL(String nowVersion) {
		// nowVersion is appended unencoded as the last path segment; a null argument becomes the
		// literal text "null" through string concatenation.
		return SERVER_URL + "mobile/support/latestinfo/" + nowVersion;
	}

	public static String getAPPShareURL(AccessToken aToken) {
		// Only the uid is sent, with no token, after the query text "?&uid=", and nothing is
		// encoded, so this builder has no try block.
		return SERVER_URL + "wap/sharetj.do?&uid=" + aToken.getUid();
	}

	public static String getHotNewsChannelsURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/hotnewsChanels/"
					+ aToken.getUid() + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getHotNewsURL(AccessToken aToken, String timeCode,
			String chanelCode, String pageIndex, String pageSize) {
		String url = "";
		try {
			// Segments follow the order uid, timeCode, chanelCode, pageIndex, pageSize, all
			// unencoded. For example, uid 42 with "1", "news", "1", "20" gives
			// ".../hotnews/42/1/news/1/20?token=...".
			url = SERVER_URL + "mobile/tianji/hotnews/" + aToken.getUid()
					+ "/" + timeCode + "/" + chanelCode + "/" + pageIndex + "/"
					+ pageSize + "?token="
					+ URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
}
