package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

/**
 * Answer of the push host's app_login: status "1" on success, the TCP host and port to connect to
 * and the push uid. Cached as JSON under "pushInfo".
 */
public class TianJiPushResult extends BaseResult {

    private String IP;

    private int Port;

    private int Uid;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        this.Port = port;
    }

    public int getUid() {
        return Uid;
    }

    public void setUid(int uid) {
        this.Uid = uid;
    }
}
