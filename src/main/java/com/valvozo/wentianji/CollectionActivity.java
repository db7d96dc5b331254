/*
 * Shows the user's saved collection items in a pull-to-refresh list, pages them in from the
 * collection model, and opens a detail screen chosen by each item's media type. onCreate builds
 * the views and calls loadNew; pull-down, the empty-view image and onResume (when mNeedLoadNews is
 * set) fetch page 1, while pull-up fetches the next page, and isLoadNew tells getCollections and
 * handleGetResult which case they are serving. A long press stores the item's index in position
 * and opens a popup whose delete entry sends that single item to deleteCollection, removing it
 * locally on success. Pending requests are kept in mRequestCache until their callback or
 * onDestroy, and MyHandler refreshes the list and dismisses dialogs on the main thread.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.adapter.CollectionAdapter;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AdapterView.OnItemLongClickListener {


    /**
     * Message what handled by MyHandler: it notifies the adapter, ends any running refresh or
     * load-more animation and resets the footer hint; what 1 instead only dismisses the current
     * dialog.
     */
    private static final int HANDLE_UPDATE_VIEW = 0;

    private View emptyView;
    //手动控制正在下拉刷新和正在加载更多
    private boolean isLoadNew;
    public static final int REQUEST_COLLECTION_DETAIL = 1;
    public static final String TAG = "CollectionActivity";
    // 页数
    private int pageNum = 0;
    private SwipeMenuListView lvCollections;
    // 数据adapter
    private CollectionAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so adding or removing here
     * changes what the list shows once the adapter is notified.
     */
    private List<CollectionsResult.NewsCollection> collections;

    private TextView tvTopBarTitle;
    private TextView tvEdit;
    private TextView mTvGiveUp;
    private LinearLayout btnDelete;
    private ViewGroup btnBack;
    // 重新加载资讯
    private static boolean mNeedLoadNews = false;
    private CollectionCallbackListener listener;

    /**
     * Edit-mode flag flipped by executeEdit and reported by isSelectable.
     */
    private boolean isEditing = false;

    private Handler mHandler;
    /**
     * True while the long-press popup is open (set in onItemLongClick, cleared on dismiss);
     * onItemClick does not navigate while it is set.
     */
    private boolean isLongClick = false;
    /**
     * Data index (header rows already subtracted) of the last long-pressed item; delete and
     * handleDelResult both act on this index.
     */
    private int position;

    private boolean firstInLong = false;

    /**
     * In-flight LoadControlers, pushed under fixed keys ("14" for the list fetch, "15" for delete)
     * and removed by the callback's actionId; onDestroy clears it and sets it to null.
     */
    private LoadControlerCache mRequestCache;
    private ICollectionBiz mCollectionModel;
    /**
     * Created in initView on the main thread, so handleMessage runs on the UI thread and may touch
     * views.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE_VIEW:

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (lvCollections.isPullRefreshEnable()
                                && lvCollections.isPullRefreshing()) {
                            lvCollections.stopRefresh();
                            lvCollections.setRefreshTime(new Date());
                        }
                        if (lvCollections.isPullLoadEnable()
                                && lvCollections.isPullLoading()) {
                            lvCollections.stopLoadMore();
                        }
                        // This path runs after a full page or an error, so the footer goes back to
                        // the normal hint because more pages may still follow.
                        lvCollections.getmFooterView().setHintText(R.string.xlistview_footer_hint_normal);
                    }
                    break;
                // Sent 5 s after initView as a fallback for the loading dialog, and 1 s after the
                // delete-success tip dialog.
                case 1:

                    DialogUtil.dismissDialog();
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00018";
        mRequestCache = new LoadControlerCache();
        //获取收藏业务逻辑的代理对象
        mCollectionModel = TianjiModelFactory.getCollectionModelProxy(this);
        initView();
        // Runs after initView because getCollections needs the list, adapter and handler that
        // initView creates.
        loadNew();
    }

    private void initView() {
        // Closed by the first request callback, or by the delayed message 1 sent below if nothing
        // answers within 5 s.
        DialogUtil.showProgressDialog(this, "加载中...");
        mTvGiveUp = (TextView) findViewById(R.id.tv_give_up);
        tvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        btnDelete = (LinearLayout) findViewById(R.id.btn_delete);
        lvCollections = (SwipeMenuListView) findViewById(R.id.lv_collections);
        btnBack = (ViewGroup) findViewById(R.id.rl_back);

        tvTopBarTitle.setText(R.string.title_collections);
        // 初始化数据和adapter
        collections = new ArrayList<CollectionsResult.NewsCollection>();
        adapter = new CollectionAdapter(this, collections, UserSettingKeeper.getNightMode(this));

        mHandler = new MyHandler();
        mHandler.sendEmptyMessageDelayed(1, 5000);


        mRequestCache = new LoadControlerCache();
        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        ImageView iv = (ImageView) findViewById(R.id.iv_empty);
        iv.setImageLevel(2);// 收藏为空时 iv显示收藏为空的状态的图片
        ((TextView) findViewById(R.id.tv_empty)).setText("");
        iv.setClickable(true);
        iv.setOnClickListener(this);
        // The list swaps to emptyView whenever the adapter has no rows; tapping its image retries
        // the fetch in onClick.
        lvCollections.setEmptyView(emptyView);

        lvCollections.setAdapter(adapter);
        lvCollections.setXListViewListener(this);
        // Both gestures report through setXListViewListener: pull-up to onLoadMore, pull-down to
        // onRefresh.
        lvCollections.setPullLoadEnable(true);
        lvCollections.setPullRefreshEnable(true);
        lvCollections.setOnItemClickListener(this);
        lvCollections.setOnItemLongClickListener(this);
        btnBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        mTvGiveUp.setOnClickListener(this);

    }

    /**
     * 加载最新资讯数据
     */
    public void loadNew() {
        // Marks the request as a page-1 load, so getCollections resets pageNum and handleGetResult
        // replaces the list.
        isLoadNew = true;
        getCollections();
    }

    /**
     * 获取收藏
     */
    private void getCollections() {
        // After onDestroy the model is null, so no request is sent.
        if (mCollectionModel != null) {
            Map<String, String> params = new HashMap<String, String>();
            // Example: with pages 1 and 2 loaded pageNum is 2; a load-more raises it to 3 and
            // sends "3", while a refresh sends "1" and sets pageNum to 1.
            if (isLoadNew) {
                pageNum = 1;
                params.put("pageNum", "1");
            } else {
                ++pageNum;
                params.put("pageNum", pageNum + "");
            }
            // The blocking spinner appears only when nothing is listed yet, so paging through a
            // filled list does not cover it.
            if (collections == null || collections.size() == 0) {
                DialogUtil.showProgressDialog(this, getString(R.string.loading));
            }

            LoadControler controler = mCollectionModel.getCollections(this, params, new ICollectionBiz.CollectionCallback() {
                @Override
                public void onSuccess(List<CollectionsResult.NewsCollection> result, String data, int actionId) {
                    DialogUtil.dismissDialog();
                    handleGetResult(result);
                    if (mRequestCache != null) {
                        mRequestCache.removeRequest(actionId + "");
                    }
                }

                @Override
                public void onError(String msg, String status, int actionId) {
                    DialogUtil.dismissDialog();
                    // 如果不是添加最新的则页码 -1
                    if (!isLoadNew) {
                        --pageNum;
                        if (pageNum < 0) {
                            pageNum = 0;
                        }
                    }
                    MessageUtils.showSimpleMessage(CollectionActivity.this, msg);
                    if (mHandler != null) {
                        // Routed through the handler so the refresh or load-more animation stops
                        // even though no data arrived.
                        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
                    }

                    DialogUtil.dismissDialog();
                    if (mRequestCache != null) {
                        mRequestCache.removeRequest(actionId + "");
                    }
                }
            });
            // Only a non-null controller is cached; a null one has nothing to track or clear.
            if(null != controler) {
                mRequestCache.pushRquest("14", controler);
            }
        }
    }

    private void handleGetResult(List<CollectionsResult.NewsCollection> result) {
        // A null result changes nothing: the list, pageNum and the animations are left as they
        // are.
        if (result != null) {
            // A refresh replaces the old items instead of appending to them.
            if (isLoadNew) {
                collections.clear();
            }
            if (result.size() > 0) {
                collections.addAll(result);
            } else {
                // An empty page rolls pageNum back, e.g. a load-more for page 4 that returns
                // nothing leaves it at 3 so the next pull asks for page 4 again.
                --pageNum;
            }
            // Fewer than 10 items is taken as the last page: the animations are stopped directly
            // and the footer shows the no-data hint (7 items gives that hint, 10 goes through the
            // handler, which shows the normal hint).
            if (result.size() < 10) {
                adapter.setDataList(collections);
                adapter.notifyDataSetChanged();
                if (lvCollections.isPullRefreshEnable()
                        && lvCollections.isPullRefreshing()) {
                    lvCollections.stopRefresh();
                    lvCollections.setRefreshTime(new Date());
                }
                if (lvCollections.isPullLoadEnable()
                        && lvCollections.isPullLoading()) {
                    lvCollections.stopLoadMore();
                }
                lvCollections.getmFooterView().setHintText(R.string.xlistview_footer_hint_no_data);
            } else {
                mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
            }

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_give_up:
                executeEdit();
                break;

            case R.id.btn_delete: // 删除按钮
                delete();
                break;
            case R.id.iv_empty: // 没有数据，点击重试按钮
                // A retry is skipped while a pull-down refresh is already running, to avoid a
                // duplicate page-1 request.
                if (!lvCollections.isPullRefreshing()) {
                    isLoadNew = true;
                    getCollections();
                }
                break;
            case R.id.ll_delete:
                // The tag holds the PopupWindow set in showPop; it is dismissed, and delete then
                // uses the position stored by onItemLongClick.
                PopupWindow popupWindow = (PopupWindow) v.getTag();
                popupWindow.dismiss();
                delete();
                break;
            default:
                break;
        }

    }

    public boolean isSelectable() {
        return isEditing;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Converts the list position to a data index, e.g. with one header row, row 3 is item 2.
        this.position = position - lvCollections.getHeaderViewsCount();
        // The delete popup is offered only with a network connection and a stored access token;
        // otherwise only a message is shown.
        if (!BaseModel.getInstance().isConnected(this)) {
            MessageUtils.showSimpleMessage(this, R.string.no_network);
        }
        // 是否获取到授权
        else if (AccessTokenKeeper.getAccessToken(this) == null) {
            MessageUtils.showSimpleMessage(this, R.string.no_token);
        } else {
            isLongClick = true;
            showPop(view);
        }
        // Returning false leaves the event unconsumed; isLongClick keeps onItemClick from opening
        // the detail meanwhile.
        return false;
    }

    private void showPop(View v) {
        PopupWindow popupWindow = new PopupWindow(this);

        // Shared long-press layout; only its delete entry is wired here.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_strategy_longclick, null);
        // 隐藏推送项
        ((LinearLayout) view.findViewById(R.id.ll_push)).setVisibility(View.GONE);


        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(this);
        // onClick reads this tag to dismiss the popup before deleting.
        llDelete.setTag(popupWindow);

        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A transparent background together with focusable and outside-touchable lets an outside
        // touch or Back dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Dims the activity to 0.7 alpha while the popup shows; the dismiss listener restores
        // alpha 1, clears the dim flag and resets isLongClick.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                isLongClick = false;
            }
        });


        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    public void executeEdit() {
        // Editing cannot start or end while the list is empty.
        if (collections.size() == 0) {
            return;
        }
        if (isEditing) { // 完成编辑
            mTvGiveUp.setVisibility(View.INVISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.hideDeleteButton();
            }
            adapter.setSelectable(false);
            // Leaving edit mode also clears every selection, so none carries over to the next edit
            // session.
            for (CollectionsResult.NewsCollection collection : collections) {
                collection.setSelected(false);
            }
        } else { // 编辑状态
            tvEdit.setVisibility(View.GONE);
            mTvGiveUp.setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.showDeleteButton();
            }
            adapter.setSelectable(true);
        }
        isEditing = !isEditing;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        // Positions past the data, such as the footer row, fall outside collections and are
        // ignored.
        int i = position - lvCollections.getHeaderViewsCount();
        if (i < collections.size()) {
            if (!isLongClick)
                goNews(i);
        }
    }

    /**
     * 跳转详情
     */
    private void goNews(int position) {
        // Screens: media type "7" or "100" opens the video screen by action, "6" with more than
        // two images opens PictureNewsActivity, and everything else opens NewsDetailActivity or
        // ACollectionActivity. In each branch getIsAndroid "true" picks the *2 converter. The
        // index extra lets onActivityResult find the item again.
        if (collections != null && collections.size() > position) {
            Intent intent = new Intent();
            CollectionsResult.NewsCollection collection = collections.get(position);
            if (collection.getMediaType() != null && (collection.getMediaType().equals("7") || collection.getMediaType().equals("100"))) {
                intent.putExtra("from", VideoNewsSourceActivity.FROM_COLLECTION_DETAIL);
                intent.putExtra("index", position);
                intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
                intent.putExtra("channel", collection.getChanelCode());
                if ("true".equals(collection.getIsAndroid())) {

                    MediaNewsResult.MediaNews news = CollectionsResult.collectionNewsToVideoNews2(collection);
                    intent.putExtra("news", news);

                } else {
                    MediaNewsResult.MediaNews news = CollectionsResult.collectionNewsToVideoNews(collection);
                    intent.putExtra("news", news);
                }
            } else if (collection.getMediaType() != null && collection.getMediaType().equals("6") && collection.getImgs() != null && collection.getImgs().size() > 2) {
                intent.putExtra("index", position);
                intent.putExtra("from", 7);
                intent.setClass(this, PictureNewsActivity.class);
                intent.putExtra("channel", collection.getChanelCode());
                if ("true".equals(collection.getIsAndroid())) {
                    News news = CollectionsResult.collectionNewsToNews2(collection);
                    intent.putExtra("news", news);
                } else {
                    //如果是旧的图集就装载这个参数
                    News news = CollectionsResult.collectionNewsToNews(collection);
                    intent.putExtra("news", news);
                    intent.putExtra("fromOldCollect", true);
                }
            } else {
                intent.putExtra("index", position);
                if ("true".equals(collection.getIsAndroid())) {
                    News news = CollectionsResult.collectionNewsToNews2(collection);
                    intent.setClass(this, NewsDetailActivity.class);
                    intent.putExtra("from", NewsDetailActivity.FROM_COLLECTIONS);
                    intent.putExtra("channel", collection.getChanelCode());
                    intent.putExtra("news", news);
                } else {
                    intent.setClass(this, ACollectionActivity.class);
                    intent.putExtra("collection", collections.get(position));
                }
            }
            // The request code ties the detail screen's answer to onActivityResult, which may
            // remove or update the item at the returned index.
            startActivityForResult(intent, REQUEST_COLLECTION_DETAIL);
        }
    }

    /**
     * 设置选中
     */
    private void setSelect(int position) {
        // Toggles one item's selection and redraws; indexes outside the list are ignored.
        if (collections != null && collections.size() > position) {
            boolean isSelected = collections.get(position).isSelected();
            collections.get(position).setSelected(!isSelected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // Pull-up asks getCollections for the page after pageNum.
        isLoadNew = false;
        getCollections();
    }

    @Override
    public void onRefresh() {
        isLoadNew = true;
        getCollections();
    }


    public void delete() {

        List<CollectionsResult.NewsCollection> newsIds = new LinkedList<CollectionsResult.NewsCollection>();
        newsIds.add(collections.get(position));
        delCollections(newsIds);
    }


    public void delCollections(final List<CollectionsResult.NewsCollection> newsIds) {

        // Same network and token checks as the long press, repeated because state can change while
        // the popup is open.
        if (!BaseModel.getInstance().isConnected(this)) {
            MessageUtils.showSimpleMessage(this, R.string.no_network);

        }
        // 是否获取到授权
        else if (AccessTokenKeeper.getAccessToken(this) == null) {
            MessageUtils.showSimpleMessage(this, R.string.no_token);
        } else if (mCollectionModel != null) {
            DialogUtil.showProgressDialog(this);

            LoadControler controler = mCollectionModel.deleteCollection(this, newsIds, new ICollectionBiz.CollectionCallback() {
                @Override
                public void onSuccess(List<CollectionsResult.NewsCollection> result, String data, int actionId) {
                    DialogUtil.dismissDialog();
                    if (mHandler != null) {
                        // The tip dialog is closed 1 s later by message 1 on the handler.
                        DialogUtil.showTipDialog(CollectionActivity.this, getString(R.string.delete_success));
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    // The local list changes only after the server confirms; on error the list is
                    // left as it is.
                    handleDelResult(newsIds);
                    if (mRequestCache != null) {
                        mRequestCache.removeRequest(actionId + "");
                    }
                }

                @Override
                public void onError(String msg, String status, int actionId) {
                    DialogUtil.dismissDialog();
                    MessageUtils.showSimpleMessage(CollectionActivity.this, msg);
                    if (mRequestCache != null) {
                        mRequestCache.removeRequest(actionId + "");
                    }
                }
            });
            if(null != controler) {
                mRequestCache.pushRquest("15", controler);
            }
        }

    }

    public void handleDelResult(List<CollectionsResult.NewsCollection> newsIds) {
        // Removes by the stored position rather than by the deleted items. After removing the last
        // item, it fetches page 1 again.
        collections.remove(position);
        if (collections.size() == 0) {
            isLoadNew = true;
            getCollections();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The handler pass also ends any animation and resets the footer hint.
        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
    }

    @Override
    public void onDestroy() {
        // Fields are set to null below so the null checks in late callbacks skip the handler,
        // cache and model; removing all messages drops pending delayed dialog dismissals.
        DialogUtil.dismissDialog();
        if(mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }
        if (collections != null) {
            collections.clear();
            collections = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mCollectionModel = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Reloads page 1 when setNeedLoadNews(true) was called while the screen was away.
        if (mNeedLoadNews) {
            Log.e("collectionfragment", "onresume-------loadnews()");
            loadNew();
            mNeedLoadNews = false;
        }
        super.onResume();
    }

    public void setNeedLoadNews(boolean needLoadNews) {
        mNeedLoadNews = needLoadNews;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty "value" means the detail screen un-collected the item, so it is removed at
        // the returned index; a non-empty "like_value" stores the new like state on that item. An
        // index of -1 (missing extra) skips both.
        if (requestCode == REQUEST_COLLECTION_DETAIL && resultCode == RESULT_OK) {
            String collectValue = data.getStringExtra("value");
            String likeValue = data.getStringExtra("like_value");
            int index = data.getIntExtra("index", -1);

            if (!TextUtils.isEmpty(collectValue) && index != -1) {
                collections.remove(index);
                adapter.setDataList(collections);
                adapter.notifyDataSetChanged();
            }

            if (!TextUtils.isEmpty(likeValue) && index != -1) {
                collections.get(index).setGoodNews(likeValue);
                adapter.setDataList(collections);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    private void updateView() {
        // Removing any queued update first keeps at most one pending, so rapid calls redraw once.
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
    }

    /**
     * adapter中的字号可能改变，所以这里需要重新初始化字号设置信息
     */
    public void dispatchFontSizeChange() {
        if (adapter != null) {
            adapter.initFontSize();
        }
    }

    /**
     * 设置管理Edit View的接口
     */
    public void setCollectionCallbackListener(CollectionCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * The host uses these callbacks; executeEdit calls showDeleteButton on entering edit mode and
     * hideDeleteButton on leaving it.
     */
    public interface CollectionCallbackListener {
        void showDeleteButton();

        void hideDeleteButton();

        void refreshCircleFragment();
    }
}
