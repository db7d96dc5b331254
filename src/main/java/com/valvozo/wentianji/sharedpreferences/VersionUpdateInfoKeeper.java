/*
 * Caches the last version-check response in its own SharedPreferences file and rebuilds a
 * VersionResult from it. It also keeps a separate flag saying whether the installed build is the
 * latest. Each reader runs its lookup in a FutureTask on a new thread and blocks until it returns,
 * while each writer starts a thread and returns without waiting. All four public methods are
 * synchronized on the class, but the lock covers only starting or waiting on that thread; the flag
 * is written only through setLatestVersion and is not part of the VersionResult round trip.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvozo.wentianji.bean.version.VersionResult;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VersionUpdateInfoKeeper {
    /**
     * The keys below map one to one onto VersionResult fields, except KEY_IS_LATEST_VERSION, which
     * is stored on its own.
     */
    private static final String PREFERENCES_NAME = "xds_version_update_info";

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SIZE = "size";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_DOWNLOAD_PATH = "downloadPath";
    private static final String KEY_UPDATE_URL = "updateUrl";
    private static final String KEY_IS_LATEST_VERSION = "isLatestVersion";
    private static final String KEY_ABOUT1 = "about1";
    private static final String KEY_ABOUT2 = "about2";
    private static final String KEY_ABOUT3 = "about3";
    private static final String KEY_STOCK_UPDATE = "stock_update";
    private static final String KEY_STOCK_ADDRESS = "stock_address";
    private static final String KEY_MQTT_ADDRESS = "android_mqtt_addr";

    /**
     * Returns null when context is null or when the background read throws or is interrupted.
     * Otherwise every field is filled, with an empty string for any key never written, so a cache
     * that was never saved yields a VersionResult of empty strings rather than null.
     */
    public static synchronized VersionResult getVersionResult(final Context context) {
        VersionResult resultInfo = null;
        if (context == null) {
            return resultInfo;
        }

        try {
            Callable<VersionResult> callable = new Callable<VersionResult>() {

                @Override
                public VersionResult call() throws Exception {
                    VersionResult result = new VersionResult();
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

                    result.setMessage(pref.getString(KEY_MESSAGE, ""));
                    result.setStatus(pref.getString(KEY_STATUS, ""));
                    result.setAndroid_description(pref.getString(KEY_DESCRIPTION, ""));
                    result.setAndroid_version(pref.getString(KEY_VERSION, ""));
                    result.setAndroid_size(pref.getString(KEY_SIZE, ""));
                    result.setAndroid_download_fname(pref.getString(KEY_FILE_NAME, ""));
                    result.setAndroid_download_path(pref.getString(KEY_DOWNLOAD_PATH, ""));
                    result.setAndroid_download(pref.getString(KEY_UPDATE_URL, ""));
                    result.setAbout1(pref.getString(KEY_ABOUT1, ""));
                    result.setAbout2(pref.getString(KEY_ABOUT2, ""));
                    result.setAbout3(pref.getString(KEY_ABOUT3, ""));
                    result.setStock_update(pref.getString(KEY_STOCK_UPDATE, ""));
                    result.setStock_address(pref.getString(KEY_STOCK_ADDRESS, ""));
                    result.setAndroid_mqtt_addr(pref.getString(KEY_MQTT_ADDRESS, ""));

                    return result;
                }

            };

            FutureTask<VersionResult> future = new FutureTask<VersionResult>(callable);
            new Thread(future).start();
            // get() waits for the read and rethrows any failure from call() wrapped in an
            // ExecutionException, which the catch below turns into a null result.
            resultInfo = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * Stores each field of result under its key in one commit, and result must not be null because
     * every getter is called on it inside the thread. The method returns as soon as the thread
     * starts, so a getVersionResult call right after may still read the previous values. A null
     * context does nothing.
     */
    public static synchronized void writeVersionResult(final Context context,
            final VersionResult result) {
        if (context == null) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                        Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString(KEY_MESSAGE, result.getMessage());
                editor.putString(KEY_STATUS, result.getStatus());
                editor.putString(KEY_DESCRIPTION, result.getAndroid_description());
                editor.putString(KEY_VERSION, result.getAndroid_version());
                editor.putString(KEY_SIZE, result.getAndroid_size());
                editor.putString(KEY_FILE_NAME, result.getAndroid_download_fname());
                editor.putString(KEY_DOWNLOAD_PATH, result.getAndroid_download_path());
                editor.putString(KEY_UPDATE_URL, result.getAndroid_download());
                editor.putString(KEY_ABOUT1, result.getAbout1());
                editor.putString(KEY_ABOUT2, result.getAbout2());
                editor.putString(KEY_ABOUT3, result.getAbout3());
                editor.putString(KEY_STOCK_UPDATE, result.getStock_update());
                editor.putString(KEY_STOCK_ADDRESS, result.getStock_address());
                editor.putString(KEY_MQTT_ADDRESS, result.getAndroid_mqtt_addr());

                editor.commit();
            }
        }).start();
    }

    /**
     * Answers true on every failure path, such as a null context, a missing key, or an exception
     * while waiting, because isLatest starts as true and is replaced only by a successful read.
     */
    public static synchronized boolean isLatestVersion(final Context context) {
        if (context == null) {
            return true;
        }

        boolean isLatest = true;
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    return pref.getBoolean(KEY_IS_LATEST_VERSION, true);//默认不升级
                }
            };

            FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
            new Thread(future).start();
            isLatest = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLatest;
    }

    /**
     * Writes only the latest-version flag, asynchronously, and leaves the other cached fields as
     * they are; a null context does nothing.
     */
    public static synchronized void setLatestVersion(final Context context, final boolean isLatestVersion) {
        if (context == null) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);

                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_IS_LATEST_VERSION, isLatestVersion);
                editor.commit();
            }

        }).start();
    }
}
