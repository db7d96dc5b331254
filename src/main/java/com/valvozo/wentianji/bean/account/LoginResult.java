/*
 * Login reply: the BaseResult status, message and code, plus the new session's uid, token, tjId,
 * user name and account kind.
 */
package com.valvozo.wentianji.bean.account;

import com.valvozo.wentianji.bean.BaseResult;

/**
 * 登录接口（mobile/loginnew, mobile/plogin）的返回结果。isIMEI is "true" for a device (tourist)
 * account and "false" for a registered one.
 */
public class LoginResult extends BaseResult {

    private String uid;
    private String token;
    private String tjId;
    private String userName;
    /**
     * Kept as a string, not a boolean, so callers compare it with "true" or "false". A reply
     * without it leaves the field null.
     */
    private String isIMEI;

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

    public String getTjId() {
        return tjId;
    }

    public void setTjId(String tjId) {
        this.tjId = tjId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsIMEI() {
        return isIMEI;
    }

    public void setIsIMEI(String isIMEI) {
        this.isIMEI = isIMEI;
    }
}
