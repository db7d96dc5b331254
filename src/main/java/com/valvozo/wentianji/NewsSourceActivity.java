/*
 * Shows a news item's source web page in a WebView under a header and a bottom menu offering
 * detail, spread path, share, collect and like. onCreate runs init, initView and handleIntent in
 * that order; the intent extras then set the header from an optional theme, set the menu's
 * collect, like and visibility states from the News, request its extended info for the like count,
 * and load the page. Collect and like taps change mNews and the menu before the network call and
 * roll both back in onError, while each success flips isCollectionChange or isLikeChange.
 * onBackPressed hands those flags' values back through the result intent, and onActivityResult
 * reads the same extras from the detail or spread pages it starts with request code mFromMark.
 * Touch and scroll callbacks compare the scaled content height with the visible area to decide
 * when the menu gets events or is shown.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsExtInfo;
import com.valvozo.wentianji.bean.news.NewsExtInfoResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.MenuControler;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsSourceActivity extends BaseActivity implements View.OnClickListener,
		BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback,
		MenuControler.OnMenuClickListener, TianjiWebView.ScrollInterface {

	protected static final String TAG = "NewsSourceActivity";
	protected static final boolean DEBUG = false;
	public static final int RESULT_CODE_CHANGE_COLLECTION = 1000;
	/**
	 * Values of the "from" extra held in mFromMark; they pick the like request's source label and
	 * the share dialog variant.
	 */
	public static final int FROM_STOCK = 0;
	public static final int FROM_UMENG = 1;
	public static final int FROM_NEWS_CIRCLE = 2;
	public static final int FROM_NEWS = 3;
	public static final int FROM_THEME = 4;	
	public static final int FROM_FOCUS = 5;
	
	private News mNews;
	private int mFromMark;//启动本页面的来源，以便返回时的正确处理
	private WebChromeClient.CustomViewCallback vCallback;
	private SimpleDraweeView mIcon;
	private ViewGroup mIbBack, mRoot, mContent;
	private TextView mTvTitle;
	private TianjiWebView mWebView; // 显示新闻源页的WebView
	private ProgressBar mProgress; 
	private View mFullView;
	private Handler mHandler;
	private String mChannel = "";//频道ID
	private boolean isCollectionChange = false;//收藏状态是否有变化
	private boolean isLikeChange = false;//点赞状态是否有变化
	/**
	 * Passed on unchanged to the detail and spread pages, together with isBanner.
	 */
	private int index;
	private boolean isBanner;
	private TianJiThemeResult.ThemeResult.Theme mTheme;
	private IPushSettingBiz mPushSettingModel;
	
	//底部菜单控制
	private MenuControler mMenuControler;
	/**
	 * Holds in-flight requests so they can be dropped; callbacks remove their entry by actionId as
	 * a string, and onDestroy clears the rest.
	 */
	private LoadControlerCache mRequestCache;
	//Model相关接口
	private ICollectionBiz mCollectionModel;
	private INewsBiz mNewsModel;
	//上次获取资讯扩展对象
	private NewsExtInfo mNewsExtInfo;
	
	/**
	 * Content height multiplied by the WebView scale, so it can be compared with the view height
	 * plus scrollY in the same units.
	 */
	float webViewContentHeight;  
    float webViewCurrentHeight;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_resource_layout);
		setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		// The order matters: handleIntent uses the views and mMenuControler created in initView
		// and the models created in init.
		init();			
		initView();
		handleIntent();
	}

	private void init() {
		this.mTag = this.getClass().getSimpleName();
		this.mPageCode = "00008";
		
		mRequestCache = new LoadControlerCache();
		mHandler = new NewsDetailHandler();
		mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
		mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(this);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		// The theme is optional; without one the icon is hidden and page titles may replace the
		// header text.
		mTheme = (TianJiThemeResult.ThemeResult.Theme) intent.getSerializableExtra("theme");
		if (mTheme != null) {
			// Icon source order: imgUrl first, otherwise the first image's small URL, otherwise
			// the icon is hidden.
			if (TextUtils.isEmpty(mTheme.getImgUrl()) && (mTheme.getImage() == null || mTheme.getImage().isEmpty())) {
				mIcon.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(mTheme.getImgUrl())) {
				mIcon.setImageURI(Uri.parse(mTheme.getImage().get(0).getSimage()));
			} else {
				mIcon.setImageURI(Uri.parse(mTheme.getImgUrl()));				
			}
			
			mTvTitle.setText(mTheme.getTitle());
		} else {
			mIcon.setVisibility(View.GONE);
		}
		mNews = intent.getParcelableExtra("news");
		mFromMark = intent.getIntExtra("from", -1);
		mChannel = intent.getStringExtra("channel");
		if (mChannel == null) {
			mChannel = "";
		}
		index = intent.getIntExtra("index", -1);
		isBanner = intent.getBooleanExtra("isBanner", false);
		if (mNews != null) {//传递过来的News对象有可能为null
			// A collected value other than "true" or "false" leaves the menu's default collect
			// level untouched.
			if ("true".equals(mNews.getCollected())) {
				mMenuControler.setCollectLevel(1, false);
			} else if ("false".equals(mNews.getCollected())) {
				mMenuControler.setCollectLevel(0, false);
			}
			if("true".equals(mNews.getGoodNews())){
				mMenuControler.setLikeLevel(1, false);
			}else{
				mMenuControler.setLikeLevel(0, false);
			}
			// Coming from a collection detail hides both the detail and like entries, while coming
			// from a detail page hides only the detail entry.
			if (intent.getBooleanExtra("isFromCollectDetail", false)||intent.getBooleanExtra("isFromDetail", false)) {
				mMenuControler.setDetailVisible(false);
				if(!intent.getBooleanExtra("isFromDetail", false)){
					mMenuControler.setLikeVisible(false);
				}
			}
			if (intent.getBooleanExtra("isFromSpread", false)) {
				mMenuControler.setSpreadVisible(false);
			} else {
				String count = mNews.getReportCount();
				// Spread stays visible only when the report count is 2 or more; for example "1" or
				// an empty count hides it and " 3 " shows it.
				if (StringUtils.emptyCheck(count) || Integer.valueOf(count.trim()) < 2) {
					mMenuControler.setSpreadVisible(false);
				} else {
					mMenuControler.setSpreadVisible(true);
				}
			}
			//点赞数获取
			getNewsExtInfo();
			//到达news源页
			if (intent.getBooleanExtra("isFromSpread", false) && !TextUtils.isEmpty(intent.getStringExtra("url"))) {//从SpreadPath过来，并且url不为空
				mWebView.loadUrl(intent.getStringExtra("url"));
			} else {
				if (!TextUtils.isEmpty(mNews.getSourceURL())) {
					mWebView.loadUrl(mNews.getSourceURL());
				} else {
					MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
				}
			}
		} else {
			MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
		}
	}

	private void initView() {
		mIcon = (SimpleDraweeView) findViewById(R.id.iv_icon);
		mIbBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		mRoot = (ViewGroup) findViewById(R.id.root);
		mContent = (ViewGroup) findViewById(R.id.content);
		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mWebView = (TianjiWebView) findViewById(R.id.news_detail_webview);
		mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);
		
		// Created hidden; scroll and touch handling decide later when it appears.
		mMenuControler = new MenuControler(this, mRoot, MenuControler.Mode.TRACK_RESOURCE_MODE);
		mMenuControler.showMenu(false);
		mMenuControler.setMenuClickListener(this);
		
		mIbBack.setOnClickListener(this);
		
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
		mWebView.setmScrollInterface(this);
		 
	}
	
	private void goBack() {
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}
	
	@Override 
	    public boolean dispatchTouchEvent(MotionEvent ev) {  
	       // Example: scaled content 3000, height 1000, scrollY 500 gives current 1500, a gap of
	       // 1500 above 5, so the menu sees every event mid-page.
	       webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();    
	       webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();  
	        if (Math.abs(webViewContentHeight - webViewCurrentHeight) > 5 && mWebView.getScrollY() > 5) {
	        	mMenuControler.handleTouchEvent(ev);
	       	} else { 
	       		// At the top or bottom the menu gets only ACTION_DOWN, unless the content fits the
	       		// view within 10 px, in which case it gets every event.
	       		if( Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10){
	       			mMenuControler.handleTouchEvent(ev);
	    	    } else{
	    	    	if(ev.getAction() == MotionEvent.ACTION_DOWN){
	        			mMenuControler.handleTouchEvent(ev);
	    	    	} 
	    	    } 
	       	  }  
	       // The WebView still receives each event whatever the menu did with it.
	       return super.dispatchTouchEvent(ev);  
	    }

	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
		webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
		// Content that fits the viewport within 10 px never triggers a show from scrolling.
		if( Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10){
			return;
		}
		// Example: content 2000, height 800, scrollY 1198 gives current 1998, a gap of 2, so the
		// bottom has been reached and the menu is shown; scrollY of 5 or less near the top shows
		// it too.
		if ((webViewContentHeight - webViewCurrentHeight) <= 3) {
			mMenuControler.showMenu();	
		} else {
			if (mWebView.getScrollY() <= 5) {
				mMenuControler.showMenu();
			}
		}
	}
	
	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}
	
	/**
	 * Reaches a static object through the WebView internals mWebViewCore, mBrowserFrame and
	 * sConfigCallback, found by each field's declared type, and sets its mWindowManager. Any
	 * reflective failure is swallowed, so where those fields do not exist nothing happens.
	 * onDestroy calls it with null to drop the stored reference.
	 */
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

		DialogUtil.dismissDialog();
		setConfigCallback(null);
		if (mHandler != null) {
			// Drops pending delayed dismiss messages so none run after the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		if (mWebView != null && mWebView.getParent() != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);  
        	clearView(); 
        	mWebView = null;
		}
		mNewsModel = null;
		mCollectionModel = null;
		mPushSettingModel = null;
		super.onDestroy();
	}
	
	private void clearView() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroyDrawingCache();
		mWebView.destroy();
	}
	
	@Override
	public void onBackPressed() {
		// While a full-screen custom view is showing, back only leaves full screen.
		if (mFullView != null) {
			onHideCustomView();
		} else {
			// The extras are put on the intent that started this page and returned as the result.
			Intent intent = getIntent();
			if (isCollectionChange || isLikeChange) {
				if (isCollectionChange) {
					intent.putExtra("value", mNews.getCollected());
				}
				if (isLikeChange) {
					intent.putExtra("like_value", mNews.getGoodNews());
				}
			} else{
				// "isSkim" is sent only when neither collection nor like state changed.
				intent.putExtra("isSkim", true);
			}
			// Without extended info the count falls back to 1 if the like state changed and 0
			// otherwise.
			intent.putExtra("like_count",mNewsExtInfo==null?(isLikeChange?1:0):mNewsExtInfo.getUps());
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
	
		default:
			break;
		}
	}

	private void goSpread() {
		Intent intent = new Intent(this, SpreadPathActivity.class);
		intent.putExtra("newsId", mNews.getId()); 
		intent.putExtra("news", mNews);
		intent.putExtra("channel", mChannel);
		intent.putExtra("from", mFromMark);
		intent.putExtra("index", index);
		intent.putExtra("isBanner", isBanner);
		intent.putExtra("theme", mTheme);
		// mFromMark doubles as the request code, which onActivityResult compares against; when the
		// "from" extra was missing it is -1, and a negative request code delivers no result.
		startActivityForResult(intent, mFromMark);
	}

	private void goDetail(){
		Intent intent=new Intent();
		// Media type "6" opens PictureNewsActivity, every other type NewsDetailActivity.
		if(mNews.getMediaType()!=null&&mNews.getMediaType().equals("6")){
			intent.setClass(this, PictureNewsActivity.class);
		}else{
			intent.setClass(this, NewsDetailActivity.class);
		}
		intent.putExtra("news", mNews);
		intent.putExtra("from", mFromMark);
		intent.putExtra("index", index);
		intent.putExtra("isBanner", isBanner);
		if (mTheme != null) {
			intent.putExtra("theme", mTheme);
		}
		startActivityForResult(intent, mFromMark);
	}
	
	private void collectNews() {
		if(mCollectionModel!=null){
			// Optimistic update: the news and menu show collected before the server answers, and
			// onError restores "false" and level 0.
			mNews.setCollected("true");
			mMenuControler.setCollectLevel(1);
			DialogUtil.showProgressDialog(this);		
			
			mCollectionModel.collectNews(this,mNews, new ICollectionBiz.CollectionCallback() {
				
				@Override
				public void onSuccess(List<CollectionsResult.NewsCollection> result, String data,
						int actionId) {
					DialogUtil.dismissDialog();
					DialogUtil.showTipDialog(NewsSourceActivity.this, "收藏成功");
					if(mHandler != null){
						mHandler.removeMessages(1);
						// Message 1 dismisses the tip dialog 800 ms later; any pending one is
						// removed first so the timer restarts.
						mHandler.sendEmptyMessageDelayed(1, 800);
					}
					// A toggle rather than a set, so collecting and then removing the collection
					// ends with no change to report.
					isCollectionChange  = !isCollectionChange;//收藏数据变化
				}
				
				@Override
				public void onError(String msg, String status, int actionId) {
					if(mMenuControler != null){
						mMenuControler.setCollectLevel(0,false);
					}
					DialogUtil.dismissDialog();
					MessageUtils.showSimpleMessage(NewsSourceActivity.this, msg);
					mNews.setCollected("false");
				}
			});
		}
	}
	
	private void delCollection() {
		if(mCollectionModel!=null){
			// Mirror of collectNews: marks the item uncollected at once and restores "true" and
			// level 1 on error.
			mNews.setCollected("false");
			DialogUtil.showProgressDialog(this);
			mMenuControler.setCollectLevel(0);
			mCollectionModel.deleteCollection(this,mNews,new ICollectionBiz.CollectionCallback() {
				
				@Override
				public void onSuccess(List<CollectionsResult.NewsCollection> result, String data,
						int actionId) {
					DialogUtil.dismissDialog();
					DialogUtil.showTipDialog(NewsSourceActivity.this, "取消收藏");
					if(mHandler != null){
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 800);
					}
					isCollectionChange  = !isCollectionChange;//收藏数据变化	
				}
				
				@Override
				public void onError(String msg, String status, int actionId) {
					DialogUtil.dismissDialog();
					if(mMenuControler != null){
						mMenuControler.setCollectLevel(1, false);
					}
					mNews.setCollected("true");
				}
			});
		}
	}
	
	/**
	 * 访问点赞接口
	 */
	private void like(final String opType){
		// Without a news id no like request is sent and nothing changes.
		if(mNews == null || TextUtils.isEmpty(mNews.getId())){
			return;
		}
		// The source label follows mFromMark; FROM_NEWS_CIRCLE and FROM_FOCUS share "hotNews", and
		// any unlisted value sends an empty string.
		String from = "";
		if (mFromMark == FROM_NEWS) {
			from = "topic";
		} else if (mFromMark == FROM_STOCK) {
			from = "gupiao";
		} else if (mFromMark == FROM_THEME) {
			from = "zhuti";
		} else if (mFromMark == FROM_NEWS_CIRCLE) {
			from = "hotNews";
		} else if (mFromMark == FROM_FOCUS) {
			from = "hotNews";
		} else if (mFromMark == FROM_UMENG) {
			from = "pushNews";
		}
		// The count changes before the request, e.g. ups 10 becomes 11 on a like, and onError
		// moves it back to 10.
		if("1".equals(opType)){
			mNews.setGoodNews("true");
			mMenuControler.setLikeLevel(1);
			if(mNewsExtInfo != null){
				mNewsExtInfo.setUps(mNewsExtInfo.getUps()+1);
				mMenuControler.setLikeCount(mNewsExtInfo.getUps());
			}
		}else{
			mNews.setGoodNews("false");
			mMenuControler.setLikeLevel(0);
			if(mNewsExtInfo != null){
				mNewsExtInfo.setUps(mNewsExtInfo.getUps()-1);
				mMenuControler.setLikeCount(mNewsExtInfo.getUps());
			}
		}
		DialogUtil.showProgressDialog(this);	
		LoadControler loadControler = this.mNewsModel.setLike(this, mNews.getId(), opType, mChannel,from,new BaseModel.BaseCallback() {
			
			@Override
			public void onSuccess(BaseResult result, String data, int actionId) {
				 // Toggled on each success, so two opposite successful operations report no change
				 // on return.
				 isLikeChange = !isLikeChange;//LikeStatus变化
				if (mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
				DialogUtil.dismissDialog();
				if("1".equals(opType)){
					DialogUtil.showTipDialog(NewsSourceActivity.this, "点赞成功");
				}else{
					DialogUtil.showTipDialog(NewsSourceActivity.this, "取消点赞");
				}
				if (mHandler != null) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 800);
				}
			}
			
			@Override
			public void onError(String msg, String status, int actionId) {
				if (mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
				DialogUtil.dismissDialog();
				MessageUtils.showSimpleMessage(NewsSourceActivity.this, msg);
				if("1".equals(opType)){
					mNews.setGoodNews("false");
					mMenuControler.setLikeLevel(0,false);
					if(mNewsExtInfo != null){
						mNewsExtInfo.setUps(mNewsExtInfo.getUps()-1);
						mMenuControler.setLikeCount(mNewsExtInfo.getUps());
					}
				}else{
					mNews.setGoodNews("true");
					mMenuControler.setLikeLevel(1,false);
					if(mNewsExtInfo != null){
						mNewsExtInfo.setUps(mNewsExtInfo.getUps()+1);
						mMenuControler.setLikeCount(mNewsExtInfo.getUps());
					}
				}
			}
		});
		if (mRequestCache != null) {
			// Stored under the fixed key "26", while the callbacks remove entries by actionId.
			mRequestCache.pushRquest("26", loadControler);
		}
	}

	/**
	 * Only message 1 is handled, and it dismisses the current dialog; the callbacks above post it
	 * to close tip dialogs after a delay.
	 */
	private class NewsDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtil.dismissDialog();
				break;
			default:
				break;
			}
		}

	}
	
	//从新闻详情地址中取出from参数
	public String getFrom(){
		String genre = "";//信息来源
		// The greedy leading ".*" makes the last "from=" in the URL win; e.g. "a?from=x&b=1"
		// yields "x", and a URL without one yields "".
		Pattern frompattern = Pattern.compile(".*from=([^&]*).*");
		Matcher stringmatcher = frompattern.matcher(mNews.getDetailUrl());
		while (stringmatcher.find()) {
			genre = stringmatcher.group(1);
		}
		return genre;
	}
	
	/**
	 * 获取资讯扩展信息
	 */
	private void getNewsExtInfo(){
		if(mNews == null || TextUtils.isEmpty(mNews.getId())){
			return;
		}
		
		// Sends the theme id or "" without a theme, the channel, the from value parsed from the
		// detail URL, the news type and "1".
		LoadControler loadControler = this.mNewsModel.getNewsExtInfo(this, mNews.getId(),mTheme==null?"":mTheme.getId(),mChannel,getFrom(),mNews.getType(),"1",new BaseModel.BaseCallback() {
			
			@Override
			public void onSuccess(BaseResult result, String data, int actionId) {			
				if (mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
				handleGetNewsExtInfoSuccess((NewsExtInfoResult) result);
			}
			
			@Override
			public void onError(String msg, String status, int actionId) {
				if (mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
			}
		});
		if (mRequestCache != null) {
			mRequestCache.pushRquest("26", loadControler);
		}
	}
	
	/**
	 * 获取扩展信息成功后的处理
	 */
	private void handleGetNewsExtInfoSuccess(NewsExtInfoResult result){
		// A result with no payload leaves mNewsExtInfo null, so later like counts are not
		// adjusted.
		mNewsExtInfo = result.getResult();
		if(mNewsExtInfo != null){
			mMenuControler.setLikeCount(mNewsExtInfo.getUps());
		}
	}
	
	//个股、热点、主题分享
	private void share() {
		// The dialog theme follows the user's night mode setting.
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		int themeResId = 0; 
		if (isNightMode) {
			themeResId = R.style.NightDialogTheme;
		} else {
			themeResId = R.style.DayDialogTheme;
		}
		// The ShareDialog variant depends on the source; a null news item or any other source
		// shows no dialog.
		if ((mFromMark == FROM_NEWS || mFromMark == FROM_THEME || mFromMark == FROM_STOCK )&& mNews != null) {
			new ShareDialog(this, mNews, R.string.share_news, themeResId, 2).show();
		}else if((mFromMark == FROM_NEWS_CIRCLE || mFromMark == FROM_FOCUS || mFromMark == 7)&& mNews != null){
			new ShareDialog(this, mNews, R.string.share_news, themeResId, 6).show();
		}else if(mFromMark == FROM_UMENG && mNews != null){
			new ShareDialog(this, mNews, R.string.share_news, themeResId, 5).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	        // Only results for the request code used by goDetail and goSpread, and only RESULT_OK,
	        // are applied.
	        if (requestCode == mFromMark && resultCode == RESULT_OK) {
	            String value = data.getStringExtra("value");
	            String likeValue = data.getStringExtra("like_value");
	            int likeCount = data.getIntExtra("like_count", -1);
	            if (!TextUtils.isEmpty(value)) {
	            	// A returned collection value flips the change flag, as the other page may
	            	// have reversed the state.
	            	isCollectionChange = !isCollectionChange;
	            	mNews.setCollected(value);
	            	if ("true".equals(mNews.getCollected())) {
	    				mMenuControler.setCollectLevel(1,false);
	    			} else if ("false".equals(mNews.getCollected())) {
	    				mMenuControler.setCollectLevel(0,false);
	    			}
	            }
	            if(!TextUtils.isEmpty(likeValue)){
	            	mNews.setGoodNews(likeValue);
	            	isLikeChange = !isLikeChange;
	            	if("true".equals(likeValue)){
	    				mMenuControler.setLikeLevel(1, false);
	    			}else{
	    				mMenuControler.setLikeLevel(0, false);
	    			}
	            }
	            if(likeCount != -1){
	            	// Only a positive count is applied, so -1 (absent) and 0 both keep the current
	            	// count.
	            	if(likeCount > 0){
	            		if(mNewsExtInfo != null){
	                    	mNewsExtInfo.setUps(likeCount);
	                    }
	                    mMenuControler.setLikeCount(likeCount);
	            	}
	            }
	        }
	   }
	
	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
		// Returning false lets the WebView load the URL itself while the progress bar is shown.
		return false;
	}

	@Override
	public void onProgressChange(int progress) {
		if (mProgress != null) {
			// Progress 100 hides the bar and closes the loading dialog started in onPageStart.
			if (progress != 100) {
				mProgress.setProgress(progress);
			} else {
				mProgress.setVisibility(View.GONE);
				
				DialogUtil.dismissDialog();
			}
		}
	}

	@Override
	public void onPageFinished(String url) {
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		DialogUtil.dismissDialog();
	}
	
	@Override
	public void onPageStart(String url) {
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
	public void onReceiveTitle(String title) {
		if (mTvTitle != null) {
			// An empty title shows "全文" even when a theme set the header.
			if(title == null || "".equals(title)){
				mTvTitle.setText("全文");
			}else{
				if(mTheme == null){//如果有Theme，则保留Theme的标题			
					mTvTitle.setText(title);
				}
			}
		}
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one full-screen view at a time; a second request is ended at once through its own
		// callback.
		if (mFullView != null) {
			callback.onCustomViewHidden();// 已有全屏视图时，直接结束新的请求
			return;
		} else {
			// 横屏
			if (view instanceof FrameLayout) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mRoot.removeView(mContent);
				mRoot.addView(view);
				mFullView = view;
				vCallback = callback;
			}
		}
		
	}

	@Override
	public void onHideCustomView() {
		if (mFullView != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mRoot.removeView(mFullView);
			mRoot.addView(mContent);
		
			
			// The WebView is notified once and both fields are cleared, so repeated calls do
			// nothing.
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
	public void onMenuClick(MenuControler.Type type) {
		switch (type) {
		case DETAIL:
			goDetail();
			break;
		case SPREAD:
			goSpread();
			break;
		case SHARE:
			share();
			break;
		case COLLECT:
			// Collect toggles, calling delCollection when the item is already collected and
			// collectNews otherwise.
			if("true".equals(mNews.getCollected())){
				delCollection();
			}else{
				collectNews();
			}
			break;
		case LIKE:
			// An already liked item only shows a tip that closes after 800 ms; the menu has no
			// unlike path, so like is only called with "1" here.
			if("true".equals(mNews.getGoodNews())){
				DialogUtil.showTipDialog(this, this.getString(R.string.is_like));
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 800);
			}else{
				like("1");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFontSettingItemClick(int touchedIndex) {
		IFontSettingBiz fontSettingModel = TianjiModelFactory.getFontSettingModelProxy(this);
		// The chosen font index is saved as a string and then announced through the event bus.
		fontSettingModel.saveSetting(this,touchedIndex+"");
		EventBusUtils.postFontChanged();
	}

	@Override
	public void onWholeSettingChange(boolean isOpened) {
		// The flag is saved as the string "true" or "false".
		mPushSettingModel.saveDetailSetting(this, ((Boolean)isOpened).toString());
	}
	
}
