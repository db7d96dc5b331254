/*
 * Plain bean for the current user's session. It has no logic; values are only set and read through
 * its getters and setters.
 */
package com.valvozo.wentianji.bean.account;

/**
 * 当前用户的登录信息，由 AccessTokenKeeper 保存在 tj_access_token 中。
 */
public class AccessToken {

    private String uid;
    private String token;
    private String loginname;
    private String nickname;
    private String tjId;
    /** 登陆类型（tourist, tianji, weixin, sina, qq） */
    private String logintype;
    /**
     * Whether a user is signed in. A fresh instance starts as false, the boolean default.
     */
    private boolean loggedIn;
    /**
     * Device-account flag kept as a boolean here. LoginResult carries isIMEI as the string "true"
     * or "false", so copying between the two needs a conversion.
     */
    private boolean imei;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTjId() {
        return tjId;
    }

    public void setTjId(String tjId) {
        this.tjId = tjId;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isImei() {
        return imei;
    }

    public void setImei(boolean imei) {
        this.imei = imei;
    }
}
