/*
 * Full-screen dialog anchored at the bottom that shows a news count text and ignores taps outside
 * it.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.ScreenUtils;

/**
 * 包名： com.valvozo.wentianji.view
 * 
 * 类名： com.valvozo.wentianji.view.NewsRemindDialog.java
 */

public class NewsRemindDialog extends Dialog{
	
	public static final String TAG = "NewsRemindDialog";
	
	private Context context;
	private TextView tvNewsSize;

	
	public NewsRemindDialog(Context context) {
		super(context,R.style.dialog);
		this.context = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_news_remind);
		
		initialView();
	}
	
	
	/**
	 * tvNewsSize is assigned only when onCreate runs, so this must be called after the dialog has
	 * been created, for example by show().
	 */
	public void setNewsSize(String newsSize){
		this.tvNewsSize.setText(newsSize);
	}
	
	
	
	private void initialView(){
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		
		// Width and height both take the full screen size in pixels, so the dialog covers the
		// whole screen.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = ScreenUtils.getScreenWidth(context);
		p.height = ScreenUtils.getScreenHeight(context);
		window.setAttributes(p);

		setCanceledOnTouchOutside(false);
		
		tvNewsSize = (TextView) findViewById(R.id.tv_news_size);
	}
}
