package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

/**
 * 推送设置模块业务逻辑操作
 */
public interface IPushSettingBiz {
	/**
	 * 获取系统默认或者所存储的设置
	 * @param context
	 */
	public String getInitialSetting(Context context);
	
	/**
	 * 获取User升级为会员标识
	 * @param context
	 * @return
	 */
	public String getIsUserSetting(Context context);
	
	/**
	 * 获取用户初始推送设置
	 * @param context
	 * @return
	 */
	public String getDetailInitialSetting(Context context);
	
	/**
	 * 保存用户推送设置
	 * @param context
	 * @param setting
	 */
	public void saveDetailSetting(Context context, String setting);
	
	/**
	 * 保存设置
	 * @param context
	 * @param setting
	 */
	public void saveSetting(Context context, String setting);
	
	/**
	 * 保存User升级为会员标识
	 * @param context
	 * @param isUser
	 */
	public void saveIsUserSetting(Context context, String isUser);
	
	/**
	 * 发送推送配置
	 * @param context
	 * @param userId
	 * @param token
	 * @param params
	 * @return
	 */
	@RequestAction(action = 18,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	@ValidateFilter(type = 3)
	LoadControler sendSetting(Context context, String userId, String token, String params, BaseModel.BaseCallback callback);
}
