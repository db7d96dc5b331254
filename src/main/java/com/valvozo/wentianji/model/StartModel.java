/*
 * Decides when the splash screen ends and whether to open the guide or the main screen. execute
 * starts three threads: one checks for a stored token and, if none, logs in as a tourist; one
 * waits the minimum time; one waits the maximum time. The token thread and the minimum-time thread
 * each set their own flag and call goNext only if the other flag is already set, so whichever
 * finishes second moves on. The maximum-time thread calls goNext regardless. goNext is
 * synchronized, and hasGoneNext lets only the first call navigate.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.StartActivity;
import com.valvozo.wentianji.auth.LoginHelper;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.utils.Logger;

public class StartModel {
	
	public static final String TAG = "StartModel";

	private final long SPLASH_SCREEN_TIME_MAX = 5000; // 闪屏启动时间最大值(毫秒)
	private final long SPLASH_SCREEN_TIME_MIN = 2000; // 闪屏启动时间最小值(毫秒)
	
	/**
	 * Volatile because it is written on one thread and read on another.
	 */
	private volatile boolean hasGotMin = false;
	private volatile boolean hasGotToken = false;
	/**
	 * Read and written only from within synchronized goNext, so it is not volatile.
	 */
	private boolean hasGoneNext = false;
	
	private Context context;
	
	/**
	 * Set before touristLogin, so goNext opens the guide for a user with no stored token.
	 */
	private volatile boolean isNewUser = false; // 是否是新用户

	public StartModel(Context context) {
		this.context = context;
	}
	
	public void execute() {
		// 判断登录状态
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (AccessTokenKeeper.getAccessToken(context) == null) {
					Logger.e(TAG, "===== token null! =====");
					isNewUser = true;
					touristLogin();
				}
				else {
					hasGotToken = true;
					Logger.d(TAG, "===== token got! =====");
					if (hasGotMin) {
						goNext();
					}
				}
			}
		}).start();
		
		// 最大时间控制
		new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                   Thread.sleep(SPLASH_SCREEN_TIME_MAX);
                   // Fires even if no token has been obtained: a login still pending at 5000 ms
                   // ends the splash anyway.
                   goNext();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
        // 最小时间控制
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                   Thread.sleep(SPLASH_SCREEN_TIME_MIN);
                   hasGotMin = true;
                   Logger.d(TAG, "===== min time has got! =====");
                   // If the token arrived first, this thread is the one that moves on at 2000 ms.
                   if (hasGotToken) {
                       goNext();
                   }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	
	private void touristLogin() {
        new LoginHelper(context) {

            @Override
            public void handleLoginResult(boolean getDataSucceed, BaseResult result) {
                // Set whether or not the login succeeded, so a failed tourist login still ends the
                // splash once the minimum time has passed.
                hasGotToken = true;
                Logger.d("LoginUtils", "===== token got by logging! =====");
                if (hasGotMin) {
                    goNext();
                }
            }

        }.login("tourist", null);
	}
	
	/**
	 * Synchronized so calls from the three threads check and set hasGoneNext one at a time.
	 */
	private synchronized void goNext() {
		if (isNewUser)
			goGuide();
		else
			goMain();
	}
	
	private void goMain() {
		if (hasGoneNext) return;
		hasGoneNext = true;
		if (context instanceof StartActivity)
		((StartActivity)context).goMain();
	}
	
	private void goGuide() {
		if (hasGoneNext) return;
		hasGoneNext = true;
		if (context instanceof StartActivity)
		((StartActivity)context).goGuide();
	}
}
