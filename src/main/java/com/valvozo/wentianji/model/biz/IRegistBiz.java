package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.Map;

/**
 * 注册模块业务逻辑操作的接口
 * 
 */
public interface IRegistBiz {
	/**
	 * 注册
	 * @param context
	 * @param params
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 10, noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler regist(Context context, Map<String, String> params, BaseModel.BaseCallback callback);
	
	/**
	 * 获取验证码
	 * @param context
	 * @param key
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 9, noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler getVCode(Context context, String key, String randomCode, BaseModel.BaseCallback callback);
	
	/**
	 * 找回密码
	 * @param context
	 * @param params
	 * @param callback
	 * @return
	 */
	@ValidateFilter(type = 2)
	@RequestAction(action = 11, noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network)
	LoadControler findPassword(Context context, Map<String, String> params, BaseModel.BaseCallback callback);
}
