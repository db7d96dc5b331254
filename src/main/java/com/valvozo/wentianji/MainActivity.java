/*
 * Hosts the main screen in a MainFragment and runs startup work: it reads the launch intent,
 * builds the login and main models, and starts a background HandlerThread whose handler runs the
 * delayed tasks (tourist login, device-token check, version and stock checks, back-key reset,
 * push-uid retry). A broadcast receiver reacts to connectivity changes, token errors and red-dot
 * requests by scheduling a token check, opening login or updating the fragment. The push service
 * is started through getPusherUid, which caches the server's push info before restarting
 * TianjiPushService. Network requests are kept in a LoadControlerCache keyed by id; they are
 * removed when they finish, and the cache is cleared in onDestroy.
 */
package com.valvozo.wentianji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.TianJiPush.TianjiPushService;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.LoginResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.TianJiPushResult;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.fragment.MainFragment;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.model.biz.IMainBiz;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.support.AdShowStatisticalAgent;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.update.VersionUpdateManager;
import com.valvozo.wentianji.util.AppManager;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ForceUpdateDialog;
import com.valvozo.wentianji.view.RemindDialog;

/**
 * Implements both fragment callback interfaces, so MainFragment and SettingFragment can call back
 * into this activity for night mode, font size, push restart, device-token upload and strategy
 * refresh.
 */
public class MainActivity extends BaseActivity implements MainFragment.MainCallbackListener, SettingFragment.SettingCallbackListener {

	private static final String TAG = "MainActivity";
	private static final boolean DEBUG = false;
	
	public static final int REQUEST_CODE_GO_TRACK = 0;
	/**
	 * Used when the token-error broadcast opens LoginActivity, and checked in onActivityResult,
	 * where a RESULT_OK reply refreshes the user info in MainFragment.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_REGISTER = 2;
	public static final int REQUEST_FIND_PASSWORD = 3;
	public static final int REQUEST_USERINFO = 4;
	public static final int REQUEST_FONT_SETTING = 5;
	
	public static final int RESULT_CODE_REFRESH_STRATEGY = -1000; // 刷新策略
	public static final int RESULT_FONT_SETTING = -1001; // 系统字体大小改变的设置标志
	
	private MainFragment mMainFragment;
	private LoadControlerCache mLoadControlerCache;
	
	private AlertDialog mAlertDialog;
	
	private MainHandlerThread handlerThread;
	private Handler mHandler;
	
	private ILoginBiz mLoginModel;
	private IMainBiz mMainModel;
	
	/**
	 * Message "what" codes for mHandler, dispatched in MainHandlerThread.handleMessage.
	 */
	private static final int HANDLE_RESET_KEY_BACK = 0;
	private static final int HANDLE_CHECK_UPDATE = 1;
	private static final int HANDLE_CHECK_UMENG_PUSH = 2;
	private static final int HANDLE_CHECK_TOKEN = 3;
	private static final int HANDLE_RESTART_PUSH = 4;
	private static final int HANDLE_INIT_PLUGIN = 5;
	/**
	 * Used both as the delay before the first device-token check and as the window for the second
	 * back press.
	 */
	private static final int DELAY_TIME_2000 = 2000;
	/**
	 * Set in onCreate; onDestroy subtracts it from the current time to report the session length
	 * in milliseconds.
	 */
	private long mOpenTime = 0;
	/**
	 * True after a first back press; a second press while true exits, and HANDLE_RESET_KEY_BACK
	 * sets it false again after 2000 ms.
	 */
	private boolean mReadyBack = false;
	private boolean isShowingTip = false;
	/**
	 * Counts HANDLE_RESTART_PUSH messages: calls 1 to 4 fetch the push uid, and the 5th resets the
	 * count to 0 without fetching.
	 */
	private int mRestartPushCount = 0;
	
