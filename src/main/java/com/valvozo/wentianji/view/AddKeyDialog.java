/*
 * Bottom sheet dialog with three image buttons: add stock, add news and cancel. onCreate inflates
 * the layout, stretches the window to the screen width and anchors it at the bottom with a slide
 * animation. Clicks go through onClick: the two add choices notify the optional
 * OnItemClickListener and then dismiss, while cancel only dismisses.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.ScreenUtils;

/** 项目名：智搜文天机
 *  包名： com.valvozo.wentianji.view
 *  
 *  类名： com.valvozo.wentianji.view.AddKeyDialog.java
 */


public class AddKeyDialog extends Dialog implements View.OnClickListener{

	
	
	/**
	 * Callback set through setOnItemClickListener; the dialog closes itself after each call, so
	 * implementations need not dismiss it.
	 */
	public interface OnItemClickListener{
		public void onAddStockClick();
		public void onAddNewsClick();
	}

	public static final String TAG = "AddKeyDialog";


	private Context mContext;
	
	private OnItemClickListener mOnItemClickListener;

	
	public AddKeyDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_key);
		
		initialView();
	}
	

	private void initialView(){
		Window window = getWindow(); 
		window.setGravity(Gravity.BOTTOM); 

		// Width is set to the full screen width in pixels so the sheet spans edge to edge; the
		// height is left as the window already has it.
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = ScreenUtils.getScreenWidth(mContext);
		window.setAttributes(p); 
		window.setWindowAnimations(R.style.bottom_dialog_anim);
		
		findViewById(R.id.iv_add_stock).setOnClickListener(this);
		findViewById(R.id.iv_add_news).setOnClickListener(this);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_stock:
			goAddKeyStock();
			break;
		case R.id.iv_add_news:
			goAddKeyNews();
			break;
		case R.id.iv_cancel:
			goBack();
			break;

		default:
			break;
		}
	}


	private void goAddKeyNews() {
		// A missing listener is allowed; the dialog still closes.
		if (mOnItemClickListener != null){
			mOnItemClickListener.onAddNewsClick();
		}
		this.dismiss();
	}

	private void goAddKeyStock() {
		if (mOnItemClickListener != null){
			mOnItemClickListener.onAddStockClick();
		}
		this.dismiss();
	}


	private void goBack() {
		this.dismiss();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
}
