/*
 * Declares the collection operations: fetch the list, add a news item, and delete either a list of
 * collection entries or a single news item. Each call returns a LoadControler and reports back
 * through the one CollectionCallback. Every method carries ValidateFilter type 3 and a
 * RequestAction with both the no-network and no-token status and prompt pairs. Because onSuccess
 * receives an int action with the list, one callback instance can serve several of these calls.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.List;
import java.util.Map;

/*
 * 收藏操作的业务层接口
 */
public interface ICollectionBiz {
	/**
	 * 获取收藏列表
	 * @param context
	 * @param params
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 14,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getCollections(Context context, 
			Map<String, String> params, CollectionCallback callback);
	
	/**
	 * 删除收藏
	 * @param context
	 * @param newsCollections
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 15,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler deleteCollection(Context context, 
			List<CollectionsResult.NewsCollection> newsCollections, CollectionCallback callback);
	
	/**
	 * 收藏
	 * @param news
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 4,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler collectNews(Context context, News news, CollectionCallback callback);
	
	/**
	 * Overload of deleteCollection that takes a single News instead of a list of collection
	 * entries. It shares action 15 and the same filter and status settings with the list form, so
	 * both overloads are tagged as the same request.
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 15,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler deleteCollection(Context context, News news, CollectionCallback callback);
	
	/**
	 * 收藏操作回调接口
	 */
	public interface CollectionCallback extends BaseModel.ErrorCallback{
		/**
		 * Even adding one News or deleting by a single News is reported with a list of collection
		 * entries, a String code and the int action.
		 */
		void onSuccess(List<CollectionsResult.NewsCollection> newsCollections, String code, int action);
	}
}
