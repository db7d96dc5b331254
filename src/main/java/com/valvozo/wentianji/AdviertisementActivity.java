/*
 * Shows an advertisement banner's detail page in a WebView that is created at runtime, and reports
 * how long the user stayed on it. onCreate reads the banner and channel code from the intent, and
 * showWebView loads the banner URL with the user's uid, version and hashed token filled in.
 * onResume and onPause accumulate the visible time. onDestroy posts that time to the statistics
 * endpoint once at least a whole second has been counted, then tears the WebView down. Pages can
 * call the JS interface to replace the default share data, to retitle the bar or to close the
 * screen, and share() reads whatever values were last set.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.webview.BaseWebChromeClient;
import com.valvozo.wentianji.view.webview.BaseWebViewClient;
import com.valvozo.wentianji.view.webview.JsInterfaceCallback;
import com.valvozo.wentianji.view.webview.SimpleJsInterface;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: AdviertisementActivity.java
 * @Description:广告页面
 */
public class AdviertisementActivity extends BaseActivity implements View.OnClickListener,BaseWebChromeClient.WebViewChromeCallback,BaseWebViewClient.WebViewClientCallback{
	
	private ViewGroup viewGroup;//主布局
	private ProgressBar mProgress;//进度
	private TianjiWebView mWebView = null;//web主件
	private RelativeLayout mRlBack;//标题栏返回
	private ViewGroup mRlShare;//分享
	private TextView mTvTitle;//标题
	private TextView mTvSubtitle;//标题
	private HotNewsBannerResult.ResultEntity.BannerEntity mBanner;//广告信息
	private String TAG = AdviertisementActivity.class.getSimpleName();
	private String mChannelCode;
	/**
	 * Set only on the first resume, so it marks the first time the page was shown, not later
	 * returns to it.
	 */
	private long mEnterTime = 0;//页面进入时间
	private long mLevelTime = 0;//页面离开时间
	private long mOpenTime = 0;//页面打开时间
	/**
	 * Total visible time in milliseconds, summed over every resume/pause pair.
	 */
	private long mTotalTime = 0;//页面停留时间
	private int times = 0;//页面暂停次数
	private boolean DEBUG = false;
	private String mShareUrl;//分享网页
	private String mShareImgUrl;//分享图片Url
	private String mShareTitle;//分享网页标题
	private String mShareContent;//分享网页内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adviertisement);
		mTag = getClass().getSimpleName();
		mPageCode = "00026";
		
		// Resets every counter, because onResume sets the enter time only when it is still 0.
		mEnterTime = 0;
		mLevelTime = 0;
		mOpenTime = 0;
		mTotalTime = 0;
		times = 0;
		mRlShare = (ViewGroup) findViewById(R.id.rl_share);
		mRlShare.setVisibility(View.VISIBLE);
		mRlShare.setOnClickListener(this);
		viewGroup = (ViewGroup) findViewById(R.id.activity_content);
		mProgress = (ProgressBar) findViewById(R.id.pb_message);
		mRlBack = (RelativeLayout) findViewById(R.id.rl_top_bar_back);
		mTvTitle = (TextView) findViewById(R.id.tv_second_title);
		mTvSubtitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mRlBack.setOnClickListener(this);
		
		Intent intent = getIntent();
		mBanner = (HotNewsBannerResult.ResultEntity.BannerEntity) intent.getSerializableExtra("ad");
		mChannelCode = intent.getStringExtra("id");
		// Without a banner no WebView is created, so mWebView stays null and the lifecycle methods
		// skip every WebView call.
		if (mBanner == null ) {
			MessageUtils.showSimpleMessage(this, R.string.empty_news_tip);
			return;
		}
		
