/*
 * Builds the side menu: it shows the login state, the app version and the night-mode label, and
 * routes each tap to a screen or action. Version data comes from the Updater held by MainActivity.
 * Night-mode toggling and the strategy refresh are also delegated to MainActivity, so they do
 * nothing under another host. Login is started for a result, and a successful return refreshes the
 * account row and asks MainActivity to update its strategy.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.auth.LoginActivity;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.SharedPreferencesUtils;
import com.valvozo.wentianji.utils.ToastUtils;
import com.valvozo.wentianji.version.Updater;

public class MenuFragment extends Fragment {
    public final static String TAG = "MenuFragment";
    /**
     * Request code matched in onActivityResult to recognise the return from LoginActivity.
     */
    public final static int REQUEST_LOGIN = 1;
    private View view;
    private Activity activity;
    private Updater updater;
    /**
     * Local mirror of the stored night-mode setting. It is read once in initialNightMode and
     * afterwards only flipped by setNightMode to keep the label in step.
     */
    private boolean isNight;
    
    // fragment_menu
    @ViewInject(R.id.tv_menu_version)
    private TextView tvVersion;
    @ViewInject(R.id.tv_menu_tj_id)
    private TextView tvTJId;
    @ViewInject(R.id.iv_menu_logo)
    private ImageView ivPortrait;
    @ViewInject(R.id.tv_menu_nickname)
    private TextView tvNickname;
    @ViewInject(R.id.iv_menu_version_remind)
    private ImageView ivVersion;
    @ViewInject(R.id.tv_menu_night_mode)
    private TextView tvNightMode;
    @ViewInject(R.id.iv_menu_night_mode)
    private ImageView ivNightMode;
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The two-argument inject binds the annotated fields and the click handler against the
        // inflated view, since a fragment has no content view of its own.
        ViewUtils.inject(this, view);
        activity = getActivity();
        initialView();
        return view;
    }

    private void initialView() {
        // Fallback text and a hidden badge, used when no Updater is available; initialVersion
        // overwrites them otherwise.
        tvVersion.setText("版本：V2.0.6");
        ivVersion.setVisibility(View.INVISIBLE);
        initialTjId();
        initialVersion();
        initialNightMode();
    }
    
    private void initialNightMode() {
        isNight = SharedPreferencesUtils.getNightMode(activity);
        // When night mode is on, the label and icon are left as the layout defines them.
        if (!isNight)
            setNightModeOn(false);
    }
    
    private void setNightModeOn(boolean night) {
        if (night) {
            tvNightMode.setText("日间模式");
            ivNightMode.setImageResource(R.drawable.day);
        } else {
            tvNightMode.setText("夜间模式");
            ivNightMode.setImageResource(R.drawable.night);
        }
    }
    
    private void initialTjId() {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(activity);
        if (aToken != null) {
            // A registered user gets a disabled portrait, so tapping it no longer opens login. An
            // unregistered user sees a login prompt, and a null token leaves the views untouched.
            if (aToken.isRegistered()) {
                ivPortrait.setEnabled(false);
                tvNickname.setText(aToken.getLoginname());
                tvTJId.setText("ID:" + aToken.getTjId());
            } else {
                tvNickname.setText("登录");
            }
        }
    }

    private void initialVersion() {
        if (activity instanceof MainActivity) {
            updater = ((MainActivity)activity).getUpdater();
            String nowVersion = "版本：";
            if (updater != null) {
                nowVersion += updater.getNowVersionName();
                tvVersion.setText(nowVersion);
                // The reminder badge appears only when the updater reports that an update should
                // happen.
                if (updater.shouldUpdate()) {
                    ivVersion.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    // fragment_menu
    @OnClick({R.id.iv_menu_logo, R.id.ll_menu_version, R.id.ll_menu_about, R.id.ll_menu_feedback, R.id.ll_menu_statement, R.id.ll_menu_remind_setting, R.id.ll_menu_text_setting, R.id.ll_menu_night_mode})
    private void clickMethod(View v) {
        switch (v.getId()) {
        case R.id.iv_menu_logo:
            goLogin();
            break;
        case R.id.ll_menu_version:
            getVersion();
            break;
        case R.id.ll_menu_about:
            goAbout();
            break;
        case R.id.ll_menu_feedback:
            goFeedBack();
            break;
        case R.id.ll_menu_statement:
            goStatement();
            break;
        case R.id.ll_menu_remind_setting:
            goRemindSetting();
            break;
        case R.id.ll_menu_text_setting:
            goTextSetting();
            break;
        case R.id.ll_menu_night_mode:
            setNightMode();
            break;
        }
    }

    private void goLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Calling the fragment's own startActivityForResult routes the result back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_LOGIN);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void getVersion() {
        // With no updater, or no update due, the tap only shows a toast.
        if (updater != null && updater.shouldUpdate())
            updater.doNewVersionUpdate(activity);
        else {
            ToastUtils.show2User(activity, 5);
        }
    }
    
    private void goAbout() {
        Intent intent = new Intent(activity, AboutActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void goFeedBack() {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void goStatement() {
        Intent intent = new Intent(activity, StatementActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void goRemindSetting() {
        Intent intent = new Intent(activity, PushSettingActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void goTextSetting() {
        Intent intent = new Intent(activity, TextSettingActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
    
    private void setNightMode() {
        // MainActivity applies the theme change, and the label then offers the opposite mode. For
        // example, with isNight false the day label and icon are set, then the flag becomes true.
        if (activity instanceof MainActivity)
            ((MainActivity)activity).toggleNightMode();
        if (isNight)
            setNightModeOn(false);
        else
            setNightModeOn(true);
        isNight = !isNight;
    }
    
    private void updateStrategy() {
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).updateStrategy();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login, or any other request code, leaves the menu as it is.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            initialTjId();
            updateStrategy();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
