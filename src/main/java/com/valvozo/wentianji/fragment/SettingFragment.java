/*
 * Android fragment for the account and settings page: it binds the profile header and menu rows,
 * shows the login state stored by AccessTokenKeeper, and opens other screens when rows are tapped.
 * onCreateView runs init, then initialView, then getUserinfo. Results come back through
 * onActivityResult and the EventBus tags "changeFontSetting" and "loginsuccess", both of which
 * refresh the page. isLogin is written by getUserinfo and read by goUserinfo, and mListener is an
 * optional host callback that receives device-token upload, strategy refresh, font-size and
 * red-dot events. The EventBus registration made in init is removed in onDestroyView.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.AboutActivity;
import com.valvozo.wentianji.CollectionActivity;
import com.valvozo.wentianji.FeedbackActivity;
import com.valvozo.wentianji.GameCenterActivity;
import com.valvozo.wentianji.LoginActivity;
import com.valvozo.wentianji.MessageActivity;
import com.valvozo.wentianji.PushSettingActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.UserinfoActivity;
import com.valvozo.wentianji.auth.TencentLoginTool;
import com.valvozo.wentianji.auth.WeiboLoginTool;
import com.valvozo.wentianji.auth.qq.BaseIUiListener;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.RemindDialog;
import com.valvozo.wentianji.view.ShareDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Needed because of the extra constructor. The framework recreates fragments through the
 * no-argument constructor, so a value passed to SettingFragment(int) is lost after recreation and
 * mMainTab falls back to 0.
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends MainItemBaseFragment implements
		View.OnClickListener {

	public static final String TAG = "SettingFragment";

	/**
	 * Set only by getUserinfo when a token exists; it stays false while AccessTokenKeeper returns
	 * null.
	 */
	private boolean isLogin;
	private Button btnLogin;
	private SimpleDraweeView mIvHead;
	private TextView tvNickname;
	private TextView tvNickId;
	private ImageView mIvSetting;
	private ViewGroup lrAboutUs;
	private ViewGroup lrVersion;
	private ViewGroup lrFeedBack;
	private ViewGroup lrShare;
	private ViewGroup lrMessage;
	private ViewGroup lrRemind;
	private ViewGroup lrResource;
	private ViewGroup lrGameCenter;
	WeiboLoginTool weiboTool;
	private boolean isNightMode;
	private BaseIUiListener mQQLoginListener;

	/**
	 * Read by onPause, which dismisses the shared progress dialog only while this is true; goLogin
	 * resets it to false.
	 */
	private boolean isWXLogin = false;

	private TencentLoginTool qqTool;

	private ImageView mIvRed;
	private SettingCallbackListener mListener;
	private int mMainTab = 0;

	public SettingFragment() {
	}

	public SettingFragment(int tab) {
		this();
		mMainTab = tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mRoot is the inherited root field, and getRootView returns it later.
		mRoot = inflater.inflate(R.layout.fragment_setting2, container, false);
		init();
		initialView(mRoot);
		// Must come after initialView, because it writes into the views bound there.
		getUserinfo();
		return mRoot;

	}

	private void init() {

		qqTool = new TencentLoginTool(mActivity);

		weiboTool = new WeiboLoginTool(mActivity);

		// QQ auth callback, passed to Tencent.onActivityResultData. The progress dialog is
		// dismissed first for every result code, and a message is shown only for codes other than
		// AUTH_OK.
		mQQLoginListener = new BaseIUiListener(qqTool) {

			@Override
			public void handleAuthResult(int resultCode, LoginResult res) {
				DialogUtil.dismissDialog();
				// 0 means success; 2 means failure, anything else is treated as cancelled
				if (resultCode != AUTH_OK) {
					if (resultCode == AUTH_FAIL) {
						MessageUtils.showSimpleMessage(mActivity,
								R.string.login_failed);
					} else {
						MessageUtils.showSimpleMessage(mActivity,
								R.string.login_cancel);
					}
				}
			}

		};

		// Read once per view creation. dispatchNightMode is empty, so the share dialog theme only
		// follows a later mode change after the view is rebuilt.
		isNightMode = UserSettingKeeper.getNightMode(mActivity);

		// 注册事件EventBus
		EventBus.getDefault().register(this);
	}

	private void initialView(View vContent) {
		// 设置
		mIvSetting = (ImageView) vContent.findViewById(R.id.iv_setting);
		// 头像
		mIvHead = (SimpleDraweeView) vContent.findViewById(R.id.iv_head);
		// 名字
		tvNickname = (TextView) vContent.findViewById(R.id.tv_nickname);
		// id
		tvNickId = (TextView) vContent.findViewById(R.id.tv_nickId);
		// 登录按钮
		btnLogin = (Button) vContent.findViewById(R.id.btn_login);
		// 游戏中心
		lrGameCenter = (ViewGroup) vContent.findViewById(R.id.ll_game);
		// The row shows only for a non-empty value other than "0". For example, "1" shows it,
		// while "0" or "" hides it; "0" is the default passed when nothing is stored.
		String gameCenterSetting = UserSettingKeeper.getIsOpenGameCenterSetting(
				mActivity, "0");
		if (!TextUtils.isEmpty(gameCenterSetting)) {
			if (gameCenterSetting.equals("0")) {
				lrGameCenter.setVisibility(View.GONE);
			} else {
				lrGameCenter.setVisibility(View.VISIBLE);
			}
		} else {
			lrGameCenter.setVisibility(View.GONE);
		}
		// 推送设置
		lrRemind = (ViewGroup) vContent.findViewById(R.id.lr_remind);
		// 我的收藏
		lrResource = (ViewGroup) vContent.findViewById(R.id.lr_mycollect);
		// 关于问天机
		lrAboutUs = (ViewGroup) vContent.findViewById(R.id.lr_aboutus);
		// 版本
		lrVersion = (ViewGroup) vContent.findViewById(R.id.lr_versions);
		// 意见反馈
		lrFeedBack = (ViewGroup) vContent.findViewById(R.id.lr_feedback);
		// 分享
		lrShare = (ViewGroup) vContent.findViewById(R.id.lr_share);
		// 消息
		lrMessage = (ViewGroup) vContent.findViewById(R.id.lr_message);
		// 小红点
		mIvRed = (ImageView) vContent.findViewById(R.id.iv_red);
		// Any stored "update" entry, whatever its value, turns the red dot on. The entry is
		// removed when the message row is tapped, so the dot stays hidden on later rebuilds.
		String update = ACache.get(mActivity).getAsString("update");
		if (update != null) {
			mIvRed.setVisibility(View.VISIBLE);
		} else {
			mIvRed.setVisibility(View.GONE);
		}
		// 版本号
		TextView tvVersion = (TextView) vContent.findViewById(R.id.tv_version);
		tvVersion.setText(AppUtils.getVersionName(mActivity));

		// 点击
		mIvSetting.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		lrGameCenter.setOnClickListener(this);
		lrRemind.setOnClickListener(this);
		lrResource.setOnClickListener(this);
		lrAboutUs.setOnClickListener(this);
		lrVersion.setOnClickListener(this);
		lrFeedBack.setOnClickListener(this);
		lrShare.setOnClickListener(this);
		lrMessage.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		if (isWXLogin && DialogUtil.isShowing()) {
			DialogUtil.dismissDialog();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		try {
			// Wrapped in try so that a failing unregister cannot stop super.onDestroyView from
			// running.
			EventBus.getDefault().unregister(SettingFragment.this);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override
	protected void refreshDataList() {

	}

	@Override
	protected void refreshDataList(Object arg) {

	}

	/**
	 * Shared by onActivityResult (codes 1 and 4) and the "loginsuccess" event. It re-reads the
	 * token into the header, then asks the host to upload the device token and refresh with -1.
	 */
	public void refreshUserInfo() {
		// 更改用户的个人信息
		getUserinfo();

		// 上传devicetoken
		uploadDeviceToken();
		
		if (mListener != null) {
			mListener.refreshStrategy(-1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("TencentLoginTool", "activiti result : "
				+ "request:" + requestCode + ";result:" + resultCode + ";");
		// Request code 1 comes from both goLogin and the message row, so any RESULT_OK from the
		// message screen also refreshes user info. Code 4 comes from the user-info screen and code
		// 5 from push settings.
		switch (requestCode) {
		// 登录
		case 1:
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				refreshUserInfo();
			}
			break;
		// 夜间模式、字体大小回调
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				// Passes the exact string the EventBus subscriber expects, so the same font-size
				// path runs as for a "changeFontSetting" event.
				changeTopicFontSize("change_fontsize");
			}
			break;
		// QQ登录
		case 11101:
			// Hands the QQ result to mQQLoginListener, which is where its handleAuthResult shows
			// the outcome.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					mQQLoginListener);
			break;
		// 微博SSO登录
		case 32973:
			SsoHandler handler = weiboTool.getWeiboSsoHandler();
			// If the Weibo tool holds no SSO handler, the result is dropped.
			if (handler != null) {
				handler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
		// Runs after every case, including the SDK ones, so the base class still sees each result.
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像
		case R.id.iv_head:
			goUserinfo();
			break;
		// 游戏中心
		case R.id.ll_game:
			Intent intent_game = new Intent(mActivity, GameCenterActivity.class);
			startActivity(intent_game);
			break;
		// 推送设置
		case R.id.lr_remind:
			Intent intent_remind = new Intent(mActivity,
					PushSettingActivity.class);
			startActivityForResult(intent_remind, 5);
			break;
		// 登录
		case R.id.btn_login:
			goLogin();
			break;
		// 我的收藏
		case R.id.lr_mycollect:
			Intent intent_collection = new Intent(mActivity,
					CollectionActivity.class);
			startActivity(intent_collection);
			break;
		// 关于
		case R.id.lr_aboutus:
			Intent intent_about = new Intent(mActivity, AboutActivity.class);
			startActivity(intent_about);
			break;
		// 版本
		case R.id.lr_versions:
			break;
		// 反馈
		case R.id.lr_feedback:
			goFeedback();
			break;
		// share
		case R.id.lr_share:
			share();
			break;
		// 消息
		case R.id.lr_message:
			// Clears the dot in three places: the view, the cached "update" key and the host's own
			// indicator through hideRedDot. The message screen opens whether or not the dot was
			// showing.
			if (mIvRed != null && mIvRed.getVisibility() == View.VISIBLE) {
				mIvRed.setVisibility(View.GONE);
				ACache.get(mActivity).remove("update");
				
				if (mListener != null) {
					mListener.hideRedDot();
				}
			}
			Intent intent_message = new Intent(mActivity, MessageActivity.class);
			startActivityForResult(intent_message, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a toast when the stored info says the version is current. Otherwise, unless
	 * DownloadService.isUpdate is set, it builds an update prompt from the cached "Version" JSON;
	 * if that JSON is missing or cannot be deserialized, nothing is shown.
	 */
	private void checkVersion() {
		if (VersionUpdateInfoKeeper.isLatestVersion(mActivity)) {
			MessageUtils.showSimpleMessage(mActivity, R.string.lastest_version);
		} else {
			if (!DownloadService.isUpdate) {
				Version version = JsonManager.getInstance().deserialize(
						ACache.get(mActivity).getAsString("Version"),
						Version.class);
				if (version != null) {
					String nowVersionName = AppUtils.getVersionName(mActivity);
					StringBuffer sb = new StringBuffer();
					sb.append(getResources().getString(R.string.new_version));
					sb.append(version.getResult().getAndroidVersion().getName());
					sb.append("\n"
							+ getResources().getString(
									R.string.current_version));
					sb.append(nowVersionName);
					sb.append("\n\n"
							+ getResources()
									.getString(R.string.update_content));
					sb.append("\n"
							+ version.getResult().getAndroidVersion()
									.getAbout());
					sb.append("\n");
					final RemindDialog rDialog = new RemindDialog(mActivity,
							getResources().getString(R.string.update_title),
							sb.toString(), getResources().getString(
									R.string.do_not_update), getResources()
									.getString(R.string.update_immediately),
							R.style.DayDialogTheme);
					rDialog.setOnButtonClickListener(new RemindDialog.OnButtonClickListener() {

						@Override
						public void onPositiveClick() {
							Intent intent = new Intent(mActivity,
									DownloadService.class);
							// DownloadService receives "what" = 0 with this start request.
							intent.putExtra("what", 0);
							mActivity.startService(intent);
							rDialog.dismiss();
						}

						@Override
						public void onNegativeClick() {
							rDialog.dismiss();
						}
					});
					// The user must choose a button; tapping outside does not close the prompt.
					rDialog.setCanceledOnTouchOutside(false);
					rDialog.show();
				}
			}
		}
	}

	public void setSettingCallbackListener(SettingCallbackListener listener) {
		this.mListener = listener;
	}

	/**
	 * Host-side hooks. Every call from this fragment is skipped while no listener is set, and
	 * setNightMode is never called here.
	 */
	public static interface SettingCallbackListener {
		void setNightMode(boolean nightMode);

		void dispatchFontSize();

		void refreshStrategy(int i);

		void uploadDeviceToken();

		void hideRedDot();
	}

	public void getUserinfo() {
		Log.e("第三方登陆成功后设置头像", "getUserinfo()---------------------");

		AccessToken token = AccessTokenKeeper.getAccessToken(mActivity);

		// A null token leaves the views and isLogin exactly as they were.
		if (token != null) {
			isLogin = token.isLoggedIn();
			// 现在登陆的类型是什么登录
			String type = AccessTokenKeeper.getLoginType(mActivity);
			if (isLogin) {
				mIvHead.setVisibility(View.VISIBLE);
				getImage();
				tvNickname.setVisibility(View.VISIBLE);
				tvNickId.setVisibility(View.VISIBLE);
				// For example, a tjId of 1024 is shown as "ID:1024".
				tvNickId.setText("ID:" + token.getTjId());
				btnLogin.setVisibility(View.INVISIBLE);
				// Accounts of type "tianji" use the token nickname. Any other type reads
				// "userName" from the "USERINFOR" preferences and falls back to the token nickname
				// when it is absent.
				if ("tianji".equals(type)) {
					tvNickname.setText(token.getNickname());
				} else {
					SharedPreferences pref = mActivity.getSharedPreferences(
							"USERINFOR", Context.MODE_APPEND);
					String username = pref
							.getString("userName", token.getNickname());
					tvNickname.setText(username);
				}
			} else {
				mIvHead.setVisibility(View.VISIBLE);
				tvNickname.setVisibility(View.INVISIBLE);
				tvNickId.setVisibility(View.INVISIBLE);
				btnLogin.setVisibility(View.VISIBLE);
				mIvHead.setImageURI(Uri
						.parse("res://com.valvozo.wentianji/"
								+ R.drawable.indexlefticon));
			}
		}
	}

	public View getRootView() {
		return mRoot;
	}

	public IUiListener getTencentLoginListener() {
		return mQQLoginListener;
	}

	private void getImage() {

		String url = AccessTokenKeeper.getHeadUrl(mActivity);
		String type = AccessTokenKeeper.getLoginType(mActivity);

		// "tianji" and "tourist" accounts always get the local placeholder, even when a head URL
		// is stored. Other types use the stored URL, or the placeholder when it is empty.
		if ("tianji".equals(type) || "tourist".equals(type)) {
			mIvHead.setImageURI(Uri.parse("res://com.valvozo.wentianji/"
					+ R.drawable.indexlefticon));
		} else if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			mIvHead.setImageURI(uri);
		} else {
			mIvHead.setImageURI(Uri.parse("res://com.valvozo.wentianji/"
					+ R.drawable.indexlefticon));
		}
	}

	/**
	 * 跳到用户中心
	 */
	private void goUserinfo() {
		// isLogin reflects the last getUserinfo run, so a stale value can send the user to the
		// wrong screen.
		if (!isLogin) {
			goLogin();
		} else {
			Intent intent_userinfo = new Intent(mActivity,
					UserinfoActivity.class);
			startActivityForResult(intent_userinfo, 4);
		}
	}

	/**
	 * 直接跳到登录界面
	 */
	private void goLogin() {
		isWXLogin = false;
		Intent intent_login = new Intent(mActivity, LoginActivity.class);
		startActivityForResult(intent_login, 1);
		// Called right after startActivityForResult so the custom enter animation applies to that
		// transition.
		mActivity
				.overridePendingTransition(R.anim.newsactivity_enter,
						R.anim.activity_stack_stay);
	}

	private void goFeedback() {
		Intent intent_feedback = new Intent(mActivity, FeedbackActivity.class);
		startActivity(intent_feedback);
	}

	private void share() {
		// Uses the mode captured in init, not the current setting.
		int themeRsc = isNightMode ? R.style.NightDialogTheme
				: R.style.DayDialogTheme;
		ShareDialog mShareDialog = null;
		mShareDialog = new ShareDialog(getActivity(), R.string.share_app_to,
				themeRsc);
		mShareDialog.setShareApp(true);
		mShareDialog.show();
	}

	@Override
	public void dispatchNightMode(boolean isNightMode) {
	}

	/**
	 * Receives "changeFontSetting" events and is also called directly by onActivityResult. It acts
	 * only when the payload equals "change_fontsize".
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "changeFontSetting")
	private void changeTopicFontSize(String changeFontsize) {
		if (changeFontsize.equals("change_fontsize")) {
			dispatchFontSizeChange();
		}
	}

	@Override
	public void dispatchFontSizeChange() {
		if (mListener != null) {
			mListener.dispatchFontSize();
		}
	}

	/**
	 * Receives "loginsuccess" events and refreshes only when the payload is exactly
	 * "login_success".
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "loginsuccess")
	private void loginSuccess(String login_success) {
		if (login_success.equals("login_success")) {
			refreshUserInfo();
		}
	}

	/**
	 * 上传deviceToken
	 */
	private void uploadDeviceToken() {
		if (mListener != null) {
			mListener.uploadDeviceToken();
		}
	}

	/**
	 * 显示小红点
	 */
	public void showRedDot() {
		// The null check covers calls made before initialView has bound the dot view.
		if (mIvRed != null) {
			mIvRed.setVisibility(View.VISIBLE);
		}
	}

}
