/*
 * Holds the spread path of a news item: the base result plus a list of SpreadPath nodes, each
 * describing one report by title, source, time, link, source logo and rank. All node fields are
 * strings, and nothing here sorts or parses them, so the list order is exactly as it was set.
 */
package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 新闻的转发路径，result 按报导先后排列
 */
public class SpreadPathResult extends BaseResult {

    /**
     * Null until setResult runs; callers check it before walking the nodes.
     */
    private List<SpreadPath> result;

    public List<SpreadPath> getResult() {
        return result;
    }

    public void setResult(List<SpreadPath> result) {
        this.result = result;
    }

    /**
     * 路径上的一个节点：报导的标题、来源、时间、地址与来源的 logo；rank 为客户端排出的名次
     */
    public static class SpreadPath {
        private String title;
        private String from;
        /**
         * time is kept as received text, not a date value, so ordering by it needs parsing
         * elsewhere.
         */
        private String time;
        private String url;
        private String logoImage;
        /**
         * rank is a string that nothing here fills in or compares; it is only held and returned.
         */
        private String rank;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLogoImage() {
            return logoImage;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }
}
