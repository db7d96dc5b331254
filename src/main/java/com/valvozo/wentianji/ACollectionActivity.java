/*
 * Shows one saved news item from the collection list in a WebView and lets the user collect,
 * uncollect or share it. onCreate reads the serialized collection from the intent and converts it
 * to a News, whose "true"/"false" collected string drives the menu and the collect requests. If
 * the stored token is non-empty and the network is up, the page HTML is fetched through the news
 * model and loaded against the article URL. Every request is kept in mRequestCache so onDestroy
 * can clear it. Touch and scroll handlers compare content height with visible height to decide
 * when the bottom menu gets events or reappears.
 */
package com.valvozo.wentianji;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.CollectionSucceedDialog;
import com.valvozo.wentianji.view.DelCollectionSucceedDialog;
import com.valvozo.wentianji.view.MenuControler;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;
import com.valvozo.wentianji.view.webview.SimpleJsInterface;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏栏的收藏详情页。
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ACollectionActivity extends BaseActivity implements
		View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback,
		BaseWebViewClient.WebViewClientCallback,
		TianjiWebView.ScrollInterface, MenuControler.OnMenuClickListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "ACollectionActivity";
	private String url;
	private ProgressBar pb;
	private ViewGroup rlBack;
	private TianjiWebView webView;
	private TextView tvTitle;
	// Content height times the WebView scale, in pixels; recomputed on every touch and scroll
	// before it is compared with webViewCurrentHeight.
	float webViewContentHeight;
	float webViewCurrentHeight;
	
	/****** 菜单栏的代码 【start】*******/

	private WebChromeClient.CustomViewCallback customViewCallback; // 横屏全屏回调
	private ViewGroup mRoot;// 根布局
	private ViewGroup mContent;// 内容布局
	private View mFullView;// 要全屏展示的布局

	private MenuControler mMenuControler; // 菜单控制器
	private CollectionSucceedDialog mColDialog;// 收藏成功的弹出框
	private DelCollectionSucceedDialog mDelDialog;// 取消收藏成功的弹出框

	/****** 菜单栏的代码 【end】*******/
	/**缓存加载Model*/
	private LoadControlerCache mRequestCache;
	private ProgressDialog mProgressDialog;
	private boolean isNightMode;// 是否是夜间模式
	/**收藏Model*/
	private ICollectionBiz mCollectionModel;
	/**news model*/
	private INewsBiz mNewsModel;
	/**是否已经收藏*/
	private boolean isCollected = false;
	private CollectionsResult.NewsCollection collection;
	private News news;
	
	// Message 1 closes the tip dialog. It is posted 800 ms after a collect or uncollect succeeds,
	// so the tip stays visible briefly, and onDestroy removes it so it cannot fire on a dead
	// activity.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtil.dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a_collection);
		
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		// Hands the application-context window manager to the WebView's internal config callback;
		// onDestroy passes null to undo it.
		setConfigCallback(wm);
		initial();
		showNews();
	}

	private void initial() {
		mRequestCache = new LoadControlerCache();
		mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
		
		mTag = getClass().getSimpleName();
		mPageCode = "00007";
		initialView();
		// The collected flag is a string: "true" sets menu level 1 and "false" sets level 0. Any
		// other value leaves the menu at its default.
		collection = (CollectionsResult.NewsCollection)getIntent().getSerializableExtra("collection");
		news = News.CollectionToNews(collection);
		if ("true".equals(news.getCollected())) {
			mMenuControler.setCollectLevel(1,false);
		}else if ("false".equals(news.getCollected())) {
			mMenuControler.setCollectLevel(0,false);
		}
	}

	/** 初始化view */
	private void initialView() {
		mRoot = (ViewGroup) findViewById(R.id.root);
		mContent = (ViewGroup) findViewById(R.id.content);
		
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		webView = (TianjiWebView) findViewById(R.id.wv_news_detail);
		pb = (ProgressBar) findViewById(R.id.pb_news_detail);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);

		/****** 菜单栏的代码 【start】*******/
		mMenuControler = new MenuControler(this, mRoot,MenuControler.Mode.COLLECTION_MODE);
		// The menu starts hidden; onSChanged and dispatchTouchEvent bring it back.
		mMenuControler.showMenu(false);
		mMenuControler.setMenuClickListener(this);
		/****** 菜单栏的代码 【end】*******/

		tvTitle.setText(R.string.news_detail_title);
		rlBack.setOnClickListener(this);
	}

	/** 展示新闻 */
	private void showNews() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
		// Nothing is loaded unless the stored access token is non-empty.
		if (!aToken.getToken().equals("")) {
			showNewsDetail();
		}
	}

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

	/**
	 * 分享
	 */
	private void share() {
		// Shares the raw collection object, while the JavaScript share methods pass the converted
		// news.
		if (collection != null) {
			isNightMode = UserSettingKeeper.getNightMode(this);
			int dialogTheme = isNightMode ? R.style.NightDialogTheme
					: R.style.DayDialogTheme;
			new ShareDialog(this, collection, R.string.share_news, dialogTheme)
					.show();
		}
	}

	/**
	 * 收藏操作
	 */
	private void executeCollection() {
		if (isCollected) {
			addCollection();
		} else {
			delCollection();
		}
	}

	/**
	 * 收藏
	 */
	private void addCollection() {
		if (mCollectionModel != null) {
			DialogUtil.showProgressDialog(this);
			// The menu is updated before the request finishes, and onError puts it back to level
			// 0. On success, handleAddCollectionResult updates the news flag.
			mMenuControler.setCollectLevel(1);//上来就告诉他我已经收藏啦！结果没成功再还原
			LoadControler controler = mCollectionModel.collectNews(this, news,
					new ICollectionBiz.CollectionCallback() {

						@Override
						public void onError(String msg, String status,
								int actionId) {
							DialogUtil.dismissDialog();
							MessageUtils.showSimpleMessage(ACollectionActivity.this, msg);
							mMenuControler.setCollectLevel(0,false);
							if (mRequestCache != null) {
								mRequestCache.removeRequest(actionId + "");
							}
						}

						@Override
						public void onSuccess(List<CollectionsResult.NewsCollection> result,
								String data, int actionId) {
							DialogUtil.dismissDialog();
							handleAddCollectionResult();
							if (mRequestCache != null) {
								mRequestCache.removeRequest(actionId + "");
							}
							DialogUtil.showTipDialog(ACollectionActivity.this,getString(R.string.collect_success));
							mHandler.sendEmptyMessageDelayed(1,800);
						}
					});
			if (controler != null) {
				// Registered under key "4" so onDestroy can clear a request that is still pending.
				mRequestCache.pushRquest("4", controler);
			}
		}
	}

	/**
	 * 取消收藏
	 */
	private void delCollection() {
		if (mCollectionModel != null) {
			DialogUtil.showProgressDialog(this);
			// The delete call takes a list, so the current collection is wrapped in a one-element
			// list.
			List<CollectionsResult.NewsCollection> list = new ArrayList<CollectionsResult.NewsCollection>();
			list.add(collection);
			mMenuControler.setCollectLevel(0);
			LoadControler controler = mCollectionModel.deleteCollection(this,
					list, new ICollectionBiz.CollectionCallback() {

						@Override
						public void onError(String msg, String status,
								int actionId) {
							DialogUtil.dismissDialog();
							MessageUtils.showSimpleMessage(ACollectionActivity.this, msg);
							mMenuControler.setCollectLevel(1,false);
							if (mRequestCache != null) {
								mRequestCache.removeRequest(actionId + "");
							}
						}

						@Override
						public void onSuccess(
								List<CollectionsResult.NewsCollection> result,
								String data, int actionId) {
							DialogUtil.dismissDialog();
							handleDelCollectionsResult();
							if (mRequestCache != null) {
								mRequestCache.removeRequest(actionId + "");
							}
							DialogUtil.showTipDialog(ACollectionActivity.this,getString(R.string.cancel_collect));
							mHandler.sendEmptyMessageDelayed(1,800);
						}
					});
			if (controler != null) {
				mRequestCache.pushRquest("15", controler);
			}
		}
	}

	/**
	 * 处理收藏结果
	 */
	public void handleAddCollectionResult() {
		// isCollected flips on each successful change instead of being set, so it tracks whether
		// the state changed an odd number of times. Example: collect then uncollect leaves it
		// false, and onBackPressed then returns no result.
		isCollected = !isCollected;
		news.setCollected("true");
	}

	/**
	 * 处理取消收藏结果
	 */
	public void handleDelCollectionsResult() {
		isCollected = !isCollected;
		news.setCollected("false");
	}

	/** 打开详细页面 */
	private void showNewsDetail() {
		NetworkState state = NetworkState.getInstance(this);
		// Loads only when the device is online and the intent carried a collection; otherwise the
		// WebView stays empty.
		if (state.isConneted() && collection != null) {
			url = collection.getUrl();
			// Clears old cache and history, and the background is made transparent (color 0)
			// before new content arrives.
			webView.clearCache(true);
			webView.clearHistory();
			webView.setBackgroundColor(0); 
			webView.setWebViewClientCallback(this);
			webView.setWebViewChromeCallback(this);
			webView.setJsInterfaceCallback(mJsInterface);
			webView.setmScrollInterface(this);
			LoadControler controler = mNewsModel.getNewsDetailInfo(this, url,
					new INewsBiz.NewsDetailSourceCallback() {

						@Override
						public void onSuccess(String htmlStr, byte[] data,
								String charEncode, int actionId) {
							// The response's encoding becomes the default text encoding. The HTML
							// is loaded with the article URL as base so relative links and images
							// resolve against it.
							webView.getSettings().setDefaultTextEncodingName(
									charEncode);
							webView.loadDataWithBaseURL(url, htmlStr,
									"text/html", "utf-8", null);
							mRequestCache.removeRequest("5");
						}

						@Override
						public void onError(String msg, String status,
								int actionId) {
							mRequestCache.removeRequest("5");
						}
					});
			if (controler != null) {
				mRequestCache.pushRquest("5", controler);
			}
		}
	}

	// JavaScript bridge for the loaded page. The three share methods build the same themed
	// ShareDialog and differ only in the share call and its argument.
	private JsInterfaceCallback mJsInterface = new SimpleJsInterface() {

		@Override
		@JavascriptInterface
		public void shareQQ() {
			boolean isNightMode = UserSettingKeeper.getNightMode(ACollectionActivity.this);
			int dialogTheme = isNightMode ? R.style.NightDialogTheme
					: R.style.DayDialogTheme;
			new ShareDialog(ACollectionActivity.this, news,
					R.string.share_news, dialogTheme,ShareDialog.FROM_COLLECTION_DETAIL).shareToQQ(0);
		}

		@Override
		@JavascriptInterface
		public void shareWeiXin() {
			boolean isNightMode = UserSettingKeeper.getNightMode(ACollectionActivity.this);
			int dialogTheme = isNightMode ? R.style.NightDialogTheme
					: R.style.DayDialogTheme;
			new ShareDialog(ACollectionActivity.this, news,
					R.string.share_news, dialogTheme,ShareDialog.FROM_COLLECTION_DETAIL).shareToWX(1);
		}

		@Override
		@JavascriptInterface
		public void shareFriendCircle() {
			boolean isNightMode = UserSettingKeeper.getNightMode(ACollectionActivity.this);
			int dialogTheme = isNightMode ? R.style.NightDialogTheme
					: R.style.DayDialogTheme;
			new ShareDialog(ACollectionActivity.this, news,
					R.string.share_news, dialogTheme,ShareDialog.FROM_COLLECTION_DETAIL).shareToWX(0);
		}

		@Override
		public void changeStatusBar(String topColor, String bottomColor,
				boolean isDeskMode) {
		}

		@Override
		public void goPictureView(int index, String[] urls) {
			// Opens the picture viewer only when there is at least one URL and the index is not
			// negative; the index is passed through as given.
			if (urls != null && urls.length > 0 && index > -1) {
				Intent intent = new Intent(ACollectionActivity.this, PictureViewActivity.class);
				intent.putExtra("imgs", urls);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		};

		@Override
		@JavascriptInterface
		public void gotoThemeMainpage(String themeStr) {
			// The theme arrives as JSON text. If deserialize returns null, nothing happens;
			// otherwise ThemeNewsActivity opens with a fixed channel extra.
			TianJiThemeResult.ThemeResult.Theme theme = JsonManager.getInstance().deserialize(themeStr,
					TianJiThemeResult.ThemeResult.Theme.class);
			if (theme != null) {
				Intent intent = new Intent();
				intent.setClass(ACollectionActivity.this, ThemeNewsActivity.class);
				intent.putExtra("theme", theme);
				intent.putExtra("channel", "jjiao");
				startActivity(intent);
			}
		};

		@Override
		public void showUpMessage() {
			super.showUpMessage();
			// The toast is posted to the UI thread because Android toasts must be shown from the
			// main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					MessageUtils.showSimpleMessage(ACollectionActivity.this,"您已赞过");
				}
			});
		};

	};

	private void goBack() {
		onBackPressed();
	}

	/**
	 * 跳出该新闻的信息源
	 */
	private void goSource(String linkUrl) {
		// The clicked link becomes the news item's source URL before the item is handed to
		// NewsSourceActivity. Request code 1 ties the answer to onActivityResult.
		if (news != null) {
			news.setSourceURL(linkUrl);
		}
		Intent intent = new Intent(this, NewsSourceActivity.class);
		intent.putExtra("from", 2);
		intent.putExtra("news", news);
		intent.putExtra("isFromCollectDetail", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK is handled. The returned "true"/"false" value is applied
		// only when it differs from the current flag, and isCollected flips in the same way as
		// after a local change.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String value = data.getStringExtra("value");
			if (!TextUtils.isEmpty(value)) {
				if (!news.getCollected().equals(value)) {
					isCollected = !isCollected;
					news.setCollected(value);
					if ("true".equals(news.getCollected())) {
						mMenuControler.setCollectLevel(1,false);
					}else if ("false".equals(news.getCollected())) {
						mMenuControler.setCollectLevel(0,false);
					}
				}
			}
		}
	}

	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	// 通过反射设置WebView内部配置回调所持有的mWindowManager
	public void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: dialogs first, then the reflective window-manager reference, pending
		// requests and the delayed message, and finally the WebView.
		DialogUtil.dismissDialog();
		setConfigCallback(null);
		if (mRequestCache != null) {
			mRequestCache.clear();
		}
		if (mHandler != null) {
			mHandler.removeMessages(1);
		}
		if (mDelDialog != null) {
			mDelDialog.dismiss();
		}
		if (mColDialog != null) {
			mColDialog.dismiss();
		}
		// The WebView is detached from its parent before clearView destroys it. It is destroyed
		// only if it is still attached.
		if (webView != null && webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			clearView();
			webView = null;
		}
		mNewsModel = null;
		mCollectionModel = null;
		super.onDestroy();
	}

	private void clearView() {
		webView.clearCache(true);
		webView.clearHistory();
		webView.destroyDrawingCache();
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen video. Otherwise, when isCollected shows an odd number of
		// changes, the current collected string goes back to the caller under "value".
		if (mFullView != null) { // 有全屏的布局
			onHideCustomView();
		} else {
			if(isCollected){
				Intent intent = getIntent();
				intent.putExtra("value", news.getCollected());
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// 页面跳转
		goSource(url);
		Logger.d(TAG, "点击链接：" + url);
		return true;
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		// The progress bar and dialog are closed by a load error, onPageFinished, or progress
		// reaching 100, whichever comes first.
		pb.setVisibility(View.GONE);
		DialogUtil.dismissDialog();
	}

	@Override
	public void onPageFinished(String url) {
		pb.setVisibility(View.GONE);
		DialogUtil.dismissDialog();
	}

	@Override
	public void onPageStart(String url) {
		// The dialog is shown without taking focus, so the page can still receive touches while it
		// loads.
		DialogUtil.showProgressDialogWidthNoFocus(this);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	}

	@Override
	public void onProgressChange(int progress) {
		pb.setProgress(progress);
		if (progress == 100) {
			pb.setVisibility(View.GONE);
			DialogUtil.dismissDialog();
		}
	}

	@Override
	public void onReceiveTitle(String title) {
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one full-screen view is allowed, so a second request is dismissed at once through
		// its own callback. Only FrameLayout views are shown: the screen switches to landscape and
		// the content layout is swapped out of the root for the view.
		if (mFullView != null) { // 已经有全屏了
			callback.onCustomViewHidden();
		} else {
			if (view instanceof FrameLayout) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				mRoot.removeView(mContent);
				mRoot.addView(view);

				mFullView = view;
				this.customViewCallback = callback;
			}
		}
	}

	@Override
	public void onHideCustomView() {

		// Reverses onShowCustomView: portrait again, the content layout goes back into the root,
		// and the WebView is told the view was hidden.
		if (mFullView != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mRoot.removeView(mFullView);
			mRoot.addView(mContent);
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}

			mFullView = null;
			customViewCallback = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Example: with content 2000, height 1000 and scrollY 500, the current height is 1500. The
		// gap of 500 is over 5 and scrollY is over 5, so the menu gets every event. At the bottom
		// (scrollY 1000) the gap is 0, and since 2000 minus 1000 is over 10, only ACTION_DOWN
		// reaches the menu. The event always continues to super.
		webViewContentHeight = webView.getContentHeight() * webView.getScale();
		webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
		if (Math.abs(webViewContentHeight - webViewCurrentHeight) > 5
				&& webView.getScrollY() > 5) {// 相差超过5 并scrollY超过5 时交给菜单处理
			mMenuControler.handleTouchEvent(ev);
		} else if (Math
				.abs(webViewContentHeight - webView.getHeight()) <= 10) {
			mMenuControler.handleTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMenuControler.handleTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// Example: with content 2000, height 1000 and scrollY 996, 2000 minus 1996 is 4, which is
		// 5 or less, so the menu shows. Near the top (scrollY 5 or less) it shows too. Pages
		// within 10 px of the view height are ignored.
		webViewContentHeight = webView.getContentHeight() * webView.getScale();
		webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
		
		//内容的高度在屏幕之内，认为不需要滑动
		if (Math.abs(webViewContentHeight - webView.getHeight()) <= 10) {
			return;
		}
		
		if (webViewContentHeight - webViewCurrentHeight <= 5) {
			mMenuControler.showMenu();
		} else if (webView.getScrollY() <= 5) {
			mMenuControler.showMenu();
		}
	}

	@Override
	public void onMenuClick(MenuControler.Type type) {
		switch (type) {
		case COLLECT:
			// Chooses the action from the news item's collected string, not from isCollected.
			if ("true".equals(news.getCollected())) {
				delCollection();
			}else{
				addCollection();
			}
			break;
		case SHARE:
			share();
			break;

		default: 
			break;
		}
		
	}

	//不支持修改字体大小
	@Override
	public void onFontSettingItemClick(int position) {
	}

	@Override
	public void onWholeSettingChange(boolean isNightMode) {
	}

}
