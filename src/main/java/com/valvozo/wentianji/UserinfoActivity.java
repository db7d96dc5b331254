/*
 * Shows the signed-in account's nickname, id and avatar, and lets the user log off. onCreate fixes
 * the window style, then initial() creates the login model, binds the views and fills them from
 * values stored by AccessTokenKeeper. Logging off shows a progress dialog and ends a valid QQ
 * session if there is one. It then replaces the account with a tourist login through ILoginBiz. On
 * success the activity returns RESULT_OK to its caller and closes; on error it only dismisses the
 * dialog and stays open.
 */
package com.valvozo.wentianji;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "UserinfoActivity";
    private ViewGroup rlBack;
    private TextView tvTitle;
    private SimpleDraweeView mIvHead;
    private TextView tvNickname;
    private TextView tvId;
    private Button btLoginOff;
    private ILoginBiz mLoginModel;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initial();
    }

    @Override
    protected void initTheme() {
        // Picks the night or day settings theme from the stored user preference.
        boolean isNightMode = UserSettingKeeper.getNightMode(UserinfoActivity.this);
        if (isNightMode) {
            setTheme(R.style.NightSettingTheme);
        } else {
            setTheme(R.style.DaySettingTheme);
        }
    }

    private void initial() {
        // mTag and mPageCode are inherited fields, set here for the base activity's use.
        mTag = getClass().getSimpleName();
        mPageCode = "00017";
        // The model must exist before the log-off button can be pressed, because logOff calls it
        // without a null check.
        mLoginModel = TianjiModelFactory.getLoginModelProxy(this);
        // Views are bound first because initialUserinfo writes straight into them.
        initialView();
        initialUserinfo();
    }

    private void initialView() {
        tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mIvHead = (SimpleDraweeView) findViewById(R.id.iv_head);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvId = (TextView) findViewById(R.id.tv_id);
        rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        btLoginOff = (Button) findViewById(R.id.btn_logoff);
        tvTitle.setText(R.string.title_userinfo);
        //事件监听
        rlBack.setOnClickListener(this);
        btLoginOff.setOnClickListener(this);
    }

    private void initialUserinfo() {
        String loginType = AccessTokenKeeper.getLoginType(UserinfoActivity.this);
        AccessToken aToken = AccessTokenKeeper.getAccessToken(UserinfoActivity.this);
        if (aToken != null) {
            // Accounts of type "tianji" show the nickname from the token. Other accounts read
            // "userName" from the USERINFOR preferences and fall back to the token nickname when
            // that key is absent.
            if (loginType != null && "tianji".equals(loginType)) {
                tvNickname.setText(aToken.getNickname());
            } else {
                SharedPreferences pref = getSharedPreferences("USERINFOR", MODE_APPEND);
                String userName = pref.getString("userName", aToken.getNickname());
                tvNickname.setText(userName);
            }
            // The id and avatar are set only when a token exists; with no token every field keeps
            // its layout default.
            tvId.setText(aToken.getTjId());
            getImage();
        }
    }


    private void getImage() {
        //天机账号使用内置头像，第三方账号加载头像地址
        if (AccessTokenKeeper.getLoginType(UserinfoActivity.this).equals("tianji")) {
            mIvHead.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837675"));
        } else {
            String headUrl = AccessTokenKeeper.getHeadUrl(UserinfoActivity.this);
            if (!TextUtils.isEmpty(headUrl)) {
                Uri uri = Uri.parse(headUrl);
                mIvHead.setImageURI(uri);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                goBack();
                break;
            case R.id.btn_logoff:
                logOff();
                break;
            default:
                break;
        }
    }

    private void logOff() {
        DialogUtil.showProgressDialog(UserinfoActivity.this,getString(R.string.log_off_ing));
        AccessToken aToken = AccessTokenKeeper.getAccessToken(UserinfoActivity.this);
        // Only QQ logins end the Tencent session, and only when it is still valid; the app id
        // comes from the manifest metadata key TENCENT_APP_KEY.
        if (aToken != null && "qq".equals(aToken.getLogintype())) {
            Tencent tencent = Tencent.createInstance(AppUtils.getApplicationMetaData(UserinfoActivity.this, "TENCENT_APP_KEY"), getApplicationContext());
            if (tencent.isSessionValid()) {
                tencent.logout(this);
            }
        }
        // Logging off works by switching to a tourist login, so the app still holds a session
        // afterwards.
        mLoginModel.touristLogin(this, new ILoginBiz.LoginCallback() {
            @Override
            public void onError(String msg, String status, int actionId) {
                DialogUtil.dismissDialog();
            }
            @Override
            public void onSuccess(LoginResult result, int actionId) {
                handleLogOffResult(result);
                DialogUtil.dismissDialog();
            }
        });
    }

    /**
     * The result itself is not read; RESULT_OK tells the caller that the account has changed.
     */
    public void handleLogOffResult(BaseResult result){
        setResult(RESULT_OK);
        finish();
    }

    private void goBack() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mLoginModel = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
