/*
 * A ListView with a hidden header that the user drags down to trigger a refresh, plus a fixed
 * footer. While the list is at its first item, touch moves push the header in through its top
 * padding at a third of the finger's travel, moving status between done, pull-to-refresh and
 * release-to-refresh. changeHeaderViewByState updates the arrow, tip text and progress bar for
 * each state. Releasing in release-to-refresh enters refreshing and calls the OnPushListener, and
 * the caller must then call onRefreshComplete to hide the header again. Touch handling only runs
 * while isFreshable is true, which setOnPushListener turns on.
 */
package com.valvozo.wentianji.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.log.Logger;

/**
 * Topic列表展示的自定义ListView，支持下拉刷新
 *
 */
public class TopicListView extends ListView implements AbsListView.OnScrollListener {
	public static final String TAG = "LoadMoreListView";

	/**
	 * Header states: PULL while dragged less than the trigger distance, RELEASE once past it,
	 * REFRESHING after release, and DONE when hidden.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;
	/**
	 * The header moves one pixel per RATIO pixels of finger travel, using integer division.
	 */
	private static final int RATIO = 3;
	/**
	 * Chooses the red or the blue arrow and tip colour in changeHeaderViewByState.
	 */
	private boolean isStock;
	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tvTips;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * The top padding runs from -headContentHeight (hidden) to 0 (fully shown), and a pull
	 * triggers once travel / RATIO reaches this value.
	 */
	private int headContentHeight;

	/**
	 * True once a drag start has been recorded while the first visible item is index 0.
	 */
	private boolean isRecored;
	/**
	 * Set on entering RELEASE so that dropping back to PULL plays the reverse arrow rotation.
	 */
	private boolean isBack;
	private boolean isFreshable = false;
	private int startY;
	private int status = STATUS_DONE;
	/**
	 * Updated by onScroll; the header is item 0, so 0 means the list is at its top.
	 */
	private int firstItemIndex;
	private OnPushListener onPushListener;

	public TopicListView(Context context) {
		super(context);
		initial(context);
	}
	
