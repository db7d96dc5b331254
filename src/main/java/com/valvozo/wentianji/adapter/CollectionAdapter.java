/*
 * Binds a list of saved news items to a ListView using four row layouts: plain text, one
 * thumbnail, one large video or live image, or three thumbnails. getItemViewType picks the layout
 * for each item from its media type and images. getView inflates a layout only when no recycled
 * view is given, keeps its child views in a matching holder stored as the view's tag, and then
 * fills in text, font sizes and images. Font sizes and colours come from inherited fields set up
 * by the base constructor from the night-mode flag and the user's font setting. Video thumbnails
 * check an ACache string keyed by the image URL to choose between a Fresco download and a packaged
 * resource.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.news.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

import java.util.List;

public class CollectionAdapter extends TianjiDataBaseAdapter {
	public static final String TAG = CollectionAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private List<NewsCollection> collections;
	private ACache mAcache;

	/**
	 * Keeps the caller's list by reference, so changes to it appear after a notify; the ACache is
	 * bound to the application context.
	 */
	public CollectionAdapter(Activity activity,
			List<NewsCollection> collections, boolean isNightMode) {
		super(activity, isNightMode, UserSettingKeeper.getFontSetting(activity));
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.collections = collections;
		this.mAcache = ACache.get(activity.getApplicationContext());
	}

	/**
	 * Changing it triggers a redraw only when the value actually differs.
	 */
	private boolean isSelectable;

	public void setSelectable(boolean selectable) {
		if (isSelectable != selectable) {
			isSelectable = selectable;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are removed.
		return position;
	}

	/**
	 * Must match the four values getItemViewType returns, 0 to 3, so the list recycles a row only
	 * into a view of the same layout.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		NewsCollection cc = (NewsCollection) getItem(position);
		String imgUrl = cc == null ? null : cc.getImgUrl();
		// Media types "7" and "100" take the large-image layout whatever their images. Type "6"
		// with more than two images takes the three-thumbnail layout. Otherwise a non-empty imgUrl
		// selects the one-thumbnail layout and an empty one the text layout; for example, type "6"
		// with two images and an imgUrl gives 1.
		if (cc != null && cc.getMediaType() != null
				&& (cc.getMediaType().equals("7") || cc.getMediaType().equals("100"))) {
			return 2;// 视频1张大图
		} else if (cc.getMediaType() != null && cc.getMediaType().equals("6")) {
			if (cc.getImgs() != null && cc.getImgs().size() > 2){
				return 3;
			}else{
				if (!TextUtils.isEmpty(imgUrl)) {
					return 1;
				}
				return 0;
			}
		} else {
			if (!TextUtils.isEmpty(imgUrl)) {
				return 1;
			}
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		ViewHolder4 holder4 = null;
		ViewHolder3 holder3 = null;
		NewsCollection collection = collections.get(position);

		int type = getItemViewType(position);
		// A recycled view comes from a row of the same type, so its tag already holds the matching
		// holder.
		if (type == 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_collection_picture0, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvTimeDay = (TextView) convertView
						.findViewById(R.id.tv_time_day);
				holder.tvTimeHour = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder.tvSource = (TextView) convertView
						.findViewById(R.id.tv_source);
				convertView.setTag(holder);

			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}
			}
		} else if (type == 1) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_collection_picture1, parent, false);
				holder2 = new ViewHolder2();
				holder2.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder2.tvTimeDay = (TextView) convertView
						.findViewById(R.id.tv_time_day);
				holder2.tvTimeHour = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder2.ivNews = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_news);
				holder2.tvSource = (TextView) convertView
						.findViewById(R.id.tv_source);
				convertView.setTag(holder2);
			} else {
				if (convertView.getTag() instanceof ViewHolder2) {
					holder2 = (ViewHolder2) convertView.getTag();
				}
			}
		} else if (type == 2) {
			// 视频1张大图
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_videonews_picture1, parent, false);
				holder4 = new ViewHolder4();
				// Set only when the row is first inflated, so after recycling it keeps the
				// position that first used the view.
				holder4.position4 = position;
				holder4.rlView4 = (RelativeLayout) convertView
						.findViewById(R.id.rl_view4);
				holder4.ivThumb4 = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_thumb4);
				holder4.tvTitle4 = (TextView) convertView
						.findViewById(R.id.tv_title4);
				holder4.tvSource4 = (TextView) convertView
						.findViewById(R.id.tv_source4);
				holder4.ivFeedBack4 = (TextView) convertView
						.findViewById(R.id.iv_channel_glide4);
				holder4.ivDetail4 = (TextView) convertView
						.findViewById(R.id.tv_detail4);
				holder4.tvVideoFlag = (ImageView) convertView
						.findViewById(R.id.iv_video_news_flag);
				holder4.tvTime4 = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder4.tvMediaMark = (TextView) convertView
						.findViewById(R.id.tv_video_flag);
				convertView.setTag(holder4);
			} else {
				holder4 = (ViewHolder4) convertView.getTag();
			}
		} else if (type == 3) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lv_item_focusnews_picture3, parent, false);
				holder3 = new ViewHolder3();
				holder3.position3 = position;
				holder3.ivThemeNewsIcon1 = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_thumb2);
				holder3.ivThemeNewsIcon2 = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_thumb3);
				holder3.ivThemeNewsIcon3 = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_thumb4);
				holder3.tvThemeNewsTitle3 = (TextView) convertView
						.findViewById(R.id.tv_title3);
				holder3.tvThemeNewsSource3 = (TextView) convertView
						.findViewById(R.id.tv_source3);
				holder3.tvThemeNewsFeedback3 = (TextView) convertView
						.findViewById(R.id.tv_3picture_user_feedback);
				// The feedback view is hidden here and again on every bind.
				holder3.tvThemeNewsFeedback3.setVisibility(View.GONE);
				holder3.tvThemeNewsTime3 = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder3.tvMark3 = (TextView) convertView
						.findViewById(R.id.tv_mark);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolder3) convertView.getTag();
			}
		}

		// Second pass: fills the holder chosen above with this item's data.
		if (type == 0) {
			holder.tvTitle.setTextSize(fontSizeTopic);
			holder.tvTimeDay.setTextSize(fontSizePrompt);
			holder.tvTimeHour.setTextSize(fontSizePrompt);
			holder.tvSource.setTextSize(fontSizePrompt);
			holder.tvSource.setText(collection.getSource());
			holder.tvTitle.setText(collection.getTitle());
			holder.tvTimeDay.setText(trimTime(collection.getTime()));
			// Needs a time string of at least 16 characters; for a "yyyy-MM-dd HH:mm:ss" value,
			// characters 11 to 15 are the HH:mm part.
			holder.tvTimeHour.setText(collection.getTime()
					.substring(11, 16));
		} else if (type == 1) {
			holder2.tvSource.setTextSize(fontSizePrompt);
			holder2.tvSource.setText(collection.getSource());
			holder2.tvTitle.setTextSize(fontSizeTopic);
			holder2.tvTimeDay.setTextSize(fontSizePrompt);
			holder2.tvTimeHour.setTextSize(fontSizePrompt);
			holder2.tvTitle.setText(collection.getTitle());
			holder2.tvTimeDay.setText(trimTime(collection.getTime()));
			holder2.tvTimeHour.setText(collection.getTime().substring(
					11, 16));
			// A type 1 row always has a non-empty imgUrl, because getItemViewType picks that type
			// only in that case.
			Uri uri = Uri.parse(collection.getImgUrl());
			holder2.ivNews.setVisibility(View.VISIBLE);
			holder2.ivNews.setImageURI(uri);
		} else if (type == 2) {
			holder4.tvTitle4.setTextSize(fontSizeTopic);
			holder4.tvSource4.setTextSize(fontSizePrompt);
			holder4.tvTime4.setTextSize(fontSizePrompt);
			holder4.tvTitle4.setText(collection.getTitle());
			holder4.tvSource4.setText(collection.getSource());
			// Joins the MM-dd part from trimTime and the HH:mm part with a space.
			String time = trimTime(collection.getTime()) + " " + collection.getTime().substring(11, 16);
			holder4.tvTime4.setText(time);
			holder4.tvTime4.setVisibility(View.VISIBLE);
			holder4.ivFeedBack4.setVisibility(View.GONE);
			// Type 2 rows are only media types "7" and "100", so each gets its own label text.
			if (collection.getMediaType().equals("7")) {
				holder4.tvMediaMark.setText("视频");
			} else if (collection.getMediaType().equals("100")) {
				holder4.tvMediaMark.setText("直播");
			}
			if (!TextUtils.isEmpty(collection.getImgUrl())) {
				String imgUrl = collection.getImgUrl();
				// When the cache has no string for this URL, or an empty one, the image is
				// downloaded with Fresco and the play flag is shown; otherwise a packaged resource
				// is shown and the flag is hidden.
				if (TextUtils.isEmpty(mAcache.getAsString(collection
						.getImgUrl()))) {
					Uri uri = Uri.parse(imgUrl);
					// The resize options decode the image near the thumbnail's layout width and
					// height, and the ImageDownloadListener is given the URL with the load events.
					ImageRequest request = ImageRequestBuilder
							.newBuilderWithSource(uri)
							.setProgressiveRenderingEnabled(true)
							.setResizeOptions(
									new ResizeOptions(holder4.ivThumb4
											.getLayoutParams().width,
											holder4.ivThumb4.getLayoutParams().height))
							.build();

					DraweeController controller = Fresco
							.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setControllerListener(
									new ImageDownloadListener(imgUrl))
							.setOldController(holder4.ivThumb4.getController())
							.build();
					holder4.ivThumb4.setController(controller);
					// The play flag image differs between video ("7") and live ("100") items.
					holder4.tvVideoFlag.setVisibility(View.VISIBLE);
					if (collection.getMediaType().equals("7")) {
						holder4.tvVideoFlag
								.setImageResource(R.drawable.new_play_video);
					} else if (collection.getMediaType().equals("100")) {
						holder4.tvVideoFlag
						.setImageResource(R.drawable.bofang3x);
					}
				} else {
					if (collection.getMediaType().equals("7")) {
						holder4.ivThumb4
								.setImageURI(Uri
										.parse("res://com.valvozo.wentianji/2130837875"));
					} else if (collection.getMediaType().equals("100")) {
						holder4.ivThumb4
						.setImageURI(Uri
								.parse("res://com.valvozo.wentianji/2130837882"));
					}
					holder4.tvVideoFlag.setVisibility(View.GONE);
				}
			} else {
				// With no image URL, the packaged resource for the media type stands in and the
				// play flag is hidden.
				if (collection.getMediaType().equals("7")) {
					holder4.ivThumb4
							.setImageURI(Uri
									.parse("res://com.valvozo.wentianji/2130837875"));
				} else if (collection.getMediaType().equals("100")) {
					holder4.ivThumb4
					.setImageURI(Uri
							.parse("res://com.valvozo.wentianji/2130837882"));
				}
				holder4.tvVideoFlag.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			holder3.tvThemeNewsFeedback3.setVisibility(View.GONE);
			holder3.tvMark3.setVisibility(View.VISIBLE);
			holder3.tvThemeNewsTitle3.setTextSize(fontSizeTopic);
			holder3.tvThemeNewsTime3.setTextSize(fontSizePrompt);
			holder3.tvThemeNewsSource3.setTextSize(fontSizePrompt);
			// Each thumbnail uses the small-image URL of one of the first three image entries; the
			// size check matches the rule getItemViewType used to choose type 3.
			if(collection.getImgs() != null && collection.getImgs().size() > 2){
				holder3.ivThemeNewsIcon1.setImageURI(Uri.parse(collection.getImgs().get(0).getSimage()));
				holder3.ivThemeNewsIcon2.setImageURI(Uri.parse(collection.getImgs().get(1).getSimage()));
				holder3.ivThemeNewsIcon3.setImageURI(Uri.parse(collection.getImgs().get(2).getSimage()));
			}
			holder3.tvThemeNewsSource3.setVisibility(View.VISIBLE);
			holder3.tvThemeNewsSource3.setText(collection.getSource());
			holder3.tvThemeNewsTitle3.setTextColor(fontColorDarkGray);
			holder3.tvThemeNewsTime3.setVisibility(View.VISIBLE);
			String time = trimTime(collection.getTime()) + " " + collection.getTime().substring(11, 16);
			holder3.tvThemeNewsTime3.setText(time);
			holder3.tvThemeNewsTitle3.setText(collection.getTitle());
		}

		return convertView;
	}

	/**
	 * Takes characters 5 to 9, the MM-dd part of "yyyy-MM-dd ...", or everything from index 5 when
	 * the string is shorter than 10, so "yyyy-M-d" gives "M-d".
	 */
	private String trimTime(String timeStr) {
		if (timeStr.length() < 10) {
			return timeStr.substring(5, timeStr.length());
		}

		return timeStr.substring(5, 10);
	}

	/**
	 * Holders keep the child views of each layout so recycled rows skip findViewById; ViewHolder
	 * serves type 0, ViewHolder2 type 1, ViewHolder4 type 2 and ViewHolder3 type 3.
	 */
	public static class ViewHolder {
		TextView tvTitle;
		TextView tvTimeDay;
		TextView tvTimeHour;
		TextView tvSource;
	}

	public static class ViewHolder2 {
		TextView tvTitle;
		TextView tvTimeDay;
		TextView tvTimeHour;
		TextView tvSource;
		SimpleDraweeView ivNews;
	}

	public static class ViewHolder4 {
		int position4;
		RelativeLayout rlView4;

		SimpleDraweeView ivThumb4;
		TextView tvTitle4;
		TextView tvSource4;
		TextView ivFeedBack4;

		TextView ivDetail4;
		ImageView tvVideoFlag;
		TextView tvTime4;
		TextView tvMediaMark;
	}

	public static class ViewHolder3 {
		private int position3;
		private SimpleDraweeView ivThemeNewsIcon1;
		private SimpleDraweeView ivThemeNewsIcon2;
		private SimpleDraweeView ivThemeNewsIcon3;
		private TextView tvThemeNewsTitle3;
		private TextView tvThemeNewsSource3;
		private ImageView ivThemeNewsCollect3;

		private TextView tvThemeNewsFeedback3;
		private TextView tvThemeNewsDetail3;
		private TextView tvThemeNewsTime3;
		private TextView tvTip3;
		private TextView tvMark3;
	}

	/**
	 * Replaces the list reference with an unchecked cast and sends no change notice, so the items
	 * must be NewsCollection objects and the caller refreshes the list itself.
	 */
	@Override
	public <T> void setDataList(List<T> dataList) {
		this.collections = (List<NewsCollection>) dataList;
	}

	@Override
	public List<NewsCollection> getDataList() {
		return collections;
	}
}
