/*
 * Gathers the news operations: network requests that return a LoadControler and report through one
 * of the nested callbacks, plus local calls that return data directly. The local calls read or
 * save cached news lists, hot-news banners and channels, strategy news lists and browser history.
 * Annotated local reads use ValidateFilter type 1 with only a no-token status; network calls use
 * type 3 with both status pairs, except getNewsDetail. Several requests share an action code, such
 * as 22 for focus, hot and local hot news, and 3 for the local and network news lists.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsCommentResult;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.bean.news.NewsListResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 获取新闻相关内容的业务层接口
 */
public interface INewsBiz {
	// 获取本地存储的长尾列表新闻数据
	@ValidateFilter(type = 1)
	@RequestAction(action = 3, 
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	List<News> getLocalNewsList(Context context, Map<String, String> params);
	
	// 获取策略新闻
	@ValidateFilter(type = 3)
	@RequestAction(action = 3, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getNewsList(Context context, Map<String, String> params, 
			Strategy strategy, boolean isRefresh, NewsCallback callback);
	
	// 发送删除新闻
	@ValidateFilter(type = 3)
	@RequestAction(action = 24,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler sendNewsDelete(NewsDeleteCallback callback, Context context, 
			Map<String, String> params) throws UnsupportedEncodingException;
	
	/**
	 * 检查该条新闻在浏览器历史记录中是否存在
	 * @param newsUrl
	 * @return
	 */
	public boolean isHistroyNewsExist(String newsUrl);
	
	/**
	 * 将一条新闻插入到浏览器历史记录表中
	 * @param newsUrl
	 */
	public void addNewsToHistroy(String newsUrl);
	
	/**
	 * Unlike the other network calls here, the detail fetch uses ValidateFilter type 2 and
	 * declares no no-token status, so only the no-network pair is attached to it.
	 */
	@RequestAction(action = 21, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	@ValidateFilter(type = 2)
	LoadControler getNewsDetail(Context context, String newsUrl, NewsDetailCallback callback);
	
	/**
	 * Takes the same newsUrl as getNewsDetail, but under action 5 with the token status. It
	 * replies through NewsDetailSourceCallback with the body both as a String and as raw bytes
	 * rather than a parsed result.
	 */
	@RequestAction(action = 5, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getNewsDetailInfo(Context context, String newsUrl, 
			NewsDetailSourceCallback callback);
	
	/**
	 * The paging values limit and start and the sort key are typed as String, so callers convert
	 * any numbers before calling.
	 */
	@RequestAction(action = 38, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getNewsCommentList(Context context, String limit, String start, String sort, String newsId, NewsCommentCallback callback);
	
	/**
	 * userId and token are passed in as arguments alongside the comment text, news id and
	 * parentId. The reply goes to the generic BaseModel.BaseCallback rather than a news-specific
	 * callback.
	 */
	@RequestAction(action = 39, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler sendNewsComment(Context context, String comment, String userId, String newsId, String parentId, String token, BaseModel.BaseCallback callback);
	
	/**
	 * All seven query values are strings, including notice, realTime and pos, and the reply goes
	 * to BaseModel.BaseCallback.
	 */
	@RequestAction(action = 42, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getNewsExtInfo(Context context, String newsId, String userId, String notice, String realTime, String pos, String url, BaseModel.BaseCallback callback);
	
	/**
	 * Like request under action 26: the like value and its type are both passed as strings,
	 * together with the news and user ids.
	 */
	@RequestAction(action = 26, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler setLike(Context context, String newsId, String userId, String values, String type, BaseModel.BaseCallback callback);
	
	/**
	 * Up and down votes travel in one request, as isUp/valueUp and isDown/valueDown string pairs,
	 * for the comment named by commentId.
	 */
	@RequestAction(action = 40, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler upOrDownNewsComment(Context context, String isUp, String valueUp, String isDown, String valueDown, String userId, 
			String commentId, BaseModel.BaseCallback callback);
	
	/**
	 * Shares action 22 and HotNewsCallback with getHotNews. This variant takes a whole channel
	 * object from the theme result instead of a channel id and count.
	 */
	@RequestAction(action = 22, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getFocusNews(Context context, TianJiThemeResult.ThemeResult.Theme.HotNewsChannel channel, 
			String page, HotNewsCallback callback);
	
	/**
	 * Id-based form of the action 22 request, with channelId, count and page all passed as
	 * strings.
	 */
	@RequestAction(action = 22, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getHotNews(Context context, String channelId, String count, 
			String page, HotNewsCallback callback);
	
	/**
	 * Video list for one id under action 41. Success arrives parsed as MediaNewsResult together
	 * with the raw response bytes.
	 */
	@RequestAction(action = 41, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getVideoNews(Context context, String id, MediaNewsListCallback callback);
	
	/**
	 * Network fetch of the hot-news channel list under action 23, the same code carried by
	 * getLocalHotNewsChannel.
	 */
	@RequestAction(action = 23, 
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getHotNewsChannel(Context context, HotNewsChannelCallback callback);
	
	/**
	 * 保存置顶和头条
	 * @param context
	 * @param allNews
	 * @param topSize
	 * @param cacheUrl
	 * @param newsListUrl
	 */
	public void savePartNews(Context context, List<News> allNews, int topSize, String cacheUrl, String newsListUrl);
	
	/**
	 * 获取热点新闻
	 * @param context
	 * @param id 栏目id号
	 * @return
	 */
	@RequestAction(action = 22, noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 1)
	HotNewsBannerResult getLocalHotNews(Context context, String id);
	
	/**
	 * 获取本地栏目
	 * @param context
	 * @return
	 */
	@RequestAction(action = 23, noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 1)
	HotNewsChannelResult getLocalHotNewsChannel(Context context);
	
	/**
	 * 获取本地热点新闻列表
	 * @param context
	 * @return
	 */
	MediaNewsResult getLocalHotNewsList(Context context, String id);
	
	/**
	 * 保存新闻列表数据
	 * @param context
	 * @param id
	 * @param js
	 */
	void saveHotNewsList(Context context, String id, String js);
	
	/**
	 * 保存策略新闻列表数据
	 * @param context
	 * @param id
	 * @param js
	 */
	void saveStrategyNewsList(Context context, String id, String js);
	
	/**
	 * 获取策略新闻列表
	 * @param context
	 * @param id
	 * @return
	 */
	@RequestAction(action = 1, noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 1)
	NewsListResult getLocalStrategyNewsList(Context context, String id);
	
	/**************************************回调 --- 接口**************************************************/
	/*
	 * 将重新请求的新闻列表界面返回给调用接口的外部
	 */
	public interface NewsCallback extends BaseModel.ErrorCallback{
		/**
		 * Carries an isRefresh flag and a cacheUrl next to the list, matching the isRefresh
		 * argument that getNewsList takes.
		 */
		void onSuccess(NewsListResult newsListResult, String cacheUrl, int action, boolean isRefresh);
	}
	
	public interface NewsDetailCallback extends BaseModel.ErrorCallback{
		/**
		 * Receives the parsed detail together with the url it belongs to.
		 */
		void onSuccess(NewsDetailResult newsDetailResult, String url, int action);
	}
	
	public interface NewsDetailSourceCallback extends BaseModel.ErrorCallback{
		/**
		 * The body is delivered twice, as text and as raw bytes, with the url and the action.
		 */
		void onSuccess(String body, byte[] responseBody, String url, int action);
	}
	
	public interface NewsCommentCallback extends BaseModel.ErrorCallback{
		/**
		 * Raw response bytes are handed over in addition to the parsed comments.
		 */
		void onSuccess(NewsCommentResult newsCommentResult, byte[] responseBody, int action);
	}

	public interface NewsDeleteCallback extends BaseModel.ErrorCallback{
		/**
		 * Reply for sendNewsDelete: a BaseResult with a cacheUrl beside it.
		 */
		void onSuccess(BaseResult result, String cacheUrl, int action);
	}
	
	public interface HotNewsCallback extends BaseModel.ErrorCallback{
		/**
		 * getFocusNews and getHotNews both deliver a HotNewsBannerResult here, the same type that
		 * getLocalHotNews returns.
		 */
		void onSuccess(HotNewsBannerResult newsListResult, String cacheUrl, int action);
	}
	
	public interface MediaNewsListCallback extends BaseModel.ErrorCallback{
		/**
		 * MediaNewsResult is also the type that getLocalHotNewsList returns locally.
		 */
		void onSuccess(MediaNewsResult newsListResult, byte[] responseBody, int action);
	}
	
	public interface HotNewsChannelCallback extends BaseModel.ErrorCallback{
		/**
		 * The parsed channel list plus a cacheUrl, in the same HotNewsChannelResult type that
		 * getLocalHotNewsChannel returns.
		 */
		void onSuccess(HotNewsChannelResult newsListResult, String cacheUrl, int action);
	}
	
	/**************************************回调 --- 接口**************************************************/
}
