/*
 * Shows the news list for one theme in a screen with a collapsing image header, and lets the user
 * follow or unfollow that theme, share it, or open its index. onCreate builds the views, then
 * initData reads the theme from the Intent, sets the header, shows the locally cached list and
 * starts the network load for page 1. Network callbacks pass pages to dealData, which merges them
 * on the main thread and then sends messages to mHandler, which updates the adapter and stops the
 * pull spinners. The list mThemeNews is shared by the adapter, the merge, onPause (which saves its
 * first ten items) and onActivityResult. Follow and unfollow change the UI and counts before the
 * request and undo both on error.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.adapter.LvItemTvNewsAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.TvNewsResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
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
 * Acts as its own click, pull-to-refresh, float-button, popup-menu and header-scroll listener; the
 * header callbacks drive the fading and swapping of the top-bar controls.
 */
public class TvNewsActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener,
        AbsListView.OnScrollListener, MorePopupWindow.OnMoreItemClickListener, StikkySwipeMenuListView.StikkyOnScrollListener {

    private String TAG = "ThemeNewsActivity";
    /**
     * The five HANDLE_ codes are the msg.what values that mHandler switches on.
     */
    private final static int HANDLE_UPDATE_UI = 0;
    private final static int HANDLE_REFRESH_LISTVIEW = 1;
    private final static int HANDLE_DISMISS_DIALOG = 2;
    private final static int HANDLE_UPDATE_THEME_STRATEGY = 3;
    private final static int HANDLE_SHOW_NO_MORE_DATA = 4;


    private StikkyHeaderView2 mSvTitle;
    private ImageButton mIbTopFollow;
    private ImageButton mIbBottomFollow;
    private ViewGroup mRlTopIndex;
    private ViewGroup mRlTopShare;
    private ViewGroup mRlBack;
    private ImageView mIvBack1, mIvBack2;
    private StikkySwipeMenuListView mListView;
    private ImageView mIvEmpty;
    private ImageView mIvToTop;
    private TextView mTvTitle;
    private TextView mTvEmpty;
    /**
     * The theme comes from the Intent's "theme" extra; most methods dereference it without a null
     * check, so the screen needs that extra.
     */
    private TianJiThemeResult.ThemeResult.Theme mTheme;
    private ITianjiThemeBiz mThemeModel;
    private List<TvNewsResult.TvNews> mThemeNews;
    private LvItemTvNewsAdapter mAdapter;
    private boolean isFirst = true;
    private LoadControlerCache mLoadCache;
    private ViewGroup mLlFloatControl;
    /**
     * Flipped on each successful follow or unfollow, so two successful changes cancel out and
     * onBackPressed then returns no "isFocus" extra.
     */
    private boolean isFollowChanged = false;


    private ImageView mIvTopMore;
    private String mChannel;
    /**
     * Set from the "from" extra; when true, a successful unfollow also posts a refresh event for
     * this theme's id.
     */
    private boolean isFromThemeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_news2);
        mTag = this.getClass().getSimpleName();
        // Page code passed on to BaseActivity; the value is used as it stands.
        mPageCode = "00027";
        mThemeModel = TianjiModelFactory.getTianjiThemeModelProxy(TvNewsActivity.this);
        // Registration lets the two @Subscriber methods receive setting changes; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }


    private void initData() {
        mLoadCache = new LoadControlerCache();
        mThemeNews = new ArrayList<>();
        // Intent extras read here: "from", "theme", "channel" and, below, "from_jjiao".
        isFromThemeFragment = getIntent().getBooleanExtra("from", false);
        mTheme = (TianJiThemeResult.ThemeResult.Theme) getIntent().getSerializableExtra("theme");
        mChannel = getIntent().getStringExtra("channel");
        mAdapter = new LvItemTvNewsAdapter(TvNewsActivity.this, mThemeNews, false, mChannel, mTheme);
        mListView.setAdapter(mAdapter);
        mTvTitle.setText(mTheme.getTitle());
        // When opened with "from_jjiao", the follow state comes from whether the local database
        // holds a strategy for this theme id, and that result overwrites the flag carried by the
        // serialized theme.
        boolean isViaNotification = getIntent().getBooleanExtra("from_jjiao", false);
        if (isViaNotification) {
            if (LocalDataManager.getInstance().isThemeStrategyExist(mTheme.getId(), TvNewsActivity.this)) {
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
                mIbTopFollow.setImageLevel(1);
                mIbBottomFollow.setImageLevel(1);
                mTheme.setIsFocus("true");
            } else {
                mTheme.setIsFocus("false");
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
                mIbTopFollow.setImageLevel(0);
                mIbBottomFollow.setImageLevel(0);
            }
        } else {
            // Otherwise the theme's own isFocus string is used; any value other than "true" shows
            // the follow icon. Image level 1 means followed and level 0 means not followed on both
            // follow buttons.
            if ("true".equals(mTheme.getIsFocus())) {
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
                mIbTopFollow.setImageLevel(1);
                mIbBottomFollow.setImageLevel(1);
            } else {
                mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
                mIbTopFollow.setImageLevel(0);
                mIbBottomFollow.setImageLevel(0);
            }
        }

        mSvTitle.setmTitle(mTheme.getTitle());
        // Counts the current visit locally before showing it, but only when both counts are
        // present. Example: access "12000" becomes "12001" and shows as "9999+", while focus "35"
        // shows as "35". A non-numeric count makes parseInt throw.
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            mTheme.setAccessCount((Integer.parseInt(mTheme.getAccessCount()) + 1) + "");
            String msg = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount())
                    + "人访问 | " + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(msg);
        }


        mSvTitle.setTypeMark(getString(R.string.mark_direct_seeding));
        // Matches the expanded header state: the bottom follow button is shown and the top one is
        // hidden until the header collapses (see onEndScroll).
        mIbBottomFollow.setVisibility(View.VISIBLE);
        mIbTopFollow.setVisibility(View.GONE);
        getImageHeader();
        // Cached items appear at once; the network result for page 1 then replaces them in
        // dealData.
        loadLocalData();

        // isFirst is passed to getTvNewsList; this is the only place that sets it.
        isFirst = true;
        loadData(mPageNum);
    }

    /**
     * Loads the theme image through the Fresco pipeline, crops it to the header's aspect ratio,
     * scales it to screen width by header start height and installs it as the header background.
     * Any exception is logged and the header keeps its default background.
     */
    private void getImageHeader() {
        try {
            String url = "";
            // Uses the first entry of the image list; if the list is missing or empty the
            // exception falls back to getImgUrl.
            try {
                url = mTheme.getImage().get(0).getSimage();
            } catch (Exception e) {
                url = mTheme.getImgUrl();
            }
            if (!StringUtils.emptyCheck(url)) {
                final Uri uri = Uri.parse(StringUtils.urlEncode(url));
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                // The subscriber runs on the shared fixed thread pool, so the bitmap work happens
                // off the main thread and only setting the background is posted back through
                // mHandler.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            // Target width-to-height ratio. Since initView sets the start height
                            // to half the screen width, this is normally 2; for example 1080 / 540
                            // = 2, and the crop keeps a centered 2:1 region before scaling to 1080
                            // x 540.
                            float rate = (float) ScreenUtils
                                    .getScreenWidth(TvNewsActivity.this) * 1f / mSvTitle.getmStartHeight();
                            Bitmap bmp = MBitmapUtils.crop(TvNewsActivity.this, bitmap, rate, 0.5f, 0.5f);
                            Bitmap target = MBitmapUtils.zoombitmap(bmp, ScreenUtils.getScreenWidth(TvNewsActivity.this), mSvTitle.getmStartHeight());


                            final Drawable drawable = MBitmapUtils.bitmapToDrawble(TvNewsActivity.this, target);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity may already be torn down when the image
                                    // arrives.
                                    if (mSvTitle != null) {
                                        mSvTitle.setMBackground(drawable);
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {

                    }
                }, NewFixedExecutor.getNewFixedThreadPoolInstance());
            }
        } catch (Exception e) {
            Log.e(TAG, "getImageHeader---error---");
        }
    }

    private void initView() {
        // Progress dialog for the first load; the delayed HANDLE_DISMISS_DIALOG closes it after 5
        // seconds if no response has dismissed it sooner.
        DialogUtil.showProgressDialog(TvNewsActivity.this, "加载中...");
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 5 * 1000);
        }
        mIvTopMore = (ImageView) findViewById(R.id.iv_top_more);
        mRlTopShare = (ViewGroup) findViewById(R.id.rl_top_share);
        mRlTopShare.setVisibility(View.VISIBLE);
        mRlTopIndex = (ViewGroup) findViewById(R.id.rl_top_index);
        mRlTopIndex.setVisibility(View.VISIBLE);
        mRlTopShare.setOnClickListener(this);
        mRlTopIndex.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_top_title);
        mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        mIvBack1 = (ImageView) findViewById(R.id.iv_top_bar_back1);
        mIvBack2 = (ImageView) findViewById(R.id.iv_top_bar_back2);
        mRlBack.setOnClickListener(this);
        // Two back icons cross-fade as the header collapses: icon 1 is fully shown on the expanded
        // header and icon 2 on the collapsed one.
        mIvBack1.setAlpha(1f);
        mIvBack2.setAlpha(0f);
        mIvToTop = (ImageView) findViewById(R.id.iv_to_top);
        mLlFloatControl = (ViewGroup) findViewById(R.id.ll_float_control);
        mLlFloatControl.setVisibility(View.GONE);
        mIvToTop.setOnClickListener(this);
        mSvTitle = (StikkyHeaderView2) findViewById(R.id.sv_slid);
        mIbTopFollow = (ImageButton) findViewById(R.id.ib_top_follow);
        mIbBottomFollow = (ImageButton) findViewById(R.id.ib_bottom_follow);
        mListView = (StikkySwipeMenuListView) findViewById(R.id.lv_theme_news_list);
        View emptyView = findViewById(R.id.ll_no_theme_news);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mIvEmpty.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setShowtoTopFloatButtonListener(this);
        mListView.setEmptyView(emptyView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // The sticky header shrinks from half the screen width down to 44 dp. For example, at 1080
        // px wide and density 3 it ranges from 540 px to 132 px.
        int width = ScreenUtils.getScreenWidth(TvNewsActivity.this);
        int maxHeight = width / 2;
        mListView.setStikkyHeader(mSvTitle);
        mListView.setStikkyMaxHeight(maxHeight);
        mListView.setStikkyMinHeight(ScreenUtils.dp2px(TvNewsActivity.this, 44f));
        mListView.setmStikkyOnScrollListener(this);
        mTvTitle.setVisibility(View.INVISIBLE);

        mSvTitle.setmStartHeight(maxHeight);
        mSvTitle.setCurrentHeight(maxHeight);
        mIbTopFollow.setOnClickListener(this);
        mIbBottomFollow.setOnClickListener(this);

        // Records the list's laid-out height once and then removes itself. Below API 17 only the
        // older method name is available.
        ViewTreeObserver vto = mListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After the to-top button sets isToTop, the first scroll that reaches the very top
                // also expands the sticky header to full height and clears the flag, so ordinary
                // scrolls to the top leave the header alone.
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
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mListViewHeight) {
                    }
                }
            }
        });


    }

    /**
     * Fills the list from the locally saved copy written by onPause; it does nothing when that
     * copy is missing or empty.
     */
    private void loadLocalData() {
        TvNewsResult tvNewsResult = mThemeModel.getLocalTvNewsList(TvNewsActivity.this, mTheme.getId());
        if (tvNewsResult != null
                && tvNewsResult.getResult() != null && tvNewsResult.getResult().size() != 0
                && mAdapter != null && mThemeNews != null) {
            mThemeNews.addAll(tvNewsResult.getResult());
            mAdapter.setDataList(mThemeNews);
        }
    }


    /**
     * The request sends the field mPageNum, not the argument, so callers update the field first,
     * as onRefresh and onLoadMore do.
     */
    private void loadData(int pageNum) {
        if (mTheme != null && !TextUtils.isEmpty(mTheme.getId())) {
            LoadControler loadControler = mThemeModel.getTvNewsList(this, new ITianjiThemeBiz.TvNewsListCallback() {
                @Override
                public void onSuccess(TvNewsResult tvNewsResult, int actionId) {
                    DialogUtil.dismissDialog();
                    // mLoadCache is null after onDestroy, so late callbacks skip the bookkeeping.
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest(actionId + "");
                    }
                    // Passes the field's current value, which is the page that dealData treats as
                    // the one that just arrived.
                    dealData(mPageNum, tvNewsResult);
                }

                @Override
                public void onError(String error, String type, int actionId) {
                    // On error the current list is redrawn and spinners stop; the page counter
                    // steps back so the next load-more asks for the same page again. For example,
                    // a failed page 3 leaves mPageNum at 2.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLE_UPDATE_UI);
                    }
                    DialogUtil.dismissDialog();
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest(actionId + "");
                    }
                    if (mPageNum > 1) {
                        mPageNum--;
                    }

                }
            }, mTheme.getId(), mPageNum + "", isFirst);
            // Registered in mLoadCache under a fixed key so that onDestroy's clear() reaches
            // requests still in flight.
            if (loadControler != null) {
                mLoadCache.pushRquest("36", loadControler);
            }
        } else {
            DialogUtil.dismissDialog();
        }
    }

    /**
     * The parameter mPageNum shadows the field, so the page number is fixed when the response
     * arrives. The merge runs on the main thread, so the list is only changed where the adapter
     * reads it.
     */
    private void dealData(final int mPageNum, final TvNewsResult result) {
        if (mHandler != null && mThemeNews != null && mAdapter != null && mListView != null) {
            try {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy drops the list; a merge posted after that does nothing.
                        if (mThemeNews == null) {
                            return;
                        }
                        if (result != null && result.getResult() != null && result.getResult().size() != 0) {
                            List<TvNewsResult.TvNews> list = result.getResult();
                            // Page 1 replaces the whole list, including any cached items from
                            // loadLocalData.
                            if (mPageNum == 1) {
                                mThemeNews.clear();
                                mThemeNews.addAll(list);
                            } else {
                                // Removes from the new page every item whose id is already in the
                                // list. After a removal at k, the flag undoes the next k++ so the
                                // item shifted into slot k is also checked. Example: existing ids
                                // [a, b] and page [b, b, c]; both b entries are removed and only
                                // [c] is appended.
                                boolean flag;
                                for (int i = 0; i < mThemeNews.size(); i++) {
                                    flag = false;
                                    for (int k = 0; k < list.size(); k++) {
                                        if (flag) {
                                            flag = false;
                                            k--;
                                        }
                                        if (mThemeNews.get(i).getId().equals(list.get(k).getId())) {
                                            list.remove(k);
                                            flag = true;
                                        }
                                    }
                                }
                                // If every item was a duplicate, the page counts as "no more
                                // data", which also rolls mPageNum back.
                                if (list == null || list.size() == 0) {
                                    mHandler.removeMessages(HANDLE_SHOW_NO_MORE_DATA);
                                    mHandler.sendEmptyMessage(HANDLE_SHOW_NO_MORE_DATA);
                                    return;
                                }
                                mThemeNews.addAll(list);
                            }
                            // removeMessages before sending collapses repeated requests into one
                            // pending refresh.
                            mHandler.removeMessages(HANDLE_REFRESH_LISTVIEW);
                            mHandler.sendEmptyMessage(HANDLE_REFRESH_LISTVIEW);
                        } else {
                            // An empty load-more page shows the no-more-data footer. An empty
                            // first page only redraws, which shows the empty tip when the list is
                            // also empty.
                            if (mPageNum > 1) {
                                mHandler.removeMessages(HANDLE_SHOW_NO_MORE_DATA);
                                mHandler.sendEmptyMessage(HANDLE_SHOW_NO_MORE_DATA);
                            } else {
                                mHandler.removeMessages(HANDLE_UPDATE_UI);
                                mHandler.sendEmptyMessage(HANDLE_UPDATE_UI);
                            }
                        }
                    }
                };
                runOnUiThread(runnable);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so every case below runs
     * on the main thread; onDestroy removes all pending messages.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_UPDATE_UI:
                    if (mAdapter != null) {
                        mAdapter.setDataList(mThemeNews);
                    }
                    if (mListView != null) {
                        if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                            mListView.stopRefresh();
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                            mListView.stopLoadMore();
                        }
                        // Shows the empty tip only; the tip is not cleared again here when items
                        // exist.
                        if (mThemeNews.size() == 0) {
                            setEmptyLevel(EMPTY_TIP);
                        }
                    }
                    break;
                case HANDLE_REFRESH_LISTVIEW:
                    refreshListView();
                    break;
                case HANDLE_DISMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;
                case HANDLE_UPDATE_THEME_STRATEGY:
                    EventBusUtils.postUpdateThemeStrategy();
                    break;
                case HANDLE_SHOW_NO_MORE_DATA:
                    // Steps back the page that returned nothing. For example, an empty page 3 sets
                    // mPageNum to 2, so the next load-more asks for page 3 again.
                    if (mPageNum > 1)
                        mPageNum--;
                    if (mListView != null) {
                        mListView.stopLoadMore();
                        mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                    }
                    break;
            }
        }
    };

    /**
     * Common end of every load: stops whichever pull spinner is running, closes the progress
     * dialog and pushes mThemeNews to the adapter. The offline paths of onRefresh and onLoadMore
     * also use it just to stop the spinner.
     */
    private void refreshListView() {
        if (mListView != null && mAdapter != null && mThemeNews != null) {
            if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                mListView.stopRefresh();
                mListView.setRefreshTime(new Date());
            }
            if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                mListView.stopLoadMore();
            }
            DialogUtil.dismissDialog();
            mAdapter.setDataList(mThemeNews);
            if (mThemeNews.size() == 0) {
                setEmptyLevel(EMPTY_TIP);
            }
        }
    }

    private final static int EMPTY_NONE = 0;
    private final static int EMPTY_TIP = 1;
    /**
     * Filled by the global layout listener in initView.
     */
    private int mListViewHeight;
    /**
     * Starts at 1; onRefresh resets it, onLoadMore increments it, and the error and no-more-data
     * paths decrement it, never below 1.
     */
    private int mPageNum = 1;

    /**
     * 设置空数据
     *
     * @param level
     */
    private void setEmptyLevel(int level) {
        // Level 0 clears the tip text; any other level shows the empty-news tip.
        if (mIvEmpty != null) {
            mIvEmpty.setImageLevel(level);
        }
        if (level == EMPTY_NONE) {
            if (mTvEmpty != null) {
                mTvEmpty.setText("");
            }
        } else {
            if (mTvEmpty != null) {
                mTvEmpty.setText(R.string.empty_news_tip);
            }
        }
    }

    /**
     * Called through EventBus on the main thread for the "changeDetailSetting" tag; only the exact
     * message "detail_setting_change" makes the adapter reload its detail setting and redraw.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
    public void onEvent(String msg) {
        if (msg.equals("detail_setting_change")) {
            if (mAdapter != null) {
                mAdapter.initDetailSetting();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern for the "changeFontSetting" tag and the message "change_fontsize", which
     * reloads the font size.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    public void onEventFontsize(String msg) {
        if (msg.equals("change_fontsize")) {
            if (mAdapter != null) {
                mAdapter.initFontSize();
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Set only by the to-top button and consumed by the list's scroll listener in initView.
     */
    private boolean isToTop = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves at most the first 10 items as this theme's local list, which loadLocalData reads the
     * next time the screen opens. For example, 25 items save items 0 to 9, and 4 items save all 4.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTheme != null) {
            if (mThemeNews != null && mThemeNews.size() > 0) {
                TvNewsResult result = new TvNewsResult();
                if (mThemeNews.size() >= 10) {
                    result.setResult(mThemeNews.subList(0, 10));
                } else {
                    result.setResult(mThemeNews);
                }
                mThemeModel.saveTvNewsList(TvNewsActivity.this, mTheme.getId(), result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped so a failure cannot stop the rest of the teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
        if (mLoadCache != null) {
            mLoadCache.clear();
            mLoadCache = null;
        }
        // Nulling the list makes a merge posted afterwards return early, and the null checks
        // elsewhere skip it.
        if (mThemeNews != null) {
            mThemeNews.clear();
            mThemeNews = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        DialogUtil.dismissDialog();
        mThemeModel = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns the launching Intent with RESULT_OK, adding the theme's final "isFocus" value
        // only when the follow state changed an odd number of times.
        Intent intent = getIntent();
        if (isFollowChanged) {
            intent.putExtra("isFocus", mTheme.getIsFocus());
        }
        this.setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 returns the changed collected or liked state of the item at "index" in
        // mThemeNews, unless "isSkim" is set. An index beyond the list would throw in get().
        if (requestCode == 4 && resultCode == RESULT_OK) {
            boolean isSkim = data.getBooleanExtra("isSkim", false);
            if (!isSkim) {
                int index = data.getIntExtra("index", -1);
                if (index != -1) {
                    if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                        String hasCollected = data.getStringExtra("value");
                        if (mThemeNews != null && mAdapter != null) {
                            mThemeNews.get(index).setCollected(hasCollected);
                            mAdapter.setDataList(mThemeNews);
                        }
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
                        String hasLiked = data.getStringExtra("like_value");
                        if (mThemeNews != null && mAdapter != null) {
                            mThemeNews.get(index).setGoodNews(hasLiked);
                            mAdapter.setDataList(mThemeNews);
                        }
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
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
                // An isFocus value that is neither "true" nor "false" ignores the click.
                if ("true".equals(mTheme.getIsFocus())) {
                    unFollowTheme();
                } else if ("false".equals(mTheme.getIsFocus())) {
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
                MorePopupWindow pop = new MorePopupWindow(this, false);
                pop.setOnMoreItemClickListener(this);
                pop.showPop(v);
                break;
            case R.id.iv_to_top:
                setSelecToTop();
                isToTop = true;
                break;
            // Tapping the empty image retries page 1 unless a pull refresh is already running.
            case R.id.iv_empty:
                if (!mListView.isPullRefreshing()) {
                    DialogUtil.showProgressDialog(TvNewsActivity.this);
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Updates the icons, the flag and the follow count before the request so the UI reacts at
     * once; onError puts all three back. Example: a focus count of 35 shows 36 at once and returns
     * to 35 if the request fails.
     */
    private void followTheme() {
        DialogUtil.showProgressDialog(TvNewsActivity.this);
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
        mIbTopFollow.setImageLevel(1);
        mIbBottomFollow.setImageLevel(1);
        mTheme.setIsFocus("true");
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            int focus = Integer.parseInt(mTheme.getFocusCount());
            focus++;
            mTheme.setFocusCount(focus + "");
            String msg = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount())
                    + "人访问 | " + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(msg);
        }

        LoadControler control = mThemeModel.focusTheme(TvNewsActivity.this, new ITianjiThemeBiz.FocusThemeCallback() {
            @Override
            public void onSuccess(BaseResult baseResult, int actionId) {
                isFollowChanged = !isFollowChanged;
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId + "");
                }
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(TvNewsActivity.this, getString(R.string.follow_success));
                // The success tip is closed by the delayed HANDLE_DISMISS_DIALOG after 2 seconds;
                // earlier pending dismissals are removed so they cannot close it sooner.
                if (mHandler != null) {
                    mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 2000);
                    EventBusUtils.postUpdateThemeStrategy();
                }
            }

            @Override
            public void onError(String error, String type, int actionId) {
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId + "");
                }
                if (mTheme != null) {
                    mTheme.setIsFocus("false");
                    if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
                        int focus = Integer.parseInt(mTheme.getFocusCount());
                        focus--;
                        mTheme.setFocusCount(focus + "");
                        String msg = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount())
                                + "人访问 | " + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
                        if (mSvTitle != null) {
                            mSvTitle.setmSummary(msg);
                        }
                    }
                }
                if (mSvTitle != null && mIbTopFollow != null && mIbBottomFollow != null) {
                    mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
                    mIbTopFollow.setImageLevel(0);
                    mIbBottomFollow.setImageLevel(0);
                }
                DialogUtil.dismissDialog();
                // Error type "1" opens the login screen with request code 1; other errors show
                // their message if one is given.
                if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(TvNewsActivity.this, LoginActivity.class);
                    loginIntent.putExtra("warning", true);
                    startActivityForResult(loginIntent, 1);
                } else {
                    if (!TextUtils.isEmpty(error)) {
                        MessageUtils.showSimpleMessage(TvNewsActivity.this, error);
                    }
                }
            }
        }, mTheme, mChannel);
        if (control != null) {
            mLoadCache.pushRquest("34", control);
        }
    }

    /**
     * Mirror of followTheme: it lowers the count and shows the follow icon before the request, and
     * onError raises the count again, restores the unfollow icon and shows a generic error toast.
     */
    private void unFollowTheme() {
        DialogUtil.showProgressDialog(TvNewsActivity.this);
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
        mIbTopFollow.setImageLevel(0);
        mIbBottomFollow.setImageLevel(0);
        mTheme.setIsFocus("false");
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            int focus = Integer.parseInt(mTheme.getFocusCount());
            focus--;
            mTheme.setFocusCount(focus + "");
            String msg = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount())
                    + "人访问 | " + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(msg);
        }
        LoadControler control = mThemeModel.unFollowTheme(this, new ITianjiThemeBiz.FocusThemeCallback() {
            @Override
            public void onSuccess(BaseResult baseResult, int actionId) {
                isFollowChanged = !isFollowChanged;
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId + "");
                }
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(TvNewsActivity.this, getString(R.string.unfollow_success));
                if (mHandler != null) {
                    mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 2000);
                    EventBusUtils.postUpdateThemeStrategy();
                }
                if (isFromThemeFragment) {
                    EventBusUtils.postRefreshThemeItemStatus(mTheme.getId());
                }
            }

            @Override
            public void onError(String error, String type, int actionId) {
                if (mLoadCache != null) {
                    mLoadCache.removeRequest(actionId + "");
                }
                Toast.makeText(TvNewsActivity.this, R.string.handle_error, Toast.LENGTH_LONG).show();
                if (mTheme != null) {
                    mTheme.setIsFocus("true");
                    if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
                        int focus = Integer.parseInt(mTheme.getFocusCount());
                        focus++;
                        mTheme.setFocusCount(focus + "");
                        String msg = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount())
                                + "人访问 | " + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
                        if (mSvTitle != null) {
                            mSvTitle.setmSummary(msg);
                        }
                    }
                }
                if (mSvTitle != null && mIbTopFollow != null && mIbBottomFollow != null) {
                    mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
                    mIbTopFollow.setImageLevel(1);
                    mIbBottomFollow.setImageLevel(1);
                }
                DialogUtil.dismissDialog();
            }
        }, mTheme.getId(), mChannel);
        if (control != null) {
            mLoadCache.pushRquest("35", control);
        }
    }


    /**
     * 显示按钮-回到顶部
     */
    public void showFloatButton() {
        if (mLlFloatControl != null) {
            mLlFloatControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏按钮-回到顶部
     */
    public void hideFloatButton() {
        if (mLlFloatControl != null) {
            mLlFloatControl.setVisibility(View.GONE);
        }
    }

    /**
     * 回到顶部
     */
    public void setSelecToTop() {
        if (mListView != null) {
            hideFloatButton();
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /************下拉刷新************/

    @Override
    public void onRefresh() {
        // Without a connection the message is shown and refreshListView only stops the spinner;
        // the page counter is left unchanged.
        if (BaseModel.getInstance().isConnected(TvNewsActivity.this)) {
            mPageNum = 1;
            loadData(mPageNum);
        } else {
            MessageUtils.showSimpleMessage(TvNewsActivity.this, R.string.network_disconnect);
            refreshListView();
        }
    }

    /************上拉加载************/

    @Override
    public void onLoadMore() {
        if (BaseModel.getInstance().isConnected(TvNewsActivity.this)) {
            // The counter moves forward before the request; the error path and the no-more-data
            // message move it back.
            mPageNum++;
            loadData(mPageNum);
        } else {
            MessageUtils.showSimpleMessage(TvNewsActivity.this, R.string.network_disconnect);
            refreshListView();
        }
    }

    @Override
    public void onStartScroll(View headerView) {
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);
    }

    @Override
    public void onScrolling(View headerView) {
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);
        // alpha is 1 at the full header height and 0 at the minimum height. Example: start 540,
        // minimum 132 and current 336 give 204 / 408 = 0.5, so both back icons are half visible.
        int currentHeight = mSvTitle.getLayoutParams().height;
        int current2Min = currentHeight - mSvTitle.getmMiniHeight();
        float alpha = current2Min * 1f / (mSvTitle.getmStartHeight() - mSvTitle.getmMiniHeight());

        mRlTopShare.setAlpha(alpha);
        mRlTopIndex.setAlpha(alpha);
        mIvBack1.setAlpha(alpha);
        mIvBack2.setAlpha(1f - alpha);

        if (mRlTopShare.getVisibility() != View.VISIBLE) {
            mRlTopShare.setVisibility(View.VISIBLE);
        }
        if (mRlTopIndex.getVisibility() != View.VISIBLE) {
            mRlTopIndex.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEndScroll(View headerView) {
        // Applies the final layout only when the header has settled within 5 px of either limit.
        // Collapsed shows the top follow button and the second back icon; expanded shows the
        // bottom follow button, share, index and the first back icon. In between, nothing changes.
        int currentHeight = mSvTitle.getLayoutParams().height;
        int dvalue = Math.abs(currentHeight - mSvTitle.getmMiniHeight());
        if (dvalue < 5) {
            mRlTopShare.setVisibility(View.INVISIBLE);
            mRlTopIndex.setVisibility(View.INVISIBLE);
            mIbBottomFollow.setVisibility(View.GONE);
            mIbTopFollow.setVisibility(View.VISIBLE);
            mIvBack1.setAlpha(0f);
            mIvBack2.setAlpha(1f);
        } else if (Math.abs(currentHeight - mSvTitle.getmStartHeight()) < 5) {
            mRlTopShare.setVisibility(View.VISIBLE);
            mRlTopIndex.setVisibility(View.VISIBLE);
            mIbBottomFollow.setVisibility(View.VISIBLE);
            mIbTopFollow.setVisibility(View.GONE);
            mIvBack1.setAlpha(1f);
            mIvBack2.setAlpha(0f);
        }
    }

    /**
     * Positions at or past the end are ignored, and nothing is removed when the adapter is null.
     */
    public void removeItem(int position) {
        if (mThemeNews != null && mThemeNews.size() > position) {
            if (mAdapter != null) {
                mThemeNews.remove(position);
                mAdapter.setDataList(mThemeNews);
            }
        }
    }

    /**
     * Builds the key/value map that ShareDialog reads. The image falls back to the first image
     * entry's simage when getImgUrl is empty, and that lookup throws if the image list is missing
     * or empty.
     */
    public void share() {
        if (mTheme == null) {
            String msg = getResources().getString(R.string.no_share_strategy);
            Logger.e(TAG, msg);
            MessageUtils.showSimpleMessage(TvNewsActivity.this, msg);
            return;
        }
        Map<String, String> shareMap = new HashMap<>();
        shareMap.put("strategyName", mTheme.getTitle());
        shareMap.put("strategyId", mTheme.getId());
        shareMap.put("time", TimeUtils.time2Interval(mTheme.getNewsUpTime()));
        shareMap.put("shareUrl", mTheme.getShareUrl());
        String summary = mTheme.getSummary();
        this.getResources().getString(R.string.share_newsdetail_info);
        String imgUrl = "";
        if (!TextUtils.isEmpty(mTheme.getImgUrl())) {
            imgUrl = mTheme.getImgUrl();
        } else {
            imgUrl = mTheme.getImage().get(0).getSimage();
        }

        shareMap.put("summary", summary);
        shareMap.put("imgUrl", imgUrl);
        shareMap.put("firstTitle", mTheme.getSummary());

        // The dialog theme follows the night-mode setting.
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        int dialog_theme = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
        new ShareDialog(this, shareMap, R.string.share_summary, dialog_theme).show();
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
     * Opens the index screen with the theme id and title both as plain extras and inside a
     * Strategy whose genre is "topic".
     */
    private void goTiajiIndex() {

        Intent intent = new Intent(TvNewsActivity.this,
                TianjinIndexActivity.class);
        intent.putExtra("strategyId", mTheme.getId());
        intent.putExtra("StrategyName", mTheme.getTitle());

        Strategy strategy =new Strategy();
        strategy.setStggreId(mTheme.getId());
        strategy.setGenre("topic");
        strategy.setStrategyName(mTheme.getTitle());

        intent.putExtra("strategy", strategy);
        startActivity(intent);

    }
}
