/*
 * Shows the receipt of a finished payment from four string extras and returns RESULT_OK when the
 * user taps back. initParams must run before initView, which puts the values into the text views.
 * PayActivity starts this screen for a result and closes itself when it returns.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PaySucceedActivity extends Activity implements View.OnClickListener {
	public static final String TAG = PaySucceedActivity.class.getSimpleName();
	private Button mBtnBack;
	private TextView mTvGameName;
	private TextView mTvPayAmount;
	private TextView mTvPayChannel;
	private TextView mTvPayTime;
	private String mGameName = "";
	private String mPayAmount = "";
	private String mPayChannel = "";
	private String mPayTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_succeed);
		init();
	}

	private void init() {
		initParams();
		initView();
	}

	/**
	 * Keys match the extras put by PayActivity.goPaySucceed; a missing key makes getStringExtra
	 * return null, while a thrown exception resets all four fields to empty strings.
	 */
	private void initParams() {
		try {
			mGameName = getIntent().getStringExtra("gameName");
			mPayAmount = getIntent().getStringExtra("payAmount");
			mPayChannel = getIntent().getStringExtra("payChannel");
			mPayTime = getIntent().getStringExtra("payTime");
		} catch (Exception e) {
			mGameName = "";
			mPayAmount = "";
			mPayChannel = "";
			mPayTime = "";
			e.printStackTrace();
		}
	}

	private void initView() {
		mTvGameName = (TextView) findViewById(R.id.tv_game_name);
		mTvPayAmount = (TextView) findViewById(R.id.tv_amount);
		mTvPayChannel = (TextView) findViewById(R.id.tv_pay_channel);
		mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
		mTvGameName.setText(mGameName);
		mTvPayAmount.setText(mPayAmount);
		mTvPayChannel.setText(mPayChannel);
		mTvPayTime.setText(mPayTime);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * The result is set before finishing so PayActivity gets RESULT_OK; the system back key skips
	 * this and returns RESULT_CANCELED, but PayActivity still closes because the request code
	 * matches.
	 */
	private void goBack() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
