/*
 * Shows the user's followed strategies and topics in a pull-to-refresh swipe list and lets the
 * user open, delete, unfollow or toggle push for each row. onCreateView wires the list, adapter
 * and models, registers with EventBus, fills the list from the local store and then requests the
 * remote list. Every redraw goes through updateView, which posts HANDLE_UPDATE_VIEW to
 * ThemeHandler. A long press records the row index in position and opens a popup whose rows route
 * through onClick to pushSwitch, deleteStrategy or unFollowStrategy. In-flight requests are kept
 * in mLoadControlerCache under string keys and cleared in onDestroyView.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.HotNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.StrategyNewsActivity;
import com.valvozo.wentianji.ThemeNewsActivity;
import com.valvozo.wentianji.TvNewsActivity;
import com.valvozo.wentianji.adapter.StrategyAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.callback.TabFragmentCallback;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenu;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Acts as its own listener for swipe-menu clicks, pull refresh, item clicks, long clicks and popup
 * row clicks, so all of that UI logic lives in this class.
 */
public class ThemeFragment extends BaseFragment implements
		SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	public static final String TAG = "ThemeFragment";
	public static final boolean DEBUG = false;
	/**
	 * Message codes for ThemeHandler: HANDLE_UPDATE_VIEW redraws the list, and
	 * HANDLE_DISMISS_DIALOG closes the shared DialogUtil dialog.
	 */
	private static final int HANDLE_UPDATE_VIEW = 0;
	private static final int HANDLE_DISMISS_DIALOG = 1;
	/**
	 * Dereferenced without a null check in executeEdit, so setThemeFragmentCallBackListener must
	 * be called before selection mode is entered.
	 */
	private ThemeFragmentCallBackListener mListener;
	/**
	 * True while a delete request is running. Set when a delete starts and cleared in both
	 * callbacks, so handleDelete cannot start a second batch delete meanwhile.
	 */
	private boolean handleDelete = false;

	/**
	 * Host callbacks, invoked when executeEdit switches the list into selection mode.
	 */
	public interface ThemeFragmentCallBackListener {

		public void showGiveUpView();

		public void showDeleteButton();
	}

	private SwipeMenuListView mListView;
	private StrategyAdapter mAdapter;
	private TabFragmentCallback mCallback;
	private List<Strategy> mStrategyList;
	private ViewGroup mLoadingfl;
	private IStrategyBiz mStrategyModel;
	private ITianjiThemeBiz mThemeModel;
	/**
	 * The default Handler constructor binds to the Looper of the thread that constructs the
	 * fragment, and all list redraws run there.
	 */
	private Handler mHandler = new ThemeHandler();
	/**
	 * Requests are stored by key: "1" for the list fetch, "2" for deletes, "5" for unfollow and
	 * "29" for the push toggle.
	 */
	private LoadControlerCache mLoadControlerCache = new LoadControlerCache();
	private ProgressDialog pDialog;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
	 */
	private static final int REFRESH_DATA_TIME_INTERVAL = 1000 * 60 * 30;
	/**
	 * Starts at 0, so until the first fetch any elapsed-time check exceeds the interval.
	 */
	private long lastRefreshTimeMillis = 0L;
	private boolean firstInLong = false;
	/**
	 * Set on long press and cleared when the popup is dismissed. onItemLongClick returns false, so
	 * a normal click can still follow, and this flag stops that click from navigating.
	 */
	private boolean isLongClick = false;
	/**
	 * Data index of the long-pressed row with header rows already subtracted. It is read later by
	 * showPop, onClick, pushSwitch and unFollowStrategy.
	 */
	private int position;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public ThemeFragment() {
		super();
		mPageCode = "00002";
		mTag = getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.item_strategy_fragment_layout,
				container, false);
		mLoadingfl = (ViewGroup) mRoot.findViewById(R.id.tab_loading_fl);
		// The loading overlay consumes every touch, so the list underneath cannot be scrolled or
		// tapped while the overlay is visible.
		mLoadingfl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mListView = (SwipeMenuListView) mRoot.findViewById(R.id.tab_lv);
		ViewGroup emptyView = (ViewGroup) mRoot.findViewById(R.id.empty_view);
		mListView.setEmptyView(emptyView);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off, which matches the empty onLoadMore.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemLongClickListener(this);
		pDialog = new ProgressDialog(mActivity);
		pDialog.setCanceledOnTouchOutside(false);
		mStrategyModel = TianjiModelFactory.getStrategyModelProxy(mActivity);
		mThemeModel = TianjiModelFactory.getTianjiThemeModelProxy(mActivity);
		mStrategyList = new ArrayList<Strategy>();
		mAdapter = new StrategyAdapter(mActivity, mStrategyList,
				UserSettingKeeper.getNightMode(mActivity));
		// When the adapter reports a changed count for a strategy, the strategy model persists it.
		mAdapter.setStrategyCallback(new StrategyAdapter.StrategyCallback() {
			@Override
			public void updateStrategyCount(Strategy s) {

				mStrategyModel.updateSrtategyCount(s);
			}
		});

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Required for onEventMainThread to receive "update_theme" posts. It is paired with the
		// unregister call in onDestroyView.
		EventBus.getDefault().register(this);
		if (mHandler != null) {
			// Queues a dismissal of the shared DialogUtil dialog 7000 ms later, so a dialog open
			// at startup is closed even if no callback closes it.
			mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 7000);
		}

		// Local rows are loaded synchronously first so they appear at once, and the network result
		// replaces them when it arrives.
		initLocalStrategy();
		catchNewStrategy();

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: a resume 31 minutes after the last fetch gives 1,860,000 > 1,800,000 and
		// refetches. A resume after 10 minutes with rows present only redraws. An empty or missing
		// list always refetches.
		if (System.currentTimeMillis() - lastRefreshTimeMillis > REFRESH_DATA_TIME_INTERVAL
				|| getStrategyList() == null
				|| getStrategyList().size() == 0) {
			catchNewStrategy();
		} else {
			updateView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void refreshDataList(Object event) {
		// Shows the pull-refresh header programmatically.
		mListView.showRefresh();
	}

	@Override
	protected void refreshDataList() {

	}

	/**
	 * Receives String posts tagged "update_theme" on the main thread. Only the exact value
	 * "update" triggers onRefresh, which also checks connectivity.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "update_theme")
	public void onEventMainThread(String event) {
		if (event.equals("update")) {
			onRefresh();
		}

	}

	private void catchNewStrategy() {
		// The overlay appears only when no rows exist yet, so a refresh over existing data keeps
		// the list visible.
		if ((mStrategyList == null || mStrategyList.size() == 0)
				&& mLoadingfl != null) {
			mLoadingfl.setVisibility(View.VISIBLE);
		}
		LoadControler loadControl = mStrategyModel.getStrategyList(mActivity,
				false, new IStrategyBiz.StrategyCallback() {
					@Override
					public void onSuccess(List<Strategy> result, String msg,
							int actionId) {
						// A null result leaves the current rows untouched, but updateView still
						// runs so the refresh header stops.
						if (mAdapter != null && result != null) {
							mStrategyList.clear();
							mStrategyList.addAll(result);
							mAdapter.setDataList(mStrategyList);
						}

						updateView();
						if (mLoadingfl != null) {
							mLoadingfl.setVisibility(View.GONE);
						}
						if (mLoadControlerCache != null) {
							// Removes the finished request under the same key "1" that it was
							// stored with.
							mLoadControlerCache.removeRequest("1");
						}
					}

					@Override
					public void onError(String msg, String code, int actionId) {

						DialogUtil.dismissDialog();
						updateView();
						if (mLoadingfl != null) {
							mLoadingfl.setVisibility(View.GONE);
						}
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest("1");
						}
					}
				});
		if (loadControl != null) {
			mLoadControlerCache.pushRquest("1", loadControl);
		}
		// The timestamp is taken when the request is issued, not when it completes, so a failed
		// fetch still counts toward the 30-minute window in onResume.
		lastRefreshTimeMillis = System.currentTimeMillis();
	}

	private void initLocalStrategy() {
		List<Strategy> strategyList = mStrategyModel.getLocalStrategyList(
				mActivity, false);
		// A null local list leaves the list empty and skips the redraw, and catchNewStrategy then
		// shows the loading overlay.
		if (mAdapter != null && strategyList != null) {
			mStrategyList.clear();
			mStrategyList.addAll(strategyList);
			mAdapter.setDataList(mStrategyList);
			updateView();
		}

	}

	@Override
	public void onDestroyView() {

		// Closes any shared dialog, cancels pending requests and the local progress dialog before
		// the view is torn down.
		DialogUtil.dismissDialog();
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		if (pDialog.isShowing())
			pDialog.dismiss();
		if (mHandler != null) {
			// Drops pending redraws and the delayed dialog dismissal so none of them run against a
			// destroyed view.
			mHandler.removeCallbacksAndMessages(null);
		}
		// Any exception from unregistering is swallowed so teardown still reaches
		// super.onDestroyView.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {

		}

		mStrategyModel = null;
		mThemeModel = null;
		super.onDestroyView();
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Swipe-menu item 0 is the only handled action, and it deletes the row at the given
		// position. Returning false leaves the menu's default handling in place.
		switch (index) {
		case 0:
			Strategy s = mAdapter.getItem(position);
			deleteStrategy(s);
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		boolean isNetworkConnected = BaseModel.getInstance().isConnected(
				mActivity);
		// When offline, shows a message and still calls updateView so an active pull-refresh
		// header is stopped.
		if (isNetworkConnected) {
			catchNewStrategy();
		} else {
			MessageUtils.showSimpleMessage(mActivity,
					R.string.network_disconnect);
			updateView();
		}

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header rows shift list positions. With one header, list position 3 maps to data index 2.
		this.position = position - mListView.getHeaderViewsCount();
		isLongClick = true;
		showPop(view);

		return false;

	}

	private void showPop(View v) {
		PopupWindow popupWindow = new PopupWindow(mActivity);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_strategy_longclick, null);
		LinearLayout llPush = (LinearLayout) view.findViewById(R.id.ll_push);
		TextView push = (TextView) view.findViewById(R.id.tv_push);
		// Chooses the label from the row's push state "on" or "off". Any other value keeps the
		// layout's default text.
		if (mStrategyList.get(position).getPush().equals("on")) {
			push.setText("\u5173\u95ed\u63a8\u9001");
		} else if (mStrategyList.get(position).getPush().equals("off")) {
			push.setText("\u5f00\u542f\u63a8\u9001");
		}
		llPush.setOnClickListener(this);
		// The popup is stored as the view tag so onClick can dismiss it.
		llPush.setTag(popupWindow);
		LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
		llDelete.setOnClickListener(this);
		llDelete.setTag(popupWindow);

		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with outside touchability lets touches outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Dims the activity window to alpha 0.7 while the popup shows. onDismiss restores alpha 1
		// and clears the dim flag.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow()
						.getAttributes();
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
				// Re-enables item clicks now that the long-press popup is gone.
				isLongClick = false;
			}
		});
		// 显示PopupWindow
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the two popup rows register this listener, and each carries its PopupWindow as its
		// tag.
		PopupWindow popupWindow = (PopupWindow) v.getTag();
		switch (v.getId()) {
		case R.id.ll_push:
			popupWindow.dismiss();
			pushSwitch();
			break;
		case R.id.ll_delete:
			popupWindow.dismiss();
			// Genre "zhuti" is deleted, and genre "topic" is unfollowed. Any other genre only
			// closes the popup.
			if (mStrategyList.get(position).getGenre().equals("zhuti")) {
				deleteStrategy(mStrategyList.get(position));
			} else if (mStrategyList.get(position).getGenre().equals("topic")) {// 关注话题
				unFollowStrategy(mStrategyList.get(position));
			}
			break;

		}
	}

	/**
	 * Unfollows a topic row. On success it removes the row from the adapter list, shows a tip
	 * closed one second later and posts the strategy id over the event bus. On error it shows the
	 * server message.
	 */
	private void unFollowStrategy(final Strategy s) {

		DialogUtil.showProgressDialog(mActivity);
		LoadControler loadControl = mThemeModel.unFollowTheme(mActivity,
				new ITianjiThemeBiz.FocusThemeCallback() {
					@Override
					public void onSuccess(BaseResult result, int actionId) {

						DialogUtil.dismissDialog();
						List<Strategy> list = mAdapter.getDataList();
						if (list != null) {
							list.remove(s);
						}
						updateView();
						if (mLoadControlerCache != null) {
							// The cache entry is removed using the callback's actionId as the key.
							mLoadControlerCache.removeRequest("" + actionId);
						}

						if (mHandler != null) {
							DialogUtil.showTipDialog(
									mActivity,
									mActivity
											.getString(R.string.track_delete_success));
							mHandler.sendEmptyMessageDelayed(
									HANDLE_DISMISS_DIALOG, 1000);
						}
						// Tells other subscribers which strategy id changed follow state.
						EventBusUtils.postRefreshThemeItemStatus(s
								.getStrategyId());

					}

					@Override
					public void onError(String msg, String code, int actionId) {
						DialogUtil.dismissDialog();
						MessageUtils.showSimpleMessage(mActivity, msg);
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest("" + actionId);
						}
					}
				}, mStrategyList.get(position).getStrategyId(),
				mStrategyList.get(position).getChannel());
		if (loadControl != null) {
			mLoadControlerCache.pushRquest("5", loadControl);
		}

	}

	/**
	 * Deletes one strategy, used by the swipe menu and by the popup. handleDelete is set for the
	 * request's duration, so the host's batch delete is ignored meanwhile.
	 */
	private void deleteStrategy(final Strategy s) {

		DialogUtil.showProgressDialog(mActivity);
		handleDelete = true;
		LoadControler loadControl = mStrategyModel.deleteStrategy(mActivity, s,
				new IStrategyBiz.StrategyCallback() {
					@Override
					public void onSuccess(List<Strategy> result, String msg,
							int actionId) {
						List<Strategy> list = mAdapter.getDataList();
						if (list != null) {
							list.remove(s);
						}
						updateView();
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest("2");
						}
						handleDelete = false;
						DialogUtil.dismissDialog();
						if (mHandler != null) {
							DialogUtil.showTipDialog(
									mActivity,
									mActivity
											.getString(R.string.track_delete_success));
							// The tip dialog is closed by HANDLE_DISMISS_DIALOG one second later.
							mHandler.sendEmptyMessageDelayed(
									HANDLE_DISMISS_DIALOG, 1000);
						}
					}

					@Override
					public void onError(String msg, String code, int actionId) {

						MessageUtils.showSimpleMessage(mActivity, msg);
						if (mLoadControlerCache != null) {
							mLoadControlerCache.removeRequest("2");
						}
						handleDelete = false;
						DialogUtil.dismissDialog();
					}
				});
		if (loadControl != null) {
			mLoadControlerCache.pushRquest("2", loadControl);
		}
	}

	/**
	 * 推送开关
	 */
	private void pushSwitch() {
		DialogUtil.showProgressDialog(mActivity);
		Strategy s = mStrategyList.get(position);
		// Flips push state locally before the request, so the request carries the new value.
		// onError flips it back, and values other than "on" or "off" are left unchanged.
		if (s.getPush().equals("on")) {
			s.setPush("off");
		} else if (s.getPush().equals("off")) {
			s.setPush("on");
		}
		LoadControler loadControl = mStrategyModel.pushSwitch(mActivity, s,
				new IStrategyBiz.PushSwitchCallback() {
					@Override
					public void onSuccess(BaseResult result, int actionId) {
						DialogUtil.dismissDialog();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						if (mHandler != null) {
							// The tip is chosen from the already-flipped value, so turning push on
							// shows the open-push message.
							if (mStrategyList.get(position).getPush()
									.equals("on")) {
								DialogUtil.showTipDialog(mActivity,
										mActivity.getString(R.string.open_push));
							} else if (mStrategyList.get(position).getPush()
									.equals("off")) {
								DialogUtil.showTipDialog(mActivity,
										mActivity.getString(R.string.close_push));
							}
							mHandler.sendEmptyMessageDelayed(
									HANDLE_DISMISS_DIALOG, 1000);
						}
					}

					@Override
					public void onError(String msg, String code, int actionId) {
						DialogUtil.dismissDialog();
						// Restores the state from before the toggle after a failed request.
						if (mStrategyList.get(position).getPush()
								.equals("on")) {
							mStrategyList.get(position).setPush(
									"off");
						} else if (mStrategyList.get(position).getPush()
								.equals("off")) {
							mStrategyList.get(position).setPush(
									"on");
						}

					}
				});
		if (loadControl != null) {
			mLoadControlerCache.pushRquest("29", loadControl);
		}

	}

	/**
	 * Batch delete for selection mode. An empty selection, no network or a null access token each
	 * show a message and return before any dialog or request.
	 */
	private void deleteStrategy(final List<Strategy> selectedList) {
		if (selectedList == null || selectedList.size() == 0) {
			MessageUtils.showSimpleMessage(mActivity, R.string.no_select);
			return;
		}
		if (!BaseModel.getInstance().isConnected(mActivity)) {
			MessageUtils.showSimpleMessage(mActivity, R.string.no_network);
			return;
		}
		if (AccessTokenKeeper.getAccessToken(mActivity) == null) {
			MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
			return;
		}
		DialogUtil.showProgressDialog(mActivity);
		handleDelete = true;
		LoadControler loadControl = mStrategyModel.deleteStrategy(mActivity,
				selectedList, new IStrategyBiz.StrategyCallback() {
					@Override
					public void onSuccess(List<Strategy> result, String msg,
							int actionId) {
						// Pull refresh is re-enabled on both outcomes because entering selection
						// mode disabled it.
						mListView.setPullRefreshEnable(true);
						List<Strategy> list = mAdapter.getDataList();
						if (list != null) {
							// Drops every selected strategy from the adapter's list, then leaves
							// selection mode and tells the tab callback to close it.
							list.removeAll(selectedList);
						}
						updateView();
						mLoadControlerCache.removeRequest("2");
						handleDelete = false;
						setSelectable(false);
						if (mCallback != null) {
							mCallback.closeSelectableMode();
						}
						DialogUtil.dismissDialog();
					}

					@Override
					public void onError(String msg, String code, int actionId) {
						mListView.setPullRefreshEnable(true);
						MessageUtils.showSimpleMessage(mActivity, msg);
						mLoadControlerCache.removeRequest("2");
						// On failure, selection marks are cleared so rows are not left checked
						// after selection mode ends.
						clearSelected();
						handleDelete = false;
						setSelectable(false);
						if (mCallback != null) {
							mCallback.closeSelectableMode();
						}
						DialogUtil.dismissDialog();
					}
				});

		if (loadControl != null) {
			mLoadControlerCache.pushRquest("2", loadControl);
		}
	}

	/**
	 * Toggles selection mode and does nothing when the list is empty. Leaving clears every
	 * selection. Entering disables pull refresh and asks the listener to show the give-up view and
	 * the delete button.
	 */
	public void executeEdit() {
		List<Strategy> list = mAdapter.getDataList();
		if (list.size() != 0) {
			if (isSelectable()) {
				mListView.setPullRefreshEnable(true);
				setSelectable(false);
				clearSelected();
			} else {
				mListView.setPullRefreshEnable(false);
				mListener.showGiveUpView();
				mListener.showDeleteButton();
				setSelectable(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A negative result means a header row was tapped, and it is ignored.
		position = position - mListView.getHeaderViewsCount();
		if (position >= 0) {
			Strategy strategy = mAdapter.getItem(position);
			// Navigation is skipped while the long-press popup is open.
			if (isLongClick != true) {
				Intent intent = new Intent();
				// Topic rows open one of three activities depending on topic type, for request
				// code 3 with the row index, so onActivityResult can bump that row's access count.
				// Other genres open StrategyNewsActivity without a result.
				if (strategy.getGenre().equals("topic")) {
					if (!TextUtils.isEmpty(strategy.getTopicType())
							&& strategy.getTopicType().equals("zbo")) {
						intent.setClass(mActivity, TvNewsActivity.class);// 播报话题
					} else if (!TextUtils.isEmpty(strategy.getTopicType())
							&& strategy.getTopicType().equals("hotnews")) {
						intent.setClass(mActivity, HotNewsActivity.class);// 热门话题
						intent.putExtra("theme", Strategy.strategyToTheme(strategy));
					} else {
						intent.setClass(mActivity, ThemeNewsActivity.class);// 普通话题
					}
					intent.putExtra("index", position);
					intent.putExtra("from", true);
					intent.putExtra("theme", Strategy.strategyToTheme(strategy));
					intent.putExtra("channel", strategy.getChannel());
					startActivityForResult(intent, 3);
				} else {
					intent.setClass(mActivity, StrategyNewsActivity.class);
					intent.putExtra("strategy", strategy);
					intent.putExtra("from", 3);
					startActivity(intent);
				}
				// Opening a row resets its update count to "0" and persists the change through the
				// model.
				strategy.setUpdateCount("0");
				mStrategyModel.updateSrtategyCount(strategy);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: the returned index 2 with access count "5" becomes "6". Index -1, an index past
		// the end or an empty count leaves the data unchanged.
		if (requestCode == 3
				&& resultCode == Activity.RESULT_OK) {
			int pos = data.getIntExtra("index", -1);
			if (pos != -1) {
				if (mStrategyList != null && pos < mStrategyList.size()) {
					if (!TextUtils
							.isEmpty(mStrategyList.get(pos).getAccessCount())) {
						int count = Integer.parseInt(mStrategyList.get(pos)
								.getAccessCount());
						mStrategyList.get(pos).setAccessCount(
								(count + 1) + "");
					}
				}
			}
		}
	}

	@Override
	public void dispatchNightMode(boolean isNightMode) {
		if (mAdapter != null) {
			mAdapter.setNightMode(isNightMode);
		}
	}

	@Override
	public void dispatchFontSizeChange() {
		if (mAdapter != null) {
			mAdapter.initFontSize();
			// Only redraws while visible. Otherwise onResume redraws when data is not refetched.
			if (isVisible()) {
				updateView();
			}
		}
	}

	/**
	 * Removing queued redraws before sending a new one collapses several rapid calls into a single
	 * redraw.
	 */
	public void updateView() {
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	private class ThemeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (mAdapter != null) {
					// The first redraw attaches the adapter to the list, and later ones only
					// notify it of changes.
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					// Stops refresh and load-more animations that a user pull started, and stamps
					// the refresh time.
					if (mListView.isPullRefreshEnable()
							&& mListView.isPullRefreshing()) {
						mListView.stopRefresh();
						mListView.setRefreshTime(new Date());
					}

					if (mListView.isPullLoadEnable()
							&& mListView.isPullLoading()) {
						mListView.stopLoadMore();
					}
				}
				break;
			case HANDLE_DISMISS_DIALOG:
				DialogUtil.dismissDialog();
				break;
			default:
				break;
			}
		}
	}

	public void setTabFragementCallback(TabFragmentCallback callback) {
		mCallback = callback;
	}

	/**
	 * Selection mode and pull refresh are kept mutually exclusive. The call does nothing if the
	 * adapter does not exist yet.
	 */
	public void setSelectable(boolean selectable) {
		if (mAdapter != null) {
			if (selectable) {
				mListView.setPullRefreshEnable(false);
			} else {
				mListView.setPullRefreshEnable(true);
			}
			mAdapter.setSelectable(selectable);
		}
	}

	public boolean isSelectable() {
		// Returns false before the adapter exists.
		return mAdapter != null ? mAdapter.isSelectable() : false;
	}

	public void clearSelected() {
		// A null result from getSelectedStrategy is skipped, so the call is safe before the
		// adapter exists.
		List<Strategy> list = getSelectedStrategy();
		if (list != null) {
			for (Strategy s : list) {
				s.setSelected(false);
			}
		}
	}

	public List<Strategy> getSelectedStrategy() {
		// Returns null before the adapter exists, and callers check for it.
		return mAdapter != null ? mAdapter.getSelectedStrategy() : null;
	}

	public List<Strategy> getStrategyList() {
		return mAdapter == null ? null : mAdapter.getDataList();
	}

	/**
	 * Entry point for the host's delete button. It is ignored while a delete is running or outside
	 * selection mode.
	 */
	public void handleDelete() {
		if (!handleDelete && mAdapter != null && mAdapter.isSelectable()) {
			deleteStrategy(mAdapter.getSelectedStrategy());
		}
	}

	public void setThemeFragmentCallBackListener(
			ThemeFragmentCallBackListener listener) {
		mListener = listener;

	}
}
