package com.valvozo.wentianji.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.valvozo.wentianji.util.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 作用： WebChromeClient : 辅助WebView处理JS的对话框，网页标题，网页加载进度等
 * 
 * 该类功能： 设置WebChromeClient，并通过onJsPrompt把 call:// 调用分发给注入的Java对象
 */
public class BaseWebChromeClient extends WebChromeClient implements
        DownloadListener
{
    private static final boolean DEBUG = true;

    private static final String TAG = "BaseWebView";

    protected Context context;

    protected WebViewChromeCallback mCallback;

    protected BaseWebView baseWebView;

    private Object android_js;

    /**
     * Maps a key of the method name plus one tag per parameter to the method, for example
     * share(String, String) becomes "share_S_S". It is null until an object has been stored.
     */
    protected HashMap<String, Method> mMethodsMap;

    public BaseWebChromeClient(Context context, BaseWebView mBaseWebView)
    {
        this.context = context;
        this.baseWebView = mBaseWebView;
    }

    private Object getAndroid_js()
    {
        return android_js;
    }

    /**
     * Builds a key from JavaScript type names using the same tags as genJavaMethodSign, so that it
     * can be found in mMethodsMap. For example "f" with ["string", "number"] gives "f_S_N", and an
     * unknown type name adds "_P". A null or empty types array gives the bare name, which matches
     * a method with no parameters. A null or empty name returns null without touching the map.
     */
    private Method getMethod(String name, String[] types)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        String key = name;
        if (types != null && types.length > 0)
        {
            int len = types.length;
            int idx = 0;
            for (int i = 0; i < len; i++)
            {
                String type = types[i];
                if ("string".equals(type))
                {
                    key += "_S";
                } else if ("number".equals(type))
                {
                    key += "_N";
                    idx = idx * 10 + i + 1;
                } else if ("boolean".equals(type))
                {
                    key += "_B";
                } else if ("object".equals(type))
                {
                    key += "_O";
                } else if ("function".equals(type))
                {
                    key += "_F";
                } else
                {
                    key += "_P";
                }
            }
        }

        return mMethodsMap.get(key);
    }

    /**
     * Rebuilds the map from scratch each time. getDeclaredMethods covers only methods declared by
     * the object's own class, not inherited ones. When two methods produce the same key, the one
     * put later replaces the earlier one.
     */
    private void loadMethodsMap()
    {
        if (android_js == null)
        {
            return;
        }
        mMethodsMap = new HashMap<String, Method>();

        Method[] methods = android_js.getClass().getDeclaredMethods();

        for (Method method : methods)
        {
            String key = genJavaMethodSign(method);
            if (key != null)
            {
                mMethodsMap.put(key, method);
            }
        }
    }

    /**
     * Builds the lookup key from the parameter types. Primitive int, long, float and double all
     * become "_N", so methods that differ only in which numeric type they take get the same key.
     * Boxed types, arrays and any other class become "_P".
     */
    private String genJavaMethodSign(Method method)
    {
        String sign = method.getName();

        Class[] argsTypes = method.getParameterTypes();

        int len = argsTypes.length;
        for (int i = 0; i < len; i++)
        {
            Class cls = argsTypes[i];

            if (cls == String.class)
            {
                sign += "_S";
            } else if (cls == int.class || cls == long.class
                    || cls == float.class || cls == double.class)
            {
                sign += "_N";
            } else if (cls == boolean.class)
            {
                sign += "_B";
            } else if (cls == JSONObject.class)
            {
                sign += "_O";
            } else
            {
                sign += "_P";
            }

        }

        return sign;
    }

    /**
     * 应用缓存达到上限时，将配额设为所需大小的两倍
     */
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            WebStorage.QuotaUpdater quotaUpdater)
    {
        // For example, if 5 MB is required, the quota becomes 10 MB.
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result)
    {
        Logger.i(TAG, "h5调用native的onJsPrompt方法， 传入的url是:"+url+" 传入的message是:"+message);
        // The prompt is answered with the call's result, even when that is an empty string.
        // Returning true tells the WebView that the prompt has been handled, so no dialog is
        // shown.
        if (getAndroid_js() != null && message != null
                && message.startsWith("call://"))
        {
            String res = callNative(view, message);
            result.confirm(res);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * 获得加载进度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mCallback!=null) {
            mCallback.onProgressChange(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * 获得网页加载后的标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mCallback!=null) {
            mCallback.onReceiveTitle(title);
        }
        super.onReceivedTitle(view, title);

    }

    @Override
    public void onShowCustomView(View view,
                                 WebChromeClient.CustomViewCallback callback) {
        // super is not called, so showing and hiding the custom view is left entirely to the
        // callback, and nothing happens without one.
        if (mCallback!=null) {
            this.mCallback.onShowCustomView(view,callback);
        }
    }

    @Override
    public void onHideCustomView()
    {

        if (mCallback!=null) {
            this.mCallback.onHideCustomView();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength)
    {
        if (mCallback!=null) {
            mCallback.onDownloadStart( url,  userAgent,contentDisposition, mimetype,contentLength);
        } else {
            // Without a callback, the download URL is handed to whatever activity can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try{
                context.startActivity(intent);
            }catch (ActivityNotFoundException e){
            }
        }
    }


    public void setCallback(WebViewChromeCallback mCallback)
    {
        this.mCallback = mCallback;
    }


    public void addJavascriptInterfaceSafe(Object object)
    {
        android_js = object;
        loadMethodsMap();
    }

    public String callNative(WebView view, String url)
    {
        Logger.i(TAG, "callNative url: " + url);
        // On API level 10 and below, nothing is dispatched and the result is "".
        if (Build.VERSION.SDK_INT > 10)
        {
            if (url.startsWith("call://") && getAndroid_js() != null)
            {
                Logger.i(TAG, "call url :" + url);
                String names[] = null;
                String values[] = null;
                Object wValues[] = null;
                String name = null;
                try
                {
                    name = url.substring(
                            url.indexOf("call://") + "call://".length(),
                            url.indexOf("("));
                    String paraStr = url.substring(url.indexOf("(") + 1,
                            url.lastIndexOf(")"));
                    if (paraStr != null && paraStr.length() > 0)
                    {
                        // Arguments are written as quoted strings separated by "|" with a quote on
                        // each side, so splitting on that sequence also removes the inner quotes
                        // between arguments.
                        names = paraStr.split("\"\\|\"");
                        // With a single argument, the text between the first and last single quote
                        // is kept, or between double quotes if there is no single quote.
                        if (names.length == 1)
                        {
                            String flag = "'";
                            if (names[0].indexOf(flag) == -1)
                            {
                                flag = "\"";
                            }
                            names[0] = names[0].substring(
                                    names[0].indexOf(flag) + 1,
                                    names[0].lastIndexOf(flag));

                        } else
                        {
                            // With several arguments, only the leading quote of the first piece
                            // and the trailing quote of the last piece remain to be stripped. The
                            // quote character is chosen from the first piece.
                            String flag = "'";
                            if (names[0].indexOf(flag) == -1)
                            {
                                flag = "\"";
                            }
                            String stBe = names[0];
                            String stEd = names[names.length - 1];
                            names[0] = stBe.substring(stBe.indexOf(flag) + 1);
                            names[names.length - 1] = stEd.substring(0,
                                    stEd.lastIndexOf(flag));
                        }

                    }
                    if (names != null)
                    {
                        values = new String[names.length];
                        wValues = new Object[values.length];
                        for (int i = 0; i < wValues.length; i++)
                        {
                            // Every argument is typed as "string", so only methods whose
                            // parameters are all String, with the same count, can match.
                            values[i] = "string";
                            try
                            {
                                // Restores a doubled "||" to a single "|", for example a||b
                                // becomes a|b.
                                wValues[i] = names[i].replaceAll("\\|\\|", "\\|");
                            }
                            catch (Exception e)
                            {
                                 e.printStackTrace();
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                     e.printStackTrace();
                }

                Method method = getMethod(name, values);
                Logger.i(TAG, "call method :" + name + ":" + method);
                if (method == null)
                {
                    Logger.i(TAG, "not method :" + name + ":" + Arrays.toString(values));
                } else
                {
                    try
                    {
                        // When values is null, wValues is null too, which reflection accepts for a
                        // method with no parameters. A void method or a null result leaves the
                        // answer as "".
                        Object o = method.invoke(getAndroid_js(), wValues);
                        if (o != null)
                        {
                            return o.toString();
                        }
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch (InvocationTargetException e)
                    {
                        e.printStackTrace();
                    }

                }
            } else
            {
                Logger.i(TAG, "no call :" + url);
            }
        }

        // Every failure, unmatched call or empty result ends here with an empty answer.
        return "";
    }


    /**
     * Receives page state and view events from this client. Every use checks it for null, so it
     * may be left unset.
     */
    public interface WebViewChromeCallback
    {
        void onProgressChange(int progress);

        void onReceiveTitle(String title);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

        void onHideCustomView();

        void onDownloadStart(String url, String userAgent,
                             String contentDisposition, String mimetype, long contentLength);
    }


}
