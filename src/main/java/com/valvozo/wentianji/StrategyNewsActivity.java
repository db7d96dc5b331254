/*
 * Shows the news feed for one strategy that arrives through the "strategy" intent extra. It keeps
 * two separately paged lists: image-text news (mediaType "101") and video news (mediaType "7").
 * The adapter shows whichever list mCurrentIsImageText selects, and a floating control switches
 * between them. Network callbacks, the refresh/load-more list and the follow buttons all report to
 * mHandler by message code. That handler stops list animations, swaps adapter data, dismisses
 * dialogs or notifies other screens. Startup runs in order: initView, then initData (cached news,
 * the image-text request, and the video request one second later). onDestroy saves up to ten items
 * of the shown list as the next cache.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.LvItemStrategyNewAdapter;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsListResult;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.MorePopupWindow;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.StikkyHeaderView2;
import com.valvozo.wentianji.view.swipemenulistview.StikkySwipeMenuListView;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 
 * @description  策略下新闻列表
 * 
 * @project name 问天季
 * 
 * @module name  新闻
 * 
 * @class name    StrategyNewsActivity.java
 * 
 */
public class StrategyNewsActivity extends BaseActivity implements
		View.OnClickListener, SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener,
		AbsListView.OnScrollListener , MorePopupWindow.OnMoreItemClickListener ,StikkySwipeMenuListView.StikkyOnScrollListener{
	
	/**
	 * Log tag used by dealData and share; onCreate separately sets mTag from the class name.
	 */
	private String TAG = "StrategyNewsActivity";
	
	/** lisitview */
	private StikkySwipeMenuListView mListView;
	
	/** 空视图提示 */
	private TextView mTvEmpty;
	
	/** 空视图图标 */
	private ImageView mIvEmpty;
	
	/** 适配器 */
	private LvItemStrategyNewAdapter mAdapter;
	
	// 处理列表刷新及界面更新消息
    public Handler mHandler = new Handler() {
        // Message codes: 0 ends any running refresh or load-more and resets the footer; 1 pushes
        // the current list into the adapter and then triggers 0; 2 shows the footer's no-data
        // hint; 3 dismisses the progress dialog; 4 notifies the stock or theme strategy screens; 5
        // restores a saved list position; 6 starts the first video request.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each stop call is guarded by its enable and in-progress flags, so a 0 sent while
            // nothing is loading only resets the footer hint and re-checks for emptiness.
            case 0:
                if (mListView != null) {
                    if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                        mListView.stopRefresh();
                        mListView.setRefreshTime(new Date());
                    }
                    
                    if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                        mListView.stopLoadMore();
                    }
                    
                    mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_normal);
                    
                    // The empty view is only switched to level 1 (the no-related-news tip) after a
                    // load finishes with an empty adapter, never before data arrives.
                    if (mAdapter.getDataList().size() == 0) {
                        setEmptyLevel(1);
                    }
                }
                
                break;
            // The list is picked by mCurrentIsImageText at the moment the message is handled, not
            // when it was sent. So a toggle that flips the flag after sending 1 still gets the new
            // list.
            case 1:
                if (mAdapter != null && mNews != null) {
                    if (mCurrentIsImageText) {
                        mAdapter.setDataList(mNews);
                    }else {
                        mAdapter.setDataList(mVideoNews);
                    }
                }
                // Pending 0 messages are dropped first so the refresh/footer reset runs once,
                // after the new data is in the adapter.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
                break;
            // Sent by dealData when load-more returns nothing new for the visible list; the footer
            // then keeps the no-data hint until the next 0 resets it.
            case 2:
                mListView.stopLoadMore();
                mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                break;
            case 3:
                DialogUtil.dismissDialog();
                break;
            // The genre string decides which event is posted; genres other than "gupiao" and
            // "zhuti" post nothing.
            case 4:
                if (mStrategy != null){
                    if (mStrategy.getGenre().equals("gupiao")){
                        EventBusUtils.postUpdateStockStrategy();
                    }else if (mStrategy.getGenre().equals("zhuti")){
                        EventBusUtils.postUpdateThemeStrategy();
                    }
                }
                break;
            // Used after a toggle from the top to a deeper saved position, 500 ms after the header
            // starts collapsing.
            case 5:
                mListView.setSelection(mCurrentPosition);
                break;
            // Fired once from initData one second after start, so the video request usually
            // follows the image-text request instead of racing it.
            case 6:
                loadVideoNewsData(false);
                break;
            default:
                break;
            }
        };
    };
    
    /** 返回 */
    private ViewGroup mRlBack;
    
    /** 分享 */
    private ViewGroup mIvTopShare;
    
    /**
     * Floating toggle between the image-text and video lists; image level 1 is used while
     * image-text is shown and 0 while video is shown.
     */
    private ImageView mIvImageTextVideo;
    
    /** 指数 */
    private ViewGroup mIvTopIndex;
    
    /** 标题 */
    private TextView mTvTitle;
    
    /** 返回 */
    private ImageView mIvBack1, mIvBack2;
    
    /** 更多 */
    private ImageView mIvTopMore;
    
    /** 可折叠头部 */
    private StikkyHeaderView2 mSvTitle;
    
    /** 顶部关注  */
    private ImageButton  mIbTopFollow;
    
    /** 底部按钮 */
    private ImageButton  mIbBottomFollow;
    
    /** 返回顶部 */
    private ImageView mIvToTop;
    
    /** 图文视频切换、返回图文 */
    private ViewGroup mLlFloatControl;
    
    /**
     * Page numbers of the two lists, each starting at 1. onLoadMore increments the current list's
     * page before requesting, and an error or an empty page decrements it again, but never below
     * 1.
     */
    private int mImageTextPageNum = 1;
    private int mVideoPageNum = 1;
    
    /** 策略模块 */
    private IStrategyBiz mStrategyModel;
    
    /** 关注状态是否改变 */
    private boolean isFollowChanged = false;
    
    /** 关注的策略 */
    private Strategy mStrategy;
    
    /** 新闻模块 */
    private INewsBiz mNewsModel;
    
    /**
     * Image-text news; the adapter shares this list instance from initData onward, and onDestroy
     * nulls it.
     */
    private List<News> mNews;
    
    /**
     * Video news; shown only when mCurrentIsImageText is false.
     */
    private List<News> mVideoNews;
    
    /**
     * Request code for the login screen opened when following fails with code "1"; its result
     * posts a login-success event.
     */
    private static final int REQUEST_LOGIN = 1001;
    /**
     * Selects which list the adapter, load-more, refresh, removeItem and onActivityResult act on.
     * It flips on each toggle click, and it is set to false when the first image-text page is
     * empty.
     */
    private boolean mCurrentIsImageText = true;
    
    /**
     * True until the first image-text response is handled. The first video response checks it to
     * tell whether image-text data exists yet.
     */
    private boolean isFirst = true;
    
    /**
     * Value of the "from" extra, -1 if absent. It is passed to the adapter and compared with the
     * request code in onActivityResult.
     */
    private int mFromMark;
   
   /** 请求缓存 */
   private LoadControlerCache mLoadCache;
   
   /** 页面位置记录 */
   private int mCurrentPosition = 0;
   /**
    * Saved list positions for the two lists, swapped on each toggle. The -1 start marks that the
    * other list has never been shown.
    */
   private int mOldPosition = -1;
   
   /** 列表高度 */
   private int mListViewHeight;
   
   /** 是否回到顶部 */
   private boolean isToTop = false;
   
   /**
    * Spacer shown between the to-top and toggle buttons only when both buttons are visible.
    */
   private View mViewMargin;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		// The layout is set before initView looks up views, and initView runs before initData
		// because initData writes into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_news2);
		
		// Page tag and code consumed by BaseActivity; the code is passed through as given.
		mTag = this.getClass().getSimpleName();
		mPageCode = "00005";
		
		mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
		mStrategyModel = TianjiModelFactory.getStrategyModelProxy(this);
		
		isFirst = true;
		// Registration enables the two @Subscriber methods; onDestroy unregisters inside a try so
		// a failed unregister cannot stop the cleanup that follows.
		EventBus.getDefault().register(this);
		initView();
		initData();
		
	}
	
	/**
	 * 
	 * @description 初始化数据
	 * 
	 */
	private void initData(){
	    
        mLoadCache = new LoadControlerCache();
        
        mNews = new ArrayList<News>();
        mVideoNews = new ArrayList<News>();
        
        // The strategy extra is required: every later step reads it without a null check. The page
        // is always opened as followed, so the follow buttons start in their level 1 state.
        mStrategy = getIntent().getParcelableExtra("strategy");
        mStrategy.setIsFollowed(true);
        mFromMark = getIntent().getIntExtra("from", -1);
        // The adapter is built on mNews itself, so loadLocalData's addAll fills the same list the
        // adapter holds.
        mAdapter = new LvItemStrategyNewAdapter(this, mNews ,mFromMark ,mStrategy.getGenre());
        mListView.setAdapter(mAdapter);
        
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
        mIbTopFollow.setImageLevel(1);
        mIbBottomFollow.setImageLevel(1);
        
        // For stock strategies the title prefers the show name and falls back to the stock's name.
        // The header title adds the strategy name after two tabs. If both names are missing, the
        // title stays unset.
        if (mStrategy.isStock()) {
            if (!TextUtils.isEmpty(mStrategy.getShowName())) {
                mTvTitle.setText(mStrategy.getShowName());
                mSvTitle.setmTitle(mStrategy.getShowName() + "\t\t" +mStrategy.getStrategyName());
            }else if(mStrategy.getStock() != null){
                mTvTitle.setText(mStrategy.getStock().getStockName());
                mSvTitle.setmTitle(mStrategy.getStock().getStockName() + "\t\t" +mStrategy.getStrategyName());
            }
            
        }else {
            mTvTitle.setText(mStrategy.getStrategyName());
            mSvTitle.setmTitle(mStrategy.getStrategyName());
        }
        mSvTitle.setmSummary("");
        
        mIbBottomFollow.setVisibility(View.VISIBLE);
        mIbTopFollow.setVisibility(View.GONE);
        
        // Cached news is shown first so the page has content while the network request runs; a
        // successful first response replaces it.
        loadLocalData();
        
        loadImageTextNewsData(false);
        
        // The video list is requested through the handler after 1000 ms instead of directly;
        // onDestroy's removeCallbacksAndMessages cancels it if the page closes first.
        mHandler.sendEmptyMessageDelayed(6, 1000);
        
	}
	
	/**
	 * 
	 * @description 初始化ui
	 * 
	 */
	private void initView(){
		
	    // The progress dialog gets a 5-second safety dismissal (message 3) in case no callback
	    // dismisses it first.
	    DialogUtil.showProgressDialog(this, "加载中...") ;
	    if (mHandler != null) {
	        mHandler.sendEmptyMessageDelayed(3, 5 * 1000);
	    }
	    
	    /** 更多  */
	    mIvTopMore = (ImageView)findViewById(R.id.iv_top_more);
	    
	    /** 分享 */
	    mIvTopShare = (ViewGroup)findViewById(R.id.rl_top_share);
	    mIvTopShare.setVisibility(View.VISIBLE);
	    
	    /** 指数 */
	    mIvTopIndex = (ViewGroup)findViewById(R.id.rl_top_index);
	    mIvTopIndex.setVisibility(View.VISIBLE);
	    
	    mIvTopShare.setOnClickListener(this);
	    mIvTopIndex.setOnClickListener(this);
	    
	    mTvTitle = (TextView)findViewById(R.id.tv_top_title);
	    mRlBack = (ViewGroup)findViewById(R.id.rl_top_bar_back);
	    mIvBack1 = (ImageView)findViewById(R.id.iv_top_bar_back1);
	    mIvBack2 = (ImageView)findViewById(R.id.iv_top_bar_back2);
	    mRlBack.setOnClickListener(this);
	    
	    mIvBack1.setAlpha(1.0f);
        mIvBack2.setAlpha(0.0f);
        
        mViewMargin = (View)findViewById(R.id.view_margin_20);
	    
	    /** 返回顶部 */
	    mIvToTop = (ImageView)findViewById(R.id.iv_to_top);
	    
	    mLlFloatControl = (ViewGroup)findViewById(R.id.ll_float_control);
	    mIvImageTextVideo = (ImageView)findViewById(R.id.iv_image_text_video);
	    
	    mIvImageTextVideo.setOnClickListener(this);
	    
	    mLlFloatControl.setOnClickListener(this);
	    // The float control starts hidden; the first responses decide whether it appears,
	    // depending on which lists have items.
	    mLlFloatControl.setVisibility(View.GONE);
	    
	    mIvToTop.setOnClickListener(this);
	    
	    /** 可折叠头部 */
	    mSvTitle = (StikkyHeaderView2) findViewById(R.id.sv_slid);
	    
        mIbTopFollow = (ImageButton) findViewById(R.id.ib_top_follow);
        mIbBottomFollow = (ImageButton) findViewById(R.id.ib_bottom_follow);
        
		mListView = (StikkySwipeMenuListView) findViewById(R.id.lv_theme_news_list);
		
		/** 无新闻视图 */
	    View view =	findViewById(R.id.ll_no_theme_news);
	    mIvEmpty = (ImageView)findViewById(R.id.iv_empty);
	    mIvEmpty.setVisibility(View.GONE);
	    mTvEmpty = (TextView)findViewById(R.id.tv_empty);
	    mTvEmpty.setVisibility(View.GONE);
	    mIvEmpty.setOnClickListener(this);
		
		mListView.setXListViewListener(this);
		
		mListView.setShowtoTopFloatButtonListener(this);
		
		mListView.setEmptyView(view);
		
		// 显示下拉刷新
		mListView.setPullRefreshEnable(true);
		// 设置可以上拉加载
		mListView.setPullLoadEnable(true);
		
		// The collapsing header's full height is half the screen width, e.g. 540 px on a 1080 px
		// wide screen. It shrinks to 44 dp while the list scrolls, and it starts fully expanded.
		int widthPixels = ScreenUtils.getScreenWidth(StrategyNewsActivity.this);
		int startHeight = widthPixels / 2;
		
		mListView.setStikkyHeader(mSvTitle);
		mListView.setStikkyMaxHeight(startHeight);
		mListView.setStikkyMinHeight(ScreenUtils.dp2px(this, 44));
        mListView.setmStikkyOnScrollListener(this);
		
		// The top-bar title stays invisible; the title is shown in the header instead.
		mTvTitle.setVisibility(View.INVISIBLE);
		
		mSvTitle.setmStartHeight(startHeight);
		mSvTitle.setCurrentHeight(startHeight);
		
		mIbTopFollow.setOnClickListener(this);
		mIbBottomFollow.setOnClickListener(this);
		// Records the list's laid-out height once, then removes itself. The removal method is
		// chosen by API level because the newer method does not exist on older releases.
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                mListViewHeight = mListView.getHeight();
                if (Build.VERSION.SDK_INT > 16) {
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                
            }
        });
		
		// This listener replaces the activity itself as the scroll listener, which is why the
		// activity's own onScroll methods are empty.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The header is re-expanded only after a to-top request (isToTop) and only once
                // the first row's top is exactly 0. isToTop is then cleared so normal scrolling
                // does not expand it again.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = mListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Log.d("ListView", "<----滚动到顶部----->");   
                        if (isToTop) {
                            mListView.scrollStikkyToMaxHeight();
                            isToTop = false;
                        }
                    }
                }else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = mListView.getChildAt(mListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mListViewHeight)   {
                        }
                    
                    }
            }
        });
	}
	
    /**
     * 
     * @description 加载本地缓存的新闻
     */
    private void loadLocalData(){
    
        // Reads the cache that onDestroy writes for this strategy id; a null, absent or empty news
        // list leaves the page unchanged.
        NewsListResult listResult = mNewsModel.getLocalStrategyNewsList(this,mStrategy.getStrategyId());
        if (listResult != null && listResult.getNews() != null && listResult.getNews().size() != 0){
            if (mNews != null && mAdapter != null) {
                mNews.addAll(listResult.getNews());
                mAdapter.setDataList(mNews);
                mHandler.sendEmptyMessage(0);
            }
        }
        
    }
	
	
	/**
	 * 
	 * @description 网络请求数据
	 * @param isLoadMore
	 *            是否是上拉加载
	 */
	private void loadImageTextNewsData(final boolean isLoadMore) {
	    
	    // Both request builders send the same keys and differ only in mediaType and page counter.
	    // The genre is derived from isStock rather than read from the strategy's genre field.
	    Map<String, String> params = new HashMap<String, String>();
        params.put("strategyId", mStrategy.getStrategyId());
        params.put("keyword", mStrategy.getStrategyName());
        params.put("mediaType", "101");
        params.put("pageNum", (mImageTextPageNum) + "");
        
        if (mStrategy.isStock()) {
            params.put("genre", "gupiao");
        }else {
            params.put("genre", "zhuti");
        }
        
        params.put("version", AppUtils.getVersionName(this) + "");
        
        // isFirst is passed at call time; the callback checks the field again when it runs, so its
        // value then decides first-load handling.
        LoadControler controler = mNewsModel.getNewsList(this, params, mStrategy, isFirst,new INewsBiz.NewsCallback() {

            @Override
            public void onSuccess(NewsListResult result, String data ,int actionId ,boolean first) {
                
                if (mViewMargin != null && mLlFloatControl != null && mIvImageTextVideo != null && mIvToTop != null && mListView != null && mVideoNews != null && mHandler != null && mNews != null && mAdapter != null && result.getNews() != null) {
                    // On the first response a non-empty page replaces the cached items. The toggle
                    // is shown only if video news has already arrived. Otherwise the later video
                    // callback adds the toggle.
                    if (isFirst) {
                        if (result.getNews().size() > 0){
                            mNews.clear();
                            mNews.addAll(result.getNews());
                            if (mVideoNews.size() > 0) {
                                mLlFloatControl.setVisibility(View.VISIBLE);
                                mIvToTop.setVisibility(View.GONE);
                                mViewMargin.setVisibility(View.GONE);
                                mIvImageTextVideo.setVisibility(View.VISIBLE);
                                mIvImageTextVideo.setImageLevel(1);
                            }else {
                                mLlFloatControl.setVisibility(View.GONE);
                                mViewMargin.setVisibility(View.GONE);
                            }
                            mAdapter.setDataList(mNews);
                        }else {
                            // An empty first image-text page switches the screen to video mode for
                            // good. The video list is shown now if it is already loaded, and the
                            // toggle stays hidden.
                            mCurrentIsImageText = false;
                            if (mVideoNews.size() > 0) {
                                mAdapter.setDataList(mVideoNews);
                            }
                            mLlFloatControl.setVisibility(View.GONE);
                            mViewMargin.setVisibility(View.GONE);
                            mIvImageTextVideo.setVisibility(View.GONE);
                        }
                        
                        // Cleared before message 0 so later image-text responses go through
                        // dealData as refresh or load-more results.
                        isFirst = false;
                        mHandler.sendEmptyMessage(0);
                    }else {
                        dealData(isLoadMore, result ,true);
                    }
                    
                    if (mLoadCache != null) {
                        // Key "3" marks the pending image-text request in mLoadCache; it is
                        // removed on both success and error so the cache holds only requests still
                        // running.
                        mLoadCache.removeRequest("3");
                    }
                    
                    DialogUtil.dismissDialog();
                }else {
                    DialogUtil.dismissDialog();
                }
            }

            @Override
            public void onError(String msg, String status ,int actionId) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
                
                DialogUtil.dismissDialog();
                if (mLoadCache != null) {
                    mLoadCache.removeRequest("3");
                }
                // Undoes onLoadMore's increment so a failed page is requested again next time,
                // e.g. a failed page 3 leaves the counter at 2.
                if( mImageTextPageNum > 1){
                    mImageTextPageNum--;
                }
            }
        });
        
        if (controler != null) {
            mLoadCache.pushRquest("3", controler);
        }
        
	}
	
	/**
     * 
     * @description 网络请求数据
     * @param isLoadMore
     *            是否是上拉加载
     */
    private void loadVideoNewsData(final boolean isLoadMore) {
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("strategyId", mStrategy.getStrategyId());
        params.put("keyword", mStrategy.getStrategyName());
        // Same parameters as the image-text request except mediaType "7" and the video page
        // counter; its cache key is "46".
        params.put("mediaType", "7");
        params.put("pageNum", (mVideoPageNum) + "");
        
        if (mStrategy.isStock()) {
            params.put("genre", "gupiao");
        }else {
            params.put("genre", "zhuti");
        }
        
        params.put("version", AppUtils.getVersionName(this) + "");
        
        LoadControler controler = mNewsModel.getNewsList(this, params, mStrategy, isFirst,new INewsBiz.NewsCallback() {
            
            @Override
            public void onSuccess(NewsListResult result, String data, int actionId, boolean first) {
                
                if (mViewMargin != null && mLlFloatControl != null && mIvImageTextVideo != null && mIvToTop != null && mListView != null && mVideoNews != null && mNews != null && mAdapter != null && result.getNews() != null){
                   // When the model reports first, the result is handled as the initial video
                   // load; other results go to dealData as refresh or load-more data.
                   if (first) {
                       // If the image-text response has not arrived yet, the videos are only
                       // stored. That response then decides whether the toggle appears.
                       if (isFirst) {
                           mVideoNews.clear();
                           mVideoNews.addAll(result.getNews());
                       }else {
                           // With image-text news present, non-empty videos enable the toggle. The
                           // spacer and to-top button appear only if the float control was already
                           // visible. With no videos, only the to-top button is kept, and only if
                           // the control was showing.
                           if (mNews.size() > 0) {
                               if (result.getNews().size() > 0) {
                                   mVideoNews.clear();
                                   mVideoNews.addAll(result.getNews());
                                   if (mLlFloatControl.getVisibility() == View.VISIBLE){
                                       mViewMargin.setVisibility(View.VISIBLE);
                                       mIvToTop.setVisibility(View.VISIBLE);
                                   }else {
                                       mViewMargin.setVisibility(View.GONE);
                                       mIvToTop.setVisibility(View.GONE);
                                   }
                                   
                                   mLlFloatControl.setVisibility(View.VISIBLE);
                                   mIvImageTextVideo.setVisibility(View.VISIBLE);
                                   mIvImageTextVideo.setImageLevel(1);
                               }else {
                                   if (mLlFloatControl.getVisibility() == View.VISIBLE) {
                                       mLlFloatControl.setVisibility(View.VISIBLE);
                                       mIvImageTextVideo.setVisibility(View.GONE);
                                       mViewMargin.setVisibility(View.GONE);
                                       mIvToTop.setVisibility(View.VISIBLE);
                                   }else {
                                       mLlFloatControl.setVisibility(View.GONE);
                                   }
                                   
                               }
                           }else {
                               // With no image-text news, the videos go straight into the adapter
                               // and the pull-refresh animation is stopped here, because no
                               // message 0 is sent on this path.
                               mVideoNews.clear();
                               mVideoNews.addAll(result.getNews());
                               mAdapter.setDataList(mVideoNews);
                               mListView.stopRefresh();
                               if (mLlFloatControl.getVisibility() == View.VISIBLE) {
                                   mLlFloatControl.setVisibility(View.VISIBLE);
                                   mIvImageTextVideo.setVisibility(View.GONE);
                                   mViewMargin.setVisibility(View.GONE);
                                   mIvToTop.setVisibility(View.VISIBLE);
                               }else {
                                   mLlFloatControl.setVisibility(View.GONE);
                               }
                           }
                           
                       }
                   }else {
                       // Later video pages and refreshes share dealData with image-text, flagged
                       // false so the video counter and list are used.
                       dealData(isLoadMore, result ,false);
                   }
                    
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest("46");
                    }
                }
            }
            
            @Override
            public void onError(String msg, String status, int actionId) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
                
                DialogUtil.dismissDialog();
                if (mLoadCache != null) {
                    mLoadCache.removeRequest("46");
                }
                if (mVideoPageNum > 1) {
                    mVideoPageNum--;
                }
            }
        });
        
        if (controler != null) {
            mLoadCache.pushRquest("46", controler);
        }
    }
    
    
    /**
     * Runs its work through runOnUiThread so the lists and handler are touched on the main thread.
     * isImageText names the list the result belongs to, and handler messages are only sent when
     * that list is the one on screen.
     */
    private void dealData(final boolean isLoadMore ,final NewsListResult result,final boolean isImageText){
        
        try {
            Runnable runnable =  new Runnable() {
                
                @Override
                public void run() {
                    
                    // An empty page undoes the counter increment, floored at 1. For load-more it
                    // shows the no-data footer (message 2), otherwise it just stops the refresh
                    // (message 0).
                    if(result.getNews().size() == 0){
                        if(isImageText){
                            if (mImageTextPageNum > 1) {
                                mImageTextPageNum--;
                            }
                        }else {
                            if(mVideoPageNum > 1){
                                mVideoPageNum--;
                            }
                        }
                        
                        if (isImageText == mCurrentIsImageText){
                            if(isLoadMore){
                                mHandler.removeMessages(2);
                                mHandler.sendEmptyMessage(2);
                            }else{
                                mHandler.removeMessages(0);
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }else{
                        
                        List<News> news = result.getNews();
                        
                        // Refresh replaces the whole list. Load-more first removes incoming items
                        // whose id is already in the list, e.g. existing [a, b] and incoming [b,
                        // c] leaves [c] to append.
                        if(!isLoadMore){
                            
                            // 下拉刷新
                            if (isImageText) {
                                mNews.clear();
                                mNews.addAll(news);
                            }else {
                                mVideoNews.clear();
                                mVideoNews.addAll(news);
                            }
                            
                        }else {
                            
                            // 上拉加载，去掉已有的新闻
                            for (int i = 0; i < ((isImageText ? mNews.size() : mVideoNews.size())); i++) {
                                boolean isRemove = false;
                                
                                for(int j = 0 ; j < news.size(); j++){
                                    
                                    // After a removal the inner index steps back one, so the
                                    // element that slid into the removed slot is still compared
                                    // against the same existing item.
                                    if(isRemove){
                                        isRemove = false;
                                        j--;
                                    }
                                    
                                    if(isImageText){
                                        if (mNews.get(i).getId().equals(news.get(j).getId())){
                                            news.remove(j);
                                            isRemove = true;
                                        }
                                    }else {
                                        if (mVideoNews.get(i).getId().equals(news.get(j).getId())){
                                            news.remove(j);
                                            isRemove = true;
                                        }
                                    }
                                   
                                }
                               
                            }// end for
                            
                            // If every incoming item was a duplicate, nothing is appended and only
                            // message 0 ends the loading state; the page counter keeps its
                            // increment.
                            if (news.size() == 0) {
                                if (isImageText == mCurrentIsImageText) {
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessage(0);
                                }
                                return;
                            }
                            
                            // 将不重复的数据放入list
                            if (isImageText) {
                                mNews.addAll(news);
                            }else {
                                mVideoNews.addAll(news);
                            }
                        }// end else
                        
                        // Message 1 refreshes the adapter and then chains to 0, so the loading
                        // indicator stops only after the new rows are set.
                        if (isImageText == mCurrentIsImageText) {
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            };
            // The try only covers building and posting the Runnable; exceptions thrown later
            // inside run are not caught here.
            runOnUiThread(runnable);
        } catch (Exception e) {
            Log.e(TAG, "adapter_error-----------");        
        }
        
    }
	
	/**
	* @description 设置空View
	* 
	* @param level 0无网络 1其他，如无相关新闻
	* 
	 */
	private void setEmptyLevel(int level) {
	    // Level selects the empty icon's drawable level. Level 0 shows the text view with empty
	    // text, and any other level shows the no-related-news tip.
	    if (mIvEmpty != null) {
	        mIvEmpty.setVisibility(View.VISIBLE);
	        mIvEmpty.setImageLevel(level);
	    }
		if (level == 0) {
			if (mTvEmpty != null) {
                mTvEmpty.setVisibility(View.VISIBLE);
                mTvEmpty.setText("");
            }
		}else {
		    if (mTvEmpty != null) {
                mTvEmpty.setVisibility(View.VISIBLE);
                mTvEmpty.setText(R.string.empty_news_tip);
            }
		}
	}
	
	/**
	 * Delivered on the main thread for the "changeDetailSetting" tag; only the
	 * "detail_setting_change" payload makes the adapter reload its detail settings and redraw.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
	public void onEvent(String str) {
	    
	    if (str.equals("detail_setting_change")){
	        if (mAdapter != null) {
	            mAdapter.initDetailSetting();
                mAdapter.notifyDataSetChanged();
            }
	    }
	    
    }
	
	/**
	 * Same pattern for font size: tag "changeFontSetting", payload "change_fontsize".
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    public void onEventFontsize(String str) {
        
        if (str.equals("change_fontsize")){
            if (mAdapter != null) {
                mAdapter.initFontSize();
                mAdapter.notifyDataSetChanged();
            }
        }
        
    }
	
	/**
	 * Only forwards to BaseActivity; refreshing here is left to the pull-to-refresh gesture.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		    
		// The cache is written from whichever list is on screen, capped at the first 10 items. If
		// that list is empty, a result with no news list set is still saved under the strategy id.
		super.onDestroy();
		
		/** 退出时，保存最近的新闻 */
        if (mStrategy != null){
            NewsListResult result = new NewsListResult();
            if (mCurrentIsImageText && mNews != null && mNews.size() > 0){
                if (mNews.size() > 10) {
                    result.setNews(mNews.subList(0, 10));

                }else {
                    result.setNews(mNews);
                }
            }else if (!mCurrentIsImageText && mVideoNews != null && mVideoNews.size() > 0){
                if (mVideoNews.size() > 10) {
                    result.setNews(mVideoNews.subList(0, 10));
                }else {
                    result.setNews(mVideoNews);
                }
            }
            mNewsModel.saveStrategyNewsList(this, mStrategy.getStrategyId(),
                    result.toString());
        }
		
		try {
		    
            // Unregistering happens before the lists are nulled, so no later settings event
            // reaches a cleared adapter.
            EventBus.getDefault().unregister(this);
            
            
        } catch (Exception e) {
            
        }

        if (mAdapter != null) {
            mAdapter.clearDataList();
        }
        // 取消网络请求
       if (mLoadCache != null) {
           // Clearing the cache before nulling it is meant to cancel pending follow and news
           // requests; callbacks that still arrive see null fields, which their null checks skip.
           mLoadCache.clear();
           mLoadCache = null;
        }
        if (mNews != null) {
            mNews.clear();
            mNews = null;
        }
        
        if (mVideoNews != null) {
            mVideoNews.clear();
            mVideoNews = null;
        }
        
        // Removes every queued message, including the delayed 3, 5 and 6, so none runs after the
        // lists are nulled.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        DialogUtil.dismissDialog();
        
        mNewsModel = null;
        
        mStrategyModel = null;
        
	}

	@Override
	public void onBackPressed() {
		// isFollowChanged flips on every successful follow or unfollow, so an even number of
		// changes returns no result. An odd number reports "isFocus" as "false" to the caller.
		if (isFollowChanged) {
			Intent intent = getIntent();
			intent.putExtra("isFocus", "false");
			setResult(RESULT_OK,intent);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "from" extra doubles as the request code for the detail screen. A non-skim result
		// updates the item at "index" in the current list with the collected and like values, then
		// refreshes the adapter.
		if (requestCode == mFromMark && resultCode == RESULT_OK) {
            
            boolean isSkim = data.getBooleanExtra("isSkim", false);
            if (!isSkim) {
                // The index is used directly as a list position, so it must refer to the list
                // shown when the detail screen was opened.
                int position = data.getIntExtra("index", -1);
                if (position != -1) {
                    if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                        String value = data.getStringExtra("value");
                        if (mCurrentIsImageText) {
                            if (mNews != null && mAdapter != null) {
                                mNews.get(position).setCollected(value);
                                mAdapter.setDataList(mNews);
                            }
                        }else {
                            if (mVideoNews != null && mAdapter != null) {
                                mVideoNews.get(position).setCollected(value);
                                mAdapter.setDataList(mVideoNews);
                            }
                        }
                        
                    }
                    
                    if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
                        String value = data.getStringExtra("like_value");
                        if (mCurrentIsImageText) {
                            if (mNews != null && mAdapter != null) {
                                mNews.get(position).setGoodNews(value);
                                mAdapter.setDataList(mNews);
                            }
                        }else {
                            if (mVideoNews != null && mAdapter != null) {
                                mVideoNews.get(position).setGoodNews(value);
                                mAdapter.setDataList(mVideoNews);
                            }
                        }
                        
                    }
                }
            }
            
        }else
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            
            // A successful login from the follow path is broadcast; the follow itself is not
            // retried here.
            EventBusUtils.postLoginSuccess();
        }
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.sv_slid:
        case R.id.ib_top_follow:
        case R.id.ib_bottom_follow:
            
            // All three follow views toggle on the in-memory isFollowed flag. The follow methods
            // flip the flag before the request and restore it on error.
            if (mStrategy.isFollowed()) {
                unFollowTheme();
            }else {
                followTheme();
            }
            
            break;
	   case R.id.rl_top_index:
	        
	        goTiajiIndex();
	        
	        break;
	        
	   case R.id.rl_top_share:
	        
	        share();
	        
	        break;
	        

		case R.id.iv_top_more:
			
			MorePopupWindow pop = new MorePopupWindow(this,false);
			pop.setOnMoreItemClickListener(this);
			pop.showPop(v);
			break;
		case R.id.iv_to_top:
		    // isClickToTop is set after setSelecToTop because hideFloatButton, called inside it,
		    // clears the flag. It stays set to stop showFloatButton until the next hide.
		    setSelecToTop();
            isToTop = true;
            isClickToTop = true;
		    break;
		case R.id.iv_image_text_video:
		    
            // Message 1 is handled after this click, so it shows the list chosen by the flag
            // flipped below.
            mHandler.sendEmptyMessage(1);
		    
		    if (mCurrentIsImageText) {
				mIvImageTextVideo.setImageLevel(0);
			}else {
				mIvImageTextVideo.setImageLevel(1);
			}
		    
	        mCurrentIsImageText = !mCurrentIsImageText;
	        
	        // 交换当前与上次的列表位置
	        mCurrentPosition = mListView.getFirstVisiblePosition();
	        // The first visible position of the outgoing list is saved, and the incoming list's
	        // saved position is restored. On the first toggle from row 3, current becomes -1 and
	        // old becomes 3, so the final branch scrolls to the top.
	        int position = mCurrentPosition;
	        mCurrentPosition = mOldPosition;
	        mOldPosition = position;
	        
	        // On a toggle back from row 0 to a saved row 3, the header collapses first, and
	        // message 5 selects row 3 after 500 ms. Returning to row 0 from a deeper row scrolls
	        // smoothly and sets isToTop so the header re-expands at the top.
	        if (mCurrentPosition == 0 && mOldPosition == 0) {
	            mListView.setSelection(mCurrentPosition);
	        }else if (mCurrentPosition > 0 && mOldPosition > 0) {
	            mListView.setSelection(mCurrentPosition);
            }else if (mCurrentPosition > 0 && mOldPosition == 0) {
                mHandler.sendEmptyMessageDelayed(5, 500);
                mListView.scrollStikkyToMinHeight();
            }else if (mOldPosition > 0 && mCurrentPosition == 0) {
                mListView.smoothScrollToPosition(mCurrentPosition);
                isToTop = true;
            }else {
                mListView.smoothScrollToPosition(0);
                isToTop = true;
            }
            
			break;
		case R.id.iv_empty:
		    
		    // Tapping the empty icon runs a manual refresh, but only when a pull refresh is not
		    // already running.
		    if (!mListView.isPullRefreshing()) {
		        DialogUtil.showProgressDialog(this);
		        onRefresh();
            }
		    
		    break;
		    
		    
		}
	}
	
	/**
     * 
     * @description 关注栏目
     *
     */
    private void followTheme() {
        
        // The UI is switched to followed before the request; onError restores the unfollowed look
        // and flag.
        DialogUtil.showProgressDialog(this);
        
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
        mIbTopFollow.setImageLevel(1);
        mIbBottomFollow.setImageLevel(1);
        mStrategy.setIsFollowed(true);
        LoadControler loadControler = mStrategyModel.addStrategy(this, 1, mStrategy, new IStrategyBiz.AddStrategySuccessCallback(){

            @Override
            public void onSuccess(List<Strategy> result, AddStrategyResult info, String data ,int actionId) {
                
                // The tip dialog is dismissed 1500 ms later by message 3, and message 4 tells the
                // matching strategy list to reload.
                isFollowChanged = !isFollowChanged;
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId +"");
                }

                DialogUtil.dismissDialog();
                if (mHandler != null) {
                    
                    DialogUtil.showTipDialog(StrategyNewsActivity.this ,getString(R.string.follow_success));
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 1500);
                    
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onError(String msg, String code ,int actionId) {
                
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId +"");
                }
                
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
                mIbTopFollow.setImageLevel(0);
                mIbBottomFollow.setImageLevel(0);
                mStrategy.setIsFollowed(false);
                
                DialogUtil.dismissDialog();
                // Code "1" opens the login screen with a warning for REQUEST_LOGIN. Other errors
                // show the server message if it is not empty.
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    
                    // 跳转登录页
                    Intent intent = new Intent();
                    intent.setClass(StrategyNewsActivity.this, LoginActivity.class);
                    intent.putExtra("warning", true);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }else {
                    if (!TextUtils.isEmpty(msg)) {
                        MessageUtils.showSimpleMessage(StrategyNewsActivity.this, msg);
                    }
                }
            }
            });
        if (loadControler != null) {
            // Stored under "34", while the callbacks remove the key built from actionId.
            mLoadCache.pushRquest("34", loadControler);
        }
    }
    
    /**
     * Mirror of followTheme: the UI shows unfollowed at once, and the followed state is restored
     * with an error toast if the delete fails. Success shows a tip for 2000 ms and posts message
     * 4. The request is cached under "35".
     */
    private void unFollowTheme() {
        
        DialogUtil.showProgressDialog(this);
        
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
        mIbTopFollow.setImageLevel(0);
        mIbBottomFollow.setImageLevel(0);
        mStrategy.setIsFollowed(false);
        LoadControler loadControler = mStrategyModel.deleteStrategy(this, mStrategy, new IStrategyBiz.StrategyCallback() {
            
            @Override
            public void onSuccess(List<Strategy> result, String data ,int actionId) {
                
                isFollowChanged = !isFollowChanged;
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId +"");
                }
                
                
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(StrategyNewsActivity.this ,getString(R.string.unfollow_success));
                
                if (mHandler != null) {
                    
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3,2000);
                    
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessage(4);
                }
            }
            
            @Override
            public void onError(String msg, String status ,int actionId) {
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId +"");
                }
                
                Toast.makeText(StrategyNewsActivity.this, R.string.handle_error, Toast.LENGTH_LONG).show();
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
                mIbTopFollow.setImageLevel(1);
                mIbBottomFollow.setImageLevel(1);
                mStrategy.setIsFollowed(true);
                
                DialogUtil.dismissDialog();
            }
        });
        if (loadControler != null) {
            mLoadCache.pushRquest("35", loadControler);
        }
    }
    
    /**
     * 
     * @description 回到顶部
     * 
     */
    public void setSelecToTop() {
        // Hiding the float buttons first keeps them out of the way during the smooth scroll; the
        // onClick caller sets isToTop so the header re-expands on arrival.
        if (mListView != null) {
            hideFloatButton();
            mListView.smoothScrollToPosition(0);
        }
    }
	
	@Override
	public void onLoadMore() {
	    // Without a connection no page is added; message 0 stops the load-more footer animation
	    // that the gesture started.
	    if(BaseModel.getInstance().isConnected(this)){
	        if (mCurrentIsImageText) {
	            // The page is incremented before the request, and dealData or onError undo it if
	            // the page fails or is empty.
	            mImageTextPageNum ++;
                loadImageTextNewsData(true);
            }else {
                mVideoPageNum ++;
                loadVideoNewsData(true);
            }
	        
        }else{
            MessageUtils.showSimpleMessage(this, R.string.network_disconnect);
            mHandler.sendEmptyMessage(0);
        }
	}

	@Override
	public void onRefresh() {
	    
	    // Refresh resets only the current list's page to 1; the other list keeps its page and
	    // data.
	    if(BaseModel.getInstance().isConnected(this)){
	        if (mCurrentIsImageText) {
	            mImageTextPageNum = 1;
	            loadImageTextNewsData(false);
            }else {
                mVideoPageNum = 1;
                loadVideoNewsData(false);
            }
	        
        }else{
            MessageUtils.showSimpleMessage(this, R.string.network_disconnect);
            mHandler.sendEmptyMessage(0);
        }
		
	}


    /**
     * Set by the to-top button and cleared by hideFloatButton; while set, showFloatButton does
     * nothing, so the buttons stay hidden during the scroll up.
     */
    private boolean isClickToTop = false;
	
	@Override
	public void showFloatButton() {
	    if (!isClickToTop) {
	        mLlFloatControl.setVisibility(View.VISIBLE);
	        if (mLlFloatControl != null) {
	            // The toggle and spacer appear only when both lists have items; otherwise only the
	            // to-top button is shown in the control.
	            if (mVideoNews.size() > 0 && mNews.size() > 0){
	                mIvToTop.setVisibility(View.VISIBLE);
	                mViewMargin.setVisibility(View.VISIBLE);
	                mIvImageTextVideo.setVisibility(View.VISIBLE);
	                if (mCurrentIsImageText) {
	                    mIvImageTextVideo.setImageLevel(1);
	                }else {
	                    mIvImageTextVideo.setImageLevel(0);
	                }
	            }else {
	                mIvImageTextVideo.setVisibility(View.GONE);
	                mViewMargin.setVisibility(View.GONE);
	                mIvToTop.setVisibility(View.VISIBLE);
	            }
	            
	        }
        }
	}
	
	@Override
	public void hideFloatButton() {
	    // Clears isClickToTop, so the first hide after a to-top tap re-enables showFloatButton.
	    isClickToTop = false;
	    if ( mLlFloatControl != null) {
	        // While hidden, the control keeps only the toggle if both lists have items, and
	        // disappears completely otherwise.
	        if (mVideoNews.size() > 0 && mNews.size() > 0){
	            mViewMargin.setVisibility(View.GONE);
	            mIvImageTextVideo.setVisibility(View.VISIBLE);
	            if (mCurrentIsImageText) {
	                mIvImageTextVideo.setImageLevel(1);
	            }else {
	                mIvImageTextVideo.setImageLevel(0);
	            }
	            mLlFloatControl.setVisibility(View.VISIBLE);
    	        mIvToTop.setVisibility(View.GONE);
	        }else {
	            mLlFloatControl.setVisibility(View.GONE);
	        }
	        
	    }
	}

	/**
	 * Left empty because initView installs a separate scroll listener on the list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * 
	 * @description 将item从列表中移除
	 * @param position
	 */
	public void removeItem(int position){
	    
	      // Positions at or beyond the current list's size are ignored, so a stale index cannot
	      // throw here.
	      if (mCurrentIsImageText) {
	          if (mNews != null && mNews.size() > position && mAdapter != null) {
	                mNews.remove(position);
                    mAdapter.setDataList(mNews);
	            }
            }else {
                if (mVideoNews != null && mVideoNews.size() > position && mAdapter != null) {
                    mVideoNews.remove(position);
                    mAdapter.setDataList(mVideoNews);
                }
            }
	}
	
	/**
	 * 
	 * @description 分享
	 * @title share
	 */
	public void share(){
		
		// Stock strategies share the stock name when present; other strategies use the strategy
		// name.
		if (mStrategy == null) {
			String msg = getResources().getString(R.string.no_share_strategy);
			Logger.e(TAG, msg);
			MessageUtils.showSimpleMessage(StrategyNewsActivity.this, msg);
		} else {
		    
		    Map<String, String> shareParams = new HashMap<String, String>();
		    if (mStrategy.isStock()) {
		        if (mStrategy.getStock() != null && !TextUtils.isEmpty(mStrategy.getStock().getStockName())) {
		            shareParams.put("strategyName", mStrategy.getStock().getStockName());
		        }else {
		            shareParams.put("strategyName", mStrategy.getStrategyName());
		        }
            }else {
                shareParams.put("strategyName", mStrategy.getStrategyName());
            }
		    
        	shareParams.put("strategyId", mStrategy.getStrategyId());
        	shareParams.put("time", TimeUtils.time2Interval(mStrategy.getLastNewsTime()));
        	
        	shareParams.put("shareUrl", mStrategy.getShareUrl());
        	
        	String firstTitle  = getResources().getString(R.string.share_description_info);
        	// The first shared news always comes from the image-text list, even in video mode. If
        	// that list is empty, the default title and content strings are kept.
        	List<News> news2Show = mNews;
			
			String firstContent =  getResources().getString(R.string.share_newsdetail_info);
			/** 构造第一条分享新闻 */
			if (news2Show != null && news2Show.size() > 0) {
				firstTitle = news2Show.get(0).getTitle();
				firstContent = news2Show.get(0).getSummary();
			}
			
			// The first image's small URL is shared, or null when the strategy has no images.
			String imgUrl = mStrategy.getImage() == null || mStrategy.getImage().isEmpty() ? null
					: mStrategy.getImage().get(0).simage;
			
			shareParams.put("summary", firstContent);
			shareParams.put("imgUrl", imgUrl);
			shareParams.put("firstTitle", firstTitle);
			
			// The dialog theme follows the saved night-mode setting.
			boolean isNightMode = UserSettingKeeper.getNightMode(this);
			int theme = R.style.DayDialogTheme;
			if (isNightMode) {
			    theme = R.style.NightDialogTheme;
            }
			ShareDialog dialog = new ShareDialog(StrategyNewsActivity.this, shareParams,
					R.string.share_summary,theme);
			dialog.show();
		}
	}

    /**
     * MorePopupWindow callbacks reuse the same actions as the top-bar index and share buttons.
     */
    @Override
    public void goIndex() {
        
        goTiajiIndex();
        
    }

    @Override
    public void goShare() {
        
        share();
        
    }
    
    /**
     * Passes both the id and name and the whole strategy to the index screen.
     */
    private void goTiajiIndex(){
        Intent intent = new Intent(this, TianjinIndexActivity.class);
        intent.putExtra("strategyId", mStrategy.getStrategyId());
        intent.putExtra("StrategyName", mStrategy.getStrategyName());
        intent.putExtra("strategy", mStrategy);
        startActivity(intent);
    }

    @Override
    public void onStartScroll(View headerView) {
        
        // Follow buttons are hidden while the header moves; onEndScroll shows the one matching the
        // final height.
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);
        
    }

    @Override
    public void onScrolling(View headerView) {
        
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);
        
        // Percent is the header's progress from collapsed (0) to expanded (1). For example, with
        // start 540 and min 132, a height of 336 gives 204 / 408 = 0.5. Share, index and the first
        // back icon fade with it, and the second back icon does the reverse.
        int h = mSvTitle.getLayoutParams().height;
        
        int dh = (h - mSvTitle.getmMiniHeight());
        float percent = dh * 1.0f / (mSvTitle.getmStartHeight() - mSvTitle.getmMiniHeight());
        
        mIvTopShare.setAlpha(percent);
        mIvTopIndex.setAlpha(percent);
        
        mIvBack1.setAlpha(percent);
        mIvBack2.setAlpha(1 - percent);
        
        if(mIvTopShare.getVisibility() != View.VISIBLE){
            mIvTopShare.setVisibility(View.VISIBLE);
        }
        if(mIvTopIndex.getVisibility() != View.VISIBLE){
            mIvTopIndex.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public void onEndScroll(View headerView) {
        
        
        int h = mSvTitle.getLayoutParams().height;
        // Heights within 5 px of the minimum count as collapsed: the top-bar follow button shows,
        // and the share and index buttons are hidden.
        if (Math.abs(h - mSvTitle.getmMiniHeight()) < 5) {
            
            mIvTopShare.setVisibility(View.INVISIBLE);
            mIvTopIndex.setVisibility(View.INVISIBLE);
            mIbBottomFollow.setVisibility(View.GONE);
            mIbTopFollow.setVisibility(View.VISIBLE);
            
            mIvBack1.setAlpha(0.0f);
            mIvBack2.setAlpha(1.0f);
            
        } else if (Math.abs(h - mSvTitle.getmStartHeight()) < 5) {
            
            // Within 5 px of the start height counts as expanded and restores the initial layout.
            // Heights in between leave the visibilities set during scrolling.
            mIvTopShare.setVisibility(View.VISIBLE);
            mIvTopIndex.setVisibility(View.VISIBLE);
            mIbBottomFollow.setVisibility(View.VISIBLE);
            mIbTopFollow.setVisibility(View.GONE);
            
            mIvBack1.setAlpha(1.0f);
            mIvBack2.setAlpha(0.0f);
            
            
        }
    }

}
