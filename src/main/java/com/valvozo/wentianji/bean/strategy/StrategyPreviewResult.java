/*
 * Holds the news list shown for a preview: the base result plus StrategyPreview items. Each item
 * carries the usual news fields, all strings except the boolean isSkim. strategyPreviewToNews
 * hands an item to News.StrategyPreviewToNews, so the mapping into News is defined there and not
 * in this class.
 */
package com.valvozo.wentianji.bean.strategy;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.PictureNews;

import java.util.List;

/**
 * 策略预览 (尚未追踪的关键词或股票) 的新闻列表。
 */
public class StrategyPreviewResult extends BaseResult {

    /**
     * Null until setResult runs; an empty list and a null list are different cases for callers.
     */
    private List<StrategyPreview> result;

    public List<StrategyPreview> getResult() {
        return result;
    }

    public void setResult(List<StrategyPreview> result) {
        this.result = result;
    }

    /**
     * 预览新闻。mediaType "7" 为视频, "6" 为多图; imageUrls 为单张图片地址。
     */
    public static class StrategyPreview {

        private String id;
        private String title;
        private String summary;
        private String source;
        private String date;
        /**
         * Two image sources coexist, a single address string and a PictureNews list; nothing here
         * chooses between them, so the caller picks one by mediaType.
         */
        private String imageUrls;
        private List<PictureNews> imgs;
        /**
         * mediaType is text, so "7" and "6" must be matched as strings, not numbers.
         */
        private String mediaType;
        /**
         * collected, goodNews and reportCount stay strings and are null if never set.
         */
        private String collected;
        private String goodNews;
        /**
         * isSkim is a primitive boolean, so it is false until set; its accessors are getIsSkim and
         * setIsSkim.
         */
        private boolean isSkim;
        private String detailUrl;
        private String download;
        private String reportCount;
        private String sourceURL;
        private String shareUrl;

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

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        public List<PictureNews> getImgs() {
            return imgs;
        }

        public void setImgs(List<PictureNews> imgs) {
            this.imgs = imgs;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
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

        public boolean getIsSkim() {
            return isSkim;
        }

        public void setIsSkim(boolean isSkim) {
            this.isSkim = isSkim;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getReportCount() {
            return reportCount;
        }

        public void setReportCount(String reportCount) {
            this.reportCount = reportCount;
        }

        public String getSourceURL() {
            return sourceURL;
        }

        public void setSourceURL(String sourceURL) {
            this.sourceURL = sourceURL;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        /**
         * Static pass-through that hands the given preview unchanged to News.StrategyPreviewToNews
         * and returns its result, adding no logic of its own.
         */
        public static News strategyPreviewToNews(StrategyPreview preview) {
            return News.StrategyPreviewToNews(preview);
        }
    }
}
