/*
 * Binds a list of StrategyPreview items to four ListView row layouts (text only, one image, video
 * and three pictures) and handles taps on rows and on their collect, feedback and detail buttons.
 * getItemViewType picks the layout for each item. getView inflates or reuses a row and fills its
 * holder, then stores that holder as the tag of the row and of its buttons so onClick can recover
 * the item position. A row tap marks the item as skimmed, records it in history through the news
 * model and starts a detail, source, picture or video screen for result. A collect tap changes the
 * icon and the item at once, then calls the collection model and undoes the change if the call
 * fails. The detail setting read from the push-setting model decides whether detail buttons are
 * shown and which screen a row tap opens.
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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.NewsSourceActivity;
import com.valvozo.wentianji.PictureNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.StrategyPreviewActivity;
import com.valvozo.wentianji.bean.news.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.bean.news.MediaNewsResult.MediaNews;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult.StrategyPreview;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.ICollectionBiz.CollectionCallback;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The adapter is the single click listener for every row and button it creates, and it receives
 * item deletions from the feedback popup. The context passed in must be an Activity, because the
 * constructor and every launch cast it. It must also be a StrategyPreviewActivity once the popup
 * reports a deletion.
 */
public class LvItemStrategyPreviewAdapter extends TianjiDataBaseAdapter implements FeedbackPopupWindow.DeletedItemListener, View.OnClickListener
{
	/**
	 * Adapter-owned copy of the items. The positions stored in the holders index into this list,
	 * so it must match what the ListView last drew.
	 */
	private List<StrategyPreview> mThemeNews;
	private LayoutInflater layoutInflater;
	private FeedbackPopupWindow popupWindow;
	/**
	 * Both flags hold strings and are compared against "true". Every check in getView and onClick
	 * reads only mDetailSetting.
	 */
	private String mDetailFlag = "false";
	private String mDetailSetting = "false";
	/**
	 * Sent as the "from" extra and also used as the request code for every startActivityForResult
	 * call, so the host activity sees it in onActivityResult.
	 */
	private int mFromMark;
	private ICollectionBiz mCollectionModel;
	private INewsBiz mNewsModel;
	private final IPushSettingBiz mPushSettingModel;

	/**
	 * Key/value cache that video rows look up by image URL to pick between a network thumbnail and
	 * a bundled image.
	 */
	private ACache aCache;

	/**
	 * Message 1 closes the tip dialog. collectNews and delCollection post it 800 ms after a
	 * success, so the tip stays on screen for about that long.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					DialogUtil.dismissDialog();
					break;
			}
		}
	};

	/**
	 * Passed unchanged to the video screen and to the feedback popup.
	 */
	private String genre;

	/**
	 * Night mode and font setting go to the base adapter, which supplies the fontSize* and
	 * fontColor* fields used in getView. The push-setting model must be assigned before
	 * initDetailSetting runs, because that method reads it.
	 */
	public LvItemStrategyPreviewAdapter(Context mContext, List<StrategyPreview> themeNews, int fromMark, String genre)
	{
		super(mContext, UserSettingKeeper.getNightMode(mContext), UserSettingKeeper.getFontSetting(mContext));
		this.genre = genre;
		// The items are copied into a new list, so later adds or removes on the caller's list do
		// not change this adapter. The StrategyPreview objects themselves are shared.
		mThemeNews = new ArrayList<>();
		layoutInflater = LayoutInflater.from(mContext);
		mThemeNews.addAll(themeNews);
		// One popup serves all rows. It reports deletions back through deletedItem.
		popupWindow = new FeedbackPopupWindow((Activity) mContext);
		popupWindow.setDeletedItemListener(this);
		mFromMark = fromMark;
		mCollectionModel = TianjiModelFactory.getCollectionModelProxy(mContext);
		mNewsModel = TianjiModelFactory.getNewsModelProxy(mContext);
		mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(mContext);
		mDetailFlag = mPushSettingModel.getDetailInitialSetting(mContext);

		initDetailSetting();

		aCache = ACache.get(mContext.getApplicationContext());
	}

	/**
	 * Public so a caller can reload the setting after it changes. The new value only reaches the
	 * rows when getView runs again, for example after notifyDataSetChanged.
	 */
	public void initDetailSetting()
	{
		mDetailSetting = mPushSettingModel.getDetailInitialSetting(mContext);
	}

	@Override
	public int getCount()
	{
		return mThemeNews.size();
	}

	@Override
	public StrategyPreview getItem(int position)
	{
		return mThemeNews.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so an item's id shifts when earlier items are removed.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns (0 to 3). ListView uses
		// it to hand getView only recycled rows of the same type.
		return 4;
	}

