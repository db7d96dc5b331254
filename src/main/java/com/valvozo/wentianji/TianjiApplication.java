/*
 * Bootstraps every process of the app and keeps app-wide services alive for it. onCreate reads the
 * current process name and runs only the setup that process needs: the main process gets the
 * lifecycle tracking, local database, image pipeline, crash handler, repeating alarm and push
 * client, and the ":webView", ":remote" and ":push" processes get single pieces. Every process
 * then builds a shared Volley queue and bitmap cache for RequestManager and starts analytics. The
 * lifecycle callbacks count started activities so that returns after more than 30 seconds away are
 * logged to ACache. sendAppStartInfo, onTerminate and onLowMemory use the services set up here.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.http.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.DiskTrimmable;
import com.facebook.common.disk.DiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.cache.bitmap.MemoryCache;
import com.valvozo.wentianji.cache.bitmap.TianjiImageLoader;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.exception.CrashHandler;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.receiver.TianjiPusherRepeatReceiver;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AlarmTaskController;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the memory and disk trimmable registry that initFresco hands to the image pipeline.
 */
public class TianjiApplication extends Application implements MemoryTrimmableRegistry, DiskTrimmableRegistry {
    /**
     * ACache key for the JSON array of foreground-entry timestamps, one object per counted start.
     */
    public static final String KEY_APP_START_COUNT = "app_start_count";
    /**
     * Set at the start of onCreate, so getApp returns null only before the framework has created
     * the application.
     */
    private static TianjiApplication app;
    private static final String TAG = "TianjiApplication";
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * Number of started activities not yet stopped; it is 0 exactly when no activity is visible.
     */
    public int count = 0;
    /**
     * Epoch millis when count last fell to 0; it stays 0 until the first time the app leaves the
     * foreground.
     */
    private long leaveTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Each process declared in the manifest runs its own Application instance, so the process
        // name decides which services this instance sets up.
        String processName = AppUtils.getProcessName(this, android.os.Process.myPid());
        String mainProcessName = getPackageName();
        Log.e(TAG, processName);

