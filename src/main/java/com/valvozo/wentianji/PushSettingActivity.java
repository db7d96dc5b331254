/*
 * Lets the user change push settings, a detail setting and the font size, and applies them when
 * leaving with back. The stored status is a seven-character flag string whose position 4 is the
 * night flag and position 5 the never-push flag; the detail setting is a separate "true" or
 * "false" string. Switches only change fields in memory; onBackPressed calls setPush, which
 * compares them with the values read at start, saves local changes, and sends changed push
 * settings to the server, closing from its callback. Font size is chosen in FontSettingActivity
 * and its label refreshed on return.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.SlideSwitch;

/**
 * 设置界面
 * 
 * */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PushSettingActivity";

    private LinearLayout mLlFontsize;
    private TextView mTvSize;

    private SlideSwitch swchReadDetail;
    private SlideSwitch swchNever;
    private TextView tvTitle;
    private ViewGroup rlBack;
    private ViewGroup rlNightNot;

    /**
     * Working copies of the two flags, written by the switches and turned into the status string
     * by setPush.
     */
    private boolean isNever = true, isNightNot = true;
    private IPushSettingBiz mPushSettingModel;
    /**
     * initialStatus and initialDetailStatus keep the values read at start for comparison; status
     * and deatilStatus are the working values.
     */
    private String initialStatus, initialDetailStatus;
    private String status, deatilStatus;
    /**
     * True while setPush is handling a back press, so further back presses are ignored until the
     * server replies.
     */
    private boolean handleSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        initial();
    }

    @Override
    protected void initTheme() {
        boolean isNightMode = UserSettingKeeper.getNightMode(PushSettingActivity.this);
        if (isNightMode) {
            setTheme(R.style.NightSettingTheme);
        } else {
            setTheme(R.style.DaySettingTheme);
        }
    }

    private void initial() {
        mTag = getClass().getSimpleName();
        mPageCode = "00020";
        mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(this);
        initialSetting();
        initialView();
    }

    private void initialSetting() {

        initialDetailStatus = mPushSettingModel.getDetailInitialSetting(this);
        // Both pairs read the same stored value: one copy stays fixed for comparison in setPush,
        // the other is changed by the switches.
        deatilStatus = mPushSettingModel.getDetailInitialSetting(this);

        initialStatus = mPushSettingModel.getInitialSetting(this);
        status = mPushSettingModel.getInitialSetting(this);
    }

    public void initFontSizeTopic() {
        String fontSizeMark = UserSettingKeeper.getFontSetting(this);
        // Stored mark "1" is small, "3" big, and any other value shows normal.
        if (fontSizeMark.equals("1")) {
            mTvSize.setText(R.string.font_small);
        } else if (fontSizeMark.equals("3")) {
            mTvSize.setText(R.string.font_big);
        } else {
            mTvSize.setText(R.string.font_normal);
        }
    }

    private void initialView() {
        mLlFontsize = (LinearLayout) findViewById(R.id.lr_fontsize);
        mLlFontsize.setOnClickListener(this);
        mTvSize = (TextView) findViewById(R.id.tv_textsize);
        tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        swchReadDetail = (SlideSwitch) findViewById(R.id.swch_read_detail);
        swchNever = (SlideSwitch) findViewById(R.id.swch_push_never);
        rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);

        rlBack.setOnClickListener(this);
        tvTitle.setText(R.string.setting_push);

        initFontSizeTopic();

        intialSettingView();

        // Each switch listener routes through the setters, which keep the switch state and the
        // fields in step.
        swchNever.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                setNever(true);
            }

            @Override
            public void close() {
                setNever(false);
            }
        });

        swchReadDetail.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {

                setDetailStatus(true);

            }

            @Override
            public void close() {

                setDetailStatus(false);
            }
        });
    }

    private void intialSettingView() {
        // Expects a status of at least six characters, as built by setPush.
        char statusDetails[] = initialStatus.toCharArray();
        // the night flag is read from the stored status
        isNightNot = statusDetails[4] == '1';

        setNever(statusDetails[5] == '1');

        // A detail value other than "true" or "false" leaves the switch untouched, while
        // deatilStatus keeps that value.
        if (deatilStatus.equals("true")) {
            setDetailStatus(true);
        } else if (deatilStatus.equals("false")) {
            setDetailStatus(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_top_bar_back:
                onBackPressed();
                break;
            case R.id.lr_fontsize:
                Intent intent = new Intent(this, FontSettingActivity.class);
                // Request code 5 is matched in onActivityResult to refresh the font label.
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
    }

    private void setDetailStatus(boolean detailStatus) {

        swchReadDetail.setState(detailStatus);
        if (detailStatus) {
            deatilStatus = "true";
        } else {
            deatilStatus = "false";
        }
    }

    private void setNever(boolean never) {
        swchNever.setState(never);
        this.isNever = never;
    }

    @Override
    public void onBackPressed() {
        // Back never calls the base method; the screen closes only through goBack, after saving or
        // after the server reply.
        if (handleSetting == false) {
            setPush();
        }

    }

    private void setPush() {
        handleSetting = true;
        // Builds the status from the flags, so night on and never off gives "0001100".
        status = "0001" + (isNightNot ? "1" : "0") + (isNever ? "1" : "0") + "0";
        Logger.i(TAG, "=====status==>>" + status);
        // Nothing changed: close without saving. Only the detail changed: save it locally, notify
        // listeners and close without contacting the server.
        if (initialStatus.equals(status) && initialDetailStatus.equals(deatilStatus)) {
            goBack();
        } else if (initialStatus.equals(status)) {
            mPushSettingModel.saveDetailSetting(this, deatilStatus);
            EventBusUtils.postDetailSettingChanged();
            MessageUtils.showSimpleMessage(this, R.string.setting_succeed);
            goBack();
        } else {
            // Push status changed: a changed detail setting is saved first, with "true" stored
            // through saveIsUserSetting, then the push settings go to the server.
            if (!initialDetailStatus.equals(deatilStatus)) {
                mPushSettingModel.saveDetailSetting(this, deatilStatus);
                mPushSettingModel.saveIsUserSetting(this, "true");
                EventBusUtils.postDetailSettingChanged();
            }

            String notify = "yes", duration = "000000_235959", interval = "5";

            // With the night flag the window sent is 080000_220000, otherwise the whole day.
            if (isNightNot) {
                duration = "080000_220000";
            }

            mPushSettingModel.sendSetting(this, notify, duration, interval, new BaseModel.BaseCallback() {

                @Override
                public void onError(String msg, String status, int actionId) {
                    // On failure the new status is not saved and the screen closes, so the stored
                    // status stays as it was.
                    MessageUtils.showSimpleMessage(PushSettingActivity.this, R.string.setting_fail);
                    handleSetting = false;
                    goBack();
                }

                @Override
                public void onSuccess(BaseResult result, String data, int actionId) {
                    handlePushResult(result);
                    handleSetting = false;
                }
            });

        }
    }

    public void handlePushResult(BaseResult result) {

        // The push agent is switched and the status string stored only after the server accepted
        // it.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Never-push disables the push agent; otherwise it is enabled.
        if (isNever) {
            mPushAgent.disable();
        } else {
            mPushAgent.enable();
        }
        mPushSettingModel.saveSetting(this, status);
        MessageUtils.showSimpleMessage(this, R.string.setting_succeed);
        goBack();
    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes RESULT_OK on to this screen's caller after a font change was confirmed.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            initFontSizeTopic();
            setResult(RESULT_OK);
        }
    }
}
