/*
 * Searches stock strategies by the keyword typed into a custom on-screen keyboard, shows them page
 * by page in a swipe list, and lets the user follow or unfollow each one or open its preview or
 * news screen. onCreate must call init before handleIntent, because handleIntent posts the first
 * search through mHandler. TrackHandler then calls catchStockStrategy, whose callback fills the
 * adapter and posts a redraw. Typing and load-more reach the same search through handler messages.
 * Follow and unfollow requests are kept in mRequestCache under string keys, and their callbacks
 * post delayed messages 3 and 4 to close the tip dialog and broadcast an update.
 */
package com.valvozo.wentianji;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.AddSucceedDialog;
import com.valvozo.wentianji.view.KeyboardUtil;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

/**
 * 文件描述：关注情况
 */
public class TrackStockActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener, DialogUtil.OnDialogCLikListener {

	private final static String TAG = "TrackActivity";
	private static final boolean DEBUG = false;

	/**
	 * Message what codes for TrackHandler. Two more codes are used as bare literals: 3 closes the
	 * tip dialog and 4 posts the stock-strategy update event.
	 */
	public static final int HANDLE_UPDATE_VIEW = 0;
	private static final int HANDLE_CATCH_STOCK = 1;
	public static final int HANDLE_TRACK = 2;

	private static final int REQUEST_CODE = 0;
	/**
	 * Request codes for startActivityForResult. The login screen is started with the literal code
	 * 1, which onActivityResult checks.
	 */
	private final static int REQUEST_START_STRATEGYPREVIEW = 2;
	private final static int REQUEST_START_STRATEGYNEWS = 3;

	// 个股策略的概念
	private boolean mIsStock;

	private ViewGroup mIbBack;
	private TextView tvTitle;
	private ImageButton mIbVoice;
	private ImageButton mIbDelete;
	private TextView mIbTrack;

	private EditText mEtInput;
	private KeyboardUtil mKeyBoard;
	private TrackStockAdapter mAdapter;
	private SwipeMenuListView mListView;
	private ViewGroup mLlAnyoneTip;// 看看大家在关注
	private AddSucceedDialog mAddSucceedDialog;

	/**
	 * Holds in-flight requests by key: "6" for the search, "7" for follow requests and "2" for
	 * unfollow. Each callback removes its own entry when it finishes.
	 */
	private LoadControlerCache mRequestCache;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	/**
	 * Taken from the intent extras and passed into every search call. onDestroy clears it.
	 */
	private List<Strategy> mFollowStrategys;
	private IStrategyBiz mStrategyModel;

	/**
	 * One-based page of the last search request. A fresh search resets it to 1 and load-more adds
	 * 1. An empty load-more page or any error subtracts 1 again, so the next load-more asks for
	 * the same page.
	 */
	private int pageNum = 0;
	private boolean isFull = false;

	/**
	 * Caches the row views. position is rewritten on every bind, so a click on a recycled row
	 * finds the strategy that row currently shows.
	 */
	private static class ViewHolder {
		public TextView tvStockName;// 股票名称
		public TextView tvStockCode;// 股票代码
		public ViewGroup rlTrack;
		public ImageView ivFollow;
		public int position;
	}

