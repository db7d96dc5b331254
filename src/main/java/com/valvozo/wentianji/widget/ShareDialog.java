/*
 * Dialog with six share targets: WX friends, WX moments, Weibo, QQ, SMS and clipboard. The
 * constructor picks one of three subjects: the app itself, a strategy described by a parameter
 * map, or a news item. fromMark records the subject, and each share method branches on it to build
 * the URL, text and any image, then hands them to the matching share tool. urlManager is fetched
 * in onCreate, and every share method does nothing while it is null.
 */
package com.valvozo.wentianji.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.news.News;
import com.valvozo.wentianji.share.CopyLinkTool;
import com.valvozo.wentianji.share.MessageShareTool;
import com.valvozo.wentianji.share.QQShareTool;
import com.valvozo.wentianji.share.WXShareTool;
import com.valvozo.wentianji.share.WeiboShareTool;
import com.valvozo.wentianji.utils.Logger;

import java.util.Map;

/**
 * 分享给朋友
 */

public class ShareDialog extends AlertDialog implements View.OnClickListener {
	public static final String TAG = "ShareDialog";
	
	private Context context;
	private URLManager urlManager;
	/**
	 * Set only by the constructors. The map constructor sets FROM_NEWS, so FROM_NEWS branches read
	 * shareStrategyParams, while the remaining else branches read news.
	 */
	private int fromMark;
	private static final int FROM_STRATEGY = 0;
	private static final int FROM_NEWS = 1;
	private static final int FROM_NEWS_DETAIL = 2;
	private News news;
	private Map<String, String> shareStrategyParams;
	
	private static final String TITLE_APP = "天机-个性化资讯追踪引擎";
	private static final String DESCRIPTION_APP = "用天机，掌握先机";
	private static final String OFFICIAL_WEIBO = "@天机_资讯追踪神器";
	
	/**
	 * Kept in a field, unlike the other tools, so onNewIntent can reach it; it stays null until
	 * shareToWeibo runs.
	 */
	private WeiboShareTool weiboShareTool = null;
	
