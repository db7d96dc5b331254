/*
 * Holds the app info reply as a tree of plain beans: ResultEntity groups the Android update data,
 * the stock data address and update time, an app config flag, a push server host and port,
 * feedback links and two switch values. Every value is text, so callers parse numbers, flags and
 * times themselves and must allow for null on any field that was never set. Accessor names follow
 * the field names exactly, including the underscore in feed_back.
 */
package com.valvozo.wentianji.bean.version;

import com.valvozo.wentianji.bean.BaseResult;

/**
 * Response of the app info check (mobile/support/appInfo). Cached whole as JSON under "Version";
 * every value is a String.
 */
public class Version extends BaseResult {

    /**
     * Single payload object; it stays null until set, and each group inside it may also be null,
     * so callers check every level before reading.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * Groups the reply by feature, with one nested bean per group and two loose switch strings;
     * nothing here is validated or defaulted.
     */
    public static class ResultEntity {
        private AndroidVersionEntity androidVersion;

        private StockEntity stock;

        private AppConfig appConfig;

        private GiisoPushEntity giisoPush;

        // "0": news opens in detail mode, "1": not
        private String detailDefault;

        // game center setting, "0" when closed
        private String gameCenterOpen;

        /**
         * The underscore is kept so the getter and setter pair reads as getFeed_back and
         * setFeed_back, matching this field name.
         */
        private FeedbackEntity feed_back;

        public AndroidVersionEntity getAndroidVersion() {
            return androidVersion;
        }

        public void setAndroidVersion(AndroidVersionEntity androidVersion) {
            this.androidVersion = androidVersion;
        }

        public StockEntity getStock() {
            return stock;
        }

        public void setStock(StockEntity stock) {
            this.stock = stock;
        }

        public AppConfig getAppConfig() {
            return appConfig;
        }

        public void setAppConfig(AppConfig appConfig) {
            this.appConfig = appConfig;
        }

        public GiisoPushEntity getGiisoPush() {
            return giisoPush;
        }

        public void setGiisoPush(GiisoPushEntity giisoPush) {
            this.giisoPush = giisoPush;
        }

        public String getDetailDefault() {
            return detailDefault;
        }

        public void setDetailDefault(String detailDefault) {
            this.detailDefault = detailDefault;
        }

        public String getGameCenterOpen() {
            return gameCenterOpen;
        }

        public void setGameCenterOpen(String gameCenterOpen) {
            this.gameCenterOpen = gameCenterOpen;
        }

        public FeedbackEntity getFeed_back() {
            return feed_back;
        }

        public void setFeed_back(FeedbackEntity feed_back) {
            this.feed_back = feed_back;
        }

        /**
         * Describes the latest published Android build; all seven fields are text and none is
         * checked against the running app here.
         */
        public static class AndroidVersionEntity {
            // version code, digits only
            private String code;
            private String name;
            private String about;
            private String forceUpdate;
            // apk size in bytes
            private String size;
            private String download;
            private String downloadFileName;

            /**
             * Returns text, so compare versions only after parsing them to numbers: as Strings
             * "10".compareTo("9") is negative, because '1' sorts before '9'.
             */
            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAbout() {
                return about;
            }

            public void setAbout(String about) {
                this.about = about;
            }

            /**
             * Raw flag text with no parsing here; null when the reply never set it.
             */
            public String getForceUpdate() {
                return forceUpdate;
            }

            public void setForceUpdate(String forceUpdate) {
                this.forceUpdate = forceUpdate;
            }

            /**
             * Text of a byte count, e.g. "5242880" is 5 × 1024 × 1024, that is 5 MiB; parse it
             * before displaying or comparing sizes.
             */
            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getDownload() {
                return download;
            }

            public void setDownload(String download) {
                this.download = download;
            }

            public String getDownloadFileName() {
                return downloadFileName;
            }

            public void setDownloadFileName(String downloadFileName) {
                this.downloadFileName = downloadFileName;
            }
        }

        /**
         * Where stock data is fetched from and when it last changed, both as text.
         */
        public static class StockEntity {
            private String stockAddress;
            // "yyyy-MM-dd HH:mm:ss"
            private String stockUpdate;

            public String getStockAddress() {
                return stockAddress;
            }

            public void setStockAddress(String stockAddress) {
                this.stockAddress = stockAddress;
            }

            /**
             * In this zero-padded fixed-width layout, plain String comparison follows time order,
             * e.g. "2019-01-09 23:00:00" sorts before "2019-01-10 00:00:00".
             */
            public String getStockUpdate() {
                return stockUpdate;
            }

            public void setStockUpdate(String stockUpdate) {
                this.stockUpdate = stockUpdate;
            }
        }

        /**
         * Holds one switch, kept as text rather than a boolean.
         */
        public static class AppConfig {
            // "true" shows the hot tab
            private String showHotnews;

            /**
             * Returns the raw String, not a boolean, so callers compare it with "true"; null and
             * any other text both mean the tab is not shown.
             */
            public String isShowHotnews() {
                return showHotnews;
            }

            // read by the JSON writer when "Version" is cached: it skips an is-getter of a String
            public String getShowHotnews() {
                return showHotnews;
            }

            public void setShowHotnews(String showHotnews) {
                this.showHotnews = showHotnews;
            }
        }

        /**
         * Host and port of the push server; the port is text and must be parsed to an int before
         * opening a socket.
         */
        public static class GiisoPushEntity {
            private String ip;
            private String port;

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public String getPort() {
                return port;
            }

            public void setPort(String port) {
                this.port = port;
            }
        }

        /**
         * Two links for the feedback entry, one to an image and one to a web page.
         */
        public static class FeedbackEntity {
            private String imgUrl;
            private String h5Url;

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getH5Url() {
                return h5Url;
            }

            public void setH5Url(String h5Url) {
                this.h5Url = h5Url;
            }
        }
    }
}