	/**
	 * Order matters: init creates the handler and model, initView wires up the views, and
	 * handleIntent then queues the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_stock_layout);
		init();
		initView();
		handleIntent();
	}

	private void init() {
		mTag = getClass().getSimpleName();
		mPageCode = "00013";
		// Every network call in this screen goes through this model proxy, which returns a
		// LoadControler for each request.
		mStrategyModel = TianjiModelFactory.getStrategyModelProxy(this);
		mHandler = new TrackHandler();
		mRequestCache = new LoadControlerCache();
	}

	/**
	 * Missing extras default to stock mode and to isFull false. The search is only queued when an
	 * intent exists.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			isFull = intent.getBooleanExtra("isFull", false);
			mIsStock = intent.getBooleanExtra("isStock", true);
			mFollowStrategys = intent.getParcelableArrayListExtra("strategies");
			// arg1 0 asks TrackHandler for a fresh first-page search rather than load-more.
			Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 0, 0);
			mHandler.sendMessage(msg);
		}
	}

	private void initView() {

		// The loading dialog opened here is closed by the first search callback, whether it
		// succeeds or fails.
		DialogUtil.showProgressDialog(this, "加载中...");

		mIbBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mIbVoice = (ImageButton) findViewById(R.id.track_voice_ib);
		mIbDelete = (ImageButton) findViewById(R.id.track_delete_ib);
		mIbTrack = (TextView) findViewById(R.id.tv_track_cancel);
		mEtInput = (EditText) findViewById(R.id.track_input_et);

		tvTitle.setText(R.string.track_stock_title);
		mEtInput.setHint(R.string.track_hint_stock);

		mListView = (SwipeMenuListView) findViewById(R.id.track_list_view);
		View view = findViewById(R.id.v_dvide);
		view.setVisibility(View.GONE);
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// 看看大家在关注
		mLlAnyoneTip = (ViewGroup) findViewById(R.id.ll_anyone_tip);
		mLlAnyoneTip.setVisibility(View.GONE);

		// The custom KeyboardView drives mEtInput, and the system input method is hidden so that
		// only this keyboard appears. onResume hides the system input method again.
		KeyboardView keyView = (KeyboardView) findViewById(R.id.keyboard_view);
		mKeyBoard = new KeyboardUtil(keyView, this, mEtInput);
		mKeyBoard.hideSoftInputMethod(this);

		mIbBack.setOnClickListener(this);
		mIbVoice.setOnClickListener(this);
		mIbDelete.setOnClickListener(this);
		mIbTrack.setOnClickListener(this);

		mIbVoice.setVisibility(View.GONE);
		mEtInput.addTextChangedListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		mEtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !mKeyBoard.isShowing()) {
					if (AppTipStatusKeeper.getShowed(TrackStockActivity.this, "addNews")) {
						// 暂无逻辑
					}
				}
			}
		});

		// A touch forces focus onto the input and opens the custom keyboard if it is hidden.
		// Returning false lets the EditText still handle the touch itself, for example to place
		// the cursor.
		mEtInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtInput.setFocusable(true);
				mEtInput.setFocusableInTouchMode(true);
				mEtInput.requestFocus();
				if (!mKeyBoard.isShowing()) {
					mKeyBoard.showKeyboard();
				}
				return false;
			}
		});
	}

	/**
	 * Reads the current text as the keyword and fetches one page. A fresh search replaces the list
	 * and a load-more appends to it. Both paths end in updateView and remove request "6" from the
	 * cache.
	 */
	private void catchStockStrategy(final boolean isLoadMore) {
		if (isLoadMore) {
			pageNum++;
		} else {
			pageNum = 1;
		}
		String keyword = mEtInput.getText().toString();
		LoadControler controler = mStrategyModel.catchStockStrategy(this, mFollowStrategys, keyword, pageNum,
				new IStrategyBiz.StrategyCallback() {

					@Override
					public void onSuccess(List<Strategy> result, String data, int actionId) {
						DialogUtil.dismissDialog();
						// Example: page 3 is requested and returns nothing, so pageNum goes back
						// to 2.
						if (isLoadMore && (result == null || result.size() == 0)) {
							pageNum--;
						}
						// The first response creates the adapter even when result is null.
						// getCount treats a null list as empty.
						if (mAdapter == null) {
							mAdapter = new TrackStockAdapter(TrackStockActivity.this, result);
						} else {
							if (!isLoadMore) {
								mAdapter.setNewStrategyList(result);
							} else if (result != null) {
								mAdapter.getStrategyList().addAll(result);
							}
						}
						updateView();
						mRequestCache.removeRequest("6");
					}

					@Override
					public void onError(String msg, String status, int actionId) {
						DialogUtil.dismissDialog();
						MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
						updateView();
						// pageNum drops on every failure, including a fresh search. Example: a
						// failed fresh search leaves it at 0, so the next load-more requests page
						// 1.
						pageNum--;
						mRequestCache.removeRequest("6");
					}
				});
		// The model can return null, and then nothing is cached under "6".
		if (controler != null) {
			mRequestCache.pushRquest("6", controler);
		}
	}

