/*
 * Shows one video or live news item in a WebView, with a bottom menu for liking, collecting,
 * sharing and opening its spread path. handleIntent reads the item from the launching intent, sets
 * the menu states, requests the extra counts and loads the detail URL. Likes and collections
 * update the UI at once and roll back if the network call fails. Pending requests are held in
 * mRequestCache and delayed dialog dismissals go through mHandler; both are cleared in onDestroy.
 * Time on screen is summed over onResume/onPause and saved to ACache in seconds. A full-screen
 * video view takes the place of the content view, and back leaves it before leaving the screen,
 * which returns collect or like changes to the caller.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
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
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsExtInfo;
import com.valvozo.wentianji.bean.news.NewsExtInfoResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.view.MenuControler;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 视频头条、直播新闻阅读界面
 *
 */
public class VideoNewsSourceActivity extends BaseActivity implements View.OnClickListener, BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback, MenuControler.OnMenuClickListener, TianjiWebView.ScrollInterface {

    protected static final String TAG = "VideoNewsSourceActivity";
    protected static final boolean DEBUG = false;
    /**
     * ACache key for the total reading time. The value is stored in whole seconds but held in
     * memory as milliseconds in mTotalTime.
     */
    public static final String KEY_TOATL_TIME = "totalTime";
    private MenuControler mMenuControler;
    private ViewGroup mRoot;
    private ViewGroup mContent;
    private TextView mTvTitle;
    private ViewGroup mIbBack;
    private TianjiWebView mWebView;
    private ProgressBar mProgress;
    private View mFullView;
    /**
     * Normalised to "" in handleIntent when the extra is absent, so the like and ext-info requests
     * never receive null for the channel.
     */
    private String mChannel = "";
    /**
     * Flipped on each successful collect or uncollect, so two opposite changes leave it false
     * again. onBackPressed reads it to decide which result extra to send.
     */
    private boolean isCollectionChange = false;
    private boolean isLikeChange = false;
    /**
     * 新闻详情
     */
    private MediaNewsResult.MediaNews mNews;
    /**
     * Stays null until the ext-info request succeeds. Until then, like-count updates in like() are
     * skipped and only the like level changes.
     */
    private NewsExtInfo mNewsExtInfo;
    private String mGenre;
    /**
     * 相应的模块标志，比如头条，股票，自选
     */
    private int mFromMark;
    /**
     * 特定的模块来的标志值，主要用于设置该模块界面返回刷新
     */
    public static final int RESULT_CODE_CHANGE_COLLECTION = 1000;
    /**
     * The FROM_ values are compared against the "from" intent extra in getFrom and share.
     * mFromMark is also used as the request code in goDetail and checked again in
     * onActivityResult.
     */
    public static final int FROM_MEDIA = 6;
    public static final int FROM_FOCUS = 5;
    public static final int FROM_NEWS = 3;
    public static final int FROM_UMENG = 1;
    public static final int FROM_THEME = 4;
    public static final int FROM_STOCK = 0;
    public static final int FROM_NEWS_CIRCLE = 2;
    public static final int FROM_COLLECTION_DETAIL = 7; //收藏详情
    /**
     * Both index and isBanner are only read from the intent and passed on unchanged to
     * NewsDetailActivity in goDetail.
     */
    private int index;
    private boolean isBanner;
    private NetworkState.NetWorkType connectedType;
    /**
     * Callback of the full-screen view that is showing. onHideCustomView calls it and then clears
     * it, together with mFullView.
     */
    private WebChromeClient.CustomViewCallback vCallback;
    private ICollectionBiz mCollectionModel;
    private INewsBiz mNewsModel;
    private IPushSettingBiz mPushSettingModel;
    private TianJiThemeResult.ThemeResult.Theme mTheme;
    private Handler mHandler;
    private LoadControlerCache mRequestCache;

    /**
     * Wall-clock milliseconds at the last onResume. onPause subtracts it from mLevelTime to get
     * the length of one visible session.
     */
    private long mOpenTime = 0;

