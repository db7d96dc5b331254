/*
 * Shows a screen for choosing how often push notifications arrive, and keeps the choice as a
 * seven-character string of '0'/'1' flags in a local database row named "pushSetting". At start
 * the row's string, or the default, is split into flags, and the set* methods repaint each
 * option's text and check icon while also setting the boolean field that mirrors it. The change*
 * click handlers switch one option on and turn off the one that was set before. Going back by key,
 * back icon or rightward swipe rebuilds the string. If it is unchanged the screen closes;
 * otherwise a URL is sent on a background thread, and after a parsed reply the string is saved and
 * the screen closes.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.db.DBUserStatus;
import com.valvozo.wentianji.http.BasicResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.utils.DialogUtils;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ToastUtils;

/**
 * 后台推送设置
 * 
 */
public class PushSettingActivity extends Activity {
	
	/**
	 * Flag positions, as read by initialView and written by setPush: 0 five minutes, 1 fifteen, 2
	 * half hour, 3 hour, 4 night-not, 5 never, 6 twice a day; "1000100" sets five minutes and
	 * night-not.
	 */
	private static final String PUSH_DEFALT_STATUS = "1000100";
	
	/**
	 * String loaded at start; setPush compares it with the rebuilt string to decide whether
	 * anything has to be sent.
	 */
	private String initialStatus;
	/**
	 * Rebuilt by setPush just before sending, and later written to the database by saveLocally.
	 */
	private String status;
	
	/**
	 * Defaults give the same string as PUSH_DEFALT_STATUS; change these flags only through the
	 * set* methods so the check marks stay in step with them.
	 */
	private boolean isFiveMinutes = true;
	private boolean isFifteenMinutes = false;
	private boolean isHalfAnHour = false;
	private boolean isAnHour = false;
	private boolean isNever = false;
	private boolean isNightNot = true;
	
	private boolean isTwicePerDay = false;
	
	private int colorGray;
	private int colorRed;

	/**
	 * Raw screen coordinates of the last touch down and up, used for swipe-to-go-back.
	 */
	private int xDown;
	private int yDown;
	private int xUp;
	private int yUp;
	
	public static final String TAG = "PushSettingActivity";
	
	@ViewInject(R.id.iv_push_never) private ImageView ivNever;
	@ViewInject(R.id.iv_push_an_hour) private ImageView ivAnHour;
	@ViewInject(R.id.iv_push_30_mins) private ImageView ivHalfAnHour;
	@ViewInject(R.id.iv_push_15_mins) private ImageView ivFifteenMinutes;
	@ViewInject(R.id.iv_push_5_mins) private ImageView ivFiveMinutes;
	@ViewInject(R.id.iv_push_night_not) private ImageView ivNightNot;
	@ViewInject(R.id.iv_push_twice_per_day) private ImageView ivTwicePerDay;
	
