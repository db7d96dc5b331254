/*
 * Bottom-anchored share dialog that turns one piece of content into share payloads for WX (friend
 * or moments), Weibo, QQ (chat or zone), SMS and the clipboard. Each constructor fixes fromMark,
 * the kind of source, and stores that source's data; fromMark is never reassigned afterwards. A
 * tap in onClick calls one share method, which branches on fromMark to build title, description,
 * link and image, and the dialog is then dismissed. Links pass through getShareUrl to fill the
 * version and uid placeholders. When a remote image URL is present, WX and Weibo shares go through
 * goShare, which fetches the image with Fresco and finishes the share in a callback on a thread
 * pool.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsDetailResult;
import com.valvozo.wentianji.cache.file.FileCacheManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.share.CopyLinkTool;
import com.valvozo.wentianji.share.MessageShareTool;
import com.valvozo.wentianji.share.QQShareTool;
import com.valvozo.wentianji.share.WXShareTool;
import com.valvozo.wentianji.share.WeiboShareTool;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 公用的分享的对话框
 */
public class ShareDialog extends AlertDialog implements View.OnClickListener {
	public final static String TAG = "ShareDialog";
	public final static boolean DEBUG = false;

	/** 分享文天集app --- 攻略 --- 作为攻略的标识 */
	public static final int FROM_STRATEGY = 0;
	/** 分享文天集app --- 专题新闻 */
	public static final int FROM_THEME_NEWS = 1;
	/** 分享文天集app --- 倾向于作为首页新闻的标识 */
	public static final int FROM_NEWS_DETAIL = 2;
	/** 分享文天集app --- 收藏的页面 */
	public static final int FROM_COLLECTION_DETAIL = 3;
	/** 分享文天集app --- 传播推广的分享 */
	public static final int FROM_SPREAD_PATH_OR_TIANJI_INDEX = 4;
	/** 分享文天集app --- 友盟统计 --- 首页新闻*/
	public static final int FROM_NEWS_DETAIL_UMENG = 5;
	/** 分享文天集app --- 新闻首页轮播*/
	public static final int FROM_NEWS_CIRCLE = 6;
	/** 分享文天集app --- 消息 */
	public static final int FROM_MESSAGE = 7;
	/** 分享文天集app --- 专题 */
	public static final int FROM_THEME_DETAIL = 8;
	/** 分享到微信 */
	public static final int FLAG_WX = 1;
	/** 分享到微博 */
	public static final int FLAG_WEIBO = 2;

	/**
	 * Used for resources, preferences and URL building; shareToQQ and copyLink cast it to
	 * Activity, so those two buttons need an Activity context.
	 */
	private Context context;
	/** 从那种页面中进行分享 */
	private int fromMark;

	/**
	 * String resource put into the title TextView when the view is built.
	 */
	private int titleResId;
	private TextView tvTitle;
	/**
	 * Set by the news-style constructors and read only by the collection, banner, detail, theme
	 * detail and umeng detail branches.
	 */
	private News news;

	/**
	 * Only for FROM_THEME_NEWS; the share methods read the keys shareUrl, strategyName, summary
	 * and imgUrl, and an empty summary falls back to a resource string.
	 */
	private Map<String, String> shareStrategyParams;

	/**
	 * Kept as a field so onNewIntent can forward the result intent to the latest Weibo share; it
	 * is replaced on each Weibo share, including from goShare's pool thread.
	 */
	private WeiboShareTool weiboShareTool;
	/**
	 * Read once at construction; when it is null every share method does nothing and the tap only
	 * closes the dialog.
	 */
	private AccessToken aToken;

	/**
	 * Controls the scan-code block; it is read only in initialView, so it must be set before the
	 * dialog is first shown.
	 */
	private boolean isShareApp = false;

	/**
	 * Image for FROM_SPREAD_PATH_OR_TIANJI_INDEX: sent as the WX and Weibo image, and written to a
	 * cache file for QQ.
	 */
	private Bitmap mSpreadPath;
	
	/**
	 * These four are filled only by the FROM_MESSAGE constructor; an empty title or description is
	 * replaced by a resource string at share time.
	 */
	private String title;
	private String description;
	private String imageUrl;
	private String url;

