// Stand-in for the RequestManager library: GET/POST over HttpURLConnection on worker threads, results on the main thread.
package com.android.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageFetch;
import com.android.volley.toolbox.ImageLoader;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The RequestQueue and Context given to init are ignored; each call fires onRequest at once on the
 * calling thread, runs the exchange on ImageFetch.POOL and posts one onSuccess or onError to the
 * main thread unless cancel() came first.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private ImageLoader imageLoader;

    public interface RequestListener {
        void onRequest();

        void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, RequestQueue queue, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LoadControler get(String url, RequestListener listener, int actionId) {
        return get(url, listener, true, actionId);
    }

    /** shouldCache is not used: every GET goes to the server. */
    public LoadControler get(String url, RequestListener listener, boolean shouldCache, int actionId) {
        return send(url, "GET", null, null, listener, actionId);
    }

    /** A Map is sent form-encoded in UTF-8 (a null value as empty), anything else as its text. */
    public LoadControler post(String url, Object data, Map<String, String> headers, RequestListener listener,
                              int actionId) {
        String body;
        if (data instanceof Map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8)).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue().toString(), StandardCharsets.UTF_8));
            }
            body = sb.toString();
        } else {
            body = data == null ? "" : data.toString();
        }
        return send(url, "POST", headers, body.getBytes(StandardCharsets.UTF_8), listener, actionId);
    }

    private LoadControler send(final String url, final String method, final Map<String, String> headers,
                               final byte[] body, final RequestListener listener, final int actionId) {
        final LoadControler controler = new LoadControler();
        listener.onRequest();
        ImageFetch.POOL.execute(() -> {
            Map<String, String> responseHeaders = new HashMap<>();
            byte[] data = null;
            String error = null;
            try {
                data = ImageFetch.http(url, method, headers, body, responseHeaders);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final byte[] result = data;
            final String errorMsg = error;
            ImageFetch.onMain(() -> {
                // cancel() only drops the callback here; by this point the HTTP exchange has
                // already run.
                if (controler.canceled) {
                    return;
                }
                if (errorMsg == null) {
                    listener.onSuccess(result, responseHeaders, url, actionId);
                } else {
                    listener.onError(errorMsg, url, actionId);
                }
            });
        });
        return controler;
    }
}