	/**
	 * Follows the given strategy through the same add call that addStockStrategy uses. On success
	 * it sets the result, shows the success dialog and queues a HANDLE_TRACK message carrying the
	 * strategy to run 1500 ms later.
	 */
	private void addStrategyAndTrackKeyword(final Strategy s) {
		if (s != null) {
			DialogUtil.showProgressDialog(this);
			LoadControler controler = mStrategyModel
					.addStrategy(this, 2, s, new IStrategyBiz.AddStrategySuccessCallback() {

						@Override
						public void onSuccess(List<Strategy> result, AddStrategyResult info, String data,
								int actionId) {
							DialogUtil.dismissDialog();
							// 关注成功，设置返回结果
							Intent intent = new Intent();
							intent.putExtra("tab", 1);
							// The starting activity receives result code -1000 with extra tab=1
							// when this screen finishes.
							setResult(-1000, intent);
							if (mAddSucceedDialog == null) {
								mAddSucceedDialog = new AddSucceedDialog(TrackStockActivity.this);
							}
							mAddSucceedDialog.show();
							Message msg = mHandler.obtainMessage(HANDLE_TRACK, s);
							mHandler.sendMessageDelayed(msg, 1500);

							mRequestCache.removeRequest("7");
						}

						@Override
						public void onError(String msg, String status, int actionId) {
							DialogUtil.dismissDialog();
							MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
							mRequestCache.removeRequest("7");
						}
					});
			if (controler != null) {
				mRequestCache.pushRquest("7", controler);
			}
		}
	}

