/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. afterTextChanged enables the code button only for an
 * 11-character entry while no countdown runs. getVcode sends the code request and, on success,
 * stores vToken and starts a handler-driven countdown that shares num and beginDelay with the text
 * watcher. findPassword validates every field, requires the stored vToken and sends the hashed
 * password; on success it hands the phone number back to the caller and finishes. Pending requests
 * are tracked in mLoadControlerCache, which onDestroy clears along with the handler's queued
 * messages.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.VcodeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IRegistBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	public final static boolean DEBUG = false;

	public static final String TAG = "FindPasswordActivity";

	private ViewGroup rlBack;

	private TextView tvTitle;

	private Button btSubmit;

	private Button btGetVCode;

	private EditText etPhoneNum;

	private EditText etVcode;

	private EditText etPassword;

	private View vDividerPhoneNum;

	private View vDividerVcode;

	private View vDividerPassword;

	private IRegistBiz mRegistModel;

	/**
	 * Delay between countdown ticks, in milliseconds.
	 */
	private static final int ONE_S = 1 * 1000;

	/**
	 * Seconds left on the resend countdown; it is set to 119 on a successful code request and
	 * lowered by one on each handler tick.
	 */
	private int num;

	private static final int HANDLER_AUTO_TIME = 0;

	/**
	 * True while the countdown runs, so afterTextChanged does not re-enable the code button in the
	 * middle of it.
	 */
	boolean beginDelay = false;

	private String phoneNum;

	/**
	 * Token returned with the verification code; findPassword refuses to submit while it is null
	 * or empty.
	 */
	protected String vToken;

	/**
	 * Holds in-flight requests under a key so each can be removed when its callback fires, and all
	 * can be cleared in onDestroy.
	 */
	protected LoadControlerCache mLoadControlerCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mTag = getClass().getSimpleName();
		mPageCode = "00016";
		beginDelay = false;
		// Must be set before initialView wires the listeners, because clicks reach getVcode and
		// findPassword, which both call this model.
		mRegistModel = TianjiModelFactory.getRegistModelProxy(this);
		initialView();
		mLoadControlerCache = new LoadControlerCache();
	}

	@Override
	protected void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPassword = (EditText) findViewById(R.id.et_password);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btGetVCode = (Button) findViewById(R.id.btn_get_vcode);
		btSubmit = (Button) findViewById(R.id.btn_submit);

		rlBack.setOnClickListener(this);
		btGetVCode.setOnClickListener(this);
		etPhoneNum.addTextChangedListener(this);
		btSubmit.setOnClickListener(this);

		// The code button starts disabled; afterTextChanged enables it once the phone field holds
		// 11 characters.
		btGetVCode.setEnabled(false);
		btGetVCode.setBackgroundResource(R.drawable.button_getvcode_background);

		tvTitle.setText(R.string.login);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();

			break;

		case R.id.btn_get_vcode:
			getVcode();
			break;

		case R.id.btn_submit:
			findPassword();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Only the trimmed length is checked here, and the format check happens later in getVcode.
		// Example: a 10-character entry disables the button, and an 11-character entry enables it
		// unless a countdown is running.
		if (s.toString().trim().length() != 11) {
			btGetVCode.setEnabled(false);
			btGetVCode
					.setBackgroundResource(R.drawable.button_getvcode_background);
		} else if (!beginDelay) {

			btGetVCode.setEnabled(true);
			btGetVCode
					.setBackgroundResource(R.drawable.button_red_round_conner_background);
		}
	}

	private void getVcode() {
		phoneNum = etPhoneNum.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
			// Re-enabling after a failed check keeps the button usable for another attempt.
			btGetVCode.setEnabled(true);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
			btGetVCode.setEnabled(true);
		} else {
			// Disabled before the request is sent so repeated taps cannot send duplicate requests
			// while one is pending.
			btGetVCode.setEnabled(false);
			LoadControler controler = mRegistModel.getVCode(this,
					phoneNum, "repw", new BaseModel.BaseCallback() {

						@Override
						public void onSuccess(BaseResult result, String data,
								int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							// The result is cast to VcodeResult to read the token that
							// findPassword later sends.
							vToken = ((VcodeResult) result).getVtoken();
							MessageUtils.showSimpleMessage(
									FindPasswordActivity.this,
									R.string.get_code_prompt);
							// With 119 and one tick per second, the label shows 119S now, 118S
							// after the first tick, and the retry label after 119 ticks.
							num = 119;
							// These checks stop the countdown from starting if the callback
							// arrives after onDestroy has nulled mHandler.
							if (btGetVCode != null && mHandler != null) {
								beginDelay = true;
								mHandler.sendEmptyMessageDelayed(
										HANDLER_AUTO_TIME, ONE_S);
								btGetVCode.setText(num + "S");
							}
						}

						@Override
						public void onError(String message, String errorCode,
								int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							MessageUtils.showSimpleMessage(
									FindPasswordActivity.this, message);
							if (btGetVCode != null) {
								// On failure the button is re-enabled at once, with no countdown,
								// so the user can retry.
								btGetVCode.setEnabled(true);
							}
						}
					});

			// Registered so onDestroy can clear it if the activity closes before the callback
			// runs.
			mLoadControlerCache.pushRquest("9", controler);
		}
	}

	private void findPassword() {
		phoneNum = etPhoneNum.getText().toString();
		String vCode = etVcode.getText().toString();
		String newPass = etPassword.getText().toString();

		if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		} else if (TextUtils.isEmpty(vCode)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		} else if (TextUtils.isEmpty(newPass)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
		} else if (!StringUtils.passwordCheck(newPass)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
		} else if (vToken == null || "".equals(vToken)) {
			// no verification token received yet, nothing to submit
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		} else {
			// The password goes into the request only as its MD5 hash, alongside the typed code,
			// the phone number and the stored token.
			Map<String, String> params = new HashMap<String, String>();
			params.put("vCode", vCode);
			params.put("loginName", phoneNum);
			params.put("newPass", MD5.toMD5(newPass));
			params.put("vToken", vToken);
			// The progress dialog is dismissed in both callbacks and again in onDestroy.
			DialogUtil.showProgressDialog(this);
			LoadControler controler = mRegistModel.findPassword(this, params,
					new BaseModel.BaseCallback() {

						@Override
						public void onSuccess(BaseResult result, String data,
								int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							MessageUtils.showSimpleMessage(
									FindPasswordActivity.this,
									result.getMessage());
							Intent intent = new Intent();
							// The caller receives the phone number under the "phoneNum" extra
							// together with RESULT_OK.
							intent.putExtra("phoneNum", phoneNum);
							setResult(RESULT_OK, intent);
							DialogUtil.dismissDialog();
							finish();
						}

						@Override
						public void onError(String message, String errorCode,
								int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							MessageUtils.showSimpleMessage(
									FindPasswordActivity.this, message);
							DialogUtil.dismissDialog();
						}
					});
			mLoadControlerCache.pushRquest("11", controler);
		}
	}
	
	private void goBack() {
		// Calls the base class's back handling directly, so no extra work runs when leaving this
		// screen.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			// Nulled so that the null checks in the callbacks and the handler stop the countdown
			// from being scheduled again.
			mHandler = null;
		}
		DialogUtil.dismissDialog();
		beginDelay = false;
		mRegistModel = null;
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

	/**
	 * Created during construction, so it is bound to the thread that builds the activity and its
	 * ticks update views there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_AUTO_TIME:
				// Each tick decrements before it updates the label, so the visible count runs from
				// 118 down to 1 before the retry label appears.
				num--;
				if (num == 0 && btGetVCode != null) {
					// At zero the button gets the retry label and is re-enabled without rechecking
					// the phone number's length.
					btGetVCode.setText("重新获取");
					btGetVCode.setEnabled(true);
					beginDelay = false;
				} else if (num > 0 && btGetVCode != null && mHandler != null) {
					btGetVCode.setText(num + "S");
					mHandler.sendEmptyMessageDelayed(HANDLER_AUTO_TIME, ONE_S);
				}
				break;
			default:
				break;
			}
		}
	};
}
