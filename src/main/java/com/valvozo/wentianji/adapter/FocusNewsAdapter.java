/*
 * Feeds a list view with news rows for one channel, picking one of four row layouts per item and
 * binding its title, source, badge, thumbnails and detail and feedback controls. getItemViewType
 * classifies each entry by media type and image counts. getView first inflates a layout and holder
 * for that type, or reuses a recycled one, and then binds the item. onClick finds the row's
 * position through the holder stored as the clicked view's tag. A detail tap marks the item read
 * and starts a detail screen for result with request code 5, and a feedback tap opens a shared
 * popup whose deletion callback goes to the OnDeleteNewsListener.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.cache.file.ACache;
import com.facebook.drawee.backends.pipeline.Fresco;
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
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.fragment.FocusNewsFragment;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注新闻列表适配器
 */
public class FocusNewsAdapter extends TianjiDataBaseAdapter implements View.OnClickListener, FeedbackPopupWindow.DeletedItemListener {

    public static final String TAG = "FocusNewsAdapter";
    public static final boolean DEBUG = true;

    // 数据
    private boolean isSelectable;
    /**
     * A private copy of the rows. The constructor and setDataList copy elements into it, so later
     * changes to the caller's list are not seen until setDataList is called again.
     */
    private List<HotNewsBannerResult.ResultEntity.NewsEntity> mHotNews = new ArrayList<HotNewsBannerResult.ResultEntity.NewsEntity>();// 消息列表
    /**
     * getView compares this with "true": "true" hides the detail control on every row type, and
     * any other value shows it. initDetailSetting loads it.
     */
    private String mDetailSetting = "false";// 详情设置

    private LayoutInflater mInflater;
    private OnDeleteNewsListener mDeleteNewsListener;

    private String mRefresh;

    /**
     * One popup serves all rows. The adapter registers itself as its deletion listener, so
     * deletions come back through deletedItem.
     */
    private FeedbackPopupWindow popupWindow;
    /**
     * The channel name sent with every feedback request in onClick.
     */
    private String chanel;//栏目名称
    //ACache
    private ACache mACache;

    /*
     * 构造
     */
    public FocusNewsAdapter(Activity context, List<HotNewsBannerResult.ResultEntity.NewsEntity> hotNews,
                            boolean nightMode, String chanel, OnDeleteNewsListener deleteNewsListener) {
        // Night mode and font settings come from UserSettingKeeper and go to the base class.
        // isNightMode, mContext and the font colours and sizes used in getView are not declared in
        // this class.
        super(context, UserSettingKeeper.getNightMode(context),UserSettingKeeper.getFontSetting(context));
        mDeleteNewsListener = deleteNewsListener;
        this.chanel = chanel;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the given rows into the private list. ArrayList.addAll throws a
        // NullPointerException if hotNews is null.
        this.mHotNews.addAll(hotNews);
        // Uses the application context, so the cache is not tied to this Activity's lifetime.
        mACache = ACache.get(context.getApplicationContext());
        popupWindow = new FeedbackPopupWindow(context);
        popupWindow.setDeletedItemListener(this);

        // Must run after super, because initDetailSetting reads mContext.
        initDetailSetting();
    }

    /**
     * Empties the rows but does not call notifyDataSetChanged, so the caller must refresh the list
     * for the change to show.
     */
    public void clear(){
        if (mHotNews != null) {
            mHotNews.clear();
        }
    }

    public void setRefresh(String refresh) {
        mRefresh = refresh;
    }


    /*
     *设置夜间或白天模式
     */
    public void setNightMode(boolean nightMode) {
        // Only changes the flag, without notifying. Rows pick up the new mode as getView binds
        // them again.
        this.isNightMode = nightMode;
    }

