/*
 * Holds one news item in the app's common shape, which screens pass to each other as a Parcelable.
 * Each static converter builds a fresh News from a different source type. It copies only the
 * fields that source carries and leaves the rest null, or false for skim. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because a
 * parcel stores values by position, not by name.
 */
package com.valvozo.wentianji.bean.news;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.other.PictureNews;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;

import java.util.List;

/**
 * 新闻。页面之间以 Parcelable 传递，静态方法把其它新闻类型转换为 News。
 */
public class News implements Parcelable {

    private String id;
    private String title;
    private String pro;
    private String con;
    private String genre;
    private String source;
    private String sourceURL;
    /**
     * Despite the plural name, the hot-news, banner, live-room and theme converters each put a
     * single address here: the first picture of a list, or the source's one image.
     */
    private String imageUrls;
    private String summary;
    private String date;
    private String precision;
    private String download;
    private String shareUrl;
    private String detailUrl;
    private String collected;
    private String goodNews;
    private String reportCount;
    private String strategyId;
    private String keyword;
    private String uid;
    private String mediaType;
    private String type;
    /**
     * None of the converters here set this field; it is only carried through the parcel.
     */
    private String imageUriStr;
    /**
     * Stays false unless a converter copies it from its source. In the parcel it travels as one
     * byte.
     */
    private boolean skim;
    /**
     * The article's pictures. The converters store the source's own list object, not a copy, so
     * changes made through either object show in both.
     */
    private List<PictureNews> imgs;

    /**
     * Used by the converters. Every field starts null, or false for skim, until a setter fills it.
     */
    public News() {
    }

    /**
     * 热点新闻转换为 News，图片取 imgUrls 的第一张，没有时取 image 的第一张
     */
    public static News hotNewsToNews(HotNewsBannerResult.ResultEntity.NewsEntity hotNews) {
        News news = new News();
        news.setId(hotNews.getId());
        news.setTitle(hotNews.getTitle());
        news.setSource(hotNews.getSource());
        news.setCollected(hotNews.getCollected());
        news.setDownload(hotNews.getDownload());
        news.setDetailUrl(hotNews.getDetailUrl());
        news.setSourceURL(hotNews.getSourceURL());
        news.setShareUrl(hotNews.getShareUrl());
        news.setReportCount(hotNews.getReportCount());
        news.setGoodNews(hotNews.getGoodNews());
        news.setMediaType(hotNews.getMediaType());
        news.setType(hotNews.getType());
        news.setImgs(hotNews.getImgs());
        news.setSkim(hotNews.isSkim());
        // Picks the first non-empty list. For example, with imgUrls empty and image holding two
        // entries, imageUrls becomes the first entry's simage. With both lists null or empty,
        // imageUrls stays null.
        if (hotNews.getImgUrls() != null && hotNews.getImgUrls().size() > 0) {
            news.setImageUrls(hotNews.getImgUrls().get(0));
        } else if (hotNews.getImage() != null && hotNews.getImage().size() > 0) {
            news.setImageUrls(hotNews.getImage().get(0).getSimage());
        }
        return news;
    }

    /**
     * 热点新闻转换为影音新闻
     */
    public static MediaNewsResult.MediaNews hotNewsToVideoNews(HotNewsBannerResult.ResultEntity.NewsEntity hotNews) {
        // Starts from the News conversion above. The full image list is then set only when it is
        // non-empty, and type and skim are set straight from the hot news on the media object.
        MediaNewsResult.MediaNews mediaNews = MediaNewsResult.MediaNews.newsToMediaNews(hotNewsToNews(hotNews));
        if (hotNews.getImage() != null && hotNews.getImage().size() > 0) {
            mediaNews.setImage(hotNews.getImage());
        }
        mediaNews.setType(hotNews.getType());
        mediaNews.setSkim(hotNews.isSkim());
        return mediaNews;
    }

