/*
 * Shows one picture-gallery news item full-screen. A ViewPager pages through the item's images,
 * each loaded by Fresco into a zoomable PhotoDraweeView, while a caption and an "n/" counter
 * follow the selected page. When the item carries like and report data, its like and comment
 * counts are fetched once. Like and collect taps change the News flags and icons at once, then
 * send a request and undo the change if it fails. Pending requests sit in a LoadControlerCache
 * that onDestroy clears. On back, the changed flags and a like count go into the intent returned
 * as the result, and results from the source and comment screens feed into the same flags and
 * counts.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsExtInfo;
import com.valvozo.wentianji.bean.news.NewsExtInfoResult;
import com.valvozo.wentianji.bean.other.PictureNews;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.MultiTouchViewPager;
import com.valvozo.wentianji.view.PictureNewsPopupWindow;
import com.valvozo.wentianji.view.ShareDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图集详情页
 */
public class PictureNewsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PictureNewsPopupWindow.OnMoreItemClickListener {

    /**
     * Request code for the comment screen. onActivityResult tests mFromMark before this value, so
     * the source screen's result is matched first.
     */
    private static final int REQUEST_GO_COMMENT_ACTIVITY = 10;
    /**
     * Read from the "index" extra, default -1. It is only passed on to the source and spread-path
     * screens.
     */
    private int index;

