/*
 * Shows one web page, given by the "url" extra, in a TianjiWebView, with a title from the "title"
 * extra and a back button. The static startActivity helper launches it with only a URL. finish()
 * may start MainActivity on the way out, depending on the push flag and AppUtils.isBackground.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.view.webview.TianjiWebView;

public class H5Activity extends BaseActivity implements View.OnClickListener {
    private TianjiWebView mWvInvestigate;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private static String mUrl;
    private String mTitle;
    // 是否从推送来的，从推送启动该界面回退时需要跳转到首页
    private boolean fromPush;

    /**
     * This helper passes no "title" or "fromPush" extra. On this path the title is null and
     * fromPush takes its default of true.
     */
    public static void startActivity(Context context,String url) {
        Intent intent = new Intent(context,H5Activity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_investigate);
        Intent intent = getIntent();
        // When the extra is absent this defaults to true, so finish() starts MainActivity whenever
        // AppUtils.isBackground reports true.
        fromPush = intent.getBooleanExtra("fromPush",true);
        // This replaces the value the static helper stored, so the page always comes from this
        // activity's own intent.
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
        initView();
    }
    @Override
    public void finish() {
        if(fromPush && AppUtils.isBackground(this)){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }
    private void initView() {
        mWvInvestigate = (TianjiWebView) findViewById(R.id.wv_investigate);
        mIvBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(mTitle);
        mIvBack.setOnClickListener(this);
        WebSettings webSettings = mWvInvestigate.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // The cache and history are cleared before loading, so the page is fetched fresh and back
        // navigation starts with it.
        mWvInvestigate.clearCache(true);
        mWvInvestigate.clearHistory();
        mWvInvestigate.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
