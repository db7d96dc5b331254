/*
 * A Fresco controller listener that, when an image load fails, logs the request id and stores the
 * listener's url in the application's ACache, using the url as its own key. Instances built with a
 * url carry that url; the shared instance from getInstance is built without one.
 */
package com.valvozo.wentianji.callback;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.umeng.common.message.Log;
import com.valvozo.wentianji.TianjiApplication;
import com.valvozo.wentianji.cache.file.ACache;

public class ImageDownloadListener extends BaseControllerListener {

    private String url;
    private static ImageDownloadListener listener;
    public ImageDownloadListener(){

    }
    public ImageDownloadListener(String url){
        this.url=url;
    }

    public static ImageDownloadListener getInstance() {

        // Double-checked locking creates the shared instance once, and later calls skip the lock.
        if (listener == null) {
            synchronized (ImageDownloadListener.class) {
                if (listener == null) {
                    listener = new ImageDownloadListener();
                }
            }
        }
        return listener;
    }



    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        Log.e("---onfailure---",id);
        ACache.get(TianjiApplication.getApp()).put(url,url);
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
    }
}
