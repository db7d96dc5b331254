/*
 * Carries one feedback entry for the detail screen: the base result plus a Feedback record holding
 * its text, post and update times, the user's image, a back field and any attached images. Times
 * are plain strings that are never parsed here. Each attached image is a nested Image record
 * holding only a path string, so the images are read by walking the image list and calling
 * getImg_path on each entry.
 */
package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 意见反馈详情
 */
public class FeedbackDetailResult extends BaseResult {

    /**
     * Accessors keep the name fedback as it stands, so callers use getFedback and setFedback; the
     * record is null until set.
     */
    private Feedback fedback;

    public Feedback getFedback() {
        return fedback;
    }

    public void setFedback(Feedback fedback) {
        this.fedback = fedback;
    }

    public static class Feedback {
        private String content;
        private String postTime;
        private String updateTime;
        private String userImage;
        private String back;
        /**
         * A list rather than a single image; it is null when unset, so callers test it before
         * iterating.
         */
        private List<Image> image;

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

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getBack() {
            return back;
        }

        public void setBack(String back) {
            this.back = back;
        }

        public List<Image> getImage() {
            return image;
        }

        public void setImage(List<Image> image) {
            this.image = image;
        }

        /**
         * Single-field holder whose img_path keeps its underscore in both the field and the
         * getImg_path and setImg_path names.
         */
        public static class Image {
            private String img_path;

            public String getImg_path() {
                return img_path;
            }

            public void setImg_path(String img_path) {
                this.img_path = img_path;
            }
        }
    }
}
