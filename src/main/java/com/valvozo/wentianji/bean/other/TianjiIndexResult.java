/*
 * Models the index response as a three-level tree: the base result holds one TianjiIndex, which
 * holds three sections, and each section wraps a data list of small items. Every count is a
 * string, so building a chart means walking result, then a section, then its data list, and
 * parsing each size field. Each level stays null until its setter runs, so callers check every
 * step before descending.
 */
package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 天机指数的服务器返回对象: 热度走势 hotRanking (time 为 "YYYY-MM-DD"), 媒体类型占比 mediaKind,
 * 媒体报道对比 newsWeb。数值均为字符串。
 */
public class TianjiIndexResult extends BaseResult {

    /**
     * The root of the tree; null until setResult, in which case no section can be read.
     */
    private TianjiIndex result;

    public TianjiIndex getResult() {
        return result;
    }

    public void setResult(TianjiIndex result) {
        this.result = result;
    }

    /**
     * Groups three independent sections; none refers to another, so one can be read while another
     * is null.
     */
    public static class TianjiIndex {

        private HotRanking hotRanking;
        private MediaKind mediaKind;
        private NewsWeb newsWeb;

        public HotRanking getHotRanking() {
            return hotRanking;
        }

        public void setHotRanking(HotRanking hotRanking) {
            this.hotRanking = hotRanking;
        }

        public MediaKind getMediaKind() {
            return mediaKind;
        }

        public void setMediaKind(MediaKind mediaKind) {
            this.mediaKind = mediaKind;
        }

        public NewsWeb getNewsWeb() {
            return newsWeb;
        }

        public void setNewsWeb(NewsWeb newsWeb) {
            this.newsWeb = newsWeb;
        }

        public static class HotRanking {

            /**
             * Trend points in list order; each pairs a date string with its size, and nothing here
             * sorts them by time.
             */
            private List<RankItem> data;

            public List<RankItem> getData() {
                return data;
            }

            public void setData(List<RankItem> data) {
                this.data = data;
            }

            public static class RankItem {

                private String time;
                /**
                 * size is numeric text; parse it before plotting, for example "120" becomes 120,
                 * and a non-numeric value fails at that parse, not here.
                 */
                private String size;

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getSize() {
                    return size;
                }

                public void setSize(String size) {
                    this.size = size;
                }
            }
        }

        public static class MediaKind {

            private List<MediaKindItem> data;

            public List<MediaKindItem> getData() {
                return data;
            }

            public void setData(List<MediaKindItem> data) {
                this.data = data;
            }

            /**
             * One slice of the media-kind share: a name and its size as a string; turning sizes
             * into shares, for example 30 of a total 120 giving 25%, is left to the caller.
             */
            public static class MediaKindItem {

                private String name;
                private String size;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getSize() {
                    return size;
                }

                public void setSize(String size) {
                    this.size = size;
                }
            }
        }

        public static class NewsWeb {

            /**
             * List of outlet rows in the order set; nothing here ranks them by totalSize.
             */
            private List<NewsWebItem> data;

            public List<NewsWebItem> getData() {
                return data;
            }

            public void setData(List<NewsWebItem> data) {
                this.data = data;
            }

            /**
             * One outlet row: a display name, a total count as a string and a logo image address.
             */
            public static class NewsWebItem {

                private String showName;
                /**
                 * totalSize is text, so comparing rows numerically needs parsing, since "9" sorts
                 * after "10" as a string.
                 */
                private String totalSize;
                private String logoImage;

                public String getShowName() {
                    return showName;
                }

                public void setShowName(String showName) {
                    this.showName = showName;
                }

                public String getTotalSize() {
                    return totalSize;
                }

                public void setTotalSize(String totalSize) {
                    this.totalSize = totalSize;
                }

                public String getLogoImage() {
                    return logoImage;
                }

                public void setLogoImage(String logoImage) {
                    this.logoImage = logoImage;
                }
            }
        }
    }
}
