/*
 * Declares the callbacks a main-page tab uses to end selectable mode.
 */
package com.valvozo.wentianji.callback;

/**
 * 用于主页面tab页和主界面的回调函数
 */
public interface TabFragmentCallback {
    void closeSelectableMode();
    void cancelSelectableMode();
}
