/*
 * Holds the news-detail response: the base result plus one NewsDetail record whose fields are
 * stored exactly as set, with no conversion or defaults. getNews returns null until setNews is
 * called, so callers check it before reading any field. NewsDetail is a flat holder of accessors,
 * and flags and counts such as collected, goodNews and reportCount are kept as strings, so any
 * numeric or boolean reading is done by the caller.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.PictureNews;

import java.util.List;

/**
 * 新闻详情接口的返回，news 为新闻
 */
public class NewsDetailResult extends BaseResult {

    /**
     * The single record of this response; it stays null when the response never had setNews
     * applied.
     */
    private NewsDetail news;

    public NewsDetail getNews() {
        return news;
    }

    public void setNews(NewsDetail news) {
        this.news = news;
    }

    /**
     * 详情接口返回的新闻，由 News.detailNewsToNews 转换为 News
     */
    public static class NewsDetail {
        private String id;
        private String title;
        private String summary;
        private String source;
        private String sourceURL;
        private String detailUrl;
        private String shareUrl;
        /**
         * imageUrls is one string while imgs is a list of PictureNews entries; both are set
         * independently and nothing here keeps them consistent, so a caller picks which one to
         * show.
         */
        private String imageUrls;
        private List<PictureNews> imgs;
        /**
         * collected, goodNews and reportCount are strings rather than boolean or int, so comparing
         * or counting needs the caller to parse them; a null means the field was never set.
         */
        private String collected;
        private String goodNews;
        private String reportCount;
        /**
         * mediaType and type are two separate strings; each is compared as text by whoever reads
         * it, never as a number.
         */
        private String mediaType;
        private String type;
        private String download;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSourceURL() {
            return sourceURL;
        }

        public void setSourceURL(String sourceURL) {
            this.sourceURL = sourceURL;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        /**
         * Returns the held list itself, not a copy, so changes made through it change this record.
         */
        public List<PictureNews> getImgs() {
            return imgs;
        }

        public void setImgs(List<PictureNews> imgs) {
            this.imgs = imgs;
        }

        public String getCollected() {
            return collected;
        }

        public void setCollected(String collected) {
            this.collected = collected;
        }

        public String getGoodNews() {
            return goodNews;
        }

        public void setGoodNews(String goodNews) {
            this.goodNews = goodNews;
        }

        public String getReportCount() {
            return reportCount;
        }

        public void setReportCount(String reportCount) {
            this.reportCount = reportCount;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }
    }
}
