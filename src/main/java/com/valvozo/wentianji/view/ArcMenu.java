package com.valvozo.wentianji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 描述：ArcMenu 弧形展开菜单。The main screen only implements its listener; no layout holds one.
 */
public class ArcMenu extends RelativeLayout {

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnMenuItemClickListener {
		/**
		 * An item was tapped; pos is its position, the main button being 0.
		 */
		void onClick(View view, int pos);

		void onMenuClick(boolean isOpen);
	}
}