	/** 分享文天集App */
	public ShareDialog(Context cx, int title_id, int themeId) {
		super(cx, themeId);
		this.context = cx;
		// App-share mode holds no content data; every link comes from TianjiURLCreator using the
		// access token.
		this.fromMark = FROM_STRATEGY;
		this.titleResId = title_id;

		// The token is looked up once here, so a login that happens while the dialog exists is not
		// seen by it.
		aToken = AccessTokenKeeper.getAccessToken(cx);
	}

	/** 照常分享消息 */
	public ShareDialog(Context context, int titleResId, String url, String imageUrl, String title, String description,
			int themeResId) {
		super(context, themeResId);
		this.titleResId = titleResId;
		this.context = context;
		this.fromMark = FROM_MESSAGE;

		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		// The raw url is expanded later by getShareUrl; a null url makes that call log an error
		// and return null.
		this.url = url;
		aToken = AccessTokenKeeper.getAccessToken(context);
	}

	/** 分享的传播的推广 */
	public ShareDialog(Context cx, Bitmap sp, int title_id, int themeId) {
		super(cx, themeId);
		this.context = cx;
		// The bitmap is stored as given; neither the WX nor the Weibo path crops it.
		mSpreadPath = sp;
		this.fromMark = FROM_SPREAD_PATH_OR_TIANJI_INDEX;
		this.titleResId = title_id;

		aToken = AccessTokenKeeper.getAccessToken(cx);
	}

	/** 新闻收藏的分享 */
	public ShareDialog(Context cx, CollectionsResult.NewsCollection collectionNews, int title_id, int themeId) {
		super(cx, themeId);
		this.context = cx;
		// Converted to News so the later branches read the same getters as the other news modes.
		this.news = News.CollectionToNews(collectionNews);
		this.fromMark = FROM_COLLECTION_DETAIL;
		this.titleResId = title_id;

		aToken = AccessTokenKeeper.getAccessToken(cx);
	}
	
	/** 来自于新闻首页轮播的分享*/
	public ShareDialog(Context cx, HotNewsBannerResult.ResultEntity.NewsEntity newsEntity,int title_id, int themeId) {
		super(cx, themeId);
		this.context = cx;
		// Banner entries are converted to News the same way as collections.
		this.news = News.hotNewsToNews(newsEntity);
		this.fromMark = FROM_NEWS_CIRCLE;
		this.titleResId = title_id;

		aToken = AccessTokenKeeper.getAccessToken(cx);
	}

	/** 新闻详细的分享 */
	public ShareDialog(Context cx, News news, int title_id, int themeId,int from) {
		super(cx, themeId);
		this.context = cx;
		this.news = news;
		// The caller chooses the mode; FROM_NEWS_DETAIL and FROM_THEME_DETAIL share identical
		// branches, and a value matching no branch leads to a share with null title, link and
		// image.
		this.fromMark = from;
		this.titleResId = title_id;

		aToken = AccessTokenKeeper.getAccessToken(cx);
	}
	
	/** 首页友盟统计---新闻---分享的封装*/
	public ShareDialog(Context cx, NewsDetailResult.NewsDetail newsDetail,int title_id, int themeId) {
		super(cx, themeId);
		this.context = cx;
		// The detail bean becomes News, and the mode is fixed to the umeng detail case.
		this.news = News.detailNewsToNews(newsDetail);
		this.fromMark = FROM_NEWS_DETAIL_UMENG;
		this.titleResId = title_id;

		aToken = AccessTokenKeeper.getAccessToken(cx);
	}

	/** 专题新闻的分享 */
	public ShareDialog(Context context, Map<String, String> shareStrategyParams, int titleResId, int themeResId) {
		super(context, themeResId);
		this.context = context;
		// The map is kept by reference, so changes the caller makes before a tap are seen at share
		// time.
		this.shareStrategyParams = shareStrategyParams;
		this.fromMark = FROM_THEME_NEWS;
		this.titleResId = titleResId;

		aToken = AccessTokenKeeper.getAccessToken(context);
	}

	/**
	 * Takes effect only if called before onCreate, which runs on the first show().
	 */
	public void setShareApp(boolean isShareApp) {
		this.isShareApp = isShareApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		initialView();
	}

	/**
	 * Anchors the window at the bottom, stretches it to the screen width, and wires all eight
	 * action rows to onClick.
	 */
	private void initialView() {

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);

