/*
 * Shows a strategy's news preview as a pull-to-refresh list under a collapsing header. It keeps
 * two separately paged lists, image-text and video, and a floating button switches the adapter
 * between them. onCreate builds the views first; initData then reads the intent, starts one load
 * per list and binds the adapter. The two first-load callbacks share the isFirst flag and check
 * which list has already arrived to decide which list is shown and whether the switch button
 * appears. Later refreshes and load-mores go through dealData, which merges on the main thread and
 * sends mHandler a message code to rebind the adapter or stop the refresh indicators. Follow and
 * unfollow change the buttons before the request and restore them on error, and onBackPressed
 * reports a changed follow state to the caller.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.LvItemStrategyPreviewAdapter;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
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

public class StrategyPreviewActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener,
        AbsListView.OnScrollListener,
        MorePopupWindow.OnMoreItemClickListener,
        StikkySwipeMenuListView.StikkyOnScrollListener {

    /**
     * Handler message codes. The handler also uses the bare codes 0 (only stop the refresh
     * indicators) and 1 (rebind the adapter to the shown list, then stop them).
     */
    private static final int HANDLER_SHOW_NO_MORE_DATA = 2;

    private static final int HANDLER_POST_UPDATE_STRATEGY = 4;

    private static final int HANDLER_DISMISS_DIALOG = 3;

    private static final int HANDLER_LISTVIEW_SET_SETSELETION = 5;

    /**
     * Request code for the login screen opened when following fails with code "1"; a successful
     * result from it posts a login event.
     */
    private static final int REQUEST_LOGIN = 1001;

    private String strategyName;

    // 专题新闻来源
    private String strategyFrom;

    private String TAG = "ThemeNewsActivity";

    private Strategy mStrategy;

    /**
     * Image-text entries, accumulated page by page; bound to the adapter while mCurrentIsImageText
     * is true and set to null in onDestroy.
     */
    private List<StrategyPreviewResult.StrategyPreview> mStrategyPreview;

    /**
     * Video entries, paged separately through mVideoPageNum; bound to the adapter while
     * mCurrentIsImageText is false.
     */
    private List<StrategyPreviewResult.StrategyPreview> mVideoNews;

    /**
     * The "from" intent extra, -1 when missing; it is passed to the adapter and compared with the
     * request code in onActivityResult to recognise item updates.
     */
    private int mFromMark;

    // 策略类型：zhuti 为专题，gupiao 为股票
    private String genre;

    private String stockName;

    private StikkySwipeMenuListView mListView;

    private LvItemStrategyPreviewAdapter mAdapter;

    private TextView mTvTitle;

    private RelativeLayout mIvBack;

    private StikkyHeaderView2 mSvTitle;

    /**
     * Whether the follow buttons currently show the followed state; set before each follow or
     * unfollow request and reverted by that request's onError.
     */
    private boolean mIsFocus;

    private ImageView mIvBack1;

    private ImageView mIvBack2;

    private TextView mTvEmpty;

    private IStrategyBiz mStrategyModel;

    /**
     * Flipped on each successful follow or unfollow, so it is true only after an odd number of
     * successes; onBackPressed returns a result only then.
     */
    private boolean isFollowChanged = false;

    private ImageButton mIbTopFollow;

    private ImageButton mIbBottomFollow;

    private ImageView mIvTopMore;

    private ImageView mIvTopShare;

    private ImageView mIvTopIndex;

    /**
     * 回到顶部
     */
    private ImageView mIvToTop;

    private ImageView mIvEmpty;

    private ImageView mIvImageTextVideo;

    /**
     * One-based page counters. onLoadMore increments one before requesting, and a failed or empty
     * page decrements it again, never below 1.
     */
    private int mImageTextPageNum = 1;

    private int mVideoPageNum = 1;

    /**
     * Set when a scroll to the top starts; once row 0 reaches the top, the list's scroll listener
     * expands the header to its maximum and clears the flag.
     */
    private boolean isToTop = false;

    /**
     * List height, read once in the first global layout pass.
     */
    private int mListViewHeight;

    private String mChannel;

    /**
     * Holds in-flight requests; each callback removes its own by actionId, and onDestroy clears
     * whatever is left.
     */
    private LoadControlerCache mLoadCache;


    // 是否加载第一次数据
    private boolean isFirst;

    private ViewGroup mLlFloatControl;

    /**
     * Which list is shown. A callback for the other list still merges its data but sends no
     * handler message, so it never rebinds the adapter.
     */
    private boolean mCurrentIsImageText = true;

    private View mViewMargin;

    /**
     * Set by the to-top button so that showFloatButton leaves the float control alone until
     * hideFloatButton clears the flag.
     */
    private boolean isClickToTop = false;

    // 列表的位置
    private int mCurrentPosition = 0;

    /**
     * Saved first-visible position of the list not currently shown, swapped with mCurrentPosition
     * on each switch; -1 until the first switch.
     */
    private int mOldPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_news2);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00006";
        mStrategyModel = TianjiModelFactory.getStrategyModelProxy(this);
        // Registered here and unregistered in onDestroy; the two @Subscriber methods receive
        // setting changes through it.
        EventBus.getDefault().register(this);
        // initView must run before initData, because initData writes to the title views and follow
        // buttons that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // isFirst stays true until the first image-text response arrives; both first requests pass
        // it to the model.
        isFirst = true;
        mLoadCache = new LoadControlerCache();
        mStrategyPreview = new ArrayList<StrategyPreviewResult.StrategyPreview>();
        mVideoNews = new ArrayList<StrategyPreviewResult.StrategyPreview>();

        Intent intent = getIntent();
        // Strategy name, source and genre come from the intent and are reused for every later
        // request, including refreshes and retries.
        strategyName = intent.getStringExtra("strategyName");
        strategyFrom = intent.getStringExtra("strategyFrom");
        genre = intent.getStringExtra("genre");
        mFromMark = intent.getIntExtra("from", -1);
        mStrategy = new Strategy();
        mStrategy.setGenre(genre);
        mStrategy.setStrategyName(strategyName);

        // The intent must carry "genre", since equals is called on it directly; a value other than
        // the two handled here leaves both titles unset.
        if (genre.equals("zhuti")) {
            // 是专题
            mStrategy.setStock(false);
            mSvTitle.setmTitle(strategyName);
            mTvTitle.setText(strategyName);
        } else if (genre.equals("gupiao")) {
            // 是股票
            mStrategy.setStock(true);
            mStrategy.setStock((Stock) intent.getParcelableExtra("stock"));
            stockName = intent.getStringExtra("stockName");
            // A stock title prefers the strategy's show name and falls back to the stock name; the
            // header also gets the strategy name after two tabs. With neither a show name nor a
            // stock, the titles stay unset.
            if (!TextUtils.isEmpty(mStrategy.getShowName())) {
                mTvTitle.setText(mStrategy.getShowName());
                mSvTitle.setmTitle(
                        mStrategy.getShowName() + "\t\t" + mStrategy.getStrategyName());
            } else {
                if (mStrategy.getStock() != null) {
                    mTvTitle.setText(mStrategy.getStock().getStockName());
                    mSvTitle.setmTitle(mStrategy.getStock().getStockName() + "\t\t"
                            + mStrategy.getStrategyName());
                }
            }

        }

        // 加载图文新闻数据
        loadImageTextNewsData(genre, strategyName, strategyFrom);
        // 加载视频新闻数据
        loadVideoNewsData(genre, strategyName, strategyFrom);

        // The adapter is created only after both loads have started; the callbacks return early
        // while mAdapter is still null. It starts out bound to the image-text list.
        mAdapter = new LvItemStrategyPreviewAdapter(this, mStrategyPreview, mFromMark, genre);
        mListView.setAdapter(mAdapter);

        // The page opens in the unfollowed state: the bottom follow button shows under the
        // expanded header and the top one is hidden.
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
        mIbTopFollow.setImageLevel(0);
        mIbBottomFollow.setImageLevel(0);
        mIsFocus = false;
        mIbBottomFollow.setVisibility(View.VISIBLE);
        mIbTopFollow.setVisibility(View.GONE);

        mSvTitle.setmSummary("");

    }

    private void initView() {
        // This dialog is dismissed by the image-text success callback, by either error callback,
        // or five seconds later through HANDLER_DISMISS_DIALOG.
        DialogUtil.showProgressDialog(StrategyPreviewActivity.this, "加载中...");
        // mHandler is set by a field initializer, so it already exists when onCreate calls this
        // method.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG, 5 * 1000);
        }
        mIvTopMore = (ImageView) findViewById(R.id.iv_top_more);
        mIvTopShare = (ImageView) findViewById(R.id.iv_top_share);
        mIvTopIndex = (ImageView) findViewById(R.id.iv_top_index);
        // The share and index icons stay hidden; sharing and the index page are reached through
        // the more-menu callbacks goShare and goIndex.
        mIvTopShare.setVisibility(View.INVISIBLE);
        mIvTopIndex.setVisibility(View.INVISIBLE);

        mTvTitle = (TextView) findViewById(R.id.tv_top_title);
        mIvBack = (RelativeLayout) findViewById(R.id.rl_top_bar_back);
        mIvBack.setOnClickListener(this);

        mIvBack1 = (ImageView) findViewById(R.id.iv_top_bar_back1);
        mIvBack2 = (ImageView) findViewById(R.id.iv_top_bar_back2);
        // Back icon 1 is fully visible while the header is expanded and icon 2 while it is
        // collapsed; onScrolling cross-fades between them.
        mIvBack1.setAlpha(1.0f);
        mIvBack2.setAlpha(0.0f);

        mViewMargin = findViewById(R.id.view_margin_20);

        mIvToTop = (ImageView) findViewById(R.id.iv_to_top);
        mIvImageTextVideo = (ImageView) findViewById(R.id.iv_image_text_video);
        mLlFloatControl = (ViewGroup) findViewById(R.id.ll_float_control);
        mIvImageTextVideo.setOnClickListener(this);
        mLlFloatControl.setOnClickListener(this);
        // The float control stays hidden until a data callback or showFloatButton makes it
        // visible.
        mLlFloatControl.setVisibility(View.GONE);
        mIvToTop.setOnClickListener(this);
        mSvTitle = (StikkyHeaderView2) findViewById(R.id.sv_slid);

        mIbTopFollow = (ImageButton) findViewById(R.id.ib_top_follow);
        mIbBottomFollow = (ImageButton) findViewById(R.id.ib_bottom_follow);

        mListView = (StikkySwipeMenuListView) findViewById(R.id.lv_theme_news_list);
        // The list shows this view when the adapter is empty; clicking the empty icon inside it
        // reloads image-text news.
        View view = findViewById(R.id.ll_no_theme_news);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
        mIvEmpty.setVisibility(View.GONE);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mTvEmpty.setVisibility(View.GONE);
        mIvEmpty.setOnClickListener(this);

        // 设置下拉刷新和上滑加载更多
        mListView.setXListViewListener(this);
        mListView.setShowtoTopFloatButtonListener(this);
        mListView.setEmptyView(view);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // The header collapses from half the screen width down to 44 dp; on a screen 1080 pixels
        // wide it starts at 540 pixels.
        int maxHeight = ScreenUtils.getScreenWidth(this) / 2;
        mListView.setStikkyHeader(mSvTitle);
        mListView.setStikkyMaxHeight(maxHeight);
        mListView.setStikkyMinHeight(ScreenUtils.dp2px(this, 44));
        mListView.setmStikkyOnScrollListener(this);

        mTvTitle.setVisibility(View.INVISIBLE);
        mSvTitle.setmStartHeight(maxHeight);
        mSvTitle.setCurrentHeight(maxHeight);

        mIbTopFollow.setOnClickListener(this);
        mIbBottomFollow.setOnClickListener(this);

        // The list's height is only known after layout, so it is read in the first layout pass and
        // the listener then removes itself; the newer removal method is used above JELLY_BEAN and
        // the deprecated one otherwise.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewHeight = mListView.getHeight();// 这时候已经获取到了高度
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // This anonymous listener, not the activity's own OnScrollListener methods, is the one set
        // on the list.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The list counts as at the top when row 0 is first and its top edge is at 0; only
                // then, and only after a to-top request, is the header expanded fully.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = mListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Log.d("ListView", "<----滚动到顶部----->");
                        if (isToTop) {
                            mListView.scrollStikkyToMaxHeight();
                            isToTop = false;
                        }
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = mListView.getChildAt(mListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView
                            .getBottom() == mListViewHeight) {
                    }
                }

            }
        });
    }

    /**
     * Requests one page of image-text news for mImageTextPageNum, passing "101" where the video
     * loader passes "7", together with the isFirst flag.
     */
    private void loadImageTextNewsData(String genre, String strategyName, String strategyFrom) {
        LoadControler loadControler = mStrategyModel
                .getStrategyPreviewList(this, stockName, genre, strategyName, strategyFrom,
                        mImageTextPageNum + "", "101", isFirst,
                        new IStrategyBiz.StrategyPreviewListCallback() {
                            @Override
                            public void onSuccess(StrategyPreviewResult info, int actionId,
                                    boolean first) {
                                // The dialog is dismissed before the guard, so it is cleared even
                                // when the response is dropped.
                                DialogUtil.dismissDialog();
                                // The response is dropped if anything here is null, for example
                                // lists nulled by onDestroy, an adapter not yet created, or a null
                                // result.
                                if (mViewMargin == null || mLlFloatControl == null
                                        || mIvImageTextVideo == null
                                        || mIvToTop == null || mListView == null
                                        || mVideoNews == null
                                        || mHandler == null || mStrategyPreview == null
                                        || mAdapter == null
                                        || info.getResult() == null) {
                                    DialogUtil.dismissDialog();
                                    return;
                                }

                                // The first load decides the initial list. Non-empty image-text is
                                // shown, with the switch button only if video data has already
                                // arrived; an empty result switches to video mode and binds the
                                // video list if it is already filled.
                                if (isFirst) {
                                    if (info.getResult().size() > 0) {
                                        mStrategyPreview.addAll(info.getResult());
                                        if (mVideoNews.size() > 0) {
                                            mLlFloatControl.setVisibility(View.VISIBLE);
                                            mIvToTop.setVisibility(View.GONE);

                                            mViewMargin.setVisibility(View.GONE);
                                            mIvImageTextVideo.setVisibility(View.VISIBLE);
                                            mIvImageTextVideo.setImageLevel(1);
                                        } else {
                                            mLlFloatControl.setVisibility(View.GONE);
                                            mViewMargin.setVisibility(View.GONE);
                                        }
                                        mAdapter.setDataList(mStrategyPreview);
                                    } else {
                                        // If video has not arrived yet, the video callback binds
                                        // it later, because mStrategyPreview is still empty at
                                        // that point.
                                        mCurrentIsImageText = false;
                                        if (mVideoNews.size() > 0) {
                                            mAdapter.setDataList(mVideoNews);
                                        }
                                        mLlFloatControl.setVisibility(View.GONE);
                                        mViewMargin.setVisibility(View.GONE);
                                    }

                                    // Clearing isFirst sends later image-text responses through
                                    // dealData and tells the video first-load callback that the
                                    // image-text result is already known.
                                    isFirst = false;
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    // Page 1 replaces the list, as a refresh does; higher pages
                                    // append. For example, after two load-mores the counter is 3,
                                    // so isLoadMore is true.
                                    dealData(mImageTextPageNum != 1, info, true);
                                }

                                if (mLoadCache != null) {
                                    mLoadCache.removeRequest(actionId + "");
                                }
                            }

                            @Override
                            public void onError(String msg, String status, int actionId) {
                                DialogUtil.dismissDialog();
                                if (mLoadCache != null) {
                                    mLoadCache.removeRequest(actionId + "");
                                }
                                if (mHandler != null) {
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessage(0);
                                }
                                // Undoes the increment from onLoadMore so the same page is
                                // requested again: if page 3 fails, the counter goes back to 2 and
                                // the next load-more asks for 3 again.
                                if (mImageTextPageNum > 1) {
                                    mImageTextPageNum--;
                                }
                            }
                        });

        if (loadControler != null) {
            mLoadCache.pushRquest("31", loadControler);
        }
    }

    /**
     * Same flow for the video list, paged by mVideoPageNum; its success path leaves the progress
     * dialog to the image-text callback or the timeout.
     */
    private void loadVideoNewsData(String genre, String strategyName, String strategyFrom) {
        LoadControler loadControler = mStrategyModel
                .getStrategyPreviewList(this, stockName, genre, strategyName, strategyFrom,
                        mVideoPageNum + "", "7", isFirst,
                        new IStrategyBiz.StrategyPreviewListCallback() {
                            @Override
                            public void onSuccess(StrategyPreviewResult info, int actionId,
                                    boolean first) {
                                if (mViewMargin == null || mLlFloatControl == null
                                        || mIvImageTextVideo == null
                                        || mIvToTop == null || mListView == null
                                        || mVideoNews == null
                                        || mHandler == null || mStrategyPreview == null
                                        || mAdapter == null
                                        || info.getResult() == null) {
                                    return;
                                }
                                // The callback's first flag selects the initial-load handling;
                                // inside it, isFirst tells whether the image-text response is
                                // still pending.
                                if (first) {
                                    // Image-text has not answered yet, so the videos are only
                                    // stored; the image-text callback then reads mVideoNews to
                                    // decide on the switch button.
                                    if (isFirst) {
                                        if (info.getResult().size() > 0) {
                                            mVideoNews.addAll(info.getResult());
                                        }
                                    } else {
                                        // Image-text already answered with data: the videos
                                        // replace the stored list, and the switch button shows
                                        // when videos exist. The to-top button and margin depend
                                        // on whether the float control was already visible.
                                        if (mStrategyPreview.size() > 0) {
                                            if (info.getResult().size() > 0) {
                                                mVideoNews.clear();
                                                mVideoNews.addAll(info.getResult());
                                                if (mLlFloatControl.getVisibility()
                                                        == View.VISIBLE) {
                                                    mViewMargin.setVisibility(View.VISIBLE);
                                                    mIvToTop.setVisibility(View.VISIBLE);
                                                } else {
                                                    mViewMargin.setVisibility(View.GONE);
                                                    mIvToTop.setVisibility(View.GONE);
                                                }
                                                mLlFloatControl.setVisibility(View.VISIBLE);
                                                mIvImageTextVideo.setVisibility(View.VISIBLE);
                                                mIvImageTextVideo.setImageLevel(1);

                                            } else {
                                                // No videos: the float control is kept only as a
                                                // to-top button and the switch button is hidden.
                                                if (mLlFloatControl.getVisibility()
                                                        == View.VISIBLE) {
                                                    mLlFloatControl.setVisibility(View.VISIBLE);
                                                    mIvImageTextVideo.setVisibility(View.GONE);
                                                    mViewMargin.setVisibility(View.GONE);
                                                    mIvToTop.setVisibility(View.VISIBLE);
                                                } else {
                                                    mLlFloatControl.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            // Image-text answered empty, so the page is in video
                                            // mode; the videos are bound directly and the pull
                                            // indicator is stopped.
                                            mVideoNews.addAll(info.getResult());
                                            mAdapter.setDataList(mVideoNews);
                                            mListView.stopRefresh();
                                            if (mLlFloatControl.getVisibility() == View.VISIBLE) {
                                                mLlFloatControl.setVisibility(View.VISIBLE);
                                                mViewMargin.setVisibility(View.GONE);
                                                mIvImageTextVideo.setVisibility(View.GONE);
                                                mIvToTop.setVisibility(View.VISIBLE);
                                            } else {
                                                mLlFloatControl.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // Later video pages: page 1 replaces the video list and higher
                                    // pages append.
                                    dealData(mVideoPageNum != 1, info, false);
                                }
                                if (mLoadCache != null) {
                                    mLoadCache.removeRequest(actionId + "");
                                }
                            }

                            @Override
                            public void onError(String msg, String status, int actionId) {
                                DialogUtil.dismissDialog();
                                if (mLoadCache != null) {
                                    mLoadCache.removeRequest(actionId + "");
                                }
                                if (mHandler != null) {
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessage(0);
                                }
                                // Same page rollback as for image-text, so the failed video page
                                // is requested again on the next load-more.
                                if (mVideoPageNum > 1) {
                                    mVideoPageNum--;
                                }
                            }
                        });

        if (loadControler != null) {
            mLoadCache.pushRquest("45", loadControler);
        }

    }

    /**
     * 在主线程中合并新取到的数据，再通知 Handler 刷新列表
     */
    private void dealData(final boolean isLoadMore, final StrategyPreviewResult result,
            final boolean isImageText) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // An empty page undoes its page increment. A message is sent only if this list
                    // is the one shown: the no-more-data footer message on load-more, otherwise a
                    // plain stop.
                    if (result.getResult().size() == 0) {
                        if (isImageText) {
                            if (mImageTextPageNum > 1) {
                                mImageTextPageNum--;
                            }
                        } else if (mVideoPageNum > 1) {
                            mVideoPageNum--;
                        }
                        if (isImageText == mCurrentIsImageText) {
                            if (isLoadMore) {
                                mHandler.removeMessages(HANDLER_SHOW_NO_MORE_DATA);
                                mHandler.sendEmptyMessage(HANDLER_SHOW_NO_MORE_DATA);
                            } else {
                                mHandler.removeMessages(0);
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    } else {
                        List<StrategyPreviewResult.StrategyPreview> news = result.getResult();
                        // A refresh replaces the list outright, without checking for duplicates.
                        if (!isLoadMore) {
                            if (isImageText) {
                                mStrategyPreview.clear();
                                mStrategyPreview.addAll(news);
                            } else {
                                mVideoNews.clear();
                                mVideoNews.addAll(news);
                            }
                        } else {
                            // 去掉与已有数据重复的条目
                            for (int i = 0; i < (isImageText ? mStrategyPreview.size()
                                    : mVideoNews.size()); i++) {
                                // For each existing entry, every new entry with the same id is
                                // removed from the result's list. After a removal, the j-- on the
                                // next step re-examines the element that slid into the removed
                                // slot. Example: new ids [5,6,7] against existing [6] leave [5,7].
                                boolean isRemove = false;
                                for (int j = 0; j < news.size(); j++) {
                                    if (isRemove) {
                                        isRemove = false;
                                        j--;
                                    }
                                    if (isImageText) {
                                        if (mStrategyPreview.get(i).getId()
                                                .equals(news.get(j).getId())) {
                                            news.remove(j);
                                            isRemove = true;
                                        }
                                    } else if (mVideoNews.get(i).getId()
                                            .equals(news.get(j).getId())) {
                                        news.remove(j);
                                        isRemove = true;
                                    }
                                }
                            }
                            // Nothing new is left after removing duplicates, so the indicators are
                            // stopped and the list is left unchanged.
                            if (news.size() == 0) {
                                if (isImageText == mCurrentIsImageText) {
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessage(0);
                                }
                                return;
                            }
                            if (isImageText) {
                                mStrategyPreview.addAll(news);
                            } else {
                                mVideoNews.addAll(news);
                            }
                        }
                        // Message 1 rebinds the adapter to the shown list; removing any pending
                        // one first keeps a single rebind queued.
                        if (isImageText == mCurrentIsImageText) {
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            };
            // The merge runs on the main thread, where the callback arrives; not through
            // mHandler, whose removeMessages(0) would also drop a posted task.
            runOnUiThread(runnable);
        } catch (Exception e) {
            Log.e(TAG, "adapter_error-----------");
        }
    }

    /**
     * Created with the activity on the main thread, so every message is handled on the main
     * looper. Code 1 reads mCurrentIsImageText when it is handled, so a switch between sending and
     * handling binds the newer choice.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HANDLER_SHOW_NO_MORE_DATA:
                    // stopRefresh resets the footer hint to normal, so the no-data hint has to be
                    // set after it.
                    stopRefresh();
                    mListView.getmFooterView()
                            .setHintText(R.string.xlistview_footer_hint_no_data);
                    break;
                case 0:
                    stopRefresh();
                    break;
                case 1:
                    if (mCurrentIsImageText) {
                        mAdapter.setDataList(mStrategyPreview);
                    } else {
                        mAdapter.setDataList(mVideoNews);
                    }

                    stopRefresh();
                    break;
                case HANDLER_DISMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;
                case HANDLER_POST_UPDATE_STRATEGY:
                    if (mStrategy != null) {
                        if (mStrategy.isStock()) {
                            // 如果是股票，就刷新股票的缓存数据
                            EventBusUtils.postUpdateStockStrategy();
                        } else {
                            // 如果是专题则刷新专题缓存数据
                            EventBusUtils.postUpdateThemeStrategy();
                        }
                    }
                    break;
                case HANDLER_LISTVIEW_SET_SETSELETION:
                    // Sent with a delay by the switch button so the header can collapse before the
                    // saved position is applied.
                    mListView.setSelection(mCurrentPosition);
                    break;
            }
        }
    };

    /**
     * Makes the empty icon visible with the given level; level 0 clears the text and any other
     * level shows the empty-news tip. stopRefresh only ever passes 1.
     */
    private void setEmptyLevel(int level) {
        if (mIvEmpty != null) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mIvEmpty.setImageLevel(level);
        }
        if (level == 0) {
            if (mTvEmpty != null) {
                mTvEmpty.setVisibility(View.VISIBLE);
                mTvEmpty.setText("");
            }
        } else {
            if (mTvEmpty != null) {
                mTvEmpty.setVisibility(View.VISIBLE);
                mTvEmpty.setText(R.string.empty_news_tip);
            }
        }
    }

    /**
     * 监听设置中的详情提示开关
     *
     * @param detailSetting
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
    public void onEvent(String detailSetting) {
        // Called on the main thread for the changeDetailSetting tag; any other payload is ignored.
        if (detailSetting.equals("detail_setting_change")) {
            //说明用户改变了详情提示开关设置
            if (mAdapter != null) {
                //更新Adapter中的指标设置
                mAdapter.initDetailSetting();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    public void onEventFontsize(String fontSetting) {
        // Same pattern for font size: the adapter reloads the size and redraws its rows.
        if (fontSetting.equals("change_fontsize")) {
            //说明用户改变了字体大小设置
            if (mAdapter != null) {
                mAdapter.initFontSize();
                mAdapter.notifyDataSetChanged();
            }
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

    /**
     * Handler messages are cleared so a queued message 0 or 1 cannot reach the lists after they
     * are nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregister is swallowed so the rest of the cleanup still runs.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        if (mLoadCache != null) {
            mLoadCache.clear();
            mLoadCache = null;
        }
        if (mStrategyPreview != null) {
            mStrategyPreview.clear();
            mStrategyPreview = null;
        }

        if (mVideoNews != null) {
            mVideoNews.clear();
            mVideoNews = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mStrategyModel = null;
        // The dialog is dismissed here because a pending request may have left it open.
        DialogUtil.dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // The caller gets the strategy, and the follow state as the string "true" or "false", only
        // when the follow state changed; following and then unfollowing flips the flag back, so no
        // result is set.
        if (isFollowChanged) {
            Intent intent = getIntent();
            intent.putExtra("strategy", mStrategy);
            intent.putExtra("isFocus", mIsFocus ? "true" : "false");
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result whose request code equals the from value is an item update. "index" is a
        // position in the list currently shown, and get(position) assumes it fits that list; the
        // isSkim flag ends handling early.
        if (requestCode == mFromMark && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("isSkim", false)) {
                return;
            }
            int position = data.getIntExtra("index", -1);

            if (position != -1) {

                // The collected value and the like value are applied independently, and either may
                // be absent.
                if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                    String value = data.getStringExtra("value");

                    if (mCurrentIsImageText) {
                        if (mStrategyPreview != null && mAdapter != null) {
                            mStrategyPreview.get(position).setCollected(value);
                            mAdapter.setDataList(mStrategyPreview);
                        }
                    } else {
                        if (mVideoNews != null && mAdapter != null) {
                            mVideoNews.get(position).setCollected(value);
                            mAdapter.setDataList(mVideoNews);
                        }
                    }
                }

                if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
                    String likeValue = data.getStringExtra("like_value");
                    if (mCurrentIsImageText) {
                        if (mStrategyPreview != null && mAdapter != null) {
                            mStrategyPreview.get(position).setGoodNews(likeValue);
                            mAdapter.setDataList(mStrategyPreview);
                        }
                    } else {
                        if (mVideoNews != null && mAdapter != null) {
                            mVideoNews.get(position).setGoodNews(likeValue);
                            mAdapter.setDataList(mVideoNews);
                        }
                    }

                }
            }
        } else if (requestCode == REQUEST_LOGIN
                && resultCode == RESULT_OK) {
            //登录成功则刷新登录状态的数据
            EventBusUtils.postLoginSuccess();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                onBackPressed();
                break;
            // Tapping the header or either follow button toggles the follow state.
            case R.id.sv_slid:
            case R.id.ib_top_follow:
            case R.id.ib_bottom_follow:
                if (mIsFocus) {
                    unFollowTheme();
                } else {
                    followTheme();
                }
                break;
            case R.id.iv_to_top:
                // Scrolls to the top and hides the float controls. isToTop then expands the header
                // once the top is reached, and isClickToTop keeps showFloatButton from showing the
                // control again in the meantime.
                setSelecToTop();
                isToTop = true;
                isClickToTop = true;
                break;
            case R.id.iv_image_text_video:
                // Level 1 goes with image-text being shown and level 0 with video, so the new
                // level matches the list about to be shown.
                if (mCurrentIsImageText) {
                    mIvImageTextVideo.setImageLevel(0);
                } else {
                    mIvImageTextVideo.setImageLevel(1);
                }
                mCurrentPosition = mListView.getFirstVisiblePosition();
                // Swaps the two saved positions in one expression: the right side reads the old
                // mOldPosition, stores the current first-visible position into it, then subtracts
                // that value again. Example: first visible row 3 with mOldPosition 5 leaves
                // mCurrentPosition 5 and mOldPosition 3.
                mCurrentPosition = mOldPosition + (mOldPosition = mCurrentPosition) - mOldPosition;
                // Restores the other list's saved position. If both are at the top or both are
                // scrolled, the row is selected directly; moving from the top to a scrolled
                // position collapses the header first and selects after 500 ms; otherwise the list
                // scrolls to the top and isToTop expands the header. The first switch has
                // mCurrentPosition -1 and takes the last branch.
                if (mCurrentPosition == 0 && mOldPosition == 0) {
                    mListView.setSelection(mCurrentPosition);
                } else if (mCurrentPosition > 0 && mOldPosition > 0) {
                    mListView.setSelection(mCurrentPosition);
                } else if (mCurrentPosition > 0 && mOldPosition == 0) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_SET_SETSELETION, 500);
                    mListView.scrollStikkyToMinHeight();
                } else if (mOldPosition > 0 && mCurrentPosition == 0) {
                    mListView.smoothScrollToPosition(mCurrentPosition);
                    isToTop = true;
                } else {
                    mListView.smoothScrollToPosition(0);
                    isToTop = true;
                }
                // Message 1 is queued before the flag flips below but is handled after this click
                // returns, so it binds the newly chosen list.
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }
                mCurrentIsImageText = !mCurrentIsImageText ? true : false;
                stopRefresh();
                break;
            case R.id.iv_empty:
                // 策略模块
                if (!mListView.isPullRefreshing()) {

                    DialogUtil.showProgressDialog(StrategyPreviewActivity.this);

                    loadImageTextNewsData(genre, strategyName, strategyFrom);
                }

                break;
            default:
                break;
        }

    }

    // 关注策略
    private void followTheme() {
        // The buttons show the followed state before the request, and onError restores them.
        // strategyFrom is parsed as an integer, with 1 used when it is empty.
        if (mStrategy != null) {
            DialogUtil.showProgressDialog(StrategyPreviewActivity.this);
            mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
            mIbTopFollow.setImageLevel(1);
            mIbBottomFollow.setImageLevel(1);
            mIsFocus = true;

            LoadControler loadControler = mStrategyModel
                    .addStrategy(this, !TextUtils.isEmpty(strategyFrom) ? Integer
                            .parseInt(strategyFrom) : 1, mStrategy,
                            new IStrategyBiz.AddStrategySuccessCallback() {
                                @Override
                                public void onSuccess(List<Strategy> result, AddStrategyResult info,
                                        String data, int actionId) {
                                    // Copies the returned strategy fields onto mStrategy and marks
                                    // it followed; the id set here is what unFollowTheme needs.
                                    if (info != null) {
                                        AddStrategyResult.StrategyResult strategyResult = info
                                                .getInfor();
                                        if (strategyResult != null) {
                                            mStrategy.setIsFollowed(true);
                                            mStrategy.setStrategyName(strategyResult
                                                    .getStrategyName());
                                            mStrategy.setStrategyId(strategyResult.getStrategyId());
                                            mStrategy.setLastNewsTime(strategyResult
                                                    .getLastNewsTime());
                                            mStrategy.setChannel(strategyResult.getChannel());
                                            mStrategy.setGenre(strategyResult.getGenre());
                                            mStrategy.setImage(strategyResult.getImage());
                                            mStrategy.setPush(strategyResult.getPush());
                                            mStrategy.setShareUrl(strategyResult.getShareUrl());
                                            mStrategy
                                                    .setUpdateCount(strategyResult.getUpdateCount());
                                            mStrategy
                                                    .setTodayCount(strategyResult.getTotalCount());
                                        }
                                    }
                                    // A non-empty strategy list overrides the id taken from info.
                                    if (mStrategy != null && result != null && result
                                            .size() > 0) {
                                        mStrategy.setStrategyId(result.get(0).getStrategyId());
                                    }
                                    isFollowChanged = !isFollowChanged;
                                    if (mLoadCache != null) {
                                        mLoadCache.removeRequest(actionId + "");
                                    }

                                    DialogUtil.dismissDialog();
                                    // The success tip is dismissed after two seconds, and
                                    // HANDLER_POST_UPDATE_STRATEGY posts the update event that
                                    // matches the strategy's type.
                                    if (mHandler != null) {
                                        DialogUtil.showTipDialog(StrategyPreviewActivity.this,
                                                getString(R.string.follow_success));
                                        mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG,
                                                2 * 1000);
                                        mHandler.sendEmptyMessage(HANDLER_POST_UPDATE_STRATEGY);
                                    }
                                }

                                @Override
                                public void onError(String msg, String code, int actionId) {
                                    if (mLoadCache != null) {
                                        mLoadCache.removeRequest(actionId + "");
                                    }

                                    if (mSvTitle != null && mIbTopFollow != null
                                            && mIbBottomFollow != null) {
                                        mSvTitle.setmButton(
                                                getResources().getDrawable(R.drawable.follow));
                                        mIbTopFollow.setImageLevel(0);
                                        mIbBottomFollow.setImageLevel(0);
                                    }
                                    DialogUtil.dismissDialog();
                                    mIsFocus = false;

                                    // Code "1" opens the login screen for a result; any other
                                    // error shows the server message, if there is one.
                                    if (!TextUtils.isEmpty(code) && code.equals("1")) {
                                        Intent intent = new Intent();
                                        intent.setClass(StrategyPreviewActivity.this,
                                                LoginActivity.class);
                                        intent.putExtra("warning", true);
                                        startActivityForResult(intent,
                                                REQUEST_LOGIN);
                                    } else {
                                        if (!TextUtils.isEmpty(code) && code.equals("3")) {

                                        }

                                        if (!TextUtils.isEmpty(msg)) {
                                            MessageUtils.showSimpleMessage(
                                                    StrategyPreviewActivity.this,
                                                    msg);
                                        }
                                    }
                                }
                            });
            if (loadControler != null) {
                mLoadCache.pushRquest("34", loadControler);
            }
        }
    }

    // 取消关注专题
    private void unFollowTheme() {
        // Needs a strategy id, which a successful follow sets from the response; without one,
        // nothing happens, not even the button change.
        if (mStrategy != null && !TextUtils.isEmpty(mStrategy.getStrategyId())) {
            DialogUtil.showProgressDialog(StrategyPreviewActivity.this);
            mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
            mIbTopFollow.setImageLevel(0);
            mIbBottomFollow.setImageLevel(0);
            mIsFocus = false;

            LoadControler loadControler = mStrategyModel
                    .deleteStrategy(this, mStrategy,
                            new IStrategyBiz.StrategyCallback() {
                                @Override
                                public void onSuccess(List<Strategy> result, String data,
                                        int actionId) {
                                    isFollowChanged = !isFollowChanged;
                                    if (mLoadCache != null) {
                                        mLoadCache.removeRequest(actionId + "");
                                    }
                                    DialogUtil.dismissDialog();
                                    if (mHandler != null) {
                                        DialogUtil.showTipDialog(StrategyPreviewActivity.this,
                                                getString(R.string.unfollow_success));
                                        mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG,
                                                2 * 1000);
                                        mHandler.sendEmptyMessage(HANDLER_POST_UPDATE_STRATEGY);
                                    }
                                }

                                @Override
                                public void onError(String msg, String status, int actionId) {
                                    if (mLoadCache != null) {
                                        mLoadCache.removeRequest(actionId + "");
                                    }
                                    // On failure a toast is shown and the followed state is
                                    // restored on the header and both buttons.
                                    Toast.makeText(StrategyPreviewActivity.this,
                                            R.string.handle_error,
                                            Toast.LENGTH_LONG).show();

                                    if (mSvTitle != null && mIbTopFollow != null
                                            && mIbBottomFollow != null) {
                                        mSvTitle.setmButton(
                                                getResources().getDrawable(R.drawable.unfollow));
                                        mIbTopFollow.setImageLevel(1);
                                        mIbBottomFollow.setImageLevel(1);
                                    }
                                    mIsFocus = true;
                                    DialogUtil.dismissDialog();
                                }
                            });

            if (loadControler != null) {
                mLoadCache.pushRquest("35", loadControler);
            }

        }
    }

    /**
     * Used by the to-top button: hides the float control, which also clears isClickToTop, and
     * smooth-scrolls to row 0.
     */
    public void setSelecToTop() {
        if (mListView != null) {
            hideFloatButton();
            mListView.smoothScrollToPosition(0);
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 of the shown list only, and dealData then replaces that
        // list with the result.
        if (mCurrentIsImageText) {
            mImageTextPageNum = 1;
            loadImageTextNewsData(genre, strategyName, strategyFrom);
        } else {
            mVideoPageNum = 1;
            loadVideoNewsData(genre, strategyName, strategyFrom);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page of the shown list; for example, page 2 becomes 3, and an empty or
        // failed page 3 sets the counter back to 2.
        if (mCurrentIsImageText) {
            mImageTextPageNum++;
            loadImageTextNewsData(genre, strategyName, strategyFrom);
        } else {
            mVideoPageNum++;
            loadVideoNewsData(genre, strategyName, strategyFrom);
        }
    }

    @Override
    public void showFloatButton() {
        // Called through the list's ShowtoTopFloatButtonListener; ignored after a to-top click
        // until hideFloatButton runs. The switch button shows only when both lists have entries,
        // with its level matching the shown list.
        if (!isClickToTop) {
            // 滚动的时候位置超过一个屏幕了
            mLlFloatControl.setVisibility(View.VISIBLE);
            if (mLlFloatControl != null) {
                if (mVideoNews.size() > 0 && (mStrategyPreview.size() > 0)) {
                    mIvToTop.setVisibility(View.VISIBLE);
                    mViewMargin.setVisibility(View.VISIBLE);
                    mIvImageTextVideo.setVisibility(View.VISIBLE);
                    if (mCurrentIsImageText) {
                        mIvImageTextVideo.setImageLevel(1);
                    } else {
                        mIvImageTextVideo.setImageLevel(0);
                    }
                } else {
                    mIvImageTextVideo.setVisibility(View.GONE);
                    mViewMargin.setVisibility(View.GONE);
                    mIvToTop.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void hideFloatButton() {
        // Clears the to-top click guard. With both lists filled, the switch button stays visible
        // without the to-top button; otherwise the whole control is hidden.
        isClickToTop = false;
        if (mLlFloatControl != null) {
            if (mVideoNews.size() > 0 && (mStrategyPreview.size() > 0)) {
                mViewMargin.setVisibility(View.GONE);
                mIvImageTextVideo.setVisibility(View.VISIBLE);
                mLlFloatControl.setVisibility(View.VISIBLE);
                if (mCurrentIsImageText) {
                    mIvImageTextVideo.setImageLevel(1);
                } else {
                    mIvImageTextVideo.setImageLevel(0);
                }
                mIvToTop.setVisibility(View.GONE);
            } else {
                mLlFloatControl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared end of every load: stops whichever indicator is running, stamps the refresh time,
     * shows the empty view when the bound list is empty, and resets the footer hint.
     */
    private void stopRefresh() {
        if (mListView != null) {
            if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                mListView.stopRefresh();
                mListView.setRefreshTime(new Date());
            }
            if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                mListView.stopLoadMore();
            }

            if (mAdapter != null) {
                // getDataList returns whichever list was last bound, image-text or video.
                if (mAdapter.getDataList().size() == 0) {
                    setEmptyLevel(1);
                }
            }

            mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_normal);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * 删除列表集合中的数据
     */
    public void removeItem(int position) {
        // position indexes the list currently shown; positions beyond its size are ignored.
        if (mCurrentIsImageText) {
            if (mStrategyPreview != null && mStrategyPreview.size() > position && mAdapter != null) {
                mStrategyPreview.remove(position);
                mAdapter.setDataList(mStrategyPreview);
            }
        } else {
            if (mVideoNews != null && mVideoNews.size() > position && mAdapter != null) {
                mVideoNews.remove(position);
                mAdapter.setDataList(mVideoNews);
            }
        }

    }

    /**
     * 分享
     */
    public void share() {
        // Without a strategy, a message is shown and logged and nothing is shared.
        if (mStrategy == null) {
            String msg = getResources().getString(R.string.no_share_strategy);
            Logger.e(TAG, msg);
            MessageUtils.showSimpleMessage(this, msg);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("strategyName", mStrategy.getTitle());
        params.put("strategyId", mStrategy.getStrategyId());
        params.put("time", TimeUtils.time2Interval(mStrategy.getLastNewsTime()));
        params.put("shareUrl", mStrategy.getShareUrl());

        String firstImgUrl = "";
        String firstTitle = getResources().getString(R.string.share_description_info);
        // The preview always uses the first image-text entry, even while video is shown; with no
        // entries, the title and summary fall back to string resources and the image URL stays
        // empty.
        List<StrategyPreviewResult.StrategyPreview> news2Show = mStrategyPreview;

        String firstContent = getResources().getString(R.string.share_newsdetail_info);
        if (news2Show != null && news2Show.size() > 0) {
            firstImgUrl = news2Show.get(0).getImageUrls();
            firstTitle = news2Show.get(0).getTitle();
            firstContent = news2Show.get(0).getSummary();

        }
        params.put("summary", firstContent);
        params.put("imgUrl", firstImgUrl);
        params.put("firstTitle", firstTitle);

        // The dialog theme follows the night-mode setting.
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        int theme = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
        ShareDialog mShareDialog = new ShareDialog(this,
                params, R.string.share_summary, theme);
        mShareDialog.show();
    }

    /**
     * 进入策略指数页面
     */
    private void goTiajiIndex() {
        // Opens the index page with the strategy's id and title and the strategy itself; nothing
        // happens without a strategy.
        if (mStrategy != null) {
            Intent intent = new Intent(this, TianjinIndexActivity.class);
            intent.putExtra("strategyId", mStrategy.getStrategyId());
            intent.putExtra("StrategyName", mStrategy.getTitle());
            intent.putExtra("strategy", mStrategy);
            startActivity(intent);
        }
    }

    @Override
    public void goIndex() {
        goTiajiIndex();

    }

    @Override
    public void goShare() {
        share();
    }

    /**
     * 当头部开始滚动
     *
     * @param headerView 头部
     */
    @Override
    public void onStartScroll(View headerView) {
        // Both follow buttons hide while the header moves; onEndScroll shows the one that fits
        // where the header stopped.
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);

    }

    /**
     * 当头部正在滚动
     *
     * @param headerView 头部
     */
    @Override
    public void onScrolling(View headerView) {
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);

        // Alpha is how far the header sits between its minimum and start heights. Example: with a
        // start height of 540, a minimum of 132 and a height of 336, alpha is (336-132)/(540-132)
        // = 0.5, so both back icons are half visible.
        int height = mSvTitle.getLayoutParams().height;
        int alphaHeight = height - mSvTitle.getmMiniHeight();
        float alpha = (alphaHeight * 1.0f) / (mSvTitle.getmStartHeight() - mSvTitle
                .getmMiniHeight());
        mIvBack1.setAlpha(alpha);
        mIvBack2.setAlpha(1.0f - alpha);

    }

    /**
     * 当头部停止滚动
     *
     * @param headerView 头部
     */
    @Override
    public void onEndScroll(View headerView) {
        int height = mSvTitle.getLayoutParams().height;
        // A 5-pixel tolerance counts a height near either end as reached; when the header stops
        // between the two ends, both follow buttons stay hidden.
        if (Math.abs(height - mSvTitle.getmMiniHeight()) < 5) {
            // 头部收起到最小高度
            mIbBottomFollow.setVisibility(View.GONE);
            mIbTopFollow.setVisibility(View.VISIBLE);

            mIvBack1.setAlpha(0.0f);
            mIvBack2.setAlpha(1.0f);
        } else if (Math.abs(height - mSvTitle.getmStartHeight()) < 5) {
            // 头部展开到初始高度
            mIbBottomFollow.setVisibility(View.VISIBLE);
            mIbTopFollow.setVisibility(View.GONE);
            mIvBack1.setAlpha(1.0f);
            mIvBack2.setAlpha(0.0f);
        }

    }
}
