package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

/**
 * 主界面模块业务逻辑操作
 */
public interface IMainBiz {
	/**
	 * 检查广告是否需要更新
	 * @param context
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 25,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler checkAdUpdate(final Context context, final BaseModel.BaseCallback callback);
	
	/**
	 * 获取推送uid
	 * @param context
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 28,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getPusherUid(Context context, BaseModel.BaseCallback callback);
	
	/**
	 * 上传device_token
	 * @param context
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 19,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler uploadDeviceToken(Context context, BaseModel.BaseCallback callback);
}
