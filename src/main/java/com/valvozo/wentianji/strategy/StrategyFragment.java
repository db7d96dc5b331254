/*
 * Shows the user's subscribed strategies in a list. The list is filled first from the local
 * database and then replaced by a list fetched from the server on a worker thread, which is also
 * saved back to the database. Every change to the list goes through showStrategy. It runs on the
 * UI thread, changes the shared strategies list that the adapter reads, then calls
 * checkCoverStatus to show or hide the empty cover and enable or disable the sliding menu. Push
 * updates arrive through update as an Observer. Deletes are posted to the server, and the reply is
 * matched back to the list by strategy id.
 */
package com.valvozo.wentianji.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.db.DBStrategyTool;
import com.valvozo.wentianji.http.BasicResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.jpush.ExtraMsg;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.news.NewsActivity;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.utils.DialogUtils;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ToastUtils;
import com.valvozo.wentianji.widget.DeleteStrategyDialog;
import com.valvozo.wentianji.widget.Observer;
import com.valvozo.wentianji.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅策略界面
 */
public class StrategyFragment extends Fragment implements AdapterView.OnItemLongClickListener, Observer {

	public static final String TAG = "StrategyFragment";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult refetches the list for both when
	 * the result is RESULT_OK.
	 */
	public static final int REQUEST_ADD_KEY = 1;
	public static final int REQUEST_SHOW_NEWS = 2;
	
	/**
	 * Modes for showStrategy, each fixing how its object is cast: REFRESH takes a List of
	 * Strategy, DELETE an Integer index, UPDATE an ExtraMsg.
	 */
	private static final int SHOW_REFRESH = 1;
	private static final int SHOW_DELETE = 2;
	private static final int SHOW_UPDATE = 3;
	
	/** 本fragment的view */
	private View view;
	/**
	 * Kept from onCreateView; every UI change from worker threads is posted through its
	 * runOnUiThread.
	 */
	private Activity activity;
	private LayoutInflater inflater;

	@ViewInject(R.id.lv_strategy)
	private ListView lvStrategy;
	@ViewInject(R.id.rl_strategy_cover)
	private RelativeLayout rlCover;
	
	private StrategyAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so it is only changed in place (clear, addAll,
	 * remove) and never reassigned.
	 */
	private List<Strategy> strategies = new ArrayList<Strategy>();
	
	/** 分享对话框 */
	private ShareDialog shareDialog;
	
	/**
	 * Raw JSON of the last fetch, written on the worker thread and passed to NewsActivity on item
	 * click; it stays null until a fetch returns.
	 */
	private String strStrategyResult;
	/** 当前夜间模式走状态 */
	private boolean isNightMode;
	/**
	 * 创建视图，注入控件并加载订阅策略
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and removed in onDestroy, so push updates reach this fragment only while
		// it exists.
		ActivityStack.getInstance().addObserver(this);
		activity = this.getActivity();
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_strategy, container, false);
		// Must run before initial, because lvStrategy and rlCover are only set by this injection.
		ViewUtils.inject(this, view);
		initial();
		return view;
	}
	
	/** 初始化列表，加载数据库内容，刷新列表 */
	private void initial() {
		// The adapter must exist before the database load and the network fetch try to fill the
		// list; the fetched list then replaces the database one.
		initialStrategyList();
		getStrategiesFromDB();
		getStrategy();
	}
	
	/** 初始化订阅策略列表，添加头部，脚部 */
	private void initialStrategyList() {
		View header = this.inflater.inflate(R.layout.header_lv_strategy, lvStrategy, false);
		// The header is not selectable, and it shifts every list position by one, which is why the
		// click handlers use position - 1.
		lvStrategy.addHeaderView(header, null, false);
		View footer = this.inflater.inflate(R.layout.footer_lv_strategy, lvStrategy, false);
		lvStrategy.addFooterView(footer, null, false);
		
		lvStrategy.setOnItemLongClickListener(this);
		adapter = new StrategyAdapter(activity, strategies);
		lvStrategy.setAdapter(adapter);
	}
	
	/** 获取数据库中的订阅策略数据 */
	private void getStrategiesFromDB() {
		List<Strategy> strategiesDB = DBStrategyTool.getInstance(activity).get();
		// An empty or missing database list leaves the list as it is, but the cover is still
		// checked.
		if (strategiesDB != null && strategiesDB.size() != 0) {
			this.showStrategy(SHOW_REFRESH, strategiesDB);
		}
		this.checkCoverStatus();
	}
	
	@Override
	public void update(int actionId, Object result) {
		// Only action id 1 is handled, and its result is treated as an ExtraMsg.
		if (actionId == 1) {
			refreshList((ExtraMsg)result);
		}
	}
	
	/** 刷新本地以及页面数据 */
	private void refreshList(ExtraMsg result) {
		String id = result.getContent().getStrategyid();
		// Messages with a null or empty strategy id are ignored.
		if (id != null && !id.equals("")) {
			this.showStrategy(SHOW_UPDATE, result);
		}
	}
	
