/*
 * Drives an endlessly scrolling banner pager over a list of themes, each either an ad or a topic.
 * getCount reports a fixed 100 pages and instantiateItem maps each page to a banner by taking the
 * page index modulo the list size, while finishUpdate asks the listener to jump the pager away
 * from the first and last page. setBannerList evicts the old banners' images from Fresco's memory
 * and disk caches before swapping in the new list, and getItemPosition returning POSITION_NONE
 * makes the pager rebuild its pages afterwards. A tap opens a screen chosen by the banner's type.
 */
package com.valvozo.wentianji.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.AdviertisementActivity;
import com.valvozo.wentianji.HotNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.ThemeNewsActivity;
import com.valvozo.wentianji.TvNewsActivity;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.fragment.TianJiThemeItemFragment;

import java.util.ArrayList;
import java.util.List;

public class ThemeBannerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "ThemeBannerAdapter";

    private Context context;
    /**
     * Gives finishUpdate the pager's current item; onClick also needs it to be a
     * TianJiThemeItemFragment to start topic screens.
     */
    private OnFinishUpdateListener mListener;
    private List<Theme> mThemeList = new ArrayList<Theme>();
    /**
     * Sent with every screen opened from a banner, as "channel" for topics and "id" for ads.
     */
    private String mChannelCode = null;
    /**
     * Pages 0 to 99 are reported; finishUpdate treats 99 as the last page.
     */
    private final int FAKE_BANNER_SIZE = 100;

    /**
     * 监听updatelistener
     */
    public interface OnFinishUpdateListener {
        int getViewPagerCurrentItem();

        void setViewPagerCurrentItem(int position, boolean smoothScroll);
    }

    public ThemeBannerAdapter(Context context, OnFinishUpdateListener listener, String channelCode) {
        super();
        this.context = context;
        this.mListener = listener;
        mChannelCode = channelCode;
    }

    /**
     * Old images are evicted so the new banners load fresh even when a URL repeats. An ad's image
     * comes from its image URL, a topic's from the first entry of its image list.
     */
    public void setBannerList(List<TianJiThemeResult.ThemeResult.Theme> bannerList) {
        // 清除缓存
        for (Theme banner : mThemeList) {
            Uri uri = null;
            if (banner.getType().equals("ad")) {
                uri = Uri.parse(banner.getImgUrl());
            } else if (banner.getType().equals("topic")) {
                uri = Uri.parse(banner.getImage().get(0).getSimage());
            }
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromMemoryCache(uri);
            imagePipeline.evictFromDiskCache(uri);
        }

        mThemeList.clear();
        mThemeList.addAll(bannerList);
        notifyDataSetChanged();
    }

    public List<TianJiThemeResult.ThemeResult.Theme> getBannerList() {
        return mThemeList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            if (mThemeList == null || mThemeList.size() == 0) {
                return view;
            }
            position = position % mThemeList.size();
            final Theme banner = mThemeList.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.banner_item, container, false);
            SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.image);

            Uri uri = null;
            if (banner.getType().equals("ad")) {
                uri = Uri.parse(banner.getImgUrl());
            } else if (banner.getType().equals("topic")) {
                uri = Uri.parse(banner.getImage().get(0).getSimage());
            }

            // Progressive rendering lets the image show while it loads; passing the view's old
            // controller lets Fresco reuse it for the new request.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(img.getController())
                    .setImageRequest(request)
                    .build();
            img.setController(controller);

            view.setOnClickListener(this);
            // The tag is the banner index after the modulo, so onClick can index the list
            // directly.
            view.setTag(position);
            container.addView(view);
        } catch (Exception e) {
            Log.e(TAG, "instantiateItem---error---");
            view = null;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed as is.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return FAKE_BANNER_SIZE;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged rebuilds all pages with the
        // current banners.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem uses the view itself as the page key.
        return view == object;
    }

    /**
     * 更新listener
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        // Keeps the pager away from its ends by jumping without animation. Example: with 3
        // banners, page 0 jumps to page 3, which shows the same banner 0. Page 99 jumps to page
        // size + 99 % size, which shows the same banner.
        if (mListener != null) {
            int pos = mListener.getViewPagerCurrentItem();
            if (pos == 0) {
                pos = mThemeList.size();
                mListener.setViewPagerCurrentItem(pos, false);
            } else if (pos == 99 && mThemeList.size() > 0) {
                pos = mThemeList.size() + 99 % mThemeList.size();
                mListener.setViewPagerCurrentItem(pos, false);
            }
        }
    }

    /**
     * 清除
     */
    public void clear() {
        // Empties the list without notifying the pager.
        if (mThemeList != null) {
            mThemeList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Topic banners open a live, hot-news or theme-news screen by topic type and are
            // started through the fragment so the result returns to it; ad banners are converted
            // and opened in the ad screen. Any error, such as a missing tag, is only logged.
            int pos = (Integer) v.getTag();
            final Theme banner = mThemeList.get(pos);
            if ("topic".equals(banner.getType())) {
                if (mListener != null && mListener instanceof TianJiThemeItemFragment) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(banner.getTopicType()) && banner.getTopicType().equals("zbo")) {
                        intent.setClass(context, TvNewsActivity.class);
                    } else if (!TextUtils.isEmpty(banner.getTopicType()) && banner.getTopicType().equals("hotnews")) {
                        intent.setClass(context, HotNewsActivity.class);
                    } else {
                        intent.setClass(context, ThemeNewsActivity.class);
                    }
                    intent.putExtra("isBanner", "true");
                    intent.putExtra("channel", mChannelCode);
                    intent.putExtra("theme", banner);
                    intent.putExtra("index", pos);
                    ((TianJiThemeItemFragment) mListener).startActivityForResult(intent, TianJiThemeItemFragment.REQUEST_THEMENEWS);
                }

            } else if ("ad".equals(banner.getType())) {
                HotNewsBannerResult.ResultEntity.BannerEntity bannerEntity = Theme.themeToBanner(banner);
                Intent intent = new Intent(context, AdviertisementActivity.class);
                intent.putExtra("ad", bannerEntity);
                intent.putExtra("id", mChannelCode);
                context.startActivity(intent);
            }


        } catch (Exception e) {
            Log.e(TAG, "onClick---error---");
        }
    }
}
