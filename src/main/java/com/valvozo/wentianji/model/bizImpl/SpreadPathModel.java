/*
 * Fetches the spread path of one news item. It posts the item's id under "newsId" to a URL built
 * from the access token that BaseModel.checkToken returns. The response is parsed into a
 * SpreadPathResult. A status of "true" goes to callback.onSuccess with the bean and its toString
 * text. Any other status goes to callback.onError with the server message and status. Transport
 * failures report the get_data_failed resource text with code "500".
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.other.SpreadPathResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.ISpreadPathBiz;

import java.util.HashMap;
import java.util.Map;

public class SpreadPathModel extends BaseModel implements ISpreadPathBiz {

    public static final boolean DEBUG = false;

    public static final String TAG = "SpreadPathModel";

    private SpreadPathModel() {
    }

    /*
    *   SpreadPath--转发路径
    * */


    @Override
    public LoadControler getSpreadPath(final Context context, final String newsID, final BaseCallback callback) {
        // checkToken runs before the request because the token is part of the URL; the params
        // carry only the news id.
        AccessToken aToken = checkToken(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("newsId", newsID);
        String spreadPathURL = TianjiURLCreator.getSpreadPathURL(aToken);

        return RequestManager.getInstance().post(spreadPathURL, params, null, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                SpreadPathResult spreadPathResult = parseData(context, data, SpreadPathResult.class, callback, actionId);
                // Null checks on the result and the callback are combined, so a null callback
                // skips both the success and the status-error branch.
                if (spreadPathResult != null && callback != null) {
                    if ("true".equals(spreadPathResult.getStatus())) {
                        callback.onSuccess(spreadPathResult,spreadPathResult.toString(),actionId);
                    } else {
                        callback.onError(spreadPathResult.getMessage(), spreadPathResult.getStatus(), actionId);
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String requestUrl, int actionId) {
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.get_data_failed), "500", actionId);
                }

            }
        }, 16);
    }
}
