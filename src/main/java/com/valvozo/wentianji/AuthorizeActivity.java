/*
 * Decides whether the caller may receive the stored account. On start it reads the saved access
 * token. If the user is logged in, it shows the developer name from the "gameDeveloper" extra and
 * waits for the authorize button. Otherwise it opens LoginActivity for a result, then either
 * returns the account as a JSON string or cancels. Every exit other than an authorized one leaves
 * RESULT_CANCELED for the caller.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeActivity extends Activity implements View.OnClickListener {
	public static final String TAG = AuthorizeActivity.class.getSimpleName();
    /**
     * Marks the login request so onActivityResult can tell its reply apart.
     */
    private static final int REQUEST_LOGIN = 1;
	private TextView mTvDeveloper;
	private Button mBtnAuthorzize;
	private ViewGroup mRlBack;
	private AccessToken mAToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		init();
	}
	
	private void init() {
		mRlBack = (ViewGroup)findViewById(R.id.rl_top_bar_back);
		mRlBack.setOnClickListener(this);
		readInfo();
		String gameDeveloper = "";
		// A missing extras Bundle makes getExtras() return null, and the exception is swallowed,
		// so the text then shows the empty default name.
		try {
			gameDeveloper = getIntent().getExtras().getString("gameDeveloper");
		} catch (Exception e) {}
		// The developer text and the button are wired only on this branch; without a login the
		// screen stays unbound until the login result arrives.
		if (mAToken != null && mAToken.isLoggedIn()) {
			mTvDeveloper = (TextView)findViewById(R.id.tv_game_developer);
			mTvDeveloper.setText("该游戏由" + gameDeveloper+"开发，向其提供以下权限即可继续操作");
			mBtnAuthorzize = (Button)findViewById(R.id.btn_authorize);
			mBtnAuthorzize.setOnClickListener(this);
		} else {
			goLogin();
		}
	}
	
	private void readInfo() {
		mAToken = AccessTokenKeeper.getAccessToken(this);
	}

	/**
	 * Sends five keys under "key_activity_callback" with RESULT_OK, and headImgUrl is always the
	 * fixed text; if a put throws JSONException, no result is set and the activity stays open.
	 */
	private void setInfoBack() {
		try {
			Intent data=new Intent();
			JSONObject jo;
			jo=new JSONObject();
			jo.put("nickName", mAToken.getNickname());
			jo.put("loginName",  mAToken.getLoginname());
			jo.put("loginType",  mAToken.getLogintype());
			jo.put("headImgUrl",  "None temporarily");
			jo.put("tjId",  mAToken.getTjId());
			data.putExtra("key_activity_callback", jo.toString());
			this.setResult(RESULT_OK, data);
			super.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setCanceled() {
		this.setResult(RESULT_CANCELED);
		super.finish();
	}
	
	private void goLogin() {
		Intent intent = new Intent(this, LoginActivity.class); 
		startActivityForResult(intent, REQUEST_LOGIN); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.btn_authorize:
			setInfoBack();
			break;
		default:
			break;
		}
	}
	
	private void userCancel() {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed() finishes the activity, or the caller
		// would not get RESULT_CANCELED.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:{
			if (resultCode == RESULT_OK) {
				// The token is read again because the one from init() predates the login and may
				// be null.
				readInfo();
				setInfoBack();
			} else if (resultCode == RESULT_CANCELED) {
				// Any result code other than OK or CANCELED is ignored and the activity stays
				// open.
				setCanceled();
			}
		}break;
		default:{}break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
