/*
 * Places an order and starts payment: apply posts the order fields to the pay URL, the reply is
 * parsed into a PayinfoResult, and checkOrder picks WeChat or Alipay by the chlId channel.
 * Alipay's outcome returns through onAliPayed to returnResult and the caller's OnPaidListener,
 * while HTTP and parse errors report false directly. The WeChat path and rejected orders report
 * nothing through this listener.
 */
package com.valvozo.wentianji.pay.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.pay.ali.AliPayExecutor;
import com.valvozo.wentianji.pay.bean.PayinfoResult;
import com.valvozo.wentianji.pay.wx.WXPayExecutor;
import com.valvozo.wentianji.util.log.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * 支付业务逻辑处理类
 */
public class PayModel extends BaseModel implements AliPayExecutor.OnPayedListener {
	public static final String TAG = PayModel.class.getSimpleName();
	
	public interface OnPaidListener{
		void onPaid(boolean isPaid);
	}
	
	private Context mContext;
	private String mPayChannel;
	
	private OnPaidListener mOnPaidListener;
	
	public PayModel(Context context) {
		this.mContext = context;
	}
	
	//提交订单
	public void apply(final Map<String, String> keyValues, OnPaidListener listener) {
		this.mOnPaidListener = listener;
		
		AccessToken aToken = checkToken(mContext);
		// With no saved access token the user is only shown a toast, and the listener is not
		// called.
		if (aToken == null) {
			Toast.makeText(mContext, "您至少要使用天机一次", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String url = TianjiURLCreator.payUrl(aToken);
		// The channel is kept for checkOrder, so keyValues needs a chlId entry whenever an order
		// succeeds; a missing one makes equals fail on null there.
		mPayChannel = keyValues.get("chlId");
		
        LoadControlerCache requestCache = new LoadControlerCache();

        final BaseModel.ErrorCallback callback = new BaseModel.ErrorCallback() {

            @Override
            public void onError(String msg, String status, int actionId) {
                Logger.e(TAG, "status = " + status + ", msg = " + msg);
                BaseResult result = new BaseResult();
                result.setMessage("解析错误");
                result.setStatus("5");
                // Unlike returnResult, this and the HTTP error path call the listener without a
                // null check, so apply needs a non-null listener.
                mOnPaidListener.onPaid(false);
            }

        };
        
        // Action id 37 is passed back to each callback and matches the key the controller is
        // cached under.
        LoadControler controller = RequestManager.getInstance().post(url, keyValues, null, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
            	PayinfoResult result = parseData(mContext, data, PayinfoResult.class, callback, actionId);
            	checkOrder(result);
            }

            @Override
            public void onRequest() {
                Iterator<String> iter = keyValues.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = keyValues.get(key);
                    Logger.i(TAG, "======postParams==>>key=" + key + ",value=" + value);
                }
                Logger.i(TAG, "======url==>>" + url);
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, errorMsg);
                BaseResult result = new BaseResult();
                result.setMessage("Http请求错误");
                result.setStatus("5");
                mOnPaidListener.onPaid(false);
            }
        }, 37);

        requestCache.pushRquest("37", controller);
	}
	
	private void doPayByAli(String payInfo) {
		if (payInfo != null) {
			new AliPayExecutor(mContext, this).pay(payInfo);
		}
	}
	
	private void doPayByWX(String payInfo) {
		if (payInfo != null) {
			WXPayExecutor.pay(mContext, payInfo);
		}
	}
	
	private void returnResult(boolean isSucceed) {
		if (mOnPaidListener != null) {
			mOnPaidListener.onPaid(isSucceed);
		}
	}
	
	/**
	 * 验证支付参数,并调起支付
	 */
	public void checkOrder(PayinfoResult result){
		// An order counts as accepted only when the reply exists, its status is "1000" and it has
		// data; otherwise it is logged and dropped.
		if (result ==null|| !result.getStatus().equals("1000") || result.getData()==null) {
			Logger.e(TAG, "=====服务端获取数据为空 =====");
			return;
		}
		
		PayinfoResult.Payinfo payinfo= result.getData();
		if (TextUtils.isEmpty(payinfo.getPayinfo())) {
			Logger.e(TAG, "===== 支付信息为空 =====");
			return;
		}
		
		// For example, chlId "1004" goes to WeChat and "1002" to Alipay; any other channel starts
		// no payment.
		if (mPayChannel.equals("1004")) {
			doPayByWX(payinfo.getPayinfo());
		} else if (mPayChannel.equals("1002")) {
			doPayByAli(payinfo.getPayinfo());
		}
		
	}

	@Override
	public void onAliPayed(boolean isSucceed) {
		// Alipay results arrive here because doPayByAli registers this model as the executor's
		// listener.
		returnResult(isSucceed);
	}
	
}
