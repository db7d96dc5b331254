/*
 * Shows a list of news comments with avatar, author, time, text and like count, and lets the user
 * like a comment once. getView binds each row through a cached ViewHolder and tags the like icon
 * with its row position. The adapter is itself the click listener, so onClick reads that position
 * back, updates the comment in place, refreshes the list and sends the like request through the
 * news model. If that request fails, upOrDownNewsComment puts back the saved state and refreshes
 * again.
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
import java.util.List;

public class PictureNewsCommentAdapter extends TianjiDataBaseAdapter implements View.OnClickListener {

    public static final String TAG = "PictureNewsCommentAdapter";
    public static final boolean DEBUG = true;


    /**
     * Owned copy of the comments: the constructor and setDataList copy entries into it, so later
     * changes to a caller's list are not seen here until setDataList is called again.
     */
    private List<NewsCommentResult.CommentResult.NewsComment> mNewsComment = new ArrayList<NewsCommentResult.CommentResult.NewsComment>();

    /**
     * Sends like requests; obtained from TianjiModelFactory in the constructor.
     */
    private INewsBiz mNewsModel;
    private LayoutInflater mInflater;
    /**
     * mChannel, mNid, mTid and mFrom are read only as arguments to the like request in
     * upOrDownNewsComment.
     */
    private String mChannel;
    private String mNid;
    private String mTid;
    private String mFrom;


    /**
     * Night mode and font setting come from UserSettingKeeper, not from the caller; note the
     * argument order is channel, from, tid, nid.
     */
    public PictureNewsCommentAdapter(Activity context, List<NewsCommentResult.CommentResult.NewsComment> newsCommentList, String chanel, String from, String tid, String nid) {
        super(context, UserSettingKeeper.getNightMode(context), UserSettingKeeper.getFontSetting(context));
        mNewsModel = TianjiModelFactory.getNewsModelProxy(context);
        mChannel = chanel;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNewsComment.addAll(newsCommentList);
        mTid = tid;
        mNid = nid;
        mFrom = from;
    }

    @Override
    public int getCount() {
        return mNewsComment == null ? 0 : mNewsComment.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing; getView reads the list
        // directly and so needs a valid position.
        return (mNewsComment == null || mNewsComment.size() == 0 || position < 0 || position >= mNewsComment.size()) ? null : mNewsComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public <T> void setDataList(List<T> dataList) {
        if (mNewsComment != null) {
            mNewsComment.clear();
            mNewsComment.addAll((List<NewsCommentResult.CommentResult.NewsComment>) dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<NewsCommentResult.CommentResult.NewsComment> getDataList() {
        return mNewsComment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewsCommentResult.CommentResult.NewsComment newsComment = mNewsComment.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_picturenews_comment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvCommentTitle = (TextView) convertView.findViewById(R.id.tv_comment_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
            viewHolder.spIcon = (SimpleDraweeView) convertView.findViewById(R.id.sp_icon);
            viewHolder.mLine = convertView.findViewById(R.id.view_divider);
            viewHolder.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_comment_like_count);
            // One listener serves all rows; onClick finds the row from the tag set at the end of
            // this method.
            viewHolder.ivLike.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden on the first row so it only appears between rows.
        viewHolder.mLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        viewHolder.tvTime.setText(newsComment.getCTime());
        viewHolder.tvCommentTitle.setText(newsComment.getComment());

        viewHolder.tvUserName.setText(newsComment.getUser().getName());

        // A null or empty avatar URL falls back to a bundled app resource URI.
        String imgUrl = newsComment.getUser().getImage();
        if (!TextUtils.isEmpty(imgUrl)) {
            viewHolder.spIcon.setImageURI(Uri.parse(imgUrl));
        } else {
            viewHolder.spIcon.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837675"));
        }

        // A positive count is shown in red, counts above 9999 show a capped label, and an empty or
        // zero count shows "0" in grey; e.g. "42" shows as 42 in red.
        if (!TextUtils.isEmpty(newsComment.getUps()) && Integer.parseInt(newsComment.getUps()) > 0) {
            if (Integer.parseInt(newsComment.getUps()) > 9999) {
                viewHolder.tvLikeCount.setText("999+");
                viewHolder.tvLikeCount.setTextColor(mContext.getResources().getColor(R.color.standard_red));
            } else {
                viewHolder.tvLikeCount.setText(newsComment.getUps());
                viewHolder.tvLikeCount.setTextColor(mContext.getResources().getColor(R.color.standard_red));
            }
        } else {
            viewHolder.tvLikeCount.setText("0");
            viewHolder.tvLikeCount.setTextColor(Color.parseColor("#999999"));
        }

        // Image level 1 marks a comment the user has liked, level 0 one not yet liked; the icon
        // drawable picks its look from the level.
        if (newsComment.getIsUp().equals("true")) {
            viewHolder.ivLike.setImageLevel(1);
        } else {
            viewHolder.ivLike.setImageLevel(0);
        }

        // Written on every bind so a reused icon points at its current row, not the one it was
        // first made for.
        viewHolder.ivLike.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_like:
                final Integer position = (Integer) v.getTag();
                final NewsCommentResult.CommentResult.NewsComment newsComment = (NewsCommentResult.CommentResult.NewsComment) getItem(position);
                // The like is applied before the request is sent so the row updates at once: e.g.
                // ups "5" becomes "6", and an empty ups becomes "1". The old ups string is kept so
                // a failed request can restore it.
                if (newsComment.getIsUp().equals("false")) {
                    final String ups = newsComment.getUps();
                    newsComment.setIsUp("true");
                    int count = (TextUtils.isEmpty(newsComment.getUps()) ? 0 : Integer.parseInt(newsComment.getUps())) + 1;
                    newsComment.setUps(count + "");
                    notifyDataSetChanged();
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
                    upOrDownNewsComment(newsComment, ups, "up");
                } else {
                    // A comment already liked only gets a short tip, closed after 800 ms; no
                    // request is sent.
                    DialogUtil.showTipDialog(mContext, "您已经赞过");
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                        }
                    }, 800);
                }
                break;
        }
    }

    /**
     * type is the action word sent with the request ("up" from onClick); ups is the count string
     * from before the tap, kept for the rollback in onError.
     */
    private void upOrDownNewsComment(final NewsCommentResult.CommentResult.NewsComment newsComment, final String ups, String type) {
        mNewsModel.upOrDownNewsComment(mContext, type, newsComment.getCid(), mNid, mChannel, mFrom, mTid, new BaseModel.BaseCallback() {
            // Nothing is done on success because the row was already updated before the request.
            @Override
            public void onSuccess(BaseResult response, String message, int requestCode) {
            }

            @Override
            public void onError(String msg, String httpErrorName, int requestCode) {
                // The tapped comment gets back its liked flag and like count from before the tap.
                newsComment.setIsUp("false");
                newsComment.setUps(ups);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Holds a row's views, looked up once per inflated row and stored as that row's tag.
     */
    public static class ViewHolder {

        private TextView tvCommentTitle;
        private TextView tvUserName;
        private TextView tvTime;
        private TextView tvLikeCount;
        private ImageView ivLike;
        private SimpleDraweeView spIcon;
        private View mLine;


    }
}
