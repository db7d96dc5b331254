/*
 * Carries the record returned after a strategy is added: the base result plus a StrategyResult.
 * StrategyResult is also used by StrategyInfo for an already existing strategy, so a change to its
 * fields affects both responses. Counts, times and the push setting are all strings that are never
 * parsed here.
 */
package com.valvozo.wentianji.bean.strategy;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.ImageEntity;

import java.util.List;

/**
 * 添加策略的服务器返回对象, infor 为服务器保存的策略信息。
 */
public class AddStrategyResult extends BaseResult {

    /**
     * Null until setInfor runs; callers check it before reading the strategy id.
     */
    private StrategyResult infor;

    public StrategyResult getInfor() {
        return infor;
    }

    public void setInfor(StrategyResult infor) {
        this.infor = infor;
    }

    /**
     * Flat holder in which strategyId is the identifier and genre and channel classify the record,
     * all as strings.
     */
    public static class StrategyResult {

        private String strategyId;
        private String strategyName;
        private String genre;
        private String channel;
        /**
         * push is a string, not a boolean, so its on and off values are compared as text by the
         * caller.
         */
        private String push;
        private String shareUrl;
        /**
         * Images reuse ImageEntity, the same single-address holder used by theme records.
         */
        private List<ImageEntity> image;
        /**
         * updateCount and totalCount are numeric text; parse them before arithmetic, for example
         * comparing "3" updated against "40" total.
         */
        private String updateCount;
        private String lastNewsTime;
        private String totalCount;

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

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getPush() {
            return push;
        }

        public void setPush(String push) {
            this.push = push;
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

        public String getUpdateCount() {
            return updateCount;
        }

        public void setUpdateCount(String updateCount) {
            this.updateCount = updateCount;
        }

        public String getLastNewsTime() {
            return lastNewsTime;
        }

        public void setLastNewsTime(String lastNewsTime) {
            this.lastNewsTime = lastNewsTime;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }
    }
}
