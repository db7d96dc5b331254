/*
 * Models a response whose result is a list of NewsCollection items, plus four static converters
 * that turn one item into either a News or a MediaNewsResult.MediaNews. The converters come in two
 * families. The ones suffixed 2 read id, detailUrl, imageUrls and collected, and pass collected
 * through. The unsuffixed ones read nid, url and imgUrl, and always mark the result collected as
 * "true". The MediaNews converters wrap a single image URL string into a one-element ImageEntity
 * list, while the News converters hand the string over as is. NewsCollection equality and hashing
 * depend only on nid.
 */
package com.valvozo.wentianji.bean.news;

import android.text.TextUtils;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.other.PictureNews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionsResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<NewsCollection> result;

    public List<NewsCollection> getResult() {
        return result;
    }

    public void setResult(List<NewsCollection> result) {
        this.result = result;
    }

    /**
     * Copies the id-based fields into a new News, including reportCount, imgs and type. imageUrls
     * is passed on only when non-empty, so an empty or null value leaves the News's own imageUrls
     * untouched.
     */
    public static News collectionNewsToNews2(NewsCollection collectionNews) {
        News news = new News();

        //赋值给News
        news.setId(collectionNews.getId());
        news.setTitle(collectionNews.getTitle());
        news.setCollected(collectionNews.getCollected());
        news.setDetailUrl(collectionNews.getDetailUrl());
        if (!TextUtils.isEmpty(collectionNews.getImageUrls())) {
            news.setImageUrls(collectionNews.getImageUrls());
        }
        news.setSource(collectionNews.getSource());
        news.setShareUrl(collectionNews.getShareUrl());
        news.setSourceURL(collectionNews.getSourceURL());
        news.setReportCount(collectionNews.getReportCount());
        news.setGoodNews(collectionNews.getGoodNews());
        news.setMediaType(collectionNews.getMediaType());
        news.setImgs(collectionNews.getImgs());
        news.setType(collectionNews.getType());
        return news;
    }

    /**
     * A non-empty imageUrls becomes a one-element list whose ImageEntity has simage set to that
     * string; otherwise image stays null. reportCount is not copied, so the MediaNews keeps its
     * int default of 0.
     */
    public static MediaNewsResult.MediaNews collectionNewsToVideoNews2(NewsCollection collectionNews) {
        MediaNewsResult.MediaNews mediaNews = new MediaNewsResult.MediaNews();
        //赋值给news
        mediaNews.setSource(collectionNews.getSource());
        mediaNews.setId(collectionNews.getId());
        mediaNews.setTitle(collectionNews.getTitle());
        mediaNews.setCollected(collectionNews.getCollected());
        mediaNews.setDetailUrl(collectionNews.getDetailUrl());
        if (!TextUtils.isEmpty(collectionNews.getImageUrls())) {
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.setSimage(collectionNews.getImageUrls());
            List<ImageEntity> imageEntities = new ArrayList<>();
            imageEntities.add(imageEntity);
            mediaNews.setImage(imageEntities);
        }
        mediaNews.setShareUrl(collectionNews.getShareUrl());
        mediaNews.setSourceURL(collectionNews.getSourceURL());
        mediaNews.setGoodNews(collectionNews.getGoodNews());
        mediaNews.setType(collectionNews.getType());
        mediaNews.setMediaType(collectionNews.getMediaType());
        return mediaNews;
    }

    /**
     * Reads nid, url and imgUrl instead of id, detailUrl and imageUrls, and sets collected to
     * "true" whatever the item holds. For example, an item with nid "7", url "u" and imgUrl "p"
     * yields id "7", detailUrl "u" and one ImageEntity with simage "p". Source, type and
     * reportCount are not copied.
     */
    public static MediaNewsResult.MediaNews collectionNewsToVideoNews(NewsCollection collectionNews) {
        MediaNewsResult.MediaNews mediaNews = new MediaNewsResult.MediaNews();
        //赋值给news
        mediaNews.setId(collectionNews.getNid());
        mediaNews.setTitle(collectionNews.getTitle());
        mediaNews.setCollected("true");
        mediaNews.setMediaType(collectionNews.getMediaType());
        mediaNews.setDetailUrl(collectionNews.getUrl());
        if (!TextUtils.isEmpty(collectionNews.getImgUrl())) {
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.setSimage(collectionNews.getImgUrl());
            List<ImageEntity> imageEntities = new ArrayList<>();
            imageEntities.add(imageEntity);
            mediaNews.setImage(imageEntities);
        }
        mediaNews.setShareUrl(collectionNews.getShareUrl());
        mediaNews.setSourceURL(collectionNews.getSourceURL());
        mediaNews.setGoodNews(collectionNews.getGoodNews());
        return mediaNews;
    }

    /**
     * News counterpart of collectionNewsToVideoNews: it reads nid, url and imgUrl and sets
     * collected to "true". imgUrl goes to setImageUrls with no emptiness check, so a null or empty
     * imgUrl is passed on as is. imgs and source are carried over; type and reportCount are not.
     */
    public static News collectionNewsToNews(NewsCollection collectionNews) {
        News news = new News();
        //赋值给news
        news.setSource(collectionNews.getSource());
        news.setId(collectionNews.getNid());
        news.setTitle(collectionNews.getTitle());
        news.setCollected("true");
        news.setDetailUrl(collectionNews.getUrl());
        news.setShareUrl(collectionNews.getShareUrl());
        news.setSourceURL(collectionNews.getSourceURL());
        news.setGoodNews(collectionNews.getGoodNews());
        news.setImgs(collectionNews.getImgs());
        news.setImageUrls(collectionNews.getImgUrl());
        news.setMediaType(collectionNews.getMediaType());
        return news;
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing
     * CollectionsResult, and Java serialization writes that enclosing object along with it.
     */
    public class NewsCollection implements Serializable {
        private static final long serialVersionUID = 1L;
        //是否选中
        private boolean isSelected;
        private String genre = "";
        private String type = "";
        private String goodNews;
        private String title;
        private String mediaType;
        private String chanelCode = "";
        /**
         * nid, url and imgUrl feed the unsuffixed converters as id, detailUrl and image; nid alone
         * also drives equals and hashCode.
         */
        private String nid;
        private String url;
        private String imgUrl;
        private String source;

        private String time;
        private String shareUrl;
        private String isAndroid;
        private List<PictureNews> imgs;

        /**
         * These five start as empty strings, so the 2-suffixed converters copy "" rather than null
         * when a value was never set. sourceURL, which every converter reads, has no such default.
         */
        private String id = "";
        private String imageUrls = "";
        private String detailUrl = "";
        private String sourceURL;
        private String collected = "";
        private String reportCount = "";

        /**
         * Two items are equal when the other is also a NewsCollection with an equal nid, whatever
         * their other fields; for example, two items with nid "42" and different titles compare
         * equal. A null nid on this item makes it unequal to everything, itself included, and a
         * null nid on the other item fails the String comparison.
         */
        public boolean equals(Object v) {
            boolean retVal = false;
            if (!(v instanceof NewsCollection)) {
                return false;
            } else {
                if (getNid() == null) {
                    return false;
                }
                retVal = getNid().equals(((NewsCollection) v).getNid());
            }
            return retVal;
        }

        /**
         * Agrees with equals: items with equal nid share the same String hash, and a null nid
         * hashes to 0.
         */
        public int hashCode() {
            return getNid() == null ? 0 : getNid().hashCode();
        }

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public String getChanelCode() {
            return chanelCode;
        }

        public void setChanelCode(String chanelCode) {
            this.chanelCode = chanelCode;
        }

        public String getIsAndroid() {
            return isAndroid;
        }

        public void setIsAndroid(String isAndroid) {
            this.isAndroid = isAndroid;
        }

        public List<PictureNews> getImgs() {
            return imgs;
        }

        public void setImgs(List<PictureNews> imgs) {
            this.imgs = imgs;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getCollected() {
            return collected;
        }

        public void setCollected(String collected) {
            this.collected = collected;
        }

        public String getReportCount() {
            return reportCount;
        }

        public void setReportCount(String reportCount) {
            this.reportCount = reportCount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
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

        public String getGoodNews() {
            return goodNews;
        }

        public void setGoodNews(String goodNews) {
            this.goodNews = goodNews;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNid() {
            return nid;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
