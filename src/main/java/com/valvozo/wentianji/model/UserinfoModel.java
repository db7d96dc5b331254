/*
 * Logs the user off by logging in again under the name "tourist" with no password, and forwards
 * that login's outcome to the owning UserinfoActivity.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.UserinfoActivity;
import com.valvozo.wentianji.auth.LoginHelper;
import com.valvozo.wentianji.bean.BaseResult;

public class UserinfoModel {

    public static final String TAG = "UserinfoModel";

    private Context context;

    public UserinfoModel(Context c) {
        context = c;
    }

    /**
     * 注销
     */
    public void logOff() {
        // The anonymous subclass redirects LoginHelper's login callback into handleLogOffResult,
        // so the caller sees a log-off result rather than a login one.
        LoginHelper loginHelper = new LoginHelper(context) {
            @Override
            public void handleLoginResult(
                boolean getDataSucceed, BaseResult result) {
                UserinfoModel.this.handleLogOffResult(getDataSucceed, result);
            }
        };
        loginHelper.login("tourist", null);
    }

    /**
     * 处理注销结果
     *
     * @param getDataSucceed
     * @param result
     */
    private void handleLogOffResult(
        boolean getDataSucceed, BaseResult result) {
        // Results are dropped when the context is not a UserinfoActivity.
        if (context instanceof UserinfoActivity) {
            ((UserinfoActivity) context)
                .handleLogOffResult(getDataSucceed, result);
        }
    }

}
