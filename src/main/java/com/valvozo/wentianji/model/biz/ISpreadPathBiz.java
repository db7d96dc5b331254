/*
 * Declares one network request that sends a spreadPathChnl string and reports through the generic
 * BaseModel.BaseCallback.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

/**
 * 推广渠道业务逻辑操作的接口
 * 
 */
public interface ISpreadPathBiz {
	/**
	 * Uses action 16 with ValidateFilter type 3 and both the no-network and no-token status pairs.
	 */
	@RequestAction(action = 16,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler getSpreadPath(Context context, String spreadPathChnl, BaseModel.BaseCallback callback);
}