    /**
     * 轮播图新闻转换为 News
     */
    public static News bannerNewsToNews(HotNewsBannerResult.ResultEntity.BannerEntity banner, Context context) {
        // The banner's content becomes the summary and its one imgUrl the image. Source, media
        // type, type, imgs and skim stay unset.
        News news = new News();
        news.setId(banner.getId());
        news.setTitle(banner.getTitle());
        news.setSummary(banner.getContent());
        news.setImageUrls(banner.getImgUrl());
        news.setCollected(banner.getCollected());
        news.setReportCount(banner.getReportCount());
        news.setDetailUrl(banner.getDetailUrl());
        news.setSourceURL(banner.getSourceURL());
        news.setShareUrl(banner.getShareUrl());
        news.setGoodNews(banner.getGoodNews());
        return news;
    }

    /**
     * 收藏转换为 News
     */
    public static News CollectionToNews(CollectionsResult.NewsCollection collectionNews) {
        return CollectionsResult.collectionNewsToNews(collectionNews);
    }

    /**
     * 推送/详情接口返回的新闻转换为 News
     */
    public static News detailNewsToNews(NewsDetailResult.NewsDetail detail) {
        // Copies the detail reply's own imageUrls string as is, along with its imgs, media type,
        // type and download. Date and skim stay unset.
        News news = new News();
        news.setId(detail.getId());
        news.setTitle(detail.getTitle());
        news.setSummary(detail.getSummary());
        news.setSource(detail.getSource());
        news.setSourceURL(detail.getSourceURL());
        news.setDetailUrl(detail.getDetailUrl());
        news.setShareUrl(detail.getShareUrl());
        news.setImageUrls(detail.getImageUrls());
        news.setImgs(detail.getImgs());
        news.setCollected(detail.getCollected());
        news.setGoodNews(detail.getGoodNews());
        news.setReportCount(detail.getReportCount());
        news.setMediaType(detail.getMediaType());
        news.setType(detail.getType());
        news.setDownload(detail.getDownload());
        return news;
    }

    /**
     * 直播间转换为 News，与 TvNews.tvNewsToMediaNews 相同的对应关系
     */
    public static News tvNewsToNews(TvNewsResult.TvNews tvNews) {
        // The room URL fills both detailUrl and sourceURL, the room name becomes the title, and
        // the TV name becomes the source. mediaType is always the fixed string "100", whatever the
        // room.
        News news = new News();
        news.setId(tvNews.getId());
        news.setTitle(tvNews.getRoomName());
        news.setCollected(tvNews.getCollected());
        news.setDetailUrl(tvNews.getRoomUrl());
        news.setImageUrls(tvNews.getBannerUrl());
        news.setShareUrl(tvNews.getShareUrl());
        news.setSource(tvNews.getTvName());
        news.setSourceURL(tvNews.getRoomUrl());
        news.setSkim(tvNews.isSkim());
        news.setGoodNews(tvNews.getGoodNews());
        news.setMediaType("100");
        return news;
    }

    /**
     * 专题新闻转换为 News
     */
    public static News themeNewsToNews(ThemeNewsResult.ThemeNews themeNews, Context context) {
        // createTime becomes the date. The image address is the first image entry's simage and
        // stays null when the list is missing or empty.
        News news = new News();
        news.setId(themeNews.getId());
        news.setTitle(themeNews.getTitle());
        news.setSummary(themeNews.getSummary());
        news.setSource(themeNews.getSource());
        news.setCollected(themeNews.getCollected());
        news.setDownload(themeNews.getDownload());
        news.setDate(themeNews.getCreateTime());
        news.setDetailUrl(themeNews.getDetailUrl());
        news.setShareUrl(themeNews.getShareUrl());
        news.setSourceURL(themeNews.getSourceURL());
        news.setReportCount(themeNews.getReportCount());
        news.setGoodNews(themeNews.getGoodNews());
        news.setType(themeNews.getType());
        news.setMediaType(themeNews.getMediaType());
        news.setImgs(themeNews.getImgs());
        news.setSkim(themeNews.isSkim());
        List<ImageEntity> image = themeNews.getImage();
        if (image != null && image.size() > 0) {
            news.setImageUrls(image.get(0).getSimage());
        }
        return news;
    }

