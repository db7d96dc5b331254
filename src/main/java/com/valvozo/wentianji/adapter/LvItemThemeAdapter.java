/*
 * Adapts a list of themes to three kinds of list rows: an ad row when a theme has a URL, a
 * hot-news row when its topic type is "hotnews", and a regular theme row otherwise. getView picks
 * a layout and a view holder by getItemViewType and binds the theme's image, text, read-state
 * colours and follow state. The adapter is also the click listener for every row and follow
 * button, and onClick dispatches on the clicked view's id. It either opens a detail screen or
 * toggles following through the theme model, changing the in-memory theme at once and restoring it
 * if the request fails. All rows read from and write to the shared mThemeList, which setDataList
 * replaces wholesale.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.HotNewsActivity;
import com.valvozo.wentianji.LoginActivity;
import com.valvozo.wentianji.MessageActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.ThemeNewsActivity;
import com.valvozo.wentianji.TrackActivity;
import com.valvozo.wentianji.TvNewsActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.fragment.TianJiThemeItemFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz.FocusThemeCallback;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One instance of this class serves as the OnClickListener for all rows and follow buttons, so
 * onClick has to tell the sources apart by view id and recover the item from the view's tag.
 */
public class LvItemThemeAdapter extends TianjiDataBaseAdapter implements
		OnClickListener {
	/**
	 * The constructor and setDataList copy references into this list, so replacing or clearing the
	 * caller's list does not affect it. The Theme objects themselves are shared, and clicks mutate
	 * them in place (read flag, follow flag, follow count).
	 */
	private List<Theme> mThemeList = new ArrayList<Theme>();
	private LayoutInflater layoutInflater;
	/**
	 * Notified through changeFocusData only after the server confirms a follow change. It is also
	 * cast to TianJiThemeItemFragment when present, so that fragment can start the login or
	 * theme-news screens for a result.
	 */
	private SyncThemeListDataListener mListener;
	private String mChannel;

	public interface SyncThemeListDataListener {
		/**
		 * position is the adapter position captured at click time, and focus is the string "true"
		 * or "false".
		 */
		void changeFocusData(int poition, String focus);

		void finishActivity();
	}

	private final ITianjiThemeBiz mTianjiThemeModel;
	private INewsBiz mNewsModel;

	/**
	 * themeList must not be null, because addAll is called on it directly. The night-mode and font
	 * settings are read from UserSettingKeeper here and handed to the superclass.
	 */
	public LvItemThemeAdapter(Context context, List<Theme> themeList,
			SyncThemeListDataListener listener, String channel) {
		super(context, UserSettingKeeper.getNightMode(context),
				UserSettingKeeper.getFontSetting(context));
		mChannel = channel;
		layoutInflater = LayoutInflater.from(context);
		mThemeList.addAll(themeList);
		mListener = listener;
		mNewsModel = TianjiModelFactory.getNewsModelProxy(context);
		mTianjiThemeModel = TianjiModelFactory
				.getTianjiThemeModelProxy(context);
	}

	/**
	 * Message 1 dismisses the current dialog. Each successful follow change removes any pending 1
	 * before posting a new one two seconds out, so the tip dialog closes two seconds after the
	 * latest success rather than the first. The Handler binds to the looper of the thread that
	 * constructs the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtil.dismissDialog();
				break;
			}
		}
	};

	/**
	 * Holder for regular theme rows. It is the tag of both the row view and its follow button, so
	 * either click leads back to the holder. position is rewritten on every bind because the views
	 * are recycled.
	 */
	public static class ViewHolder {
		SimpleDraweeView ivTheme;
		TextView tvTitle;
		TextView tvSummary;
		ImageView ivStrategy;
		TextView tvReadUserCount;
		TextView tvFollowUserCount;
		TextView tvMark;

		int position;
	}
	/**
	 * Holder for ad rows. Only the title and banner image are bound.
	 */
	public static class ViewHolder1 {
		SimpleDraweeView ivActivity;
		TextView tvTitle;
		int position;
	}
	/**
	 * Holder for hot-news rows. It has the same image, text and follow button as a regular row but
	 * no counts or mark label.
	 */
	public static class ViewHolder2 {
		SimpleDraweeView ivTheme;
		TextView tvTitle;
		TextView tvSummary;
		ImageView ivStrategy;
		int position;
	}


	@Override
	public int getCount() {
		return mThemeList.size();
	}

	@Override
	public Theme getItem(int position) {
		return mThemeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}


	// 总共有几项item
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns (0, 1 and 2).
		// ListView only hands getView a convertView from the same type's pool, which makes the
		// holder casts in getView valid.
		return 3;
	}
	// type为1表示是广告，type为2表示是热点新闻，其他表示为普通主题
	 public int getItemViewType(int position) {
	       // The URL check comes first. For example, a theme with a non-empty URL and topic type
	       // "hotnews" is shown as an ad (type 1), not as hot news.
	       TianJiThemeResult.ThemeResult.Theme theme = mThemeList.get(position);
	        int type;
			if(!TextUtils.isEmpty(theme.getUrl()))
				type = 1;
			else if("hotnews".equals(theme.getTopicType()))
				type = 2;
			else
				type = 0;
	        return type;
	    }
	
	/**
	 * Each branch either inflates its layout and stores a new holder as the row's tag, or reuses
	 * the tagged holder. It then rebinds every field, because a recycled row still shows the
	 * previous item's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        final TianJiThemeResult.ThemeResult.Theme theme = mThemeList.get(position);

		int type = getItemViewType(position);
		// 当前要显示的是普通主题item
        if(type == 0){
            ViewHolder viewHolder;
	            if (convertView == null) {
	                viewHolder = new ViewHolder();
	                convertView = layoutInflater.inflate(
	                        R.layout.lv_item_theme, parent, false);
	                viewHolder.ivTheme = (SimpleDraweeView) convertView
	                        .findViewById(R.id.iv_theme);
	                viewHolder.tvTitle = (TextView) convertView
	                        .findViewById(R.id.tv_title);
	                viewHolder.tvSummary = (TextView) convertView
	                        .findViewById(R.id.tv_summary);
	                viewHolder.ivStrategy = (ImageView) convertView
	                        .findViewById(R.id.iv_strategy);
	                viewHolder.tvReadUserCount = (TextView) convertView
	                        .findViewById(R.id.tv_read_user_count);
	                viewHolder.tvFollowUserCount = (TextView) convertView
	                        .findViewById(R.id.tv_follow_user_count);
	                viewHolder.tvMark = (TextView) convertView
	                        .findViewById(R.id.tv_mark);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	            }
	            // The current position is stored so that a later click on this recycled row
	            // resolves to the item it now shows.
	            viewHolder.position = position;
	            // 初始化View
	            if (theme.getImage() != null && theme.getImage().size() != 0) {
	                viewHolder.ivTheme.setVisibility(View.VISIBLE);
	                // Only the first image's small image URL is used.
	                Uri uri = Uri.parse(theme.getImage().get(0).getSimage());
	                // The image is decoded at the view's layout width and height, not at full
	                // size, and progressive rendering lets partial images appear while the image
	                // loads.
	                ImageRequest request = ImageRequestBuilder
	                        .newBuilderWithSource(uri)
	                        .setProgressiveRenderingEnabled(true)
	                        .setResizeOptions(
	                                new ResizeOptions(
	                                        viewHolder.ivTheme.getLayoutParams().width,
	                                        viewHolder.ivTheme.getLayoutParams().height))
	                        .build();
	                // Passing the old controller lets Fresco reuse the existing controller for the
	                // recycled view instead of allocating a new one.
	                DraweeController controller = Fresco.newDraweeControllerBuilder()
	                        .setImageRequest(request)
	                        .setOldController(viewHolder.ivTheme.getController())
	                        .build();
	                viewHolder.ivTheme.setController(controller);
	            } else {
	                viewHolder.ivTheme.setVisibility(View.GONE);
	            }
	            // "zbo" shows the live label and "sping" shows the video label. Any other or empty
	            // topic type hides the label, so a recycled row never keeps a stale label.
	            if (!TextUtils.isEmpty(theme.getTopicType())) {
	                if (theme.getTopicType().equals("zbo")) {
	                    viewHolder.tvMark.setText(mContext.getString(R.string.mark_direct_seeding));
	                    viewHolder.tvMark.setVisibility(View.VISIBLE);
	                } else if (theme.getTopicType().equals("sping")) {
	                    viewHolder.tvMark.setText(mContext.getString(R.string.mark_video));
	                    viewHolder.tvMark.setVisibility(View.VISIBLE);
	                } else {
	                    viewHolder.tvMark.setVisibility(View.GONE);
	                }
	            } else {
	                viewHolder.tvMark.setVisibility(View.GONE);
	            }

	            // Themes already opened (skim true) get the lighter pair of colours, and unread
	            // ones get the darker pair.
	            if (theme.isSkim()) {
	                viewHolder.tvTitle.setTextColor(fontColorNormalGray);
	                viewHolder.tvSummary.setTextColor(fontColorSmallGray);
	            } else {
	                viewHolder.tvTitle.setTextColor(fontColorDarkGray);
	                viewHolder.tvSummary.setTextColor(fontColorNormalGray);
	            }

	            viewHolder.tvSummary.setTextSize(fontSizeContent);
	            viewHolder.tvTitle.setTextSize(fontSizeTopic);

	            viewHolder.tvSummary.setText(theme.getSummary());
	            viewHolder.tvTitle.setText(theme.getTitle());
	            // Only the exact strings "false" and "true" change the button state. Any other
	            // value leaves the selected state the recycled view already had.
	            if (theme.getIsFocus().equals("false")) {
	                viewHolder.ivStrategy.setSelected(false);
	            } else if (theme.getIsFocus().equals("true")) {
	                viewHolder.ivStrategy.setSelected(true);
	            }
	            String readCount, followCount;
	            if (!TextUtils.isEmpty(theme.getAccessCount())
	                    && !TextUtils.isEmpty(theme.getFocusCount())) {
	                // Counts above 9999 are capped for display. For example, "12000" shows as
	                // "9999+" and "9999" shows unchanged. If either count is empty, both text
	                // views are cleared.
	                if (Integer.parseInt(theme.getAccessCount()) > 9999) {
	                    readCount = "9999+";
	                } else {
	                    readCount = theme.getAccessCount();
	                }
	                if (Integer.parseInt(theme.getFocusCount()) > 9999) {
	                    followCount = "9999+";
	                } else {
	                    followCount = theme.getFocusCount();
	                }
	                viewHolder.tvReadUserCount.setText(readCount);
	                viewHolder.tvFollowUserCount.setText(followCount);
	            } else {
	                viewHolder.tvReadUserCount.setText("");
	                viewHolder.tvFollowUserCount.setText("");
	            }

	            // The follow button carries the holder as its tag so onClick can find the
	            // position. The row itself is handled through the root view's id in onClick.
	            viewHolder.ivStrategy.setTag(viewHolder);
	            viewHolder.ivStrategy.setOnClickListener(this);
	            convertView.setOnClickListener(this);

        }else if(type == 1){
			ViewHolder1 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = layoutInflater.inflate(R.layout.lv_item_activity, parent, false);
				viewHolder.ivActivity = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_activity);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				// Unlike the other row types, the click listener is attached only when the row is
				// inflated. Because a convertView of this type always comes from this pool, it
				// already has the listener.
				convertView.setOnClickListener(this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			viewHolder.tvTitle.setTextSize(fontSizeTopic);
			viewHolder.tvTitle.setText(theme.getTitle());

			if(!TextUtils.isEmpty(theme.getImgUrl())) {
				viewHolder.ivActivity.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(theme.getImgUrl());
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setProgressiveRenderingEnabled(true)
						.setResizeOptions(
								new ResizeOptions(ScreenUtils.getScreenWidth(mContext), (ScreenUtils.getScreenWidth(mContext)/2)))
						.build();
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setOldController(viewHolder.ivActivity.getController())
						.build();
				viewHolder.ivActivity.setController(controller);
			} else {
				viewHolder.ivActivity.setVisibility(View.GONE);
			}
        	// The click handler for lv_item_activity reads this position from the tag.
        	viewHolder.position = position;
		}else if (type == 2) {
            // Hot-news rows reuse the regular row's image, colour and follow-state binding, but
            // with their own layout and follow-button id.
            ViewHolder2 viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder2();
                convertView = layoutInflater
                        .inflate(R.layout.lv_item_hot_theme, parent,
                                false);
                viewHolder.ivTheme = (SimpleDraweeView) convertView
                        .findViewById(R.id.iv_theme);
                viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                viewHolder.tvSummary = (TextView) convertView
                        .findViewById(R.id.tv_summary);
                // This button has a different id from the regular row's button, so onClick can
                // route it to the ViewHolder2 branch.
                viewHolder.ivStrategy = (ImageView) convertView
                        .findViewById(R.id.hot_iv_strategy);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }
            viewHolder.position = position;

            // 初始化View
            if (theme.getImage() != null && theme.getImage().size() != 0) {
                viewHolder.ivTheme.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(theme.getImage().get(0).getSimage());
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(
                                new ResizeOptions(
                                        viewHolder.ivTheme.getLayoutParams().width,
                                        viewHolder.ivTheme.getLayoutParams().height))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(viewHolder.ivTheme.getController())
                        .build();
                viewHolder.ivTheme.setController(controller);
            } else {
                viewHolder.ivTheme.setVisibility(View.GONE);
            }

            if (theme.isSkim()) {
                viewHolder.tvTitle.setTextColor(fontColorNormalGray);
                viewHolder.tvSummary.setTextColor(fontColorSmallGray);
            } else {
                viewHolder.tvTitle.setTextColor(fontColorDarkGray);
                viewHolder.tvSummary.setTextColor(fontColorNormalGray);
            }

            viewHolder.tvSummary.setTextSize(fontSizeContent);
            viewHolder.tvTitle.setTextSize(fontSizeTopic);

            viewHolder.tvSummary.setText(theme.getSummary());
            viewHolder.tvTitle.setText(theme.getTitle());
            if (theme.getIsFocus().equals("false")) {
                viewHolder.ivStrategy.setSelected(false);
            } else if (theme.getIsFocus().equals("true")) {
                viewHolder.ivStrategy.setSelected(true);
            }


            viewHolder.ivStrategy.setTag(viewHolder);
            viewHolder.ivStrategy.setOnClickListener(this);
            convertView.setOnClickListener(this);
        }
		// The returned view is either the recycled convertView or the newly inflated layout for
		// this item's type.
		return convertView;
	}
	
	/**
	 * Ids handled: iv_strategy and hot_iv_strategy (follow toggles), lv_item_activity (ad row),
	 * hot_theme (hot-news row) and convertView (regular row). Clicks on any other view fall
	 * through the switch with no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_strategy:

            // The item is resolved through the holder's position at click time, not a value
            // captured at bind time, so recycled rows act on the item they currently show.
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            final TianJiThemeResult.ThemeResult.Theme theme = mThemeList
                    .get(viewHolder.position);
            final int position = viewHolder.position;
            // The count before the tap is saved here so onError can restore it exactly, rather
            // than reversing the arithmetic.
            final String focusCount = theme.getFocusCount();
            // Marking the theme as read before notifyDataSetChanged means the redraw already uses
            // the read colours.
            theme.setSkim(true); // 设置为已浏览

            DialogUtil.showProgressDialog(mContext);
            // The change is made in memory first: the follow flag and count flip and the list
            // redraws before the server answers. onError then restores the follow flag and count.
            if (theme.getIsFocus().equals(String.valueOf(true))) {
                theme.setIsFocus(String.valueOf(false));
                if (!TextUtils.isEmpty(theme.getFocusCount())) {
                    // For example, a follow count of "10" becomes "9" while the unfollow request
                    // is in flight.
                    int int1 = Integer.parseInt(theme.getFocusCount());
                    int1 = int1 - 1;
                    theme.setFocusCount(int1 + "");
                }

                // 始终修改内存中的数据
                notifyDataSetChanged();

                // Unfollow is sent with only the theme id and channel. The callbacks capture
                // theme, position and focusCount from this click.
                mTianjiThemeModel.unFollowTheme(mContext,
                        new FocusThemeCallback() {
                            @Override
                            public void onSuccess(BaseResult result,
                                                  int actionId) {
                                DialogUtil.dismissDialog();
                                DialogUtil.showTipDialog(mContext, mContext
                                        .getString(R.string.unfollow_success));
                                // Restarting the delayed message means only one dismissal is
                                // pending, timed from this success.
                                if (mHandler != null) {
                                    mHandler.removeMessages(1);
                                    mHandler.sendEmptyMessageDelayed(1, 2000);
                                }

                                // The listener is told about the change only after the server
                                // accepts it. A failure never reaches it.
                                if (mListener != null) {
                                    mListener.changeFocusData(position,
                                            String.valueOf(false));
                                }
                            }

                            @Override
                            public void onError(String msg, String status, int actionId) {
                                DialogUtil.dismissDialog();
                               Toast.makeText(mContext, mContext.getString(R.string.handle_error), Toast.LENGTH_LONG).show();
                                if (mThemeList != null) {
                                    // The follow flag and count go back to their state before the tap.
                                    theme.setIsFocus(
                                            String.valueOf(true));
                                    theme.setFocusCount(focusCount);
                                    notifyDataSetChanged();
                                }
                                // As well as redrawing the list, the callback sets this holder's
                                // button back to selected directly.
                                viewHolder.ivStrategy.setSelected(true);
                            }

                        }, theme.getId(), mChannel);

			} else if (theme.getIsFocus().equals(String.valueOf(false))) {

                // For example, "10" becomes "11" before the follow request is sent. An empty count
                // is left empty.
                if (!TextUtils.isEmpty(theme.getFocusCount())) {
                    int int1 = Integer.parseInt(theme.getFocusCount());
                    int1 = int1 + 1;
                    theme.setFocusCount(int1 + "");
                }
                DialogUtil.showProgressDialog(mContext);
                theme.setIsFocus(String.valueOf(true));
                notifyDataSetChanged();
                // Follow passes the whole theme object, whereas unfollow passes only its id.
                mTianjiThemeModel.focusTheme(mContext,
                        new FocusThemeCallback() {
                            @Override
                            public void onSuccess(BaseResult result, int actionId) {
                                DialogUtil.dismissDialog();
                                DialogUtil.showTipDialog(mContext, mContext
                                        .getString(R.string.follow_success));

                                if (mListener != null) {
                                    mListener.changeFocusData(position,
                                            String.valueOf(true));
                                }

                                if (mHandler != null) {
                                    mHandler.removeMessages(1);
                                    mHandler.sendEmptyMessageDelayed(1, 2000);
                                }
                            }

                            @Override
                            public void onError(String msg, String code, int actionId) {
                                DialogUtil.dismissDialog();
                                if (mThemeList != null) {
                                    theme.setIsFocus(
                                            String.valueOf(false));
                                    theme.setFocusCount(focusCount);
                                    notifyDataSetChanged();
                                }
                                // A status code of exactly "1" opens LoginActivity with the
                                // warning flag, using request code 1. It is started from a
                                // TrackActivity context if there is one, otherwise from the
                                // listener when it is a TianJiThemeItemFragment, and otherwise not
                                // at all. Any other non-empty message is shown to the user
                                // instead.
                                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LoginActivity.class);
                                    intent.putExtra("warning", true);
                                    if (mContext instanceof TrackActivity) {
                                        ((TrackActivity) mContext)
                                                .startActivityForResult(intent, 1);
                                    } else {
                                        if (mListener != null
                                                && mListener instanceof TianJiThemeItemFragment) {
                                            ((TianJiThemeItemFragment) mListener)
                                                    .startActivityForResult(intent, 1);
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(msg)) {
                                    // 数据获取失败时，提示错误信息
                                    MessageUtils.showSimpleMessage(mContext, msg);
                                }
                            }

                        }, theme, mChannel);
            }
			break;
		// Ad rows open MessageActivity with the ad's URL, image, title and content, marked as
		// coming from an ad. Nothing opens unless the context is an Activity.
		case R.id.lv_item_activity:

			ViewHolder1 viewHolder1 = (ViewHolder1) v.getTag();
			TianJiThemeResult.ThemeResult.Theme theme1 = mThemeList.get(viewHolder1.position);
			theme1.setSkim(true);
			if (mContext != null && mContext instanceof Activity){
				Intent intent = new Intent(mContext,MessageActivity.class);
				intent.putExtra("url", theme1.getUrl());
				intent.putExtra("from", "fromAd");
				intent.putExtra("imgUrl", theme1.getImgUrl());
				intent.putExtra("title", theme1.getTitle());
				intent.putExtra("content", theme1.getContent());
				mContext.startActivity(intent);
			}
			break;
		// The hot-news row's root view carries the ViewHolder2 tag. The whole theme is put as an
		// intent extra, so Theme has to be Serializable or Parcelable.
		case R.id.hot_theme:
			ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
			final TianJiThemeResult.ThemeResult.Theme  theme2 = mThemeList.get(viewHolder2.position);
			theme2.setSkim(true); // 设置为已浏览
			if (mContext != null && mContext instanceof Activity){
				Intent intent = new Intent();
				intent.setClass(mContext, HotNewsActivity.class);
				intent.putExtra("theme", theme2);
				mContext.startActivity(intent);
			}
			break;
		// Same optimistic follow toggle and rollback as iv_strategy, but reading the ViewHolder2
		// attached to the hot-news row's button.
		case R.id.hot_iv_strategy:

			final ViewHolder2 viewHolder2_ = (ViewHolder2) v.getTag();
			final TianJiThemeResult.ThemeResult.Theme theme2_ = mThemeList
					.get(viewHolder2_.position);
			final int position2_ = viewHolder2_.position;
			final String focusCount2_ = theme2_.getFocusCount();
			theme2_.setSkim(true); // 设置为已浏览

			DialogUtil.showProgressDialog(mContext);
			if (theme2_.getIsFocus().equals(String.valueOf(true))) {
				theme2_.setIsFocus(String.valueOf(false));

				// An empty count is left as is, so the rollback in onError just writes back the
				// saved value.
				if (!TextUtils.isEmpty(theme2_.getFocusCount())) {
					int int1 = Integer.parseInt(theme2_.getFocusCount());
					int1 = int1 - 1;
					theme2_.setFocusCount(int1 + "");
				}

				// 始终修改内存中的数据
				notifyDataSetChanged();

				mTianjiThemeModel.unFollowTheme(mContext,
						new FocusThemeCallback() {
							@Override
							public void onSuccess(BaseResult result, int actionId) {
								DialogUtil.dismissDialog();
								DialogUtil.showTipDialog(mContext, mContext
										.getString(R.string.unfollow_success));
								if (mHandler != null) {
									mHandler.removeMessages(1);
									mHandler.sendEmptyMessageDelayed(1, 2000);
								}

								if (mListener != null) {
									mListener.changeFocusData(
											position2_,
											String.valueOf(false));
								}
							}

							@Override
							public void onError(String msg, String status, int actionId) {
								DialogUtil.dismissDialog();
								Toast.makeText(mContext, mContext.getString(R.string.handle_error), Toast.LENGTH_LONG).show();
								if (mThemeList != null) {
									theme2_.setIsFocus(
											String.valueOf(true));
									theme2_.setFocusCount(focusCount2_);
									notifyDataSetChanged();
								}
								// After rolling back the data, the callback also marks this
								// holder's follow button selected again.
								viewHolder2_.ivStrategy.setSelected(true);
							}

						}, theme2_.getId(), mChannel);

			} else if (theme2_.getIsFocus().equals(String.valueOf(false))) {

				if (!TextUtils.isEmpty(theme2_.getFocusCount())) {
					int int1 = Integer.parseInt(theme2_.getFocusCount());
					int1 = int1 + 1;
					theme2_.setFocusCount(int1 + "");
				}
				DialogUtil.showProgressDialog(mContext);
				theme2_.setIsFocus(String.valueOf(true));
				notifyDataSetChanged();
				mTianjiThemeModel.focusTheme(mContext,
						new FocusThemeCallback() {
							@Override
							public void onSuccess(BaseResult result, int actionId) {
								DialogUtil.dismissDialog();
								DialogUtil.showTipDialog(mContext, mContext
										.getString(R.string.follow_success));

								if (mListener != null) {
									mListener.changeFocusData(
											position2_,
											String.valueOf(true));
								}

								if (mHandler != null) {
									mHandler.removeMessages(1);
									mHandler.sendEmptyMessageDelayed(1, 2000);
								}
							}

							@Override
							public void onError(String msg, String code, int actionId) {
								DialogUtil.dismissDialog();
								if (mThemeList != null) {
									theme2_
											.setIsFocus(String.valueOf(false));
									theme2_.setFocusCount(focusCount2_);
									notifyDataSetChanged();
								}
								// The same login redirect as the regular follow path: code "1"
								// leads to the login screen and any other message is shown to the
								// user.
								if (!TextUtils.isEmpty(code)
										&& code.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(mContext, LoginActivity.class);
									intent.putExtra("warning", true);
									if (mContext instanceof TrackActivity) {
										((TrackActivity) mContext)
												.startActivityForResult(intent,
														1);
									} else {
										if (mListener != null
												&& mListener instanceof TianJiThemeItemFragment) {
											((TianJiThemeItemFragment) mListener)
													.startActivityForResult(
															intent, 1);
										}
									}
								} else if (!TextUtils.isEmpty(msg)) {
									// 数据获取失败时，提示错误信息
									MessageUtils.showSimpleMessage(mContext,
											msg);
								}
							}

						}, theme2_, mChannel);

			}
			break;

		// Regular rows open TvNewsActivity for topic type "zbo" and ThemeNewsActivity for anything
		// else, including an empty type. The channel, theme and position are passed along.
		case R.id.convertView:
            ViewHolder viewHolder0 = (ViewHolder) v.getTag();
			final TianJiThemeResult.ThemeResult.Theme theme0 = mThemeList.get(viewHolder0.position);
			theme0.setSkim(true); // 设置为已浏览
			if (mContext != null) {
				if (mContext instanceof Activity) {
					Intent intent = new Intent();
					if (TextUtils.isEmpty(theme0.getTopicType())) {
						intent.setClass(mContext, ThemeNewsActivity.class);
					} else if(theme0.getTopicType().equals("zbo")){
						intent.setClass(mContext, TvNewsActivity.class);
					} else {
						intent.setClass(mContext, ThemeNewsActivity.class);
					}

					intent.putExtra("channel", mChannel);
					intent.putExtra("theme", theme0);
					intent.putExtra("index", viewHolder0.position);
					// The fragment listener takes precedence for starting the screen for a result.
					// Otherwise it is started only from a TrackActivity context, each with its own
					// request code.
					if (mListener instanceof TianJiThemeItemFragment) {
						((TianJiThemeItemFragment) mListener)
								.startActivityForResult(intent, TianJiThemeItemFragment.REQUEST_THEMENEWS);
					} else {
						if (mContext instanceof TrackActivity) {
							((TrackActivity) mContext).startActivityForResult(
									intent, TrackActivity.REQUEST_TO_THEMENEWS);
						}
					}
					// The theme id is added to history whenever the context is an Activity, even
					// if neither branch above started the screen.
					mNewsModel.addNewsToHistroy(theme0.getId());
					break;
				}
			}
		}
	}
	
	/**
	 * Null lists are ignored. The unchecked cast means any list passed here must hold Theme
	 * objects, or a ClassCastException surfaces later when an element is read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> void setDataList(List<T> dataList) {
		if (dataList != null && mThemeList != null) {
			mThemeList.clear();
			mThemeList.addAll((Collection<? extends Theme>) dataList);
			notifyDataSetChanged();
		}
	}


	@Override
	public List<TianJiThemeResult.ThemeResult.Theme> getDataList() {
		// This returns the adapter's live list, not a copy. Changes made through it show only
		// after notifyDataSetChanged.
		return mThemeList;
	}
}
