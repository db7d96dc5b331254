/*
 * Hosts a web page in a TianjiWebView. With no "url" extra, the URL is built by TianjiURLCreator;
 * otherwise the intent's URL is used, with the version name, uid and MD5 token written in after
 * their query keys. The activity registers itself as the web view's chrome and client callback and
 * attaches an anonymous SimpleJsInterface, through which page script can set the title, store
 * share data, start login, read account values or close the page. The share fields are shared
 * state: intent extras seed them, script calls overwrite them, and the share button reads them. A
 * successful login result marks isLoginSuccess and reloads the page, which later makes leaving by
 * back report RESULT_OK.
 */
package com.valvozo.wentianji;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;
import com.valvozo.wentianji.view.webview.SimpleJsInterface;
import com.valvozo.wentianji.view.webview.TianjiWebView;

public class MessageActivity extends BaseActivity implements View.OnClickListener,
        BaseWebChromeClient.WebViewChromeCallback, BaseWebViewClient.WebViewClientCallback {

    // from平台标识
    public static final String FROM_AD = "fromAd";
    public static final String FROM_MESSAGE = "fromMsg";
    /**
     * Built in code rather than inflated, added into activity_content by showWebView, and detached
     * and destroyed in onDestroy.
     */
    private TianjiWebView mWebView = null;
    private ProgressBar mProgress;
    private RelativeLayout mRlShare;
    private ViewGroup mRlBack;
    private TextView mTvTitle;
    private ViewGroup viewGroup;
    /**
     * Set only by onActivityResult after a successful return; onBackPressed reads it to decide
     * whether to report RESULT_OK.
     */
    private boolean isLoginSuccess = false;
    /**
     * The URL that was loaded; its host is also the reference that shouldOverrideUrlLoading uses
     * to decide which links stay in the web view.
     */
    private String mUrl = "";
    private String TAG = "MessageActivity";
    /**
     * Share state read by share(). Intent extras seed the image, title and content, and the script
     * calls shareActivity, shareAd and share overwrite them; mShareUrl starts empty and only those
     * script calls set it.
     */
    private String mShareTitle = "";
    private String mShareUrl = "";
    private String mShareImgUrl = "";
    private String mShareContent = "";
    private String mFromMark = FROM_MESSAGE;
    /**
     * Taken from the fromPush extra; when true, finish() first brings up MainActivity if the app
     * is in the background.
     */
    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00021";
        mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        mRlShare = (RelativeLayout) findViewById(R.id.rl_share);
        mTvTitle = (TextView) findViewById(R.id.tv_second_title);
        mTvTitle.setText("活动中心");
        mRlBack.setOnClickListener(this);
        mRlShare.setVisibility(View.VISIBLE);
        mRlShare.setOnClickListener(this);
        viewGroup = (ViewGroup) findViewById(R.id.activity_content);
        mProgress = (ProgressBar) this.findViewById(R.id.pb_message);
        showWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView = new TianjiWebView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(params);
            viewGroup.addView(mWebView);
            mWebView.setWebViewChromeCallback(this);
            mWebView.setWebViewClientCallback(this);
            mWebView.setJsInterfaceCallback(mJsInterface);
            AccessToken token = AccessTokenKeeper.getAccessToken(this);
            handleIntent(token);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Show_WebView_Error");
        }
    }

    /**
     * @description 解析intent，加载url
     */
    private void handleIntent(AccessToken token) {
        Intent intent = getIntent();
        // With no intent or an empty url extra, the default message page URL is built from the
        // token and version name; the share fields then keep their empty defaults and mFromMark
        // stays FROM_MESSAGE.
        if (intent == null || StringUtils.emptyCheck(intent.getStringExtra("url"))) {
            mUrl = TianjiURLCreator.getMsgURL(token, AppUtils.getVersionName(this) + "");
        } else {
            mShareImgUrl = intent.getStringExtra("imgUrl");
            mShareTitle = intent.getStringExtra("title");
            mShareContent = intent.getStringExtra("content");
            mUrl = intent.getStringExtra("url");

            fromPush = intent.getBooleanExtra("fromPush", false);

            // Each placeholder is filled by inserting text after its key, so "a?version=&uid="
            // becomes "a?version=<versionName>&uid=<uid>". String.replace affects every
            // occurrence, and a key that already has a value gets the new text put in front of it.
            if (mUrl.contains("version=")) {
                mUrl = mUrl.replace("version=", "version=" + AppUtils.getVersionName(this)
                );
            }
            if (mUrl.contains("uid=")) {
                mUrl = mUrl.replace("uid=", "uid=" + token.getUid());
            }
            if (mUrl.contains("token=")) {
                // The value inserted is the digest that StringUtils.getMD5Token builds from uid
                // and token; getToken() gives page script this same value.
                mUrl = mUrl.replace("token=", "token=" + StringUtils.getMD5Token(token.getUid(), token.getToken()));
            }
            // If the extra is absent, mFromMark becomes null and matches neither constant. share()
            // then takes its last branch, and back reports RESULT_OK only after a login.
            mFromMark = intent.getStringExtra("from");
        }
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void finish() {
        // For a page opened from a push while the app is in the background, MainActivity is
        // started before finishing. The script close() call also comes through here.
        if (fromPush && AppUtils.isBackground(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history. Only at the first page does it leave,
        // returning RESULT_OK with an empty intent when a login succeeded here or when the page
        // was opened from an ad.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (isLoginSuccess == true || FROM_AD.equals(mFromMark)) {
                setResult(RESULT_OK, new Intent());
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the script login() call uses. On success, the page is reloaded
        // so it can read the account values again through the script bridge.
        if ((requestCode == 1
                || requestCode == 4) && resultCode == RESULT_OK) {
            isLoginSuccess = true;
            mWebView.reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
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
     * Uses the deprecated CookieSyncManager to start syncing before it removes session cookies.
     * Then it blanks the page and clears cache, history and form data; onDestroy calls it just
     * before destroy().
     */
    @SuppressWarnings("deprecation")
    public void clearCache() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is detached from its parent before it is cleared and destroyed.
        viewGroup.removeView(mWebView);
        clearCache();
        mWebView.destroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_bar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_share) {
            share();
        }
    }

    /**
     * Chooses what the share dialog shows, themed by the night-mode setting. For a message page,
     * script-supplied data is used only when the web view has history and image, URL and title are
     * all non-empty; otherwise the fixed message share URL is shared with the title 活动中心. Because
     * mShareUrl is set only by script, a page that never called a share method always gets the
     * fixed URL. For any other source, the original url extra is shared with the image, title and
     * content currently held.
     */
    private void share() {

        boolean night = UserSettingKeeper.getNightMode(this);
        int theme = night ? R.style.NightDialogTheme : R.style.DayDialogTheme;
        if (FROM_MESSAGE.equals(mFromMark)) {
            if (mWebView.canGoBack()) {
                if (!TextUtils.isEmpty(mShareImgUrl) && !TextUtils.isEmpty(mShareUrl) && !TextUtils.isEmpty(mShareTitle)) {
                    new ShareDialog(this, R.string.share_message, mShareUrl, mShareImgUrl, mShareTitle,
                            mShareContent, theme).show();
                } else {
                    String url = TianjiURLCreator.getMsgShareURL();
                    new ShareDialog(this, R.string.share_message, url, "", "活动中心", "",
                            theme).show();
                }
            } else {
                String url = TianjiURLCreator.getMsgShareURL();
                new ShareDialog(this, R.string.share_message, url, "", "活动中心", "",
                        theme).show();
            }
        } else {
            new ShareDialog(this, R.string.share_message, getIntent().getStringExtra("url"), mShareImgUrl, mShareTitle,
                    mShareContent, theme).show();
        }
    }

    @Override
    public void onProgressChange(int progress) {
        if (mProgress != null) {
            // Values below 100 show the bar and set its progress, and 100 hides it: a load
            // reporting 10, 60, 100 shows and updates the bar twice, then removes it.
            if (progress != 100) {
                if (mProgress.getVisibility() != View.VISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                mProgress.setProgress(progress);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page titles are ignored; the header title changes only through the script changeStatusBar
     * call.
     */
    @Override
    public void onReceiveTitle(String title) {
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @SuppressLint("NewApi")
    /**
     * WebView下载资源时回调该方法
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads go to whatever app handles ACTION_VIEW for the URL. If starting it throws, for
        // example when no app can handle it, a toast shows the browser_not_install message
        // instead.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.browser_not_install), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every navigation is handled here, and true is returned so the web view never loads on its
     * own. A URL containing tjSdkBackCommand acts as back. A host that differs, ignoring case,
     * from mUrl's host goes to an outside app. Same-host URLs and URLs with no host are loaded in
     * the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        String host = Uri.parse(url).getHost();
        if (url.contains("tjSdkBackCommand")) {
            onBackPressed();
        } else if (host != null && !host.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
            // Another site's page opens in the browser, away from this page's script bridge.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.browser_not_install), Toast.LENGTH_LONG).show();
            }
        } else {
            mWebView.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStart(String url) {
    }

    /**
     * Methods exposed to page script. They run on the web view's bridge thread rather than the UI
     * thread, so the ones that touch views post to runOnUiThread, while the ones that only store
     * share fields write them directly.
     */
    private JsInterfaceCallback mJsInterface = new SimpleJsInterface() {

        @Override
        @JavascriptInterface
        public void changeStatusBar(final String title, String color, boolean showDown) {

            MessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty title is ignored, so the header keeps its last text; color and
                    // showDown are not used.
                    if (mTvTitle != null && !TextUtils.isEmpty(title)) {
                        mTvTitle.setText(title);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void shareActivity(String url, String imgUrl, String titleContent) {
            // All three values must be non-empty or the call does nothing. An isShare=1 flag is
            // appended, joined with & when a query already exists: "a?b=1" becomes
            // "a?b=1&isShare=1" and "a" becomes "a?isShare=1". mShareContent keeps its old value.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(titleContent)) {
                return;
            }
            mShareImgUrl = imgUrl;
            mShareTitle = titleContent;
            mShareUrl = url + (url.contains("?") ? "&" : "?") + "isShare=1";
        }

        @Override
        @JavascriptInterface
        public void shareAd(String url, String imgUrl, String title, String customDes) {
            // Works like shareActivity but also requires a description, which it stores as
            // mShareContent.
            if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(url) || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(customDes)) {
                return;
            }
            mShareImgUrl = imgUrl;
            mShareTitle = title;
            mShareUrl = url + (url.contains("?") ? "&" : "?") + "isShare=1";
            mShareContent = customDes;
        }

        @Override
        @JavascriptInterface
        public void login() {
            // Opens login with request code 1; onActivityResult reloads the page after a
            // successful return.
            try {
                Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e(TAG, "Js_LOGIN_ERROR");
            }
        }

        @Override
        @JavascriptInterface
        public String getUid() {
            // Returns "0" if reading the stored uid throws.
            String uid = "0";
            try {
                uid = AccessTokenKeeper.getAccessToken(MessageActivity.this).getUid();
            } catch (Exception e) {
                Log.e(TAG, "JS_GetUid_ERROR");
            }
            return uid;
        }

        @Override
        @JavascriptInterface
        public String getToken() {
            // Returns the same digest used for the token= placeholder, or an empty string if
            // building it throws.
            AccessToken token = AccessTokenKeeper.getAccessToken(MessageActivity.this);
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
            return AppUtils.getVersionName(MessageActivity.this);
        }

        @Override
        @JavascriptInterface
        public void close() {
            MessageActivity.this.finish();
        }

        @Override
        @JavascriptInterface
        public void shareUrl(final String url, final String imageUrl, final String title, final String description) {

            try {
                // Unlike the other share methods, this one shows the dialog at once with the given
                // values instead of storing them, and all four values must be non-empty.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
                    return;
                }
                MessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean night = UserSettingKeeper.getNightMode(MessageActivity.this);
                        int theme = night ? R.style.NightDialogTheme : R.style.DayDialogTheme;
                        new ShareDialog(MessageActivity.this, R.string.share_message, url, imageUrl, title, description, theme).show();
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "JS_ShareUrl_ERROR");
            }
        }

        @Override
        @JavascriptInterface
        public void share(String url, String image, String title, String description) {
            // Stores the values as given, without the isShare flag that shareActivity and shareAd
            // add.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(image) || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(description)) {
                return;
            }
            mShareImgUrl = image;
            mShareTitle = title;
            mShareUrl = url;
            mShareContent = description;
        }

        @Override
        @JavascriptInterface
        public String getUserType() {
            // Falls back to "0" when reading the login type throws.
            String type = "0";
            try {
                type = AccessTokenKeeper.getAccessToken(MessageActivity.this).getLogintype();

            } catch (Exception e) {
                Log.e(TAG, "JS_GetUserType_ERROR");
            }

            return type;
        }
    };

}
