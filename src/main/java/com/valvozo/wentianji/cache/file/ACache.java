/*
 * Stores strings and JSON arrays as UTF-8 files under the app cache directory behind one shared
 * instance. put writes the whole value over any earlier file, getAsString reads it back,
 * getAsJSONArray parses that text, and remove and clear delete files. The String put, getAsString,
 * remove and clear lock the instance, so they do not interleave.
 */
package com.valvozo.wentianji.cache.file;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 文件缓存：one file per key in the app's cache dir ("ACache"), named after the key's hash code.
 * A missing or unreadable entry reads as null.
 */
public class ACache {

    private static ACache mInstance;

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Rebuilds the path on every call and replaces the instance only when the path differs;
     * otherwise all callers share one object and so one lock.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (mInstance == null || !mInstance.mCacheDir.equals(dir)) {
            mInstance = new ACache(dir);
        }
        return mInstance;
    }

    private File file(String key) {
        // Two keys with equal hashCode map to one file, so the later put overwrites the earlier
        // entry and either key reads it back.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        try {
            // Creates the directory on demand, so a put works after clear or on first use; any
            // error is caught and printed, so put never throws.
            mCacheDir.mkdirs();
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of file; every non-negative count is copied before
                // reading again.
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decodes with the same charset put used, so non-ASCII text survives the round trip.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String str = getAsString(key);
        try {
            // A missing entry and text that is not a JSON array both give null.
            return str == null ? null : new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    public synchronized void clear() {
        // listFiles gives null when the directory does not exist, and then nothing is deleted;
        // only files directly inside it are removed.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
