/*
 * Builds a Tencent SDK share request for a QQ friend or the QQ zone feed and hands it to the SDK
 * from the stored Activity. The constructor creates the Tencent instance from the app key in the
 * manifest metadata. share fills a Bundle either as a link card or, when a local image path is
 * given, as an image-only share. Only SDK errors give user feedback, through the inner listener.
 */
package com.valvozo.wentianji.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;

public class QQShareTool {
    public static final boolean DEBUG = true;
    public static final String TAG = QQShareTool.class.getSimpleName();

    private Tencent mTencent;

    private Activity activity;

    public QQShareTool(Activity activity) {
        mTencent = Tencent.createInstance(AppUtils.getApplicationMetaData(activity, "TENCENT_APP_KEY"),
                activity);
        this.activity = activity;
    }

    /**
     * 分享qq好友
     *
     * @param title
     *            标题
     * @param content
     *            描述
     * @param url
     *            链接
     * @param imgUrl
     *            网络图片
     * @param localUriStr
     *            本地图片
     * @param shareMark
     *            0表示分享qq好友，1表示分享qzone
     */
    public void share(String title, String content, String url, String imgUrl, String localUriStr,
                      int shareMark) {
        Bundle params = new Bundle();
        // A non-null localUriStr switches to the image-only request type, and title, content, url
        // and imgUrl are then ignored.
        if (localUriStr == null) {
            // shareMark 1 sets cflag so the SDK opens the zone share; any other value, such as 0,
            // shares to a friend.
            if (shareMark == 1) { // 分享qzone
                params.putInt("cflag", 1);
            }
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            try {
                params.putString("targetUrl", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty imgUrl falls back to a fixed default image, so the card always
            // carries an image URL.
            params.putString("imageUrl", TextUtils.isEmpty(imgUrl)?"http://files.share-images.example/file/577b9063c29be6199c78526f.png":imgUrl);
            params.putString("appName", activity.getString(R.string.app_title_name));

        } else {
            if (shareMark == 1) { // 分享qzone
                params.putInt("cflag", 1);
            }
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", localUriStr);
            Logger.e(TAG, "localUriStr = " + localUriStr);
        }
        Logger.i(TAG, "mTencent=" + mTencent);
        // If createInstance gave null, the share is skipped without any message.
        if (null != mTencent) {
                mTencent.shareToQQ(activity, params, new BaseUiListener());
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            // The SDK error code is formatted into the failure message string.
            MessageUtils.showSimpleMessage(activity, activity.getString(R.string.qq_share_failed, e.errorCode));
        }

        @Override
        public void onCancel() {
        }
    }
}