	public TopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}
	
	public void setStock(boolean isStock) {
		this.isStock = isStock;
	}

	@SuppressLint("InflateParams")
	private void initial(Context context) {
		// Registers this view itself so that onScroll keeps firstItemIndex current.
		super.setOnScrollListener(this);
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.head_topic_listview, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		/*
		 * 设置刷新箭头图标的最小尺寸
		 */
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50); 
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tvTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		//为headView 进行测量尺寸，完了获得高度（里面的高、宽都没设任何固定值）
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		Logger.e(TAG, "height: "+headContentHeight);
		headView.setPadding(0, -1 * headContentHeight, 0, 0);//这样headView 就拉上去了，即隐藏了
		headView.invalidate();
		addHeaderView(headView, null, false);
		
		LinearLayout foot = (LinearLayout) inflater.inflate(R.layout.foot_topic, null);
		addFooterView(foot);
		
		// The arrow turns 180° anticlockwise about its centre over 250 ms on entering RELEASE, and
		// back over 200 ms. fillAfter keeps the final angle.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		status = STATUS_DONE;
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {// 当滚动状态改变时被调用
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event still reaches the normal ListView handling at the end, so the list keeps
		// scrolling during a pull.
		if (isFreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				// A drag start only counts when the list is at its top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isRecored) {//已记录下拉起点，松手时根据状态更新UI
					if (status != STATUS_REFRESHING) {
						// Status is tested twice in sequence; once PULL has become DONE the second
						// test no longer matches, so a short pull just hides the header.
						if (status == STATUS_PULL_TO_REFRESH) {// 下拉还没到达一定长度就松开手，退回去
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
						if (status == STATUS_RELEASE_TO_REFRESH) {
							status = STATUS_REFRESHING;
							changeHeaderViewByState();
							// changeHeaderViewByState has already shown the header at full height
							// before the listener is notified.
							refresh();
							Logger.e(TAG, "refresh");
						}
					}
					// Reset for the next gesture, while a refresh in progress is left for
					// onRefreshComplete to end.
					isRecored = false;
					isBack = false;
				}
				break;
			case MotionEvent.ACTION_MOVE://被拉动的长度存到tempY里，再通过改变headView的padding 来显示出来（或隐藏）
				int tempY = (int) ev.getY();
				// If the touch began lower in the list, the start point is taken from the first
				// move seen at the top.
				if (!isRecored && firstItemIndex == 0) {//已滚到顶部，记录下拉起点
					isRecored = true;
					startY = tempY;
				}
				if (isRecored && status != STATUS_REFRESHING) {
					/*
					 * status 状态变更总结:
					 * 若拉动的距离未超headContentHeight = 头布局的高度，则status = 0；超过，则status = 1；若反方向超过，则状态恢复成默认 STATUS_DONE
					 */
					if (status == STATUS_RELEASE_TO_REFRESH) {
						if ((tempY - startY) / RATIO < headContentHeight && tempY - startY > 0) {//headView 以滑动距离的 1/RATIO 的速度拉出
							status = STATUS_PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
					}
					if (status == STATUS_PULL_TO_REFRESH) {
						// e.g. with headContentHeight 100, the pull switches to RELEASE once
						// travel reaches 300 pixels, when the padding has reached 0.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							status = STATUS_RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
					}

					// The blocks run in order on the same event, so DONE can become PULL here and
					// get its padding below at once, while the PULL-to-RELEASE check waits for the
					// next move.
					if (status == STATUS_DONE) {
						if (tempY - startY > 0) {
							status = STATUS_PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (status == STATUS_PULL_TO_REFRESH) {
						// With height 100 and travel 150 the padding is -100 + 50 = -50, showing
						// half the header.
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}

					if (status == STATUS_RELEASE_TO_REFRESH) {
						// Same formula as above, so past the trigger the header keeps sliding down
						// with a positive top padding; e.g. travel 450 gives 50.
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets REFRESHING and notifies the listener, but does not change the header views itself.
	 */
	public void refresh() {
		status = STATUS_REFRESHING;
		doRefresh();
	}

	public void setFreshable(boolean isFreshable) {
		this.isFreshable = isFreshable;
	}

	/**
	 * 通知监听者执行刷新
	 */
	private void doRefresh() {
		if (onPushListener != null) {
			onPushListener.onRefresh();
			// Only reached when a listener exists, so a refresh with no listener leaves
			// isFreshable unchanged.
			isFreshable = true;
		}
	}

	/**
	 * 根据当前不同的状态，设置箭头，文本的变化，以及显示刷新进度图片等。
	 */
	private void changeHeaderViewByState() {
		// Colours are reapplied on every state change, so a change to isStock shows at the next
		// one.
		if (isStock) {
			arrowImageView.setImageResource(R.drawable.arrow_red);
			tvTips.setTextColor(getResources().getColor(R.color.standard_red));
		} else {
			arrowImageView.setImageResource(R.drawable.arrow_blue);
			tvTips.setTextColor(getResources().getColor(R.color.standard_blue));
		}
		
		switch (status) {
		case STATUS_PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tvTips.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// Clearing isBack here makes the reverse rotation play only once per return from
			// RELEASE.
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
				tvTips.setText("下拉刷新");
			} else {
				tvTips.setText("下拉刷新");
			}
			break;

		case STATUS_RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tvTips.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tvTips.setText("松开刷新");
			break;

		case STATUS_REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tvTips.setText("正在刷新");
			break;
		case STATUS_DONE:
			// Negative padding equal to the header height moves it above the list, hiding it.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tvTips.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Must be called after a refresh; until then status stays REFRESHING, pulls do not move the
	 * header and releases do nothing.
	 */
	public void onRefreshComplete() {
		status = STATUS_DONE;
		changeHeaderViewByState();
	}

	/**
	 * 设置onPushListener.
	 * 
	 * @param onPushListener The onPushListener to set
	 */
	public void setOnPushListener(OnPushListener onPushListener) {
		this.onPushListener = onPushListener;
		// Setting a listener enables pulling, overriding an earlier setFreshable(false).
		isFreshable = true;
	}

	public interface OnPushListener {
		public void onRefresh();
	}

	/**
	 * 为传入的子View 指定MeasureSpec，以让子View 能进行测量
	 * @param child 需要测量尺寸的View
	 */
	private void measureView(View child) {
		// The header was inflated with no parent, so it may have no layout params; the default is
		// full width and wrap-content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A zero parent spec is unspecified, so the width is measured without a bound.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. Wrap-content and match-parent are negative
		// constants and fall to unspecified, so the header measures at its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
