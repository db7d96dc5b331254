/*
 * Provides the WebViewJsApi actions using the Context it is built with. The navigation, keyboard,
 * tip, alert and confirm methods only log their arguments, and appVersion does nothing. callPhone,
 * link and email each build an intent and start it, and log a warning instead of throwing when it
 * cannot be handled. The web view and JsInterfaceCallback are only stored.
 */
package com.valvozo.wentianji.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvozo.wentianji.util.log.Logger;

public class TianjiAndroidJS implements WebViewJsApi
{

    private Context context;

    private TianjiWebView webView;

    private final String TAG = TianjiAndroidJS.class.getSimpleName();

    private JsInterfaceCallback mCallback;

    public TianjiAndroidJS(Context context, TianjiWebView webView)
    {
        this.context = context;
        this.webView = webView;
    }

    public void setJsInterfaceCallback(JsInterfaceCallback callback) {
        mCallback = callback;
    }

    /**
     * Like the other page-navigation and dialog methods below, this only logs; the callback name
     * is not used.
     */
    @Override
    public void forward(String title, String url, String callback)
    {
        Logger.i(TAG, "forward title:" + title + " url:" + url);
    }

    @Override
    public void forward(String title, String url, String animation,
            String callback)
    {
        Logger.i(TAG, "forward title:" + title + " url:" + url);
    }

    @Override
    public void back(String url, String data, String callback)
    {
        Logger.i(TAG, "back url:" + url);
    }

    /**
     * Logs the two callback names only; the third argument is not used.
     */
    @Override
    public void keyboard(String keyPressCallback, String completeCallback,
            String defaultValue)
    {
        Logger.i(TAG, "keyboard keyPressCallback:" + keyPressCallback
                + " completeCallback:" + completeCallback);
    }

    @Override
    public void keyboard(String keyPressCallback, String completeCallback,
            String text, String type)
    {
        Logger.i(TAG, "keyboard keyPressCallback:" + keyPressCallback
                + " completeCallback:" + completeCallback + " type:" + type);
    }

    @Override
    public void closeKeyboard(String callback)
    {
        Logger.i(TAG, "closeKeyboard");
    }

    @Override
    public void tip(String text, String position, String callback)
    {
        Logger.i(TAG, "tip text:" + text);
    }

    @Override
    public void alert(String title, String text, String btn, String callbank)
    {
        Logger.i(TAG, "alert text:" + text + " btnText:" + btn
                + " btnCallback:" + callbank);
    }

    @Override
    public void confirm(String title, String text, String cancalBtn,
            String cancalCallbank, String confirmBtn, String confirmCallbank)
    {
        Logger.i(TAG, "confirm text:" + text + " leftBtnText:" + cancalBtn
                + " leftBtnCallback:" + cancalCallbank + " rightBtnText:"
                + confirmBtn + " rightBtnCallback:" + confirmCallbank);
    }

    /**
     * Left empty, so the callback name passed in gets no response.
     */
    @Override
    public void appVersion(String callback)
    {
    }

    // 打电话
    @Override
    public void callPhone(String tel)
    {
        // ACTION_CALL dials at once instead of opening the dialer. It needs the CALL_PHONE
        // permission, which is why SecurityException is caught below.
        Uri uri = Uri.parse("tel:" + tel);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.w(TAG, "no activity can handle this action.");
        }
        catch (SecurityException e)
        {
            Logger.w(TAG, "call phone permission not granted.");
        }
    }

    // 用系统能处理该地址的应用打开链接
    @Override
    public void link(String url)
    {
        // The URL is not checked, so its scheme alone decides which app, if any, opens it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.w(TAG, "no activity can handle this action.");
        }
    }

    @Override
    public void email(String email)
    {
        // ACTION_SENDTO with a mailto: address limits the choice to email apps. The subject and
        // body are left empty for the user to fill in.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        try
        {
            context.startActivity(data);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.w(TAG, "no activity can handle this action.");
        }
    }
}
