/*
 * Fetches a page of hot news for a time range and genre and hands the parsed HotNewsResult to a
 * registered listener. The token is read once at construction. A missing token ends the request
 * with a log line and no callback. All four query values are strings passed straight to the URL
 * builder, with no checking here.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.utils.FastJsonUtils;
import com.valvozo.wentianji.utils.Logger;

public class HotNewsModel {

    public static final String TAG = HotNewsModel.class.getSimpleName();

    /**
     * Captured once in the constructor, so a token stored afterwards is not picked up.
     */
    private AccessToken mAccessToken;

    private Context mContext;

    private OnGetHotNewsListener mOnGetHotNewsListener;

    public HotNewsModel(Context context) {
        mContext = context;
        mAccessToken = AccessTokenKeeper.getAccessToken(mContext);
    }

    public interface OnGetHotNewsListener {
        /**
         * Called with the outcome of each hot-news request made through GetHotNewsTask.
         */
        public void onGetHotNewsChannel(boolean getDataSucceed, BaseResult result);
    }

    /**
     * get hot news
     */
    public void getHotNews(String timeRange, String genre, String pageNum, String pageSize) {
        // Returns before building the URL, so no task runs and the listener gets no call.
        if (mAccessToken == null) {
            Logger.e(TAG, "没有认证信息");
            return;
        }
        String url = URLUtils.getHotNewsURL(mAccessToken, timeRange, genre, pageNum, pageSize);
        // Each call runs a fresh task, so several pages can be requested without reusing one.
        new GetHotNewsTask(mContext).execute(-1, null, url);
    }

    /**
     * Replaces any earlier listener; null turns delivery off.
     */
    public void setOnGetHotNewsListener(OnGetHotNewsListener onGetHotNewsListener) {
        this.mOnGetHotNewsListener = onGetHotNewsListener;
    }

    private class GetHotNewsTask extends HttpTask {
        public GetHotNewsTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            // Checked when the response arrives; without a listener the parsed result is
            // discarded.
            if (mOnGetHotNewsListener != null)
                mOnGetHotNewsListener.onGetHotNewsChannel(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(resultStr, HotNewsResult.class);
        }
    }

}