    /**
     * 策略预览新闻转换为 News
     */
    public static News StrategyPreviewToNews(StrategyPreviewResult.StrategyPreview strategyPreview) {
        // Copies the preview's imageUrls string as is. Type, summary, skim and strategyId stay
        // unset, even though the source is a strategy preview.
        News news = new News();
        news.setId(strategyPreview.getId());
        news.setTitle(strategyPreview.getTitle());
        news.setCollected(strategyPreview.getCollected());
        news.setGoodNews(strategyPreview.getGoodNews());
        news.setDate(strategyPreview.getDate());
        news.setDownload(strategyPreview.getDownload());
        news.setDetailUrl(strategyPreview.getDetailUrl());
        news.setImageUrls(strategyPreview.getImageUrls());
        news.setReportCount(strategyPreview.getReportCount());
        news.setSource(strategyPreview.getSource());
        news.setSourceURL(strategyPreview.getSourceURL());
        news.setShareUrl(strategyPreview.getShareUrl());
        news.setMediaType(strategyPreview.getMediaType());
        news.setImgs(strategyPreview.getImgs());
        return news;
    }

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

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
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

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getImageUriStr() {
        return imageUriStr;
    }

    public void setImageUriStr(String imageUriStr) {
        this.imageUriStr = imageUriStr;
    }

    public boolean isSkim() {
        return skim;
    }

    public void setSkim(boolean skim) {
        this.skim = skim;
    }

    public List<PictureNews> getImgs() {
        return imgs;
    }

    public void setImgs(List<PictureNews> imgs) {
        this.imgs = imgs;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes strings in a fixed order that News(Parcel) reads back one by one. A new field has
        // to be added at the same position in both, or every later value lands in the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.pro);
        dest.writeString(this.con);
        dest.writeString(this.genre);
        dest.writeString(this.source);
        dest.writeString(this.sourceURL);
        dest.writeString(this.imageUrls);
        dest.writeString(this.summary);
        dest.writeString(this.date);
        dest.writeString(this.precision);
        dest.writeString(this.download);
        dest.writeString(this.shareUrl);
        dest.writeString(this.detailUrl);
        dest.writeString(this.collected);
        dest.writeString(this.goodNews);
        dest.writeString(this.reportCount);
        dest.writeString(this.strategyId);
        dest.writeString(this.keyword);
        dest.writeString(this.uid);
        dest.writeString(this.mediaType);
        dest.writeString(this.type);
        dest.writeString(this.imageUriStr);
        // The flag goes out as one byte, 1 or 0, and is read back as "not 0".
        dest.writeByte(this.skim ? (byte) 1 : (byte) 0);
        // A null list is written as a marker, and createTypedArrayList turns it back into null, so
        // null imgs survive the round trip.
        dest.writeTypedList(this.imgs);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A mismatch in order or type shifts every
     * value after it.
     */
    protected News(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.pro = in.readString();
        this.con = in.readString();
        this.genre = in.readString();
        this.source = in.readString();
        this.sourceURL = in.readString();
        this.imageUrls = in.readString();
        this.summary = in.readString();
        this.date = in.readString();
        this.precision = in.readString();
        this.download = in.readString();
        this.shareUrl = in.readString();
        this.detailUrl = in.readString();
        this.collected = in.readString();
        this.goodNews = in.readString();
        this.reportCount = in.readString();
        this.strategyId = in.readString();
        this.keyword = in.readString();
        this.uid = in.readString();
        this.mediaType = in.readString();
        this.type = in.readString();
        this.imageUriStr = in.readString();
        this.skim = in.readByte() != 0;
        // Relies on PictureNews.CREATOR, so PictureNews has to remain Parcelable for News to
        // travel in a parcel.
        this.imgs = in.createTypedArrayList(PictureNews.CREATOR);
    }

    /**
     * The platform calls this to rebuild News objects from a parcel, for example when one is read
     * back from an intent extra.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            // Only allocates the array; its elements start out null.
            return new News[size];
        }
    };
}
