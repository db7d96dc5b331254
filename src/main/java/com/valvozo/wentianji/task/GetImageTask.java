/*
 * Fetches an image, from the local image cache or the network, and reports its local Uri. getImage
 * stores the URL, referer and freshness flag in fields and starts the task; getData reads them,
 * calls HTTPUtils.getImageURI with the cache directory and records success only when a Uri comes
 * back. handleDataInUIThread then passes the outcome and the Uri to the subclass's handleResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.cache.file.FileUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.io.File;

/**
 * 获取图片Setp
 *
 *
 */
public abstract class GetImageTask extends BaseTask {
    public static final String TAG = "GetImageTask";
    private String imgUrl; // 图片地址
    private String referer; // 页面地址
    private Uri uri;
    private File cache;
    private boolean shouldGetNew;
    private Context context;

    public GetImageTask(Context c) {
        context = c;
        // The cache directory is fixed when the task is created and used for every fetch.
        cache = FileUtils.getImageCachePath();
    }

    /**
     * 获取图片
     *
     * @param imgUrl         图片地址
     * @param referer        来源页面地址
     * @param shouldGetNew   是否必须获取最新图片，true：必须获取最新图片，false：如果本地有缓存，就直接用
     */
    public void getImage(
        String imgUrl, String referer, boolean shouldGetNew) {
        this.imgUrl = imgUrl;
        this.referer = referer;
        this.shouldGetNew = shouldGetNew;

        super.execute();
    }

    /**
     * Returns an empty string rather than null whenever no Uri is held.
     */
    public String getUriStr() {
        String uriStr = "";
        if (uri != null) {
            uriStr = uri.toString();
        }
        return uriStr;
    }

    @Override
    public void getData() {
        // A missing context or empty URL fails at once without touching the network or the cache.
        if (context == null || TextUtils.isEmpty(imgUrl)) {
            Logger.e(TAG, "！！！，初始化参数为空！");
            getDataSucceed = false;
            return;
        }

        try {
            uri = HTTPUtils.getImageURI(imgUrl, referer, cache, shouldGetNew);
            if (uri == null) {
                Logger.e(TAG, "！！！，图片下载失败！");
                getDataSucceed = false;
            } else {
                getDataSucceed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            getDataSucceed = false;
        }
    }

    @Override
    public void handleDataInUIThread() {
        handleResult(getDataSucceed, uri);
    }

    public abstract void handleResult(boolean getDataSucceed, Uri uri);
}
