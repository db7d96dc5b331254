/*
 * Shows one news channel as a list with a banner carousel as its header. On view creation it fills
 * the list from a locally stored result, or requests news from the network when there is none.
 * Pull-to-refresh asks for items newer than the largest tid held, and load-more asks for items
 * older than the smallest. Network results are merged into mHotNews on the main thread, and every
 * view change is then posted to mHandler as a message code. The banner advances every 3 seconds
 * through delayed handler messages, which are paused by touch and by losing visibility. When the
 * view is destroyed, the first items and the banners are serialized and written back through
 * NewsCircleKeeper, and on detach the instance goes back into a small static pool that obtain
 * draws from.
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
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.NewsSourceActivity;
import com.valvozo.wentianji.PictureNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.BannerAdapter;
import com.valvozo.wentianji.adapter.NewsCircleAdapter;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.VisibleHintEvent;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.view.BannerViewPager;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Acts as the list's item-click, refresh/load-more and float-button listener, as the news
 * adapter's delete callback, and as the banner adapter's page-control callback.
 */
public class NewsCircleItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener, View.OnClickListener,
		NewsCircleAdapter.OnDeleteNewsListener, BannerAdapter.OnFinishUpdateListener {

	public static final String TAG = NewsCircleItemFragment.class
			.getSimpleName();
	private SwipeMenuListView mLvNews;
	private ViewGroup mLlNoNews;
	private ProgressBar mPbLoading;

	private ImageView mIvEmpty;
	private TextView mTvEmpty;
	private TextView mTvTipView;
	private LinearLayout mLlTipView;
	private ScaleAnimation tranAnim1;
	private TranslateAnimation tranAnim2;
	private LinearLayout mIvToTop;

	/**
	 * Backing list of the news adapter. Items whose tid is "0" or "-1" are skipped when the paging
	 * cursor is built. Entries typed "top" are reset to "normal" when a refresh brings newer
	 * items.
	 */
	private List<HotNewsBannerResult.ResultEntity.NewsEntity> mHotNews;
	private NewsCircleAdapter mAdapter;
	/**
	 * Index of the item to delete, set by onLoadMoreNews just before HANDLE_REMOVE_ITEM is sent.
	 * The handler reads it later, so a second call before the message runs overwrites it.
	 */
	private int position = 0;

	// 获取和保存配置
	private IPushSettingBiz mPushSettingModel;
	/**
	 * Compared with "true" and "false" to choose the detail activity; it is reloaded when a
	 * changeDetailSetting event arrives.
	 */
	private String mDetailSetting;

	private INewsBiz mNewsModel;

	private RelativeLayout notify_view;
	private TextView notify_view_text;

	/**
	 * Message codes for mHandler. Every list, hint and banner update goes through one of these, so
	 * it runs on the handler's thread.
	 */
	private final static int HANDLE_UPDATE_VIEW = 0;
	private final static int HANDLE_START_NEWS_DETAIL = 1;
	private final static int HANDLE_REMOVE_ITEM = 2;
	private final static int HANDLE_SHOW_TOP_HINT_VIEW = 3;
	private final static int HANDLE_UPDATE_FAKE_LISTVIEW = 4;
	private final static int HANDLE_UPDATE_HINT_VIEW = 5;
	private final static int HANDLEBANNER_SHOW_CURRENT_VIEW = 6;
	private final static int HANDLEBANNER_SHOW_VIEW_CHANGED = 7;
	private final static int HANDLER_SHOW_NO_MORE_DATA = 8;
	private final static int HANDLE_DIS_APPEAR_TOP_HINT_VIEW = 9;

	/**
	 * Holds the running news request under the key "22"; it is cleared in onDestroyView.
	 */
	private LoadControlerCache mRequestCache;
	/**
	 * True from a touch-down or move on the banner until the finger lifts; the auto-advance step
	 * does nothing while it is set.
	 */
	private boolean mIsUserTouched = false;

	private FrameLayout mBannerContentView;
	private View mBannerView;
	private BannerViewPager mViewPager;
	private TextView mBannerTitle;
	private LinearLayout mLlBannerPoints;
	private BannerAdapter mBannerAdapter;
	/**
	 * Pager page last selected or advanced to. It can run past the real banner count, and the page
	 * modulo mBannerSize gives the banner. It is set to -1 on new banner data so that the first
	 * advance lands on page 0.
	 */
	private int mBannerPosition = 0;
	/**
	 * Wrap length of the auto-advance counter, reset to mBannerSize * 9 when the banners change.
	 * With 3 banners it is 27: the counter climbs to 26, the pager jumps without animation to page
	 * 2 (26 % 3 = 2 as well), onPageSelected then sets the counter to 2, and the loop carries on
	 * from there.
	 */
	private int FAKE_BANNER_SIZE = 100;
	/**
	 * Count of real banners. A value of 1 turns off swiping, the dots and autoplay, and 0 means no
	 * banners.
	 */
	private int mBannerSize = 1;
	private List<HotNewsBannerResult.ResultEntity.BannerEntity> mBannerDatas;
	/**
	 * isHaveBanner decides whether the header is shown, and whether visibility changes touch
	 * autoplay and ad reporting.
	 */
	private boolean isHaveBanner = false;
	/**
	 * True while the current banner list holds an entry typed "ad"; the id of that entry is kept
	 * in id.
	 */
	private boolean isHaveAd = false;
	/**
	 * Set by an advance that came from a message with arg1 2, the one sent right after new banner
	 * data. It makes the next advance jump without animation, and then it is cleared.
	 */
	private boolean isUpdate = false;
	/**
	 * Id of the ad banner last reported to AdShowStatisticalAgent; it stays "0" until an ad is
	 * found.
	 */
	private String id = "0";


	/**
	 * Used when the system recreates the fragment; the channel is then read back from the saved
	 * state in onCreate.
	 */
	public NewsCircleItemFragment() {
	}

	@SuppressLint("ValidFragment")
	public NewsCircleItemFragment(String channelCode) {
		this.mChannelCode = channelCode;
	}
	/**
	 * Link to the next pooled instance. It is meaningful only while this instance sits in the
	 * pool.
	 */
	protected NewsCircleItemFragment mNext = null;
	protected static final Object lock = new Object();
	/**
	 * Head of a singly linked pool of spare instances. It is guarded by lock and capped at
	 * MAX_POOL_SIZE (2).
	 */
	protected static NewsCircleItemFragment sPool = null;
	protected static int sPoolSize = 0;
	protected static final int MAX_POOL_SIZE = 2;

	/**
	 * Pops the pool head under the lock and gives it the new channel, or builds a fresh instance
	 * when the pool is empty. Only the channel is reset here; the pooled instance's other fields
	 * keep whatever values they hold.
	 */
	public static NewsCircleItemFragment obtain(String channel) {
		synchronized (lock) {
			if (sPool != null) {
				NewsCircleItemFragment m = sPool;
				sPool = sPool.mNext;
				m.mNext = null;
				sPoolSize--;
				m.setChannel(channel);
				return m;
			}
		}
		return new NewsCircleItemFragment(channel);
	}

	/**
	 * Pushes this instance onto the pool head when the pool holds fewer than 2; otherwise the
	 * instance is dropped.
	 */
	public void recycle() {
		synchronized (lock) {
			if (sPoolSize < MAX_POOL_SIZE) {
				mNext = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	public void setChannel(String channel) {
		mChannelCode = channel;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the channel when the fragment comes back through the
		// no-arg constructor.
		outState.putString("channelCode", mChannelCode);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved value is used only when no channel was supplied, so a value from the
		// constructor or from obtain wins.
		if ((mChannelCode == null) && (savedInstanceState != null)) {
			mChannelCode = savedInstanceState.getString("channelCode");
		}
		mTag = getClass().getSimpleName();
		// Takes the form "hotNews" plus the channel code; setUserVisibleHint matches incoming
		// events against the same string.
		mPageCode = "hotNews"+mChannelCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.fragment_news_circle_item, container, false);
		mPushSettingModel = TianjiModelFactory
				.getPushSettingModelProxy(mActivity);
		mDetailSetting = mPushSettingModel.getDetailInitialSetting(mActivity);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(mActivity);
		// Registration is tied to the view's lifetime: it is undone in onDestroyView, and each new
		// view registers again.
		EventBus.getDefault().register(this);
		isHaveAd = false;
		isHaveBanner = false;
		notify_view = (RelativeLayout) mRoot.findViewById(R.id.notify_view);
		notify_view.setVisibility(View.GONE);
		notify_view_text = (TextView) mRoot.findViewById(R.id.notify_view_text);
		mLvNews = (SwipeMenuListView) mRoot.findViewById(R.id.lv_news);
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

		mBannerDatas = new ArrayList<HotNewsBannerResult.ResultEntity.BannerEntity>();
		// Inflated without a parent because it becomes a list header. Its height is half the
		// screen width, so a 1080px-wide screen gives a 540px banner.
		mBannerView = inflater.inflate(R.layout.banner_hotnews, null);
		mBannerContentView = (FrameLayout) mBannerView
				.findViewById(R.id.fl_banner_content);
		mBannerContentView.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenWidth(mActivity) / 2);
		mBannerContentView.setLayoutParams(params);
		mViewPager = (BannerViewPager) mBannerView
				.findViewById(R.id.vp_banner_view);
		mBannerTitle = (TextView) mBannerView.findViewById(R.id.tv_banner_title);
		mLlBannerPoints = (LinearLayout) mBannerView.findViewById(R.id.ll_banner_points);
		// The adapter receives this fragment as its OnFinishUpdateListener, through which it calls
		// setViewPagerCurrentItem and getViewPagerCurrentItem.
		mBannerAdapter = new BannerAdapter(mActivity, this,mChannelCode);

		initViewPager();

		// The header is added before init() sets the adapter. It shifts list positions by
		// getHeaderViewsCount(), which onItemClick subtracts.
		mLvNews.addHeaderView(mBannerView);
		init();
		return mRoot;
	}

	/**
	 * Page selection keeps mBannerPosition, the dots and the title in step, and touch pauses
	 * autoplay.
	 */
	private void initViewPager() {
		mViewPager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mBannerPosition = position;
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

mViewPager
		.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// On lift, autoplay resumes 3 seconds later, except when there is exactly one
				// banner.
				case MotionEvent.ACTION_UP:
					mIsUserTouched = false;
					if ((mBannerSize != 1)
							&& (mHandler != null)) {
						mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
						mHandler.sendEmptyMessageDelayed(
								HANDLEBANNER_SHOW_CURRENT_VIEW,
								3000);
					}
					break;
				// Down and move cancel the pending advance. Returning false still lets the pager
				// handle the swipe.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					if (mHandler != null) {
						mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
					}
					mIsUserTouched = true;
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The adapter shares mHotNews, so later merges only need a notify. The spinner stays until the
	 * first HANDLE_UPDATE_VIEW hides it.
	 */
	private void init() {
		mRequestCache = new LoadControlerCache();
		mHotNews = new ArrayList<HotNewsBannerResult.ResultEntity.NewsEntity>();
		mAdapter = new NewsCircleAdapter(mActivity, mHotNews, false,mChannelCode,this);
		mLvNews.setAdapter(mAdapter);
		mLvNews.setXListViewListener(this);
		mLvNews.setOnItemClickListener(this);
		mLvNews.setShowtoTopFloatButtonListener(this);
		mLvNews.setEmptyView(mLlNoNews);
		mLvNews.setPullRefreshEnable(true);
		mLvNews.setPullLoadEnable(true);
		mPbLoading.setVisibility(View.VISIBLE);
		initHotNews();
	}

	/**
	 * 刷新指示器
	 *
	 * @param bannerSize
	 */
	private void refreshIndicator(int bannerSize) {
		// Rebuilds one dot per banner, selects the first dot and shows the first banner's title.
		// Any exception, such as get(0) on an empty banner list, is logged and swallowed.
		try{
			if ((mLlBannerPoints == null)
					|| (mBannerTitle == null)
					|| (mBannerAdapter == null)) {
				return;
			}
			if (bannerSize == 1) {
				mLlBannerPoints.setVisibility(View.GONE);
			} else {
				mLlBannerPoints.setVisibility(View.VISIBLE);
				mLlBannerPoints.removeAllViews();
				int width = ScreenUtils.dp2px(mActivity, 4);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				// The dot size is converted from 4dp, but the right margin is 15 raw pixels.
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
		}catch(Exception e){
			Log.e(TAG, "refreshIndicator---error---");
		}
	}

	/**
	 * 设置指示器
	 *
	 * @param position
	 */
	private void setIndicator(int position) {
		try{
			// The zero check on mBannerSize keeps the modulo below from dividing by zero.
			if ((mBannerSize == 0)
					|| (mLlBannerPoints == null)
					|| (mBannerAdapter == null)
					|| (mBannerTitle == null)) {
				return;
			}
			// Maps a pager page to a real banner; for example, page 7 with 3 banners selects dot 1
			// and the title of banner 1.
			int currentPosition = position % mBannerSize;

			if (mLlBannerPoints.getChildCount() == 0) {
				return;
			}
			for (int i = 0; i < (mLlBannerPoints.getChildCount()); i++) {
				mLlBannerPoints.getChildAt(i).setSelected(false);
			}
			mLlBannerPoints.getChildAt(currentPosition).setSelected(true);

			mBannerTitle
					.setText(mBannerAdapter.getBannerList().get(currentPosition)
							.getTitle());
		}catch(Exception e){
			Log.e(TAG, "setIndicator----error----");
		}
	}

	/**
	 * Removes any pending refresh before sending one, so a burst of calls yields a single list
	 * refresh.
	 */
	private void updateView() {
		if (mHandler == null) {
			return;
		}
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	/**
	 * The no-arg Handler binds to the looper of the thread that constructs the fragment, and every
	 * case below runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			int position;
			News news;
			HotNewsBannerResult.ResultEntity.NewsEntity hotNews;
			MediaNewsResult.MediaNews mediaNewsResult;
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:// 刷新listView
				// An empty list shows the empty-state tip (level 1).
				if ((mHotNews != null) && (mHotNews.size() == 0)) {
					setEmptyLevel(1);
				}
				if (mPbLoading != null) {
					mPbLoading.setVisibility(View.GONE);
				}
				if (mAdapter!= null) {
					mAdapter.notifyDataSetChanged();
				}
				// The refresh header and the load-more footer are stopped only when they are
				// active. A stopped refresh also records the current time as the refresh time.
				if (mLvNews != null && mLvNews.isPullRefreshEnable()
						&& mLvNews.isPullRefreshing()) {
					mLvNews.stopRefresh();
					mLvNews.setRefreshTime(new Date());
				}
				if (mLvNews != null && mLvNews.isPullLoadEnable()
						&& mLvNews.isPullLoading()) {
					mLvNews.stopLoadMore();
				}
				break;

			// Marks the item as read. An item with media type "7" opens the video activity by
			// action string. Other items open PictureNewsActivity (type "6" with images) or
			// NewsDetailActivity when the setting is "true", and NewsSourceActivity when it is
			// "false". Request code 2 and the "index" extra are what onActivityResult matches on.
			case HANDLE_START_NEWS_DETAIL:// 点击条目加载详情页面
				position = msg.arg1;
				intent = new Intent();
				hotNews = mHotNews.get(position);
				hotNews.setSkim(true);
				intent.putExtra("from", 2);
				intent.putExtra("channel", mChannelCode);
				intent.putExtra("index", position);
				if(hotNews.getMediaType()!=null && hotNews.getMediaType().equals("7")){
					mediaNewsResult = News.hotNewsToVideoNews(hotNews);
					intent.putExtra("news", mediaNewsResult);
					intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
					mNewsModel.addNewsToHistroy(mediaNewsResult.getId());
				}else{
					news = News.hotNewsToNews(hotNews);
					intent.putExtra("news", news);
					if (mDetailSetting.equals("true")) {
                        if(news.getMediaType()!=null && news.getMediaType().equals("6")){
							if(news.getImgs().size() > 0){
								intent.setClass(mActivity,
										PictureNewsActivity.class);
							}else{
								intent.setClass(mActivity,
										NewsDetailActivity.class);
							}
                        }else{
                        	intent.setClass(mActivity,
									NewsDetailActivity.class);
                        }
					} else if (mDetailSetting
							.equals("false")) {
						intent.setClass(mActivity,
								NewsSourceActivity.class);
					}
					mNewsModel.addNewsToHistroy(news.getId());
				}
				startActivityForResult(intent, 2);
				break;
			case HANDLE_REMOVE_ITEM:// 删除条目
				if ((mHotNews == null) ||(mHotNews.size() == 0)) {
					break;
				}
				// Removes the item at the index stored by onLoadMoreNews. When fewer than 8 items
				// remain, a load-more is started to refill the list.
				mHotNews.remove(NewsCircleItemFragment.this.position);
				if (mAdapter != null) {
					mAdapter.setDataList(mHotNews);
				}
				if(mHotNews.size()<8){
					onLoadMore();
				}
				break;

			case HANDLE_SHOW_TOP_HINT_VIEW:// 顶部提示栏
				if ((notify_view != null) && (notify_view_text != null)) {
					notify_view_text.setText("已是最新内容");
					notify_view.setVisibility(View.VISIBLE);

					// The hint hides itself 2 seconds later.
					mHandler.sendEmptyMessageDelayed(HANDLE_DIS_APPEAR_TOP_HINT_VIEW, 2000);
				}
				break;

			case HANDLE_UPDATE_FAKE_LISTVIEW:// 刷新BaseAdapter
				if (mAdapter != null) {
					mAdapter.setDataList(mHotNews);
				}
				break;

			case HANDLE_UPDATE_HINT_VIEW:
				showTopHintview(msg.arg1, msg.arg2);
				break;

			// One autoplay step. While the user is touching, or when there is at most one banner,
			// it returns without rescheduling; a touch-up, visibility or new data restarts it.
			case HANDLEBANNER_SHOW_CURRENT_VIEW:
				try {
					int type = msg.arg1;
					if (mIsUserTouched || mBannerDatas.size() <= 1) {
						return;
					}
					// Advances the counter and wraps it at FAKE_BANNER_SIZE. On the last fake page
					// the pager jumps back to page mBannerSize - 1, which shows the same banner.
					mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
					if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
						mViewPager
								.setCurrentItem(mBannerSize - 1, false);
					} else {
						if (isUpdate){
							mViewPager.setCurrentItem(mBannerPosition, false);
							isUpdate = false;
						}else{
							mViewPager.setCurrentItem(mBannerPosition);
						}
						// arg1 is 2 only on the message sent right after new banner data; delayed
						// messages carry 0.
						if (type == 2) {
							isUpdate = true;
						}
					}
					// Reschedules itself, so a single message keeps the carousel moving every 3
					// seconds.
					mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
					mHandler.sendEmptyMessageDelayed(HANDLEBANNER_SHOW_CURRENT_VIEW,
							3000);

				} catch (Exception e) {
					Log.e(TAG, "banner---message6--error");
				}
				break;

			// Applies mBannerDatas to the pager and rebuilds the dots. A single banner gets
			// scrolling and autoplay turned off; otherwise autoplay starts at once with arg1 2.
			case HANDLEBANNER_SHOW_VIEW_CHANGED:
				try {
					if (isHaveBanner) {
						mBannerContentView
								.setVisibility(View.VISIBLE);
						if (mBannerAdapter != null) {
							mBannerAdapter.setBannerList(mBannerDatas);
							mViewPager.setAdapter(mBannerAdapter);
						}
						refreshIndicator(mBannerSize);
						if (mBannerSize == 1) {
							mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
							mViewPager.setScanScroll(false);
						} else {
							mViewPager.setScanScroll(true);
							Message mssage = mHandler.obtainMessage();
							mssage.arg1 = 2;
							mssage.what = HANDLEBANNER_SHOW_CURRENT_VIEW;
							mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
							mHandler.sendMessage(mssage);
						}

					} else {
						// With no banners the adapter is cleared and the header collapses.
						if (mBannerAdapter != null) {
							mBannerAdapter.clear();
						}
						mBannerContentView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e(TAG, "banner---message7--error");
				}
				break;
			case HANDLER_SHOW_NO_MORE_DATA:
				if(mLvNews!=null){
					mLvNews.stopLoadMore();
					mLvNews.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
				}
				break;
			case HANDLE_DIS_APPEAR_TOP_HINT_VIEW:
				if (notify_view != null) {
					notify_view.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private String mChannelCode;
	/**
	 * False only while a load-more request is running, and onLoadMore skips while it is false.
	 * getNews sets it to !isLoadMore, and both callbacks set it back to true.
	 */
	private boolean isLoadFinish = true;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail page returns the item index, whether the item was a banner, and new collect
		// ("value") and like ("like_value") states. Each state is written to both the held list
		// and the adapter's list.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			int index = data.getIntExtra("index", -1);
			boolean isBanner = data.getBooleanExtra("isBanner", false);
			if (isBanner) {
				if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
					String value = data.getStringExtra("value");
					// The banner index is bounds-checked against mBannerDatas before both copies
					// are updated.
					if ((index != -1) && (mBannerDatas != null)
							&& (mBannerAdapter != null)
							&& (index < mBannerDatas.size())) {
						mBannerDatas.get(index).setCollected(value);
						mBannerAdapter.getBannerList().get(index)
								.setCollected(value);
						mBannerAdapter.notifyDataSetChanged();
					}
				}
				if (!TextUtils.isEmpty(data.getStringExtra("like_value"))){
					String value = data.getStringExtra("like_value");
					if ((index != -1) && (mBannerDatas != null)
							&& (mBannerAdapter != null)
							&& (index < mBannerDatas.size())) {
						mBannerDatas.get(index).setGoodNews(value);
						mBannerAdapter.getBannerList().get(index)
								.setGoodNews(value);
						mBannerAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
					String value = data.getStringExtra("value");
					// List indices are bounds-checked against mHotNews, and the redraw goes
					// through updateView.
					if ((index != -1) && value != null
							&& (index < mHotNews.size())) {
						mHotNews.get(index).setCollected(value);
						getDataList().get(index)
								.setCollected(value);
						updateView();
					}
				}
				if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
					String value = data.getStringExtra("like_value");
					if ((index != -1) && value != null
							&& (index < mHotNews.size())) {
						mHotNews.get(index).setGoodNews(value);
						getDataList().get(index)
						.setGoodNews(value);
						updateView();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If a stored result with news exists, it fills the list and banner and no network request is
	 * made here. With no stored news it fetches from the network, and if the first stored item's
	 * tid is null it returns without showing anything.
	 */
	private void initHotNews() {
		HotNewsBannerResult result = mNewsModel.getLocalHotNews(
				mActivity, mChannelCode);
		if ((result == null) || (result.getResult() == null)
				|| (result.getResult().getNews().size() == 0)) {
			getNews(false);
			return;
		}
		if (result.getResult().getNews().get(0).getTid() == null) {
			return;
		}
		mHotNews.clear();
		mHotNews.addAll(result.getResult().getNews());
		if (mAdapter != null) {
			mAdapter.setDataList(mHotNews);
		}
		refreshBannerView(result.getResult().getBanner());
		updateView();
	}

	private void getNews(final boolean isLoadMore) {
		try{
			// Without a channel nothing is requested; only the dialog is dismissed.
			if ((mChannelCode == null)
					|| (mChannelCode.equals(""))) {
				DialogUtil.dismissDialog();
				return;
			}
			if ((mHotNews == null) || (mHotNews.size() == 0)) {
				if (mPbLoading != null) {
					mPbLoading.setVisibility(View.VISIBLE);
				}
				setEmptyLevel(1);
			}
			String op;
			// op "2" asks for older items (load-more) and "1" for newer ones (refresh).
			if (isLoadMore) {
				op = "2";
			} else {
				op = "1";
			}
			isLoadFinish = !isLoadMore;

			// Builds the paging cursor from numeric tids. For tids "105", "0", "98", "-1" and
			// "110" the sorted list is [98, 105, 110], so a refresh sends "110", a load-more sends
			// "98", and "0" is sent when no tid qualifies. A non-numeric tid throws, which the
			// outer catch logs, and no request is made.
			List<Long> list = new ArrayList<Long>();
			for (int i = 0; i < mHotNews.size(); i++) {
				if ((mHotNews.get(i).getTid() != null)
						&& !(mHotNews.get(i).getTid().equals("0"))
						&& !mHotNews.get(i).getTid().equals("-1")) {
					list.add(Long.parseLong(mHotNews.get(i).getTid()));
				}
			}
			String tid;
			if (list.size() == 0) {
				tid = "0";
			} else {
				Collections.sort(list);
				tid = "";
				if (isLoadMore) {
					tid = tid + String.valueOf(list.get(0));
				} else {
					tid = tid + String.valueOf(list.get(list.size() - 1));
				}
			}

			LoadControler controler = mNewsModel.getHotNews(mActivity, tid,mChannelCode, op,
					new INewsBiz.HotNewsCallback() {
				@Override
				public void onError(String msg, String status,
						int actionId) {
					// The error path re-enables load-more, redraws (which stops the refresh and
					// load UI) and drops the cached request.
					isLoadFinish = true;
					if ((mHotNews != null) && (mHotNews.size() == 0)) {
						setEmptyLevel(1);
					}
					updateView();
					if (mPbLoading != null) {
						mPbLoading.setVisibility(View.GONE);
					}
					DialogUtil.dismissDialog();
					if (mRequestCache != null) {
						mRequestCache.removeRequest("22");
					}
				}

				@Override
				public void onSuccess(HotNewsBannerResult result,
						String json, int actionId) {
					// Banners are refreshed only on a refresh, never on a load-more.
					updateListview(result, isLoadMore);
					if(!isLoadMore){
						refreshBannerView(result.getResult().getBanner());
					}
					if (mPbLoading != null) {
						mPbLoading.setVisibility(View.GONE);
					}
					DialogUtil.dismissDialog();
					if (mRequestCache != null) {
						mRequestCache.removeRequest("22");
					}
				}
			});
			if (controler != null) {
				// Stored under "22" so the callbacks and onDestroyView can remove it again.
				mRequestCache.pushRquest("22", controler);
			}
		}catch(Exception e){
			Log.e(TAG, "getNews--error---");
		}
	}

	private void refreshBannerView(
			final List<HotNewsBannerResult.ResultEntity.BannerEntity> bannerResult) {
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
					// No banners: clears the data, drops the banner and ad flags, reports a pause
					// for the current ad id, and posts VIEW_CHANGED to hide the header.
					if ((bannerResult == null) || (bannerResult.size() == 0)) {
						if (mBannerDatas != null) {
							mBannerDatas.clear();
						}
						isHaveBanner = false;
						isHaveAd = false;
						AdShowStatisticalAgent.getInstance().onPouse(id,TAG);
						mBannerSize = 0;
						if (mHandler != null) {
							// 更新ViewAdapter
							mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
							mHandler.removeMessages(HANDLEBANNER_SHOW_VIEW_CHANGED);
							mHandler.sendEmptyMessage(HANDLEBANNER_SHOW_VIEW_CHANGED);
						}
					} else {
						// The banners count as changed when any pair differs by id or image URL at
						// the same index. They also count as changed when the sizes differ or
						// nothing is held yet.
						boolean isChanged = false;
						if ((mBannerDatas != null)
								&& (bannerResult.size() == mBannerDatas.size())) {
							for (int i = 0; i < mBannerDatas.size(); i++) {
								if ((!mBannerDatas.get(i).getId()
										.equals(bannerResult.get(i).getId()))
										|| (!mBannerDatas.get(i).getImgUrl()
												.equals(bannerResult.get(i)
														.getImgUrl()))) {
									isChanged = true;
									break;
								}
							}
						} else {
							if ((mBannerDatas.size() == 0)
									|| (mBannerDatas.size() != bannerResult
									.size())) {
								isChanged = true;
							}
						}
						if (isChanged) {
							if (mViewPager.getAdapter() == null) {
								mViewPager.setAdapter(mBannerAdapter);
							}

							isHaveBanner = true;

							// Remembers whether an ad was showing before this update, for the
							// reporting below.
							boolean flag = false;
							if (isHaveAd) {
								flag = true;
							}
							isHaveAd = false;
							// Starts the counter at -1 so that the step posted by VIEW_CHANGED
							// lands on page 0.
							mBannerPosition = -1;
							mBannerSize = bannerResult.size();
							FAKE_BANNER_SIZE = mBannerSize * 9;
							if (mBannerDatas != null) {
								mBannerDatas.clear();
								mBannerDatas
										.addAll(bannerResult);
							}
							// Finds the first banner typed "ad". A new ad is reported as resumed,
							// and an ad whose id changed pauses the old id before resuming the new
							// one. With no ad, a pause is reported for the id last held.
							String oId = id;
							for (HotNewsBannerResult.ResultEntity.BannerEntity bannerEntity : mBannerDatas) {
								if (bannerEntity.getType().equals("ad")) {
									id = bannerEntity.getId();
									isHaveAd = true;
									break;
								}
							}

							if (isHaveAd) {
								if (!flag) {
									AdShowStatisticalAgent.getInstance().onResume(
											mChannelCode,TAG, id);
								} else {
									if (!oId.equals(id)) {
										AdShowStatisticalAgent.getInstance().onPouse(oId,TAG);
										AdShowStatisticalAgent.getInstance().onResume(
												mChannelCode,TAG, id);
									}
								}
							} else {
								AdShowStatisticalAgent.getInstance().onPouse(id,TAG);
							}
							if (mHandler != null) {
								// 更新ViewAdapter
								mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
								mHandler.removeMessages(HANDLEBANNER_SHOW_VIEW_CHANGED);
								mHandler.sendEmptyMessage(HANDLEBANNER_SHOW_VIEW_CHANGED);
							}
						} else {
							// Unchanged banners only restart the 3-second autoplay timer.
							mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
							mHandler.sendEmptyMessageDelayed(HANDLEBANNER_SHOW_CURRENT_VIEW,3000);
						}
					}

				}
			};
			// The banner's fields and pager change on the main thread, where this is called.
			mActivity.runOnUiThread(runnable);
		} catch (Exception e) {
			Log.e(TAG, "refreshBannerView-----error------");
		}
	}

	private void updateListview(final HotNewsBannerResult result,
			final boolean isLoadMore) {
		try {
			// Runs on the main thread, so the adapter's list is only changed there. View changes
			// are posted to mHandler instead of being made directly.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					isLoadFinish = true;
					// Holds the count before merging; it is later replaced by the number of items
					// gained, which feeds the top hint.
					int size = mHotNews.size();
					// An empty result shows "no more data" in the footer on load-more. On refresh
					// it shows the up-to-date hint and resets "top" items to "normal".
					if ((result.getResult() == null)
							|| (result.getResult().getNews().size() == 0)) {
						if (isLoadMore) {
							mHandler.removeMessages(HANDLER_SHOW_NO_MORE_DATA);
							mHandler.sendEmptyMessage(HANDLER_SHOW_NO_MORE_DATA);
						} else {
							mHandler.removeMessages(HANDLE_SHOW_TOP_HINT_VIEW);
							mHandler.sendEmptyMessage(HANDLE_SHOW_TOP_HINT_VIEW);
							for (HotNewsBannerResult.ResultEntity.NewsEntity newsEntity : mHotNews) {
								if (newsEntity.getType().equals("top")) {
									newsEntity.setType("normal");
								}
							}
							updateView();
						}
						return;
					}

					// 检索本地数据是否和网络获取数据有重复，有的话需要去除
					List<HotNewsBannerResult.ResultEntity.NewsEntity> list = result.getResult().getNews();

					if (!isLoadMore) {
						// localMax is the tid of the first item not typed "top", or 0 when every
						// item is typed "top".
						long localMax = 0;
						for (HotNewsBannerResult.ResultEntity.NewsEntity newsEntity : mHotNews) {
							if (!newsEntity.getType().equals("top")) {
								localMax = Long
										.parseLong(newsEntity.getTid());
								break;
							}
						}
						// The list is replaced when the oldest fetched tid is above localMax + 1,
						// or when nothing is held. For example, with localMax 100 a fetched oldest
						// tid of 150 replaces the list, while 101 is merged.
						if (((list.size() > 0)
								&& !(list.get(list.size() - 1).getTid().equals("0")) && (Long
								.parseLong(list.get(list.size() - 1)
										.getTid()) > localMax + 1))
								|| (mHotNews.size() == 0)) {
							size = list.size();
							mHotNews.clear();
							mHotNews.addAll(list);
						} else {
							// Drops fetched items whose id is already held, unless either tid is
							// "0"; --j compensates for the index shift after a removal.
							for (int i = 0; i < mHotNews.size(); i++) {
								for (int j = 0; j < list.size(); j++) {
									if ((!mHotNews.get(i).getTid()
											.equals("0"))
											&& (!list.get(j).getTid()
													.equals("0"))
											&& (mHotNews.get(i).getId()
													.equals(list.get(j)
															.getId()))) {
										list.remove(j);
										--j;
									}
								}
							}

							// Fetched items with tid "0" are the new pinned items.
							List<HotNewsBannerResult.ResultEntity.NewsEntity> topNews = new ArrayList<HotNewsBannerResult.ResultEntity.NewsEntity>();
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getTid().equals("0")) {
									topNews.add(list.get(i));
								}
							}

							// When new pinned items arrive, held "top" items become "normal", and
							// any held item with the same id as a pinned one is removed so that
							// the fetched copy replaces it.
							if (topNews.size() > 0) {
								for (int i = 0; i < mHotNews.size(); i++) {
									if (mHotNews.get(i).getType()
											.equals("top")) {
										mHotNews.get(i).setType("normal");
									}
									for (int j = 0; j < topNews
											.size(); j++) {
										if (topNews.get(j)
												.getId()
												.equals(mHotNews
														.get(i)
														.getId())) {
											mHotNews.remove(i);
											--i;
											break;
										}
									}
								}
							} else {
								for (HotNewsBannerResult.ResultEntity.NewsEntity newsEntity : mHotNews) {
									if (newsEntity.getType().equals("top")) {
										newsEntity.setType("normal");
									}
								}
							}

							// New items go to the front. With 20 held, 1 pinned duplicate removed
							// and 5 fetched, the list ends at 24 and size is 4.
							mHotNews.addAll(0, list);
							size = mHotNews.size() - size;
						}
						// arg1 carries the count gained, which decides the text of the top hint.
						Message message = mHandler.obtainMessage();
						message.what = HANDLE_UPDATE_HINT_VIEW;
						message.arg1 = size;
						message.arg2 = list.size();
						mHandler.sendMessage(message);
					} else {
						// Load-more drops fetched items whose id is already held, then appends the
						// rest.
						for (int i = 0; i < mHotNews.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if ((mHotNews.get(i).getId()
										.equals(list.get(j)
												.getId()))) {
									list.remove(j);
									--j;
								}
							}
						}
						mHotNews.addAll(list);
					}
					// Queued in order: the adapter first receives the list, then UPDATE_VIEW
					// notifies it and stops the refresh and load UI.
					mHandler.removeMessages(HANDLE_UPDATE_FAKE_LISTVIEW);
					mHandler.sendEmptyMessage(HANDLE_UPDATE_FAKE_LISTVIEW);
					updateView();
				}
			};

			mActivity.runOnUiThread(runnable);
		} catch (Exception e) {
			Log.e(TAG, "adapter_error-----------");
		}
	}

	/**
	 * A count of zero or less shows the up-to-date text. The hide is rescheduled 2 seconds out,
	 * replacing any pending hide.
	 */
	private void showTopHintview(int size, int dataSize) {
		if (notify_view == null
				|| notify_view_text == null) {
			return;
		}
		if (size < 0 || size == 0) {
			notify_view_text.setText("已是最新内容");
		} else {
			notify_view_text.setText("\"天机\"为您推荐了" + size
					+ "条内容");
		}
		notify_view.setVisibility(View.VISIBLE);
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_DIS_APPEAR_TOP_HINT_VIEW);
			mHandler.sendEmptyMessageDelayed(
					HANDLE_DIS_APPEAR_TOP_HINT_VIEW, 2000);
		}
	}

	/**
	 * Fades the text in over 0.5s while the bar grows horizontally from its centre over 0.5s.
	 * After a further 0.5s delay, the bar slides up 200px over 0.5s and is then hidden.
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
		AlphaAnimation aAnima = new AlphaAnimation(0.0f, 1.0f);
		aAnima.setDuration(500);
		mTvTipView.startAnimation(aAnima);

		tranAnim1 = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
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

				tranAnim2 = new TranslateAnimation(0f, 0f, 0f, -200f);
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
	 * The level selects the empty image's drawable level; level 0 clears the tip text, and any
	 * other level shows the empty-news tip.
	 */
	private void setEmptyLevel(int level) {
		mIvEmpty.setImageLevel(level);
		if (level == 0) {
			mTvEmpty.setText("");
		} else {
			mTvEmpty.setText(R.string.empty_news_tip);
		}
	}

	/**
	 * The argument is a list position, scrolled to smoothly; 0 is the top, header included.
	 */
	public void setSelection(int id) {
		if (mLvNews != null) {
			mLvNews.smoothScrollToPosition(id);
		}
	}

	/**
	 * Returns null before init has created the adapter.
	 */
	public List<HotNewsBannerResult.ResultEntity.NewsEntity> getDataList() {
		if (mAdapter != null) {
			return mAdapter.getDataList();
		}
		return null;
	}

	/**
	 * Redraws only while visible; a hidden page picks up the change on its next update.
	 */
	public void setNightMode(boolean isNightMode) {
		if (mAdapter != null) {
			mAdapter.setNightMode(isNightMode);
			if (isVisible()) {
				updateView();
			}
		}
	}

	/**
	 * Clears tip animations left running and redraws when the list already has data.
	 */
	@Override
	public void onResume() {
		if (mLlTipView != null) {
			mLlTipView.clearAnimation();
			mLlTipView.setVisibility(View.GONE);
		}
		if (mTvTipView != null) {
			mTvTipView.clearAnimation();
			mTvTipView.setVisibility(View.GONE);
		}
		if ((mHotNews != null) && (mHotNews.size() != 0)) {
			updateView();

		}
		super.onResume();
	}

	/**
	 * Also delivered as the "circle_item_fragment_visible_hint" event. Becoming visible restarts
	 * autoplay after 3 seconds (unless there is one banner) and resumes ad reporting; becoming
	 * hidden stops both.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "circle_item_fragment_visible_hint")
	@Override
	public void onVisibilityChangedToUser(boolean isVisibleToUser,
			boolean isHappenedInSetUserVisibleHintMethod) {
		super.onVisibilityChangedToUser(isVisibleToUser,
				isHappenedInSetUserVisibleHintMethod);
		if (isVisibleToUser) {
			if (isHaveBanner) {
				if ((mHandler != null) && (mBannerSize != 1)) {
					mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
					mHandler.sendEmptyMessageDelayed(
							HANDLEBANNER_SHOW_CURRENT_VIEW,3000);
				}
				if (isHaveAd) {
						AdShowStatisticalAgent.getInstance().onResume(mChannelCode,
								TAG,id);
				}
			}

		} else {
			if (isHaveBanner) {
				if (mHandler != null) {
					mHandler.removeMessages(HANDLEBANNER_SHOW_CURRENT_VIEW);
				}
				if (isHaveAd) {
					AdShowStatisticalAgent.getInstance().onPouse(id,TAG);
				}
			}
		}
	}

	// 事件总线分发到该Fragment
		@Subscriber(mode = ThreadMode.MAIN, tag = "setUserVisibleHint")
		public void setUserVisibleHint(VisibleHintEvent visibleHintEvent) {
			
			// Only events whose code equals "hotNews" plus this channel apply; for channel "12"
			// that is "hotNews12", the same value as mPageCode.
			if (visibleHintEvent != null
					&& !TextUtils.isEmpty(
							visibleHintEvent.getmChannelCode())
					&& !TextUtils.isEmpty(mChannelCode)
					&& visibleHintEvent
							.getmChannelCode().equals(
									"hotNews"+mChannelCode)) {
				if(visibleHintEvent.getmIsVisibleToUser()){
					setUserVisibleHint(true);
				}else{
					setUserVisibleHint(false);
				}
			}
		}

	@Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
	public void onEvent(String detailSetting) {
		// Reloads the detail setting so that new clicks choose the matching activity, then has
		// both adapters re-read it.
		if (detailSetting.equals("detail_setting_change")) {
			mDetailSetting = mPushSettingModel.getDetailInitialSetting(
					mActivity);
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
	private void onEventFontSize(String detailSetting) {
		// Only the "change_fontsize" payload triggers a font update.
		if (detailSetting.equals("change_fontsize")) {
			dispatchFontSizeChange();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pending messages are removed first, so no handler case runs against lists and adapters
		// cleared below.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mLlTipView != null) {
			mLlTipView.clearAnimation();
			mLlTipView.setVisibility(View.GONE);
		}
		if (mRequestCache != null) {
			mRequestCache.clear();
		}
		// Saves the list for the next initHotNews. More than 11 items saves the first 10 (subList
		// 0 to 10); 11 or fewer saves all of them. Banners are included when present.
		if ((mHotNews != null) && (mHotNews.size() != 0)) {
			HotNewsBannerResult hotNewsResult = new HotNewsBannerResult();
			HotNewsBannerResult.ResultEntity entity = new HotNewsBannerResult.ResultEntity();
			List<HotNewsBannerResult.ResultEntity.NewsEntity> hotNews;
			if(mHotNews.size()>11){
				hotNews = mHotNews.subList(0, 10);
				entity.setNews(hotNews);
				entity.setNewsRefreshed("false");
			}else{
				entity.setNewsRefreshed("false");
				entity.setNews(mHotNews);
			}
			if ((mBannerDatas != null) && (mBannerDatas.size() != 0)) {
				entity.setBanner(mBannerDatas);
			}
			hotNewsResult.setResult(entity);
			// Serialization has to happen before mHotNews is cleared below, because the subList
			// reads from that same list.
			String resultStr = JsonManager.getInstance().serialize(
					hotNewsResult);
			NewsCircleKeeper
					.writeHotNews(mActivity, resultStr, mChannelCode);
		}

		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
		if (mBannerDatas != null) {
			mBannerDatas.clear();
			mBannerDatas = null;
		}
		if (mBannerAdapter != null) {
			mBannerAdapter.clear();
			mBannerAdapter = null;
		}
		// mHotNews is nulled here and rebuilt by init() on the next onCreateView.
		if (mHotNews != null) {
			mHotNews.clear();
			mHotNews = null;
		}
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mNewsModel = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// A destroyed screen's pages are not pooled: the pool would keep that activity alive.
		if (!mActivity.isDestroyed()) {
			recycle();
		}
		super.onDetach();
	}

	// 点击每条item项跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Converts the list position to a data index; taps on header rows give a negative value
		// and are ignored.
		position = position - mLvNews.getHeaderViewsCount();
		if (position < 0) {
			return;
		}
		// Offline taps and taps without an access token only show a message; otherwise the index
		// is handed to HANDLE_START_NEWS_DETAIL.
		if (!BaseModel.getInstance().isConnected(mActivity)) {
			showMessage(mActivity.getString(
					R.string.network_disconnect));
		} else {

			// 没有登录凭证时给出提示
			if (AccessTokenKeeper.getAccessToken(mActivity) == null) {
				MessageUtils.showSimpleMessage(mActivity,
						R.string.no_token);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = position;
				msg.what = HANDLE_START_NEWS_DETAIL;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Refreshes silently: when offline it does nothing and shows no message.
	 */
	public void refresh() {
		if (BaseModel.getInstance().isConnected(mActivity)) {
			getNews(false);
		}
	}

	@Override
	public void onRefresh() {
		if (notify_view != null) {
			notify_view.setVisibility(View.GONE);
		}
		// When offline, updateView still runs so that the pull-to-refresh header is stopped.
		if (BaseModel.getInstance().isConnected(mActivity)) {
			getNews(false);
		} else {
			MessageUtils.showSimpleMessage(mActivity,
					R.string.network_disconnect);
			updateView();
		}
	}

	@Override
	public void onLoadMore() {
		if (notify_view != null) {
			notify_view.setVisibility(View.GONE);
		}
		if (BaseModel.getInstance().isConnected(mActivity)) {
			// Skipped while an earlier load-more is still running.
			if (isLoadFinish) {
				getNews(true);
			}
		} else {
			MessageUtils.showSimpleMessage(mActivity,
					R.string.network_disconnect);
			updateView();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_float_control) {// 返回顶部
			setSelection(0);
			mIvToTop.setVisibility(View.GONE);
		} else if (v.getId() == R.id.iv_empty) {// 空白用户点击刷新
			// Tapping the empty image retries the refresh when the network is available.
			if (BaseModel.getInstance().isConnected(mActivity)) {
				getNews(false);
			}

		}
	}

	@Override
	public void showFloatButton() {
		mIvToTop.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFloatButton() {
		mIvToTop.setVisibility(View.GONE);
	}

	/**
	 * Called by the adapter when an item is deleted; the removal itself happens in the handler.
	 */
	@Override
	public void onLoadMoreNews(int position) {
		this.position = position;
		mHandler.sendEmptyMessage(HANDLE_REMOVE_ITEM);
	}


	@Override
	public void setViewPagerCurrentItem(int position, boolean isSmoothScroll) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position, isSmoothScroll);
		}
	}

	/**
	 * Returns 0 before the pager exists.
	 */
	@Override
	public int getViewPagerCurrentItem() {
		if (mViewPager != null) {
			return mViewPager.getCurrentItem();
		}
		return 0;
	}
	
	@Override
	@Subscriber(mode = ThreadMode.MAIN, tag ="refresh_circle_news")
	protected void refreshDataList(Object object) {
		// Triggers the list's refresh animation when the event is "all" or this channel's code.
		if(!StringUtils.emptyCheck(mChannelCode)){
			if(("all").equals(object.toString()) || mChannelCode.equals(object.toString())){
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
		if(mAdapter != null) {
			mAdapter.initFontSize();
			if(isVisible()) {
				updateView();
			}
		}
	}
}
