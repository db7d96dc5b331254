package com.valvozo.wentianji.callback;

/**
 * 新手指导页面与指导界面的回调
 */
public interface GuideFragmentCallback {
    /**
     * The guide page at index asks for the next page.
     */
    void goNext(int index);
}
