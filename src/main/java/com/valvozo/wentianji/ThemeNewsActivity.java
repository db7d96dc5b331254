/*
 * Shows one theme's news in a single list that can hold either of two item lists, image-text or
 * video, with a floating button that swaps between them. initData reads the theme from the intent,
 * sets the follow state and header summary, starts the header image fetch, fills the list from a
 * local cache and then calls loadData. Each server response goes to dealData, which merges it into
 * mThemeNews or mVideoNews and asks mHandler to push the active list into the one adapter.
 * mCurrentIsImageText picks the list the adapter shows, the list a request's tsid comes from, and
 * the content code sent to the server. Follow and unfollow change the UI first and roll it back on
 * error, and onDestroy saves up to ten items of the active list before clearing state.
 */
package com.valvozo.wentianji;

import android.content.Context;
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
import com.valvozo.wentianji.adapter.LvItemThemeNewAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;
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
 * Shows the news of one theme in two tabs, image-text and video. Each tab keeps its own list, and
 * the merge of server pages runs on the main thread. A sticky header collapses as the list
 * scrolls.
 */
public class ThemeNewsActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener, AbsListView.OnScrollListener, MorePopupWindow.OnMoreItemClickListener, StikkySwipeMenuListView.StikkyOnScrollListener {
    /**
     * Tag passed to the Log.e calls in this class.
     */
    private final String TAG = ThemeNewsActivity.class.getSimpleName();

    /**
     * Message codes for mHandler. The literal 1 is also handled there, to restore a saved list
     * position after a tab switch.
     */
    private static final int HANDLE_UPDATE_VIEW = 0;
    private static final int HANDLE_DISMISS_DIALOG = 2;
    private static final int HANDLE_UPDATE_THEME_STRATEGY = 3;
    private static final int HANDLE_SHOW_NO_MORE_DATA = 4;

    /**
     * While true, loadData passes it to the model and dealData reads result2 as the video list.
     * dealData clears it only when it stores the first non-empty refresh result, so an empty first
     * response keeps it true for the next refresh.
     */
    private boolean isFirst = true;
    /**
     * Flipped on every successful follow or unfollow, so two successful changes cancel out.
     * onBackPressed adds the "isFocus" extra only while this is true.
     */
    private boolean isFollowChanged = false;

    private TianJiThemeResult.ThemeResult.Theme mTheme;
    private String mChannel;
    /**
     * Taken from the "from" extra. Its only use is to post an item status refresh after a
     * successful unfollow.
     */
    private boolean isFromThemeFragment;

    /**
     * Measured once, after the first layout pass, and read only by the list scroll listener's
     * bottom-edge check.
     */
    private int mListViewHeight;

    /**
     * True when the image-text list is the one shown. Switching tabs flips it, and dealData sets
     * it to false when a first load brings no image-text items.
     */
    private boolean mCurrentIsImageText = true;
    private LvItemThemeNewAdapter mAdapter;
    /**
     * The adapter always holds one of these two lists through setDataList. dealData merges each
     * response into the list for that response's tab, even when the other tab is on screen.
     */
    private List<ThemeNewsResult.ThemeNews> mThemeNews;
    private List<ThemeNewsResult.ThemeNews> mVideoNews;

    private StikkySwipeMenuListView mListView;
    private ITianjiThemeBiz mThemeModel;

    private ViewGroup mRlTopShare;
    private ViewGroup mRlTopIndex;
    private ViewGroup mRlBack;
    private ImageView mIvBack1;
    private ImageView mIvBack2;
    private ImageView mIvTopMore;
    private TextView mTvTitle;
    private ImageView mIvToTop;

    private ImageView mIvImageTextVideo;
    private ViewGroup mLlFloatControl;

    private StikkyHeaderView2 mSvTitle;

    private ImageButton mIbTopFollow;
    private ImageButton mIbBottomFollow;

    private ImageView mIvEmpty;
    private TextView mTvEmpty;
    /**
     * Holds the requests in flight under the keys "34", "35" and "36". Each callback removes its
     * request by actionId, and onDestroy clears the cache and sets it to null.
     */
    private LoadControlerCache mLoadCache;

    /**
     * Together with mOldPosition, these hold first-visible positions that are swapped on each tab
     * switch, so each tab reopens near where it was left. -1 marks a tab that has not been left
     * yet.
     */
    private int mCurrentPosition = 0;
    private int mOldPosition = -1;
    private View mViewMargin;

