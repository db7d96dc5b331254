/*
 * Binds a list of news items to list rows, and runs each row's favourite toggle, its spread-path
 * link and its feedback popup. getView inflates rows once, keeps their child views in a
 * ViewHolder, and on every bind re-tags the clickable views with the current News so the shared
 * onClick can find its item. Favourite clicks change the row and the News right away, then call
 * the collection model; the callbacks undo the change on error. On success they broadcast
 * "update", show a confirmation dialog, and have mHandler dismiss it 800 ms later. destroy() stops
 * pending dismissals, and its nulled handler makes later successes skip the dialog.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.SpreadPathActivity;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.bizImpl.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.ImageParser;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.CollectionSucceedDialog;
import com.valvozo.wentianji.view.DelCollectionSucceedDialog;
import com.valvozo.wentianji.view.FeedbackPopupWindow;
import com.valvozo.wentianji.view.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 新闻列表的adapter
 *
 */
public class NewsAdapter extends BaseAdapter implements View.OnClickListener, FeedbackPopupWindow.DeletedItemListener {
    private static final String TAG = "NewsAdapter";
    private static final boolean DEBUG = false;

    private Context mContext;
    private List<News> mNewsList;
    private LayoutInflater mInflater;

    private float fontSizeTopic = 0;
    private float fontSizeContent = 0;
    private float fontSizePrompt = 0;
    private boolean isNightMode = false;

    private ScaleAnimation animation;
    private int fontColorDarkGray;
    private int fontColorLightGray;
    private int fontColorNormalGray;
    private int fontColorSmallGray;
    private FeedbackPopupWindow popupWindow;
    private String from;
    private NewsCircleAdapter.OnDeleteNewsListener mDeleteNewsItemListener;

    private LoadControlerCache mRequestCache;

    private CollectionSucceedDialog mColDialog;
    private DelCollectionSucceedDialog mDelDialog;
    private ACache mACache;

    /**
     * Message 1 is posted 800 ms after a collect or delete success and dismisses whichever
     * confirmation dialog is showing; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mColDialog != null) {
                        mColDialog.dismiss();
                    }
                    if (mDelDialog != null) {
                        mDelDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The context must be an Activity because it is cast for the feedback popup. Night mode, font
     * sizes and colours are read once here, so a settings change only shows after
     * initFontSizeTopic/initFontColor are called again or a new adapter is built.
     */
    public NewsAdapter(Context context, List<News> data, String from, NewsCircleAdapter.OnDeleteNewsListener onDeleteNewsListener) {
        mDeleteNewsItemListener = onDeleteNewsListener;
        this.from = from;
        mContext = context;
        mNewsList = data;
        mInflater = LayoutInflater.from(mContext);
        mRequestCache = new LoadControlerCache();
        isNightMode = UserSettingKeeper.getNightMode(context);
        popupWindow = new FeedbackPopupWindow((Activity) context);
        popupWindow.setDeletedItemListener(this);
        initFontSizeTopic();
        initFontColor();
        mACache = ACache.get(context);

    }

    /**
     * Removing pending messages and nulling mHandler makes any request callback that arrives later
     * skip showing its dialog. The list that is cleared is the same object passed to the
     * constructor or setNewsList, so the caller's list is emptied too.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mDelDialog != null) {
            mDelDialog.dismiss();
            mDelDialog = null;
        }
        if (mColDialog != null) {
            mColDialog.dismiss();
            mColDialog = null;
        }
        if (mNewsList != null) {
            mNewsList.clear();
        }
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setNewsList(List<News> mNewsList) {
        this.mNewsList = mNewsList;
    }

    /**
     * Maps the stored setting to three sizes: "1" gives small/smaller/smallest, "3" gives
     * big/normal/small, and any other value gives normal/small/smaller for topic, content and
     * prompt text.
     */
    public void initFontSizeTopic() {
        String fontSizeMark = UserSettingKeeper.getFontSetting(mContext);
        if (fontSizeMark.equals("1")) {
            fontSizeTopic = FontSettingModel.FONT_SIZE_SMALL;
            fontSizeContent = FontSettingModel.FONT_SIZE_SMALLER;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLEST;
        } else if (fontSizeMark.equals("3")) {
            fontSizeTopic = FontSettingModel.FONT_SIZE_BIG;
            fontSizeContent = FontSettingModel.FONT_SIZE_NORMAL;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALL;
        } else {
            fontSizeTopic = FontSettingModel.FONT_SIZE_NORMAL;
            fontSizeContent = FontSettingModel.FONT_SIZE_SMALL;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLER;
        }
    }