    @Override
    public <T> void setDataList(List<T> hotNewsList) {
        if (mHotNews != null) {
            mHotNews.clear();
            mHotNews.addAll((List<HotNewsBannerResult.ResultEntity.NewsEntity>) hotNewsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<HotNewsBannerResult.ResultEntity.NewsEntity> getDataList() {
        // Returns the live list, not a copy, so changes made through it alter the adapter's rows
        // without a redraw.
        return mHotNews;
    }

    /**
     * 初始化详情图片显示状态
     */
    public void initDetailSetting() {
        // Reads the saved detail display setting as a string. Call this again and then
        // notifyDataSetChanged when that setting changes, so rows bind with the new value.
        mDetailSetting = TianjiModelFactory.getPushSettingModelProxy(mContext)
                .getDetailInitialSetting(mContext);
    }

    /**
     * 设置删除状态
     *
     * @param selectable
     */
    public void setSelectable(boolean selectable) {
        // Redraws only when the value really changes, which avoids needless full list refreshes.
        if (isSelectable != selectable) {
            isSelectable = selectable;
            //  更新数据
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mHotNews == null ? 0 : mHotNews.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or an out-of-range position instead of throwing.
        return (mHotNews == null || mHotNews.size() == 0 || position < 0 || position >= mHotNews.size()) ? null
                : mHotNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when items are removed or inserted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns (0 to 3), so the list keeps a
        // separate recycle pool per layout and getView's tag casts match.
        return 4;
    }

    /**
     * 0： 没有图像 1:1张图 2：3张图或组图 3:视频
     */
    @Override
    public int getItemViewType(int position) {

        // The order of tests matters. Example: mediaType "7" with three images gives 3, since
        // video wins. Three image entries give 2 whatever the mediaType. mediaType "6" with three
        // imgs and no image list gives 2. One image entry gives 1. Two image entries or none give
        // 0.
        HotNewsBannerResult.ResultEntity.NewsEntity news = mHotNews.get(position);
        if(news.getMediaType() != null && news.getMediaType().equals("7")){
            return 3;
        }else if ((news.getImage() != null && news.getImage().size() > 2) ||
                (news.getImgs() != null && news.getImgs().size() > 2 && news.getMediaType() != null && news.getMediaType().equals("6"))) {
            return 2;
        } else if (news.getImage() != null && news.getImage().size() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches viewType is filled in; the others stay null.
        ViewHolder0 holder0 = null;
        ViewHolder1 holder1 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;

        // Any exception while creating or binding a row is logged, and the row is returned in
        // whatever state it had reached.
        try{
            // An invalid position throws here and is caught by the handler below, leaving
            // convertView unbound.
            HotNewsBannerResult.ResultEntity.NewsEntity news = mHotNews.get(position);

            int viewType = getItemViewType(position);

            switch (viewType) {
                case 0:
                    // A recycled convertView always comes from the same type's pool, so the tag
                    // cast in the else branch matches the holder class.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lv_item_focusnews_picture0, parent, false);
                        holder0 = new ViewHolder0();
                        // This position is only a starting value; the binding step rewrites it on
                        // every call.
                        holder0.position0 = position;
                        holder0.rlView0 = (RelativeLayout) convertView.findViewById(R.id.rl_view0);
                        holder0.tvTitle0 = (TextView) convertView.findViewById(R.id.tv_title0);
                        holder0.tvSource0 = (TextView) convertView.findViewById(R.id.tv_source0);
                        holder0.ivFeedBack0 = (TextView) convertView.findViewById(R.id.iv_channel_glide0);
                        // The adapter itself handles both taps, and onClick tells the controls
                        // apart by view id.
                        holder0.ivFeedBack0.setOnClickListener(this);
                        holder0.ivDetail0 = (ImageView) convertView.findViewById(R.id.iv_detail0);
                        holder0.tvHotTip0 = (TextView) convertView.findViewById(R.id.tv_hot_tip0);
                        holder0.tvMediaTypeTip = (TextView) convertView.findViewById(R.id.tv_mediaType_tip0);
                        holder0.ivDetail0.setOnClickListener(this);
                        // Storing the holder as the tag lets recycled rows skip the findViewById
                        // lookups.
                        convertView.setTag(holder0);
                    } else {
                        holder0 = (ViewHolder0) convertView.getTag();
                    }
                    break;

                case 1:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lv_item_focusnews_picture1, parent, false);
                        holder1 = new ViewHolder1();
                        holder1.position1 = position;
                        holder1.rlView1 = (RelativeLayout) convertView.findViewById(R.id.rl_view1);
                        holder1.ivThumb1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb1);
                        holder1.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
                        holder1.tvSource1 = (TextView) convertView.findViewById(R.id.tv_source1);
                        holder1.ivFeedBack1 = (TextView) convertView.findViewById(R.id.iv_channel_glide1);
                        holder1.ivFeedBack1.setOnClickListener(this);
                        holder1.ivDetail1 = (TextView) convertView.findViewById(R.id.tv_detail1);
                        holder1.tvHotTip1 = (TextView) convertView.findViewById(R.id.tv_hot_tip1);
                        holder1.ivDetail1.setOnClickListener(this);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (ViewHolder1) convertView.getTag();
                    }
                    break;

                case 2:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lv_item_focusnews_picture3, parent, false);
                        holder3 = new ViewHolder3();
                        holder3.position3 = position;

                        holder3.ivThumb2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb2);
                        holder3.ivThumb3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb3);
                        holder3.ivThumb4 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb4);
                        holder3.tvTitle3 = (TextView) convertView.findViewById(R.id.tv_title3);
                        holder3.tvSource3 = (TextView) convertView.findViewById(R.id.tv_source3);
                        holder3.ivFeedBack3 = (TextView) convertView.findViewById(R.id.tv_3picture_user_feedback);
                        holder3.ivFeedBack3.setOnClickListener(this);
                        holder3.ivDetail3 = (TextView) convertView.findViewById(R.id.tv_3picture_detail);
                        holder3.tvHotTip3 = (TextView) convertView.findViewById(R.id.tv_hot_tip3);
                        holder3.ivDetail3.setOnClickListener(this);
                        holder3.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
                        convertView.setTag(holder3);
                    } else {
                        holder3 = (ViewHolder3) convertView.getTag();
                    }
                    break;

                // Video rows use their own layout, which has a play flag image.
                case 3: // 视频
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lv_item_videonews_picture1, parent, false);
                        holder4 = new ViewHolder4();
                        holder4.position4 = position;
                        holder4.rlView4 = (RelativeLayout) convertView.findViewById(R.id.rl_view4);
                        holder4.ivThumb4 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb4);
                        holder4.tvTitle4 = (TextView) convertView.findViewById(R.id.tv_title4);
                        holder4.tvSource4 = (TextView) convertView.findViewById(R.id.tv_source4);
                        holder4.ivFeedBack4 = (TextView) convertView.findViewById(R.id.iv_channel_glide4);
                        holder4.ivDetail4 = (TextView) convertView.findViewById(R.id.tv_detail4);
                        holder4.ivFeedBack4.setOnClickListener(this);
                        holder4.ivDetail4.setOnClickListener(this);
                        holder4.tvVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_news_flag);
                        convertView.setTag(holder4);
                    } else {
                        holder4 = (ViewHolder4) convertView.getTag();
                    }
                    break;
            }

            // Binding step: runs for new and recycled rows alike, so every view whose state varies
            // is set explicitly here to clear values left over from an earlier item.
            switch (viewType) {
                case 0:
                    // isSkim is set in onClick when the item is opened. Read titles get
                    // fontColorNormalGray and unread ones fontColorDarkGray, in either mode.
                    if (news.isSkim()) {
                        if (isNightMode) {
                            holder0.tvTitle0.setTextColor(fontColorNormalGray);
                        } else {
                            holder0.tvTitle0.setTextColor(fontColorNormalGray);
                        }
                    } else {
                        if (isNightMode) {
                            holder0.tvTitle0.setTextColor(fontColorDarkGray);
                        } else {
                            holder0.tvTitle0.setTextColor(fontColorDarkGray);
                        }
                    }

                    // 是否热点
                    if (news.getType().equals("choice")) {
                        holder0.ivFeedBack0.setVisibility(View.VISIBLE);

                        holder0.tvHotTip0.setVisibility(View.VISIBLE);
                        holder0.tvHotTip0.setText("热");

                    }
                    // 是否推荐
                    else if (news.getType().equals("rec")) {
                        holder0.ivFeedBack0.setVisibility(View.VISIBLE);

                        holder0.tvHotTip0.setVisibility(View.VISIBLE);
                        holder0.tvHotTip0.setText("荐");
                    }
                    //是否置顶
                    else if (news.getType().equals("top")) {
                        // Pinned rows hide the feedback control with INVISIBLE, so it keeps its
                        // space and the row layout does not shift.
                        holder0.ivFeedBack0.setVisibility(View.INVISIBLE);

                        holder0.tvHotTip0.setVisibility(View.VISIBLE);
                        holder0.tvHotTip0.setText("置顶");
                    }
                    else {
                        holder0.ivFeedBack0.setVisibility(View.VISIBLE);

                        // Items of any other type show no badge, and GONE frees its space.
                        holder0.tvHotTip0.setVisibility(View.GONE);
                    }

                    holder0.tvTitle0.setTextSize(fontSizeTopic);
                    holder0.tvSource0.setTextSize(fontSizePrompt);

                    holder0.tvTitle0.setText(news.getTitle());
                    holder0.tvSource0.setText(news.getSource());

                    if (mDetailSetting.equals("true")) { // 关闭
                        holder0.ivDetail0.setVisibility(View.GONE);
                    } else {
                        holder0.ivDetail0.setVisibility(View.VISIBLE);
                        // The holder goes on the control's tag so onClick can find the row
                        // position. A GONE control cannot be tapped, so its tag is left as it was.
                        holder0.ivDetail0.setTag(holder0);
                    }

                    // Rewriting the position on every bind makes a tap on a recycled row act on
                    // the item it now shows, not the one it was created for.
                    holder0.ivFeedBack0.setTag(holder0);
                    holder0.position0 = position;
                    break;

                case 1:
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

                    // 是否热点
                    if (news.getType().equals("choice")) {
                        holder1.ivFeedBack1.setVisibility(View.VISIBLE);

                        holder1.tvHotTip1.setVisibility(View.VISIBLE);
                        holder1.tvHotTip1.setText("热");

                    }
                    // 是否推荐
                    else if (news.getType().equals("rec")) {
                        holder1.ivFeedBack1.setVisibility(View.VISIBLE);

                        holder1.tvHotTip1.setVisibility(View.VISIBLE);
                        holder1.tvHotTip1.setText("荐");
                    }
                    //是否置顶
                    else if (news.getType().equals("top")) {
                        holder1.ivFeedBack1.setVisibility(View.INVISIBLE);

                        holder1.tvHotTip1.setVisibility(View.VISIBLE);
                        holder1.tvHotTip1.setText("置顶");
                    }
                    else {
                        holder1.ivFeedBack1.setVisibility(View.VISIBLE);

                        holder1.tvHotTip1.setVisibility(View.GONE);
                    }

                    holder1.tvTitle1.setTextSize(fontSizeTopic);
                    holder1.tvSource1.setTextSize(fontSizePrompt);

                    holder1.tvTitle1.setText(news.getTitle());
                    holder1.tvSource1.setText(news.getSource());

                    if (mDetailSetting.equals("true")) { // 关闭
                        holder1.ivDetail1.setVisibility(View.GONE);
                    } else {
                        holder1.ivDetail1.setVisibility(View.VISIBLE);
                        holder1.ivDetail1.setTag(holder1);
                    }

                    // 是否有缩略图
                    if (news.getImage() != null && news.getImage().size() > 0) {
                        holder1.ivThumb1.setVisibility(View.VISIBLE);

                    // Only the first image's Simage URL is shown.
                    String imgUrl = news.getImage().get(0).getSimage();

                        Uri uri = Uri.parse(imgUrl);
                        // The request decodes the image at the thumbnail's layout width and
                        // height, and progressive rendering shows partial frames while it loads.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(true)
                                .setResizeOptions(new ResizeOptions(holder1.ivThumb1.getLayoutParams().width, holder1.ivThumb1.getLayoutParams().height))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(holder1.ivThumb1.getController())
                                .build();

                        holder1.ivThumb1.setController(controller);
                    } else {
                        // Type 1 rows always have one image entry, so this branch does not run for
                        // them.
                        holder1.ivThumb1.setVisibility(View.GONE);
                    }

                    holder1.ivFeedBack1.setTag(holder1);
                    holder1.position1 = position;
                    break;

                case 2:

                    // Picture sets get a label with the mark_picture string; other multi-image
                    // items hide it.
                    if (news.getMediaType() != null && news.getMediaType().equals("6")) {
                        holder3.tvMark.setVisibility(View.VISIBLE);
                        holder3.tvMark.setText(mContext.getString(R.string.mark_picture));
                    } else {
                        holder3.tvMark.setVisibility(View.GONE);
                    }

                    // Unlike layouts 0 and 1, this layout's colour also depends on the mode: read
                    // rows get NormalGray at night and SmallGray by day, unread rows get LightGray
                    // at night and DarkGray by day.
                    if (news.isSkim()) {
                        if (isNightMode) {
                            holder3.tvTitle3.setTextColor(fontColorNormalGray);
                        } else {
                            holder3.tvTitle3.setTextColor(fontColorSmallGray);
                        }
                    } else {
                        if (isNightMode) {
                            holder3.tvTitle3.setTextColor(fontColorLightGray);
                        } else {
                            holder3.tvTitle3.setTextColor(fontColorDarkGray);
                        }
                    }
                    // 是否热点
                    if (news.getType().equals("choice")) {
                        holder3.ivFeedBack3.setVisibility(View.VISIBLE);

                        holder3.tvHotTip3.setVisibility(View.VISIBLE);
                        holder3.tvHotTip3.setText("热");

                    }
                    // 是否推荐
                    else if (news.getType().equals("rec")) {
                        holder3.ivFeedBack3.setVisibility(View.VISIBLE);

                        holder3.tvHotTip3.setVisibility(View.VISIBLE);
                        holder3.tvHotTip3.setText("荐");
                    }
                    //是否置顶
                    else if (news.getType().equals("top")) {
                        holder3.ivFeedBack3.setVisibility(View.INVISIBLE);

                        holder3.tvHotTip3.setVisibility(View.VISIBLE);
                        holder3.tvHotTip3.setText("置顶");
                    }
                    else {
                        holder3.ivFeedBack3.setVisibility(View.VISIBLE);

                        holder3.tvHotTip3.setVisibility(View.GONE);
                    }

                    holder3.tvTitle3.setTextSize(fontSizeTopic);
                    holder3.tvSource3.setTextSize(fontSizePrompt);

                    holder3.tvTitle3.setText(news.getTitle());
                    holder3.tvSource3.setText(news.getSource());

                    // Picture sets with more than two imgs take their three thumbnails from imgs,
                    // and other items take them from imgUrls. Only the first three entries are
                    // ever used.
                    if ("6".equals(news.getMediaType()) && news.getImgs() != null
                            && news.getImgs().size() > 2) {// 组图
                        holder3.ivThumb2.setImageURI(Uri.parse(news.getImgs().get(0).getSimage()));
                        holder3.ivThumb3.setImageURI(Uri.parse(news.getImgs().get(1).getSimage()));
                        holder3.ivThumb4.setImageURI(Uri.parse(news.getImgs().get(2).getSimage()));
                    }else {
                        // An item put in this layout because its image list has more than two
                        // entries must also carry at least three imgUrls. Fewer throws, and the
                        // exception is caught with the thumbnails of the earlier item left in
                        // place.
                        String img0 = news.getImgUrls().get(0);
                        holder3.ivThumb2.setImageURI(Uri.parse(img0));
                        holder3.ivThumb3.setImageURI(Uri.parse(news.getImgUrls().get(1)));
                        holder3.ivThumb4.setImageURI(Uri.parse(news.getImgUrls().get(2)));
                    }

                    // "true" hides the detail control, as in the other layouts.
                    if (mDetailSetting.equals("true")) { // 关闭
                        holder3.ivDetail3.setVisibility(View.GONE);
                    } else {
                        holder3.ivDetail3.setVisibility(View.VISIBLE);
                        holder3.ivDetail3.setTag(holder3);
                    }

                    holder3.ivFeedBack3.setTag(holder3);
                    holder3.position3 = position;
                    break;

                // Video rows set no badge, and their feedback control keeps its layout visibility.
                case 3:
                    if (news.isSkim()) {
                        if (isNightMode) {
                            holder4.tvTitle4.setTextColor(fontColorNormalGray);
                        } else {
                            holder4.tvTitle4.setTextColor(fontColorSmallGray);
                        }
                    } else {
                        if (isNightMode) {
                            holder4.tvTitle4.setTextColor(fontColorLightGray);
                        } else {
                            holder4.tvTitle4.setTextColor(fontColorDarkGray);
                        }
                    }

                    holder4.tvTitle4.setTextSize(fontSizeTopic);
                    holder4.tvSource4.setTextSize(fontSizePrompt);

                    holder4.tvTitle4.setText(news.getTitle());
                    holder4.tvSource4.setText(news.getSource());

                    // 是否有缩略图
                    if (news.getImgUrls() != null && news.getImgUrls().size() > 0) {

                        String imgUrl = news.getImgUrls().get(0);
                        if(TextUtils.isEmpty(mACache.getAsString(news.getImgUrls().get(0)))) {
                            Uri uri = Uri.parse(imgUrl);
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setProgressiveRenderingEnabled(true)
                                    .setResizeOptions(new ResizeOptions(holder4.ivThumb4.getLayoutParams().width, holder4.ivThumb4.getLayoutParams().height))
                                    .build();
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setControllerListener(new ImageDownloadListener(imgUrl))
                                .setOldController(holder4.ivThumb4.getController())
                                .build();
                        holder4.ivThumb4.setController(controller);
                            holder4.tvVideoFlag.setVisibility(View.VISIBLE);
                        } else {
                            holder4.tvVideoFlag.setVisibility(View.GONE);
                            holder4.ivThumb4.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
                        }
                    } else {
                        // With no thumbnail URLs the same fixed resource image is shown, without
                        // the play flag.
                        holder4.ivThumb4.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
                        holder4.tvVideoFlag.setVisibility(View.GONE);
                    }

                    if (mDetailSetting.equals("true")) {
                        holder4.ivDetail4.setVisibility(View.GONE);
                    } else {
                        holder4.ivDetail4.setVisibility(View.VISIBLE);
                        holder4.ivDetail4.setTag(holder4);
                    }

                    // As in the other layouts, the feedback tag and position are refreshed on
                    // every bind so a recycled row's taps point to its current item.
                    holder4.ivFeedBack4.setTag(holder4);
                    holder4.position4 = position;

                    break;
            }
        }catch (Exception e){
            Log.e(TAG, "getView failed at position " + position, e);
        }

        return convertView;
    }

    @Override
    public void deletedItem(int position) {
        Log.e("position", position + "--------");
        if (mDeleteNewsListener != null) {
            mDeleteNewsListener.onLoadMoreNews(position);
        }
    }

    /**
     * Receives the position of the row deleted through the feedback popup. For detail taps on
     * layouts 0 to 2, onClick also casts the implementer to FocusNewsFragment, which starts the
     * detail screen.
     */
    public interface OnDeleteNewsListener {
        void onLoadMoreNews(int curpos);
    }

    @Override
    public void onClick(View v) {
        // Each holder is the tag of both its detail and its feedback control, so the cast in each
        // case matches the holder class bound to that id.
        switch (v.getId()) {
            case R.id.iv_detail0: {
                ViewHolder0 viewHolder1 = (ViewHolder0) v.getTag();
                // The item is marked read before the detail screen opens. There is no notify here;
                // the read colour shows the next time the row is bound.
                mHotNews.get(viewHolder1.position0).setSkim(true);

                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);

                News news = News.hotNewsToNews(mHotNews.get(viewHolder1.position0));
                intent.putExtra("news", news);
                // The detail screen receives the converted News, origin code 5 and the row index.
                // The fragment starts it with request code 5, so the result reaches the fragment's
                // onActivityResult.
                intent.putExtra("from", 5);
                intent.putExtra("index", viewHolder1.position0);
                ((FocusNewsFragment) mDeleteNewsListener).startActivityForResult(intent, 5);
                break;
            }

            case R.id.iv_channel_glide0: {
                ViewHolder0 viewHolder1 = (ViewHolder0) v.getTag();
                // Opens the feedback popup at the tapped control with the row position, item id,
                // channel and the fixed kind "hotNews". The position comes back through
                // deletedItem.
                HotNewsBannerResult.ResultEntity.NewsEntity hotNews = (HotNewsBannerResult.ResultEntity.NewsEntity) getItem(viewHolder1.position0);
                popupWindow.showPop(v, viewHolder1.position0, hotNews.getId(), chanel,"hotNews");
                break;
            }

            case R.id.tv_detail1: {
                ViewHolder1 viewHolder1 = (ViewHolder1) v.getTag();
                mHotNews.get(viewHolder1.position1).setSkim(true);

                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);

                News news = News.hotNewsToNews(mHotNews.get(viewHolder1.position1));
                intent.putExtra("news", news);
                intent.putExtra("from", 5);
                intent.putExtra("index", viewHolder1.position1);
                ((FocusNewsFragment) mDeleteNewsListener).startActivityForResult(intent, 5);
                break;
            }

            case R.id.iv_channel_glide1: {
                ViewHolder1 viewHolder1 = (ViewHolder1) v.getTag();
                HotNewsBannerResult.ResultEntity.NewsEntity hotNews = (HotNewsBannerResult.ResultEntity.NewsEntity) getItem(viewHolder1.position1);
                popupWindow.showPop(v, viewHolder1.position1, hotNews.getId(), chanel,"hotNews");
                break;
            }

            case R.id.tv_3picture_detail: {
                ViewHolder3 viewHolder = (ViewHolder3) v.getTag();
                mHotNews.get(viewHolder.position3).setSkim(true);

                Intent intent = new Intent();

                News news = News.hotNewsToNews(mHotNews.get(viewHolder.position3));
                // Picture sets (mediaType "6") open PictureNewsActivity, and other multi-image
                // items open NewsDetailActivity.
                if (news.getMediaType() != null && news.getMediaType().equals("6")){
                    intent.setClass(mContext, PictureNewsActivity.class);
                }else {
                    intent.setClass(mContext, NewsDetailActivity.class);
                }
                intent.putExtra("news", news);
                intent.putExtra("from", 5);
                intent.putExtra("index", viewHolder.position3);
                ((FocusNewsFragment) mDeleteNewsListener).startActivityForResult(intent, 5);
                break;
            }

            case R.id.tv_3picture_user_feedback: {
                ViewHolder3 viewHolder = (ViewHolder3) v.getTag();

                HotNewsBannerResult.ResultEntity.NewsEntity hotNews = (HotNewsBannerResult.ResultEntity.NewsEntity) getItem(viewHolder.position3);
                popupWindow.showPop(v, viewHolder.position3, hotNews.getId(), chanel,"hotNews");
                break;
            }

            case R.id.tv_detail4: {
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                mHotNews.get(viewHolder.position4).setSkim(true);

                Intent intent = new Intent();
                intent.setClass(mContext, NewsDetailActivity.class);
                News news = News.hotNewsToNews(mHotNews.get(viewHolder.position4));
                intent.putExtra("news", news);
                intent.putExtra("from", 5);
                intent.putExtra("index", viewHolder.position4);
                ((Activity)mContext).startActivityForResult(intent, 5);

                break;
            }

            case R.id.iv_channel_glide4: {
                ViewHolder4 viewHolder = (ViewHolder4) v.getTag();
                HotNewsBannerResult.ResultEntity.NewsEntity hotNews = (HotNewsBannerResult.ResultEntity.NewsEntity) getItem(viewHolder.position4);

                popupWindow.showPop(v, viewHolder.position4, hotNews.getId(), chanel,"hotNews");
                break;
            }
        }

    }

    /**
     * Views of a row with no image. position0 is rewritten on each bind and read by onClick
     * through the tag.
     */
    public static class ViewHolder0 {
        RelativeLayout rlView0;
        int position0;
        TextView tvTitle0;
        TextView tvSource0;
        TextView ivFeedBack0;
        TextView tvTime0;
        ImageView ivDetail0;
        TextView tvHotTip0;//热点提示标识
        TextView tvMediaTypeTip;//媒体类型提示标识
    }

    /**
     * Views of a single-thumbnail row. position1 is rewritten on each bind and used by onClick.
     */
    public static class ViewHolder1 {
        RelativeLayout rlView1;
        int position1;
        TextView tvTitle1;
        TextView tvSource1;
        SimpleDraweeView ivThumb1;
        TextView ivFeedBack1;
        TextView tvTime1;
        TextView ivDetail1;
        TextView tvHotTip1;//热点提示标识
    }

    /**
     * Views of a three-thumbnail row: ivThumb2 to ivThumb4 hold the three thumbnails and tvMark
     * the picture set label.
     */
    public static class ViewHolder3 {
        int position3;
        TextView tvTitle3;
        TextView tvSource3;
        SimpleDraweeView ivThumb2;
        SimpleDraweeView ivThumb3;
        SimpleDraweeView ivThumb4;
        TextView ivFeedBack3;
        TextView tvTime3;
        TextView ivDetail3;
        TextView tvHotTip3;//热点提示标识
        TextView tvMark;
    }

    /**
     * Views of a video row. tvVideoFlag is shown only while the thumbnail is loaded through
     * Fresco.
     */
    public static class ViewHolder4 {
        RelativeLayout rlView4;
        int position4;
        TextView tvTitle4;
        TextView tvSource4;
        SimpleDraweeView ivThumb4;
        TextView ivFeedBack4;
        TextView tvTime4;
        TextView ivDetail4;
        ImageView tvVideoFlag;
    }
}
