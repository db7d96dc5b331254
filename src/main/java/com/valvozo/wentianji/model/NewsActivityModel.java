/*
 * Requests the topics for a news source and forwards the result to NewsActivity. Each call builds
 * its own GetTopicsTask, whose callback routes through a private handler that casts the context.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.NewsActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.task.GetTopicsTask;

public class NewsActivityModel {
	
	/**
	 * Must be a NewsActivity, because the handler casts it without checking.
	 */
	private Context context;

	public NewsActivityModel(Context context) {
		this.context = context;
	}
	
	public void getTopics(String newsSource) {
		GetTopicsTask getStrategyTask = new GetTopicsTask(context) {
            @Override
            public void handleGetStrategyResult(boolean getDataSucceed, BaseResult result) {
                NewsActivityModel.this.handleGetTopicsResult(getDataSucceed, result);
            }
        };
        getStrategyTask.get(newsSource);
	}
	
	private void handleGetTopicsResult(boolean getDataSucceed, BaseResult result) {
		((NewsActivity)context).handleGetTopicsResult(getDataSucceed, result);
	}

}
