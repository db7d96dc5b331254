/*
 * Times the showings of one ad. enterTime records only the first resume, each pause counts one
 * showing and adds the time since the latest resume to the total, and the getters format these
 * values for upload.
 */
package com.valvozo.wentianji.support;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 广告展示的统计信息<br/>
 * 注意：id的设定是必要的。统计信息是通过id来 存取信息的
 */
public class AdShowStatisticalInfo {
    private String pageCode;
    private String className;
    private String id;
    private long enterTime=0;
    private long leaveTime;
    private int times;
    private long  totalTime;
    private long openTime;

    public AdShowStatisticalInfo(String pageCode,String className){
        this.pageCode=pageCode;
        this.className=className;
        times=0;
        totalTime=0;
    }
    public AdShowStatisticalInfo(String pageCode,String className,String id){
        this.id=id;
        this.pageCode=pageCode;
        this.className=className;
        times=0;
        totalTime=0;
    }

    /**
     * A second call restarts only openTime, so a resume followed by another resume with no pause
     * between them drops the earlier open interval.
     */
    public void onResume(){
        if(enterTime==0){
            enterTime=System.currentTimeMillis();
        }
        openTime=System.currentTimeMillis();
    }
    public void onPause(){
        times++;
        leaveTime=System.currentTimeMillis();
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
     * Converts milliseconds to seconds with a fraction, e.g. 2500 becomes 2.5.
     */
    public double getTotalTime() {
        return (totalTime)/1000.0;
    }

    /**
     * Formats in the device's default time zone; a zero time, such as leaveTime before any pause,
     * prints the epoch.
     */
    private String getTimeStr(long  timeMillis){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sdf.format(new Date(timeMillis));
    }
    public String getId(){return id;}
}
