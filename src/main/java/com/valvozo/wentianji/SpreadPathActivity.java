/*
 * Shows the spread path of one news item. It reads the article, theme, channel and list position
 * from the launch intent and requests the path entries for the news id through the spread-path
 * model. When the result arrives, it computes one point per entry and draws connecting lines on a
 * SpreadPathView. Each point gets a node: a circle holding a rank number or a logo, plus a caption
 * with source and time. Tapping a node opens NewsSourceActivity with that entry's url, and values
 * returned from there are passed back to this screen's caller. Sharing briefly shows header and
 * footer images, snapshots the scroll view into a bitmap and opens a ShareDialog.
 */
package com.valvozo.wentianji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.SpreadPathResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ISpreadPathBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathCircleView;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示传播路径
 */
public class SpreadPathActivity extends BaseActivity implements View.OnClickListener {
	public final static String TAG = SpreadPathActivity.class.getSimpleName();
	// 主view
	private SpreadPathView mSpView;
	private ImageView mIvIndexHeader;
	private ScrollView mSvSpreadPath;
	private ViewGroup mIndexFooter;
	private ImageView mIvIndexFooter;
	private ViewGroup mIndexHeader;
	private TextView tvTitle, tvSpreadTitle, tvSize;
	private ViewGroup rlBack, rlShare;
	// model
	private ISpreadPathBiz mSpreadPathModel;
	private LoadControlerCache mRequestCache;
	// data
	private News mNews;// 文章
	private TianJiThemeResult.ThemeResult.Theme mTheme;// 主题
	private List<SpreadPathResult.SpreadPath> mPaths;
	// 标志
	private int mFromMark = -1;// startActivityForResult标志位
	private String mNewsId;
	private boolean mIsNightMode;
	// 屏幕尺寸
	private int mScreenCenterX;
	private int mLeftX;
	private int mRightX;
	// view的尺寸
	private int mBorder;// 边线宽度
	private int mColorBorder;
	private int mColor;
	/**
	 * Reassigned for every node in drawSpreadPath and read again in the same iteration to offset
	 * that node's caption.
	 */
	private int mDiamterSpreadView;// 当前正在绘制的view的直径
	private int mMarginVerticalFirst;// 转播第一个到转播第二个之间的距离
	private int mMarginVertical;// 转播路径上的点和点之间的距离

