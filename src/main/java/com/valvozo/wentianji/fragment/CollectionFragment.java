/*
 * Shows the user's saved collections page by page, opens an entry's detail screen, and lets the
 * user select several entries and delete them on the server. Loading runs from onCreateView, from
 * any "update" broadcast, from a RESULT_OK return from the detail screen, and from onResume when
 * the shared reload flag is set. Each of these goes through loadNew, or onLoadMore for paging,
 * into getCollections, which asks CollectionModel for one page. Results are merged into the
 * collections list, and redraws are posted to mHandler as HANDLE_UPDATE_VIEW messages. Edit mode
 * is switched by executeEdit and reported to the host's CollectionCallbackListener, which must be
 * set before a non-empty list is switched.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.ACollectionActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.CollectionAdapter;
import com.valvozo.wentianji.adapter.EmptyViewPagerAdapter;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectionFragment extends Fragment implements SwipeMenuListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemLongClickListener {

	public static final String TAG = "CollectionActivity";
	private List<CollectionsResult.NewsCollection> collections; // 列表数据
	/**
	 * Read by getCollections and by handleGetResult at the moment a response arrives, so a
	 * callback uses the mode of the latest call, not necessarily the one that sent its request.
	 */
	private boolean isLoadNew; // 是否加载最新的数据
	private Context mContext;
	
	private ProgressDialog mProgressDialog;
	
	private TextView tvTopBarTitle;

	
	private SwipeMenuListView lvCollections;
	private View mRootView;
	private ViewGroup btnBack;
	/**
	 * True while rows can be selected for deletion; only executeEdit flips it.
	 */
	private boolean isEditing = false;
	private LinearLayout btnDelete;
	private TextView mTvGiveUp;
	private CollectionAdapter adapter;
	private Handler mHandler;
	private LoadControlerCache mRequestCache;
	private ProgressBar pLoading;

	private View emptyView;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;

	/**
	 * Last page requested, 0 before any load: loadNew resets it to 1, onLoadMore adds one, and a
	 * failed or empty page steps it back so that page is asked for again.
	 */
	private int pageNum = 0;
	private TextView tvEdit;
	private boolean isNightMode;
	private CollectionCallbackListener listener;

	private static final int HANDLE_UPDATE_VIEW = 0;

	private static final int REQUEST_COLLECTION_DETAIL = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update");
		// Registered here and unregistered in onDestroy, so broadcasts are received for the
		// fragment's whole life, not just while its view exists.
		getActivity().registerReceiver(MyReceiver, intentFilter);
	}

	/* 重新获取最新数据的广播接收器 */
	private BroadcastReceiver MyReceiver = new BroadcastReceiver() {

		// Any broadcast with action "update" reloads page 1 and replaces the list.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新
			loadNew();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before initView, which hands isNightMode to the adapter.
		initTheme();
		// The root view is inflated only once and then reused, but initView still runs each time
		// and rebuilds the list, adapter, handler and request cache.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.activity_collection, container, false);
		}
		initView(mRootView, inflater);
		loadNew();
		return mRootView;
	}

	/**
	 * Every view is looked up from the first argument, the root view passed by onCreateView; the
	 * inflater is not used.
	 */
	private void initView(View savedInstanceState, LayoutInflater inflater) {
		mTvGiveUp = (TextView) savedInstanceState.findViewById(R.id.tv_give_up);
		tvTopBarTitle = (TextView) savedInstanceState.findViewById(R.id.tv_top_bar_title);
		tvEdit = (TextView) savedInstanceState.findViewById(R.id.tv_edit);
		btnDelete = (LinearLayout) savedInstanceState.findViewById(R.id.btn_delete);
		lvCollections = (SwipeMenuListView) savedInstanceState.findViewById(R.id.lv_collections);
		btnBack = (ViewGroup) savedInstanceState.findViewById(R.id.rl_top_bar_back);
		pLoading = (ProgressBar) savedInstanceState.findViewById(R.id.loading);
		tvTopBarTitle.setText(R.string.title_collections);

		// This list is shared by reference with the adapter, so the clear, addAll and removeAll
		// calls made on collections are what the list shows after notifyDataSetChanged.
		collections = new ArrayList<CollectionsResult.NewsCollection>();
		adapter = new CollectionAdapter(getActivity(), collections, isNightMode);
		mHandler = new MyHandler();
		mRequestCache = new LoadControlerCache();

		// 设置空数据时的展示数据
		emptyView = (ViewGroup) savedInstanceState.findViewById(R.id.empty_view);
		mViewPager = (ViewPager) emptyView.findViewById(R.id.vp_empty);
		// The two images fill the empty-state pager in order, so pager page 0 pairs with rb_empty1
		// and page 1 with rb_empty2 in onCheckedChanged and onPageSelected.
		List<ImageView> emptyList = new ArrayList<ImageView>();
		ImageView iv_empty = new ImageView(mContext);
		iv_empty.setImageBitmap(MBitmapUtils.readBitMap(mContext, R.drawable.empty_collection2));
		emptyList.add(iv_empty);

		iv_empty = new ImageView(mContext);
		iv_empty.setImageBitmap(MBitmapUtils.readBitMap(mContext, R.drawable.empty_collection1));
		emptyList.add(iv_empty);

		EmptyViewPagerAdapter emptyAdapter = new EmptyViewPagerAdapter(emptyList);
		mViewPager.setAdapter(emptyAdapter);
		mViewPager.setOnPageChangeListener(this);
		mRadioGroup = (RadioGroup) emptyView.findViewById(R.id.rg_empty);
		mRadioGroup.setOnCheckedChangeListener(this);

		// The list shows emptyView on its own whenever the adapter has no rows.
		lvCollections.setEmptyView(emptyView);
		lvCollections.setAdapter(adapter);

		lvCollections.setXListViewListener(this);
		lvCollections.setPullLoadEnable(true); // 只做上拉加载
		lvCollections.setOnItemClickListener(this);
		lvCollections.setOnItemLongClickListener(this);
		lvCollections.hideFootView(); // 初始化的时候不显示

		btnBack.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		mTvGiveUp.setOnClickListener(this);
	}

	/**
	 * 加载最新
	 */
	public void loadNew() {
		isLoadNew = true;
		getCollections();
	}

	/**
	 * 获取收藏列表
	 */
	private void getCollections() {
		Map<String, String> params = new HashMap<String, String>();
		// Example: loadNew always asks for page 1, and three onLoadMore calls after it ask for
		// pages 2, 3 and 4.
		if (isLoadNew) {
			pageNum = 1;
			params.put("pageNum", "1");
		} else {
			pageNum++;
			params.put("pageNum", "" + pageNum);
		}
		// The full spinner appears only when nothing is listed yet, so paging further does not
		// cover rows already shown.
		if (collections == null || collections.size() == 0) {
			pLoading.setVisibility(View.VISIBLE);
		}

		LoadControler controler = CollectionModel.getInstance().getCollections(mContext, params,
				new CollectionModel.CollectionCallback() {

					@Override
					public void onSuccess(List<CollectionsResult.NewsCollection> result, String msg, int actionId) {
						handleGetResult(result);
						if (pLoading.getVisibility() == View.VISIBLE) {
							pLoading.setVisibility(View.GONE);
						}
						mRequestCache.removeRequest("" + actionId);
					}

					@Override
					public void onError(String msg, String errCode, int actionId) {
						// Only a failed append steps pageNum back, so the next onLoadMore retries
						// the same page (page 3 fails, pageNum returns to 2, the next pull asks
						// for 3 again); the clamp keeps it from dropping below 0, and a failed
						// reset leaves it at 1.
						if (!isLoadNew) {
							pageNum--;
							if (pageNum < 0) {
								pageNum = 0;
							}
						}
						if (pLoading.getVisibility() == View.VISIBLE) {
							pLoading.setVisibility(View.GONE);
						}
						mRequestCache.removeRequest("" + actionId);
						MessageUtils.showSimpleMessage(mContext, msg);
						// Posted even though no rows changed, so the pull-loading indicator is
						// stopped.
						mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
					}
				});

		// A null controller stores nothing; otherwise the request stays in mRequestCache until its
		// callback removes it or onDestroy clears the cache.
		if (controler != null) {
			mRequestCache.pushRquest("14", controler);
		}
	}

	/**
	 * 处理获取数据的结果
	 * 
	 * @param result
	 */
	private void handleGetResult(List<CollectionsResult.NewsCollection> result) {
		// A null result is ignored entirely: the list is not cleared and no redraw is posted.
		if (result != null) {
			if (isLoadNew) {
				collections.clear();
			}

			// A page of 10 or more rows counts as full and shows the load-more footer, while a
			// shorter page hides it; for example, 10 rows shows the footer and 9 rows hides it.
			if (result.size() >= 10) {
				lvCollections.showFooterView();
			} else {
				lvCollections.hideFootView();
			}

			if (result.size() > 0) {
				collections.addAll(result);
			} else {
				// An empty page steps pageNum back: if page 4 comes back empty, pageNum returns to
				// 3, so the next load-more asks for page 4 again.
				pageNum--;
			}
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(mContext);
		if (isNightMode) {
			getActivity().setTheme(R.style.NightTheme);
		} else {
			getActivity().setTheme(R.style.DayTheme);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			break;
		case R.id.tv_edit:
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.tv_give_up:
			executeEdit();
			break;
		}

	}

	/**
	 * 当前Item是否可以选择
	 * 
	 * @return
	 */
	public boolean isSelectable() {
		return isEditing;
	}

	/**
	 * A long press enters edit mode with the pressed row already selected, but only when a network
	 * is available and an access token exists; otherwise it just shows a message. firstInLong
	 * makes onItemClick ignore the next click, so that click does not flip the same row back.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!BaseModel.getInstance().isConnected(mContext)) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_network);
		} else if (AccessTokenKeeper.getAccessToken(mContext) == null) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_token);
		} else if (!isEditing) {
			// List positions run one ahead of collections indices, so position 1 is
			// collections[0].
			setSelect(position - 1);
			if (!firstInLong) {
				firstInLong = true;
			}
			mTvGiveUp.setVisibility(View.VISIBLE);
			executeEdit();
		}
		return false;
	}

	/**
	 * 进入和退出编辑状态
	 */
	public void executeEdit() {
		// With an empty list nothing changes, so edit mode can never be entered on an empty
		// screen.
		if (collections.size() != 0) {
			// Leaving edit mode clears every selected flag, so old selections are not deleted the
			// next time.
			if (isEditing) {
				mTvGiveUp.setVisibility(View.GONE);
				tvEdit.setVisibility(View.VISIBLE);
				listener.hideDeleteButton();
				adapter.setSelectable(false);
				for (CollectionsResult.NewsCollection info : collections) {
					info.setSelected(false);
				}
			} else {
				tvEdit.setVisibility(View.GONE);
				mTvGiveUp.setVisibility(View.VISIBLE);
				listener.showDeleteButton();
				adapter.setSelectable(true);
			}
			isEditing = !isEditing;
		}
	}

	/**
	 * Set by a long press so that exactly one item click after it is ignored.
	 */
	private boolean firstInLong = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (firstInLong) {
			firstInLong = false;
		} else {
			// Shifts to a collections index; positions at or past collections.size() do nothing.
			position--;
			if (position < collections.size()) {
				if (isEditing) {
					setSelect(position);
				} else {
					goNews(position);
				}
			}
		}
	}

	/**
	 * 转到详情页面
	 * 
	 * @param position
	 */
	private void goNews(int position) {
		// The chosen entry goes out as the "collection" extra, and a RESULT_OK return is handled
		// in onActivityResult by reloading page 1.
		if (collections != null && collections.size() > position) {
			Intent intent = new Intent(mContext, ACollectionActivity.class);
			intent.putExtra("collection", collections.get(position));
			startActivityForResult(intent, REQUEST_COLLECTION_DETAIL);
		}
	}

	/**
	 * 设置当前item是否被选中
	 * 
	 * @param position
	 */
	private void setSelect(int position) {
		// Flips the entry's selected flag in place and redraws; positions at or past the list size
		// are ignored.
		if (collections != null && collections.size() > position) {
			boolean isSelected = collections.get(position).isSelected();
			collections.get(position).setSelected(!isSelected);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called by the list on pull-up: it asks for the page after pageNum and appends it.
	 */
	@Override
	public void onLoadMore() {
		isLoadNew = false;
		getCollections();
	}

	/**
	 * Does nothing; initView turns on only pull-up loading.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 删除选中操作
	 */
	public void delete() {
		// Collects the selected entries themselves, not ids, so handleDelResult can remove those
		// same objects from collections with removeAll.
		List<CollectionsResult.NewsCollection> newsIds = new LinkedList<CollectionsResult.NewsCollection>();
		int size = 0;
		for (CollectionsResult.NewsCollection collection : collections) {
			if (collection.isSelected()) {
				size++;
				newsIds.add(collection);
			}
		}
		// With nothing selected, the user is told so and no request is sent.
		if (size == 0) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_select);
		} else {
			delCollections(newsIds);
		}
	}

	/**
	 * 取消收藏请求
	 * 
	 * @param newsIds
	 */
	public void delCollections(final List<CollectionsResult.NewsCollection> newsIds) {
		// Uses the same network and token checks as a long press before any request is made.
		if (!BaseModel.getInstance().isConnected(mContext)) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_network);
		} else if (AccessTokenKeeper.getAccessToken(mContext) == null) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_token);
		} else {
			DialogUtil.showProgressDialog(mContext);
			LoadControler controler = CollectionModel.getInstance().deleteCollection(mContext, newsIds,
					new CollectionModel.CollectionCallback() {

						@Override
						public void onSuccess(List<CollectionsResult.NewsCollection> result, String msg, int actionId) {
							// On success the local list is trimmed in place rather than reloaded
							// from the server.
							DialogUtil.dismissDialog();
							handleDelResult(newsIds);
							mRequestCache.removeRequest("" + actionId);
							
							mTvGiveUp.setVisibility(View.GONE);
							tvEdit.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(String msg, String errCode, int actionId) {
							DialogUtil.dismissDialog();
							MessageUtils.showSimpleMessage(mContext, msg);
							mRequestCache.removeRequest("" + actionId);
						}
					});

			if (controler != null) {
				mRequestCache.pushRquest("15", controler);
			}
		}
	}

	/**
	 * 取消收藏后的处理
	 * 
	 * @param newsIds
	 */
	public void handleDelResult(List<CollectionsResult.NewsCollection> newsIds) {
		// executeEdit has to run before removeAll: it only switches when the list is non-empty, so
		// deleting every entry first would leave edit mode on.
		executeEdit();
		collections.removeAll(newsIds);

		// The footer rule here uses the remaining total, not a page size: 12 entries minus 3
		// deleted leaves 9, which hides the footer.
		if (collections.size() >= 10) {
			lvCollections.showFooterView();
		} else {
			lvCollections.hideFootView();
		}

		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	@Override
	public void onDestroy() {
		// The request cache is cleared and the fields are nulled, and the handler's queued
		// messages are dropped, so no queued redraw runs after destruction.
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}

		if (collections != null) {
			collections.clear();
			collections = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		// Matches the registration in onCreate.
		getActivity().unregisterReceiver(MyReceiver);
		
		super.onDestroy();
	}
	@Override
	public void onResume() {
		// The flag is static, so a request made through any instance is honoured by whichever
		// instance resumes next, and it is then cleared so it works only once.
		if (mNeedLoadNews) {
			Log.e("collectionfragment", "onresume-------loadnews()");
			this.loadNew();
			mNeedLoadNews = false;
		}
		super.onResume();
	}
	/**下次onResume时是否需要重新加载*/
	private static boolean mNeedLoadNews = false;
	/**
	 * Asks for a reload of page 1 at the next onResume of any CollectionFragment.
	 */
	public void setNeedLoadNews(boolean need) {
		mNeedLoadNews = need;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen reloads; any other result keeps the
		// current list and page.
		if (requestCode == REQUEST_COLLECTION_DETAIL && resultCode == Activity.RESULT_OK) {
			loadNew();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created in initView on the thread running onCreateView, so redraws posted from request
	 * callbacks run there. Each update redraws the list and stops any pull-refresh or load-more
	 * animation still running.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					if (lvCollections.isPullRefreshEnable()) {
						if (lvCollections.isPullRefreshing()) {
							lvCollections.stopRefresh();
							lvCollections.setRefreshTime(new Date());
						}

					}

					if (lvCollections.isPullLoadEnable()) {
						if (lvCollections.isPullLoading()) {
							lvCollections.stopLoadMore();
						}

					}
				}
				break;
			default:
				break;
			}
		};
	}
	
	/**
	 * Removes any queued update before posting a new one, so a burst of calls leads to a single
	 * redraw.
	 */
	private void updateView() {
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	/**
	 * Reloads the font size in the adapter but redraws only while the fragment is visible;
	 * otherwise the new size shows at the next redraw.
	 */
	public void dispatchFontSizeChange() {
		if (adapter != null) {
			adapter.initFontSizeTopic();
			if (isVisible()) {
				updateView();
			}
		}
	}

	/**
	 * Implemented by the host so it can show or hide its delete button in step with edit mode;
	 * refreshCircleFragment is never called from this class.
	 */
	public interface CollectionCallbackListener {
		void showDeleteButton();

		void hideDeleteButton();

		void refreshCircleFragment();
	}

	public void setCollectionCallbackListener(CollectionCallbackListener listener) {
		this.listener = listener;
	}

	/**
	 * The radio choice moves the empty-state pager, and onPageSelected checks the matching radio
	 * in turn, so the two stay in step.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int resId) {
		if (resId == R.id.rb_empty1) {
			mViewPager.setCurrentItem(0);
		} else if (resId == R.id.rb_empty2) {
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mRadioGroup.check(R.id.rb_empty1);
		} else if (position == 1) {
			mRadioGroup.check(R.id.rb_empty2);
		}
	}
}
