/*
 * Declares one asynchronous request for index data, driven by a Strategy and a flid, that returns
 * a LoadControler and reports through a BaseCallback.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

public interface ITianjiIndexBiz {

	/**
	 * The annotation pairs each failure case with a string resource and a status code: "501" when
	 * there is no network and "1000" when there is no token.
	 */
	@RequestAction(noNetWorkPrompt = R.string.no_network, noNetWorkStatus = "501", noTokenPrompt = R.string.no_token_register_fail, noTokenStatus = "1000", action = 17)
	@ValidateFilter(type = 3)
	public LoadControler getTianjiIndex(Context context, Strategy strategy, String flid, BaseModel.BaseCallback callback);
	
}