		if (mBanner.getTitle() != null) {
			mTvTitle.setText(mBanner.getTitle());
		}
		showWebView();
	}
	
	/**
	 * 加载webview
	 */
	private void showWebView() {
		// The WebView is built in code and added to the content container with match-parent size,
		// rather than taken from the layout.
		mWebView = new TianjiWebView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(layoutParams);
		viewGroup.addView(mWebView);
		
		mWebView.setWebViewChromeCallback(this);
		mWebView.setWebViewClientCallback(this);
		mWebView.setJsInterfaceCallback(mJsInterface);
		AccessToken token = AccessTokenKeeper.getAccessToken(this);
		// The progress dialog shown next is dismissed by onProgressChange at 100, by
		// onPageFinished, by onReceivedError or by onDestroy.
		mWebView.loadUrl(getDetailUrl(token));
		DialogUtil.showProgressDialogWidthNoFocus(this);
	}
	
	
	/**
	 * 已登录时将uid、version、token参数值填入广告详情地址
	 * @param token
	 * @return
	 */
	private String getDetailUrl(AccessToken token) {
		String url = mBanner.getDetailUrl();
		if (token != null && !StringUtils.emptyCheck(token.getToken())) {
			try {
				if (url.contains("&uid=")) {
					url = url.replace("&uid=", "&uid=" + token.getUid());
				}
				if (url.contains("&version=")) {
					url = url.replace("&version=", "&version=" + AppUtils.getVersionName(this));
				}
				if (url.contains("&token=")) {
					url = url.replace("&token=", "&token="
							+ StringUtils.getMD5Token(token.getUid(), token.getToken()));
				}
			} catch (Exception e) {
				Log.e(TAG, "getBannerDetailUrl_error");
			}
		}
		return url;
	}
	
	@Override
	public void onBackPressed() {
			// Steps back through the page's own history first; the activity closes with RESULT_OK
			// and its original intent only when there is no web history left.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
			setResult(RESULT_OK, getIntent());
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mEnterTime == 0) {
			mEnterTime = System.currentTimeMillis();
		}
		// Restarted on every resume so that onPause adds only the time since the latest resume.
		mOpenTime = System.currentTimeMillis();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		times++;
		mLevelTime = System.currentTimeMillis();
		// For example, a resume at t=1000 ms and a pause at t=4500 ms add 3500 ms to the total.
		mTotalTime += (mLevelTime - mOpenTime);
		if (mWebView != null) {
			mWebView.onPause();
		}
	}
	
	public void clearCache() {
		// createInstance has to run before CookieSyncManager.getInstance, which otherwise throws.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		// Loads an empty document so the ad page stops before its cache, history and form data are
		// cleared.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtil.dismissDialog();
		// Integer division, so a total under 1000 ms gives 0 and nothing is sent. A total of 3500
		// ms gives 3, so the report goes out.
		if (mTotalTime / 1000 != 0) {
			sendAdStateTimeInfo();
		}
		if (mWebView != null) {
			viewGroup.removeView(mWebView);
			clearCache();
			mWebView.destroy();
		}
	}
	
	/**获取相关iformation信息**/
	private String getInfoContent() {
		// Builds a one-element JSON array. "totalTime" is in seconds as a double (3500 ms gives
		// 3.5), and "times" is the pause count as a string.
		List<Map<String, Object>> pagesInfo = new ArrayList<Map<String, Object>>();
		Map<String, Object> APageInfo = new HashMap<String, Object>();
		APageInfo.put("enterTime", TimeUtils.getNormalTime(mEnterTime));
		APageInfo.put("times", "" + times);
		APageInfo.put("leaveTime", TimeUtils.getNormalTime(mLevelTime));
		APageInfo.put("totalTime", (double) mTotalTime / 1000);
		APageInfo.put("id", mBanner.getId());
		APageInfo.put("channelCode", mChannelCode);
		pagesInfo.add(APageInfo);
		return JsonManager.getInstance().serialize(pagesInfo);
	}
	
	/**
	 * 发送广告页面停留时间
	 */
	public void sendAdStateTimeInfo() {
		try {
			AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
			// Quietly skips the report when no access token is stored or the device is offline.
			// Any exception while building or posting the report is caught and printed.
			if (aToken == null || !BaseModel.getInstance().isConnected(this)) {
				return;
			}
			String url = TianjiURLCreator.getAdStateTimeInfoUrl(aToken);
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("uid", aToken.getUid());
			// The token is sent as an MD5 value derived from the uid and the raw token, the same
			// form used for the ad URL and for the JS getToken call.
			params.put("token", StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
			params.put("version", AppUtils.getVersionName(this));
			params.put("clientFrom", AppUtils.getApplicationMetaData(this, "UMENG_CHANNEL"));

			params.put("content", getInfoContent());
			RequestManager.getInstance().post(url, params, null,
					new RequestManager.RequestListener() {
						
						@Override
						public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
							// The response is only parsed, and the result is logged when DEBUG is
							// set; nothing on screen depends on it.
							BaseResult r = BaseModel.getInstance().parseData(AdviertisementActivity.this, data, BaseResult.class, null, actionId);
							if (r != null) {
								if (DEBUG) {
								Logger.e("StatisticalAgent", "==== 发送广告停留统计信息 ===>>" + true);
								Logger.e(TAG, r.toString());
								}
							} else {
								if (DEBUG) {
								Logger.e("StatisticalAgent", "==== 发送广告停留统计信息 ===>>" + false);
								}
							}
						}
						
						@Override
						public void onRequest() {
							
						}

						@Override
						public void onError(String errorMsg, String url, int actionId) {
							if (DEBUG) {
							Logger.e("StatisticalAgent", "==== 发送统计信息 ===>>" + errorMsg + "<<<");
							}
						}
					}, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.rl_share:
			// Falls through to default, which only breaks.
			share();
		default:
			break;
		}
	}
	
	public void share() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		int themeResId;
		if (isNightMode) {
			themeResId = R.style.NightDialogTheme;
		} else {
			themeResId = R.style.DayDialogTheme;
		}
		
		// If any of the four page-supplied values is empty, the share uses the banner's own
		// fields. The banner share URL is preferred, the detail URL is the fallback, and
		// "&isShare=1" is appended to either.
		if (TextUtils.isEmpty(mShareImgUrl) || TextUtils.isEmpty(mShareUrl) || TextUtils.isEmpty(mShareTitle) || TextUtils.isEmpty(mShareContent)) {
			new ShareDialog(this, R.string.share_message, TextUtils.isEmpty(mBanner.getShareUrl()) ? mBanner.getDetailUrl()+"&isShare=1" : mBanner.getShareUrl()+"&isShare=1", mBanner.getImgUrl(), mBanner.getTitle(), mBanner.getContent(), themeResId).show();
		} else {
			new ShareDialog(this, R.string.share_message, mShareUrl, mShareImgUrl, mShareTitle, mShareContent, themeResId).show();
		}
		
	}
	
	/** 自定义网页事件部分 **/
	
	@Override
	public void onProgressChange(int progress) {
		if (mProgress != null) {
			// Any value below 100 shows the bar. Exactly 100 hides it and also dismisses the
			// loading dialog.
			if (progress != 100) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					mProgress.setVisibility(View.VISIBLE);
				}
				mProgress.setProgress(progress);
			} else {
				mProgress.setVisibility(View.GONE);
				DialogUtil.dismissDialog();
			}
		}
	}

	@Override
	public void onReceiveTitle(String title) {

	}

	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		
	}

	@Override
	public void onHideCustomView() {
		
	}

	@Override
	public void onPageStart(String url) {
	}

	@Override
	public void onPageFinished(String url) {
		DialogUtil.dismissDialog();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		String adUrl = mBanner == null ? null : mBanner.getDetailUrl();
		String host = Uri.parse(url).getHost();
		if (host != null && adUrl != null && !host.equalsIgnoreCase(Uri.parse(adUrl).getHost())) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.browser_not_install), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Downloads are not handled here; the URL is handed to whichever app takes ACTION_VIEW,
		// and a toast is shown if none can.
		try {
			Uri uri = Uri.parse(url);
			Intent intentHttp = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intentHttp);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.browser_not_install), Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/** JS动作 **/
	private JsInterfaceCallback mJsInterface = new SimpleJsInterface() {
		
		@Override
		@JavascriptInterface
		public void shareAd(String shareUrl, String imgUrl, String title, String content) {
			if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
				mShareImgUrl = imgUrl;
				mShareTitle = title;
				// Adds the share marker with the correct separator: a URL that has no "?" gets
				// "?isShare=1", and one that already has a query gets "&isShare=1".
				mShareUrl = shareUrl + (shareUrl.contains("?") ? "&" : "?") + "isShare=1";
				mShareContent = content;
			}
		}
		
		@Override
		@JavascriptInterface
		public void shareActivity(String shareUrl, String imgUrl, String title) {
			if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(imgUrl) &&  !TextUtils.isEmpty(title)) {
				mShareImgUrl = imgUrl;
				mShareTitle = title;
				mShareUrl = shareUrl + (shareUrl.contains("?") ? "&" : "?") + "isShare=1";
				// Activity shares take no description from the page, so a fixed promotional
				// sentence is used as the share content.
				mShareContent = "我正在使用【天机智讯】，追踪定制资讯！";
			}
		}
		
		@Override
		@JavascriptInterface
		public void share(String shareUrl, String imgUrl, String title, String description) {
			if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(imgUrl) &&  !TextUtils.isEmpty(title) &&  !TextUtils.isEmpty(description)) {
				mShareImgUrl = imgUrl;
				mShareTitle = title;
				// Unlike shareAd and shareActivity, this stores the URL unchanged, with no isShare
				// marker added.
				mShareUrl = shareUrl;
				mShareContent = description;
			}
			
		}
		
		@Override
	    @JavascriptInterface
	    public void close() {
	    	setResult(RESULT_OK, getIntent());
	    	finish();
	    }
		
		@Override
		@JavascriptInterface
		public String getToken() {
			AccessToken token = AccessTokenKeeper.getAccessToken(AdviertisementActivity.this);
			String md5Token = "";
			try {
				// If no token can be read or hashing throws, the exception is caught and the empty
				// string is returned.
				md5Token = StringUtils.getMD5Token(token.getUid(), token.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return md5Token;
		}
		
		@Override
		@JavascriptInterface
		public String getUid() {
			// "0" is returned when the stored token cannot be read.
			String uid = "0";
			try {
				uid = AccessTokenKeeper.getAccessToken(AdviertisementActivity.this).getUid();
			} catch (Exception e) {
				Log.e(TAG, "JS_GetUid_ERROR");
			}
			return uid;
		}
		
		@Override
		@JavascriptInterface
		public String getUserType() {
			String userType = "0";
			try {
				userType = AccessTokenKeeper.getAccessToken(AdviertisementActivity.this).getLogintype();
			} catch (Exception e) {
				Log.e(TAG, "JS_GetUserType_ERROR");
			}
			return userType;
		}
		
		@Override
		@JavascriptInterface
		public String getVersionName() {
			return AppUtils.getVersionName(AdviertisementActivity.this);
		}
		
		@Override
		@JavascriptInterface
		public void changeStatusBar(final String title, final String subtitle, final boolean isFullScreen) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Only non-empty strings replace the current title and subtitle; empty ones
					// leave the bar as it is.
					if (mTvTitle != null && mTvSubtitle != null) {
						if (!TextUtils.isEmpty(title)) {
							mTvTitle.setText(title);
						}
						if (!TextUtils.isEmpty(subtitle)) {
							mTvSubtitle.setText(subtitle);
						}
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void shareUrl(String url, String imageUrl, String title,
				String description) {
			try {
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
					// Stores the values and opens the share dialog at once, posted to the UI
					// thread because the dialog has to be created there.
					mShareContent = description;
					mShareImgUrl = imageUrl;
					mShareUrl = url;
					mShareTitle = title;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AdviertisementActivity.this.share();
						}
					});
				}
			} catch (Exception e) {
				Log.e(TAG, "JS_ShareUrl_ERROR");
			}
		}
		
	};
}
