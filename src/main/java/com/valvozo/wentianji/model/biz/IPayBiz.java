/*
 * Declares a single payment call that reports its outcome to a PayModel.OnPaidListener.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.valvozo.wentianji.pay.model.PayModel;

import java.util.Map;

/**
 * 支付业务接口
 *
 */
public interface IPayBiz {
	
	void apply(Context context, Map<String, String> params, PayModel.OnPaidListener listener);
}
