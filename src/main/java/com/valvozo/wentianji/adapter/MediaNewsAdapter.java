/*
 * Binds a list of media video news items to list rows, each row showing a title, source, optional
 * "detail" label and a thumbnail loaded through Fresco. The adapter keeps its own copy of the
 * items, which `setDataList` replaces and `getView` reads by position. Each row's holder is stored
 * as the tag of both the row and its feedback button. That lets `onClick` map a tap back to the
 * item and open a `FeedbackPopupWindow`, whose delete callback is forwarded to the caller's
 * `OnDeleteNewsListener`.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 媒体视频新闻列表的adapter
 */
public class MediaNewsAdapter extends TianjiDataBaseAdapter implements View.OnClickListener,FeedbackPopupWindow.DeletedItemListener{
	
    public static final String TAG = "MediaNewsAdapter";
    public static final boolean DEBUG = true;

	/**
	 * The adapter's own list, filled with `addAll`, so the caller's list is never held directly;
	 * `getDataList` returns this same instance, so a caller's changes to it reach the adapter.
	 */
	private List<MediaNewsResult.MediaNews> mHotNews = new ArrayList<MediaNewsResult.MediaNews>();
	private LayoutInflater mInflater;


	private String chanel;

	/** 反馈弹窗的实例 */
	private FeedbackPopupWindow popupWindow;
	/**
	 * Holds the text "true" or "false" rather than a boolean; `getView` hides the detail label
	 * only when it equals "true".
	 */
	private String mDetailSetting = "false";
	private OnDeleteNewsListener mDeleteNewsListener;

	private String mRefresh;

	/**
	 * The application-context cache, looked up by thumbnail URL to decide whether a row loads its
	 * image from the network.
	 */
	private final ACache aCache;

	/**
	 * The constructor copies the items, creates one shared feedback popup that reports deletions
	 * back to this adapter, and reads the detail setting once; later changes to that setting need
	 * an explicit `initDetailSetting` call.
	 */
	public MediaNewsAdapter(Activity context, List<MediaNewsResult.MediaNews> hotNews, boolean night,
			String chanel, OnDeleteNewsListener listener) {
		super(context, night, UserSettingKeeper.getFontSetting(context));
		mDeleteNewsListener = listener;
		this.chanel = chanel;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHotNews.addAll(hotNews);
		popupWindow = new FeedbackPopupWindow(context);
		popupWindow.setDeletedItemListener(this);
		aCache = ACache.get(context.getApplicationContext());
		initDetailSetting();
	}

	/**
	 * Empties the list without `notifyDataSetChanged`, so the visible rows only change once the
	 * caller notifies or sets new data.
	 */
	public void clear() {
		if (mHotNews != null)
			mHotNews.clear();
	}

	public void setRefresh(String refresh) {
		this.mRefresh = refresh;
	}

	/**
	 * Only stores the flag; rows already on screen keep their colors until they are bound again.
	 */
	public void setNightMode(boolean night) {
		isNightMode = night;
	}
	
	/**
	 * Replaces all items and redraws; `infos` must contain `MediaNews` elements, because the
	 * unchecked cast lets anything else through until an item is read.
	 */
	public <T> void setDataList(List<T> infos){
		if(mHotNews != null){
			mHotNews.clear();
			mHotNews.addAll((Collection<? extends MediaNewsResult.MediaNews>) infos);
		}
		notifyDataSetChanged();
	}

	public List<MediaNewsResult.MediaNews> getDataList() {
		return mHotNews;
	}
	/**
	 * 初始化显示新闻详页的自动显示设置
	 */
	public void initDetailSetting() {
		// Reads the setting through the push-setting model proxy and caches it in `mDetailSetting`
		// for every later `getView` call.
		mDetailSetting = TianjiModelFactory.getPushSettingModelProxy(mContext).getDetailInitialSetting(mContext);
	}

	@Override
	public int getCount() {
		return mHotNews == null ? 0 : mHotNews.size();
	}

	@Override
	public Object getItem(int position) {
		if (mHotNews == null || mHotNews.size() == 0 || position < 0
				|| position >= mHotNews.size()) {
			return null;
		}
		return mHotNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder1 holder1;
		// Any exception while binding is caught here and the view is returned in whatever state it
		// reached.
		try {
		MediaNewsResult.MediaNews news = mHotNews.get(position);
		if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_videonews_picture1, parent,
						false);
				holder1 = new ViewHolder1();
				holder1.position1 = position;
				holder1.rlView1 = (RelativeLayout) view.findViewById(R.id.rl_view4);
				holder1.ivThumb1 = (SimpleDraweeView) view.findViewById(R.id.iv_thumb4);
				holder1.tvTitle1= (TextView) view.findViewById(R.id.tv_title4);
				holder1.tvSource1 = (TextView) view.findViewById(R.id.tv_source4);
				holder1.ivFeedBack1 = (TextView) view.findViewById(R.id.iv_channel_glide4);
				holder1.ivFeedBack1.setOnClickListener(this);
				holder1.ivDetail1 = (TextView) view.findViewById(R.id.tv_detail4);
				holder1.tvVideoIcon=(TextView) view.findViewById(R.id.tv_video_flag);
				holder1.ivVideoFlag=(ImageView) view.findViewById(R.id.iv_video_news_flag);
				view.setTag(holder1);
					}else {
			holder1 = (ViewHolder1) view.getTag();
		}
		// The title color depends only on whether the item was already skimmed; both night-mode
		// branches pick the same color.
		if (news.isSkim()) {
			if (isNightMode) {
				holder1.tvTitle1.setTextColor(fontColorNormalGray);
			} else {
				holder1.tvTitle1.setTextColor(fontColorNormalGray);
			}
		} else {
			if (isNightMode) {
				holder1.tvTitle1.setTextColor(fontColorDarkGray);
			} else {
				holder1.tvTitle1.setTextColor(fontColorDarkGray);
			}
		}
		holder1.tvTitle1.setTextSize(fontSizeTopic);
		holder1.tvSource1.setTextSize(fontSizePrompt);

