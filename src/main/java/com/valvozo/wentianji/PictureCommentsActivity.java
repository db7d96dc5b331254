/*
 * Shows the comment list of one news item in pages of ten, lets the user post a new comment, and
 * closes on a rightward swipe. initData reads the news, channel and theme from the launching
 * intent, builds the adapter and fetches the full comment list once. Pull-to-refresh and load-more
 * then only re-slice that cached list through delayed handler messages. Posting goes through
 * CommentDialogActivity for a result, sends the text, and on success reloads the list and counts
 * the post; finish hands that count back to the caller.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.PictureNewsCommentAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsCommentResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureCommentsActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener {

    /**
     * Minimum rightward travel, in raw screen pixels, for a swipe to close the screen; XSPEED_MIN
     * is the minimum horizontal speed in pixels per second, as measured by getScrollVelocity.
     */
    private static final int XDISTANCE_MIN = 150;
    private static final int XSPEED_MIN = 200;

    /**
     * Request code for CommentDialogActivity; onActivityResult only sends a comment when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_COMMENT = 1;

    /**
     * Message codes handled by mHandler; HANDLER_ON_REFRESH and HANDLER_ON_LORDMORE are posted
     * with a 500 ms delay by the list listener callbacks.
     */
    private static final int HANDLER_STOPREFRESH = 0;
    private static final int HANDLE_DISMISS_DIALOG = 1;
    private static final int HANDLER_ON_REFRESH = 2;
    private static final int HANDLER_ON_LORDMORE = 3;

    private String mChannel;
    private News mNews;
    private TianJiThemeResult.ThemeResult.Theme mTheme;
    private EditText mEtComment;
    private LinearLayout mLlNotComment;
    private ImageView mIVback;
    private SwipeMenuListView mLvComment;
    private PictureNewsCommentAdapter mAdapter;

    /**
     * Holds the whole comment list from the last successful load; the adapter is given a prefix of
     * it, the first mPageNum * 10 entries, or all of it.
     */
    private List<NewsCommentResult.CommentResult.NewsComment> mNewsComments = new ArrayList<NewsCommentResult.CommentResult.NewsComment>();
    private INewsBiz mNewsModel;

    private LoadControlerCache mRequestCache;
    /**
     * Number of comments posted successfully while this screen was open; finish returns it to the
     * caller as "commentCount" when it is above zero.
     */
    private int mSendCommentCount = 0;
    private int HANDLER_MESSAGE_DELAY_1000 = 1000;
    /**
     * Current page of the locally paged list, one-based, ten comments per page.
     */
    private int mPageNum = 1;

    /**
     * Tracker and touch coordinates used by dispatchTouchEvent to detect the swipe-to-close
     * gesture; the tracker lives from the first event of a gesture until ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;
    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_STOPREFRESH:
                    // Ends whichever list animation is running, header refresh or footer load, and
                    // stamps the refresh time only when a refresh was stopped.
                    if (mLvComment != null) {
                        if (mLvComment.isPullRefreshEnable() && mLvComment.isPullRefreshing()) {
                            mLvComment.stopRefresh();
                            mLvComment.setRefreshTime(new Date());
                        }
                        if (mLvComment.isPullLoadEnable() && mLvComment.isPullLoading()) {
                            mLvComment.stopLoadMore();
                        }
                    }

                    break;
                case HANDLE_DISMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;
                // Refresh does not hit the network: it resets to page one and shows at most the
                // first ten cached comments, so 25 cached comments show entries 0 to 9 and 6
                // cached show all 6.
                case HANDLER_ON_REFRESH:
                    mPageNum = 1;
                    if (mNewsComments != null && mNewsComments.size() > 0 && (mAdapter != null)) {
                        if (mNewsComments.size() > 9) {
                            mAdapter.setDataList(mNewsComments.subList(0, 10));
                        } else {
                            mAdapter.setDataList(mNewsComments.subList(0, mNewsComments.size()));
                        }
                    }
                    mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
                    break;
                // Load-more grows the visible prefix by one page. With 25 cached comments, page 2
                // gives count 20 and shows 20; page 3 gives count 30, shows all 25, steps mPageNum
                // back to 2 and switches the footer to its no-data hint, so a further pull repeats
                // this check.
                case HANDLER_ON_LORDMORE:
                    mPageNum++;
                    int count = mPageNum * 10;
                    if (mNewsComments != null && (mAdapter != null) && mNewsComments.size() > count) {
                        mAdapter.setDataList(mNewsComments.subList(0, count));
                    } else {
                        mAdapter.setDataList(mNewsComments);
                    }
                    // Only a page that comes up short counts as the end; with exactly 20 comments,
                    // page 2 stops normally and the no-data hint appears on the next pull.
                    if (mNewsComments.size() < count) {
                        mPageNum--;
                        mLvComment.stopLoadMore();
                        mLvComment.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_STOPREFRESH);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_comments);
        // initView must run first because initData attaches listeners and the adapter to the views
        // it looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mChannel = intent.getStringExtra("channel");
        mNews = intent.getParcelableExtra("news");
        mTheme = (TianJiThemeResult.ThemeResult.Theme) intent.getSerializableExtra("theme");

        // The model and request cache must exist before loadNewsCommentList, which uses both.
        mNewsModel = TianjiModelFactory.getNewsModelProxy(this);
        mRequestCache = new LoadControlerCache();

        loadNewsCommentList();

        mIVback.setOnClickListener(this);
        // The comment box never takes input itself: gaining focus opens CommentDialogActivity for
        // a result and focus is cleared at once, so the next tap can gain focus and open it again.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent();
                    intent.setClass(PictureCommentsActivity.this, CommentDialogActivity.class);
                    startActivityForResult(intent, REQUEST_COMMENT);
                    mEtComment.clearFocus();
                }
            }
        });

        // The adapter starts on the shared mNewsComments list; the load callback later replaces
        // its data with a ten-item prefix when there are more than ten comments.
        mAdapter = new PictureNewsCommentAdapter(this, mNewsComments, mChannel, getFrom(),
                mTheme == null ? "" : mTheme.getId(), mNews.getId());
        mLvComment.setAdapter(mAdapter);

    }

    private void initView() {
        mIVback = (ImageView) findViewById(R.id.iv_top_bar_back);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mLvComment = (SwipeMenuListView) findViewById(R.id.lv_comment);
        mLlNotComment = (LinearLayout) findViewById(R.id.ll_not_comment);

        // Pull-to-refresh and load-more gestures arrive in onRefresh and onLoadMore below.
        mLvComment.setXListViewListener(this);

        mLlNotComment.setOnClickListener(this);
    }

    // 加载新闻评论列表
    public void loadNewsCommentList() {

        // Nothing is requested when the news id is empty.
        if (!TextUtils.isEmpty(mNews.getId())) {
            String from = getFrom();
            // The request carries the same channel, source from getFrom and theme id, or an empty
            // string without a theme, that sendNewsComment sends.
            LoadControler mNewsCommentLC = mNewsModel.getNewsCommentList(this, mNews.getId(), mChannel, from,
                    mTheme == null ? "" : mTheme.getId(), new INewsBiz.NewsCommentCallback() {
                        @Override
                        public void onSuccess(NewsCommentResult newsComment, byte[] data, int actionId) {
                            if (mRequestCache != null) {
                                // The load is stored under key "38" and removed under the same key
                                // on either outcome.
                                mRequestCache.removeRequest("38");
                            }
                            // The cached list is replaced only when the response has a comment
                            // list; otherwise the previous comments stay.
                            if (mNewsComments != null && newsComment != null && newsComment.getResult() != null
                                    && newsComment.getResult().getComments() != null) {
                                mNewsComments.clear();
                                mNewsComments.addAll(newsComment.getResult().getComments());
                            }
                            // An empty list shows the no-comment view, which onClick also treats
                            // as a button to write a comment.
                            if (mNewsComments == null || mNewsComments.size() == 0) {
                                mLlNotComment.setVisibility(View.VISIBLE);
                            } else {
                                mLlNotComment.setVisibility(View.GONE);
                            }
                            if (mLvComment != null && mNewsComments != null) {
                                // A fresh load always returns to page one; load-more is enabled
                                // only when more than ten comments exist, so 11 comments show 10
                                // with a footer and 10 comments show all without one.
                                mPageNum = 1;
                                if (mNewsComments.size() > 10) {
                                    mLvComment.setPullLoadEnable(true);
                                    mAdapter.setDataList(mNewsComments.subList(0, 10));
                                } else {
                                    mLvComment.setPullLoadEnable(false);
                                    mAdapter.setDataList(mNewsComments);
                                }
                            }
                            refreshListView();
                        }

                        @Override
                        public void onError(String msg, String status, int actionId) {
                            if (mRequestCache != null) {
                                mRequestCache.removeRequest("38");
                            }
                            // On error the cached list and adapter are left as they were; only
                            // running list animations are ended.
                            refreshListView();
                        }
                    });

            if (mNewsCommentLC != null) {
                mRequestCache.pushRquest("38", mNewsCommentLC);
            }
        }
    }

    // 停止刷新列表
    private void refreshListView() {
        // Same stopping steps as the HANDLER_STOPREFRESH message, run directly from the load
        // callbacks.
        if (mLvComment != null) {
            if (mLvComment.isPullRefreshEnable() && mLvComment.isPullRefreshing()) {
                mLvComment.stopRefresh();
                mLvComment.setRefreshTime(new Date());
            }
            if (mLvComment.isPullLoadEnable() && mLvComment.isPullLoading()) {
                mLvComment.stopLoadMore();
            }
        }
    }

    /**
     * 判断打开新闻大图来源
     * */
    public String getFrom() {
        // Takes the value of the from query parameter in the news detail URL, up to the next & or
        // the end. The leading greedy .* makes the match land on the last from= in the string, so
        // "a?from=pic&id=3" gives "pic". Returns an empty string when no from= is present.
        String genre = "";
        Pattern frompattern = Pattern.compile(".*from=([^&]*).*");
        Matcher stringmatcher = frompattern.matcher(mNews.getDetailUrl());
        while (stringmatcher.find()) {
            genre = stringmatcher.group(1);
        }
        return genre;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or an empty text sends nothing.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            String msg = data.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                sendNewsComment(msg);
            }
        }
    }

    private void sendNewsComment(String msg) {
        // The send carries the news id, channel, source and theme id, matching the list request.
        LoadControler loadControler = mNewsModel.sendNewsComment(this, msg, mNews.getId(), mChannel, getFrom(),
                mTheme == null ? "" : mTheme.getId(), new BaseModel.BaseCallback() {
                    @Override
                    public void onError(String msg, String status, int actionId) {
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest("" + actionId);
                        }
                        // Shows the server message when there is one, else a fixed failure text,
                        // and dismisses the tip one second later.
                        DialogUtil.showTipDialog(PictureCommentsActivity.this, TextUtils.isEmpty(msg) ? "评论失败" : msg);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, HANDLER_MESSAGE_DELAY_1000);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult result, String data, int actionId) {
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest("" + actionId);
                        }
                        DialogUtil.showTipDialog(PictureCommentsActivity.this, "发布成功");
                        // Reloads the list from the server so the new comment appears, which also
                        // resets paging to page one.
                        loadNewsCommentList();
                        ++mSendCommentCount;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, HANDLER_MESSAGE_DELAY_1000);
                        }
                    }
                });
        if (loadControler != null) {
            // Kept in the request cache so onDestroy can clear it if the screen closes before the
            // reply.
            mRequestCache.pushRquest("39", loadControler);
        }
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Pixels per second because computeCurrentVelocity is given 1000 milliseconds; the sign is
     * dropped, so direction comes only from distanceX in dispatchTouchEvent.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is fed to the tracker before the base dispatch, so the gesture check runs
        // alongside normal touch handling and consumes nothing.
        createVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                int distanceX = (int) (xMove - xDown);
                int distanceY = (int) (yMove - yDown);
                int xSpeed = getScrollVelocity();
                // Closes on a rightward drag that is longer than 150 px, more horizontal than
                // vertical and fast enough: 200 px right and 50 px down at 400 px/s closes; the
                // same drag at 150 px/s does not.
                if (distanceX > XDISTANCE_MIN && Math.abs(distanceY) < Math.abs(distanceX) && xSpeed > XSPEED_MIN) {
                    finish();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Releases the tracker at the end of each gesture; the next ACTION_DOWN gets a
                // fresh one from createVelocityTracker.
                recycleVelocityTracker();
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        if (mSendCommentCount > 0) {
            // The count is added to the intent this screen was started with and returned as its
            // result.
            setResult(RESULT_OK, getIntent().putExtra("commentCount", mSendCommentCount));
        }
        super.finish();
        // Applies the exit animation after super.finish so it replaces the default transition.
        overridePendingTransition(R.anim.activity_picture_out, R.anim.activity_picture_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.ll_not_comment:
                Intent intent = new Intent();
                intent.setClass(this, CommentDialogActivity.class);
                startActivityForResult(intent, REQUEST_COMMENT);
                mEtComment.clearFocus();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any tip dialog now, since the delayed dismiss message is removed just below.
        DialogUtil.dismissDialog();
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending refresh, load-more and dismiss messages so none runs against a
            // destroyed screen.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }
        if (mNewsComments != null) {
            mNewsComments.clear();
            mNewsComments = null;
        }
    }

    @Override
    public void onRefresh() {
        if (mHandler != null) {
            // Removing the pending message first merges repeated pulls within 500 ms into one
            // refresh; onLoadMore does the same for load-more.
            mHandler.removeMessages(HANDLER_ON_REFRESH);
            mHandler.sendEmptyMessageDelayed(HANDLER_ON_REFRESH, 500);
        }
    }

    @Override
    public void onLoadMore() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_ON_LORDMORE);
            mHandler.sendEmptyMessageDelayed(HANDLER_ON_LORDMORE, 500);
        }
    }
}