	// 2: video, 3: three pictures, 1: with image, 0: text only
	@Override
	public int getItemViewType(int position)
	{
		StrategyPreview news = getItem(position);
		String imageUrl = news.getImageUrls();

		// The checks run in order and the first match wins. Media type "7" is a video (2) even if
		// it has images. Type "6" with three or more imgs is the three-picture row (3). Type "6"
		// with two imgs falls through to the imageUrl test and becomes 1 or 0 like any other item.
		if (news.getMediaType() != null && news.getMediaType().equals("7"))
		{
			return 2;
		}
		else if (news.getMediaType() != null && news.getMediaType().equals("6") && news.getImgs() != null && news.getImgs().size() > 2)
		{
			return 3;
		}
		else if (TextUtils.isEmpty(imageUrl))
		{
			return 0;
		}
		else
		{
			return 1;

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only the holder matching this row's type gets assigned. The others stay null.
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		ViewHolder3 viewHolder3 = null;

		final StrategyPreview news = getItem(position);
		int type = getItemViewType(position);

		switch (type)
		{
			case 0:
				// A null convertView means a fresh row: inflate, look up children once, attach
				// listeners and keep the holder as the row's tag. Otherwise the cached holder is
				// reused.
				if (convertView == null)
				{
					viewHolder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.lv_item_theme_new, parent, false);
					viewHolder.tvThemeNewsTitle = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
					viewHolder.tvThemeNewsSummary = (TextView) convertView.findViewById(R.id.tv_theme_news_summary);
					viewHolder.tvThemeNewsSource = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
					viewHolder.tvThemeNewsTime = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
					viewHolder.ivThemeNewsCollect = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect);
					viewHolder.ivThemeNewsFeedback = (ImageView) convertView.findViewById(R.id.iv_theme_news_feedback);
					viewHolder.ivThemeNewsDetail = (ImageView) convertView.findViewById(R.id.iv_theme_news_detail);
					viewHolder.ivThemeNewsCollect.setOnClickListener(this);
					viewHolder.ivThemeNewsFeedback.setOnClickListener(this);
					viewHolder.ivThemeNewsDetail.setOnClickListener(this);
					// The row itself is also clickable, and its tag is the same holder, so onClick
					// can read the position from either the row or a button.
					convertView.setOnClickListener(this);
					convertView.setTag(viewHolder);
				}
				else
				{
					if (convertView.getTag() instanceof ViewHolder)
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}
				}

				// Sizes and colours are reapplied on every bind, because a recycled row still
				// carries whatever the previous item set.
				viewHolder.tvThemeNewsTitle.setTextSize(fontSizeTopic);
				viewHolder.tvThemeNewsSummary.setTextSize(fontSizeContent);
				viewHolder.tvThemeNewsTime.setTextSize(fontSizePrompt);
				viewHolder.tvThemeNewsSource.setTextSize(fontSizePrompt);

				// Image level 1 draws the collected icon and level 0 the uncollected one. Any
				// value other than "true" shows level 0.
				if (news.getCollected().equals("true"))
				{
					viewHolder.ivThemeNewsCollect.setImageLevel(1);
				}
				else
				{
					viewHolder.ivThemeNewsCollect.setImageLevel(0);
				}

				viewHolder.tvThemeNewsSource.setText(news.getSource());

				// Items already opened (skim flag set by onClick) get a lighter title colour.
				if (news.getIsSkim())
				{
					viewHolder.tvThemeNewsTitle.setTextColor(fontColorNormalGray);
					viewHolder.tvThemeNewsSummary.setTextColor(fontColorSmallGray);
				}
				else
				{
					viewHolder.tvThemeNewsTitle.setTextColor(fontColorDarkGray);
					viewHolder.tvThemeNewsSummary.setTextColor(fontColorSmallGray);
				}

				viewHolder.tvThemeNewsSummary.setText(news.getSummary());
				viewHolder.tvThemeNewsTime.setText(TimeUtils.time2Interval(news.getDate()));
				viewHolder.tvThemeNewsTitle.setText(news.getTitle());
				// The position is refreshed on every bind because a reused row now shows a
				// different item. The buttons carry the holder so their clicks know which item
				// they belong to.
				viewHolder.position = position;
				viewHolder.ivThemeNewsCollect.setTag(viewHolder);
				viewHolder.ivThemeNewsFeedback.setTag(viewHolder);

				// When the detail setting is "true", a row tap already opens the detail screen, so
				// the separate detail button is hidden. Its tag is only set while it is visible.
				if (mDetailSetting.equals("true"))
				{
					viewHolder.ivThemeNewsDetail.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.ivThemeNewsDetail.setVisibility(View.VISIBLE);

					viewHolder.ivThemeNewsDetail.setTag(viewHolder);
				}