		holder1.tvTitle1.setText(news.getTitle());
		holder1.tvSource1.setText(news.getSource());
		
		// When the setting is "true", the detail label is hidden. Otherwise it is shown and tagged
		// with the holder.
		if (mDetailSetting.equals("true")) {
			holder1.ivDetail1.setVisibility(View.GONE);
		}else {
			holder1.ivDetail1.setVisibility(View.VISIBLE);
			holder1.ivDetail1.setTag(holder1);
		}
		
		// 获取图片url
		if (news.getImage() != null && news.getImage().size() > 0) {
			holder1.ivThumb1.setVisibility(View.VISIBLE);
			// The network load runs only when the cache has no string for the first image URL. A
			// cached entry or an empty image list shows the fixed resource placeholder and hides
			// the video flag instead.
			if(StringUtils.emptyCheck(aCache.getAsString(news.getImage().get(0).getSimage()))){
				String imgUrl =news.getImage().get(0).getSimage();
				Uri uri = Uri.parse(imgUrl);
				// Decoding is resized to screen width by half that width, for example 1080 by 540
				// on a 1080-pixel-wide screen, with progressive rendering on.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
												    .setProgressiveRenderingEnabled(true)
												    .setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(mContext), 
												    													ScreenUtils.getScreenWidth(mContext)/2))           
												    .build();
				 // Passing the old controller lets Fresco reuse it when the row is recycled, and
				 // the listener is given the same URL.
				 DraweeController controller = Fresco.newDraweeControllerBuilder()
				            	.setImageRequest(request)
				            	.setControllerListener(new ImageDownloadListener(imgUrl))
				            	.setOldController(holder1.ivThumb1.getController())
				            	.build();
				    holder1.ivThumb1.setController(controller);
				    holder1.ivVideoFlag.setVisibility(View.VISIBLE);
			}else{
				holder1.ivVideoFlag.setVisibility(View.GONE);
				holder1.ivThumb1.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
			}

		} else {
			holder1.ivVideoFlag.setVisibility(View.GONE);
			holder1.ivThumb1.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
		}

		holder1.ivFeedBack1.setTag(holder1);
		// The position is refreshed on every bind because recycled rows keep the holder from an
		// earlier position, and `onClick` reads it to find the item.
		holder1.position1 = position;
		}catch (Exception e) {
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		MediaNewsResult.MediaNews hotNews;
		// Resolves the tapped item from the button's holder tag and opens the popup at it, with
		// the fixed channel name "hotNews" and the adapter's channel.
		switch (v.getId()) {
		case R.id.iv_channel_glide0:
			ViewHolder0 viewHolder1 = (ViewHolder0) v.getTag();
			hotNews = (MediaNewsResult.MediaNews) this.getItem(viewHolder1.position0);
			String channelName ="hotNews" ;
			popupWindow.showPop(v, viewHolder1.position0, hotNews.getId(), chanel,
					channelName);
			break;
		case R.id.iv_channel_glide4:
			ViewHolder1 viewHolder2 = (ViewHolder1) v.getTag();
			hotNews = (MediaNewsResult.MediaNews) this.getItem(viewHolder2.position1);
			channelName ="hotNews" ;
			popupWindow.showPop(v, viewHolder2.position1, hotNews.getId(), chanel,
					channelName);
			break;
		default:
			break;
		}
	}

	@Override
	public void deletedItem(int position) {
		if (mDeleteNewsListener != null) {
			mDeleteNewsListener.onLoadMoreNews(position);
		}
	}

	public interface OnDeleteNewsListener {
		public void onLoadMoreNews(int position);
	}
	
	/**holder映射*/
	public static class ViewHolder0 {
		int position0;
		RelativeLayout rlView0;
		TextView tvTime0;
		TextView tvHotTip0;
		TextView tvMediaTypeTip;
		ImageView ivDetail0;
		TextView tvTitle0;
		TextView tvSource0;
		TextView ivFeedBack0;
	}
	/**视频新闻holder映射*/
	public static class ViewHolder1 {
		/**
		 * Set at creation and again on each bind, so it always holds the position the row
		 * currently shows.
		 */
		int position1;
		RelativeLayout rlView1;
		TextView tvTime1;
		SimpleDraweeView ivThumb1;
		ImageView ivVideoFlag;
		TextView tvVideoIcon;
		TextView ivDetail1;
		TextView tvTitle1;
		TextView tvSource1;
		TextView ivFeedBack1;
	}



}
