/*
 * Shows a fixed statement layout whose only state is the last touch coordinates; the back key, the
 * back icon and a rightward swipe all go through onBackPressed, so each gets the slide-out
 * animation.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;

public class StatementActivity extends Activity {
	
	//记录按下的横纵坐标  

	private int xDown;
	private int yDown;
	private int xUp;
	private int yUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement);
		// Registered here and removed in onDestroy.
		ActivityStack.getInstance().addActivity( this );
		ViewUtils.inject( this );
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the animation applies to the finish it starts.
		overridePendingTransition( R.anim.activity_left_in, R.anim.activity_right_out );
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
				// Goes back only if the swipe moves right by over 120 px and more than twice as
				// far as it moves vertically.
				if ( xUp - xDown > 120 && ( Math.abs( xUp - xDown ) > Math.abs( yUp - yDown ) * 2 ) ) {
					onBackPressed();
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
	
	@OnClick({ R.id.iv_statement_back })
	private void clickMethod( View v ) {
		switch ( v.getId() ) {
			case R.id.iv_statement_back:
				onBackPressed();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity( this );
		super.onDestroy();
	}
	
}
