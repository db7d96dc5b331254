/*
 * Shows one news item's detail page: a TianjiWebView renders the article as the first header of a
 * SwipeMenuListView, an empty-comment placeholder is the second header, and the news comments fill
 * the list below. onCreate runs init, initView and handleIntent in that order. handleIntent gets
 * the news either by fetching the "news_id" query of an ACTION_VIEW URI or from the intent extras,
 * and both paths end in loadUrl, which needs mNews to be set. Each network call goes through a
 * model proxy and is kept in mRequestCache under a string key until its callback removes it, while
 * NewsDetailHandler runs delayed UI steps such as stopping refresh, paging comments and dismissing
 * tip dialogs. The MenuControler bar drives collecting, spread path, comments and font size, and
 * onBackPressed returns the collected value or a read flag to the caller.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.adapter.NewsCommentAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsCommentResult;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.bean.news.NewsDetailResult.NewsDetail;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel.BaseCallback;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.ICollectionBiz.CollectionCallback;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.INewsBiz.NewsCommentCallback;
import com.valvozo.wentianji.model.biz.INewsBiz.NewsDetailCallback;
import com.valvozo.wentianji.model.biz.INewsBiz.NewsDetailSourceCallback;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.MenuControler;
import com.valvozo.wentianji.view.MenuControler.Mode;
import com.valvozo.wentianji.view.MenuControler.OnMenuClickListener;
import com.valvozo.wentianji.view.MenuControler.Type;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView.IXListViewListener;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient.WebViewChromeCallback;
import com.valvozo.wentianji.view.webview.BaseWebViewClient.WebViewClientCallback;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;
import com.valvozo.wentianji.view.webview.SimpleJsInterface;
import com.valvozo.wentianji.view.webview.TianjiWebView;
import com.valvozo.wentianji.view.webview.TianjiWebView.ScrollInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the click, web chrome, web client, menu, web scroll, list refresh, list scroll and
 * item click callbacks itself, so all of them read and write the same fields below.
 */
