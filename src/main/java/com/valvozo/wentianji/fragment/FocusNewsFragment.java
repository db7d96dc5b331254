/*
 * Shows one hot-news channel as a pull-to-refresh list with an auto-advancing banner header,
 * loading pages through the news model and saving the first items per channel when the view is
 * torn down. onCreateView inflates the list and banner, then init fills the list from the local
 * copy and requests page one. The network callbacks pass results to updateListview and
 * refreshBannerView, which run on the main thread and then signal one Handler. That Handler does
 * all the view work: list redraws, opening a detail screen, removing a swiped item, the timed top
 * notice and the banner's three-second advance loop. Instances live in a small static pool: obtain
 * reuses a pooled one with a new channel, and onDetach gives it back.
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
import com.valvozo.wentianji.adapter.FocusNewsAdapter;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.VisibleHintEvent;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.view.BannerViewPager;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 新闻热点Fragment
 *
 */
public class FocusNewsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeMenuListView.IXListViewListener, SwipeMenuListView.ShowtoTopFloatButtonListener,
		View.OnClickListener, FocusNewsAdapter.OnDeleteNewsListener, BannerAdapter.OnFinishUpdateListener {

	public static final String TAG = FocusNewsFragment.class.getSimpleName();
	/**
	 * Message codes for the Handler. Its remaining cases use literal codes 3 to 9, and those
	 * literals must match the senders in this class.
	 */
	private static final int HANDLE_UPDATE_VIEW = 0;
	private static final int HANDLE_START_NEWS_DETAIL = 1;
	private static final int HANDLE_REMOVE_ITEM = 2;

	private SwipeMenuListView mLvNews;
	private ViewGroup mLlNoNews;
	private ProgressBar mPbLoading;
	private FocusNewsAdapter mAdapter;
	private LoadControlerCache mRequestCache;
	private ImageView mIvEmpty;
	private LinearLayout mIvToTop;
	private TextView mTvTipView;
	private LinearLayout mLlTipView;

	private RelativeLayout notify_view;
	private TextView notify_view_text;

	private ScaleAnimation tranAnim1;
	private TranslateAnimation tranAnim2;

	private View mBannerView;
	private FrameLayout mBannerContentView;
	private BannerViewPager mViewPager;
	private TextView mBannerTitle;
	private LinearLayout mLlBannerPoints;

	private BannerAdapter mBannerAdapter;

	private TextView mTvEmpty;

	/**
	 * Index of the list item to remove. onLoadMoreNews sets it just before posting
	 * HANDLE_REMOVE_ITEM, and the Handler reads it when that message runs.
	 */
	private int position = 0;


	private IPushSettingBiz mPushSettingModel;
	private INewsBiz mNewsModel;

	/**
	 * Compared with "true" and "false" when an item is opened to choose the target screen. It is
	 * read in onCreateView and read again on the changeDetailSetting event.
	 */
	private String mDetailSetting;

	private TianJiThemeResult.ThemeResult.Theme.HotNewsChannel mHotNewsChannel;
	private List<HotNewsBannerResult.ResultEntity.NewsEntity> mHotNews;
	private List<HotNewsBannerResult.ResultEntity.BannerEntity> mBannerDatas;
	private String refresh = "false";
	/**
	 * Becomes false after the first refresh that returns news, and is read by showTopHintview to
	 * choose its text.
	 */
	private boolean isFirst = true;
	/**
	 * init sets this to false. When a pooled instance builds its view again, it requests the
	 * network only if the local copy left the list empty.
	 */
	private boolean mIsOpen = true;
	/**
	 * While true, the advance message neither moves the pager nor reschedules itself. A touch-up
	 * clears it and schedules the next advance.
	 */
	private boolean mIsUserTouched = false;
	/**
	 * Current page in the pager's virtual range 0 to FAKE_BANNER_SIZE - 1. New data sets it to -1
	 * so that the first advance lands on page 0.
	 */
	private int mBannerPosition = 0;
	/**
	 * Virtual page count the advance cycles over, set to nine times the banner count. With 3
	 * banners it is 27: the step from page 25 gives 26, which equals 27 - 1, so the pager jumps
	 * without animation to page 2, the same banner because 26 % 3 == 2.
	 */
	private int FAKE_BANNER_SIZE = 100;
	/**
	 * Real banner count and the modulus in setIndicator. A value of 1 disables swiping and
	 * auto-advance, and 0 means no banners.
	 */
	private int mBannerSize = 1;
	/**
	 * Decides whether message 7 shows and fills the banner or clears and hides it.
	 */
	private boolean isHaveBanner = false;
	/**
	 * Whether the current banner list holds an ad entry, whose id is then in id. It drives the
	 * onResume and onPouse calls to AdShowStatisticalAgent.
	 */
	private boolean isHaveAd = false;
	/**
	 * Set by an advance posted from message 7 with arg1 2, so the advance after it moves the pager
	 * without animation once, then resets.
	 */
	private boolean isUpdate = false;
	/**
	 * Id of the ad banner last found, reported to the statistics agent on pause and resume.
	 */
	private String id = "0";
	/**
	 * Page requested next. Refresh resets it to 1, load-more raises it, and a failed load-more
	 * lowers it again.
	 */
	private int pageNum = 1;
	private String mChannelCode;

	/**
	 * lock guards the static pool: a singly linked stack through mNext, headed by sPool, holding
	 * at most MAX_POOL_SIZE instances shared by all channels.
	 */
	protected static final Object lock = new Object();
	protected static int sPoolSize = 0;
	protected static final int MAX_POOL_SIZE = 2;
	protected static FocusNewsFragment sPool = null;
	protected FocusNewsFragment mNext = null;

	/**
	 * Pops the pool head under the lock, unlinks it and gives it the new channel. When the pool is
	 * empty, it constructs a fresh instance outside the lock.
	 */
	public static FocusNewsFragment obtain(TianJiThemeResult.ThemeResult.Theme.HotNewsChannel channel) {
		FocusNewsFragment newsFocusFragment;
		synchronized (lock) {
			if (sPool != null) {

				newsFocusFragment = sPool;
				sPool = sPool.mNext;
				newsFocusFragment.mNext = null;
				sPoolSize--;
				newsFocusFragment.setChannel(channel);
				return newsFocusFragment;
			}
		}
		newsFocusFragment = new FocusNewsFragment(channel);
		return newsFocusFragment;
	}

	/**
	 * Pushes this instance on the pool head only while fewer than two are pooled. Otherwise
	 * nothing happens. Fields are not reset, so a reused instance keeps flags such as mIsOpen.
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

	/**
	 * Leaves the channel null. getNews then sends no request, because it skips an empty channel
	 * code.
	 */
	public FocusNewsFragment() {
		super();
	}

	/**
	 * Reads the code from the channel at once, so the channel must not be null.
	 */
	@SuppressLint("ValidFragment")
	public FocusNewsFragment(TianJiThemeResult.ThemeResult.Theme.HotNewsChannel hotNewsChannel) {
		super();
		this.mHotNewsChannel = hotNewsChannel;
		this.mChannelCode = hotNewsChannel.getCode();
	}

	public void setChannel(TianJiThemeResult.ThemeResult.Theme.HotNewsChannel hotNewsChannel) {
		this.mHotNewsChannel = hotNewsChannel;
		this.mChannelCode = hotNewsChannel.getCode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = getClass().getSimpleName();
		// Page code built from the channel, e.g. code "12" gives "hotNews12".
		mPageCode = "hotNews" + mChannelCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.fragment_news_circle_item, container, false);
		// The models are fetched first because init reads the local copy and starts the request
		// through mNewsModel.
		mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(mActivity);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(mActivity);
		mDetailSetting = mPushSettingModel.getDetailInitialSetting(mActivity);
		// Subscribes the @Subscriber methods below for channel visibility, settings and refresh
		// events.
		EventBus.getDefault().register(this);
		// Resets the banner flags so that a reused instance starts with no banner shown.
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
		mBannerDatas = new ArrayList<>();
		mBannerView = inflater.inflate(R.layout.banner_hotnews, null);
		mBannerContentView = (FrameLayout) mBannerView.findViewById(R.id.fl_banner_content);
		mBannerContentView.setVisibility(View.GONE);
		// The banner is half as tall as the screen is wide, e.g. 540 px on a 1080 px wide screen.
		mBannerContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenWidth(mActivity) / 2));
		mViewPager = (BannerViewPager) mBannerView.findViewById(R.id.vp_banner_view);
		mBannerTitle = (TextView) mBannerView.findViewById(R.id.tv_banner_title);
		mLlBannerPoints = (LinearLayout) mBannerView.findViewById(R.id.ll_banner_points);
		mBannerAdapter = new BannerAdapter(mActivity, this, mChannelCode);
		initViewPager();
		// The banner goes in as a header before init sets the list adapter, which older platform
		// versions require. It also shifts item positions by one in onItemClick.
		mLvNews.addHeaderView(mBannerView);
		init();
		return mRoot;
	}

	/**
	 * Wires the pager so that swiping and the timed advance share mBannerPosition, and so that
	 * touching pauses the advance.
	 */
	private void initViewPager() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Storing the swiped page lets the next timed advance continue from where the user
				// left the pager.
				mBannerPosition = position;
				setIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move cancel the pending advance. Up schedules one after 3 s unless
				// there is a single banner. Returning false lets the pager still handle the touch.
				int action = event.getAction();
				switch (action) {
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
				}
				return false;
			}
		});

	}

	/**
	 * Builds the request cache, the list and its adapter, then fills the list from the local copy
	 * before any network request, so the list shows at once.
	 */
	private void init() {
		mRequestCache = new LoadControlerCache();
		mHotNews = new ArrayList<>();
		mAdapter = new FocusNewsAdapter(mActivity, mHotNews, false, mChannelCode, this);
		mLvNews.setAdapter(mAdapter);
		mLvNews.setXListViewListener(this);
		mLvNews.setOnItemClickListener(this);
		mLvNews.setShowtoTopFloatButtonListener(this);
		// With no rows, the list shows mLlNoNews. setEmptyLevel switches it between the loading
		// look and the empty tip.
		mLvNews.setEmptyView(mLlNoNews);
		mLvNews.setPullRefreshEnable(true);
		mLvNews.setPullLoadEnable(true);
		mPbLoading.setVisibility(View.VISIBLE);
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
	 * Rebuilds the indicator dots, one per banner, each 4 dp square with a 15 px right margin. It
	 * selects the first dot and shows the first banner's title. Any exception, such as from an
	 * empty banner list, is logged and ignored.
	 */
	private void refreshIndicator(int bannerSize) {
		try {
			if (mLlBannerPoints != null && mBannerTitle != null && mBannerAdapter != null) {
				if (bannerSize == 1) {
					mLlBannerPoints.setVisibility(View.GONE);
				} else {
					mLlBannerPoints.setVisibility(View.VISIBLE);
					mLlBannerPoints.removeAllViews();
					int width = ScreenUtils.dp2px(mActivity, 4);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
					layoutParams.rightMargin = 15;
					ImageView imageView;
					for (int i = 0; i < bannerSize; i++) {
						imageView = new ImageView(getActivity());
						imageView.setLayoutParams(layoutParams);
						imageView.setSelected(false);
						imageView.setImageResource(R.drawable.selector_banner_points);
						mLlBannerPoints.addView(imageView, i);
					}
					mLlBannerPoints.getChildAt(0).setSelected(true);
				}
				mBannerTitle.setText(mBannerAdapter.getBannerList().get(0).getTitle());
			}
		} catch (Exception e) {
			Log.e(TAG, "refreshIndicator---error---");
		}
	}

	/**
	 * Maps the virtual page to a real banner by modulus, e.g. page 7 with 3 banners selects dot 1
	 * and its title. The mBannerSize != 0 test keeps the modulus from dividing by zero.
	 */
	private void setIndicator(int position) {
		try {
			if (mBannerSize != 0 && mLlBannerPoints != null && mBannerAdapter != null && mBannerTitle != null) {
				position = position % mBannerSize;
				if (mLlBannerPoints.getChildCount() != 0) {
					for (int i = 0; i < mLlBannerPoints.getChildCount(); i++) {
						mLlBannerPoints.getChildAt(i).setSelected(false);
					}
					mLlBannerPoints.getChildAt(position).setSelected(true);
					mBannerTitle.setText(mBannerAdapter.getBannerList().get(position).getTitle());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "setIndicator----error----");
		}
	}

	/**
	 * Removing the pending message first folds a burst of calls into one redraw.
	 */
	private void updateView() {
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_UPDATE_VIEW);
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}

	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment,
	 * and every case changes views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_UPDATE_VIEW:
					// An empty list switches the empty view to its tip, then the spinner, adapter
					// and pull-to-refresh or load-more animations are all brought to rest.
					if (mHotNews != null && mHotNews.size() == 0) {
						setEmptyLevel(1);
					}
					if (mPbLoading != null) {
						mPbLoading.setVisibility(View.GONE);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (mLvNews != null && mLvNews.isPullRefreshEnable() && mLvNews.isPullRefreshing()) {
						mLvNews.stopRefresh();
						mLvNews.setRefreshTime(new Date());
					}
					if (mLvNews != null && mLvNews.isPullLoadEnable() && mLvNews.isPullLoading()) {
						mLvNews.stopLoadMore();
					}
					break;
				case HANDLE_START_NEWS_DETAIL: {
					// msg.arg1 holds the item index with the list header already subtracted. The
					// item is marked as skimmed before it opens, and request code 5 ties the
					// result to onActivityResult.
					int position = msg.arg1;
					Intent intent = new Intent();
					HotNewsBannerResult.ResultEntity.NewsEntity hotNews = mHotNews.get(position);
					hotNews.setSkim(true);
					intent.putExtra("from", 5);
					intent.putExtra("index", position);
					intent.putExtra("channel", mChannelCode);
					// Media type "7" is converted to a video item and opened by intent action.
					// Every other item is converted to News and routed by mDetailSetting: "true"
					// opens the picture screen for type "6" with images and the detail screen for
					// everything else, while "false" opens the source screen.
					if (hotNews.getMediaType() != null && hotNews.getMediaType().equals("7")) {
						MediaNewsResult.MediaNews news = News.hotNewsToVideoNews(hotNews);
						intent.putExtra("news", news);
						intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
						mNewsModel.addNewsToHistroy(news.getId());
					} else {
						News news = News.hotNewsToNews(hotNews);
						intent.putExtra("news", news);
						if (mDetailSetting.equals("true")) {
							if (news.getMediaType() != null && news.getMediaType().equals("6")) {
								if (news.getImgs().size() > 0) {
									intent.setClass(mActivity, PictureNewsActivity.class);
								} else {
									intent.setClass(mActivity, NewsDetailActivity.class);
								}
							} else {
								intent.setClass(mActivity, NewsDetailActivity.class);
							}
						} else if (mDetailSetting.equals("false")) {
							intent.setClass(mActivity, NewsSourceActivity.class);
						}
						mNewsModel.addNewsToHistroy(news.getId());
					}
					startActivityForResult(intent, 5);
					break;
				}
				case HANDLE_REMOVE_ITEM:
					/*
					 * when SwipeX MenuListView disappear, set list data and notifyDatasetChanged
					 */
					if (mHotNews == null || mHotNews.size() == 0) {
						// With an empty list the remove is skipped. After a removal, fewer than 8
						// items left starts a load-more, e.g. 8 items minus one leaves 7.
						return;
					} else {
						mHotNews.remove(position);
					}
					if (mAdapter != null) {
						mAdapter.setDataList(mHotNews);
					}
					if (mHotNews.size() < 8) {
						onLoadMore();
					}
					break;
				// Shows the fixed notice and hides it through message 9 after 2 s.
				case 3:
					if (notify_view != null && notify_view_text != null) {
						notify_view_text.setText("已是最新内容");
						notify_view.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(9, 2000);
					}
					break;
				case 4:
					// Hands the current list to the adapter.
					if (mAdapter != null) {
						mAdapter.setDataList(mHotNews);
					}
					break;
				case 5:
					// arg1 is the count of new items from updateListview. Zero or less shows the
					// fixed notice, and any other count is shown in the text. Pending hides are
					// removed so that the latest notice stays up for the full 2 s.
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
				case 6:
					// Advances one virtual page and schedules itself again in 3 s. Trace after a
					// rebuild with 3 banners: message 7 sends arg1 2 while mBannerPosition is -1,
					// so this case moves to page 0 with animation and sets isUpdate. The next run
					// moves to page 1 without animation and clears it.
					try {
						String s = mChannelCode;
						int index = msg.arg1;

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
								if (index == 2) {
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
				case 7:
					// Applies the banner state prepared by refreshBannerView. A single banner is
					// shown fixed with swiping off. Several banners enable swiping and start the
					// advance at once through message 6 with arg1 2.
					try {
						if (isHaveBanner) {
							mBannerContentView.setVisibility(View.VISIBLE);
							if (mBannerAdapter != null) {
								mBannerAdapter.setBannerList(mBannerDatas);
								mViewPager.setAdapter(mBannerAdapter);
							}
							refreshIndicator(mBannerSize);
							if (mBannerSize == 1) {
								mViewPager.setScanScroll(false);
							} else {
								mViewPager.setScanScroll(true);
								Message mssage = mHandler.obtainMessage();
								mssage.arg1 = 2;
								mssage.what = 6;
								mHandler.removeMessages(6);
								mHandler.sendMessage(mssage);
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
				case 9:
					// Hides the top notice when its delay runs out.
					if (notify_view != null) {
						notify_view.setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	/**
	 * Load-more gate: onLoadMore clears it before it sends a request, and any answer, a failure or
	 * torn-down view sets it again, so only one page request is in flight.
	 */
	private boolean isLoadFinish = true;

	/**
	 * Applies results from a detail screen opened with request code 5. "index" picks the item,
	 * "isBanner" picks the banner list or the news list, "value" sets the collected state and
	 * "like_value" sets the liked state. An index out of range is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				String value;
				int index = data.getIntExtra("index", -1);
				boolean isBanner = data.getBooleanExtra("isBanner", false);
				if (isBanner) {
					if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
						value = data.getStringExtra("value");
						if (index != -1 && mBannerDatas != null && mBannerAdapter != null
								&& index < mBannerDatas.size()) {
							mBannerDatas.get(index).setCollected(value);
							mBannerAdapter.getBannerList().get(index).setCollected(value);
							mBannerAdapter.notifyDataSetChanged();
						}
					}

					if (!TextUtils.isEmpty(data.getStringExtra("like_value"))) {
						String like_value = data.getStringExtra("like_value");
						if (index != -1 && mBannerDatas != null && mBannerAdapter != null
								&& index < mBannerDatas.size()) {
							mBannerDatas.get(index).setGoodNews(like_value);
							mBannerAdapter.getBannerList().get(index).setGoodNews(like_value);
							mBannerAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
						value = data.getStringExtra("value");
						// Both the fragment's list and the adapter's list are updated, and then
						// the list is redrawn.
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
	 * Starts a page request for this channel. The spinner and the loading look of the empty view
	 * are shown only while the list is empty.
	 */
	private void getNews(final boolean isLoadMore) {
		try {
			if (!TextUtils.isEmpty(mChannelCode)) {
				if (mHotNews == null || mHotNews.size() == 0) {
					if (mPbLoading != null) {
						mPbLoading.setVisibility(View.VISIBLE);
					}
					setEmptyLevel(0);
				}

				// The request is kept under key "22" so that view teardown can cancel it through
				// mRequestCache.clear. Both callbacks remove it when they answer.
				LoadControler controler = mNewsModel.getFocusNews(mActivity, mHotNewsChannel, pageNum + "",
						new INewsBiz.HotNewsCallback() {

							@Override
							public void onError(String msg, String status, int actionId) {
								// A failed load-more gives back its page, e.g. a failed page 3
								// leaves pageNum 2, so the next load-more asks for page 3 again.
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
									mRequestCache.removeRequest("22");
								}
							}

							@Override
							public void onSuccess(HotNewsBannerResult result, String data, int actionId) {
								updateListview(result, isLoadMore);
								// Banners are refreshed only from page-one loads, so a load-more
								// never replaces the header.
								if (!isLoadMore && result.getResult() != null) {
									refreshBannerView(result.getResult().getBanner());
								}
								if (mPbLoading != null) {
									mPbLoading.setVisibility(View.GONE);
								}
								if (mRequestCache != null) {
									mRequestCache.removeRequest("22");
								}
							}
						});
				if (controler == null) {
					return;
				}
				mRequestCache.pushRquest("22", controler);
			}
		} catch (Exception e) {
			Log.e(TAG, "getNews--error---");
		}
	}

	/**
	 * Runs on the main thread. When the banner list is empty, banners and the ad report are
	 * turned off. Otherwise the pager is rebuilt only if the ids or image URLs differ item by
	 * item, or the count changed. An identical list leaves the running auto-advance alone.
	 */
	private void refreshBannerView(final List<HotNewsBannerResult.ResultEntity.BannerEntity> bannerResult) {
		// Decides on the main thread whether the banner changed. The Handler then applies the
		// result through message 7, which cancels the pending advance first.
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
						AdShowStatisticalAgent.getInstance().onPouse(id, TAG);
						mBannerSize = 0;
						if (mHandler != null) {
							mHandler.removeMessages(6);
							mHandler.removeMessages(7);
							mHandler.sendEmptyMessage(7);
						}
					} else {
						boolean isChanged = false;
						// With equal sizes, the lists are compared position by position on id and
						// image URL. The first difference marks a change.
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
							// oId and flag record the ad tracked before this update, so that
							// tracking can move from the old ad id to the new one.
							String oId = id;
							boolean flag = false;
							if (isHaveAd) {
								flag = true;
							}
							isHaveAd = false;
							mBannerPosition = -1;
							mBannerSize = bannerResult.size();
							FAKE_BANNER_SIZE = mBannerSize * 9;
							if (mBannerDatas != null) {
								mBannerDatas.clear();
								mBannerDatas.addAll(bannerResult);
							}
							// Only the first entry of type "ad" is tracked.
							for (HotNewsBannerResult.ResultEntity.BannerEntity banner : mBannerDatas) {
								if (banner.getType().equals("ad")) {
									id = banner.getId();
									isHaveAd = true;
									break;
								}
							}
							// Tracking changes as follows: a new ad starts tracking, the same ad
							// id leaves tracking running, a different ad id pauses the old one and
							// starts the new one, and no ad pauses the old id.
							if (isHaveAd) {
								if (!flag) {
									AdShowStatisticalAgent.getInstance().onResume(mChannelCode, TAG, id);
								} else {
									if (!oId.equals(id)) {
										AdShowStatisticalAgent.getInstance().onPouse(oId, TAG);
										AdShowStatisticalAgent.getInstance().onResume(mChannelCode, TAG, id);
									}
								}
							} else {
								AdShowStatisticalAgent.getInstance().onPouse(id, TAG);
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
			mActivity.runOnUiThread(runnable);
		} catch (Exception e) {
			Log.e(TAG, "refreshBannerView-----error------");
		}

	}

	/**
	 * Runs on the main thread and merges a loaded page into mHotNews. A refresh counts how
	 * many incoming items are already present and, if the result is not empty, replaces the whole
	 * list. Load-more drops incoming duplicates and appends the rest.
	 */
	private void updateListview(final HotNewsBannerResult result, final boolean isLoadMore) {
		// Called from the request callback. It sends message 4 and updateView so that the adapter
		// and pull animations settle after any merge.
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					isLoadFinish = true;
					List<HotNewsBannerResult.ResultEntity.NewsEntity> list;
					int size = mHotNews.size();
					// An empty load-more answer stops the footer, shows its no-data hint and
					// returns early. An empty refresh answer keeps the old items and still
					// redraws.
					if (result.getResult() == null || result.getResult().getNews().size() == 0) {
						if (isLoadMore) {
							if (mHandler != null) {
								mHandler.removeMessages(4);
								mHandler.sendEmptyMessage(4);
							}
							mLvNews.stopLoadMore();
							mLvNews.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
							return;
						}
					} else {
						list = result.getResult().getNews();
						int count = 0;
						// On refresh, count is the number of existing items that are also in the
						// new page, e.g. 10 incoming with 4 already shown gives a notice count of
						// 6. On load-more, the matching incoming item is removed instead.
						for (int i = 0; i < mHotNews.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (mHotNews.get(i).getId().equals(list.get(j).getId())) {
									if (!isLoadMore) {
										count++;
									} else {
										list.remove(j);
									}
									break;
								}
							}

						}
						if (!isLoadMore) {
							// A non-empty page-one answer replaces the list, and the notice count
							// is the number of items that were not present before.
							if (list.size() > 0) {
								mHotNews.clear();
								mHotNews.addAll(list);
							}
							int i = mHotNews.size() - size;

							Message message = mHandler.obtainMessage();
							message.what = 5;
							message.arg1 = list.size() - count;
							if (mHandler != null) {
								mHandler.sendMessage(message);
							}
							isFirst = false;
						} else {
							mHotNews.addAll(list);
						}
					}
					if (mHandler != null) {
						mHandler.removeMessages(4);
						mHandler.sendEmptyMessage(4);
					}

					updateView();
				}
			};
			mActivity.runOnUiThread(runnable);
		} catch (Exception e) {
			Log.e(TAG, "adapter_error-----------");
		}

	}

	/**
	 * Chooses the notice text. A size of zero or less gives the no-more text once the first
	 * refresh is done. Otherwise dataSize is shown when refresh is "true" or on the first load,
	 * and size in the remaining cases.
	 */
	private void showTopHintview(int size, int dataSize, String refresh) {
		if (notify_view != null && notify_view_text != null) {

			if (size < 0 || size == 0) {
				if (!isFirst) {
					notify_view_text.setText("没有更多资讯");
				} else if (refresh.equals("true") || isFirst) {
					notify_view_text.setText("最新获取到" + dataSize + "条新资讯");
				}
			} else {
				if (refresh.equals("true") || isFirst) {
					notify_view_text.setText("最新获取到" + dataSize + "条新资讯");
				} else {
					notify_view_text.setText("最新获取到" + size + "条新资讯");
				}
			}
			notify_view.setVisibility(View.VISIBLE);
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(9, 2000);
			}

		}
	}

	/**
	 * Fades in the tip text and grows the tip horizontally from its centre over 500 ms. It then
	 * waits 500 ms, slides the tip 200 px up over 500 ms and hides it. Earlier animations are
	 * cancelled so that they don't overlap.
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
		tranAnim1 = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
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
				tranAnim2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f);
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
	 * Fills the list and banner from the locally stored copy for this channel. The copy is used
	 * only when it has news and its first item has a tid.
	 */
	private void initHotNews() {

		HotNewsBannerResult result = mNewsModel.getLocalHotNews(mActivity, mChannelCode);
		if (result != null && result.getResult() != null && result.getResult().getNews().size() != 0&&result.getResult().getNews().get(0).getTid() !=null) {
			mHotNews.clear();
			mHotNews.addAll(result.getResult().getNews());
			if(mAdapter != null){
				mAdapter.setDataList(mHotNews);
			}
			refreshBannerView(result.getResult().getBanner());
			updateView();
		}

	}

	/**
	 * Level 0 shows the loading image with no text. Any other level shows the empty-news tip.
	 */
	private void setEmptyLevel(int level) {
		mIvEmpty.setImageLevel(level);
		if (level == 0)
			mTvEmpty.setText("");
		else
			mTvEmpty.setText(R.string.empty_news_tip);
	}

	public void setSelection(int position) {
		if (mLvNews != null) {
			mLvNews.smoothScrollToPosition(position);
		}
	}

	/**
	 * Returns the adapter's list, or null before init has built the adapter.
	 */
	public List<HotNewsBannerResult.ResultEntity.NewsEntity> getDataList() {
		return mAdapter != null ? mAdapter.getDataList() : null;
	}

	/**
	 * The adapter is updated in every case, but it is redrawn only while the fragment is visible.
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
	 * The adapter reloads its font size, and the list is redrawn only while the fragment is
	 * visible.
	 */
	public void changeFontSize() {
		if (mAdapter != null) {
			mAdapter.initFontSize();
			if (isVisible()) {
				updateView();
			}
		}
	}

	/**
	 * Hides any tip left over from an earlier visit, and redraws when there are items.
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
		if (mHotNews != null && mHotNews.size() != 0) {
			updateView();
		}
		super.onResume();
	}

	/**
	 * When the fragment becomes visible, the banner advance restarts after 3 s and ad tracking
	 * resumes. When it is hidden, the advance stops and ad tracking pauses. Nothing happens
	 * without a banner.
	 */
	@Override
	@Subscriber(mode = ThreadMode.MAIN, tag = "circle_item_fragment_visible_hint")
	public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
		super.onVisibilityChangedToUser(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
		if (isVisibleToUser) {
			if (isHaveBanner) {
				if (mHandler != null) {
					if (mBannerSize != 1) {
						mHandler.removeMessages(6);
						mHandler.sendEmptyMessageDelayed(6, 3000);
					}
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
				if (isHaveAd) {
					AdShowStatisticalAgent.getInstance().onPouse(id, TAG);
				}
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "setUserVisibleHint")
	public void setUserVisibleHint(VisibleHintEvent event) {
		// Both codes must be non-empty. With the same "hotNews" prefix on both sides, the test
		// matches when the channel codes are equal, and the event's visibility is then passed on.
		if (event != null && !TextUtils.isEmpty(event.getmChannelCode()) && !TextUtils.isEmpty(mChannelCode)) {
			if ((("hotNews" + event.getmChannelCode()).equals("hotNews" + mChannelCode))) {
				if (event.getmIsVisibleToUser()) {
					setUserVisibleHint(true);
				} else {
					setUserVisibleHint(false);
				}

			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "changeDetailSetting")
	public void onEvent(String detailSetting) {
		if (detailSetting.equals("detail_setting_change")) {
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
	public void onEventFontSize(String detailSetting) {
		if (detailSetting.equals("change_fontsize")) {
			if (mAdapter != null) {
				mAdapter.initFontSize();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clearing all Handler messages stops a delayed advance or hide from running after teardown.
	 * onCreateView and init rebuild the lists, adapters and cache that are nulled here, so a
	 * pooled instance can be used again.
	 */
	@Override
	public void onDestroy() {
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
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

	/**
	 * Cancels the tip animations and the in-flight request, then saves the list for this channel
	 * through NewsCircleKeeper before the view goes away.
	 */
	@Override
	public void onDestroyView() {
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
			HotNewsBannerResult hotNewsResult = new HotNewsBannerResult();
			HotNewsBannerResult.ResultEntity entity = new HotNewsBannerResult.ResultEntity();
			List<HotNewsBannerResult.ResultEntity.NewsEntity> hotNews;
			// More than 11 items saves the first 10, e.g. 30 items saves items 0 to 9. Up to 11
			// items are saved whole. Banners are added only when there are some.
			if (mHotNews.size() > 11) {
				hotNews = mHotNews.subList(0, 10);
				entity.setNews(hotNews);
				entity.setNewsRefreshed("false");
			} else {
				entity.setNewsRefreshed("false");
				entity.setNews(mHotNews);
			}
			if (mBannerDatas != null && mBannerDatas.size() != 0) {
				entity.setBanner(mBannerDatas);
			}
			hotNewsResult.setResult(entity);
			String resultStr = JsonManager.getInstance().serialize(hotNewsResult);
			NewsCircleKeeper.writeHotNews(mActivity, resultStr, mChannelCode);
		}

		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {

		}
		// The models are fetched again by the next onCreateView.
		mNewsModel = null;
		mPushSettingModel = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Returns the instance to the shared pool for obtain to reuse, unless its screen is
		// destroyed: the pool would keep that activity alive.
		if (!mActivity.isDestroyed()) {
			recycle();
		}
		super.onDetach();
	}

	/**
	 * Subtracting the header count turns the list position into an item index, e.g. position 3
	 * with the banner header gives item 2. A tap on the header itself gives a negative index and
	 * is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		int i = position - mLvNews.getHeaderViewsCount();
		if (i >= 0) {
			if (!BaseModel.getInstance().isConnected(mActivity)) {

				showMessage(mActivity.getString(R.string.network_disconnect));

			} else {
				// An item opens only with a network connection and a stored access token. Any tip
				// animation is cancelled before the detail message is posted.
				if (AccessTokenKeeper.getAccessToken(mActivity) == null) {
					MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
				} else {
					if (tranAnim1 != null) {
						tranAnim1.cancel();
					}
					if (tranAnim2 != null) {
						tranAnim2.cancel();
					}
					mLlTipView.clearAnimation();
					mLlTipView.setVisibility(View.GONE);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = i;
					msg.what = HANDLE_START_NEWS_DETAIL;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Reloads page one when connected. When offline it does nothing.
	 */
	public void refresh() {
		if (!BaseModel.getInstance().isConnected(mActivity)) {
		} else {
			pageNum = 1;
			getNews(false);
		}
	}

	/**
	 * When offline, a message is shown and updateView ends the pull animation. Otherwise page one
	 * is requested again.
	 */
	@Override
	public void onRefresh() {
		if (notify_view != null) {
			notify_view.setVisibility(View.GONE);
		}
		if (!BaseModel.getInstance().isConnected(mActivity)) {
			MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
			updateView();
		} else {
			pageNum = 1;
			getNews(false);
		}
	}

	/**
	 * When connected, the next page is requested only if no earlier load-more is still waiting for
	 * its answer.
	 */
	@Override
	public void onLoadMore() {
		if (notify_view != null) {
			notify_view.setVisibility(View.GONE);
		}
		if (!BaseModel.getInstance().isConnected(mActivity)) {
			MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
			updateView();
		} else {
			if (isLoadFinish) {
				isLoadFinish = false;
				pageNum++;
				getNews(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The to-top button scrolls to the first row and hides itself. Tapping the empty image
		// retries a refresh.
		if (v.getId() == R.id.ll_float_control) {
			setSelection(0);
			mIvToTop.setVisibility(View.GONE);
		} else if (v.getId() == R.id.iv_empty) {
			onRefresh();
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

	@Override
	protected void refreshDataList() {

	}

	@Override
	public void dispatchNightMode(boolean isNightMode) {

	}

	@Override
	public void dispatchFontSizeChange() {

	}

	/**
	 * Records the item index and posts HANDLE_REMOVE_ITEM, which removes the item and may load
	 * more.
	 */
	@Override
	public void onLoadMoreNews(int position) {
		this.position = position;
		mHandler.sendEmptyMessage(HANDLE_REMOVE_ITEM);
	}

	/**
	 * Used through the listener passed to BannerAdapter to move the pager, and does nothing when
	 * there is no pager.
	 */
	@Override
	public void setViewPagerCurrentItem(int position, boolean flag) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position, flag);
		}
	}

	@Override
	public int getViewPagerCurrentItem() {
		// Returns 0 when there is no pager.
		return mViewPager != null ? mViewPager.getCurrentItem() : 0;
	}

	/* 按频道刷新列表 */
	@Override
	@Subscriber(mode = ThreadMode.MAIN, tag = "refresh_circle_news")
	protected void refreshDataList(Object event) {
		// Shows the list's refresh state when the event is "all" or equals this channel's code.
		if (!StringUtils.emptyCheck(mChannelCode)) {
			if ("all".equals(event.toString()) || mChannelCode.equals(event.toString())) {
				mLvNews.showRefresh();
			}
		}
	}

}
