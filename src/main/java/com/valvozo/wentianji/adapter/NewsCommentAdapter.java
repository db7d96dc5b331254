/*
 * Shows the comments of one news item as list rows with avatar, name, time, text and a like
 * counter, and lets the user like a comment. A like tap updates the item in place (`isUp` to
 * "true", count plus one), redraws, plays an animation and then reports the like through the news
 * model. A failed request reverts those two fields. The channel, source, topic and news ids given
 * to the constructor are sent with every like request.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.NewsCommentResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewsCommentAdapter extends TianjiDataBaseAdapter implements
		View.OnClickListener {

	public static final String TAG = "NewsCommentAdapter";
	public static final boolean DEBUG = true;

	private LayoutInflater mInflater;
	/**
	 * The adapter's own copy of the comments; `getDataList` returns this instance itself.
	 */
	private List<NewsCommentResult.CommentResult.NewsComment> mNewsComment = new ArrayList<NewsCommentResult.CommentResult.NewsComment>();
	private String mChannel;
	/**
	 * The model used to send like requests; it comes from the factory at construction.
	 */
	private INewsBiz mNewsModel;
	private String mTid;
	private String mNid;
	private String mFrom;

	/**
	 * Night mode and font setting are read from user settings at construction instead of being
	 * passed in.
	 */
	public NewsCommentAdapter(Activity context,
			List<NewsCommentResult.CommentResult.NewsComment> newsComment, String chanel, String from,
			String tid, String nid) {
		super(context, UserSettingKeeper.getNightMode(context),
				UserSettingKeeper.getFontSetting(context));
		mNewsModel = TianjiModelFactory.getNewsModelProxy(context);
		this.mChannel = chanel;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNewsComment.addAll(newsComment);
		this.mTid = tid;
		this.mNid = nid;
		this.mFrom = from;
	}

	@Override
	public int getCount() {
		return mNewsComment == null ? 0 : mNewsComment.size();
	}

	@Override
	public Object getItem(int position) {
		if (mNewsComment == null || mNewsComment.size() == 0 || position < 0
				|| position >= mNewsComment.size()) {
			return null;
		}
		return mNewsComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public <T> void setDataList(List<T> infos) {
		if (mNewsComment != null) {
			mNewsComment.clear();
			mNewsComment.addAll((Collection<? extends NewsCommentResult.CommentResult.NewsComment>) infos);
		}
		notifyDataSetChanged();
	}

	@Override
	public List<NewsCommentResult.CommentResult.NewsComment> getDataList() {
		return mNewsComment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewsCommentResult.CommentResult.NewsComment commentInfo = mNewsComment.get(position);
		View view = convertView;
		final ViewHolder viewHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_item_news_comment, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.tvCommentTitle = (TextView) view
					.findViewById(R.id.tv_comment_title);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvUserName = (TextView) view
					.findViewById(R.id.tv_user_name);
			viewHolder.ivLike = (ImageView) view.findViewById(R.id.iv_like);
			viewHolder.spIcon = (SimpleDraweeView) view
					.findViewById(R.id.sp_icon);
			viewHolder.tvComment = (TextView) view
					.findViewById(R.id.tv_comment);
			viewHolder.vRedDivider = (View) view
					.findViewById(R.id.view_comment_divider);
			viewHolder.tvLikeCount = (TextView) view
					.findViewById(R.id.tv_comment_like_count);
			viewHolder.ivLike.setOnClickListener(this);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Only the first row shows the comment header text and the red divider, so they appear
		// once above the list; every other row hides them again, since recycled views may have had
		// them visible.
		if (position == 0) {
			viewHolder.tvComment.setVisibility(View.VISIBLE);
			viewHolder.vRedDivider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvComment.setVisibility(View.GONE);
			viewHolder.vRedDivider.setVisibility(View.GONE);
		}
		viewHolder.tvTime.setText(commentInfo.getCTime());
		viewHolder.tvCommentTitle.setText(commentInfo.getComment());
		viewHolder.tvUserName.setText(commentInfo.getUser().getName());
		String imgUrl = commentInfo.getUser().getImage();
		// An empty or null avatar URL falls back to the fixed resource placeholder.
		if (!TextUtils.isEmpty(imgUrl)) {
			viewHolder.spIcon.setImageURI(Uri.parse(imgUrl));
		} else {
			viewHolder.spIcon.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837675"));
		}

		// The count string is parsed as an integer. Above 999 it shows "999+" in red, for example
		// "1500"; 1 to 999 is shown as is in red; empty, zero or negative shows "0" in grey.
		if (!TextUtils.isEmpty(commentInfo.getUps())) {
			if (Integer.parseInt(commentInfo.getUps()) > 0) {
				if (Integer.parseInt(commentInfo.getUps()) > 999) {
					viewHolder.tvLikeCount.setText("999+");
					viewHolder.tvLikeCount.setTextColor(mContext.getResources().getColor(R.color.standard_red));
				}else{
					viewHolder.tvLikeCount.setText(commentInfo.getUps());
					viewHolder.tvLikeCount.setTextColor(mContext.getResources().getColor(R.color.standard_red));
				}
				
			} else {
				viewHolder.tvLikeCount.setText("0");
				viewHolder.tvLikeCount
						.setTextColor(Color.parseColor("#999999"));
			}
		} else {
			viewHolder.tvLikeCount.setText("0");
			viewHolder.tvLikeCount.setTextColor(Color.parseColor("#999999"));
		}

		// Image level 1 shows the liked state and 0 the unliked one; `getIsUp` must not be null
		// here.
		if (commentInfo.getIsUp().equals("true")) {
			viewHolder.ivLike.setImageLevel(1);
		} else {
			viewHolder.ivLike.setImageLevel(0);
		}
		// The row position is stored on the like button so `onClick` can find the comment.
		viewHolder.ivLike.setTag(position);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_like:
			Integer position = (Integer) v.getTag();
			NewsCommentResult.CommentResult.NewsComment comment = (NewsCommentResult.CommentResult.NewsComment) this.getItem(position);
			// Only a comment whose `isUp` is "false" can be liked. An empty count is taken as 0,
			// so "" becomes "1" and "7" becomes "8", before the request is sent.
			if (comment.getIsUp().equals("false")) {
				comment.setIsUp("true");
				// 点赞数为空时按0计算
				int likes = (TextUtils.isEmpty(comment.getUps()) ? 0 : Integer.parseInt(comment.getUps())) + 1;
				comment.setUps(likes + "");
				notifyDataSetChanged();
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.collection_anim));
				upOrDownNewsComment(position, comment.getCid(), "up");
			} else {
				// A second tap shows a tip dialog, which the view closes again after 800 ms.
				DialogUtil.showTipDialog(mContext, "您已经赞过");
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						DialogUtil.dismissDialog();

					}
				}, 800);
			}
			break;
		default:
			break;
		}
	}

	private void upOrDownNewsComment(final int position, String cid,
			String upOrdown) {
		// Nothing happens on success because the UI already shows the like. On error, isUp is
		// reset to "false" and the count lowered by one so the comment can be liked again.
		mNewsModel.upOrDownNewsComment(mContext, upOrdown, cid, mNid,
				mChannel, mFrom, mTid, new BaseModel.BaseCallback() {

					@Override
					public void onSuccess(BaseResult result, String data, int actionId) {
					}

					@Override
					public void onError(String msg, String status,
							int actionId) {
						// The comment is looked up again by position when the error arrives, so it
						// refers to whatever item sits at that index at that time.
						NewsCommentResult.CommentResult.NewsComment comment = (NewsCommentResult.CommentResult.NewsComment) NewsCommentAdapter.this
								.getItem(position);
						comment.setIsUp("false");
						comment.setUps((Integer.parseInt(comment.getUps()) - 1) + "");
						NewsCommentAdapter.this.notifyDataSetChanged();

					}
				});
	}

	/** ViewHolder映射 */
	public static class ViewHolder {
		private TextView tvCommentTitle;
		private TextView tvComment;
		private TextView tvTime;
		private TextView tvUserName;
		private TextView tvLikeCount;
		private SimpleDraweeView spIcon;
		private ImageView ivLike;
		private View vRedDivider;
	}
}
