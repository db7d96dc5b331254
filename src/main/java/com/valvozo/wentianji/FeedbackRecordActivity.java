/*
 * Lists the user's past feedback in a ListView backed by FeedbackRecordAdapter. initData requests
 * the list. On success the list goes to the adapter, an empty-state layout is toggled, and a
 * handler message calls notifyDataSetChanged. Tapping a row opens FeedbackDetailsActivity with
 * that entry's id. The request is kept under key "12" in a LoadControlerCache that onDestroy
 * clears.
 */
package com.valvozo.wentianji;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.FeedbackRecordAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.FeedbackResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IFeedbackBiz;

import java.util.List;

public class FeedbackRecordActivity extends BaseActivity implements View.OnClickListener{
	private static final int HANDLE_UPDATE_VIEW = 0x00;
	private ImageView rlBack;
	private TextView tvTitle;
	private ListView mLvRecord;
	private FeedbackRecordAdapter mAdapter;
	private IFeedbackBiz mFeedbackModel;
	private LinearLayout mLlNotFeedback;
	private LoadControlerCache mRequestCache = null;
	private TextView mBarRight;
	/**
	 * Kept alongside the adapter's copy so a clicked row's position can be looked up here; it is
	 * set by the success callback.
	 */
	private List<FeedbackResult.Feedback> fedback;
	/**
	 * Runs notifyDataSetChanged when the callback posts HANDLE_UPDATE_VIEW, and skips it if the
	 * adapter is not yet created.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_record);
		initView();
		initData();
	}

	private void initData() {
		mRequestCache = new LoadControlerCache();
		mFeedbackModel = TianjiModelFactory.getFeedbackModelProxy(this);
		LoadControler controler = mFeedbackModel.getFeedback(this, new IFeedbackBiz.FeedbackCallback() {
			@Override
			public void onSuccess(BaseResult result, int actionId) {
				fedback = ((FeedbackResult)result).getFedback();
				// A null or empty list shows the "no feedback" layout; any entries hide it.
				if(fedback == null || fedback.size() == 0){
					mLlNotFeedback.setVisibility(View.VISIBLE);
				}else{
					mLlNotFeedback.setVisibility(View.GONE);
				}
				// The list is handed to the adapter even when it is null, and the refresh is then
				// posted through the handler.
				mAdapter.setDataList(fedback);
				mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
				// onDestroy sets mRequestCache to null, so both callbacks check it in case they
				// run after the screen is destroyed.
				if(mRequestCache != null){
					mRequestCache.removeRequest(actionId + "");
				}
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				if (mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
			}
		});
		if(controler != null){
			mRequestCache.pushRquest("12", controler);
		}
	}
	
	/**
	 * Creates the adapter before initData runs, so the success callback always finds mAdapter set.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlBack = (ImageView) findViewById(R.id.iv_top_bar_back);
		mLlNotFeedback = (LinearLayout) findViewById(R.id.ll_not_feedback);
		mLvRecord = (ListView) findViewById(R.id.lv_record);
		mAdapter = new FeedbackRecordAdapter(this);
		mLvRecord.setAdapter(mAdapter);
		tvTitle.setText(R.string.top_bar_right);
		rlBack.setOnClickListener(this);
		mLvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the same fedback list that was given to the adapter,
				// and its id is passed on through FeedbackDetailsActivity.startActivity.
				String fId = fedback.get(position).getId();
				FeedbackDetailsActivity.startActivity(FeedbackRecordActivity.this, fId);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the request cache and the feedback list and drops both references.
		super.onDestroy();
		if(mRequestCache != null){
			mRequestCache.clear();
			mRequestCache = null;
		}
		if(fedback !=null){
			fedback.clear();
			fedback = null;
		}
	}
}
