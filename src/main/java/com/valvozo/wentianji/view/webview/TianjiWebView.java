/*
 * A BaseWebView that applies the user's stored font-size setting when it is built. It also exposes
 * setters that pass JavaScript, chrome and client callbacks on to the inherited clients, and
 * reports scroll changes to an optional ScrollInterface.
 */
package com.valvozo.wentianji.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class TianjiWebView extends BaseWebView {

    public TianjiWebView(Context context ) {
        this(context, null);
    }

    public TianjiWebView(Context context, AttributeSet t) {
        super(context, t);
        initTianjiWebView();
    }
    private TianjiAndroidJS mAndroidJs;

    private void initTianjiWebView(){
        initialTextSize();
    }

    /**
     * Setting "1" gives 75% text zoom and "3" gives 150%; any other value gives 100%. Above API
     * level 16 the exact percentage is used, and below that the nearest TextSize step is used. The
     * stored value must not be null, since equals is called on it.
     */
    public void initialTextSize(){
        String sizeStatus = UserSettingKeeper.getFontSetting(context);
        if (Build.VERSION.SDK_INT > 16) {
            int textZoom = 100;
            if (sizeStatus.equals("1")) {
                textZoom = 75;
            } else if (sizeStatus.equals("3")) {
                textZoom = 150;
            } else {
                textZoom = 100;
            }
            webSettings.setTextZoom(textZoom);
        } else {
            if (sizeStatus.equals("1")) {
                webSettings.setTextSize(WebSettings.TextSize.SMALLER);
            } else if (sizeStatus.equals("3")) {
                webSettings.setTextSize(WebSettings.TextSize.LARGER);
            } else {
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            }
        }
    }

    /**
     * Tianji WebView 使用JSAPI类
     * @param callback
     */
    public void setJsInterfaceCallback(JsInterfaceCallback callback) {
        // Registers the callback under the name JSInterface, so page scripts reach it as
        // window.JSInterface.
        addJavascriptInterface(callback, "JSInterface");
    }

    public void setmScrollInterface(ScrollInterface mScrollInterface) {
        this.mScrollInterface = mScrollInterface;
    }

    private ScrollInterface mScrollInterface;

    /**
     * 状态改变监听
     * @param callback
     */
    public void setWebViewChromeCallback(BaseWebChromeClient.WebViewChromeCallback callback) {
        // Passes the callback on to the inherited chrome client, which checks for null before each
        // use.
        mBaseWebChromeClient.setCallback(callback);
    }

    public void setWebViewClientCallback(BaseWebViewClient.WebViewClientCallback callback) {
        mBaseWebClient.setCallback(callback);
    }

    public BaseWebViewClient getWebViewClient_2() {
        return mBaseWebClient;
    }

    public BaseWebChromeClient getWebChromeClient_2() {
        return mBaseWebChromeClient;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's scroll state is updated before the listener hears of the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional and receives the new and old horizontal and vertical scroll
        // offsets.
        if (mScrollInterface!=null) {
            mScrollInterface.onSChanged(l,t,oldl,oldt);
        }
    }

    public interface ScrollInterface{
        public void onSChanged(int l, int t, int oldl, int oldt);
    }
}