    /**
     * Creates one page per entry of mNews.getImgs(). Each position gets a fresh view, and
     * destroyItem removes it, so pages are never recycled.
     */
    class PictureNewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null image list gives an empty pager instead of an exception.
            return mNews.getImgs() != null ? mNews.getImgs().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tapping the photo flips the activity-wide showContent flag. That hides or shows the
            // title bar and caption panel together, and the state carries over to every other
            // page.
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    showContent = !showContent;
                    mRlTitleBar.setVisibility(showContent ? View.VISIBLE : View.GONE);
                    mLlContent.setVisibility(showContent ? View.VISIBLE : View.GONE);
                }
            });
            // Loads the large image URL for this position. Animated images start playing by
            // themselves, and the view's current controller is handed to the builder for reuse.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(mNews.getImgs().get(position).getLimage()));
            controller.setAutoPlayAnimations(true);
            controller.setOldController(photoDraweeView.getController());
            // Ties the progress dialog to the visible page. The pager also builds neighbouring
            // pages ahead of time, so each callback first compares its position with the current
            // item. That way an off-screen load neither shows nor hides the dialog.
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Without image info the view's size cannot be updated, so nothing further is
                    // done.
                    if (imageInfo == null) {
                        return;
                    }
                    // Passing the decoded width and height lets PhotoDraweeView fit and zoom the
                    // image by its real aspect ratio.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    if(position == mVp.getCurrentItem()) {
                        DialogUtil.dismissDialog();
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // Only a failure on the visible page closes the dialog and shows a message.
                    if (position == mVp.getCurrentItem()) {
                        DialogUtil.dismissDialog();
                        MessageUtils.showSimpleMessage(PictureNewsActivity.this, "加载失败");
                    }
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                    if (position == mVp.getCurrentItem()) {
                        DialogUtil.showProgressDialog(PictureNewsActivity.this);
                    }
                }
            });
            photoDraweeView.setController(controller.build());
            // If adding the page fails, the error is printed and the view is still returned as the
            // page key.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }

    private ImageView mBack;
    private TextView mTitle;
    private TextView mAmount,  mContent;
    private TextView mCurrent;
    private ImageView mIvComment, mIvLike, mIvCollect, mIvShare;
    private LinearLayout mIvMore, mLlCollect;
    private TextView mTvCommentCount, mTvLikeCount;
    private MultiTouchViewPager mVp;
    private RelativeLayout mRlComment, mRlLike, mRlTitleBar;
    private LinearLayout mLlContent;
    /**
     * Shared by every page's tap listener; starts true, so the title and caption are shown first.
     */
    private boolean showContent = true;
    private News mNews;
    private NewsExtInfo mNewsExtInfo;
    /**
     * Used for the ext-info and like requests; set in initData.
     */
    private INewsBiz mNewsModel;
    /**
     * From the "from" extra, default -1. It picks the share variant and is the request code for
     * the source screen.
     */
    private int mFromMark;
    private LoadControlerCache mRequestCache;
    /**
     * Overwritten by the "channel" extra in initData, so it is null when that extra is absent.
     */
    private String mChannel = "";
    private TianJiThemeResult.ThemeResult.Theme mTheme;
    /**
     * Toggled on each successful collect or uncollect and on each returned collect value. Two
     * changes cancel out: collect then uncollect leaves it false, so onBackPressed reports the
     * item as only viewed.
     */
    private boolean isCollectionChange = false;
    private ICollectionBiz mCollectionModel;
    /**
     * Same toggle rule as isCollectionChange, applied to likes.
     */
    private boolean isLikeChange;


    /**
     * initView must run before initData, because initData writes into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_news);
        mTag = getClass().getSimpleName();
        mPageCode = "00028";
        initView();
        initData();
    }

    private void initData() {
        mRequestCache = new LoadControlerCache();
        mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
        mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
        Intent intent = getIntent();
        mTheme = (TianJiThemeResult.ThemeResult.Theme) intent.getSerializableExtra("theme");
        mFromMark = intent.getIntExtra("from", -1);
        mChannel = intent.getStringExtra("channel");
        index = intent.getIntExtra("index",-1);

        // From here on, a news extra with at least one image is required, because size() and
        // get(0) are read without checks.
        mNews = intent.getParcelableExtra("news");

        mAmount.setText(mNews.getImgs().size() + "");
        // The current position and the total are two separate TextViews, so "1/" beside "12" reads
        // as 1/12.
        mCurrent.setText("1/");
        mTitle.setText(mNews.getTitle());
        mContent.setText(mNews.getImgs().get(0).getContent());
        mVp.setAdapter(new PictureNewsAdapter());
        mVp.addOnPageChangeListener(this);
        mBack.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mRlComment.setOnClickListener(this);
        mRlLike.setOnClickListener(this);
        mLlCollect.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        // If either the like flag or the report count is empty, the more menu and the like and
        // comment controls are hidden and no counts are requested. Otherwise the like icon shows
        // the flag and the counts are loaded.
        if (TextUtils.isEmpty(mNews.getGoodNews()) || TextUtils.isEmpty(mNews.getReportCount())) {
            mIvMore.setVisibility(View.GONE);
            findViewById(R.id.ll_like).setVisibility(View.GONE);
            findViewById(R.id.ll_comment).setVisibility(View.GONE);
        } else {
            if ("true".equals(mNews.getGoodNews())) {
                mIvLike.setImageLevel(1);
            } else {
                mIvLike.setImageLevel(0);
            }
            getNewsExtInfo();
        }
        // Level 1 is the collected image. Any value other than "true", including null, selects
        // level 0.
        if ("true".equals(mNews.getCollected())) {
            mIvCollect.setImageLevel(1);
        } else {
            mIvCollect.setImageLevel(0);
        }
    }

    private void initView() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mVp = (MultiTouchViewPager) findViewById(R.id.view_pager);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mAmount = (TextView) findViewById(R.id.tv_amount);
        mCurrent = (TextView) findViewById(R.id.tv_current);
        mContent = (TextView) findViewById(R.id.tv_content);
        // Lets a long caption scroll inside its fixed-size TextView.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mIvMore = (LinearLayout) findViewById(R.id.ll_more);
        mRlComment = (RelativeLayout) findViewById(R.id.ll_comment);
        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        mRlLike = (RelativeLayout) findViewById(R.id.ll_like);
        mIvLike = (ImageView) findViewById(R.id.iv_like);
        mTvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * i is zero-based, so selecting index 2 shows caption 2 and "3/".
     */
    @Override
    public void onPageSelected(int i) {
        mContent.setText(mNews.getImgs().get(i).getContent());
        mCurrent.setText(i + 1 + "/");
    }

    /**
     * Records whether the pager settled since the last drag began. onPageScrollStateChanged uses
     * it to tell a pull at the end from a normal swipe.
     */
    private boolean misScrolled;

    /**
     * A drag that moves to another page goes DRAGGING, SETTLING, IDLE, so misScrolled is true at
     * IDLE. A drag on the last page cannot move, so it goes DRAGGING, IDLE and arrives with false,
     * which opens the comments. Setting the flag to true after each IDLE keeps a later idle
     * without a new drag from opening them again. With a single image, the first page is also the
     * last, so any drag opens comments. A non-empty news id is needed as well.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        switch (i) {
            case ViewPager.SCROLL_STATE_IDLE:
                //如果显示最后一页，并且之前状态不是滑动状态，直接进入评论界面
                if (mVp.getCurrentItem() == mVp.getAdapter().getCount() - 1 && !misScrolled && !TextUtils.isEmpty(mNews.getId())) {
                    goComment();
                }
                misScrolled = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                misScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                misScrolled = true;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Back goes through onBackPressed, so the result
        // intent is filled the same way as for the system back key.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.ll_comment:
                goComment();
                break;
            case R.id.ll_like:
                // An item already liked only shows a tip. Removing any queued message 1 first
                // makes repeated taps restart the 800 ms auto-close instead of stacking closes.
                if ("true".equals(mNews.getGoodNews())) {
                    DialogUtil.showTipDialog(this, getString(R.string.is_like));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 800);
                } else {
                    like("1");
                }
                break;
            case R.id.ll_collect:
                if ("true".equals(mNews.getCollected())) {
                    delCollection();
                } else {
                    collectNews();
                }
                break;
            case R.id.ll_more:
                // The popup gets the report count parsed from reportCount, or 1 when it is empty.
                // This activity is its item-click listener, so goSource and goSpreadPath are
                // called from it.
                PictureNewsPopupWindow pictureNewsPopupWindow = new PictureNewsPopupWindow(this, !TextUtils.isEmpty(mNews.getReportCount()) ? Integer.parseInt(mNews.getReportCount()) : 1, this);
                pictureNewsPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }
    }

    /**
     * Needs a news id. Sends the id, the theme id or "", the channel, the value parsed by getFrom
     * and the news type. The result sets the like and comment badges.
     */
    private void getNewsExtInfo() {
        if (mNews == null || TextUtils.isEmpty(mNews.getId())) {
            return;
        }
        LoadControler loadControler = mNewsModel.getNewsExtInfo(this, mNews.getId(), mTheme == null ? "" : mTheme.getId(), mChannel, getFrom(), mNews.getType(), "1", new BaseModel.BaseCallback() {

            @Override
            public void onError(String msg, String status, int actionId) {
                // The cache is nulled in onDestroy, and a reply can arrive after that, so each
                // callback checks it first.
                if (mRequestCache != null)
                    mRequestCache.removeRequest(String.valueOf(actionId));
            }

            @Override
            public void onSuccess(BaseResult result, String data, int actionId) {
                if (mRequestCache != null)
                    mRequestCache.removeRequest(String.valueOf(actionId));
                mNewsExtInfo = ((NewsExtInfoResult) result).getResult();
                if (mNewsExtInfo == null) {
                    return;
                }
                // Counts above 999 are capped in the text: 1200 ups shows "999+". Zero hides the
                // badge.
                if (mNewsExtInfo.getUps() > 0) {
                    mTvLikeCount.setVisibility(View.VISIBLE);
                    mTvLikeCount.setText(mNewsExtInfo.getUps() > 999 ? "999+" : mNewsExtInfo.getUps() + "");
                } else {
                    mTvLikeCount.setVisibility(View.GONE);
                }
                // The comment count comes as a string and is parsed before comparing. "1500" shows
                // "999+", and "0" or empty hides the badge.
                if (!TextUtils.isEmpty(mNewsExtInfo.getComments()) && Integer.parseInt(mNewsExtInfo.getComments()) > 0) {
                    mTvCommentCount.setVisibility(View.VISIBLE);
                    mTvCommentCount.setText(Integer.parseInt(mNewsExtInfo.getComments()) > 999 ? "999+" : mNewsExtInfo.getComments() + "");
                } else {
                    mTvCommentCount.setVisibility(View.GONE);
                }
            }
        });
        // Stored under a fixed key; the callbacks remove the entry by the actionId they receive.
        if (loadControler != null)
            mRequestCache.pushRquest("26", loadControler);
    }

    /**
     * Pulls the "from" query value out of the detail URL, which must not be null. The greedy
     * leading .* makes the last "from=" on a line win, and the value stops at the next '&'. For
     * example, ".../a?from=push&id=7" gives "push", and a URL without "from=" gives "".
     */
    public String getFrom() {
        String from = "";
        String frompattern = ".*from=([^&]*).*";
        Pattern fromvalue = Pattern.compile(frompattern);
        String detailurl = mNews.getDetailUrl();
        Matcher stringmatcher = fromvalue.matcher(detailurl);
        while (stringmatcher.find()) {

            from = stringmatcher.group(1);

        }
        return from;
    }

    /**
     * Updates the UI before the request is sent. With 41 ups, a like shows 42, and an error brings
     * it back to 41. If counts were never loaded, a like shows "1" because there is no base to add
     * to. Returns at once when there is no news id.
     */
    private void like(final String opType) {
        if (mNews == null || TextUtils.isEmpty(mNews.getId())) {
            return;
        }
        final String from = getFrom();
        //opType 为 1 时点赞，否则取消点赞
        if ("1".equals(opType)) {
            mNews.setGoodNews("true");
            mIvLike.setImageLevel(1);
            mIvLike.startAnimation(AnimationUtils.loadAnimation(this, R.anim.collection_anim));
            if (mNewsExtInfo != null) {
                mNewsExtInfo.setUps(mNewsExtInfo.getUps() + 1);
                mTvLikeCount.setText(mNewsExtInfo.getUps() + "");
            } else {
                mTvLikeCount.setText("1");
            }
            mTvLikeCount.setVisibility(View.VISIBLE);
        } else {
            mNews.setGoodNews("false");
            mIvLike.startAnimation(AnimationUtils.loadAnimation(this, R.anim.collection_anim));
            mIvLike.setImageLevel(0);
            if (mNewsExtInfo != null) {
                mNewsExtInfo.setUps(mNewsExtInfo.getUps() - 1);
                mTvLikeCount.setText(mNewsExtInfo.getUps() + "");
            }
        }
        // Shown before the request; each callback dismisses it.
        DialogUtil.showProgressDialog(this);
        LoadControler loadControler = mNewsModel.setLike(this, mNews.getId(), opType, mChannel, from, new BaseModel.BaseCallback() {

            @Override
            public void onError(String msg, String status, int actionId) {
                if (mRequestCache != null)
                    mRequestCache.removeRequest(String.valueOf(actionId));
                DialogUtil.dismissDialog();
                MessageUtils.showSimpleMessage(PictureNewsActivity.this, msg);
                // Reverses exactly the change made before the request, chosen by the same opType:
                // the flag, the icon level and the count.
                if ("1".equals(opType)) {
                    mNews.setGoodNews("false");
                    mIvLike.setImageLevel(0);
                    if (mNewsExtInfo != null) {
                        mNewsExtInfo.setUps(mNewsExtInfo.getUps() - 1);
                        mTvLikeCount.setText(mNewsExtInfo.getUps() + "");
                    }
                } else {
                    mNews.setGoodNews("true");
                    mIvLike.setImageLevel(1);
                    if (mNewsExtInfo != null) {
                        mNewsExtInfo.setUps(mNewsExtInfo.getUps() + 1);
                        mTvLikeCount.setText(mNewsExtInfo.getUps() + "");
                    }
                }
            }

            @Override
            public void onSuccess(BaseResult result, String data, int actionId) {
                // Toggled only on success, so a like that failed and was reverted is not reported
                // on back.
                isLikeChange = !isLikeChange;
                if (mRequestCache != null)
                    mRequestCache.removeRequest(String.valueOf(actionId));
                DialogUtil.dismissDialog();
                if ("1".equals(opType)) {
                    DialogUtil.showTipDialog(PictureNewsActivity.this, "点赞成功");
                } else {
                    DialogUtil.showTipDialog(PictureNewsActivity.this, "取消点赞");
                }
                // The tip dialog shown above is closed 800 ms later through message 1.
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 800);
                }
            }
        });

        if (loadControler != null)
            mRequestCache.pushRquest("26", loadControler);
    }

    /**
     * Message 1 dismisses whatever dialog DialogUtil is showing. Delayed sends auto-close tip
     * dialogs. The handler is created with the activity, so it runs on the main thread.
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

    /**
     * The flag and icon switch to not collected before the request. An error sets them back to
     * collected, and success toggles isCollectionChange. The request is cached under a fixed key
     * and removed by the callback's actionId.
     */
    private void delCollection() {
        if (mCollectionModel != null) {
            DialogUtil.showProgressDialog(this);
            mNews.setCollected("false");
            mIvCollect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.collection_anim));
            mIvCollect.setImageLevel(0);
            LoadControler loadControler = mCollectionModel.deleteCollection(this, mNews, new ICollectionBiz.CollectionCallback() {
                @Override
                public void onError(String msg, String status, int actionId) {
                    DialogUtil.dismissDialog();
                    mNews.setCollected("true");
                    mIvCollect.setImageLevel(1);
                    mRequestCache.removeRequest(actionId + "");
                }

                @Override
                public void onSuccess(List<CollectionsResult.NewsCollection> result, String data, int actionId) {
                    DialogUtil.dismissDialog();
                    isCollectionChange = !isCollectionChange;
                    mRequestCache.removeRequest(actionId + "");
                    DialogUtil.showTipDialog(PictureNewsActivity.this, PictureNewsActivity.this.getString(R.string.cancel_collect));
                    mHandler.sendEmptyMessageDelayed(1, 800);
                }
            });
            if (loadControler != null) {
                mRequestCache.pushRquest("15", loadControler);
            }
        }
    }

    private void collectNews() {
        if (mCollectionModel != null) {
            // The collected flag is trimmed before comparing. A missing flag counts as not collected.
            if (mNews.getCollected() != null && "true".equals(mNews.getCollected().trim())) {
                MessageUtils.showSimpleMessage(this, R.string.is_collected);
            } else {
                // Marked collected before the request; onError restores "false" and level 0.
                mNews.setCollected("true");
                mIvCollect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.collection_anim));
                mIvCollect.setImageLevel(1);
                DialogUtil.showProgressDialog(this);
                LoadControler loadControler = mCollectionModel.collectNews(this, mNews, new ICollectionBiz.CollectionCallback() {
                    @Override
                    public void onSuccess(List<CollectionsResult.NewsCollection> result, String data, int actionId) {
                        DialogUtil.dismissDialog();
                        isCollectionChange = !isCollectionChange;
                        if (mRequestCache != null) {
                            // Removed under the same literal key it was pushed with, whatever
                            // actionId arrives.
                            mRequestCache.removeRequest("4");
                        }
                        DialogUtil.showTipDialog(PictureNewsActivity.this, getString(R.string.collect_success));
                        mHandler.sendEmptyMessageDelayed(1, 800);
                    }

                    @Override
                    public void onError(String msg, String status, int actionId) {
                        DialogUtil.dismissDialog();
                        MessageUtils.showSimpleMessage(PictureNewsActivity.this, msg);
                        mNews.setCollected("false");
                        mIvCollect.setImageLevel(0);
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest("4");
                        }
                    }
                });
                if (loadControler != null) {
                    mRequestCache.pushRquest("4", loadControler);
                }
            }
        }
    }

    /**
     * 去查看有消息来源 界面
     */
    @Override
    public void goSource() {
        // Passes the news, origin, channel and index, plus the theme when present. mFromMark is
        // the request code, so this screen's result lands in the first branch of onActivityResult.
        // With the default -1, Android treats the call as a plain start and delivers no result.
        Intent intent = new Intent(this, NewsSourceActivity.class);
        intent.putExtra("news", mNews);
        intent.putExtra("from", mFromMark);
        intent.putExtra("channel", mChannel);
        intent.putExtra("index", index);
        intent.putExtra("isFromDetail", true);
        if (mTheme != null) {
            intent.putExtra("theme", mTheme);
        }
        startActivityForResult(intent, mFromMark);
    }

    /**
     * 去查看传播路径 界面
     */
    @Override
    public void goSpreadPath() {
        // Started without a request code, so nothing comes back from this screen.
        Intent intent = new Intent(this, SpreadPathActivity.class);
        intent.putExtra("newsId", mNews.getId());
        intent.putExtra("news", mNews);
        intent.putExtra("channel", mChannel);
        intent.putExtra("from", mFromMark);
        intent.putExtra("index", index);
        if (mTheme != null) {
            intent.putExtra("theme", mTheme);
        }
        startActivity(intent);
    }

    private void share() {
        // The dialog theme follows the night-mode setting.
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        int themeResId;
        if (isNightMode) {
            themeResId = R.style.NightDialogTheme;
        } else {
            themeResId = R.style.DayDialogTheme;
        }
        // The last ShareDialog argument depends on the origin: 0, 3 or 4 give 2, and 2, 5, 6 or 7
        // give 6. 1 gives 5. Any other origin, such as the default -1, opens no dialog.
        if ((mFromMark == 3 || mFromMark == 4 || mFromMark == 0) && mNews != null) {
            new ShareDialog(this, mNews, R.string.share_news, themeResId, 2).show();
        } else if ((mFromMark == 2 || mFromMark == 5 || mFromMark == 6 || mFromMark == 7) && mNews != null) {
            new ShareDialog(this, mNews, R.string.share_news, themeResId, 6).show();
        } else if (mFromMark == 1 && mNews != null) {
            new ShareDialog(this, mNews, R.string.share_news, themeResId, 5).show();
        } else if(mFromMark == 7 && mNews != null) {
            new ShareDialog(this, mNews, R.string.share_news, themeResId, 3).show();
        }
    }

    private void goComment() {
        // The result comes back under REQUEST_GO_COMMENT_ACTIVITY, where the returned comment
        // count is added to the badge.
        Intent intent = new Intent(this, PictureCommentsActivity.class);
        intent.putExtra("news", mNews);
        intent.putExtra("channel", mChannel);
        if (mTheme != null) {
            intent.putExtra("theme", mTheme);
        }
        startActivityForResult(intent, REQUEST_GO_COMMENT_ACTIVITY);
        // The same animation is used for entering and exiting.
        overridePendingTransition(R.anim.activity_picture_in, R.anim.activity_picture_in);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is torn down.
        DialogUtil.dismissDialog();
        super.onDestroy();
        if (mRequestCache != null) {
            // Nulling the cache makes late request callbacks skip their removal step, because each
            // one checks for null.
            mRequestCache.clear();
            mRequestCache = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The source screen may return a collect value, a like value and a like count. Each
        // non-empty value replaces the local flag, toggles its change marker and sets the icon.
        // Only "true" or "false" changes the icon level.
        if (requestCode == mFromMark) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("value");
                String likeValue = data.getStringExtra("like_value");
                int likeCount = data.getIntExtra("like_count", -1);
                if (!TextUtils.isEmpty(value)) {
                    isCollectionChange = !isCollectionChange;
                    mNews.setCollected(value);
                    if ("true".equals(mNews.getCollected())) {
                        mIvCollect.setImageLevel(1);
                    } else if ("false".equals(mNews.getCollected())) {
                        mIvCollect.setImageLevel(0);
                    }
                }
                if (!TextUtils.isEmpty(likeValue)) {
                    isLikeChange = !isLikeChange;
                    mNews.setGoodNews(likeValue);
                    if ("true".equals(mNews.getGoodNews())) {
                        mIvLike.setImageLevel(1);
                    } else if ("false".equals(mNews.getGoodNews())) {
                        mIvLike.setImageLevel(0);
                    }
                }
                // Only positive counts are applied; -1 means absent, and 0 leaves the badge as it
                // is.
                if (likeCount != -1 && likeCount > 0) {
                    if (mNewsExtInfo != null) {
                        mNewsExtInfo.setUps(likeCount);
                    }
                    mTvLikeCount.setText(likeCount + "");
                    mTvLikeCount.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == REQUEST_GO_COMMENT_ACTIVITY && resultCode == RESULT_OK) {
            int commentCount = data.getIntExtra("commentCount", -1);
            if (commentCount > 0) {
                if (mNewsExtInfo == null || TextUtils.isEmpty(mNewsExtInfo.getComments())) {
                    mTvCommentCount.setText(commentCount + "");
                } else {
                    mNewsExtInfo.setComments((Integer.parseInt(mNewsExtInfo.getComments()) + commentCount) + "");
                    mTvCommentCount.setText(mNewsExtInfo.getComments());
                }
                mTvCommentCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Extras go onto the launching intent itself, which is then returned as the result. When
        // nothing changed, only "isSkim" is added.
        Intent intent = getIntent();
        if (isCollectionChange || isLikeChange) {
            if (isCollectionChange) {
                intent.putExtra("value", mNews.getCollected());
            }
            if (isLikeChange) {
                intent.putExtra("like_value", mNews.getGoodNews());
            }
        } else {
            intent.putExtra("isSkim", true);
        }
        // If counts were loaded, the current ups are returned. Otherwise 1 is returned when a like
        // changed and 0 when none did, so a like on an item whose counts never arrived reports 1.
        int likeCount = 1;
        if(mNewsExtInfo == null){
            if(!isLikeChange){
                likeCount = 0;
            }
        }else {
            likeCount = mNewsExtInfo.getUps(); //点赞数
        }
        intent.putExtra("like_count", likeCount);
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
