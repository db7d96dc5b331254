/*
 * Plain Dialog subclass that only hands the context to Dialog's one-argument constructor.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 取消收藏成功的弹出框
 */
public class DelCollectionSucceedDialog extends Dialog {

	public DelCollectionSucceedDialog(Context context) {
		super(context);
	}

}
