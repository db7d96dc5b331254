/*
 * Shows the app's user and privacy agreement page in a WebView taken from the layout, with the
 * title bar text taken from the "source" intent extra. The theme follows the stored night-mode
 * setting. A progress bar tracks loading, and a loading dialog is shown until the page finishes or
 * fails. onDestroy detaches the WebView and destroys it before the base class finishes.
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
 * @Description: 天机 用户协议，私密协议网页页面
 */
public class AgreementActivity extends BaseActivity implements
		View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback {
	
	public static final String TAG = "AgreenmentActivity";
	
	private TianjiWebView mWebView;
	private ProgressBar mProgress;// 进度
	private String mTitle;
	private ViewGroup rlBack;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		mTag = getClass().getSimpleName();
		mPageCode = "00024";
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("source");
		intialView();
	}
	
	@Override
	protected void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	private void intialView() {
		// The loading dialog is dismissed by onPageFinished, by onReceivedError or by onDestroy.
		DialogUtil.showProgressDialogWidthNoFocus(this);
		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		
		mWebView = (TianjiWebView) findViewById(R.id.wv_agreement);
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
		
		rlBack.setOnClickListener(this);
		tvTitle.setText(mTitle);
		mWebView.loadUrl(TianjiURLCreator.getTianjiAgreementUrl());
	}
	
	// 标题栏返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
	private void goBack() {
		// The title-bar back button uses the inherited back handling directly, so the WebView's
		// history is not stepped through first.
		super.onBackPressed();
	}
	
	/**
	 * 释放WebView里所有的内容
	 */
	@Override
	protected void onDestroy() {
		DialogUtil.dismissDialog();
		// Cleanup runs only while the WebView is still attached to a parent; it is removed from
		// that parent before being destroyed, and the field is then cleared.
		if (mWebView != null && mWebView.getParent() != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			clearView();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	private void clearView() {
		// Exceptions while clearing or destroying the WebView are caught and logged, so teardown
		// does not stop onDestroy from reaching super.onDestroy.
		try {
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.destroyDrawingCache();
			mWebView.destroy();
		} catch (Exception e) {
			Log.e("destroy", "windowleak---");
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
	
	/** 自定义网页事件部分 **/
	
	@Override
	public void onProgressChange(int progress) {
		if (mProgress != null) {
			if (progress != 100) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					mProgress.setVisibility(View.VISIBLE);
				}
				mProgress.setProgress(progress);
			} else {
				// At 100 the bar is hidden; the dialog is left to onPageFinished.
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onReceiveTitle(String title) {
		
	}

	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		
	}

	@Override
	public void onHideCustomView() {
		
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// No URL is ever claimed here, so this screen never sends a link to an outside app.
		return false;
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
	}

	@Override
	public void onPageFinished(String url) {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onPageStart(String url) {
		
	}
}
