/*
 * Declares the values a JavaScript bridge can read: version code, uid and token.
 */
package com.valvozo.wentianji.callback;

/**
 * 用于java与js交互的接口
 */
public interface JSInterface {
    String getVersionCode();
    String getUid();
    String getToken();
}
