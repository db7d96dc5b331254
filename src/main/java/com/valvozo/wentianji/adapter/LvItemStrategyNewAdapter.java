/*
 * Backs a news list view whose rows come in four layouts: plain text, text with one thumbnail,
 * video with a cover image, and a three-picture strip. getItemViewType picks a layout from each
 * News item's media type, image URL and image list, and getView inflates or reuses the matching
 * holder, then binds text, font sizes and colours (from the base adapter), and the collected icon.
 * Each holder records its row position and is set as the tag of the clickable views, so the single
 * onClick can map a click back to an item. From there it opens a detail, source, picture or video
 * screen with startActivityForResult, toggles a collection through the collection model, or shows
 * the feedback popup. mDetailSetting, read from the push-setting model, decides which screen a row
 * click opens and whether the detail button is shown.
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.NewsSourceActivity;
import com.valvozo.wentianji.PictureNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.StrategyNewsActivity;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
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
 * The adapter is the click listener for every clickable child view and row, and it receives item
 * deletions from the feedback popup.
 */
public class LvItemStrategyNewAdapter extends TianjiDataBaseAdapter implements FeedbackPopupWindow.DeletedItemListener,
        View.OnClickListener {

    private LayoutInflater layoutInflater;
    /**
     * The adapter's own list, filled by copying the caller's list in the constructor and by
     * setDataList, so adding to or removing from the caller's list later does not change what is
     * shown.
     */
    private List<News> mThemeNews;

    private ACache aCache;
    /**
     * A single popup shared by all rows; showPop is given the clicked row's position and news id
     * each time.
     */
    private FeedbackPopupWindow popupWindow;
    private ICollectionBiz mCollectionModel;
    private INewsBiz mNewsModel;
    /**
     * Passed to the feedback popup for text and single-image rows; the three-picture row passes an
     * empty string instead.
     */
    private String mChannel;
    private final IPushSettingBiz mPushSettingModel;

    /**
     * Sent as the "from" extra and also used as the request code of every startActivityForResult
     * call, so the hosting activity can tell which list a result came from.
     */
    private int mFromMark;
    /**
     * Forwarded to the feedback popup and to the video screen as the "genre" extra.
     */
    private String genre;

    /**
     * 构造时读取的详情设置
     */
    private String mDetailFlag = "false";
    /**
     * 保存当前的详情设置
     */
    private String mDetailSetting = "false";

    /**
     * Message 1 dismisses the current dialog; the collection callbacks post it 800 ms after
     * showing a tip dialog, so the tip closes on its own.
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
     * Re-reads the detail setting into mDetailSetting. Rows read that field only when they are
     * bound, so rows already on screen show a new value only after they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void initDetailSetting() {
        this.mDetailSetting = mPushSettingModel.getDetailInitialSetting(mContext);

    }

    /**
     * The context must be an Activity, because it is cast for the popup here and for
     * startActivityForResult in onClick. The list must not be null, since addAll is called on it.
     * Night mode and font settings are read once from UserSettingKeeper and handed to the base
     * adapter, which supplies the font sizes and colours used in getView.
     */
    public LvItemStrategyNewAdapter(Context c, List<News> list, int from, String genre) {
        super(c, UserSettingKeeper.getNightMode(c), UserSettingKeeper.getFontSetting(c));
        this.genre = genre;
        mThemeNews = new ArrayList<News>();
        layoutInflater = LayoutInflater.from(c);
        mThemeNews.addAll(list);
        this.mFromMark = from;
        popupWindow = new FeedbackPopupWindow((Activity) c);
        popupWindow.setDeletedItemListener(this);
        mCollectionModel = TianjiModelFactory.getCollectionModelProxy(c);
        mNewsModel = TianjiModelFactory.getNewsModelProxy(c);
        mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(c);
        mDetailFlag = mPushSettingModel.getDetailInitialSetting(c);
        initDetailSetting();
        aCache = ACache.get(c.getApplicationContext());
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the list view keeps showing stale
     * rows until a later refresh.
     */
    public void clearDataList() {
        if (mThemeNews != null)
            mThemeNews.clear();
    }

    @Override
    public int getCount() {
        return mThemeNews.size();
    }

    @Override
    public News getItem(int position) {
        return mThemeNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable when items are removed or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType returns (0 to 3), so
        // the list view keeps a separate pool of recycled rows for each layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so media type "7" always gives the video layout, even when the
        // item has images. Type "6" gives the three-picture layout only with at least three
        // entries in getImgs; for example, type "6" with two images and a non-empty image URL
        // falls through to 1. Every other item is 0 without an image URL and 1 with one.
        News news = getItem(position);
        String url = news.getImageUrls();
        if (news.getMediaType() != null && news.getMediaType().equals("7")) {
            return 2;// 视频类型
        } else if (news.getMediaType() != null && news.getMediaType().equals("6") && news.getImgs() != null
                && news.getImgs().size() > 2) {
            return 3;
        } else if (TextUtils.isEmpty(url)) {
            return 0;// 没有图
        } else {
            return 1;// 有一张图
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the holder for the chosen type is assigned; the other three stay null in this call.
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;

        News news = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // A new row is inflated, its child views are found once, and the adapter is
                // registered as their click listener. The holder becomes the row's tag, which
                // later calls read to reuse the row and onClick reads to find the clicked item.
                if (convertView == null) {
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
                    convertView.setOnClickListener(this);
                    convertView.setTag(viewHolder);
                } else {
                    // A recycled row is reused only when its tag is the holder class for this
                    // layout.
                    if (convertView.getTag() instanceof ViewHolder) {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                }
                // Font sizes are applied on every bind, not only at inflation, because a recycled
                // row may have been created under other settings.
                viewHolder.tvThemeNewsTitle.setTextSize(fontSizeTopic);
                viewHolder.tvThemeNewsSummary.setTextSize(fontSizeContent);
                viewHolder.tvThemeNewsTime.setTextSize(fontSizePrompt);
                viewHolder.tvThemeNewsSource.setTextSize(fontSizePrompt);

                // Image level 1 shows the collected state and 0 the uncollected one. getCollected
                // must not return null here, since equals is called on it. Both levels are set
                // explicitly so that a recycled row does not keep the icon state of its previous
                // item.
                if (news.getCollected().equals("true")) {
                    viewHolder.ivThemeNewsCollect.setImageLevel(1);
                } else {
                    viewHolder.ivThemeNewsCollect.setImageLevel(0);
                }
                viewHolder.tvThemeNewsSource.setText(news.getSource());

                // Items already opened (skim set in onClick) get lighter title and summary colours
                // than unread ones.
                if (news.isSkim()) {
                    viewHolder.tvThemeNewsTitle.setTextColor(fontColorNormalGray);
                    viewHolder.tvThemeNewsSummary.setTextColor(fontColorSmallGray);
                } else {
                    viewHolder.tvThemeNewsTitle.setTextColor(fontColorDarkGray);
                    viewHolder.tvThemeNewsSummary.setTextColor(fontColorNormalGray);
                }
                // A null or whitespace-only summary is shown as empty text; clearing it explicitly
                // stops a recycled row from keeping the previous item's summary.
                if (news.getSummary() != null && !"".equals(news.getSummary().trim())) {
                    viewHolder.tvThemeNewsSummary.setText(news.getSummary());
                } else {
                    viewHolder.tvThemeNewsSummary.setText("");
                }

                viewHolder.tvThemeNewsTime.setText(TimeUtils.time2Interval(news.getDate()));
                viewHolder.tvThemeNewsTitle.setText(news.getTitle());

                // The position is refreshed on every bind because recycled rows move between
                // positions, and onClick reads it back from the tag of the clicked child view.
                viewHolder.position = position;
                viewHolder.ivThemeNewsCollect.setTag(viewHolder);
                viewHolder.ivThemeNewsFeedback.setTag(viewHolder);
                viewHolder.ivThemeNewsDetail.setTag(viewHolder);

                // With the detail setting "true", the detail button is hidden, because a click on
                // the row itself already opens the detail screen.
                if (mDetailSetting.equals("true")) {
                    viewHolder.ivThemeNewsDetail.setVisibility(View.GONE);
                } else {
                    viewHolder.ivThemeNewsDetail.setVisibility(View.VISIBLE);
                    viewHolder.ivThemeNewsDetail.setTag(viewHolder);
                }
                break;
            case 1:
                if (convertView == null) {
                    viewHolder2 = new ViewHolder2();
                    convertView = layoutInflater.inflate(R.layout.lv_item_theme_new1, parent, false);
                    viewHolder2.tvThemeNewsTitle2 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
                    viewHolder2.tvThemeNewsSummary2 = (TextView) convertView.findViewById(R.id.tv_theme_news_summary);
                    viewHolder2.tvThemeNewsSource2 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
                    viewHolder2.tvThemeNewsTime2 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
                    viewHolder2.ivThemeNewsCollect2 = (ImageView) convertView
                            .findViewById(R.id.iv_theme_news_collect2);
                    viewHolder2.ivThemeNewsFeedback2 = (ImageView) convertView
                            .findViewById(R.id.iv_theme_news_feedback2);
                    viewHolder2.ivThemeNewsDetail2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_detail2);
                    viewHolder2.ivThemeNewsIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_news_icon);

                    viewHolder2.ivThemeNewsCollect2.setOnClickListener(this);
                    viewHolder2.ivThemeNewsFeedback2.setOnClickListener(this);
                    viewHolder2.ivThemeNewsDetail2.setOnClickListener(this);
                    convertView.setOnClickListener(this);
                    convertView.setTag(viewHolder2);
                } else {
                    if (convertView.getTag() instanceof ViewHolder2) {
                        viewHolder2 = (ViewHolder2) convertView.getTag();
                    }
                }
                viewHolder2.tvThemeNewsTitle2.setTextSize(fontSizeTopic);
                viewHolder2.tvThemeNewsSummary2.setTextSize(fontSizeContent);
                viewHolder2.tvThemeNewsTime2.setTextSize(fontSizePrompt);
                viewHolder2.tvThemeNewsSource2.setTextSize(fontSizePrompt);
                final String imgUrl = news.getImageUrls();
                // Type 1 is chosen only for a non-empty image URL, so this check passes for every
                // row of this layout.
                if (!TextUtils.isEmpty(imgUrl)) {
                    final Uri imgUri = Uri.parse(imgUrl);
                    // The decode size is taken from the icon's layout parameters, so Fresco
                    // decodes the image at the size the view declares instead of full resolution.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imgUri)
                            .setProgressiveRenderingEnabled(true).setResizeOptions(// 设置所需解码大小
                                    new ResizeOptions(viewHolder2.ivThemeNewsIcon.getLayoutParams().width,
                                            viewHolder2.ivThemeNewsIcon.getLayoutParams().height)).build();

                    // The previous controller is passed as the old controller, so Fresco can reuse
                    // it when the recycled row switches to another image.
                    final DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco
                            .newDraweeControllerBuilder().setImageRequest(request))
                            .setControllerListener(new ImageDownloadListener(imgUrl))
                            .setOldController(viewHolder2.ivThemeNewsIcon.getController()).setUri(imgUri).build();
                    viewHolder2.ivThemeNewsIcon.setController(controller);
                }

                viewHolder2.tvThemeNewsSource2.setText(news.getSource());

                if (news.isSkim()) {
                    viewHolder2.tvThemeNewsTitle2.setTextColor(fontColorNormalGray);
                    viewHolder2.tvThemeNewsSummary2.setTextColor(fontColorSmallGray);
                } else {
                    viewHolder2.tvThemeNewsTitle2.setTextColor(fontColorDarkGray);
                    viewHolder2.tvThemeNewsSummary2.setTextColor(fontColorNormalGray);
                }

                if (news.getSummary() != null && !"".equals(news.getSummary().trim())) {
                    viewHolder2.tvThemeNewsSummary2.setText(news.getSummary());
                } else {
                    viewHolder2.tvThemeNewsSummary2.setText("");
                }

                viewHolder2.tvThemeNewsTime2.setText(TimeUtils.time2Interval(news.getDate()));

                viewHolder2.tvThemeNewsTitle2.setText(news.getTitle());

                if (news.getCollected().equals("true")) {
                    viewHolder2.ivThemeNewsCollect2.setImageLevel(1);
                } else {
                    viewHolder2.ivThemeNewsCollect2.setImageLevel(0);
                }
                // The row itself is not tagged here; a click on the row reads the holder set with
                // convertView.setTag at inflation.
                viewHolder2.position = position;
                viewHolder2.ivThemeNewsCollect2.setTag(viewHolder2);
                viewHolder2.ivThemeNewsFeedback2.setTag(viewHolder2);

                if (mDetailSetting.equals("true")) {
                    viewHolder2.ivThemeNewsDetail2.setVisibility(View.GONE);
                } else {
                    viewHolder2.ivThemeNewsDetail2.setVisibility(View.VISIBLE);
                    viewHolder2.ivThemeNewsDetail2.setTag(viewHolder2);
                }
                break;
            case 2:// 视频
                // The video layout has no summary and no detail button, so only the collect and
                // feedback views and the row get click listeners.
                if (convertView == null) {
                    viewHolder3 = new ViewHolder3();
                    convertView = layoutInflater.inflate(R.layout.lv_item_theme_video_new, parent, false);
                    viewHolder3.tvThemeNewsTitle3 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
                    viewHolder3.tvThemeNewsSource3 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
                    viewHolder3.tvThemeNewsTime3 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
                    viewHolder3.ivThemeNewsCollect3 = (ImageView) convertView
                            .findViewById(R.id.iv_theme_news_collect3);
                    viewHolder3.ivThemeNewsFeedback3 = (TextView) convertView
                            .findViewById(R.id.iv_theme_news_feedback3);
                    viewHolder3.ivThemeNewsIcon3 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_theme_news_icon3);
                    viewHolder3.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);

                    viewHolder3.ivThemeNewsCollect3.setOnClickListener(this);
                    viewHolder3.ivThemeNewsFeedback3.setOnClickListener(this);
                    convertView.setOnClickListener(this);
                    convertView.setTag(viewHolder3);
                } else {
                    if (convertView.getTag() instanceof ViewHolder3) {
                        viewHolder3 = (ViewHolder3) convertView.getTag();
                    }
                }
                viewHolder3.tvThemeNewsTitle3.setTextSize(fontSizeTopic);
                viewHolder3.tvThemeNewsTime3.setTextSize(fontSizePrompt);
                viewHolder3.tvThemeNewsSource3.setTextSize(fontSizePrompt);

                // A cover image is loaded only when the item has an image URL and the file cache
                // holds no string under that URL. Otherwise, the video flag is hidden and a fixed
                // resource URI is shown instead.
                if (!TextUtils.isEmpty(news.getImageUrls())) {
                    if (TextUtils.isEmpty(aCache.getAsString(news.getImageUrls()))) {
                        final Uri imgUri = Uri.parse(news.getImageUrls());
                        // The cover is decoded at the full screen width and half that height; for
                        // a 1080-pixel-wide screen this requests 1080 by 540.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imgUri)
                                .setProgressiveRenderingEnabled(true).setResizeOptions(// 设置所需解码大小
                                        new ResizeOptions(ScreenUtils.getScreenWidth(mContext), ScreenUtils
                                                .getScreenWidth(mContext) / 2)).build();

                        DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder
                                ().setImageRequest(request)).setControllerListener(
                                new ImageDownloadListener(news.getImageUrls())).setOldController(
                                viewHolder3.ivThemeNewsIcon3.getController()).build();
                        viewHolder3.ivThemeNewsIcon3.setController(controller);
                        // The flag's visibility is set in every branch, because recycled rows may
                        // carry the other state.
                        viewHolder3.ivVideoFlag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder3.ivVideoFlag.setVisibility(View.GONE);
                        Uri mUri = Uri.parse("res://com.valvozo.wentianji/2130837875");
                        viewHolder3.ivThemeNewsIcon3.setImageURI(mUri);
                    }
                } else {
                    viewHolder3.ivVideoFlag.setVisibility(View.GONE);
                    Uri mUri = Uri.parse("res://com.valvozo.wentianji/2130837875");
                    viewHolder3.ivThemeNewsIcon3.setImageURI(mUri);
                }

                viewHolder3.tvThemeNewsSource3.setText(news.getSource());

                if (news.isSkim()) {
                    viewHolder3.tvThemeNewsTitle3.setTextColor(fontColorNormalGray);
                } else {
                    viewHolder3.tvThemeNewsTitle3.setTextColor(fontColorDarkGray);
                }

                viewHolder3.tvThemeNewsTime3.setText(TimeUtils.time2Interval(news.getDate()));

                viewHolder3.tvThemeNewsTitle3.setText(news.getTitle());

                if (news.getCollected().equals("true")) {
                    viewHolder3.ivThemeNewsCollect3.setImageLevel(1);
                } else {
                    viewHolder3.ivThemeNewsCollect3.setImageLevel(0);
                }

                // This holder keeps its position in position3, which the video cases in onClick
                // read.
                viewHolder3.position3 = position;
                viewHolder3.ivThemeNewsCollect3.setTag(viewHolder3);
                viewHolder3.ivThemeNewsFeedback3.setTag(viewHolder3);

                break;
            case 3:// 三张图
                if (convertView == null) {
                    // position4 is also set at inflation, but the assignment further down on every
                    // bind is the one that keeps recycled rows correct.
                    convertView = layoutInflater.inflate(R.layout.lv_item_focusnews_picture3, parent, false);
                    viewHolder4 = new ViewHolder4();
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
                    viewHolder4.tvThemeNewsTime4 = (TextView) convertView.findViewById(R.id.tv_time);

                    viewHolder4.tvThemeNewsDetail4.setOnClickListener(this);
                    viewHolder4.ivThemeNewsCollect4.setOnClickListener(this);
                    convertView.setOnClickListener(this);
                    convertView.setTag(viewHolder4);
                } else {
                    // The tag is cast without a type check, so a recycled row passed for this type
                    // must carry a ViewHolder4.
                    viewHolder4 = (ViewHolder4) convertView.getTag();
                }
                viewHolder4.tvThemeNewsTitle4.setTextSize(fontSizeTopic);
                viewHolder4.tvThemeNewsTime4.setTextSize(fontSizePrompt);
                viewHolder4.tvThemeNewsSource4.setTextSize(fontSizePrompt);

                // The mark, source, time and collect views are made visible on every bind.
                viewHolder4.tvMark.setVisibility(View.VISIBLE);
                // This repeats the "more than two images" condition from getItemViewType. Only the
                // first three entries are shown.
                if (news.getImgs() != null && news.getImgs().size() > 2) {
                    // Each thumbnail is taken from the getSimage value of the first three image
                    // entries, parsed as a URI.
                    viewHolder4.ivThemeNewsIcon1.setImageURI(Uri.parse(news.getImgs().get(0).getSimage()));
                    viewHolder4.ivThemeNewsIcon2.setImageURI(Uri.parse(news.getImgs().get(1).getSimage()));
                    viewHolder4.ivThemeNewsIcon3.setImageURI(Uri.parse(news.getImgs().get(2).getSimage()));
                }

                viewHolder4.tvThemeNewsSource4.setVisibility(View.VISIBLE);
                viewHolder4.tvThemeNewsSource4.setText(news.getSource());
                if (news.isSkim()) {
                    viewHolder4.tvThemeNewsTitle4.setTextColor(fontColorNormalGray);
                } else {
                    viewHolder4.tvThemeNewsTitle4.setTextColor(fontColorDarkGray);
                }

                viewHolder4.tvThemeNewsTime4.setVisibility(View.VISIBLE);
                viewHolder4.tvThemeNewsTime4.setText(TimeUtils.time2Interval(news.getDate()));

                viewHolder4.tvThemeNewsTitle4.setText(news.getTitle());

                viewHolder4.ivThemeNewsCollect4.setVisibility(View.VISIBLE);

                if (news.getCollected().equals("true")) {
                    viewHolder4.ivThemeNewsCollect4.setImageLevel(1);
                } else {
                    viewHolder4.ivThemeNewsCollect4.setImageLevel(0);
                }
                // Collect and feedback views are tagged with this holder on every bind, and the
                // detail text only while it is visible.
                viewHolder4.position4 = position;
                viewHolder4.ivThemeNewsCollect4.setTag(viewHolder4);
                viewHolder4.tvThemeNewsFeedback4.setTag(viewHolder4);

                if (mDetailSetting.equals("true")) {
                    viewHolder4.tvThemeNewsDetail4.setVisibility(View.GONE);
                } else {
                    viewHolder4.tvThemeNewsDetail4.setVisibility(View.VISIBLE);
                    viewHolder4.tvThemeNewsDetail4.setTag(viewHolder4);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holder for the plain-text layout; position is rewritten on each bind and read back in
     * onClick.
     */
    public static class ViewHolder {
        private TextView tvThemeNewsTitle;
        private TextView tvThemeNewsSummary;
        private TextView tvThemeNewsSource;
        private TextView tvThemeNewsTime;
        private ImageView ivThemeNewsCollect;
        private ImageView ivThemeNewsFeedback;
        private ImageView ivThemeNewsDetail;
        private int position;
    }

    /**
     * Holder for the single-thumbnail layout, with the same fields as the text holder plus the
     * Fresco image view.
     */
    public static class ViewHolder2 {
        private TextView tvThemeNewsTitle2;
        private TextView tvThemeNewsSummary2;
        private TextView tvThemeNewsSource2;
        private TextView tvThemeNewsTime2;
        private SimpleDraweeView ivThemeNewsIcon;
        private ImageView ivThemeNewsCollect2;
        private ImageView ivThemeNewsFeedback2;
        private ImageView ivThemeNewsDetail2;
        private int position;
    }

    /**
     * In this layout the feedback control is a TextView, not an image, and the position field is
     * named position3.
     */
    public static class ViewHolder3 {
        private TextView tvThemeNewsTitle3;
        private TextView tvThemeNewsSource3;
        private TextView tvThemeNewsTime3;
        private SimpleDraweeView ivThemeNewsIcon3;
        private ImageView ivThemeNewsCollect3;
        private TextView ivThemeNewsFeedback3;
        private ImageView ivVideoFlag;
        private int position3;
    }

    /**
     * Holder for the three-picture layout; the feedback and detail controls are TextViews, and
     * position4 is read by the three-picture cases in onClick.
     */
    public static class ViewHolder4 {
        private SimpleDraweeView ivThemeNewsIcon1;
        private SimpleDraweeView ivThemeNewsIcon2;
        private SimpleDraweeView ivThemeNewsIcon3;
        private TextView tvThemeNewsTitle4;
        private TextView tvThemeNewsSource4;
        private TextView tvThemeNewsFeedback4;
        private TextView tvThemeNewsDetail4;

        private TextView tvTip4;
        private TextView tvMark;

        private ImageView ivThemeNewsCollect4;
        private TextView tvThemeNewsTime4;
        private int position4;
    }

    /**
     * 处理列表项删除
     */
    @Override
    public void deletedItem(int pos) {
        ((StrategyNewsActivity) mContext).removeItem(pos);
    }

    @Override
    public <T> void setDataList(List<T> list) {
        if (list != null && mThemeNews != null) {
            mThemeNews.clear();
            mThemeNews.addAll((Collection<? extends News>) list);
            notifyDataSetChanged();
        }
    }

    @Override
    public List<News> getDataList() {
        return mThemeNews;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_3picture_item: {
                // With the detail setting "true", a three-picture row opens the picture screen;
                // otherwise it opens the source screen. In both cases the news, origin and index
                // are passed, and the id is added to history.
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                mThemeNews.get(viewHolder.position4).setSkim(true);
                Intent intent = new Intent();
                if (mDetailSetting.equals("true")) {
                    intent.setClass(mContext, PictureNewsActivity.class);
                } else {
                    intent.setClass(mContext, NewsSourceActivity.class);
                }
                News news = mThemeNews.get(viewHolder.position4);
                intent.putExtra("news", news);
                intent.putExtra("from", mFromMark);
                intent.putExtra("index", viewHolder.position4);
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                mNewsModel.addNewsToHistroy(news.getId());
                break;
            }
            case R.id.tv_3picture_detail: {
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                // The detail text always opens the picture screen, whatever the detail setting.
                News news = mThemeNews.get(viewHolder.position4);

                Intent intent = new Intent();
                intent.setClass(mContext, PictureNewsActivity.class);
                intent.putExtra("news", news);
                intent.putExtra("from", mFromMark);
                intent.putExtra("index", viewHolder.position4);
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                mNewsModel.addNewsToHistroy(news.getId());
                break;
            }
            case R.id.iv_3picture_collect: {
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                // The icon is animated and switched at once, before the server responds;
                // collectNews or delCollection reverts it if the request fails. Values other than
                // "true" or "false" only play the animation.
                ImageView ivCollect = viewHolder.ivThemeNewsCollect4;
                News news = mThemeNews.get(viewHolder.position4);
                ivCollect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));

                if ("true".equals(news.getCollected())) {
                    ivCollect.setImageLevel(0);
                    delCollection(news, ivCollect);
                } else if ("false".equals(news.getCollected())) {
                    ivCollect.setImageLevel(1);
                    collectNews(news, ivCollect);
                }
                break;
            }
            case R.id.tv_3picture_user_feedback: {
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                // An empty channel is passed for three-picture rows.
                popupWindow.showPop(v, viewHolder.position4, getItem(viewHolder.position4).getId(), "", genre);
                break;
            }

            case R.id.ll_converview: {
                // Marks the item as read and rebinds so its title colour changes. A video item is
                // converted to a MediaNews and opened through an implicit intent action. Any other
                // item opens the detail screen when the setting is "true", or the source screen
                // otherwise.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                mThemeNews.get(viewHolder.position).setSkim(true);
                notifyDataSetChanged();
                Intent intent = new Intent();

                intent.putExtra("from", mFromMark);
                intent.putExtra("index", viewHolder.position);
                if (!TextUtils.isEmpty(mThemeNews.get(viewHolder.position).getMediaType())
                        && mThemeNews.get(viewHolder.position).getMediaType().equals("7")) {// 视频类型
                    intent.putExtra("genre", genre);
                    MediaNewsResult.MediaNews mnews = MediaNewsResult.MediaNews.newsToMediaNews(getItem(viewHolder.position));
                    intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
                    intent.putExtra("news", mnews);
                    // For videos, the history entry uses the converted MediaNews id rather than
                    // the News id.
                    mNewsModel.addNewsToHistroy(mnews.getId());
                } else {// 文本类型
                    if (mDetailSetting.equals("true")) {
                        intent.setClass(mContext, NewsDetailActivity.class);
                    } else {
                        intent.setClass(mContext, NewsSourceActivity.class);
                    }
                    News news = getItem(viewHolder.position);
                    intent.putExtra("news", news);
                    mNewsModel.addNewsToHistroy(news.getId());
                }
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                break;
            }

            case R.id.iv_theme_news_detail: {
                // The detail button always opens the detail screen. Its item is marked as read
                // without a rebind, so the colour changes on the next bind.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                News news = getItem(viewHolder.position);
                news.setSkim(true);
                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                intent.putExtra("from", mFromMark);
                intent.putExtra("news", news);
                intent.putExtra("index", viewHolder.position);
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                mNewsModel.addNewsToHistroy(news.getId());
                break;
            }

            case R.id.iv_theme_news_collect: {
                // Collect toggle for the text layout, handled the same way as the other layouts:
                // update the icon first, then call the model.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                News themenews = getItem(viewHolder.position);
                ImageView ivCollect = viewHolder.ivThemeNewsCollect;
                ivCollect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
                if ("true".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(0);
                    delCollection(themenews, ivCollect);

                } else if ("false".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(1);
                    collectNews(themenews, ivCollect);
                }
                break;
            }

            case R.id.iv_theme_news_feedback: {
                // Opens the feedback popup for this row; a deletion made there comes back through
                // deletedItem.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                popupWindow.showPop(v, viewHolder.position, getItem(viewHolder.position).getId(), mChannel, genre);
                break;
            }
            case R.id.ll_converview2: {
                // Single-image rows follow the same read-marking and detail-or-source choice as
                // text rows, without the video branch.
                ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
                mThemeNews.get(viewHolder2.position).setSkim(true);
                notifyDataSetChanged();
                Intent intent = new Intent();

                if (mDetailSetting.equals("true")) {
                    intent.setClass(mContext, NewsDetailActivity.class);
                } else {
                    intent.setClass(mContext, NewsSourceActivity.class);
                }
                News news = getItem(viewHolder2.position);
                intent.putExtra("news", news);
                intent.putExtra("from", mFromMark);
                intent.putExtra("index", viewHolder2.position);
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                mNewsModel.addNewsToHistroy(news.getId());
                break;
            }

            case R.id.iv_theme_news_detail2: {
                // Opens the detail screen directly, like the detail button on text rows.
                ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
                News news = getItem(viewHolder2.position);
                news.setSkim(true);
                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                intent.putExtra("from", mFromMark);
                intent.putExtra("news", news);
                intent.putExtra("index", viewHolder2.position);
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                mNewsModel.addNewsToHistroy(news.getId());
                break;
            }

            case R.id.iv_theme_news_collect2: {
                // Collect toggle for the single-image layout.
                ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
                ImageView ivCollect = viewHolder2.ivThemeNewsCollect2;
                News themenews = getItem(viewHolder2.position);

                ivCollect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
                if ("true".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(0);
                    delCollection(themenews, ivCollect);

                } else if ("false".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(1);
                    collectNews(themenews, ivCollect);
                }
                break;
            }

            case R.id.iv_theme_news_feedback2: {
                // Feedback popup for a single-image row, passing mChannel.
                ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
                popupWindow.showPop(v, viewHolder2.position, getItem(viewHolder2.position).getId(), mChannel, genre);
                break;
            }

            case R.id.ll_converview3: {
                // Video rows always open the video screen through the implicit action, passing
                // genre, origin and index along with the converted MediaNews.
                ViewHolder3 videoholder = (ViewHolder3) v.getTag();
                mThemeNews.get(videoholder.position3).setSkim(true);
                notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("genre", genre);
                intent.putExtra("from", mFromMark);
                intent.putExtra("index", videoholder.position3);
                intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
                MediaNewsResult.MediaNews mnews = MediaNewsResult.MediaNews.newsToMediaNews(getItem(videoholder.position3));

                intent.putExtra("news", mnews);
                mNewsModel.addNewsToHistroy(mnews.getId());
                ((Activity) mContext).startActivityForResult(intent, mFromMark);
                break;
            }

            case R.id.iv_theme_news_collect3: {
                // Collect toggle for the video layout, keyed by position3.
                ViewHolder3 videoholder = (ViewHolder3) v.getTag();
                ImageView ivCollect = videoholder.ivThemeNewsCollect3;
                News themenews = getItem(videoholder.position3);
                ivCollect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
                if ("true".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(0);
                    delCollection(themenews, ivCollect);
                } else if ("false".equals(themenews.getCollected())) {
                    ivCollect.setImageLevel(1);
                    collectNews(themenews, ivCollect);
                }
                break;
            }

            case R.id.iv_theme_news_feedback3: {
                // Feedback popup for a video row.
                ViewHolder3 videoholder = (ViewHolder3) v.getTag();
                popupWindow.showPop(v, videoholder.position3, getItem(videoholder.position3).getId(), mChannel, genre);
                break;
            }

            default:
                break;
        }
    }

    /**
     * @param news
     * @param v    控件
     */
    private void collectNews(final News news, final ImageView v) {
        // Marks the item collected before the request so that a rebind during the request keeps
        // the filled icon. A progress dialog is shown until a callback arrives.
        news.setCollected("true");
        DialogUtil.showProgressDialog(mContext);
        mCollectionModel.collectNews(mContext, news, new ICollectionBiz.CollectionCallback() {

            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> result, String actionType, int actionId) {
                // On success, the progress dialog is swapped for a tip dialog that the handler
                // closes 800 ms later.
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(mContext, mContext.getString(R.string.collect_success));
                mHandler.sendEmptyMessageDelayed(1, 800);
            }

            @Override
            public void onError(String msg, String code, int actionId) {
                // On failure, both the icon level and the item's flag go back to uncollected, and
                // the error message is shown.
                DialogUtil.dismissDialog();
                v.setImageLevel(0);
                MessageUtils.showSimpleMessage(mContext, msg);
                news.setCollected("false");
            }
        });
    }

    /**
     * @param news
     * @param v    控件
     */
    private void delCollection(final News news, final ImageView v) {
        // Same optimistic flow as collectNews in reverse: the flag is cleared first and restored
        // if deletion fails.
        news.setCollected("false");
        DialogUtil.showProgressDialog(mContext);
        mCollectionModel.deleteCollection(mContext, news, new ICollectionBiz.CollectionCallback() {

            @Override
            public void onError(String msg, String code, int actionId) {
                // The icon is restored to the collected level and the item's flag back to "true".
                DialogUtil.dismissDialog();
                v.setImageLevel(1);
                news.setCollected("true");
            }

            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> result, String actionType, int actionId) {
                // On success, a cancel tip is shown, and the handler dismisses it after 800 ms.
                DialogUtil.dismissDialog();
                DialogUtil.showTipDialog(mContext, mContext.getString(R.string.cancel_collect));
                mHandler.sendEmptyMessageDelayed(1, 800);
            }

        });
    }

}
