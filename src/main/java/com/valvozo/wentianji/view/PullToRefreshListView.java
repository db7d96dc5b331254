/*
 * A ListView whose hidden header row can be dragged down to ask for a refresh. The header is
 * inflated and measured once in initial, then hidden by a negative top padding equal to its
 * height. onScroll records which row is first visible, and onTouchEvent uses that to decide
 * whether a downward drag may move the header. A single status field drives a small state machine,
 * and changeHeaderViewByState redraws the arrow, spinner and text for whichever status is current.
 * When the user lets go past the threshold, refresh calls the OnPushListener, and the owner must
 * call onRefreshComplete afterwards to hide the header again.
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
 * 实现下拉刷新功能的ListView
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener{
	public static final String TAG = "PullToRefreshListView";
	/**
	 * Because of integer division, a 90px drag reveals 30px of header, while a 2px drag moves it
	 * by 0.
	 */
	private static final int RATIO = 3;// 实际的padding的距离与界面上偏移距离的比例
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;
	/**
	 * Holds one of the four STATUS_ constants, and starts and rests at STATUS_DONE.
	 */
	private int status;
	private LayoutInflater inflater;
	private LinearLayout headView;
	private TextView tvTips;
	private ProgressBar progressBar;
	private ImageView arrowImageView;
	private OnPushListener onPushListener;
	/**
	 * All touch handling is skipped until this is true; setOnPushListener turns it on.
	 */
	private boolean isFreshable = false;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * Y of the touch that the current drag is measured from; it is set on ACTION_DOWN, or when
	 * tracking starts in the middle of a move.
	 */
	private int startY;
	/**
	 * isRecored marks a drag that may move the header because the top row was showing. isBack
	 * marks that the arrow flipped on reaching the release state, so that a return to the pull
	 * state plays the reverse rotation.
	 */
	private boolean isRecored,isBack;
	/**
	 * firstItemIndex is the first visible position reported by onScroll, where 0 is the header
	 * itself. headContentHeight is the measured header height, which sets both the hiding padding
	 * and the release threshold.
	 */
	private int firstItemIndex,headContentHeight;
	
	public PullToRefreshListView(Context context){
		super(context);
		initial(context);
	}
	public PullToRefreshListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initial(context);
	}
	
	/**
	 * The header must be measured here, before any layout pass, because its hiding padding and the
	 * drag threshold both need its height. The arrow turns to -180 degrees in 250 ms and back in
	 * 200 ms; fillAfter keeps it at the end angle between the two turns.
	 */
	@SuppressLint("InflateParams") private void initial(Context context) {
		status = STATUS_DONE;
		setOnScrollListener(this);
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.head_pull_to_refresh_listview, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tvTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		Logger.e(TAG, "height: " + headContentHeight);
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// The header is added as a non-selectable header so that it sits at position 0, which is
		// what firstItemIndex == 0 tests.
		addHeaderView(headView, null, false);
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		status = STATUS_DONE;
	}	
	/**
	 * Measures a view that has no parent yet. A positive layout height is used exactly; otherwise
	 * the height is left unspecified so that the content decides it. Missing layout params count
	 * as full width and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Only the first visible position is kept; onTouchEvent reads it to decide whether a drag can
	 * pull the header.
	 */
	@Override public void onScroll(AbsListView listView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}
	@Override public void onScrollStateChanged(AbsListView scrollView, int scrollState) {}
	/**
	 * Every event is still passed to the list afterwards, so ordinary scrolling keeps working
	 * while the header follows the finger.
	 */
	@Override public boolean onTouchEvent(MotionEvent ev) {
		if(isFreshable){
			int tempY;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				if (firstItemIndex==0 && !isRecored)
					isRecored = true;
				break;
			case MotionEvent.ACTION_UP:
				if(isRecored){
					if (status != STATUS_REFRESHING) {
						// A release short of the threshold snaps the header closed. A release past
						// it opens the header fully with the spinner and then notifies the
						// listener.
						if (status == STATUS_PULL_TO_REFRESH) {
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
						if (status == STATUS_RELEASE_TO_REFRESH) {
							status = STATUS_REFRESHING;
							changeHeaderViewByState();
							refresh();
							Logger.e(TAG, "refresh");
						}
					}
					isRecored = false;
					isBack = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tempY = (int) ev.getY();
				// A drag that began lower in the list starts tracking once the list reaches its
				// top, measuring from the point where that happened.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				// The three status checks run in order within one event, so one move can fall from
				// release to pull or to done. A move from done into pull only gets its threshold
				// check on the next event.
				if (isRecored && status != STATUS_REFRESHING) {	
					if (status == STATUS_RELEASE_TO_REFRESH) {
						if ((tempY - startY) / RATIO < headContentHeight && (tempY - startY) > 0) {
							status = STATUS_PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
					}
					if (status == STATUS_PULL_TO_REFRESH) {
						// With a 60px header, a 180px drag gives 180 / 3 = 60, which reaches the
						// threshold and shows the release text; a 179px drag gives 59 and stays in
						// the pull state.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							status = STATUS_RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							status = STATUS_DONE;
							changeHeaderViewByState();
						}
					}
					if (status == STATUS_DONE) {
						if (tempY - startY > 0) {
							status = STATUS_PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (status == STATUS_PULL_TO_REFRESH) {
						// With a 60px header, a 90px drag gives -60 + 30 = -30, so half the header
						// shows. In the release state the same formula passes 0, and the header
						// drops further down.
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}
					if (status == STATUS_RELEASE_TO_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	/**
	 * Only sets the status and notifies the listener; the header is redrawn by the caller, as the
	 * ACTION_UP branch does before calling this.
	 */
	public void refresh(){
		status = STATUS_REFRESHING;
		doRefresh();
	}
	public void setFreshable(boolean isFreshable){
		this.isFreshable = isFreshable;
	}
	private void doRefresh(){
		if(onPushListener != null){
			onPushListener.onRefresh();
			isFreshable = true;
		}
	}
	/**
	 * Applies the current status to the header views and is called after each status change.
	 */
	private void changeHeaderViewByState() {
		switch (status) {
		case STATUS_PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tvTips.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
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
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tvTips.setText("正在刷新");
			break;
		case STATUS_DONE:
			// Hides the header again and resets the arrow image after any rotation.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			tvTips.setText("下拉刷新");
			break;
		}
	}
	
	/**
	 * The owner calls this when its refresh work ends. Until then status stays STATUS_REFRESHING,
	 * and both moves and releases leave the header alone.
	 */
	public void onRefreshComplete(){
		status = STATUS_DONE;
		changeHeaderViewByState();
	}
	
	public void setOnPushListener(OnPushListener onPushListener) {
		this.onPushListener = onPushListener;
		isFreshable = true;
	}
	
	public interface OnPushListener{
		void onRefresh();
	}
}
