/*
 * Shows one channel's video news as a pull-to-refresh, load-more list, with an optional
 * auto-scrolling banner as the list header. It also keeps up to two spare instances in a static
 * pool for reuse. A page fetched through the news model's getVideoNews callback goes to
 * updateListview, which merges it into mHotNews on the UI thread. A Handler then applies every
 * view change by message code: adapter refresh, ending the refresh or load-more state, the notify
 * bar, and banner ticks and rebinds. Paging is shared through pageNum and isLoadFinish, and the
 * banner through mBannerPosition, mBannerSize, FAKE_BANNER_SIZE and mIsUserTouched. The list is
 * first filled from a local cache in init, and onDestroyView saves its head back.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.BannerAdapter;
import com.valvozo.wentianji.adapter.MediaNewsAdapter;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.other.VisibleHintEvent;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.view.BannerViewPager;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Implements the list, banner-adapter and news-adapter listener interfaces so that those views
 * call back into this fragment for refresh, load-more, the float button, banner paging and item
 * deletion.
 */
public class VideoNewsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener, View.OnClickListener,
        BannerAdapter.OnFinishUpdateListener, MediaNewsAdapter.OnDeleteNewsListener {
    public static final String TAG = VideoNewsFragment.class.getSimpleName();

    /**
     * Handler message codes. Cases 3, 4, 5, 6, 7 and 9 use bare literals: 4 hands mHotNews to the
     * adapter again, 5 shows the notify bar with a count, 6 advances the banner, 7 rebinds it and
     * 9 hides the notify bar.
     */
    private static final int HANDLE_UPDATE_VIEW = 0;
    private static final int HANDLE_START_NEWS_DETAIL = 1;
    private static final int HANDLE_REMOVE_ITEM = 2;

    /**
     * recycle stops adding instances once the pool already holds this many.
     */
    protected static final int MAX_POOL_SIZE = 2;

    /**
     * Guards sPool and sPoolSize. sPool is the head of a singly linked list chained through mNext.
     */
    protected static final Object lock = new Object();
    protected static VideoNewsFragment sPool = null;
    protected static int sPoolSize = 0;

    private MediaNewsAdapter mAdapter;
    private SwipeMenuListView mLvNews;
    private ViewGroup mLlNoNews;
    private ProgressBar mPbLoading;
    private ImageView mIvEmpty;
    private TextView mTvEmpty;

    private LinearLayout mIvToTop;

    /**
     * Replaced by a new list in each init and set to null in onDestroy, so later handler and
     * callback paths check it for null.
     */
    protected List<MediaNewsResult.MediaNews> mHotNews;
    /**
     * Index removed by HANDLE_REMOVE_ITEM. Case 1 reads its own local of the same name from
     * msg.arg1 instead.
     */
    private int position = 0;

    private String refresh = "false";// 重载标志
    /**
     * Read by showTopHintview, and cleared after the first successful refresh in updateListview.
     */
    private boolean isFirst = true;// 第一次加载数据标志
    /**
     * True only until the first init. A pooled instance that is reused keeps false, so its init
     * fetches from the network only when the cache gave no items.
     */
    private boolean mIsOpen = true;
    private LoadControlerCache mRequestCache;
    private INewsBiz mNewsModel;
    private IPushSettingBiz mPushSettingModel;
    private String mDetailSetting;// 正文设置
    private BannerAdapter mBannerAdapter;
    private FrameLayout mBannerContentView;
    private View mBannerView;
    private LinearLayout mLlBannerPoints;
    private TextView mBannerTitle;
    private BannerViewPager mViewPager;
    private List<HotNewsBannerResult.ResultEntity.BannerEntity> mBannerDatas;
    /**
     * Set by the pager's touch listener. While it is true, case 6 neither advances nor
     * reschedules, so the next tick comes from ACTION_UP.
     */
    private boolean mIsUserTouched = false;// 是否是用户触摸
    /**
     * Virtual page index in [0, FAKE_BANNER_SIZE). It is set to -1 before a rebind so that the
     * first tick lands on 0.
     */
    private int mBannerPosition = 0;
    /**
     * Recomputed as mBannerSize * 9 in refreshBannerView. For example, 3 banners give 27 virtual
     * pages.
     */
    private int FAKE_BANNER_SIZE = 100;// 模拟banner无限轮播
    /**
     * Real banner count. A value of 1 hides the dots and stops auto-scroll. It is 0 after an empty
     * banner result, which is why setIndicator checks it before taking a modulo.
     */
    private int mBannerSize = 1;// 真实 banner大小
    private boolean isHaveBanner = false;
    private boolean isHaveAd = false;
    /**
     * Set when a tick came from a rebind (arg1 2). The following tick then moves the pager without
     * animation and clears the flag.
     */
    private boolean isUpdate = false;
    /**
     * Id of the first "ad" banner, passed to AdShowStatisticalAgent.onResume.
     */
    private String id = "0";//某个页面Ad的id

    /**
     * Page number sent to getVideoNews. It is reset to 1 on refresh, raised by onLoadMore and
     * lowered again when a load-more fails.
     */
    private int pageNum = 1;
    private LinearLayout mLlTipView;
    private TextView mTvTipView;
    private ScaleAnimation tranAnim1;
    private TranslateAnimation tranAnim2;
    private RelativeLayout notify_view;
    private TextView notify_view_text;

    /**
     * Next pooled instance. obtain sets it back to null when the instance leaves the pool.
     */
    protected VideoNewsFragment mNext = null;// 同步池被回收的对象单链表的下一个对象

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Every case touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE_VIEW:
                    // An empty list gets the tip text. A null list, as after onDestroy, skips this
                    // step.
                    if (mHotNews != null && mHotNews.size() == 0) {
                        setEmptyLevel(1);
                    }
                    if (mPbLoading != null) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Stops the header spinner and stamps the refresh time only while a pull
                    // refresh is actually running. The footer is handled the same way below.
                    if (mLvNews != null && mLvNews.isPullRefreshEnable() && mLvNews.isPullRefreshing()) {
                        mLvNews.stopRefresh();
                        mLvNews.setRefreshTime(new Date());
                    }
                    if (mLvNews != null && mLvNews.isPullLoadEnable() && mLvNews.isPullLoading()) {
                        mLvNews.stopLoadMore();
                    }
                    break;
                case HANDLE_START_NEWS_DETAIL: {
                    // arg1 has already been corrected for header views by onItemClick. setSkim
                    // runs before putExtra so that the extra carries the read flag. Request code 2
                    // is the one onActivityResult checks.
                    int position = msg.arg1;
                    Intent intent = new Intent("com.valvozo.wentianji.VideoNewsSourceActivity");
                    MediaNewsResult.MediaNews news = mHotNews.get(position);
                    news.setSkim(true);
                    intent.putExtra("news", news);
                    intent.putExtra("from", 2);
                    intent.putExtra("index", position);
                    intent.putExtra("channel", mChannelCode);
                    startActivityForResult(intent, 2);
                    // 把查看过的新闻id加入到历史新闻中
                    mNewsModel.addNewsToHistroy(news.getId());
                    break;
                }
                case HANDLE_REMOVE_ITEM:
                    // Guards remove against an empty or null list, but not against position being
                    // past the end.
                    if (mHotNews == null || mHotNews.size() == 0) {
                        break;
                    }
                    mHotNews.remove(position);
                    if (mAdapter != null) {
                        mAdapter.setDataList(mHotNews);
                    }
                    // Refills when fewer than 8 items remain. For example, removing from 8 leaves
                    // 7 and calls onLoadMore, which does nothing while an earlier load is still
                    // pending.
                    if (mHotNews.size() < 8) {
                        onLoadMore();
                    }
                    break;
                // Shows a fixed message and schedules case 9 to hide it 2 s later.
                case 3:
                    if (notify_view != null && notify_view_text != null) {
                        notify_view_text.setText("已是最新内容");
                        notify_view.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(9, 2000);
                    }
                    break;
                case 4:
                    if (mAdapter != null) {
                        mAdapter.setDataList(mHotNews);
                    }
                    break;
                // arg1 comes from updateListview as the fetched count minus the items already
                // listed. Zero or less shows the fixed message, otherwise the count. An older hide
                // timer is removed first so that it cannot cut this display short.
                case 5:
                    if (notify_view != null && notify_view_text != null) {
                        if (msg.arg1 <= 0) {
                            notify_view_text.setText("已是最新内容");
                        } else {
                            notify_view_text.setText("\"天机\"为您推荐了" + msg.arg1 + "条内容");
                        }
                        notify_view.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(9);
                        mHandler.sendEmptyMessageDelayed(9, 2000);
                    }
                    break;
                // Banner tick. With 3 banners, FAKE_BANNER_SIZE is 27 and positions 0 through 25
                // scroll smoothly. When the counter reaches 26, the pager instead jumps without
                // animation to page 2, and the page-change listener records that page. Each tick
                // schedules the next after 3 s.
                case 6:
                    try {
                        String channelCode = mChannelCode;
                        int isAuto = msg.arg1;
                        if (!mIsUserTouched) {
                            mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
                            if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
                                mViewPager.setCurrentItem(mBannerSize - 1, false);
                            } else {
                                if (isUpdate) {
                                    mViewPager.setCurrentItem(mBannerPosition, false);
                                    isUpdate = false;
                                } else {
                                    mViewPager.setCurrentItem(mBannerPosition);
                                }
                                if (isAuto == 2) {
                                    isUpdate = true;
                                }
                            }
                            mHandler.removeMessages(6);
                            mHandler.sendEmptyMessageDelayed(6, 3000);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "banner---message6--error");
                    }
                    break;
                // Rebinds the banner data to the pager and rebuilds the dots. With more than one
                // banner, it starts ticking at once with arg1 2. With one banner, it turns off
                // pager scrolling. With no banner, it clears the adapter and hides the header
                // content.
                case 7:
                    try {
                        if (isHaveBanner) {
                            mBannerContentView.setVisibility(View.VISIBLE);
                            if (mBannerAdapter != null) {
                                mBannerAdapter.setBannerList(mBannerDatas);
                                mViewPager.setAdapter(mBannerAdapter);
                            }
                            refreshIndicator(mBannerSize);
                            if (mBannerSize != 1) {
                                mViewPager.setScanScroll(true);
                                Message mssage = mHandler.obtainMessage();
                                mssage.arg1 = 2;
                                mssage.what = 6;
                                mHandler.removeMessages(6);
                                mHandler.sendMessage(mssage);
                            } else {
                                mViewPager.setScanScroll(false);
                            }
                        } else {
                            if (mBannerAdapter != null) {
                                mBannerAdapter.clear();
                            }
                            mBannerContentView.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "banner---message7--error");
                    }
                    break;
                // Hides the notify bar, scheduled 2 s after cases 3 and 5.
                case 9:
                    if (notify_view != null) {
                        notify_view.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Gate for onLoadMore. It turns false when a load-more starts and true again in the error
     * callback or in updateListview's runnable.
     */
    private boolean isLoadFinish = true;
    /**
     * Set by the constructor, setChannel or obtain. When it is empty, getNews returns without
     * sending a request.
     */
    protected String mChannelCode;

    /**
     * Leaves mChannelCode null, which makes getNews a no-op until setChannel is called.
     */
    public VideoNewsFragment() {

    }

    @SuppressLint("ValidFragment")
    public VideoNewsFragment(String channelCode) {
        this.mChannelCode = channelCode;
    }

    /**
     * Pops the most recently recycled instance under the lock and gives it the new channel. Only
     * the channel is reset, so fields such as pageNum and mIsOpen keep their earlier values. When
     * the pool is empty, a new instance is created.
     */
    public static VideoNewsFragment obtain(String channelCode) {
        synchronized (lock) {
            if (sPool != null) {
                VideoNewsFragment fgt = sPool;// 保存对象的引用
                sPool = sPool.mNext;// 保存对象在链表的下一个位置
                fgt.mNext = null;// 断开对象引用与链表的关联
                sPoolSize--;
                fgt.setChannel(channelCode);
                return fgt;
            }
        }
        return new VideoNewsFragment(channelCode);
    }

    /**
     * Pushes this instance onto the head of the pool. When two are already pooled, the instance is
     * simply not kept.
     */
    public void recycle() {
        synchronized (lock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                this.mNext = sPool;// 把当前需要回收的对象放到链表头部
                sPool = this;// 当前被回收对象成为下一个重用对象的引用
                sPoolSize++;
            }
        }
    }

    public void setChannel(String channelCode) {
        this.mChannelCode = channelCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getClass().getSimpleName();
        // Uses the same "hotNews" + channel form that setUserVisibleHint compares event keys
        // against.
        mPageCode = "hotNews" + mChannelCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.fragment_news_circle_item, container, false);
        // The models must exist before init runs, because initHotNews and getNews call mNewsModel.
        mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(mActivity);
        mNewsModel = TianjiModelFactory.getNewsModelProxy(mActivity);
        mDetailSetting = mPushSettingModel.getDetailInitialSetting(mActivity);
        EventBus.getDefault().register(this);
        // A reused instance starts without banner or ad state until refreshBannerView sets it.
        isHaveAd = false;
        isHaveBanner = false;
        notify_view = (RelativeLayout) mRoot.findViewById(R.id.notify_view);
        notify_view.setVisibility(View.GONE);
        notify_view_text = (TextView) mRoot.findViewById(R.id.notify_view_text);
        mLvNews = (SwipeMenuListView) mRoot.findViewById(R.id.lv_news);

        // 加载为空时显示的布局初始化
        mLlNoNews = (ViewGroup) mRoot.findViewById(R.id.ll_no_news);
        mPbLoading = (ProgressBar) mRoot.findViewById(R.id.pb_loading);
        mIvEmpty = (ImageView) mLlNoNews.findViewById(R.id.iv_empty);
        mTvEmpty = (TextView) mLlNoNews.findViewById(R.id.tv_empty);
        mIvEmpty.setOnClickListener(this);


        mLlTipView = (LinearLayout) mRoot.findViewById(R.id.ll_tipview);
        mTvTipView = (TextView) mRoot.findViewById(R.id.tv_tipview);
        mIvToTop = (LinearLayout) mRoot.findViewById(R.id.ll_float_control);
        mIvToTop.setVisibility(View.GONE);
        mIvToTop.setOnClickListener(this);

        mLlTipView.clearAnimation();
        mLlTipView.setVisibility(View.GONE);

        //轮播图初始化
        mBannerDatas = new ArrayList<HotNewsBannerResult.ResultEntity.BannerEntity>();
        mBannerView = inflater.inflate(R.layout.banner_hotnews, null);
        mBannerContentView = (FrameLayout) mBannerView.findViewById(R.id.fl_banner_content);
        mBannerContentView.setVisibility(View.GONE);
        // Banner height is three tenths of the screen height. For example, a 1920 px screen gives
        // 576 px.
        mBannerContentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenHeight(mActivity) * 3 / 10));

        mViewPager = (BannerViewPager) mBannerView.findViewById(R.id.vp_banner_view);
        mBannerTitle = (TextView) mBannerView.findViewById(R.id.tv_banner_title);
        mLlBannerPoints = (LinearLayout) mBannerView.findViewById(R.id.ll_banner_points);
        // The adapter gets this fragment as its OnFinishUpdateListener, through which it reads and
        // sets the pager's current item.
        mBannerAdapter = new BannerAdapter(mActivity, this, mChannelCode);
        initViewPager();
        // The header is added before init calls setAdapter, because older ListView versions reject
        // headers added after an adapter.
        mLvNews.addHeaderView(mBannerView);
        init();
        return mRoot;
    }

    /**
     * Keeps mBannerPosition in step with manual swipes and pauses auto-scroll while a finger is on
     * the banner.
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the virtual index. setIndicator maps it to a real banner by modulo.
                mBannerPosition = position;
                setIndicator(position);
            }

        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE cancel pending ticks and mark the touch. UP clears the mark and
                // restarts ticking after 3 s unless there is a single banner. Other actions change
                // nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mHandler != null) {
                            mHandler.removeMessages(6);
                        }
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsUserTouched = false;
                        if (mBannerSize != 1 && mHandler != null) {
                            mHandler.removeMessages(6);
                            mHandler.sendEmptyMessageDelayed(6, 3000);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch to the pager, so swiping still works.
                return false;
            }
        });
    }

    /**
     * Runs on every view creation. It makes a new request cache, future list, news list and
     * adapter, wires the list callbacks, shows the spinner, fills from the local cache and then
     * decides whether to fetch.
     */
    private void init() {
        mRequestCache = new LoadControlerCache();
        mFutures = new ArrayList<Future>();
        mHotNews = new ArrayList<>();
        mAdapter = new MediaNewsAdapter(mActivity, mHotNews, false, mChannelCode, this);
        mLvNews.setAdapter(mAdapter);
        mLvNews.setXListViewListener(this);
        mLvNews.setOnItemClickListener(this);
        mLvNews.setShowtoTopFloatButtonListener(this);
        mLvNews.setEmptyView(mLlNoNews);
        mLvNews.setPullRefreshEnable(true);
        // 开启加载更多功能
        mLvNews.setPullLoadEnable(true);
        mPbLoading.setVisibility(View.VISIBLE);

        // The first open always fetches page pageNum. Later runs fetch only when the cache gave
        // nothing.
        if (mIsOpen) {
            initHotNews();
            getNews(false);
            mIsOpen = false;
        } else {
            initHotNews();
            if (mHotNews == null || mHotNews.size() == 0) {
                getNews(false);
            }
        }
        EventBus.getDefault().register(this);
    }

    /**
     * initialize indicator of viewpager with the very data size
     *
     * @param bannerSize
     */
    private void refreshIndicator(int bannerSize) {
        try {
            if (mLlBannerPoints == null || null == mBannerTitle || mBannerAdapter == null) {
                return;
            }
            if (bannerSize == 1) {
                mLlBannerPoints.setVisibility(View.GONE);
            } else {
                mLlBannerPoints.setVisibility(View.VISIBLE);
                mLlBannerPoints.removeAllViews();
                int md = ScreenUtils.dp2px(mActivity, 4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(md, md);
                params.rightMargin = 15;
                for (int i = 0; i < bannerSize; i++) {
                    ImageView view = new ImageView(getActivity());
                    view.setLayoutParams(params);
                    view.setSelected(false);
                    view.setImageResource(R.drawable.selector_banner_points);
                    mLlBannerPoints.addView(view, i);
                }
                mLlBannerPoints.getChildAt(0).setSelected(true);
            }
            mBannerTitle.setText(mBannerAdapter.getBannerList().get(0).getTitle());
        } catch (Exception e) {
            Log.e(TAG, "refreshIndicator---error---");
        }

    }

    /**
     * set indicator by the current selected position of viewpager
     *
     * @param position
     */
    private void setIndicator(int position) {
        try {
            if (mBannerSize != 0 && mLlBannerPoints != null && mBannerAdapter != null && null != mBannerTitle) {
                // Maps the virtual page to a real banner. For example, with 3 banners page 10
                // gives 10 % 3 = 1, so the second dot and title are shown.
                int position2 = position % mBannerSize;
                if (mLlBannerPoints.getChildCount() != 0) {
                    for (int i = 0; i < mLlBannerPoints.getChildCount(); i++) {
                        mLlBannerPoints.getChildAt(i).setSelected(false);
                    }
                    mLlBannerPoints.getChildAt(position2).setSelected(true);
                    mBannerTitle.setText(mBannerAdapter.getBannerList().get(position2).getTitle());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setIndicator----error----");
        }
    }

    /**
     * Removing any queued update before sending leaves at most one HANDLE_UPDATE_VIEW pending, so
     * bursts of calls refresh the list once.
     */
    private void updateView() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_UPDATE_VIEW);
            mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
        }
    }

    /**
     * The detail screen returns the item index plus optional collected ("value") and liked
     * ("like_value") states. isBanner picks between the banner list and the news list. A missing
     * index of -1, or one past the end, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int index = data.getIntExtra("index", -1);
                boolean isBanner = data.getBooleanExtra("isBanner", false);
                if (isBanner) {
                    if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                        String value = data.getStringExtra("value");
                        if (index != -1 && mBannerDatas != null && mBannerAdapter != null && index < mBannerDatas.size()) {
                            // Both the fragment's banner list and the adapter's list are updated,
                            // so the change shows whichever list the adapter holds.
                            mBannerDatas.get(index).setCollected(value);
                            mBannerAdapter.getBannerList().get(index).setCollected(value);
                            mBannerAdapter.notifyDataSetChanged();
                        }

                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
                        String like_value = data.getStringExtra("like_value");
                        if (index != -1 && mBannerDatas != null && mBannerAdapter != null && index < mBannerDatas.size()) {
                            mBannerDatas.get(index).setGoodNews(like_value);
                            mBannerAdapter.getBannerList().get(index).setGoodNews(like_value);
                            mBannerAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                        String value = data.getStringExtra("value");
                        if (index != -1 && value != null && index < mHotNews.size()) {
                            mHotNews.get(index).setCollected(value);
                            getDataList().get(index).setCollected(value);
                            updateView();
                        }

                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
                        String like_value = data.getStringExtra("like_value");
                        if (index != -1 && like_value != null && index < mHotNews.size()) {
                            mHotNews.get(index).setGoodNews(like_value);
                            getDataList().get(index).setGoodNews(like_value);
                            updateView();
                        }
                    }

                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * refresh hot news with local cache data
     */
    protected void initHotNews() {
        MediaNewsResult localResult = mNewsModel.getLocalHotNewsList(mActivity, mChannelCode);
        if (localResult != null && localResult.getResult() != null && localResult.getResult().size() != 0) {
            mHotNews.clear();
            mHotNews.addAll(localResult.getResult());
            if (mAdapter != null) {
                mAdapter.setDataList(mHotNews);
            }
            updateView();
        }
    }

    /**
     * get hot news list by network
     */
    @SuppressWarnings("unchecked")
    protected void getNews(final boolean isLoadMore) {
        try {
            if (TextUtils.isEmpty(mChannelCode)) {
                return;
            }
            // With nothing to show, the spinner appears and level 0 blanks the empty text while
            // loading.
            if (mHotNews == null || mHotNews.size() == 0) {
                if (mPbLoading != null) {
                    mPbLoading.setVisibility(View.VISIBLE);
                }
                setEmptyLevel(0);
            }
            LoadControler controler = mNewsModel.getVideoNews(mActivity, pageNum + "",
                    new INewsBiz.MediaNewsListCallback() {

                        @Override
                        public void onError(String errMsg, String errCode, int actionId) {
                            // Undoes the increment from onLoadMore so that the next attempt asks
                            // for the same page. For example, a failing page 3 sets pageNum back
                            // to 2, and the next onLoadMore asks for 3 again.
                            if (isLoadMore && pageNum > 1) {
                                pageNum--;
                            }
                            isLoadFinish = true;
                            if (mHotNews.size() == 0) {
                                setEmptyLevel(1);
                            }
                            updateView();
                            if (mPbLoading != null) {
                                mPbLoading.setVisibility(View.GONE);
                            }
                            if (mRequestCache != null) {
                                // 请求结束后移除缓存的请求
                                mRequestCache.removeRequest("22");
                            }
                        }

                        @Override
                        public void onSuccess(MediaNewsResult result, byte[] response, int actionId) {
                            // updateListview only posts work to the UI thread, so the spinner is
                            // hidden here before the list changes.
                            updateListview(result, isLoadMore);
                            if (mPbLoading != null) {
                                mPbLoading.setVisibility(View.GONE);
                            }
                            if (mRequestCache != null) {
                                // 请求结束后移除缓存的请求
                                mRequestCache.removeRequest("22");
                            }
                        }
                    });
            if (controler != null) {
                // Both callbacks remove the request under key "22". Clearing the cache in
                // onDestroyView or onDestroy therefore affects only a request still in flight.
                mRequestCache.pushRquest("22", controler);
            }
        } catch (Exception e) {
            Log.e(TAG, "getNews--error---");
        }

    }

    @SuppressWarnings("unused")
    private void refreshBannerView(final List<HotNewsBannerResult.ResultEntity.BannerEntity> bannerResult) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (bannerResult == null || bannerResult.size() == 0) {
                        if (mBannerDatas != null) {
                            mBannerDatas.clear();
                        }
                        isHaveBanner = false;
                        isHaveAd = false;
                        AdShowStatisticalAgent.getInstance().onPouse(mChannelCode, TAG);
                        mBannerSize = 0;

                        if (mHandler != null) {
                            mHandler.removeMessages(6);
                            mHandler.removeMessages(7);
                            mHandler.sendEmptyMessage(7);
                        }

                    } else {
                        boolean isChanged = false;
                        // With equal lengths, a difference in id or image URL at any index counts
                        // as a change. For example, old [a, b] against new [a, c] rebinds, while
                        // an identical [a, b] leaves the running banner untouched.
                        if (mBannerDatas != null && bannerResult.size() == mBannerDatas.size()) {
                            for (int i = 0; i < mBannerDatas.size(); i++) {
                                if (!mBannerDatas.get(i).getId().equals(bannerResult.get(i).getId())
                                        || !mBannerDatas.get(i).getImgUrl().equals(bannerResult.get(i).getImgUrl())) {
                                    isChanged = true;
                                    break;
                                }
                            }

                        } else if (mBannerDatas.size() == 0 || mBannerDatas.size() != bannerResult.size()) {
                            isChanged = true;
                        }
                        if (isChanged) {
                            if (mViewPager.getAdapter() == null) {
                                mViewPager.setAdapter(mBannerAdapter);
                            }
                            isHaveBanner = true;
                            // Remembers whether an ad was shown before. Ad statistics are then
                            // resumed only on a change from no ad to ad, and paused when no ad
                            // remains.
                            boolean isAdTemp = false;
                            if (isHaveAd) {
                                isAdTemp = true;
                            }
                            isHaveAd = false;
                            mBannerPosition = -1;
                            mBannerSize = bannerResult.size();
                            FAKE_BANNER_SIZE = mBannerSize * 9;
                            if (mBannerDatas != null) {
                                mBannerDatas.clear();
                                mBannerDatas.addAll(bannerResult);
                            }
                            // Only the first banner of type "ad" supplies the id. Later ad banners
                            // are ignored.
                            for (HotNewsBannerResult.ResultEntity.BannerEntity banner : mBannerDatas) {
                                if (banner.getType().equals("ad")) {
                                    id = banner.getId();
                                    isHaveAd = true;
                                    break;
                                }
                            }
                            if (isHaveAd) {
                                if (!isAdTemp) {
                                    AdShowStatisticalAgent.getInstance()
                                            .onResume(mChannelCode, TAG, id);
                                }
                            } else {
                                AdShowStatisticalAgent.getInstance().onPouse(mChannelCode, TAG);
                            }

                            if (mHandler != null) {
                                mHandler.removeMessages(6);
                                mHandler.removeMessages(7);
                                mHandler.sendEmptyMessage(7);
                            }
                        }
                    }
                }
            };
            if (mFutures == null) {
                mFutures = new ArrayList<Future>();
            }
            // The future is kept so that onDestroy can cancel work that is still pending.
            Future<?> future = NewFixedExecutor.getNewFixedThreadPoolInstance().submit(runnable);
            mFutures.add(future);
        } catch (Exception e) {
            Log.e(TAG, "refreshBannerView-----error------");
        }
    }

    private List<Future> mFutures;

    /**
     * Merges a network page into mHotNews on the main thread. The adapter is handed the list
     * through case 4 on the handler thread.
     */
    private void updateListview(final MediaNewsResult result, final boolean isLoadMore) {
        try {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Reopens the load-more gate before anything else, including the early return
                    // for an empty load-more page.
                    isLoadFinish = true;
                    int size = mHotNews.size();
                    if (result != null && result.getResult() != null && result.getResult().size() != 0) {
                        List<MediaNewsResult.MediaNews> ls = result.getResult();
                        int counts = 0;
                        // For each listed item, the fetched page is searched for the same id. On
                        // refresh, matches are counted. On load-more, the match is removed from
                        // the page. For example, listed [1, 2, 3] and fetched [3, 4, 5]: refresh
                        // replaces the list with [3, 4, 5] and reports 2, while load-more appends
                        // [4, 5].
                        for (int j = 0; j < mHotNews.size(); j++) {
                            for (int i = 0; i < ls.size(); i++) {
                                if (mHotNews.get(j).getId()
                                        .equals(ls.get(i).getId())) {
                                    if (!isLoadMore) {
                                        counts++;
                                    } else {
                                        ls.remove(i);
                                    }
                                    break;
                                }
                            }
                        }
                        if (!isLoadMore) {
                            // A refresh replaces the whole list with the fetched page rather than
                            // merging. An empty page keeps the old list.
                            if (ls.size() > 0) {
                                mHotNews.clear();
                                mHotNews.addAll(ls);
                            }

                            int t = mHotNews.size() - size;
                            Message message = mHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = ls.size() - counts;
                            if (mHandler != null) {
                                mHandler.sendMessage(message);
                            }
                            isFirst = false;
                        } else {
                            mHotNews.addAll(ls);
                        }
                    } else if (isLoadMore) {
                        if (mHandler != null) {
                            mHandler.removeMessages(4);
                            mHandler.sendEmptyMessage(4);
                        }
                        mLvNews.stopLoadMore();
                        mLvNews.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                        return;
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(4);
                        mHandler.sendEmptyMessage(4);
                    }
                    updateView();
                }
            };
            // The merge runs on the UI thread, so mHotNews is changed on the same thread as the
            // handler cases that read it.
            mActivity.runOnUiThread(runnable);
        } catch (Exception e) {
            Log.e(TAG, "adapter_error-----------");
        }

    }

    @SuppressWarnings("unused")
    private void showTopHintview(int counts, int total, String reload) {
        if (notify_view == null || notify_view_text == null) {
            return;
        }

        if (counts >= 0 && counts != 0) {
            if (reload.equals("true") || isFirst) {
                notify_view_text.setText("最新获取到" + total + "条新资讯");
            } else {
                notify_view_text.setText("最新获取到" + counts + "条新资讯");
            }
        } else {
            if (isFirst) {
                if (reload.equals("true") || isFirst) {
                    notify_view_text.setText("最新获取到" + total + "条新资讯");
                }
            } else {
                notify_view_text.setText("没有更多资讯");
            }

        }
        notify_view.setVisibility(View.VISIBLE);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(9, 2000);

        }

    }

    /**
     * Fades the tip text in, while the container scales from zero to full width over 500 ms. After
     * another 500 ms it slides up 200 px over 500 ms and is hidden. Earlier animations are
     * cancelled first so that a restart does not run two sets of listeners.
     */
    private void showTipView() {
        mLlTipView.setVisibility(View.VISIBLE);
        mLlTipView.clearAnimation();
        if (tranAnim1 != null) {
            tranAnim1.cancel();
            tranAnim1 = null;
        }
        mTvTipView.clearAnimation();
        mTvTipView.setVisibility(View.VISIBLE);
        AlphaAnimation aAnima = new AlphaAnimation(0, 1);
        aAnima.setDuration(500);
        mTvTipView.startAnimation(aAnima);
        tranAnim1 = new ScaleAnimation(0, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        tranAnim1.setDuration(500);
        tranAnim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLlTipView.clearAnimation();
                if (tranAnim2 != null) {
                    tranAnim2.cancel();
                    tranAnim2 = null;
                }
                tranAnim2 = new TranslateAnimation(0, 0, 0, -200);
                tranAnim2.setDuration(500);
                tranAnim2.setStartOffset(500);
                tranAnim2.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mLlTipView.setVisibility(View.GONE);

                    }
                });
                mLlTipView.startAnimation(tranAnim2);
            }
        });
        mLlTipView.startAnimation(tranAnim1);

    }

    /**
     * Level 0 means loading and blanks the text. Any other level shows the empty-news tip.
     */
    private void setEmptyLevel(int emptyType) {
        mIvEmpty.setImageLevel(emptyType);
        if (emptyType == 0) {
            mTvEmpty.setText("");
        } else {
            mTvEmpty.setText(R.string.empty_news_tip);
        }
    }

    /**
     * The position counts header views as well.
     */
    public void setSelection(int position) {

        if (mLvNews != null) {
            mLvNews.smoothScrollToPosition(position);
        }
    }

    public List<MediaNewsResult.MediaNews> getDataList() {
        if (mAdapter != null) {
            return mAdapter.getDataList();
        }
        return null;
    }

    /**
     * Redraws now only when visible. Otherwise the setting applies on the next refresh.
     */
    public void setNightMode(boolean isNightMode) {
        if (mAdapter != null) {
            mAdapter.setNightMode(isNightMode);
            if (isVisible()) {
                updateView();
            }
        }
    }

    @Override
    public void onResume() {
        // Stops any tip animation left from before the pause. The list is redrawn only if it has
        // items.
        if (mLlTipView != null) {
            mLlTipView.clearAnimation();
            mLlTipView.setVisibility(View.GONE);
        }

        if (mTvTipView != null) {
            mTvTipView.clearAnimation();
            mTvTipView.setVisibility(View.GONE);
        }
        if (mHotNews != null && mHotNews.size() != 0) {
            updateView();
        }

        super.onResume();
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "circle_item_fragment_visible_hint")
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onVisibilityChangedToUser(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            if (isHaveBanner) {
                if (mHandler != null && mBannerSize != 1) {
                    mHandler.removeMessages(6);
                    mHandler.sendEmptyMessageDelayed(6, 3000);
                }

                if (isHaveAd) {
                    AdShowStatisticalAgent.getInstance().onResume(mChannelCode, TAG, id);
                }
            }
        } else {
            if (isHaveBanner) {
                if (mHandler != null) {
                    mHandler.removeMessages(6);
                }

                AdShowStatisticalAgent.getInstance()
                        .onPouse(mChannelCode, TAG);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "setUserVisibleHint")
    public void setUserVisibleHint(VisibleHintEvent visibleHintEvent) {
        if (visibleHintEvent == null
                || TextUtils.isEmpty(visibleHintEvent.getmChannelCode())
                || TextUtils.isEmpty(mChannelCode)) {
            return;
        }
        // Events for other channels are ignored, because both keys use the same "hotNews" prefix.
        // The local mPageCode hides the inherited field of the same name.
        String key = "hotNews" + visibleHintEvent.getmChannelCode();
        String mPageCode = "hotNews" + mChannelCode;
        if (!key.equals(mPageCode)) {
            return;
        }
        if (visibleHintEvent.getmIsVisibleToUser()) {
            // Calls the framework's boolean setUserVisibleHint, not this event handler.
            setUserVisibleHint(true);
        } else {
            setUserVisibleHint(false);
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
    public void onEvent(String msg) {
        if (msg.equals("detail_setting_change")) {
            mDetailSetting = mPushSettingModel.getDetailInitialSetting(mActivity);
            if (mAdapter != null) {
                mAdapter.initDetailSetting();
                mAdapter.notifyDataSetChanged();
            }
            if (mBannerAdapter != null) {
                mBannerAdapter.initDetailSetting();
            }
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    public void onEventFontSize(String msg) {
        if (msg.equals("change_fontsize")) {
            if (mAdapter != null) {
                mAdapter.initFontSize();
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
            if (mFutures != null) {
                for (Future<?> future : mFutures) {
                    future.cancel(true);
                }
            }
        } catch (Exception e) {
        } finally {
            if (mFutures != null) {
                mFutures.clear();
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBannerDatas != null) {
            mBannerDatas.clear();
            mBannerDatas = null;
        }
        if (mBannerAdapter != null) {
            mBannerAdapter.clear();
            mBannerAdapter = null;

        }
        if (mHotNews != null) {
            mHotNews.clear();
            mHotNews = null;
        }

        if (mAdapter != null) {
            mAdapter.clear();
        }

        if (mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // 取消提示动画
        if (tranAnim1 != null) {
            tranAnim1.cancel();
        }
        if (tranAnim2 != null) {
            tranAnim2.cancel();
        }
        if (mLlTipView != null) {
            mLlTipView.clearAnimation();
            mLlTipView.setVisibility(View.GONE);
        }
        if (mRequestCache != null) {
            mRequestCache.clear();
        }
        // A cancelled load-more never answers, so the next one must not wait for it.
        isLoadFinish = true;
        if (mHotNews != null && mHotNews.size() != 0) {
            MediaNewsResult mHotResult = new MediaNewsResult();
            // More than 11 items saves the first 10. For example, 15 items save 10, while exactly
            // 11 are saved whole, so at most 11 are stored.
            if (mHotNews.size() > 11) {
                List<MediaNewsResult.MediaNews> mHotNewsCache = mHotNews.subList(0, 10);
                mHotResult.setResult(mHotNewsCache);
            } else {
                mHotResult.setResult(mHotNews);
            }

            // Serialized at once, because subList is a view on mHotNews and would change with it.
            String json = JsonManager.getInstance().serialize(mHotResult);
            mNewsModel.saveHotNewsList(mActivity, mChannelCode, json);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        // The next onCreateView assigns both models again before init uses them.
        mNewsModel = null;

        mPushSettingModel = null;
        super.onDestroyView();
    }

    /**
     * Every detached instance is offered back to the pool, unless its screen is destroyed: the
     * pool would keep that activity alive.
     */
    @Override
    public void onDetach() {
        if (!mActivity.isDestroyed()) {
            recycle();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include headers. For example, with two header views, position 2 is news
        // index 0, and taps on headers return here.
        int newPosition = position - mLvNews.getHeaderViewsCount();
        if (newPosition < 0) {
            return;
        }
        // Opening a detail needs both a connection and a stored access token. Each failure shows
        // its own message.
        if (!BaseModel.getInstance().isConnected(mActivity)) {
            showMessage(mActivity.getString(R.string.network_disconnect));
            return;
        }
        if (AccessTokenKeeper.getAccessToken(mActivity) == null) {
            MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
            return;
        }

        if (tranAnim1 != null) {
            tranAnim1.cancel();// 取消提示动画
        }
        if (tranAnim2 != null) {
            tranAnim2.cancel();// 取消提示动画
        }
        mLlTipView.clearAnimation();
        mLlTipView.setVisibility(View.GONE);
        // The detail screen is opened through HANDLE_START_NEWS_DETAIL instead of directly.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = newPosition;
        msg.what = HANDLE_START_NEWS_DETAIL;
        mHandler.sendMessage(msg);

    }

    /**
     * Unlike onRefresh, this does nothing when offline.
     */
    public void refresh() {
        if (BaseModel.getInstance().isConnected(mActivity)) {
            pageNum = 1;
            getNews(false);
        }
    }

    @Override
    public void onRefresh() {
        if (notify_view != null) {
            notify_view.setVisibility(View.GONE);
        }
        if (BaseModel.getInstance().isConnected(mActivity)) {
            pageNum = 1;
            getNews(false);
        } else {
            MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
            updateView();
        }
    }

    @Override
    public void onLoadMore() {
        if (notify_view != null) {
            notify_view.setVisibility(View.GONE);
        }
        if (BaseModel.getInstance().isConnected(mActivity)) {
            // Only one load-more runs at a time. The page number is raised before the request, and
            // the error callback lowers it again.
            if (isLoadFinish) {
                isLoadFinish = false;
                pageNum += 1;
                getNews(true);
            }
        } else {
            MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        // The float button scrolls to the top and hides itself. Tapping the empty-state image
        // retries through onRefresh.
        if (v.getId() == R.id.ll_float_control) {
            setSelection(0);
            mIvToTop.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_empty) {
            onRefresh();
        }
    }

    /**
     * Called by the list to show the scroll-to-top button. hideFloatButton below hides it again.
     */
    @Override
    public void showFloatButton() {
        mIvToTop.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatButton() {
        mIvToTop.setVisibility(View.GONE);
    }

    @Override
    public void setViewPagerCurrentItem(int item, boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public int getViewPagerCurrentItem() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_circle_news")
    protected void refreshDataList(Object obj) {
        if (!StringUtils.emptyCheck(mChannelCode)) {
            if ("all".equals(obj.toString()) || mChannelCode.equals(obj.toString())) {
                mLvNews.showRefresh();
            }
        }
    }

    @Override
    protected void refreshDataList() {

    }

    @Override
    public void dispatchNightMode(boolean isNightMode) {
    }

    @Override
    public void dispatchFontSizeChange() {
        if (mAdapter != null) {
            mAdapter.initFontSize();
            if (isVisible()) {
                updateView();
            }
        }
    }

    @Override
    public void onLoadMoreNews(int position) {
        if (mHotNews != null && mHotNews.size() > 0 && position < mHotNews.size()) {
            mHotNews.remove(position);
            if (mAdapter != null) {
                mAdapter.setDataList(mHotNews);
            }
            if (mHotNews.size() < 8) {
                onLoadMore();
            }
        }
    }
}
