/*
 * Declares the feedback requests: fetch the feedback list, fetch one item's detail by id, send
 * text feedback and send a picture, the last two taking their content as a string map. All four
 * use ValidateFilter type 3 with both the no-network and no-token status and prompt pairs, each
 * under its own action code (12, 44, 13, 43). All return a LoadControler and report through
 * FeedbackCallback.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.Map;

/**
 * 意见反馈模块业务逻辑操作
 */
public interface IFeedbackBiz {
	/**
	 * 获取反馈
	 * @param context
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 12,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getFeedback(Context context, FeedbackCallback callback);
	
	/**
	 * 获取反馈详情
	 * @param context
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 44,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getFeedbackDetail(Context context, String feedbackId, FeedbackCallback callback);
	
	/**
	 * 发送反馈
	 * @param context
	 * @param params
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 13,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler sendFeedback(Context context, Map<String, String> params, FeedbackCallback callback);
	
	/**
	 * 发送反馈图片
	 * @param context
	 * @param params
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 43,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler sendFeedbackPicture(Context context, Map<String, String> params, FeedbackCallback callback);
	
	/**
	 * One callback type serves all four requests, and its error side comes from
	 * BaseModel.ErrorCallback.
	 */
	public interface FeedbackCallback extends BaseModel.ErrorCallback{
		/**
		 * Success hands back only the generic BaseResult, so list, detail and send replies all
		 * arrive in that shape with the int action alongside.
		 */
		void onSuccess(BaseResult result, int action);
	}
}