		// The attributes object is changed and then passed back through setAttributes so the new
		// width is applied.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = ScreenUtils.getScreenWidth(context); // 设置宽度
		window.setAttributes(p);

		window.setWindowAnimations(R.style.popupWindowAnimation);

		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(titleResId);

		// The scan-code block shows only when setShareApp(true) was called beforehand.
		this.findViewById(R.id.ll_scan_code).setVisibility(isShareApp ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.ll_share_mm).setOnClickListener(this);
		this.findViewById(R.id.ll_share_momengt).setOnClickListener(this);
		this.findViewById(R.id.ll_share_qq).setOnClickListener(this);
		this.findViewById(R.id.ll_share_weibo).setOnClickListener(this);
		this.findViewById(R.id.rl_cancel).setOnClickListener(this);
		this.findViewById(R.id.ll_share_qzone).setOnClickListener(this);
		this.findViewById(R.id.ll_share_sm).setOnClickListener(this);
		this.findViewById(R.id.ll_share_link).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The int passed to shareToQQ picks QQ chat (0) or zone (1), matching its javadoc.
		switch (v.getId()) {
		case R.id.ll_share_mm:
			// 0 表示微信好友
			shareToWX(0);
			break;
		case R.id.ll_share_momengt:
			// 1 表示微信朋友圈
			shareToWX(1);
			break;
		case R.id.ll_share_weibo:
			shareToWeibo();
			break;
		case R.id.ll_share_qq:
			shareToQQ(0);
			break;
		case R.id.ll_share_sm:
			shareToMessage();
			break;
		case R.id.ll_share_link:
			copyLink();
			break;
		case R.id.rl_cancel:
			// Cancel does no work; like every other case it reaches dismiss below.
			break;
		case R.id.ll_share_qzone:
			shareToQQ(1);
			break;
		}
		// Dismisses right after the share is started, even while goShare is still loading its
		// image in the background.
		dismiss();
	}

	/** 获取得到分享的链接 */
	public String getShareUrl(String url, Context context) {
		String detailUrl = url;
		try {
			if (url.contains("version=")) {
				detailUrl = url.replace("version=", "version=" + AppUtils.getVersionName(context));
			}
			// The token is looked up again from the given context rather than using aToken; with
			// no token the uid= placeholder is left empty.
			AccessToken accessToken = AccessTokenKeeper.getAccessToken(context);
			if (accessToken != null) {
				if (detailUrl.contains("uid=")) {
					detailUrl = detailUrl.replace("uid=", "uid=" + accessToken.getUid());
				}
			}

		} catch (Exception e) {
			// Any failure, including a null url, is only logged and whatever was built so far is
			// returned, so a null url comes back as null.
			Log.e(TAG, "getDetailUrl---error---");
		}

		return detailUrl;
	}

	/** 分享到微信好友 或者 微信朋友圈 */
	public void shareToWX(int wxSharMark) {
		try {
			if (aToken != null) {
				String targetUrl = null; // 分享的链接
				String title = null; // 标题
				String description = null;// 描述info
				Bitmap target = null;// 分享的目标Bitmap

				if (fromMark == FROM_STRATEGY) {
					// App mode shares fixed resource strings with a token-based app link and no
					// image.
					targetUrl = TianjiURLCreator.getAPPShareURL(aToken);
					title = context.getString(R.string.share_app_title);
					description = context.getString(R.string.share_description_info);
				} else if (fromMark == FROM_MESSAGE) {
					// Message mode always goes through goShare, whether or not imageUrl is empty.
					targetUrl = getShareUrl(url, context); // 分享的链接
					title = this.title; // 标题
					if (TextUtils.isEmpty(title)) {
						title = context.getString(R.string.share_default_title);
					}

					description = this.description;// 描述info
					if (TextUtils.isEmpty(description)) {
						description = context.getString(R.string.share_description_info);
					}

					String imgUrl = this.imageUrl;
					// WX takes no separate content text; this value is only used on the Weibo path
					// of goShare.
					String sumaryDefault = "";
					goShare(FLAG_WX, context, wxSharMark, imgUrl, title, description, sumaryDefault, targetUrl);
					return;

				} else if (fromMark == FROM_THEME_NEWS) {
					// Theme links are URL-encoded after placeholder filling, while the news modes
					// pass the filled link unencoded.
					targetUrl = StringUtils.urlEncode(getShareUrl(shareStrategyParams.get("shareUrl"), context));
					title = shareStrategyParams.get("strategyName");

					if (TextUtils.isEmpty(shareStrategyParams.get("summary"))) {
						description = context.getString(R.string.share_detail_summary);
					} else {
						description = shareStrategyParams.get("summary");
					}

					String sumaryDefault = "";
					goShare(FLAG_WX, context, wxSharMark, shareStrategyParams.get("imgUrl"), title, description,sumaryDefault, targetUrl);
					return;

				} else if (fromMark == FROM_COLLECTION_DETAIL) {
					targetUrl = getShareUrl(news.getShareUrl(), context);
					description = context.getString(R.string.share_detail_summary);
					title = news.getTitle();
					// With no image URL this branch does not return and falls through to a direct
					// share without a picture.
					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WX, context, wxSharMark, news.getImageUrls(), title, description, "", targetUrl);
						return;
					}
				} else if (fromMark == FROM_NEWS_DETAIL || fromMark == FROM_THEME_DETAIL) {
					targetUrl = getShareUrl(news.getShareUrl(), context);
					title = news.getTitle();

					// A blank summary falls back to a generic resource string.
					if (TextUtils.isEmpty(news.getSummary())) {
						description = context.getString(R.string.share_detail_summary);
					} else {
						description = news.getSummary();
					}

					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WX, context, wxSharMark, news.getImageUrls(), title, description, "", targetUrl);
						return;
					}

				} else if (fromMark == FROM_NEWS_CIRCLE) {
					targetUrl = getShareUrl(news.getShareUrl(), context);
					description = context.getString(R.string.share_detail_summary);
					title = news.getTitle();
					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WX, context, wxSharMark, news.getImageUrls(), title, description, "", targetUrl);
						return;
					}

				} else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
					targetUrl = getShareUrl(news.getShareUrl(), context);
					title = news.getTitle();
					// Umeng mode takes the summary as it is, with no fallback.
					description = news.getSummary();
					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WX, context, wxSharMark, news.getImageUrls(), title, description, "", targetUrl);
						return;
					}

				} else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
					// Spread mode shares only the bitmap, so no link is set.
					targetUrl = null;
					title = context.getString(R.string.share_app_title);
					description = context.getString(R.string.share_description_info);
					target = mSpreadPath;
				}
				if (target != null && fromMark != FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
					target = MBitmapUtils.crop(context, target, 1f, 0.5f, 0.5f);
				}
				// Reached by app mode, spread mode, and news modes without an image URL, using the
				// fields chosen above.
				WXShareTool shareWXTool = new WXShareTool(context, wxSharMark);
				shareWXTool.share(targetUrl, title, description, target);

			}
		} catch (Exception e) {
			// Errors in any branch, such as a missing news item or map entry, are only logged;
			// onClick still dismisses the dialog.
			Log.e(TAG, "shareToWx---error---");
		}
	}

	/** 分享到微博 */
	public void shareToWeibo() {
		try {
			if (aToken != null) {
				String url = null; // 分享的链接
				String description = null;// 描述info
				String title = null; // 标题
				String content = null;// 硬的文字
				Bitmap target = null;// 目标bitmap

				// 缩略图
				Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);

				if (fromMark == FROM_STRATEGY) {
					title = context.getString(R.string.share_app_title);
					description = context.getString(R.string.share_description_info);
					content = description + " " + context.getString(R.string.share_official_info);
					url = TianjiURLCreator.getAPPShareURL(aToken);
				} else if (fromMark == FROM_MESSAGE) {
					url = getShareUrl(this.url, context); // 分享的链接
					title = this.title; // 标题
					if (TextUtils.isEmpty(title)) {
						title = context.getString(R.string.share_default_title);
					}

					description = this.description;// 描述info
					if (TextUtils.isEmpty(description)) {
						description = context.getString(R.string.share_description_info);
					}
					// Cuts the description to its first 140 characters; a 200-character
					// description keeps characters 0 to 139.
					if (description.length() > 140) {
						description = description.substring(0, 140);
					}

					String imgUrl = this.imageUrl;
					// goShare loads its own image on this path, so the launcher thumbnail is
					// released before returning.
					if (thumbBmp != null)
						thumbBmp.recycle();

					content = description + " " + context.getString(R.string.share_official_info);
					goShare(FLAG_WEIBO, context, 0, imgUrl, title, description, content, url);
					return;

				} else if (fromMark == FROM_THEME_NEWS) {
					url = StringUtils.urlEncode(getShareUrl(shareStrategyParams.get("shareUrl"), context));
					// Here description is the generic app line, while the summary, or its
					// fallback, becomes the content text.
					description = context.getString(R.string.share_description_info);
					if (TextUtils.isEmpty(shareStrategyParams.get("summary"))) {
						content = context.getString(R.string.share_detail_summary);
					} else {
						content = shareStrategyParams.get("summary");
					}
					title = shareStrategyParams.get("strategyName");

					goShare(FLAG_WEIBO, context, 0, shareStrategyParams.get("imgUrl"), title, description, content, url);
					return;

				} else if (fromMark == FROM_COLLECTION_DETAIL) {
					url = getShareUrl(news.getShareUrl(), context);
					description = context.getString(R.string.share_detail_summary);
					title = news.getTitle();

					content = description + " " + context.getString(R.string.share_official_info);

					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WEIBO, context, 0, news.getImageUrls(), title, description, content, url);
						return;
					}
				} else if (fromMark == FROM_NEWS_DETAIL || fromMark == FROM_THEME_DETAIL) {
					title = news.getTitle();
					if (TextUtils.isEmpty(news.getSummary())) {
						description = context.getString(R.string.share_detail_summary);
					} else {
						description = news.getSummary();
					}

					// Same 140-character cut, applied after the fallback above so description is
					// never null here.
					if (description.length() > 140) {
						description = description.substring(0, 140);
					}

					url = getShareUrl(news.getShareUrl(), context);

					content = description + " " + context.getString(R.string.share_official_info);

					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WEIBO, context, 0, news.getImageUrls(), title, description, content, url);
						return;
					}

				} else if (fromMark == FROM_NEWS_CIRCLE) {
					description = context.getString(R.string.share_detail_summary);
					title = news.getTitle();
					content = description + " " + context.getString(R.string.share_official_info);
					url = getShareUrl(news.getShareUrl(), context);

					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WEIBO, context, 0, news.getImageUrls(), title, description, content, url);
						return;
					}
				} else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
					title = news.getTitle();
					description = news.getSummary();
					if (TextUtils.isEmpty(description)) {
						// Unlike the WX path, umeng mode here falls back to the resource string,
						// so the length check below never sees null.
						description = context.getString(R.string.share_detail_summary);
					}

					if (description.length() > 140) {
						description = description.substring(0, 140);
					}

					url = getShareUrl(news.getShareUrl(), context);
					content = description + " " + context.getString(R.string.share_official_info);
					if (!TextUtils.isEmpty(news.getImageUrls())) {
						goShare(FLAG_WEIBO, context, 0, news.getImageUrls(), title, description, content, url);
						return;
					}
				} else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
					title = context.getString(R.string.share_app_title);
					description = context.getString(R.string.share_description_info);
					content = description + " " + context.getString(R.string.share_official_info);
					url = TianjiURLCreator.getAPPShareURL(aToken);
					// Spread mode sends its bitmap as the target image alongside the launcher
					// thumbnail.
					target = mSpreadPath;

				}

				// Stored in the field so a later onNewIntent reaches this share.
				weiboShareTool = new WeiboShareTool(context);

				weiboShareTool.share(thumbBmp, target, title, description, url, content);
			}
		} catch (Exception e) {
			Log.e(TAG, "shareToWb---error---");
		}
	}

	/**
	 * 分享到qq
	 * 
	 * @param share_to_qzone
	 *            1表示分享到qq空间 0表示分享到qq
	 */
	public void shareToQQ(int share_to_qzone) {
		if (aToken != null) {
			String title = null;
			String description = null;
			String url = null;
			String imageUrl = null;
			String path = null;
			if (fromMark == FROM_STRATEGY) {
				url = TianjiURLCreator.getAPPShareURL(aToken);
				title = context.getString(R.string.share_app_title);
				description = context.getString(R.string.share_description_info);
			} else if(fromMark == FROM_MESSAGE){
				url = getShareUrl(this.url, context); // 分享的链接
				title = this.title; // 标题
				if (TextUtils.isEmpty(title)) {
					title = context.getString(R.string.share_default_title);
				}

				description = this.description;// 描述info
				if (TextUtils.isEmpty(description)) {
					description = context.getString(R.string.share_description_info);
				}

				// When StringUtils.emptyCheck reports the URL, imageUrl stays null and no remote
				// image is passed.
				if(StringUtils.emptyCheck(this.imageUrl)){
					imageUrl = null;
				}else{
					imageUrl = this.imageUrl;
				}
				
			}else if (fromMark == FROM_THEME_NEWS) {
				url = StringUtils.urlEncode(getShareUrl(shareStrategyParams.get("shareUrl"), context));
				if (TextUtils.isEmpty(shareStrategyParams.get("summary"))) {
					description = context.getString(R.string.share_detail_summary);
				} else {
					description = shareStrategyParams.get("summary");
				}
				title = shareStrategyParams.get("strategyName");
				imageUrl = shareStrategyParams.get("imgUrl");
				// An empty theme image is turned into null.
				if(TextUtils.isEmpty(imageUrl)){
					imageUrl = null;
				}
			} else if (fromMark == FROM_COLLECTION_DETAIL) {
				url = getShareUrl(news.getShareUrl(), context);
				description = context.getString(R.string.share_detail_summary);
				title = news.getTitle();
				// News image URLs are passed on as they are, even when empty.
				imageUrl = news.getImageUrls();
			} else if (fromMark == FROM_NEWS_DETAIL || fromMark == FROM_THEME_DETAIL) {
				url = getShareUrl(news.getShareUrl(), context);
				title = news.getTitle();
				if (TextUtils.isEmpty(news.getSummary())) {
					description = context.getString(R.string.share_detail_summary);
				} else {
					description = news.getSummary();
				}
				imageUrl = news.getImageUrls();

			} else if (fromMark == FROM_NEWS_CIRCLE) {
				url = getShareUrl(news.getShareUrl(), context);
				description = context.getString(R.string.share_detail_summary);
				title = news.getTitle();
				imageUrl = news.getImageUrls();
			} else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
				url = getShareUrl(news.getShareUrl(), context);
				title = news.getTitle();
				description = news.getSummary();
				imageUrl = news.getImageUrls();
			} else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
				url = TianjiURLCreator.getAPPShareURL(aToken);
				title = context.getString(R.string.share_app_title);
				description = context.getString(R.string.share_description_info);

				// The spread bitmap is saved to the file cache under the name spread_path and QQ
				// receives the returned path; imageUrl stays null in this mode.
				FileCacheManager fcManager = FileCacheManager.getInstance();
				path = fcManager.saveImageCacheFile("spread_path", mSpreadPath);
			}

			// The context must be an Activity here.
			QQShareTool shareQQTool = new QQShareTool((Activity) context);
			shareQQTool.share(title, description, url, imageUrl,path, share_to_qzone);
		}

	}

	/** 通过短信分享 */
	private void shareToMessage() {
		try {
			if (aToken != null) {

				String content = null;

				if (fromMark == FROM_STRATEGY) {
					// Decoded with UTF-8, so the message carries the plain form of the link rather
					// than its percent-escaped form.
					content = URLDecoder.decode(TianjiURLCreator.getAPPShareURL(aToken), "utf-8");
				} else if (fromMark == FROM_MESSAGE) {
					content = URLDecoder.decode(getShareUrl(url, context), "utf-8");
				} else if (fromMark == FROM_THEME_NEWS) {
					String trackStr = context.getString(R.string.share_track);
					// Assigns the url field, not a local; that field is read only in FROM_MESSAGE
					// mode and fromMark is fixed at construction, so other shares from this dialog
					// are unaffected.
					url = getShareUrl(shareStrategyParams.get("shareUrl"), context);
					url = StringUtils.urlEncode(url);
					// share_title is a format resource filled with the strategy name.
					content = context.getString(R.string.share_tip) + trackStr
							+ context.getString(R.string.share_title, shareStrategyParams.get("strategyName")) + url;
				} else if (fromMark == FROM_COLLECTION_DETAIL) {
					content = URLDecoder.decode(getShareUrl(news.getShareUrl(), context), "utf-8");
				} else if (fromMark == FROM_NEWS_DETAIL || fromMark == FROM_THEME_DETAIL) {
					content = URLDecoder.decode(getShareUrl(news.getShareUrl(), context), "utf-8");
				} else if (fromMark == FROM_NEWS_CIRCLE) {
					content = URLDecoder.decode(getShareUrl(news.getShareUrl(), context), "utf-8");
				} else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
					content = URLDecoder.decode(getShareUrl(news.getShareUrl(), context), "utf-8");
				} else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
					content = URLDecoder.decode(TianjiURLCreator.getAPPShareURL(aToken), "utf-8");
				}

				MessageShareTool.send(context, content);
			}
		} catch (Exception e) {
			Log.e(TAG, "shareToMessage---error----");
		}
	}

	/** 复制链接 */
	private void copyLink() {
		try {
			if (aToken != null) {
				String url = null;
				if (fromMark == FROM_STRATEGY) {
					url = TianjiURLCreator.getAPPShareURL(aToken);
				} else if (fromMark == FROM_MESSAGE) {
					url = getShareUrl(this.url, context);
				} else if (fromMark == FROM_THEME_NEWS) {
					url = StringUtils.urlEncode(getShareUrl(shareStrategyParams.get("shareUrl"), context));
				} else if (fromMark == FROM_COLLECTION_DETAIL) {
					url = getShareUrl(news.getShareUrl(), context);
				} else if (fromMark == FROM_NEWS_DETAIL || fromMark == FROM_THEME_DETAIL) {
					url = getShareUrl(news.getShareUrl(), context);
				} else if (fromMark == FROM_NEWS_CIRCLE) {
					url = getShareUrl(news.getShareUrl(), context);
				} else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
					url = getShareUrl(news.getShareUrl(), context);
				} else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
					url = TianjiURLCreator.getAPPShareURL(aToken);

				}

				// Cast to Activity; a failure here is caught below and only logged.
				CopyLinkTool.copyToClipboard((Activity) context, url);
			}
		} catch (Exception e) {
			Log.e(TAG, "copyLink---error----");
		}
	}

	/**
	 * The host activity must forward its onNewIntent here so the last WeiboShareTool receives the
	 * result intent; before any Weibo share it does nothing.
	 */
	public void onNewIntent(Intent intent) {
		if (weiboShareTool != null) {
			weiboShareTool.onNewIntent(intent);
		}
	}
	
	
	/** 设置图片和分享的消息集合*/
	public void goShare(final int flag,final Context context,final int wxSharMark,String imageUrl,final String title, 
			final String description, final String content,final String url){
		// Loads imageUrl through Fresco and finishes the share in a subscriber on a fixed thread
		// pool, so the share runs after onClick has already dismissed the dialog. flag picks WX or
		// Weibo; wxSharMark matters only for WX and content only for Weibo. On success the bitmap
		// is cropped (and zoomed for WX) before sharing; on failure the launcher icon is used so
		// the share still goes out.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
				.setProgressiveRenderingEnabled(true).build();
		
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// Returns at once; the decoded image arrives through the subscriber below.
		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
				context);
		
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(@Nullable Bitmap bitmap) {
				switch (flag) {
				case FLAG_WX:
					WXShareTool shareWXTool = new WXShareTool(context, wxSharMark);
					bitmap = MBitmapUtils.crop(context, bitmap, 1f, 0.5f, 0.5f);
					bitmap = MBitmapUtils.zoombitmap(bitmap,75, 75);
					shareWXTool.share(url, title, description,bitmap );
					break;
				case FLAG_WEIBO:
					// Assigned from the pool thread, which is how onNewIntent finds shares started
					// through this path.
					weiboShareTool = new WeiboShareTool(context);
					bitmap = MBitmapUtils.crop(context, bitmap, 1f, 0.5f, 0.5f);
					weiboShareTool.share(bitmap, null, title, description, url,content);
					break;
				default:
					break;
				}
				
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				switch (flag) {
				case FLAG_WX:
					WXShareTool shareWXTool = new WXShareTool(context, wxSharMark);
					Bitmap bitmap = null;
					
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.icon_launcher);
					
					shareWXTool.share(url, title, description,bitmap );
					break;
				case FLAG_WEIBO:
					weiboShareTool = new WeiboShareTool(context);
					
					// This bitmap is the variable declared in the WX case; switch cases share one
					// scope, and it is assigned here before use.
					bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_launcher);
					weiboShareTool.share(bitmap, null, title, description, url,content);
					break;
				default:
					break;
				}
			}
		}, NewFixedExecutor.getNewFixedThreadPoolInstance());
	
	}
}
