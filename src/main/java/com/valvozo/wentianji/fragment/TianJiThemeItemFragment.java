/*
 * Shows one channel's themes as a list under an auto-scrolling banner, using fragment instances
 * drawn from a small static pool. When the view is created, the list is filled from a locally
 * saved copy and then page 1 is requested from the theme model. Request callbacks and event-bus
 * subscribers hand topic and banner data to tasks on a shared fixed thread pool. Those tasks lock
 * on the fragment, merge the data into mThemes and mBannerDatas, and send what-codes to mHandler,
 * which is the only place views change. onDestroyView saves up to ten topics plus the banner and
 * cancels pending tasks and requests; onDetach returns the instance to the pool.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.common.message.Log;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.LvItemThemeAdapter;
import com.valvozo.wentianji.adapter.ThemeBannerAdapter;
import com.valvozo.wentianji.bean.other.VisibleHintEvent;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.BannerViewPager;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TianJiThemeItemFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener,
        SwipeMenuListView.ShowtoTopFloatButtonListener, View.OnClickListener,
        LvItemThemeAdapter.SyncThemeListDataListener, ThemeBannerAdapter.OnFinishUpdateListener {

    /**
     * What-codes for mHandler. The codes 0, 5, 6 and 7 are used as bare literals: 0 hides the
     * notice, 5 posts a delayed update event, 6 advances the banner one page, and 7 rebuilds the
     * banner header from mBannerDatas.
     */
    private static final int HANDLER_REFRESH_THEME_STATUS = 1;
    private static final int HANDLER_REFRESH_LISTVIEW = 2;
    private static final int HANDLER_SHOW_TIP = 3;
    private static final int HANDLER_REFRESH_BANNER_STATUS = 4;
    private static final boolean DEBUG = true;
    private static final String TAG = "TianJiThemeItemFragment";
    /**
     * Holds the same text as TAG; it is passed to the ad statistics calls and used for error logs.
     */
    private static String Tag = "TianJiThemeItemFragment";

    // 请求码
    public static final int REQUEST_THEMENEWS = 0;
    /**
     * A result with this code only posts the login-success event in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    // 当前的频道
    private String mChannelCode;

    /**
     * 主题数据模型
     */
    private ITianjiThemeBiz mThemeModel;

    /**
     * The page most recently requested. onRefresh sets it back to 1, onLoadMore increments it
     * before requesting, and onError rolls it back when the failing page is still the current one.
     */
    private int mPageNum = 1;

    // 列表中的数据
    private List<Theme> mThemes;
    // 缓存Futures
    private List<Future> mFutures;
    // 列表控件
    private SwipeMenuListView mListView;
    // listView的适配器
    private LvItemThemeAdapter mListViewAdapter;
    private ProgressBar mProgressBar;
    private ImageView mIvEmpty;
    private TextView mTvEmpty;

    // banner广告
    private BannerViewPager mViewPager;
    /**
     * Number of real banner items. It starts at 1, so before any banner arrives the touch listener
     * does not reschedule auto-scroll.
     */
    private int mBannerSize = 1;
    // 是否用户正在按
    private boolean mIsUserTouched = false;
    private List<Theme> mBannerDatas;
    private View mBannerView;
    private TextView mBannerTitle;
    private LinearLayout mLlBannerPoints;
    private ThemeBannerAdapter mBannerAdapter;
    /**
     * Page index inside the pager's long page range, which can exceed mBannerSize. A banner
     * rebuild sets it to -1 so the first auto-scroll step lands on page 0.
     */
    private int mBannerPosition = 0;
    /**
     * Length of the page range that auto-scroll wraps around. It is set to nine times the banner
     * count on each rebuild, e.g. 3 banners give 27 pages.
     */
    private int FAKE_BANNER_SIZE = 100;
    // 是否有广告板块
    private boolean isHaveBanner = false;
    private boolean isHaveAd = false; // 请求的广告板块中是否有广告帖(类型为ad)
    private String id = "0"; // 帖子id
    /**
     * Set by a code-6 step whose arg1 is 2. That step comes right after a rebuild, so the next
     * step moves without animation and clears the flag again.
     */
    private boolean isUpdate = false; // 为true时下次轮播不带动画
    /**
     * Stays true until the first dealData task finishes. While it is true, topics already shown
     * are only counted and never removed, even on later pages.
     */
    private boolean isFirst = true;

    private FrameLayout mBannerContentView;

    /**
     * Set when the to-top button is tapped, so showFloatButton keeps the button hidden while the
     * list scrolls up. hideFloatButton clears it again.
     */
    private boolean isClickTop = false;

    private LinearLayout mIvToTop;

    private RelativeLayout notify_view;
    private TextView notify_view_text;
    /**
     * Holds the in-flight list request under the key "33". It is created in onCreate and cleared
     * and nulled in onDestroyView.
     */
    private LoadControlerCache mLoadCache;

    // 初始化handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the refresh notice, the same effect as HANDLER_SHOW_TIP.
                case 0:
                    notify_view.setVisibility(View.GONE);
                    break;
                // Sent after a focus flag changes on a pool thread. It only rebinds the list and
                // leaves the pull indicators alone.
                case HANDLER_REFRESH_THEME_STATUS:
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setDataList(mThemes);
                    }
                    break;
                case HANDLER_REFRESH_LISTVIEW:
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setDataList(mThemes);
                    }
                    // arg2 holds the page number and arg1 the count of topics not already shown.
                    // Only page 1 shows the notice: arg1 of zero or less gives the up-to-date
                    // text, otherwise the count is shown.
                    refreshListView();
                    // 刷新成功，提示更新的条数
                    if (msg.arg2 == 1) {
                        if (msg.arg1 <= 0) {
                            notify_view.setVisibility(View.VISIBLE);
                            notify_view_text.setText("已是最新主题");
                        } else {
                            notify_view.setVisibility(View.VISIBLE);
                            notify_view_text.setText("\"天机\"为您推荐了" + msg.arg1 + "条主题");
                        }
                        mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_normal);
                        // Dropping any pending hide first restarts the timer, so the notice stays
                        // 2 s after the latest refresh.
                        mHandler.removeMessages(HANDLER_SHOW_TIP);
                        mHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIP, 2000);
                    }
                    break;
                case HANDLER_SHOW_TIP:
                    notify_view.setVisibility(View.GONE);
                    break;
                case HANDLER_REFRESH_BANNER_STATUS:
                    if (mBannerAdapter != null) {
                        mBannerAdapter.setBannerList(mBannerDatas);
                    }
                    break;
                case 5:
                    // Arrives 2 s after the last changeFocusData call, because each call removes
                    // the pending message first. A burst of focus toggles therefore yields one
                    // "update_theme" event.
                    EventBus.getDefault().post("update", "update_theme");
                    break;
                case 6:
                    // Auto-scroll step, skipped while the user touches the banner or when there is
                    // no list or only one item. The position advances modulo FAKE_BANNER_SIZE.
                    // With 3 banners and 27 pages, step 26 instead jumps without animation back to
                    // page 2, which shows the same dot (26 % 3 = 2 = 2 % 3). The step then re-arms
                    // itself every 3 s.
                    int tag = msg.arg1;
                    // 如果广告块为1，则不自动滚动
                    if (!mIsUserTouched && mBannerDatas != null && mBannerDatas.size() != 1) {
                        mBannerPosition = ++mBannerPosition % FAKE_BANNER_SIZE;
                        if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
                            mViewPager.setCurrentItem(mBannerSize - 1, false);
                        } else {
                            if (isUpdate) {
                                mViewPager.setCurrentItem(mBannerPosition, false);
                                isUpdate = false;
                            } else {
                                mViewPager.setCurrentItem(mBannerPosition);
                            }
                            // arg1 of 2 is set only by code 7 after a rebuild, so the step after
                            // this one jumps without animation.
                            if (tag == 2) {
                                isUpdate = true;
                            }
                        }
                        mHandler.removeMessages(6);
                        mHandler.sendEmptyMessageDelayed(6, 3000);
                    }
                    break;
                // Applies the result of refreshBannerView on the main thread. With a banner, it
                // shows the header, rebinds the adapter so the pages start over, and rebuilds the
                // dots. With more than one item it enables swiping and sends an immediate step
                // marked arg1 2; a single item locks the pager. Without a banner, it empties the
                // adapter and collapses the header.
                case 7:
                    if (isHaveBanner) {
                        mBannerContentView.setVisibility(View.VISIBLE);

                        if (mBannerAdapter != null) {
                            mBannerAdapter.setBannerList(mBannerDatas);
                            mViewPager.setAdapter(mBannerAdapter);
                        }
                        refreshIndicator(mBannerSize);
                        // 如果广告条数为1，禁止viewpager滚动
                        if (mBannerSize != 1) {
                            mViewPager.setScanScroll(true);
                            // 刷新viewPager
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
                    break;
            }
        }
    };

    /**
     * Static free list of recycled fragments, linked through mNext, guarded by lock and capped at
     * MAX_POOL_SIZE entries.
     */
    protected static final int MAX_POOL_SIZE = 2;
    protected TianJiThemeItemFragment mNext = null;
    protected static final Object lock = new Object();

    protected static TianJiThemeItemFragment sPool;

    protected static int sPoolSize = 0;

    /**
     * Pops the head of the pool if there is one, otherwise creates a fragment. A reused instance
     * still carries the fields of its last use; onCreate reads the channel again only when
     * arguments are present.
     */
    public static TianJiThemeItemFragment obtain() {
        TianJiThemeItemFragment instance = null;
        synchronized (lock) {
            if (sPool != null) {
                instance = sPool;
                sPool = instance.mNext;
                instance.mNext = null;
                sPoolSize--;
                Logger.i(TAG, ">>>>catch an old fragment<<<<<");
                return instance;
            }
        }
        Logger.i(TAG, ">>>>catch a new fragment<<<<<");
        return new TianJiThemeItemFragment();
    }

    /**
     * Pushes this instance onto the pool only while fewer than MAX_POOL_SIZE are held; otherwise
     * the instance is not kept. onDetach calls it unless the activity is destroyed.
     */
    public void recycle() {
        Logger.i(TAG, ">>>>" + "channel=" + mChannelCode + ";" + "recycle<<<<<");
        synchronized (lock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                this.mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelCode = bundle.getString("channel");
        }
        mTag = this.getClass().getSimpleName();
        mPageCode = "topic" + mChannelCode;
        mLoadCache = new LoadControlerCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) {
            Logger.i(TAG, ">>>>" + "channel=" + mChannelCode + ";" + "onCreateView<<<<<");
        }
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.fragment_theme_item, container, false);
        mThemeModel = TianjiModelFactory.getTianjiThemeModelProxy(mActivity);
        initView(inflater);
        // 加载本地主题
        loadLocalTheme();
        mPageNum = 1;
        loadData(mPageNum);
        // 注册事件订阅
        EventBus.getDefault().register(this);
        return mRoot;
    }

    /**
     * Wires the list, empty view, float button and banner header. The banner header and its
     * adapter are created before the list adapter, and mFutures and mBannerDatas start empty for
     * every new view.
     */
    private void initView(LayoutInflater inflater) {
        // 刷新提示
        notify_view = (RelativeLayout) mRoot.findViewById(R.id.notify_view);
        notify_view.setVisibility(View.GONE);
        notify_view_text = (TextView) mRoot.findViewById(R.id.notify_view_text);
        // 缓冲动画控件
        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.pb_loading);
        mProgressBar.setVisibility(View.VISIBLE);
        // 回到顶部按钮
        mIvToTop = (LinearLayout) mRoot.findViewById(R.id.ll_float_control);
        mIvToTop.setOnClickListener(this);
        mIvToTop.setVisibility(View.GONE);

        // 列表
        mListView = (SwipeMenuListView) mRoot.findViewById(R.id.lv_theme);

        // 空视图
        View view = mRoot.findViewById(R.id.ll_no_themes);
        mIvEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mIvEmpty.setOnClickListener(this);

        mListView.setXListViewListener(this);// 设置侦听
        mListView.setShowtoTopFloatButtonListener(this);
        mListView.setEmptyView(view);
        mListView.setPullRefreshEnable(true);// 设置可下拉
        mListView.setPullLoadEnable(true);// 设置可上拉

        // 自动带有一个头部视图的顶部BANNER
        mBannerDatas = new ArrayList<Theme>();
        mFutures = new ArrayList<Future>();

        mBannerView = inflater.inflate(R.layout.banner_hotnews, null);
        mBannerContentView = (FrameLayout)mBannerView.findViewById(R.id.fl_banner_content);
        mBannerContentView.setVisibility(View.GONE);
        // 设置banner是2：1的尺寸
        mBannerContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(mActivity) / 2));

        mViewPager = (BannerViewPager) mBannerView.findViewById(R.id.vp_banner_view);
        mBannerTitle = (TextView) mBannerView.findViewById(R.id.tv_banner_title);
        mLlBannerPoints = (LinearLayout) mBannerView.findViewById(R.id.ll_banner_points);

        // The adapter gets this fragment as its update listener, through which it reads and sets
        // the pager's current page (see the last two methods).
        mBannerAdapter = new ThemeBannerAdapter(mActivity, this,mChannelCode);
        initViewPager();

        mListView.addHeaderView(mBannerView);

        // 初始化列表数据
        mThemes = new ArrayList<Theme>();
        // The adapter receives the mThemes list itself; later setDataList calls pass that same
        // list back in.
        mListViewAdapter = new LvItemThemeAdapter(mActivity, mThemes, this, mChannelCode);
        mListView.setAdapter(mListViewAdapter);
    }

    /**
     * onPageSelected keeps mBannerPosition in step with manual swipes, so auto-scroll continues
     * from the page the user left rather than from its own count.
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int point) {
                mBannerPosition = point;
                setIndicator(point);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 0 = SCROLL_STATE_IDLE <br>
             * 1 = SCROLL_STATE_DRAGGING <br>
             * 2 = SCROLL_STATE_SETTLING
             */
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Down or move cancels any pending step and blocks new ones through mIsUserTouched. Up
        // restarts the 3 s wait when there is more than one banner. Returning false leaves the
        // swipe itself to the pager.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mHandler.removeMessages(6);
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsUserTouched = false;
                        if (mBannerSize != 1) {
                            mHandler.removeMessages(6);
                            mHandler.sendEmptyMessageDelayed(6, 3000);
                        }
                        break;
                }
                return false;
            }
        });
    }

    // 加载本地主题
    private void loadLocalTheme() {
        TianJiThemeResult result = mThemeModel.getLocalThemeList(mActivity, mChannelCode);
        if (result != null && result.getResult() != null) {
            if (result.getResult().getTopics() != null) {
                mThemes.addAll(result.getResult().getTopics());
                mListViewAdapter.setDataList(mThemes);
                refreshListView();
            }
            refreshBannerView(result.getResult().getBanner());
        }
    }

    /**
     * Does nothing for an empty channel, so the progress bar keeps showing. The request is filed
     * under key "33" so onDestroyView can clear it, and both callbacks drop that key. The last
     * argument is "true" while the fragment is not visible to the user and "false" otherwise.
     */
    private void loadData(final int pageNum) {
        // 请求列表数据
        if (!TextUtils.isEmpty(mChannelCode)) {
            LoadControler loadControler = mThemeModel.getThemeList(mActivity, new ITianjiThemeBiz.TianJiThemeListCallback() {

                @Override
                public void onSuccess(ThemeResult result, int actionId) {
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest(33 + "");
                    }
                    if (result != null && result.getTopics() != null) {
                        // Only page 1 carries the banner; later pages leave it as it is.
                        if (pageNum == 1) {
                            refreshBannerView(result.getBanner());
                        }
                        // An empty page means no more data. For later pages the footer says so;
                        // for page 1 the up-to-date notice shows for 2 s. mPageNum keeps its
                        // incremented value here.
                        if (result.getTopics().size() == 0) {
                            refreshListView();
                            // 显示已经拉取到最后一页数据
                            if (pageNum != 1) {
                                if (mListView != null)
                                    mListView.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                            } else {
                                notify_view.setVisibility(View.VISIBLE);
                                notify_view_text.setText("已是最新主题");
                                mHandler.removeMessages(HANDLER_SHOW_TIP);
                                mHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIP, 2000);
                            }
                        } else {
                            dealData(result.getTopics(), pageNum);
                        }
                    } else {
                        refreshListView();
                    }
                }

                @Override
                public void onError(String msg, String status, int actionId) {
                    // Rolls back only if no newer request moved mPageNum. If page 3 fails while
                    // mPageNum is 3, it becomes 2 and the next load-more asks for 3 again. After a
                    // refresh reset it to 1, the value is left alone.
                    if (pageNum > 1 && pageNum == mPageNum) {
                        mPageNum--;
                    }
                    if (mLoadCache != null) {
                        mLoadCache.removeRequest(33 + "");
                    }
                    refreshListView();
                }
            }, mChannelCode, pageNum + "", getUserVisibleHint() ? "false" : "true");
            if (loadControler != null) {
                mLoadCache.pushRquest(33 + "", loadControler);
            }
        }
    }

    /**
     * Merges fetched topics into mThemes on a pool thread. It locks on the fragment, the same lock
     * the banner and focus tasks use. For page 1, or on the first run, matches are only counted
     * and mThemes is replaced; for later pages, topics already shown are removed from the fetched
     * list before appending. E.g. page 1 with 20 topics, 15 already shown, reports 5 new; page 2
     * with 20 topics, 3 shown, appends 17.
     */
    private void dealData(final List<Theme> topics, final int pageNum) {
        try {
            if (mThemes != null && topics != null && mHandler != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TianJiThemeItemFragment.this) {
                        int count = 0;
                        // 去除重复的数据
                        for (int i = 0; i < mThemes.size(); i++) {
                            for (int j = 0; j < topics.size(); j++) {
                                if (!mThemes.get(i).getId().equals(topics.get(j).getId())) {
                                    continue;
                                } else {
                                    // 去重
                                    if (pageNum == 1 || isFirst) {
                                        // 相同的数据
                                        count++;
                                    } else {
                                        // Removes from the caller's list in place; j steps back so
                                        // the element that moved into slot j is still compared.
                                        topics.remove(j);
                                        j--;
                                    }
                                }
                            }
                        }
                        isFirst = false;
                        // 保存列表数据
                        if (pageNum == 1) {
                            if (topics.size() > 0) {
                                mThemes.clear();
                                mThemes.addAll(topics);
                            }
                        } else {
                            mThemes.addAll(topics);
                        }
                        // arg1 can be negative when the same id matches more than once; the
                        // handler treats zero or less as "already up to date".
                        Message message = mHandler.obtainMessage();
                        message.what = HANDLER_REFRESH_LISTVIEW;
                        message.arg1 = topics.size() - count;
                        message.arg2 = pageNum;
                        mHandler.sendMessage(message);
                        }
                    }
                };
                if (mFutures == null) {
                    mFutures = new ArrayList<Future>();
                }
                // The future is kept so onDestroyView can cancel a merge that has not finished.
                Future future = NewFixedExecutor.getNewFixedThreadPoolInstance().submit(runnable);
                mFutures.add(future);
            } else {
                refreshListView();
            }
        } catch (Exception e) {
            Log.e(Tag, e.getMessage());
        }
    }

    // 请求完成后刷新列表页面
    private void refreshListView() {
        try {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                mListView.stopRefresh();
                mListView.setRefreshTime(new Date());
            }
            if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                mListView.stopLoadMore();
            }

            if (mThemes.size() == 0) {
                setEmptyLevel(1);
            }
        } catch (Exception e) {}
    }

    // 设置列表空视图的显示类型
    private void setEmptyLevel(int level) {
        mIvEmpty.setImageLevel(level);
        if (level == 0) {
            mTvEmpty.setText("");
        } else {
            mTvEmpty.setText(R.string.empty_news_tip);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "setUserVisibleHint")
    public void setUserVisibleHint(VisibleHintEvent hintEvent) {
        // Acts only when the event's channel equals "topic" plus this channel, the same value as
        // mPageCode. It then forwards the flag to the fragment's own setUserVisibleHint.
        if (hintEvent != null && !TextUtils.isEmpty(hintEvent.getmChannelCode()) && !TextUtils.isEmpty(mChannelCode)
                && hintEvent.getmChannelCode().equals("topic" + mChannelCode)) {
            if (hintEvent.getmIsVisibleToUser()) {
                setUserVisibleHint(true);
            } else {
                setUserVisibleHint(false);
            }
        }
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "theme_item_fragment_visible_hint")
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onVisibilityChangedToUser(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            // 轮播图滚动
            if (isHaveBanner) {
                if (mBannerDatas != null && mBannerDatas.size() != 1) {
                    if (mHandler != null) {
                        mHandler.removeMessages(6);
                        mHandler.sendEmptyMessageDelayed(6, 3000);
                    }
                }
                if (isHaveAd) {
                    AdShowStatisticalAgent.getInstance().onResume(mChannelCode, Tag, id);
                }
            }
        } else {
            // 隐藏下拉刷新提醒
            if (notify_view != null) {
                notify_view.setVisibility(View.GONE);
            }
            if (isHaveBanner) {
                if (mHandler != null) {
                    mHandler.removeMessages(6);
                }
                if (isHaveAd) {
                    AdShowStatisticalAgent.getInstance().onPouse(id, Tag);
                }
            }
        }
    }

    /*
     * 接受事件订阅，进行列表数据的刷新
     * @param refresh
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_all_theme_list")
    private void onEventRefreshThemeList(String refresh) {
        if (refresh.equals("refresh_all_theme_list")) {
            loadData(1);
        }
    }

    /**
     * 接收关注状态更新
     * @param tid
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_theme_item_status")
    private void onEventRefreshItem(final String tid) {
        try {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    synchronized (TianJiThemeItemFragment.this) {
                    for (Theme theme : mThemes) {
                        if (!theme.getId().equals(tid)) {
                            continue;
                        } else {
                            theme.setIsFocus("false");
                            int count = Integer.parseInt(theme.getFocusCount()) - 1;
                            theme.setFocusCount(count + "");
                            mHandler.sendEmptyMessage(HANDLER_REFRESH_THEME_STATUS);
                            break;
                        }
                    }
                    for (Theme theme : mBannerDatas) {
                        if (!theme.getId().equals(tid)) {
                            continue;
                        } else {
                            int count = Integer.parseInt(theme.getFocusCount()) - 1;
                            theme.setFocusCount(count + "");
                            theme.setIsFocus("false");
                            mHandler.sendEmptyMessage(HANDLER_REFRESH_BANNER_STATUS);
                            break;
                        }
                    }
                    }
                }
            };
            Future future = NewFixedExecutor.getNewFixedThreadPoolInstance().submit(run);
            if (mFutures == null) {
                mFutures = new ArrayList<Future>();
            }
            mFutures.add(future);
        } catch (Exception e) {
            android.util.Log.e(Tag, "onEventRefreshItem---error---");
        }
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Logger.i(TAG, ">>>>" + "channel=" + mChannelCode + ";" + "onResume<<<<<");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            Logger.i(TAG, ">>>>" + "channel=" + mChannelCode + ";" + "onPause<<<<<");
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) {
            Logger.i(TAG, ">>>>" + "channel=" + mChannelCode + ";" + "onDestroyView<<<<<");
        }
        try {
            DialogUtil.dismissDialog();
            if ((mThemes != null && mThemes.size() > 0) || (mBannerDatas != null && mBannerDatas.size() > 0)) {
                TianJiThemeResult result = new TianJiThemeResult();
                ThemeResult themeResult = new ThemeResult();
                // 本地只缓存10条
                if (mThemes != null && mThemes.size() > 0) {
                    if (mThemes.size() <= 10) {
                        themeResult.setTopics(mThemes);
                    } else {
                        themeResult.setTopics(mThemes.subList(0, 10));
                    }
                }
                if (mBannerDatas != null && mBannerDatas.size() > 0) {
                    themeResult.setBanner(mBannerDatas);
                }
                result.setResult(themeResult);
                mThemeModel.saveThemeList(mActivity, mChannelCode, result);
            }
            EventBus.getDefault().unregister(this);
            if (mFutures != null) {
                for (Future future : mFutures) {
                    future.cancel(true);
                }
            }
        } catch (Exception e) {
        } finally {
            if (mFutures != null) {
                mFutures.clear();
                mFutures = null;
            }
        }
        if (mLoadCache != null) {
            mLoadCache.clear();
            mLoadCache = null;
        }
        mThemeModel = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // After detaching, this instance may be handed out again by obtain, unless its screen is
        // destroyed: the pool would keep that activity alive.
        if (!mActivity.isDestroyed()) {
            recycle();
        }

        super.onDetach();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是主题详情返回
        if (requestCode == REQUEST_THEMENEWS && mActivity.RESULT_OK == resultCode) {
            String isFocus = data.getStringExtra("isFocus");
            String isBanner = data.getStringExtra("isBanner");
            if (!TextUtils.isEmpty(isFocus)) {
                // 通知主题的状态改变
                EventBusUtils.postUpdateThemeStrategy();
                int index = data.getIntExtra("index", -1);
                if (TextUtils.isEmpty(isBanner) && mListViewAdapter != null && mThemes != null) {
                    if (!TextUtils.isEmpty(mThemes.get(index).getFocusCount()) && !TextUtils.isEmpty(mThemes.get(index).getAccessCount())) {
                        int access = Integer.parseInt(mThemes.get(index).getAccessCount()) + 1;
                        int focus = Integer.parseInt(mThemes.get(index).getFocusCount());
                        mThemes.get(index).setAccessCount(access + "");
                        if (isFocus.equals("true")) {
                            mThemes.get(index).setFocusCount((focus + 1) + "");
                        } else {
                            mThemes.get(index).setFocusCount((focus - 1) + "");
                        }
                    }
                    mThemes.get(index).setIsFocus(isFocus);
                    mListViewAdapter.setDataList(mThemes);

                } else if (mBannerDatas != null && mBannerAdapter != null) {
                    if (!TextUtils.isEmpty(mBannerDatas.get(index).getFocusCount()) && !TextUtils.isEmpty(mBannerDatas.get(index).getAccessCount())) {
                        int access = Integer.parseInt(mBannerDatas.get(index).getAccessCount()) + 1;
                        int focus = Integer.parseInt(mBannerDatas.get(index).getFocusCount());
                        mBannerDatas.get(index).setAccessCount(access + "");
                        if (isFocus.equals("true")) {
                            mBannerDatas.get(index).setFocusCount((focus + 1) + "");
                        } else {
                            mBannerDatas.get(index).setFocusCount((focus - 1) + "");
                        }
                    }

                    mBannerDatas.get(index).setIsFocus(isFocus);
                    mBannerAdapter.setBannerList(mBannerDatas);

                }
            } else {
                int index = data.getIntExtra("index", -1);
                if (TextUtils.isEmpty(isBanner)) {
                    if (index != -1 && mThemes != null && mListViewAdapter != null && mThemes.size() > index) {
                        if (!TextUtils.isEmpty(mThemes.get(index).getFocusCount()) && !TextUtils.isEmpty(mThemes.get(index).getAccessCount())) {
                            int access = Integer.parseInt(mThemes.get(index).getAccessCount()) + 1;
                            mThemes.get(index).setAccessCount(access + "");
                        }
                        mListViewAdapter.setDataList(mThemes);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (index != -1 && mBannerAdapter != null && mBannerDatas != null && mBannerDatas.size() > index) {
                        if (!TextUtils.isEmpty(mBannerDatas.get(index).getFocusCount()) && !TextUtils.isEmpty(mBannerDatas.get(index).getAccessCount())) {
                            int access = Integer.parseInt(mBannerDatas.get(index).getAccessCount()) + 1;
                            mBannerDatas.get(index).setAccessCount(access + "");
                        }
                        mBannerAdapter.setBannerList(mBannerDatas);
                    }
                }
            }
            // 如果是登录操作
        } else if (requestCode == REQUEST_LOGIN && mActivity.RESULT_OK == resultCode) {
            // 发布登录成功事件
            EventBusUtils.postLoginSuccess();
        }
    }

    /**
     * 接受改变字体大小设置,进行相应的设置
     *
     * @param detailSetting
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
    private void onEventFontSize(String detailSetting) {
        if (detailSetting.equals("change_fontsize")) {
            dispatchFontSizeChange();
        }
    }

    /**
     * 接收刷新主题列表的事件
     *
     * @param event
     */
    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_theme_list")
    protected void refreshDataList(Object event) {
        if (StringUtils.emptyCheck(mChannelCode)) {
            return;
        }
        if ("all".equals(event.toString()) || mChannelCode.equals(event.toString())) {
            mListView.showRefresh();
        }
    }

    @Override
    protected void refreshDataList() {
        // 什么也不做！ 这样就已经屏蔽掉了普通方法原有的行为
    }

    @Override
    public void dispatchNightMode(boolean isNight) {
        // 夜间模式对主题页面没有影响
    }

    @Override
    public void dispatchFontSizeChange() {
        if (mListViewAdapter != null) {
            mListViewAdapter.initFontSize();
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {

        if (mListViewAdapter == null && mListView == null) {
            return;
        }
        // 判断网络状态
        if (BaseModel.getInstance().isConnected(mActivity)) {
            // 去请求数据
            mPageNum = 1;
            loadData(mPageNum);
        } else {
            MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
            refreshListView();
        }
    }

    @Override
    public void onLoadMore() {

        // 判断网络状态
        if (BaseModel.getInstance().isConnected(mActivity)) {
            // 去请求数据
            mPageNum++;
            loadData(mPageNum);
        } else {
            MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
            refreshListView();
        }
    }

    @Override
    public void showFloatButton() {
        // 显示回到顶部按钮(如果点击列表回到顶部，则不显示按钮)
        if (!isClickTop && mIvToTop != null) {
            mIvToTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFloatButton() {
        isClickTop = false;
        if (mIvToTop != null) {
            mIvToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the empty-view image retries the same way as a pull-down refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击回到顶部按钮
            case R.id.ll_float_control:
                if (mListView != null) {
                    mListView.smoothScrollToPosition(0);
                }
                isClickTop = true;
                mIvToTop.setVisibility(View.GONE);
                break;
            case R.id.iv_empty:
                onRefresh();
                break;
            default:
                break;
        }

    }

    @Override
    public void changeFocusData(int position, String newStatus) {
        if (mThemes != null && position <= mThemes.size()) {
            if (!mThemes.get(position).getIsFocus().equals(newStatus)) {
                mThemes.get(position).setIsFocus(newStatus);
            }
            // 延迟发布事件刷新主线程的主题latest数据
            if (mHandler != null) {
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5, 2000);
            }
        }
    }

    @Override
    public void finishActivity() {
        return;
    }

    // 轮播图刷新
    private void refreshBannerView(final List<Theme> bannerResult) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (TianJiThemeItemFragment.this) {
                    mHandler.removeMessages(6);
                    if (bannerResult != null && bannerResult.size() != 0) {
                        isHaveBanner = true;
                        if (mViewPager.getAdapter() == null) {
                            // The adapter must be set on the handler's thread; the second check
                            // covers a post that already set it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mViewPager.getAdapter() == null) {
                                        mViewPager.setAdapter(mBannerAdapter);
                                    }
                                }
                            });
                        }
                        boolean isUpdate = false;
                        if (mBannerDatas.size() == 0 || mBannerDatas.size() != bannerResult.size()) {
                            isUpdate = true;
                        } else if (mBannerDatas.size() == bannerResult.size()) {
                            for (int i = 0; i < mBannerDatas.size(); i++) {
                                if (mBannerDatas.get(i).getId().equals(bannerResult.get(i).getId())) {
                                    if (mBannerDatas.get(i).getType().equals("ad") && bannerResult.get(i).getType().equals("ad")) {
                                        if (!mBannerDatas.get(i).getImgUrl().equals(bannerResult.get(i).getImgUrl())) {
                                            isUpdate = true;
                                            break;
                                        }
                                    } else if (mBannerDatas.get(i).getType().equals("topic") && bannerResult.get(i).getType().equals("topic")) {
                                        if (!mBannerDatas.get(i).getImage().get(0).getSimage().equals(bannerResult.get(i).getImage().get(0).getSimage())) {
                                            isUpdate = true;
                                            break;
                                        }
                                    } else {
                                        isUpdate = true;
                                        break;
                                    }
                                } else {
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }

                        // On a rebuild, position, size and page range are reset and the data
                        // replaced. The first "ad" item becomes the tracked id. Statistics start
                        // when an ad appears, switch from the old id to the new one when the ad
                        // changes, and pause when no ad remains. Code 7 then rebuilds the header.
                        if (isUpdate) {
                            boolean isHaveAdPre = false;
                            if (isHaveAd) {
                                isHaveAdPre = true;
                            }
                            isHaveAd = false;
                            mBannerPosition = -1;
                            mBannerSize = bannerResult.size();
                            FAKE_BANNER_SIZE = mBannerSize * 9;// 设置成广告条数的9倍

                            mBannerDatas.clear();
                            mBannerDatas.addAll(bannerResult);

                            String oId = id;
                            for (Theme banner : mBannerDatas) {
                                if (banner.getType().equals("ad")) {
                                    id = banner.getId();
                                    isHaveAd = true;
                                    break;
                                }
                            }

                            if (isHaveAd) {
                                if (!isHaveAdPre) {
                                    AdShowStatisticalAgent.getInstance().onResume(mChannelCode, Tag, id);
                                } else {
                                    if (!oId.equals(id)) {
                                        AdShowStatisticalAgent.getInstance().onPouse(oId, Tag);
                                        AdShowStatisticalAgent.getInstance().onResume(mChannelCode, Tag, id);
                                    }
                                }
                            } else {
                                AdShowStatisticalAgent.getInstance().onPouse(id, Tag);
                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(7);
                            }
                        } else {
                            // Same items in the same order: the data is still copied so new counts
                            // show, and the banner is only rebound. Auto-scroll resumes after 3 s
                            // unless there is a single item.
                            mBannerDatas.clear();
                            mBannerDatas.addAll(bannerResult);
                            mHandler.sendEmptyMessage(HANDLER_REFRESH_BANNER_STATUS);
                            // 如果广告条数为1，禁止viewpager滚动
                            if (mBannerSize != 1) {
                                mHandler.sendEmptyMessageDelayed(6, 3000);
                            }
                        }
                    } else {
                        // An empty or missing banner clears the data, pauses ad statistics and
                        // sets the size to 0; code 7 then hides the header.
                        if(mBannerDatas != null) {
                            mBannerDatas.clear();
                        }
                        isHaveBanner = false;
                        isHaveAd = false;
                        AdShowStatisticalAgent.getInstance().onPouse(id, Tag);
                        mBannerSize = 0;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(7);
                        }
                    }
                    }
                }
            };
            Future future = NewFixedExecutor.getNewFixedThreadPoolInstance().submit(runnable);
            if (mFutures == null) {
                mFutures = new ArrayList<Future>();
            }
            mFutures.add(future);
        } catch (Exception e) {
            Log.e(Tag, "refreshBannerView---error---");
        }
    }

    // 刷新指示小点
    private void refreshIndicator(int count) {
        if (count == 0) {
            return;
        }
        try {
            if (count == 1) {
                mLlBannerPoints.setVisibility(View.GONE);
            } else {
                mLlBannerPoints.setVisibility(View.VISIBLE);
                mLlBannerPoints.removeAllViews();
                int size = ScreenUtils.dp2px(mActivity, 4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = 15;
                for (int i = 0; i < count; i++) {
                    ImageView point = new ImageView(mActivity);
                    point.setLayoutParams(params);
                    point.setSelected(false);
                    point.setImageResource(R.drawable.selector_banner_points);
                    mLlBannerPoints.addView(point, i);
                }
                mLlBannerPoints.getChildAt(0).setSelected(true);
            }
            mBannerTitle.setText(mBannerAdapter.getBannerList().get(0).getTitle());
        } catch (Exception e) {
            Log.e(Tag, "refreshIndicator---error---");
        }
    }

    /**
     * Maps a pager page to a banner index by modulo, e.g. page 10 with 3 banners gives index 1. It
     * selects that dot and shows that title. The child-count check skips pages arriving before the
     * dots are rebuilt.
     */
    private void setIndicator(int position) {
        try {
            if (mBannerSize != 0) {
                position = position % mBannerSize;
                if (mLlBannerPoints.getChildCount() != 0 && mLlBannerPoints.getChildCount() > position) {
                    for (int i = 0; i < mLlBannerPoints.getChildCount(); i++) {
                        mLlBannerPoints.getChildAt(i).setSelected(false);
                    }
                    mLlBannerPoints.getChildAt(position).setSelected(true);
                    mBannerTitle.setText(mBannerAdapter.getBannerList().get(position).getTitle());
                }
            }
        } catch (Exception e) {
            Log.e(Tag, "setIndicator---error---");
        }
    }

    /** 设置banner 位置 */
    @Override
    public void setViewPagerCurrentItem(int index, boolean mode) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, mode);
        }
    }

    @Override
    public int getViewPagerCurrentItem() {
        if (mViewPager != null) {
            mViewPager.getCurrentItem();
            return mViewPager.getCurrentItem();
        }
        return 0;
    }

}
