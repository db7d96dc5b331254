/*
 * Performs blocking GET requests and returns the body as text, reporting every failure as null
 * instead of throwing. Both public methods share get, which returns raw bytes only on status 200.
 * httpUrlConnectionGet then decompresses and URL-decodes those bytes, while getNotDecompress
 * decodes them straight as UTF-8. Each call blocks the calling thread for up to the timeouts, so
 * Android callers must stay off the main thread.
 */
package com.valvozo.wentianji.http;

import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 同步的 HTTP GET（在调用线程上执行）。A failed request or a status other than 200 gives null.
 */
public class TianjiHttpClient {

    private static final String TAG = "TianjiHttpClient";

    /**
     * Milliseconds, applied to both connecting and reading, so a stalled server is abandoned after
     * 5 s in either phase.
     */
    private static final int TIMEOUT = 5000;

    /**
     * GET of an API address; the body is unzipped and URL-decoded (UTF-8) the same way as
     * BaseModel.parseData reads it, giving the JSON text.
     */
    public static String httpUrlConnectionGet(String url) {
        byte[] data = get(url);
        try {
            // Order matters: the bytes are decompressed first, then percent-decoded, e.g.
            // "a%20b+c" becomes "a b c"; null from either step ends the chain with null.
            String result = data == null ? null : CompressUtils.strByteUnCompress(data);
            return result == null ? null : URLDecoder.decode(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET whose body is plain UTF-8 text (no decompression).
     */
    public static String getNotDecompress(String url) {
        byte[] data = get(url);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] get(String url) {
        // A null URL gives null without opening a connection.
        if (url == null) {
            return null;
        }
        Logger.i(TAG, "======url==>>" + url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and waits for the status; any status other than
            // 200, including other 2xx codes such as 204, gives null.
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "======statusCode==>>" + statusCode);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status and after
            // exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
