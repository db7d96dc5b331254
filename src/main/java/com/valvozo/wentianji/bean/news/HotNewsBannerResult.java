/*
 * Models a response whose result carries a newsRefreshed string, a list of banner items and a list
 * of news items, all as serializable beans with no logic. Besides whatever BaseResult supplies,
 * the outer class declares its own status and message strings with getters and setters.
 * BannerEntity describes an item by a single imgUrl, while NewsEntity holds three image
 * representations side by side: a list of URL strings, a list of ImageEntity and a list of
 * PictureNews. Every field starts null or false, except BannerEntity.content, which starts as an
 * empty string.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.other.PictureNews;

import java.io.Serializable;
import java.util.List;

public class HotNewsBannerResult extends BaseResult implements Serializable {

    /**
     * status and message are only stored and returned by the accessors below; nothing in this
     * class checks or converts them.
     */
    private String status;

    private String message;

    /**
     * Stays null until setResult is called, so callers reaching banner or news through getResult
     * must handle a missing result.
     */
    private ResultEntity result;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * Static nested class, so it can be created and serialized without an outer
     * HotNewsBannerResult instance.
     */
    public static class ResultEntity implements Serializable {
        /**
         * Held as a raw string; nothing here parses it.
         */
        private String newsRefreshed;

        /**
         * banner and news are separate lists with no link between them; either may be null or
         * empty, and nothing here keeps their sizes related.
         */
        private List<BannerEntity> banner;

        private List<NewsEntity> news;

        public void setNewsRefreshed(String newsRefreshed) {
            this.newsRefreshed = newsRefreshed;
        }

        public void setBanner(List<BannerEntity> banner) {
            this.banner = banner;
        }

        public void setNews(List<NewsEntity> news) {
            this.news = news;
        }

        public String getNewsRefreshed() {
            return newsRefreshed;
        }

        public List<BannerEntity> getBanner() {
            return banner;
        }

        public List<NewsEntity> getNews() {
            return news;
        }

        /**
         * Its fields are the same as a subset of NewsEntity's, except that it has a single imgUrl
         * string instead of image lists and adds a content field.
         */
        public static class BannerEntity implements Serializable {

            private String type;
            private String imgUrl;
            private String title;
            private String id;
            private String collected;
            private String reportCount;
            private String detailUrl;
            private String sourceURL;
            private String shareUrl;
            private String goodNews;
            /**
             * The only field here with a non-null default, so getContent returns "" rather than
             * null for a banner whose content was never set.
             */
            private String content = "";

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getGoodNews() {
                return goodNews;
            }

            public void setGoodNews(String goodNews) {
                this.goodNews = goodNews;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setCollected(String collected) {
                this.collected = collected;
            }

            public void setReportCount(String reportCount) {
                this.reportCount = reportCount;
            }

            public void setDetailUrl(String detailUrl) {
                this.detailUrl = detailUrl;
            }

            public void setSourceURL(String sourceURL) {
                this.sourceURL = sourceURL;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public String getType() {
                return type;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTitle() {
                return title;
            }

            public String getId() {
                return id;
            }

            public String getCollected() {
                return collected;
            }

            public String getReportCount() {
                return reportCount;
            }

            public String getDetailUrl() {
                return detailUrl;
            }

            public String getSourceURL() {
                return sourceURL;
            }

            public String getShareUrl() {
                return shareUrl;
            }
        }

        /**
         * Keeps id and tid as separate strings and exposes every field through a plain getter and
         * setter.
         */
        public static class NewsEntity implements Serializable {
            private String source;
            private String detailUrl;
            /**
             * imgUrls, image and imgs are independent; setting one does not fill the others, so
             * code reading images must pick the list that was actually set.
             */
            private List<String> imgUrls;
            private String shareUrl;
            private String title;
            private String collected;
            private String download;
            private String reportCount;
            private String sourceURL;
            private String id;
            private String tid;
            private String mediaType;
            private String goodNews;
            private String type;
            private List<ImageEntity> image;
            /**
             * Primitive boolean, so it reads false unless set, while the unset String and List
             * fields read null.
             */
            private boolean skim;
            private List<PictureNews> imgs;

            public List<PictureNews> getImgs() {
                return imgs;
            }

            public void setImgs(List<PictureNews> imgs) {
                this.imgs = imgs;
            }

            public List<ImageEntity> getImage() {
                return image;
            }

            public void setImage(List<ImageEntity> image) {
                this.image = image;
            }

            public boolean isSkim() {
                return skim;
            }

            public void setSkim(boolean skim) {
                this.skim = skim;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCollected(String collected) {
                this.collected = collected;
            }

            public void setReportCount(String reportCount) {
                this.reportCount = reportCount;
            }

            public void setDownload(String download) {
                this.download = download;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setDetailUrl(String detailUrl) {
                this.detailUrl = detailUrl;
            }

            public void setSourceURL(String sourceURL) {
                this.sourceURL = sourceURL;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public void setImgUrls(List<String> imgUrls) {
                this.imgUrls = imgUrls;
            }

            public void setMediaType(String mediaType) {
                this.mediaType = mediaType;
            }

            public String getMediaType() {
                return mediaType;
            }

            public String getId() {
                return id;
            }

            public String getTid() {
                return tid;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getCollected() {
                return collected;
            }

            public String getReportCount() {
                return reportCount;
            }

            public String getDownload() {
                return download;
            }

            public String getSource() {
                return source;
            }

            public String getDetailUrl() {
                return detailUrl;
            }

            public String getSourceURL() {
                return sourceURL;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public List<String> getImgUrls() {
                return imgUrls;
            }

            public void setGoodNews(String goodNews) {
                this.goodNews = goodNews;
            }

            public String getGoodNews() {
                return goodNews;
            }
        }
    }
}
