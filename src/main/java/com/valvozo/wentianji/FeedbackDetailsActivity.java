/*
 * Shows one feedback entry fetched from the server: its text, post and update times, attached
 * images, any reply, and the poster's name and avatar. The entry id comes from a static field that
 * startActivity sets before launching, or from an "id" intent extra, which overrides it. onCreate
 * binds the views, then initData requests the detail. The success callback stores the result and
 * posts HANDLE_UPDATE_VIEW, so the handler runs goUpdataVIew, which ends by calling
 * initialUserinfo. The pending request sits in a LoadControlerCache under key "44" until a
 * callback removes it or onDestroy clears the cache.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.other.FeedbackDetailResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IFeedbackBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener{
	private static final int HANDLE_UPDATE_VIEW = 0x00;
	/**
	 * Static, so it is shared by every instance and keeps its value after the activity closes;
	 * startActivity writes it and initData reads it.
	 */
	private static String mFid ;
	private TextView mTvPostTime;
	private TextView mTvUpdataTime;
	private TextView mTitle;
	private TextView mBarRight;
	private TextView mContnt;
	private LinearLayout mLlAll;
	private LinearLayout mLlReply;
	private TextView mTvReply;
	private SimpleDraweeView mIvIcon;
	private TextView mTvName;
	private boolean isLogin;
	private FeedbackDetailResult.Feedback feedbackDetailResult;
	private ImageView mIvBack;
	private SimpleDraweeView mFeedback1;
	private SimpleDraweeView mFeedback2;
	private SimpleDraweeView mFeedback3;
	private IFeedbackBiz mFeedbackModel;
	private LinearLayout mLlIv;
	private LoadControlerCache mRequestCache = null;
	/**
	 * Filled in initView with the three image views in layout order; goUpdataVIew puts image i
	 * into entry i.
	 */
	private List<SimpleDraweeView> mIvList = new ArrayList<SimpleDraweeView>();
	private ImageView mIvBg;
	/**
	 * Read from the "fromPush" intent extra in initData; finish uses it to decide whether to open
	 * MainActivity.
	 */
	private boolean fromPush;
	

	/**
	 * 初始化用户信息
	 */
	private void initialUserinfo() {
		String loginType = AccessTokenKeeper.getLoginType(FeedbackDetailsActivity.this);
		AccessToken aToken = AccessTokenKeeper.getAccessToken(FeedbackDetailsActivity.this);
		String headUrl = AccessTokenKeeper.getHeadUrl(FeedbackDetailsActivity.this);
		// isLogin decides the rest: logged-in users get a name and avatar chosen by login type,
		// others only the anonymous name.
		isLogin = aToken.isLoggedIn();
		if (isLogin) {//如果是登录的状态
			if (aToken != null) {
				// The "tianji" login type shows the token nickname. Other types read "userName"
				// from the USERINFOR preferences and fall back to the same nickname when the key
				// is absent.
				if (loginType != null && "tianji".equals(loginType)) {
					mTvName.setText(aToken.getNickname());
				}else {
					SharedPreferences pref = getSharedPreferences("USERINFOR",Context.MODE_APPEND); 
					String userName=pref.getString("userName", aToken.getNickname());
					mTvName.setText(userName);
				}
			}
			// "tianji" and "tourist" users always get the bundled resource image. Other types use
			// headUrl when it is non-empty, else that same image. This runs after goUpdataVIew, so
			// for logged-in users it replaces the avatar taken from the feedback's userImage.
			if ("tianji".equals(loginType) || "tourist".equals(loginType)) {
				mIvIcon.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837675"));
			}else {
				if (!TextUtils.isEmpty(headUrl)) {
					Uri uri = Uri.parse(headUrl);
					mIvIcon.setImageURI(uri);
				}else {
					mIvIcon.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837675"));
				}
			}
		}else {
			// Logged-out users see the label "匿名用户" (anonymous user), and the icon keeps whatever
			// goUpdataVIew set.
			mTvName.setText("匿名用户");
		}
	}
	private void goUpdataVIew(){
		mLlAll.setVisibility(View.VISIBLE);
		mContnt.setText(feedbackDetailResult.getContent());
		// Only the first 16 characters of each timestamp string are shown.
		mTvPostTime.setText(feedbackDetailResult.getPostTime().substring(0,16));
		mTvUpdataTime.setText(feedbackDetailResult.getUpdateTime().substring(0,16));
		String userImage = feedbackDetailResult.getUserImage();
		if(userImage != null){
			mIvIcon.setImageURI(Uri.parse(userImage));
		}
		List<FeedbackDetailResult.Feedback.Image> images = feedbackDetailResult.getImage();
		// The image row is visible only when the list is non-null. Each image fills the view at
		// the same index and makes it visible, so views past the list's size keep their layout
		// visibility.
		mLlIv.setVisibility((images != null) ? View.VISIBLE : View.GONE);
		if(images != null){
			for (int i = 0; i < images.size(); i++) {
				mIvList.get(i).setImageURI(images.get(i).getImg_path());
				mIvList.get(i).setVisibility(View.VISIBLE);
			}
		}
		String back = feedbackDetailResult.getBack();
		// The reply row and its background image are shown or hidden together, depending only on
		// whether back is null.
		mLlReply.setVisibility((back != null) ? View.VISIBLE : View.GONE);
		mIvBg.setVisibility((back == null) ? View.GONE : View.VISIBLE);
		mTvReply.setText(back);
		// Called last so its avatar choice wins over the userImage set above.
		initialUserinfo();
	}
	
	/**
	 * Both callbacks reach the views only through this handler: onSuccess posts HANDLE_UPDATE_VIEW
	 * and this dispatches it to goUpdataVIew.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				goUpdataVIew();
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		// initView must run first, because initData sets text on the title views and the callback
		// later fills them.
		initView();
		initData();
	}
	
	private void initData() {
		
		String id = getIntent().getStringExtra("id");
		fromPush = getIntent().getBooleanExtra("fromPush",false);
		// A non-null "id" extra replaces the static value; without it, the id last given to
		// startActivity is used.
		if (id != null) {
			mFid = id;
		}
		mRequestCache = new LoadControlerCache();
		mFeedbackModel = TianjiModelFactory.getFeedbackModelProxy(this);
		mTitle.setText(getResources().getText(R.string.top_bar_right));
		mBarRight.setText("我的");
		// On success the result is cast to FeedbackDetailResult, its feedback is kept, and an
		// update is posted. On error only the request is dropped from the cache, so the content
		// views keep their layout state.
		LoadControler controler = mFeedbackModel.getFeedbackDetail(this, mFid, new IFeedbackBiz.FeedbackCallback() {
			@Override
			public void onSuccess(BaseResult result, int actionId) {
				feedbackDetailResult = ((FeedbackDetailResult)result).getFedback();
				mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
				mRequestCache.removeRequest(actionId + "");
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				mRequestCache.removeRequest(actionId + "");
			}
		});
		if(controler != null){
			mRequestCache.pushRquest("44", controler);
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		if(fromPush && AppUtils.isBackground(this)){
			//从推送进入且应用在后台时,打开主界面
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
		}
	}
	private void initView() {
		mTvPostTime = (TextView) findViewById(R.id.tv_postTime);
		mTvUpdataTime = (TextView) findViewById(R.id.tv_updateTime);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mBarRight = (TextView) findViewById(R.id.tv_bar_right);
		mIvIcon = (SimpleDraweeView) findViewById(R.id.sp_icon);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mContnt = (TextView) findViewById(R.id.tv_content);
		mFeedback1 = (SimpleDraweeView) findViewById(R.id.iv_feedback1);
		mFeedback2 = (SimpleDraweeView) findViewById(R.id.iv_feedback2);
		mFeedback3 = (SimpleDraweeView) findViewById(R.id.iv_feedback3);
		mIvList.add(mFeedback1);
		mIvList.add(mFeedback2);
		mIvList.add(mFeedback3);
		mLlReply = (LinearLayout) findViewById(R.id.ll_reply);
		mLlIv = (LinearLayout) findViewById(R.id.ll_iv);
		mLlAll = (LinearLayout) findViewById(R.id.ll_all);
		mIvBg = (ImageView) findViewById(R.id.iv_bg);
		mIvBack = (ImageView) findViewById(R.id.iv_top_bar_back);
		mTvReply = (TextView) findViewById(R.id.tv_reply);
		mIvBack.setOnClickListener(this);
		mBarRight.setOnClickListener(this);
	}
	/**
	 * The id travels through the static field, not the Intent, so the new instance reads it in
	 * initData.
	 */
	public static void startActivity(Context context,String fId) {
		mFid = fId;
		context.startActivity(new Intent(context, FeedbackDetailsActivity.class));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			onBackPressed();
			break;
		case R.id.tv_bar_right:
			// The right bar item, labelled "我的" in initData, opens MainActivity.
			startActivity(new Intent(this, MainActivity.class));
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Clears the request cache and removes any queued update message, so goUpdataVIew does not
		// run after this point; the image view list is then dropped.
		super.onDestroy();
		if(mRequestCache != null){
			mRequestCache.clear();
			mRequestCache = null;
		}
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		if(mIvList != null){
			mIvList.clear();
			mIvList = null;
		}
	}
	
}
