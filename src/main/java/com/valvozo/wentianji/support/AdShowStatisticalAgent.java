/*
 * Collects how long each ad stays on screen and uploads the totals to the server. A single shared
 * instance keeps one AdShowStatisticalInfo per ad id. onResume creates or reuses the entry and
 * starts timing, and onPouse stops it, so repeated showings of the same id add up. sendToServer
 * turns every entry shown at least once into a JSON list and posts it with the user's token, and
 * initAdShowStatistical discards all entries.
 */
package com.valvozo.wentianji.support;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.RequestManager;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告展示时间的相关的统计信息代理
 *
 */
public class AdShowStatisticalAgent {
    private String TAG="AdShowStatisticalAgent";
    private boolean DEBUG=true;

    private static final String VERSION = "version";
    private static final String CONTENT = "content";
    private static final String CLIENTFROM = "clientFrom";
    private static final String UID = "uid";

    private static final String CHANNEL_CODE = "channelCode";
    private static final String ENTER_TIME = "enterTime";
    private static final String LEAVE_TIME = "leaveTime";
    private static final String TIMES = "times";
    private static final String TOTAL_TIME = "totalTime";
    private static final String ID = "id";

    /**
     * Per-id timing records, created lazily by onResume and set back to null by
     * initAdShowStatistical.
     */
    private Map<String,AdShowStatisticalInfo > statisticalInfosl;
    /**
     * The entry last looked up by onResume or onPouse.
     */
    private AdShowStatisticalInfo currentInfo;
    private static AdShowStatisticalAgent agent;

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static AdShowStatisticalAgent getInstance(){
        if(agent==null)
            agent=new AdShowStatisticalAgent();
        return agent;
    }

    /**
     * 需填写id属性，和 onPouse() 配合使用
     */
    public void onResume(String pageCode,String className,String id){
        // Any empty argument drops the call without creating an entry, so a later onPouse for that
        // id finds nothing to stop.
        if(TextUtils.isEmpty(id) ||TextUtils.isEmpty(pageCode) ||TextUtils.isEmpty(className)){
            return ;
        }
        if(statisticalInfosl==null){
            statisticalInfosl=new HashMap<String, AdShowStatisticalInfo>();
        }

        // An id seen before keeps its original pageCode and className; the values passed now are
        // used only when a new entry is made.
        currentInfo=statisticalInfosl.get(id);
        if(currentInfo==null){
            currentInfo=new AdShowStatisticalInfo(pageCode, className,id);
            statisticalInfosl.put(id, currentInfo);
        }
        currentInfo.onResume();

    }
    /**
     * Looks the entry up by id alone; an unknown id, or a call before any onResume, does nothing.
     */
    public void onPouse(String id,String className){
        if(statisticalInfosl!=null){
            currentInfo=statisticalInfosl.get(id);
            if(currentInfo!=null)
                currentInfo.onPause();
        }
    }
    /**
     * Drops every record, so the next onResume starts a fresh map.
     */
    public void initAdShowStatistical(){
        if(statisticalInfosl!=null ){
            statisticalInfosl.clear();
            statisticalInfosl=null;
        }
    }


    /**
     * Returns without sending when there is no token, no recorded ad, or no network. The records
     * are not cleared after posting, so a second call sends the same totals plus any later
     * showings unless initAdShowStatistical runs in between. The response is only logged and
     * nothing is retried.
     */
    public void sendToServer(final Context context){


        try {
            AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
            if (aToken == null || TextUtils.isEmpty(aToken.getToken())) {
                return ;
            }

            if (statisticalInfosl == null || statisticalInfosl.keySet().size() < 1)
                return ;
            if (!BaseModel.getInstance().isConnected(context))
                return ;

            String url = TianjiURLCreator.getAdShowTimeInfoUrl(aToken);
            String statisticalStr = getStatisticalStr();
            Map<String, String> params = new HashMap<String, String>();
            params.put(VERSION, AppUtils.getVersionName(context));
            params.put(CONTENT, statisticalStr);
            params.put(CLIENTFROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
            params.put(UID, aToken.getUid());
            // The token field is built by StringUtils.getMD5Token from the uid and token, not sent
            // as the raw token.
            params.put("token", StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
            RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
                @Override
                public void onSuccess(byte[] data, Map<String, String> headers,
                                      String requestUrl, int action) {
                    BaseResult result = (BaseResult) BaseModel.getInstance()
                            .parseData(context, data, BaseResult.class, null,
                                    action);
                    if (result != null) {
                        if (DEBUG) {
                            Logger.e("StatisticalAgent", "==== 发送统计信息 ===>>true");
                            Logger.e(TAG, result.toString());
                        }
                    } else {
                        if (DEBUG) {
                            Logger.e("StatisticalAgent",
                                    "==== 发送统计信息 ===>>false");
                        }
                    }

                }

                @Override
                public void onRequest() {
                }

                @Override
                public void onError(String errorMsg, String requestUrl, int action) {
                    if (DEBUG) {
                        Logger.e("StatisticalAgent", "==== 发送统计信息 ===>>"
                                + errorMsg + "<<<");
                    }
                }
            }, 20
            );

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Entries whose pause count is still "0" are skipped, so an ad that was resumed but never
     * paused is left out. Example: ad A paused twice and ad B never paused give a one-element list
     * holding A with times "2".
     */
    private String getStatisticalStr(){
        List<Map<String,Object>> pagesInfo=new ArrayList<Map<String,Object>>();
        for(String key:statisticalInfosl.keySet()){
            AdShowStatisticalInfo info=  statisticalInfosl.get(key);
            if(info!=null && !info.getTimes().equals("0")){
                Map<String,Object> APageInfo=new HashMap<String,Object>();
                APageInfo.put(CHANNEL_CODE, info.getPageCode());
                APageInfo.put(ENTER_TIME, info.getEnterTime());
                APageInfo.put(LEAVE_TIME, info.getLeaveTime());
                APageInfo.put(TIMES, info.getTimes());
                APageInfo.put(TOTAL_TIME, info.getTotalTime());
                APageInfo.put(ID, info.getId());
                pagesInfo.add(APageInfo);
            }
        }
        return JsonManager.getInstance().serialize(pagesInfo);
    }
}
