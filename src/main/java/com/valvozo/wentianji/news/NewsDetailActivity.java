/*
 * Shows one news item in a WebView. onCreate reads the serialized News and its thumbnail Bitmap
 * from the launching intent, picks a WebView text size from a stored preference, then loads the
 * item's detail URL with the user id appended. URLs passed to the WebView client's override
 * callback open in NewsSourceActivity instead of in place. Load errors swap the page for a
 * placeholder layout, and page progress drives the progress bar. Back presses walk the WebView
 * history before leaving, and the WebView is paused, resumed and destroyed along with the activity
 * lifecycle.
 */
package com.valvozo.wentianji.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.SharedPreferencesUtils;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ToastUtils;
import com.valvozo.wentianji.widget.ShareDialog;

/**
 * 展示新闻详情的Activity
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class NewsDetailActivity extends Activity {
	public static final String TAG = "NewsDetailActivity";

	@ViewInject(R.id.wv_news_detail)
	private WebView webView;
	@ViewInject(R.id.pb_news_detail)
	private ProgressBar pb;
	@ViewInject(R.id.iv_news_detail_share)
	private ImageView ivShare;
	//webView没有加载出来的时候显示的界面
	@ViewInject(R.id.rl_news_detail_no_web)
	private RelativeLayout rlNoWeb;

	private News news;

	// Default text size, kept when the stored preference is anything other than -1, 0 or 1;
	// initialTextSize must run before showNewsDetail applies it to the WebView settings.
	private WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature has to be requested before setContentView, otherwise the
		// framework rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);
		//注入Mato
		Proxy.supportWebview(NewsDetailActivity.this);
		// Fills the @ViewInject fields and binds @OnClick; it must follow setContentView so the
		// views exist, and precede initial and showNews, which use webView.
		ViewUtils.inject(this);

		initial();
		
		showNews();
	}



	private void initial() {
		//intent中获取的新闻数据
		news = (News) getIntent().getSerializableExtra("news");
		//intent中获取的该新闻缩略图的数据
		Bitmap bm = (Bitmap) getIntent().getExtras().getParcelable("bitmap");
		// The thumbnail arrives as its own extra because NewsFragment nulls it on the News before
		// serializing; it is put back only when both the News and the bitmap are present.
		if (null != news && null != bm) {
			news.setBitmap(bm);
		}
		
		initialTextSize();
	}



	/**
	 * 初始化字体大小
	 */
	private void initialTextSize() {
		
		// The stored setting maps -1, 0 and 1 to smaller, normal and larger text, e.g. a stored 1
		// gives LARGER; any other value leaves the NORMAL default.
		int size=SharedPreferencesUtils.getTextSize(this);
		
		switch (size) {
		case -1:
			textSize=WebSettings.TextSize.SMALLER;
			break;
		case 0:
			textSize=WebSettings.TextSize.NORMAL;
			break;
		case 1:
			textSize=WebSettings.TextSize.LARGER;
			break;
			default:
				
				break;
		}
		
		
	}


	/**
	 * 展示新闻
	 */
	private void showNews() {
		if (null == news) {
		} else {
			// With no URLManager only toast type 1 is shown and nothing loads; otherwise the uid
			// string is appended as-is to the end of the detail URL, with no separator added here.
			URLManager um=URLManager.getInstance(this);
			if (null == um) {
				ToastUtils.show2User(this, 1);
			} else {
				String uid=um.getUid();
				showNewsDetail(news.getDetailUrl()+uid);
			}
		}
	}

	/**
	 * 添加监听
	 * @param v
	 */
	@OnClick({ R.id.iv_news_detail_back, R.id.iv_news_detail_share })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.iv_news_detail_back:
			goBack();
			break;
		case R.id.iv_news_detail_share:
			share();
			break;
		default:
			break;
		}
	}

	

	/**
	 * 載入新聞的url到webView界面
	 * @param url
	 */
	@SuppressLint("NewApi")
	private void showNewsDetail(String url) {

		// When offline nothing is loaded and no message is shown here; the placeholder layout only
		// appears through onReceivedError.
		if (NetworkState.getInstance(this).isConneted()) {
			
			if (null==url) {
				Logger.e(TAG, "===== 服务端没有返回 =====");
			} else {
				
				//清除缓存
				webView.clearCache(true);
				// Cached content and earlier history are cleared before the clients and settings
				// are applied and the page is loaded.
				webView.clearHistory();
				webView.setSaveEnabled(true);
				//设置WebViewClient
				webView.setWebViewClient(new MWebViewClient());
				//设置WebChromeClient
				webView.setWebChromeClient(new MWebChromeClient());
				//setting
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);//使用JS，必须设置
				webSettings.setSupportZoom(true);//支持缩放
				webSettings.setBuiltInZoomControls(true);//支持缩放控制
				webSettings.setTextSize(textSize);//设置字体大小
				// 加载需要显示的网页	
				webView.loadUrl(url);
			}
			
		}

	}

	/**
	 * 弹出分享界面，给用户分享新闻
	 */
	private void share() {

		if (news != null) {
			// Sharing needs the News from the intent; without it the share button does nothing.
			new ShareDialog(this, news).show();
		}

	}

	/**
	 * 返回
	 */
	private void goBack() {
		onBackPressed();
	}

	/**
	 * 查看新闻出处
	 * @param linkUrl
	 */
	private void goSource(String linkUrl) {

		// Receives each URL the WebView client hands over and opens it in NewsSourceActivity under
		// the extra key "sourceUrl".
		Intent intent = new Intent(this, NewsSourceActivity.class);
		intent.putExtra("sourceUrl", linkUrl);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// The WebView is paused alongside the activity and the analytics agent is told the page is
		// paused; onResume mirrors this order.
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}



	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	
	@Override
	protected void onDestroy() {
		// clearView destroys the WebView before super.onDestroy, so no code may touch webView
		// after this point.
		clearView();
		super.onDestroy();
		
	}



	@Override
	public void finish() {
		// Removing every child of the decor view before finishing detaches the WebView from the
		// window ahead of the destroy call in onDestroy.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	/**
	 * 清除webView
	 */
	private void clearView() {
		//清除缓存
		webView.clearCache(true);
		//清除历史
		webView.clearHistory();
		//清除drawFrash
		webView.destroyDrawingCache();
		//webview销毁
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages the WebView itself navigated; only when it has no history
		// does the activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 自定义的WebViewClient
	 * 点击超链接的时候在新闻出处界面打开，不跳转到系统默认的网页浏览器
	 */
	private class MWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; each URL this callback
			// receives is sent to goSource instead.
			goSource(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the progress bar is hidden and the no-page layout is shown over the
			// failed content.
			pb.setVisibility(View.GONE);
			rlNoWeb.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 自定义的WebChromeClient
	 * 主要是为了控制progressBar
	 */
	private class MWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			pb.setProgress(newProgress);
			// The bar is hidden only when progress reaches exactly 100; lower values just move it.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}


	}

}
