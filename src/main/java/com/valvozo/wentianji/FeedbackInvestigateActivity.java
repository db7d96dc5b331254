/*
 * Shows a web page in a TianjiWebView. The URL comes from a static field that startActivity fills.
 * When the view is set up, JavaScript and file access are turned on, cache and history are
 * cleared, and then the URL is loaded. The back icon calls onBackPressed.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.valvozo.wentianji.view.webview.TianjiWebView;

public class FeedbackInvestigateActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mIvBack;
	private TianjiWebView mWvInvestigate;
	private static String mUrl;
	
	/**
	 * mUrl is assigned right after the launch call; initView reads it once the new activity is
	 * created.
	 */
	public static void startActivity(Context context,String url){
		context.startActivity(new Intent(context,FeedbackInvestigateActivity.class));
		mUrl = url;
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_investigate);
		initView();
	}
	private void initView() {
		mWvInvestigate = (TianjiWebView) findViewById(R.id.wv_investigate);
		mIvBack = (ImageView) findViewById(R.id.iv_top_bar_back);
		mIvBack.setOnClickListener(this);
		WebSettings webSettings = mWvInvestigate.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// Clearing cache and history before loading makes the page load fresh, with no earlier
		// pages in its back history.
		mWvInvestigate.clearCache(true);
		mWvInvestigate.clearHistory();
		mWvInvestigate.loadUrl(mUrl);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				onBackPressed();
				break;
			default:
				break;
		}
		
	}
	
}
