/*
 * Turns a list of News items into list rows, each with an optional image, a title bar, time,
 * source and summary. getView resets the shared colour and hasImage fields to the plain look. It
 * then either hides the image, for items without a usable image URL, or starts an asynchronous
 * BitmapUtils load. That load's callback recolours the title bar to white over a translucent
 * background when the bitmap is large enough. Each ImageView is tagged with its News item, so
 * callbacks for a recycled row now showing another item are ignored. The colour fields are
 * adapter-wide, so setTitleBar uses whatever the latest getView or callback stored.
 */
package com.valvozo.wentianji.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.utils.MBitMapUtils;
import com.valvozo.wentianji.utils.TimeUtils;
import com.valvozo.wentianji.utils.UrlUtils;
import com.valvozo.wentianji.widget.MTextView;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private final String TAG = "NewsAdapter";

	private List<News> newsList;
	private LayoutInflater mInflater;
	private int colorLightGray;
	private int colorDarkGray;
	/**
	 * These are working values read by setTitleBar. getView resets them and onLoadCompleted
	 * overwrites them, so they describe whichever row was handled last.
	 */
	private int colorTitle;
	private int colorTime;
	private int colorBg;
	private int colorGrayTrans;
	private boolean hasImage;
	// 加载图片工具
	private BitmapUtils utils;

	public NewsAdapter(Activity activity, List<News> newsList) {
		this.newsList = newsList;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorLightGray = activity.getResources().getColor(R.color.gray_ec);
		colorGrayTrans = activity.getResources().getColor(
				R.color.black_trans99);
		colorDarkGray = activity.getResources().getColor(R.color.gray_a1);
		// The disk cache sits under the app's folder on external storage, with a 1 MB (1024*1024)
		// memory cache and a 10 MB disk cache.
		utils = new BitmapUtils(activity.getApplicationContext(),
				Environment.getExternalStorageDirectory().getPath()
						+ "/Android/data/com.valvozo.wentianji/cache/xBitmapCache", 1024 * 1024,
				1024 * 1024 * 10);
		utils.clearMemoryCache();
		// One placeholder covers both loading and failure; RGB_565 uses two bytes per pixel and
		// drops alpha.
		utils.configDefaultLoadingImage(R.drawable.logo_img_bg);
		utils.configDefaultLoadFailedImage(R.drawable.logo_img_bg);
		utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and their child views cached in a ViewHolder tag, which recycled
		// rows reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_news, parent,false);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_news_item_image);
			holder.rlTitleBar = (RelativeLayout) convertView
					.findViewById(R.id.rl_news_item_title_bar);
			holder.tvTitle = (MTextView) convertView
					.findViewById(R.id.tv_news_item_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_news_item_time);
			holder.tvSource = (TextView) convertView
					.findViewById(R.id.tv_news_item_source);
			holder.tvSummary = (MTextView) convertView
					.findViewById(R.id.tv_news_item_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News aNews = newsList.get(position);
		// 默认
		colorTitle = Color.BLACK;
		colorTime = colorDarkGray;
		colorBg = colorLightGray;
		hasImage = false;

		String title = aNews.getTitle();

		// Null, empty or GIF URLs, as judged by UrlUtils.gifCheck, get no image. Clearing the tag
		// makes any pending load callback for this recycled view ignore itself.
		if (aNews.getImageUrls() == null || aNews.getImageUrls().equals("")
				|| UrlUtils.gifCheck(aNews.getImageUrls())) {
			// 无图
			holder.ivImage.setTag(null);
			setTitleBar(holder.ivImage, holder.rlTitleBar, holder.tvTitle,
					holder.tvTime, holder.tvSource, title);
		} else {
			setHasImage(aNews, holder.ivImage, aNews.getImageUrls(),
					holder.rlTitleBar, holder.tvTitle, holder.tvTime,
					holder.tvSource, title);
		}

		holder.tvTime.setText(TimeUtils.time2Interval(aNews.getDownload()));

		String source = aNews.getSource();
		if (source == null) {
			source = "";
		}
		holder.tvSource.setText(source);
		holder.tvSummary.setMText("                    "
				+ aNews.getSummary());
		return convertView;
	}

	private void setTitleBar(ImageView ivImage, RelativeLayout rlTitleBar,
			MTextView tvTitle, TextView tvTime, TextView tvSource, String title) {
		// The image is hidden here only when hasImage is false; it is never made visible here,
		// since setHasImage does that.
		if (!hasImage) {
			ivImage.setVisibility(View.GONE);
		}
		rlTitleBar.setBackgroundColor(colorBg);
		tvTitle.setTextColor(colorTitle);
		tvTitle.setMText(title);
		tvTime.setTextColor(colorTime);
		tvSource.setTextColor(colorTime);
	}

	private void setHasImage(News aNews, ImageView ivImage, String url,
			RelativeLayout rlTitleBar, MTextView tvTitle, TextView tvTime,
			TextView tvSource, String title) {
		ivImage.setVisibility(View.VISIBLE);
		setImage(aNews, ivImage, url, rlTitleBar, tvTitle, tvTime, tvSource,
				title);
	}

	private void setImage(final News aNews, final ImageView ivImage,
			String url, final RelativeLayout rlTitleBar,
			final MTextView tvTitle, final TextView tvTime,
			final TextView tvSource, final String title) {
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				// If the view's tag is no longer this News item, the row has been recycled for
				// another item, so the callback does nothing.
				if (container.getTag() != aNews) {
					return;
				}
				super.onLoadStarted(container, uri, config);
				tvTitle.setMText(title);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				if (container.getTag() != aNews) {
					return;
				}
				super.onLoadCompleted(container, uri, bitmap, config, from);
				// Only bitmaps wider than 50 and taller than 40 pixels get white text on
				// translucent gray. For example, a 48×200 bitmap fails the width test and keeps
				// black text on light gray.
				if (bitmap.getWidth() > 50 && bitmap.getHeight() > 40) {
					colorTitle = Color.WHITE;
					colorTime = Color.WHITE;
					colorBg = colorGrayTrans;
					hasImage = true;
					aNews.setBitmap(MBitMapUtils.scale(bitmap, 128));
					bitmap.isRecycled();
				} else {
					colorTitle = Color.BLACK;
					colorTime = colorDarkGray;
					colorBg = colorLightGray;
					hasImage = false;
				}
				// setTitleBar runs after the fields are set, so the bar picks up the colours just
				// chosen.
				setTitleBar(ivImage, rlTitleBar, tvTitle, tvTime, tvSource,
						title);

				// The fade replaces the drawable that super.onLoadCompleted set with a
				// transparent-to-bitmap transition.
				fadeInDisplay(container, bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				if (container.getTag() != aNews) {
					return;
				}
				super.onLoadFailed(container, uri, drawable);
				// On failure the bar is restyled with the current field values, while the image
				// view stays visible.
				setTitleBar(ivImage, rlTitleBar, tvTitle, tvTime, tvSource,
						title);
			}
		};

		// The tag is set before display so that the callbacks, which compare against it, accept
		// this load.
		ivImage.setTag(aNews);
		utils.display(ivImage, url, callback);
	}

	/**
	 * 淡入显示
	 * 
	 * @param imageView
	 *            imageview控件
	 * @param bitmap
	 *            图片位图文件
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Blends from a transparent layer to the bitmap over 500 ms, so the image fades in rather
		// than popping.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(imageView.getResources(), bitmap) });
		// 设置过渡drawable，并显示图片
		imageView.setImageDrawable(transitionDrawable);
		// 开始过渡动画
		transitionDrawable.startTransition(500);
	}

	static class ViewHolder {
		ImageView ivImage;
		RelativeLayout rlTitleBar;
		MTextView tvTitle;
		TextView tvTime;
		TextView tvSource;
		MTextView tvSummary;
	}
}