    private long mLevelTime = 0;

    /**
     * Accumulated milliseconds, seeded from ACache in init. If the cached value is "90", it starts
     * at 90000.
     */
    private long mTotalTime = 0L;

    /**
     * Runs on the thread that creates it in init. The code posts message 1 800 ms after a tip
     * dialog so the dialog closes by itself.
     */
    private class NewsDetailHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 closes the current dialog. Message 7 sends a synthetic tap to the middle
            // of the screen.
            switch (msg.what) {
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                case 7:
                    // A DOWN and then an UP event at the same point form a complete tap, which the
                    // WebView handles as a touch at the centre of the screen.
                    mWebView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ScreenUtils.getScreenWidth(VideoNewsSourceActivity.this) / 2, ScreenUtils.getScreenHeight(VideoNewsSourceActivity.this) / 2, 0));
                    mWebView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ScreenUtils.getScreenWidth(VideoNewsSourceActivity.this) / 2, ScreenUtils.getScreenHeight(VideoNewsSourceActivity.this) / 2, 0));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_news_resource_layout);
        // Hands the WebView config callback the application window manager; onDestroy passes null
        // to drop that reference.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        // The order matters. handleIntent uses mTvTitle, mMenuControler and mWebView from
        // initView, and mNewsModel from init, through getNewsExtInfo.
        init();
        initView();
        handleIntent();
    }

    private void init() {
        //初始化阅读总时长次数
        String cacheTotalTime = ACache.get(this).getAsString(KEY_TOATL_TIME);
        // A missing, empty, zero or negative cached value starts the count at zero. A positive
        // value is read as seconds and converted to milliseconds.
        if (TextUtils.isEmpty(cacheTotalTime) || Long.parseLong(cacheTotalTime) <= 0) {
            mTotalTime = 0L;
        } else {
            mTotalTime = Long.parseLong(cacheTotalTime) * 1000;
        }

        mRequestCache = new LoadControlerCache();
        mHandler = new NewsDetailHandler();
        mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
        mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
        mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(this);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mGenre = intent.getStringExtra("genre");
        mTheme = (TianJiThemeResult.ThemeResult.Theme) intent.getSerializableExtra("theme");
        mNews = intent.getParcelableExtra("news");
        // The default -1 matches no FROM_ constant. In that case getFrom returns "" and share
        // shows no dialog.
        mFromMark = intent.getIntExtra("from", -1);
        mChannel = intent.getStringExtra("channel");
        if (mChannel == null) {
            mChannel = "";
        }
        index = intent.getIntExtra("index", -1);
        isBanner = intent.getBooleanExtra("isBanner", false);
        if (mNews != null) {
            // Only media type "100" gets the live title. An empty type or any other value gets the
            // video title.
            if (TextUtils.isEmpty(mNews.getMediaType()) || !mNews.getMediaType().equals("100")) {
                mTvTitle.setText("视频");
            } else {
                mTvTitle.setText("直播");
            }
            // Only the exact strings "true" and "false" set the collect level. Any other value
            // leaves the menu in the state MenuControler set up.
            if ("true".equals(mNews.getCollected())) {
                mMenuControler.setCollectLevel(1, false);
            } else if ("false".equals(mNews.getCollected())) {
                mMenuControler.setCollectLevel(0, false);
            }

            if ("true".equals(mNews.getGoodNews())) {
                mMenuControler.setLikeLevel(1, false);
            } else {
                mMenuControler.setLikeLevel(0, false);
            }
            mMenuControler.setSpreadVisible(false);
            // An empty goodNews value hides the like button completely. The like level set just
            // above still records 0 in that case.
            if (TextUtils.isEmpty(mNews.getGoodNews())) {
                mMenuControler.setLikeVisible(false);
            } else {
                mMenuControler.setLikeVisible(true);
            }
            getNewsExtInfo();
            // On any connection other than WiFi, a message about mobile data is shown before
            // loading starts.
            if (!new NetworkState(this).getConnectedType().equals(NetworkState.NetWorkType.WIFI)) {
                showMessage(getString(R.string.network_mobile));
            }
            // setMediaPlaybackRequiresUserGesture exists from API 17, hence the check for SDK
            // above 16. Turning it off lets media play without a real user gesture.
            if (Build.VERSION.SDK_INT > 16) {
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // Without a detail URL nothing is loaded and the same empty-news tip is shown as when
            // no news was passed at all.
            if (mNews.getDetailUrl() != null && !"".equals(mNews.getDetailUrl())) {
                mWebView.loadUrl(mNews.getDetailUrl());
            } else {
                MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
            }
        } else {
            MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
        }
    }

    private void initView() {
        mIbBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        mRoot = (ViewGroup) findViewById(R.id.root);
        mContent = (ViewGroup) findViewById(R.id.content);
        mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mWebView = (TianjiWebView) findViewById(R.id.news_detail_webview);
        mProgress = (ProgressBar) findViewById(R.id.news_detail_progressbar);
        mMenuControler = new MenuControler(this, mContent, MenuControler.Mode.VIDEO_MODE);
        mMenuControler.showMenu(false);
        mMenuControler.setMenuClickListener(this);
        mIbBack.setOnClickListener(this);
        mWebView.setWebViewChromeCallback(this);
        mWebView.setWebViewClientCallback(this);
        mWebView.setmScrollInterface(this);
        mWebView.setNetworkAvailable(true);
        // Returning false leaves every touch for the WebView's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void goBack() {
        onBackPressed();
    }

    float webViewContentHeight;
    float webViewCurrentHeight;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The content height is given in CSS pixels, so it is multiplied by the scale to compare
        // it with the view's pixel height and scroll offset.
        webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();// webview的高度
        webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();// 当前webview的高度
        // The menu gets every event only while the page is scrolled more than 5 px and is not
        // within 5 px of the bottom. Example: content 2000, view 800, scrollY 600 gives a gap of
        // 600, so the event is forwarded. At scrollY 1200 the gap is 0, so only ACTION_DOWN
        // reaches the menu. The event always goes on to super afterwards.
        if (Math.abs(webViewContentHeight - webViewCurrentHeight) > 5
                && mWebView.getScrollY() > 5) {
            mMenuControler.handleTouchEvent(ev);
        } else if (Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10) {
            mMenuControler.handleTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMenuControler.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSChanged(int l, int t, int oldl, int oldt) {
        webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
        webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
        // Nothing happens on a page that fits on screen. Otherwise the menu is shown again when
        // the view reaches within 3 px of the bottom or within 5 px of the top.
        if (Math.abs(webViewContentHeight - mWebView.getHeight()) <= 10) {

        } else if (webViewContentHeight - webViewCurrentHeight <= 3) {
            mMenuControler.showMenu();
        } else if (mWebView.getScrollY() <= 5) {
            mMenuControler.showMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // Each visible session begins here. onPause adds its length, so time spent in the
        // background is not counted.
        mOpenTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
        mLevelTime = System.currentTimeMillis();
        // Example: resumed at 10000 and paused at 12500, so 2500 ms is added to mTotalTime.
        mTotalTime += (mLevelTime - mOpenTime);
    }

    /**
     * Uses reflection to walk the WebView internals mWebViewCore, then mBrowserFrame, then the
     * static sConfigCallback, and sets that callback's mWindowManager. If any of these fields does
     * not exist, the exception is swallowed and nothing changes.
     */
    public void setConfigCallback(WindowManager wm) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            // The static field is read with a null receiver. When no callback has been created
            // yet, there is nothing to update.
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, wm);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Integer division drops partial seconds. For example, 92500 ms is stored as "92".
        ACache.get(this).put(KEY_TOATL_TIME,mTotalTime/1000+"");
        DialogUtil.dismissDialog();
        setConfigCallback(null);
        if (mHandler != null) {
            // Removes pending dismiss messages so none arrive after the activity has gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }
        // The WebView is detached from its parent before clearView destroys it. The field is
        // nulled only afterwards, because clearView reads it.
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
        // While a full-screen video is showing, back only leaves full screen and the activity
        // stays open.
        if (mFullView != null) {
            onHideCustomView();
        } else {
            Intent intent = getIntent();
            // The checks form an else-if chain, so at most one extra is added. A collection change
            // wins over a like change, and isSkim is sent only when neither changed.
            if (isCollectionChange) {
                intent.putExtra("value", mNews.getCollected());
            } else if (isLikeChange) {
                intent.putExtra("like_value", mNews.getGoodNews());
            } else {
                // 该标志用于表示用户是否浏览过该条新闻，避免用户点开新闻后未曾浏览就直接返回，却在新闻列表里面把新闻标记为已读
                intent.putExtra("isSkim", true);
            }
            // The launching intent, with the extra added, is sent back as the result with
            // RESULT_OK.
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
        startActivity(intent);
    }

    /**
     * Opens the detail screen with the same item and source. mFromMark doubles as the request
     * code, and onActivityResult compares against it.
     */
    private void goDetail() {
        Intent intent = new Intent(this, NewsDetailActivity.class);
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
        if (mCollectionModel != null) {
            // The state and menu change before the request is made. onError puts both back to not
            // collected.
            mNews.setCollected("true");
            mMenuControler.setCollectLevel(1);
            DialogUtil.showProgressDialog(this);
            mCollectionModel.collectNews(this, videoNewsToNews(mNews), new ICollectionBiz.CollectionCallback() {
                @Override
                public void onSuccess(List<CollectionsResult.NewsCollection> result, String data,
                                      int actionId) {
                    DialogUtil.dismissDialog();
                    DialogUtil.showTipDialog(
                            VideoNewsSourceActivity.this,
                            "收藏成功");
                    if (mHandler != null) {
                        mHandler.removeMessages(1);
                        // Any earlier pending dismiss is removed first, so the tip closes 800 ms
                        // after the latest success.
                        mHandler.sendEmptyMessageDelayed(1, 800);
                    }
                    isCollectionChange = isCollectionChange ? false : true;
                }

                @Override
                public void onError(String msg, String status, int actionId) {
                    if (mMenuControler != null) {
                        mMenuControler.setCollectLevel(0, false);
                    }
                    DialogUtil.dismissDialog();
                    MessageUtils.showSimpleMessage(
                            VideoNewsSourceActivity.this, msg);
                    mNews.setCollected("false");
                }
            });

        }
    }

    /**
     * Copies the fields that the collection and share code need into a plain News. Only the first
     * image's small URL is kept, or "" when there are no images, and the report count becomes a
     * string.
     */
    private News videoNewsToNews(MediaNewsResult.MediaNews mediaNews) {
        News news = new News();
        news.setId(mediaNews.getId());
        news.setCollected(mediaNews.getCollected());
        news.setSourceURL(mediaNews.getSourceURL());
        news.setDownload(mediaNews.getDownload());
        news.setSource(mediaNews.getSource());
        news.setDetailUrl(mediaNews.getDetailUrl());
        news.setShareUrl(mediaNews.getShareUrl());
        news.setImageUrls(mediaNews.getImage() != null && mediaNews.getImage().size() > 0 ? mediaNews.getImage().get(0).getSimage() : "");
        news.setReportCount(mediaNews.getReportCount() + "");
        news.setGoodNews(mediaNews.getGoodNews());
        news.setTitle(mediaNews.getTitle());
        // The media type is read from mNews and falls back to "7" when empty, the same default
        // that getNewsExtInfo uses.
        news.setMediaType(TextUtils.isEmpty(mNews.getMediaType()) ? "7" : mNews.getMediaType());
        return news;
    }

    private void delCollection() {
        if (mCollectionModel != null) {
            // Mirrors collectNews in the opposite direction. The item is marked uncollected at
            // once and restored to collected on error.
            mNews.setCollected("false");
            DialogUtil.showProgressDialog(this);
            mMenuControler.setCollectLevel(0);
            mCollectionModel.deleteCollection(this,
                    videoNewsToNews(mNews),
                    new ICollectionBiz.CollectionCallback() {

                        @Override
                        public void onError(String msg, String status,
                                            int actionId) {
                            DialogUtil.dismissDialog();
                            if (mMenuControler != null) {
                                mMenuControler.setCollectLevel(
                                        1, false);
                            }
                            mNews.setCollected("true");
                        }

                        @Override
                        public void onSuccess(List<CollectionsResult.NewsCollection> result,
                                              String data, int actionId) {
                            DialogUtil.dismissDialog();
                            DialogUtil.showTipDialog(
                                    VideoNewsSourceActivity.this,
                                    "取消收藏"
                            );
                            if (mHandler != null) {
                                mHandler.removeMessages(1);
                                mHandler.sendEmptyMessageDelayed(1, 800);
                            }
                            isCollectionChange = isCollectionChange ? false
                                    : true;
                        }
                    });
        }
    }

    /**
     * 喜欢
     */
    private void like(final String opType) {
        // Without a news id no request can be made, so neither the UI nor the count changes.
        if (mNews == null || TextUtils.isEmpty(mNews.getId())) {
            return;
        }
        String from = getFrom();
        // "1" means like and any other value means unlike. The like level and the up count move by
        // one at once. Example: ups 10 becomes 11 on like and returns to 10 if the request fails.
        if ("1".equals(opType)) {
            mNews.setGoodNews("true");
            mMenuControler.setLikeLevel(1);
            if (mNewsExtInfo != null) {
                mNewsExtInfo.setUps(mNewsExtInfo.getUps() + 1);
                mMenuControler.setLikeCount(mNewsExtInfo.getUps());
            }
        } else {
            mNews.setGoodNews("false");
            mMenuControler.setLikeLevel(0);
            if (mNewsExtInfo != null) {
                mNewsExtInfo.setUps(mNewsExtInfo.getUps() - 1);
                mMenuControler.setLikeCount(mNewsExtInfo.getUps());
            }
        }
        DialogUtil.showProgressDialog(this);
        // The request is registered in mRequestCache so onDestroy can clear it. Each callback
        // removes it using its actionId.
        LoadControler loadControler = mNewsModel.setLike(this, mNews.getId(), opType, mChannel, from,
                new BaseModel.BaseCallback() {
                    @Override
                    public void onError(String msg, String status, int actionId) {
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest(actionId + "");
                        }
                        DialogUtil.dismissDialog();
                        MessageUtils.showSimpleMessage(VideoNewsSourceActivity.this,
                                msg);
                        // Reverses exactly the optimistic change made above for the same opType,
                        // including the ±1 on the up count.
                        if ("1".equals(opType)) {
                            mNews.setGoodNews("false");
                            mMenuControler.setLikeLevel(0, false);
                            if (mNewsExtInfo != null) {
                                mNewsExtInfo.setUps(mNewsExtInfo.getUps() - 1);
                                mMenuControler.setLikeCount(mNewsExtInfo.getUps());
                            }
                        } else {
                            mNews.setGoodNews("true");
                            mMenuControler.setLikeLevel(1, false);
                            if (mNewsExtInfo != null) {
                                mNewsExtInfo.setUps(mNewsExtInfo.getUps() + 1);
                                mMenuControler.setLikeCount(mNewsExtInfo.getUps());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult result, String data,
                                          int actionId) {
                        // Flipped on each successful like or unlike, so onBackPressed reports a
                        // like change only after an odd number of them.
                        isLikeChange = !isLikeChange;
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest(actionId + "");
                        }
                        DialogUtil.dismissDialog();
                        if ("1".equals(opType)) {
                            DialogUtil.showTipDialog(VideoNewsSourceActivity.this,
                                    "点赞成功");
                        } else {
                            DialogUtil.showTipDialog(VideoNewsSourceActivity.this,
                                    "取消点赞");
                        }
                        if (mHandler != null) {
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessageDelayed(1, 800);
                        }
                    }
                });
        if (mRequestCache != null) {
            mRequestCache.pushRquest("26", loadControler);
        }
    }

    @NonNull
    private String getFrom() {
        String from = "";
        // Maps the source to the "from" value sent with requests. FROM_NEWS sends the genre extra;
        // FROM_MEDIA, FROM_COLLECTION_DETAIL and unknown marks send "".
        if (mFromMark == FROM_NEWS) {
            from = mGenre;
        } else if (mFromMark == FROM_STOCK) {
            from = "gupiao";
        } else if (mFromMark == FROM_THEME) {
            from = "topic";
        } else if (mFromMark == FROM_NEWS_CIRCLE) {
            from = "hotNews";
        } else if (mFromMark == FROM_FOCUS) {
            from = "hotNews";
        } else if (mFromMark == FROM_UMENG) {
            from = "pushNews";
        }
        return from;
    }

    private void getNewsExtInfo() {
        if (mNews == null || TextUtils.isEmpty(mNews.getId())) {
            return;
        }
        // Empty theme and type values are sent as "", and an empty media type as "7". A failure
        // only removes the request, so the like count is simply not shown.
        LoadControler loadControler = mNewsModel.getNewsExtInfo(this, mNews.getId(), mTheme == null ? "" : mTheme.getId(),
                mChannel, getFrom(), TextUtils.isEmpty(mNews.getType()) ? "" : mNews.getType(), TextUtils.isEmpty(mNews.getMediaType()) ? "7" : mNews.getMediaType(),
                new BaseModel.BaseCallback() {
                    @Override
                    public void onSuccess(BaseResult result, String data,
                                          int actionId) {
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

    private void handleGetNewsExtInfoSuccess(NewsExtInfoResult result) {
        // An empty result leaves mNewsExtInfo null, and later like toggles then skip the count
        // update.
        mNewsExtInfo = result.getResult();
        if (mNewsExtInfo != null) {
            mMenuControler.setLikeCount(mNewsExtInfo.getUps());
        }
    }

    /**
     * 分享
     */
    private void share() {
        int themeResId;
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            themeResId = R.style.NightDialogTheme;
        } else {
            themeResId = R.style.DayDialogTheme;
        }
        News news = videoNewsToNews(mNews);
        // The last ShareDialog argument depends on the source group: 2 for news, theme and stock;
        // 6 for circle, focus and collection detail; 5 for FROM_UMENG. FROM_MEDIA and unknown
        // sources show no dialog.
        if ((mFromMark == FROM_NEWS || mFromMark == FROM_THEME || mFromMark == FROM_STOCK)
                && news != null) {
            new ShareDialog(this, news, R.string.share_news, themeResId,
                    2).show();
        } else if ((mFromMark == FROM_NEWS_CIRCLE || mFromMark == FROM_FOCUS || mFromMark == FROM_COLLECTION_DETAIL)
                && news != null) {
            new ShareDialog(this, news, R.string.share_news, themeResId,
                    6).show();
        } else if (mFromMark == FROM_UMENG) {
            if (news != null) {
                new ShareDialog(this, news, R.string.share_news, themeResId,
                        5).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from goDetail, which used mFromMark as the request code, are handled. Only
        // the collected state is synced back from them.
        if (requestCode == mFromMark) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("value");
                if (!TextUtils.isEmpty(value)) {
                    // The detail screen already changed the collection, so the flag is flipped to
                    // keep onBackPressed's report consistent with the collectNews and
                    // delCollection paths.
                    isCollectionChange = !isCollectionChange;
                    mNews.setCollected(value);
                    if ("true".equals(mNews.getCollected())) {
                        mMenuControler.setCollectLevel(1, false);
                    } else if ("false".equals(mNews.getCollected())) {
                        mMenuControler.setCollectLevel(0, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // Returning false lets the WebView load the new URL itself. The progress bar is shown only
        // so the load is visible.
        return false;
    }

    @Override
    public void onProgressChange(int progress) {
        if (mProgress != null) {
            // Progress is drawn only below 100. Reaching 100 hides the bar instead of filling it.
            if (progress != 100) {
                mProgress.setProgress(progress);
            } else {
                mProgress.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPageFinished(String url) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        // When the finished URL contains either of these two fragments, a synthetic tap is sent to
        // the centre of the screen, the same as handler message 7.
        if (url.contains("http://testvideos.media.example/v?") || url.contains("http://videos.media.example/v?")) {

            mWebView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ScreenUtils.getScreenWidth(VideoNewsSourceActivity.this) / 2, ScreenUtils.getScreenHeight(VideoNewsSourceActivity.this) / 2, 0));
            mWebView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ScreenUtils.getScreenWidth(VideoNewsSourceActivity.this) / 2, ScreenUtils.getScreenHeight(VideoNewsSourceActivity.this) / 2, 0));
        }
    }

    @Override
    public void onPageStart(String url) {

    }

    @Override
    public void onReceivedError(int errorCode, String description,
                                String failingUrl) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveTitle(String title) {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one full-screen view is kept at a time. A second request is refused at once by
        // reporting its view as hidden.
        if (mFullView != null) {
            callback.onCustomViewHidden();
        } else if (view instanceof FrameLayout) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Swaps mContent out of mRoot for the video view at full size. onHideCustomView
            // reverses this, which is why mContent is kept in a field.
            mRoot.removeView(mContent);
            view.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            mRoot.addView(view);
            mFullView = view;
            vCallback = callback;
        }
    }


    @Override
    public void onHideCustomView() {
        if (mFullView != null) {
            // Returns to portrait and the normal window, puts mContent back in place of the video
            // view, and tells the WebView the view is gone.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mRoot.removeView(mFullView);
            mRoot.addView(mContent);
            if (vCallback != null) {
                vCallback.onCustomViewHidden();
            }
            mFullView = null;
            vCallback = null;
        }
    }

    /**
     * True in portrait and false in landscape. Updated only in onConfigurationChanged;
     * orientations that are neither leave it unchanged.
     */
    private Boolean islandport = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("webview", "   现在是横屏1");
            islandport = false;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("webview", "   现在是竖屏1");
            islandport = true;

        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
    }

    @Override
    public void onMenuClick(MenuControler.Type type) {
        switch (type) {
            case LIKE:
                // A news item that is already liked only gets a tip here. like is therefore called
                // from the menu only with "1".
                if ("true".equals(mNews.getGoodNews())) {
                    DialogUtil.showTipDialog(this, getString(R.string.is_like));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 800);
                } else {
                    like("1");
                }
                break;
            case SPREAD:
                goSpread();
                break;
            case COLLECT:
                // The collect button toggles: a collected item is uncollected, and anything else,
                // including an empty value, is collected.
                if ("true".equals(mNews.getCollected())) {
                    delCollection();
                } else {
                    collectNews();
                }
                break;
            case SHARE:
                share();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFontSettingItemClick(int type) {
        // Saves the chosen font type as a string and then posts a font-change event through
        // EventBusUtils.
        IFontSettingBiz fontSettingModel = TianjiModelFactory
                .getFontSettingModelProxy(this);
        fontSettingModel
                .saveSetting(this, String.valueOf(type));
        EventBusUtils.postFontChanged();
    }

    @Override
    public void onWholeSettingChange(boolean isOpen) {
        // The switch state is saved as the string "true" or "false".
        mPushSettingModel.saveDetailSetting(this, Boolean.valueOf(isOpen)
                .toString());
    }

}
