/*
 * Shows a strategy's news feed as a ViewPager of NewsFragment pages, one per content type turned
 * on in the user's content setting, with a tab strip above it. handleIntent resolves the Strategy,
 * then initTabs builds four parallel lists indexed by pager position: fragments, tab labels,
 * indicator views and TabEnum types. Tab clicks and page swipes both go through goTab, which marks
 * the tab, moves the pager and starts catchNewsList when the page has nothing loaded yet.
 * Fragments ask for loads through the NewsFragmentCallback methods, and results are filtered
 * against ACache and written back into that fragment's list. Each pending request sits in
 * mLoadControlerCache under the key "3_" plus its position.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.adapter.TJMainViewPageAdapter;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.news.NewsListResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IContentSettingBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.bizImpl.NewsModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppManager;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, NewsFragment.NewsFragmentCallback {

    private static final String TAG = "NewsActivity";
    /**
     * Pages in pager order; the adapter made in init is built on this same list, so initTabs must
     * fill it before setAdapter runs.
     */
    List<NewsFragment> mFragments;

    ViewPager mVpNews;

    TJMainViewPageAdapter mAdapter;

    /**
     * TabEnum of each pager position, parallel to mFragments, tvChecked and vChecked; it turns a
     * position into the content type sent to the server.
     */
    private List<TabEnum> tabChecked;

    /**
     * Pager positions of the tabs, assigned by initTabs in the order all, news, blog, bbs, friend,
     * announcement, skipping tabs that are off. They are static, so the values are shared by every
     * instance of this activity.
     */
    public static int TAB_ALL = 0;

    public static int TAB_NEWS = 0;

    public static int TAB_BLOG = 0;

    public static int TAB_BBS = 0;

    public static int TAB_FRIEND = 0;

    public static int TAB_ANNOUNCEMENT = 0;

    /**
     * Pager position of the selected tab; setCheckedTab reads it as the previously selected tab,
     * so it is changed only after that call.
     */
    private int mCurrentTab = 0;

    private TextView mTvTitle;

    private Strategy mStrategy;

    private TextView mTvTabAll;

    private TextView mTvTabNews;

    private TextView mTvTabBlog;

    private TextView mTvTabForum;
    private TextView mTvTabFriend;

    private TextView mTvTabAnnouncement;

    private View vAll;

    private View vNews;

    private View vBlog;
    private View vBbs;

    private View vMm;
    private View vAnnouncement;

    private ViewGroup mRlBack;

    private ImageView mRlShare;

    private ImageView mRlIndex;

    /**
     * Tab labels by pager position, recoloured by setCheckedTab.
     */
    private List<TextView> tvChecked;

    /**
     * Indicator views under the labels by pager position; only the selected one is made VISIBLE.
     */
    private List<View> vChecked;

    /**
     * Holds pending list requests keyed "3_" plus pager position; an entry is removed when its
     * request finishes either way, when goTab reloads that tab, and by cancelCatchData.
     */
    private LoadControlerCache mLoadControlerCache;

    private ACache mACache;

    /**
     * Background looper that serves the delayed DISSMISS_DIALOG message posted in init.
     */
    private NewsHandlerThread mHandlerThread;

    private Handler mHandler;

    private IContentSettingBiz contentSettingModel;

    private static final int DISSMISS_DIALOG = 1;

    /**
     * Decides whether onError logs the error text.
     */
    private static final boolean DEBUG = true;

    /**
     * Content types a tab can show; value indexes NewsModel.MEDIA_TYPE_ARRAY and stays fixed,
     * while a tab's pager position depends on which tabs are turned on.
     */
    public enum TabEnum {
        all(0), news(1), blog(2), bbs(3), friend(4), announcement(5);
        private int value;

        TabEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Handler.Callback run on its own thread; it dismisses the progress dialog on DISSMISS_DIALOG
     * and returns true for every message.
     */
    private class NewsHandlerThread extends HandlerThread implements Handler.Callback {

        public NewsHandlerThread(String name) {
            super(name);

        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISSMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;

                default :
                    break;
            }
            return true;
        }
    }

    /**
     * Selects a tab by pager position. Returning early for the current tab also stops recursion:
     * changePage moves the pager, the pager calls onPageSelected, and that second goTab finds
     * mCurrentTab already equal to tab. A page with an empty list or still in its first load drops
     * any stored request for that position and fetches page 1 as a refresh; otherwise it only
     * redraws.
     */
    private void goTab(int tab) {
        if (mCurrentTab != tab) {
            // Must run before mCurrentTab changes, since it uncolours the tab at the old
            // mCurrentTab.
            setCheckedTab(tab);
            mCurrentTab = tab;
            changePage(tab, true);
            NewsFragment nf = mFragments.get(tab);
            List<News> list = nf.getDataList();
            if (list == null || list.size() == 0||nf.isFirstLoad()) {
                if(mLoadControlerCache!=null){
                    mLoadControlerCache.removeRequest("3_"+tab);
                }
                catchNewsList(1, false, tab);
            }else{
                nf.updateView(true);
            }
        }
    }

    public void initTabTheme(int currentTab) {
    }

    /**
     * Uncolours the tab at mCurrentTab (light gray at night, dark gray by day), colours the new
     * tab and moves the indicator. When tab equals mCurrentTab, as in handleIntent, the second
     * call of each pair wins, so that tab ends up checked.
     */
    public void setCheckedTab(int tab) {
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            tvChecked.get(mCurrentTab).setTextColor(getResources().getColor(R.color.light_gray));
            tvChecked.get(tab)
                    .setTextColor(getResources().getColor(R.color.news_tab_text_color_checked));
        } else {
            tvChecked.get(mCurrentTab).setTextColor(getResources().getColor(R.color.dark_gray));
            tvChecked.get(tab)
                    .setTextColor(getResources().getColor(R.color.news_tab_text_color_checked));
        }
        vChecked.get(mCurrentTab).setVisibility(View.INVISIBLE);
        vChecked.get(tab).setVisibility(View.VISIBLE);
    }

    private void changePage(int tab, boolean isSmooth) {
        if(mVpNews.getCurrentItem() != tab){
            mVpNews.setCurrentItem(tab, isSmooth);
        }
    }

    /**
     * 获取资讯信息
     * 
     * @param isLoad 判断是上拉加载更多还是下拉刷新
     */
    private void catchNewsList(int pageIndex, final boolean isLoad, final int tab) {
        // The waiting view and empty level 0 are shown only for the visible tab when it has no
        // items, so a load-more or a load of a hidden tab leaves the screen as it is.
        List<News> newsList = mFragments.get(tab).getDataList();
        if ((newsList == null || newsList.size() == 0) && mCurrentTab == tab) {
            showHoldOn();
            mFragments.get(tab).setEmptyLevel(0);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("strategyId", mStrategy.getStrategyId());
        params.put("keyword", mStrategy.getStrategyName());
        // Position maps to a TabEnum and then to a media type; with the setting "10101" position 2
        // is bbs, so MEDIA_TYPE_ARRAY[3] is sent.
        params.put("mediaType", NewsModel.MEDIA_TYPE_ARRAY[tabChecked.get(tab).getValue()]);
        params.put("pageNum", pageIndex + "");
        // Stock strategies send genre gupiao, all others zhuti.
        if (mStrategy.isStock()) {
            params.put("genre", "gupiao");
        } else {
            params.put("genre", "zhuti");
        }
        // The boolean passed here marks a refresh, the opposite of isLoad.
        LoadControler controler = TianjiModelFactory.getNewsModelProxy(this).getNewsList(this,
                params, mStrategy, !isLoad, new INewsBiz.NewsCallback() {

                    @Override
                    public void onSuccess(NewsListResult newsListResult, String data, int actionType, boolean isRefresh) {
                        List<News> result = newsListResult.getNews();
                        if (result == null) {
                            result = new ArrayList<News>();
                        }
                        // 去掉已缓存的资讯
                        if (result != null && result.size() != 0) {
                            // Drops items whose id is in ACache. The i-- keeps the index on the
                            // element that slid into the removed slot: for [a, b, c] with a and b
                            // cached, i=0 removes a, i returns to 0 and removes b, then c is kept.
                            for (int i = 0; i < result.size(); i++) {
                                if (mACache != null
                                        && mACache.getAsString(result.get(i).getId()) != null) {
                                    result.remove(i);
                                    i--;
                                }
                            }
                        }
                        NewsFragment nf = mFragments.get(tab);
                        // A load-more appends to the existing list and hides the footer when
                        // nothing new came back; a refresh replaces the list.
                        if (isLoad) {
                            if (result == null || result.size() == 0) {
                                nf.mListView.hideFootView();
                            }
                            if(nf.getDataList() != null){
                                nf.getDataList().addAll(result);
                                nf.notifyDataSetChanged();
                            }else{
                                nf.setDataList(result);
                            }
                        } else {
                            if (nf.mListView != null) {
                                // On refresh the footer appears only for more than three new
                                // items: four shows it, three hides it.
                                if (result.size() > 3) {
                                    nf.mListView.showFooterView();
                                } else {
                                    nf.mListView.hideFootView();
                                }
                            }
                            List<News> list = nf.getDataList();
                            if(list == null){
                                nf.setDataList(result);
                            }else{
                                list.clear();
                                list.addAll(result);
                                nf.notifyDataSetChanged();
                            }
                        }
                        // An empty list after the update sets empty level 1 and hides mLeftLine.
                        if (nf.getDataList().size() == 0) {
                            nf.setEmptyLevel(1);
                            nf.mLeftLine.setVisibility(View.GONE);
                        } else {
                            nf.mLeftLine.setVisibility(View.VISIBLE);
                        }
                        // The first-load state ends only once the list holds something, so goTab
                        // keeps reloading a tab that came back empty.
                        if (nf.isFirstLoad() && nf.getDataList().size() != 0) {
                            nf.setFirstLoad(false);
                        }
                        // An empty page steps mLoadCount back, clamped at zero.
                        if (result == null || result.size() == 0) {
                            nf.mLoadCount--;
                            if (nf.mLoadCount < 0)
                                nf.mLoadCount = 0;
                        }
                        // Only the visible tab redraws; otherwise the hold-on view is hidden, and
                        // hideHoldOn acts on the fragment at mCurrentTab, not on this tab.
                        if (tab == mCurrentTab) {
                            nf.updateView(!isLoad);
                        } else {
                            hideHoldOn();
                        }
                        // The finished request's entry is dropped here and in onError alike.
                        if (mLoadControlerCache != null) {
                            mLoadControlerCache.removeRequest("3_" + tab);
                        }
                        DialogUtil.dismissDialog();
                    }

                    @Override
                    public void onError(final String errorObject, String errorListener, int actionType) {
                        DialogUtil.dismissDialog();
                        if(DEBUG){
                            Logger.e(TAG,errorObject);
                        }
                        NewsFragment nf = mFragments.get(tab);
                        if (nf.getDataList() == null || nf.getDataList().size() == 0) {
                            nf.setEmptyLevel(1);
                            nf.mLeftLine.setVisibility(View.GONE);
                        } else {
                            nf.mLeftLine.setVisibility(View.VISIBLE);
                        }
                        // Here mLoadCount is stepped back only for the visible tab and without a
                        // floor at zero; updateView gets true for a refresh and false for a
                        // load-more.
                        if (tab == mCurrentTab) {
                            nf.mLoadCount--;
                            nf.updateView(isLoad ? false : true);

                        }
                        hideHoldOn();
                        if (mLoadControlerCache != null) {
                            mLoadControlerCache.removeRequest("3_" + tab);
                        }

                    }
                });
        // Stored under the same key that goTab, cancelCatchData and both callbacks remove.
        if (controler != null) {
            mLoadControlerCache.pushRquest("3_" + tab, controler);
        }
    }

    /**
     * Both hold-on helpers act on the current tab's fragment, whichever tab a request belongs to.
     */
    private void showHoldOn() {
        mFragments.get(mCurrentTab).showHoldOn();

    }

    private void hideHoldOn() {
        mFragments.get(mCurrentTab).hideHoldOn();
    }

    private void share() {
        // Shares from the all tab's fragment whichever tab is showing.
        mFragments.get(TAB_ALL).share();
    }

    private void goTiajiIndex() {
        Intent intent = new Intent(NewsActivity.this, TianjinIndexActivity.class);
        // Passes the strategy both as id and name extras and as the whole Parcelable.
        intent.putExtra("strategyId", mStrategy.getStrategyId());
        intent.putExtra("StrategyName", mStrategy.getStrategyName());
        intent.putExtra("strategy", mStrategy);
        startActivity(intent);
    }

    private void handleIntent() {
        // A Parcelable strategy wins; the id, name and isStock extras are read only when it is
        // absent.
        mStrategy = getIntent().getParcelableExtra("strategy");
        if (mStrategy == null && getIntent().getStringExtra("strategyId") != null) {
            // The add-keyword screens pass the strategy as its id, name and isStock.
            mStrategy = new Strategy();
            mStrategy.setStrategyId(getIntent().getStringExtra("strategyId"));
            mStrategy.setStrategyName(getIntent().getStringExtra("strategyName"));
            mStrategy.setStock(getIntent().getBooleanExtra("isStock", false));
        }
        if (mStrategy != null) {
            // Stock strategies with stock data show name and code separated by two tabs; others
            // show the strategy name.
            if (mStrategy.isStock() && mStrategy.getStock() != null) {
                mTvTitle.setText(mStrategy.getStock().getStockName() + "\t\t"
                        + mStrategy.getStock().getStockCode());
            } else {
                mTvTitle.setText(mStrategy.getStrategyName());
            }
            // Fragments must exist before setAdapter. No load starts here: mCurrentTab is already
            // 0, and goTab ignores the tab that is already current.
            initTabs();
            mVpNews.setAdapter(mAdapter);
            mCurrentTab = TAB_ALL;
            changePage(mCurrentTab, false);
            setCheckedTab(mCurrentTab);
            // The listener goes on last, so the initial positioning never reaches goTab.
            mVpNews.setOnPageChangeListener(this);
        } else {
            // Without a strategy there is nothing to load, so the screen closes after a message.
            MessageUtils.showSimpleMessage(this, R.string.no_strategy);
            finish();
        }
    }

    /**
     * Builds the tabs from the content setting string, whose first five characters turn news,
     * blog, bbs, friend and announcement on with '1'; a shorter string throws at the missing
     * index. All is always first, at position 0. Example: "10101" gives all=0, news=1, bbs=2,
     * announcement=3 and tabChecked [all, news, bbs, announcement].
     */
    private void initTabs() {
        String contentSetting = contentSettingModel.getInitialSetting(this);
        char[] checkedArray = contentSetting.toCharArray();
        int count = 0;

        tvChecked = new ArrayList<TextView>();
        vChecked = new ArrayList<View>();
        tabChecked = new ArrayList<TabEnum>();

        mTvTabAll.setOnClickListener(this);
        tvChecked.add(mTvTabAll);
        vChecked.add(vAll);
        TAB_ALL = count;

        NewsFragment allFragment = new NewsFragment(this, mStrategy, TAB_ALL);
        mFragments.add(allFragment);
        allFragment.setNewsCallbackListener(this);

        tabChecked.add(TabEnum.all);
        count++;

        if ('1' == checkedArray[0]) {
            mTvTabNews.setVisibility(View.VISIBLE);
            // Each tab that is on starts with its indicator hidden; setCheckedTab shows the
            // selected one.
            vNews.setVisibility(View.INVISIBLE);

            mTvTabNews.setOnClickListener(this);
            tvChecked.add(mTvTabNews);
            vChecked.add(vNews);
            TAB_NEWS = count;

            NewsFragment nf = new NewsFragment(this,
                    mStrategy, TAB_NEWS);
            nf.setNewsCallbackListener(this);
            mFragments.add(nf);

            tabChecked.add(TabEnum.news);
            count++;
        }

        if ('1' == checkedArray[1]) {

            mTvTabBlog.setVisibility(View.VISIBLE);
            vBlog.setVisibility(View.INVISIBLE);
            mTvTabBlog.setOnClickListener(this);
            tvChecked.add(mTvTabBlog);
            vChecked.add(vBlog);
            TAB_BLOG = count;

            NewsFragment nf = new NewsFragment(this,
                    mStrategy, TAB_BLOG);
            nf.setNewsCallbackListener(this);
            mFragments.add(nf);

            tabChecked.add(TabEnum.blog);
            count++;
        }

        if ('1' == checkedArray[2]) {
            mTvTabForum.setVisibility(View.VISIBLE);
            vBbs.setVisibility(View.INVISIBLE);
            mTvTabForum.setOnClickListener(this);
            tvChecked.add(mTvTabForum);
            vChecked.add(vBbs);
            TAB_BBS = count;
            NewsFragment nf = new NewsFragment(this,
                    mStrategy, TAB_BBS);
            nf.setNewsCallbackListener(this);
            mFragments.add(nf);
            tabChecked.add(TabEnum.bbs);
            count++;
        }

        if ('1' == checkedArray[3]) {
            mTvTabFriend.setVisibility(View.VISIBLE);
            vMm.setVisibility(View.INVISIBLE);
            mTvTabFriend.setOnClickListener(this);
            tvChecked.add(mTvTabFriend);
            vChecked.add(vMm);
            TAB_FRIEND = count;
            NewsFragment nf = new NewsFragment(this,
                    mStrategy, TAB_FRIEND);
            nf.setNewsCallbackListener(this);
            mFragments.add(nf);

            tabChecked.add(TabEnum.friend);
            count++;
        }

        if ('1' == checkedArray[4]) {
            mTvTabAnnouncement.setVisibility(View.VISIBLE);
            vAnnouncement.setVisibility(View.INVISIBLE);
            mTvTabAnnouncement.setOnClickListener(this);
            tvChecked.add(mTvTabAnnouncement);
            vChecked.add(vAnnouncement);
            TAB_ANNOUNCEMENT = count;
            NewsFragment nf = new NewsFragment(this,
                    mStrategy, TAB_ANNOUNCEMENT);
            nf.setNewsCallbackListener(this);
            mFragments.add(nf);

            tabChecked.add(TabEnum.announcement);
            count++;
        }

    }

    /**
     * Must run after setContentView, since it looks up views by id.
     */
    private void init(Bundle savedInstanceState) {
        mACache = ACache.get(this);
        // The dialog is shown at once and a DISSMISS_DIALOG message is queued on the background
        // thread for 7000 ms later, so a dismiss follows after seven seconds even if no load
        // callback arrives.
        DialogUtil.showProgressDialog(this, "加载中...");
        mHandlerThread = new NewsHandlerThread("NewsHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
        mHandler.sendEmptyMessageDelayed(DISSMISS_DIALOG, 7000);
        mLoadControlerCache = new LoadControlerCache();
        contentSettingModel = TianjiModelFactory.getContentSettingModelProxy(this);
        mVpNews = (ViewPager) findViewById(R.id.news_pager);
        mFragments = new ArrayList<NewsFragment>();
        mAdapter = new TJMainViewPageAdapter(getSupportFragmentManager(),
                mFragments);
        mRlBack = (ViewGroup) findViewById(R.id.iv_back);
        mRlShare = (ImageView) findViewById(R.id.iv_share);
        mRlIndex = (ImageView) findViewById(R.id.iv_go_tianji_index);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mRlIndex.setOnClickListener(this);
        mTvTabAll = (TextView) findViewById(R.id.tab_all_tv);
        mTvTabNews = (TextView) findViewById(R.id.tab_info_tv);
        mTvTabBlog = (TextView) findViewById(R.id.tab_blog_tv);
        mTvTabForum = (TextView) findViewById(R.id.tab_forum_tv);
        mTvTabFriend = (TextView) findViewById(R.id.tab_friend_tv);
        mTvTabAnnouncement = (TextView) findViewById(R.id.tab_announcement_tv);

        vAll = findViewById(R.id.v_all);
        vNews = findViewById(R.id.v_news);
        vBlog = findViewById(R.id.v_blog);
        vBbs = findViewById(R.id.v_bbs);
        vMm = findViewById(R.id.v_mm);
        vAnnouncement = findViewById(R.id.v_announcement);
    }

    private void initTheme(){
        // Runs before super.onCreate and setContentView so the chosen theme applies to the
        // inflated views.
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            setTheme(R.style.NightTheme);
        }else{
            setTheme(R.style.DayTheme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initTheme();
        // The tab pages are built again from the intent, so the system does not re-create them:
        // a NewsFragment gets its strategy, tab, handler and listener from this activity only.
        super.onCreate(null);
        setContentView(R.layout.activity_news_layout);
        AppManager.getAppManager().addActivity(this);
        // init must come first: handleIntent needs mTvTitle, mVpNews, mAdapter and
        // contentSettingModel.
        init(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to both analytics agents with the same page code and TAG.
        MobclickAgent.onResume(this);
        StatisticalAgent.getInstance().onResume("00002", TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause("00002", TAG, 0);
        // Leaving the screen dismisses the dialog and removes the queued dismiss message.
        DialogUtil.dismissDialog();
        if (mHandler != null) {
            mHandler.removeMessages(DISSMISS_DIALOG);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending requests and stops the background looper before the activity goes away.
        if (mLoadControlerCache != null) {
            mLoadControlerCache.clear();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_go_tianji_index:
                goTiajiIndex();
                break;
            case R.id.tab_all_tv:
                goTab(TAB_ALL);
                break;
            case R.id.tab_info_tv:
                goTab(TAB_NEWS);
                break;
            case R.id.tab_blog_tv:
                goTab(TAB_BLOG);
                break;
            case R.id.tab_forum_tv:
                goTab(TAB_BBS);
                break;
            case R.id.tab_friend_tv:
                goTab(TAB_FRIEND);
                break;
            case R.id.tab_announcement_tv:
                goTab(TAB_ANNOUNCEMENT);
                break;
            case R.id.tv_title:
                // Tapping the title scrolls the current page back to its first item.
                setSelectionToTop();
                break;
            default :
                break;
        }
    }

    private void setSelectionToTop() {
        mFragments.get(mCurrentTab).setSelection(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int tab) {
        // Swipes go through goTab just like tab clicks.
        goTab(tab);
    }

    @Override
    public void catchData(int pageNum, boolean isLoad, int tab) {
        // Fragments request a page here with their own pager position.
        catchNewsList(pageNum, isLoad, tab);
    }

    @Override
    public void cancelCatchData(int tab) {
        mLoadControlerCache.removeRequest("3_" + tab);
    }

    @Override
    public boolean isConnected() {
        return NetworkState.getInstance(this).isConneted();
    }

    @Override
    public void savePartNews(List<News> list, int tab, String strategyId, String strategyName) {
        // Converts the fragment's pager position to its TabEnum value before saving, as
        // catchNewsList does for the media type.
        TianjiModelFactory.getNewsModelProxy(this).savePartNews(this, list,
                tabChecked.get(tab).getValue(), strategyId, strategyName);
    }

    @Override
    public int getTabValue(int tab) {
        // Pager position to content type: under "10101", position 2 returns 3.
        return tabChecked.get(tab).getValue();
    }

    @Override
    public int getCurrentTab() {
        return mCurrentTab;
    }

}
