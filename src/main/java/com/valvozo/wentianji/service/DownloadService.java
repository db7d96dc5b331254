/*
 * Runs an app update download and shows its progress as an ongoing notification. Work arrives as
 * integer message codes, either from the "what" extra of a start intent or through a Messenger
 * binder. DownloadHandler handles these codes on the main thread, where onCreate creates it.
 * HANDLE_UPDATE_APP starts VersionUpdateManager's update unless one is already running. The update
 * listener sets the static isUpdate flag, records progress in mProgress and starts
 * HANDLE_PUBLISH_NOTIFY, which redraws the notification every SEND_DELAY ms until progress reaches
 * 100 or isUpdate turns false.
 */
package com.valvozo.wentianji.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.update.UpdateListener;
import com.valvozo.wentianji.update.VersionUpdateManager;

public class DownloadService extends Service {
    private final static String TAG = "DownloadService";

    /**
     * Static, so its value outlives any one service instance. It blocks a second update from
     * starting and keeps the progress refresh loop running.
     */
    public static boolean isUpdate = false;

    private static final int HANDLE_UPDATE_APP = 0;
    private static final int HANDLE_PUBLISH_NOTIFY = 1;

    private static final boolean DEBUG = false;

    private Handler mHandler;
    /**
     * Delay in milliseconds between progress notification refreshes.
     */
    private static final int SEND_DELAY = 300;

    private Notification mDownloadNotification;
    private NotificationCompat.Builder mBuilder;
    protected NotificationManager manager;
    /**
     * The initial and the refreshed notifications share this id, so each notify replaces the
     * previous one and a single cancel removes it.
     */
    private static int NOTIFY_DOWNLOAD_ID = 1000;

    /**
     * Progress value compared with 100 to stop the refresh loop; it is reset on every start
     * command.
     */
    public int mProgress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new DownloadHandler();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients can send the same message codes as the start intent through this Messenger, and
        // the same DownloadHandler handles them.
        return new Messenger(mHandler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mProgress = 0;
        if (intent != null) {
            // A missing extra gives -1, which matches no case, so the handler drops it.
            int what = intent.getIntExtra("what", -1);
            mHandler.sendEmptyMessage(what);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE_APP:
                    updateApp();
                    break;
                case HANDLE_PUBLISH_NOTIFY:
                    // Example: with progress at 40 and an update running, the notification is
                    // redrawn and the check repeats 300 ms later. Once endUpdate or onUpdateError
                    // clears isUpdate, the next pass removes pending refreshes and cancels the
                    // notification.
                    if (mProgress < 100 && isUpdate) {
                        /* 更新通知后再次往消息队列发送一个消息 */
                        publishNotify();
                        sendEmptyMessageDelayed(HANDLE_PUBLISH_NOTIFY, SEND_DELAY);
                    } else {
                        /* 消息队列中移除所有的消息 */
                        removeMessages(HANDLE_PUBLISH_NOTIFY);
                        /* 取消当前的通知 */
                        manager.cancel(NOTIFY_DOWNLOAD_ID);
                    }
                    break;
            }
        }
    }

    /**
     * 检查app更新
     */
    private void updateApp() {
        // A request that arrives while isUpdate is true is ignored, so this path never starts a
        // second update.
        if (!isUpdate) {
            VersionUpdateManager.getInstance().update(this, new UpdateListener() {
                @Override
                public void startUpdate() {
                    // Set before the first refresh message is sent, because the refresh case stops
                    // at once when isUpdate is false.
                    isUpdate = true;
                    addNotification();
                    /* 发送进度通知 */
                    mHandler.sendEmptyMessage(HANDLE_PUBLISH_NOTIFY);
                }

                @Override
                public void onUpdateError(int extra, String msg) {
                    Log.e(TAG, "下载失败！");
                    isUpdate = false;
                }

                @Override
                public void onUpdate(Integer... values) {
                    // Only the first value is read. publishNotify picks it up on its next timed
                    // pass, not on each callback.
                    mProgress = values[0];
                }

                @Override
                public void endUpdate(String msg) {
                    manager.cancel(NOTIFY_DOWNLOAD_ID);
                    isUpdate = false;
                    mProgress = 0;
                }
            });
        }
    }

    protected PendingIntent contentIntent;

    /**
     * Reuses the builder from addNotification and changes only the title and text; a new builder
     * is made only if none exists yet.
     */
    private void publishNotify() {
        CharSequence contentTitle = getResources().getString(R.string.app_download_title);
        CharSequence contentText = getResources().getString(R.string.download_progress, ""
                + mProgress);

        if (mBuilder != null) {
            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
        } else {
            mBuilder = new NotificationCompat.Builder(DownloadService.this)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setTicker(getResources().getString(R.string.app_download_ticker))
                    .setContentTitle(contentTitle).setAutoCancel(false).setContentText(contentText)
                    .setContentIntent(contentIntent).setOngoing(true);
        }

        mDownloadNotification = mBuilder.build();
        manager.notify(NOTIFY_DOWNLOAD_ID, mDownloadNotification);

    }

    @SuppressLint("NewApi")
    private void addNotification() {
        // Clears any earlier download notification before posting a fresh one that shows 0
        // progress.
        manager.cancel(NOTIFY_DOWNLOAD_ID);

        mBuilder = new NotificationCompat.Builder(DownloadService.this)
                .setSmallIcon(R.drawable.icon_launcher)
                .setTicker(getResources().getString(R.string.app_download_ticker))
                .setContentTitle(getResources().getString(R.string.app_download_title))
                .setAutoCancel(false)
                .setContentText(getResources().getString(R.string.download_progress, "0"))
                .setContentIntent(contentIntent).setOngoing(true);

        mDownloadNotification = mBuilder.build();
        mDownloadNotification.flags |= Notification.FLAG_NO_CLEAR;
        mDownloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mDownloadNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mDownloadNotification.defaults = Notification.DEFAULT_LIGHTS;
        manager.notify(NOTIFY_DOWNLOAD_ID, mDownloadNotification);
    }

}