	/**
	 * Removing any pending redraw before posting a new one folds several quick updates into a
	 * single redraw.
	 */
	private void updateView() {
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_UPDATE_VIEW);
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mKeyBoard.hideSoftInputMethod(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Pending messages are dropped and mHandler and mRequestCache are set to null. The follow and
	 * unfollow callbacks check these fields for null before posting or removing, so a response
	 * that arrives after destroy does not touch them.
	 */
	@Override
	protected void onDestroy() {
		DialogUtil.dismissDialog();

		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		if (mFollowStrategys != null) {
			mFollowStrategys.clear();
			mFollowStrategys = null;
		}
		// The success dialog is dismissed and released only if it is still showing.
		if (mAddSucceedDialog != null && mAddSucceedDialog.isShowing()) {
			mAddSucceedDialog.dismiss();
			mAddSucceedDialog = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mStrategyModel = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_top_bar_back:
				finish();
				break;
			case R.id.track_voice_ib:
				break;
			case R.id.track_delete_ib:
				mEtInput.setText("");
				break;
			case R.id.tv_track_cancel:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Enforces a width limit of 24 units. Characters above code 128 count 2 and all others count
	 * 1. Example: 12 Chinese characters make 24 and pass, but a 13th makes 26, so the final
	 * character is deleted. That deletion calls this method again, and the text is then within the
	 * limit, so the search runs.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		char[] dest = new char[s.length()];
		s.getChars(0, s.length(), dest, 0);
		int number = 0;
		for (char c : dest) {
			if (c > 128) {
				number += 2;
			} else {
				number += 1;
			}
		}
		if (number > 24) {
			s.delete(s.length() - 1, s.length());
		} else {
			// A search that has not yet been handled is removed first, so the queue holds only the
			// search for the latest text.
			mHandler.removeMessages(HANDLE_CATCH_STOCK);
			Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 0, 0);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Created in onCreate, so it runs on the main thread and can touch views directly.
	 */
	private class TrackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_UPDATE_VIEW:
					if (mAdapter != null) {
						// The first redraw attaches the adapter to the list, and later ones only
						// notify it. Both stop any running pull-refresh or load-more indicator.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
							mListView.stopRefresh();
							mListView.setRefreshTime(new Date());
						}
						if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
							mListView.stopLoadMore();
						}
					}
					break;
				case HANDLE_CATCH_STOCK:
					// arg1 0 means a fresh search, and any other value means load-more.
					if (msg.arg1 == 0) {
						catchStockStrategy(false);
					} else {
						catchStockStrategy(true);
					}
					break;

				case 3:
					DialogUtil.dismissDialog();
					break;

				case 4:
					EventBusUtils.postUpdateStockStrategy();
					break;
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// arg1 1 selects the load-more path in TrackHandler.
		Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 1, 0);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListView != null && mListView != null) {
			// List positions include header views. Example: with one header, position 1 maps to
			// adapter item 0.
			int pos = position - mListView.getHeaderViewsCount();
			Strategy s = mAdapter.getItem(pos);
			if (s != null) {
				// A strategy not yet followed opens the preview, keyed by its stock code. A
				// followed one opens its news screen. Both pass pos as "index" so the result can
				// update the same row.
				if (!s.isFollowed()) {
					goStrategyPreview(s, s.getStock().getStockCode(), s.getStock().getStockName(), pos);
				} else {
					Intent intent = new Intent(this, StrategyNewsActivity.class);
					intent.putExtra("strategy", s);
					intent.putExtra("from", 0);
					intent.putExtra("index", pos);
					try {
						startActivityForResult(intent, REQUEST_START_STRATEGYNEWS);
					} catch (ActivityNotFoundException ex) {
					}
				}
			}
		}
	}

	/**
	 * 参数同步
	 */
	private void setStrategy(Strategy strategy, Strategy result) {
		// Copies the server-returned fields into the strategy held by the list, so the row shows
		// the result of the preview screen.
		strategy.setStrategyName(result.getStrategyName());
		strategy.setStrategyId(result.getStrategyId());
		strategy.setLastNewsTime(result.getLastNewsTime());
		strategy.setChannel(result.getChannel());
		strategy.setGenre(result.getGenre());
		strategy.setImage(result.getImage());
		strategy.setPush(result.getPush());
		strategy.setShareUrl(result.getShareUrl());
		strategy.setUpdateCount(result.getUpdateCount());
		strategy.setTodayCount(result.getTotalCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen. A successful login resets isFull and broadcasts
		// login success.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			isFull = false;
			EventBusUtils.postLoginSuccess();
		} else if (requestCode == REQUEST_START_STRATEGYPREVIEW && resultCode == RESULT_OK) {
			// 策略预览返回
			int index = data.getIntExtra("index", -1);
			String isFocus = data.getStringExtra("isFocus");
			Strategy strategy = data.getParcelableExtra("strategy");
			// The row is updated only when the returned index, the follow flag and the strategy
			// are all present. isFocus counts as followed only when it equals "true".
			if (index != -1 && mAdapter != null && !TextUtils.isEmpty(isFocus) && strategy != null) {
				setStrategy(mAdapter.getStrategyList().get(index), strategy);
				mAdapter.getStrategyList().get(index).setIsFollowed(isFocus.equals("true") ? true : false);
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_START_STRATEGYNEWS && resultCode == RESULT_OK) {
			// 策略资讯返回
			int index = data.getIntExtra("index", -1);
			String isFocus = data.getStringExtra("isFocus");
			if (index != -1 && mAdapter != null && !TextUtils.isEmpty(isFocus)) {
				// The news screen returns only the index and the follow flag, so only the followed
				// state of that row changes.
				mAdapter.getStrategyList().get(index).setIsFollowed(isFocus.equals("true") ? true : false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing when the stock code is empty. Without a stored access token it shows a message
	 * instead of opening the preview.
	 */
	private void goStrategyPreview(Strategy s, String keyword, String stockName, int index) {
		if (!TextUtils.isEmpty(keyword)) {
			AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
			if (aToken == null) {
				MessageUtils.showSimpleMessage(this, R.string.no_token);
			} else {
				Intent intent = new Intent(this, StrategyPreviewActivity.class);
				intent.putExtra("stock", s.getStock());
				intent.putExtra("strategyName", keyword);
				intent.putExtra("stockName", stockName);
				intent.putExtra("strategyFrom", "2");
				intent.putExtra("genre", "gupiao");
				intent.putExtra("index", index);
				intent.putExtra("from", 0);
				startActivityForResult(intent, REQUEST_START_STRATEGYPREVIEW);
			}
		}
	}

	/**
	 * Dialog buttons: positive opens login with request code 1 and the warning flag, and negative
	 * closes this screen.
	 */
	@Override
	public void onPositiveButtonClick() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("warning", true);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onNegativeButtonClick() {
		finish();
	}

	/**
	 * The adapter has already marked the row followed before this runs. On success the server
	 * fields are copied into the same strategy object that the list holds.
	 */
	private void addStockStrategy(final int position, final Strategy s, final ImageView imageView) {
		if (s != null) {
			DialogUtil.showProgressDialog(this);
			LoadControler controler = mStrategyModel
					.addStrategy(this, 2, s, new IStrategyBiz.AddStrategySuccessCallback() {

						@Override
						public void onSuccess(List<Strategy> result, AddStrategyResult info, String data,
								int actionId) {
							if (info != null) {
								AddStrategyResult.StrategyResult strategyResult = info.getInfor();
								if (strategyResult != null) {
									s.setIsFollowed(true);
									s.setStrategyName(strategyResult.getStrategyName());
									s.setStrategyId(strategyResult.getStrategyId());
									s.setLastNewsTime(strategyResult.getLastNewsTime());
									s.setChannel(strategyResult.getChannel());
									s.setGenre(strategyResult.getGenre());
									s.setImage(strategyResult.getImage());
									s.setPush(strategyResult.getPush());
									s.setShareUrl(strategyResult.getShareUrl());
									s.setUpdateCount(strategyResult.getUpdateCount());
									s.setTodayCount(strategyResult.getTotalCount());
								}
							}
							DialogUtil.dismissDialog();
							if (mRequestCache != null) {
								mRequestCache.removeRequest("7");
							}
							// 用户关注成功的时候，弹出提示框，进行提示
							if (mHandler != null) {
								DialogUtil.showTipDialog(TrackStockActivity.this,
										getString(R.string.follow_success));
								// The tip dialog closes after 1000 ms through message 3, and
								// message 4 broadcasts the stock-strategy update after 2000 ms.
								// Removing pending copies first keeps only one of each queued.
								mHandler.removeMessages(3);
								mHandler.sendEmptyMessageDelayed(3, 1000);

								mHandler.removeMessages(4);
								mHandler.sendEmptyMessageDelayed(4, 2000);
							}
						}

						@Override
						public void onError(String msg, String code, int actionId) {
							DialogUtil.dismissDialog();
							if (mRequestCache != null) {
								mRequestCache.removeRequest("7");
							}

							// Status "3" gets the same success tip and the row stays followed. Any
							// other failure reverts the row. Status "1" opens login, and other
							// statuses show the server message.
							if (!TextUtils.isEmpty(code) && code.equals("3")) {
								if (mHandler != null) {
									DialogUtil.showTipDialog(TrackStockActivity.this,
											getString(R.string.follow_success));
									mHandler.removeMessages(3);
									mHandler.sendEmptyMessageDelayed(3, 1000);
								}
							} else {
								// 加入关注失败的时候，页面上面显示的应该是未关注的情况
								s.setIsFollowed(false);
								if (imageView != null) {
									imageView.setSelected(false);
								}
								if (!TextUtils.isEmpty(code) && code.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(TrackStockActivity.this, LoginActivity.class);
									intent.putExtra("warning", true);
									startActivityForResult(intent, 1);
								} else {
									MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
								}
							}
						}
					});
			if (controler != null) {
				mRequestCache.pushRquest("7", controler);
			}
		}
	}

	/**
	 * 取消关注
	 */
	private void deleteStockStrategy(final Strategy s, final ImageView imageView) {
		if (s != null) {
			DialogUtil.showProgressDialog(this);
			LoadControler controler = mStrategyModel.deleteStrategy(this, s, new IStrategyBiz.StrategyCallback() {
				@Override
				public void onSuccess(List<Strategy> strategys, String content, int actionId) {
					DialogUtil.dismissDialog();
					if (mRequestCache != null) {
						mRequestCache.removeRequest(actionId + "");
					}

					// 用户取消关注成功的时候，弹出提示框，进行提示
					if (mHandler != null) {
						DialogUtil.showTipDialog(TrackStockActivity.this,
								getString(R.string.unfollow_success));
						mHandler.removeMessages(3);
						mHandler.sendEmptyMessageDelayed(3, 1000);

						// 通知更新个股策略
						mHandler.removeMessages(4);
						mHandler.sendEmptyMessageDelayed(4, 2000);
					}
				}

				@Override
				public void onError(String msg, String status, int actionId) {
					// 删除关注失败的时候，应该显示出已关注的样式
					s.setIsFollowed(true);
					DialogUtil.dismissDialog();
					MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
					if (mRequestCache != null) {
						mRequestCache.removeRequest(actionId + "");
					}
					if (imageView != null) {
						imageView.setSelected(true);
					}
				}
			});
			if (controler != null) {
				// Pushed under key "2"; the callbacks remove the key built from their actionId.
				mRequestCache.pushRquest("2", controler);
			}
		}
	}

	/**
	 * Holds the same list object that the activity gets through getStrategyList. Load-more appends
	 * and activity results change it in place, then notify.
	 */
	private class TrackStockAdapter extends BaseAdapter implements View.OnClickListener {
		private List<Strategy> strategies;
		private LayoutInflater mInflater;

		public TrackStockAdapter(Context context, List<Strategy> result) {
			strategies = result;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return strategies != null ? strategies.size() : 0;
		}

		@Override
		public Strategy getItem(int position) {
			// Returns null for a missing list or an out-of-range position, which onItemClick
			// checks for.
			return strategies != null && (position >= 0 && position < strategies.size()) ? strategies
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through the ViewHolder tag. The follow area is tagged with the holder
		 * on every bind so the click handler reads the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			Strategy strategy = strategies.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lv_item_recommend_strategy, parent, false);
				holder = new ViewHolder();
				holder.tvStockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
				holder.tvStockCode = (TextView) convertView.findViewById(R.id.tv_stock_code);
				holder.rlTrack = (ViewGroup) convertView.findViewById(R.id.item_rl_follow);
				holder.ivFollow = (ImageView) convertView.findViewById(R.id.iv_follow);
				holder.position = position;
				// The click listener is set once, when the row is created. Recycled rows keep it
				// and only get a new holder position.
				holder.rlTrack.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.rlTrack.setTag(holder);
			holder.tvStockName.setText(strategy.getStrategyName());
			holder.tvStockCode.setText(strategy.getStock().getStockName());
			if (strategy.isFollowed()) {
				holder.ivFollow.setSelected(true);
			} else {
				holder.ivFollow.setSelected(false);
			}
			return convertView;
		}

		/**
		 * Only swaps the list reference; the updateView call that follows is what redraws the
		 * list.
		 */
		public void setNewStrategyList(List<Strategy> list) {
			strategies = list;
		}

		public List<Strategy> getStrategyList() {
			return strategies;
		}

		/**
		 * Flips the followed state and icon at once, before the request. addStockStrategy or
		 * deleteStockStrategy reverts both if the server call fails.
		 */
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Strategy s = getItem(holder.position);
			if (!s.isFollowed()) {
				s.setIsFollowed(true);
				holder.ivFollow.setSelected(true);
				addStockStrategy(holder.position, s, holder.ivFollow);
			} else {
				s.setIsFollowed(false);
				holder.ivFollow.setSelected(false);
				deleteStockStrategy(s, holder.ivFollow);
			}
		}
	}
}
