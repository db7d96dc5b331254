/*
 * Shows the user's saved strategies in a pull-to-refresh swipe list and lets the user open, delete
 * or toggle push on them. onCreateView shows the locally stored list at once, and onResume fetches
 * the server list only when the last fetch is over 30 minutes old or no rows are held. Every load,
 * delete and push callback changes the one shared mStrategyList and then calls updateView, which
 * merges repeated redraw requests into a single StockHandler message. Each network request is kept
 * in mLoadControlerCache under a string key, and onDestroyView clears that cache and unregisters
 * from EventBus.
 */
package com.valvozo.wentianji.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.StrategyNewsActivity;
import com.valvozo.wentianji.adapter.StrategyAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.callback.TabFragmentCallback;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenu;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class StockFragment extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener
{
    public static final String TAG = "StockFragment";

    public static final boolean DEBUG = false;

    /**
     * Message codes for StockHandler: one redraws the list and stops the pull animations, the
     * other closes a tip dialog after a delay.
     */
    private static final int HANDLE_UPDATE_VIEW = 0;

    private static final int HANDLE_DISMISS_DIALOG = 1;

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which onResume compares against the time since
     * lastRefreshTimeMillis.
     */
    private static final int REFRESH_DATA_TIME_INTERVAL = 1000 * 60 * 30;  // 30分钟，单位是毫秒

    private ProgressDialog pDialog;

    /**
     * Loading overlay. It is shown only when a fetch starts with no rows to show, and its touch
     * listener takes every touch so the list below can't be used while it is up.
     */
    private ViewGroup mLoadingfl;

    private SwipeMenuListView mListView;

    private StrategyAdapter mAdapter;

    private IStrategyBiz mStrategyModel;

    /**
     * Created once in onCreateView and passed to the adapter. Loads clear and refill this same
     * instance, and popup actions index into it with position.
     */
    private List<Strategy> mStrategyList;

    private ImageView mIvEmpty;

    private TextView mTvEmpty;

    /**
     * Used only by executeEdit, which asks it to show the give-up and delete controls when
     * selection mode opens.
     */
    private ThemeFragment.ThemeFragmentCallBackListener mListener;

    /**
     * Told to close its selection mode after a batch delete ends, whether the delete succeeded or
     * failed.
     */
    private TabFragmentCallback mCallback;

    /**
     * True while a delete request is running; handleDelete() checks it so a second batch delete
     * can't start over the first.
     */
    private boolean handleDelete = false;

    /**
     * Starts at 0, so on the first onResume the elapsed time is the full current time and a fetch
     * always runs.
     */
    private long lastRefreshTimeMillis = 0;

    /**
     * Requests are kept under "1" for the list fetch, "2" for deletes and "29" for push changes.
     * Pushing a key again hands the new controller to the same key.
     */
    private LoadControlerCache mLoadControlerCache;

    private Handler mHandler;

    private boolean firstInLong = false;

    /**
     * onItemLongClick returns false, so the list can still report a click for the same press; this
     * flag makes onItemClick ignore taps until the popup is dismissed.
     */
    private boolean isLongClick = false;

    /**
     * Adapter index of the last long-pressed row, with header rows already subtracted; showPop,
     * onClick and pushSwitch with its callbacks all read it.
     */
    private int position;

    /**
     * The no-argument Handler constructor binds StockHandler to the looper of the thread that
     * creates the fragment. mPageCode and mTag are fields inherited from BaseFragment.
     */
    public StockFragment()
    {
        mLoadControlerCache = new LoadControlerCache();
        mHandler = new StockHandler();
        mPageCode = "00003";
        mTag = getClass().getSimpleName();
    }

    /**
     * Reads the stored list straight from the model. It replaces the rows only when both the
     * adapter and the result are non-null, so a null result keeps whatever is already shown.
     */
    private void initLocalStock()
    {
        List<Strategy> strategies = mStrategyModel.getLocalStrategyList(mActivity, true);
        if (mAdapter != null && strategies != null)
        {
            mStrategyList.clear();
            mStrategyList.addAll(strategies);
            mAdapter.setDataList(mStrategyList);
            updateView();
        }
    }

    /**
     * Starts a server fetch. lastRefreshTimeMillis is set when the request starts, not when it
     * finishes, so a failed fetch also holds off the next automatic refresh for 30 minutes.
     */
    private void catchNewStock()
    {
        // The overlay covers only an empty list; a pull-to-refresh over existing rows keeps those
        // rows usable.
        if (mStrategyList == null || mStrategyList.size() == 0)
        {
            mLoadingfl.setVisibility(View.VISIBLE);
        }
        LoadControler conrtoler = mStrategyModel.getStrategyList(mActivity, true,
                new IStrategyBiz.StrategyCallback()
                {
                    public void onSuccess(List<Strategy> data, String status, int actionId)
                    {
                        if (mLoadingfl != null)
                        {
                            mLoadingfl.setVisibility(View.GONE);
                        }
                        // A null result keeps the current rows instead of emptying the list.
                        if (mAdapter != null && data != null)
                        {
                            mStrategyList.clear();
                            mStrategyList.addAll(data);
                            mAdapter.setDataList(mStrategyList);
                        }
                        if (mStrategyList.size() == 0)
                        {
                        }
                        // When the fragment is hidden the adapter already holds the new rows, but
                        // the redraw is skipped here.
                        if (isVisible())
                        {
                            updateView();
                        }
                        mLoadControlerCache.removeRequest("1");
                    }

                    // Even on failure, updateView is needed so the handler stops a running
                    // pull-refresh header.
                    public void onError(String msg, String data, int actionId)
                    {
                        if (mLoadingfl != null)
                        {
                            mLoadingfl.setVisibility(View.GONE);
                        }
                        if (isVisible())
                        {
                            updateView();
                        }
                        mLoadControlerCache.removeRequest("1");
                    }
                });
        // Only a non-null controller is stored, so only it is covered by the clear() in
        // onDestroyView.
        if (conrtoler != null)
        {
            mLoadControlerCache.pushRquest("1", conrtoler);
        }
        lastRefreshTimeMillis = System.currentTimeMillis();
    }

    /**
     * Batch delete. The checks run in order: empty selection, no network, no access token; each
     * shows a message and sends no request, and handleDelete is set only when a request is
     * actually sent.
     */
    private void deleteStock(final List<Strategy> selectedList)
    {
        if (selectedList == null || selectedList.size() == 0)
        {
            MessageUtils.showSimpleMessage(mActivity, R.string.no_select);
        }
        else if (!BaseModel.getInstance().isConnected(mActivity))
        {
            MessageUtils.showSimpleMessage(mActivity, R.string.no_network);
        }
        else if (AccessTokenKeeper.getAccessToken(mActivity) == null)
        {
            MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
        }
        else
        {
            DialogUtil.showProgressDialog(mActivity);
            handleDelete = true;
            LoadControler controler = mStrategyModel.deleteStrategy(mActivity, selectedList,
                    new IStrategyBiz.StrategyCallback()
                    {
                        // Removes the deleted items from the adapter's list using removeAll, so
                        // matching depends on Strategy equality. It then leaves selection mode
                        // both here and in mCallback.
                        public void onSuccess(List<Strategy> data, String status, int actionId)
                        {
                            mListView.setPullRefreshEnable(true);
                            List<Strategy> list = mAdapter.getDataList();
                            if (list != null)
                            {
                                list.removeAll(selectedList);
                            }
                            updateView();
                            mLoadControlerCache.removeRequest("2");
                            handleDelete = false;
                            setSelectable(false);
                            if (mCallback != null)
                            {
                                mCallback.closeSelectableMode();
                            }
                            DialogUtil.dismissDialog();
                        }

                        // Selection flags are cleared before selection mode ends, so the kept rows
                        // show up unselected the next time the mode opens.
                        public void onError(String msg, String data, int actionId)
                        {
                            mListView.setPullRefreshEnable(true);
                            MessageUtils.showSimpleMessage(mActivity, msg);
                            mLoadControlerCache.removeRequest("2");
                            clearSelected();
                            handleDelete = false;
                            setSelectable(false);
                            if (mCallback != null)
                            {
                                mCallback.closeSelectableMode();
                            }
                            DialogUtil.dismissDialog();
                        }
                    });
            if (controler != null)
            {
                mLoadControlerCache.pushRquest("2", controler);
            }
        }
    }

    /**
     * Single-row delete from the swipe menu or the popup. Unlike the batch form it does no network
     * or token check before sending.
     */
    private void deleteStock(final Strategy s)
    {
        DialogUtil.showProgressDialog(mActivity);
        handleDelete = true;
        LoadControler controler = mStrategyModel.deleteStrategy(mActivity, s,
                new IStrategyBiz.StrategyCallback()
                {
                    public void onSuccess(List<Strategy> data, String status, int actionId)
                    {
                        DialogUtil.dismissDialog();
                        handleDelete = false;
                        List<Strategy> list = mAdapter.getDataList();
                        if (list != null)
                        {
                            list.remove(s);
                        }
                        updateView();
                        if (mLoadControlerCache != null)
                        {
                            mLoadControlerCache.removeRequest("2");
                        }
                        // The success tip is closed by the handler 1000 ms later. Any earlier
                        // pending dismissal is removed first so it can't close this new tip too
                        // soon.
                        if (mHandler != null)
                        {
                            DialogUtil.showTipDialog(mActivity, mActivity
                                    .getString(R.string.track_delete_success));
                            mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                            mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 1000);
                        }
                    }

                    public void onError(String msg, String data, int actionId)
                    {
                        DialogUtil.dismissDialog();
                        handleDelete = false;
                        MessageUtils.showSimpleMessage(mActivity, msg);
                        if (mLoadControlerCache != null)
                        {
                            mLoadControlerCache.removeRequest("2");
                        }
                    }
                });
        if (controler != null)
        {
            mLoadControlerCache.pushRquest("2",
                    controler);
        }
    }

    /**
     * Removing the pending message before sending merges calls: three updateView calls before the
     * looper runs give a single handler pass.
     */
    public void updateView()
    {
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
    }

    /**
     * Runs on the looper it was bound to in the constructor, so list and view changes happen there
     * even when a network callback called updateView.
     */
    private class StockHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLE_UPDATE_VIEW:
                    if (mAdapter != null)
                    {
                        // The first pass attaches the adapter to the list; later passes only tell
                        // it the data changed.
                        if (mListView.getAdapter() == null)
                        {
                            mListView.setAdapter(mAdapter);
                        }
                        else
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mStrategyList.size() == 0)
                        {
                        }
                        // Success, error and offline refresh paths all end here, so this is where
                        // the pull header stops and gets its refresh time.
                        if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing())
                        {
                            mListView.stopRefresh();
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable() && mListView.isPullLoading())
                        {
                            mListView.stopLoadMore();
                        }
                    }
                    break;
                case HANDLE_DISMISS_DIALOG:
                    DialogUtil.dismissDialog();
                    break;
            }
        }
    }

    /**
     * Returns null before onCreateView has built the adapter; onResume treats null the same as an
     * empty list.
     */
    public List<Strategy> getStrategyList()
    {
        return mAdapter == null ? null : mAdapter.getDataList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.item_strategy_fragment_layout, container, false);
        mLoadingfl = (ViewGroup) mRoot.findViewById(R.id.tab_loading_fl);
        // Returning true takes every touch that lands on the loading overlay.
        mLoadingfl.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mListView = (SwipeMenuListView) mRoot.findViewById(R.id.tab_lv);
        ViewGroup emptyView = (ViewGroup) mRoot.findViewById(R.id.empty_view);
        mListView.setEmptyView(emptyView);
        mListView.setPullRefreshEnable(true);
        // A fresh model is obtained for each view; onDestroyView sets it back to null.
        mStrategyModel = TianjiModelFactory.getStrategyModelProxy(mActivity);
        mStrategyList = new ArrayList<Strategy>();
        // The adapter starts with the night-mode setting that is saved now; later changes come
        // through dispatchNightMode.
        mAdapter = new StrategyAdapter(mActivity, mStrategyList,
                UserSettingKeeper.getNightMode(mActivity));
        mAdapter.setStrategyCallback(new StrategyAdapter.StrategyCallback()
        {
            public void updateStrategyCount(Strategy s)
            {
                // The adapter passes update-count changes to the model through this callback.
                mStrategyModel.updateSrtategyCount(s);
            }
        });
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Paired with the unregister in onDestroyView; onEventMainThread receives "update_stock"
        // posts while the view exists.
        EventBus.getDefault().register(this);
        // Stored rows show at once; onResume then decides whether a server fetch is also needed.
        initLocalStock();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Example: with rows held and the last fetch at t, a resume at t+31 min gives 1,860,000 >
        // 1,800,000 and fetches again, while a resume at t+10 min only redraws.
        if (System.currentTimeMillis() - lastRefreshTimeMillis > REFRESH_DATA_TIME_INTERVAL || getStrategyList() == null || getStrategyList().size() == 0)
        {
            catchNewStock();
        }
        else
        {
            updateView();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView()
    {
        // Dismisses any shown dialog, clears pending requests, and swallows an unregister failure
        // so super.onDestroyView always runs.
        DialogUtil.dismissDialog();
        if (mLoadControlerCache != null)
        {
            mLoadControlerCache.clear();
        }
        try
        {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e)
        {
        }
        mStrategyModel = null;
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
    {
        // Menu index 0 deletes the swiped row; the method returns false for every index.
        if (index == 0)
        {
            Strategy strategy = mAdapter.getItem(position);
            deleteStock(strategy);
        }
        return false;
    }

    @Override
    public void onRefresh()
    {
        // When offline it still calls updateView so the handler ends the pull animation the user
        // started.
        if (BaseModel.getInstance().isConnected(mActivity))
        {
            catchNewStock();
        }
        else
        {
            MessageUtils.showSimpleMessage(mActivity, R.string.network_disconnect);
            updateView();
        }
    }

    /**
     * Runs on the main thread for posts tagged "update_stock" and refetches only when the payload
     * string matches that tag too.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "update_stock")
    public void onEventMainThread(String update)
    {
        if (update.equals("update_stock"))
        {
            catchNewStock();
        }
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header rows are subtracted so position indexes mStrategyList directly.
        this.position = position - mListView.getHeaderViewsCount();

        isLongClick = true;
        showPop(view);

        return false;
    }

    /**
     * Builds the long-press popup. Its label follows the row's push value ("on" or "off"); if the
     * value is neither, the layout's own text stays. The popup is set as the tag of both action
     * rows so onClick can dismiss it. The window is dimmed to alpha 0.7 while it shows, and the
     * dismiss listener sets alpha back to 1.0, clears the dim flag and resets isLongClick.
     */
    private void showPop(View v)
    {
        PopupWindow popupWindow = new PopupWindow(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_strategy_longclick, null);

        LinearLayout llPush = (LinearLayout) view.findViewById(R.id.ll_push);

        TextView push = (TextView) view.findViewById(R.id.tv_push);
        if (mStrategyList.get(position).getPush().equals("on"))
        {
            push.setText("关闭推送");
        }
        else if (mStrategyList.get(position).getPush().equals("off"))
        {
            push.setText("开启推送");
        }

        llPush.setOnClickListener(this);
        llPush.setTag(popupWindow);

        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(this);
        llDelete.setTag(popupWindow);

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background together with outside-touchable lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 设置背景透明度
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();   //获取attributes
        lp.alpha = 0.7f;       //设置透明度

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  //让透明度生效
        mActivity.getWindow().setAttributes(lp);                           //mActivity是要设置的Activity
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();   //获取attributes
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.alpha = 1.0f;       //设置透明度
                mActivity.getWindow().setAttributes(lp);
                isLongClick = false;
            }
        });
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v)
    {
        // Only the two popup rows use this listener, and each carries its PopupWindow as its tag.
        PopupWindow popupWindow = (PopupWindow) v.getTag();
        switch (v.getId())
        {
            case R.id.ll_push:
                popupWindow.dismiss();
                pushSwitch();
                break;
            case R.id.ll_delete:
                popupWindow.dismiss();
                deleteStock(mStrategyList.get(position));
                break;
        }
    }

    /**
     * Changes push on the row at position before the request is sent; onError flips it back.
     * Example: "on" is set to "off" and the request is sent; on success the close_push tip shows,
     * on error the row goes back to "on".
     */
    private void pushSwitch()
    {
        DialogUtil.showProgressDialog(mActivity);
        Strategy strategy = mStrategyList.get(position);
        if (strategy.getPush().equals("on"))
        {
            strategy.setPush("off");
        }
        else if (strategy.getPush().equals("off"))
        {
            strategy.setPush("on");
        }
        LoadControler loadControler = mStrategyModel.pushSwitch(mActivity, strategy,
                new IStrategyBiz.PushSwitchCallback()
        {
            @Override
            public void onSuccess(BaseResult data, int actionId)
            {
                DialogUtil.dismissDialog();
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }

                if (mHandler != null)
                {
                    // The tip shown follows the value already flipped before the request.
                    if (mStrategyList.get(position).getPush().equals("on"))
                    {

                        DialogUtil.showTipDialog(mActivity, mActivity
                                .getString(R.string.open_push));
                    }
                    else if (mStrategyList.get(position).getPush().equals("off"))
                    {

                        DialogUtil.showTipDialog(mActivity, mActivity
                                .getString(R.string.close_push));
                    }
                    mHandler.removeMessages(HANDLE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_DIALOG, 1000);
                }
            }

            @Override
            public void onError(String msg, String data, int actionId)
            {
                DialogUtil.dismissDialog();
                if (mStrategyList.get(position).getPush().equals("on"))
                {
                    mStrategyList.get(position).setPush("off");
                }
                else if (mStrategyList.get(position).getPush().equals("off"))
                {
                    mStrategyList.get(position).setPush("on");
                }
            }
        });
        if (mLoadControlerCache != null)
        {
            mLoadControlerCache.pushRquest(
                    "29",
                    loadControler);
        }
    }

    public void setStockFragmentListener(ThemeFragment.ThemeFragmentCallBackListener listener)
    {
        mListener = listener;
    }

    /**
     * Reacts to an event by asking the list to show its refresh state.
     */
    @Override
    protected void refreshDataList(Object event)
    {
        mListView.showRefresh();
    }

    @Override
    protected void refreshDataList()
    {

    }

    /**
     * Switches selection mode on or off, but only when the list has rows. Entering it turns off
     * pull-to-refresh and asks mListener for the delete controls; leaving it clears every
     * selection flag.
     */
    public void executeEdit()
    {
        if (mAdapter.getDataList().size() != 0)
        {
            if (isSelectable())
            {
                mListView.setPullRefreshEnable(true);
                setSelectable(false);
                clearSelected();
            }
            else
            {
                mListView.setPullRefreshEnable(false);
                mListener.showGiveUpView();
                mListener.showDeleteButton();
                setSelectable(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A negative index means a header row was tapped, which is ignored.
        int i = position - mListView.getHeaderViewsCount();
        if (i >= 0)
        {
            Strategy strategy = mAdapter.getItem(i);

            if (!isLongClick)
            {
                Intent intent = new Intent(mActivity, StrategyNewsActivity.class);
                intent.putExtra("strategy", strategy);
                intent.putExtra("from", 0);
                // The row's update count is reset to "0" and saved through the model before the
                // detail screen opens; an ActivityNotFoundException is swallowed so the tap does
                // nothing.
                strategy.setUpdateCount("0");
                mStrategyModel.updateSrtategyCount(strategy);
                try
                {
                    mActivity.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                }
            }
        }
    }

    /**
     * Reloads the adapter's font sizes, and redraws only when the fragment is visible.
     */
    @Override
    public void dispatchFontSizeChange()
    {
        if (mAdapter != null)
        {
            mAdapter.initFontSize();
            if (isVisible())
            {
                updateView();
            }
        }
    }

    /**
     * Only the adapter is told; the list isn't redrawn from here.
     */
    @Override
    public void dispatchNightMode(boolean isNightMode)
    {
        if (mAdapter != null)
        {
            mAdapter.setNightMode(isNightMode);
        }
    }

    public void setTabFragementCallback(TabFragmentCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Pull-to-refresh is off for as long as rows can be selected. Nothing happens before the
     * adapter exists.
     */
    public void setSelectable(boolean selectable)
    {
        if (mAdapter != null)
        {
            if (selectable)
            {
                mListView.setPullRefreshEnable(false);
            }
            else
            {
                mListView.setPullRefreshEnable(true);
            }
            mAdapter.setSelectable(selectable);
        }
    }

    public boolean isSelectable()
    {
        return mAdapter != null ? mAdapter.isSelectable() : false;
    }

    /**
     * Clears the selected flag on the selected items only; selection mode itself stays as it is.
     */
    public void clearSelected()
    {
        List<Strategy> list = getSelectedStrategy();
        if (list != null)
        {
            for (Strategy strategy : list)
            {
                strategy.setSelected(false);
            }
        }
    }

    public List<Strategy> getSelectedStrategy()
    {
        return mAdapter != null ? mAdapter.getSelectedStrategy() : null;
    }

    /**
     * Starts a batch delete only when no delete is running and the adapter is in selection mode.
     */
    public void handleDelete()
    {
        if (!handleDelete && mAdapter != null && mAdapter.isSelectable())
        {
            deleteStock(mAdapter.getSelectedStrategy());
        }
    }
}
