/*
 * Forwards four WebView page events (URL override, page start, page finish, error) to an optional
 * WebViewClientCallback, dropping the WebView argument. The callback can be replaced at any time
 * through setCallback, and null turns forwarding off. For start, finish and error, the superclass
 * runs first and the callback is told afterward.
 */
package com.valvozo.wentianji.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that hands page events to its WebViewClientCallback. Without a callback, links load
 * in the same WebView.
 */
public class BaseWebViewClient extends WebViewClient {

    protected WebViewClientCallback mCallback;

    public void setCallback(WebViewClientCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mCallback != null) {
            // The callback's answer is returned unchanged. True tells the WebView the URL was
            // handled and must not be loaded; false lets it load.
            return mCallback.shouldOverrideUrlLoading(url);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) {
            mCallback.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Implementations receive only URLs and error details, never the WebView. Errors come from the
     * older int-code overload of onReceivedError, so only what that overload reports reaches them.
     */
    public interface WebViewClientCallback {
        boolean shouldOverrideUrlLoading(String url);

        void onPageFinished(String url);

        void onPageStart(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);
    }
}
