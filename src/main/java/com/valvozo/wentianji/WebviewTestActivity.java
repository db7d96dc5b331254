/*
 * Runs a batch screenshot job: it reads URL lists from the asset "ceshiweb.txt", loads each URL in
 * a web view in turn, captures the rendered page and saves it as a PNG. The steps are chained
 * through MyHandler messages on the main thread. When progress first hits 100, message 0 fires
 * after 3 s and captures the page. Message 2 follows after 1 s and saves the image, then message 1
 * after another 1 s loads the next URL. A load error jumps straight to message 1 after 2 s. The
 * fields isLooper and pageFinish are shared by all steps: the first lets a run stop, the second
 * allows only one capture or skip per page.
 */
package com.valvozo.wentianji;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WebviewTestActivity extends BaseActivity implements BaseWebChromeClient.WebViewChromeCallback,
        BaseWebViewClient.WebViewClientCallback {
    private static final String TAG="test";
    private TianjiWebView mWebview;
    private Button mBtn;
    private TextView mTvTip;
    private Button mBtnStop;
    /**
     * Flattened list of every URL, filled by the background task in getData.
     */
    private List<String> mList;
    private int mIndex;
    /**
     * Reset in loadUrl and set by the first 100% progress or the first error, so each page
     * triggers at most one follow-up step.
     */
    private boolean pageFinish;
    private Handler mHandler;
    private TextView mTvSize;
    private TextView mTvIndex;
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;
    private EditText mEtIndex;
    private EditText mEtEndIndex;
    /**
     * mStartIndex and mEndIndex bound the run inclusively; mStartIndex is also where mIndex
     * returns once a run completes.
     */
    private int mStartIndex;
    private int mEndIndex;
    /**
     * Cleared by the stop button or at the end of the range; catchSnapShot and snapNext check it
     * before doing any more work.
     */
    private boolean isLooper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so a long run is not interrupted by the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.webview_test_layout);
        mWebview = (TianjiWebView) findViewById(R.id.webview);
        mWebview.setWebViewChromeCallback(this);
        mWebview.setWebViewClientCallback(this);
        mBtn = (Button) findViewById(R.id.button);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mBtnStop=(Button) findViewById(R.id.btn_stop);
        mEtIndex=(EditText) findViewById(R.id.et_index);
        mEtEndIndex=(EditText) findViewById(R.id.et_end_index);
        mTvSize=(TextView) findViewById(R.id.tv_size);
        mTvIndex=(TextView) findViewById(R.id.tv_index);
        mHandler=new MyHandler();
        isLooper=false;
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending steps from an earlier run are dropped so they cannot advance the new
                // run.
                mHandler.removeCallbacksAndMessages(null);
                snapStart();
            }
        });
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the flag, so the current page's scheduled steps still run, and the
                // next capture or advance then stops.
                isLooper=false;
            }
        });
        getData();
    }

    private void getData() {
        // The list is read only once; while it loads the start button is disabled so snapStart
        // never sees a null list.
        if (mList == null || mList.size() == 0) {
            mBtn.setEnabled(false);
            mTvTip.setText("正在读取网页列表...0%");
            Logger.i(TAG, "正在读取网页列表...0%");
            AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    InputStream inputStream = null;
                    InputStreamReader inputReader = null;
                    BufferedReader bufferedReader = null;
                    try {
                        Logger.i(TAG, ">>>>开始解析列表<<<<<");
                        inputStream = getResources().getAssets().open("ceshiweb.txt");
                        inputReader = new InputStreamReader(inputStream);
                        bufferedReader = new BufferedReader(inputReader);
                        String lineTxt;
                        StringBuffer buffer = new StringBuffer();
                        // readLine drops line breaks, so the file is joined into one JSON string.
                        while ((lineTxt = bufferedReader.readLine()) != null) {
                            buffer.append(lineTxt);
                        }
                        mList = new ArrayList<String>();
                        JSONArray jArray = JsonManager.getInstance().deserializeArray(buffer.toString());
                        DecimalFormat df = new DecimalFormat("#0.##%");
                        if (jArray != null) {
                            for (int i = 0; i < jArray.size(); i++) {
                                JSONObject obj = jArray.getJSONObject(i);
                                JSONArray jjArray = obj.getJSONArray("urls");
                                // Each object's "urls" array is appended in order, so the list is
                                // the concatenation of all groups.
                                for (int j = 0; j < jjArray.size(); j++) {
                                    mList.add(jjArray.getString(j));
                                }
                                // Progress counts groups, not URLs. With 3 groups, the first step
                                // gives 1/3, which "#0.##%" formats as "33.33%".
                                float p = ((i + 1) * 1.0f) / jArray.size();
                                publishProgress(df.format(p));
                            }
                            return true;
                        } else {
                            Logger.e(TAG, ">>>>json解析失败，json格式出错<<<");
                            return false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(TAG, ">>>>>>读取网页列表时出现IO异常:msg=" + e.getMessage() + ";info=" + e.toString() + "<<<<<");
                        return false;
                    } finally {
                        // Each stream is closed separately, and errors while closing are ignored.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (inputReader != null) {
                                inputReader.close();
                            }
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {

                    mTvTip.setText("正在读取网页列表..." + values[0]);
                    Logger.i(TAG, "正在读取网页列表..." + values[0]);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The button is re-enabled only on success; after a failure it stays disabled.
                    if (aBoolean) {
                        mBtn.setEnabled(aBoolean);
                        mTvSize.setText("总条数:" + mList.size());
                        mTvTip.setText("准备就绪");
                        Logger.i(TAG, "总条数:" + mList.size());
                    } else {
                        mTvTip.setText("读取网页列表时出现失败...");
                        Logger.e(TAG, "读取网页列表时出现失败...");
                    }
                }
            };
            task.execute("");
        } else {
            mBtn.setEnabled(true);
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

    private void snapStart() {
        String start=mEtIndex.getText().toString().trim();
        String end=mEtEndIndex.getText().toString().trim();
        // An empty field selects the whole list. Otherwise the end is clamped to the last index
        // and the start is clamped to the end. With 50 URLs, start 10 and end 80 gives 10..49, and
        // start 60 with end 20 gives 20..20. A parse failure also selects the whole list.
        if(StringUtils.emptyCheck(start)||StringUtils.emptyCheck(end)){
            mIndex=0;
            mStartIndex=0;
            mEndIndex=mList.size()-1;
        }else {
            try {
                int i=Integer.valueOf(start);
                int j=Integer.valueOf(end);
                if(j<mList.size()){
                    mEndIndex=j;
                }else {
                    mEndIndex=mList.size()-1;
                }
                if(i<=mEndIndex){
                    mIndex=i;
                    mStartIndex=mIndex;
                }else{
                    mIndex=mEndIndex;
                    mStartIndex=mIndex;
                }
            } catch (Exception e) {
                mIndex=0;
                mStartIndex=0;
                mEndIndex=mList.size()-1;
            }
        }
        isLooper=true;
        loadUrl(mList.get(mIndex));
    }


    private void snapNext() {
        if(!isLooper){
            mTvTip.setText("准备就绪...");
            Logger.i(TAG, "准备就绪...");
        }else {
            // Past the end, the index returns to the start and the loop stops.
            mIndex++;
            if (mIndex <= mEndIndex) {
                loadUrl(mList.get(mIndex));
            } else {
                mIndex = mStartIndex;
                isLooper=false;
                mTvTip.setText("所有网站处理完成...");
                Logger.i(TAG, "所有网站处理完成...");
            }
        }
    }
    private void loadUrl(String url){
        // The cache is cleared so every page loads fresh. pageFinish is reset so the next 100%
        // progress schedules a capture.
        mWebview.clearCache(true);
        pageFinish=false;
        mWebview.loadUrl(url);
        // The index shown on screen is zero-based, while the log messages use mIndex + 1.
        mTvIndex.setText(mIndex+"");
        mTvTip.setText("正在加载:"+url);
        Logger.i(TAG, "正在加载:"+url);
    }

    /**
     * 开始截取
     */
    private void catchSnapShot() {
        if(!isLooper){
            mTvTip.setText("准备就绪...");
            Logger.i(TAG, "准备就绪...");
        }else {
            mTvTip.setText("开始截屏网站");
            Logger.i(TAG, "开始截取第" + (mIndex + 1) + "条网站");
            // The bitmap is captured now and saved one second later through message 2.
            Bitmap bmp = MBitmapUtils.captureWebView(mWebview);
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = bmp;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 保存截图
     */
    private void saveSnapShot(Bitmap bmp) {
        // The folder is named after the range, for example detailNews_0_49. The file name is the
        // MD5 of the URL, so the same URL saved again in that range overwrites its image.
        String dir="/sdcard/tianji/detailNews_"+mStartIndex+"_"+mEndIndex+"/";
        File file=new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
        String path=dir+ MD5.toMD5(mList.get(mIndex))+".png";
        MBitmapUtils.saveBitmap(path,bmp);
        SoftReference<Bitmap> ref=new SoftReference<Bitmap>(bmp);
        // This already runs on the handler's thread; posting only defers the status text until
        // after the current message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvTip.setText("截屏成功");
            }
        });
        Logger.i(TAG,"截屏成功");
    }

    @Override
    protected void onDestroy() {
        // Drops every pending step so none of them touches views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onProgressChange(int progress) {
        // Progress can report 100 more than once, and pageFinish limits each page to one capture.
        // removeMessages(0) also cancels any capture still pending.
        if (!pageFinish && progress == 100) {
            mTvTip.setText("url:" + mList.get(mIndex) + ",加载完成");
            Logger.i(TAG,"url:" + mList.get(mIndex) + ",加载完成");
            pageFinish = true;
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onReceiveTitle(String title) {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {

    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageStart(String url) {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // An error is ignored once the page has already finished. Setting pageFinish keeps a later
        // 100% progress from also scheduling a capture, and message 1 skips to the next URL after
        // 2 s.
        if(!pageFinish) {
            mTvTip.setText("加载第" + (mIndex + 1) + "条异常，开始加载下一条");
            Logger.i(TAG,"加载第" + (mIndex + 1) + "条异常，开始加载下一条");
            pageFinish = true;
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Created in onCreate, so it is bound to the main looper and every step runs on the UI thread.
     * Message 0 captures, 1 advances and 2 saves before scheduling the advance.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    catchSnapShot();
                    break;
                case 1:
                    snapNext();
                    break;
                case 2:
                    saveSnapShot((Bitmap) msg.obj);
                    // The next URL is loaded one second after the image has been saved.
                    sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    }
}
