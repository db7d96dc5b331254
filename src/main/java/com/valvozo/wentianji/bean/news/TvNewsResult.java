/*
 * Holds a server result carrying a list of TV news entries, each a TvNews that can travel between
 * Android components as a Parcelable. The TvNews parcel is written field by field and read back by
 * the protected constructor in exactly the same order, so both must change together.
 * tvNewsToMediaNews maps an entry onto a MediaNewsResult.MediaNews so it can be handled like other
 * media news.
 */
package com.valvozo.wentianji.bean.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class TvNewsResult extends BaseResult {

    /**
     * Stays null until setResult is called, so callers should check before iterating.
     */
    private List<TvNews> result;

    public List<TvNews> getResult() {
        return result;
    }

    public void setResult(List<TvNews> result) {
        this.result = result;
    }

    /**
     * One TV news entry; counts such as collected and personNum are kept as strings, just as
     * received.
     */
    public static class TvNews implements Parcelable {
        private String id;
        private String nickName;
        private String collected;
        private String roomName;
        private String bannerUrl;
        private String goodNews;
        private String roomUrl;
        private String personNum;
        private String tvName;
        private String shareUrl;
        private boolean isSkim;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getCollected() {
            return collected;
        }

        public void setCollected(String collected) {
            this.collected = collected;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getGoodNews() {
            return goodNews;
        }

        public void setGoodNews(String goodNews) {
            this.goodNews = goodNews;
        }

        public String getRoomUrl() {
            return roomUrl;
        }

        public void setRoomUrl(String roomUrl) {
            this.roomUrl = roomUrl;
        }

        public String getPersonNum() {
            return personNum;
        }

        public void setPersonNum(String personNum) {
            this.personNum = personNum;
        }

        public String getTvName() {
            return tvName;
        }

        public void setTvName(String tvName) {
            this.tvName = tvName;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public boolean isSkim() {
            return isSkim;
        }

        public void setSkim(boolean isSkim) {
            this.isSkim = isSkim;
        }

        /**
         * Returns the same static CREATOR instance declared further down; it is not a new object.
         */
        public static final Creator<TvNews> getCREATOR() {
            return CREATOR;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.nickName);
            dest.writeString(this.collected);
            dest.writeString(this.roomName);
            dest.writeString(this.bannerUrl);
            dest.writeString(this.goodNews);
            dest.writeString(this.roomUrl);
            dest.writeString(this.personNum);
            dest.writeString(this.tvName);
            dest.writeString(this.shareUrl);
            // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
            dest.writeByte(isSkim ? (byte) 1 : (byte) 0);
        }

        public TvNews() {
        }

        /**
         * Reads the fields back in the exact order writeToParcel wrote them, ending with the flag
         * byte.
         */
        protected TvNews(Parcel in) {
            this.id = in.readString();
            this.nickName = in.readString();
            this.collected = in.readString();
            this.roomName = in.readString();
            this.bannerUrl = in.readString();
            this.goodNews = in.readString();
            this.roomUrl = in.readString();
            this.personNum = in.readString();
            this.tvName = in.readString();
            this.shareUrl = in.readString();
            this.isSkim = in.readByte() != 0;
        }

        public static final Parcelable.Creator<TvNews> CREATOR = new Parcelable.Creator<TvNews>() {
            @Override
            public TvNews createFromParcel(Parcel source) {
                return new TvNews(source);
            }

            @Override
            public TvNews[] newArray(int size) {
                return new TvNews[size];
            }
        };

        /**
         * Copies fields onto a new MediaNews: roomName becomes the title, roomUrl fills both the
         * detail URL and the source URL, and tvName becomes the source. The argument is
         * dereferenced straight away, so it must not be null.
         */
        public static MediaNewsResult.MediaNews tvNewsToMediaNews(TvNews tvNews) {
            MediaNewsResult.MediaNews mediaNews = new MediaNewsResult.MediaNews();
            mediaNews.setId(tvNews.getId());
            mediaNews.setTitle(tvNews.getRoomName());
            mediaNews.setCollected(tvNews.getCollected());
            mediaNews.setDetailUrl(tvNews.getRoomUrl());
            // The image list is only set when a banner URL exists; it then holds a single
            // ImageEntity whose simage is the banner. For example, a banner "a.jpg" gives a
            // one-element list, and an empty banner leaves the image list unset.
            if (!TextUtils.isEmpty(tvNews.getBannerUrl())) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setSimage(tvNews.getBannerUrl());
                List<ImageEntity> images = new ArrayList<ImageEntity>();
                images.add(imageEntity);
                mediaNews.setImage(images);
            }
            mediaNews.setShareUrl(tvNews.getShareUrl());
            mediaNews.setSource(tvNews.getTvName());
            mediaNews.setSourceURL(tvNews.getRoomUrl());
            mediaNews.setSkim(tvNews.isSkim());
            mediaNews.setGoodNews(tvNews.getGoodNews());
            // Every converted entry gets the same media type string "100", whatever the source
            // entry holds.
            mediaNews.setMediaType("100");
            return mediaNews;
        }
    }
}
