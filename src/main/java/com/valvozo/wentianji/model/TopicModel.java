/*
 * Loads and deletes topic strategies for a fragment over HTTP and hands the parsed results back to
 * it. The constructor takes the activity from the fragment as context, so the fragment must
 * already be attached, and it builds one inner task for each request kind. getTopics and
 * deleteTopic read the stored access token, build a URL and start the matching task. Each task
 * parses its reply into its result type and calls back into the model, which forwards the outcome
 * to the fragment only when it is a TopicFragment. getStockName is a separate lookup in the local
 * stock database.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.StrategyListResult;
import com.valvozo.wentianji.db.StockDBUtils;
import com.valvozo.wentianji.fragment.TopicFragment;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.utils.FastJsonUtils;
import com.valvozo.wentianji.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class TopicModel {

    public static final String TAG = "TopicModel";


    /**
     * Sent as the genre query value when the model was built for stock topics; GENRE_NEWS is sent
     * otherwise.
     */
    public static final String GENRE_STOCK = "gupiao";// 股票主题
    public static final String GENRE_NEWS = "";// 新闻主题
    private boolean isStock;// 是否是股票主题
    /**
     * Both task fields are assigned only in the constructor, so every call of getTopics or
     * deleteTopic reuses the same task instance.
     */
    private GetStrategyTask getStrategyTask;
    private DeleteStrategyTask deleteStrategyTask;

    private Fragment fragment;
    private Context context;

    public TopicModel(Fragment f, boolean isStock) {
        fragment = f;
        this.isStock = isStock;

        context = fragment.getActivity();
        getStrategyTask = new GetStrategyTask(context);
        deleteStrategyTask = new DeleteStrategyTask(context);
    }

    /**
     * 获取主题
     */
    public void getTopics() {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        // Without a token no request is made and the fragment receives no callback at all.
        if (aToken == null) {
            Logger.e(TAG, "没有认证信息");
        } else {
            String genre = (isStock ? GENRE_STOCK : GENRE_NEWS);
            // For a stock model the URL ends in "&genre=gupiao"; the leading "&" relies on the
            // strategy-list URL already having a query part.
            String getTopicsUrl = URLUtils.getStrategyListURL(aToken) + "&genre="
                + genre;
            getStrategyTask.execute(
                -1, null, getTopicsUrl);
        }
    }

    /**
     * 删除主题
     *
     * @param sid
     */
    public void deleteTopic(String sid) {
        Map<String, String> params = new HashMap<String, String>();
        // Only one id is sent per call, under the strategyIds key.
        params.put("strategyIds", sid);
        AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
        String deleteTopicUrl = URLUtils.deleteStrategiesURL(aToken);
        deleteStrategyTask.execute(
            -2, params, deleteTopicUrl);
    }

    /**
     * 获取股票名称
     *
     * @param stockId
     */
    public String getStockName(String stockId) {
        return StockDBUtils.getStockName(
            context, stockId);
    }

    /**
     * 处理获取主题的结果
     *
     * @param getDataSucceed
     * @param baseResult
     */
    private void handleGetStrategyResult(
        boolean getDataSucceed, BaseResult baseResult) {

        // The callback is dropped silently when the fragment is any other Fragment subclass.
        if (fragment instanceof TopicFragment) {
            ((TopicFragment) fragment).handleGetStrategyResult(
                getDataSucceed, baseResult);
        }
    }

    /**
     * 处理删除结果
     *
     * @param getDataSucceed
     * @param baseResult
     */
    private void handleDeleteResult(
        boolean getDataSucceed, BaseResult baseResult) {

        if (fragment instanceof TopicFragment) {
            ((TopicFragment) fragment).handleDeleteResult(
                getDataSucceed, baseResult);
        }
    }

    /**
     * Parses the strategy-list reply into StrategyListResult and routes it to
     * handleGetStrategyResult on the enclosing model.
     */
    private class GetStrategyTask extends HttpTask {

        public GetStrategyTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            TopicModel.this.handleGetStrategyResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(
                resultStr, StrategyListResult.class);
        }
    }

    /**
     * Parses the delete reply as a plain BaseResult and routes it to handleDeleteResult on the
     * enclosing model.
     */
    private class DeleteStrategyTask extends HttpTask {

        public DeleteStrategyTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            TopicModel.this.handleDeleteResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            return FastJsonUtils.getResult(
                resultStr, BaseResult.class);
        }
    }
}
