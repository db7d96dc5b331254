/*
 * Shows a web page as the header view of a SwipeMenuListView whose adapter wraps an empty string
 * array, so the list has no rows of its own. Pull-up loading is turned off, and the refresh,
 * load-more and item-click callbacks do nothing. The top-bar back view opens CommentDialogActivity
 * rather than closing this screen. onDestroy removes the header and destroys the web view before
 * the base class runs its teardown.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;
import com.valvozo.wentianji.view.webview.TianjiWebView;

public class NewsDetailTestActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

    // 返回
    private RelativeLayout mBack;
    private SwipeMenuListView mListView;
    private TianjiWebView mWebView;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_test_layout);
        initView();
        initData();
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.rl_top_bar_back);
        mBack.setOnClickListener(this);
        mListView = (SwipeMenuListView) findViewById(R.id.lv_news);
        // 不要ListView的上拉加载更多功能
        mListView.setPullLoadEnable(false);
        // 监听mListVie下拉刷新和上拉加载事件
        mListView.setXListViewListener(this);
        // 监听mListView的Item点击事件
        mListView.setOnItemClickListener(this);

        // The web view takes AbsListView layout params because it becomes a list header; the
        // WRAP_CONTENT height lets it size to the page.
        mWebView = new TianjiWebView(this);
        mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        mListView.addHeaderView(mWebView);
    }

    private void initData() {
        mWebView.loadUrl("http://toutiao.com/group/6295287832588059137/?iid=4577489855&app=news_article&tt_from=mobi"
                + "le_qq&utm_source=mobile_qq&utm_medium=toutiao_android&utm_campaign=client_share");
        String[] strs = {};
        // The header was added in initView, before this setAdapter call, which is the order older
        // ListView versions require for header views.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strs));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvozo.wentianji.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Teardown runs only while the web view is still attached. mWebView is set to null
        // afterwards, so a repeated call skips this block.
        if (mWebView != null && mWebView.getParent() != null) {
            mListView.removeHeaderView(mWebView);
            clearView();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Clears child views, cache, history and drawing cache before destroy. An exception from
     * destroy is logged rather than thrown, so onDestroy still reaches super.
     */
    private void clearView() {
        mWebView.removeAllViews();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroyDrawingCache();
        try {
            mWebView.destroy();
        } catch (Exception e) {
            Log.e("destroy", "windowleak---");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView.IXListViewListener#onRefresh()
     */
    @Override
    public void onRefresh() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView.IXListViewListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
     * int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back view is wired to this listener; it starts CommentDialogActivity
        // and leaves this activity open.
        switch (v.getId()) {
            case R.id.rl_top_bar_back:
                Intent intent = new Intent();
                intent.setClass(this, CommentDialogActivity.class);
                startActivity(intent);
                break;
        }
    }

}