        // With no resolvable name, all process-specific setup is skipped, but the shared setup
        // after this block still runs.
        if (processName != null) {

            if (processName.equals(mainProcessName)) {
                initActivityLifecycleCallbacks();
                LocalDataManager.getInstance().init(this);
                initFresco();
                CrashHandler.getInstance().init(getApplicationContext());
                Intent tianjiPusher = new Intent(TianjiApplication.this, TianjiPusherRepeatReceiver.class);
                //开启重复的推送任务
                AlarmTaskController.setRepeatAlarmTask(this, tianjiPusher);
                // The push client is started after the repeating alarm is scheduled; the client id
                // read next is only printed.
                PushManager.getInstance().initialize(this.getApplicationContext());

                String cid = PushManager.getInstance().getClientid(this);
                System.out.println(">>>>>>>>cid++++" + cid);
                System.out.println("clientid-------------start getui push lianmeng --------------");
            } else if (processName.equals(mainProcessName + ":webView")) {
                initFresco();
            } else if (processName.equals(mainProcessName + ":remote")) {
                LocalDataManager.getInstance().init(this);
            } else if (processName.equals(mainProcessName + ":push")) {
                initUmengPush();
            } else if (processName.equals(mainProcessName + ":tianjipush")) {
            }
        }
        // Runs in every process, so the NetworkState singleton exists before sendAppStartInfo
        // queries it.
        NetworkState.getInstance(this);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int size = am.getMemoryClass();
        Logger.d(TAG, ">>>>>>memory class size = " + size + "<<<<<<<<");
        //1048576 = 1024 * 1024
        int maxMemory = 1048576 * size >> 5;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        MemoryCache memoryCache = MemoryCache.getInstance(maxMemory);
        ImageLoader imageLoader = new TianjiImageLoader(requestQueue,
                memoryCache);
        // RequestManager shares this one queue and loader, so the image loader that onTerminate
        // and onLowMemory clear is the one built here.
        RequestManager.getInstance().init(this, requestQueue,
                imageLoader);
        //UMENG init
        String appkey = AppUtils.getApplicationMetaData(this, "UMENG_APPKEY");
        String channel = AppUtils.getApplicationMetaData(this, "UMENG_CHANNEL");
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this,
                appkey, channel);
        MobclickAgent.startWithConfigure(config);
        // Turns off the library's automatic activity-duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
    }

    /**
     * Chooses Fresco's bitmap memory-cache limit from the device memory class in tiers: under 32
     * MB gives 4 MB, under 64 MB gives 6 MB, and anything larger gives one eighth. A 48 MB class
     * yields 6 MB, and a 256 MB class yields 32 MB.
     */
    private int getMaxCacheSize() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        //根据内存阶梯返回memCache大小
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            //最大内存的1/8作为缓存
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                // On API 10 and below the top tier is fixed at 8 MB instead of one eighth.
                return 8 * ByteConstants.MB;
            }
            return maxMemory / 8;
        }
    }

    /**
     * Arguments are the total size from getMaxCacheSize, the maximum number of cached entries, and
     * the eviction-queue size, eviction-queue entries and single-entry size limits, all three left
     * unbounded.
     */
    public MemoryCacheParams getMemoryCacheParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20 and above keeps at most 56 cached bitmaps; older versions allow 256.
            return new MemoryCacheParams(getMaxCacheSize(),
                    56,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        } else {
            return new MemoryCacheParams(getMaxCacheSize(),
                    256,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }
    }

    private void initFresco() {
        // Decodes every other progressive JPEG scan. After scan 1 the next decode is scan 3, then
        // scan 5, which is the first one marked good enough.
        ProgressiveJpegConfig pjpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                return scanNumber + 2;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                boolean isGoodEnough = (scanNumber >= 5);
                return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
            }
        };

        // On-disk image cache in getCacheDir()/imagepipeline_cache, capped at 30 MB and cut to 10
        // MB when disk space is low and 2 MB when it is very low.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(30 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(2 * ByteConstants.MB)
                .build();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(pjpegConfig)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(this)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return getMemoryCacheParams();
                    }
                }).build();
        Fresco.initialize(this, config);
    }

    /**
     * Counts visible activities so that a return to the foreground can be recorded. Only
     * onActivityStarted and onActivityStopped do work; the other callbacks are empty. On API
     * levels below 14 nothing is registered, so no starts are recorded.
     */
    public void initActivityLifecycleCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    // Reaching 0 means the last visible activity stopped, and that moment becomes
                    // leaveTime.
                    count--;
                    if (count == 0) {
                        leaveTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    try {
                        // Only the first activity started from the background is counted, and only
                        // when it has been more than 30000 ms since leaveTime. Because leaveTime
                        // starts at 0, the first start of the process is always recorded.
                        if (count == 0) {
                            long openTime = System.currentTimeMillis();
                            if (openTime - leaveTime > 30 * 1000) {
                                JSONArray array = ACache.get(TianjiApplication.this).getAsJSONArray(KEY_APP_START_COUNT);
                                // Both branches append {"createTime": "<millis>"} and store the
                                // array again; the else branch first creates an empty array when
                                // the cache has none or it is empty.
                                if (array != null && array.length() > 0) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("createTime", "" + openTime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    array.put(object);
                                    ACache.get(TianjiApplication.this).put(KEY_APP_START_COUNT, array);
                                } else {
                                    array = new JSONArray();
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("createTime", "" + openTime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    array.put(object);
                                    ACache.get(TianjiApplication.this).put(KEY_APP_START_COUNT, array);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Kept outside the try so the counter still rises even if recording failed,
                    // which keeps it balanced with the decrement in onActivityStopped.
                    count++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity,
                                                        Bundle outState) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }


                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity,
                                              Bundle savedInstanceState) {

                }
            });
        }
    }

    /**
     * Reports one app start to the server. It returns early when offline or when there is no
     * stored token with a uid. The POST carries the uid, an MD5 token built from uid and token,
     * the version name, the manifest channel and the IMEI. The last argument passed to post is
     * 20000. The response is ignored on both success and error.
     */
    public void sendAppStartInfo() {
        if (!NetworkState.getInstance(getApplicationContext()).isConneted()) {
            Logger.e(TAG, "网络断开");
            return;
        }
        AccessToken token = AccessTokenKeeper.getAccessToken(getApplicationContext());
        if (token != null && token.getUid() != null) {
            try {
                String url = TianjiURLCreator.getSendAppStartCountUrl(token);
                String md5Token = StringUtils.getMD5Token(token.getUid(), token.getToken());
                String imei = AppUtils.getImei(getApplicationContext());
                // A missing or blank IMEI is sent as "0" so the parameter is never empty.
                if (imei == null || imei.equals(""))
                    imei = "0";

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", token.getUid());
                params.put("token", md5Token);
                params.put("version", AppUtils.getVersionName(getApplicationContext()));
                params.put("clientFrom", AppUtils.getApplicationMetaData(getApplicationContext(), "UMENG_CHANNEL"));
                params.put("imei", imei);
                RequestManager.getInstance().post(url, params, null,
                        new RequestManager.RequestListener() {

                            @Override
                            public void onRequest() {
                                //do nothing , just send count to server
                            }

                            @Override
                            public void onSuccess(byte[] result,
                                                  Map<String, String> responseHeaders, String url, int actionId) {
                                //do nothing , just send count to server, whatever success or failure
                            }

                            @Override
                            public void onError(String errorMsg, String url, int actionId) {
                                //do nothing , just send count to server, whatever success or failure
                            }
                        }, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("发送app启动次数统计信息失败", "------token == null-----");
        }
    }

    public static TianjiApplication getApp() {
        return app;
    }

    /**
     * Configures the push agent that runs in the ":push" process. It caps displayed notifications
     * at 10 and installs a click handler for custom actions.
     */
    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);

        mPushAgent.setDisplayNotificationNumber(10);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, UMessage msg) {
                // Reads the news id from the message's "nid" extra and fetches the full article
                // before opening it.
                Map<String, String> m = msg.extra;
                TianjiModelFactory.getNewsModelProxy(getApplicationContext())
                        .getNewsDetail(getApplicationContext(), m.get("nid"), new INewsBiz.NewsDetailCallback() {
                    @Override
                    public void onError(String errorMsg, String status, int actionId) {
                        Logger.e(TAG, "umeng push : errorMsg：" + errorMsg + "\t" + "status：" + status + "\t" + "actionId：" + actionId);
                    }

                    @Override
                    public void onSuccess(NewsDetailResult result, String time, int actionId) {
                        NewsDetailResult.NewsDetail detail = result.getNews();
                        News news = News.detailNewsToNews(detail);
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        // NEW_TASK is needed because the click context may not be an Activity;
                        // MULTIPLE_TASK lets the detail screen open in a separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // from=1 and fromPush=true tell NewsDetailActivity the article came from a
                        // notification, and the converted News object is passed whole.
                        intent.putExtra("from", 1);
                        intent.putExtra("news", news);
                        intent.putExtra("fromPush", true);
                        context.startActivity(intent);
                    }
                });
            }

        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setDebugMode(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Only the main process releases the local database, clears both image caches and stops the
     * push service, matching the services only it started. Any exception is logged with just the
     * callback name.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            String mainProcessName = getPackageName();
            String currentProcessName = AppUtils.getProcessName(this, android.os.Process.myPid());
            if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.equals(mainProcessName)) {

                LocalDataManager.getInstance().release();
                RequestManager.getInstance().getImageLoader().clearCache();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearMemoryCaches();
                imagePipeline.clearDiskCaches();
                // The memory and disk caches are cleared separately first, and then clearCaches is
                // also called.
                imagePipeline.clearCaches();
                PushManager.getInstance().stopService(this);
                System.out.println("clientid-------------stop getui push lianmeng --------------");
            }
        } catch (Exception e) {
            Log.e(TAG, "onTerminate");
        }

    }

    /**
     * Frees the same resources as onTerminate in the main process, including the on-disk image
     * cache. The framework's own handling still runs afterward, even if the cleanup throws.
     */
    @Override
    public void onLowMemory() {
        try {
            String mainProcessName = getPackageName();
            String currentProcessName = AppUtils.getProcessName(this, android.os.Process.myPid());
            if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.equals(mainProcessName)) {
                LocalDataManager.getInstance().release();
                RequestManager.getInstance().getImageLoader().clearCache();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearMemoryCaches();
                imagePipeline.clearDiskCaches();
                imagePipeline.clearCaches();
            }
        } catch (Exception e) {
            Log.e(TAG, "onLowMemory");
        }
        super.onLowMemory();
    }

    /**
     * initFresco passes this application as the memory trimmable registry, so Fresco registers its
     * trimmable caches here. The body keeps no reference to them.
     */
    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {

    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {

    }

    /**
     * Disk counterpart of the registry methods above; the body likewise keeps no reference.
     */
    @Override
    public void registerDiskTrimmable(DiskTrimmable trimmable) {

    }

    @Override
    public void unregisterDiskTrimmable(DiskTrimmable trimmable) {

    }
}