    /**
     * Set when a scroll to the top is requested. The list scroll listener expands the sticky
     * header once the list reaches its top, then clears the flag.
     */
    private boolean isToTop = false;
    /**
     * Stops showFloatButton from showing the float control again between a to-top click and the
     * next hideFloatButton call.
     */
    private boolean isClickToTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_news2);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00004";

        // The model is created before initData, because loadLocalData and loadData both call it.
        mThemeModel = TianjiModelFactory.getTianjiThemeModelProxy(this);
        // Registered so the @Subscriber methods below receive events. onDestroy unregisters.
        EventBus.getDefault().register(this);

        // initView must run first: initData writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        mLoadCache = new LoadControlerCache();
        mThemeNews = new ArrayList<>();
        mVideoNews = new ArrayList<>();

        // Every later step reads these three intent extras.
        isFromThemeFragment = getIntent().getBooleanExtra("from", false);
        mTheme = (TianJiThemeResult.ThemeResult.Theme) getIntent().getSerializableExtra("theme");
        mChannel = getIntent().getStringExtra("channel");

        // The adapter starts with the image-text list, which matches the default value of
        // mCurrentIsImageText.
        mAdapter = new LvItemThemeNewAdapter(this, mThemeNews, mChannel, mTheme);
        mListView.setAdapter(mAdapter);

        // initData needs the "theme" extra, because mTheme is dereferenced here without a null
        // check.
        mTvTitle.setText(mTheme.getTitle());
        // With "from_jjiao", the follow state comes from the local database and overwrites the
        // theme's isFocus. Otherwise the isFocus value from the intent is used. Image level 1 and
        // the unfollow drawable mean the theme is followed.
        if (getIntent().getBooleanExtra("from_jjiao", false)) {
            if (LocalDataManager.getInstance().isThemeStrategyExist(mTheme.getId(), this)) {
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

        // Both counts must be decimal integer strings, or parseInt throws. The access count is
        // raised by one for this visit, and each count over 9999 is shown capped. For example,
        // access "41" and focus "12000" become "42人访问 | 9999+人追踪".
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            mTheme.setAccessCount((Integer.parseInt(mTheme.getAccessCount()) + 1) + "");

            String summary = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount()) + "人访问 | "
                    + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(summary);
        }

        // Only the topic type "sping" adds the video mark to the header.
        if (!TextUtils.isEmpty(mTheme.getTopicType()) && mTheme.getTopicType().equals("sping")) {
            mSvTitle.setTypeMark(getString(R.string.mark_video));
        }
        // The header starts fully expanded, so the follow button inside it shows and the top-bar
        // one stays hidden. onEndScroll swaps the two when the header collapses.
        mIbBottomFollow.setVisibility(View.VISIBLE);
        mIbTopFollow.setVisibility(View.GONE);

        // The header image loads asynchronously. The cached list fills the screen while the
        // network loads, and isFirst is reset just before the first request so that request is
        // handled as a first load.
        getImageHeader();

        loadLocalData();
        isFirst = true;
        loadData(false);
    }

    private void getImageHeader() {
        try {
            String url = null;

            try {
                // Prefers the first image entity. Any exception, such as a null or empty list, falls
                // back to getImgUrl().
                url = mTheme.getImage().get(0).getSimage();
            } catch (Exception e) {
                url = mTheme.getImgUrl();
            }
            // Nothing is fetched when the chosen URL fails StringUtils.emptyCheck. The URL is
            // encoded before parsing.
            if (!StringUtils.emptyCheck(url)) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(StringUtils.urlEncode(url)))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The subscriber runs on the shared fixed thread pool, so the crop and scale below
                // stay off the main thread.
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bmp) {
                        if (bmp != null) {
                            Context context = ThemeNewsActivity.this;
                            // wh is the header's width-to-height ratio. The start height is half
                            // the screen width, so a 1080 px screen gives 1080 / 540 = 2.0. The
                            // bitmap is cropped about its centre to that ratio, then scaled to
                            // exactly 1080 by 540.
                            float wh = ScreenUtils.getScreenWidth(ThemeNewsActivity.this) * 1.0f / mSvTitle.getmStartHeight();
                            Bitmap bitmap = MBitmapUtils.crop(context, bmp, wh, 0.5f, 0.5f);
                            bitmap = MBitmapUtils.zoombitmap(bitmap, ScreenUtils.getScreenWidth(ThemeNewsActivity.this), mSvTitle.getmStartHeight());
                            final Drawable drawable = MBitmapUtils.bitmapToDrawble(context, bitmap);
                            // The drawable is applied through mHandler because this callback runs
                            // on a pool thread and views must be changed on the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mSvTitle!=null){
                                        mSvTitle.setMBackground(drawable);
                                    }
                                }
                            });
                        }
                    }

                    // A failed fetch leaves the header with no image.
                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                    }
                }, NewFixedExecutor.getNewFixedThreadPoolInstance());
            }
        } catch (Exception e) {
            // An exception raised while the request is built is only logged.
            Log.e(TAG, "getImageHeader---error---");
        }
    }


    private void initView() {
        // The loading dialog is dismissed by the first load callback. The message sent 5 seconds
        // later dismisses it anyway if no callback arrives. mHandler is a field initializer, so it
        // already exists here.
        DialogUtil.showProgressDialog(this, "加载中...");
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
        // Back icon 1 is fully visible while the header is expanded. onScrolling cross-fades it
        // with back icon 2 as the header collapses.
        mIvBack1.setAlpha(1.0f);
        mIvBack2.setAlpha(0.0f);

        mIvToTop = (ImageView) findViewById(R.id.iv_to_top);
        mViewMargin = findViewById(R.id.view_margin_20);

        mIvImageTextVideo = (ImageView) findViewById(R.id.iv_image_text_video);
        mLlFloatControl = (ViewGroup) findViewById(R.id.ll_float_control);
        mIvImageTextVideo.setOnClickListener(this);
        mLlFloatControl.setOnClickListener(this);
        // The float control stays hidden until the first response shows that both tabs have items.
        mLlFloatControl.setVisibility(View.GONE);

        mIvToTop.setOnClickListener(this);
        mSvTitle = (StikkyHeaderView2) findViewById(R.id.sv_slid);

        mIbTopFollow = (ImageButton) findViewById(R.id.ib_top_follow);
        mIbBottomFollow = (ImageButton) findViewById(R.id.ib_bottom_follow);

        mListView = (StikkySwipeMenuListView) findViewById(R.id.lv_theme_news_list);
        View view = findViewById(R.id.ll_no_theme_news);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
        mIvEmpty.setVisibility(View.GONE);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mIvEmpty.setOnClickListener(this);
        mTvEmpty.setVisibility(View.GONE);

        mListView.setXListViewListener(this);
        mListView.setShowtoTopFloatButtonListener(this);
        // The list shows ll_no_theme_news whenever the adapter is empty. The image and text inside
        // it stay hidden until setEmptyLevel shows them.
        mListView.setEmptyView(view);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);

        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The sticky header's largest height is half the screen width, for example 540 px on a
        // 1080 px screen. Its smallest height is a 44 dp bar.
        int titleHeight = screenWidth / 2;
        //for header
        mListView.setStikkyHeader(mSvTitle);
        mListView.setStikkyMaxHeight(titleHeight);
        mListView.setStikkyMinHeight(ScreenUtils.dp2px(this, 44.0f));
        mListView.setmStikkyOnScrollListener(this);

        // The toolbar title stays invisible because the sticky header shows the theme title
        // itself.
        mTvTitle.setVisibility(View.INVISIBLE);
        mSvTitle.setmStartHeight(titleHeight);
        mSvTitle.setCurrentHeight(titleHeight);

        mIbTopFollow.setOnClickListener(this);
        mIbBottomFollow.setOnClickListener(this);

        // Reads the list height once the first layout is done, then removes the listener so it
        // does not run on every later layout. Above API 16 it uses the newer removal method,
        // otherwise the older name.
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

        // This anonymous listener is the one set on the list, so the activity's own onScroll
        // methods are not called from here.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // First item 0 with its top edge at 0 means the list is fully scrolled up. Only
                // then, and only after a to-top request, is the header expanded.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = mListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0 && isToTop) {
                        mListView.scrollStikkyToMaxHeight();
                        isToTop = false;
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
     * Reads the list that onDestroy saved for this theme id. The items go into mThemeNews, the
     * list the adapter starts on. Nothing changes when the result, its list or the adapter is
     * missing, or when the list is empty.
     */
    private void loadLocalData() {
        ThemeNewsResult themeNewsResult = mThemeModel.getLocalThemeNewsList(this, mTheme.getId());
        if (themeNewsResult != null && themeNewsResult.getResult() != null) {
            if (themeNewsResult.getResult().size() != 0 && mAdapter != null && mThemeNews != null) {
                mThemeNews.addAll(themeNewsResult.getResult());
                mAdapter.setDataList(mThemeNews);
            }
        }
    }

    private void loadData(final boolean isLoadMore) {
        // Without a theme id no request is sent, and only the loading dialog is dismissed.
        if (mTheme != null && !TextUtils.isEmpty(mTheme.getId())) {
            String tsid = null;
            // The model derives tsid from the active tab's list and from whether this is a
            // load-more.
            tsid = mThemeModel.getTsid(mCurrentIsImageText ? mThemeNews : mVideoNews, isLoadMore);

            // Sends "2" for a load-more and "1" for a refresh, plus isFirst. The content code is
            // "101" while the image-text tab is active and "7" otherwise.
            LoadControler loadControler = mThemeModel.getThemeNewsList(this, new ITianjiThemeBiz.ThemeNewsListCallback() {
                @Override
                public void onSuccess(ThemeNewsResult result, boolean isImageTextNews, int actionId) {
                    DialogUtil.dismissDialog();
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest("" + actionId);
                    }
                    // On the first load, the tab switch button appears only when both result, the
                    // image-text list, and result2, the video list, are non-empty. At that point
                    // it also takes the to-top button's place in the float control.
                    if (isFirst) {
                        if (result == null || result.getResult2() == null || result.getResult() == null ||
                                result.getResult().size() <= 0 || result.getResult2().size() <= 0) {
                            if (mIvImageTextVideo != null) {
                                mIvImageTextVideo.setVisibility(View.GONE);
                            }
                        } else {
                            if (mIvImageTextVideo != null && mIvToTop != null && mLlFloatControl != null) {
                                mIvImageTextVideo.setImageLevel(1);
                                mIvImageTextVideo.setVisibility(View.VISIBLE);
                                mIvToTop.setVisibility(View.GONE);
                                mLlFloatControl.setVisibility(View.VISIBLE);
                                mViewMargin.setVisibility(View.GONE);
                            }
                        }
                    }

                    // A load-more that returns nothing stops here with the "no more data" footer
                    // and never reaches the merge.
                    if (isLoadMore && (result == null || result.getResult() == null || result.getResult().size() == 0)) {
                        mListView.stopLoadMore();
                        mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                    } else {
                        dealData(isLoadMore, isImageTextNews, result);
                    }
                }

                @Override
                public void onError(String msg, String status, int actionId) {
                    // HANDLE_UPDATE_VIEW stops any pull indicator and shows the current list
                    // again, so a failed request does not leave the list stuck refreshing.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                    }
                    DialogUtil.dismissDialog();
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest("" + actionId);
                    }
                }
            }, mTheme.getId(), (isLoadMore ? 2 : 1) + "", tsid, mChannel, isFirst, mCurrentIsImageText ? "101" : "7");

            if (loadControler != null) {
                // Stored under "36". The callbacks above remove it again by actionId.
                mLoadCache.pushRquest("36", loadControler);
            }
        } else {
            DialogUtil.dismissDialog();
        }
    }

    /**
     * The merge runs on the main thread. It changes mThemeNews and mVideoNews there and reaches
     * the adapter only through mHandler messages.
     */
    private void dealData(final boolean isLoadMore, final boolean isImageTextNews, final ThemeNewsResult result) {
        // Does nothing when the handler, image-text list, adapter or list view is missing. In that
        // case no view update is posted.
        if (mHandler != null && mThemeNews != null && mAdapter != null && mListView != null) {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets both lists to null. This check stops a runnable that runs
                        // after that.
                        if (mThemeNews == null || mVideoNews == null) {
                            return;
                        }
                        // The response counts as empty when it is null, when both of its lists are
                        // null, when a first load brings two empty lists, or when a later load
                        // brings no result list. For example, a first load with result null and a
                        // non-empty result2 is not empty.
                        if (result == null || (result.getResult() == null && result.getResult2() == null) ||
                                (isFirst && result.getResult() != null && result.getResult().size() == 0 && result.getResult2() != null && result.getResult2().size() == 0)
                                || (!isFirst && (result.getResult() == null || result.getResult().size() == 0))) {
                            // A load-more that brings nothing shows the "no more data" footer, but
                            // only when the response's tab is the one on screen.
                            if (isLoadMore) {
                                if (isImageTextNews == mCurrentIsImageText) {
                                    mHandler.removeMessages(HANDLE_SHOW_NO_MORE_DATA);
                                    mHandler.sendEmptyMessage(HANDLE_SHOW_NO_MORE_DATA);
                                }
                            } else {
                                // On an empty refresh, the items marked "top" in that tab's list
                                // become "normal", then the view is refreshed.
                                for (ThemeNewsResult.ThemeNews themeNews : isImageTextNews ? mThemeNews : mVideoNews) {
                                    if (themeNews.getType().equals("top")) {
                                        themeNews.setType("normal");
                                    }
                                }

                                if (isImageTextNews == mCurrentIsImageText && mHandler != null) {
                                    mHandler.removeMessages(HANDLE_UPDATE_VIEW);
                                    mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                                }
                            }
                        } else {
                            List<ThemeNewsResult.ThemeNews> themeNewses;
                            // On the first load, result is the image-text page and result2 the
                            // video page. If the image-text page is empty, the video page is used
                            // and the screen switches to the video tab. Otherwise the video page
                            // is appended to mVideoNews for later.
                            if (isFirst) {
                                themeNewses = result.getResult();

                                if (themeNewses == null || themeNewses.size() == 0) {
                                    themeNewses = result.getResult2();
                                    mCurrentIsImageText = false;
                                } else {
                                    if (result.getResult2() != null && result.getResult2().size() > 0) {
                                        mVideoNews.addAll(result.getResult2());
                                    }
                                }
                            } else {
                                themeNewses = result.getResult();
                            }

                            // Removes from the incoming page every item whose id is already in the
                            // tab's list. j-- keeps the index right after each removal. For
                            // example, list ids a,b and page ids b,c leave c, which is appended.
                            if (isLoadMore) {
                                for (int i = 0; i < (isImageTextNews ? mThemeNews.size() : mVideoNews.size()); i++) {
                                    for (int j = 0; j < themeNewses.size(); j++) {
                                        if (isImageTextNews) {
                                            if (mThemeNews.get(i).getId().equals(themeNewses.get(j).getId())) {
                                                themeNewses.remove(j);
                                                j--;
                                            }
                                        } else {
                                            if (mVideoNews.get(i).getId().equals(themeNewses.get(j).getId())) {
                                                themeNewses.remove(j);
                                                j--;
                                            }
                                        }
                                    }
                                }

                                // A page made only of duplicates is treated like an empty
                                // load-more.
                                if (themeNewses.size() == 0) {
                                    if (isImageTextNews == mCurrentIsImageText) {
                                        mHandler.removeMessages(HANDLE_SHOW_NO_MORE_DATA);
                                        mHandler.sendEmptyMessage(HANDLE_SHOW_NO_MORE_DATA);
                                    }
                                } else {
                                    if (isImageTextNews) {
                                        mThemeNews.addAll(themeNewses);
                                    } else {
                                        mVideoNews.addAll(themeNewses);
                                    }

                                    if (isImageTextNews == mCurrentIsImageText) {
                                        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                                    }
                                }
                            } else {
                                // localMax is the tsid of the first item in the tab's list whose
                                // tsid is not "0", read as a long, or 0 when there is none. For
                                // example, tsids "0","120","118" give 120. Items with tsid "0" are
                                // treated as pinned below.
                                long localMax = 0;
                                for (ThemeNewsResult.ThemeNews themeNews : (isImageTextNews ? mThemeNews : mVideoNews)) {
                                    if (!themeNews.getTsid().equals("0")) {
                                        localMax = Long.parseLong(themeNews.getTsid());
                                        break;
                                    }
                                }

                                // Prepends when this is not the first load, the tab's list is
                                // non-empty, and the page is empty, ends with a "0" tsid, or ends
                                // at or below localMax. Otherwise the list is replaced. With
                                // localMax 120, a page ending at 119 is prepended, while a page
                                // ending at 180 replaces the list.
                                if (!isFirst && (themeNewses.size() <= 0 || themeNewses.get(themeNewses.size() - 1).getTsid().equals("0") ||
                                        Long.parseLong(themeNewses.get(themeNewses.size() - 1).getTsid()) <= localMax)
                                        && (!isImageTextNews || mThemeNews.size() != 0) && (isImageTextNews || mVideoNews.size() != 0)) {
                                    // Removes incoming items whose ids are already listed, except
                                    // when either side is marked "top", so pinned items are not
                                    // dropped here.
                                    for (int i = 0; i < (isImageTextNews ? mThemeNews.size() : mVideoNews.size()); i++) {
                                        for (int j = 0; j < themeNewses.size(); j++) {
                                            if (isImageTextNews) {
                                                if(themeNewses.get(j).getType().equals("top") || mThemeNews.get(i).getType().equals("top")) {
                                                    continue;
                                                }

                                                if (mThemeNews.get(i).getId().equals(themeNewses.get(j).getId())) {
                                                    themeNewses.remove(j);
                                                    j--;
                                                }
                                            } else {
                                                if(themeNewses.get(j).getType().equals("top") || mVideoNews.get(i).getType().equals("top")) {
                                                    continue;
                                                }

                                                if (mVideoNews.get(i).getId().equals(themeNewses.get(j).getId())) {
                                                    themeNewses.remove(j);
                                                    j--;
                                                }
                                            }
                                        }
                                    }

                                    // Incoming items with tsid "0" are the new pinned items.
                                    List<ThemeNewsResult.ThemeNews> topNews = new ArrayList<>();
                                    for (int i = 0; i < themeNewses.size(); i++) {
                                        if (themeNewses.get(i).getTsid().equals("0")) {
                                            topNews.add(themeNewses.get(i));
                                        }
                                    }

                                    // When new pinned items arrive, every old "top" item in the
                                    // tab's list is demoted to "normal", and any listed item whose
                                    // id matches a new pinned one is removed. The i-- and break
                                    // keep the outer index right after a removal.
                                    if (topNews.size() > 0) {
                                        if (isImageTextNews) {
                                            for (int i = 0; i < mThemeNews.size(); i++) {
                                                if (mThemeNews.get(i).getType().equals("top")) {
                                                    mThemeNews.get(i).setType("normal");
                                                }

                                                for (int j = 0; j < topNews.size(); j++) {
                                                    if (topNews.get(j).getId().equals(mThemeNews.get(i).getId())) {
                                                        mThemeNews.remove(i);
                                                        i--;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < mVideoNews.size(); i++) {
                                                if (mVideoNews.get(i).getType().equals("top")) {
                                                    mVideoNews.get(i).setType("normal");
                                                }

                                                for (int j = 0; j < topNews.size(); j++) {
                                                    if (topNews.get(j).getId().equals(mVideoNews.get(i).getId())) {
                                                        mVideoNews.remove(i);
                                                        i--;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // When no pinned items arrive, old "top" items are still
                                        // demoted to "normal".
                                        for (ThemeNewsResult.ThemeNews themeNews : isImageTextNews ? mThemeNews : mVideoNews) {
                                            if (themeNews.getType().equals("top")) {
                                                themeNews.setType("normal");
                                            }
                                        }
                                    }
                                    // The deduplicated page goes in front of the existing items,
                                    // newest first.
                                    if (isImageTextNews) {
                                        mThemeNews.addAll(0, themeNewses);
                                    } else {
                                        mVideoNews.addAll(0, themeNewses);
                                    }
                                } else {
                                    // On the first load, the list chosen by mCurrentIsImageText is
                                    // replaced. This also drops the items loadLocalData placed in
                                    // mThemeNews. The method returns early, so the tab check at
                                    // the end is skipped.
                                    if (isFirst) {
                                        isFirst = false;
                                        if (!mCurrentIsImageText) {
                                            mVideoNews.clear();
                                            mVideoNews.addAll(themeNewses);
                                        } else {
                                            mThemeNews.clear();
                                            mThemeNews.addAll(themeNewses);
                                        }

                                        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                                        return;
                                    }

                                    // A later refresh that does not overlap the existing items
                                    // replaces the whole list of the response's tab.
                                    if (!isImageTextNews) {
                                        mVideoNews.clear();
                                        mVideoNews.addAll(themeNewses);
                                    } else {
                                        mThemeNews.clear();
                                        mThemeNews.addAll(themeNewses);
                                    }
                                }

                                // The adapter is refreshed only when the response's tab is on
                                // screen. The other tab's list is updated without a redraw and is
                                // shown on the next switch.
                                if (isImageTextNews == mCurrentIsImageText) {
                                    mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                                }
                            }
                        }
                    }
                };

                // runOnUiThread runs the merge at once when called on the main thread and posts it
                // otherwise. The catch only sees exceptions raised while it runs inline.
                runOnUiThread(runnable);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Created on the main thread as the activity is built, so every message is handled there and
     * may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pushes the active list into the adapter, stops any pull refresh or load-more
                // indicator, and shows the empty tip when the adapter has no items.
                case HANDLE_UPDATE_VIEW:
                    DialogUtil.dismissDialog();
                    if (mAdapter != null) {
                        if (mCurrentIsImageText) {
                            mAdapter.setDataList(mThemeNews);
                        } else {
                            mAdapter.setDataList(mVideoNews);
                        }
                    }

                    if (mListView != null) {
                        if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                            mListView.stopRefresh();
                            // The refresh time is stamped only when a pull refresh was running.
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                            mListView.stopLoadMore();
                        }
                        if (mAdapter.getDataList().size() == 0) {
                            setEmptyLevel(1);
                        }
                    }
                    break;

                case HANDLE_DISMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;
                case HANDLE_UPDATE_THEME_STRATEGY:
                    EventBusUtils.postUpdateThemeStrategy();
                    break;
                case HANDLE_SHOW_NO_MORE_DATA:
                    if (mListView != null) {
                        mListView.stopLoadMore();
                        mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                    }
                    break;
                // Sent 500 ms after a tab switch, once the header has begun collapsing, to jump to
                // the saved position of the tab now shown.
                case 1:
                    mListView.setSelection(mCurrentPosition);
                    break;
            }
        }
    };

    /**
     * Level 0 shows the empty image with blank text. Any other level shows the empty news tip.
     * This class only calls it with 1.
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
     * Runs on the main thread. The event tag and the "detail_setting_change" payload must both
     * match before the adapter reloads its detail settings and redraws.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
    public void onEvent(String string) {
        if (string.equals("detail_setting_change")) {
            if (mAdapter != null) {
                mAdapter.initDetailSetting();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as onEvent, but for font size, keyed on the "change_fontsize" payload.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    public void onEventFontsize(String string) {
        if (string.equals("change_fontsize")) {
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

    @Override
    protected void onDestroy() {
        // Saves at most the first 10 items of the active tab for loadLocalData. When that tab is
        // empty, the saved result holds no list. This save must stay before the lists are cleared
        // below, because subList is a view backed by the same list.
        if (mTheme != null) {
            ThemeNewsResult result = new ThemeNewsResult();
            if (mCurrentIsImageText && mThemeNews != null && mThemeNews.size() > 0) {
                if (mThemeNews.size() > 10) {
                    result.setResult(mThemeNews.subList(0, 10));
                } else {
                    result.setResult(mThemeNews);
                }
            } else if (!mCurrentIsImageText && mVideoNews != null && mVideoNews.size() > 0) {
                if (mVideoNews.size() > 10) {
                    result.setResult(mVideoNews.subList(0, 10));
                } else {
                    result.setResult(mVideoNews);
                }
            }
            mThemeModel.saveThemeNewsList(this, mTheme.getId(), result);
        }

        try {
            // Exceptions from unregistering are ignored.
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
        }

        if (mLoadCache != null) {
            mLoadCache.clear();
            mLoadCache = null;
        }
        if (mThemeNews != null) {
            mThemeNews.clear();
            mThemeNews = null;
        }
        if (mVideoNews != null) {
            mVideoNews.clear();
            mVideoNews = null;
        }
        // Drops pending messages, such as the delayed dialog dismissal and the position restore,
        // so they do not run after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        DialogUtil.dismissDialog();
        mThemeModel = null;
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Returns the launching intent with RESULT_OK. "isFocus" is added only when the follow
        // state changed by an odd number of successful toggles.
        Intent intent = getIntent();
        if (isFollowChanged) {
            intent.putExtra("isFocus", mTheme.getIsFocus());
        }
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 carries per-item changes. "isSkim" only redraws the list. Otherwise "index"
        // points into the active list and may bring a "value" for collected and a "like_value" for
        // goodNews. The index must be within that list.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("isSkim", false)) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    int position = data.getIntExtra("index", -1);
                    if (position != -1) {
                        if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                            String value = data.getStringExtra("value");
                            if (mCurrentIsImageText) {
                                if (mThemeNews != null && mAdapter != null) {
                                    mThemeNews.get(position).setCollected(value);
                                    mAdapter.setDataList(mThemeNews);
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
                                if (mThemeNews != null && mAdapter != null) {
                                    mThemeNews.get(position).setGoodNews(likeValue);
                                    mAdapter.setDataList(mThemeNews);
                                }
                            } else {
                                if (mVideoNews != null && mAdapter != null) {
                                    mVideoNews.get(position).setGoodNews(likeValue);
                                    mAdapter.setDataList(mVideoNews);
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                EventBusUtils.postLoginSuccess();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                onBackPressed();
                break;

            // The header, top and bottom follow buttons share one toggle. An isFocus value other
            // than "true" or "false" does nothing.
            case R.id.sv_slid:
            case R.id.ib_top_follow:
            case R.id.ib_bottom_follow:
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
                // isClickToTop is set after setSelecToTop, because setSelecToTop calls
                // hideFloatButton, which clears the flag. isToTop lets the scroll listener expand
                // the header when the top is reached.
                setSelecToTop();
                isClickToTop = true;
                isToTop = true;
                break;
            // Shows the other tab's list in the adapter and stops any running indicator before the
            // flag is flipped at the end.
            case R.id.iv_image_text_video:
                if (mCurrentIsImageText) {
                    mIvImageTextVideo.setImageLevel(0);
                    mAdapter.setDataList(mVideoNews);
                } else {
                    mIvImageTextVideo.setImageLevel(1);
                    mAdapter.setDataList(mThemeNews);
                }

                if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                    mListView.stopRefresh();
                    mListView.setRefreshTime(new Date());
                }
                if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                    mListView.stopLoadMore();
                }

                // Swaps the saved positions. For example, leaving image-text at position 5 for a
                // video tab never shown (-1) scrolls to 0. Coming back from video at 0 restores 5
                // after 500 ms, while the header collapses to its smallest height.
                mCurrentPosition = mListView.getFirstVisiblePosition();
                int position = mCurrentPosition;
                mCurrentPosition = mOldPosition;
                mOldPosition = position;

                if (mCurrentPosition == 0 && mOldPosition == 0) {
                    mListView.setSelection(mCurrentPosition);
                } else if (mCurrentPosition > 0 && mOldPosition > 0) {
                    mListView.setSelection(mCurrentPosition);
                } else if (mCurrentPosition > 0 && mOldPosition == 0) {
                    mHandler.sendEmptyMessageDelayed(1, 500);
                    mListView.scrollStikkyToMinHeight();
                } else if (mOldPosition > 0 && mCurrentPosition == 0) {
                    mListView.smoothScrollToPosition(mCurrentPosition);
                    isToTop = true;
                } else {
                    mListView.smoothScrollToPosition(0);
                    isToTop = true;
                }

                // The flag flips last, so every branch above reads the tab being left.
                mCurrentIsImageText = !mCurrentIsImageText;
                break;
            case R.id.iv_empty:
                // Tapping the empty image retries as a refresh, unless a pull refresh is already
                // running.
                if (!mListView.isPullRefreshing()) {
                    DialogUtil.showProgressDialog(this);
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Updates the UI and the focus count before the request. onError undoes both: state back to
     * "false", count down by one, follow icons restored.
     */
    private void followTheme() {
        DialogUtil.showProgressDialog(this);
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.unfollow));
        mIbTopFollow.setImageLevel(1);
        mIbBottomFollow.setImageLevel(1);

        mTheme.setIsFocus("true");
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            int focusCount = Integer.parseInt(mTheme.getFocusCount());
            focusCount++;
            mTheme.setFocusCount("" + focusCount);

            String summy = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount()) + "人访问 | "
                    + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(summy);
        }
        LoadControler loadControler = mThemeModel.focusTheme(this, new ITianjiThemeBiz.FocusThemeCallback() {
            @Override
            public void onSuccess(BaseResult result, int actionId) {
                isFollowChanged = !isFollowChanged;

                if (mLoadCache != null) {
                    mLoadCache.removeRequest("" + actionId);
                }
                DialogUtil.dismissDialog();
                // A success tip replaces the loading dialog. Any earlier pending dismissal is
                // dropped, so the tip closes 2 seconds from now.
                DialogUtil.showTipDialog(ThemeNewsActivity.this, getString(R.string.follow_success));
                if (mHandler != null) {
                    mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 2 * 1000);
                    EventBusUtils.postUpdateThemeStrategy();
                }
            }

            @Override
            public void onError(String msg, String code, int actionId) {
                if (mLoadCache != null) {
                    mLoadCache.removeRequest("" + actionId);
                }

                if (mTheme != null) {
                    mTheme.setIsFocus("false");
                    if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
                        int focusCount = Integer.parseInt(mTheme.getFocusCount());
                        focusCount--;
                        mTheme.setFocusCount("" + focusCount);

                        String summy = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount()) + "人访问 | "
                                + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
                        if (mSvTitle != null) {
                            mSvTitle.setmSummary(summy);
                        }
                    }
                }

                if (mSvTitle != null && mIbTopFollow != null && mIbBottomFollow != null) {
                    mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
                    mIbTopFollow.setImageLevel(0);
                    mIbBottomFollow.setImageLevel(0);
                }
                DialogUtil.dismissDialog();

                // Status "1" opens the login screen under request code 1, and onActivityResult
                // handles its result. Other errors show the server message when there is one.
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(ThemeNewsActivity.this, LoginActivity.class);
                    intent.putExtra("warning", true);
                    startActivityForResult(intent, 1);
                } else if (!TextUtils.isEmpty(msg)) {
                    MessageUtils.showSimpleMessage(ThemeNewsActivity.this, msg);
                }
            }
        }, mTheme, mChannel);

        if (loadControler != null) {
            // Stored under "34". Both callbacks remove it by actionId.
            mLoadCache.pushRquest("34", loadControler);
        }
    }

    /**
     * Mirrors followTheme with the opposite state: the count goes down first, and onError restores
     * "true", the count and the followed icons.
     */
    private void unFollowTheme() {
        DialogUtil.showProgressDialog(this);
        mSvTitle.setmButton(getResources().getDrawable(R.drawable.follow));
        mIbTopFollow.setImageLevel(0);
        mIbBottomFollow.setImageLevel(0);

        mTheme.setIsFocus("false");
        if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
            int focusCount = Integer.parseInt(mTheme.getFocusCount());
            focusCount--;
            mTheme.setFocusCount("" + focusCount);

            String summy = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount()) + "人访问 | "
                    + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
            mSvTitle.setmSummary(summy);
        }

        LoadControler loadControler = mThemeModel.unFollowTheme(this, new ITianjiThemeBiz.FocusThemeCallback() {
            @Override
            public void onSuccess(BaseResult result, int actionId) {
                isFollowChanged = !isFollowChanged;

                if (mLoadCache != null) {
                    mLoadCache.removeRequest("" + actionId);
                }
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(ThemeNewsActivity.this, getString(R.string.unfollow_success));
                if (mHandler != null) {
                    mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 2 * 1000);
                    EventBusUtils.postUpdateThemeStrategy();
                }

                // Only when opened from the theme list does a successful unfollow ask that list to
                // refresh this theme's item.
                if (isFromThemeFragment) {
                    EventBusUtils.postRefreshThemeItemStatus(mTheme.getId());
                }
            }

            @Override
            public void onError(String msg, String status, int actionId) {
                if (mLoadCache != null) {
                    mLoadCache.removeRequest("" + actionId);
                }
                // Every unfollow failure shows the same generic toast, whatever the server
                // returned.
                Toast.makeText(ThemeNewsActivity.this, R.string.handle_error, Toast.LENGTH_LONG).show();
                if (mTheme != null) {
                    mTheme.setIsFocus("true");
                    if (!TextUtils.isEmpty(mTheme.getFocusCount()) && !TextUtils.isEmpty(mTheme.getAccessCount())) {
                        int focusCount = Integer.parseInt(mTheme.getFocusCount());
                        focusCount++;
                        mTheme.setFocusCount("" + focusCount);

                        String summy = (Integer.parseInt(mTheme.getAccessCount()) > 9999 ? "9999+" : mTheme.getAccessCount()) + "人访问 | "
                                + (Integer.parseInt(mTheme.getFocusCount()) > 9999 ? "9999+" : mTheme.getFocusCount()) + "人追踪";
                        if (mSvTitle != null) {
                            mSvTitle.setmSummary(summy);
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

        if (loadControler != null) {
            // Stored under "35". Both callbacks remove it by actionId.
            mLoadCache.pushRquest("35", loadControler);
        }
    }

    /**
     * Hides the float control, which also clears isClickToTop, then smooth-scrolls to the first
     * item.
     */
    public void setSelecToTop() {
        if (mListView != null) {
            hideFloatButton();
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection no request is made. HANDLE_UPDATE_VIEW still stops the pull
        // indicator.
        if (BaseModel.getInstance().isConnected(ThemeNewsActivity.this)) {
            loadData(false);
        } else {
            MessageUtils.showSimpleMessage(ThemeNewsActivity.this, R.string.network_disconnect);
            mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
        }
    }

    @Override
    public void onLoadMore() {
        // Same as onRefresh, but a connected call loads the next page.
        if (BaseModel.getInstance().isConnected(ThemeNewsActivity.this)) {
            loadData(true);
        } else {
            MessageUtils.showSimpleMessage(ThemeNewsActivity.this, R.string.network_disconnect);
            mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
        }
    }

    /**
     * Called by the list. It is skipped while a to-top click is still scrolling. The tab switch
     * button and margin show only when both tabs have items, and the to-top button shows either
     * way.
     */
    @Override
    public void showFloatButton() {
        if (!isClickToTop) {
            mLlFloatControl.setVisibility(View.VISIBLE);
            if (mLlFloatControl != null) {
                if (mVideoNews.size() > 0 && mThemeNews.size() > 0) {
                    mIvToTop.setVisibility(View.VISIBLE);
                    mViewMargin.setVisibility(View.VISIBLE);
                    mIvImageTextVideo.setVisibility(View.VISIBLE);
                } else {
                    mIvImageTextVideo.setVisibility(View.GONE);
                    mViewMargin.setVisibility(View.GONE);
                    mIvToTop.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears isClickToTop. The control stays visible with only the switch button when both tabs
     * have items. Otherwise the whole control is hidden.
     */
    @Override
    public void hideFloatButton() {
        isClickToTop = false;
        if (mLlFloatControl != null) {
            if (mVideoNews.size() > 0 && mThemeNews.size() > 0) {
                mViewMargin.setVisibility(View.GONE);
                mIvImageTextVideo.setVisibility(View.VISIBLE);
                mLlFloatControl.setVisibility(View.VISIBLE);
                mIvToTop.setVisibility(View.GONE);
            } else {
                mLlFloatControl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Both follow buttons are hidden while the header moves. onEndScroll shows one of them again.
     */
    @Override
    public void onStartScroll(View headerView) {
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);
    }

    @Override
    public void onScrolling(View headerView) {
        mIbTopFollow.setVisibility(View.GONE);
        mIbBottomFollow.setVisibility(View.GONE);

        int h = mSvTitle.getLayoutParams().height;

        int dh = h - mSvTitle.getmMiniHeight();
        // percent is how far the header is from fully collapsed, 0 at the smallest height and 1
        // fully expanded. For example, start 540, min 132 and height 336 give 204 / 408 = 0.5, so
        // the share and index buttons and back icon 1 are half faded.
        float percent = dh * 1.0f / (mSvTitle.getmStartHeight() - mSvTitle.getmMiniHeight());
        mRlTopShare.setAlpha(percent);
        mRlTopIndex.setAlpha(percent);

        mIvBack1.setAlpha(percent);
        mIvBack2.setAlpha(1 - percent);

        if (mRlTopShare.getVisibility() != View.VISIBLE) {
            mRlTopShare.setVisibility(View.VISIBLE);
        }
        if (mRlTopIndex.getVisibility() != View.VISIBLE) {
            mRlTopIndex.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEndScroll(View headerView) {
        int h = mSvTitle.getLayoutParams().height;

        // Snaps the bar state only within 5 px of either end. Between the ends nothing changes, so
        // both follow buttons stay hidden.
        if (Math.abs(h - mSvTitle.getmMiniHeight()) < 5) {
            mRlTopShare.setVisibility(View.INVISIBLE);
            mRlTopIndex.setVisibility(View.INVISIBLE);
            mIbBottomFollow.setVisibility(View.GONE);
            mIbTopFollow.setVisibility(View.VISIBLE);

            mIvBack1.setAlpha(0f);
            mIvBack2.setAlpha(1f);
        } else if (Math.abs(h - mSvTitle.getmStartHeight()) < 5) {
            mRlTopShare.setVisibility(View.VISIBLE);
            mRlTopIndex.setVisibility(View.VISIBLE);
            mIbBottomFollow.setVisibility(View.VISIBLE);
            mIbTopFollow.setVisibility(View.GONE);

            mIvBack1.setAlpha(1f);
            mIvBack2.setAlpha(0f);
        }
    }

    /**
     * Removes by index from the active list. A position at or past the list size is ignored.
     */
    public void removeItem(int position) {
        if (mCurrentIsImageText) {
            if (mThemeNews != null && mThemeNews.size() > position && mAdapter != null) {
                mThemeNews.remove(position);
                mAdapter.setDataList(mThemeNews);
            }
        } else {
            if (mVideoNews != null && mVideoNews.size() > position && mAdapter != null) {
                mVideoNews.remove(position);
                mAdapter.setDataList(mVideoNews);
            }
        }
    }

    /**
     * Without a theme, only the "no share strategy" message is shown.
     */
    public void share() {
        String string;
        if (mTheme == null) {
            string = getResources().getString(R.string.no_share_strategy);
            Logger.e(TAG, string);
            MessageUtils.showSimpleMessage(this, string);
        } else {
            Map<String, String> shareParams = new HashMap<String, String>();
            shareParams.put("strategyName", mTheme.getTitle());
            shareParams.put("strategyId", mTheme.getId());
            shareParams.put("time", TimeUtils.time2Interval(mTheme.getNewsUpTime()));
            shareParams.put("shareUrl", mTheme.getShareUrl());
            String firstTitle = mTheme.getSummary();
            String imgUrl;
            // Unlike getImageHeader, sharing prefers imgUrl and falls back to the first image's
            // simage. When neither is present, imgUrl is passed as is.
            if (!TextUtils.isEmpty(mTheme.getImgUrl())) {
                imgUrl = mTheme.getImgUrl();
            } else if (mTheme.getImage() != null && mTheme.getImage().size() > 0) {
                imgUrl = mTheme.getImage().get(0).getSimage();
            } else {
                imgUrl = mTheme.getImgUrl();
            }
            shareParams.put("summary", firstTitle);
            shareParams.put("imgUrl", imgUrl);
            shareParams.put("firstTitle", firstTitle);
            boolean isNightMode = UserSettingKeeper.getNightMode(this);
            // The share dialog uses the night or day theme according to the user's night mode
            // setting.
            int style = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
            ShareDialog shareDialog = new ShareDialog(this, shareParams, R.string.share_summary, style);

            shareDialog.show();
        }
    }

    /**
     * Called from MorePopupWindow, together with goShare below.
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
     * Sends the theme id and title both as plain extras and inside a Strategy whose genre is
     * "topic".
     */
    private void goTiajiIndex() {
        Intent intent = new Intent(this, TianjinIndexActivity.class);
        intent.putExtra("strategyId", mTheme.getId());
        intent.putExtra("StrategyName", mTheme.getTitle());
        Strategy strategy = new Strategy();
        strategy.setStggreId(mTheme.getId());
        strategy.setGenre("topic");
        strategy.setStrategyName(mTheme.getTitle());
        intent.putExtra("strategy", strategy);
        startActivity(intent);
    }
}