				break;
			case 1:
				if (convertView == null)
				{
					viewHolder2 = new ViewHolder2();
					convertView = layoutInflater.inflate(R.layout.lv_item_theme_new1, parent, false);
					viewHolder2.tvThemeNewsTitle2 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
					viewHolder2.tvThemeNewsSummary2 = (TextView) convertView.findViewById(R.id.tv_theme_news_summary);
					viewHolder2.tvThemeNewsSource2 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
					viewHolder2.tvThemeNewsTime2 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
					viewHolder2.ivThemeNewsCollect2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect2);
					viewHolder2.ivThemeNewsFeedback2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_feedback2);
					viewHolder2.ivThemeNewsDetail2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_detail2);
					viewHolder2.ivThemeNewsIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_news_icon);
					viewHolder2.ivThemeNewsCollect2.setOnClickListener(this);
					viewHolder2.ivThemeNewsFeedback2.setOnClickListener(this);
					viewHolder2.ivThemeNewsDetail2.setOnClickListener(this);
					convertView.setOnClickListener(this);
					convertView.setTag(viewHolder2);
				}
				else
				{
					if (convertView.getTag() instanceof ViewHolder2)
					{
						viewHolder2 = (ViewHolder2) convertView.getTag();
					}
				}

				viewHolder2.tvThemeNewsTitle2.setTextSize(fontSizeTopic);
				viewHolder2.tvThemeNewsSummary2.setTextSize(fontSizeContent);
				viewHolder2.tvThemeNewsTime2.setTextSize(fontSizePrompt);
				viewHolder2.tvThemeNewsSource2.setTextSize(fontSizePrompt);

				// The image is decoded at the icon's layout-param size, and the view's previous
				// controller is passed in so Fresco can reuse it for the recycled view.
				Uri uri = Uri.parse(news.getImageUrls());
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(viewHolder2.ivThemeNewsIcon.getLayoutParams().width, viewHolder2.ivThemeNewsIcon.getLayoutParams().height)).build();
				DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(new ImageDownloadListener(news.getImageUrls())).setOldController(viewHolder2.ivThemeNewsIcon.getController()).build();
				viewHolder2.ivThemeNewsIcon.setController(controller);
				viewHolder2.tvThemeNewsSource2.setText(news.getSource());
				if (news.getIsSkim())
				{
					viewHolder2.tvThemeNewsTitle2.setTextColor(fontColorNormalGray);
					viewHolder2.tvThemeNewsSummary2.setTextColor(fontColorSmallGray);
				}
				else
				{
					viewHolder2.tvThemeNewsTitle2.setTextColor(fontColorDarkGray);
					viewHolder2.tvThemeNewsSummary2.setTextColor(fontColorNormalGray);
				}
				viewHolder2.tvThemeNewsSummary2.setText(news.getSummary());
				viewHolder2.tvThemeNewsTime2.setText(TimeUtils.time2Interval(news.getDate()));
				viewHolder2.tvThemeNewsTitle2.setText(news.getTitle());
				if (news.getCollected().equals("true"))
				{
					viewHolder2.ivThemeNewsCollect2.setImageLevel(1);
				}
				else
				{
					viewHolder2.ivThemeNewsCollect2.setImageLevel(0);
				}
				viewHolder2.position = position;
				viewHolder2.ivThemeNewsCollect2.setTag(viewHolder2);

				viewHolder2.ivThemeNewsFeedback2.setTag(viewHolder2);

				if (mDetailSetting.equals("true"))
				{
					viewHolder2.ivThemeNewsDetail2.setVisibility(View.GONE);
				}
				else
				{
					viewHolder2.ivThemeNewsDetail2.setVisibility(View.VISIBLE);
					viewHolder2.ivThemeNewsDetail2.setTag(viewHolder2);
				}
				break;
			case 2:
				if (convertView == null)
				{
					viewHolder3 = new ViewHolder3();
					convertView = layoutInflater.inflate(R.layout.lv_item_theme_video_new, parent, false);
					viewHolder3.tvThemeNewsTitle3 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
					viewHolder3.tvThemeNewsSource3 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
					viewHolder3.tvThemeNewsTime3 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
					viewHolder3.ivThemeNewsCollect3 = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect3);
					viewHolder3.ivThemeNewsFeedback3 = (TextView) convertView.findViewById(R.id.iv_theme_news_feedback3);
					viewHolder3.ivThemeNewsIcon3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_news_icon3);
					viewHolder3.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
					viewHolder3.ivThemeNewsCollect3.setOnClickListener(this);
					viewHolder3.ivThemeNewsFeedback3.setOnClickListener(this);
					convertView.setOnClickListener(this);
					convertView.setTag(viewHolder3);
				}
				else
				{
					if (convertView.getTag() instanceof ViewHolder3)
					{
						viewHolder3 = (ViewHolder3) convertView.getTag();
					}
				}

				viewHolder3.tvThemeNewsTitle3.setTextSize(fontSizeTopic);
				viewHolder3.tvThemeNewsTime3.setTextSize(fontSizePrompt);
				viewHolder3.tvThemeNewsSource3.setTextSize(fontSizePrompt);

				// Video thumbnails take one of three paths. With no image URL, a bundled image is
				// shown without the play flag. With a URL that has no cached string, the thumbnail
				// is fetched and the play flag is shown. With a cached string, the bundled image
				// is shown and the flag is hidden.
				if (!TextUtils.isEmpty(news.getImageUrls()))
				{
					String filepath = aCache.getAsString(news.getImageUrls());
					if (TextUtils.isEmpty(filepath))
					{
						uri = Uri.parse(news.getImageUrls());
						// The decode target is full screen width by half of it. A 1080 px wide
						// screen, for example, gives 1080 x 540.
						request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) / 2)).build();
						controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(new ImageDownloadListener(news.getImageUrls())).setOldController(viewHolder3.ivThemeNewsIcon3.getController()).build();
						viewHolder3.ivThemeNewsIcon3.setController(controller);
						viewHolder3.ivVideoFlag.setVisibility(View.VISIBLE);

					}
					else
					{
						viewHolder3.ivVideoFlag.setVisibility(View.GONE);
						// image from the app's own resources, addressed by resource id
						viewHolder3.ivThemeNewsIcon3.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
					}

				}
				else
				{
					viewHolder3.ivVideoFlag.setVisibility(View.GONE);
					viewHolder3.ivThemeNewsIcon3.setImageURI(Uri.parse("res://com.valvozo.wentianji/2131558525"));
				}

				viewHolder3.tvThemeNewsSource3.setText(news.getSource());
				if (news.getIsSkim())
				{
					viewHolder3.tvThemeNewsTitle3.setTextColor(fontColorNormalGray);
				}
				else
				{
					viewHolder3.tvThemeNewsTitle3.setTextColor(fontColorDarkGray);
				}

				viewHolder3.tvThemeNewsTime3.setText(TimeUtils.time2Interval(news.getDate()));
				viewHolder3.tvThemeNewsTitle3.setText(news.getTitle());
				if (news.getCollected().equals("true"))
				{
					viewHolder3.ivThemeNewsCollect3.setImageLevel(1);
				}
				else
				{
					viewHolder3.ivThemeNewsCollect3.setImageLevel(0);
				}
				// ViewHolder3 keeps its position in position3, which the video click and feedback
				// cases read.
				viewHolder3.position3 = position;
				viewHolder3.ivThemeNewsCollect3.setTag(viewHolder3);

				viewHolder3.ivThemeNewsFeedback3.setTag(viewHolder3);
				break;
			// In this case the tag is cast to ViewHolder4 without an instanceof check, so a reused
			// row for type 3 must always carry a ViewHolder4.
			case 3:

				ViewHolder4 viewHolder4;
				if (null == convertView)
				{
					convertView = layoutInflater.inflate(R.layout.lv_item_focusnews_picture3, parent, false);
					viewHolder4 = new ViewHolder4();
					// Set here on creation and again below on every bind. The later assignment is
					// the one clicks rely on.
					viewHolder4.position4 = position;
					viewHolder4.ivThemeNewsIcon1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb2);
					viewHolder4.ivThemeNewsIcon2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb3);
					viewHolder4.ivThemeNewsIcon3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb4);
					viewHolder4.tvThemeNewsTitle4 = (TextView) convertView.findViewById(R.id.tv_title3);
					viewHolder4.tvThemeNewsSource4 = (TextView) convertView.findViewById(R.id.tv_source3);
					viewHolder4.tvThemeNewsFeedback4 = (TextView) convertView.findViewById(R.id.tv_3picture_user_feedback);
					viewHolder4.tvThemeNewsFeedback4.setOnClickListener(this);
					viewHolder4.tvThemeNewsDetail4 = (TextView) convertView.findViewById(R.id.tv_3picture_detail);
					viewHolder4.tvTip4 = (TextView) convertView.findViewById(R.id.tv_hot_tip3);
					viewHolder4.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
					viewHolder4.ivThemeNewsCollect4 = (ImageView) convertView.findViewById(R.id.iv_3picture_collect);
					viewHolder4.tvThemeNewsDetail4.setOnClickListener(this);
					viewHolder4.ivThemeNewsCollect4.setOnClickListener(this);
					viewHolder4.tvThemeNewsTime4 = (TextView) convertView.findViewById(R.id.tv_time);
					convertView.setOnClickListener(this);
					convertView.setTag(viewHolder4);
				}
				else
				{
					viewHolder4 = (ViewHolder4) convertView.getTag();
				}

				viewHolder4.tvThemeNewsTitle4.setTextSize(fontSizeTopic);
				viewHolder4.tvThemeNewsTime4.setTextSize(fontSizePrompt);
				viewHolder4.tvThemeNewsSource4.setTextSize(fontSizePrompt);
				// Mark, source, time and collect views are made visible on every bind, so a
				// recycled row always shows them.
				viewHolder4.tvMark.setVisibility(View.VISIBLE);

				// Repeats the size check from getItemViewType, so only the first three imgs are
				// shown.
				if (news.getImgs() != null && news.getImgs().size() > 2)
				{

					viewHolder4.ivThemeNewsIcon1.setImageURI(Uri.parse(news.getImgs().get(0).getSimage()));
					viewHolder4.ivThemeNewsIcon2.setImageURI(Uri.parse(news.getImgs().get(1).getSimage()));
					viewHolder4.ivThemeNewsIcon3.setImageURI(Uri.parse(news.getImgs().get(2).getSimage()));
				}

				viewHolder4.tvThemeNewsSource4.setVisibility(View.VISIBLE);
				viewHolder4.tvThemeNewsSource4.setText(news.getSource());

				if (news.getIsSkim())
				{
					viewHolder4.tvThemeNewsTitle4.setTextColor(fontColorNormalGray);
				}
				else
				{
					viewHolder4.tvThemeNewsTitle4.setTextColor(fontColorDarkGray);
				}

				viewHolder4.tvThemeNewsTime4.setVisibility(View.VISIBLE);
				viewHolder4.tvThemeNewsTime4.setText(TimeUtils.time2Interval(news.getDate()));
				viewHolder4.tvThemeNewsTitle4.setText(news.getTitle());
				viewHolder4.ivThemeNewsCollect4.setVisibility(View.VISIBLE);
				if (news.getCollected().equals("true"))
				{
					viewHolder4.ivThemeNewsCollect4.setImageLevel(1);
				}
				else
				{
					viewHolder4.ivThemeNewsCollect4.setImageLevel(0);
				}
				viewHolder4.position4 = position;
				viewHolder4.ivThemeNewsCollect4.setTag(viewHolder4);
				viewHolder4.tvThemeNewsFeedback4.setTag(viewHolder4);

				if (mDetailSetting.equals("true"))
				{
					viewHolder4.tvThemeNewsDetail4.setVisibility(View.GONE);
				}
				else
				{
					viewHolder4.tvThemeNewsDetail4.setVisibility(View.VISIBLE);
					viewHolder4.tvThemeNewsDetail4.setTag(viewHolder4);
				}

				break;

		}

		// The row returned here is what ListView may later pass back as convertView for the same
		// view type.
		return convertView;
	}

	/**
	 * Called by the feedback popup with the position it was opened for. The host activity removes
	 * the item and is expected to refresh the list.
	 */
	@Override
	public void deletedItem(int position)
	{
		((StrategyPreviewActivity) mContext).removeItem(position);

	}

	/**
	 * A null list is ignored and leaves the current items in place. The cast is unchecked, so
	 * elements of another type only fail when they are later read as StrategyPreview.
	 */
	@Override
	public <T> void setDataList(List<T> dataList)
	{
		if (null != dataList && mThemeNews != null)
		{
			mThemeNews.clear();
			mThemeNews.addAll((Collection<? extends StrategyPreview>) dataList);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list rather than a copy. Changes made through it appear only after
	 * notifyDataSetChanged.
	 */
	@Override
	public List<StrategyPreview> getDataList()
	{
		return mThemeNews;
	}

	/**
	 * Cases are keyed by the id of the clicked view. Each case casts that view's tag to the holder
	 * type its layout set in getView and reads the position from it.
	 */
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{

			// Marks the item as skimmed and redraws the list, so its title is already grey when
			// the user returns. The item's position goes out as "index" for the result handler.
			case R.id.ll_converview:
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				mThemeNews.get(viewHolder.position).setIsSkim(true);
				this.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("from", mFromMark);
				intent.putExtra("index", viewHolder.position);
				// Media type "7" is routed to the video screen through an implicit action with a
				// MediaNews. Any other type goes to the detail or source screen, depending on the
				// setting.
				if (!TextUtils.isEmpty(mThemeNews.get(viewHolder.position).getMediaType()) && mThemeNews.get(viewHolder.position).getMediaType().equals("7"))
				{
					intent.putExtra("genre", genre);
					MediaNews news = MediaNews.StrategyPreviewToVideoNews(getItem(viewHolder.position));
					intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
					intent.putExtra("news", news);
					mNewsModel.addNewsToHistroy(news.getId());
				}
				else
				{
					if (mDetailSetting.equals("true"))
					{
						intent.setClass(mContext, NewsDetailActivity.class);
					}
					else
					{
						intent.setClass(mContext, NewsSourceActivity.class);
					}
					News news = News.StrategyPreviewToNews(getItem(viewHolder.position));
					intent.putExtra("news", news);
					mNewsModel.addNewsToHistroy(news.getId());
				}
				((Activity) mContext).startActivityForResult(intent, mFromMark);

				break;
			// Same flow for one-image rows. The skim flag is set here but only appears on the next
			// redraw.
			case R.id.ll_converview2:
				ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
				mThemeNews.get(viewHolder2.position).setIsSkim(true);
				Intent intent2 = new Intent();
				if (mDetailSetting.equals("true"))
				{
					intent2.setClass(mContext, NewsDetailActivity.class);
				}
				else
				{
					intent2.setClass(mContext, NewsSourceActivity.class);
				}

				StrategyPreview sp = getItem(viewHolder2.position);
				News news = News.StrategyPreviewToNews(sp);
				intent2.putExtra("news", news);
				intent2.putExtra("from", mFromMark);
				intent2.putExtra("index", viewHolder2.position);
				((Activity) mContext).startActivityForResult(intent2, mFromMark);
				mNewsModel.addNewsToHistroy(news.getId());

				break;
			// Video rows always open the video screen, whatever the detail setting is.
			case R.id.ll_converview3:
				ViewHolder3 viewHolder3 = (ViewHolder3) v.getTag();
				mThemeNews.get(viewHolder3.position3).setIsSkim(true);
				this.notifyDataSetChanged();
				Intent intent3 = new Intent();
				intent3.putExtra("genre", genre);
				intent3.putExtra("from", mFromMark);
				intent3.putExtra("index", viewHolder3.position3);
				intent3.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
				MediaNews news3 = MediaNews.StrategyPreviewToVideoNews(getItem(viewHolder3.position3));
				intent3.putExtra("news", news3);
				mNewsModel.addNewsToHistroy(news3.getId());
				((Activity) mContext).startActivityForResult(intent3, mFromMark);

				break;
			// With the detail setting on, three-picture rows open the picture screen instead of
			// the news detail screen.
			case R.id.rl_3picture_item:

				ViewHolder4 viewHolder4 = (ViewHolder4) v.getTag();
				mThemeNews.get(viewHolder4.position4).setIsSkim(true);
				StrategyPreview sp2 = getItem(viewHolder4.position4);
				this.notifyDataSetChanged();
				Intent intent4 = new Intent();
				if (mDetailSetting.equals("true"))
				{
					intent4.setClass(mContext, PictureNewsActivity.class);
				}
				else
				{
					intent4.setClass(mContext, NewsSourceActivity.class);
				}

				News news2 = News.StrategyPreviewToNews(sp2);
				intent4.putExtra("news", news2);
				intent4.putExtra("from", mFromMark);
				intent4.putExtra("index", viewHolder4.position4);
				((Activity) mContext).startActivityForResult(intent4, mFromMark);
				mNewsModel.addNewsToHistroy(sp2.getId());

				break;

			// The detail button on three-picture rows always opens the picture screen.
			case R.id.tv_3picture_detail:
				this.notifyDataSetChanged();
				viewHolder4 = (ViewHolder4) v.getTag();
				StrategyPreview news4 = getItem(viewHolder4.position4);

				News newsall = News.StrategyPreviewToNews(news4);
				Intent intent5 = new Intent();
				intent5.putExtra("news", newsall);
				intent5.setClass(mContext, PictureNewsActivity.class);
				intent5.putExtra("from", mFromMark);
				intent5.putExtra("index", viewHolder4.position4);
				((Activity) mContext).startActivityForResult(intent5, mFromMark);
				mNewsModel.addNewsToHistroy(news4.getId());

				break;
			// The four feedback cases open the shared popup at the tapped view with the item's
			// position, id and genre. The popup later reports a deletion through deletedItem.
			case R.id.iv_theme_news_feedback:
				viewHolder = (ViewHolder) v.getTag();
				popupWindow.showPop(v, viewHolder.position,
						getItem(viewHolder.position).getId(), "", genre);
				break;
			case R.id.iv_theme_news_feedback2:
				viewHolder2 = (ViewHolder2) v.getTag();
				popupWindow.showPop(v, viewHolder2.position,
						getItem(viewHolder2.position).getId(), "", genre);
				break;
			case R.id.iv_theme_news_feedback3:
				viewHolder3 = (ViewHolder3) v.getTag();
				popupWindow.showPop(v, viewHolder3.position3,
						getItem(viewHolder3.position3).getId(), "", genre);
				break;
			case R.id.tv_3picture_user_feedback:
				viewHolder4 = (ViewHolder4) v.getTag();
				popupWindow.showPop(v, viewHolder4.position4,
						getItem(viewHolder4.position4).getId(), "", genre);
				break;
			// The detail buttons always open the news detail screen. They are only reachable while
			// the setting is not "true", because getView hides them otherwise.
			case R.id.iv_theme_news_detail:
				viewHolder = (ViewHolder) v.getTag();
				StrategyPreview saveNews = getItem(viewHolder.position);
				News saveNewsAll = News.StrategyPreviewToNews(saveNews);
				Intent intent6 = new Intent();
				intent6.setClass(mContext, NewsDetailActivity.class);
				intent6.putExtra("from", mFromMark);
				intent6.putExtra("news", saveNewsAll);
				intent6.putExtra("index", viewHolder.position);
				((Activity) mContext).startActivityForResult(intent6, mFromMark);
				mNewsModel.addNewsToHistroy(saveNewsAll.getId());

				break;
			case R.id.iv_theme_news_detail2:
				viewHolder2 = (ViewHolder2) v.getTag();
				StrategyPreview saveNews2 = getItem(viewHolder2.position);
				News saveNewsAll2 = News.StrategyPreviewToNews(saveNews2);
				Intent intent7 = new Intent();
				intent7.setClass(mContext, NewsDetailActivity.class);
				intent7.putExtra("from", mFromMark);
				intent7.putExtra("news", saveNewsAll2);
				intent7.putExtra("index", viewHolder2.position);
				((Activity) mContext).startActivityForResult(intent7, mFromMark);
				mNewsModel.addNewsToHistroy(saveNewsAll2.getId());

				break;
			// The four collect cases animate the icon and flip it at once. The model call follows
			// in collectNews or delCollection.
			case R.id.iv_theme_news_collect:
				viewHolder = (ViewHolder) v.getTag();
				StrategyPreview themeNews2 = getItem(viewHolder.position);
				final ImageView v2 = viewHolder.ivThemeNewsCollect;
				v2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
				// Only the exact strings "true" and "false" act. Any other value just plays the
				// animation and leaves the state alone.
				if ("true".equals(themeNews2.getCollected()))
				{
					v2.setImageLevel(0);

					delCollection(themeNews2, v2);

				}
				else if ("false".equals(themeNews2.getCollected()))
				{
					v2.setImageLevel(1);

					collectNews(themeNews2, v2);

				}

				break;
			case R.id.iv_theme_news_collect2:
				viewHolder2 = (ViewHolder2) v.getTag();
				final ImageView v3 = viewHolder2.ivThemeNewsCollect2;
				StrategyPreview themeNews3 = getItem(viewHolder2.position);
				v3.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
				if ("true".equals(themeNews3.getCollected()))
				{
					v3.setImageLevel(0);

					delCollection(themeNews3, v3);

				}
				else if ("false".equals(themeNews3.getCollected()))
				{
					v3.setImageLevel(1);

					collectNews(themeNews3, v3);

				}

				break;
			case R.id.iv_theme_news_collect3:
				viewHolder3 = (ViewHolder3) v.getTag();
				final ImageView v4 = viewHolder3.ivThemeNewsCollect3;
				StrategyPreview themeNews4 = getItem(viewHolder3.position3);
				v4.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
				if ("true".equals(themeNews4.getCollected()))
				{
					v4.setImageLevel(0);

					delCollection(themeNews4, v4);

				}
				else if ("false".equals(themeNews4.getCollected()))
				{
					v4.setImageLevel(1);

					collectNews(themeNews4, v4);

				}

				break;
			case R.id.iv_3picture_collect:
				viewHolder4 = (ViewHolder4) v.getTag();
				final ImageView v5 = viewHolder4.ivThemeNewsCollect4;
				StrategyPreview news5 = getItem(viewHolder4.position4);
				v5.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
				if ("true".equals(news5.getCollected()))
				{
					v5.setImageLevel(0);

					delCollection(news5, v5);

				}
				else if ("false".equals(news5.getCollected()))
				{
					v5.setImageLevel(1);

					collectNews(news5, v5);

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Marks the item collected before the request finishes. A failure restores level 0 and "false"
	 * and shows the error message. Nothing happens if the collection model is null.
	 */
	private void collectNews(final StrategyPreview news, final ImageView v)
	{
		if (null != mCollectionModel)
		{
			news.setCollected("true");
			DialogUtil.showProgressDialog(mContext);

			mCollectionModel.collectNews(mContext, StrategyPreview.strategyPreviewToNews(news), new CollectionCallback() {
				@Override
				public void onSuccess(List<NewsCollection> result, String flag, int id)
				{
					DialogUtil.dismissDialog();
					DialogUtil.showTipDialog(mContext, mContext.getString(R.string.collect_success));
					// The tip dialog is closed by mHandler's message 1 after 800 ms.
					mHandler.sendEmptyMessageDelayed(1, 800);
				}

				@Override
				public void onError(String msg, String status, int id)
				{
					DialogUtil.dismissDialog();
					v.setImageLevel(0);
					MessageUtils.showSimpleMessage(mContext, msg);
					news.setCollected("false");
				}
			});
		}
	}

	/**
	 * Mirrors collectNews. The item is marked uncollected first, and a failure restores level 1
	 * and "true" without showing a message.
	 */
	private void delCollection(final StrategyPreview news, final ImageView v)
	{
		if (null != mCollectionModel)
		{
			news.setCollected("false");
			DialogUtil.showProgressDialog(mContext);

			mCollectionModel.deleteCollection(mContext, StrategyPreview.strategyPreviewToNews(news), new CollectionCallback() {
				@Override
				public void onError(String msg, String status, int id)
				{
					DialogUtil.dismissDialog();
					v.setImageLevel(1);
					news.setCollected("true");
				}

				@Override
				public void onSuccess(List<NewsCollection> result, String flag, int id)
				{
					DialogUtil.dismissDialog();
					DialogUtil.showTipDialog(mContext, mContext.getString(R.string.cancel_collect));
					mHandler.sendEmptyMessageDelayed(1, 800);
				}
			});
		}
	}

	/**
	 * Holder for text-only rows (type 0). position is rewritten on each bind and read back in
	 * onClick.
	 */
	public static class ViewHolder
	{
		private int position;
		private TextView tvThemeNewsTitle;
		private TextView tvThemeNewsSummary;
		private TextView tvThemeNewsSource;
		private TextView tvThemeNewsTime;
		private ImageView ivThemeNewsCollect;
		private ImageView ivThemeNewsFeedback;
		private ImageView ivThemeNewsDetail;
	}

	/**
	 * Holder for one-image rows (type 1). It adds the Fresco thumbnail view.
	 */
	public static class ViewHolder2
	{
		private int position;
		private TextView tvThemeNewsTitle2;
		private TextView tvThemeNewsSummary2;
		private TextView tvThemeNewsSource2;
		private TextView tvThemeNewsTime2;
		private ImageView ivThemeNewsFeedback2;
		private SimpleDraweeView ivThemeNewsIcon;
		private ImageView ivThemeNewsCollect2;
		private ImageView ivThemeNewsDetail2;
	}

	/**
	 * Holder for video rows (type 2). Here the feedback control is a TextView, and the position is
	 * kept in position3.
	 */
	public static class ViewHolder3
	{
		private int position3;
		private TextView tvThemeNewsTitle3;
		private TextView tvThemeNewsSource3;
		private TextView tvThemeNewsTime3;
		private TextView ivThemeNewsFeedback3;
		private SimpleDraweeView ivThemeNewsIcon3;
		private ImageView ivThemeNewsCollect3;
		private ImageView ivVideoFlag;
		private TextView tvTip3;
	}

	/**
	 * Holder for three-picture rows (type 3). It has three thumbnail views and keeps the position
	 * in position4.
	 */
	public static class ViewHolder4
	{
		private int position4;
		private TextView tvThemeNewsTitle4;
		private TextView tvThemeNewsSource4;
		private TextView tvThemeNewsTime4;
		private TextView tvThemeNewsFeedback4;
		private SimpleDraweeView ivThemeNewsIcon1;
		private SimpleDraweeView ivThemeNewsIcon2;
		private SimpleDraweeView ivThemeNewsIcon3;
		private ImageView ivThemeNewsCollect4;
		private TextView tvThemeNewsDetail4;
		private TextView tvTip4;
		private TextView tvMark;
	}
}
