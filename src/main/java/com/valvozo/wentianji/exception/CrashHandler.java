/*
 * Once init runs, takes over the process-wide uncaught exception handler. On a crash it logs the
 * stack trace, uploads it on a short-lived thread, then passes the throwable to whichever handler
 * was installed before init. The context saved by init is read during the upload to get the
 * version name, so init must run before any crash is handled.
 */
package com.valvozo.wentianji.exception;

import android.content.Context;

import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 未捕获异常处理：logs the crash, posts its stack trace as form field "content" to
 * TianjiURLCreator.getSendAppCrashLogUrl(versionName), then hands the crash on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler mInstance;

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // The check stops a second init from saving this object as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        final String log = writer.toString();
        Logger.e(TAG, log);
        // Uploading on a separate thread lets the crashing thread wait at most 3000 ms before
        // moving on, however slow the server is.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCrashLog(log);
            }
        });
        sender.start();
        try {
            sender.join(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When no handler was installed before init, nothing further runs after the upload.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void sendCrashLog(String log) {
        try {
            String url = TianjiURLCreator.getSendAppCrashLogUrl(AppUtils.getVersionName(mContext));
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The body is a single form field; URLEncoder turns spaces into '+' and line breaks
            // into %0A, e.g. "at a.b" becomes "at+a.b".
            out.write(("content=" + URLEncoder.encode(log, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Reading the status makes the request complete before disconnecting; the value itself
            // is ignored, and any failure is only printed.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
