/*
 * Models a strategy entry with many string fields, a nested Stock, an image list and a
 * HotNewsChannel, and passes it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must list the fields in the same order. hotchannel and isSelected are not part of
 * the parcel, so an unparcelled copy has hotchannel null and isSelected false. strategyToTheme
 * converts an entry into a Theme, and equality and hashing rely on strategyId alone.
 */
package com.valvozo.wentianji.bean.strategy;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.json.JsonManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Strategy implements Parcelable {

    /**
     * Most string fields start as "" (strategyCount as "0"), so a freshly built instance returns
     * non-null strings until a setter or parcel read stores null.
     */
    private String genre = "";
    private boolean isStock;
    private String strategyId = "";
    private String strategyName = "";
    private String strategyCount = "0";
    private String lastNewsTime = "";
    private boolean isFollowed;
    private Stock stock;
    private String stggreId = "";
    private String shareUrl = "";
    private String title = "";
    private String nid = "";
    private String totalHours = "";
    private String totalCount = "";
    private String todayCount = "";
    private String uid = "";
    private List<ImageEntity> image;
    private String updateCount = "";
    private String push = "";
    private String channel = "";
    private String showName = "";
    private String focusCount = "";
    private String accessCount = "";
    private String topicType = "";

    private HotNewsChannel hotchannel;

    /**
     * UI selection flag; it is not written to the parcel.
     */
    private boolean isSelected = false;

    public HotNewsChannel getHotchannel() {
        return hotchannel;
    }

    public void setHotchannel(HotNewsChannel hotchannel) {
        this.hotchannel = hotchannel;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. The two booleans go in as
     * strings, the Stock as a nested Parcelable and the image list through writeList.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(genre);
        p.writeString(strategyId);
        p.writeString(strategyName);
        p.writeString(strategyCount);
        p.writeString(lastNewsTime);
        p.writeString(stggreId);
        p.writeString(shareUrl);
        p.writeString(title);
        p.writeString(nid);
        p.writeString(totalHours);
        p.writeString(totalCount);
        p.writeString(todayCount);
        p.writeString(uid);
        // Booleans are stored as "true" or "false"; on reading, Boolean.valueOf turns anything
        // other than "true" (ignoring case) into false.
        p.writeString(Boolean.valueOf(isStock).toString());
        p.writeString(Boolean.valueOf(isFollowed).toString());
        // A null stock is allowed; writeParcelable records the null and readParcelable returns
        // null.
        p.writeParcelable(stock, flags);
        p.writeList(image);
        p.writeString(updateCount);
        p.writeString(push);
        p.writeString(channel);
        p.writeString(showName);
        // accessCount is written before focusCount, the reverse of the field declarations, and the
        // constructor reads them in this written order.
        p.writeString(accessCount);
        p.writeString(focusCount);
        p.writeString(topicType);
    }

    public Strategy() {
    }

    public Strategy(Parcel p) {
        this.genre = p.readString();
        this.strategyId = p.readString();
        this.strategyName = p.readString();
        this.strategyCount = p.readString();
        this.lastNewsTime = p.readString();
        this.stggreId = p.readString();
        this.shareUrl = p.readString();
        this.title = p.readString();
        this.nid = p.readString();
        this.totalHours = p.readString();
        this.totalCount = p.readString();
        this.todayCount = p.readString();
        this.uid = p.readString();
        this.isStock = Boolean.valueOf(p.readString());
        this.isFollowed = Boolean.valueOf(p.readString());
        // Each nested object is read with its own class loader so Android can rebuild Stock and
        // ImageEntity instances.
        this.stock = p.readParcelable(Stock.class.getClassLoader());
        this.image = p.readArrayList(ImageEntity.class.getClassLoader());
        this.updateCount = p.readString();
        this.push = p.readString();
        this.channel = p.readString();
        this.showName = p.readString();
        this.accessCount = p.readString();
        this.focusCount = p.readString();
        this.topicType = p.readString();
    }

    public static final Parcelable.Creator<Strategy> CREATOR = new Parcelable.Creator<Strategy>() {
        public Strategy createFromParcel(Parcel p) {
            return new Strategy(p);
        }

        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };

    /**
     * Builds a placeholder that is not followed and whose lastNewsTime is the current time
     * formatted by TimeUtils.dateToString; every other field keeps its default.
     */
    public static Strategy obtainEmptyStrategy() {
        Strategy strategy = new Strategy();
        strategy.setIsFollowed(false);
        strategy.setLastNewsTime(TimeUtils.dateToString(new Date()));
        return strategy;
    }


    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public List<ImageEntity> getImage() {
        return image;
    }

    public void setImage(List<ImageEntity> image) {
        this.image = image;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isStock() {
        return isStock;
    }

    public void setStock(boolean isStock) {
        this.isStock = isStock;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStggreId() {
        // Unlike the other getters, this one maps a stored null to "", so callers always get a
        // non-null id.
        if (stggreId == null) {
            return "";
        }
        return this.stggreId;
    }

    public String getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(String focusCount) {
        this.focusCount = focusCount;
    }

    public String getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    public void setStggreId(String stggreId) {
        this.stggreId = stggreId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getStrategyCount() {
        return strategyCount;
    }

    public void setUpdateCount(String mUpdateCount) {
        this.updateCount = mUpdateCount;
    }

    public String getUpdateCount() {
        return updateCount;
    }

    public void setStrategyCount(String strategyCount) {
        this.strategyCount = strategyCount;
    }

    public String getLastNewsTime() {
        return lastNewsTime;
    }

    public void setLastNewsTime(String lastNewsTime) {
        this.lastNewsTime = lastNewsTime;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(String todayCount) {
        this.todayCount = todayCount;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        // Renders the whole object as JSON through the JsonManager singleton.
        return JsonManager.getInstance().serialize(this);
    }

    /**
     * Maps strategyName to title, strategyId to id and genre to type, and turns isFollowed into
     * the string "true" or "false". The argument must not be null.
     */
    public static Theme strategyToTheme(Strategy strategy) {
        Theme theme = new Theme();
        theme.setIsFocus(Boolean.valueOf(strategy.isFollowed()).toString());
        theme.setTitle(strategy.getStrategyName());
        theme.setChannel(strategy.getChannel());
        theme.setId(strategy.getStrategyId());
        theme.setShareUrl(strategy.getShareUrl());
        theme.setFocusCount(strategy.getFocusCount());
        theme.setAccessCount(strategy.getAccessCount());
        // The hot channel is copied field by field into Theme's own HotNewsChannel type. ccode is
        // only copied when it is non-null.
        if (strategy.getHotchannel() != null) {
            Theme.HotNewsChannel hotChannel = new Theme.HotNewsChannel();
            hotChannel.setCode(strategy.getHotchannel().getCode());
            hotChannel.setName(strategy.getHotchannel().getName());
            if (strategy.getHotchannel().getCcode() != null) {
                hotChannel.setCcode(strategy.getHotchannel().getCcode());
            }
            theme.setHotchannel(hotChannel);
        }
        // Only the first image is used, and only when the list exists, is non-empty and its simage
        // is non-empty; otherwise the theme's image URL is left untouched.
        if (strategy.getImage() != null && !strategy.getImage().isEmpty()
                && !TextUtils.isEmpty(strategy.getImage().get(0).simage)) {
            theme.setImgUrl(strategy.getImage().get(0).simage);
        }
        theme.setType(strategy.getGenre());
        return theme;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;
        // Strategies are equal when their strategyIds match. If this object's strategyId is null
        // the result is false. A non-Strategy argument falls back to Object identity comparison.
        if (o instanceof Strategy) {
            Strategy des = (Strategy) o;
            ret = (strategyId == null) ? false : strategyId.equals(des.getStrategyId());
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes only strategyId, with 0 for null, matching the field equals compares.
        return strategyId == null ? 0 : strategyId.hashCode();
    }

    /**
     * Hot channel name, code and ccode; it is Serializable rather than Parcelable and is not
     * included in Strategy's parcel.
     */
    public static class HotNewsChannel implements Serializable {
        private String name;
        private String code;
        private String cCode;

        public String getCcode() {
            return cCode;
        }

        public void setCcode(String ccode) {
            this.cCode = ccode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String toString() {
            return JsonManager.getInstance().serialize(this);
        }

    }
}
