/*
 * Keeps a TCP push connection open and turns each incoming push message into a system notification
 * that opens a matching screen. onCreate loads the push server settings cached under "pushInfo"
 * and configures the pusher with this service as its message handler. TcpClientPushMsgHandler
 * parses each JSON message and picks a handler code from its busType and target, and mHandler maps
 * that code to notifiFeedBack, notifiNews or notifiAssign. All three share the notification fields
 * and bump messageNotificationID after each post. onDestroy sends a new start intent, so the
 * connection comes back while settings are loaded.
 */
package com.valvozo.wentianji.TianJiPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valvozo.wentianji.FeedbackDetailsActivity;
import com.valvozo.wentianji.GameCenterActivity;
import com.valvozo.wentianji.H5Activity;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.MessageActivity;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.StartActivity;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.bean.news.NewsListResult;
import com.valvozo.wentianji.bean.other.TianJiPushResult;
import com.valvozo.wentianji.bean.other.TianJiPusherMessage;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the Android service and as the callback target the pusher hands raw message
 * strings to.
 */
public class TianjiPushService extends Service implements
		MPusherTcpClientMsgHandler {
	private static final String TAG = "TianjiPushService";
	public static final String PUSH_UID = "pushuid";
	/**
	 * Values for the "state" extra on start intents; onDestroy and the receiver send STATE_START,
	 * and onStartCommand does not read the extra.
	 */
	public static final int STATE_RESTART = 1;
	public static final int STATE_STOP = 0;
	public static final int STATE_START = 2;
	/**
	 * Handler codes, each matched by one case in mHandler. A message whose busType/target pair
	 * matches no branch keeps code 0, which no case handles, so it is dropped.
	 */
	private static final int HANDLE_MESSAGE_PUSH_NEWS = 1;
	private static final int HANDLE_MSG_CENTER_PROMPT = 2;
	private static final int HANDLE_MESSAGE_PUSH_FEEDBACK = 3;
	private static final int HANDLE_MESSAGE_PUSH_APPHOME = 4;
	private static final int HANDLE_MESSAGE_PUSH_HDLIST = 5;
	private static final int HANDLE_MESSAGE_PUSH_HDDETAIL = 6;
	private static final int HANDLE_MESSAGE_PUSH_GAMELIST = 7;
	private static final int HANDLE_MESSAGE_PUSH_GAMEDETAIL = 8;
	private static final int HANDLE_MESSAGE_PUSH_TOPICDETAIL = 9;
	private static final int HANDLE_MESSAGE_PUSH_H5 = 10;

	/**
	 * Configured by restartPusher and set back to null in onDestroy.
	 */
	private TianJiPusher mPusher;
	/**
	 * Null when no settings were cached; onStartCommand and onDestroy both test it.
	 */
	private TianJiPushResult mPushInfo;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Starts at 1000 and rises by one after every post, so each notification gets its own id and
	 * earlier ones stay in the tray instead of being replaced.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	/**
	 * Set only when push settings were found in onCreate; savePushMessage returns early while it
	 * is null.
	 */
	private ACache mCache;
	private static final boolean DEBUG = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("服务开启");
		// Push settings (IP, port, uid) come from the app cache under "pushInfo". If they are
		// missing or can't be parsed, the service asks to stop itself and no connection is made.
		mPushInfo = JsonManager.getInstance().deserialize(
				ACache.get(getApplicationContext()).getAsString("pushInfo"),
				TianJiPushResult.class);
		if (mPushInfo == null) {
			stopService(new Intent(this, TianjiPushService.class));
		} else {
			startPusher();
			mCache = ACache.get(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky when a server IP is known, so the system recreates the service after killing it;
		// otherwise START_REDELIVER_INTENT is returned.
		return mPushInfo != null && !TextUtils.isEmpty(mPushInfo.getIP()) ? START_STICKY
				: START_REDELIVER_INTENT;
	}

	/**
	 * The first call has no pusher yet and goes through restartPusher to configure it; later calls
	 * restart the existing one.
	 */
	private void startPusher() {
		if (null == mPusher)
			restartPusher();
		else
			mPusher.startPusher();
	}

	private void stopPusher() {
		if (null != mPusher)
			mPusher.stopPusher();
	}

	/**
	 * Requires mPushInfo to be non-null. Copies IP, port and uid onto the pusher and registers
	 * this service as its handler before restarting, so messages after the connect reach
	 * TcpClientPushMsgHandler. The numeric uid is passed as its decimal string, e.g. 42 becomes
	 * "42".
	 */
	private void restartPusher() {
		if (mPusher == null) {
			mPusher = TianJiPusher.getInstance();
		}
		mPusher.setIp(mPushInfo.getIP());
		mPusher.setPort(mPushInfo.getPort());
		mPusher.setMPusherTcpClientMsgHandler(this);
		int uid = mPushInfo.getUid();
		mPusher.setUid(uid + "");
		mPusher.restartPusher();
		if (DEBUG) {
			Log.e(TAG, "连接到推送---开启天机推送服务：" + uid);
		}
		Log.e(TAG, "连接到推送---开启天机推送服务：" + uid);
	}

	@Override
	public void onDestroy() {
		// When push settings were loaded, stopping this service is turned into a restart: the
		// connection is closed and the fields cleared, then a fresh start intent recreates the
		// service through onCreate.
		Log.e(">>>>ondestroy<<<<<", "");
		Log.e(TAG, "tianjiPushService onDestroy!!!先停止服务然后再启动服务");
		System.out.println(">>>>>>>>>>走Destroy");
		if (mPusher != null) {
			mPusher.stopPusher();
		}
		// Decided before mPushInfo is cleared; a service that never loaded settings is not started
		// again.
		boolean restart = mPushInfo != null;
		mPushInfo = null;
		mPusher = null;
		if (restart) {
			Intent intent = new Intent();
			intent.putExtra("state", STATE_START);
			intent.setClass(getApplicationContext(), TianjiPushService.class);
			startService(intent);
		}
	}

	@Override
	public void TcpClientPushMsgHandler(String msg) {
		System.out.println(">>>>>>>>接收到推送消息了:" + msg + "<<<<<<<<<");
		if (msg != null) {
			TianJiPusherMessage tm = JsonManager.getInstance().deserialize(msg,
					TianJiPusherMessage.class);
			// The parsed object rides in obj; what stays 0 from obtainMessage until a branch below
			// sets it.
			Message message = mHandler.obtainMessage();
			message.obj = tm;
			if (tm != null) {
				if (tm.getBusType().equals("news")) {
					switch (tm.getTarget()) {
					case "topicDetail":
						message.what = HANDLE_MESSAGE_PUSH_TOPICDETAIL;
						break;
					case "newsDetail":
						message.what = HANDLE_MESSAGE_PUSH_NEWS;
						break;
					}
				} else if (tm.getBusType().equals("tjMsg")) {
					switch (tm.getTarget()) {
					case "hdDetail":
						message.what = HANDLE_MESSAGE_PUSH_HDDETAIL;
						break;
					case "gameDetail":
						message.what = HANDLE_MESSAGE_PUSH_GAMEDETAIL;
						break;
					case "hdList":
						message.what = HANDLE_MESSAGE_PUSH_HDLIST;
						break;
					case "gameList":
						message.what = HANDLE_MESSAGE_PUSH_GAMELIST;
						break;
					case "feedback":
						message.what = HANDLE_MESSAGE_PUSH_FEEDBACK;
						break;
					case "appHome":
						message.what = HANDLE_MESSAGE_PUSH_APPHOME;
						break;
					case "H5":
						message.what = HANDLE_MESSAGE_PUSH_H5;
						break;

					}
				} else if (tm.getBusType().equals("tjNotice")) {
					// notices are not dispatched
				} else if (tm.getBusType().equals("events")) {
					String taget = tm.getTarget();
					switch (taget) {
					case "hdList":
						message.what = HANDLE_MESSAGE_PUSH_HDLIST;
						break;
					case "hdDetail":
						message.what = HANDLE_MESSAGE_PUSH_HDDETAIL;
						break;
					}
				}

				// Sent for every parsed message, including those whose code stayed 0, so the
				// notification work runs on the handler's thread rather than the caller's.
				message.sendToTarget();
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the service is constructed, so it runs on the
	 * looper of the thread that created the service. Each case checks that obj is a
	 * TianJiPusherMessage before casting.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_PUSH_NEWS:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiNews(tm);
				}
				break;
			// Sets "update" to "y" in the cache and broadcasts the show_red_dot action to any
			// receiver registered for it.
			case HANDLE_MSG_CENTER_PROMPT:
				mCache.put("update", "y");
				Intent intent = new Intent();
				intent.setAction("show_red_dot");
				sendBroadcast(intent);
				break;
			case HANDLE_MESSAGE_PUSH_FEEDBACK:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiFeedBack(tm);
				}
				break;
			case HANDLE_MESSAGE_PUSH_APPHOME:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "appHome");
				}
				break;
			case HANDLE_MESSAGE_PUSH_HDLIST:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "hdlist");
				}
				break;
			case HANDLE_MESSAGE_PUSH_HDDETAIL:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "hddetail");
				}
				break;
			case HANDLE_MESSAGE_PUSH_GAMELIST:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "gamelist");
				}
				break;
			// Game detail pushes take the "gamelist" branch of notifiAssign, so they open
			// GameCenterActivity with the message URL.
			case HANDLE_MESSAGE_PUSH_GAMEDETAIL:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "gamelist");
				}
				break;
			case HANDLE_MESSAGE_PUSH_H5:
				if (msg.obj instanceof TianJiPusherMessage) {
					TianJiPusherMessage tm = (TianJiPusherMessage) msg.obj;
					notifiAssign(tm, "H5");
				}
				break;
			}
		}
	};

	/**
	 * Posts a notification that opens FeedbackDetailsActivity with the message id and fromPush set
	 * to true.
	 */
	private void notifiFeedBack(TianJiPusherMessage tm) {
		String title = tm.getTitle();
		String id = tm.getId();
		// A time-based request code gives each PendingIntent its own identity; with a fixed code,
		// FLAG_UPDATE_CURRENT would overwrite the extras of earlier pending notifications. The
		// millisecond value is truncated to int, which only has to differ between posts.
		int requestCode = (int) System.currentTimeMillis();
		Intent intent = new Intent(getApplicationContext(),
				FeedbackDetailsActivity.class);
		// NEW_TASK is needed because the activity is launched from a service context, which has no
		// task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		intent.putExtra("fromPush", true);
		messagePendingIntent = PendingIntent.getActivity(this, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		messageNotification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_launcher))
				.setTicker(getString(R.string.app_ticker1))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(title).setContentIntent(messagePendingIntent)
				.build();
		// Set after build: AUTO_CANCEL removes the notification when tapped, and DEFAULT_ALL uses
		// the default sound, vibration and lights.
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		messageNotification.defaults = Notification.DEFAULT_ALL;
		messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		messageNotificationManager.notify(messageNotificationID,
				messageNotification);
		messageNotificationID++;
	}

	/**
	 * The notification is posted asynchronously from the success callback. On error only a log
	 * line is written and the push produces no notification.
	 */
	private void notifiNews(TianJiPusherMessage tm) {
		// 需要根据id向服务器获取新闻详情bean，否则无法跳转到新闻详情界面
		String title = tm.getTitle();
		String id = tm.getId();
		TianjiModelFactory.getNewsModelProxy(this).getNewsDetail(
				getApplicationContext(), id, new INewsBiz.NewsDetailCallback() {

					@Override
					public void onError(String errorMsg, String status,
							int actionId) {
						Logger.e(TAG, "umeng push : errorMsg：" + errorMsg
								+ "\tstatus：" + status + "\tactionId：" + actionId);
					}

					@Override
					public void onSuccess(NewsDetailResult result, String tag,
							int actionId) {
						// The fetched detail is converted to a News and passed as the "news"
						// extra, with FROM_UMENG as the origin.
						NewsDetailResult.NewsDetail newsDetail = result
								.getNews();
						News news = News.detailNewsToNews(newsDetail);
						int requestCode = (int) System.currentTimeMillis();
						Intent intent = new Intent(getApplicationContext(),
								NewsDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("from", NewsDetailActivity.FROM_UMENG);
						intent.putExtra("news", news);
						intent.putExtra("fromPush", true);
						messagePendingIntent = PendingIntent.getActivity(
								TianjiPushService.this, requestCode, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						messageNotification = new NotificationCompat.Builder(
								TianjiPushService.this)
								.setSmallIcon(R.drawable.icon_launcher)
								.setLargeIcon(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.icon_launcher))
								.setTicker(getString(R.string.app_ticker))
								.setContentTitle(getString(R.string.app_name))
								.setContentText(title)
								.setContentIntent(messagePendingIntent).build();
						messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
						messageNotification.defaults = Notification.DEFAULT_ALL;
						messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						messageNotificationManager.notify(
								messageNotificationID, messageNotification);
						messageNotificationID++;
					}
				});
	}

	/**
	 * Appends a news item to the list cached under "PushHotNewsResult". An existing non-empty
	 * entry is deserialized, extended and stored again via toString(); otherwise a new one-item
	 * list is stored. Does nothing when onCreate set up no cache.
	 */
	private void savePushMessage(News news) {
		if (mCache == null) {
			return;
		}
		String json = mCache.getAsString("PushHotNewsResult");
		if (json != null && !json.equals("")) {
			NewsListResult result = JsonManager.getInstance().deserialize(json,
					NewsListResult.class);
			List<News> pushHotNews = result.getNews();
			pushHotNews.add(news);
			mCache.put("PushHotNewsResult", result.toString());
			Log.e("TianjiPushService", "保存的推送消息>>>>>>"+mCache.getAsString("PushHotNewsResult"));
		} else {
			NewsListResult result = new NewsListResult();
			List<News> news2 = new ArrayList<>();
			news2.add(news);
			result.setNews(news2);
			mCache.put("PushHotNewsResult", result.toString());
		}
	}

	/**
	 * Chooses the target activity by type. "hddetail" and "hdlist" open MessageActivity,
	 * "gamelist" opens GameCenterActivity, and "H5" opens H5Activity, which also gets the title;
	 * each of these gets the message URL and fromPush. "appHome" opens MainActivity when
	 * AppUtils.isBackground reports true and StartActivity otherwise. The notification is then
	 * built as in notifiFeedBack.
	 */
	private void notifiAssign(TianJiPusherMessage tm, String type) {
		String title = tm.getTitle();
		int requestCode = (int) System.currentTimeMillis();
		Intent intent = null;
		switch (type) {
		case "hddetail":
			intent = new Intent(getApplicationContext(), MessageActivity.class);
			intent.putExtra("fromPush", true);
			intent.putExtra("url", tm.getUrl());
			break;
		case "hdlist":
			intent = new Intent(getApplicationContext(), MessageActivity.class);
			intent.putExtra("fromPush", true);
			intent.putExtra("url", tm.getUrl());
			break;
		case "appHome":
			if (AppUtils.isBackground(this)) {
				intent = new Intent(getApplicationContext(), MainActivity.class);
			} else {
				intent = new Intent(getApplicationContext(),
						StartActivity.class);
			}
			break;
		case "gamelist":
			intent = new Intent(getApplicationContext(),
					GameCenterActivity.class);
			intent.putExtra("fromPush", true);
			intent.putExtra("url", tm.getUrl());
			break;
		case "H5":
			intent = new Intent(getApplicationContext(), H5Activity.class);
			intent.putExtra("fromPush", true);
			intent.putExtra("url", tm.getUrl());
			intent.putExtra("title", tm.getTitle());
			break;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		messagePendingIntent = PendingIntent.getActivity(this, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		messageNotification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_launcher))
				.setTicker(getString(R.string.app_ticker))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(title).setContentIntent(messagePendingIntent)
				.build();
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		messageNotification.defaults = Notification.DEFAULT_ALL;
		messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		messageNotificationManager.notify(messageNotificationID,
				messageNotification);
		messageNotificationID++;
	}

}
