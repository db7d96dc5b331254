/*
 * Fetches the list of hot-news channels and passes the parsed HotNewsChannelResult to a registered
 * listener. The access token is read once, when the model is built. If it was missing,
 * getHotNewsChannel logs an error and returns without a request. The callback checks for a
 * listener only when the response arrives and drops the result if none is set, so the listener
 * should be set before requesting.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.HotNewsChannelResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.pay.util.FastJsonUtils;
import com.valvozo.wentianji.util.log.Logger;

public class HotNewsChannelModel {

    public static final String TAG = HotNewsChannelModel.class.getSimpleName();

    /**
     * Captured once in the constructor, so a token saved later is not seen by this instance.
     */
    private AccessToken mAccessToken;

    private Context mContext;

    private OnGetHotNewsChannelListener mOnGetHotNewsChannelListener;

    public HotNewsChannelModel(Context context) {
        mContext = context;
        mAccessToken = AccessTokenKeeper.getAccessToken(mContext);
    }

    public interface OnGetHotNewsChannelListener {
        public void onGetHotNewsChnnel(boolean getDataSucceed, BaseResult result);
    }

    /**
     * 获取热点新闻频道
     */
    public void getHotNewsChannel() {
        // No request and no callback happen in this case, so the listener never hears about the
        // missing token.
        if (mAccessToken == null) {
            Logger.e(TAG, "没有认证信息");
            return;
        }
        String url = URLUtils.getHotNewsChannelsURL(mAccessToken);
        // A new task is built per request, so repeated calls each run on their own instance.
        new GetHotNewsChannelTask(mContext).execute(-1, null, url);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnGetHotNewsChannelListener(OnGetHotNewsChannelListener onGetHotNewsChannelListener) {
        this.mOnGetHotNewsChannelListener = onGetHotNewsChannelListener;
    }

    private class GetHotNewsChannelTask extends HttpTask {
        public GetHotNewsChannelTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            // Read when the result arrives, so whichever listener is set at that moment receives
            // it.
            if (mOnGetHotNewsChannelListener != null)
                mOnGetHotNewsChannelListener.onGetHotNewsChnnel(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(resultStr, HotNewsChannelResult.class);
        }
    }

}
