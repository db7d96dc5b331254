/*
 * Runs one Alipay payment: pay stores the order string and starts the task, doInNewThread passes
 * it to the Alipay SDK PayTask and keeps the returned status code, and handleDataInMainThread
 * turns that code into a true or false callback. The context must be an Activity, because PayTask
 * is built from it by a cast.
 */
package com.valvozo.wentianji.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.valvozo.wentianji.pay.thread.NewThreadTask;
import com.valvozo.wentianji.util.log.Logger;

/**
 * 开始支付宝支付
 */
public class AliPayExecutor extends NewThreadTask{
	public static final String TAG = AliPayExecutor.class.getSimpleName();
	/**
	 * Only this status counts as success; every other code is reported to the listener as false.
	 */
	private static final String ALI_PAY_RESULT_SUCCEED = "9000";//支付宝支付成功
	
	private String mPayInfo;
	private String mResultCode;
	
	private Context mContext;
	private OnPayedListener mListener;
	
	public interface OnPayedListener{
		void onAliPayed(boolean isSucceed);
	}
	
	public AliPayExecutor(Context context, OnPayedListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}
	
	public void pay(String payInfo){
		mPayInfo = payInfo;
		execute();
	}

	@Override
	public void doInNewThread() {
		// Returning here leaves mResultCode null, which handleDataInMainThread then reports as a
		// failed payment.
		if (mPayInfo == null) {
			Logger.e(TAG, "====== 支付信息payInfo空 =====");
			return;
		}
		
		PayTask alipay = new PayTask((Activity)mContext);
		String result = alipay.pay(mPayInfo);
		AliPayResult payResult = new AliPayResult(result);
		mResultCode = payResult.getResultStatus();
		Logger.e(TAG, "====== 返回码 ====>>" + mResultCode);
	}

	@Override
	public void handleDataInMainThread() {
		if (mResultCode == null) {
			Logger.e(TAG, "====== 没有支付返回码 =====");
			
			if (mListener != null) {
				mListener.onAliPayed(false);
			}
			return;
		}
		
		if (mListener == null) {
			Logger.e(TAG, "====== 没有结果监听 =====");
			return;
		}
		
		mListener.onAliPayed(TextUtils.equals(mResultCode, ALI_PAY_RESULT_SUCCEED));
	}

}
