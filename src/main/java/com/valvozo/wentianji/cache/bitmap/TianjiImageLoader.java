/*
 * Extends Volley's ImageLoader with a disk layer. A cached file is named by the MD5 of the request
 * URL, and lookups, reads and saves all go through the FileCacheManager singleton. Saving runs on
 * a shared thread pool, so the caller returns before the file is written.
 */
package com.valvozo.wentianji.cache.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valvozo.wentianji.cache.file.FileCacheManager;
import com.valvozo.wentianji.thread.ThreadPool;
import com.valvozo.wentianji.util.MD5;

public class TianjiImageLoader extends ImageLoader {
    public TianjiImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
    
    @Override
    protected boolean isImageFileExist(String requestUrl) {
        // Uses the same MD5 naming as the save path, so a URL that was saved once is found here.
        String name = MD5.toMD5(requestUrl);
        return FileCacheManager.getInstance().getImageCacheFile(name) != null;
    }
    
    @Override
    protected Bitmap getImageFromFile(String requestUrl,
                                      int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        String name = MD5.toMD5(requestUrl);
        Bitmap bmp = FileCacheManager.getInstance().getImageCacheBitmap(name);
        return bmp;
    }

    /**
     * 将图片保存到文件中
     */
    @Override
    protected void saveImageToFile(final String url, final Bitmap bitmap) {
        // Runs off the calling thread. The full-cache check and the trim happen just before each
        // write.
        ThreadPool.getInstance().executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    FileCacheManager fcManager = FileCacheManager.getInstance();
                    
                    if (fcManager.checkImageCacheFileIsFull()) {
                        fcManager.clearImageCacheFile();
                    }
                    
                    String name = MD5.toMD5(url);
                    // An existing file for the same URL is left as it is.
                    fcManager.saveImageCacheFileIfNotExists(name, bitmap);
                }
            }
        });
    }
}
