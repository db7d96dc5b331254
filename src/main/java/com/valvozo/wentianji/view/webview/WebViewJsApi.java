package com.valvozo.wentianji.view.webview;

import android.webkit.JavascriptInterface;

public interface WebViewJsApi
{
    @JavascriptInterface
    public void forward(String title, String url, String callback);
    
    @JavascriptInterface
    public void forward(String title, String url, String animation, String callback);
    
    @JavascriptInterface
    public void back(String url, String params, String callback);
    
    @JavascriptInterface
    public void keyboard(String keyPressCallback, String completeCallback, String type);
    
    @JavascriptInterface
    public void keyboard(String keyPressCallback, String completeCallback, String text, String type);
    
    @JavascriptInterface
    public void closeKeyboard(String callback);
    
    @JavascriptInterface 
    public void tip(String text, String position, String callback);
    
    @JavascriptInterface
    public void alert(String title, String text, String btnTitle, String callback);

    @JavascriptInterface
    public void confirm(String title, String text, String cancelBtn, String cancalCallback, 
            String confirmBtn, String confirmCallback);
    
    /**
     * Not annotated, so the standard bridge does not expose this or the three methods that follow.
     */
    public void appVersion(String callback);
    
    public void callPhone(String tel);

    public void link(String url);

    public void email(String email);
}
