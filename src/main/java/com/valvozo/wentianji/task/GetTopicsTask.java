/*
 * Requests the strategy list for one genre and hands the parsed StrategyListResult to the
 * subclass's handleGetStrategyResult. It makes the same request as TopicModel.getTopics, with the
 * genre passed in by the caller.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.StrategyListResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.pay.util.FastJsonUtils;

/**
 * 获取主题
 *
 *
 */
public abstract class GetTopicsTask extends HttpTask {

    private Context context;

    public GetTopicsTask(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取主题
     *
     * @param genre 主题类型：股票
     */
    public void get(String genre) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        // The genre is appended without encoding, so get("gupiao") adds "&genre=gupiao" to the
        // list URL.
        String url = URLUtils.getStrategyListURL(aToken) + "&genre=" + genre;
        execute(
            -1, null, url);
    }

    @Override
    public void handleResult(boolean getDataSucceed, BaseResult result) {
        handleGetStrategyResult(getDataSucceed, result);
    }

    @Override
    public BaseResult parse(String resultStr) {
        return FastJsonUtils.getResult(
            resultStr, StrategyListResult.class);
    }

    public abstract void handleGetStrategyResult(
        boolean getDataSucceed, BaseResult baseResult);
}
