/*
 * Lets the user type a keyword to follow and lists advised keyword strategies. onCreate sets theme
 * and layout, injects views, registers with ActivityStack, builds an AddKeyNewsModel for this
 * activity, reads the followed strategies from the "strategies" extra and requests advised
 * keywords, which handleGetAdvirosyResult puts into the list. Submitting by button or Enter sends
 * the keyword to the model; handleAddResult then either shows a toast or shows a success dialog
 * for two seconds, opens NewsActivity for the new strategy and finishes. On first run a guide
 * image covers the input until tapped.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.NewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.AddKeyNewsAdapter;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.apptip.AppTipController;
import com.valvozo.wentianji.bean.AddKeywordResult;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyListResult;
import com.valvozo.wentianji.model.AddKeyNewsModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.AddSucceedDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddKeyNewsActivity extends Activity {

	public static final String TAG = "AddKeyNewsActivity";

	private boolean isNightMode;

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.et_add_key)
	private EditText etKeywords;
	@ViewInject(R.id.lv_advisory_keywords)
	private ListView lvAdvisoryKeywords;
	@ViewInject(R.id.iv_tip_add_news)
	private ImageView ivTipAddNews;
	@ViewInject(R.id.rl_follow_submit)
	private RelativeLayout rlAddSubmit;

	/**
	 * The adapter holds the same advisoryKeywords list, so refilling it in place and calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private BaseAdapter adapter;
	private List<Strategy> advisoryKeywords;
	private List<Strategy> strategies;

	private AddKeyNewsModel addKeyNewsModel;

	private AddSucceedDialog mAddSucceedDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		ViewUtils.inject(this);
		ActivityStack.getInstance().addActivity(this);
		addKeyNewsModel = new AddKeyNewsModel(this);
		initial();
		getAdvisoryKeyWords();
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightNewsTheme);
		} else {
			setTheme(R.style.DayNewsTheme);
		}
		setContentView(R.layout.activity_add_key_news);
	}

	private void initial() {
		strategies = (List<Strategy>) getIntent().getSerializableExtra("strategies");
		initialView();
	}

	private void initialView() {
		tvTitle.setText(R.string.title_add_key_news);
		// Must run before showAddNewsTip: both read the "addNews" flag, and showAddNewsTip sets
		// it. On first run showKeyboard still sees false and makes the input unfocusable, so the
		// keyboard does not open under the guide.
		showKeyboard();
		showAddNewsTip();
		advisoryKeywords = new ArrayList<Strategy>();
		adapter = new AddKeyNewsAdapter(this, advisoryKeywords, strategies, isNightMode);
		lvAdvisoryKeywords.setAdapter(adapter);
	}

	private void showAddNewsTip() {
		if (!AppTipStatusKeeper.getShowed(this, "addNews")) {
			final ImageView ivGuide = new ImageView(this);
			ivGuide.setImageResource(R.drawable.cover_guide_add_key);
			ivGuide.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide.setClickable(true);
			ivGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivGuide.setVisibility(View.GONE);
					etKeywords.setFocusable(true);
					etKeywords.setFocusableInTouchMode(true);
					etKeywords.requestFocus();
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The guide is a full-screen clickable overlay on top of the layout, so touches stop
			// there until it is tapped and hidden.
			addContentView(ivGuide, params);
			// Written at once, so the guide appears only on the first visit.
			AppTipStatusKeeper.writeShowed(this, "addNews", true);
		}
	}

	private void showKeyboard() {
		if (!AppTipStatusKeeper.getShowed(this, "addNews")) {
			etKeywords.setFocusable(false);
			etKeywords.setFocusableInTouchMode(false);
		} else {
			etKeywords.setFocusable(true);
			etKeywords.setFocusableInTouchMode(true);
			etKeywords.requestFocus();
			// The soft keyboard is shown 400 ms later on the timer's thread, and the timer then
			// cancels itself so it runs once.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) etKeywords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etKeywords, 0);
					timer.cancel();
				}
			}, 400);
		}
	}

	private void getAdvisoryKeyWords() {
		addKeyNewsModel.getAdvisoryKeywords();
	}

	public void handleGetAdvirosyResult(boolean getDataSucceed, BaseResult result) {
		if (getDataSucceed) {
			// The list is replaced in place only on success; on failure the old rows stay.
			advisoryKeywords.clear();
			advisoryKeywords.addAll(((StrategyListResult) result).getResult());
			adapter.notifyDataSetChanged();
		}
	}

	public void handleAddResult(boolean getDataSucceed, BaseResult result, final String keyword) {
		if (!getDataSucceed) {
			// On failure the server's message is shown and nothing else happens.
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			AppTipController.writeAdded(this, true);
			final String strategyId = ((AddKeywordResult) result).getStrategyId();
			mAddSucceedDialog = new AddSucceedDialog(this);
			mAddSucceedDialog.show();
			// The worker sleeps 2 s, then dismisses the dialog, opens NewsActivity with the
			// strategy id from the result and the typed keyword as its name, and finishes this
			// screen.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAddSucceedDialog.dismiss();
					goNews(strategyId, keyword);
					finish();
				}
			}).start();
			// Posted right away on the calling thread, before the two-second wait ends.
			EventBusUtils.postAddKeySucceed(false);
		}
	}

	private void goNews(String strategyId, String keyword) {
		Intent intent = new Intent(AddKeyNewsActivity.this, NewsActivity.class);
		intent.putExtra("strategyId", strategyId);
		intent.putExtra("strategyName", keyword);
		intent.putExtra("shouldShowDialog", false);
		intent.putExtra("isStock", false);
		startActivity(intent);
	}

	@OnClick({ R.id.rl_top_bar_back, R.id.rl_follow_submit })
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.rl_follow_submit:
			addKeyword();
			break;
		default:
			break;
		}
	}

	@OnItemClick(R.id.lv_advisory_keywords)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Strategy strategy = advisoryKeywords.get(position);
		goNews(strategy);
	}

	private void goNews(Strategy strategy) {
		// Only a followed strategy opens its news; otherwise a toast is shown and nothing opens.
		if (strategy.isFollowed()) {
			Intent intent = new Intent(AddKeyNewsActivity.this, NewsActivity.class);
			intent.putExtra("strategyId", strategy.getStrategyId());
			intent.putExtra("strategyName", strategy.getStrategyName());
			intent.putExtra("isStock", false);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.tip_not_follow, Toast.LENGTH_SHORT).show();
		}
	}

	private void addKeyword() {
		String keyword = etKeywords.getText().toString();
		// Input that StringUtils.keyIsEmpty rejects never reaches the model.
		if (StringUtils.keyIsEmpty(keyword)) {
			Toast.makeText(this, "您没有输入关键字", Toast.LENGTH_SHORT).show();
		} else {
			addKeyword(keyword);
		}
	}

	public void addKeyword(final String keyword) {
		addKeyNewsModel.addKey(keyword);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@OnKey(R.id.et_add_key)
	public boolean keyBoard(View v, int keyCode, KeyEvent event) {
		// Enter is consumed on both down and up, so no newline reaches the field, but submission
		// happens only on ACTION_DOWN, so one press sends one request.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				addKeyword();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00005", TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00005", TAG, 0);
	}

}
