/*
 * Models a response whose result is a list of MediaNews items. MediaNews is a Parcelable bean with
 * three static factories that build one from a ThemeNewsResult.ThemeNews, a News or a
 * StrategyPreviewResult.StrategyPreview. Each factory copies the shared fields and turns a
 * non-empty string reportCount into the int field with Integer.parseInt. It fills the image list
 * either from the source's own ImageEntity list or by wrapping a single URL string. Parceling
 * writes and reads every field in one fixed order, so writeToParcel and the Parcel constructor
 * must change together.
 */
package com.valvozo.wentianji.bean.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;

import java.util.ArrayList;
import java.util.List;

public class MediaNewsResult extends BaseResult {

    private List<MediaNews> result;

    public List<MediaNews> getResult() {
        return result;
    }

    public void setResult(List<MediaNews> result) {
        this.result = result;
    }

    /**
     * reportCount is an int here, while every source type exposes it as a string that the
     * factories parse.
     */
    public static class MediaNews implements Parcelable {

        private String id;
        private String collected;
        /**
         * Defaults to 0 and stays 0 when a factory finds an empty or null source count.
         */
        private int reportCount;
        private String sourceURL;
        /**
         * None of the factories set it; it only travels through its setter and the parcel.
         */
        private String allowEnv;
        private String goodNews;
        private String source;
        private String title;
        private String detailUrl;
        private String download;

        private String shareUrl;
        private List<ImageEntity> image;
        /**
         * The factories never set it, so converted items start with skim false.
         */
        private boolean skim;
        private String type;
        private String mediaType;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Passes the ThemeNews ImageEntity list to setImage only when it has at least one element,
         * leaving image null when it is empty. getImage() must return a non-null list, since
         * size() is called on it directly.
         */
        public static MediaNews themeNewsToVideoNews(ThemeNewsResult.ThemeNews themeNews) {
            MediaNews mediaNews = new MediaNews();
            //赋值给news
            mediaNews.setSource(themeNews.getSource());
            mediaNews.setId(themeNews.getId());
            mediaNews.setTitle(themeNews.getTitle());
            mediaNews.setCollected(themeNews.getCollected());
            mediaNews.setDownload(themeNews.getDownload());
            //详情页的动态webview展示路径
            mediaNews.setDetailUrl(themeNews.getDetailUrl());
            if (themeNews.getImage().size()>0){
                mediaNews.setImage(themeNews.getImage());
            }

            //分享路径
            mediaNews.setShareUrl(themeNews.getShareUrl());
            mediaNews.setSourceURL(themeNews.getSourceURL());
            // A count of "15" becomes 15; an empty or null count leaves 0, and a non-numeric one
            // makes parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(themeNews.getReportCount())) {
                mediaNews.setReportCount(Integer.parseInt(themeNews.getReportCount()));
            }
            mediaNews.setGoodNews(themeNews.getGoodNews());
            mediaNews.setType(themeNews.getType());
            mediaNews.setMediaType(themeNews.getMediaType());
            return mediaNews;
        }

        /**
         * Wraps a non-empty imageUrls string as the simage of a single ImageEntity; with an empty
         * one, image stays null. Unlike the theme converter, it does not copy type.
         */
        public static MediaNews newsToMediaNews(News newsBasic) {
            MediaNews mediaNews = new MediaNews();
            mediaNews.setId(newsBasic.getId());
            //来源
            mediaNews.setSource(newsBasic.getSource());
            //标题
            mediaNews.setTitle(newsBasic.getTitle());
            mediaNews.setCollected(newsBasic.getCollected());
            mediaNews.setDownload(newsBasic.getDownload());
            //详情页的动态webview展示路径
            mediaNews.setDetailUrl(newsBasic.getDetailUrl());
            if (!TextUtils.isEmpty(newsBasic.getImageUrls())) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setSimage(newsBasic.getImageUrls());
                List<ImageEntity> imageEntities = new ArrayList<>();
                imageEntities.add(imageEntity);
                mediaNews.setImage(imageEntities);
            }

