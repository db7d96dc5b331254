/*
 * Downloads a stock list and replaces the locally stored stocks with it. onStartCommand reads the
 * stockAddress and stockUpdate extras and, unless a fetch is already running, sets isBusy and
 * requests the list. On success it clears the old stocks and saves each new one. Only if every
 * stock was saved does it record the stock-DB flag and the update marker in StockUpdateInfoKeeper.
 * isBusy is cleared when the request finishes or the service is destroyed.
 */
package com.valvozo.wentianji.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.http.LoadControler;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IStockBiz;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.util.log.Logger;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 存储股票的服务
 * */
public class SaveStockService extends Service {
    private final static String TAG = "SaveStockService";
    private static final boolean DEBUG = false;
    private IStockBiz mStockModel;
    /**
     * Blocks overlapping fetches; clearing it also stops a save loop that is in progress.
     */
    private boolean isBusy = false;

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy, so the subscription lasts exactly as long
        // as the service.
        EventBus.getDefault().register(this);
        mStockModel = TianjiModelFactory.getStockModelProxy(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !isBusy) {
            String stockUpdate = intent.getStringExtra("stockUpdate");
            String stockAddress = intent.getStringExtra("stockAddress");
            isBusy = true;
            getStock(stockAddress, stockUpdate);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handle for the pending request, kept so that onDestroy can cancel it.
     */
    private LoadControler con = null;

    /**
     * 从stock address获取股票列表并存储
     * */
    private void getStock(final String stockAddress, final String stockUpdate) {
        con = mStockModel.getStockList(this, stockAddress, new IStockBiz.StockCallback() {

            @Override
            public void onSuccess(List<Stock> stockList, String msg, int actionId) {
                // The old stocks are cleared before saving. If saving stops early, the store holds
                // only part of the new list and the update marker is not written.
                clearStock();
                if (saveStock(stockList)) {
                    StockUpdateInfoKeeper.setLatestStockDB(SaveStockService.this, true);
                    StockUpdateInfoKeeper.writeStockUpdate(SaveStockService.this, stockUpdate);
                }
                isBusy = false;
            }

            @Override
            public void onError(String msg, String emsg, int actionId) {
                Logger.e(TAG, msg);
                isBusy = false;
            }
        });

    }

    /**
     * 保存股票
     * */
    private boolean saveStock(List<Stock> stockList) {
        for (Stock stock : stockList) {
            if (!isBusy)
                return false; // 如果服务被停止了就不存储啦
            mStockModel.saveStock(stock);
        }
        return true;
    }

    /**
     * 保存到数据库之前清空原有的股票
     * */
    private void clearStock() {
        mStockModel.clearStock();
    }

    @Override
    public void onDestroy() {
        // Cancelling the request here keeps its callbacks from running against a destroyed
        // service.
        if (con != null) {
            con.cancel();
            con = null;
        }
        isBusy = false;
        mStockModel = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
