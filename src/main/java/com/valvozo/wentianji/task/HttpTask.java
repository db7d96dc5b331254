package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.http.HTTPUtils;

import java.util.Map;

/**
 * 网络请求Task: method -1 is a GET of url, -2 a POST of params to url. The answer is read by parse
 * on a pool thread; handleResult gets it on the main thread, with getDataSucceed true when its
 * status is "true". No answer, or one parse cannot read, comes as a fail result.
 */
public abstract class HttpTask extends BaseTask {
    private int method;
    private Map<String, String> params;
    private String url;
    private BaseResult result;

    public HttpTask(Context context) {
    }

    public void execute(int method, Map<String, String> params, String url) {
        this.method = method;
        this.params = params;
        this.url = url;
        super.execute();
    }

    @Override
    public void getData() {
        String resultStr = method == -2 ? HTTPUtils.post(url, params) : HTTPUtils.get(url);
        result = resultStr == null || resultStr.isEmpty() ? null : parse(resultStr);
        if (result == null) {
            result = getFailResult("网络异常，请检查您的网络");
        }
        getDataSucceed = "true".equals(result.getStatus());
    }

    @Override
    public void handleDataInUIThread() {
        handleResult(getDataSucceed, result);
    }

    public abstract void handleResult(boolean getDataSucceed, BaseResult result);

    public abstract BaseResult parse(String resultStr);
}
