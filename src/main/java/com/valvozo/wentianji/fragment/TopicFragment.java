/*
 * Shows one list of the user's topics, either news keywords or stock codes as chosen by the
 * constructor's topic code. The list supports pull-to-refresh, an edit mode with multi-select
 * delete, and opens the add, news, login and register screens. On view creation the list is first
 * filled from the local database for the current token's uid. Each resume, refresh, "add_topic"
 * event or successful delete then asks TopicModel for a fresh list, and TopicModel answers through
 * handleGetStrategyResult or handleDeleteResult. The single strategies list is shared with
 * TopicAdapter and written back to the database in onDestroy.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.activity.AddKeyNewsActivity;
import com.valvozo.wentianji.activity.AddKeyStockActivity;
import com.valvozo.wentianji.activity.LoginActivity;
import com.valvozo.wentianji.activity.MainActivity;
import com.valvozo.wentianji.activity.NewsActivity;
import com.valvozo.wentianji.activity.RegisterActivity;
import com.valvozo.wentianji.adapter.TopicAdapter;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.bean.StrategyListResult;
import com.valvozo.wentianji.db.StockDBUtils;
import com.valvozo.wentianji.db.TopicDBUtils;
import com.valvozo.wentianji.model.TopicModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.view.AuthDialog;
import com.valvozo.wentianji.view.TopicListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TopicFragment extends BaseFragment implements
		AuthDialog.OnItemClickListener, TopicListView.OnPushListener {

	public static final String TAG = "StrategyFragment";
	/**
	 * Only TOPIC_STOCK is compared against, so any other code yields a news list.
	 */
	public static final int TOPIC_NEWS = 0;
	public static final int TOPIC_STOCK = 1;

	/**
	 * Request codes let onActivityResult tell which started screen has returned.
	 */
	private static final int REQUEST_ADD_KEY = 1;
	private static final int REQUEST_GO_NEWS = 2;
	private static final int REQUEST_LOGIN = 3;
	private static final int REQUEST_REGISTER = 4;

	@ViewInject(R.id.lv_strategy)
	private TopicListView lvStrategy;
	@ViewInject(R.id.btn_delete)
	private Button mBtnDelete;

	/**
	 * Always built as a TopicAdapter in initialView, which the casts elsewhere rely on.
	 */
	private BaseAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is only changed in place with clear, addAll
	 * or setSelected; reassigning it would leave the adapter showing the old list.
	 */
	private List<Strategy> strategies;
	/**
	 * While true, item clicks toggle selection instead of opening the news screen.
	 */
	private boolean isEditing;
	private AuthDialog authDialog;

	private TopicModel topicModel;

	private View view;
	private boolean isStock;
	private TopicContainerFragment container;
	private boolean isNightMode;
	private int colorBgNightMode;
	private int colorBgDayMode;
	private String fontSizeMark;
	/**
	 * Bottom padding given to the list only while the delete button is visible.
	 */
	private int mPaddingBottomLv;

	/**
	 * Used by the container; the no-argument constructor leaves container null, which addKey
	 * checks before use, and onCreateView restores the other fields from the saved bundle.
	 */
	public TopicFragment(TopicContainerFragment container, int topicCode,
			String fontSizeMark, boolean isNightMode) {
		super();
		this.container = container;
		this.fontSizeMark = fontSizeMark;
		this.isStock = (topicCode == TOPIC_STOCK);
		this.isNightMode = isNightMode;
	}

	public TopicFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isStock = savedInstanceState.getBoolean("isStock");
			fontSizeMark = savedInstanceState.getString("fontSizeMark");
			isNightMode = savedInstanceState.getBoolean("isNightMode");
		}
		view = inflater.inflate(R.layout.fragment_topic, container, false);
		// Injection must come before initial(), because initialView and executeEdit use lvStrategy
		// and mBtnDelete.
		ViewUtils.inject(this, view);
		topicModel = new TopicModel(this, isStock);
		initial();
		return view;
	}

	@Override
	public void onResume() {
		// Every resume fetches the remote list, replacing whatever getStrategyLocally showed.
		getStrategy();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isStock", isStock);
		outState.putString("fontSizeMark", fontSizeMark);
		outState.putBoolean("isNightMode", isNightMode);
	}

	private void initial() {
		initialView();
		getStrategyLocally();
	}

	/**
	 * Resources are read and the root view exists before setBgNightMode colours it.
	 */
	private void initialView() {
		Resources r = getResources();
		mPaddingBottomLv = (int) r.getDimension(R.dimen.height_standard);
		colorBgNightMode = r.getColor(R.color.night_gray_light);
		colorBgDayMode = Color.WHITE;
		setBgNightMode();
		lvStrategy.setStock(isStock);
		lvStrategy.setOnPushListener(this);

		strategies = new ArrayList<Strategy>();
		adapter = new TopicAdapter(mActivity, this, strategies, fontSizeMark,
				isNightMode);
		lvStrategy.setAdapter(adapter);
	}

	public void setNightMode(boolean isNightMode) {
		// Acts only on a real change, so repeated calls with the same mode do no work.
		if (isNightMode != this.isNightMode) {
			this.isNightMode = isNightMode;
			setBgNightMode();
			((TopicAdapter) adapter).setNightMode(isNightMode);
		}
	}

	private void setBgNightMode() {
		if (isNightMode) {
			view.setBackgroundColor(colorBgNightMode);
		} else {
			view.setBackgroundColor(colorBgDayMode);
		}
	}

	/**
	 * 获取关键字，先从数据库上读
	 */
	public void getStrategyLocally() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mActivity);
		// Without a token nothing is loaded, and the list stays empty until the remote result
		// arrives.
		if (aToken == null) {
			Logger.e(TAG, "没有认证信息");
		} else {
			try {
				List<Strategy> strategiesLocal = TopicDBUtils.get(mActivity,
						aToken.getUid(), isStock);
				if (strategiesLocal != null && strategiesLocal.size() > 0) {
					strategies.addAll(strategiesLocal);
					adapter.notifyDataSetChanged();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void getStrategy() {
		topicModel.getTopics();
	}

	public void handleGetStrategyResult(boolean getDataSucceed,
			BaseResult result) {
		// The refresh indicator stops on both success and failure; on failure the current list is
		// kept unchanged.
		lvStrategy.onRefreshComplete();
		if (getDataSucceed) {
			// Cleared before the null check, so a successful but empty result empties the
			// displayed list.
			strategies.clear();
			List<Strategy> newStrategies = ((StrategyListResult) result)
					.getStrategyList();
			if (newStrategies != null && newStrategies.size() != 0) {
				strategies.addAll(newStrategies);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public String getStockName(String stockId) {
		return topicModel.getStockName(stockId);
	}

	@OnItemClick(R.id.lv_strategy)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is a header, so rows are offset by one: with 3 topics, positions 1 to 3 map to
		// indices 0 to 2.
		if (position > strategies.size()) {
			return;
		}
		if (position == 0) {// 第0项不对应关键字
			return;
		}

		if (isEditing) {
			setSelect(position - 1);
		} else {
			Strategy strategy = strategies.get(position - 1);
			goNews(strategy.getStrategyId(), strategy.getStrategyName());
		}
	}

	/**
	 * Edit mode turns off pull-to-refresh; leaving it clears every topic's selected flag.
	 */
	public void executeEdit(boolean isEditing) {
		this.isEditing = isEditing;
		((TopicAdapter) adapter).setSelectable(isEditing);
		lvStrategy.setFreshable(!isEditing);
		if (isEditing) {
			mBtnDelete.setVisibility(View.VISIBLE);
			lvStrategy.setPadding(0, 0, 0, mPaddingBottomLv);
		} else {
			mBtnDelete.setVisibility(View.GONE);
			lvStrategy.setPadding(0, 0, 0, 0);
			for (Strategy strategy : strategies) {
				strategy.setSelected(false);
			}
		}
	}

	private void setSelect(int position) {
		boolean isSelected = strategies.get(position).isSelected();
		strategies.get(position).setSelected(!isSelected);
		adapter.notifyDataSetChanged();
	}

	@OnClick({ R.id.btn_delete })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			deleteTopics();
			break;

		default:
			break;
		}
	}

	private void deleteTopics() {
		// Selected ids are joined with commas and the trailing comma is cut off, e.g. ids 5 and 9
		// give "5,9," then "5,9"; with no selection nothing is sent.
		String ids = "";
		for (Strategy strategy : strategies) {
			if (strategy.isSelected()) {
				ids += strategy.getStrategyId() + ",";
			}
		}
		if (!TextUtils.isEmpty(ids)) {
			ids = ids.substring(0, ids.length() - 1);
			topicModel.deleteTopic(ids);
		}
	}

	@Override
	public void onLoginClick() {
		goLogin();
	}

	@Override
	public void onRegisterClick() {
		goRegister();
	}

	public void handleDeleteResult(boolean getDataSucceed, BaseResult result) {
		// After a successful delete the whole list is refetched rather than edited locally.
		if (getDataSucceed) {
			getStrategy();
		}
	}

	public void addKey() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mActivity);
		if (aToken != null && strategies != null) {
			// Logged-in users are capped at 18 topics; users who are not logged in get the
			// login/register dialog at 9. For example, a guest with 9 topics sees the dialog,
			// while a logged-in user with 12 proceeds. A null token does nothing.
			if (aToken.isLogedIn() && strategies.size() >= 18) {
				Toast.makeText(mActivity, R.string.strategies_most_18,
						Toast.LENGTH_SHORT).show();
				if (container != null) {
					container.onResume();
				}
			} else if (!aToken.isLogedIn() && strategies.size() >= 9) {
				showAuthDialog();
			} else {
				if (isStock) {
					goAddKeyStock();
				} else {
					goAddKeyNews();
				}
			}
		}
	}

	/**
	 * The dialog theme follows night mode, and this fragment is the dialog's listener, so its
	 * clicks reach onLoginClick and onRegisterClick.
	 */
	private void showAuthDialog() {
		int themeId = R.style.DayDialogTheme;
		if (isNightMode) {
			themeId = R.style.NightDialogTheme;
		}
		authDialog = new AuthDialog(mActivity, themeId);
		authDialog.setOnItemClickListener(this);
		authDialog.show();
	}

	public void goAddKeyNews() {
		Intent intent = new Intent(mActivity, AddKeyNewsActivity.class);
		// The cast holds because strategies is created as an ArrayList in initialView.
		intent.putExtra("strategies", (Serializable) strategies);
		startActivityForResult(intent, REQUEST_ADD_KEY);
		mActivity.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}

	public void goAddKeyStock() {
		Intent intent = new Intent(mActivity, AddKeyStockActivity.class);
		intent.putExtra("strategies", (Serializable) strategies);
		startActivityForResult(intent, REQUEST_ADD_KEY);
		mActivity.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}

	public void goLogin() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
		mActivity.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}

	public void goRegister() {
		Intent intent = new Intent(mActivity, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER);
		mActivity.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}

	/**
	 * 改变我的关键字的文字大小
	 */
	public void changeTopicFontSize() {
		String fontSizeMark = UserSettingKeeper.getFontSetting(mActivity);
		((TopicAdapter) adapter).changeFontSizeTopic(fontSizeMark);
		adapter.notifyDataSetChanged();
	}

	private void goNews(String strategyId, String strategyName) {
		Intent intent = new Intent(mActivity, NewsActivity.class);
		intent.putExtra("strategyId", strategyId);
		if (isStock) {
			// For stock topics the name is a stock code; a found display name is prefixed with
			// four spaces between, e.g. name + "    " + code.
			String stockName = StockDBUtils.getStockName(mActivity, strategyName);
			if (!TextUtils.isEmpty(stockName)) {
				strategyName = stockName + "    " + strategyName;
			}
		}
		intent.putExtra("strategyName", strategyName);
		intent.putExtra("shouldShowDialog", false);
		intent.putExtra("isStock", isStock);
		startActivityForResult(intent, REQUEST_GO_NEWS);
	}

	@Override
	public void onRefresh() {
		getStrategy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Login or register makes the host refresh user info and the
		// device token; add-key and news returns refresh nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_KEY:// 从AddKeyActivity返回，不用刷新
				break;
			case REQUEST_LOGIN:
			case REQUEST_REGISTER:
				updateUserinfo();
				uploadDeviceToken();
				break;
			case REQUEST_GO_NEWS:// 从NewsActivity返回，不刷新
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新用户账户信息
	 */
	private void updateUserinfo() {
		((MainActivity) mActivity).updateUserinfo();
	}

	/**
	 * The cast requires the hosting activity to be a MainActivity.
	 */
	private void uploadDeviceToken() {
		((MainActivity) mActivity).uploadDeviceToken();
	}

	/**
	 * Runs on the main thread whenever an event tagged "add_topic" is posted, and refetches the
	 * list.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "add_topic")
	private void updateTopics(Object o) {
		getStrategy();
	}

	@Override
	public void onDestroy() {
		// The in-memory list is persisted before the fragment is torn down.
		saveLocally();
		super.onDestroy();
	}

	private void saveLocally() {
		Logger.e(TAG, "保存到本地");
		// An empty list skips the save, so rows stored earlier for this uid and topic type stay as
		// they were.
		if (strategies.size() != 0) {
			AccessToken aToken = AccessTokenKeeper.getAccessToken(mActivity);
			if (aToken == null) {
				Logger.e(TAG, "没有认证信息");
			} else {
				try {
					TopicDBUtils.save(mActivity, aToken.getUid(), isStock,
							strategies);
					Logger.e(TAG, "保存完毕");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