	private void refreshLocally(Strategy strategy) {
		DBStrategyTool.getInstance(activity).update(strategy);
	}
	

	/** 获取订阅策略信息，请求返回数据解析并显示 */
	private void getStrategy() {
		// When offline, nothing is fetched and the list keeps its database contents.
		if (NetworkState.getInstance(activity).isConneted()) {
			URLManager urlManager = URLManager.getInstance(activity);
			if (urlManager == null) {
				ToastUtils.show2User(activity, 1);
				return;
			}
			final String url = urlManager.getStrategyListURL();

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs on the worker thread; the result is stored in the field before parsing.
					strStrategyResult = HTTPUtils.get(url);
					
					if (strStrategyResult == null) {
						Logger.e(TAG, "返回策略列表数据为空");
					} else {
						StrategyListResult slResult = 
								FastJsonTools.getResult(strStrategyResult, StrategyListResult.class);
						// The list is replaced only when status is "true" and the list is not
						// empty, so an empty server list keeps the current entries.
						if (slResult != null && slResult.getStatus().equals("true") && slResult.getStrategyList().size() > 0) {
							
							try {
								Logger.e(TAG, "befor change");
								// showStrategy only posts to the UI thread, so the save below may
								// run before the list is actually swapped.
								showStrategy(SHOW_REFRESH, slResult.getStrategyList());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							DBStrategyTool.getInstance(activity).save(slResult.getStrategyList());
						}
					}
					
				}
			}).start();
		}
	}

	protected void saveLocally() {
		DBStrategyTool.getInstance(activity).save(strategies);
	}
	

	public void deleteStrategy(int index) {
		// When offline, nothing is sent and toast code 1 is shown.
		if (NetworkState.getInstance(activity).isConneted()) {
			doDelete(index);
		} else {
			ToastUtils.show2User(activity, 1);
		}
	}

	private void doDelete(final int index) {
		URLManager urlManager = URLManager.getInstance(activity);
		final String url = urlManager.deleteStrategiesURL();
		
		final Map<String, String> params = new HashMap<String, String>();
		// The id is read before the request. The result is matched back to the list by that id.
		final String strategyId = strategies.get(index).getStrategyId();
		params.put("strategyIds", strategyId);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null result is passed on and ignored by showDeleteResult.
				final String result = HTTPUtils.post(url, params);

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The index is looked up again because the list may have changed during
						// the request; if the id is gone, the result is dropped without a toast.
						for (int i = 0; i < strategies.size(); i++) {
							if (strategyId.equals(strategies.get(i).getStrategyId())) {
								showDeleteResult(result, i);
								return;
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The server message is shown whatever the status; only "true" removes the entry, first from
	 * the database and then from the list at this index.
	 */
	protected void showDeleteResult(String result, final int index) {
		if (result != null) {
			BasicResult bResult = FastJsonTools.getResult(result, BasicResult.class);
			if (bResult != null) {
				DialogUtils.showToast(activity, 
						bResult.getMessage(), 
						Toast.LENGTH_SHORT);
				// 成功则刷新列表
				if (bResult.getStatus().equals("true")) {
					String strategyId = strategies.get(index).getStrategyId();
					deleteLocally(strategyId);
					this.showStrategy(SHOW_DELETE, index);
				} 
			} 
		} 
	}
	
	private void deleteLocally(String strategyId) {
		DBStrategyTool.getInstance(activity).delete(strategyId);
	}



	/**
	 * Example: showStrategy(SHOW_DELETE, 2) removes the third strategy, notifies the adapter and
	 * then rechecks the cover.
	 */
	private void showStrategy(final int mark, final Object object) {
		
		if (strategies == null) {
			Logger.e(TAG, "策略列表为空字符串");
			this.checkCoverStatus();
		} else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mark == SHOW_REFRESH) {
						// Clearing and refilling keeps the one list instance the adapter holds.
						strategies.clear();
						strategies.addAll((List<Strategy>)object);
						adapter.notifyDataSetChanged();
					} else if (mark == SHOW_DELETE) {
						// intValue selects remove(int), which removes by position, rather than
						// remove(Object).
						strategies.remove(((Integer)object).intValue());
						adapter.notifyDataSetChanged();
					} else if (mark == SHOW_UPDATE) {
						ExtraMsg msg = (ExtraMsg)object;
						String id = msg.getContent().getStrategyid();
						Strategy billStra = null;
						// The first strategy with a matching id is updated.
						for (Strategy stra : strategies) {
							if (id.equals(stra.getStrategyId())) {
								billStra = stra;
								break;
							}
						}
						// An id not in the list changes nothing.
						if (billStra == null) {
							checkCoverStatus();
							return;
						}
						// The shared object is changed in place, so the adapter shows the new
						// count after notify, and then it is written to the database.
						billStra.setStrategyCount(msg.getContent().getMsgNum());
						billStra.setLastNewsTime(msg.getContent().getLastNewsTime());
						Strategy straToUpadate = billStra;
						adapter.notifyDataSetChanged();
						refreshLocally(straToUpadate);
					}
					
					checkCoverStatus();
				}
			});
		}
	}

	/** 当订阅策略为空时，提示添加订阅策略 */
	private void checkCoverStatus() {
		// Posted to the UI thread so it can be called from either the worker thread or the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 空时显示此界面
				if (strategies == null || strategies.size() <= 0) {
					rlCover.setVisibility(View.VISIBLE);
					setMenuEnable(false);
				} else {
					rlCover.setVisibility(View.GONE);
					setMenuEnable(true);
				}
			}
		});
	}

	/** 各接见事件方法方法 */
	@OnClick(
			{
				R.id.iv_strategy_menu,
				R.id.iv_strategy_share,
				R.id.tv_strategy_input
			})
	private void clickMethod(View v) {
		// The menu button toggles the sliding menu; the input button closes an open menu instead
		// of opening keyword input.
		switch (v.getId()) {
		case R.id.iv_strategy_menu:
			if (isMenuShowing()) {
				scrollToStrategy();
			} else {
				scrollToMenu();
			}
			break;
			
		case R.id.iv_strategy_share:
			/** 分享 */
			shareApp();
			break;
			
			/* 输入 */
		case R.id.tv_strategy_input:
			if (isMenuShowing()) {
				scrollToStrategy();
			} else {
				goAddKeyword();
			}
			break;
			
			
		default:
			break;
		}
	}
	
	/** 分享 */
	private void shareApp() {
		shareDialog = new ShareDialog(activity);
		shareDialog.show();
	}
	
	

	/** 跳转到订阅消息列表 */
	@OnItemClick(R.id.lv_strategy)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, NewsActivity.class);
		intent.putExtra("strategyResult", strStrategyResult);
		// position - 1 removes the header offset.
		intent.putExtra("index", position - 1);
		this.startActivityForResult(intent, REQUEST_SHOW_NEWS);
	}
	
	/** 长按订阅策略 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header offset, so position 1 is strategies index 0.
		final int index = position - 1;
		final Strategy strategy = strategies.get(index);
		
		/* 删除策略 */
		new DeleteStrategyDialog(this, strategies.get(index), index).show();

		return true;
	}
	
	/** 设置可不可以滑动 */
	private void setMenuEnable(boolean isEnable) {
		// These menu helpers do nothing, and isMenuShowing returns false, unless the host is
		// MainActivity.
		if (activity instanceof MainActivity) {
			((MainActivity)activity).setSlidingMenuEnable(isEnable);
		}
	}
	
	private boolean isMenuShowing() {
		if (activity instanceof MainActivity) {
			return ((MainActivity)activity).isSlidingMenuShowing();
		}
		return false;
	}
	
	 /** 滑动到菜单 */
	private void scrollToMenu() {
		if (activity instanceof MainActivity) {
			((MainActivity)activity).scrollToMenu();
		}
	}
	
	/** 滑动到主页 */
	private void scrollToStrategy() {
		if (activity instanceof MainActivity) {
			((MainActivity)activity).scrollToContent();
		}
	}
	
	/** 跳到关键词输入页面 */
	private void goAddKeyword() {
		if (!NetworkState.getInstance(activity).isConneted()) {
			ToastUtils.show2User(activity, 1);
			return;
		}
		
		// The limit is 18 custom strategies for registered users and 9 for others; for example, a
		// registered user with 18 entries whose stggre id is not "2" gets toast code 7 and no
		// input screen.
		if (AccessTokenKeeper.getAccessToken(this.activity).isRegistered()) {
			if (strategies != null && customerStrategySize() == 18) {
				ToastUtils.show2User(activity, 7);
				return;
			}
		} else {
			if (strategies != null && customerStrategySize() == 9) {
				ToastUtils.show2User(activity, 2);
				return;
			}
		}
		
		Intent intent = new Intent(activity, AddKeywordsActivity.class);
		this.startActivityForResult(intent, REQUEST_ADD_KEY);
	}
	
	/**
	 * Counts only strategies whose stggre id is not "2"; those are left out of the add limit.
	 */
	private int customerStrategySize() {
		int size = 0;
		for (Strategy s : strategies) {
			if (!s.getStggreId().equals("2")) {
				size++;
			}
		}
		return size;
	}
	
	/** 添加了策略以后需要刷新策略列表 */
	public void updateStrategy() {
		getStrategy();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				/* 跳转到添加关键词界面返回 */
				case REQUEST_ADD_KEY:
				/* 跳转到智客显示新闻界面返回 */
				case REQUEST_SHOW_NEWS:
					Logger.e(TAG, "before getStra");
					getStrategy();
					Logger.e(TAG, "after getStra");
					break;
				
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		ActivityStack.getInstance().removeObserver(this);
		super.onDestroy();
	}

	/**
	 * Forwarded only if a share dialog has been created by shareApp.
	 */
	public void onNewIntent(Intent intent) {
		if (shareDialog != null) {
			shareDialog.onNewIntent(intent);
		}
	}


}