    public void initFontColor() {
        fontColorDarkGray = mContext.getResources().getColor(R.color.dark_gray);
        fontColorLightGray = mContext.getResources().getColor(R.color.light_gray);
        fontColorNormalGray = mContext.getResources().getColor(R.color.normal_gray);
        fontColorSmallGray = mContext.getResources().getColor(R.color.small_gray);
    }

    public List<News> getNewsList() {
        return mNewsList;
    }

    @Override
    public int getCount() {
        return mNewsList != null ? mNewsList.size() : 0;
    }

    @Override
    public News getItem(int position) {
        // Returns null instead of throwing for a missing list or an out-of-range position.
        return mNewsList != null && position >= 0 && position < mNewsList.size() ? mNewsList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        News news = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            // The adapter itself is the click listener for the collect and spread views, so it is
            // attached only on inflation; the item is found from the view tag, which is reset on
            // every bind.
            convertView = mInflater.inflate(R.layout.lv_item_news2, parent, false);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_news_title_tv);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.item_news_summry_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_news_time);
            holder.tvSource = (TextView) convertView.findViewById(R.id.item_news_source);
            holder.ivImage = (WebImageView) convertView.findViewById(R.id.item_news_iv);
            holder.tvCollect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.llCollect = (ViewGroup) convertView.findViewById(R.id.ll_collect);
            holder.llSpread = (ViewGroup) convertView.findViewById(R.id.ll_spread_path);
            holder.ivCollect = (ImageView) holder.llCollect.findViewById(R.id.iv_collect);
            holder.llTest = (ViewGroup) convertView.findViewById(R.id.item_news_ll_test);
            holder.tvTest = (TextView) convertView.findViewById(R.id.item_news_test_tv);
            holder.ivChannelglide = (TextView) convertView.findViewById(R.id.iv_channel_glide);
            // 设置点击监听
            holder.llCollect.setOnClickListener(NewsAdapter.this);
            holder.llSpread.setOnClickListener(NewsAdapter.this);
            holder.ivImage.setNeedCrop(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置TAG
        holder.llCollect.setTag(news);
        holder.llSpread.setTag(news);
        holder.ivCollect.setTag(news);
        holder.ivChannelglide.setTag(news);
        // the listener carries the position, so it is bound for every reuse of the row
        holder.ivChannelglide.setOnClickListener(new ItemClickListener(position));

        // The collected flag is a string, and only the exact value "true" counts as collected;
        // null or any other text shows the row as not collected.
        boolean isCollected = "true".equals(news.getCollected());
        if (isCollected) {
            holder.ivCollect.setImageLevel(1);
            holder.tvCollect.setText("已收藏");
            holder.tvCollect.setTextColor(mContext.getResources().getColor(R.color.standard_blue));
        } else {
            holder.ivCollect.setImageLevel(0);
            holder.tvCollect.setText("收藏");
            holder.tvCollect.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
        }

        holder.tvTitle.setTextSize(fontSizeTopic);
        holder.tvSummary.setTextSize(fontSizeContent);
        holder.tvSource.setTextSize(fontSizePrompt);
        holder.tvTest.setTextSize(fontSizePrompt);
        holder.tvTime.setTextSize(fontSizePrompt);

        // Items already read are shown in a dimmer gray than unread ones, with separate grays for
        // night mode.
        if (news.isSkim()) {
            if (isNightMode) {
                holder.tvTitle.setTextColor(fontColorNormalGray);
                holder.tvSummary.setTextColor(fontColorNormalGray);
            } else {
                holder.tvTitle.setTextColor(fontColorSmallGray);
                holder.tvSummary.setTextColor(fontColorSmallGray);
            }
        } else {
            if (isNightMode) {
                holder.tvTitle.setTextColor(fontColorLightGray);
                holder.tvSummary.setTextColor(fontColorLightGray);
            } else {
                holder.tvTitle.setTextColor(fontColorDarkGray);
                holder.tvSummary.setTextColor(fontColorDarkGray);
            }
        }

        holder.tvTime.setText(TimeUtils.time2Interval(news.getDate()));
        holder.tvSource.setText(news.getSource());
        holder.tvTitle.setText(news.getTitle());

        // A blank or whitespace-only summary clears the text, so a recycled row does not keep an
        // old summary.
        if (news.getSummary() == null || "".equals(news.getSummary().trim())) {
            holder.tvSummary.setText("");
        } else {
            // The summary gets one of two leading tags, picked by read state, before ImageParser
            // turns the string into styled text for this TextView.
            String summary = "";
            if (!news.isSkim()) {
                summary = "#00 " + news.getSummary();
            } else {
                summary = "#02 " + news.getSummary();
            }
            holder.tvSummary.setText(ImageParser.getInstance().strToImage(summary, holder.tvSummary));
        }

        if (!TextUtils.isEmpty(news.getImageUrls())) {
            // If the cache holds the URL as a value under itself as key, the image is hidden even
            // though the item has one. Otherwise the image loads with the source page URL as
            // Referer.
            if (mACache.getAsString(news.getImageUrls()) != null && mACache.getAsString(news.getImageUrls()).equals(news.getImageUrls())) {
                holder.ivImage.setVisibility(View.GONE);
            } else {
                holder.ivImage.setDefaultImageResId(R.drawable.default_img_bg);
                Map<String, String> header = new HashMap<String, String>();
                header.put("Referer", news.getSourceURL());
                holder.ivImage.setImageUrl(news.getImageUrls(), header);
                holder.ivImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }

        if (Logger.isDebugMode()) {
        }
        // The test row is hidden on every bind.
        holder.llTest.setVisibility(View.GONE);
        // The spread-path link is hidden only when a report count is present and below 2. For
        // example "1" hides it, while "5" or an empty count shows it.
        if (!StringUtils.emptyCheck(news.getReportCount()) && (Integer.valueOf(news.getReportCount().trim()) < 2)) {
            holder.llSpread.setVisibility(View.GONE);
        } else {
            holder.llSpread.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvSummary;
        TextView tvSource;
        TextView tvTime;
        WebImageView ivImage;
        public TextView tvCollect;
        ViewGroup llCollect;
        ViewGroup llSpread;
        ImageView ivCollect;

        TextView tvTest;
        ViewGroup llTest;
        TextView ivChannelglide;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // v is the collect container, so the icon and label are looked up inside it. The row is
        // updated before the request returns, and the request callbacks undo it on error.
        if (id == R.id.ll_collect) {
            News news = (News) v.getTag();
            final ImageView imageView = (ImageView) v.findViewById(R.id.iv_collect);
            final TextView tv = (TextView) v.findViewById(R.id.tv_collect);

            // Cancels a scale still running from an earlier tap before starting a new one: 1.0 to
            // 1.5 about the icon centre over 300 ms, not held at the end.
            if (animation != null) {
                animation.cancel();
            }
            animation = new ScaleAnimation(1.000f, 1.500f, 1.000f, 1.500f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(false);
            imageView.startAnimation(animation);

            if ("true".equals(news.getCollected())) {
                imageView.setImageLevel(0);
                tv.setText("收藏");
                tv.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
                delCollection(news, v);
            } else {
                tv.setText("已收藏");
                tv.setTextColor(mContext.getResources().getColor(R.color.standard_blue));
                imageView.setImageLevel(1);
                collectNews(news, v);
            }
        } else if (id == R.id.ll_spread_path) {
            News news = (News) v.getTag();
            goSpreadPath(news);
        }
    }

    /**
     * Passes both the id and the whole News to the spread-path screen.
     */
    private void goSpreadPath(News news) {
        Intent intent = new Intent(mContext, SpreadPathActivity.class);
        intent.putExtra("newsId", news.getId());
        intent.putExtra("news", news);
        mContext.startActivity(intent);
    }


    /**
     * Marks the item collected before the request so a rebind during the request keeps the new
     * state. The request is stored under key "4", and both callbacks remove that key.
     */
    private void collectNews(final News news, final View v) {
        news.setCollected("true");
        DialogUtil.showProgressDialog(mContext);
        LoadControler result = TianjiModelFactory.getCollectionModelProxy(mContext).collectNews(mContext, news, new ICollectionBiz.CollectionCallback() {
            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> result, String dataVersion, int requestAction) {
                DialogUtil.dismissDialog();

                // The "update" broadcast lets other screens reload their favourites after a
                // change.
                Intent intent = new Intent();
                intent.setAction("update");
                mContext.sendBroadcast(intent);
                Log.e("newsadapter", "eventbus");
                mRequestCache.removeRequest("4");
                // A null handler means destroy() already ran, so no dialog is shown for a dead
                // adapter.
                if (mHandler != null) {
                    mColDialog = new CollectionSucceedDialog(mContext);
                    mColDialog.show();
                    mHandler.sendEmptyMessageDelayed(1, 800);
                }

            }

            // Restores the label, colour, icon and flag to not-collected, then shows the server's
            // error message.
            @Override
            public void onError(String errorMsg, String status, int requestAction) {
                ImageView imageView = (ImageView) v.findViewById(R.id.iv_collect);
                TextView tv = (TextView) v.findViewById(R.id.tv_collect);
                tv.setText("收藏");
                tv.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
                DialogUtil.dismissDialog();
                imageView.setImageLevel(0);
                MessageUtils.showSimpleMessage(mContext, errorMsg);
                news.setCollected("false");
                mRequestCache.removeRequest("4");
            }
        });
        mRequestCache.pushRquest("4", result);
    }

    /**
     * Mirrors collectNews: clears the flag at once and sets it back to "true" on error. The
     * request is pushed only when the model returns a non-null controller.
     */
    private void delCollection(final News news, final View v) {
        news.setCollected("false");
        DialogUtil.showProgressDialog(mContext);
        LoadControler result = TianjiModelFactory.getCollectionModelProxy(mContext).deleteCollection(mContext, news, new ICollectionBiz.CollectionCallback() {

            @Override
            public void onError(String errorMsg,
                                String status, int requestAction) {
                DialogUtil.dismissDialog();

                ImageView imageView = (ImageView) v.findViewById(R.id.iv_collect);
                TextView tv = (TextView) v.findViewById(R.id.tv_collect);
                imageView.setImageLevel(1);
                news.setCollected("true");
                MessageUtils.showSimpleMessage(mContext, errorMsg);
                // The entry removed here is keyed by the callback's requestAction turned into a
                // string.
                mRequestCache.removeRequest(requestAction + "");
                tv.setText("已收藏");
                tv.setTextColor(mContext.getResources().getColor(R.color.standard_blue));
            }

            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> result, String dataVersion, int requestAction) {
                DialogUtil.dismissDialog();
                Intent intent = new Intent();
                intent.setAction("update");
                mContext.sendBroadcast(intent);

                mRequestCache.removeRequest(requestAction + "");
                if (mHandler != null) {
                    mDelDialog = new DelCollectionSucceedDialog(mContext);
                    mDelDialog.show();
                    mHandler.sendEmptyMessageDelayed(1, 800);
                }
            }
        });
        if (result != null) {
            mRequestCache.pushRquest("15", result);
        }
    }

    @Override
    public void deletedItem(int position) {
        if (mDeleteNewsItemListener != null) {
            mDeleteNewsItemListener.onLoadMoreNews(position);
        }
    }

    /**
     * Holds the position of the row that created it, because the popup needs it and the view tag
     * only carries the News.
     */
    public class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.e("--onlcick----", "---------------");
            News news = (News) v.getTag();
            // The popup gets the row position, the news id, an empty string and the screen origin
            // passed to the adapter.
            popupWindow.showPop(v, position, news.getId(), "", from);
        }

    }

}
