/*
 * Feeds a ViewPager with banner pages that appear to loop. getCount reports a fixed 100 pages, and
 * instantiateItem maps each page onto the real banner list by modulo. finishUpdate asks the
 * listener for the pager's current item and, when it reaches either end, jumps it back into range
 * without animation. Each page loads its banner image through Fresco and stores its real list
 * index as its tag, which onClick reads to open a news screen or an ad screen. Replacing the list
 * first evicts the old images from Fresco's memory and disk caches.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.AdviertisementActivity;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.NewsSourceActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult.ResultEntity.BannerEntity;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.fragment.NewsCircleItemFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter implements OnClickListener {

	private Context context;
	private List<BannerEntity> mBannerList = new ArrayList<>();
	private OnFinishUpdateListener mListener;
	/**
	 * Page count reported to the pager however many banners exist; the real banners repeat across
	 * these pages.
	 */
	private final int FAKE_BANNER_SIZE = 100;
	private String mChannelCode = null;
	/**
	 * Read once in the constructor; onClick compares it with "true" or "false" to pick the news
	 * screen, so initDetailSetting must run again before a changed setting takes effect.
	 */
	private String mDetailSettting = null;

	public BannerAdapter(Context context, OnFinishUpdateListener listener,
			String channelCode) {
		this.context = context;
		this.mListener = listener;
		this.mChannelCode = channelCode;
		initDetailSetting();
	}

	/**
	 * Evicts the images of the banners being dropped, then copies the new entries into the
	 * adapter's own list and refreshes the pager.
	 */
	public void setBannerList(List<BannerEntity> bannerList) {
		for(BannerEntity banner : this.mBannerList){
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			imagePipeline.evictFromMemoryCache(Uri.parse(banner.getImgUrl()));
			imagePipeline.evictFromDiskCache(Uri.parse(banner.getImgUrl()));
		}
		this.mBannerList.clear();
		this.mBannerList.addAll(bannerList);
		notifyDataSetChanged();
	}

	public void initDetailSetting() {
		this.mDetailSettting = TianjiModelFactory
				.getPushSettingModelProxy(context)
				.getDetailInitialSetting(context);
	}

	public List<BannerEntity> getBannerList() {
		return mBannerList;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;

		try {
			// An empty list yields no page, though finishUpdate still runs.
			if (mBannerList == null || mBannerList.size() == 0) {
				return null;
			}
			
			// Maps the fake page onto a real banner: with 3 banners, page 7 shows index 7 % 3 = 1.
			if (mBannerList.size() == 1) {
				position = 0;
			}else{
				position = position % mBannerList.size();
			}
			
			view = LayoutInflater.from(context)
					.inflate(R.layout.banner_item, container, false);
			SimpleDraweeView image = (SimpleDraweeView) view
					.findViewById(R.id.image);
			
			Uri uri = Uri.parse(mBannerList.get(position).getImgUrl());
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(uri)
					.setProgressiveRenderingEnabled(true).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(image.getController())
					.setImageRequest(request).build();
			image.setController(controller);
			view.setOnClickListener(this);
			// The tag holds the real list index, not the pager position, so onClick can index
			// mBannerList directly.
			view.setTag(position);

			container.addView(view);

		} catch (Exception e) {
			Log.e("BannerAdapter", "Failed to create banner page " + position, e);
			view = null;
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return FAKE_BANNER_SIZE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mListener != null) {
			int position = mListener.getViewPagerCurrentItem();

			// at either end of the fake page range, jump back without animation
			if (position == 0) {
				// With 3 banners, page 0 jumps to page 3, which also shows index 0, so the visible
				// banner does not change.
				position = mBannerList.size();
				mListener.setViewPagerCurrentItem(position, false);
			} else if (position == FAKE_BANNER_SIZE - 1) {
				// With 4 banners, page 99 shows index 3 and jumps to 99 % 4 + 4 = 7, also index 3;
				// Math.max keeps an empty list from dividing by zero, and the result is then page
				// 0.
				position = (FAKE_BANNER_SIZE - 1) % Math.max(1, mBannerList.size())
						+ mBannerList.size();
				mListener.setViewPagerCurrentItem(position, false);
			}

		}
	}

	public void clear() {
		if (mBannerList != null) {
			mBannerList.clear();
		}
	}

	/**
	 * Implemented by the pager's owner so finishUpdate can read and move the current item.
	 */
	public interface OnFinishUpdateListener {
		public int getViewPagerCurrentItem();

		public void setViewPagerCurrentItem(int position, boolean smoothScroll);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		BannerEntity hotNews = mBannerList.get(pos);
		// Only the "news" and "ad" types react to a click; a banner of any other type does
		// nothing.
		if ("news".equals(mBannerList.get(pos).getType())) {
			Intent intent = new Intent();
			if (mDetailSettting.equals("true")) {
				intent.setClass(context, NewsDetailActivity.class);
			} else if (mDetailSettting.equals("false")) {
				intent.setClass(context, NewsSourceActivity.class);
			}
			News news = News.bannerNewsToNews(hotNews, context);

			intent.putExtra("index", pos);
			intent.putExtra("news",  news);
			intent.putExtra("from", 2);
			intent.putExtra("channel", mChannelCode);
			intent.putExtra("isBanner", true);
			// Request code 2 is used either way: a NewsCircleItemFragment listener starts the
			// screen itself so it receives the result; otherwise the context must be an Activity.
			if( mListener instanceof NewsCircleItemFragment){
				((NewsCircleItemFragment) mListener).startActivityForResult(intent, 2);
			}else{
				((Activity) context).startActivityForResult(intent, 2);
			}
			// After the screen is launched, the news id is added to the reading history.
			TianjiModelFactory.getNewsModelProxy(context)
					.addNewsToHistroy(news.getId());
		} else if ("ad".equals(mBannerList.get(pos).getType())) {
			Intent intent = new Intent(context, AdviertisementActivity.class);
			intent.putExtra("ad", hotNews);
			// The channel code is sent under the key "id" for the ad screen.
			intent.putExtra("id", mChannelCode);
			context.startActivity(intent);
		}
	}

}
