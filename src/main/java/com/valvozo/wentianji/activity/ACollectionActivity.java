/*
 * Shows one saved news item in a WebView and lets the user remove or re-add it to their
 * collection, share it, or open its spread path. onCreate applies the day or night theme and
 * layout, injects views, registers with ActivityStack, and reads the item from the "collection"
 * intent extra. Only when a stored access token is non-empty does it download the item's page on a
 * worker thread and hand the HTML to the WebView on the UI thread. The isCollected flag, updated
 * by the two public handle...Result methods, decides what the next collect tap does and whether
 * leaving returns RESULT_OK.
 */
package com.valvozo.wentianji.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.model.ACollectionModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.view.ShareDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ACollectionActivity extends Activity {
	public static final String TAG = "ACollectionActivity";

	// Statistics pause and resume report this screen under this name rather than under TAG.
	public static final String STATISTICAL_TAG = "NewsDetailActivity";

	private CollectionsResult.NewsCollection collection;

	// Replaced by initialTextSize during onCreate, before showNewsDetail applies it to the WebView
	// settings.
	private WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

	private boolean isNightMode;

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.wv_news_detail)
	private WebView webView;
	@ViewInject(R.id.pb_news_detail)
	private ProgressBar pb;
	@ViewInject(R.id.iv_collect)
	private ImageView ivCollect;

	// Starts true because the screen shows an already saved item, so the first collect tap deletes
	// it.
	private boolean isCollected = true;
	private ACollectionModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, and initTheme calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setTheme has to come before setContentView inside initTheme so the inflated views pick
		// up the chosen theme.
		initTheme();
		Proxy.supportWebview(this);
		Proxy.start(this);
		// Injection needs the content view already set; initial and initialView then use the
		// injected tvTitle and webView.
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		model = new ACollectionModel(this);
		initial();
		// Runs after initial so that collection has already been read from the intent.
		showNews();
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightNewsTheme);
		} else {
			setTheme(R.style.DayNewsTheme);
		}
		setContentView(R.layout.activity_a_collection);
	}

	private void initial() {
		initialView();
		// Can be null if the extra is absent; share and showNewsDetail then do nothing.
		collection = (CollectionsResult.NewsCollection) getIntent().getSerializableExtra("collection");
	}

	private void initialView() {
		initialTextSize();
		tvTitle.setText(R.string.title_news_detail);
		// Colour 0 is fully transparent, so the themed window background shows behind the page.
		webView.setBackgroundColor(0);
	}

	private void initialTextSize() {
		String size = UserSettingKeeper.getFontSetting(this);
		// Setting "1" maps to SMALLER and "3" to LARGER; any other stored value falls back to
		// NORMAL.
		if (size.equals("1")) {
			textSize = WebSettings.TextSize.SMALLER;
		} else if (size.equals("3")) {
			textSize = WebSettings.TextSize.LARGER;
		} else {
			textSize = WebSettings.TextSize.NORMAL;
		}
	}

	private void showNews() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
		// With an empty token nothing is loaded and the WebView stays blank.
		if (!aToken.getToken().equals("")) {
			String uid = aToken.getUid();
			showNewsDetail(uid);
		}
	}

	@OnClick({ R.id.rl_top_bar_back, R.id.ll_collect, R.id.ll_share, R.id.ll_spread_path })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.ll_collect:
			executeCollection();
			break;
		case R.id.ll_share:
			share();
			break;
		case R.id.ll_spread_path:
			goSpreadPath();
			break;
		default:
			break;
		}
	}

	private void share() {
		if (collection != null) {
			int i = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
			new ShareDialog(this, collection, R.string.share_news, i).show();
		}
	}

	private void executeCollection() {
		// The flag chooses the request: true deletes by the item's nid, false re-adds the whole
		// item. The flag and icon change only later, when a handler sees success.
		if (isCollected) {
			model.delCollection(collection.getNid());
		} else {
			model.addCollection(collection);
		}
	}

	public void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
		if (getDataSucceed) {
			// Both the request flag and a status of exactly "true" are required; any other outcome
			// leaves flag and icon unchanged.
			if (result.getStatus().equals("true")) {
				isCollected = true;
				ivCollect.setImageResource(R.drawable.collected_blue_big);
			}
		}
	}

	public void handleDelCollectionsResult(boolean getDataSucceed, BaseResult result) {
		if (getDataSucceed) {
			if (result.getStatus().equals("true")) {
				isCollected = false;
				ivCollect.setImageResource(R.drawable.icon_collect_to_black);
			}
		}
	}

	private void goSpreadPath() {
		Intent intent = new Intent(this, SpreadPathActivity.class);
		intent.putExtra("newsId", collection.getNid());
		startActivity(intent);
	}

	private String url;

	private void showNewsDetail(String uid) {
		// Loading needs both a connection and an item; otherwise the page is never requested.
		if (NetworkState.getInstance(this).isConneted() && collection != null) {
			url = collection.getUrl();
			if (isNightMode) {
				// A URL such as "...?id=5" becomes "...?id=5&night=true".
				url += ("&night=" + "true");
			}
			Logger.e(TAG, "url = " + url);
			webView.clearCache(true);
			webView.clearHistory();
			webView.setSaveEnabled(true);
			webView.setWebViewClient(new MWebViewClient());
			webView.setWebChromeClient(new MWebChromeClient());
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true); // 支持缩放
			settings.setBuiltInZoomControls(true); // 启用内置缩放装置
			settings.setTextSize(textSize);
			// The HTTP request runs off the main thread; only the final WebView call is posted
			// back with runOnUiThread.
			new Thread(new Runnable() {

				public void run() {
					HttpClient client = new DefaultHttpClient();
					try {
						Log.d(TAG, "Start download");
						HttpParams httpParams = client.getParams();
						//设置连接超时和 Socket 超时
						HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
						HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);

						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);
						int statusCode = response.getStatusLine().getStatusCode();
						String conttype = response.getHeaders("Content-Type")[0].getValue();
						// The charset is whatever follows the last "=" in Content-Type, e.g.
						// "text/html; charset=gbk" gives "gbk"; without one, "utf-8" is used.
						final String rencoding = conttype.lastIndexOf("=") >= 0
								? conttype.substring(conttype.lastIndexOf("=") + 1) : "utf-8";
						Logger.d(TAG, conttype);
						HttpEntity ent = response.getEntity();
						// The whole response body is read into memory before the status code is
						// checked.
						final byte[] ct = EntityUtils.toByteArray(ent);
						Logger.d(TAG, new String(ct, rencoding));
						// Only status 200 is shown; any other code is just logged and the page
						// stays empty.
						if (statusCode == 200) {
							runOnUiThread(new Runnable() {
								public void run() {
									Log.d(TAG, "Start show");
									try {
										webView.getSettings().setDefaultTextEncodingName(rencoding);
										// The bytes are decoded with the server's charset, and the
										// page URL is used as the base so relative links and
										// resources resolve against it.
										webView.loadDataWithBaseURL(url, new String(ct, rencoding), "text/html", "utf-8", null);
									} catch (Exception e) {
									}
								}
							});
						} else {
							Logger.e(TAG, "StatusCode" + statusCode);
						}
					} catch (Exception e) {
						Logger.e(TAG, "Download error" + e);
					} finally {
						// Runs on every path, success or exception, so the client's connections
						// are released.
						client.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}

	private void goBack() {
		onBackPressed();
	}

	private void goSource(String linkUrl) {
		Intent intent = new Intent(this, NewsSourceActivity.class);
		intent.putExtra("sourceUrl", linkUrl);
		startActivity(intent);
	}

	private class MWebViewClient extends WebViewClient {
		// 点击链接返回url
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link tap opens NewsSourceActivity instead, and returning true stops the
			// WebView from navigating itself.
			goSource(url);
			Logger.d(TAG, "点击链接：" + url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.d(TAG, "加载链接：" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			pb.setVisibility(View.GONE);
		}

	}

	private class MWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// The bar hides only at 100 percent; onReceivedError also hides it when loading fails.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onPause() {
		// Pausing the WebView before the activity pauses stops its page activity while the screen
		// is hidden.
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00003", STATISTICAL_TAG);
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00003", STATISTICAL_TAG);
	}

	@Override
	protected void onDestroy() {
		clearView();
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// All decor views are removed before the activity finishes.
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	private void clearView() {
		webView.clearCache(true);
		webView.clearHistory();
		webView.destroyDrawingCache();
		// destroy is the last call because the WebView cannot be used afterwards.
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and leaves the screen only when none
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (!isCollected) {
				// -1 is RESULT_OK, set only when the item was removed, so the caller can tell the
				// collection changed.
				setResult(-1);
			}
			super.onBackPressed();
		}
	}

}
