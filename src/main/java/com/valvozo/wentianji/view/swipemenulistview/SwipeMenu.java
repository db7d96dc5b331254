/*
 * Holds only the Context it was created with and returns it from getContext.
 */
package com.valvozo.wentianji.view.swipemenulistview;

import android.content.Context;

/**
 * 列表项的侧滑菜单，OnMenuItemClickListener 回调时传入
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
