/*
 * Binds a list of hot-news entries to ListView rows in four layouts: text only, one thumbnail,
 * three thumbnails or a picture set, and video. getItemViewType picks the layout from the entry's
 * media type and image counts. getView then inflates or reuses a row, keeps its views in a holder
 * for that layout, and fills in the title, source, badge, colours and images. Each holder also
 * records the row's position and is set as the tag of its detail and feedback views, so onClick
 * can find the entry behind a tap. A detail tap marks the entry as read and starts a detail screen
 * for result with request code 2. A feedback tap opens the shared FeedbackPopupWindow, whose
 * deletions come back through deletedItem to the OnDeleteNewsListener.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.PictureNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The adapter serves as the click listener for every row button and as the popup's deletion
 * listener. Its Fresco ControllerListener callbacks all have empty bodies.
 */
public class NewsCircleAdapter extends TianjiDataBaseAdapter implements
        FeedbackPopupWindow.DeletedItemListener, View.OnClickListener,
        ControllerListener {

    public static final String TAG = "NewsCircleAdapter";
    public static final boolean DEBUG = true;

    /**
     * The hosting screen supplies this callback. It is called only from deletedItem, with the list
     * position of the entry the user removed through the feedback popup.
     */
    public interface OnDeleteNewsListener {
        void onLoadMoreNews(int id);
    }

    /**
     * 删除事件监听器
     */
    private OnDeleteNewsListener mDeleteNewsListener;
    /**
     * The adapter's own list of entries. The constructor copies the caller's entries into a new
     * ArrayList, so adding to or removing from the caller's list later does not change what the
     * adapter shows. The entry objects themselves are shared.
     */
    private List<HotNewsBannerResult.ResultEntity.NewsEntity> mHotNews;
    private LayoutInflater mInflater;
    /**
     * Looked up by image URL while binding. A non-empty string stored under the first image URL
     * stops the thumbnail from loading: single-image rows then hide it, and video rows show a
     * placeholder instead.
     */
    private ACache mACache;
    /**
     * A single popup shared by all rows. The position and id of the tapped entry are passed to it
     * on each showPop call.
     */
    private FeedbackPopupWindow popupWindow; // 用于展示用户反馈内容的popup
    /**
     * Holds the detail setting as text. Exactly "true" hides the detail button in every layout,
     * and any other value, including the default "false", shows it. It is compared with equals in
     * getView, so it must not be null.
     */
    private String mDetailSetting = "false";
    /**
     * Passed unchanged to the popup with every feedback tap.
     */
    private String chanel = "";
    private final IPushSettingBiz mPushSettingModel;

    /**
     * The order matters here. The base class is set up first with the user's font setting, the
     * push setting model must exist before initDetailSetting reads from it, and the popup is given
     * this adapter as its deletion listener. hotNews must not be null, because ArrayList.addAll
     * throws on a null collection.
     */
    public NewsCircleAdapter(Activity context,
                             List<HotNewsBannerResult.ResultEntity.NewsEntity> hotNews,
                             boolean isNightMode, String chanel,
                             OnDeleteNewsListener deleteNewsListener) {
        super(context, isNightMode, UserSettingKeeper.getFontSetting(context));
        mHotNews = new ArrayList<>();
        this.mDeleteNewsListener = deleteNewsListener;
        this.chanel = chanel;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHotNews.addAll(hotNews);
        mACache = ACache.get(this.mContext.getApplicationContext());
        popupWindow = new FeedbackPopupWindow(context);
        popupWindow.setDeletedItemListener(this);
        mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(
                context);
        initDetailSetting();
    }

    /**
     * Empties the list but does not call notifyDataSetChanged. The caller has to refresh the
     * ListView, for example through setDataList.
     */
    public void clear() {
        if (mHotNews != null) {
            mHotNews.clear();
        }
    }

    /**
     * Reads the detail setting again from the push setting model. Rows already on screen keep the
     * old button visibility until they are bound again, for example after notifyDataSetChanged.
     */
    public void initDetailSetting() {
        mDetailSetting = mPushSettingModel.getDetailInitialSetting(mContext);
    }

    @Override
    public int getCount() {
        return mHotNews == null ? 0 : mHotNews.size();
    }

    /**
     * Returns null instead of throwing for any position outside the list. For example, with 3
     * entries, positions -1 and 3 both give null. The feedback branches of onClick read entries
     * through this method.
     */
    @Override
    public Object getItem(int position) {
        return mHotNews == null || mHotNews.size() == 0 || position < 0
                || position >= mHotNews.size() ? null : mHotNews.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when an entry before it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public <T> void setDataList(List<T> dataList) {
        if (mHotNews != null) {
            this.mHotNews.clear();
            this.mHotNews.addAll((Collection<? extends HotNewsBannerResult.ResultEntity
                    .NewsEntity>) dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<HotNewsBannerResult.ResultEntity.NewsEntity> getDataList() {
        return mHotNews;
    }

    /**
     * ListView requires every value returned by getItemViewType to be below this count. The types
     * used are 0 to 3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The checks run in order and the first match wins. mediaType "7" gives 3 even with three
     * image URLs. Three or more imgUrls, or mediaType "6" with three or more imgs, gives 2.
     * Exactly one image URL gives 1. For example, a non-"6" entry with two URLs falls through to
     * 0, and a "6" entry with one URL and four imgs gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        HotNewsBannerResult.ResultEntity.NewsEntity news = mHotNews.get(position);
        if (news.getMediaType() != null && news.getMediaType().equals("7")) {
            // 视频新闻
            return 3;
        } else if ((news.getImgUrls() != null && news.getImgUrls().size() > 2) ||
                (news.getMediaType() != null && news.getMediaType().equals("6")
                        && news.getImgs() != null
                        && news.getImgs().size() > 2)) {
            // 三图新闻或图集
            return 2;
        } else if (news.getImgUrls() != null
                && news.getImgUrls().size() == 1) {
            // 单图新闻
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * ListView only passes back a convertView inflated for the same view type, which is why each
     * case can read its own holder from the tag. Only the holder for the current type is ever
     * filled in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder0 viewHolder0 = null;
        ViewHolder1 viewHolder1 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;
        HotNewsBannerResult.ResultEntity.NewsEntity news = mHotNews.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                // Inflating with the parent but attachToRoot false gives the row layout params
                // from the ListView without adding it to the parent. ListView adds it itself.
                if (convertView == null) {
                    convertView = mInflater
                            .inflate(R.layout.lv_item_focusnews_picture1,
                                    parent, false);
                    viewHolder1 = new ViewHolder1();
                    // The position is stored again at the end of the case, because a reused row
                    // shows a different position from the one it was inflated for.
                    viewHolder1.position1 = position;
                    viewHolder1.rlView1 = (RelativeLayout) convertView
                            .findViewById(R.id.rl_view1);
                    viewHolder1.ivThumb1 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_thumb1);
                    viewHolder1.tvTitle1 = (TextView) convertView
                            .findViewById(R.id.tv_title1);
                    viewHolder1.tvSource1 = (TextView) convertView
                            .findViewById(R.id.tv_source1);
                    viewHolder1.ivFeedBack1 = (TextView) convertView
                            .findViewById(R.id.iv_channel_glide1);
                    // Click listeners are set only once, at inflation. onClick finds the current
                    // entry through the view's tag, so the listeners need no rebinding when the
                    // row is reused.
                    viewHolder1.ivFeedBack1.setOnClickListener(this);
                    viewHolder1.ivDetail1 = (TextView) convertView
                            .findViewById(R.id.tv_detail1);
                    viewHolder1.tvHotTip1 = (TextView) convertView
                            .findViewById(R.id.tv_hot_tip1);
                    viewHolder1.ivDetail1.setOnClickListener(this);
                    convertView.setTag(viewHolder1);
                } else {
                    if (convertView.getTag() instanceof ViewHolder1) {
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                    }
                }
                // Entries already opened, which onClick marks with setSkim(true), get the normal
                // gray title and unread ones the dark gray. In this layout night mode picks the
                // same colours as day mode.
                if (news.isSkim()) {
                    if (isNightMode) {
                        viewHolder1.tvTitle1.setTextColor(fontColorNormalGray);
                    } else {
                        viewHolder1.tvTitle1.setTextColor(fontColorNormalGray);
                    }
                } else {
                    if (isNightMode) {
                        viewHolder1.tvTitle1.setTextColor(fontColorDarkGray);
                    } else {
                        viewHolder1.tvTitle1.setTextColor(fontColorDarkGray);
                    }
                }
                // The badge depends on getType(), which must not be null because equals is called
                // on it. "choice" and "rec" show a badge with the feedback button. "top" shows a
                // badge but makes the feedback button INVISIBLE, so it keeps its space without
                // taking taps. Any other type hides the badge.
                if (news.getType().equals("choice")) {
                    viewHolder1.ivFeedBack1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setText("热");
                } else if (news.getType().equals("rec")) {
                    viewHolder1.ivFeedBack1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setText("荐");
                } else if (news.getType().equals("top")) {
                    viewHolder1.ivFeedBack1.setVisibility(View.INVISIBLE);
                    viewHolder1.tvHotTip1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setText("置顶");
                } else {
                    viewHolder1.ivFeedBack1.setVisibility(View.VISIBLE);
                    viewHolder1.tvHotTip1.setVisibility(View.GONE);
                }
                // Font sizes come from the base class and are applied on every bind, so a row that
                // is reused picks up the current sizes.
                viewHolder1.tvTitle1.setTextSize(fontSizeTopic);
                viewHolder1.tvSource1.setTextSize(fontSizePrompt);
                viewHolder1.tvTitle1.setText(news.getTitle());
                viewHolder1.tvSource1.setText(news.getSource());
                // The tag is set only when the button is visible, since a GONE button cannot be
                // tapped.
                if (mDetailSetting.equals("true")) {
                    viewHolder1.ivDetail1.setVisibility(View.GONE);
                } else {
                    viewHolder1.ivDetail1.setVisibility(View.VISIBLE);
                    viewHolder1.ivDetail1.setTag(viewHolder1);
                }
                // The thumbnail loads only when the first image URL has no non-empty ACache entry.
                // Otherwise it is GONE and the row shows text only.
                if (news.getImgUrls() != null && news.getImgUrls().size() > 0
                        && TextUtils.isEmpty(mACache.getAsString(news.getImgUrls().get(0)))) {
                    viewHolder1.ivThumb1.setVisibility(View.VISIBLE);
                    String imgUrl = news.getImgUrls().get(0);
                    Uri uri = Uri.parse(imgUrl);
                    // Progressive rendering shows a low-quality version while the image downloads.
                    // The resize options decode the image down to the thumbnail's layout width and
                    // height rather than at full size.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setProgressiveRenderingEnabled(true)
                            .setResizeOptions(new ResizeOptions(viewHolder1
                                    .ivThumb1.getLayoutParams().width, viewHolder1
                                    .ivThumb1.getLayoutParams().height))
                            .build();

                    // Passing the recycled view's old controller lets Fresco reuse it instead of
                    // building a new one. ImageDownloadListener receives the URL being loaded.
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setControllerListener(new ImageDownloadListener(imgUrl))
                            .setOldController(viewHolder1.ivThumb1.getController())
                            .build();
                    viewHolder1.ivThumb1.setController(draweeController);
                } else {
                    viewHolder1.ivThumb1.setVisibility(View.GONE);
                }
                // Set on every bind so the feedback tap always reaches the holder and the position
                // this row currently shows.
                viewHolder1.ivFeedBack1.setTag(viewHolder1);
                viewHolder1.position1 = position;
                break;
            // This is the three-image or picture-set layout. It uses its own holder type, so its
            // views never mix with those of the single-image layout.
            case 2:
                if (convertView == null) {
                    convertView = mInflater
                            .inflate(R.layout.lv_item_focusnews_picture3,
                                    parent, false);
                    viewHolder3 = new ViewHolder3();
                    viewHolder3.position3 = position;
                    viewHolder3.ivThumb2 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_thumb2);
                    viewHolder3.ivThumb3 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_thumb3);
                    viewHolder3.ivThumb4 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_thumb4);
                    viewHolder3.tvTitle3 = (TextView) convertView
                            .findViewById(R.id.tv_title3);
                    viewHolder3.tvSource3 = (TextView) convertView
                            .findViewById(R.id.tv_source3);
                    viewHolder3.ivFeedBack3 = (TextView) convertView
                            .findViewById(R.id.tv_3picture_user_feedback);
                    viewHolder3.tvHotTip3 = (TextView) convertView
                            .findViewById(R.id.tv_hot_tip3);
                    viewHolder3.ivFeedBack3.setOnClickListener(this);
                    viewHolder3.ivDetail3 = (TextView) convertView
                            .findViewById(R.id.tv_3picture_detail);
                    viewHolder3.ivDetail3.setOnClickListener(this);

                    viewHolder3.tvMark =
                            (TextView) convertView.findViewById(R.id.tv_mark);
                    convertView.setTag(viewHolder3);
                } else {
                    if (convertView.getTag() instanceof ViewHolder3) {
                        viewHolder3 = (ViewHolder3) convertView.getTag();
                    }
                }
                // Only a picture set ("6") shows the picture mark. Other three-image entries hide
                // it.
                if (news.getMediaType() != null &&
                        news.getMediaType().equals("6")) {
                    viewHolder3.tvMark.setVisibility(View.VISIBLE);
                    viewHolder3.tvMark.setText(mContext.getString(R.string.mark_picture));
                } else {
                    viewHolder3.tvMark.setVisibility(View.GONE);
                }
                // Unlike layouts 0 and 1, this layout uses different title colours for night and
                // day, for both read and unread entries.
                if (news.isSkim()) {
                    if (isNightMode) {
                        viewHolder3.tvTitle3.setTextColor(fontColorNormalGray);
                    } else {
                        viewHolder3.tvTitle3.setTextColor(fontColorSmallGray);
                    }
                } else {
                    if (isNightMode) {
                        viewHolder3.tvTitle3.setTextColor(fontColorLightGray);
                    } else {
                        viewHolder3.tvTitle3.setTextColor(fontColorDarkGray);
                    }
                }
                // Same badge rules as the single-image layout: "top" keeps the feedback button's
                // space but hides it.
                if (news.getType().equals("choice")) {
                    viewHolder3.ivFeedBack3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setText("热");
                } else if (news.getType().equals("rec")) {
                    viewHolder3.ivFeedBack3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setText("荐");
                } else if (news.getType().equals("top")) {
                    viewHolder3.ivFeedBack3.setVisibility(View.INVISIBLE);
                    viewHolder3.tvHotTip3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setText("置顶");
                } else {
                    viewHolder3.ivFeedBack3.setVisibility(View.VISIBLE);
                    viewHolder3.tvHotTip3.setVisibility(View.GONE);
                }
                viewHolder3.tvTitle3.setTextSize(fontSizeTopic);
                viewHolder3.tvSource3.setTextSize(fontSizePrompt);
                viewHolder3.tvTitle3.setText(news.getTitle());
                viewHolder3.tvSource3.setText(news.getSource());
                // This branch must use the same mediaType test as getItemViewType. For "6" with
                // more than two getImgs() entries the three thumbnails come from those PictureNews
                // entries; otherwise they come from the first three strings in getImgUrls(). Either
                // list needs at least three entries, as the type check requires.
                if ("6".equals(news.getMediaType()) && news.getImgs() != null
                        && news.getImgs().size() > 2) {
                    // Each PictureNews entry supplies its getSimage() string as the URI.
                    viewHolder3.ivThumb2.setImageURI(Uri.parse(news.getImgs().get(0).getSimage()));
                    viewHolder3.ivThumb3.setImageURI(Uri.parse(news.getImgs().get(1).getSimage()));
                    viewHolder3.ivThumb4.setImageURI(Uri.parse(news.getImgs().get(2).getSimage()));
                } else {
                    // These thumbnails are set directly with setImageURI. There is no resize, no
                    // download listener and no ACache check, unlike the single-image and video
                    // layouts.
                    viewHolder3.ivThumb2.setImageURI(Uri.parse(news.getImgUrls().get(0)));
                    viewHolder3.ivThumb3.setImageURI(Uri.parse(news.getImgUrls().get(1)));
                    viewHolder3.ivThumb4.setImageURI(Uri.parse(news.getImgUrls().get(2)));
                }
                if (mDetailSetting.equals("true")) {
                    viewHolder3.ivDetail3.setVisibility(View.GONE);
                } else {
                    viewHolder3.ivDetail3.setVisibility(View.VISIBLE);
                    viewHolder3.ivDetail3.setTag(viewHolder3);
                }
                viewHolder3.ivFeedBack3.setTag(viewHolder3);
                viewHolder3.position3 = position;
                break;
            // The video layout has no badge or hot tip. Only the title, source, thumbnail, play
            // flag and the two buttons are bound.
            case 3:
                if (convertView == null) {
                    convertView = mInflater
                            .inflate(R.layout.lv_item_videonews_picture1,
                                    parent, false);
                    viewHolder4 = new ViewHolder4();
                    viewHolder4.position4 = position;
                    viewHolder4.rlView4 = (RelativeLayout) convertView
                            .findViewById(R.id.rl_view4);
                    viewHolder4.ivThumb4 = (SimpleDraweeView) convertView
                            .findViewById(R.id.iv_thumb4);
                    viewHolder4.tvTitle4 = (TextView) convertView
                            .findViewById(R.id.tv_title4);
                    viewHolder4.tvSource4 = (TextView) convertView
                            .findViewById(R.id.tv_source4);
                    viewHolder4.ivFeedBack4 = (TextView) convertView
                            .findViewById(R.id.iv_channel_glide4);
                    viewHolder4.ivDetail4 = (TextView) convertView
                            .findViewById(R.id.tv_detail4);
                    viewHolder4.ivFeedBack4.setOnClickListener(this);
                    viewHolder4.ivDetail4.setOnClickListener(this);
                    viewHolder4.tvVideoFlag = (ImageView) convertView
                            .findViewById(R.id.iv_video_news_flag);
                    convertView.setTag(viewHolder4);
                } else {
                    if (convertView.getTag() instanceof ViewHolder4) {
                        viewHolder4 = (ViewHolder4) convertView.getTag();
                    }
                }
                if (news.isSkim()) {
                    if (isNightMode) {
                        viewHolder4.tvTitle4.setTextColor(fontColorNormalGray);
                    } else {
                        viewHolder4.tvTitle4.setTextColor(fontColorSmallGray);
                    }
                } else {
                    if (isNightMode) {
                        viewHolder4.tvTitle4.setTextColor(fontColorLightGray);
                    } else {
                        viewHolder4.tvTitle4.setTextColor(fontColorDarkGray);
                    }
                }
                viewHolder4.tvTitle4.setTextSize(fontSizeTopic);
                viewHolder4.tvSource4.setTextSize(fontSizePrompt);
                viewHolder4.tvTitle4.setText(news.getTitle());
                viewHolder4.tvSource4.setText(news.getSource());
                // Three outcomes are possible. If there is an image URL with no cache entry,
                // Fresco loads the thumbnail and the video flag is shown. If the URL has a cache
                // entry, or there is no URL at all, a fixed local resource is shown and the flag
                // is hidden.
                if (news.getImgUrls() != null && news.getImgUrls().size() > 0) {
                    String imgUrl = news.getImgUrls().get(0);
                    if (TextUtils.isEmpty(mACache.getAsString(news.getImgUrls().get(0)))) {
                        Uri uri = Uri.parse(imgUrl);
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(true)
                                .setResizeOptions(new ResizeOptions(viewHolder4
                                        .ivThumb4.getLayoutParams().width,
                                        viewHolder4.ivThumb4.getLayoutParams().height))
                                .build();
                        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setControllerListener(new ImageDownloadListener(imgUrl))
                                .setOldController(viewHolder4.ivThumb4.getController())
                                .build();
                        viewHolder4.ivThumb4.setController(draweeController);
                        viewHolder4.tvVideoFlag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder4.tvVideoFlag.setVisibility(View.GONE);
                        String uri = "res://com.valvozo.wentianji/2130837875";
                        viewHolder4.ivThumb4.setImageURI(Uri.parse(uri));
                    }
                } else {
                    String uri = "res://com.valvozo.wentianji/2130837875";
                    viewHolder4.ivThumb4.setImageURI(Uri.parse(uri));
                    viewHolder4.tvVideoFlag.setVisibility(View.GONE);
                }
                // Same detail-button rule as the other layouts: the tag is set only when the
                // button is visible.
                if (mDetailSetting.equals("true")) {
                    viewHolder4.ivDetail4.setVisibility(View.GONE);
                } else {
                    viewHolder4.ivDetail4.setVisibility(View.VISIBLE);
                    viewHolder4.ivDetail4.setTag(viewHolder4);
                }
                viewHolder4.ivFeedBack4.setTag(viewHolder4);
                viewHolder4.position4 = position;
                break;
            // The text-only layout. Unlike the others, its badge text comes from string resources.
            case 0:
                if (convertView == null) {
                    convertView = mInflater
                            .inflate(R.layout.lv_item_focusnews_picture0,
                                    parent, false);
                    viewHolder0 = new ViewHolder0();
                    viewHolder0.position0 = position;
                    viewHolder0.rlView0 = (RelativeLayout) convertView
                            .findViewById(R.id.rl_view0);
                    viewHolder0.tvTitle0 = (TextView) convertView
                            .findViewById(R.id.tv_title0);
                    viewHolder0.tvSource0 = (TextView) convertView
                            .findViewById(R.id.tv_source0);
                    viewHolder0.ivFeedBack0 = (TextView) convertView
                            .findViewById(R.id.iv_channel_glide0);
                    viewHolder0.ivFeedBack0.setOnClickListener(this);
                    viewHolder0.ivDetail0 = (ImageView) convertView
                            .findViewById(R.id.iv_detail0);
                    viewHolder0.tvHotTip0 = (TextView) convertView
                            .findViewById(R.id.tv_hot_tip0);
                    viewHolder0.tvMediaTypeTip = (TextView) convertView
                            .findViewById(R.id.tv_mediaType_tip0);
                    viewHolder0.ivDetail0.setOnClickListener(this);
                    convertView.setTag(viewHolder0);
                } else {
                    if (convertView.getTag() instanceof ViewHolder0) {
                        viewHolder0 = (ViewHolder0) convertView.getTag();
                    }
                }
                // As in the single-image layout, the title colour depends only on whether the
                // entry has been read, not on night mode.
                if (news.isSkim()) {
                    if (isNightMode) {
                        viewHolder0.tvTitle0.setTextColor(fontColorNormalGray);
                    } else {
                        viewHolder0.tvTitle0.setTextColor(fontColorNormalGray);
                    }
                } else {
                    if (isNightMode) {
                        viewHolder0.tvTitle0.setTextColor(fontColorDarkGray);
                    } else {
                        viewHolder0.tvTitle0.setTextColor(fontColorDarkGray);
                    }
                }
                if (news.getType().equals("choice")) {
                    viewHolder0.ivFeedBack0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setText(R.string.mark_hot);
                } else if (news.getType().equals("rec")) {
                    viewHolder0.ivFeedBack0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setText(R.string.mark_recommend);
                } else if (news.getType().equals("top")) {
                    // A "top" entry keeps the feedback button's space but hides it, as in the
                    // other layouts with badges.
                    viewHolder0.ivFeedBack0.setVisibility(View.INVISIBLE);
                    viewHolder0.tvHotTip0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setText(R.string.mark_top);
                } else {
                    viewHolder0.ivFeedBack0.setVisibility(View.VISIBLE);
                    viewHolder0.tvHotTip0.setVisibility(View.GONE);
                }
                viewHolder0.tvTitle0.setTextSize(fontSizeTopic);
                viewHolder0.tvSource0.setTextSize(fontSizePrompt);
                viewHolder0.tvTitle0.setText(news.getTitle());
                viewHolder0.tvSource0.setText(news.getSource());
                if (mDetailSetting.equals("true")) {
                    viewHolder0.ivDetail0.setVisibility(View.GONE);
                } else {
                    viewHolder0.ivDetail0.setVisibility(View.VISIBLE);
                    viewHolder0.ivDetail0.setTag(viewHolder0);
                }
                // The holder is set as the tag again on every bind, so a reused row reports its
                // current position.
                viewHolder0.ivFeedBack0.setTag(viewHolder0);
                viewHolder0.position0 = position;
                break;
        }
        return convertView;
    }

    /**
     * The popup calls this with the position it was given in showPop. The adapter does not remove
     * the entry itself: the listener has to change the list and refresh the view. Without a
     * listener the deletion is ignored here.
     */
    @Override
    public void deletedItem(int position) {
        //只有在实例化的情况下才能调用
        if (mDeleteNewsListener != null) {
            mDeleteNewsListener.onLoadMoreNews(position);
        }
    }

    /**
     * Dispatches on the tapped view's id. Every view handled here carries its row's holder as its
     * tag, set in getView, so the stored position is the last one bound to that row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detail0:
                ViewHolder0 viewHolder0 = (ViewHolder0) v.getTag();
                // The entry is marked as read before the screen opens, so its title takes the read
                // colour the next time the row is bound. The cast below relies on mContext being
                // the Activity passed to the constructor.
                mHotNews.get(viewHolder0.position0).setSkim(true);
                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                // The entry is converted to a News object before being put in the intent. The
                // extras are the news itself, "from" set to 2 and "index" set to the row position,
                // so the result handler can find the entry again.
                News news = News.hotNewsToNews(mHotNews.get(viewHolder0.position0));
                intent.putExtra("news", news);
                intent.putExtra("from", 2);
                intent.putExtra("index", viewHolder0.position0);
                ((Activity) mContext).startActivityForResult(intent,
                        2);
                break;
            // Feedback taps pass the popup the position, the entry id, the channel and the source
            // label "hotNews". The position comes back later through deletedItem.
            case R.id.iv_channel_glide0:
                ViewHolder0 viewHolder00 = (ViewHolder0) v.getTag();
                HotNewsBannerResult.ResultEntity.NewsEntity hotNews =
                        (HotNewsBannerResult.ResultEntity.NewsEntity) getItem
                                (viewHolder00.position0);
                popupWindow.showPop(v,
                        viewHolder00.position0, hotNews.getId(), chanel, "hotNews");
                break;
            case R.id.tv_detail1:
                ViewHolder1 viewHolder = (ViewHolder1) v.getTag();
                // Same flow as the text-only detail tap, but using the position stored in the
                // single-image holder.
                mHotNews.get(viewHolder.position1).setSkim(true);
                intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                news = News.hotNewsToNews(mHotNews.get(viewHolder.position1));
                intent.putExtra("news", news);
                intent.putExtra("from", 2);
                intent.putExtra("index", viewHolder.position1);
                ((Activity) mContext).startActivityForResult(intent, 2);
                break;
            case R.id.iv_channel_glide1:
                ViewHolder1 viewHolder11 = (ViewHolder1) v.getTag();
                hotNews =
                        (HotNewsBannerResult.ResultEntity.NewsEntity) getItem
                                (viewHolder11.position1);
                popupWindow.showPop(v,
                        viewHolder11.position1, hotNews.getId(), chanel, "hotNews");
                break;
            // The screen to open is chosen from the converted News object's media type. A picture
            // set ("6") opens PictureNewsActivity and anything else opens NewsDetailActivity. Both
            // use request code 2.
            case R.id.tv_3picture_detail:
                ViewHolder3 viewHolder3 = (ViewHolder3) v.getTag();
                mHotNews.get(viewHolder3.position3).setSkim(true);
                intent = new Intent();
                news = News.hotNewsToNews(mHotNews.get(viewHolder3.position3));
                if (news.getMediaType() != null && news.getMediaType().equals("6")) {
                    //详情为图集
                    intent.setClass(mContext, PictureNewsActivity.class);
                } else {
                    //详情为文字
                    intent.setClass(mContext, NewsDetailActivity.class);
                }
                intent.putExtra("news", news);
                intent.putExtra("from", 2);
                intent.putExtra("index", viewHolder3.position3);
                ((Activity) mContext).startActivityForResult(intent, 2);
                break;
            case R.id.tv_3picture_user_feedback:
                ViewHolder3 viewHolder33 = (ViewHolder3) v.getTag();
                hotNews =
                        (HotNewsBannerResult.ResultEntity.NewsEntity) getItem
                                (viewHolder33.position3);
                popupWindow.showPop(v,viewHolder33.position3, hotNews.getId(),
                        chanel, "hotNews");
                break;
            // A video entry's detail tap opens NewsDetailActivity like a text entry, with the same
            // extras and request code.
            case R.id.tv_detail4:
                ViewHolder4 viewHolder4 = (ViewHolder4) v.getTag();
                mHotNews.get(viewHolder4.position4).setSkim(true);
                intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                news = News.hotNewsToNews(mHotNews.get(viewHolder4.position4));
                intent.putExtra("news", news);
                intent.putExtra("from", 2);
                intent.putExtra("index", viewHolder4.position4);
                ((Activity) mContext).startActivityForResult(intent, 2);
                break;
            // Same feedback flow as the other layouts, using the position stored in the video
            // holder.
            case R.id.iv_channel_glide4:
                ViewHolder4 viewHolder44 = (ViewHolder4) v.getTag();
                hotNews =
                        (HotNewsBannerResult.ResultEntity.NewsEntity) getItem
                                (viewHolder44.position4);
                popupWindow.showPop(v,
                        viewHolder44.position4, hotNews.getId(), chanel, "hotNews");
                break;
        }

    }

    /**
     * Fresco ControllerListener callbacks. Each body here is empty, so the adapter does nothing
     * when an image loads or fails.
     */
    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {

    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {

    }

    @Override
    public void onRelease(String id) {

    }


    /**
     * Holds the views of the three-image layout. ivThumb2 to ivThumb4 are its three thumbnails.
     * position3 is rewritten on every bind and read by onClick.
     */
    public static class ViewHolder3 {
        TextView tvTitle3;
        TextView tvSource3;
        SimpleDraweeView ivThumb2, ivThumb3, ivThumb4;
        TextView ivFeedBack3;
        TextView tvTime3;
        TextView tvHotTip3;
        TextView ivDetail3;
        TextView tvMark;
        int position3;
    }

    /**
     * Holds the views of the single-image layout. The same holder is also the tag of its detail
     * and feedback buttons.
     */
    public static class ViewHolder1 {
        TextView tvTitle1;
        TextView tvSource1;
        SimpleDraweeView ivThumb1;
        TextView ivFeedBack1;
        TextView tvTime1;
        TextView tvHotTip1;
        TextView ivDetail1;
        int position1;
        RelativeLayout rlView1;
    }

    /**
     * Holds the views of the video layout. tvVideoFlag is the play overlay that is hidden whenever
     * the placeholder image is shown.
     */
    public static class ViewHolder4 {
        TextView tvTitle4;
        TextView tvSource4;
        SimpleDraweeView ivThumb4;
        TextView ivFeedBack4;
        TextView tvTime4;
        int position4;
        RelativeLayout rlView4;
        TextView ivDetail4;
        ImageView tvVideoFlag;
    }

    /**
     * Holds the views of the text-only layout. Here ivDetail0 is an ImageView, whereas the detail
     * buttons in the other layouts are TextViews.
     */
    public static class ViewHolder0 {
        TextView tvTitle0;
        TextView tvSource0;
        TextView ivFeedBack0;
        TextView tvHotTip0;
        TextView tvTime0;
        int position0;
        RelativeLayout rlView0;
        ImageView ivDetail0;
        TextView tvMediaTypeTip;
    }
}
