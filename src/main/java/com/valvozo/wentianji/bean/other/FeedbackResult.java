/*
 * Holds the feedback history list: the base result plus a list of Feedback summaries. Each summary
 * has an id, the text, post and update times and a back field, all as strings. Unlike the detail
 * form it keeps no images or user picture, so showing those needs the detail response.
 */
package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 意见反馈记录列表
 */
public class FeedbackResult extends BaseResult {

    /**
     * Same fedback name as the detail result, but here it is a list; it is null when unset.
     */
    private List<Feedback> fedback;

    public List<Feedback> getFedback() {
        return fedback;
    }

    public void setFedback(List<Feedback> fedback) {
        this.fedback = fedback;
    }

    public static class Feedback {
        /**
         * The only identifier in a summary, kept as a string.
         */
        private String id;
        private String content;
        private String postTime;
        private String back;
        private String updateTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPostTime() {
            return postTime;
        }

        public void setPostTime(String postTime) {
            this.postTime = postTime;
        }

        public String getBack() {
            return back;
        }

        public void setBack(String back) {
            this.back = back;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
