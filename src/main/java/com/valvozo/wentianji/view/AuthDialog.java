/*
 * Bottom sheet dialog offering login, register and cancel, built like AddKeyDialog but with a
 * theme chosen by the caller. Login and register notify the optional OnItemClickListener and then
 * dismiss.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.ScreenUtils;

public class AuthDialog extends Dialog implements View.OnClickListener{

	public interface OnItemClickListener{
		public void onLoginClick();
		public void onRegisterClick();
	}

	public static final String TAG = "AuthDialog";
	
	
	private OnItemClickListener mOnItemClickListener;

	
	private Context context;

	
	public AuthDialog(Context context,int theme) {
		super(context,theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_auth);
		initialView();
	}


	/**
	 * Runs from onCreate after setContentView, because findViewById needs the inflated layout; the
	 * window is anchored at the bottom at full screen width.
	 */
	private void initialView(){
		Window window = getWindow(); 
		window.setGravity(Gravity.BOTTOM); 

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = ScreenUtils.getScreenWidth(context);
		window.setAttributes(p); 
		window.setWindowAnimations(R.style.bottom_dialog_anim);

		findViewById(R.id.iv_login).setOnClickListener(this);
		findViewById(R.id.iv_register).setOnClickListener(this);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login:
			goLogin();
			break;
		case R.id.iv_register:
			goRegister();
			break;
		case R.id.iv_cancel:
			goBack();
			break;

		default:
			break;
		}
	}


	private void goLogin() {
		if (mOnItemClickListener != null){
			mOnItemClickListener.onLoginClick();
		}
		this.dismiss();
	}


	private void goRegister() {
		if (mOnItemClickListener != null){
			mOnItemClickListener.onRegisterClick();
		}
		this.dismiss();
	}


	/**
	 * cancel(), unlike the dismiss() of the other buttons, also fires any OnCancelListener set on
	 * the dialog, as the back key does.
	 */
	private void goBack() {
		this.cancel();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
}
