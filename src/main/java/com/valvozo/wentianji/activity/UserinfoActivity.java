/*
 * Shows the signed-in user's nickname, id and head image, and lets the user log off. onCreate
 * applies the day or night theme, injects the views, adds the activity to ActivityStack and fills
 * the views from the stored AccessToken; onDestroy removes it from the stack again. Log-off goes
 * through UserinfoModel, and its outcome arrives in handleLogOffResult. Success returns RESULT_OK
 * to the caller and closes the page; failure shows the result message.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.UserinfoModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.task.GetImageTask;
import com.valvozo.wentianji.view.RoundImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户信息页
 */
@ContentView(R.layout.activity_userinfo)
public class UserinfoActivity extends Activity {
    public static final String TAG = "UserinfoActivity";

    @ViewInject(R.id.tv_top_bar_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_nickname)
    private TextView tvNickname;
    @ViewInject(R.id.tv_id)
    private TextView tvId;
    @ViewInject(R.id.iv_head)
    private RoundImageView mIvHead;

    private UserinfoModel userinfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The theme has to be set before ViewUtils.inject inflates the layout, or the themed
        // attributes are not applied.
        initTheme();
        ViewUtils.inject(this);
        ActivityStack.getInstance().add(this);
        userinfoModel = new UserinfoModel(this);
        initial();
    }

    private void initTheme() {
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            setTheme(R.style.NightSettingTheme);
        } else {
            setTheme(R.style.DaySettingTheme);
        }
    }

    private void initial() {
        initialView();
        initialUserinfo();
    }

    private void initialView() {
        tvTitle.setText(R.string.title_userinfo);
    }

    private void initialUserinfo() {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
        // Without a stored token, the nickname and id keep their layout defaults and no image is
        // loaded.
        if (aToken != null) {
            tvNickname.setText(aToken.getNickname());
            tvId.setText(aToken.getTjId());
            getImage();
        }
    }

    /**
     * 获取用户头像并显示
     */
    private void getImage() {
        // A head image is fetched only when the login type is not "tianji" and a head URL is
        // stored.
        if (!AccessTokenKeeper.getLoginType(this).equals("tianji")) {
            String headUrl = AccessTokenKeeper.getHeadUrl(this);
            if (!TextUtils.isEmpty(headUrl)) {
                new GetImageTask(this) {
                    @Override
                    public void handleResult(boolean getDataSucceed, Uri uri) {
                        if (getDataSucceed) {
                            try {
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),
                                        uri);
                                mIvHead.setImageBitmap(bmp);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.getImage(headUrl, "", true);
            }
        }
    }

    @OnClick({R.id.rl_top_bar_back, R.id.btn_logoff})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back://退出
                goBack();
                break;
            case R.id.btn_logoff://注销
                logOff();
                break;
            default:
                break;
        }
    }

    /**
     * 注销
     */
    private void logOff() {
        userinfoModel.logOff();
    }

    /**
     * 处理注销结果
     *
     * @param getDataSucceed 是否注销成功
     * @param result         结果描述
     */
    public void handleLogOffResult(boolean getDataSucceed, BaseResult result) {
        if (getDataSucceed) {
            // RESULT_OK tells the activity that started this one for a result that the user logged
            // off.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void goBack() {
        // Goes through the normal Back handling instead of calling finish directly.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches the add in onCreate, so the stack drops this activity as it is destroyed.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The same page code and TAG are passed in onPause, so the analytics calls pair up.
        StatisticalAgent.getInstance().onResume("00017", TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause("00017", TAG);
    }
}
