/*
 * Shares to Weibo through the Weibo SDK. The constructor creates the share API with the app key
 * from manifest metadata and registers the app. share builds a multi-message and sends it, and
 * onNewIntent hands the returning intent to the SDK so it can deliver the result. The context is
 * cast to Activity for sending and to IWeiboHandler.Response for results, so callers must pass an
 * Activity that implements that interface.
 */
package com.valvozo.wentianji.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WeiboShareTool {
	public static String TAG = "WeiboShareTool";

	private IWeiboShareAPI mWeiboShareAPI;
	private Context context;

	public WeiboShareTool(Context context) {
		this.context = context;
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppUtils.getApplicationMetaData(context, "SINA_APP_KEY"));
		// 将第三方应用 注册到微博客户端应用中
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 分享
	 * 
	 * @param cover
	 *            分享的图像的缩略图
	 * @param img 新浪微博名片的图像()
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param url
	 *            分享链接
	 * @param content
	 *            新浪微博名片的内容
	 */
	public void share(Bitmap cover, Bitmap img, String title, String description, String url, String content) {
		// If the install check throws, the not-installed message is posted to the UI thread and
		// the share is not attempted.
		try {
			// When the client is not installed, the message is shown on the current thread and
			// nothing is sent.
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
				MessageUtils.showSimpleMessage(context, context.getString(R.string.uninstall_weibo));
				return;
			}
		} catch (Exception e) {
			// With a non-Activity context there is no UI thread to post to, so the failure returns
			// without any message.
			if(context instanceof Activity){
				// 在ui线程执行
				((Activity)context).runOnUiThread(new Runnable() {  
					@Override
					public void run() {
						MessageUtils.showSimpleMessage(context, context.getString(R.string.uninstall_weibo));
					}  
				});  
			}
			return;
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

		// Without img, the message carries a web-page object with cover as its thumbnail and
		// content as the accompanying text. With img, only the image is sent, and cover, title,
		// description, url and content are ignored.
		if (null == img) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.title = title;
			mediaObject.description = description;
			mediaObject.identify = Utility.generateGUID();
			try {				
				mediaObject.actionUrl = url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The default text is the app name string, not the title.
			mediaObject.defaultText = context.getString(R.string.app_name);
			mediaObject.setThumbImage(cover);
			weiboMessage.mediaObject = mediaObject;// 用于向微博中添加一条网页类型的内容
			
			TextObject textObject = new TextObject();// 用于向微博中添加一条文本类型的内容
			textObject.text = content;
			weiboMessage.textObject = textObject;
		} else {
			ImageObject imageObject = new ImageObject();// 用于向微博中添加一条图片类型的内容
			imageObject.setImageObject(img);
			weiboMessage.imageObject = imageObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博
		mWeiboShareAPI.sendRequest((Activity) context, request);
	}

	public void onNewIntent(Intent intent) {
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) context);
	}

}
