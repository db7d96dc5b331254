/*
 * Lets the user choose one of three text sizes (-1 small, 0 normal, 1 big), read from and written
 * through SharedPreferencesUtils. The saved size is highlighted at start, and clicks update both
 * the highlight and size. When the screen is left, size is written only if it differs from the
 * starting value, and a toast confirms it.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.sharedpreferences.SharedPreferencesUtils;

public class TextSettingActivity extends Activity {
	
	/**
	 * Values stored in preferences; initialView and the change methods compare against exactly
	 * these three.
	 */
	public static final int TEXT_SIZE_NORMAL = 0;
	public static final int TEXT_SIZE_SMALL = -1;
	public static final int TEXT_SIZE_BIG = 1;
	
	private int colorBlue;
	private int colorGrey;
	
	private int xDown;
	private int yDown;
	private int xUp;
	private int yUp;
	
	/**
	 * initialSize holds the loaded value and size the current choice; saveTextSetting compares
	 * them.
	 */
	private int initialSize;
	private int size;
	
	@ViewInject(R.id.tv_text_setting_big) private TextView tvBig;
	@ViewInject(R.id.tv_text_setting_normal) private TextView tvNormal;
	@ViewInject(R.id.tv_text_setting_small) private TextView tvSmall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_setting);
		// Views are injected before initial(), because the setters paint them.
		ViewUtils.inject( this );
		ActivityStack.getInstance().addActivity( this );
		initial();
	}
	
	private void initial() {
		initialSize = SharedPreferencesUtils.getTextSize( this );
		size = initialSize;
		colorBlue = getResources().getColor( R.color.blue_top_bar_center );
		colorGrey = getResources().getColor( R.color.gray_ec );
		initialView();
	}
	
	private void initialView() {
		// A stored value other than the three constants matches no case, so no option is
		// highlighted.
		switch ( initialSize ) {
			case TEXT_SIZE_NORMAL:
				setSmall( false );
				setNormal( true );
				setBig( false );
				break;
			case TEXT_SIZE_SMALL:
				setSmall( true );
				setNormal( false );
				setBig( false );
				break;
			case TEXT_SIZE_BIG:
				setSmall( false );
				setNormal( false );
				setBig( true );
				break;
		}
	}
	
	/**
	 * Selected is a grey background with blue text; unselected is a fixed white background with
	 * grey text.
	 */
	private void setSmall( boolean isSmall ) {
		if ( isSmall ) {
			tvSmall.setBackgroundColor( colorGrey );
			tvSmall.setTextColor( colorBlue );
		} else {
			tvSmall.setBackgroundColor( 0xFFFFFFFF );
			tvSmall.setTextColor( 0xFF888888 );
		}
	}
	
	private void setNormal( boolean isNormal ) {
		if ( isNormal ) {
			tvNormal.setBackgroundColor( colorGrey );
			tvNormal.setTextColor( colorBlue );
		} else {
			tvNormal.setBackgroundColor( 0xFFFFFFFF );
			tvNormal.setTextColor( 0xFF888888 );
		}
	}
	
	private void setBig( boolean isBig ) {
		if ( isBig ) {
			tvBig.setBackgroundColor( colorGrey );
			tvBig.setTextColor( colorBlue );
		} else {
			tvBig.setBackgroundColor( 0xFFFFFFFF );
			tvBig.setTextColor( 0xFF888888 );
		}
	}
	
	/**
	 * Clears whichever option was set: from normal it clears normal, otherwise big, e.g. size 1
	 * turns big off.
	 */
	private void changeSmall() {
		if ( size != TEXT_SIZE_SMALL ) {
			if ( size == TEXT_SIZE_NORMAL ) {
				setSmall( true );
				setNormal( false );
				size = TEXT_SIZE_SMALL;
			} else {
				setSmall( true );
				setBig( false );
				size = TEXT_SIZE_SMALL;
			}
		}
	}
	
	private void changeNormal() {
		if ( size != TEXT_SIZE_NORMAL ) {
			if ( size == TEXT_SIZE_SMALL ) {
				setSmall( false );
				setNormal( true );
				size = TEXT_SIZE_NORMAL;
			} else {
				setNormal( true );
				setBig( false );
				size = TEXT_SIZE_NORMAL;
			}
		}
	}
	
	private void changeBig() {
		if ( size != TEXT_SIZE_BIG ) {
			if ( size == TEXT_SIZE_SMALL ) {
				setSmall( false );
				setBig( true );
				size = TEXT_SIZE_BIG;
			} else {
				setNormal( false );
				setBig( true );
				size = TEXT_SIZE_BIG;
			}
		}
		
	}

	@OnClick({ R.id.iv_text_setting_back, R.id.tv_text_setting_big, R.id.tv_text_setting_normal, R.id.tv_text_setting_small })
	private void clickMethod( View v ) {
		switch ( v.getId() ) {
			case R.id.iv_text_setting_back:
				onBackPressed();
				break;
			case R.id.tv_text_setting_big:
				changeBig();
				break;
			case R.id.tv_text_setting_normal:
				changeNormal();
				break;
			case R.id.tv_text_setting_small:
				changeSmall();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Saving comes first so the preference is written before the screen finishes.
		saveTextSetting();
		super.onBackPressed();
		overridePendingTransition( R.anim.activity_left_in, R.anim.activity_right_out );
	}

	private void saveTextSetting() {
		// With no change, nothing is written and no toast is shown.
		if ( size != initialSize ) { 
			SharedPreferencesUtils.writeTextSize( this, size );
			Toast.makeText( this, "操作成功", Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				xDown = (int) event.getRawX();
				yDown = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				xUp = (int) event.getRawX();
				yUp = (int) event.getRawY();
				// Goes back on a rightward swipe over 120 px that is more than twice as wide as
				// tall, which also saves the size.
				if ( xUp - xDown > 120 && ( Math.abs( xUp - xDown ) > Math.abs( yUp - yDown ) * 2 ) ) {
					onBackPressed();
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity( this );
		super.onDestroy();
	}
	
}
