/*
 * Start screen that hides the title bar, starts the Proxy SDK, runs StartModel and registers the
 * app id with WeChat, all during onCreate. goMain and goGuide each open the next screen and finish
 * this one, so Back does not return to it.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.mato.sdk.proxy.Proxy;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.StartModel;
import com.valvozo.wentianji.utils.ConstantUtils;

@ContentView(R.layout.activity_start)
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Proxy.start(this);//Mato启动
        new StartModel(this).execute();
        registerToWX();
    }

    /**
     * 注册到微信，真正调用微信功能之前都要先注册
     */
    private void registerToWX() {
        // The API object is created and registered with the same app id.
        IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantUtils.WX_APP_ID);
        api.registerApp(ConstantUtils.WX_APP_ID);
    }

    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

}
