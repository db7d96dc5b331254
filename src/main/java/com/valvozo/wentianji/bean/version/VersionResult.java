/*
 * Holds the fields of a version-check result on top of BaseResult: the stock-data update time and
 * address, the Android release's description, version, size and download details, and three
 * about-page texts. Every field is a String with a plain getter and setter and no checks, so nulls
 * pass through unchanged. Field names keep their snake_case spelling, and each getter and setter
 * name matches its field one to one.
 */
package com.valvozo.wentianji.bean.version;

import com.valvozo.wentianji.bean.BaseResult;

public class VersionResult extends BaseResult{
    // 股行信息更新时间
    private String stock_update;
    // 股行信息地址
    private String stock_address;
    // 文天机更新信息
    private String android_description;
    // 文天机更新的版本
    private String android_version;
    // 文天机大小
    private String android_size;
    private String android_download_fname;
    @Deprecated
    private String android_download_path;
    // 文天机apk的http下载地址
    private String android_download;
    @Deprecated
    private String android_mqtt_addr;

    /**
     * The about1 to about3 accessors come before their fields. Java allows fields to be declared
     * later in the class body, so this order has no effect.
     */
    public String getAbout1() {
        return about1;
    }

    public void setAbout1(String about1) {
        this.about1 = about1;
    }

    public String getAbout2() {
        return about2;
    }

    public void setAbout2(String about2) {
        this.about2 = about2;
    }

    public String getAbout3() {
        return about3;
    }

    public void setAbout3(String about3) {
        this.about3 = about3;
    }

    // 关于"文天机"页面的介绍1
    private String about1;
    // 关于"文天机"页面的介绍2
    private String about2;
    // 关于"文天机"页面的介绍3
    private String about3;

    public String getAndroid_mqtt_addr() {
        return android_mqtt_addr;
    }

    public void setAndroid_mqtt_addr(String android_mqtt_addr) {
        this.android_mqtt_addr = android_mqtt_addr;
    }

    public String getStock_update() {
        return stock_update;
    }

    public void setStock_update(String stock_update) {
        this.stock_update = stock_update;
    }

    public String getStock_address() {
        return stock_address;
    }

    public void setStock_address(String stock_address) {
        this.stock_address = stock_address;
    }

    public String getAndroid_description() {
        return android_description;
    }

    public void setAndroid_description(String android_description) {
        this.android_description = android_description;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    /**
     * Size is kept as text, so any unit or formatting is whatever the source supplied. Nothing
     * here parses it.
     */
    public String getAndroid_size() {
        return android_size;
    }

    public void setAndroid_size(String android_size) {
        this.android_size = android_size;
    }

    public String getAndroid_download_fname() {
        return android_download_fname;
    }

    public void setAndroid_download_fname(String android_download_fname) {
        this.android_download_fname = android_download_fname;
    }

    public String getAndroid_download_path() {
        return android_download_path;
    }

    public void setAndroid_download_path(String android_download_path) {
        this.android_download_path = android_download_path;
    }

    public String getAndroid_download() {
        return android_download;
    }

    public void setAndroid_download(String android_download) {
        this.android_download = android_download;
    }
}
