/*
 * Models the theme list data and turns a theme into two other records. The base result holds a
 * ThemeResult with two lists of the same Theme type, topics and banner. Theme and its nested
 * HotNewsChannel both implement Serializable, and its images use ImageEntity, which does too.
 * themeToStrategy builds the Strategy record saved when a theme is followed, copying the hot
 * channel into Strategy's own nested type, and themeToBanner builds a BannerEntity for an ad
 * slide.
 */
package com.valvozo.wentianji.bean.theme;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.strategy.Strategy;

import java.io.Serializable;
import java.util.List;

/**
 * 主题列表的服务器返回对象: result 中有主题列表 topics 和轮播 banner。
 */
public class TianJiThemeResult extends BaseResult {

    /**
     * Null until setResult runs; callers reach topics and banner only through it.
     */
    private ThemeResult result;

    public ThemeResult getResult() {
        return result;
    }

    public void setResult(ThemeResult result) {
        this.result = result;
    }

    public static class ThemeResult {

        private List<Theme> topics;

        /**
         * Uses the same Theme type as topics, so one class covers both list rows and slides, and
         * fields a slide does not have stay null.
         */
        private List<Theme> banner;

        public List<Theme> getTopics() {
            return topics;
        }

        public void setTopics(List<Theme> topics) {
            this.topics = topics;
        }

        public List<Theme> getBanner() {
            return banner;
        }

        public void setBanner(List<Theme> banner) {
            this.banner = banner;
        }

        /**
         * 主题。列表中 url 非空的是广告行, topicType 为 "hotnews" 的是热点行; 轮播中 type 为 "ad" 或 "topic"。
         */
        public static class Theme implements Serializable {

            /**
             * The theme id, which themeToStrategy reuses as the strategy id.
             */
            private String id;
            private String title;
            private String summary;
            private String imgUrl;
            private List<ImageEntity> image;
            /**
             * isFocus, focusCount and accessCount are strings; themeToStrategy copies focusCount
             * and accessCount unchanged but not isFocus.
             */
            private String isFocus;
            private String focusCount;
            private String accessCount;
            private String topicType;
            private String type;
            /**
             * url is the address themeToBanner copies into detailUrl; the banner has no url of its
             * own here.
             */
            private String url;
            private String content;
            private String shareUrl;
            private String newsUpTime;
            private String channel;
            /**
             * skim is a primitive boolean, false until set, and neither conversion copies it.
             */
            private boolean skim;
            /**
             * This class's own HotNewsChannel type, distinct from Strategy.HotNewsChannel, so
             * themeToStrategy copies it field by field.
             */
            private HotNewsChannel hotchannel;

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

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public List<ImageEntity> getImage() {
                return image;
            }

            public void setImage(List<ImageEntity> image) {
                this.image = image;
            }

            public String getIsFocus() {
                return isFocus;
            }

            public void setIsFocus(String isFocus) {
                this.isFocus = isFocus;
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

            public String getTopicType() {
                return topicType;
            }

            public void setTopicType(String topicType) {
                this.topicType = topicType;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public String getNewsUpTime() {
                return newsUpTime;
            }

            public void setNewsUpTime(String newsUpTime) {
                this.newsUpTime = newsUpTime;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public boolean isSkim() {
                return skim;
            }

            public void setSkim(boolean skim) {
                this.skim = skim;
            }

            public HotNewsChannel getHotchannel() {
                return hotchannel;
            }

            public void setHotchannel(HotNewsChannel hotchannel) {
                this.hotchannel = hotchannel;
            }

            /**
             * 关注主题后存入本地策略表的记录: genre 为 "topic", strategyId 为主题 id, strategyName 为主题标题。
             */
            public static Strategy themeToStrategy(Theme theme, String channel, String uid) {
                // Builds a new Strategy on each call, so following the same theme twice yields two
                // separate objects; theme must be non-null because its getters are called
                // directly.
                Strategy strategy = new Strategy();
                // Fixed text; any code that tells followed themes apart from other strategies by
                // genre depends on this exact value.
                strategy.setGenre("topic");
                // The theme id doubles as the strategy id, so the same theme always maps to the
                // same strategyId, for example theme id "42" gives strategyId "42".
                strategy.setStrategyId(theme.getId());
                strategy.setStrategyName(theme.getTitle());
                // channel and uid come from the caller, not from the theme, so the record ties the
                // theme to that user and channel.
                strategy.setChannel(channel);
                strategy.setUid(uid);
                // Set to true whatever isFocus says, because the record is built for a follow.
                strategy.setIsFollowed(true);
                strategy.setShareUrl(theme.getShareUrl());
                strategy.setImage(theme.getImage());
                strategy.setFocusCount(theme.getFocusCount());
                strategy.setAccessCount(theme.getAccessCount());
                strategy.setTopicType(theme.getTopicType());
                // The theme's newsUpTime is stored under the strategy's lastNewsTime name.
                strategy.setLastNewsTime(theme.getNewsUpTime());
                // Guarded because a theme may carry no hot channel; without the check the getCode
                // call would throw NullPointerException, and in that case the strategy is left
                // with no hot channel.
                if (theme.getHotchannel() != null) {
                    // The two nested types differ, so a new Strategy.HotNewsChannel is filled with
                    // all three values, name, code and ccode.
                    Strategy.HotNewsChannel hotChannel = new Strategy.HotNewsChannel();
                    hotChannel.setCode(theme.getHotchannel().getCode());
                    hotChannel.setName(theme.getHotchannel().getName());
                    hotChannel.setCcode(theme.getHotchannel().getCcode());
                    strategy.setHotchannel(hotChannel);
                }
                return strategy;
            }

            /**
             * 广告轮播转为广告页使用的 BannerEntity: 广告地址 url 作为 detailUrl。
             */
            public static HotNewsBannerResult.ResultEntity.BannerEntity themeToBanner(Theme theme) {
                // Builds a new BannerEntity from one theme; type passes through unchanged, so an
                // "ad" slide stays "ad".
                HotNewsBannerResult.ResultEntity.BannerEntity banner = new HotNewsBannerResult.ResultEntity.BannerEntity();
                banner.setId(theme.getId());
                banner.setType(theme.getType());
                banner.setTitle(theme.getTitle());
                banner.setImgUrl(theme.getImgUrl());
                banner.setDetailUrl(theme.getUrl());
                banner.setShareUrl(theme.getShareUrl());
                // content is set only when present, so a null content leaves the new
                // BannerEntity's own value instead of writing null over it.
                if (theme.getContent() != null) {
                    banner.setContent(theme.getContent());
                }
                return banner;
            }

            /**
             * 热点主题对应的热点频道。
             */
            public static class HotNewsChannel implements Serializable {
                private String name;
                private String code;
                /**
                 * cCode's accessors are getCcode and setCcode with a lower-case c, and
                 * themeToStrategy reads it through getCcode.
                 */
                private String cCode;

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

                public String getCcode() {
                    return cCode;
                }

                public void setCcode(String ccode) {
                    this.cCode = ccode;
                }
            }
        }
    }
}
