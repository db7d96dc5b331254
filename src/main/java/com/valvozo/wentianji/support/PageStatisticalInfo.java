/*
 * Accumulates the time spent on one page across visits. Each pause counts one visit, and idle time
 * is capped at five minutes so that a page left open untouched does not inflate the total.
 */
package com.valvozo.wentianji.support;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 页面统计信息
 *
 */
public class PageStatisticalInfo {
    private static final long standTime=5*60*1000;//5分钟

    private String pageCode;
    private String className;
    private long enterTime=0;
    private long leaveTime=0;
    private int times;
    private long  totalTime=0;
    private long  openTime=0;//操作时的时间

    public PageStatisticalInfo(String pageCode, String className){
        this.pageCode=pageCode;
        this.className=className;
        times=0;
        totalTime=0;
    }

    public void onResume(String pageCode){
        if(enterTime==0){
            enterTime=System.currentTimeMillis();
        }
        openTime=System.currentTimeMillis();
    }
    /**
     * A pause with no prior resume is ignored. Idle time beyond standTime is cut. With no touch
     * since the resume, at most five minutes count. If the last touch came more than five minutes
     * before leaving, time counts up to that touch plus five minutes. Example: open at 0, touch at
     * 120000, leave at 900000 adds 420000 ms.
     */
    public void onPause( long lastTounchTime, String pageCode){
        if(openTime==0)
            return ;
        times++;
        leaveTime=System.currentTimeMillis();
        if(lastTounchTime<openTime){
            if((leaveTime-openTime)>standTime)
                totalTime+=standTime;
            else
                totalTime+=(leaveTime-openTime);
        }else if((leaveTime-lastTounchTime)>standTime)
                totalTime+=(lastTounchTime-openTime+standTime);
        else
            totalTime+=(leaveTime-openTime);

    }

    public String getPageCode() {
        return pageCode;
    }

    public String getClassName() {
        return className;
    }
    public String getEnterTime() {
        return getTimeStr(enterTime);
    }
    public String getLeaveTime() {
        return getTimeStr(leaveTime);
    }

    public String getTimes() {
        return times+"";
    }

    /**
     * Truncates to whole seconds, e.g. 420999 ms gives "420".
     */
    public String getTotalTime() {
        return (int)(totalTime/1000)+"";
    }

    private String getTimeStr(long  timeMillis){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sdf.format(new Date(timeMillis));
    }
}
