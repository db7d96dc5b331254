package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.account.TencentUserInfo;
import com.valvozo.wentianji.bean.account.WXAccessToken;
import com.valvozo.wentianji.bean.account.WXUserinfo;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

/**
 * 登录模块业务逻辑操作
 */
public interface ILoginBiz {
	/**
	 * 登陆
	 * @param context
	 * @param account
	 * @param password
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 0,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler tianjiLogin(Context context, String account, String password, LoginCallback callback);
	
	/**
	 * 游客登陆
	 * @param context
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 0,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler touristLogin(Context context, LoginCallback callback);
	
	/**
	 * 微信登陆
	 * @param context
	 * @param weChatUserInfo
	 * @param weChatToken
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 0,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler loginByWX(Context context, WXUserinfo weChatUserInfo, WXAccessToken weChatToken, LoginCallback callback);
	
	/**
	 * 微博登陆
	 * @param context
	 * @param weiboUver
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 0,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler loginByWeibo(Context context, User weiboUver, Oauth2AccessToken accessToken, LoginCallback callback);
	
	/**
	 * 腾讯登陆
	 * @param context
	 * @param userInfo
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 0,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler loginByTencent(Context context, TencentUserInfo userInfo, LoginCallback callback);
	
	/**
	 * All five login routes declare action 0 and ValidateFilter type 2, and none declares a
	 * noTokenStatus. The action value therefore does not show which route logged in.
	 */
	public interface LoginCallback extends BaseModel.ErrorCallback{
		/**
		 * The same LoginResult shape comes back whether the login used an account, tourist,
		 * WeChat, Weibo or Tencent.
		 */
		void onSuccess(LoginResult loginResult, int action);
	}
}
