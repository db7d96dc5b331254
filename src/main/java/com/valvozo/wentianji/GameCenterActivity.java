/*
 * Hosts the game-center web page in a TianjiWebView that is built in code and added to the layout,
 * and links the page to native features. The page's JavaScript calls the bridge object
 * mJsInterface to set the top-bar text and show or hide the share button, to read the stored uid,
 * login type and a hashed token, to close the screen, and to store share data. The share fields
 * hold the last complete set the page sent; share() reads them when the user taps the share button
 * or when the page calls shareUrl. The web view callbacks show a progress dialog while a page
 * loads and dismiss it when the load finishes or fails.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;
import com.valvozo.wentianji.view.webview.SimpleJsInterface;
import com.valvozo.wentianji.view.webview.TianjiWebView;

/**
 * 游戏中心
 */
public class GameCenterActivity extends BaseActivity implements View.OnClickListener,
        BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback {

    private static String TAG = "GameCenterActivity";

    private TianjiWebView mWebView;
    private ViewGroup mLlParent;
    private TextView mTvSubtitle;
    private ViewGroup mRlBack;
    private TextView mTvTitle;
    private ViewGroup mRlShare;
    private ViewGroup mRlTop;
    private String mShareUrl;
    private String mShareImgUrl;
    private String mShareTitle;
    private String mShareContent;
    // 是否从推送来的，从推送启动该界面回退时需要跳转到首页
    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00019";
        initView();
    }

    /**
     * Builds the web view and registers this activity as its chrome and client callback before any
     * URL is loaded. The share button starts INVISIBLE, so it only appears after the page asks for
     * it through changeStatusBar.
     */
    private void initView() {
        findViewById(R.id.view_divider).setVisibility(View.GONE);
        mLlParent = (ViewGroup) findViewById(R.id.ll_parent);
        mRlShare = (ViewGroup) findViewById(R.id.rl_share);
        mRlShare.setOnClickListener(this);
        mRlShare.setVisibility(View.INVISIBLE);

        mWebView = new TianjiWebView(GameCenterActivity.this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLlParent.addView(mWebView);

        mRlTop = (ViewGroup) findViewById(R.id.rl_top);
        mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        mTvSubtitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mTvTitle = (TextView) findViewById(R.id.tv_second_title);
        mRlBack.setOnClickListener(this);

        mWebView.setWebViewChromeCallback(this);
        mWebView.setWebViewClientCallback(this);
        mWebView.setJsInterfaceCallback(mJsInterface);

        String url = getIntent().getStringExtra("url");
        fromPush = getIntent().getBooleanExtra("fromPush", false);

        // A missing "url" extra falls back to the stored game-center setting, with gameCenterUrl()
        // as that setting's default. An empty non-null extra skips this lookup and goes straight
        // to gameCenterUrl() below.
        if (url == null) {
            url = UserSettingKeeper.getIsOpenGameCenterSetting(this, TianjiURLCreator.gameCenterUrl());
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl(TianjiURLCreator.gameCenterUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * Any progress dialog is dismissed so it does not outlive the screen. The web view is taken
     * out of its parent before destroy() so it is no longer attached when torn down, and the field
     * is set to null so the cleanup runs at most once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissDialog();
        if (mWebView != null && mLlParent != null) {
            mLlParent.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void clearView() {
        try {
            mWebView.destroy();
        } catch (Exception e) {
            Log.e("destroy", "windowleak---");
        }
    }

    /********************* 网页点击监听及回调函数 *************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                onBackPressed();
                break;

            case R.id.rl_share:
                share();
                break;
            default:
                break;
        }
    }
    /**
     * Every exit goes through here, including the page's close() call and a back press with no web
     * history left. MainActivity is started only when the screen was opened from a push and
     * AppUtils.isBackground reports true.
     */
    @Override
    public void finish() {
        if(fromPush && AppUtils.isBackground(this)){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * The dialog theme follows the night-mode setting. Page data is used only when all four share
     * fields are non-empty; otherwise a default share is built from the stored game-center URL, no
     * image, the app name as title and "游戏中心" as content.
     */
    public void share() {
        int themeResId;
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            themeResId = R.style.NightDialogTheme;
        } else {
            themeResId = R.style.DayDialogTheme;
        }
        if(!TextUtils.isEmpty(mShareImgUrl)&&!TextUtils.isEmpty(mShareUrl)&&!TextUtils.isEmpty(mShareTitle)&&!TextUtils.isEmpty(mShareContent)){
            new ShareDialog(GameCenterActivity.this, R.string.share_message, mShareUrl, mShareImgUrl, mShareTitle, mShareContent, themeResId)
                    .show();
        }else {
            //游戏中心默认的
            new ShareDialog(GameCenterActivity.this, R.string.share_message, UserSettingKeeper.getIsOpenGameCenterSetting(this,TianjiURLCreator.gameCenterUrl()), "", getString(R.string.app_name), "游戏中心", themeResId)
                    .show();
        }
    }

    /**
     * These methods are called by page script on a thread other than the UI thread, so any method
     * that touches views posts its work with runOnUiThread.
     */
    private JsInterfaceCallback mJsInterface = new SimpleJsInterface() {

        @Override
        @JavascriptInterface
        public void changeStatusBar(final String title, final String subtitle,
                                    final boolean isShowShare) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty title or subtitle leaves the current text unchanged, but the share
                    // button's visibility is set on every call.
                    if (mTvTitle != null && !TextUtils.isEmpty(title)) {
                        mTvTitle.setText(title);
                    }
                    if (mTvSubtitle != null && !TextUtils.isEmpty(subtitle)) {
                        mTvSubtitle.setText(subtitle);
                    }
                    if (mRlShare != null) {
                        mRlShare.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public String getUid() {
            // Any exception while reading the stored token returns "0" to the page instead of
            // reaching the script.
            String uid;
            try {
                uid = AccessTokenKeeper.getAccessToken(GameCenterActivity.this).getUid();
            } catch (Exception e) {
                Log.e(TAG, "JS_GetUid_ERROR");
                uid = "0";
            }
            return uid;
        }

        @Override
        @JavascriptInterface
        public String getToken() {
            // The uid and token are hashed together by StringUtils.getMD5Token. Any exception
            // inside the try, including one from reading the token's fields, returns an empty
            // string.
            AccessToken token = AccessTokenKeeper.getAccessToken(GameCenterActivity.this);
            String md5Token = "";
            try {
                md5Token = StringUtils.getMD5Token(token.getUid(), token.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return md5Token;
        }

        @Override
        @JavascriptInterface
        public String getVersionName() {
            return AppUtils.getVersionName(GameCenterActivity.this);
        }

        @Override
        @JavascriptInterface
        public void close() {
            finish();
        }

        @Override
        @JavascriptInterface
        public String getUserType() {
            String logintype;
            try {
                logintype = AccessTokenKeeper.getAccessToken(GameCenterActivity.this).getLogintype();
            } catch (Exception e) {
                Log.e(TAG, "JS_GetUserType_ERROR");
                logintype = "0";
            }
            return logintype;
        }

        @Override
        @JavascriptInterface
        public void share(String url, String image, String title,
                          String message) {
            // The share fields are replaced only when all four values are non-empty, so an
            // incomplete call keeps the previous share data. This method only stores the values;
            // the dialog opens when the user taps the share button.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(image)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(message)) {
                mShareImgUrl = image;
                mShareTitle = title;
                mShareUrl = url;
                mShareContent = message;
            }
        }


        @Override
        @JavascriptInterface
         public void shareUrl(String url, String image, String title,
              String message){
            try {
                // Unlike share(), this method also opens the share dialog right away. The dialog
                // is shown on the UI thread, and it reads the fields assigned just before.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(image)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(message)){
                    mShareContent = message;
                    mShareImgUrl = image;
                    mShareUrl = url;
                    mShareTitle = title;
                    GameCenterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameCenterActivity.this.share();
                        }
                    });
                }
                }catch (Exception e){
                        Log.e(TAG,"JS_ShareUrl_ERROR");
            }
        }

        @Override
        @JavascriptInterface
        public void shareActivity(String url, String image, String subtitle) {
            // Three values are required here, and the share content is always set to "活动中心".
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(image)&&!TextUtils.isEmpty(subtitle)) {
                mShareImgUrl = image;
                mShareTitle = subtitle;
                mShareUrl = url;
                mShareContent = "活动中心";
            }
        }

        @Override
        @JavascriptInterface
        public void shareAd(String url, String image, String title,
                            String message) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(image)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(message)) {
                mShareImgUrl = image;
                mShareTitle = title;
                // A share marker is appended with the separator the URL needs: "a" becomes
                // "a?isShare=1", while "a?id=5" becomes "a?id=5&isShare=1".
                mShareUrl = url + (url.contains("?") ? "&" : "?") + "isShare=1";
                mShareContent = message;
            }
        }
    };

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onProgressChange(int progress) {
    }

    @Override
    public void onReceiveTitle(String url) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in the app. The URL is given to any activity that can view it,
        // and a toast is shown if starting that activity throws.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.browser_not_install),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back first moves through the web view's history. It only leaves the screen, through
     * finish(), once there is no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false lets the web view load every navigation itself.
        return false;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        DialogUtil.dismissDialog();
    }

    @Override
    public void onPageFinished(String url) {
        DialogUtil.dismissDialog();
    }

    @Override
    public void onPageStart(String url) {
        // This dialog is closed by onPageFinished, onReceivedError or onDestroy.
        DialogUtil.showProgressDialog(this);
    }
}
