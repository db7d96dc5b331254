/*
 * Holds a page of theme news: the base result plus two lists, result and result2, that share the
 * ThemeNews item type. Items carry an id, a paging cursor, a type flag and a media type, text, a
 * time, interaction flags and two image lists. Every field except the boolean skim stays a string
 * with no parsing here, so callers read type and mediaType by text comparison to decide how each
 * item is shown.
 */
package com.valvozo.wentianji.bean.theme;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.other.PictureNews;

import java.util.List;

/**
 * 主题新闻列表的服务器返回对象: result 为图文列表, 首次加载时 result2 为视频列表。
 */
public class ThemeNewsResult extends BaseResult {

    /**
     * Null until setResult runs; callers check it before reading items.
     */
    private List<ThemeNews> result;

    /**
     * Separate list of the same item type; when it was not set it is null, so a caller that reads
     * it must check first even when result has items.
     */
    private List<ThemeNews> result2;

    public List<ThemeNews> getResult() {
        return result;
    }

    public void setResult(List<ThemeNews> result) {
        this.result = result;
    }

    public List<ThemeNews> getResult2() {
        return result2;
    }

    public void setResult2(List<ThemeNews> result2) {
        this.result2 = result2;
    }

    /**
     * 主题新闻。tsid 为分页游标, type 为 "top" 的是置顶新闻; mediaType "7" 为视频, "6" 为多图。
     */
    public static class ThemeNews {

        private String id;
        /**
         * tsid is passed back as text; nothing here orders items by it.
         */
        private String tsid;
        /**
         * Compared as text, so only an exact "top" marks a pinned item.
         */
        private String type;
        /**
         * mediaType is text, so "7" and "6" must be matched as strings, not numbers.
         */
        private String mediaType;
        private String title;
        private String summary;
        private String source;
        /**
         * createTime is kept as received text, not a date value.
         */
        private String createTime;
        private String collected;
        private String goodNews;
        /**
         * skim is a primitive boolean that is false until set, with isSkim and setSkim accessors,
         * unlike StrategyPreview's getIsSkim.
         */
        private boolean skim;
        /**
         * Two image lists: image holds ImageEntity addresses and imgs holds PictureNews entries;
         * either may be set or null on its own.
         */
        private List<ImageEntity> image;
        private List<PictureNews> imgs;
        private String download;
        private String detailUrl;
        private String shareUrl;
        private String sourceURL;
        /**
         * reportCount is numeric text and needs parsing before any arithmetic.
         */
        private String reportCount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTsid() {
            return tsid;
        }

        public void setTsid(String tsid) {
            this.tsid = tsid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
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

        public boolean isSkim() {
            return skim;
        }

        public void setSkim(boolean skim) {
            this.skim = skim;
        }

        public List<ImageEntity> getImage() {
            return image;
        }

        public void setImage(List<ImageEntity> image) {
            this.image = image;
        }

        public List<PictureNews> getImgs() {
            return imgs;
        }

        public void setImgs(List<PictureNews> imgs) {
            this.imgs = imgs;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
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

        public String getSourceURL() {
            return sourceURL;
        }

        public void setSourceURL(String sourceURL) {
            this.sourceURL = sourceURL;
        }

        public String getReportCount() {
            return reportCount;
        }

        public void setReportCount(String reportCount) {
            this.reportCount = reportCount;
        }
    }
}