public class NewsDetailActivity extends BaseActivity implements
		OnClickListener, WebViewChromeCallback, WebViewClientCallback,
		OnMenuClickListener, ScrollInterface, IXListViewListener, OnScrollListener, OnItemClickListener {

	protected static final String TAG = "NewsDetailActivity";
	
	protected static final boolean DEBUG = true;
	
	/**
	 * Entry-point marks read from the "from" extra into mFromMark. They pick the ShareDialog
	 * source, and they are also the request code for the child activities started here, so
	 * onActivityResult recognises their results by comparing requestCode with mFromMark.
	 */
	public static final int FROM_STOCK = 0;
	
	public static final int FROM_UMENG = 1;
	
	public static final int FROM_NEWS_CIRCLE = 2;
	
	public static final int FROM_NEWS = 3;
	
	public static final int FROM_THEME = 4;
	
	public static final int FROM_FOCUS = 5;
	
	//发现多媒体资讯界面
	public static final int FROM_MEDIA = 6;
	
	public static final int FROM_COLLECTIONS = 7;
	
	/**
	 * Default that handleIntent uses when the intent has no "from" extra.
	 */
	public static final int FROM_FALSE =-1;
	
	/**
	 * Request code for CommentDialogActivity; a non-empty "msg" in its result is posted by
	 * sendNewsComment.
	 */
	private static final int REQUEST_COMMENT = 2;
	
	public static final int RESULT_CODE_CHANGE_COLLECTION = 1000;

	private ViewGroup mRoot;

	private ViewGroup mContent;

	/**
	 * Full-screen view handed over by onShowCustomView. While it is non-null, mContent is detached
	 * from mRoot, and the back key restores the content instead of leaving.
	 */
	private View mFullView;

	private CustomViewCallback vCallback;

	private ViewGroup mIbBack;

	private SimpleDraweeView mIcon;

	private TextView mTvTitle;

	private ViewGroup mLlShare;

	private int mFromMark;

	/**
	 * Never null after handleIntent, because a missing extra becomes an empty string. It is sent
	 * with comment requests and forwarded to child activities.
	 */
	private String mChannel = "";
	
	/**
	 * Taken from the "index" extra, with -1 when absent. It is only forwarded to child activities.
	 */
	private int index;

	/**
	 * Optional theme. When present it sets the title bar icon and text, and its id goes with
	 * comment requests; when absent an empty id is sent.
	 */
	private Theme mTheme;

	/**
	 * Flipped on every successful collect or uncollect and on every collection value returned by a
	 * child, so two changes cancel each other out. onBackPressed returns "value" only while it is
	 * true.
	 */
	private boolean isCollectionChange = false;

	/**
	 * When set, finish reopens MainActivity if the app has gone to the background.
	 */
	private boolean fromPush;
	
	private boolean isBanner;

	private ICollectionBiz mCollectionModel;

	private News mNews;

	/**
	 * Holds in-flight requests by string key so that onDestroy can clear them. onDestroy then sets
	 * it to null, which is why most callbacks test it first.
	 */
	private LoadControlerCache mRequestCache;

	private INewsBiz mNewsModel;

	private ProgressBar mProgress;
	
	private SwipeMenuListView mListView;
	
	private ViewGroup mllControler;
	
	private View mViewBackground;
	
	private MenuControler mMenuControler;
	
	private IPushSettingBiz mPushSettingModel;

	private NewsCommentAdapter mAdapter;

	/**
	 * Complete comment list from the last successful fetch. The adapter only ever receives a
	 * prefix of it: 10 items on the first render, then page-sized slices built by
	 * NewsDetailHandler.
	 */
	private List<NewsCommentResult.CommentResult.NewsComment> mNewsComments = new ArrayList<NewsCommentResult.CommentResult.NewsComment>();
	
	/**
	 * Total count reported by the server and shown on the menu bar. If a response has no total,
	 * the previous value is kept.
	 */
	private int mCommentsCount;
	
	private View mEmptyView;

	private ScaleAnimation animation;
	
	/**
	 * Message codes for NewsDetailHandler. HANDLER_MESSAGE_DELAY_1000 is a delay in milliseconds
	 * rather than a code, and the literal code 1 used elsewhere dismisses the current dialog.
	 */
	private static final int HANDLER_STOPREFRESH = 0;
	private static final int HANDLER_MESSAGE_DELAY_1000 = 1000;
	private static final int HANDLER_ON_REFRESH = 2;
	private static final int HANDLER_ON_LORDMORE = 3;
	
	/**
	 * Page counter for local paging of mNewsComments. Load-more page n shows n*10-1 comments.
	 */
	private int mPageNum = 1;
	
	/**
	 * Built in code rather than taken from the layout, so that loadUrl can add it as the first
	 * list header and the whole article scrolls together with the comments.
	 */
	private TianjiWebView mWebView;
	
	/**
	 * Methods called from page JavaScript. These calls arrive off the UI thread, which is why
	 * showUpMessage posts its dialog through runOnUiThread.
	 */
	private JsInterfaceCallback mJsInterface = new SimpleJsInterface() {
		@Override
		@JavascriptInterface
		public void shareQQ() {
			// Night mode picks the dark or light dialog style that is passed to ShareDialog.
			boolean isNightMode = UserSettingKeeper.getNightMode(NewsDetailActivity.this);
			int themeId = 0;
			if (isNightMode){
				themeId = R.style.NightDialogTheme;
			} else {
				themeId = R.style.DayDialogTheme;
			}
			// Share routing by entry point: FROM_NEWS_DETAIL for news, theme and stock;
			// FROM_NEWS_CIRCLE for circle, focus, media and collections; FROM_NEWS_DETAIL_UMENG for
			// push. Any other mark, including FROM_FALSE, or a null news shares nothing.
			if ((mFromMark == NewsDetailActivity.FROM_NEWS
					|| mFromMark == NewsDetailActivity.FROM_THEME || mFromMark==NewsDetailActivity.FROM_STOCK)
					 && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL);
				dialog.shareToQQ(0);
			} else if ((mFromMark == NewsDetailActivity.FROM_NEWS_CIRCLE
					|| mFromMark == NewsDetailActivity.FROM_FOCUS
					|| mFromMark == NewsDetailActivity.FROM_MEDIA
					|| mFromMark == NewsDetailActivity.FROM_COLLECTIONS) && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_CIRCLE);
				dialog.shareToQQ(0);
			} else if (mFromMark == NewsDetailActivity.FROM_UMENG
					&& mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL_UMENG);
				dialog.shareToQQ(0);
			}
		}
		
		@Override
		@JavascriptInterface
		public void shareWeiXin() {
			boolean isNightMode = UserSettingKeeper.getNightMode(NewsDetailActivity.this);
			int themeId = 0;
			if (isNightMode){
				themeId = R.style.NightDialogTheme;
			} else {
				themeId = R.style.DayDialogTheme;
			}
			if ((mFromMark == NewsDetailActivity.FROM_NEWS
					|| mFromMark == NewsDetailActivity.FROM_THEME || mFromMark==NewsDetailActivity.FROM_STOCK)
					 && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL);
				dialog.shareToWX(0);
			} else if ((mFromMark == NewsDetailActivity.FROM_NEWS_CIRCLE
					|| mFromMark == NewsDetailActivity.FROM_FOCUS
					|| mFromMark == NewsDetailActivity.FROM_MEDIA
					|| mFromMark == NewsDetailActivity.FROM_COLLECTIONS) && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_CIRCLE);
				dialog.shareToWX(0);
			} else if (mFromMark == NewsDetailActivity.FROM_UMENG
					&& mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL_UMENG);
				dialog.shareToWX(0);
			}
		}
		
		@Override
		@JavascriptInterface
		public void shareFriendCircle() {
			boolean isNightMode = UserSettingKeeper.getNightMode(NewsDetailActivity.this);
			int themeId = 0;
			if (isNightMode){
				themeId = R.style.NightDialogTheme;
			} else {
				themeId = R.style.DayDialogTheme;
			}
			if ((mFromMark == NewsDetailActivity.FROM_NEWS
					|| mFromMark == NewsDetailActivity.FROM_THEME || mFromMark==NewsDetailActivity.FROM_STOCK)
					 && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL);
				// Differs from shareWeiXin only by passing 1 instead of 0 to shareToWX.
				dialog.shareToWX(1);
			} else if ((mFromMark == NewsDetailActivity.FROM_NEWS_CIRCLE
					|| mFromMark == NewsDetailActivity.FROM_FOCUS
					|| mFromMark == NewsDetailActivity.FROM_MEDIA
					|| mFromMark == NewsDetailActivity.FROM_COLLECTIONS) && mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_CIRCLE);
				dialog.shareToWX(1);
			} else if (mFromMark == NewsDetailActivity.FROM_UMENG
					&& mNews != null) {
				ShareDialog dialog = new ShareDialog(
						NewsDetailActivity.this, mNews, R.string.share_news, themeId,
						ShareDialog.FROM_NEWS_DETAIL_UMENG);
				dialog.shareToWX(1);
			}
		}
		
		
		@Override
		@JavascriptInterface
		public void gotoThemeMainpage(String jsonStr) {
			// JSON that does not deserialize to a Theme gives null, and then no navigation
			// happens.
			Theme theme = JsonManager.getInstance().deserialize(jsonStr, Theme.class);
			if (theme != null) {
				Intent intent = new Intent();
				intent.setClass(NewsDetailActivity.this, ThemeNewsActivity.class);
				intent.putExtra("from_jjiao", true);
				intent.putExtra("theme", theme);
				intent.putExtra("channel", "any"); //直接显示全部频道新闻列表
				startActivity(intent);
			}
		}
		
		
		@JavascriptInterface
		@Override
		public void goPictureView(int index, String[] imgs) {
			super.goPictureView(index, imgs);
			// Rejects a null or empty image array and negative indexes. The index is not checked
			// against the array length.
			if (imgs != null && imgs.length > 0 && index > -1) {
				Intent intent = new Intent(NewsDetailActivity.this, PictureViewActivity.class);
				intent.putExtra("imgs", imgs);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		@Override
		public void showUpMessage() {
			super.showUpMessage();
			
			NewsDetailActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogUtil.showTipDialog(NewsDetailActivity.this, "您已经赞过");
					// Message 1 dismisses the tip dialog after 800 ms.
					NewsDetailActivity.this.mHandler.sendEmptyMessageDelayed(1, 800);
				}});
			
		}
		
		@Override
		@JavascriptInterface
		public void goNewsSourceActivity() {
			Intent intent = new Intent(NewsDetailActivity.this,
					NewsSourceActivity.class);
			intent.putExtra("news", mNews);
			intent.putExtra("from", mFromMark);
			intent.putExtra("channel", mChannel);
			intent.putExtra("index", index);
			if (mTheme != null) {
				intent.putExtra("theme", mTheme);
			}
			// Using mFromMark as the request code lets onActivityResult apply a "value" or
			// "like_value" returned by NewsSourceActivity.
			startActivityForResult(intent, mFromMark);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Passes the application window manager into the web view's static config callback before
		// any web view exists. onDestroy undoes this by passing null.
		setConfigCallback(wm);
		setContentView(R.layout.activity_news_detail_layout);
		// The order matters. handleIntent can reach loadUrl at once, and loadUrl uses the models
		// from init and the views from initView.
		init();
		initView();
		handleIntent();
	}

	private void init() {
		mTag = this.getClass().getSimpleName();
		mPageCode = "00007";
		mRequestCache = new LoadControlerCache();
		mHandler = new NewsDetailHandler();
		mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
		mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(this);
	}

	private void initView() {
		mViewBackground = findViewById(R.id.view_gray_background);
		mViewBackground.setOnClickListener(this);
		mListView = (SwipeMenuListView) findViewById(R.id.lv_news);
		// Load-more stays off until the comments are known. The comment callback and
		// onProgressChange turn it on only when at least one comment exists.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mWebView = new TianjiWebView(this);
		mWebView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		mWebView.setVerticalScrollBarEnabled(false);
		
		mIcon = (SimpleDraweeView) findViewById(R.id.iv_icon);
		mLlShare = (ViewGroup) findViewById(R.id.ll_share);
		mLlShare.setOnClickListener(this);

		mIbBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		mRoot = (ViewGroup) findViewById(R.id.root);

		mContent = (ViewGroup) findViewById(R.id.content);
		mllControler = (ViewGroup)findViewById(R.id.news_ll_controler);
		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);
		mMenuControler = new MenuControler(this,mRoot,Mode.TRACK_MODE);
		mMenuControler.showMenu(false);
		mMenuControler.setMenuClickListener(this);
		mIbBack.setOnClickListener(this);
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
		mWebView.setJsInterfaceCallback(mJsInterface);
		mWebView.setmScrollInterface(this);
		mTvTitle.setText(R.string.news_detail_title);
	}
	
	private void handleIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A deep link supplies only news_id. mTheme stays null, mChannel stays "", and the page
		// appears only after getNewsInfo succeeds.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String newsId = uri.getQueryParameter("news_id");
				if (!TextUtils.isEmpty(newsId)) {
					getNewsInfo(newsId);
				}
			}
		} else {

			// 资讯主题
			mTheme = (Theme) intent.getSerializableExtra("theme");

			mFromMark = intent.getIntExtra("from", FROM_FALSE);

			mChannel = intent.getStringExtra("channel");

			if (mChannel == null) {
				mChannel = "";
			}
			
			index = intent.getIntExtra("index", -1);
			
			mNews = intent.getParcelableExtra("news");
			
			fromPush = intent.getBooleanExtra("fromPush", false);
			
			isBanner = intent.getBooleanExtra("isBanner", false);

			// Without a news object nothing is loaded and no adapter is set; only a tip is shown.
			if (mNews != null) {
				loadUrl();
			} else {
				MessageUtils
						.showSimpleMessage(NewsDetailActivity.this, R.string.empty_news_tip);
			}
		}
	}

	/**
	 * Requires mNews to be non-null. It fills the title bar and menu state, loads the article,
	 * adds the web view and the empty-comment placeholder as list headers, and then sets the
	 * adapter and starts the comment fetch. The headers are added before setAdapter, which older
	 * ListView versions require.
	 */
	private void loadUrl() {
		if (mTheme != null) {
			// Icon choice: with no imgUrl and no image list the icon is hidden. With no imgUrl but
			// an image list, the first image's getSimage is shown. Otherwise imgUrl is shown.
			if (TextUtils.isEmpty(mTheme.getImgUrl())
					&& mTheme.getImage() == null) {
				mIcon.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(mTheme.getImgUrl())) {
				mIcon.setImageURI(Uri.parse(mTheme.getImage().get(0).getSimage()));
			} else {
				mIcon.setImageURI(Uri.parse(mTheme.getImgUrl()));
			}
			if (!TextUtils.isEmpty(mTheme.getTitle())) {
				mTvTitle.setText(mTheme.getTitle());
			}
			mTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			// 没有主题，标题居中
			mTvTitle.setGravity(Gravity.CENTER);
			mIcon.setVisibility(View.GONE);
		}
		
		// The spread entry is shown only for a trimmed count of 2 or more. For example, " 3 "
		// gives 3 and shows it, "1" hides it, and an empty count hides it.
		String count = mNews.getReportCount();
		if (!StringUtils.emptyCheck(count)) {
			int cnt = Integer.valueOf(count.trim());
			if (cnt >= 2) {
				mMenuControler.setSpreadVisible(true);
			} else {
				mMenuControler.setSpreadVisible(false);
			}
		} else {
			mMenuControler.setSpreadVisible(false);
		}
		//收藏
		if ("true".equals(mNews.getCollected())) {
			mMenuControler.setCollectLevel(1,false);
		} else if ("false".equals(mNews.getCollected())){
			mMenuControler.setCollectLevel(0,false);
		} 
		// Cache and history are cleared so the article is fetched fresh, and getDetailUrl fills in
		// the version and uid placeholders.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.loadUrl(getDetailUrl(mNews.getDetailUrl()));
		
		mListView.addHeaderView(mWebView);
		
		View v= getLayoutInflater().inflate(R.layout.listview_content_isempty_layout,null);
		
		v.findViewById(R.id.iv_no_comment).setOnClickListener(this);
		v.findViewById(R.id.tv_no_comment).setOnClickListener(this);
		
		mEmptyView = v.findViewById(R.id.rl_empty_content);
		// The placeholder gets a fixed height of 250 dp so it stays visible below the article when
		// there are no comments.
		mEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				ScreenUtils.dp2px(this, 250)));
		
		mListView.addHeaderView(v);
		
		// Hidden until either the comment callback or page-load completion decides whether
		// comments exist.
		mEmptyView.setVisibility(View.GONE);
		mAdapter = new NewsCommentAdapter(this, mNewsComments, mChannel,getFrom(),(mTheme==null?"":mTheme.getId()),mNews.getId());
		
		mListView.setAdapter(mAdapter);
		
		loadNewsCommentList();
		
	}
	
	/**
	 * Fetches the detail by id and converts it to a News before calling loadUrl. A null result is
	 * ignored, and on error it only logs, so the page stays empty.
	 */
	private void getNewsInfo(String id) {
		TianjiModelFactory.getNewsModelProxy(this).getNewsDetail(getApplicationContext(),id, 
				new NewsDetailCallback() {
			
			@Override
			public void onSuccess(NewsDetailResult bean, String responseStr, int what) {
				if (bean != null) {
					NewsDetail detail = bean.getNews();
					mNews = News.detailNewsToNews(detail);
					loadUrl();
				}
			}
				
			@Override
			public void onError(String errorMsg, String status, int what) {
				Logger.e(TAG, "umeng push : errorMsg："+ errorMsg + "\tstatus："+status + "\tactionId："+what);
			}
		});
	}

	public void loadNewsCommentList() {
		// An empty news id skips the request entirely, so no count or list update happens.
		if(!TextUtils.isEmpty(mNews.getId())){
			String from = getFrom();
			
			LoadControler loadControler = mNewsModel.getNewsCommentList(this, 
					mNews.getId(),mChannel, from,(mTheme==null?"":mTheme.getId()), new NewsCommentCallback() {

				@Override
				public void onSuccess(NewsCommentResult object, byte[] tag,
						int requstCode) {
					
					if (object != null && object.getResult() != null
							&& !TextUtils.isEmpty(object.getResult().getTotalCount())) {
						mCommentsCount = Integer.parseInt(object.getResult().getTotalCount());
					}
					
					if (mRequestCache != null) {
						mRequestCache.removeRequest("38");
					}
					
					if (mNewsComments != null && object != null && object.getResult() != null
							&& object.getResult().getComments() != null) {
						// The list is replaced only when the response carries comments, so a
						// missing comments field keeps the old list.
						mNewsComments.clear();
						mNewsComments.addAll(object.getResult().getComments());
					}
					
					// Renders only after the page has reached 100%. Before that, onProgressChange
					// applies the same rules to the stored list when loading ends, so whichever of
					// the two finishes last does the rendering.
					if (isPageFinish && mListView != null && mAdapter != null && mNewsComments != null)
					{
						// For example, 25 comments show the first 10 with load-more on, 4 comments
						// show all 4, and 0 comments show the placeholder with load-more off.
						if(mNewsComments.size() > 10){
							mEmptyView.setVisibility(View.GONE);
							mListView.setPullLoadEnable(true);
							mAdapter.setDataList(mNewsComments.subList(0, 10));
						} else {
							
							if(mNewsComments.size() > 0){
								mEmptyView.setVisibility(View.GONE);
								mListView.setPullLoadEnable(true);
							} else {
								mEmptyView.setVisibility(View.VISIBLE);
								mListView.setPullLoadEnable(false);
							}
							
							mAdapter.setDataList(mNewsComments);
						}
						
						if (mMenuControler != null) {
							mMenuControler.setCommentCount(mCommentsCount);
						}
					}
					
					if (mHandler != null) {
						// Ends any pull-refresh or load-more animation that triggered this fetch.
						mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
					}
				}
	
				@Override
				public void onError(String errorMsg, String status, int what) {
					if (mRequestCache != null) {
						mRequestCache.removeRequest("38");
					}
					
					if (mHandler != null) {
						mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
					}
					
					if (mMenuControler != null && mNewsComments != null) {
						// On failure the menu count falls back to the number of comments already
						// held.
						mMenuControler.setCommentCount(mNewsComments.size());
					}
				}

			});
			if (loadControler != null) {
				// Registered under "38", the key both callbacks remove.
				mRequestCache.pushRquest("38", loadControler);
			}
		}
	}


	/**
	 * Returns the value of the "from" query parameter of the detail URL, or "" if there is none.
	 * The leading greedy .* makes the last occurrence win: "a?from=x&b=1&from=y" gives "y". The
	 * first find consumes the whole string, so the loop runs at most once.
	 */
	@NonNull
	private String getFrom() {
		String from = "";
		Pattern frompattern = Pattern.compile(".*from=([^&]*).*");
		Matcher stringmatcher = frompattern.matcher(mNews.getDetailUrl());
		while(stringmatcher.find()) {
			from = stringmatcher.group(1);
		}
		return from;
	}
	

	@Override
	public void finish() {
		super.finish();
		// A push can open this screen without the app's main screen behind it. If the app is in
		// the background after finishing, MainActivity is started so the user lands in the app.
		if (fromPush) {
			boolean isBackground = AppUtils.isBackground(this);
			if (isBackground) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Fills placeholders by appending values right after each "version=" and "uid=". With version
	 * name V and uid U, "?version=&uid=" becomes "?version=V&uid=U". Without a saved token only
	 * the version is filled, and on any exception the URL is returned as modified so far.
	 */
	public String getDetailUrl(String url) {
		try {
			if (url.contains("version=")) {
				url = url.replace("version=", "version="
						+ AppUtils.getVersionName(this));
			}

			AccessToken token = AccessTokenKeeper
					.getAccessToken(NewsDetailActivity.this);
			if (token == null) {
				return url;
			}

			if (url.contains("uid=")) {
				url = url.replace("uid=", "uid=" + token.getUid());
			}
		} catch (Exception e) {
			Log.e(TAG, "getDetailUrl---error---");
			return url;	
		}

		Log.e(TAG, url);
		return url;
	}

	private void goSpreadPath(String nid) {
		Intent intent = new Intent(NewsDetailActivity.this,SpreadPathActivity.class);
		intent.putExtra("newsId", nid);
		intent.putExtra("news", mNews);
		intent.putExtra("channel", mChannel);
		intent.putExtra("from", mFromMark);
		intent.putExtra("index", index);
		intent.putExtra("isBanner", isBanner);
		// The theme extra is put even when mTheme is null.
		intent.putExtra("theme", mTheme);
		startActivityForResult(intent, mFromMark);
	}

	private void share() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		int themeId = 0;
		if (isNightMode){
			themeId = R.style.NightDialogTheme;
		} else {
			themeId = R.style.DayDialogTheme;
		}
		// Same routing as the JavaScript share methods, but it opens the full ShareDialog for the
		// user to pick a target instead of sharing directly.
		if ( (mFromMark == NewsDetailActivity.FROM_NEWS
				|| mFromMark == NewsDetailActivity.FROM_THEME || mFromMark==NewsDetailActivity.FROM_STOCK)
				 && mNews != null) {
			ShareDialog dialog = new ShareDialog(NewsDetailActivity.this,
					mNews, R.string.share_news, themeId, ShareDialog.FROM_NEWS_DETAIL);
			dialog.show();
		} else if ((mFromMark == NewsDetailActivity.FROM_NEWS_CIRCLE
				|| mFromMark == NewsDetailActivity.FROM_FOCUS
				|| mFromMark == NewsDetailActivity.FROM_MEDIA
				|| mFromMark == NewsDetailActivity.FROM_COLLECTIONS) && mNews != null) {
			ShareDialog dialog = new ShareDialog(NewsDetailActivity.this,
					mNews, R.string.share_news, themeId,
					ShareDialog.FROM_NEWS_CIRCLE);
			dialog.show();
		} else if (mFromMark == NewsDetailActivity.FROM_UMENG && mNews != null) {
			ShareDialog dialog = new ShareDialog(NewsDetailActivity.this,
					mNews, R.string.share_news, themeId,
					ShareDialog.FROM_NEWS_DETAIL_UMENG);
			dialog.show();
		}

	}
	
	/**
	 * Created in init, then emptied and nulled in onDestroy, which is why several callbacks test
	 * it before use.
	 */
	private Handler mHandler;

	private void delCollection() {
		if (mCollectionModel != null) {
			DialogUtil.showProgressDialog(this);
			
			// The state is updated before the request so the menu reacts at once. onError reverts
			// it to "true" and collect level 1.
			mNews.setCollected("false");
			mMenuControler.setCollectLevel(0);
			
			LoadControler controler = mCollectionModel.deleteCollection(this,
					mNews, new CollectionCallback() {

						@Override
						public void onError(String errorMsg, String status, int what) {
							DialogUtil.dismissDialog();
							Logger.e(TAG, "deleteCollection error!msg:"
									+ errorMsg + ";status:" + status);
							mNews.setCollected("true");
							mMenuControler.setCollectLevel(1,false);
							mRequestCache.removeRequest(what + "");
						}

						@Override
						public void onSuccess(List<NewsCollection> object,
								String str, int what) {
							DialogUtil.dismissDialog();
							
							// The success tip is dismissed 800 ms later through message 1.
							isCollectionChange = !isCollectionChange;
							mRequestCache.removeRequest(what + "");
							DialogUtil.showTipDialog(NewsDetailActivity.this, getString(R.string.cancel_collect));
							mHandler.sendEmptyMessageDelayed(1, 800);
						}
					});
			if (controler != null) {
				mRequestCache.pushRquest("15", controler);
			}
		}
	}

	private void collectNews() {
		if (mCollectionModel != null) {
			// Only the string "true" counts as collected; a null value counts as not collected.
			if (mNews.getCollected() != null && "true".equals(mNews.getCollected().trim())) {
				MessageUtils.showSimpleMessage(this, R.string.is_collected);
			} else {
				// Same approach in the other direction: the news is marked collected first, and
				// onError restores "false" and level 0 after showing the server message.
				mNews.setCollected("true");
				mMenuControler.setCollectLevel(1);
				
				DialogUtil.showProgressDialog(this);
				
				LoadControler controler = mCollectionModel.collectNews(this, mNews,
						new CollectionCallback() {

							@Override
							public void onSuccess(List<NewsCollection> object,String str,
									int what) {
								DialogUtil.dismissDialog();
								isCollectionChange = !isCollectionChange;
								if (mRequestCache != null) {
									mRequestCache.removeRequest("4");
								}
								DialogUtil.showTipDialog(NewsDetailActivity.this, getString(R.string.collect_success));
								mHandler.sendEmptyMessageDelayed(1, 800);
								
							}

							@Override
							public void onError(String errorMsg, String status, int what) {
								Logger.e(TAG, "msg:" + errorMsg + ";status:" + status);
								DialogUtil.dismissDialog();
								MessageUtils.showSimpleMessage(NewsDetailActivity.this, errorMsg);
								mNews.setCollected("false");
								mMenuControler.setCollectLevel(0,false);
								if (mRequestCache != null) {
									mRequestCache.removeRequest("4");
								}
							}
						});
				if (controler != null) {
					// Registered under "4", the key both callbacks remove.
					mRequestCache.pushRquest("4", controler);
				}
			}

		}
	}

	private void loadDetailNews() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
		LoadControler controler = mNewsModel.getNewsDetailInfo(this, 
				getDetailUrl(mNews.getDetailUrl()), new NewsDetailSourceCallback() {

					@Override
					public void onSuccess(String html, byte[] tag, String charEncode,
							int requstCode) {
						mWebView.getSettings().setDefaultTextEncodingName(charEncode);
						mWebView.loadDataWithBaseURL(mNews.getSourceURL(),html,"text/html","utf-8",null);
						
						mRequestCache.removeRequest("5");
					}

					@Override
					public void onError(String errorMsg, String status, int what) {
						Logger.e(TAG,"msg:" + errorMsg + ";status:"+ status);
						if (mProgress != null) {
							mProgress.setVisibility(View.GONE);
						}
						mRequestCache.removeRequest("5");
					}
				});
		mRequestCache.pushRquest("5", controler);
	}

	private void goBack() {
		// Calls the superclass directly so the override below, which calls goBack, is not entered
		// again.
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		mWebView.setVisibility(View.VISIBLE);
		mWebView.onResume();
		// Samples the heights once so the first touch or scroll compares against current values.
		webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
		webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
		super.onResume();
	}

	/**
	 * Content height in screen pixels (getContentHeight scaled by getScale), and the bottom edge
	 * of the visible part (view height plus vertical scroll). Both are recomputed on every touch
	 * and web scroll.
	 */
	float webViewContentHeight;
	
	float webViewCurrentHeight;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
		webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
		
		// The menu controller gets the touch when the article is scrolled into its middle (more
		// than 5 px from the bottom and more than 5 px down). It also gets it when the content
		// fits within 10 px of the view height, and always for ACTION_DOWN. For example, with
		// content 3000, height 1200 and scrollY 600, the visible bottom is 1800, the gap is 1200,
		// and the event is forwarded.
		if (Math.abs(webViewContentHeight - webViewCurrentHeight) > 5 && mWebView.getScrollY()>5) {
			mMenuControler.handleTouchEvent(ev);
		} else if (Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10) {
			mMenuControler.handleTouchEvent(ev);
        } else if(ev.getAction() == MotionEvent.ACTION_DOWN){
        	mMenuControler.handleTouchEvent(ev);
        } 
		
		// The event always continues to the normal dispatch, so the web view and list still
		// scroll.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
		webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
		
		System.out.println("webViewContentHeight="+webViewContentHeight);
		System.out.println("webViewCurrentHeight="+webViewCurrentHeight);
		System.out.println("getScrollY="+mWebView.getScrollY());
		
		// Shows the menu when the web view reaches its bottom (within 5 px) or its top (scrollY 5
		// or less). Content within 10 px of the view height is treated as not scrollable and
		// changes nothing.
		if (Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10) {
        } else if (webViewContentHeight - webViewCurrentHeight <= 5) {
        	System.out.println("WebView滑动到了底端");
        	mMenuControler.showMenu();
        } else if (mWebView.getScrollY() <= 5) {
        	mMenuControler.showMenu();
        }
	}
	
	/**
	 * Set once the page reaches 100% progress. Until then the comment callback stores comments
	 * without rendering them.
	 */
	private boolean isPageFinish = false;
	
	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	/**
	 * 修复 webview 内存泄漏Window Leaked（mWindowManager-->sConfigCallback）
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks WebView.mWebViewCore, then mBrowserFrame, then the static sConfigCallback,
			// then its mWindowManager. When any of these fields does not exist, getDeclaredField
			// throws and the empty catch makes the method do nothing.
			Field field = WebView.class.getDeclaredField("mWebViewCore");

			field = field.getType().getDeclaredField("mBrowserFrame");

			field = field.getType().getDeclaredField("sConfigCallback");

			field.setAccessible(true);

			// A static field is read with a null receiver. A null callback means there is nothing
			// to replace.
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
		// Tear-down order: dialogs, the config callback, pending requests, handler messages, and
		// then the web view. Pending messages are removed before the handler is nulled so none of
		// them runs against a destroyed screen.
		DialogUtil.dismissDialog();
		
		setConfigCallback(null);

		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		
		if (animation != null) {
			animation.cancel();
		}
		
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		if(mWebView != null) {
			if (mWebView.getParent() != null) {
				// The web view is detached from the list header before it is destroyed.
				mListView.removeHeaderView(mWebView);
			}
		
			clearView();
			
			mWebView = null;
		}
		
		mCollectionModel = null;
		mNewsModel = null;
		mPushSettingModel = null;
		
		super.onDestroy();
	}
	
	/**
	 * Releases the web view's children, cache, history and drawing cache before destroy. An
	 * exception from destroy is logged and swallowed so onDestroy can finish.
	 */
	private void clearView() {
		mWebView.removeAllViews();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroyDrawingCache();
		try {
			mWebView.destroy();
		} catch (Exception ex) {
			Log.e("destroy", "windowleak---");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the settings overlay first, then leaves full-screen video, and only then
		// leaves the screen.
		if (mViewBackground.getVisibility() == View.VISIBLE) {
			mViewBackground.setVisibility(View.GONE);
			mMenuControler.toggleWholeSetting();
		} else {
			if (mFullView != null) {
				onHideCustomView();
			} else {
				Intent intent = getIntent();
				// A changed collection returns the current "value" string; otherwise "isSkim" is
				// set to true. The result reuses this screen's own intent, so a "like_value"
				// stored by onActivityResult is returned as well.
				if (isCollectionChange) {
					intent.putExtra("value", mNews.getCollected());
				} else{
					//用户已经阅读，标记为已读
					intent.putExtra("isSkim", true);
				}
		
				setResult(RESULT_OK, intent);
				goBack();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result from NewsSourceActivity or SpreadPathActivity, which were both started with
		// mFromMark as the request code.
		if (requestCode == mFromMark && resultCode == RESULT_OK) {
			String value = data.getStringExtra("value");
			String likeValue = data.getStringExtra("like_value");
			
			if (!TextUtils.isEmpty(value)) {
				// Each returned collection value flips the change flag and sets the menu's collect
				// state from "true" or "false".
				isCollectionChange = !isCollectionChange;
				mNews.setCollected(value);
				
				//收藏
				if ("true".equals(mNews.getCollected())) {
					mMenuControler.setCollectLevel(1,false);
				} else if ("false".equals(mNews.getCollected())){
					mMenuControler.setCollectLevel(0,false);
				} 
			}
			
			if (!TextUtils.isEmpty(likeValue)) {
				mNews.setGoodNews(likeValue);
				// Stored in this screen's own intent so that onBackPressed passes it back to the
				// caller.
				getIntent().putExtra("like_value", mNews.getGoodNews());
			}
		}
		
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			String msg = data.getStringExtra("msg");
			if (!TextUtils.isEmpty(msg)) {
				sendNewsComment(msg);
			}
		}
	}
	
	/**
	 * Posts the comment under key "39". Both callbacks show a tip that message 1 closes after 1000
	 * ms, and success reloads the comment list from the server.
	 */
	private void sendNewsComment(final String msg) {
		LoadControler loadControler = mNewsModel.sendNewsComment(this, msg, 
				mNews.getId(),mChannel, getFrom(),(mTheme==null?"":mTheme.getId()), new BaseCallback() {

					@Override
					public void onError(String errorMsg, String status, int what) {
						if (mRequestCache != null) {
							mRequestCache.removeRequest(what+"");
						}
						
						DialogUtil.showTipDialog(NewsDetailActivity.this, TextUtils.isEmpty(errorMsg)?"评论失败":errorMsg);
						if (mHandler != null) {
							mHandler.sendEmptyMessageDelayed(1, HANDLER_MESSAGE_DELAY_1000);
						}
					}

					@Override
					public void onSuccess(BaseResult object, String str, int what) {
						if (mRequestCache != null) {
							mRequestCache.removeRequest(what+"");
						}
						
						DialogUtil.showTipDialog(NewsDetailActivity.this, "发布成功");
						if (mHandler != null) {
							mHandler.sendEmptyMessageDelayed(1, HANDLER_MESSAGE_DELAY_1000);
						}
						
						loadNewsCommentList();
					}
		});
		if (loadControler != null) {
			mRequestCache.pushRquest("39", loadControler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.ll_share:
			share();
			break;
		case R.id.view_gray_background:
			mViewBackground.setVisibility(View.GONE);
			mMenuControler.toggleWholeSetting();
			break;
		// Tapping the placeholder image or text opens the comment editor, the same as
		// WRITE_COMMENT.
		case R.id.iv_no_comment:
		case R.id.tv_no_comment:
			Intent intent = new Intent();
			intent.setClass(NewsDetailActivity.this, CommentDialogActivity.class);
			startActivityForResult(intent, REQUEST_COMMENT);
			break;
		default:
			
			break;
		}

	}

	@Override
	public void onMenuClick(Type type) {
		switch (type) {
		case COLLECT:
			// Only the string "true" counts as collected here; any other value, null included,
			// leads to collectNews.
			if ("true".equals(mNews.getCollected())) {
				delCollection();
			} else {
				collectNews();
			}
			break;
		case SPREAD:
			goSpreadPath(mNews.getId());
			break;
		case WHOLE_GONE:
			mViewBackground.setVisibility(View.GONE);
			break;
		case WHOLE_VISIBLE:
			mViewBackground.setVisibility(View.VISIBLE);
			break;
		case COMMENT:
			// Scrolls to the first comment row, which sits after all header views.
			mListView.setSelection(mListView.getHeaderViewsCount());
			break;
		case WRITE_COMMENT:
			Intent intent1 = new Intent();
			intent1.setClass(NewsDetailActivity.this, CommentDialogActivity.class);
			startActivityForResult(intent1, REQUEST_COMMENT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFontSettingItemClick(int type) {
		IFontSettingBiz fontSettingModel = TianjiModelFactory.getFontSettingModelProxy(this); 
		// The font type is saved as a string. After initialTextSize, the JavaScript reports the
		// new body height to the page's JSInterface.resize so the header height follows the text
		// size.
		fontSettingModel.saveSetting(this,(type+""));
		mWebView.initialTextSize();
		String jsStr = "javascript:JSInterface.resize(document.body.getBoundingClientRect().height)";
		mWebView.loadUrl(jsStr);
		EventBusUtils.postFontChanged();
	}

	@Override
	public void onWholeSettingChange(boolean isOpen) {
		// Saved as "true" or "false", and the setting is marked as chosen by the user.
		mPushSettingModel.saveDetailSetting(this, Boolean.valueOf(isOpen).toString());
		mPushSettingModel.saveIsUserSetting(this, "true");
		EventBusUtils.postDetailSettingChanged();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		Logger.i(TAG, ">>>>>>>>>>>>Url = "+url+"<<<<<<<<<");
		// Every non-empty link opens NewsSourceActivity with isFromDetail set. Both branches
		// return true, so the web view never navigates by itself.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(this,NewsSourceActivity.class);
			intent.putExtra("news",mNews);
			intent.putExtra("from",mFromMark);
			intent.putExtra("channel",mChannel);
			intent.putExtra("index",index);
			intent.putExtra("isFromDetail", true);
			if (mTheme != null) {
				intent.putExtra("theme",mTheme);
			}
			startActivityForResult(intent,mFromMark);
			return true;
		}
		return true;
	}
	

	@Override
	public void onProgressChange(int value) {
		if (mProgress != null) {
			// Below 100% the bar is shown and advanced. At 100% it is hidden and the loading
			// dialog from onPageStart is dismissed.
			if (value != 100) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					mProgress.setVisibility(View.VISIBLE);
				}
				mProgress.setProgress(value);

			} else {
				mProgress.setVisibility(View.GONE);
				DialogUtil.dismissDialog();
			}
		}
		
		// Completion renders the stored comments with the same rules as the comment callback and
		// then sets isPageFinish. Comments that arrive later are rendered by that callback
		// instead.
		if (value == 100) {
			if (mNewsComments.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				
				if(mNewsComments.size() > 10){
					mAdapter.setDataList(mNewsComments.subList(0, 10));
					mListView.setPullLoadEnable(true);
				}else{
					mAdapter.setDataList(mNewsComments);
					mListView.setPullLoadEnable(true);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setPullLoadEnable(false);
			}
			
			if (mMenuControler != null) {
				mMenuControler.setCommentCount(mCommentsCount);
			}
			
			isPageFinish = true;
		}
	}

	@Override
	public void onReceiveTitle(String title) {
	}

	@Override
	public void onPageFinished(String url) {
		
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		
		DialogUtil.dismissDialog();
		mHandler.sendEmptyMessageDelayed(5, 2);
	}
	
	@Override
	public void onPageStart(String url) {
		// Shows a progress dialog without focus. It is dismissed at 100% progress, in
		// onPageFinished or in onReceivedError.
		DialogUtil.showProgressDialogWidthNoFocus(this);
		
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		DialogUtil.dismissDialog();
	}

	@Override
	public void onShowCustomView(View v, CustomViewCallback callback) {
		// While a full-screen view is already shown, a new one is refused by hiding it at once.
		if (mFullView != null) {
			callback.onCustomViewHidden();
		} else {
			// Only FrameLayout views are taken. The screen turns landscape and the view replaces
			// mContent inside mRoot.
			if (v instanceof FrameLayout) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mRoot.removeView(mContent);
				mRoot.addView(v);
				mFullView = v;
				vCallback = callback;
			}
		}

	}

	@Override
	public void onHideCustomView() {
		if (mFullView != null) {
			// Reverses onShowCustomView: portrait orientation, mContent back in mRoot, and the
			// player told its view was hidden.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mRoot.removeView(mFullView);
			mRoot.addView(mContent);
			if (vCallback != null) {
				vCallback.onCustomViewHidden();
			}
			mFullView = null;
			vCallback = null;
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	}

	@Override
	public void onRefresh() {
		if (mHandler != null) {
			// Debounced: a pending refresh is dropped and a new one is queued 1000 ms later, so
			// rapid pulls lead to one refresh.
			mHandler.removeMessages(HANDLER_ON_REFRESH);
			mHandler.sendEmptyMessageDelayed(HANDLER_ON_REFRESH, HANDLER_MESSAGE_DELAY_1000);
		}
	}

	@Override
	public void onLoadMore() {
		if (mHandler != null) {
			mHandler.removeMessages(HANDLER_ON_LORDMORE);
			mHandler.sendEmptyMessageDelayed(HANDLER_ON_LORDMORE, HANDLER_MESSAGE_DELAY_1000);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row visible, the menu bar is shown again.
		if (scrollState==SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount()-1) {
				mMenuControler.showMenu();
			}
		} 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}


	/**
	 * Created in init on the UI thread, so its messages run on the main thread and can touch
	 * views.
	 */
	private class NewsDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ON_REFRESH:
				// A refresh does not refetch; it resets to page 1 and shows at most the first 9
				// stored comments. For example, 25 comments show 9 and 5 comments show 5.
				mPageNum = 1;
				if (mNewsComments != null && mNewsComments.size() > 0 && mAdapter != null) {
					if(mNewsComments.size() > 9){
						mAdapter.setDataList(mNewsComments.subList(0, 9));
					}else{
						mAdapter.setDataList(mNewsComments.subList(0, mNewsComments.size()));
					}
				}
				
				mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
				break;
			case HANDLER_ON_LORDMORE:
				mPageNum++;
				// Page n shows n*10-1 comments. With 25 comments, page 2 shows 19. Page 3 would
				// need 29, so all 25 are shown, the page steps back to 2, and the footer shows the
				// no-data hint.
				int count = mPageNum * 10 - 1;
				if (mNewsComments != null && mAdapter != null && mNewsComments.size() > count) {
					mAdapter.setDataList(mNewsComments.subList(0, count));
				} else {
					mAdapter.setDataList(mNewsComments);
				}
				if (mNewsComments.size() < count) {
					mPageNum -= 1;
					mListView.stopLoadMore();
					mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
				} else {
					mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
				}
				
				break;
			case HANDLER_STOPREFRESH:
				if (mListView != null) {
					// Each indicator is stopped only if it is enabled and running, and a completed
					// refresh records the current time.
					if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
						mListView.stopRefresh();
						mListView.setRefreshTime(new Date());
					}
					if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
						mListView.stopLoadMore();
					}
				}
				
				break;
				
			case 1:
				// Closes the tip dialogs that several callbacks show before sending this message
				// after a delay.
				DialogUtil.dismissDialog();
				break;
				
			default:
				break;
			}
		}
	}
}
