/*
 * A ListView with two extras: a pull-down header that asks for a refresh, and a footer that asks
 * for more rows when the list is scrolled to its end. Both views are measured in initial and
 * hidden by negative top padding equal to their heights. onScroll tracks the first and last
 * visible positions and starts loadMore when the last row comes into view while moving forward.
 * onTouchEvent moves the header through the pull, release, refreshing and done states. One status
 * field serves both header and footer, and neither feature runs until its listener is set.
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

public class RefreshAndLoadMoreListView extends ListView implements AbsListView.OnScrollListener{

	public static final String TAG = "RefreshAndLoadMoreListView";
	private static final int RATIO = 3;
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;
	/**
	 * Used only by the footer logic, while the list waits for more rows.
	 */
	private static final int STATUS_LOADING_MORE = 4;
	/**
	 * One field serves both the header and the footer logic. Refreshing and loading more each
	 * overwrite it, and each completion method resets it to STATUS_DONE.
	 */
	private int status;
	private LayoutInflater inflater;
	private LinearLayout headView;
	private TextView tvTips,tvLoadMore;
	private ProgressBar progressBar,pbLoading;
	private ImageView arrowImageView;
	private OnRefreshListener onRefreshListener;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * footHeight is the measured footer height, used as the negative padding that hides the
	 * footer.
	 */
	private int startY,headContentHeight,footHeight;
	/**
	 * isLoadMoreable and isRefreshable gate the two features and start false. isTouchDirectionUp
	 * is true when the last visible position grew since the previous scroll callback.
	 */
	private boolean isRecored,isBack,isLoadMoreable,isRefreshable,isTouchDirectionUp = false;
	private int firstItemIndex,lastVisibleItem;
	private LinearLayout llFootView;
	/**
	 * The last visible position from the previous onScroll, compared against to tell scrolling
	 * toward the end from scrolling back.
	 */
	private int lastIndexTemp = 0;
	private OnLoadMoreListener onLoadMoreListener;
	
	public RefreshAndLoadMoreListView(Context context){
		super(context);
		initial(context);
	}
	public RefreshAndLoadMoreListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initial(context);
	}

	/**
	 * The header is set up as in a plain pull list. The footer is measured the same way and hidden
	 * by its own height, and changeFootViewByState then shows its text and hides its spinner for
	 * the starting STATUS_DONE.
	 */
	@SuppressLint("InflateParams") private void initial(Context context) {
		isLoadMoreable = false;
		isRefreshable = false;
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
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		llFootView = (LinearLayout)inflater.inflate(R.layout.foot_load_more_listview, null);
		measureView(llFootView);
		footHeight = llFootView.getMeasuredHeight();
		llFootView.setPadding(0, -1 * footHeight, 0, 0);
		// The footer is added after the header, so totalItemCount in onScroll counts both extra
		// rows.
		addFooterView(llFootView);
		tvLoadMore = (TextView) llFootView.findViewById(R.id.tv_lv_foot);
		pbLoading = (ProgressBar) llFootView.findViewById(R.id.pb_lv_foot);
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
		changeFootViewByState();
	}
	
	@Override public void onScroll(AbsListView listView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
		if (isLoadMoreable) {
			// Example: with first visible 10 and 8 rows on screen, the last visible position is
			// 17. If totalItemCount is 18, the footer is the last visible row, and if the previous
			// callback reported 16, the position grew, so loading starts.
			lastVisibleItem = firstVisiableItem + visibleItemCount -1;
			isTouchDirectionUp = lastVisibleItem - lastIndexTemp > 0 ? true : false;
			lastIndexTemp = lastVisibleItem;
			// The status check stops a second loadMore while one is pending. Requiring growth
			// keeps repeated callbacks that report the same last position from starting another
			// load.
			if ((lastVisibleItem == (totalItemCount-1)) && isTouchDirectionUp && status != STATUS_LOADING_MORE) {
				status = STATUS_LOADING_MORE;
				loadMore();
			}
		}
	}
		
	@Override public void onScrollStateChanged(AbsListView scrollView, int scrollState) {}
	
	/**
	 * Tracking starts only while position 0, the header, is visible. Every event still reaches the
	 * list afterwards, so normal scrolling continues.
	 */
	@Override public boolean onTouchEvent(MotionEvent ev) {
		if(isRefreshable){
			int tempY;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				if (firstItemIndex==0 && !isRecored)
					isRecored = true;
				break;
			case MotionEvent.ACTION_UP:
				if(isRecored && isRefreshable){
					if (status != STATUS_REFRESHING) {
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
				if(isRefreshable){
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						startY = tempY;
					}
					// The checks run in sequence within one event, so one move can fall from
					// release to pull or to done. A move out of done into pull has its threshold
					// tested on the next event.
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
							// With a 60px header, the release state needs a drag of at least
							// 180px, since 180 / 3 = 60.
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
							// Pulling 90px with a 60px header gives padding -60 + 30 = -30, so
							// half the header shows.
							headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
						}
						if (status == STATUS_RELEASE_TO_REFRESH) {
							headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
						}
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
	 * Shows the footer spinner at full height, then calls the listener. isTouchDirectionUp is
	 * cleared, so the next trigger needs fresh forward movement.
	 */
	public void loadMore(){
		status = STATUS_LOADING_MORE;
		changeFootViewByState();
		isTouchDirectionUp = false;
		doLoadMore();
	}
	
	/**
	 * Redraws the header as refreshing before calling the listener, so a direct call from the
	 * owner also opens the header with its spinner.
	 */
	public void refresh(){
		status = STATUS_REFRESHING;
		changeHeaderViewByState();
		isTouchDirectionUp = false;
		doRefresh();
	}
	
	private void doLoadMore(){
		if (onLoadMoreListener!= null) {
			onLoadMoreListener.onLoadMore();
		}
	}
	
	private void doRefresh(){
		if(onRefreshListener != null){
			onRefreshListener.onRefresh();
		}
	}
	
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
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tvTips.setText("正在刷新");
			break;
		case STATUS_DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			tvTips.setText("下拉刷新");
			break;
		}
	}
	
	/**
	 * Only STATUS_DONE and STATUS_LOADING_MORE change the footer; header states leave it as it is.
	 */
	private void changeFootViewByState(){
		switch(status){
		case STATUS_DONE:
			pbLoading.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.VISIBLE);
			llFootView.setPadding(0, -1 * footHeight, 0, 0);
			break;
		case STATUS_LOADING_MORE:
			pbLoading.setVisibility(View.VISIBLE);
			tvLoadMore.setVisibility(View.GONE);
			llFootView.setPadding(0, 0, 0, 0);
			break;
		}
	}
	
	/**
	 * The owner calls this once new rows are in place. It hides the footer and resets status so
	 * that onScroll may start the next load.
	 */
	public void onLoadMoreCompleted(){
		status = STATUS_DONE;
		changeFootViewByState();
	}
	
	/**
	 * Closes the header and returns status to STATUS_DONE, which lets moves and releases drive the
	 * header again.
	 */
	public void onRefreshComplete(){
		status = STATUS_DONE;
		changeHeaderViewByState();
	}
	
	/**
	 * Can turn footer loading off after a listener was set, since setOnLoadMoreListener turns it
	 * on.
	 */
	public void setLoadMoreable(boolean isLoadMoreable){
		this.isLoadMoreable = isLoadMoreable;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
		isLoadMoreable = true;
	}

	/**
	 * Setting a listener also switches on pull handling in onTouchEvent.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		isRefreshable = true;
	}
	
	/**
	 * Measures a view that has no parent, before layout. The height is exact when the params give
	 * a positive one, and otherwise unspecified so the content sets it. Missing params count as
	 * full width and wrap-content height.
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
	
	
	public interface OnRefreshListener {
		void onRefresh();
	}
	
	public interface OnLoadMoreListener{
		void onLoadMore();
	}

}
