/*
 * Binds live-room entries (TvNews) to list rows showing room name, TV name, host nickname, viewer
 * count, a banner image and a collect toggle. The adapter itself is the click listener for row
 * taps, the collect icon and the feedback button, and tells them apart by view id. Each clickable
 * view carries the row's ViewHolder1 as its tag, whose position1 leads back to the item.
 * Collecting and un-collecting flip the item's collected string and icon level before calling the
 * collection model, and restore both on error. Opening a room and removing an item after popup
 * feedback both cast the context to TvNewsActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.TvNewsActivity;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.TvNewsResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LvItemTvNewsAdapter extends TianjiDataBaseAdapter implements View.OnClickListener, FeedbackPopupWindow.DeletedItemListener {
    public static final String TAG = "LvItemTvNewsAdapter";
    public static final boolean DEBUG = true;
    /**
     * The adapter owns this list: the constructor and setDataList copy elements into it, so later
     * changes to a caller's list are not seen.
     */
    private List<TvNewsResult.TvNews> mTvNews = new ArrayList<TvNewsResult.TvNews>();
    private LayoutInflater mInflater;
    /**
     * Starts as "false" and is replaced only when initDetailSetting asks the push-setting model.
     */
    private String mDetailSetting = "false";
    private INewsBiz mNewsModel;
    //手动刷新
    private String mRefresh;

    /**
     * One popup serves every row; it reports removals back through deletedItem.
     */
    private FeedbackPopupWindow popupWindow;
    private String chanel;

    /**
     * Keyed by banner URL. A non-empty entry makes getView show the local placeholder image
     * instead of loading the URL.
     */
    private final ACache aCache;
    private ICollectionBiz mCollectionModel;

    private TianJiThemeResult.ThemeResult.Theme mTheme;


    /**
     * Night mode is taken as a parameter rather than from settings, while the font setting still
     * comes from UserSettingKeeper. tvnews must be non-null because its elements are copied with
     * addAll.
     */
    public LvItemTvNewsAdapter(Activity activity, List<TvNewsResult.TvNews> tvnews, boolean isNightMode, String chanel, TianJiThemeResult.ThemeResult.Theme theme) {

        super(activity, isNightMode, UserSettingKeeper.getFontSetting(activity));
        mNewsModel = TianjiModelFactory.getNewsModelProxy(activity);
        this.chanel = chanel;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTvNews.addAll(tvnews);
        popupWindow = new FeedbackPopupWindow(activity);
        popupWindow.setDeletedItemListener(this);
        aCache = ACache.get(activity.getApplicationContext());
        mCollectionModel = TianjiModelFactory.getCollectionModelProxy(activity);
        mTheme = theme;

    }

    /**
     * Empties the list without notifying, so the view updates only after a later notify or
     * setDataList.
     */
    public void clear() {
        if (mTvNews != null)
            mTvNews.clear();
    }

    public void setRefresh(String mRefresh) {
        this.mRefresh = mRefresh;
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        // Only stores the flag; colours change on the next getView pass.
        this.isNightMode = isNightMode;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setDataList(List<T> dataList) {
        // Replaces the contents in place and then notifies. Every element must be a TvNews or the
        // unchecked cast fails when an item is read.
        if (mTvNews != null) {
            mTvNews.clear();
            mTvNews.addAll((Collection<? extends TvNewsResult.TvNews>) dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<TvNewsResult.TvNews> getDataList() {
        return mTvNews;
    }

    public void initDetailSetting() {
        mDetailSetting = TianjiModelFactory.getPushSettingModelProxy(mContext).getDetailInitialSetting(mContext);
    }

    @Override
    public int getCount() {
        return mTvNews == null ? 0 : mTvNews.size();
    }

    @Override
    public Object getItem(int position) {
      // Out-of-range or empty positions give null instead of throwing.
      return (mTvNews == null || mTvNews.size() == 0 || position < 0 || position >= mTvNews.size()) ? null : mTvNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding returns the view as bound so far instead of ending the
        // list.
        try {

            ViewHolder1 holderThree;
            TvNewsResult.TvNews tvNews = mTvNews.get(position);
            if (convertView == null) {
                // Every row uses the same layout. Click listeners are set once per inflated view,
                // and all point to this adapter.
                convertView = mInflater.inflate(R.layout.lv_item_tvnews_picture1, parent, false);
                holderThree = new ViewHolder1();
                holderThree.position1 = position;
                holderThree.rlView1 = (RelativeLayout) convertView.findViewById(R.id.rl_view4);
                holderThree.ivThumb1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb4);
                holderThree.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title4);
                holderThree.tvSource1 = (TextView) convertView.findViewById(R.id.tv_source4);
                holderThree.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickName);
                holderThree.tvPersonNum = (TextView) convertView.findViewById(R.id.tv_personNum);
                holderThree.ivFeedBack1 = (TextView) convertView.findViewById(R.id.iv_channel_glide4);
                holderThree.ivFeedBack1.setOnClickListener(this);
                holderThree.ivDetail1 = (TextView) convertView.findViewById(R.id.tv_detail4);
                holderThree.tvVideoIcon = (TextView) convertView.findViewById(R.id.tv_video_flag);
                holderThree.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_news_flag);
                holderThree.ivCollect = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect);
                holderThree.ivCollect.setOnClickListener(this);
                convertView.setOnClickListener(this);
                convertView.setTag(holderThree);
            } else {
                holderThree = (ViewHolder1) convertView.getTag();
            }

            // Items already opened (skim true) get the normal gray title and unopened ones get the
            // dark gray, with the same colours in night and day mode.
            if (tvNews.isSkim()) {
                if (isNightMode) {
                    holderThree.tvTitle1.setTextColor(fontColorNormalGray);
                } else {
                    holderThree.tvTitle1.setTextColor(fontColorNormalGray);
                }
            } else {
                if (isNightMode) {
                    holderThree.tvTitle1.setTextColor(fontColorDarkGray);
                } else {
                    holderThree.tvTitle1.setTextColor(fontColorDarkGray);
                }
            }


            // Collected is a string: "true" shows icon level 1, and any other value shows level 0.
            if (tvNews.getCollected().equals("true")) {
                holderThree.ivCollect.setImageLevel(1);
            } else {
                holderThree.ivCollect.setImageLevel(0);
            }


            // Sizes are reapplied on every bind so recycled rows follow the current font setting.
            holderThree.tvTitle1.setTextSize(fontSizeTopic);
            holderThree.tvSource1.setTextSize(fontSizePrompt);
            holderThree.tvNickName.setTextSize(fontSizePrompt);
            holderThree.tvPersonNum.setTextSize(fontSizePrompt);
            holderThree.tvTitle1.setText(tvNews.getRoomName());
            holderThree.tvSource1.setText(tvNews.getTvName());

            holderThree.tvNickName.setText("主播：" + tvNews.getNickName());
            // Counts above 9999 are shown in units of ten thousand with one decimal, rounded
            // half-up. For example, "123456" gives 12.3456, which rounds to 12.3 and shows as
            // "12.3万". Smaller, empty or non-numeric values are shown as the raw string.
            if (isLargeCount(tvNews.getPersonNum())) {
                long personNum = Long.parseLong(tvNews.getPersonNum());
                double num = personNum / 10000d;
                BigDecimal bigDecimal = BigDecimal.valueOf(num);
                double doubleNum = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                holderThree.tvPersonNum.setText(doubleNum + "万");
            } else {
                holderThree.tvPersonNum.setText(tvNews.getPersonNum());
            }

            // A banner URL with a non-empty cache entry shows the local placeholder and hides the
            // video flag. Otherwise Fresco loads it progressively, resized to the view's
            // layout-param size, with an ImageDownloadListener for that URL, and the video flag is
            // shown. No URL also shows the placeholder.
            if (!TextUtils.isEmpty(tvNews.getBannerUrl())) {
                String cache = aCache.getAsString(tvNews.getBannerUrl());
                if (!TextUtils.isEmpty(cache)) {
                    holderThree.ivVideoFlag.setVisibility(View.GONE);
                    holderThree.ivThumb1.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837882"));
                } else {
                    String imgUrl = tvNews.getBannerUrl();

                    Uri uri = Uri.parse(imgUrl);

                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setProgressiveRenderingEnabled(true)
                            .setResizeOptions(new ResizeOptions(holderThree.ivThumb1.getLayoutParams().width, holderThree.ivThumb1.getLayoutParams().height))
                            .build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setControllerListener(new ImageDownloadListener(imgUrl))
                            .setOldController(holderThree.ivThumb1.getController())
                            .build();
                    holderThree.ivThumb1.setController(draweeController);
                    holderThree.ivVideoFlag.setVisibility(View.VISIBLE);
                }
            } else {
                holderThree.ivVideoFlag.setVisibility(View.GONE);
                holderThree.ivThumb1.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837882"));
            }

            // Tags and position1 are refreshed on every bind, so a recycled row's clicks point to
            // the item now shown in it.
            holderThree.ivCollect.setTag(holderThree);
            holderThree.ivFeedBack1.setTag(holderThree);
            holderThree.position1 = position;

            return convertView;
        } catch (Exception e) {
            return convertView;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_theme_news_collect:

                ViewHolder1 holderCollect = (ViewHolder1) v.getTag();
                TvNewsResult.TvNews hotNewsCollect = (TvNewsResult.TvNews) getItem(holderCollect.position1); // 获取点击的
                // The animation plays even when collected is neither "true" nor "false", in which
                // case nothing else happens.
                v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
                ImageView mImageViewCollections = (ImageView) v;
                if ("true".equals(hotNewsCollect.getCollected())) {
                    mImageViewCollections.setImageLevel(0);// 取消收藏
                    delCollection(hotNewsCollect, mImageViewCollections);
                } else if ("false".equals(hotNewsCollect.getCollected())) {
                    mImageViewCollections.setImageLevel(1);
                    collectNews(hotNewsCollect, mImageViewCollections); // 收藏
                }

                break;
            // Marks the room opened, then starts the video source screen for result with request
            // code 4. The intent carries theme, from=4, channel, index and the item converted to
            // MediaNews. The id is added to history first, and the notify recolours the title as
            // opened.
            case R.id.rl_tv_news:
                ViewHolder1 holderThree = (ViewHolder1) v.getTag();
                TvNewsResult.TvNews hotNews = (TvNewsResult.TvNews) getItem(holderThree.position1); // 获取点击的
                Intent intent = new Intent();
                hotNews.setSkim(true);
                intent.putExtra("theme", mTheme);
                intent.putExtra("from", 4);
                intent.putExtra("channel", chanel);
                intent.putExtra("index", holderThree.position1);
                MediaNewsResult.MediaNews mMediaNews = TvNewsResult.TvNews.tvNewsToMediaNews(hotNews);
                intent.putExtra("news", mMediaNews);
                intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
                mNewsModel.addNewsToHistroy(mMediaNews.getId());
                ((TvNewsActivity) mContext).startActivityForResult(intent, 4);
                notifyDataSetChanged();
                break;
            case R.id.iv_channel_glide4:
                ViewHolder1 holder = (ViewHolder1) v.getTag();
                TvNewsResult.TvNews mCurrentNews = (TvNewsResult.TvNews) getItem(holder.position1); // 获取点击的
                // The popup receives the row position, item id, channel and the fixed type
                // "hotNews".
                popupWindow.showPop(v, holder.position1, mCurrentNews.getId(), chanel, "hotNews");
                break;
        }

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter. Message 1 closes the tip dialog 800 ms after a collect or un-collect succeeds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DialogUtil.dismissDialog();
                    break;
            }
        }
    };

    private void collectNews(final TvNewsResult.TvNews news, final ImageView v) {
        // Set to "true" before the request so a second tap on the toggle goes to delCollection.
        // onError restores "false" and icon level 0.
        news.setCollected("true");
        DialogUtil.showProgressDialog(mContext);
        mCollectionModel.collectNews(mContext, News.tvNewsToNews(news), new ICollectionBiz.CollectionCallback() {

            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> data, String result, int code) {
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(mContext, mContext.getString(R.string.collect_success));
                mHandler.sendEmptyMessageDelayed(1, 800);
            }

            @Override
            public void onError(String msg, String result, int code) {
                DialogUtil.dismissDialog();
                v.setImageLevel(0);
                MessageUtils.showSimpleMessage(mContext, msg);
                news.setCollected("false");
            }
        });
    }

    /**
     * 取消收藏方法
     *
     * @param news 新闻对象
     * @param v    主题新闻条目里的图片
     *             <p>
     *             <p>
     *             说明：取消收藏的新闻一定是已收藏的主题新闻，所以已收藏传过来的参数值就是"true"字符串，取反就是未收藏"false"
     */
    private void delCollection(final TvNewsResult.TvNews news, final ImageView v) {

        // Set before the request. onError puts back "true" and icon level 1, but unlike
        // collectNews shows no message.
        news.setCollected("false");

        DialogUtil.showProgressDialog(mContext);
        mCollectionModel.deleteCollection(mContext, News.tvNewsToNews(news), new ICollectionBiz.CollectionCallback() {

            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> data, String result, int code) {
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(mContext, mContext.getString(R.string.cancel_collect));
                mHandler.sendEmptyMessageDelayed(1, 800);
            }

            @Override
            public void onError(String msg, String result, int code) {
                DialogUtil.dismissDialog();
                v.setImageLevel(1);
                news.setCollected("true");
            }
        });
    }

    /**
     * True only for a non-empty string that parses to more than 9999. Empty or non-numeric values
     * give false, so getView's parseLong only runs on valid numbers.
     */
    private static boolean isLargeCount(String personNum) {
        try {
            return !TextUtils.isEmpty(personNum) && Long.parseLong(personNum) > 9999;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Removal is delegated to the hosting TvNewsActivity using the position the popup was shown
     * for.
     */
    @Override
    public void deletedItem(int position) {
        ((TvNewsActivity) mContext).removeItem(position);
    }


    /**
     * position1 is rewritten on each bind; click handling relies on it matching the row's current
     * item.
     */
    public static class ViewHolder1 {
        RelativeLayout rlView1;
        SimpleDraweeView ivThumb1;
        TextView tvTitle1;
        TextView tvSource1;
        int position1;
        TextView ivFeedBack1;
        TextView ivDetail1;
        TextView tvPersonNum;
        TextView tvNickName;
        TextView tvVideoIcon;
        ImageView ivVideoFlag;
        ImageView ivCollect;
    }

}