	/**
	 * Entry i of mPoints is the center of the node for entry i of mPaths.
	 */
	private List<Point> mPoints;// 所有转播路径点
	private String mChannel = "";
	private int index;
	private boolean isBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread_path);
		init();
	}

	private void init() {
		mTag = this.getClass().getSimpleName();
		// 设置页面编码
		mPageCode = "00010";
		mSpreadPathModel = TianjiModelFactory.getSpreadPathProxy(this);

		// 从上个页面获取信息
		Intent intent = getIntent();
		mTheme = (TianJiThemeResult.ThemeResult.Theme) intent
				.getSerializableExtra("theme");
		mNews = intent.getParcelableExtra("news");
		mFromMark = intent.getIntExtra(
				"from",
				-1);
		mChannel = intent.getStringExtra("channel");
		// getStringExtra gives null when the extra is absent; an empty string keeps the value
		// forwarded to NewsSourceActivity non-null.
		if (mChannel == null) {
			mChannel = "";
		}
		index = intent.getIntExtra("index", -1);
		isBanner = intent.getBooleanExtra("isBanner", false);
		mNewsId = getIntent().getStringExtra("newsId");
		mIsNightMode = UserSettingKeeper.getNightMode(this);
		mRequestCache = new LoadControlerCache();
		// The views must be bound before the request, because its success callback writes into
		// tvSpreadTitle and tvSize. The values set by initDemension are read only when the result
		// is drawn.
		initView();
		getSpreadPath();
		initDemension();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mSvSpreadPath = (ScrollView) findViewById(R.id.sv_spread_path);
		tvSpreadTitle = (TextView) findViewById(R.id.tv_spread_title);
		tvSize = (TextView) findViewById(R.id.tv_size);
		mSpView = (SpreadPathView) findViewById(R.id.spv);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlShare = (ViewGroup) findViewById(R.id.rl_share);
		mIndexFooter = (ViewGroup) findViewById(R.id.index_footer);
		mIvIndexFooter = (ImageView) findViewById(R.id.iv_index_footer);
		mIndexHeader = (ViewGroup) findViewById(R.id.index_header);
		mIvIndexHeader = (ImageView) findViewById(R.id.iv_index_header_title);
		tvTitle.setText(R.string.spread_path);
		rlBack.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		Resources r = getResources();
		// Minimum height is the screen height minus the top bar and the status bar, so the path
		// view fills at least the visible area below the bar.
		int sh = ScreenUtils.getScreenHeight(this)
				- (int) r.getDimension(R.dimen.height_top_bar)
				- ScreenUtils.getStatusHeight(this);
		mSpView.setMinimumHeight(sh);
		mBorder = (int) r.getDimension(R.dimen.border_width_sv);
		mColor = r.getColor(R.color.light_gray);
		mColorBorder = r.getColor(R.color.tiny_gray);
		initScrollView();
	}

	@SuppressWarnings("deprecation")
	private void initScrollView() {
		// Widths are 0 until the first layout pass, so the image heights are set from a one-shot
		// global layout listener that removes itself after running.
		mSvSpreadPath.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// 按宽度比例设置页眉页脚图片的高度
						int indexFooterWidth = mIndexFooter.getWidth();
						// Footer image height is three quarters of its container width and header
						// image height is one quarter, e.g. width 1080 gives 810 and 270.
						int indexFooterHeight = (int) (indexFooterWidth * 0.75);
						// Skipped while the width is still 0, so a zero height is never written.
						if (indexFooterHeight > 0) {
							ViewGroup.LayoutParams lp2 = mIvIndexFooter.getLayoutParams();
							if (null != lp2) {
								lp2.height = indexFooterHeight;
							}
						}
						int indexHeaderWidth = mIndexHeader.getWidth();
						int indexHeaderHeight = (int) (indexHeaderWidth * 0.25);
						if (indexHeaderHeight > 0) {
							ViewGroup.LayoutParams lp3 = mIvIndexHeader.getLayoutParams();
							if (null != lp3) {
								lp3.height = indexHeaderHeight;
							}
						}
						// removeOnGlobalLayoutListener exists only from API 16; older releases use
						// the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mSvSpreadPath.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mSvSpreadPath.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						mSvSpreadPath.invalidate();

					}
				});
	}

	@SuppressLint("NewApi")
	private void initDemension() {
		int w = ScreenUtils.getScreenWidth(this);
		// For a 1080 px wide screen: center 540, left column 360, right column 720.
		mScreenCenterX = w / 2;
		mLeftX = w / 3;
		mRightX = mLeftX * 2;
		// Raw pixel gaps, not dimension resources, so they do not scale with screen density.
		mMarginVerticalFirst = 200;
		mMarginVertical = 160;
	}

	private void getSpreadPath() {
		// Both callbacks remove the request from the cache by the action id as a string. Success
		// draws the path, and an error only shows the message.
		LoadControler controler = mSpreadPathModel.getSpreadPath(this, mNewsId,
				new BaseModel.BaseCallback() {

					@Override
					public void onSuccess(BaseResult results, String key,
							int actionId) {
						handleGetSpreadPathResult(results);
						mRequestCache.removeRequest(actionId + "");
					}

					@Override
					public void onError(String errorMsg, String errorCode,
							int actionId) {
						showMessage(errorMsg);
						mRequestCache.removeRequest(actionId + "");
					}
				});
		// A null controller means there is nothing to track; otherwise it is stored under the key
		// "16".
		if (controler != null) {
			mRequestCache.pushRquest("16", controler);
		}
	}

	private void handleGetSpreadPathResult(BaseResult results) {
		// The result is cast to SpreadPathResult, so this callback expects that type.
		mPaths = ((SpreadPathResult) results).getResult();
		drawSpreadPath();
	}

	@SuppressWarnings("deprecation")
	private void drawSpreadPath() {
		// An empty list leaves the title, the count and the view untouched.
		if (mPaths.size() < 1) {
			return;
		}
		tvSpreadTitle.setText(mPaths.get(0).getTitle());
		tvSize.setText(getString(R.string.spread_path_count, mPaths.size()));
		// Points must exist first: both the line drawing and every node's margins index into
		// mPoints.
		initPoints();
		mSpView.drawLines(mPoints);
		Resources r = getResources();
		int diameterLightFirst = (int) r
				.getDimension(R.dimen.diam_light_first);
		int diamLight = (int) r.getDimension(R.dimen.diam_light);
		int diamSpreadFirst = (int) r
				.getDimension(R.dimen.diam_sv_circle_first);
		int diamSpread = (int) r.getDimension(R.dimen.diam_sv_circle);

		for (int i = 0; i < mPaths.size(); i++) {
			SpreadPathResult.SpreadPath path = mPaths.get(i);
			// The 1-based position is stored on the entry as its rank and shown until a logo
			// replaces it.
			path.setRank("" + (i + 1));
			int diameterLight = 0;
			// The first node uses the larger halo and circle dimensions; all others share the
			// smaller ones.
			if (i == 0) {
				diameterLight = diameterLightFirst;
				mDiamterSpreadView = diamSpreadFirst;
			} else {
				diameterLight = diamLight;
				mDiamterSpreadView = diamSpread;
			}

			// 光圈
			final FrameLayout fl = new FrameLayout(this);

			// Only the first three nodes get the halo drawable; later frames have the same size
			// but no background.
			if (i < 3) {
				fl.setBackgroundResource(R.drawable.light_circle);
			}
			// 设置光圈位置
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					diameterLight, diameterLight);
			// The margins center the frame on its point, e.g. point (540, 400) with diameter 120
			// gives left 480 and top 340.
			final int marginTop = mPoints.get(i).y - diameterLight / 2;
			final int marginLeft = mPoints.get(i).x - diameterLight / 2;
			params.setMargins(marginLeft, marginTop, 0, 0);
			// 显示圆圈
			final SpreadPathCircleView v = showCircleView(null, fl, mDiamterSpreadView);
			// 显示排名
			showRank(fl, path.getRank());
			// Volley's ImageLoader may call onResponse first with a null bitmap while the image is
			// still loading. The null check waits for the real bitmap, then sets it on the circle,
			// redraws it and removes the rank text.
			if (!TextUtils.isEmpty(path.getLogoImage())) {
				ImageLoader imageLoader = BaseModel.getInstance()
						.getImageLoader();
				imageLoader.get(path.getLogoImage(), null,
						new ImageLoader.ImageListener() {

							@Override
							public void onResponse(final ImageLoader.ImageContainer response,
									boolean isImmediate) {
								Bitmap bmp = response.getBitmap();
								if (null != bmp) {
									v.setmImg(bmp);
									v.postInvalidate();
									// 隐藏名次
									hideRank(fl);
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
			}
			fl.setClickable(true);
			// The index stored as the tag lets the click handler pick the matching entry's url.
			fl.setTag(i);
			fl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SpreadPathActivity.this,
							NewsSourceActivity.class);
					intent.putExtra("isFromSpread", true);
					intent.putExtra("channel", mChannel);
					intent.putExtra("from", mFromMark);
					intent.putExtra("index", index);
					intent.putExtra("isBanner", isBanner);
					intent.putExtra("theme", mTheme);
					intent.putExtra("news", mNews);
					if (v.getTag() instanceof Integer) {
						int position = (Integer) v.getTag();
						intent.putExtra("url",
								mPaths.get(position).getUrl());
					}
					intent.putExtra("isStock", false);
					// mFromMark is the request code, so onActivityResult can recognise this
					// screen's result.
					startActivityForResult(intent, mFromMark);
				}
			});
			mSpView.addView(fl, params);

			// 显示转播信息
			TextView tvInfo = new TextView(this);
			tvInfo.setGravity(Gravity.CENTER);
			// Caption text is the source, plus a first-spreader marker for entry 0 only, then a
			// line break and the time.
			String info = path.getFrom()
					+ (i == 0 ? getString(R.string.spread_path_first) : "")
					+ "\n" + path.getTime();
			tvInfo.setText(info);
			tvInfo.setTextColor(r.getColor(R.color.newscircle_title_color));
			// getDimension returns pixels while setTextSize expects sp, so the value is converted
			// first.
			tvInfo.setTextSize(ScreenUtils
					.px2sp(this, r
							.getDimension(R.dimen.font_size_spread_path_info)));
			int margin = (int) r.getDimension(R.dimen.margin_horizontal_large);
			RelativeLayout.LayoutParams paramsTvInfo = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Node 0's caption starts at its point's y. Others start 10 px below the circle's
			// bottom edge, e.g. y 600 and diameter 100 give 660.
			int marginTopTvInfo = mPoints.get(i).y
					+ (i == 0 ? 0 : mDiamterSpreadView / 2 + 10);

			// Even indexes align the caption to the left edge and odd ones to the right, the same
			// sides as their nodes in the column layout.
			if (i % 2 == 0) {
				paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);

				paramsTvInfo.setMargins(margin, marginTopTvInfo, 0, 0);
			} else {
				paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);

				paramsTvInfo.setMargins(0, marginTopTvInfo, margin, 0);
			}
			mSpView.addView(tvInfo, paramsTvInfo);
		}
	}

	// 画一个圈并加上边线
	private SpreadPathCircleView showCircleView(Bitmap bmp, ViewGroup rl, int diamFramLayout) {
		// The circle view takes a radius, so half the frame diameter is passed; it is centered
		// inside the frame.
		SpreadPathCircleView cv = new SpreadPathCircleView(this,
				diamFramLayout / 2, mBorder, mColor, mColorBorder, bmp);
		FrameLayout.LayoutParams paramsCv = new FrameLayout.LayoutParams(
				diamFramLayout, diamFramLayout);
		paramsCv.gravity = Gravity.CENTER;
		rl.addView(cv, paramsCv);
		return cv;
	}

	// 显示名次
	private void showRank(ViewGroup rl, String rank) {
		TextView tvNum = new TextView(this);
		tvNum.setText(rank);
		// Text style comes from a style resource through the deprecated context-taking
		// setTextAppearance.
		tvNum.setTextAppearance(this, R.style.SpreadPathNumStyle);
		FrameLayout.LayoutParams paramsTvNum = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTvNum.gravity = Gravity.CENTER;
		rl.addView(tvNum, paramsTvNum);
	}

	private void hideRank(ViewGroup rl) {
		// The frame holds the circle view and the rank TextView, so removing TextView children
		// drops only the rank.
		for (int i = 0; i < rl.getChildCount(); i++) {
			View tvRank = rl.getChildAt(i);
			if (tvRank instanceof TextView) {
				rl.removeView(tvRank);
			}
		}
	}

	private void addFoot(int diam) {
		int foot_h = (int) getResources().getDimension(R.dimen.height_standard);
		RelativeLayout.LayoutParams paramsFoot = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, foot_h);
		// The footer sits one diameter below the last point, but never higher than the screen
		// bottom minus the footer height. For example, with last y 900, diameter 100 and limit
		// 1700, it goes at 1700.
		int marginTop = mPoints.get(mPoints.size() - 1).y + diam;
		int yScreenBottom = ScreenUtils.getScreenHeight(this)
				- ScreenUtils.getStatusHeight(this) - foot_h;
		marginTop = marginTop < yScreenBottom ? yScreenBottom : marginTop;
		paramsFoot.setMargins(0, marginTop, 0, 0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.foot_spread_path, mSpView, false);
		mSpView.addView(foot, paramsFoot);
	}

	/**
	 * 计算传播路径上点的位置
	 */
	private void initPoints() {
		// Rebuilt on every call, so an earlier layout never leaks into a new one.
		mPoints = new ArrayList<Point>();
		int size = mPaths.size();
		if (size < 1) {
			return;
		}
		int tvBottom = tvSize.getBottom();
		int diamLightFirst = (int) getResources().getDimension(
				R.dimen.diam_light_first);
		int titleHeight = (int) getResources().getDimension(
				R.dimen.font_size_big);
		// The first point is centered horizontally. It lies below the count text by half the first
		// halo plus the big font size dimension.
		Point p = new Point(mScreenCenterX, tvBottom + diamLightFirst / 2
				+ titleHeight);
		mPoints.add(p);
		if (size < 2) {
			return;
		}
		for (int i = 1; i < size; i++) {
			p = new Point();
			if (i % 2 == 1) {
				p.x = mRightX;
			} else {
				p.x = mLeftX;
			}
			// Point i (i ≥ 1) has y = first y + 200 + (i - 1) * 160. With a first y of 300: i=1
			// gives 500 (right), i=2 gives 660 (left), i=3 gives 820 (right).
			p.y = mPoints.get(0).y + mMarginVerticalFirst + (i - 1)
					* mMarginVertical;
			mPoints.add(p);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_top_bar_back) {
			goBack();
		} else if (id == R.id.rl_share) {
			share();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void share() {
		// The snapshot must include the header and footer. They are made visible at the end of
		// this method, and the capture waits for the layout pass that follows. The listener then
		// hides them again and opens the dialog.
		mIndexHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						boolean isNightMode = UserSettingKeeper
								.getNightMode(SpreadPathActivity.this);
						int styleId = R.style.DayDialogTheme;
						if (isNightMode) {
							styleId = R.style.NightDialogTheme;
						}
						Bitmap bitmap = MBitmapUtils
								.getBitmapByView(mSvSpreadPath);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mSvSpreadPath.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}else {
							mSvSpreadPath.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						}
						mSvSpreadPath.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							
							@Override
							public boolean onPreDraw() {
								mSvSpreadPath.getViewTreeObserver().removeOnPreDrawListener(this);
								// Scrolls back by the header height before the next frame. The
								// listener then removes itself and returns false, which cancels
								// that single draw so the scroll offset is not seen.
								mSvSpreadPath.scrollBy(0, -mIndexHeader.getHeight());
								return false;
							}
						});
						// Shifts content by the header height just before the header is hidden,
						// and the pre-draw listener above undoes this.
						mSvSpreadPath.scrollBy(0, mIndexHeader.getHeight());
						mIndexHeader.setVisibility(View.GONE);
						mIndexFooter.setVisibility(View.GONE);
						ShareDialog dialog = new ShareDialog(
								SpreadPathActivity.this, bitmap,
								R.string.share_news, styleId);
						dialog.show();
					}
				});
		// These visibility changes cause the layout pass that triggers the listener registered
		// above.
		mIndexHeader.setVisibility(View.VISIBLE);
		mIndexFooter.setVisibility(View.VISIBLE);
	}

	private void goBack() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK for the request code used when opening NewsSourceActivity. Each
		// non-empty "value" or "like_value" is copied onto this activity's launch intent, which is
		// then set as this screen's result for its caller.
		if (requestCode == mFromMark && Activity.RESULT_OK == resultCode) {
			if (null != data) {
				String value = data.getStringExtra("value");
				String likeValue = data.getStringExtra("like_value");
				if (!TextUtils.isEmpty(value)) {
					getIntent().putExtra("value", value);
					setResult(Activity.RESULT_OK, getIntent());
				}
				if(!TextUtils.isEmpty(likeValue)) {
					getIntent().putExtra("like_value", likeValue);
					setResult(Activity.RESULT_OK, getIntent());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the request cache, path entries and points before the base class teardown.
		if (null != mRequestCache) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		if (null != mPaths) {
			mPaths.clear();
			mPaths = null;
		}
		if (null != mPoints) {
			mPoints.clear();
			mPoints = null;
		}
		mSpreadPathModel = null;
		super.onDestroy();
	}
}
