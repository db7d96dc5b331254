/*
 * Loads a stock list as plain text by GET from a caller-supplied address and parses it line by
 * line into Stock beans. It also stores or clears the locally cached list through
 * LocalDataManager. getStockList passes the parsed list, which may be empty, together with the raw
 * text to the StockCallback. The two save methods ignore null input, and the list version also
 * ignores an empty list. clearStock always delegates.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IStockBiz;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockModel extends BaseModel implements IStockBiz {
    public static final boolean  DEBUG = false;

    public static final String TAG   = "StockModel";

    private StockModel() {

    }

    @Override
    public LoadControler getStockList(final Context context, String stockAddress, final StockCallback callback) {
        // stockAddress is used as the whole URL; TianjiURLCreator plays no part here.
        return RequestManager.getInstance().get(stockAddress, new RequestManager.RequestListener() {

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                try {
                    String result = new String(data, "utf-8");
                    // An empty body gives onError with "result is null!" and code "504" rather
                    // than an empty list.
                    if (result != null && !"".equals(result)) {
                        List<Stock> stocks = new ArrayList<Stock>();
                        String[] stockDetails = result.split("\n");
                        for (int i = 0; i < stockDetails.length; i++) {
                            //首字符为数字的才是股票信息行
                            if (!TextUtils.isEmpty(stockDetails[i]) && TextUtils.isDigitsOnly(stockDetails[i].subSequence(0, 1))) {
                                // Columns split on runs of whitespace. For example, "600000  ABC
                                // Name" gives code 600000, codeName ABC and stockName Name.
                                // "600000 ABC Old New" ends with stockName New, because the fourth
                                // column replaces the third.
                                String aStockDetail[] = stockDetails[i].split("\\s+");
                                //去掉无效的行
                                if (aStockDetail.length >= 3) {
                                    Stock stock = new Stock();
                                    stock.setStockCode(aStockDetail[0]);
                                    stock.setCodeName(aStockDetail[1]);
                                    stock.setStockName(aStockDetail[2]);
                                    if (aStockDetail.length > 3) {
                                        stock.setStockName(aStockDetail[3]);
                                    }
                                    stocks.add(stock);
                                }
                            }
                        }
                        // Reached even when no line matched, in which case an empty list is
                        // passed.
                        if (callback != null) {
                            callback.onSuccess(stocks, result, actionId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("result is null!", "504", actionId);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // A decoding failure reports the data_error text with code "504", the same
                    // code that an empty body gets.
                    if (callback != null) {
                        callback.onError(context.getResources().getString(R.string.data_error), "504", actionId);
                    }
                }
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String errorMsg, String requestUrl, int actionId) {
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.get_data_failed), "500", actionId);
                }

            }
        }, false, 8);
    }

    /**
     * 缓存股票名称列表
     *
     * @param stocks
     */
    @Override
    public void saveStock(List<Stock> stocks) {
        // A null or empty list is ignored and never reaches LocalDataManager.saveStocks.
        if (stocks != null && stocks.size() != 0) {
            LocalDataManager.getInstance().saveStocks(stocks);
        }
    }

    @Override
    public void saveStock(Stock stock) {
        if (stock != null) {
            LocalDataManager.getInstance().insertStock(stock);
        }
    }

    @Override
    public void clearStock() {
        // No guard: the cached stocks are cleared on every call.
        LocalDataManager.getInstance().clearStock();
    }
}
