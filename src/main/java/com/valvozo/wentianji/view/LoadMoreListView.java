/*
 * ListView that shows a footer while more rows load, and asks a listener for them when the user
 * drags up at the end of the list. onTouchEvent records whether the finger moves up and onScroll
 * checks whether the last row is visible; together they call loadMore, which sets isLoading and
 * shows the footer's progress bar. The owner must call loadCompleted when its data arrives, and
 * until then no further load starts. The footer is hidden by a negative top padding equal to its
 * measured height rather than by removing it.
 */
package com.valvozo.wentianji.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * 包名： com.valvozo.wentianji.view
 * 
 * 该类描述：listview页脚加载更多
 * 类名： com.valvozo.wentianji.view.LoadMoreListView.java
 */

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public static final String TAG = "LoadMoreListView";

	/*
	 * ListeView到达底部标识
	 */
	private int lastVisibleItem;

	/*
	 * 是否往上拉的动作标识
	 */
	private boolean isTouchDirectionUp = false;

	/* 是否处于加载状态标识 */
	private boolean isLoading = false;

	/* 是否可以加载标识 */
	private boolean isLoadable = false;

	private LayoutInflater inflater;

	/* 上拉加载更多监听器 */
	private OnLoadMoreListener onLoadMoreListener;

	/** 底部控件 */
	/** 底部toast提示TextView */
	private TextView tvLoadMore;

	/** 底部带动画的提示 */
	private ProgressBar pbLoading;

	/** 底部自定义view */
	private LinearLayout llFootView;

	/** 用于测量自定义FootView高度 */
	private int footHeight;

	/** 按下屏幕的Y值 */
	private int startY;

	public interface OnLoadMoreListener {

		public void onLoadMore();

		public void onLoadNew();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		initial(context);
	}

	@SuppressLint("InflateParams")
	private void initial(Context context) {
		setOnScrollListener(this);
		inflater = LayoutInflater.from(context);

		// 初始化自定义FootView
		llFootView = (LinearLayout) inflater.inflate(
				R.layout.foot_load_more_listview, null);
		// The footer stays attached for the life of the view, so totalItemCount in onScroll counts
		// it as the last item.
		addFooterView(llFootView);

		/*
		 * 初始界面隐藏自定义FootView
		 */
		measureView(llFootView);
		// The footer is measured by hand because it is not laid out yet, and its height is needed
		// to hide it with negative padding.
		footHeight = llFootView.getMeasuredHeight();

		tvLoadMore = (TextView) llFootView.findViewById(R.id.tv_lv_foot);
		pbLoading = (ProgressBar) llFootView.findViewById(R.id.pb_lv_foot);

		isLoading = false;
		changeFootViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isLoadable) {
			// Index of the last visible item. For example, first 10 with 6 visible gives 15, which
			// equals a total of 16 minus 1, so the footer row is on screen and a load starts if
			// the finger is moving up.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			if (lastVisibleItem == totalItemCount - 1
					&& isTouchDirectionUp
					&& !isLoading) {
				loadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLoadable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// Compared with the ACTION_DOWN position; a finger moving up the screen has a
				// smaller Y, which gives true.
				isTouchDirectionUp = tempY - startY < 0 ? true : false;
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	public void loadMore() {
		isLoading = true;
		changeFootViewByState();
		// Cleared so the same drag cannot start another load after loadCompleted; a new upward
		// move is required.
		isTouchDirectionUp = false;
		doLoadMore();
	}

	public void loadNew() {
		isLoading = true;
		changeFootViewByState();
		isTouchDirectionUp = false;
		doLoadNew();
	}

	public void setLoadable(boolean isLoadable) {
		this.isLoadable = isLoadable;
	}

	/**
	 * 加载更多
	 */
	private void doLoadMore() {
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * 加载最新
	 */
	private void doLoadNew() {
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadNew();
			// A load-new request turns loading back on, but only when a listener is present.
			isLoadable = true;
		}
	}

	/**
	 * 根据状态改变FootView的显示状态
	 */
	private void changeFootViewByState() {
		if (isLoading) {
			pbLoading.setVisibility(View.VISIBLE);
			tvLoadMore.setVisibility(View.GONE);
			llFootView.setPadding(0, 0, 0, 0);
		} else {
			pbLoading.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.VISIBLE);
			// A negative top padding equal to the footer height pulls its content out of view
			// while the row stays in the list.
			llFootView.setPadding(0, footHeight * -1, 0, 0);
		}
	}

	/**
	 * 加载完成
	 */
	public void loadCompleted() {
		isLoading = false;
		changeFootViewByState();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
		isLoadable = true;
	}

	/**
	 * 重新定义FootView的宽、高
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A footer inflated with a null parent has no layout params, so full width and wrap
		// content are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// An explicit positive height is measured exactly; match or wrap values are measured
		// unconstrained, so getMeasuredHeight returns the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

}
