/*
 * Answers whether an active network is connected and whether it is Wi-Fi, asking
 * ConnectivityManager on each call rather than caching the answer.
 */
package com.valvozo.wentianji.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：whether a network is connected and of which type.
 */
public class NetworkState {

    public enum NetWorkType {
        WIFI, MOBILE, NONE
    }

    private static NetworkState mInstance;

    private final Context mContext;

    private final ConnectivityManager mConnectivityManager;

    public NetworkState(Context context) {
        // Keeps the application context, not the one passed in, so a long-lived instance does not
        // hold an Activity.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkState getInstance(Context context) {
        // Rebuilds the shared instance only when the application context differs; the public
        // constructor still allows separate instances.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new NetworkState(context);
        }
        return mInstance;
    }

    public boolean isConneted() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * WIFI for a Wi-Fi connection, MOBILE for any other connection, NONE when not connected.
     */
    public NetWorkType getConnectedType() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkType.NONE;
        }
        // Every connected type other than Wi-Fi, e.g. Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkType.WIFI : NetWorkType.MOBILE;
    }
}
