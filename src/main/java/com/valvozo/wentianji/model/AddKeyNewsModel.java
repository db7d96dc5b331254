/*
 * Loads suggested keywords and adds a chosen keyword, forwarding both outcomes to
 * AddKeyNewsActivity when that is the context. Both tasks are built once in the constructor and
 * reused for every call. Add results come back through the anonymous AddKeyTask. Suggestions come
 * back through the inner GetAdvisoryKeywordsTask, which parses the response as a
 * StrategyListResult. Callbacks are dropped silently when the context is some other type.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.AddKeyNewsActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.StrategyListResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.AddKeyTask;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.pay.util.FastJsonUtils;

public class AddKeyNewsModel {

	private Context context;
	/**
	 * Created once and reused, so every getAdvisoryKeywords call goes through this same instance.
	 */
	private GetAdvisoryKeywordsTask getAdvisoryTask;
	private AddKeyTask addKeyTask;
	
	public AddKeyNewsModel(Context context) {
		this.context = context;
		getAdvisoryTask = new GetAdvisoryKeywordsTask(context);
		addKeyTask = new AddKeyTask(context) {
			@Override
			public void handleAddResult(boolean getDataSucceed, BaseResult result, String keyword) {
                AddKeyNewsModel.this.handleAddResult(getDataSucceed, result, keyword);
			}
        };
	}
	
	public void getAdvisoryKeywords() {
		// The access token is read again on each call, and an empty genre parameter is appended to
		// the URL.
		String url = URLUtils.getAdvisoryKeywordsURL(AccessTokenKeeper
                .getAccessToken(context)) + "&genre=";
		getAdvisoryTask.execute(-1, null, url);
	}
	
	public void addKey(String keyword) {
		// The second argument is false here, whereas AddKeyStockModel passes true to the same task
		// method.
		addKeyTask.add(keyword, false);
	}
	
	private void handleGetAdvirosyResult(boolean getDataSucceed, BaseResult result){
		// With this instanceof check, a context of another type simply receives nothing.
		if (context instanceof AddKeyNewsActivity)
		((AddKeyNewsActivity)context).handleGetAdvirosyResult(getDataSucceed, result);
	}
	
	private void handleAddResult(boolean getDataSucceed, BaseResult result, String keyword) {
		if (context instanceof AddKeyNewsActivity)
		((AddKeyNewsActivity)context).handleAddResult(getDataSucceed, result, keyword);
	}

	/**
	 * An inner class, so its callback can reach the enclosing model's private handler.
	 */
	private class GetAdvisoryKeywordsTask extends HttpTask {
        public GetAdvisoryKeywordsTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            AddKeyNewsModel.this.handleGetAdvirosyResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(resultStr, StrategyListResult.class);
        }
    }
}
