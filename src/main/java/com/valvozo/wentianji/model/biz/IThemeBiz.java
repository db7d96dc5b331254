/*
 * Contract for setting, initializing and reading the app theme through a Context.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

public interface IThemeBiz {
	public void setTheme(Context context, int mode, int styleId);
	public void initTheme(Context context);
	public int getTheme(Context context);
}
