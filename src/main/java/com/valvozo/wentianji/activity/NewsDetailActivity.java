/*
 * Shows one news article in a WebView for three kinds of launch, chosen by the "from" extra: a
 * News object, a HotNews object, or only a news id, whose detail is first fetched through
 * NewsDetailModel. onCreate sets the theme and layout, injects views and reads the launch data. It
 * then builds the page URL and downloads the page on a background thread, so the bytes can be
 * decoded with the response charset before loadDataWithBaseURL shows them on the UI thread. Share,
 * collect and spread-path buttons act on the same stored item, and the collect state changes only
 * when the model reports success. Back returns any changed collect state to the caller.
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
import android.webkit.WebSettings.TextSize;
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
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.model.NewsDetailModel;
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
public class NewsDetailActivity extends Activity {

	public static final String TAG = "NewsDetailActivity";

	// Values of the "from" intent extra; FROM_FALSE is the default when the extra is missing, and
	// then no page is loaded.
	public static final int FROM_FALSE = -1;
	public static final int FROM_NEWS = 0;
	public static final int FROM_UMENG = 1;
	public static final int FROM_NEWS_CIRCLE = 2;

	@ViewInject(R.id.v_top_bar_bg)
	private View vTopBarBg;
	@ViewInject(R.id.wv_news_detail)
	private WebView webView;
	@ViewInject(R.id.pb_news_detail)
	private ProgressBar pb;

	@ViewInject(R.id.iv_top_bar_back)
	private ImageView mIvBack;
	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.iv_collect)
	private ImageView ivCollect;

	// Only one of mNews, mHotNews and mNewsDetail is used for a launch, chosen by mFromMark;
	// mNewsDetail is set only after a successful detail fetch.
	private News mNews;
	private NewsDetailResult.NewsDetail mNewsDetail;
	private HotNewsResult.HotNews mHotNews;
	private String mNid;
	// Built in showNewsDetail from the item for the current launch.
	private String mUrl;
	private String mSourceUrl;

	private int mFromMark;

	// isCollectedInitial keeps the state at launch; onBackPressed compares it with isCollected to
	// decide whether to return a result.
	private boolean isCollected;
	private boolean isCollectedInitial;

	private boolean isStock;

	private boolean isNightMode;

	private NewsDetailModel model;

	// Set from the font setting and applied to the WebView in showNewsDetail.
	private WebSettings.TextSize textSize = TextSize.NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initTheme calls; ViewUtils.inject then needs the
		// inflated layout, and initial uses the injected views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		model = new NewsDetailModel(this);
		Proxy.supportWebview(this);
		Proxy.start(this);
		ViewUtils.inject(this);
		ActivityStack.getInstance().add(this);
		initial();
		showNews();
	}

	// Picks one of four themes from night mode and the isStock extra and applies it before the
	// layout is inflated, so the views take that theme's styles.
	private void initTheme() {
		isStock = getIntent().getBooleanExtra("isStock", false);
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode && isStock) {
			setTheme(R.style.NightStockTheme);
		} else if (isNightMode && !isStock) {
			setTheme(R.style.NightNewsTheme);
		} else {
			if (isStock) {
				setTheme(R.style.DayStockTheme);
			} else {
				setTheme(R.style.DayNewsTheme);
			}
		}
		setContentView(R.layout.activity_news_detail);
	}

	private void initial() {
		// For FROM_NEWS and FROM_NEWS_CIRCLE the item arrives as a serializable extra, and its
		// collected text counts as collected only when it equals "true"; null counts as not
		// collected.
		mFromMark = getIntent().getIntExtra("from", FROM_FALSE);
		if (mFromMark == FROM_NEWS) {
			mNews = (News) getIntent().getSerializableExtra("news");
			mNid = mNews.getId();
			isCollectedInitial = mNews.getCollected() == null ? false : mNews
					.getCollected().equals("true");
			isCollected = isCollectedInitial;
		} else if (mFromMark == FROM_UMENG) {
			mNid = getIntent().getStringExtra("nid");
			isCollectedInitial = false;
			isCollected = false;
			// An id-only launch shows a close icon on the back button, and if it closes with no
			// activity left on the stack, onDestroy starts StartActivity.
			mIvBack.setImageResource(R.drawable.close);
		} else if (mFromMark == FROM_NEWS_CIRCLE) {
			mHotNews = (HotNewsResult.HotNews) getIntent().getSerializableExtra("hotNews");
			mNid = mHotNews.getId();
			isCollectedInitial = mHotNews.getCollected() != null ? mHotNews
					.getCollected().equals("true") : false;
			isCollected = isCollectedInitial;
		}
		initialView();
	}

	private void initialView() {
		initialTextSize();
		tvTitle.setText(R.string.title_news_detail);
		// Black outline icon when not collected; otherwise red for stock pages and blue for the
		// rest.
		if (!isCollected) {
			ivCollect.setImageResource(R.drawable.icon_collect_to_black);
		} else if (isStock) {
			ivCollect.setImageResource(R.drawable.collected_red_big);
		} else {
			ivCollect.setImageResource(R.drawable.collected_blue_big);
		}
		// Transparent, so the themed window background shows behind the page.
		webView.setBackgroundColor(0x00000000);
	}

	// Maps the stored font setting: "1" gives SMALLER, "3" gives LARGER, and any other value gives
	// NORMAL.
	private void initialTextSize() {
		String size = UserSettingKeeper.getFontSetting(this);
		if (size.equals("1")) {
			textSize = TextSize.SMALLER;
		} else if (size.equals("3")) {
			textSize = TextSize.LARGER;
		} else {
			textSize = TextSize.NORMAL;
		}
	}

	// Launches that carry an item load the page at once; an id-only launch first asks the model
	// for the detail, and FROM_FALSE loads nothing.
	private void showNews() {
		if (mFromMark != FROM_FALSE) {
			if (mFromMark == FROM_NEWS) {
				showNewsDetail();
			} else if (mFromMark == FROM_NEWS_CIRCLE) {
				showNewsDetail();
			} else if (mFromMark == FROM_UMENG) {
				model.getNewsDetail(mNid);
			}
		}
	}

	// Bound to these four view ids by ViewUtils.inject.
	@OnClick({ R.id.rl_top_bar_back, R.id.ll_share, R.id.ll_collect,
			R.id.ll_spread_path })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.ll_share:
			share();
			break;
		case R.id.ll_collect:
			executeCollection();
			break;
		case R.id.ll_spread_path:
			goSpreadPath();
			break;
		case R.id.rl_top_bar_back:
			goBack();
			break;

		default:
			break;
		}
	}

	// On success the fetched detail is stored before showNewsDetail runs, because its FROM_UMENG
	// branch reads the source URL from it; on failure nothing is shown.
	public void handleGetNewsDetailResult(boolean getDataSucceed,
			BaseResult result) {
		if (getDataSucceed) {
			mNewsDetail = ((NewsDetailResult) result).getNews();
			showNewsDetail();
		}
	}

	private void showNewsDetail() {
		// With no connection the method returns without loading, and the page stays blank.
		if (NetworkState.getInstance(this).isConneted()) {
			AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
			String uid = aToken.getUid();
			if (mFromMark == FROM_NEWS) {
				mUrl = mNews.getDetailUrl() + uid;
				mSourceUrl = mNews.getSourceURL();
			} else if (mFromMark == FROM_NEWS_CIRCLE) {
				mUrl = mHotNews.getDetailUrl() + uid;
				mSourceUrl = mHotNews.getSource();
			} else if (mFromMark == FROM_UMENG) {
				// Example: nid "42" and uid "7" give SERVER_URL +
				// "wap/detail.do?strategy=&newsId=42&uid=7"; night mode then appends
				// "&night=true".
				mUrl = URLUtils.SERVER_URL + "wap/detail.do?strategy=&newsId="
						+ mNid + "&uid=" + uid;
				mSourceUrl = mNewsDetail.getSourceURL();
			}
			Logger.e(TAG, "url = "+mUrl);
			if (isNightMode) {
				mUrl += "&night=true";
			}

			// The old cache and history are cleared before each load, and the clients are set
			// before the content arrives so that progress and link taps are handled.
			webView.clearCache(true);
			webView.clearHistory();
			webView.setSaveEnabled(true);
			webView.setWebViewClient(new MWebViewClient());
			webView.setWebChromeClient(new MWebChromeClient());

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setTextSize(textSize);

			// Download the page ourselves so it can be decoded with the charset from Content-Type
			new Thread(new Runnable() {
				// Filled on the worker thread and read by the UI runnable below, which is posted
				// only after both are set.
				String rencoding;
				byte[] ct;

				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					try {
						Logger.d(TAG, "Start download");

						HttpParams httpParams = client.getParams();
						// Connect and read timeouts are 5000 ms each; a timeout throws, and the
						// catch below only logs it.
						HttpConnectionParams.setConnectionTimeout(httpParams,
								5000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);

						HttpGet request = new HttpGet(mUrl);
						HttpResponse response = client.execute(request);
						int statusCode = response.getStatusLine()
								.getStatusCode();
						// The charset is whatever follows the last "=". For example, "text/html;
						// charset=GBK" gives "GBK". A header without "=" falls back to utf-8.
						String conttype = response
								.getHeaders("Content-Type")[0].getValue();
						rencoding = conttype.lastIndexOf("=") < 0 ? "utf-8" : conttype.substring(conttype
								.lastIndexOf("=") + 1);
						Logger.d(TAG, conttype);
						HttpEntity ent = response.getEntity();
						ct = EntityUtils.toByteArray(ent);
						// This decode runs before the status check, so a charset Java does not
						// support throws here and the page is not shown.
						Logger.d(TAG, new String(ct, rencoding));

						// Only a 200 response is shown; the WebView must be touched on the UI
						// thread, hence runOnUiThread.
						if (statusCode == 200) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "Start show");
									try {
										webView.getSettings()
												.setDefaultTextEncodingName(
														rencoding);
										// mSourceUrl is passed as the base URL, so relative links
										// and resources in the page resolve against the source
										// site.
										webView.loadDataWithBaseURL(mSourceUrl,
												new String(ct, rencoding),
												"text/html", "utf-8", null);
									} catch (Exception e) {

										e.printStackTrace();
									}
								}
							});
						} else {
							Logger.e(TAG, "StatusCode" + statusCode);
						}
					} catch (Exception e) {
						Logger.e(TAG, "Download error" + e);
					} finally {
						// Runs after both success and failure, releasing the client's connections.
						client.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}

	// Uses the dialog theme that matches night mode; nothing opens while the item for the current
	// launch is null, as for an id-only launch whose detail has not arrived.
	private void share() {
		int themeResId;
		if (isNightMode) {
			themeResId = R.style.NightDialogTheme;
		} else {
			themeResId = R.style.DayDialogTheme;
		}
		if (mFromMark == FROM_NEWS && mNews != null) {
			new ShareDialog(this, mNews, R.string.share_news, themeResId)
					.show();
		} else if (mFromMark == FROM_NEWS_CIRCLE && mHotNews != null) {
			new ShareDialog(this, mHotNews, R.string.share_news, themeResId)
					.show();
		} else if (mFromMark == FROM_UMENG && mNewsDetail != null) {
			new ShareDialog(this, mNewsDetail, R.string.share_news, themeResId)
					.show();
		}
	}

	// Only sends the request; isCollected and the icon change later in handleAddCollectionResult
	// or handleDelCollectionsResult.
	private void executeCollection() {
		if (isCollected) {
			model.delCollection(mNid);
		} else {
			if (mFromMark == FROM_NEWS) {
				model.addCollection(mNews);
			} else if (mFromMark == FROM_NEWS_CIRCLE) {
				model.addCollection(mHotNews);
			} else if (mFromMark == FROM_UMENG) {
				model.addCollection(mNewsDetail);
			}
		}
	}

	public void handleAddCollectionResult(boolean getDataSucceed,
			BaseResult result) {
		// Counts as success only when the fetch worked and the status string is exactly "true";
		// otherwise the state and icon stay as they were.
		if (getDataSucceed && result.getStatus().equals("true")) {
			isCollected = true;
			if (isStock) {
				ivCollect.setImageResource(R.drawable.collected_red_big);
			} else {
				ivCollect.setImageResource(R.drawable.collected_blue_big);
			}
		}
	}

	public void handleDelCollectionsResult(boolean getDataSucceed,
			BaseResult result) {
		// Uses the same success test as adding, and the icon goes back to the uncollected one.
		if (getDataSucceed && result.getStatus().equals("true")) {
			isCollected = false;
			ivCollect.setImageResource(R.drawable.icon_collect_to_black);
		}
	}

	private void goSpreadPath() {
		Intent intent = new Intent(this, SpreadPathActivity.class);
		// The spread-path screen receives only the news id.
		intent.putExtra("newsId", mNid);
		startActivity(intent);
	}

	private void goBack() {
		onBackPressed();
	}

	// Opens a tapped link in NewsSourceActivity and passes isStock so that screen uses the
	// matching top-bar colour.
	private void goSource(String linkUrl) {
		Intent intent = new Intent(this, NewsSourceActivity.class);
		intent.putExtra("sourceUrl", linkUrl);
		intent.putExtra("isStock", isStock);
		startActivity(intent);

	}

	@Override
	protected void onPause() {
		// The WebView is paused and resumed along with the activity; analytics report this screen
		// under code "00003" and its name.
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance()
				.onPause("00003", "NewsDetailActivity");
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance()
				.onResume("00003", "NewsDetailActivity");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed first and must not be used afterwards; an id-only launch that
		// leaves no activity on the stack starts StartActivity.
		clearView();
		ActivityStack.getInstance().remove(this);
		if (mFromMark == FROM_UMENG
				&& ActivityStack.getInstance().getTop() == null) {
			restart();
		}
		super.onDestroy();
	}

	private void restart() {
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Detaches every view, the WebView included, from the window before the activity finishes.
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

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first; once at its start, the "isCollected"
		// result is set only when the state differs from launch, so the caller sees RESULT_OK only
		// after a change.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (isCollected != isCollectedInitial) {
				Intent data = new Intent();
				data.putExtra("isCollected", isCollected);
				setResult(RESULT_OK, data);
			}
			super.onBackPressed();
		}
	}

	// Drives the progress bar, which is hidden at 100 and never shown again in this class.
	private class MWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class MWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			goSource(url);
			Logger.d(TAG, "点击链接：" + url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			Logger.d(TAG, "加载链接：" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the progress bar on a load error, since progress may never reach 100.
			pb.setVisibility(View.GONE);
		}
	}
}
