/*
 * Runs the launch screen: it shows a logo, logs in as a tourist when no access token is stored,
 * fetches a startup ad, and finally opens the main or guide screen. A single Handler drives the
 * flow. A countdown message lowers mIntervalTime once a second and opens the mCanGo gate at zero.
 * Go-main and go-guide messages re-post themselves every 250 ms until that gate is open. A
 * successful ad fetch restarts the countdown with the skip text visible and for the ad's duration.
 * Tapping the skip text or returning OK from the ad page opens the gate at once.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.ad.Ad;
import com.valvozo.wentianji.bean.ad.AdResult;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.model.biz.IMainBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.sharedpreferences.ThirdAdKeeper;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.util.log.Logger;

/**
 * 启动界面
 * 
 */

public class StartActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = StartActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * ACache key marking the first launch: absent means a fresh install, so the cache is wiped and
     * "Y" is stored; on the next launch "Y" becomes "N", so "Y" means the current run is the
     * first.
     */
    private static final String ISFIRST = "isFirst";
    private static final int DELAY_TIME_1000 = 1000;
    private static final int DELAY_TIME_2000 = 2000;
    private static final int DELAY_TIME_5000 = 5000;
    private static final int HANDLE_GO_MAIN_DELAY = 1;// 延迟跳转到主页
    private static final int HANDLE_GO_GUIDE_DELAY = 2;// 延迟跳转到引导页
    /**
     * Posted one second after start when the access token or the push device token is missing; the
     * handler then reads the push registration id and logs in or fetches the ad.
     */
    private static final int HANDLE_CATCH_DEVICE_TOKEN_DELAY = 3;
    /**
     * Countdown tick; its arg1 is 1 when the skip text should be shown and 0 when it stays hidden.
     */
    private static final int HANDLE_INTERVAL_TIME = 4;

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread creating the activity.
     */
    private Handler mHandler = new StartHandler();

    /**
     * 1 when the launching intent carries a "news" extra that goMain must forward to MainActivity.
     */
    private int from = 0;
    private News mNews;
    private IMainBiz mMainModel;

    private ILoginBiz mLoginModel;
    private LoadControlerCache mLoadControlerCache;
    /**
     * Gate checked by the go-main and go-guide messages; only the countdown reaching zero, the
     * skip tap, or an OK result from the ad page sets it true.
     */
    private boolean mCanGo;
    private TextView mTvTime;
    private SimpleDraweeView mImgAd;
    private ACache mACache;
    private ViewGroup mLlAd;
    private ImageView mIvDefaultLogo;

    /**
     * Seconds left in the current countdown, reset from mAdDuration by startTimeInterval.
     */
    private int mIntervalTime = 3;

    /**
     * Countdown length in seconds, replaced by the ad's duration in milliseconds divided by 1000
     * with integer division, e.g. 5000 gives 5 and 2500 gives 2.
     */
    private int mAdDuration = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate>>>>>>>>>>");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        init();
        handleIntent();
        // 是否需要打开网络设置界面
        handleFirstLogin();
        // 开启友盟推送
        startUmengPush();
        // 注册微信
        registerToWX();

        StatisticalAgent.getInstance().init();
        AdShowStatisticalAgent.getInstance().initAdShowStatistical();
        // 判断是否需要显示加载的广告页
        if ((AccessTokenKeeper.getAccessToken(this) != null) && !StringUtils.emptyCheck(DeviceTokenKeeper.getDeviceToken(this))) {
            checkAdUpdateInfo(new Runnable() {

                @Override
                public void run() {
                    mHandler.removeMessages(HANDLE_GO_MAIN_DELAY);
                    mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                }
            });
            mHandler.sendEmptyMessageDelayed(HANDLE_GO_MAIN_DELAY, DELAY_TIME_5000);
        } else {
            mHandler.sendEmptyMessageDelayed(HANDLE_CATCH_DEVICE_TOKEN_DELAY, DELAY_TIME_1000);
        }
        // 联网时发送缓存的统计信息
        if (BaseModel.getInstance().isConnected(this)) {
            // Statistics cached under "STATISTIC_INFO" are sent only when the device is online and
            // the cached string is non-empty.
            String statisticalStr = mACache.getAsString("STATISTIC_INFO");
            if (!TextUtils.isEmpty(statisticalStr)) {
                StatisticalAgent.getInstance().sendToServer(this, 0, true);
            }
        }
        // Starts the first countdown with the skip text hidden; with the default of 3, ticks at 0,
        // 1 and 2 s count down to 0, and the tick at 3 s opens the gate.
        startTimeInterval(0);
    }

    private void handleIntent() {
        Intent intent = this.getIntent();
        from = intent.getIntExtra("from", 0);
        if (from == 1) {
            mNews = intent.getParcelableExtra("news");
        }
    }

    private void init() {
        mTag = getClass().getSimpleName();
        // Page code passed on through the BaseActivity fields, along with mTag.
        mPageCode = "00001";
        mIvDefaultLogo = (ImageView) findViewById(R.id.iv_launch);
        mIvDefaultLogo.setVisibility(View.VISIBLE);
        mIvDefaultLogo.setImageBitmap(MBitmapUtils.readBitMapOnStream(this, R.drawable.launcher_logo));
        mImgAd = (SimpleDraweeView) findViewById(R.id.iv_ad);
        mLlAd = (ViewGroup) findViewById(R.id.ll_ad);
        // The ad container stays hidden until loadAdImg's listener reports the final image, so a
        // failed load leaves the logo showing.
        mLlAd.setVisibility(View.GONE);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvTime.setOnClickListener(this);
        mLoadControlerCache = new LoadControlerCache();
        mLoginModel = TianjiModelFactory.getLoginModelProxy(this);
        mMainModel = TianjiModelFactory.getMainModelProxy(this);
        if (mACache == null) {
            mACache = ACache.get(this);
        }
        // Must run before any code reads ISFIRST, because the login callbacks and onActivityResult
        // call equals on the stored value.
        if (mACache.getAsString(ISFIRST) == null) {
            mACache.clear();
            mACache.put(ISFIRST, "Y");
        } else if (mACache.getAsString(ISFIRST).equals("Y")) {
            mACache.put(ISFIRST, "N");
        }
        
        // Drops cached hot news so the next screen starts without stale entries.
        NewsCircleKeeper.clearHotNews(this);
    }

    /**
     * Returns true only when no token is stored and the device is offline; it then shows a
     * message, opens the Wi-Fi settings and finishes this activity.
     */
    private boolean handleFirstLogin() {
        boolean handled = false;
        AccessToken token = AccessTokenKeeper.getAccessToken(this);
        if (token == null) {
            // 未登录且无网络时，提示并打开网络设置界面
            if (!BaseModel.getInstance().isConnected(this)) {
                MessageUtils.showSimpleMessage(this, "网络状态不佳，请检查网络!");
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                this.finish();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1314 is the request code used when the ad image is tapped. On RESULT_OK with APP_TYPE
        // "0", a first launch goes to the guide, and any other launch opens the gate and goes to
        // main. Other app types post go-main without opening the gate, so they wait for the
        // countdown.
        if (requestCode == 1314) {
            if (resultCode == Activity.RESULT_OK) {
                String appType = AppUtils.getApplicationMetaData(this, "APP_TYPE");
                if ("0".equals(appType)) {
                    if (mACache.getAsString(ISFIRST).equals("Y")) {
                        mHandler.sendEmptyMessage(HANDLE_GO_GUIDE_DELAY);
                    } else {
                        mCanGo = true;
                        mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                    }
                } else {
                    mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Skip tap: cancels the countdown and pending go-main messages, then opens the gate so the
        // next go-main message navigates at once.
        if (v.getId() == R.id.tv_time) {
            mHandler.removeMessages(HANDLE_INTERVAL_TIME);
            mHandler.removeMessages(HANDLE_GO_MAIN_DELAY);
            mCanGo = true;
            mIntervalTime = 0;
            mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing every queued message stops delayed ticks or navigation from running after
        // destruction; pending network requests are cleared through the cache.
        if (mLoadControlerCache != null) {
            mLoadControlerCache.clear();
            mLoadControlerCache = null;
        }
        if (mACache != null) {
            mACache = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Detaches all views from the window's decor view before the activity goes away.
        ViewGroup view = (ViewGroup) StartActivity.this.getWindow().getDecorView();
        view.removeAllViews();
        mLoginModel = null;
        mMainModel = null;
        super.onDestroy();
    }

    private void registerToWX() {
        // The WeChat app id comes from the manifest meta-data WX_APP_KEY and is used both to
        // create and to register the API.
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
        api.registerApp(AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
    }

    /**
     * 友盟推送开启
     */
    private void startUmengPush() {

        // Enables push and reports the app start so the push registration id can become available
        // for the device-token step.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
    }

    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with finish() leaves this launch screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (from == 1) {
            intent.putExtra("from", from);
            intent.putExtra("news", mNews);
        }
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Guide route used on the first launch; finishes this screen like goMain.
     */
    public void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    // ----------------开机启动广告页start----------------
    public void checkAdUpdateInfo(final Runnable runner) {
        // Requests the startup ad. The request is stored under key "25" so onDestroy can clear it,
        // and both callbacks remove it by action id. On error only the runner runs. On success the
        // runner runs and the countdown restarts with the skip text visible.
        LoadControler loadControler = mMainModel.checkAdUpdate(this, new BaseModel.BaseCallback() {
            @Override
            public void onError(String msg, String status, int actionid) {
                if (mLoadControlerCache != null) {
                    mLoadControlerCache.removeRequest(actionid + "");
                }
                if (runner != null) {
                    runner.run();
                }
            }

            @Override
            public void onSuccess(BaseResult result, String succeed, int actionid) {
                mLoadControlerCache.removeRequest(actionid + "");
                final AdResult finalResult = (AdResult) result;
                // With no Android ad, imgUrl stays empty, so nothing is loaded or wired. The
                // countdown still restarts, using the previous mAdDuration.
                final Ad androidAd = finalResult.getResult().getAndroid();
                String imgUrl = "";
                if (null != androidAd) {
                    imgUrl = androidAd.getImgUrl();
                    mAdDuration = androidAd.getDuration() / 1000;
                }
                if (!StringUtils.emptyCheck(imgUrl)) {
                    // Stores the image URL under "start_ad" through ThirdAdKeeper.
                    ThirdAdKeeper.writeAdInfo(StartActivity.this, "start_ad", imgUrl);
                    Uri uri = Uri.parse(imgUrl);
                    loadAdImg(uri);
                    // The ad image becomes clickable only when the ad has a target URL.
                    if (!StringUtils.emptyCheck(androidAd.getUrl())) {
                        TianjiURLCreator.getAdUrl(StartActivity.this, androidAd.getUrl());
                        mImgAd.setClickable(true);
                        mImgAd.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancels pending navigation while the ad page is open.
                                // onActivityResult with request code 1314 resumes navigation when
                                // that page returns OK.
                                mHandler.removeMessages(HANDLE_GO_GUIDE_DELAY);
                                mHandler.removeMessages(HANDLE_GO_MAIN_DELAY);
                                Intent intent = new Intent(StartActivity.this, AdviertisementActivity.class);
                                // Adapts the ad to the banner type the ad page reads, using the ad
                                // URL as both the detail URL and the share URL. Title and content
                                // are set only when non-empty.
                                HotNewsBannerResult.ResultEntity.BannerEntity ad = new HotNewsBannerResult.ResultEntity.BannerEntity();
                                ad.setImgUrl(androidAd.getImgUrl());
                                ad.setDetailUrl(androidAd.getUrl());
                                ad.setId(androidAd.getAid());
                                ad.setShareUrl(androidAd.getUrl());
                                if (!TextUtils.isEmpty(androidAd.getTitle())) {
                                    ad.setTitle(androidAd.getTitle());
                                }
                                if (!TextUtils.isEmpty(androidAd.getContent())) {
                                    ad.setContent(androidAd.getContent());
                                }
                                intent.putExtra("ad", ad);
                                intent.putExtra("id", "any");
                                StartActivity.this.startActivityForResult(intent, 1314);
                            }
                        });
                    }
                }
                if (runner != null) {
                    runner.run();
                }
                // Countdown with arg 1: the skip text shows the seconds left for the ad's
                // duration.
                startTimeInterval(1);
            }

        });
        if (loadControler != null) {
            mLoadControlerCache.pushRquest("25", loadControler);
        }
    }

    /**
     * Builds a Fresco controller with progressive rendering that reuses the view's old controller.
     * The ad container replaces the logo only once the final image is set.
     */
    private void loadAdImg(Uri uri) {
        mImgAd.setImageURI(uri);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller = controller.setImageRequest(imageRequest);
        controller = controller.setControllerListener(new BaseControllerListener() {

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                mLlAd.setVisibility(View.VISIBLE);
                mIvDefaultLogo.setVisibility(View.GONE);
            }
        });
        DraweeController dc = controller.setOldController(mImgAd.getController()).build();

        mImgAd.setController(dc);
    }

    /**
     * Resets the remaining seconds and closes the gate. Removing any queued tick before sending
     * keeps a single countdown chain running, and arg becomes arg1, which every later tick copies.
     */
    private void startTimeInterval(int arg) {
        mIntervalTime = mAdDuration;
        mCanGo = false;
        Message msg1 = mHandler.obtainMessage();
        msg1.arg1 = arg;
        msg1.what = HANDLE_INTERVAL_TIME;
        mHandler.removeMessages(HANDLE_INTERVAL_TIME);
        msg1.sendToTarget();
    }

    // ----------------开机启动广告页    end----------------

    private class StartHandler extends Handler {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLE_CATCH_DEVICE_TOKEN_DELAY:
                    // The push registration id is saved as the device token only when non-empty.
                    // Without an access token the app logs in as a tourist; with one it fetches
                    // the ad as onCreate does, with the same 5 s fallback.
                    String deviceToken = UmengRegistrar.getRegistrationId(StartActivity.this);
                    if (!TextUtils.isEmpty(deviceToken)) {
                        DeviceTokenKeeper.writeDeviceToken(StartActivity.this, deviceToken);
                    }
                    if (AccessTokenKeeper.getAccessToken(StartActivity.this) == null) {
                        touristLogin();
                    } else {
                        checkAdUpdateInfo(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.removeMessages(HANDLE_GO_MAIN_DELAY);
                                mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                            }
                        });
                        mHandler.sendEmptyMessageDelayed(HANDLE_GO_MAIN_DELAY, DELAY_TIME_5000);
                    }
                    break;
                case HANDLE_INTERVAL_TIME:
                    // Shows the value before decrementing. With mAdDuration 5 the text reads 5, 4,
                    // 3, 2, 1, 0, and the tick showing 0 opens the gate about five seconds after
                    // the restart.
                    mTvTime.setText(getString(R.string.time_interval_tip, mIntervalTime));
                    if (msg.arg1 == 1) {
                        mTvTime.setVisibility(View.VISIBLE);
                    } else {
                        mTvTime.setVisibility(View.GONE);
                    }
                    if (mIntervalTime > 0) {
                        mIntervalTime--;
                        mCanGo = false;
                        Message msg1 = mHandler.obtainMessage();
                        // A new message is obtained because the one being handled is recycled
                        // after handleMessage returns. copyFrom keeps arg1, so the skip text's
                        // visibility holds for the whole countdown.
                        msg1.copyFrom(msg);
                        mHandler.sendMessageDelayed(msg1, DELAY_TIME_1000);
                    } else {
                        mCanGo = true;
                    }
                    break;
                case HANDLE_GO_MAIN_DELAY:
                    // goMain
                    if (mCanGo) {
                        goMain();
                    } else {
                        sendEmptyMessageDelayed(HANDLE_GO_MAIN_DELAY, DELAY_TIME_1000 / 4);
                    }
                    break;
                case HANDLE_GO_GUIDE_DELAY:
                    // goGuide
                    if (mCanGo) {
                        // Clears hot news again right before the guide opens.
                        NewsCircleKeeper.clearHotNews(StartActivity.this);
                        goGuide();
                    } else {
                        sendEmptyMessageDelayed(HANDLE_GO_GUIDE_DELAY, DELAY_TIME_1000 / 4);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    // 游客登录
    private void touristLogin() {
        try {
            LoadControler loadControler = mLoginModel.touristLogin(this.getApplicationContext(), new ILoginBiz.LoginCallback() {

                @Override
                public void onSuccess(LoginResult token, int actionid) {
                    // Sent only after a successful login.
                    TianjiApplication.getApp().sendAppStartInfo();
                    String appType = AppUtils.getApplicationMetaData(StartActivity.this, "APP_TYPE");
                    if ("0".equals(appType)) {
                        if (mACache.getAsString(ISFIRST).equals("Y")) {
                            mHandler.sendEmptyMessage(HANDLE_GO_GUIDE_DELAY);
                        } else {
                            mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                        }
                    } else {
                        // App types other than "0" skip the guide even on a first launch.
                        mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                    }
                    if (mLoadControlerCache != null) {
                        mLoadControlerCache.removeRequest("" + actionid);
                    }
                }

                @Override
                public void onError(String msg, String status, int actionid) {
                    Logger.e(TAG, ">>>>>>>>>>>>>>touristLogin login error:msg=" + msg + "\tstatus=" + status + "\tactionid=" + actionid);
                    // Unlike the success path, the error path checks only the first-launch flag
                    // and ignores APP_TYPE.
                    if (mACache.getAsString(ISFIRST).equals("Y")) {
                        mHandler.sendEmptyMessage(HANDLE_GO_GUIDE_DELAY);
                    } else {
                        mHandler.sendEmptyMessage(HANDLE_GO_MAIN_DELAY);
                    }
                    if (mLoadControlerCache != null) {
                        mLoadControlerCache.removeRequest("" + actionid);
                    }
                }
            });
            if (loadControler != null) {
                mLoadControlerCache.pushRquest("0", loadControler);
            }
        } catch (Exception e) {
        }
    }

}
