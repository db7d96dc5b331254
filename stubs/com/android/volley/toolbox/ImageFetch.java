// Stand-in helper shared by the RequestManager, Volley and Fresco stand-ins: HTTP on a worker pool, image decoding, main-thread delivery.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageFetch {
    public static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });

    private ImageFetch() {
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isRemote(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }

    /** One HTTP exchange: the body of a 2xx answer (its headers into outHeaders if given); any other code throws. */
    public static byte[] http(String url, String method, Map<String, String> headers, byte[] body,
                              Map<String, String> outHeaders) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                c.setDoOutput(true);
                if (c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
            if (outHeaders != null) {
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if (h.getKey() != null) {
                        outHeaders.put(h.getKey(), String.join(",", h.getValue()));
                    }
                }
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            c.disconnect();
        }
    }

    /** Decodes the image at uri: res://package/id from ctx's resources, http(s) over the network, else a file path. */
    public static Bitmap load(Context ctx, Uri uri, Map<String, String> headers) throws IOException {
        Bitmap b;
        if ("res".equals(uri.getScheme())) {
            Drawable d = ctx.getResources().getDrawable(Integer.parseInt(uri.getLastPathSegment()), null);
            if (d instanceof BitmapDrawable) {
                b = ((BitmapDrawable) d).getBitmap();
            } else {
                b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                        Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, b.getWidth(), b.getHeight());
                d.draw(new Canvas(b));
            }
        } else if (isRemote(uri)) {
            byte[] data = http(uri.toString(), "GET", headers, null, null);
            b = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            b = BitmapFactory.decodeFile(uri.getPath());
        }
        if (b == null) {
            throw new IOException("cannot decode " + uri);
        }
        return b;
    }
}
