/*
 * Holds the fixed five-digit codes that identify app screens in the statistics sent to the server,
 * one public string constant per screen. Some codes are shared: THEME_FOLLOW and CONTENT_SETTING
 * both use "00012", so the code alone cannot tell those screens apart. A new code has to stay
 * distinct from the others unless two screens are meant to be counted together.
 */
package com.valvozo.wentianji.support;

/**
 * 页面编码集合
 *
 */
public class PageCode {

    /**
     * 立体情报
     */
    public static final String APP="00000";
    /**
     * Same value as APP, so statistics reported under either name count as the same page.
     */
    public static final String MAIN="00000";
    /**
     * 启动页面
     */
    public static final String START="00001";
    /**
     * 立体情报的 热门概念
     */
    public static final String SUMMARY="00002";
    /**
     * Same value as SUMMARY; both report under "00002".
     */
    public static final String THEME_STRATEGY="00002";
    /**
     * 个股
     */
    public static final String STOCK_STRATEGY="00003";
    /**
     * 主题列表
     */
    public static final String THEME_NEWS="00004";
    /**
     * 战法列表
     */
    public static final String STRATEGY_NEWS="00005";
    /**
     * 战法预览
     */
    public static final String STRATEGY_PREVIEW="00006";
    /**
     * 文字新闻详情
     */
    public static final String NEWS_DETAIL="00007";
    /**
     * 新闻来源
     */
    public static final String NEWS_SOURCE="00008";
    /**
     * 文天纪
     */
    public static final String TIANJIINDEX="00009";
    /**
     * 传播路径
     */
    public static final String SPREADPATH="00010";
    /**
     * 视频新闻详情
     */
    public static final String VIDEONEWS_DETAIL="00011";
    /**
     * 关注列表  主题
     */
    public static final String THEME_FOLLOW="00012";
    /**
     * 内容显示设置
     */
    public static final String CONTENT_SETTING="00012";
    /**
     * 关注列表  战法
     */
    public static final String STRATEGY_FOLLOW="00013";

    /**
     * 登陆页面
     */
    public static final String LOGIN="00014";
    /**
     * 注册页面
     */
    public static final String REGISTER="00015";
    /**
     * 找回密码页面
     */
    public static final String FIND_PASSWORD="00016";
    /**
     * 用户私人页面
     */
    public static final String USERINFO="00017";
    /**
     * 收藏页面
     */
    public static final String COLLECTION="00018";
    /**
     * GAME CENTER
     */
    public static final String GAMECENTER="00019";
    /**
     * PUSH 设置
     */
    public static final String PUSH_SETTING="00020";
    /**
     * 消息页面
     */
    public static final String MSG="00021";
    /**
     * 关于页面
     */
    public static final String ABOUT="00022";
    /**
     * 反馈页面
     */
    public static final String FEEDBACK="00023";
    /**
     * 用户协议页面
     */
    public static final String AGREEMENT="00024";
    /**
     * 字体设置
     */
    public static final String FONT_SETTING="00025";
    /**
     * 广告位
     */
    public static final String AD="00026";
    /**
     * TV文字直播列表
     */
    public static final String TV_NEWS="00027";
    /**
     * 图片新闻
     */
    public static final String PICTURE_NEWS="00028";

}
