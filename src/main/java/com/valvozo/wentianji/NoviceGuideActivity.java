/*
 * Shows one of four guide panels, hot, theme, trace or user, chosen by a static key that the
 * startActivity helper or the "extra" intent value sets. onResume makes the matching panel visible
 * and hides the other three. Each panel's skip button finishes with a custom transition and
 * records in AppTipStatusKeeper that this guide was shown. Back is swallowed, so a skip button is
 * the only way out.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;

/**
 * @description: new user guide page
 **/
public class NoviceGuideActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the key outlives any one instance. onCreate overwrites it only when the intent
     * carries a non-null extra, so a launch without one reuses the previous key.
     */
    private static String mExtra;

    // 获取所有控件
    private RelativeLayout mRlHot;
    private RelativeLayout mRlTheme;
    private RelativeLayout mRlTrace;
    private RelativeLayout mRlUser;

    private Button mBtHot, mBtTheme, mBtTrace, mIvUser;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_guide);
        String extra = getIntent().getStringExtra("extra");
        if (extra != null) {
            mExtra = extra;
        }
        initView();
        initData();
    }

    /**
     * Sets the static key and also passes it as the extra, so both routes give onCreate the same
     * value.
     */
    public static void startActivity(Context c, String extra) {
        mExtra = extra;
        c.startActivity(new Intent(c, NoviceGuideActivity.class).putExtra("extra", extra));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An unknown key leaves every panel at its layout default. A null key throws on
            // equals, and the empty catch swallows it with the same result.
            if (mExtra.equals("hot")) {
                mRlHot.setVisibility(View.VISIBLE);
                mRlTheme.setVisibility(View.GONE);
                mRlTrace.setVisibility(View.GONE);
                mRlUser.setVisibility(View.GONE);
            } else if (mExtra.equals("theme")) {
                mRlHot.setVisibility(View.GONE);
                mRlTheme.setVisibility(View.VISIBLE);
                mRlTrace.setVisibility(View.GONE);
                mRlUser.setVisibility(View.GONE);
            } else if (mExtra.equals("trace")) {
                mRlHot.setVisibility(View.GONE);
                mRlTheme.setVisibility(View.GONE);
                mRlTrace.setVisibility(View.VISIBLE);
                mRlUser.setVisibility(View.GONE);
            } else if (mExtra.equals("user")) {
                mRlHot.setVisibility(View.GONE);
                mRlTheme.setVisibility(View.GONE);
                mRlTrace.setVisibility(View.GONE);
                mRlUser.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private void initData() {
    }

    private void initView() {
        mRlTheme = (RelativeLayout) findViewById(R.id.rl_theme);
        mRlHot = (RelativeLayout) findViewById(R.id.rl_hot);
        mRlTrace = (RelativeLayout) findViewById(R.id.rl_trace);
        mRlUser = (RelativeLayout) findViewById(R.id.rl_user);

        mBtTheme = (Button) findViewById(R.id.bt_theme_skip);
        mBtHot = (Button) findViewById(R.id.bt_hot_skip);
        mBtTrace = (Button) findViewById(R.id.bt_trace_skip);
        mIvUser = (Button) findViewById(R.id.iv_user_skip);

        mBtTheme.setOnClickListener(this);
        mBtHot.setOnClickListener(this);
        mBtTrace.setOnClickListener(this);
        mIvUser.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Each skip button finishes, sets the transition, then saves that guide's key as shown,
        // using the same strings that onResume matches.
        switch (v.getId()) {
            case R.id.bt_theme_skip:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activit_out);
                AppTipStatusKeeper.writeShowed(this, "theme", true);
                break;
            case R.id.bt_hot_skip:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activit_out);
                AppTipStatusKeeper.writeShowed(this, "hot", true);
                break;
            case R.id.bt_trace_skip:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activit_out);
                AppTipStatusKeeper.writeShowed(this, "trace", true);
                break;
            case R.id.iv_user_skip:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activit_out);
                AppTipStatusKeeper.writeShowed(this, "user", true);
                break;
        }
    }
}
