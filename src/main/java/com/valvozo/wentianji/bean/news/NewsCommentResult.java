/*
 * Reply of a news item's comment list: the BaseResult fields plus one result holding the total
 * count and the comments. Each comment has an id, its text, a time, a like count, whether the
 * current user liked it, and its author. The count and the flags arrive as strings, so callers
 * parse them, for example Integer.parseInt(ups) for the likes and isUp.equals("true") for the
 * flag.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 新闻评论列表，result 中为评论总数与全部评论
 */
public class NewsCommentResult extends BaseResult {

    private CommentResult result;

    public CommentResult getResult() {
        return result;
    }

    public void setResult(CommentResult result) {
        this.result = result;
    }

    public static class CommentResult {
        /**
         * A string that callers must parse. A reply without it leaves the field null, so it needs
         * a null check before parsing.
         */
        private String totalCount;
        /**
         * Null, not an empty list, when the reply has no comments field.
         */
        private List<NewsComment> comments;

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

        public List<NewsComment> getComments() {
            return comments;
        }

        public void setComments(List<NewsComment> comments) {
            this.comments = comments;
        }

        /**
         * 一条评论，ups 为点赞数，isUp 为当前用户是否已赞（"true"/"false"）
         */
        public static class NewsComment {
            private String cid;
            private String comment;
            /**
             * The comment time as the server sends it, an unparsed string. Its accessors are named
             * getCTime and setCTime, with a capital C.
             */
            private String cTime;
            private String ups;
            private String isUp;
            /**
             * Stays null when the reply gives no user for a comment, so reading the name or image
             * needs a null check.
             */
            private CommentUser user;

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getCTime() {
                return cTime;
            }

            public void setCTime(String cTime) {
                this.cTime = cTime;
            }

            public String getUps() {
                return ups;
            }

            public void setUps(String ups) {
                this.ups = ups;
            }

            public String getIsUp() {
                return isUp;
            }

            public void setIsUp(String isUp) {
                this.isUp = isUp;
            }

            public CommentUser getUser() {
                return user;
            }

            public void setUser(CommentUser user) {
                this.user = user;
            }
        }

        /**
         * 评论者的昵称与头像
         */
        public static class CommentUser {
            private String name;
            private String image;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }
}