	@ViewInject(R.id.tv_push_never) private TextView tvNever;
	@ViewInject(R.id.tv_push_an_hour) private TextView tvAnHour;
	@ViewInject(R.id.tv_push_30_mins) private TextView tvHalfAnHour;
	@ViewInject(R.id.tv_push_15_mins) private TextView tvFifteenMinutes;
	@ViewInject(R.id.tv_push_5_mins) private TextView tvFiveMinutes;
	@ViewInject(R.id.tv_push_night_not) private TextView tvNightNot;
	@ViewInject(R.id.tv_push_twice_per_day) private TextView tvTwicePerDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, or the window feature request throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		ActivityStack.getInstance().addActivity( this );
		// Fills the @ViewInject fields and binds clickMethod; must run before initial(), because
		// the setters touch those views.
		ViewUtils.inject( this );
		initial();
	}
	
	private void initial() {
		// Colours are read before initialSetting, since each setter paints with them.
		colorGray = getResources().getColor( R.color.gray_a1 );
		colorRed = getResources().getColor( R.color.red );
		initialSetting();
	}

	private void initialSetting() {
		DbUtils db = DbUtils.create( PushSettingActivity.this );
		try {
			// Returns the first row named "pushSetting", or null when the setting was never saved.
			DBUserStatus userStatus = db.findFirst( Selector.from( DBUserStatus.class ).where( "statusName", "=", "pushSetting" ) );
			if ( userStatus != null ) {
				Logger.i( TAG, "=====id==>>" + userStatus.getId() );
				Logger.i( TAG, "=====name==>>" + userStatus.getStatusName() );
				Logger.i( TAG, "=====status==>>" + userStatus.getStatus() );
				initialStatus = userStatus.getStatus();
			} else {
				initialStatus = PUSH_DEFALT_STATUS;
			}
			status = initialStatus;
			initialView();
		} catch (DbException e) {
			e.printStackTrace();
			initialStatus = PUSH_DEFALT_STATUS;
			status = initialStatus;
			initialView();
		}
	}

	private void initialView() {
		// initialStatus needs at least six characters; for "1000100" only five minutes (index 0)
		// and night-not (index 4) come out true.
		boolean initialFiveMinutes = initialStatus.subSequence(0, 1).equals( "1" ) ? true : false;
		boolean initialFifteenMinutes = initialStatus.subSequence(1, 2).equals( "1" ) ? true : false;
		boolean initialHalfAnHour = initialStatus.subSequence(2, 3).equals( "1" ) ? true : false;
		boolean initialAnHour = initialStatus.subSequence(3, 4).equals( "1" ) ? true : false;
		boolean initialNightNot = initialStatus.subSequence(4, 5).equals( "1" ) ? true : false;
		boolean initialNever = initialStatus.subSequence(5, 6).equals( "1" ) ? true : false;
		
		setFiveMinutes( initialFiveMinutes );
		setFifteenMinutes( initialFifteenMinutes );
		setHalfAnHour( initialHalfAnHour );
		setAnHour( initialAnHour );
		setNightNot( initialNightNot );
		setNever( initialNever );
		
		// Six-character strings have no twice-a-day flag, so isTwicePerDay stays false.
		if ( initialStatus.length() > 6 ) {
			boolean initialTwicePerDay = initialStatus.subSequence(6, 7).equals( "1" ) ? true : false;
			setTwicePerDay( initialTwicePerDay );
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called: the screen closes through goBack, which may happen only after the
		// server replies.
		setPush();
	}
	
	private void setPush() {
		String fiveMinutes = isFiveMinutes ? "1" : "0";
		String fifteenMinutes = isFifteenMinutes ? "1" : "0";
		String halfAnHour = isHalfAnHour ? "1" : "0";
		String anHour = isAnHour ? "1" : "0";
		String nightNot = isNightNot ? "1" : "0";
		String never = isNever ? "1" : "0";
		String twicePerDay = isTwicePerDay ? "1" : "0";
		// Same order as initialView reads, e.g. fifteen minutes with night-not off gives
		// "0100000".
		status = fiveMinutes + fifteenMinutes + halfAnHour + anHour + nightNot + never + twicePerDay;
		Logger.i( TAG, "=====status==>>" + status );
		
		if ( initialStatus.equals( status ) ) {	// 无变化，直接返回
			goBack();
		} else {								// 有变化，联网获取数据
			// Offline, the toast is shown and the screen closes without saving the change.
			if ( !NetworkState.getInstance( this ).isConneted() ) {
				Toast.makeText( this, "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT ).show();
				goBack();
			} else {
				URLManager urlManager = URLManager.getInstance( this );
				// With no URLManager the screen stays open and nothing is sent or saved.
				if ( urlManager == null ) {
					ToastUtils.show2User( this, 1 );
				} else {
					String notify = "yes";							// 开启/关闭
					String duration = "080000_220000";				// 时间
					String interval = "0";							// 时间间隔
					
					// Never takes precedence and sends notify "no". Twice a day sends interval
					// "480". Otherwise the first set minute flag picks the interval, and night-not
					// off swaps the duration for "000000_235959".
					if ( isNever ) {
						notify = "no";
					} else if ( isTwicePerDay ) {
						interval = "480";							// 一天两次
					} else {
						if ( isFiveMinutes ) {
							interval = "5";
						} else if ( isFifteenMinutes ) {
							interval = "15";
						} else if ( isHalfAnHour ) {
							interval = "30";
						}
						if ( !isNightNot ) {
							duration = "000000_235959";
						}
					}
					String url = urlManager.sendPushSettingURL( notify, duration, interval );
					doSetpush( url );
				}
			}
		}
	}

	/**
	 * The HTTP call runs on a new thread, and showResult is called on the UI thread, since it shows
	 * a toast and closes the screen.
	 */
	private void doSetpush( final String url ) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is passed on unchecked; showResult handles null or empty text.
				final String resultStr = HTTPUtils.get( url );
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult( resultStr );
					}
				});
			}
		}).start();
	}
	
	protected void showResult( String resultStr ) {
		// An empty reply is only logged: the screen stays open and the new setting is not saved.
		if ( resultStr == null || resultStr.equals( "" ) ) {
			Logger.e( TAG, "===== 服务器返回数据为空 =====" );
		} else {
			// Any reply that parses counts as done: its message is shown, the string is saved and
			// the screen closes.
			BasicResult bResult = FastJsonTools.getResult( resultStr, BasicResult.class );
			if ( bResult == null ) {
				Logger.e( TAG, "===== Json解析失败 =====" );
			} else {
				DialogUtils.showToast( this, bResult.getMessage(), Toast.LENGTH_SHORT );
				saveLocally();
				goBack();
			}
		}
	}

	/**
	 * Inserts the "pushSetting" row when none exists, otherwise overwrites it, so there is one row
	 * to read at the next start.
	 */
	private void saveLocally() {
		DbUtils db = DbUtils.create( this );
		try {
			DBUserStatus userStatus = db.findFirst( 
					Selector.from( DBUserStatus.class ).where( "statusName", "=", "pushSetting" ) );
			if ( userStatus == null ) {
				DBUserStatus newUserStatus = new DBUserStatus();
				newUserStatus.setStatusName( "pushSetting" );
				newUserStatus.setStatus( status );
				db.save( newUserStatus );
			} else {
				userStatus.setStatus( status );
				// Only the status column is written.
				db.update( userStatus, "status" );
			}
		} catch (DbException e) {
			e.printStackTrace();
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
				// A rightward swipe longer than 120 px and more than twice as wide as tall: down
				// x=100, up x=250 with 50 px vertical gives 150>120 and 150>100, so the screen
				// goes back.
				if ( xUp - xDown > 120 && ( Math.abs( xUp - xDown ) > Math.abs( yUp - yDown ) * 2 ) ) {
					onBackPressed();
					return true;
				}
				break;
		}
		// All other touches, including leftward swipes with a negative dx, fall through to the
		// default handling.
		return super.onTouchEvent(event);
	}
	
	@OnClick({
		R.id.iv_push_back, R.id.rl_push_never, R.id.rl_push_an_hour, R.id.rl_push_30_mins, 
		R.id.rl_push_15_mins, R.id.rl_push_5_mins, R.id.rl_push_night_not, R.id.rl_push_twice_per_day })
	private void clickMethod( View v ) {
		switch ( v.getId() ) {
			case R.id.iv_push_back:
				onBackPressed();
				break;
			case R.id.rl_push_never:
				changeNever();
				break;
			case R.id.rl_push_an_hour:
				changeAnHour();
				break;
			case R.id.rl_push_30_mins:
				changeHalfAnHour();
				break;
			case R.id.rl_push_15_mins:
				changeFifteenMinutes();
				break;
			case R.id.rl_push_5_mins:
				changeFiveMinutes();
				break;
			case R.id.rl_push_night_not:
				changeNightDot();
				break;
			case R.id.rl_push_twice_per_day:
				changeTwicePerDay();
				break;
		}
	}

	/**
	 * Does nothing if already selected. Otherwise the else-if chain clears only the first option
	 * it finds set, which is enough while a single option is on, and then selects five minutes.
	 */
	private void changeFiveMinutes() {
		if ( !isFiveMinutes ) {
			if ( isNever ) {
				setNever( false );
			} else if ( isTwicePerDay ) {
				setTwicePerDay( false );
			} else if ( isFifteenMinutes ) {
				setFifteenMinutes( false );
			} else if ( isHalfAnHour ) {
				setHalfAnHour( false );
			} else if ( isAnHour ) {
				setAnHour( false );
			}
			setFiveMinutes( true );
		}
	}

	/**
	 * Same pattern as changeFiveMinutes, with fifteen minutes as the target.
	 */
	private void changeFifteenMinutes() {
		if ( !isFifteenMinutes ) {
			if ( isNever ) {
				setNever( false );
			} else if ( isTwicePerDay ) {
				setTwicePerDay( false );
			} else if ( isFiveMinutes ) {
				setFiveMinutes( false );
			} else if ( isHalfAnHour ) {
				setHalfAnHour( false );
			} else if ( isAnHour ) {
				setAnHour( false );
			}
			setFifteenMinutes( true );
		}
	}

	/**
	 * Same pattern, with half an hour as the target.
	 */
	private void changeHalfAnHour() {
		if ( !isHalfAnHour ) {
			if ( isNever ) {
				setNever( false );
			} else if ( isTwicePerDay ) {
				setTwicePerDay( false );
			} else if ( isFiveMinutes ) {
				setFiveMinutes( false );
			} else if ( isFifteenMinutes ) {
				setFifteenMinutes( false );
			} else if ( isAnHour ) {
				setAnHour( false );
			}
			setHalfAnHour( true );
		}
	}

	/**
	 * Same pattern, with an hour as the target.
	 */
	private void changeAnHour() {
		if ( !isAnHour ) {
			if ( isNever ) {
				setNever( false );
			} else if ( isTwicePerDay ) {
				setTwicePerDay( false );
			} else if ( isFiveMinutes ) {
				setFiveMinutes( false );
			} else if ( isFifteenMinutes ) {
				setFifteenMinutes( false );
			} else if ( isHalfAnHour ) {
				setHalfAnHour( false );
			}
			setAnHour( true );
		}
	}
	
	/**
	 * While never or twice a day is selected, a tap on night-not ends that mode and restores five
	 * minutes with night-not on; only in interval modes does it simply toggle.
	 */
	private void changeNightDot() {
		if ( isNever ) {
			setNever( false );
			setFiveMinutes( true );
			setNightNot( true );
		} else if ( isTwicePerDay ) {
			setTwicePerDay( false );
			setFiveMinutes( true );
			setNightNot( true );
		} else if ( isNightNot ) {
			setNightNot( false );
		} else {
			setNightNot( true );
		}
	}

	/**
	 * Turning never off restores five minutes with night-not. Turning it on clears the current
	 * option and night-not, so the never row is the only one checked.
	 */
	private void changeNever() {
		if ( isNever ) {
			setFiveMinutes( true );
			setNightNot( true );
			setNever( false );
		} else {
			if ( isFiveMinutes ) {
				setFiveMinutes( false );
			} else if ( isTwicePerDay ) {
				setTwicePerDay( false );
			} else if ( isFifteenMinutes ) {
				setFifteenMinutes( false );
			} else if ( isHalfAnHour ) {
				setHalfAnHour( false );
			} else if ( isAnHour ) {
				setAnHour( false );
			} 
			if ( isNightNot ) {
				setNightNot( false );
			}
			setNever( true );
		}
	}
	
	/**
	 * Mirrors changeNever: it leaves twice a day for five minutes with night-not, or enters it
	 * after clearing the current option, never included, and night-not.
	 */
	private void changeTwicePerDay() {
		if ( isTwicePerDay ) {
			setFiveMinutes( true );
			setNightNot( true );
			setTwicePerDay( false );
		} else {
			if ( isNever ) {
				setNever( false );
			} else if ( isFiveMinutes ) {
				setFiveMinutes( false );
			} else if ( isFifteenMinutes ) {
				setFifteenMinutes( false );
			} else if ( isHalfAnHour ) {
				setHalfAnHour( false );
			} else if ( isAnHour ) {
				setAnHour( false );
			} 
			if ( isNightNot ) {
				setNightNot( false );
			}
			setTwicePerDay( true );
		}
	}
	
	/**
	 * Each setter repaints first and then stores the flag; the stored flag is what setPush reads.
	 */
	private void setFiveMinutes( boolean fiveMinutes ) {
		if ( fiveMinutes ) {
			tvFiveMinutes.setTextColor( colorRed );
			ivFiveMinutes.setVisibility( View.VISIBLE );
		} else {
			tvFiveMinutes.setTextColor( colorGray );
			ivFiveMinutes.setVisibility( View.INVISIBLE );
		}
		isFiveMinutes = fiveMinutes;
	}
	
	private void setFifteenMinutes( boolean fifteenMinutes ) {
		if ( fifteenMinutes ) {
			tvFifteenMinutes.setTextColor( colorRed );
			ivFifteenMinutes.setVisibility( View.VISIBLE );
		} else {
			tvFifteenMinutes.setTextColor( colorGray );
			ivFifteenMinutes.setVisibility( View.INVISIBLE );
		}
		isFifteenMinutes = fifteenMinutes;
	}
	
	private void setHalfAnHour( boolean halfAnHour ) {
		if ( halfAnHour ) {
			tvHalfAnHour.setTextColor( colorRed );
			ivHalfAnHour.setVisibility( View.VISIBLE );
		} else {
			tvHalfAnHour.setTextColor( colorGray );
			ivHalfAnHour.setVisibility( View.INVISIBLE );
		}
		isHalfAnHour = halfAnHour;
	}
	
	private void setAnHour( boolean integralPoint ) {
		if ( integralPoint ) {
			tvAnHour.setTextColor( colorRed );
			ivAnHour.setVisibility( View.VISIBLE );
		} else {
			tvAnHour.setTextColor( colorGray );
			ivAnHour.setVisibility( View.INVISIBLE );
		}
		isAnHour = integralPoint;
	}

	private void setNightNot( boolean donotNight ) {
		if ( donotNight ) {
			tvNightNot.setTextColor( colorRed );
			ivNightNot.setVisibility( View.VISIBLE );
		} else {
			tvNightNot.setTextColor( colorGray );
			ivNightNot.setVisibility( View.INVISIBLE );
		}
		isNightNot = donotNight;
	}

	private void setNever( boolean never ) {
		if ( never ) {
			tvNever.setTextColor( colorRed );
			ivNever.setVisibility( View.VISIBLE );
		} else {
			tvNever.setTextColor( colorGray );
			ivNever.setVisibility( View.INVISIBLE );
		}
		isNever = never;
	}
	
	private void setTwicePerDay( boolean twicePerDay ) {
		if ( twicePerDay ) {
			tvTwicePerDay.setTextColor( colorRed );
			ivTwicePerDay.setVisibility( View.VISIBLE );
		} else {
			tvTwicePerDay.setTextColor( colorGray );
			ivTwicePerDay.setVisibility( View.INVISIBLE );
		}
		isTwicePerDay = twicePerDay;
	}

	/**
	 * overridePendingTransition has to follow finish so the slide animation applies to this close.
	 */
	private void goBack() {
		finish();
		super.overridePendingTransition( R.anim.activity_left_in, R.anim.activity_right_out );
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the stack does not keep a closed screen.
		ActivityStack.getInstance().removeActivity( this );
		super.onDestroy();
	}
	
}
