/*
 * Shows the payment failure screen with a back control that just leaves it, returning no result,
 * since PayActivity starts it without a request code.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class PayFailActivity extends Activity implements View.OnClickListener {
	public static final String TAG = PayFailActivity.class.getSimpleName();
	private RelativeLayout mRlTopBarBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_fail);
		intialView();
	}

	private void intialView() {
		mRlTopBarBack = (RelativeLayout) findViewById(R.id.rl_top_bar_back);
		mRlTopBarBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the default back handling, which finishes this screen and returns to PayActivity.
	 */
	private void goBack() {
		super.onBackPressed();
	}
}
