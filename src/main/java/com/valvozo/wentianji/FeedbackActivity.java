/*
 * Drives a feedback form: up to 500 characters of text plus up to three picked images, with a link
 * to the feedback history and an optional survey page. Each picked image is decoded, rotated
 * upright, Base64-encoded and uploaded on a pool thread. The returned server path is stored in
 * imageMap, keyed by the local path. showImg keeps the local paths in slot order, and index i
 * there matches slot i in the view, spinner and delete-button lists. Submitting needs a
 * non-tourist login, non-empty text within the limit and a server path for every shown image. It
 * then sends the text with a JSON list of those paths. Requests are tracked in mRequestCache and
 * upload tasks in mFutures, and onDestroy cancels both.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.adapter.FeedbackAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.other.FeedbackPictureResult;
import com.valvozo.wentianji.bean.other.FeedbackResult;
import com.valvozo.wentianji.bean.other.UploadImgitem;
import com.valvozo.wentianji.bean.version.Version;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IFeedbackBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.Encodes;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 反馈 Activity
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/** TAG */
	public static final String TAG = "FeedbackActivity";
	/**
	 * Limit shown in the character counter and enforced in feedback.
	 */
	private static final int MAX_FEEDBACK_LENGTH = 500;
	/**
	 * Request code of the image picker started in goPhotoPicker.
	 */
	private static final int REQUEST_IMAGE = 100;
	/**
	 * Message code that makes mHandler refresh the history adapter.
	 */
	private static final int HANDLE_UPDATE_VIEW = 0;

	/** Bar */
	private TextView tvTitle;
	private ImageView rlBack;

	private TextView mBarRight;

	// 上传图片
	private ImageView mAdd;
	private ImageView mInvestigate;
	private SimpleDraweeView mInvestigate2;

	private RelativeLayout mPb1;
	private RelativeLayout mPb2;
	private RelativeLayout mPb3;
	/**
	 * The four lists are parallel, filled in slot order 0 to 2 by initialView. Index i in showImg
	 * drives entry i in each of them.
	 */
	private List<ViewGroup> rlUploadList = new ArrayList<>();
	private List<SimpleDraweeView> ivUploadList = new ArrayList<>();
	private List<Button> btDelList = new ArrayList<>();
	private List<RelativeLayout> pbList = new ArrayList<>();

	private ViewGroup rlUpload1;
	private ViewGroup rlUpload2;
	private ViewGroup rlUpload3;
	private SimpleDraweeView ivUpload1;
	private SimpleDraweeView ivUpload2;
	private SimpleDraweeView ivUpload3;
	private Button btDel1;
	private Button btDel2;
	private Button btDel3;

	/** view */
	private EditText etFeedBack;
	private TextView tvFeedbackTip;
	private Button btSubmit;
	/**
	 * Local paths of the chosen images in slot order. onActivityResult trims it when a selection
	 * pushes it past three.
	 */
	private List<String> showImg = new ArrayList<>();
	/**
	 * Maps a local path to its server img_path. A missing entry means the upload has not finished,
	 * which keeps the slot spinner visible and blocks submit.
	 */
	private Map<String, String> imageMap = new HashMap<>();
	/**
	 * Upload tasks, kept so onDestroy can cancel them. Created lazily on the first upload.
	 */
	private List<Future> mFutures;

	/** 模型 */
	private IFeedbackBiz mFeedbackModel;

	/**
	 * Survey settings read from the cached Version. When null, the survey image is hidden and
	 * goInvestigate does nothing.
	 */
	Version.ResultEntity.FeedbackEntity feed_back;
	private FeedbackAdapter adapter;
	private List<FeedbackResult.Feedback> feedbacks = new ArrayList<>();

	private TextView mTvCount;
	private TextView mTvTip;

	/** 请求管理 */
	private LoadControlerCache mRequestCache = null;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW: {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initial();
	}

	@Override
	protected void initTheme() {
		boolean state = UserSettingKeeper.getNightMode(this);
		if (state)
			setTheme(R.style.NightSettingTheme);
		else
			setTheme(R.style.DaySettingTheme);
	}

	/**
	 * 初始化界面
	 */
	private void initial() {
		// The cached version JSON under key "Version". If it is absent, or has no result,
		// feed_back stays null.
		String rs = ACache.get(this).getAsString("Version");
		if (rs != null) {
			Version version = JsonManager.getInstance().deserialize(rs,
					Version.class);
			if (version != null && version.getResult() != null)
				feed_back = version.getResult().getFeed_back();
		}
		// 创建Model
		mRequestCache = new LoadControlerCache();
		// Both the model and the request cache must exist before any request is started from the
		// view listeners.
		mFeedbackModel = TianjiModelFactory.getFeedbackModelProxy(this);
		mTag = this.getClass().getSimpleName();
		mPageCode = "00023";
		initialView();
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mBarRight = (TextView) findViewById(R.id.tv_bar_right);

		etFeedBack = (EditText) findViewById(R.id.et_feedback);
		rlBack = (ImageView) findViewById(R.id.iv_top_bar_back);
		btSubmit = (Button) findViewById(R.id.btn_submit);

		// 图片上传
		rlUpload1 = (ViewGroup) findViewById(R.id.rl_upload_1);
		rlUpload2 = (ViewGroup) findViewById(R.id.rl_upload_2);
		rlUpload3 = (ViewGroup) findViewById(R.id.rl_upload_3);
		rlUploadList.add(rlUpload1);
		rlUploadList.add(rlUpload2);
		rlUploadList.add(rlUpload3);

		ivUpload1 = (SimpleDraweeView) findViewById(R.id.iv_feedback1);
		ivUpload2 = (SimpleDraweeView) findViewById(R.id.iv_feedback2);
		ivUpload3 = (SimpleDraweeView) findViewById(R.id.iv_feedback3);
		ivUploadList.add(ivUpload1);
		ivUploadList.add(ivUpload2);
		ivUploadList.add(ivUpload3);
		btDel1 = (Button) findViewById(R.id.bt_del_1);
		btDel2 = (Button) findViewById(R.id.bt_del_2);
		btDel3 = (Button) findViewById(R.id.bt_del_3);
		btDelList.add(btDel1);
		btDelList.add(btDel2);
		btDelList.add(btDel3);
		// pb
		mPb1 = (RelativeLayout) findViewById(R.id.pb1);
		mPb2 = (RelativeLayout) findViewById(R.id.pb2);
		mPb3 = (RelativeLayout) findViewById(R.id.pb3);
		pbList.add(mPb1);
		pbList.add(mPb2);
		pbList.add(mPb3);

		btDel1.setOnClickListener(this);
		btDel2.setOnClickListener(this);
		btDel3.setOnClickListener(this);
		mTvTip = (TextView) findViewById(R.id.tv_tip);
		mTvCount = (TextView) findViewById(R.id.tv_count);
		mAdd = (ImageView) findViewById(R.id.iv_addimage);

		// 调查
		mInvestigate = (ImageView) findViewById(R.id.iv_investigate);
		mInvestigate.setOnClickListener(this);
		mInvestigate2 = (SimpleDraweeView) findViewById(R.id.sd_investigate);
		mInvestigate2.setOnClickListener(this);
		// 点击事件
		mAdd.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		mBarRight.setOnClickListener(this);
		// 标题
		tvTitle.setText(R.string.title_feedback);
		mBarRight.setText(R.string.top_bar_right);

		if (feed_back != null) {
			String imgUrl = feed_back.getImgUrl();
			// The survey image shows only for a non-empty URL, but any non-null URL is still
			// loaded into it.
			mInvestigate2.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE
					: View.VISIBLE);
			if (imgUrl != null) {
				mInvestigate2.setImageURI(Uri.parse(imgUrl));
			}
		} else
			mInvestigate2.setVisibility(View.GONE);
		String feedback = getString(R.string.tip_feedback, 0,
				MAX_FEEDBACK_LENGTH);
		etFeedBack.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is trimmed, so text of only spaces keeps submit disabled. Example: "
				// ab " shows 2/500.
				int length = etFeedBack.getText().toString().trim().length();
				if (length == 0) {
					btSubmit.setEnabled(false);
					btSubmit.setBackgroundResource(R.drawable.feedback_btn_bg_unusable);
				} else {
					btSubmit.setEnabled(true);
					btSubmit.setBackgroundResource(R.drawable.feedback_btn_bg);
				}
				mTvCount.setText(length + "/" + MAX_FEEDBACK_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String feedback = getResources().getString(
						R.string.tip_feedback, s.length(), MAX_FEEDBACK_LENGTH);
			}
		});
	}

	/**
	 * Loads the feedback history into feedbacks through handleGetFeedbackResult. A null model
	 * skips the request.
	 */
	private void getFeedback() {
		if (mFeedbackModel == null)
			return;
		LoadControler request = mFeedbackModel.getFeedback(this,
				new IFeedbackBiz.FeedbackCallback() {

					@Override
					public void onSuccess(BaseResult result, int actionId) {
						handleGetFeedbackResult(result);
						mRequestCache.removeRequest(actionId + "");
					}

					@Override
					public void onError(String error, String stateCode,
							int actionId) {
						mRequestCache.removeRequest(actionId + "");
					}
				});

		if (request != null)
			mRequestCache.pushRquest("12", request);
	}

	/**
	 * 处理 获取反馈 返回结果
	 * 
	 * @param result
	 *            获取反馈Json
	 */
	private void handleGetFeedbackResult(BaseResult result) {
		List<FeedbackResult.Feedback> feedbacks = ((FeedbackResult) result)
				.getFedback();
		// A null or empty server list leaves the current history unchanged instead of clearing it.
		if (feedbacks != null && feedbacks.size() != 0) {
			this.feedbacks.clear();
			this.feedbacks.addAll(feedbacks);
			// The adapter is refreshed through mHandler rather than directly inside the callback.
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_top_bar_back) {
			// 返回
			goBack();
		} else if (id == R.id.btn_submit) {
			// 提交反馈
			feedback();
		} else if (id == R.id.iv_addimage) {
			goPhotoPicker();
		} else if (id == R.id.bt_del_1) {
			removeUploadImage(0);
		} else if (id == R.id.bt_del_2) {
			removeUploadImage(1);
		} else if (id == R.id.bt_del_3) {
			removeUploadImage(2);
		} else if (id == R.id.tv_bar_right) {
			// 反馈历史记录
			goFeedbackRecord();
		} else if (id == R.id.iv_investigate) {
			goInvestigate();
		} else if (id == R.id.sd_investigate) {
			goInvestigate();
		}
	}

	private void goInvestigate() {
		if (feed_back != null) {
			String h5Url = feed_back.getH5Url();
			if (!TextUtils.isEmpty(h5Url)) {
				FeedbackInvestigateActivity.startActivity(this, h5Url);
			}
		}
	}

	private void goFeedbackRecord() {
		Intent intent = new Intent(this, FeedbackRecordActivity.class);
		startActivity(intent);
	}

	private void goPhotoPicker() {
		int size = showImg.size();
		// The picker allows only the free slots. Example: with two images shown, count is 1.
		MultiImageSelector.create().showCamera(true).count(3 - size).multi()
				.start(this, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isSuccess;
		List<String> paths;
		// REQUEST_IMAGE comes from goPhotoPicker. When offline the whole selection is dropped,
		// before anything is shown or uploaded.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// When offline, the selection is dropped before anything is shown or uploaded.
			isSuccess = BaseModel.getInstance().isConnected(this);
			if (!isSuccess) {
				String failStr = "网络断开，请检查您的网络设置！";
				Toast.makeText(this, failStr, Toast.LENGTH_SHORT).show();
				return;
			}
			// 选择图片
			paths = data.getStringArrayListExtra("select_result");
			// 展示图片
			showImg.addAll(paths);
			if (showImg.size() > 3) {
				showImg.remove(2);
			}
			attachBmpToView(showImg);
			// 上传图片
			for (String imageUrl : paths) {
				// Each newly picked path gets its own upload task. Earlier images are not uploaded
				// again.
				uploadImage(imageUrl);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			EventBusUtils.postLoginSuccess();
			if (!TextUtils.isEmpty(etFeedBack.getText().toString()))
				feedback();
		}
	}

	/**
	 * Drops the image at slot i and its server path, hides every slot, then redraws the rest.
	 * Later images move down one slot. Example: removing slot 0 of [a, b, c] leaves b in slot 0
	 * and c in slot 1.
	 */
	private void removeUploadImage(int i) {
		String key = showImg.get(i);
		imageMap.remove(key);
		showImg.remove(i);
		clearUploadImage();
		attachBmpToView(showImg);
	}

	private void uploadImage(final String path) {
		try {
			Runnable thread = new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap;
					// Runs on a pool thread: decode, rotate by the angle read from the file,
					// compress to bytes, Base64-encode, then send as the "image" parameter.
					bitmap = MBitmapUtils.Bitmap2Bitemp(
							FeedbackActivity.this, path);
					int degree = MBitmapUtils.getBitmapDegree(path);
					if (degree != 0)
						bitmap = MBitmapUtils.rotateBitmapByDegree(bitmap,
								degree);
					byte[] data = MBitmapUtils.bitmap2bytes(bitmap);

					String image = Encodes.encodeBase64(data);
					HashMap<String, String> params = new HashMap<>();
					params.put("image", image);

					LoadControler request = mFeedbackModel
							.sendFeedbackPicture(FeedbackActivity.this, params,
									new IFeedbackBiz.FeedbackCallback() {

										@Override
										public void onSuccess(BaseResult result,
												int actionId) {
											FeedbackPictureResult result1 = (FeedbackPictureResult) result;
											String img_path = result1
													.getImg_path();
											try {
												// The path may have been removed while the upload
												// ran, and then the result is dropped. The index is
												// looked up again because earlier removals shift
												// slots.
												if (showImg.contains(path)) {
													int indexOf = showImg
															.indexOf(path);
													pbList.get(indexOf)
															.setVisibility(
																	View.GONE);
													// This entry is what feedback checks before it will
													// submit this image.
													imageMap.put(path, img_path);
												}
											} catch (Exception e) {
											}

										}

										@Override
										public void onError(String error,
												String stateCode, int actionId) {
											MessageUtils
													.showSimpleMessage(
															FeedbackActivity.this,
															TextUtils
																	.isEmpty(error) ? "图片上传失败"
																	: error);
											// The failed image is taken out of its slot, so it can be
											// chosen again and does not hold back submit.
											if (showImg != null && showImg.contains(path))
												removeUploadImage(showImg.indexOf(path));
											// Removes the request by actionId; the request was
											// stored under key "43".
											if (mRequestCache != null)
												mRequestCache
														.removeRequest(actionId
																+ "");
										}
									});
					if (request != null) {
						mRequestCache.pushRquest("43", request);
					}
				}

			};
			// Tasks run on the shared fixed thread pool. Any exception thrown while submitting is
			// swallowed, and that image is not uploaded.
			Future<?> submit = NewFixedExecutor.getNewFixedThreadPoolInstance()
					.submit(thread);
			if (mFutures == null) {
				mFutures = new ArrayList<>();
			}
			mFutures.add(submit);
		} catch (Exception e) {
		}
	}

	/**
	 * Only shows the first showImg.size() slots. Slots past the end are hidden by
	 * clearUploadImage, so callers that shrink the list call it first.
	 */
	private void attachBmpToView(List<String> showImg) {
		if (showImg.size() > 0)
			mTvTip.setVisibility(View.GONE);
		else
			mTvTip.setVisibility(View.VISIBLE);
		// The add button hides once all three slots are full.
		if (showImg.size() >= 3) {
			mAdd.setVisibility(View.GONE);
		} else
			mAdd.setVisibility(View.VISIBLE);
		for (int i = 0; i < showImg.size(); i++) {
			rlUploadList.get(i).setVisibility(View.VISIBLE);
			String key = showImg.get(i);
			String value = imageMap.get(key);
			// The spinner stays visible until the slot's image has a server path.
			pbList.get(i).setVisibility(value == null ? View.VISIBLE : View.GONE);
			// Keys are plain file paths, so a file scheme is added to load the local image.
			Uri uri = Uri.parse("file://" + key);
			ivUploadList.get(i).setImageURI(uri);
		}
	}

	private void clearUploadImage() {
		for (int i = 0; i < rlUploadList.size(); i++) {
			rlUploadList.get(i).setVisibility(View.GONE);
		}
	}

	/**
	 * 意见反馈
	 */
	private void feedback() {
		if (mFeedbackModel == null)
			return;

		AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
		// A null or "tourist" login type opens login with request code 1. onActivityResult then
		// calls feedback again.
		if (aToken.getLogintype() == null || "tourist".equals(aToken.getLogintype())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
			return;
		}
		
		String proposal = etFeedBack.getText().toString();

		if (TextUtils.isEmpty(proposal)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_feedback_empty);
			return;
		}
		
		// Checks the untrimmed length, unlike the counter, so surrounding spaces count here.
		if (proposal.length() > MAX_FEEDBACK_LENGTH) {
			MessageUtils.showSimpleMessage(this, R.string.tip_feedback_too_length);
			return;
		}
		
		List<UploadImgitem> feedbackImgs = new ArrayList<>();
		// Every shown image needs a server path. A single missing one aborts the whole submit with
		// a toast.
		for (String path : showImg) {
			String uploadPath = imageMap.get(path);
			if (uploadPath == null) {
				Toast.makeText(this, "亲，图片还没上传完，只有上传完了才能提交反馈哦",
						Toast.LENGTH_LONG).show();
				return;
			}
			UploadImgitem uploadImgitem = new UploadImgitem();
			uploadImgitem.setImg_path(uploadPath);
			feedbackImgs.add(uploadImgitem);
		}
		// The "image" parameter is a JSON array of items, each holding one img_path. It is empty
		// when no images are attached.
		String jStr = JsonManager.getInstance().serialize(feedbackImgs);

		Map<String, String> params = new HashMap<>();
		params.put("proposal", proposal);
		params.put("image", jStr);

		// The dialog is dismissed in both callbacks and again in onDestroy.
		DialogUtil.showProgressDialog(this);
		LoadControler request = mFeedbackModel.sendFeedback(this, params,
				new IFeedbackBiz.FeedbackCallback() {

					@Override
					public void onSuccess(BaseResult result, int actionId) {
						handleFeedbackResult(result);
						if (mRequestCache != null)
							mRequestCache.removeRequest(actionId + "");
						DialogUtil.dismissDialog();
					}

					@Override
					public void onError(String error, String stateCode,
							int actionId) {
						MessageUtils.showSimpleMessage(FeedbackActivity.this,
								error);
						if (mRequestCache != null)
							mRequestCache.removeRequest(actionId + "");
						DialogUtil.dismissDialog();
					}
				});

		if (request != null)
			mRequestCache.pushRquest("13", request);

	}

	/**
	 * 处理反馈返回结果
	 * 
	 * @param result
	 *            反馈BaseResult
	 */
	public void handleFeedbackResult(BaseResult result) {
		// On success the text, images, path mappings and slots are all reset, so the form is empty
		// for the next entry.
		MessageUtils.showSimpleMessage(FeedbackActivity.this,
				R.string.feedback_succeed);
		etFeedBack.setText("");
		showImg.clear();
		imageMap.clear();
		clearUploadImage();
		attachBmpToView(showImg);
	}

	/**
	 * 返回操作
	 */
	private void goBack() {
		// Calls super directly, so any onBackPressed override does not run.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Teardown: dismiss the dialog, clear pending requests, cancel uploads, drop queued
		// handler messages and release the model.
		DialogUtil.dismissDialog();
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		if (showImg != null) {
			showImg.clear();
			showImg = null;
		}

		if (rlUploadList != null) {
			rlUploadList.clear();
			rlUploadList = null;
		}
		if (mFutures != null) {
			for (Future f : mFutures) {
				// cancel(true) interrupts uploads that are already running and stops queued ones
				// from starting.
				f.cancel(true);
			}
			mFutures.clear();
		}
		if (feedbacks != null) {
			feedbacks.clear();
			feedbacks = null;
		}
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mFeedbackModel = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
