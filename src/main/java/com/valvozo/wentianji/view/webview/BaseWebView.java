package com.valvozo.wentianji.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 基类：JavaScript on, a BaseWebViewClient and a BaseWebChromeClient (also the download
 * listener) installed; subclasses reach them through the protected fields.
 */
public class BaseWebView extends WebView {

    protected Context context;

    protected WebSettings webSettings;

    protected BaseWebViewClient mBaseWebClient;

    protected BaseWebChromeClient mBaseWebChromeClient;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mBaseWebClient = new BaseWebViewClient();
        setWebViewClient(mBaseWebClient);
        mBaseWebChromeClient = new BaseWebChromeClient(context, this);
        setWebChromeClient(mBaseWebChromeClient);
        setDownloadListener(mBaseWebChromeClient);
    }
}
