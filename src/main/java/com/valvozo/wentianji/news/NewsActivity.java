/*
 * Shows news for strategies read from the local database, one strategy at a time, with
 * NewsFragmentsTool driving the pager and keyword label. The starting strategy comes from the
 * launching intent's index extra. The previous/next arrows, the drop-down of strategy names, and
 * the refresh and share buttons all forward to the fragments tool. The activity registers on
 * ActivityStack as an observer, so a pushed message for the strategy named in the keyword bar
 * lights a red dot. clearHasNewMark resets that strategy's count and hides the dot.
 */
package com.valvozo.wentianji.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.db.DBStrategyTool;
import com.valvozo.wentianji.jpush.ExtraMsg;
import com.valvozo.wentianji.strategy.Strategy;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ScreenUtils;
import com.valvozo.wentianji.widget.Observer;
import com.valvozo.wentianji.widget.StrategyPopupWindow;

import java.util.List;

public class NewsActivity extends FragmentActivity implements Observer,
		IWeiboHandler.Response {
	public static final String TAG = "NewsActivity";

	private int index;
	private List<Strategy> strategies;
	private NewsFragmentsTool fragmentsTool;
	@ViewInject(R.id.rl_news_key_bar)
	private RelativeLayout rlKeyBar;
	@ViewInject(R.id.tv_news_key)
	private TextView tvKey;
	@ViewInject(R.id.iv_news_previous_key)
	private ImageView ivPrevious;
	@ViewInject(R.id.iv_news_next_key)
	private ImageView ivNext;
	@ViewInject(R.id.vp_news)
	private ViewPager vpNews;
	@ViewInject(R.id.v_news_key)
	private View vRedDot;

	@Override
	protected void onCreate(Bundle arg0) {
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_news);
		// 添加activity
		ActivityStack.getInstance().addActivity(this);
		// Registering as observer lets update receive pushed messages; onDestroy removes both
		// registrations.
		ActivityStack.getInstance().addObserver(this);
		// 注入View
		ViewUtils.inject(this);
		// 初始化
		initial();
	}

	private void initial() {
		// Strategies must load first, because the fragments tool is built from that list and the
		// start index.
		initialStrategies();
		initialNewsFragments();
	}

	private void initialStrategies() {
		// Without an index extra the first strategy, position 0, is shown.
		index = getIntent().getIntExtra("index", 0);
		strategies = getStrategyLocally();
	}

	/**
	 * 本地所有策略
	 * 
	 * @return
	 */
	private List<Strategy> getStrategyLocally() {
		return DBStrategyTool.getInstance(this).get();
	}

	private void initialNewsFragments() {
		// With no stored strategies no fragments tool is created, so every handler that checks for
		// it does nothing.
		if (strategies != null && strategies.size() != 0) {
			fragmentsTool = new NewsFragmentsTool(this, tvKey, vpNews);
			fragmentsTool.initial(strategies, index);
		}
	}

	@OnClick({ R.id.iv_news_back, R.id.iv_news_logo, R.id.iv_news_share,
			R.id.iv_news_previous_key, R.id.iv_news_next_key, R.id.tv_news_key })
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.iv_news_back:
			goBack();
			break;
		case R.id.iv_news_logo:
			refresh();
			break;
		case R.id.iv_news_share:
			shareStrategy();
			break;
		case R.id.iv_news_previous_key:
			goLastKey();
			break;
		case R.id.iv_news_next_key:
			goNextKey();
			break;
		case R.id.tv_news_key:
			showDropDown();
			break;
		default:
			break;
		}
	}

	private void shareStrategy() {
		if (fragmentsTool != null) {
			fragmentsTool.shareStrategy();
		}
	}

	public void showPrevious(boolean shouldShow) {
		Logger.e(TAG, "shouldShow = " + shouldShow + ", previous.isShown() = "
				+ ivPrevious.isShown());
		if (shouldShow) {
			ivPrevious.setVisibility(View.VISIBLE);
		} else {
			ivPrevious.setVisibility(View.GONE);
		}
	}

	public void showNext(boolean shouldShow) {
		Logger.e(TAG, "shouldShow = " + shouldShow + ", previous.isShown() = "
				+ ivNext.isShown());
		if (shouldShow) {
			ivNext.setVisibility(View.VISIBLE);
		} else {
			ivNext.setVisibility(View.GONE);
		}
	}

	private void refresh() {
		if (fragmentsTool != null) {
			fragmentsTool.refresh();
		}
	}

	private void goLastKey() {
		if (fragmentsTool != null) {
			fragmentsTool.changeToLast();
		}
	}

	private void goNextKey() {
		if (fragmentsTool != null) {
			fragmentsTool.changeToNext();
		}
	}

	private void goKey(int index) {
		if (fragmentsTool != null) {
			fragmentsTool.changeTo(index);
		}
	}

	private void showDropDown() {
		String[] data = new String[strategies.size()];
		for (int i = 0; i < strategies.size(); i++) {
			data[i] = strategies.get(i).getStrategyName();
		}
		StrategyPopupWindow mtpw = new StrategyPopupWindow(this, strategies,
				rlKeyBar);
		mtpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.drop_down));
		// The listener passes the clicked position to goKey as a strategy index, then dismisses
		// the popup.
		mtpw.setOnItemClickListener(new PopOnItemClickListener(mtpw));
		// A y offset of -5 dp, converted to pixels for the screen density, lifts the popup 5 dp
		// into the bar's bottom edge.
		int pwOffsetY = -5;
		mtpw.showAsDropDown(rlKeyBar, 0,
				ScreenUtils.dp2px(this, pwOffsetY));
	}

	// 策略选择事件监听
	private class PopOnItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow window;

		public PopOnItemClickListener(PopupWindow window) {
			this.window = window;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			goKey(position);
			window.dismiss();
		}

	}

	@Override
	public void update(int actionId, Object result) {
		// Only action id 1 is handled, and its result is cast to ExtraMsg; every other action is
		// ignored.
		if (actionId == 1) {
			refreshList((ExtraMsg) result);
		}
	}

	private void refreshList(ExtraMsg result) {
		String id = result.getContent().getStrategyid();
		// A missing or empty strategy id in the message leaves all strategies unchanged.
		if (id == null || id.equals("")) {
			return;
		}
		Strategy straToUpadate = null;
		// The first strategy with a matching id takes the pushed message count and last news time.
		// With no match, straToUpadate stays null and showStrategyChange only logs.
		for (Strategy stra : strategies) {
			if (id.equals(stra.getStrategyId())) {
				stra.setStrategyCount(result.getContent().getMsgNum());
				stra.setLastNewsTime(result.getContent().getLastNewsTime());
				straToUpadate = stra;
				break;
			}
		}
		showStrategyChange(straToUpadate);
	}

	private void showStrategyChange(Strategy straToUpadate) {
		if (straToUpadate == null) {
			Logger.e(TAG, "=====需要更新的策略为空=====");
			return;
		}
		String keyword = tvKey.getText().toString();
		String stragetyName = straToUpadate.getStrategyName();
		if (stragetyName == null) {
			Logger.e(TAG, "=====需要更新的策略名为空=====");
			return;
		}
		// The dot appears only when the updated strategy is the one whose name the keyword bar
		// shows. Updates to other strategies change just their stored counts.
		if (stragetyName.equals(keyword)) {
			showHasNewMark(true);
		}
	}

	private void showHasNewMark(boolean shouldShow) {
		if (shouldShow) {
			vRedDot.setVisibility(View.VISIBLE);
		} else {
			vRedDot.setVisibility(View.GONE);
		}
	}

	public void clearHasNewMark(String strategyId) {
		// Sets the matching strategy's count to "0"; the dot is hidden whether or not any strategy
		// matched.
		for (Strategy stra : strategies) {
			if (stra.getStrategyId().equals(strategyId)) {
				stra.setStrategyCount("0");
				break;
			}
		}
		showHasNewMark(false);
	}

	@Override
	protected void onDestroy() {
		// 移除activity
		ActivityStack.getInstance().removeActivity(this);
		ActivityStack.getInstance().removeObserver(this);
		super.onDestroy();
	}

	private void goBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing, so the caller gets RESULT_OK on every back press,
		// including the back icon.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent reaches the pager only when a fragments tool exists.
		if (fragmentsTool != null) {
			fragmentsTool.onNewIntent(intent);
			Logger.e(TAG, "onNewIntent");
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes 0, 1 and 2 are logged as success, cancel and failure; nothing else reacts to
		// the share result.
		switch (baseResp.errCode) {
		case 0:
			Logger.d(TAG, "weibo share OK");
			break;
		case 1:
			Logger.d(TAG, "weibo share CANCEL");
			break;
		case 2:
			Logger.d(TAG, "weibo share FAIL");
			break;
		default:
			break;
		}
	}
}
