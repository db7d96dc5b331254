/*
 * Holds the logged-in user's uid, token and tjId and builds server URLs from them under
 * SERVER_URL. The static instance comes either from setInstance, fed with a stored copy, or from
 * getInstanceByLogin, which posts the login form and also writes the result to the access-token
 * store. Instance URL builders return an empty string until the static haveAInstance flag has been
 * set by one of those paths; the static builders need no login.
 */
package com.valvozo.wentianji.http;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Id;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.auth.LoginUtils;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** 网址管理 */
public class URLManager {

	/**
	 * Every URL in this class is built by appending a path to this base, so changing it redirects
	 * all requests.
	 */
	public static String SERVER_URL = "http://203.0.113.9/";

	@Id
	private String uid;
	private String token;
	private String tjId;
	private static URLManager urlManager;
	/**
	 * Because this flag is static, it controls the URL builders of every instance, not only the
	 * one that set it; nothing in this class sets it back to false.
	 */
	private static boolean haveAInstance = false; //是否已经有了一个实例
	
	public URLManager(String uid, String token, String tjId) {
		this.uid = uid;
		this.token = token;
		this.tjId = tjId;
	}

	public URLManager() {
	}
	
	public static URLManager getInstance(Context context){
		// A login is attempted only while no instance is held; a failed login returns null and
		// leaves the field null, so the next call tries again.
		if(urlManager == null){
			urlManager = URLManager.getInstanceByLogin(context);
		}
		return urlManager;
	}
	
	/**
	 * 设置url管理对象实例
	 * @param outUrlManager
	 */
	public static void setInstance(URLManager outUrlManager){
		urlManager = outUrlManager;
		// A manager without a token is stored, but it does not turn on the URL builders.
		if(urlManager != null){
			if(urlManager.getToken() != null){
				haveAInstance = true;
				Logger.d("HaveAInstance","have a instance from db");
			}
		}
	}
	
