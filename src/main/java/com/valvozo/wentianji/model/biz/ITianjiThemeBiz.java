package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.TvNewsResult;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeChannel;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.List;

/**
 * Remote calls use action ids 27 and 32 to 36. getThemeNewsList and getTvNewsList both carry
 * action 36, so the action id alone cannot tell those two requests apart. focusTheme (34) and
 * unFollowTheme (35) share FocusThemeCallback. The getLocal and save methods come in pairs keyed
 * by id, except the channel pair, which has no id. saveThemeChannel takes the result before the
 * Context, unlike every other method here.
 */
public interface ITianjiThemeBiz {
	/**
	 * @Title: getThemeChannel
	 * @Description: 获取天际专题分类tab
	 * @param context
	 * @param callback
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 32)
	@ValidateFilter(type = 3)
	LoadControler getThemeChannel(Context context, TianJiThemeChannelsCallback callback);

	/**
	 * @Title: getThemeList
	 * @Description: 获取tab的专题列表
	 * @param context
	 * @param callback
	 * @param channelId
	 * @param pageNum
	 * @param pageSize
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 33)
	@ValidateFilter(type = 3)
	LoadControler getThemeList(Context context, TianJiThemeListCallback callback,  String channelId, String pageNum,String pageSize);

	/**
	 * 取消关注or关注专题
	 * @Title: unFollowTheme
	 * @param context
	 * @param callback
	 * @param themId
	 * @param status
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 35)
	@ValidateFilter(type = 3)
	LoadControler unFollowTheme(Context context, FocusThemeCallback callback,  String themId, String status);
	
	/**
	 * 关注专题
	 * @Title: focusTheme
	 * @param context
	 * @param callback
	 * @param theme
	 * @param status
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 34)
	@ValidateFilter(type = 3)
	LoadControler focusTheme(Context context, FocusThemeCallback callback,  TianJiThemeResult.ThemeResult.Theme theme,String status);
	
	/**
	 * 获取专题详情页的信息
	 * @Title: getThemeNewsList
	 * @param context
	 * @param callback
	 * @param id
	 * @param flid
	 * @param type
	 * @param prefixStamp
	 * @param more
	 * @param is24
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 36)
	@ValidateFilter(type = 3)
	LoadControler getThemeNewsList(Context context, ThemeNewsListCallback callback, String id, String flid, String type, String prefixStamp, boolean more, String is24);
	
	/**
	 * 获取newBox新闻
	 * @Title: getTvNewsList
	 * @param context
	 * @param callback
	 * @param id
	 * @param prefixStamp
	 * @param more
	 * @return LoadControler
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 36)
	@ValidateFilter(type = 3)
	LoadControler getTvNewsList(Context context, TvNewsListCallback callback, String id, String prefixStamp, boolean more);
	
	/**
	 * @Title: getLocalThemeNewsList
	 * @Description: 获取本地的专题新闻列表
	 * @param context
	 * @param id
	 * @return ThemeNewsResult
	 */
	ThemeNewsResult getLocalThemeNewsList(Context context, String id);
	
	/**
	 * @Title: getLocalTvNewsList
	 * @Description: 获取本地的newBox新闻列表
	 * @param context
	 * @param id
	 * @return TvNewsResult
	 */
	TvNewsResult getLocalTvNewsList(Context context, String id);
	
	/**
	 * @Title: getLocalThemeChannel
	 * @Description: 获取本地的专题分类列表
	 * @param context
	 * @return TianJiThemeChannel
	 */
	TianJiThemeChannel getLocalThemeChannel(Context context);
	
	/**
	 * @Title: getLocalThemeList
	 * @Description: 获取本地的专题列表
	 * @param context
	 * @param id
	 * @return TianJiThemeResult
	 */
	TianJiThemeResult getLocalThemeList(Context context, String id);
	
	/**
	 * @Title: saveThemeList
	 * @Description: 本地保存专题列表
	 * @param context
	 * @param id
	 * @param o
	 * @return void
	 */
	void saveThemeList(Context context, String id, TianJiThemeResult o);
	
	/**
	 * @Title: saveThemeNewsList
	 * @Description: 本地保存专题新闻
	 * @param context
	 * @param id
	 * @param themeNewsList
	 * @return void
	 */
	void saveThemeNewsList(Context context, String id, ThemeNewsResult themeNewsList);
	
	/**
	 * @Title: saveTvNewsList
	 * @Description: 本地保存newBox新闻
	 * @param context
	 * @param id
	 * @param themeNewsList
	 * @return void
	 */
	void saveTvNewsList(Context context, String id, TvNewsResult themeNewsList);
	
	/**
	 * @Title: getTsid
	 * @Description: 获取tsid值
	 * @param themeNewsList
	 * @param more
	 * @return String
	 */
	String getTsid(List<ThemeNewsResult.ThemeNews> themeNewsList, boolean more);
	
	/**
	 * @Title: saveThemeChannel
	 * @Description: 本地保存分类名
	 * @param result
	 * @return void
	 */
	void saveThemeChannel(TianJiThemeChannel result, Context context);
	
	/**
	 * @Description: 获取搜索专题话题
	 * @param context
	 * @param keyword
	 * @param callback
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 27)
	@ValidateFilter(type = 3)
	LoadControler searchTheme(Context context, String keyword, BaseModel.BaseCallback callback);
	
	/**
	 * @Description: 判断缓存新闻是否存在
	 * @param id
	 */
	boolean isHistroyNewsExist(String id);
	
	/**
	 * Of these callbacks, only this one hands back the more flag next to the result. Errors arrive
	 * through BaseModel.ErrorCallback.
	 */
	interface ThemeNewsListCallback extends BaseModel.ErrorCallback{
		void onSuccess(ThemeNewsResult o, boolean more, int actionId);
	}

	/**
	 * Unlike ThemeNewsListCallback there is no more flag here, even though getTvNewsList takes
	 * one.
	 */
	interface TvNewsListCallback extends BaseModel.ErrorCallback{
		void onSuccess(TvNewsResult o, int actionId);
	}
	
	/**
	 * This receives the inner ThemeResult, not the whole TianJiThemeResult that saveThemeList and
	 * getLocalThemeList work with.
	 */
	interface TianJiThemeListCallback extends BaseModel.ErrorCallback{
		void onSuccess(TianJiThemeResult.ThemeResult o, int actionId);
	}
	
	/**
	 * This receives the same TianJiThemeChannel type that saveThemeChannel stores and
	 * getLocalThemeChannel returns.
	 */
	interface TianJiThemeChannelsCallback extends BaseModel.ErrorCallback{
		void onSuccess(TianJiThemeChannel o, int actionId);
	}
	
	/**
	 * focusTheme and unFollowTheme both use this callback. It gets only a BaseResult, with no
	 * theme id attached.
	 */
	interface FocusThemeCallback extends BaseModel.ErrorCallback{
		void onSuccess(BaseResult o, int actionId);
	}
}
