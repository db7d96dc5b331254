/*
 * Holds the list of theme channels, each a code and a display name as strings; the same shape
 * serves the server answer, the local cache and the bundled asset, so a change to its fields has
 * to hold for all three sources.
 */
package com.valvozo.wentianji.bean.theme;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 主题频道列表的服务器返回对象, 也是本地缓存与 assets/ThemesChannel 的格式。
 */
public class TianJiThemeChannel extends BaseResult {

    /**
     * Null until setResult runs; callers check it before listing channels.
     */
    private List<ThemeChannel> result;

    public List<ThemeChannel> getResult() {
        return result;
    }

    public void setResult(List<ThemeChannel> result) {
        this.result = result;
    }

    public static class ThemeChannel {

        /**
         * code and name are independent strings; nothing here ties one to the other or checks for
         * duplicate codes.
         */
        private String code;

        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
