/*
 * Holds the status, message and code fields shared by server replies, all kept as strings.
 * Subclasses add their own payload; some of them carry it in a field named result.
 */
package com.valvozo.wentianji.bean;

import com.valvozo.wentianji.util.json.JsonManager;

/**
 * 服务器返回结果的基类。toString gives the JSON form that JsonManager.deserialize reads back into
 * the same subclass.
 */
public class BaseResult {

    private String status;

    private String message;

    private String code;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return JsonManager.getInstance().serialize(this);
    }
}
