/*
 * Asks the server for a verification code for a phone number and passes the reply, parsed as
 * VcodeResult, to the subclass's handleGetVcodeResult. The request carries only the number, under
 * the "loginName" key, and its URL is built without an access token.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.VcodeResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.pay.util.FastJsonUtils;

import java.util.HashMap;

/**
 * 获取验证码Step
 *
 *
 */
public abstract class GetVcodeTask extends HttpTask {
    public static final String TAG = "GetVcodeModel";
    private Context context; // 上下文
    /**
     * Set to true after any failed request; no code in this class sets it back to false.
     */
    private boolean couldUpdateVToken; // 是否能更新验证码用口令

    public GetVcodeTask(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号
     */
    public void getVcode(String phoneNum) {
        String url = URLUtils.getVcodeURL();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginName", phoneNum);
        super.execute(
            -2, params, url);
    }

    @Override
    public void handleResult(boolean getDataSucceed, BaseResult result) {
        // The flag is recorded before the subclass callback runs.
        if (!getDataSucceed) {
            couldUpdateVToken = true;
        }

        handleGetVcodeResult(getDataSucceed, result);
    }

    @Override
    public BaseResult parse(String resultStr) {
        return FastJsonUtils.getResult(
            resultStr, VcodeResult.class);
    }

    public abstract void handleGetVcodeResult(
        boolean getDataSucceed, BaseResult baseResult);
}