	/**
	 * 发送登录请求，获得网址对象（可能返回null）
	 * @param context
	 * @return 
	 */
	public static URLManager getInstanceByLogin(final Context context){
		URLManager uManager = null;
		final Map<String,String> params = LoginUtils.getLoginParams(context);
		try {
			Callable<String> callable=new Callable<String>() {
				@Override
				public String call() throws Exception {
					return HTTPUtils.post(URLManager.loginURL(),params);
				}
			};
			// The post runs on a new thread, but future.get() blocks the calling thread until it
			// finishes, so this method waits on the network just like a direct call.
			final FutureTask<String> future = new FutureTask<String>(callable);
			new Thread(future).start();
			String str_result = future.get();
			// A null response or a null parse result leaves uManager null; any exception is
			// printed, and the method returns whatever uManager holds at that point.
			if(str_result != null){
				LoginResult lResult = 
						FastJsonTools.getResult(str_result, LoginResult.class);
				if(lResult != null){
					uManager = 
							new URLManager(lResult.getUid(), lResult.getToken(), lResult.getTjId());
					haveAInstance = true;
					Logger.d("HaveAInstance","have a instance from login");
					
					// 存到sp中
					AccessToken aToken = new AccessToken();
					aToken.setLoginname(params.get("loginname"));
					aToken.setNickname(lResult.getUserName());
					// loggedIn is true only when the server's isIMEI field is the exact text
					// "false"; any other value gives false.
					aToken.setLoggedIn(lResult.getIsIMEI().equals("false")?true:false);
					aToken.setTjId(lResult.getTjId());
					aToken.setToken(lResult.getToken());
					aToken.setUid(lResult.getUid());
					AccessTokenKeeper.writeAccessToken(context, aToken);
					
					
					// setInstance makes this the shared instance that getInstance returns, and it
					// sets haveAInstance when the token is not null.
					URLManager.setInstance(uManager);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return uManager;
		
	}
	
	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getTjId() {
		return tjId;
	}

	/**
	 * 获取新闻列表
	 * 
	 * @param pageSize
	 *            每页新闻个数
	 * @return
	 */
	public String getNewsURL(int pageSize) {
		// Each instance builder starts from an empty string and fills it only when haveAInstance
		// is set, encoding the token as UTF-8. For example, uid 7 and pageSize 20 give SERVER_URL
		// + "mobile/tianji/getnews/7/20?token=" followed by the encoded token.
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/tianji/getnews/" + uid + "/"
						+ pageSize + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 主页订阅源菜单- 获取所有订阅源
	 * @param maxNum  获取新闻的最大条数
	 * @return
	 */
	public String getStrategyNewsURL(int maxNum){
		String url = "";
		if(haveAInstance){
			try {
				url = SERVER_URL + "mobile/tianji/getStrategyNews/"
						+ uid + "/" + maxNum + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	

	/**
	 * 主页订阅源菜单- 获取所有订阅源未更新的历史新闻
	 * @param maxNum  获取阅读完订阅源最后一条新闻后，再次上拉刷新历史新闻的最大数
	 * @return
	 */
	public String getStrategyHistoryNewsURL(int maxNum){
		String url = "";
		if(haveAInstance){
			try {
				url = SERVER_URL + "mobile/tianji/getStrategyHistoryNews/"
						+ uid + "/" + maxNum + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 主页栏目菜单- 获取用户栏目
	 * @return
	 */
	public String getUserGenreURL(){
		String url = "";
		if(haveAInstance){
			try {
				url = SERVER_URL + "mobile/tianji/getgenre/"
						 + uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
		
	}
	
	/**
	 * 主页栏目菜单- 编辑后保存用户栏目
	 * @param genre(int)并转成String连接
	 * @return
	 */
	public String sendUserGenreURL(String genre){
		String url = "";
		if (haveAInstance) {
			try {
				// genre goes into the path exactly as given, with no encoding.
				url = SERVER_URL + "mobile/tianji/setgenre/"
						+ uid + "/" + genre + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	/**
	 * 主页订阅源菜单 - 添加订阅源
	 * @return
	 */
	public String addStrategyURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/tianji/newsStrategy/add/"
						+ uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 主页订阅源菜单 - 删除订阅源
	 * @return
	 */
	public String deleteStrategiesURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/tianji/newsStrategy/delete/"
						+ uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 主页订阅源菜单 - 获取所有订阅源URL(即订阅源列表)
	 * @return
	 */
	public String getStrategyListURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/tianji/getStrategyList/"
						+ uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 订阅源类别页 - 获取智库的信息（即关键词对象）
	 * @return
	 */
	public String getAdvisoryKeywordsURL(){
		String url = "";
		if (haveAInstance) {
			try {
				// This builder puts 0 where the others put uid, so the path does not depend on the
				// user.
				url = SERVER_URL + "mobile/tianji/getStrategyList/"
						+ 0 + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 反馈页- 发送反馈
	 * @return
	 */
	public String sendFeedbackURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/support/feedback/"
						+ uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 反馈/留言页- 获取所有反馈/留言 
	 * @return
	 */
	public String getFeedbackURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/support/getfeedback/"
						+ uid + "?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	/**
	 * 分享订阅源新闻，分享最后10条
	 * @param strategyId(int)
	 * @param strategyName
	 * @return
	 */
	public String shareStrategyURL(String strategyId,String strategyName){
		String url ="";
		if (haveAInstance) {
			try {
				// Only strategyName is encoded, and no token is added. For example, strategyId 5
				// gives
				// "wap/sharestrategynews.do?strategyId=5&strategyName=<encoded>&uid=<uid>&count=10&pageNum=1".
				url = SERVER_URL + "wap/sharestrategynews.do?" +
						"strategyId="+ strategyId 
						+"&strategyName="+ URLEncoder.encode(strategyName,"utf-8")
						+"&uid="+ uid
						+"&count="+ 10
						+"&pageNum="+ 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;	
	}
	
	/** 
	 * 更新推送设置
	 * @param notify
	 * @param duration
	 * @param interval
	 * @return
	 */
	public String sendPushSettingURL(String notify,String duration, String interval){
		String url = "";
		if (haveAInstance) {
			try {
				// notify, duration and interval become path segments in that order, without
				// encoding.
				url = SERVER_URL + "mobile/support/subscribe/" + uid + "/" + notify
						+ "/" + duration + "/" + interval + "?token="
						+ URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * 更新服务器设备号列表
	 * @return
	 */
	public String sendDeviceTokenURL(){
		String url = "";
		if (haveAInstance) {
			try {
				url = SERVER_URL + "mobile/support/devicetoken/" + uid
						+ "?token=" + URLEncoder.encode(token, "utf-8") ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		} 
		return url;
		
	}
	
	/** 个人注册页- 注册 */
	public static String registerURL() {
		return SERVER_URL + "mobile/register";
	}

	/** 登录页- 登录 */
	public static String loginURL() {
		return SERVER_URL + "mobile/loginnew";
	}

	/** 新闻详情页 */
	public static String getNewsDetailsURL() {
		return SERVER_URL + "mobile/tianji/getDetails";
	}
	
	/** 关于我们菜单- 版本 */
	public static String getVersionURL(String vCode) {
		return SERVER_URL + "mobile/support/latestinfo/" + vCode;
	}
	
	/**
	 * 更新服务器设备号列表
	 * @param deviceToken
	 * @return
	 */
	public static String sendDeviceTokenURL(String deviceToken) {
			// This static overload puts the device token itself in the path and needs no login,
			// unlike the instance method sendDeviceTokenURL().
			return SERVER_URL + "mobile/support/devicetoken/" + deviceToken + "/2";
	}
	
	/**
	 * 栏目菜单- 获取默认栏目菜单
	 * @return
	 */
	public static String getNewsGenreURL(){
		String url = "";
		url = SERVER_URL + "mobile/support/newsgenre";
		return url;
	}
	/**
	 * 订阅源类别页 - 获取订阅源类别
	 * @return
	 */
	public static String getNewsSourceURL() {
		String url = "";
			url = SERVER_URL + "mobile/support/newsSourceGenre";

		return url;
	}
	
	/**
	 * 一触即发APP的菜单选项- 分享文天机APP到朋友圈、微信
	 * @return
	 */
	public String getAPPShareURL(){
		String url = "";
		// Unlike the other instance builders, this one ignores haveAInstance and returns a URL
		// whatever the login state; a null uid is appended as the text null.
		url = SERVER_URL + "wap/sharetj.do?" + "&uid=" + uid;
		return url;
	}
	
	
	
}
