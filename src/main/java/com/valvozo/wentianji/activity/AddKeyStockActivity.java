/*
 * Runs the keyword-search screen for adding stocks, using an in-app keyboard view in place of the
 * system input method. Each text change starts a fresh query through AddKeyStockModel. Loading
 * more pages asks the model for the next batch. The model's results arrive in handleQueryResult,
 * where isQueryFromTop decides whether the shared stocks list is replaced or appended to before
 * the adapter refreshes. Tapping an added stock opens NewsActivity. A successful add shows a
 * confirmation dialog for two seconds, then opens that strategy's news and closes this screen.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.NewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.AddKeyStockAdapter;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.apptip.AppTipController;
import com.valvozo.wentianji.bean.AddKeywordResult;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.db.StockDBUtils;
import com.valvozo.wentianji.model.AddKeyStockModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.view.KeyboardUtil;
import com.valvozo.wentianji.view.AddSucceedDialog;
import com.valvozo.wentianji.view.RefreshAndLoadMoreListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AddKeyStockActivity extends Activity implements RefreshAndLoadMoreListView.OnLoadMoreListener {
	public static final String TAG = "AddKeyStockActivity";

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;

	@ViewInject(R.id.lv_stocks)
	private RefreshAndLoadMoreListView lvStocks;

	@ViewInject(R.id.et_add_key)
	private EditText etKeywords;

	private ProgressDialog progressDialog;
	private AddKeyStockModel addKeyModel;

	/**
	 * True for a new keyword query and false for a next-page request, so handleQueryResult knows
	 * whether to clear the list first.
	 */
	private boolean isQueryFromTop = true;

	/**
	 * Strategies passed in by the caller under the "strategies" extra and handed to the adapter;
	 * it may be null if the extra is absent.
	 */
	private List<Strategy> strategies;

	private BaseAdapter adapter;

	/**
	 * The same list instance is given to the adapter, so adding to or clearing it and then calling
	 * notifyDataSetChanged is what updates the rows.
	 */
	private List<NewStock> stocks;

	private AddSucceedDialog mAddKeySucceeddialog;

	private KeyboardUtil keyborad;
	// 添加提醒
	@ViewInject(R.id.iv_tip_add_stock)
	private ImageView ivTipAddStock;

	private boolean isNightMode;// 夜间模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and before any content view
		// is set. The model is created before initial(), because the text watcher attached there
		// and the empty-keyword query below both call into it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().addActivity(this);
		addKeyModel = new AddKeyStockModel(this);
		initial();
		queryStock("");
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		// The theme is always the day theme whatever the night-mode setting; the flag only reaches
		// the adapter. setTheme runs before setContentView so the inflated layout picks it up.
		setTheme(R.style.DayNewsTheme);
		setContentView(R.layout.activity_add_key_stock);
	}

	@SuppressWarnings("unchecked")
	private void initial() {
		strategies = (List<Strategy>) getIntent()
				.getSerializableExtra("strategies");
		initialView();

		showAddStockTip();
	}

	private void initialView() {
		tvTitle.setText(R.string.title_add_key_stock);
		stocks = new ArrayList<NewStock>();
		adapter = new AddKeyStockAdapter(this, stocks, strategies, isNightMode);
		lvStocks.setAdapter(adapter);
		lvStocks.setOnLoadMoreListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在添加...");
		// The custom keyboard is bound to the keyword field; hideSoftInputMethod below keeps the
		// system keyboard from also appearing.
		keyborad = new KeyboardUtil((KeyboardView) findViewById(R.id.keyboard_view), this, etKeywords);
		hideSoftInputMethod(etKeywords);
		etKeywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus alone can bring the custom keyboard up, and showKeyboard is skipped when
				// it is already visible.
				if (hasFocus && !keyborad.isShowing()) {
					keyborad.showKeyboard();
				}
			}
		});

		etKeywords.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!keyborad.isShowing()) {
					keyborad.showKeyboard();
				}
				// Returning false lets the EditText still handle the touch itself, for example
				// cursor placement and focus.
				return false;
			}
		});
		etKeywords.addTextChangedListener(new EditChangedListener());
	}

	/** 显示到添加提醒 */
	private void showAddStockTip() {
		// Shown at most once per stored "addNews" flag. The flag is written as soon as the overlay
		// is added, not when it is dismissed, so leaving the screen without tapping still counts
		// as shown.
		if (!AppTipStatusKeeper.getShowed(this, "addNews")) {
			final ImageView ivGuide1 = new ImageView(this);
			ivGuide1.setImageResource(R.drawable.cover_guide_add_key);
			ivGuide1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide1.setClickable(true);
			ivGuide1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivGuide1.setVisibility(View.GONE);
				}
			});

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// A full-screen clickable image is laid over the content. Clicking it hides the image,
			// and while it is visible it takes the touches meant for the views beneath.
			addContentView(ivGuide1, params);

			AppTipStatusKeeper.writeShowed(this, "addNews", true);
		}
	}

	public void hideSoftInputMethod(EditText ed) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String methodName = null;
		int currentVersion = Build.VERSION.SDK_INT;
		// On API 16 and above the public setShowSoftInputOnFocus(false) is called, on API 14–15
		// the method named setSoftInputShownOnFocus, both through reflection. Below API 14, or
		// when lookup fails, the input type is set to TYPE_NULL instead. Other reflection errors
		// are only printed and leave the field unchanged.
		if (currentVersion >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}

		if (methodName == null) {
			ed.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				ed.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit, including deleting down to an empty string, restarts the search from the
			// first page.
			queryStock(s.toString());
		}
	}

	private void queryStock(String keyword) {
		isQueryFromTop = true;
		addKeyModel.query(keyword);
	}

	private void queryStockMore() {
		isQueryFromTop = false;
		addKeyModel.queryMore();
	}

	@Override
	public void onLoadMore() {
		queryStockMore();
	}

	/**
	 * Always ends the list's loading state first, even on failure. On failure or a null list
	 * nothing else changes, so the rows shown stay as they were.
	 */
	public void handleQueryResult(boolean getDataSucceed, List<NewStock> stocks) {
		lvStocks.onLoadMoreCompleted();
		if (getDataSucceed && stocks != null) {
			// For a new query, paging is re-enabled and old rows are dropped. An empty batch then
			// turns paging off. For example, a top query returning 20 stocks shows 20, and a
			// following page returning 0 leaves those 20 and stops further load-more.
			if (isQueryFromTop) {
				lvStocks.setLoadMoreable(true);
				this.stocks.clear();
			}
			if (stocks.size() == 0) {
				lvStocks.setLoadMoreable(false);
			}
			this.stocks.addAll(stocks);
			adapter.notifyDataSetChanged();
		}
	}

	public void handleAddResult(boolean getDataSucceed, BaseResult result,
			final String keyword) {
		// On failure, the message from the result object is shown, so the model must pass a
		// non-null result here.
		if (!getDataSucceed) {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else {
			AppTipController.writeAdded(this, true);
			// On success the result is cast to AddKeywordResult to read the new strategy's id.
			final String strategyId = ((AddKeywordResult) result)
					.getStrategyId();
			mAddKeySucceeddialog = new AddSucceedDialog(this);
			mAddKeySucceeddialog.show();
			// A background thread waits 2000 ms, then dismisses the dialog, opens the news screen
			// and finishes this activity. The add event below is posted right away, before that
			// wait ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAddKeySucceeddialog.dismiss();
					goNews(strategyId, keyword);
					finish();
				}
			}).start();
			EventBusUtils.postAddKeySucceed(true);
		}
	}

	private void goNews(String strategyId, String keyword) {
		Intent intent = new Intent(this, NewsActivity.class);
		// The display name is the stored stock name, four spaces, then the code, for example "Name
		// 600000". If no name is found for the keyword it is just the keyword.
		String stockName = StockDBUtils.getStockName(this, keyword);
		String strategyName = keyword;
		if (!TextUtils.isEmpty(stockName)) {
			strategyName = stockName + "    " + keyword;
		}
		intent.putExtra("strategyId", strategyId);
		intent.putExtra("strategyName", strategyName);
		intent.putExtra("shouldShowDialog", false);
		intent.putExtra("isStock", true);
		startActivity(intent);
	}

	@OnClick({ R.id.rl_top_bar_back })
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			super.finish();
			break;
		default:
			break;
		}
	}

	@OnItemClick({ R.id.lv_stocks })
	private void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List position is shifted by one, so the row at position 1 maps to stocks index 0.
		goNews(this.stocks.get(position - 1));
	}

	private void goNews(NewStock stock) {
		String strategyName = stock.getStockCode();
		// Only stocks already marked as added have a strategy id to open. Others get a toast and
		// no navigation.
		if (stock.isAdded()) {
			String strategyId = stock.getStrategyId();
			Intent intent = new Intent(this, NewsActivity.class);
			intent.putExtra("strategyId", strategyId);
			String stockName = StockDBUtils.getStockName(this, strategyName);
			if (!TextUtils.isEmpty(stockName)) {
				strategyName = stockName + "    " + strategyName;
			}
			intent.putExtra("strategyName", strategyName);
			intent.putExtra("isStock", true);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.tip_not_follow, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Asks the model to add the keyword. Success or failure is then handled in handleAddResult
	 * with the same keyword.
	 */
	public void addKeywords(String keyword) {
		addKeyModel.addKey(keyword);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the custom keyboard if it is showing, and only a second press leaves
		// the screen.
		if (keyborad.isShowing()) {
			keyborad.hideKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page code "00006" pairs this screen's resume and pause reports. Both MobclickAgent
		// and StatisticalAgent are told on every resume and pause.
		StatisticalAgent.getInstance().onResume("00006",
				"AddKeyStockActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00006",
				"AddKeyStockActivity", 0);
	}

}
