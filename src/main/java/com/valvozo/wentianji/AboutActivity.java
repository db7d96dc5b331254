/*
 * Shows the app's About page by loading a URL from TianjiURLCreator into a WebView, with this
 * activity as its client and chrome callbacks. A focus-less progress dialog is opened in
 * intialView and closed once the page finishes or fails, while a ProgressBar tracks the load
 * percentage. The agreement link opens AgreementActivity, and onDestroy detaches and destroys the
 * WebView.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback{
	
	public static final String TAG = "AboutActivity";
	private ViewGroup rlBack;
	private TextView tvTitle;
	private TextView tvAgreement;
	private TianjiWebView mWebView;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mTag = getClass().getSimpleName();
		mPageCode = "00022";
		intialView();
	}

	@Override
	protected void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		}else{
			setTheme(R.style.DaySettingTheme);
		}
	}

	/** 初始化组件 */
	private void intialView() {
		// The dialog is opened before the page loads and closed only by onPageFinished or
		// onReceivedError.
		DialogUtil.showProgressDialogWidthNoFocus(this);
		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		tvAgreement = (TextView)findViewById(R.id.tv_go_agreement);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		mWebView = (TianjiWebView) findViewById(R.id.wv_about);
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
		
		tvAgreement.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		tvTitle.setText(R.string.setting_about);
		mWebView.loadUrl(TianjiURLCreator.getTianjiAboutUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_top_bar_back:
				goBack();
				break;
			case R.id.tv_go_agreement:
				goAgreenment();
				break;
		}
	}

	private void goAgreenment() {
		Intent intent = new Intent(this,AgreementActivity.class);
		// AgreementActivity receives the localized agreement title under the "source" extra.
		intent.putExtra("source",getResources().getString(R.string.user_agreement));
		startActivity(intent);
	}
	
	/**
	 * 返回上一层
	 */
	private void goBack() {
		// Calls the superclass back handling directly.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		DialogUtil.dismissDialog();
		// The WebView is removed from its parent before it is destroyed, and this runs only while
		// it is still attached.
		if(mWebView != null && mWebView.getParent() != null){
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			clearView();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	private void clearView(){
		// Any exception during cleanup is logged and ignored so onDestroy can still reach
		// super.onDestroy.
		try {
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.destroyDrawingCache();
			mWebView.destroy();
		} catch (Exception e) {
			Log.e("destroy","windowleak---");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		return false;
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onPageFinished(String url) {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onPageStart(String url) {
		
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
		
	}

	@Override
	public void onProgressChange(int progress) {
		// Below 100 the bar is made visible and updated; at 100 it is hidden. Example: 40 shows
		// the bar at 40, then 100 hides it.
		if (mProgress != null) {
			if (progress != 100) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					mProgress.setVisibility(View.VISIBLE);
				}
				mProgress.setProgress(progress);
			}else{
				mProgress.setVisibility(View.GONE);
			}
		}	
		
	}

	@Override
	public void onReceiveTitle(String title) {
		
		
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		
		
	}

	@Override
	public void onHideCustomView() {
		
		
	}

}
