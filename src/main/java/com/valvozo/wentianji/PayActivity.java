/*
 * Lets the user confirm and pay for an order passed in through intent extras, pick one of two pay
 * channels, and then go to a success or failure screen. onCreate registers with the EventBus and
 * reads the extras before binding the views, because the views display those values. pay() checks
 * gid and amount, builds the request map and hands it to PayModel. The outcome can come back three
 * ways (onPaid, the tagged EventBus event, or a new intent), and each one ends in doPayAfterPay.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.wentianji.pay.model.PayModel;
import com.valvozo.wentianji.pay.util.PriceUtils;
import com.valvozo.wentianji.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PayActivity extends Activity implements View.OnClickListener,
		PayModel.OnPaidListener {
	public static final String TAG = PayActivity.class.getSimpleName();
	/**
	 * Request code for the success screen; onActivityResult checks it so this screen closes when
	 * that one returns.
	 */
	private static final int REQUEST_PAY_SUCCEED = 1;

	private RelativeLayout mRlTopBarBack;

	private TextView mTvGameName;
	private TextView mTvUserName;
	private TextView mTvPrice;
	private RelativeLayout mRlPayAli;
	private RelativeLayout mRlPayWx;
	private ImageView mIvCheckedAli;
	private ImageView mIvCheckedWx;
	private Button mBtnPay;

	/**
	 * Index into mIvsPayChannel of the selected channel; the default 0 must agree with the id and
	 * name that changePayChannel(0) sets.
	 */
	private int mCurrentPayChannelIndex = 0;
	private String mCurrentPayChannelId = "1002";
	private String mCurrentPayChannelName = "支付宝";
	/**
	 * Check-mark images, indexed by the same channel number that onClick passes to
	 * changePayChannel.
	 */
	private List<ImageView> mIvsPayChannel;
	private int mColorBlue;
	private int mColorLightBlue;

	private String mGameName;
	private String mSerialNumer;
	private String mUserName;
	private String mAmountStr;
	private String mGuid;
	private String mGid;
	private String mPayTime;
	/**
	 * Amount in cents as received; it stays 0 when extras are missing, and pay() rejects that.
	 */
	private int mAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Needed for getWXPayResult to receive tagged events; undone in onDestroy.
		EventBus.getDefault().register(this);
		init();
	}

	private void init() {
		// Extras must be read before initView, which writes mGameName, mUserName and mAmount into
		// the views.
		getPayChannel();
		initParams();
		initView();
	}

	private void initView() {
		mRlTopBarBack = (RelativeLayout) findViewById(R.id.rl_top_bar_back);
		mRlTopBarBack.setOnClickListener(this);
		mTvGameName = (TextView) findViewById(R.id.tv_game_name);
		mTvGameName.setText(mGameName);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserName.setText(mUserName);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		// cent2Yuan converts the cent amount; this text is also passed to the success screen as
		// payAmount.
		mAmountStr = PriceUtils.cent2Yuan(mAmount) + "  元";
		mTvPrice.setText(mAmountStr);

		// Add order fixes the indexes: Ali row is 0, Wx row is 1.
		mIvsPayChannel = new ArrayList<ImageView>();
		mRlPayAli = (RelativeLayout) findViewById(R.id.rl_pay_ali);
		mRlPayAli.setOnClickListener(this);
		mRlPayWx = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		mRlPayWx.setOnClickListener(this);
		mIvCheckedAli = (ImageView) findViewById(R.id.iv_ali_checked);
		mIvsPayChannel.add(mIvCheckedAli);
		mIvCheckedWx = (ImageView) findViewById(R.id.iv_wx_checked);
		mIvsPayChannel.add(mIvCheckedWx);

		mBtnPay = (Button) findViewById(R.id.btn_submit);
		mBtnPay.setOnClickListener(this);
		mColorBlue = Color.parseColor("#99DDFF");
		mColorLightBlue = Color.parseColor("#BBDDFF");
	}

	/**
	 * Without extras, getExtras() returns null and the resulting exception is caught, leaving the
	 * fields null or 0, so pay() refuses to send.
	 */
	private void initParams() {
		try {
			mAmount = getIntent().getExtras().getInt("amount");
			mGid = getIntent().getExtras().getString("gid");
			mGuid = getIntent().getExtras().getString("guid");
			mGameName = getIntent().getExtras().getString("gName");
			mSerialNumer = getIntent().getExtras().getString("serialNumber");
			mUserName = getIntent().getExtras().getString("userName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPayChannel() {
	}

	/**
	 * Does nothing if the index is already selected. Otherwise it sets the id and name sent in the
	 * request, checks the new image and unchecks the old one before storing the index, because
	 * unchecking needs the old value. Example: current 0, index 1 gives id "1004", image 1
	 * checked, image 0 unchecked, index 1.
	 */
	private void changePayChannel(int index) {
		if (index != mCurrentPayChannelIndex) {
			if (index == 0) {
				mCurrentPayChannelId = "1002";
				mCurrentPayChannelName = "支付宝";
			} else if (1 == index) {
				mCurrentPayChannelId = "1004";
				mCurrentPayChannelName = "微信支付";
			} else if (2 == index) {
				mCurrentPayChannelId = "1001";
				mCurrentPayChannelName = "百度钱包";
			}
			mIvsPayChannel.get(index).setImageResource(R.drawable.checked);
			mIvsPayChannel.get(mCurrentPayChannelIndex).setImageResource(
					R.drawable.unchecked);
			mCurrentPayChannelIndex = index;
		}
	}

	/**
	 * Common end point for all three result paths.
	 */
	private void doPayAfterPay(boolean isPaySucceed) {
		if (isPaySucceed) {
			goPaySucceed();
		} else {
			goPayFail();
		}
	}

	/**
	 * Extra keys must match PaySucceedActivity.initParams; started for a result so its return
	 * closes this screen as well.
	 */
	private void goPaySucceed() {
		Intent intent = new Intent(this, PaySucceedActivity.class);
		intent.putExtra("gameName", mGameName);
		intent.putExtra("payAmount", mAmountStr);
		intent.putExtra("payChannel", mCurrentPayChannelName);
		intent.putExtra("payTime", mPayTime);
		startActivityForResult(intent, REQUEST_PAY_SUCCEED);
	}

	/**
	 * Started without a request code, so returning from it leaves this screen open for another
	 * try.
	 */
	private void goPayFail() {
		Intent intent = new Intent(this, PayFailActivity.class);
		startActivity(intent);
	}

	private void goBack() {
		this.finish();
	}

	/**
	 * Missing gid is reported first, then a zero amount; only then is the request sent. A toast
	 * duration of 0 is Toast.LENGTH_SHORT.
	 */
	private void pay() {
		if (TextUtils.isEmpty(mGid)) {
			Toast.makeText(this, "缺少参数", 0).show();
		} else {
			if (mAmount == 0) {
				Toast.makeText(this, "金额不能为零", 0).show();
			} else {
				// oType, phoneNum and remark are sent empty; amount goes as the cent integer in
				// text, e.g. 1500 becomes "1500".
				Map<String, String> params = new HashMap<String, String>();
				params.put("oType", "");
				params.put("phoneNum", "");
				params.put("remark", "");
				params.put("amount", "" + mAmount);
				params.put("gid", mGid);
				params.put("chlId", mCurrentPayChannelId);
				params.put("chlName", mCurrentPayChannelName);
				params.put("guid", mGuid);
				params.put("serialNumber", mSerialNumer);
				// This activity is the listener, so PayModel reports back through onPaid.
				new PayModel(this).apply(params, this);
				// Time recorded when the request is made and shown later as payTime.
				mPayTime = TimeUtils.getCurrentTime();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.btn_submit:
			pay();
			break;
		case R.id.rl_pay_ali:
			changePayChannel(0);
			break;
		case R.id.rl_pay_wx:
			changePayChannel(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent read the new extras; a missing wxPayResult
		// reads as false and leads to the failure screen.
		setIntent(intent);
		boolean wxPayResult = getIntent().getBooleanExtra("wxPayResult", false);
		doPayAfterPay(wxPayResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from the success screen, or any RESULT_OK, makes this screen report RESULT_OK
		// to its own caller and close.
		if (requestCode == REQUEST_PAY_SUCCEED || resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPaid(boolean isSucceed) {
		Toast.makeText(this, isSucceed ? "支付成功" : "支付失败", 0).show();
		doPayAfterPay(isSucceed);
	}

	/**
	 * Receives boolean events posted with this tag while the activity is registered.
	 */
	@Subscriber(tag = "wxPayResult")
	public void getWXPayResult(boolean wxPayResult) {
		doPayAfterPay(wxPayResult);
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregister is ignored so super.onDestroy still runs.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
