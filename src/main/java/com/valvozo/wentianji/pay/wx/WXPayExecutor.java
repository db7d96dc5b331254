/*
 * Turns a JSON pay order into a WeChat SDK PayReq and sends it to the WeChat client. The JSON is
 * parsed into WeChatPayInfo, and the app id is read from the application meta-data key WX_APP_KEY.
 * The API instance is registered with that id, and each PayReq field is copied from the parsed
 * order before sendReq. The request fields are then written to the log.
 */
package com.valvozo.wentianji.pay.wx;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.pay.util.FastJsonUtils;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.log.Logger;

public class WXPayExecutor {
    public static final String TAG = WXPayExecutor.class.getSimpleName();

    public static void pay(Context context, String json) {
        WeChatPayInfo weChatPayInfo = FastJsonUtils.getResult(json, WeChatPayInfo.class);

        // The same value is both the registered app id and req.appId, so this meta-data entry must
        // hold the app id that the order fields in the JSON belong to.
        String appKey = AppUtils.getApplicationMetaData(context, "WX_APP_KEY");

        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null); // context
                                                                 // 跳转的通道
        msgApi.registerApp(appKey);

        PayReq req = new PayReq();
        req.appId = appKey; // 应用标识
        req.partnerId = weChatPayInfo.getPartnerid(); // 微信支付分配的商户号
        req.prepayId = weChatPayInfo.getPrepayid(); // 预支付订单
        req.packageValue = weChatPayInfo.getPackage();
        req.nonceStr = weChatPayInfo.getNoncestr(); // 随机字符串，防重发
        req.timeStamp = weChatPayInfo.getTimestamp(); // 时间戳，防重发
        req.sign = weChatPayInfo.getSign(); // 签名
        msgApi.sendReq(req);

        Logger.e(TAG, "====== APPID ====>>" + req.appId);
        Logger.e(TAG, "====== partnerId ====>>" + req.partnerId);
        Logger.e(TAG, "====== prepayId ====>>" + req.prepayId);
        Logger.e(TAG, "====== packageValue ====>>" + req.packageValue);
        Logger.e(TAG, "====== nonceStr ====>>" + req.nonceStr);
        Logger.e(TAG, "====== timeStamp ====>>" + req.timeStamp);
        Logger.e(TAG, "====== sign ====>>" + req.sign);
    }

}
