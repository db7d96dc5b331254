/*
 * Backs the news detail screen: it loads a news item's details and adds or removes the item from
 * collections, reporting each outcome to NewsDetailActivity. Three addCollection overloads take
 * the different news types and differ only in the argument passed to AddCollectionTask.add. Every
 * operation builds its own task. Every callback funnels into a private handler that casts the
 * context without a check, so the context must be a NewsDetailActivity.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.NewsDetailActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.task.AddCollectionTask;
import com.valvozo.wentianji.task.DelCollectionsTask;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.utils.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailModel {
	
	public static final String TAG = "NewsDetailModel";
	private Context context;

	public NewsDetailModel(Context context) {
		this.context = context;
	}
	
	/**
	 * Overload for a News item; its result goes to the same handler as the other two overloads.
	 */
	public void addCollection(News news) {
		AddCollectionTask addCollectionTask = new AddCollectionTask(context) {
            @Override
            public void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
                NewsDetailModel.this.handleAddCollectionResult(getDataSucceed, result);
            }

        };
        addCollectionTask.add(news);
	}
	
	/**
	 * Overload for a hot-news list entry, so an item can be collected straight from that list
	 * type.
	 */
	public void addCollection(HotNewsResult.HotNews news) {
		AddCollectionTask addCollectionTask = new AddCollectionTask(context) {
            @Override
            public void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
                NewsDetailModel.this.handleAddCollectionResult(getDataSucceed, result);
            }

        };
        addCollectionTask.add(news);
	}
	
	/**
	 * Overload for a loaded detail, used once getNewsDetail has produced a
	 * NewsDetailResult.NewsDetail.
	 */
	public void addCollection(NewsDetailResult.NewsDetail news) {
		AddCollectionTask addCollectionTask = new AddCollectionTask(context) {
            @Override
            public void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
                NewsDetailModel.this.handleAddCollectionResult(getDataSucceed, result);
            }

        };
        addCollectionTask.add(news);
	}
	
	/**
	 * Removal needs only the id, whichever news type was collected.
	 */
	public void delCollection(String newsId) {
		DelCollectionsTask delCollectionsTask = new DelCollectionsTask(context) {
            @Override
            public void handleDelCollectionsResult(boolean getDataSucceed, BaseResult result) {
            	NewsDetailModel.this.handleDelCollectionsResult(getDataSucceed, result);
            }
        };
	    delCollectionsTask.delete(newsId);
	}
	
	/**
	 * The id is sent as a "newsId" parameter rather than in the URL, in a new map on each call.
	 */
	public void getNewsDetail(String newsId) {
		String url = URLUtils.getNewsDetailsURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsId", newsId);
		// A new task per request, so consecutive detail loads do not share state.
		new GetNewsDetailTask(context).execute(-2, params, url);
	}
	
	/**
	 * All three addCollection overloads report here, so the activity cannot tell which news type
	 * was added.
	 */
	private void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
		((NewsDetailActivity)context).handleAddCollectionResult(getDataSucceed, result);
	}
	
	private void handleDelCollectionsResult(boolean getDataSucceed, BaseResult result) {
		((NewsDetailActivity)context).handleDelCollectionsResult(getDataSucceed, result);
	}
	
	private void handleGetNewsDetailResult(boolean getDataSucceed, BaseResult result) {
		((NewsDetailActivity)context).handleGetNewsDetailResult(getDataSucceed, result);
	}
	
	/**
	 * The result reaches the activity typed as BaseResult but built as a NewsDetailResult.
	 */
	private class GetNewsDetailTask extends HttpTask {
        public GetNewsDetailTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            NewsDetailModel.this.handleGetNewsDetailResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(resultStr, NewsDetailResult.class);
        }
    }
}
