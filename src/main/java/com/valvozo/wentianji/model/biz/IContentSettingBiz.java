package com.valvozo.wentianji.model.biz;

import android.content.Context;

/**
 * 内容设置模块业务逻辑操作
 */
public interface IContentSettingBiz {
	/**
	 * 获取默认的设置
	 * @param context
	 */
	public String getInitialSetting(Context context);
	
	/**
	 * 保存设置
	 * @param context
	 * @param setting
	 * @return
	 */
	public boolean saveSetting(Context context, String setting);
}
