package com.valvozo.wentianji.model.biz;

import android.content.Context;

/**
 * 字体设置模块业务逻辑操作
 */
public interface IFontSettingBiz {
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
