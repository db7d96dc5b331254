/*
 * Manages the on-disk image cache as a lazily created singleton. Its read-write lock lets decodes
 * run together while writes and trims run alone. Writers call checkImageCacheFileIsFull and, when
 * it reports true, clearImageCacheFile before saving; readers call getImageCacheFile or
 * getImageCacheBitmap. The lock getters let other code take the same locks.
 */
package com.valvozo.wentianji.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileCacheManager {
    ReentrantReadWriteLock mImageCacheLock;
    private static final float CLEAR_IMAGE_CACHE_PERCENT = 0.9f;
    /**
     * Full means more than this many entries, so 1000 entries is still not full and 1001 is.
     */
    private static final int MAX_IMAGE_CACHE_COUNT = 1000;
    private static FileCacheManager mFCManager;
    
    private FileCacheManager() {
        mImageCacheLock = new ReentrantReadWriteLock();
    }
    
    public static synchronized FileCacheManager getInstance() {
        if (mFCManager == null) {
            mFCManager = new FileCacheManager();
        }
        
        return mFCManager;
    }

    /**
     * 检测图片缓存文件是否已满
     */
    public boolean checkImageCacheFileIsFull() {
        File cacheDir = FileUtils.getImageCachePath();
        String[] children = cacheDir.list();
        return children != null && children.length > MAX_IMAGE_CACHE_COUNT;
    }
    
    /**
     * 删除缓存文件
     */
    public void clearImageCacheFile() {
        File cacheDir = FileUtils.getImageCachePath();
        
        mImageCacheLock.writeLock().lock(); // 写锁,保证在删除缓存文件时其他线程的读操作等待
        // Deletes the oldest 90% by modification time. With 1001 files, (int)(1001 × 0.9) = 900
        // are deleted and 101 stay.
        FileUtils.clearFile(cacheDir, CLEAR_IMAGE_CACHE_PERCENT);
        mImageCacheLock.writeLock().unlock();
    }

    /**
     * 保存图片到文件，先判断图片是否存在，如果不存在则存入文件
     * @return 图片存储路径，文件已存在时返回空字符串
     */
    public String saveImageCacheFileIfNotExists(String name, Bitmap bmp) {
        File cacheDir = FileUtils.getImageCachePath();
        
        File cachebmp = new File(cacheDir, name);
        
        if (!cachebmp.exists()) {
            return saveImageCacheFile(name, bmp);
        } 
        
        return "";
    }
    
    /**
     * 保存图片到文件，无论原来是否存在
     * @return 图片存储路径
     */
    public String saveImageCacheFile(String name, Bitmap bmp) {
        mImageCacheLock.writeLock().lock(); // 加写锁以锁定在写该文件，确保之后其他读该文件的操作只能在写完成后执行
        File cacheDir = FileUtils.getImageCachePath();
        // The path is built as the cache directory plus "/" plus name, which is the same file that
        // getImageCacheFile finds with new File(cacheDir, name).
        String path = MBitmapUtils.saveBitmap(cacheDir.getAbsolutePath() + "/" + name, bmp);
        mImageCacheLock.writeLock().unlock();
        
        return path;
    }
    
    
    public File getImageCacheFile(String name) {
        File cacheDir = FileUtils.getImageCachePath();
        
        File f = new File(cacheDir, name);
        // Returns null rather than a File for an absent entry, so callers such as
        // TianjiImageLoader test the result against null.
        if (f == null || !f.exists()) {
            f = null;
        }
        
        return f;
    }
    
    public Bitmap getImageCacheBitmap(String name) {
        File f = getImageCacheFile(name);
        Bitmap bitmap;
        if (f != null) {
            // The read lock is held only while decoding, so a trim or save already in progress
            // finishes before the decode starts. A missing file yields null.
            mImageCacheLock.readLock().lock();
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            mImageCacheLock.readLock().unlock();
        } else {
            bitmap = null;
        }
        
        return bitmap;
    }
    
    public ReentrantReadWriteLock.WriteLock getImageCacheFileWriteLock() {
        return mImageCacheLock.writeLock();
    }
    
    public ReentrantReadWriteLock.ReadLock getImageCacheFileReadLock() {
        return mImageCacheLock.readLock();
    }
}
