/*
 * Wraps the news list of a list response; getNews returns the held list itself, or null if setNews
 * was never called.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;

import java.util.List;

/**
 * 策略新闻列表，news 为新闻集合
 */
public class NewsListResult extends BaseResult {

    private List<News> news;

    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }
}