	/**
	 * 分享app情形
	 * 
	 * @param context
	 */
	public ShareDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;	
		fromMark = FROM_STRATEGY;
	}

	/**
	 * 分享资讯情形
	 * 
	 * @param context
	 */
	public ShareDialog(Context context, News news) {
		super(context, R.style.dialog);
		this.context = context;
		this.news = news;
		fromMark = FROM_NEWS_DETAIL;
	}

	/**
	 * 分享策略情型，strategyParams需要strategyId、strategyName、time、firstTitle、imgUrl。
	 * 
	 * @param context
	 */
	public ShareDialog(Context context, Map<String, String> strategyParams) {
		super(context, R.style.dialog);
		this.context = context;
		this.shareStrategyParams = strategyParams;
		fromMark = FROM_NEWS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		initial();
	}

	/**
	 * 初始化view等数据
	 */
	private void initial() {
		initialView();

		// Every share method checks urlManager for null and skips sharing when it is unset.
		urlManager = URLManager.getInstance(context);
	}

	private void initialView() {
		findViewById(R.id.tv_share_wx_friends).setOnClickListener(this);
		findViewById(R.id.tv_share_wx_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_weibo).setOnClickListener(this);
		findViewById(R.id.tv_share_qq_friends).setOnClickListener(this);
		findViewById(R.id.tv_share_message).setOnClickListener(this);
		findViewById(R.id.tv_share_copy_link).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_wx_friends:
			// 0 for the friends view and 1 for the moments view; the value is passed straight to
			// WXShareTool.
			shareToWX(0);
			break;
		case R.id.tv_share_wx_moments:
			shareToWX(1);
			break;
		case R.id.tv_share_weibo:
			shareToWeibo();
			break;
		case R.id.tv_share_qq_friends:
			shareToQQ();
			break;
		case R.id.tv_share_message:
			shareToMessage();
			break;
		case R.id.tv_share_copy_link:
			copyLink();
			break;

		default:
			break;
		}
		// Dismissed after every click, including unmatched ids, once the share call has returned.
		dismiss();
	}

	private void shareToWX(int wxSharMark) {
		if (urlManager != null) {
			WXShareTool wxShareTool;
			String url, title, description;
			Bitmap bitmap = null;
			// The app subject uses the fixed title and slogan. With strategyName X, time T and
			// firstTitle F, the strategy subject's description is "(T)F。\n进入【X】频道。". The news
			// subject appends the user id to the share URL and is the only case here that passes a
			// bitmap.
			if (fromMark == FROM_STRATEGY) {
				url = urlManager.getAPPShareURL();
				title = TITLE_APP;
				description = DESCRIPTION_APP;
			} else if (fromMark == FROM_NEWS) {
				url = urlManager.shareStrategyURL(
						shareStrategyParams.get("strategyId"),
						shareStrategyParams.get("strategyName"));
				title = "天机追踪【" + shareStrategyParams.get("strategyName")
						+ "】，每个人都有自己的频道。";
				description = "(" + shareStrategyParams.get("time") + ")"
						+ shareStrategyParams.get("firstTitle") + "。\n进入【"
						+ shareStrategyParams.get("strategyName") + "】频道。";
			} else {
				url = news.getShareUrl() + urlManager.getUid();
				title = news.getTitle();
				description = news.getSummary();
				bitmap = news.getBitmap();
			}
			wxShareTool = new WXShareTool(context, wxSharMark);
			wxShareTool.share(url, title, description, bitmap);
		}
	}

	private void shareToWeibo() {
		if (urlManager != null) {
			String title, url, description, content;
			// The bundled logo is the image for all three subjects, whereas shareToWX sends only
			// the news bitmap.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.logo_jpush);
			if (fromMark == FROM_STRATEGY) {
				title = TITLE_APP;
				description = DESCRIPTION_APP;
				url = urlManager.getAPPShareURL();
				content = (new StringBuilder(DESCRIPTION_APP).append(" ").append(OFFICIAL_WEIBO)).toString();		
			} else if (fromMark == FROM_NEWS) {
				url = urlManager.shareStrategyURL(
						shareStrategyParams.get("strategyId"),
						shareStrategyParams.get("strategyName"));
				title = "天机追踪【" + shareStrategyParams.get("strategyName")
						+ "】";
				description = DESCRIPTION_APP;
				// With strategyName X the post text becomes "每个人都有自己的频道。天机追踪【X】".
				content = (new StringBuilder("每个人都有自己的频道。").append("天机追踪【")
						.append(shareStrategyParams.get("strategyName"))
						.append("】").toString());			
			} else {
				title = news.getTitle();
				String subString = news.getSummary();
				// The summary is capped at 140 chars, so a 200-char summary keeps indices 0 to
				// 139; length() counts UTF-16 units.
				if(subString.length()>140){
					description = subString.substring(0, 140);
				} else {
					description = subString;
				}
				url = news.getShareUrl() + urlManager.getUid();
				content = (new StringBuilder(title)).append(" ")
						.append(OFFICIAL_WEIBO).toString();
			}
			weiboShareTool = new WeiboShareTool(context);
			weiboShareTool.share(bitmap, title, description, url, content);
		}
	}

	private void shareToQQ() {
		if (urlManager != null) {
			String url, title, description, imgUrl = null;
			if (fromMark == FROM_STRATEGY) {
				url = urlManager.getAPPShareURL();
				title = TITLE_APP;
				description = DESCRIPTION_APP;
			} else if (fromMark == FROM_NEWS) {
				url = urlManager.shareStrategyURL(
						shareStrategyParams.get("strategyId"),
						shareStrategyParams.get("strategyName"));
				title = "天机追踪【" + shareStrategyParams.get("strategyName")
						+ "】";
				description = "天机追踪【" + shareStrategyParams.get("strategyName")
						+ "】,(" + shareStrategyParams.get("time") + ")"
						+ shareStrategyParams.get("firstTitle") + "。\n"
						+ "进入【" + shareStrategyParams.get("strategyName")
						+ "】频道。";
				// An empty imgUrl is turned into null, so QQShareTool receives no image instead of
				// a blank URL.
				imgUrl = shareStrategyParams.get("imgUrl");
				if(imgUrl.equals("")){
					imgUrl = null;
				}
			} else {
				url = news.getShareUrl() + urlManager.getUid();
				title = news.getTitle();
				description = news.getSummary();
				imgUrl = news.getImageUrls();
			}
			// context is cast to Activity here and in copyLink, so QQ and copy-link need the
			// dialog to be built with an Activity context.
			QQShareTool qqFriendsShareTool = new QQShareTool((Activity) context);
			qqFriendsShareTool.share(title, description, url, imgUrl);
		}
	}

	private void shareToMessage() {
		if (urlManager != null) {
			String content;
			if (fromMark == FROM_STRATEGY) {
				content = urlManager.getAPPShareURL();
			} else if (fromMark == FROM_NEWS) {
				// For a strategy, the SMS body joins the phrase, the bracketed name and the
				// strategy URL with no separator. For the app, it is just the bare URL.
				content = "每个人都有自己的频道。" + "天机追踪【"
						+ shareStrategyParams.get("strategyName") + "】"
						+ urlManager.shareStrategyURL(
								shareStrategyParams.get("strategyId"),
								shareStrategyParams.get("strategyName"));
			} else {
				content = news.getShareUrl() + urlManager.getUid();
			}
			MessageShareTool.send(context, content);
		}
	}

	private void copyLink() {
		if (urlManager != null) {
			String url;
			if (fromMark == FROM_STRATEGY) {
				url = urlManager.getAPPShareURL();
			} else if (fromMark == FROM_NEWS) {
				url = urlManager.shareStrategyURL(
						shareStrategyParams.get("strategyId"),
						shareStrategyParams.get("strategyName"));
			} else {
				url = news.getShareUrl() + urlManager.getUid();
			}
			CopyLinkTool.copyToClipboard((Activity) context, url);
		}
	}

	/**
	 * Forwards an incoming intent to the Weibo tool, and does nothing unless shareToWeibo has
	 * already run on this dialog.
	 */
	public void onNewIntent(Intent intent) {
		if(weiboShareTool!=null){
			weiboShareTool.onNewIntent(intent);
			Logger.e(TAG, "sharedialog onnewintent");
		}
	}

}
