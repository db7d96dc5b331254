/*
 * Registration screen that collects a nickname, phone number, verification code and password,
 * first requests a code for the phone and then registers and logs in with the entered values. A
 * successful code request stores vToken and starts a roughly two-minute button countdown driven by
 * mHandler, with num and beginDelay shared between the handler, the code callback and the phone
 * text watcher. register sends nothing until vToken is non-empty, so a code must be obtained
 * first. A successful registration leads straight into a login with the same phone and hashed
 * password, after which the activity finishes with RESULT_OK. Pending requests are kept in
 * mLoadControlerCache, removed in their callbacks and cleared in onDestroy.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.graphics.Paint;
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
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.account.VcodeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.model.biz.IRegistBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG = "RegisterActivity";
	private static final boolean DEBUG = false;

	/**
	 * HANDLER_AUTO_TIME is the message code for one countdown tick, and ONE_S is the delay between
	 * ticks in milliseconds.
	 */
	private static final int HANDLER_AUTO_TIME = 0;
	private static final int ONE_S = 1000;

	private TextView tvTitle, tvAgreement;//标题,协议
	private ViewGroup rlTopBack;//返回键
	private EditText etNickname,etPhoneNum,etVcode, etPassword;//注册名,手机号,验证码,密码
	private Button btGetVCode, btRegister;//获取验证码,注册
	private View vDividerNickname, vDividerPhoneNum, vDividerVcode,vDividerPassword;//横线
	
    private ILoginBiz mLoginModel;
    private IRegistBiz mRegistModel;
    /**
     * Set only by a successful code request; register refuses to send while it is null or empty.
     */
    private String vToken;//验证字符串
    private String phoneNum;//手机号
    /**
     * Seconds left in the countdown: set to 119 on a successful code request and decremented once
     * per tick.
     */
    private int num;
    protected LoadControlerCache mLoadControlerCache;//请求控制类
    /**
     * True while the countdown runs, so afterTextChanged returns early and editing the phone
     * cannot re-enable the button mid-countdown; cleared when num reaches 0 and in onCreate and
     * onDestroy.
     */
    boolean beginDelay = false;

    // 验证码倒计时
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_AUTO_TIME:
                    num--;
                    // The button has been disabled since getVcode; this branch is the only one in
                    // the handler that enables it again and ends the countdown.
                    if (num == 0 && btGetVCode != null) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mTag = this.getClass().getSimpleName();
		mPageCode = "00015";
        beginDelay = false;
		mLoginModel = TianjiModelFactory.getLoginModelProxy(this);
		mRegistModel = TianjiModelFactory.getRegistModelProxy(this);
		initialView();
		// Created after the views are wired, which is still before any request, because requests
		// only start from click handlers that run after onCreate returns.
		mLoadControlerCache = new LoadControlerCache();
	}

	@Override
	protected void initTheme() {
	    // Picks the night or day settings theme from the stored user preference.
	    boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {// 夜间模式
            setTheme(R.style.NightSettingTheme);
        } else {// 正常模式
            setTheme(R.style.DaySettingTheme);
        }
	}
	
	private void initialView(){
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		
		tvAgreement = (TextView) findViewById(R.id.tv_agree_agreement);
		etNickname =(EditText) findViewById(R.id.et_nickname); 
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPassword = (EditText) findViewById(R.id.et_password);
		//请求控件
		rlTopBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btGetVCode = (Button) findViewById(R.id.btn_get_vcode);
		btRegister = (Button) findViewById(R.id.btn_register);
		//设置默认值
		btGetVCode.setEnabled(false);
		btGetVCode.setBackgroundResource(R.drawable.button_getvcode_background);
		//设置监听器
		tvAgreement.setOnClickListener(this);
		rlTopBack.setOnClickListener(this);
		btGetVCode.setOnClickListener(this);
		btRegister.setOnClickListener(this);
		etPhoneNum.addTextChangedListener(this);
		//判断电话号码正确性
		if(StringUtils.phoneNumCheck(etPhoneNum.getText().toString())){
		    btGetVCode.setEnabled(true);
		}else{
		    btGetVCode.setEnabled(true);
		}
        tvTitle.setText(R.string.login);
        //设置文字下横线
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.rl_top_bar_back){
			goBack();
		}else if(id == R.id.btn_get_vcode){
			getVcode();
		}else if(id == R.id.btn_register){
		    register();
		}else if(id == R.id.tv_agree_agreement){
		    goAgreement();
		}
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (beginDelay) {
            return;
        }
        // Only the trimmed length is tested here, so " 13800000000 " enables the button; the
        // format check with phoneNumCheck runs later in getVcode.
        if(s.toString().trim().length()==11){
            btGetVCode.setEnabled(true);
            btGetVCode.setBackgroundResource(R.drawable.button_red_round_conner_background);
        }else{
            btGetVCode.setEnabled(false);
            btGetVCode.setBackgroundResource(R.drawable.button_getvcode_background);
        }
    }
	
	/**
	 * 得到验证码
	 */
	private void getVcode(){
	    // Kept in a field, but register reads the phone field again into its own local variable
	    // instead of using this value.
	    phoneNum = etPhoneNum.getText().toString();
	    if(TextUtils.isEmpty(phoneNum)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
	    }else if(!StringUtils.phoneNumCheck(phoneNum)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
	    }else{
	    	// Disabled before the request so it cannot be sent twice; onError re-enables it,
	    	// otherwise it stays off until the countdown ends.
	    	btGetVCode.setEnabled(false);
    		LoadControler controler = mRegistModel.getVCode(this, phoneNum, "register", new BaseModel.BaseCallback() {

        		@Override
        		public void onSuccess(BaseResult tagetObject, String addValue,int actionId) {
        			mLoadControlerCache.removeRequest(""+actionId);
        			vToken = ((VcodeResult)tagetObject).getVtoken();
        			MessageUtils.showSimpleMessage(RegisterActivity.this, R.string.get_code_prompt);
        			// Start value of the countdown that the handler counts down to zero.
        			num = 119;
        			if (btGetVCode != null && mHandler != null) {
        			    beginDelay = true;
        				// Setting beginDelay first keeps the text watcher from changing the button
        				// while the countdown is running.
        				mHandler.sendEmptyMessageDelayed(HANDLER_AUTO_TIME, ONE_S);
        				btGetVCode.setText(num + "S");
        			}
        		}

        		@Override
        		public void onError(String msg, String status,int actionId) {
        			mLoadControlerCache.removeRequest(""+actionId);
        			MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
        			if (btGetVCode != null) {
        			    btGetVCode.setEnabled(true);
        			}
        		}

        	});
			// Stored under key "9"; the callbacks remove their entry using the action id they
			// receive.
			mLoadControlerCache.pushRquest("9", controler);
	    }
	}
	
	/**
	 * 注册
	 */
	private void register(){
	    // Checks run in order: nickname, phone empty, phone format, code, password empty, password
	    // format, then vToken. The first failing check shows its tip and nothing is sent.
	    String nickName = etNickname.getText().toString();
	    String phoneNum = etPhoneNum.getText().toString();
	    String vCode = etVcode.getText().toString();
	    String password = etPassword.getText().toString();
	    if(TextUtils.isEmpty(nickName)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_nickname);
	    }else if(TextUtils.isEmpty(phoneNum)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
	    }else if(!StringUtils.phoneNumCheck(phoneNum)){ 
	        MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
	    }else if(TextUtils.isEmpty(vCode)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
	    }else if(TextUtils.isEmpty(password)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
	    }else if(!StringUtils.passwordCheck(password)){
	        MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
	    }else if(vToken!=null&&!"".equals(vToken)){
	        final Map<String, String> params = new HashMap<String, String>();
	        params.put("loginname", phoneNum);
	        params.put("username", nickName);
	        params.put("vCode", vCode);
	        // The password is sent as its MD5 hash, and tianjiLogin later reuses this same hashed
	        // value from the map.
	        params.put("password", MD5.toMD5(password));
	        params.put("vToken", vToken);
	        // email, image and sex are sent as fixed values.
	        params.put("email", "1");
	        params.put("imei", AppUtils.getImei(this));
	        params.put("image", "1");
	        params.put("appType", AppUtils.getApplicationMetaData(this, "APP_TYPE"));
	        params.put("sex", "0");
	        // A stored access token with a uid adds a "bind" parameter to the registration.
	        final AccessToken accessToken = AccessTokenKeeper.getAccessToken(this);
	        if(accessToken!= null && accessToken.getUid()!=null){
	            params.put("bind", accessToken.getUid());
	        }
            // The dialog is shown before the request and dismissed in both callbacks.
            DialogUtil.showProgressDialog(this, getString(R.string.tip_registing));
	        LoadControler controler = mRegistModel.regist(this, params, new BaseModel.BaseCallback() {

                @Override
                public void onSuccess(BaseResult tagetObject, String addValue,int actionId) {
                    mLoadControlerCache.removeRequest(""+actionId);
                    DialogUtil.dismissDialog();
                    
                    // The first dialog is dismissed before tianjiLogin opens its own login dialog;
                    // the map is final so the callback can pass the same loginname and hashed
                    // password on.
                    tianjiLogin(params);
                }

                @Override
                public void onError(String msg, String status,int actionId) {
                    mLoadControlerCache.removeRequest(""+actionId);
                    MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
                    DialogUtil.dismissDialog();
                }
            });
	        if(controler!=null){
	            mLoadControlerCache.pushRquest("10", controler);
	        }
	    }else{
	        // Reached when every field passes but no code token exists yet, for example when the
	        // user types a code without having requested one.
	        MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
	    }
	}
	
	/**
	 * 登陆
	 */
    private void tianjiLogin(final Map<String, String> registerParams) {
        DialogUtil.showProgressDialog(this, getString(R.string.tip_logining));
        // Passes the application context and the phone and hashed password taken from the
        // registration map.
        LoadControler controler = mLoginModel.tianjiLogin(getApplicationContext(),
                registerParams.get("loginname"), registerParams.get("password"),
                new ILoginBiz.LoginCallback() {
                    @Override
                    public void onSuccess(LoginResult result, int actionId) {
                        mLoadControlerCache.removeRequest(""+actionId);
                        DialogUtil.dismissDialog();
                        // The caller receives RESULT_OK after a successful login.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String msg, String status, int actionId) {
                        MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
                        mLoadControlerCache.removeRequest(""+actionId);
                        DialogUtil.dismissDialog();
                        // Registration has already succeeded here, so even a failed login shows
                        // its message and then finishes with RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                });
        if(controler!=null){
            // Stored under key "0", apart from the code ("9") and registration ("10") requests.
            mLoadControlerCache.pushRquest("0", controler);
        }
    }
    
    
    private void goAgreement(){
    	Intent intent = new Intent(this,AgreementActivity.class);
    	// The "source" extra carries the localized user agreement string to AgreementActivity.
    	intent.putExtra("source", getResources().getString(R.string.user_agreement));
    	startActivity(intent);
    }
    
	private void goBack(){
	    // Calls the superclass back handling directly instead of any override of onBackPressed.
	    super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		// Clears the pending requests held in the cache on the way out.
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		beginDelay = false;
		// Removing queued ticks stops the self-rescheduling countdown so no more ticks reach the
		// handler after the activity is gone.
		mHandler.removeMessages(HANDLER_AUTO_TIME);
	    DialogUtil.dismissDialog();
        mLoginModel=null;
    	mRegistModel =null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Only delegates to the superclass; onPause below does the same.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
