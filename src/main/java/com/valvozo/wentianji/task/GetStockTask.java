/*
 * Downloads a stock list as plain text and parses it into NewStock objects for the subclass. get
 * stores the URL and starts the task; getData checks connectivity, fetches the text and turns each
 * line that starts with a digit into a stock by reading its tab-separated fields.
 * handleDataInUIThread passes the flag and the list to handleResult. writeFileSdcard writes a
 * string to a file and is independent of the download.
 */
package com.valvozo.wentianji.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取股票名称
 *
 *
 */
public abstract class GetStockTask extends BaseTask {
    public static final String TAG = "GetStockTask";
    private Context context; // 上下文
    private String url;
    private List<NewStock> stocks;

    public GetStockTask(Context context) {
        this.context = context;
    }

    public void get(String url) {
        this.url = url;

        super.execute();
    }

    @Override
    public void getData() {
        if (url == null) {
            Logger.e(TAG, "！！！，参数不正确！");
            getDataSucceed = false;
        }

        if (!NetworkState.getInstance(context).isConneted()) {
            Logger.e(TAG, "！！！，网络没有连接！");
            getDataSucceed = false;
        } else {
            String result = HTTPUtils.getNotDecompress(url);
            // An empty response leaves stocks unchanged and marks the fetch as failed.
            if (!TextUtils.isEmpty(result)) {
                stocks = new ArrayList<NewStock>();
                int stockId = -1;
                String[] stockDetails = result.split("\n");
                for (int i = 0; i < stockDetails.length; i++) {
                    // The emptiness test comes first so that subSequence(0,1) is never called on
                    // an empty line, where it would throw; lines not starting with a digit are
                    // skipped.
                    if (!TextUtils.isEmpty(stockDetails[i])&&TextUtils.isDigitsOnly(stockDetails[i].subSequence(0,1))) {

                        // The counter starts at -1 and rises for every digit-led line, even one
                        // with fewer than three fields, so the first such line gets 0 and ids
                        // follow line order, possibly with gaps.
                        stockId++;
                        String[] aStockDetail = stockDetails[i].split("\t");
                        if (aStockDetail.length >= 3) {
                            NewStock stock = new NewStock();
                            stock.setId(stockId);
                            stock.setStockCode(aStockDetail[0]);
                            stock.setCodeName(aStockDetail[1]);
                            // A fourth field replaces the name: "600000\tabc\tX\tY" gives code
                            // 600000, code name abc and name Y.
                            stock.setName(aStockDetail[2]);
                            if(aStockDetail.length>3){
                                stock.setName(aStockDetail[3]);
                            }
                            stocks.add(stock);
                        }
                    }
                }
                // The logged total counts every line of the response, including skipped ones.
                Log.e(TAG,"总数 = "+stockDetails.length );
            } else {
                Logger.e(TAG, "！！！，服务端返回为空！");
                getDataSucceed = false;
            }

        }
    }
    public void writeFileSdcard(File fileName, String message) {

        {

            try {
                    FileOutputStream fout = new FileOutputStream(fileName);
                    try {
                        // getBytes uses the platform default charset.
                        byte[] bytes=message.getBytes();
                        fout.write(bytes);
                    } finally {
                        fout.close();
                    }
                    } catch (Exception e) {

                    e.printStackTrace();

                       }
            }
    }
    @Override
    public void handleDataInUIThread() {
        handleResult(getDataSucceed, stocks);
    }



    public abstract void handleResult(
        boolean getDataSucceed, List<NewStock> stocks);
}
