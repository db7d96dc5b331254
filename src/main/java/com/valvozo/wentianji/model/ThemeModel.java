/*
 * Applies and records the app's display theme. setTheme applies a style id to the Context and
 * stores a separate status via ThemeKeeper, getTheme reads that status back, and initTheme picks
 * the night or day style from the user's night-mode setting.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.ThemeKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class ThemeModel extends BaseModel 
{
	private static ThemeModel mThemeModel = null;
	
	private ThemeModel () 
	{}
	
	public static ThemeModel getInstance() 
	{
		if (mThemeModel == null ) 
			mThemeModel = new ThemeModel();
		
		return mThemeModel;
	}
	
	public void setTheme(Context context, int status, int id) 
	{
		// The stored value is status, not the style id, so getTheme returns that status.
		int theme = id;
		context.setTheme(theme);
		ThemeKeeper.setCurrentTheme(context, status);
	}
	
	public int getTheme(Context context) 
	{
		int theme = ThemeKeeper.getCurrentTheme(context);
		return theme;
	}
	
	public void initTheme(Context context)
	{
		boolean isNightMode = UserSettingKeeper.getNightMode(context);
		if(isNightMode)
			context.setTheme(R.style.NightTheme);
		else
			context.setTheme(R.style.DayTheme);
	}
}
