/*
 * Search screen for tracking a keyword. While nothing is typed it shows a paged list of
 * recommended themes; typing two or more characters runs a theme search on a background
 * HandlerThread; confirming the keyword opens the matching tracked strategy, or a preview screen
 * if none exists locally. afterTextChanged is the hub: it caps the input length, mirrors the text
 * into two keyword rows, then calls autoSearchKeyword, which either restores the cached
 * recommended list or posts a delayed search message. The main-thread TrackHandler stops list
 * loading indicators, shows the soft keyboard and posts a debounced theme-update event;
 * outstanding requests are kept in a LoadControlerCache until their callbacks remove them.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.LvItemThemeAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.SearchThemeResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyInfo;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.view.AddSucceedDialog;
import com.valvozo.wentianji.view.KeyboardUtil;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Is its own listener for clicks, text changes, touches, editor actions, list paging and adapter
 * focus changes, so all of these callbacks run against the shared fields below.
 */
public class TrackActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener,
        SwipeMenuListView.IXListViewListener,
        LvItemThemeAdapter.SyncThemeListDataListener {

    private static final String TAG = "TrackActivity";
    private static final boolean DEBUG = false;
    /**
     * Message codes handled by TrackHandler on the main thread; the literal 2 used by
     * changeFocusData is handled there as well.
     */
    private static final int HANDLE_UPDATE_VIEW = 0;
    private static final int HANDLE_TRACK = 1;
    private static final int HANDLE_SHOW_SOFTINPUT = 3;
    /**
     * Message code handled only by MyHandlerThread on the background search thread, carrying the
     * trimmed keyword in msg.obj.
     */
    private static final int THREAD_HANDLE_AUTO_SEARCH = 998;

    /**
     * Request code that onActivityResult checks before adjusting the access and focus counts of a
     * returned list row.
     */
    public static final int REQUEST_TO_THEMENEWS = 0;

    private ViewGroup mHeadLlCreateStrategy;
    private ViewGroup mHeadLlKeyword;
    private TextView mHeadTvKeyword;
    private ImageButton mIbTrack;
    private ImageButton mHeadIbTrack;
    private ViewGroup mLlKeyword;
    private ViewGroup mLlCreateStrategy;
    private ViewGroup mIbBack;
    private TextView tvTitle;
    private ImageButton mIbVoice;
    private ImageButton mIbDelete;
    private TextView mTvCancel;
    private EditText mEtInput;
    private TextView mTvKeyword;
    private TextView TvCreateStrategy;
    private TextView headTvCreateStrategy;
    /**
     * One-based page of the recommended list; onLoadMore increments it before a request and the
     * error callback steps it back, never below 1.
     */
    private int mPageNum = 1;
    private Strategy mStrategy;
    private boolean mIsStock;
    private Handler mHandler;
    private SwipeMenuListView mListView;
    /**
     * Accumulates every loaded page of recommended themes and is the list restored when the input
     * is cleared.
     */
    private List<TianJiThemeResult.ThemeResult.Theme> mThemeList;
    private LinearLayout mLlHotRecommed;
    private TextView mTvRecommend;
    @Deprecated
    private List<Strategy> mFollowStrategys;
    private LvItemThemeAdapter mListViewAdapter;
    private LoadControlerCache mRequestCache;
    private boolean mIsLoop;
    private AddSucceedDialog mAddSucceedDialog;
    private View mVDvide;

    @SuppressWarnings("unused")
    private boolean isFull = false;

    // 搜索相关
    private IStrategyBiz mStrategyModel;
    private ITianjiThemeBiz mThemeModel;
    /**
     * Holds the latest search results separately from mThemeList, so switching back to
     * recommendations needs no reload.
     */
    private List<TianJiThemeResult.ThemeResult.Theme> mSearchList;// 缓存的搜索结果

    // Keyboard
    private KeyboardUtil mKeyBoard;
    /**
     * Handle of the in-flight search request, assigned on the search thread and dropped or
     * cancelled through syncCancelSearchRequest.
     */
    private LoadControler mSearchControler;
    /**
     * Posts to the background looper; its messages are dispatched to mHandlerThread's
     * handleMessage.
     */
    private Handler mSyncHandler;

    /**
     * Background thread that runs searches so that typing only queues and replaces messages.
     */
    private MyHandlerThread mHandlerThread;
    /**
     * init must run before initView, because initView already posts to mHandler; handleIntent runs
     * last because it starts a request that needs the models, the request cache and the list view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_layout);
        init();
        initView();
        handleIntent();
    }

    /**
     * Creates the models, both handlers and the request cache.
     */
    private void init() {
        mTag = getClass().getSimpleName();
        mPageCode = "00012";
        mStrategyModel = TianjiModelFactory
                .getStrategyModelProxy(this);
        mThemeModel = TianjiModelFactory
                .getTianjiThemeModelProxy(this);
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread, so TrackHandler may touch views.
        mHandler = new TrackHandler();
        // The thread is started before getLooper is called, since getLooper returns null for a
        // thread that is not yet alive.
        mHandlerThread = new MyHandlerThread("theme_search_thread");
        mHandlerThread.start();
        // Uses the thread object as the Handler.Callback, so every message sent through
        // mSyncHandler reaches MyHandlerThread.handleMessage.
        mSyncHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
        mRequestCache = new LoadControlerCache();
    }

    /**
     * Binds two copies of the keyword and create-strategy rows, one in an inflated list header and
     * one in the main layout, and wires every listener to this activity.
     */
    private void initView() {
        View inflate = View.inflate(this, R.layout.list_tack_head,null);
        mHeadLlKeyword = (ViewGroup) inflate.findViewById(R.id.ll_keyword);
        mHeadLlCreateStrategy = (ViewGroup) inflate.findViewById(R.id.ll_head_create_strategy);
        mHeadTvKeyword = (TextView) inflate.findViewById(R.id.tv_keyword);
        mHeadIbTrack = (ImageButton) inflate.findViewById(R.id.ib_track);
        headTvCreateStrategy = (TextView) inflate.findViewById(R.id.tv_create_strategy);
        mLlKeyword = (ViewGroup) findViewById(R.id.ll_keyword);
        mLlCreateStrategy = (ViewGroup) findViewById(R.id.ll_create_strategy);
        mTvKeyword = (TextView) findViewById(R.id.tv_keyword);
        mIbTrack = (ImageButton) findViewById(R.id.ib_track);
        TvCreateStrategy = (TextView) findViewById(R.id.tv_create_strategy);
        mTvRecommend = (TextView) inflate.findViewById(R.id.tv_recommend);
        mVDvide = inflate.findViewById(R.id.v_dvide);
        mLlHotRecommed = (LinearLayout) inflate.findViewById(R.id.ll_anyone_tip);
        // This progress dialog stays up until the first recommended-theme request succeeds or
        // fails.
        DialogUtil.showProgressDialog(this, "加载中...");
        mIbBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mIbVoice = (ImageButton) findViewById(R.id.track_voice_ib);
        mIbDelete = (ImageButton) findViewById(R.id.track_delete_ib);
        mTvCancel = (TextView) findViewById(R.id.tv_track_cancel);
        mEtInput = (EditText) findViewById(R.id.track_input_et);
        tvTitle.setText(R.string.track_title);
        mListView = (SwipeMenuListView) findViewById(R.id.track_list_view);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mIbBack.setOnClickListener(this);
        mIbVoice.setOnClickListener(this);
        mIbDelete.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mHeadIbTrack.setOnClickListener(this);
        mHeadLlCreateStrategy.setOnClickListener(this);
        mLlCreateStrategy.setOnClickListener(this);
        mEtInput.setOnEditorActionListener(this);
        mEtInput.addTextChangedListener(this);
        mEtInput.setOnTouchListener(this);
        mEtInput.requestFocus();
        mEtInput.setFocusableInTouchMode(true);
        mEtInput.setFocusable(true);
        // The keyboard is shown through a delayed message, so it runs after onCreate returns and
        // the focused EditText is attached.
        mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_SOFTINPUT, 300);

        // 键盘相关
        KeyboardView keyView = (KeyboardView) findViewById(R.id.keyboard_view);
        mKeyBoard = new KeyboardUtil(keyView, this, mEtInput);
        mKeyBoard.hideSoftInputMethod(this);
        mThemeList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        // 搜索相关
        mListViewAdapter = new LvItemThemeAdapter(this, mThemeList,
                this,"rmtj");
        // The header is added before setAdapter, and header rows are counted in list positions.
        mListView.addHeaderView(inflate);
        mListView.setAdapter(mListViewAdapter);
        headTvCreateStrategy.setTextColor(Color.parseColor("#989696"));
        mTvRecommend.setTextColor(Color.parseColor("#989696"));
    }

    /**
     * Reads the stock flag used when building a new strategy and starts loading the first
     * recommended page, but only when an intent is present.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mIsStock = intent.getBooleanExtra("isStock", false);
            mFollowStrategys = intent
                    .getParcelableArrayListExtra("strategies");
            loadRecommendTheme();
        }
    }

    private void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) mEtInput
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtInput, 0);
    }

    /**
     * On a press, hides the keyboard when the focused view is an EditText and the touch falls
     * outside it, then dispatches normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Every ACTION_DOWN event goes through the normal activity dispatch; the other actions
            // take the path below.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's rectangle in window coordinates; the bounds are
     * strict, so a touch exactly on an edge counts as outside. Example: an EditText at left 20,
     * top 100, 300 wide and 40 high keeps the keyboard only for 20 < x < 320 and 100 < y < 140.
     * Returns false for null or non-EditText views.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 1 with RESULT_OK posts a login-success event; a returned theme row gets its
     * counts updated in place and the list is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            EventBusUtils.postLoginSuccess();
        } else if (requestCode == REQUEST_TO_THEMENEWS && resultCode == Activity.RESULT_OK) {
            String isFocus = data.getStringExtra("isFocus");
            // An index of -1 means the result did not name a row, and both updates below are
            // skipped.
            int index = data.getIntExtra("index", -1);
            // The access count is raised by one only when both count strings are non-empty;
            // example: "41" becomes "42".
            if (index != -1 && TextUtils.isEmpty(mListViewAdapter.getDataList().get(index).getFocusCount()) == false && TextUtils.isEmpty(mListViewAdapter.getDataList().get(index).getAccessCount()) == false) {
                int accessCount = Integer.parseInt(mListViewAdapter.getDataList().get(index).getAccessCount()) + 1;
                mListViewAdapter.getDataList().get(index).setAccessCount(accessCount + "");
            }
            if (index != -1 && (!TextUtils.isEmpty(isFocus))) {
                if (TextUtils.isEmpty(mListViewAdapter.getDataList().get(index).getFocusCount()) == false && TextUtils.isEmpty(mListViewAdapter.getDataList().get(index).getAccessCount()) == false) {
                    int focusCount = Integer.parseInt(mListViewAdapter.getDataList().get(index).getFocusCount());
                    // Only the exact string "true" adds a follower; any other non-empty value
                    // subtracts one, so "10" becomes "11" or "9".
                    if (isFocus.equals("true")) {
                        mListViewAdapter.getDataList().get(index).setFocusCount(focusCount + 1 + "");
                    } else {
                        mListViewAdapter.getDataList().get(index).setFocusCount(focusCount - 1 + "");
                    }

                }
                // The focus flag is stored even when the counts were empty and left unchanged.
                mListViewAdapter.getDataList().get(index).setIsFocus(isFocus);
            }
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms the typed keyword: without a stored access token or with empty text it only shows a
     * message, otherwise it routes to a strategy screen.
     */
    private void trackKeyword() {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
        if (aToken == null) {
            MessageUtils.showSimpleMessage(this, R.string.no_token);
        } else if (mEtInput != null) {
            String keyword = mEtInput.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                MessageUtils.showSimpleMessage(this, R.string.track_keyword_empty);
            } else {
                // A strategy saved locally under this name opens its news screen directly;
                // otherwise the keyword goes to the preview screen as a new strategy.
                if (LocalDataManager.getInstance().isStrategyExist(keyword, this)) {
                    Strategy strategy = LocalDataManager.getInstance().getExitStrategyForName(keyword, aToken.getUid());
                    // When the lookup by name and user id returns null, nothing is started.
                    if (strategy != null) {
                        Intent intent = new Intent();
                        // Topic strategies open a theme screen, with topic type "zbo" choosing
                        // TvNewsActivity, and the strategy is converted to a theme; other genres
                        // open StrategyNewsActivity with the strategy itself.
                        if (strategy.getGenre().equals("topic")) {
                            if (!TextUtils.isEmpty(strategy.getTopicType()) && strategy.getTopicType().equals("zbo")) {
                                intent.setClass(this, TvNewsActivity.class);
                            } else {
                                intent.setClass(this, ThemeNewsActivity.class);
                            }
                            intent.putExtra("from", true);
                            intent.putExtra("theme", Strategy.strategyToTheme(strategy));
                            intent.putExtra("channel", strategy.getChannel());
                        } else {
                            intent.setClass(this, StrategyNewsActivity.class);
                            intent.putExtra("strategy", strategy);
                            intent.putExtra("from", 3);
                        }

                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this, StrategyPreviewActivity.class);
                    intent.putExtra("strategyName", keyword);
                    intent.putExtra("strategyFrom", "1");
                    intent.putExtra("genre", "zhuti");
                    intent.putExtra("from", 3);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Routes on the server's strategyExist flag: "true" opens the locally stored strategy with the
     * returned id, "false" opens the preview for the keyword, and any other value does nothing.
     * Any exception is caught and only logged.
     */
    private void goStrategyPreview(StrategyInfo info, String keyword) {
        try {
            if (info != null && (info.getResult() != null) && (!TextUtils.isEmpty(info.getResult().getStrategyExist()))) {
                if (info.getResult().getStrategyExist().equals("true")) {
                    Strategy strategy = LocalDataManager.getInstance().getExitStrategy(info.getResult().getInfor().getStrategyId());
                    Intent intent = new Intent();
                    intent.setClass(this, StrategyNewsActivity.class);
                    intent.putExtra("strategy", strategy);
                    intent.putExtra("from", 3);
                    startActivity(intent);
                } else if (info.getResult().getStrategyExist().equals("false")) {
                    Intent intent = new Intent(this, StrategyPreviewActivity.class);
                    intent.putExtra("strategyName", keyword);
                    intent.putExtra("strategyFrom", "1");
                    intent.putExtra("genre", "zhuti");
                    intent.putExtra("from", 3);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Log.e("TrackActivity", "goStrategyPreview---error---");
        }
    }

    /**
     * Builds a new empty strategy named after the keyword with the stock flag from the intent and
     * submits it as a follow with strategyFrom 1; empty keywords only show a message.
     */
    private void trackKeyword(String keyword) {

        if (TextUtils.isEmpty(keyword)) {
            MessageUtils
                    .showSimpleMessage(this, R.string.track_keyword_empty);
        } else {
            mStrategy = Strategy.obtainEmptyStrategy();
            mStrategy.setStrategyName(keyword);
            mStrategy.setStock(mIsStock);
            addStrategyAndTrackKeyword(mStrategy, 1);
        }
    }

    /**
     * Requests page mPageNum of the recommended themes and appends the result to mThemeList, so
     * each page extends the list already shown.
     */
    private void loadRecommendTheme() {
        LoadControler loadControler = mThemeModel.getThemeList(this,
                new ITianjiThemeBiz.TianJiThemeListCallback() {
                    @Override
                    public void onSuccess(TianJiThemeResult.ThemeResult result, int actionId) {
                        DialogUtil.dismissDialog();
                        if (mRequestCache != null) {
                            // Each callback removes the request it was stored under, leaving the
                            // cache with requests that have not answered yet.
                            mRequestCache.removeRequest("33");
                        }
                        // An empty page stops the load-more footer and shows the no-data hint,
                        // without going through updateView.
                        if (result == null || result.getTopics() == null || result.getTopics().size()==0){
                            mListView.stopLoadMore();
                            mListView.getmFooterView().setHintText(
                                    R.string.xlistview_footer_hint_no_data);
                        }else {
                            if (null != result && null != result.getTopics() && result.getTopics().size() > 0) {
                                if (mListViewAdapter != null && mThemeList != null) {
                                    TrackActivity.this.mThemeList.addAll(result.getTopics());
                                    mListViewAdapter.setDataList(mThemeList);
                                }
                            }
                            updateView();
                        }
                    }
                    @Override
                    public void onError(String msg, String status, int actionId) {
                        DialogUtil.dismissDialog();
                        if (mRequestCache != null) {
                            mRequestCache.removeRequest("33");
                        }
                        // Rolls the page back so the next load-more asks for the same page again;
                        // example: page 3 fails, mPageNum returns to 2 and the next scroll
                        // requests 3.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        updateView();
                    }
                }, "rmtj", mPageNum + "","false");
        // Stored under key "33" only when the model returned a controller.
        if (loadControler != null) {
            mRequestCache.pushRquest("33", loadControler);
        }
    }



    /**
     * Shows a progress dialog, submits the strategy and reports success with a tip dialog or
     * failure with the server's reason; the request is stored under key "7" until either callback
     * removes it.
     */
    private void addStrategyAndTrackKeyword(Strategy s, int strategyFrom) {
        if (s == null) {
            return;
        }
        DialogUtil.showProgressDialog(TrackActivity.this);
        LoadControler controler = mStrategyModel.addStrategy(this,
                strategyFrom, s,
                new IStrategyBiz.AddStrategySuccessCallback() {

                    @Override
                    public void onSuccess(List<Strategy> data, AddStrategyResult info, String content,
                                          int actionId) {
                        DialogUtil.dismissDialog();
                        DialogUtil.showTipDialog(TrackActivity.this, getString(R.string.follow_success));
                        if (mRequestCache != null) {
                            mRequestCache
                                    .removeRequest("7");
                        }
                    }

                    @Override
                    public void onError(String reason, String errCode,
                                        int actionId) {
                        DialogUtil.dismissDialog();
                        MessageUtils.showSimpleMessage(TrackActivity.this,
                                reason);
                        if (mRequestCache != null) {
                            mRequestCache
                                    .removeRequest("7");
                        }
                    }
                });

        if (controler != null) {
            mRequestCache.pushRquest("7", controler);
        }
    }

    /**
     * Removing the pending message first collapses bursts of calls into one pending update.
     */
    private void updateView() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_UPDATE_VIEW);
            mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
        }
    }

    /**
     * Runs on every text change. Empty input restores the cached recommendations, or loads them if
     * none are cached; two or more characters schedule a background search 100 ms later; a single
     * character only cancels the previous search.
     */
    private void autoSearchKeyword() {
        // Cancelling first means only the last keystroke's search survives: a queued search is
        // dropped and an in-flight request is cancelled.
        removeOldSearch();

        String keyword = mEtInput.getText().toString().trim();

        Message msg = mSyncHandler.obtainMessage(THREAD_HANDLE_AUTO_SEARCH);
        msg.obj = keyword;
        // With emptyCheck true the message is built but never sent.
        if (StringUtils.emptyCheck(keyword)) {
            if (mListView != null) {
                mListView.setPullLoadEnable(true);
            }
            if (mThemeList == null || mThemeList.size() == 0) {
                loadRecommendTheme();
            }else {
                mListViewAdapter.setDataList(mThemeList);
                updateView();
            }
            mTvRecommend.setText("热门推荐");
            showRecommendList();
        } else if (keyword.length() >= 2) {
            if (mListView != null) {
                mListView.setPullLoadEnable(true);
            }
            mSyncHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Called before each new search so a slower earlier request cannot overwrite newer results.
     */
    private void removeOldSearch() {
        // 防止重复搜索
        mSyncHandler.removeMessages(THREAD_HANDLE_AUTO_SEARCH);
        syncCancelSearchRequest(true);
    }

    /**
     * With isCancel true the in-flight request is cancelled; the search callbacks pass false
     * because their request has already finished and only the handle needs clearing.
     */
    private void syncCancelSearchRequest(boolean isCancel) {
        if (mSearchControler != null) {
            // The handle is re-checked inside the block because the search thread and the
            // callbacks both change it.
            synchronized (mSearchControler) {
                if (mSearchControler != null) {
                    if (isCancel) {
                        mSearchControler.cancel();
                    }
                    mSearchControler = null;
                }
            }
        }
    }

    /**
     * Called on the search thread from MyHandlerThread; the returned controller is kept so the
     * next keystroke can cancel it.
     */
    private void getSearchTheme(String keyword) {
        mSearchControler = mThemeModel.searchTheme(this, keyword,
                new BaseModel.BaseCallback() {

                    @Override
                    public void onError(String reason, String errCode, int actionId) {
                        syncCancelSearchRequest(false);
                    }

                    @Override
                    public void onSuccess(BaseResult bresult, String content,
                                          int actionId) {
                        syncCancelSearchRequest(false);
                        handleSearchSuccess(bresult);
                    }
                });
    }

    /**
     * Rebuilds the list from a search reply: entries from getAcs are placed before the regular
     * results, then everything is copied into mSearchList. Example: acs [A] and result [B, C] give
     * [A, B, C].
     */
    private void handleSearchSuccess(BaseResult bresult) {
        // Empties whatever list the adapter currently holds before the new results are set.
        mListViewAdapter.getDataList().clear();
        SearchThemeResult finalResult = (SearchThemeResult) bresult;
        List<TianJiThemeResult.ThemeResult.Theme> dataList = finalResult.getResult() != null
                ? finalResult.getResult() : new ArrayList<TianJiThemeResult.ThemeResult.Theme>();
        if (finalResult.getAcs() != null) {
            if (finalResult.getAcs().size() > 0) {
                dataList.addAll(0, finalResult.getAcs());
            }
        }
        mSearchList.clear();
        mSearchList.addAll(dataList);
        if (dataList != null) {
            mListViewAdapter.setDataList(mSearchList);
            // The body keyword row is shown only when the search found nothing, offering to create
            // a strategy for the typed text.
            mLlKeyword.setVisibility(dataList.size() != 0 ? View.GONE
                    : View.VISIBLE);
            // The reply's own list is emptied after its items were copied into mSearchList, which
            // the adapter keeps.
            dataList.clear();
        }
        updateView();
        mListView.getmFooterView().setHintText(
                getString(R.string.xlistview_footer_hint_no_data));
        // No results hide the whole list; otherwise the header text changes, which also turns off
        // paging in onLoadMore.
        if (mSearchList.size() == 0) {
            hideRecommendList();
        } else {
            mTvRecommend.setText("推荐");
            showRecommendList();
        }
    }

    /**
     * Hides the header tip, the divider and the list together, and only when all three views
     * exist.
     */
    private void hideRecommendList() {
        if (mLlHotRecommed != null && mListView != null && mVDvide != null) {
            mLlHotRecommed.setVisibility(View.GONE);
            mVDvide.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void showRecommendList() {
        if (mLlHotRecommed != null && mListView != null && mVDvide != null) {
            mLlHotRecommed.setVisibility(View.VISIBLE);
            mVDvide.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dismisses dialogs, drops cached data and stops both handlers before the background thread
     * quits.
     */
    @Override
    protected void onDestroy() {
        DialogUtil.dismissDialog();
        if (mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }

        if (mThemeList != null) {
            mThemeList.clear();
            mThemeList = null;
        }
        if (mFollowStrategys != null) {
            mFollowStrategys.clear();
            mFollowStrategys = null;
        }

        if (mAddSucceedDialog != null && mAddSucceedDialog.isShowing()) {
            mAddSucceedDialog.dismiss();
            mAddSucceedDialog = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Nulling mHandler makes later updateView and changeFocusData calls do nothing,
            // because both check it for null.
            mHandler = null;
        }

        if (mSyncHandler != null) {
            mSyncHandler.removeCallbacksAndMessages(null);
        }

        if(mHandlerThread != null) {
            // quitSafely only exists from API 18; older systems use quit, which discards pending
            // messages.
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        }

        mStrategyModel = null;
        mThemeModel = null;
        super.onDestroy();
    }

    /**
     * Limits the input to 24 width units: characters above code 128 count as two and the rest as
     * one. Example: twelve Chinese characters use 24 units; a thirteenth makes 26, so the last
     * character is removed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        char[] dest = new char[s.length()];
        s.getChars(0, s.length(), dest, 0);//获取从指定地方获取指定个数的字符
        int number = 0;
        for (char c : dest) {
            if (c > 128) {
                number += 2;
            } else {
                number += 1;
            }
        }
        if (number > 24) {
            // Editing the Editable from here calls this watcher again, so each pass removes one
            // more character until the text fits.
            s.delete(s.length() - 1, s.length());//删除最后一个字符
        }
        if (s.length() == 0 || mEtInput.getText().toString().trim() == null) {
            mIbDelete.setVisibility(View.GONE);
        }else {
            mIbDelete.setVisibility(View.VISIBLE);
        }
        // Both keyword rows show the current text; clearing the text hides the header row and the
        // body row.
        if (s.length() != 0) {
            if (mHeadLlKeyword.getVisibility() != View.VISIBLE) {
                mHeadLlKeyword.setVisibility(View.VISIBLE);
                headTvCreateStrategy.setVisibility(View.VISIBLE);
            }
            mHeadTvKeyword.setText(s.toString());
            mTvKeyword.setText(s.toString());
        } else {
            if (mHeadLlKeyword.getVisibility() == View.VISIBLE) {
                mHeadLlKeyword.setVisibility(View.GONE);
                headTvCreateStrategy.setVisibility(View.GONE);
            }
            if (mLlKeyword.getVisibility() == View.VISIBLE) {
                mLlKeyword.setVisibility(View.GONE);
            }
        }
        // Every change, including the trim above, goes on to the search scheduling.
        autoSearchKeyword();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both create-strategy rows, in the list header and in the body, go to the same confirm path
     * as the keyboard's done action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                finish();
                break;
            case R.id.track_voice_ib:
                break;
            case R.id.track_delete_ib:
                mEtInput.setText("");
                break;
            case R.id.tv_track_cancel:
                // Uses onBackPressed so the cancel button gets the same exit animation as the
                // system back key.
                onBackPressed();
                break;
            case R.id.ib_track:
                break;
            case R.id.ll_create_strategy:
                trackKeyword();
                break;
            case R.id.ll_head_create_strategy:
                trackKeyword();
                break;

        }
    }

    /**
     * overridePendingTransition is called right after finish so the exit animation applies to this
     * activity closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stack_stay, R.anim.stack_activity_exit);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Only the recommendation list pages; while search results are shown, with the header reading
     * "推荐", load-more stops at once with the no-data hint.
     */
    @Override
    public void onLoadMore() {

        // The header text decides the mode, so it must stay "热门推荐" exactly as autoSearchKeyword
        // sets it.
        if ("热门推荐".equals(mTvRecommend.getText())) {
            mPageNum++;
            loadRecommendTheme();
        } else {
            mListView.stopLoadMore();
            mListView.getmFooterView().setHintText(
                    getString(R.string.xlistview_footer_hint_no_data));
        }

    }

    /**
     * Debounces focus changes from the adapter: each call restarts a 2-second timer, so several
     * quick changes produce a single update event.
     */
    @Override
    public void changeFocusData(int position, String isFocus) {
        if (mHandler != null) {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Runs on the main thread, where the list and keyboard calls are made.
     */
    private class TrackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends whichever pull-refresh or load-more animation is running, and stamps the
                // refresh time when a refresh ends.
                case HANDLE_UPDATE_VIEW:
                    if (mListView != null) {
                        if (mListView.isPullRefreshEnable()
                                && mListView.isPullRefreshing()) {
                            mListView.stopRefresh();
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable()
                                && mListView.isPullLoading()) {
                            mListView.stopLoadMore();
                        }
                    }
                    break;
                case HANDLE_TRACK:
                    break;

                case HANDLE_SHOW_SOFTINPUT:
                    showSoftInput();
                    break;
                // Posts the "update" event with tag "update_theme" once the focus-change debounce
                // expires.
                case 2:
                    EventBus.getDefault().post("update", "update_theme");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false so the EditText still gets the touch and places its cursor as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.track_input_et:
                InputMethodManager inputManager = (InputMethodManager) mEtInput
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtInput, 0);
                break;
        }
        return false;
    }

    /**
     * Action id 6 is EditorInfo.IME_ACTION_DONE; other actions are left unhandled, and done hides
     * the keyboard before confirming the keyword.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == 6) {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
            }
            trackKeyword();
            handled = true;

        }
        return handled;
    }

    /**
     * The thread is its own Handler.Callback, so search messages run here instead of on the main
     * thread.
     */
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case THREAD_HANDLE_AUTO_SEARCH:
                    getSearchTheme(msg.obj.toString());
                    break;
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never called.
            return true;
        }

    }
}
