/*
 * Applies and records the app theme. setTheme applies a style to the given Context and stores the
 * mode through ThemeKeeper, and getTheme reads that stored mode back. initTheme picks the night or
 * day style from the user's night-mode setting without storing anything.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IThemeBiz;
import com.valvozo.wentianji.sharedpreferences.ThemeKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

/**
 * Model业务层，主题相关
 */
public class ThemeModel extends BaseModel implements IThemeBiz {

	private ThemeModel() {}

	@Override
	public void setTheme(Context context, int mode, int styleId) {
		context.setTheme(styleId);
		ThemeKeeper.setCurrentTheme(context, mode);
	}

	@Override
	public int getTheme(Context context) {
		return ThemeKeeper.getCurrentTheme(context);
	}

	@Override
	public void initTheme(Context context) {
		boolean isNightMode = UserSettingKeeper.getNightMode(context);
		if(isNightMode) {
			context.setTheme(R.style.NightTheme);
        } else {
        	context.setTheme(R.style.DayTheme);
        }
	}
}
