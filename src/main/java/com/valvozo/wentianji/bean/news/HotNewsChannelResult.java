/*
 * Server reply carrying a list of hot-news channels, each with a name, code and ccode.
 * channelToNewChannel copies one of them into the HotNewsChannel type nested in TianJiThemeResult.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;

import java.util.List;

/**
 * 热点频道列表
 */
public class HotNewsChannelResult extends BaseResult {

    /**
     * Stays null when a reply carries no result list.
     */
    private List<HotNewsChannel> result;

    public List<HotNewsChannel> getResult() {
        return result;
    }

    public void setResult(List<HotNewsChannel> result) {
        this.result = result;
    }

    /**
     * 热点频道转换为专题中的热点频道，city 频道带上 ccode
     */
    public static TianJiThemeResult.ThemeResult.Theme.HotNewsChannel channelToNewChannel(HotNewsChannel channel) {
        // Copies the three strings one by one into a new object, ccode included even when it is
        // null. The two objects share no mutable state afterwards. A null channel throws
        // NullPointerException at the first getter.
        TianJiThemeResult.ThemeResult.Theme.HotNewsChannel newChannel = new TianJiThemeResult.ThemeResult.Theme.HotNewsChannel();
        newChannel.setName(channel.getName());
        newChannel.setCode(channel.getCode());
        newChannel.setCcode(channel.getCcode());
        return newChannel;
    }

    public static class HotNewsChannel {
        private String name;
        private String code;
        private String ccode;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCcode() {
            return ccode;
        }

        public void setCcode(String ccode) {
            this.ccode = ccode;
        }
    }
}
