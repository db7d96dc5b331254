/*
 * Shares a link or an image to WeChat. The constructor reads the WX_APP_KEY meta-data, creates the
 * API object and registers the app with it. share then checks that WeChat is installed, builds
 * either an image message or a webpage message, and sends it to a friend chat or to the timeline
 * as chosen by mark.
 */
package com.valvozo.wentianji.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WXShareTool {

	private IWXAPI mApi;
	private Context context;
	/** 0 微信好友，1 朋友圈 */
	private int mark;

	public WXShareTool(Context context, int mark) {
		this.context = context;
		this.mark = mark;
		String appKey = AppUtils.getApplicationMetaData(context, "WX_APP_KEY");
		mApi = WXAPIFactory.createWXAPI(context, appKey);
		mApi.registerApp(appKey);
	}

	/**
	 * 分享
	 * 
	 * @param url 分享链接，为空时只分享图片 thumb
	 * @param title 标题
	 * @param description 描述
	 * @param thumb 缩略图
	 */
	public void share(String url, String title, String description, Bitmap thumb) {
		if (!mApi.isWXAppInstalled()) {
			MessageUtils.showSimpleMessage(context, R.string.wechat_not_install);
			return;
		}
		WXMediaMessage msg;
		// Only null selects the image branch, which uses thumb as the full picture; an empty url
		// still builds a webpage message.
		if (url == null) {
			msg = new WXMediaMessage(new WXImageObject(thumb));
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				msg.setThumbImage(thumb);
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any mark other than 1 sends to the friend chat.
		req.scene = mark == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}
}
