package com.valvozo.wentianji.bean.other;

/**
 * JSON body of one TCP push. busType and target pick the screen; id or url says what it opens,
 * and title is the notification text.
 */
public class TianJiPusherMessage {

    private String busType;

    private String target;

    private String title;

    private String id;

    private String url;

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
