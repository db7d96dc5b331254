/*
 * Pairs a like count, held as a primitive int that is 0 until set, with a comment count kept as a
 * string that stays null until set.
 */
package com.valvozo.wentianji.bean.news;

/**
 * 新闻的点赞数与评论数
 */
public class NewsExtInfo {

    private int ups;
    private String comments;

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
