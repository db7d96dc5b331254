/*
 * Tracks in-flight requests by key so a page can cancel them all at once; every method locks the
 * instance.
 */
package com.valvozo.wentianji.http;

import com.android.http.LoadControler;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面中进行中的请求，按 key（多为 actionId）保存，clear 时全部取消。
 */
public class LoadControlerCache {

    private final Map<String, LoadControler> mRequests = new HashMap<String, LoadControler>();

    public synchronized void pushRquest(String key, LoadControler controler) {
        // A second push under the same key replaces the earlier controller without cancelling it,
        // so clear no longer reaches that one.
        mRequests.put(key, controler);
    }

    /** 请求结束后移除，不取消 */
    public synchronized void removeRequest(String key) {
        mRequests.remove(key);
    }

    /** 取消并移除全部请求 */
    public synchronized void clear() {
        for (LoadControler controler : mRequests.values()) {
            // Null entries are skipped because HashMap accepts null values.
            if (controler != null) {
                controler.cancel();
            }
        }
        mRequests.clear();
    }
}
