/*
 * Shows the web page named by the "sourceUrl" extra in a WebView and keeps followed links inside
 * the same view. The top bar shows the current page title and turns red for stock pages. Back
 * steps through the WebView history and restores the previous title, while the close button
 * finishes the screen directly. Page titles are pushed onto a list as they arrive and popped on
 * back.
 */
package com.valvozo.wentianji.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NewsSourceActivity extends Activity {

	public static final String TAG = "NewsSourceActivity";

	@ViewInject(R.id.v_top_bar_bg)
	private View vTopBarBg;
	@ViewInject(R.id.wv_news_source)
	private WebView webView;
	@ViewInject(R.id.pb_news_source)
	private ProgressBar pb;

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;

	/**
	 * Page titles with the most recent at index 0, filled in onReceivedTitle and trimmed in
	 * onBackPressed.
	 */
	private List<String> titles = new ArrayList<String>();

	private boolean isStock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_source);
		Proxy.supportWebview(this);
		Proxy.start(this);
		ViewUtils.inject(this);
		// initial and showSource need the injected views, so ViewUtils.inject runs first.
		ActivityStack.getInstance().add(this);
		initial();
		showSource();
	}

	private void initial() {
		isStock = getIntent().getBooleanExtra("isStock", false);
		if (isStock) {
			vTopBarBg.setBackgroundColor(getResources().getColor(
					R.color.standard_red));
		}
	}

	/**
	 * The top-bar button finishes at once and skips any WebView history, unlike the system back
	 * key.
	 */
	@OnClick(R.id.rl_top_bar_back)
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			close();
			break;

		default:
			break;
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void showSource() {
		String url = getIntent().getStringExtra("sourceUrl");
		// Without a URL the error is logged and the WebView stays empty.
		if (url == null) {
			Logger.e(TAG, "===== url为空 =====");
		} else {
			webView.setWebViewClient(new MWebViewClient());
			webView.setWebChromeClient(new MWebChromeClient());
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);

			settings.setSupportZoom(true); // 设置可以支持缩放
			settings.setBuiltInZoomControls(true); // 设置出现缩放工具
			// A wide viewport with overview mode lays the page out at its full width and zooms out
			// to fit the screen.
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			webView.loadUrl(url);
		}
	}

	private void goBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			WebBackForwardList history = webView.copyBackForwardList();
			// Read before goBack, while index minus one still points at the page being returned
			// to; canGoBack ensures that index is at least 0.
			WebHistoryItem previous = history.getItemAtIndex(history.getCurrentIndex() - 1);
			webView.goBack();
			// This drops the current page's title and shows the previous page's title, taken
			// from the WebView history.
			if (!titles.isEmpty()) {
				titles.remove(0);
			}
			// If that entry has no title, the top bar keeps its current text.
			if (previous != null && previous.getTitle() != null) {
				tvTitle.setText(previous.getTitle());
			}
		} else {
			super.onBackPressed();
		}
	}

	private void close() {
		finish();
	}

	@Override
	protected void onPause() {
		// The WebView is paused and resumed along with the activity; analytics report this screen
		// under code "00004".
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance()
				.onPause("00004", "NewsSourceActivity");
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance()
				.onResume("00004", "NewsSourceActivity");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity leaves the stack and must not be used
		// afterwards.
		clearView();
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	private void clearView() {
		webView.clearCache(true);
		webView.clearHistory();
		webView.destroyDrawingCache();
		webView.destroy();
	}

	private class MWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			tvTitle.setText(title);
			// Inserting at the front keeps index 0 as the current page.
			titles.add(0, title);
		}
	}

	private class MWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same WebView and shows the progress bar again, which
			// onProgressChanged hides at 100.
			webView.loadUrl(url);
			pb.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the progress bar on an error, as progress may not reach 100.
			pb.setVisibility(View.GONE);
		}
	}
}
