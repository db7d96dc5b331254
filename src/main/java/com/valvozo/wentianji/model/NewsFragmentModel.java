/*
 * Loads a strategy's news history page by page for NewsFragment. The constructor fixes the URL,
 * which includes the access token and a page size of 10. It also fills a parameter map with the
 * strategy id and media type. Each load writes the page number into that same map and runs the
 * single shared GetNewsTask. getLatestNews restarts at page 1 and getMoreNews moves one page on.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.NewsListResult;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.utils.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsFragmentModel {
	
	public static final String TAG = "NewsFragmentModel";
	
	/**
	 * Passed into the URL once, as the count per page.
	 */
	private static final int GET_NEWS_COUNT = 10;
	private GetNewsTask getNewsTask;
	private String url;
	private Map<String, String> params;
	private Fragment fragment;
	/**
	 * Starts at 0, so calling getMoreNews before getLatestNews also requests page 1.
	 */
	private int pageNum;
	
	public NewsFragmentModel(Fragment fragment, String strategyId, String mediaType) {
		this.fragment = fragment;
		Context context = fragment.getActivity();
		getNewsTask = new GetNewsTask(context);
		// The token is read only here, so a later login does not change this URL.
		url = URLUtils.getStrategyHistoryNewsURL(AccessTokenKeeper.getAccessToken(context), GET_NEWS_COUNT);
		params = new HashMap<String, String>();
		params.put("strategyId", strategyId);
		params.put("mediaType", mediaType);
	}
	
	public void getMoreNews() {
		// Example: getLatestNews sends 1, then two getMoreNews calls send 2 and 3.
		pageNum ++;
		doGetNews();
	}
	
	public void getLatestNews() {
		pageNum = 1;
		doGetNews();
	}
	
	private void doGetNews() {
		// Overwrites the previous pageNum entry, since the map is reused across calls.
		params.put("pageNum", pageNum + "");
		getNewsTask.execute(-2, params, url);
	}

	public void handleGetNewsResult(boolean getDataSucceed, BaseResult result) {
		// Results are dropped if the fragment is not a NewsFragment.
		if (fragment instanceof NewsFragment)
		((NewsFragment)fragment).handleGetNewsResult(getDataSucceed, result);
	}
	
	private class GetNewsTask extends HttpTask {
        public GetNewsTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            NewsFragmentModel.this.handleGetNewsResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(resultStr, NewsListResult.class);
        }
    }
}