	/**
	 * Built once in init for TianjiPushService with state=1, and reused by every startService and
	 * stopService call so that both calls target the same service.
	 */
	private Intent intent;
	
	/**
	 * 从通知打开
	 */
	private News mNews;
	/**
	 * 1 means the activity was launched from a notification; onResume opens the news detail once
	 * and then sets this back to 0, so later resumes do not open it again.
	 */
	private int from = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate>>>>>>>>>>");
		super.onCreate(savedInstanceState);

		mOpenTime = System.currentTimeMillis();
		
		handleIntent();
		// init must run before checkToken and the handler sends below, because it creates
		// mHandler; initSlidingMenu creates mMainFragment, which the tourist-login callbacks
		// refresh.
		init();
		initSlidingMenu(savedInstanceState);  // 初始化主界面视图
		checkToken(); // 检测token
		initReceiver(); // 初始化广播接收器
		// 处理需要延迟执行的比较耗时操作
		mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_UMENG_PUSH, DELAY_TIME_2000); // 用于检测友盟推送设备Token是否返回
		// Sent with no delay; on the handler thread it runs versionUpdate and then updateStockDB.
		mHandler.sendEmptyMessage(HANDLE_CHECK_UPDATE); // 用于检测版本更新与检测股票数据库更新
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** 广播接收器 */
	private BroadcastReceiver netWorkBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A null action or a null NetworkInfo for a missing network type would throw here,
				// and the catch below swallows it with only a log line.
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) { 
					
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
					
					// Three cases: Wi-Fi down and mobile up reschedules the token check in 3 s;
					// both down dismisses dialogs and shows a toast; Wi-Fi up schedules a check in
					// 3 s. Each check logs in as a tourist only if no access token exists.
					if (wifiState != null && mobileState != null
							&& NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {  
						// WIFI断开，切换到移动网络，重新检测Token
						mHandler.removeMessages(HANDLE_CHECK_TOKEN);
						// Removing the pending check first keeps repeated connectivity broadcasts
						// from queuing several checks.
						mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_TOKEN, 3000);
					} else if (wifiState != null && mobileState != null
							&& NetworkInfo.State.CONNECTED != wifiState
							&& NetworkInfo.State.CONNECTED != mobileState) { 
						if (mAlertDialog != null && mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}
						DialogUtil.dismissDialog();
						Toast.makeText(MainActivity.this, getString(R.string.network_Disconnected), Toast.LENGTH_SHORT).show();
					} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
						// Unlike the mobile branch, this one keeps earlier pending checks; each
						// one tests for a token again when it runs.
						mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_TOKEN, 3*1000);
					}
				} else if (intent.getAction().equals("tokenerror")) {
					// Opens LoginActivity flagged with tokenerror; a successful result is handled
					// in onActivityResult.
					Intent intent1 = new Intent();
					intent1.putExtra("tokenerror", true);
					intent1.setClass(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent1, REQUEST_LOGIN);
				} 
				// 在主界面MainFragment显示红点
				else if (intent.getAction().equals("show_red_dot")) {
					if (mMainFragment != null) {
						mMainFragment.showRedDot();
					}
				}
				
			} catch (Exception e) {
				Log.e(TAG, "onReceive-error");
			}

		}

	};

	/** 注册广播接收器 */
	private void initReceiver() {
		// 网络状态
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("tokenerror");
		filter.addAction("show_red_dot");
		// Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
		registerReceiver(netWorkBroadcastReceiver, filter);
	}

	/**
	 * 解析Intent中所携带的参数
	 */
	private void handleIntent() {
		Intent i = getIntent();
		from = i.getIntExtra("from", 0);
		if (from == 1) { // 从通知打开
			// mNews is only read when from is 1.
			mNews = i.getParcelableExtra("news");
		}
	}
	
	private void init() {
		mLoadControlerCache = new LoadControlerCache();
		mMainModel = TianjiModelFactory.getMainModelProxy(this);
		mLoginModel = TianjiModelFactory.getLoginModelProxy(this);
		handlerThread = new MainHandlerThread("mainHandler");
		// The thread must be started before getLooper below, which waits until the thread's looper
		// exists.
		handlerThread.start();
		// The handler uses the thread itself as its Callback, so every message and posted runnable
		// runs on that background thread, not on the main thread.
		mHandler = new Handler(handlerThread.getLooper(), handlerThread);
		
		intent = new Intent();
		intent.putExtra("state", 1);
		intent.setClass(getApplicationContext() , TianjiPushService.class);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		mMainFragment = new MainFragment();

		getSupportFragmentManager().beginTransaction()
		.replace(R.id.content_frame, mMainFragment).commit();
		
		// The listener is set right after commit, so the fragment has it before any callback it
		// can make.
		mMainFragment.setMainCallbackListener(this);
		
	}

	/**
	 * 检测Token是否存在
	 */
	public void checkToken() {
		// A missing token means nobody is logged in. The progress dialog shown here is dismissed
		// by the tourist-login callbacks.
		if (AccessTokenKeeper.getAccessToken(this) == null) {
			DialogUtil.showProgressDialog(this, "加载中...");
			// 用于检测游客登录
			mHandler.removeMessages(HANDLE_CHECK_TOKEN);
			mHandler.sendEmptyMessage(HANDLE_CHECK_TOKEN);
		} else {
			Log.e("uid---", AccessTokenKeeper.getAccessToken(this).getUid());
		}
	}

	/**
	 * 游客登录
	 */
	private void touristLogin() {
		try {
			// The request is stored under key "0"; both callbacks remove their entry from the
			// cache by actionId converted to a string.
			LoadControler loadControler = mLoginModel.touristLogin(this, new ILoginBiz.LoginCallback() {
				
				@Override
				public void onSuccess(LoginResult result, int actionId) {
					// Asks MainFragment to refresh with argument -1 once the tourist account
					// exists.
					mMainFragment.refresh(-1);
					if (mLoadControlerCache != null) {
						mLoadControlerCache.removeRequest(actionId+"");
					}
					DialogUtil.dismissDialog();
					
					// 游客登录后可以接收到新闻推送消息
					String versionString = ACache.get(MainActivity.this).getAsString("Version");
					if (versionString != null) {
						Version version = JsonManager.getInstance().deserialize(versionString, Version.class);
						if (version != null) {
							startTianJiPusher();
						}
					} 
					
				}
				
				@Override
				public void onError(String msg, String status, int actionId) {
					DialogUtil.dismissDialog();
					// The retry dialog appears only while a network is connected; when offline,
					// the receiver's disconnect toast is the only notice.
					if(NetworkState.getInstance(MainActivity.this).isConneted()) { // 网络连接
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle(getString(R.string.log_off_tip))
						.setMessage(getString(R.string.network_Slow_speed))
						.setNegativeButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DialogUtil.showProgressDialog(MainActivity.this, getString(R.string.loading));
								touristLogin();
							}
						}).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false);
						
						// The dialog is created once and shown again on later errors; its Refresh
						// button calls touristLogin again after showing a progress dialog.
						if (mAlertDialog == null) {
							mAlertDialog = builder.create();
						}
						mAlertDialog.show();
					}
					
					if (mLoadControlerCache != null) {
						mLoadControlerCache.removeRequest(actionId+"");
					}
				}
			});
			if (mLoadControlerCache != null) {
				mLoadControlerCache.pushRquest("0", loadControler);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * checkLatestVersion returning true takes the first branch, where push starts only if a
	 * Version is cached and a token exists. Otherwise push starts if logged in, and an update
	 * dialog is offered unless DownloadService.isUpdate is already true.
	 */
	private void versionUpdate(){
		/* 检测更新提示信息 */
		if (VersionUpdateManager.getInstance().checkLatestVersion(this)) {
			// 版本号相同
				String versionString = ACache.get(MainActivity.this).getAsString("Version");
				if (versionString != null) {
					Version version = JsonManager.getInstance().deserialize(versionString, Version.class);
					// 已登录时才会启动推送
					if (version != null
							&& AccessTokenKeeper.getAccessToken(MainActivity.this) != null) {
						startTianJiPusher();
					}
				} 
			
		} else {
			if (AccessTokenKeeper.getAccessToken(MainActivity.this) != null) {
				startTianJiPusher();
			}
			if (DownloadService.isUpdate == false) {
				Version version = JsonManager.getInstance().deserialize(ACache.get(MainActivity.this).getAsString("Version"), Version.class);
				String forceUpdate = version.getResult().getAndroidVersion().getForceUpdate();
				// WIFI下显示强制更新对话框
				if (!TextUtils.isEmpty(forceUpdate) && forceUpdate.equals("0") 
						&& NetworkState.getInstance(MainActivity.this).getConnectedType()==NetworkState.NetWorkType.WIFI) {
					ForceUpdateDialog.showForceUpdateDialog(this, new ForceUpdateDialog.OnButtonClickListener() {
						
						@Override
						public void onPositiveClick() {
							Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
							downloadIntent.putExtra("what", 0);
							startService(downloadIntent);
						}

						@Override
						public void onNegativeClick() {
							
						}
					});
				} else {
					String nowVersionName = AppUtils.getVersionName(MainActivity.this);
					// The message is made of the new version name, the installed version name and
					// the server's update notes, each on its own line.
					StringBuffer sb = new StringBuffer();
			        sb.append(getResources().getString(R.string.new_version));
			        sb.append(version.getResult().getAndroidVersion().getName());
			        sb.append("\n" + getResources().getString(R.string.current_version));
			        sb.append(nowVersionName);
			        sb.append("\n\n" + getResources().getString(R.string.update_content));
			        sb.append("\n" + version.getResult().getAndroidVersion().getAbout());
			        sb.append("\n");
					final RemindDialog rDialog = new RemindDialog(this, getResources().getString(R.string.update_title), sb.toString(), 
			        		getResources().getString(R.string.do_not_update), getResources().getString(R.string.update_immediately), R.style.DayDialogTheme);
					rDialog.setOnButtonClickListener(new RemindDialog.OnButtonClickListener() {
						
						@Override
						public void onPositiveClick() {
							// 下载更新新版本安装文件
							Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
							downloadIntent.putExtra("what", 0);
							startService(downloadIntent);
							rDialog.dismiss();
						}
						
						@Override
						public void onNegativeClick() {
							rDialog.dismiss();
						}
					});
					// The dialog closes only through its two buttons.
					rDialog.setCanceledOnTouchOutside(false);
					rDialog.show();
				}
			}
		}
	}
	
	/**
	 * Compares the cached Version's stockUpdate with the stored value. For example, cached "A"
	 * against stored "B" starts SaveStockService with the update value and the address; equal
	 * values, or a null stockUpdate, only mark the local stock database as latest.
	 */
	private void updateStockDB(){
		String versionString = ACache.get(getApplicationContext()).getAsString("Version");
		Version version = JsonManager.getInstance().deserialize(versionString, Version.class);
		if (version != null && version.getResult() != null && version.getResult().getStock() != null) {
			String stockAddress = version.getResult().getStock().getStockAddress();
			String stockUpdate = version.getResult().getStock().getStockUpdate(); 
			// 更新股票数据库
			if (version != null && !TextUtils.isEmpty(stockAddress)) {
				// 当有新的stock-db时
				if (stockUpdate != null && !stockUpdate.equals(
						StockUpdateInfoKeeper.getStockUpdate(MainActivity.this))) {
					Intent stockDownloadIntent = new Intent(MainActivity.this, SaveStockService.class);
					stockDownloadIntent.putExtra("stockUpdate", stockUpdate);
					stockDownloadIntent.putExtra("stockAddress", stockAddress);
					startService(stockDownloadIntent);
				} else {
					Logger.i(TAG, "Stock database is the newest!");
					StockUpdateInfoKeeper.setLatestStockDB(MainActivity.this, true);
				}
			} else {
				// Reached when stockAddress is empty.
				Logger.e(TAG, "version value is null!");
			}
		}
	}
	
	private void checkDeviceToken() {
		// Runs 2 s after onCreate. Only when no token is stored does it ask the Umeng registrar,
		// and a non-empty id is saved and uploaded; if it is still empty, this method does not
		// retry.
		String deviceToken = DeviceTokenKeeper.getDeviceToken(MainActivity.this);
		if (TextUtils.isEmpty(deviceToken)) { // 没有，则重新获取
			deviceToken = UmengRegistrar.getRegistrationId(MainActivity.this);
			if (!TextUtils.isEmpty(deviceToken)) {
				DeviceTokenKeeper.writeDeviceToken(MainActivity.this, deviceToken);
				uploadDeviceToken(); // 回写Device_token到服务器端
			} 
		} 
	}

	/**
	 * 回到主屏幕 
	 */
	private void goHome() {
		Intent i = new Intent();
		i.setAction("android.intent.action.MAIN");
		i.addCategory("android.intent.category.HOME");
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// 从通知打开时显示新闻详情
		if (from == 1) {
			Intent noticeIntent = new Intent(MainActivity.this, NewsDetailActivity.class);
			noticeIntent.putExtra("from", 1);
			noticeIntent.putExtra("news", mNews);
			startActivity(noticeIntent);
			// Reset so that returning to this activity does not open the same news again.
			from = 0;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Measured before teardown so the reported time covers the whole time the activity
		// existed.
		long stayTime = System.currentTimeMillis() - mOpenTime;
		Log.e(TAG, "onDestroy>>>>>>>>>>");
		/* 统计本次所有广告展示时长 */
		AdShowStatisticalAgent.getInstance().sendToServer(this);
		/* 统计本次使用时长 */
		StatisticalAgent.getInstance().sendToServer(this, stayTime, false);
		unregisterReceiver(netWorkBroadcastReceiver); // 销毁时，注销广播接收者
		super.onDestroy();
		
		if (mHandler != null) {
			// A null token drops every pending message and runnable, including a queued 20 s
			// push-uid retry, before the looper is quit.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (handlerThread != null) {
			handlerThread.quit(); // 释放掉handlerThread
			handlerThread = null;
		}
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
			mLoadControlerCache = null;
		}
		mLoginModel = null;
		mMainModel = null;
		
		DialogUtil.dismissDialog();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
        
		ForceUpdateDialog.dismissDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// MainFragment gets the back key first; the double-press exit logic runs only when the
			// fragment returns false.
			if(!mMainFragment.onBackPressedFragment()) { // MainFragment未处理返回键时
				if (mReadyBack) {
					mHandler.removeMessages(HANDLE_RESET_KEY_BACK);
					mReadyBack = false;
					// On the second press within 2 s, the task moves to the background, the
					// activity finishes and AppManager exits the app.
					moveTaskToBack(true); // 将退出的应用程序退到后台
					finish();
					AppManager.getAppManager().AppExit(this, false); // 退出应用程序
				} else {
					mReadyBack = true; 
					MessageUtils.showSimpleMessage(MainActivity.this, R.string.exit_press_again);
					mHandler.sendEmptyMessageDelayed(HANDLE_RESET_KEY_BACK, DELAY_TIME_2000); // 2秒没有点击会恢复默认行为
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// 登录成功
			if (mMainFragment != null) {
				mMainFragment.refreshUserInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 重新启动天集通知接口
	@Override
	public void restartTianJiPusher() {
		Log.e("main---restartpush", "登录成功后网络获取uid-----");
		// Stops the running push service now; getPusherUid stops and starts it again once the uid
		// request succeeds.
		stopService(intent);
		getPusherUid();
	}
	
	private void startTianJiPusher() {
		getPusherUid();
	}
	
	/**
	 * 访问网络获取推送的Uid，成功之后将服务端返回的数据保存到ACache并启动推送服务
	 */
	private void getPusherUid() {
		LoadControler loadControler = mMainModel.getPusherUid(this, new BaseModel.BaseCallback() {
			
			@Override
			public void onSuccess(BaseResult resultObj, String response, int actionId) {
				TianJiPushResult result = (TianJiPushResult) resultObj;
				// Saved before the service starts so the service can read "pushInfo". The service
				// reads it only when it is created, so a running one is stopped: its onDestroy
				// starts it again with this push info.
				ACache.get(getApplicationContext()).put("pushInfo", result.toString());
				stopService(intent);
				startService(intent);
				
				if (mLoadControlerCache != null) {
					mLoadControlerCache.removeRequest(actionId+"");
				}
			}
			
			@Override
			public void onError(String msg, String status, int actionId) {
				// 请求出现错误时候，20秒后重新请求一次
				if (mLoadControlerCache != null) {
					mLoadControlerCache.removeRequest(actionId+"");
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getPusherUid();
						}
					}, 20000);
				}
			}
		});
		if(loadControler!=null){
			// Tracked under key "28", while its callbacks remove the entry by actionId.
			mLoadControlerCache.pushRquest("28", loadControler);
		}
		
	}

	@Override
	public void setNightMode(boolean isNightMode) {
		mMainFragment.dispatchNightMode(isNightMode);
	}

	@Override
	public void dispatchFontSize() {
		if (mMainFragment != null) {
			mMainFragment.dispatchFontSizeChange();
		}
	}
	
	@Override
	public void uploadDeviceToken() {
		// Both results are ignored, so a failed upload is not retried here; the token stays saved
		// locally.
		mMainModel.uploadDeviceToken(this, new BaseModel.BaseCallback() {
			
			@Override
			public void onSuccess(BaseResult resultObj, String response, int actionId) {
			}
			
			@Override
			public void onError(String msg, String status, int actionId) {
			}
		});
	}

	@Override
	public void refreshStrategy(int tab) {
		mMainFragment.refreshStrategy(tab);
	}
	
	@Override
	public void hideRedDot() {
		
	}
	
	/**
	 * One object serves as both the background thread and the Handler.Callback for mHandler, so
	 * all of the cases below run off the main thread.
	 */
	private class MainHandlerThread extends HandlerThread implements Handler.Callback {
		public MainHandlerThread(String name) {
			super(name);
		}

		public MainHandlerThread(String name, int priority) {
			super(name, priority);
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLE_RESET_KEY_BACK:
				mReadyBack = false;
				break;
			case HANDLE_CHECK_UMENG_PUSH:
				checkDeviceToken(); // 检测Device_token是否成功获取到
				break;
			case HANDLE_CHECK_UPDATE:
				versionUpdate(); // 版本更新
				updateStockDB(); // 更新股票数据库
				break;
			case HANDLE_CHECK_TOKEN:
				// Checked again at run time, because a login may have finished between scheduling
				// and running.
				if (AccessTokenKeeper.getAccessToken(MainActivity.this) == null) {
					touristLogin(); 
				}
				break;
			case HANDLE_RESTART_PUSH: // 重新获取推送uid
				mRestartPushCount++;
				// Example: counts 1 to 4 fetch the uid; the 5th message sets the count to 0 and
				// returns without a fetch, so the next cycle starts over.
				if (mRestartPushCount > 4) { // 超过4次则放弃获取
					mRestartPushCount = 0;
					return true;
				}
				getPusherUid();
				break;
			}
			return true;
		}
		
	}

}