            //分享路径
            mediaNews.setShareUrl(newsBasic.getShareUrl());
            mediaNews.setSourceURL(newsBasic.getSourceURL());
            // Same rule as in the theme converter: "3" becomes 3, empty or null keeps 0, and
            // non-numeric input throws NumberFormatException.
            if (!TextUtils.isEmpty(newsBasic.getReportCount())) {
                mediaNews.setReportCount(Integer.parseInt(newsBasic.getReportCount()));
            }
            mediaNews.setGoodNews(newsBasic.getGoodNews());
            mediaNews.setMediaType(newsBasic.getMediaType());
            return mediaNews;
        }
        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        /***
         * StrategyPreview 对象转换为 MediaNews 对象
         * @param strategyPreview
         * @return
         */
        public static MediaNews StrategyPreviewToVideoNews(StrategyPreviewResult.StrategyPreview strategyPreview) {
            // type is not set here, and image is filled by wrapping imageUrls in a one-element
            // list only when that string is non-empty.
            MediaNews mediaNews = new MediaNews();
            mediaNews.setId(strategyPreview.getId());
            mediaNews.setCollected(strategyPreview.getCollected());
            mediaNews.setGoodNews(strategyPreview.getGoodNews());
            mediaNews.setDownload(strategyPreview.getDate());
            mediaNews.setDetailUrl(strategyPreview.getDetailUrl());
            mediaNews.setDownload(strategyPreview.getDownload());
            //图片集合
            if (!TextUtils.isEmpty(strategyPreview.getImageUrls())) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setSimage(strategyPreview.getImageUrls());
                List<ImageEntity> imageEntities = new ArrayList<>();
                imageEntities.add(imageEntity);
                mediaNews.setImage(imageEntities);
            }
            if (!TextUtils.isEmpty(strategyPreview.getReportCount())) {
                mediaNews.setReportCount(Integer.parseInt(strategyPreview.getReportCount()));
            }
            mediaNews.setSource(strategyPreview.getSource());
            //外链地址
            mediaNews.setSourceURL(strategyPreview.getSourceURL());
            mediaNews.setTitle(strategyPreview.getTitle());
            //分享url
            mediaNews.setShareUrl(strategyPreview.getShareUrl());
            mediaNews.setMediaType(strategyPreview.getMediaType());
            return mediaNews;
        }


        public boolean isSkim() {
            return skim;
        }

        public void setSkim(boolean skim) {
            this.skim = skim;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCollected() {
            return collected;
        }

        public void setCollected(String collected) {
            this.collected = collected;
        }

        public int getReportCount() {
            return reportCount;
        }

        public void setReportCount(int reportCount) {
            this.reportCount = reportCount;
        }

        public String getSourceURL() {
            return sourceURL;
        }

        public void setSourceURL(String sourceURL) {
            this.sourceURL = sourceURL;
        }

        public String getAllowEnv() {
            return allowEnv;
        }

        public void setAllowEnv(String allowEnv) {
            this.allowEnv = allowEnv;
        }

        public String getGoodNews() {
            return goodNews;
        }

        public void setGoodNews(String goodNews) {
            this.goodNews = goodNews;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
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

        public List<ImageEntity> getImage() {
            return image;
        }

        public void setImage(List<ImageEntity> image) {
            this.image = image;
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.collected);
            dest.writeInt(this.reportCount);
            dest.writeString(this.sourceURL);
            dest.writeString(this.allowEnv);
            dest.writeString(this.goodNews);
            dest.writeString(this.title);
            dest.writeString(this.download);
            dest.writeString(this.source);
            dest.writeString(this.detailUrl);
            dest.writeString(this.shareUrl);
            // skim travels as a byte, 1 for true and 0 for false, and is read back as true for any
            // non-zero byte.
            dest.writeByte(this.skim ? (byte) 1 : (byte) 0);
            // writeTypedList writes a marker for a null list, which createTypedArrayList turns
            // back into null, so an item without images round-trips with image still null.
            dest.writeTypedList(this.image);
            dest.writeString(this.type);
            dest.writeString(this.mediaType);

        }

        /**
         * The static factories create their empty item through this no-arg constructor.
         */
        public MediaNews() {
        }

        /**
         * Reads in exactly the order writeToParcel writes, rebuilding each image element through
         * ImageEntity.CREATOR.
         */
        protected MediaNews(Parcel in) {
            this.id = in.readString();
            this.collected = in.readString();
            this.reportCount = in.readInt();
            this.sourceURL = in.readString();
            this.allowEnv = in.readString();
            this.goodNews = in.readString();
            this.title = in.readString();
            this.download = in.readString();
            this.source = in.readString();
            this.detailUrl = in.readString();
            this.shareUrl = in.readString();
            this.skim = in.readByte() != 0;
            this.image = in.createTypedArrayList(ImageEntity.CREATOR);
            this.type = in.readString();
            this.mediaType = in.readString();
        }

        /**
         * Android unparcels MediaNews through this static CREATOR field; createFromParcel
         * delegates to the Parcel constructor, and newArray supplies typed arrays.
         */
        public static final Creator<MediaNews> CREATOR = new Creator<MediaNews>() {
            @Override
            public MediaNews createFromParcel(Parcel source) {
                return new MediaNews(source);
            }

            @Override
            public MediaNews[] newArray(int size) {
                return new MediaNews[size];
            }
        };
    }
}
