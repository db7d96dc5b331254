/*
 * Shows one strategy's news for one tab in a pull-to-refresh list. Cached news is loaded first,
 * then fresh pages are requested through the NewsFragmentCallback host. List updates, opening a
 * detail screen and removing an item are all posted as messages to one Handler, so they run in the
 * order they were sent. The host does the actual fetching and saving and calls back into
 * setDataList and updateView. mLoadCount holds the page number that onRefresh, onLoadMore and
 * onResume pass to the host. When the view is torn down, the cancel call and the save of the top
 * ten items both go to the host.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.NewsAdapter;
import com.valvozo.wentianji.adapter.NewsCircleAdapter;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.bizImpl.NewsModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements SwipeMenuListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener,
        SwipeMenuListView.ShowtoTopFloatButtonListener,
        NewsCircleAdapter.OnDeleteNewsListener {

    private static final String TAG = "NewsFragment";
    private static final boolean DEBUG = false;

    public View mLeftLine;

    public SwipeMenuListView mListView;

    private ImageView mIvEmpty;

    private TextView mTvEmpty;

    private NewsAdapter mAdapter;

    private ProgressBar mPloading;

    private Strategy mStrategy;

    private View mRoot;

    private Handler mHandler;

    private Context mContext;

    private ImageView mIvTotop;

    private static final int HANDLE_UPDATE_VIEW = 0;

    private static final int HANDLE_START_DETAIL_NEWS = 1;

    /**
     * 删除新闻
     * */
    private static final int HANDLE_REMOVE_ITEM = 2;

    /**
     * Index of the item the adapter asked to remove. onLoadMoreNews writes it and the
     * HANDLE_REMOVE_ITEM case reads it, so only the latest request's index is used if two are
     * pending.
     */
    private int position = 0;

    /**
     * Set in onCreateView. onResume clears it only after a fetch has actually been sent for the
     * current tab, so a tab that was created but not shown still fetches when it is next resumed.
     */
    public boolean firstLoad;

    int mTab;

    private NewsFragmentCallback mListener = null;

    /**
     * Page number for the host: 1 after a refresh or local load, then raised by one for each
     * load-more.
     */
    public int mLoadCount = 0;

    /**
     * @param ctx
     *            上下文
     * @param strategy
     *            当前策略
     * @param tab
     *            所属标签
     * */
    @SuppressLint("ValidFragment")
    public NewsFragment(Context ctx, Strategy strategy, int tab) {
        this.mContext = ctx;
        this.mStrategy = strategy;
        mTab = tab;
        // Only this constructor creates the Handler; updateView, onItemClick and onLoadMoreNews
        // all post to it.
        mHandler = new MyHandler();
    }

    public NewsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The context passed to the constructor is replaced by the hosting activity once a view is
        // created.
        mContext = this.getActivity();
        firstLoad = true;
        mRoot = inflater.inflate(R.layout.fragment_news_layout, container,
                false);
        mLeftLine = mRoot.findViewById(R.id.v_line_left);
        mListView = (SwipeMenuListView) mRoot.findViewById(R.id.news_listview);
        ViewGroup viewGroup = (ViewGroup) mRoot.findViewById(R.id.empty_view);
        mIvEmpty = (ImageView) viewGroup.findViewById(R.id.iv_empty);
        mTvEmpty = (TextView) viewGroup.findViewById(R.id.tv_empty);
        // The empty view's image and text are kept separately so setEmptyLevel can change them
        // later.
        mListView.setEmptyView(viewGroup);
        mIvTotop = (ImageView) mRoot.findViewById(R.id.iv_selectotop);
        mIvTotop.setOnClickListener(this);
        mPloading = (ProgressBar) mRoot.findViewById(R.id.loading);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setShowtoTopFloatButtonListener(this);
        // The adapter survives view re-creation, so it is built only once and keeps its list
        // across onDestroyView/onCreateView. The third argument is "gupiao" when the strategy is a
        // stock and "zhuti" otherwise.
        if (mAdapter == null) {
            mAdapter = new NewsAdapter(mContext, null,
                    mStrategy.isStock() ? "gupiao" : "zhuti", this);
        }
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mListener != null) {
            // Stops any fetch still running for this tab before the list is trimmed and saved.
            mListener.cancelCatchData(mTab);
        }
        if (mStrategy != null && mListener != null && mAdapter != null
                && mAdapter.getNewsList() != null) {
            final List<News> subNewsList;
            if (mAdapter.getNewsList().size() > 10) {
                // For more than 10 items, subList(0, 10) keeps indices 0 to 9, so 10 items are
                // saved. For 10 or fewer, the whole list is saved.
                subNewsList = mAdapter.getNewsList().subList(0, 10);
            } else {
                subNewsList = mAdapter.getNewsList();
            }
            // The rows are copied before the sublist is cleared, because clearing a subList also
            // removes those rows from the adapter's list. Without the copy, the background task
            // would save an empty list.
            final List<News> newsListCopy = new ArrayList<News>();
            newsListCopy.addAll(subNewsList);
            subNewsList.clear();

            Runnable savePartNewsRun = new Runnable() {
                @Override
                public void run() {
                    mListener.savePartNews(newsListCopy, mTab,
                            mStrategy.getStrategyId(),
                            mStrategy.getStrategyName());
                }
            };
            // Saving runs on the shared fixed thread pool rather than the main thread. It captures
            // mStrategy and mTab as they are when run() executes.
            NewFixedExecutor.getNewFixedThreadPoolInstance().execute(
                    savePartNewsRun);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // With no data, or on first load, cached news is shown at once and page 1 is fetched only
        // when this fragment's tab is the current one. Otherwise the existing list is just
        // redrawn.
        if (getDataList() == null || getDataList().size() == 0 || firstLoad) {
            if (mListener != null) {
                mLoadCount = 1;
                initLocalNews();
                if (mListener.getCurrentTab() == mTab) {
                    mListener.catchData(mLoadCount, false, mTab);
                    if (firstLoad) {
                        firstLoad = false;
                    }
                }
            }
        } else {
            updateView(false);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 显示loding
     * */
    public void showHoldOn() {
        // mPloading is null until onCreateView has run, so both of these methods do nothing before
        // the view exists.
        if (mPloading != null) {
            if (mPloading.getVisibility() != View.VISIBLE) {
                mPloading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏loding
     * */
    public void hideHoldOn() {
        if (mPloading != null) {
            if (mPloading.getVisibility() == View.VISIBLE) {
                mPloading.setVisibility(View.GONE);
            }
        }
    }

    public void share() {
        if (mStrategy == null) {
            String errorStr = mContext.getResources().getString(
                    R.string.no_share_strategy);
            Logger.e(TAG, errorStr);
            MessageUtils.showSimpleMessage(mContext, errorStr);
        } else {

            Map<String, String> map = new HashMap<String, String>();
            map.put("strategyName", mStrategy.getStrategyName());
            map.put("strategyId", mStrategy.getStrategyId());
            // The share payload always has a strategy name, id and time interval. Title, summary
            // and image come from the first news item when the list has one; otherwise they are
            // resource strings and an empty image URL.
            map.put("time",
                    TimeUtils.time2Interval(mStrategy.getLastNewsTime()));
            String imgUrl = "";
            String firstTitle = mContext.getResources().getString(
                    R.string.share_description_info);
            List<News> dataList = getDataList();
            String summary = mContext.getResources().getString(
                    R.string.share_newsdetail_info);
            if (dataList != null && dataList.size() > 0) {
                imgUrl = dataList.get(0).getImageUrls();
                firstTitle = dataList.get(0).getTitle();
                summary = dataList.get(0).getSummary();
            }
            map.put("summary", summary);
            map.put("imgUrl", imgUrl);
            map.put("firstTitle", firstTitle);
            boolean mode = UserSettingKeeper.getNightMode(mContext);
            // The dialog theme follows the stored night-mode setting.
            int theme = mode ? R.style.NightDialogTheme
                    : R.style.DayDialogTheme;
            ShareDialog dialog = new ShareDialog(mContext, map,
                    R.string.share_summary, theme);
            dialog.show();
        }
    }

    public void setDataList(List<News> newsList) {
        if (mAdapter != null) {
            // The adapter takes the list passed in, and the list is redrawn at once.
            mAdapter.setNewsList(newsList);
            mAdapter.notifyDataSetChanged();
        }
    }

    public List<News> getDataList() {
        List<News> newsList = null;
        if (mAdapter != null) {
            newsList = mAdapter.getNewsList();
        }
        return newsList;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getTab() {
        return mTab;
    }

    public void setNewsCallbackListener(NewsFragmentCallback listener) {
        this.mListener = listener;
    }

    public void updateView(boolean isTabChanged) {
        // Pending update messages are removed before sending, so several quick calls lead to a
        // single redraw.
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_UPDATE_VIEW;
        if (isTabChanged) {
            msg.arg1 = 1;
        }
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        mHandler.sendMessage(msg);
    }

    private class MyHandler extends Handler {
        /**
         * 处理消息
         * */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Redraws the list and ends any pull-refresh or load-more in progress. A finished
            // refresh stamps the current time as the refresh time. The loading bar is hidden last.
            case HANDLE_UPDATE_VIEW: {
                if (mAdapter != null) {
                    if (mListView.getAdapter() == null) {
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mListView.isPullRefreshEnable()
                            && mListView.isPullRefreshing()) {
                        mListView.stopRefresh();
                        mListView.setRefreshTime(new Date());
                    }
                    if (mListView.isPullLoadEnable()
                            && mListView.isPullLoading()) {
                        mListView.stopLoadMore();
                    }
                    hideHoldOn();
                }
                break;
            }
            case HANDLE_START_DETAIL_NEWS: {
                int position = msg.arg1;
                News news = mAdapter.getItem(position);
                // The item is marked as read before being sent, so the detail screen and the
                // redrawn list both see it as read. Request code 3 is the one onActivityResult
                // checks for, and "index" lets the result find this row again.
                news.setSkim(true);
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("news", news);
                intent.putExtra("index", position);
                startActivityForResult(intent, 3);
                // Records the news id in the reading history through the model proxy.
                TianjiModelFactory.getNewsModelProxy(mContext).addNewsToHistroy(news.getId());
                break;
            }
            case HANDLE_REMOVE_ITEM: {
                if (mAdapter != null) {
                    mAdapter.getNewsList().remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                // Keeps the list filled after deletions: for example, removing one of 5 items
                // leaves 4, which is below 5, so the next page is requested.
                if (mAdapter.getNewsList().size() < 5) {
                    NewsFragment.this.onLoadMore();
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Level 0 shows the image with no text; any other level adds the empty-news tip.
     */
    public void setEmptyLevel(int level) {
        mIvEmpty.setImageLevel(level);
        if (level == 0) {
            mTvEmpty.setText("");
        } else {
            mTvEmpty.setText(R.string.empty_news_tip);
        }
    }

    public void setSelection(int position) {
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    /**
     * Host contract: catchData fetches a page for a tab (isLoadMore tells whether to append),
     * cancelCatchData stops it, savePartNews stores the rows kept on teardown, and
     * getCurrentTab/getTabValue map tabs to the visible tab and to the media-type index.
     */
    public interface NewsFragmentCallback {
        public void catchData(int loadCount, final boolean isLoadMore, int tab);

        public boolean isConnected();

        public void cancelCatchData(int tab);

        public void savePartNews(List<News> subNewsList, int tab,
                String strategyId, String strategyName);

        public int getCurrentTab();

        int getTabValue(int tab);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1. When offline, updateView is still called so the
        // pull-refresh spinner stops.
        if (mListener != null) {
            if (mListener.isConnected()) {
                mLoadCount = 1;
                mListener.catchData(mLoadCount, false, mTab);
            } else {
                MessageUtils.showSimpleMessage(mContext,
                        R.string.network_disconnect);
                updateView(false);
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (mListener != null) {
            if (mListener.isConnected()) {
                // Moves to the next page before asking: after a refresh sets 1, the first
                // load-more requests page 2.
                mLoadCount++;
                mListener.catchData(mLoadCount, true, mTab);
            } else {
                MessageUtils.showSimpleMessage(mContext,
                        R.string.network_disconnect);
                updateView(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List positions include header rows; with one header, a click at position 3 maps to
        // adapter item 2. Header clicks give a negative value and are ignored.
        int startPosition = position - mListView.getHeaderViewsCount();
        if (startPosition >= 0) {// 防止头部被点击
            if (!NetworkState.getInstance(mContext).isConneted()) {
                MessageUtils.showSimpleMessage(mContext,
                        R.string.network_disconnect);
            } else {
                // Opening details needs both a network connection and a stored access token;
                // either one missing only shows a message.
                if (AccessTokenKeeper.getAccessToken(mContext) == null) {
                    MessageUtils.showSimpleMessage(mContext,
                            R.string.no_token);
                } else {

                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = startPosition;
                    msg.what = HANDLE_START_DETAIL_NEWS;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onLoadMoreNews(int position) {
        this.position = position;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLE_REMOVE_ITEM);
        }
    }

    /**
     * 获取本地数据
     * */
    public void initLocalNews() {
        Map<String, String> params = new HashMap<String, String>();
        // Queries the local store for the first page of this strategy. mediaType is taken from
        // NewsModel.MEDIA_TYPE_ARRAY using the host's value for this tab, or index 0 when no host
        // is set.
        params.put("strategyId", mStrategy.getStrategyId());
        params.put("keyword", mStrategy.getStrategyName());
        int value = 0;
        if (mListener != null) {
            value = mListener.getTabValue(mTab);
        }
        params.put("mediaType",
                NewsModel.MEDIA_TYPE_ARRAY[value]);
        params.put("pageNum", "1");
        List<News> localNewsList = TianjiModelFactory.getNewsModelProxy(mContext).getLocalNewsList(
                mContext, params);
        mLoadCount = 1;
        // The load-more footer is shown only when more than 3 cached items exist; with 3 or fewer
        // it is hidden.
        if (localNewsList.size() > 3) {
            mListView.showFooterView();
        } else {
            mListView.hideFootView();
        }
        setDataList(localNewsList);
        // Passes true to mark this as a tab-change redraw.
        updateView(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the detail screen (request 3) with result code 1000 and data are used.
        // The row at "index" then takes the "value" extra as its collected state.
        if (requestCode == 3
                && resultCode == 1000 && data != null) {
            int index = data.getIntExtra("index", -1);
            String collected = data.getStringExtra("value");
            if (index != -1 && collected != null) {
                News news = getDataList().get(index);
                news.setCollected(collected);
                updateView(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Scrolls back to the first row and hides the button until the list asks to show it again.
        if (v.getId() == R.id.iv_selectotop) {
            setSelection(0);
            mIvTotop.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFloatButton() {
        mIvTotop.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideFloatButton() {
        mIvTotop.setVisibility(View.GONE);
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
