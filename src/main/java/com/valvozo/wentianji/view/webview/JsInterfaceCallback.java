/*
 * Declares the actions and values a page can request from the app through the JSInterface object
 * that TianjiWebView.setJsInterfaceCallback registers. Every method carries @JavascriptInterface,
 * which is what lets a WebView expose it to page scripts on API 17 and later.
 */
package com.valvozo.wentianji.view.webview;

import android.webkit.JavascriptInterface;

public interface JsInterfaceCallback {

    @JavascriptInterface
    void login();

    @JavascriptInterface
    void share(String shareTitle, String shareText, String shareUrl,
               String thumImageUrl);

    @JavascriptInterface
    void shareUrl(String shareTitle, String shareText, String shareUrl,
                  String thumImageUrl);

    @JavascriptInterface
    void shareQQ();

    @JavascriptInterface
    void shareWeiXin();

    @JavascriptInterface
    void shareFriendCircle();

    @JavascriptInterface
    void shareActivity(String shareTitle, String shareText, String shareUrl);

    @JavascriptInterface
    void shareAd(String shareTitle, String shareText, String shareUrl, String thumImageUrl);

    /**
     * The getters return their strings straight to the calling script, so they run synchronously
     * while the script waits.
     */
    @JavascriptInterface
    String getVersionName();

    @JavascriptInterface
    String getUid();

    @JavascriptInterface
    String getToken();

    @JavascriptInterface
    void goNewsSourceActivity();

    @JavascriptInterface
    void gotoThemeMainpage(String json);

    @JavascriptInterface
    void showUpMessage();

    /**
     * The page passes a start index together with the array of image URLs that index refers to.
     */
    @JavascriptInterface
    void goPictureView(int pos, String[] urls);

    @JavascriptInterface
    void changeStatusBar(String leftText, String rightText, boolean colorMode);

    @JavascriptInterface
    void close();

    /**
     * 获取用户的类型
     */
    @JavascriptInterface
    String getUserType();
}
