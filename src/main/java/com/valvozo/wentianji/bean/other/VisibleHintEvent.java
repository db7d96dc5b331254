/*
 * Immutable event pairing a channel code with whether that channel is visible to the user; both
 * values are set only in the constructor.
 */
package com.valvozo.wentianji.bean.other;

public class VisibleHintEvent {
    private String mChannelCode;
    private boolean mIsVisibleToUser;

    public VisibleHintEvent(String channelCode, boolean isVisibleToUser) {
        mChannelCode = channelCode;
        mIsVisibleToUser = isVisibleToUser;
    }

    public String getmChannelCode() {
        return mChannelCode;
    }


    public boolean getmIsVisibleToUser() {
        return mIsVisibleToUser;
    }
}
