/*
 * Gives each app-wide event a named tag and a one-line poster that sends a payload on the default
 * EventBus of org.simple.eventbus. Receivers subscribe by tag and parameter type, so each tag and
 * the type posted with it form a pair that subscribers must match. Some posters carry data, such
 * as an id, a category, a visibility flag or a VisibleHintEvent. Others post a fixed string that
 * only signals that the event happened. Every method is a stateless static call.
 */
package com.valvozo.wentianji.util;

import com.valvozo.wentianji.bean.other.VisibleHintEvent;

import org.simple.eventbus.EventBus;

public class EventBusUtils {

    /**
     * Tag strings are the matching key, so two constants must not share a value unless their
     * events are meant to reach the same subscribers.
     */
    public static final String TAG_TIANJI_LOGIN_SUCCEED = "tianjiLoginSucceed";
    public static final String TAG_THIRD_LOGIN_SUCCEED = "thirdLoginSucceed";
    public static final String TAG_CHANGE_FONT_SETTING = "changeFontSetting";
    @Deprecated
    public static final String TAG_ADD_KEY_SUCCEED = "addKeySucceed";
    public static final String TAG_CHANGE_DETAIL_SETTING = "changeDetailSetting";
    public static final String TAG_LOGIN_SUCCESS = "loginsuccess";
    public static final String TAG_UPDATE_THEME_STRATEGY = "update_theme";
    public static final String TAG_UPDATE_STOCK_STRATEGY = "update_stock";
    public static final String TAG_THEME_ITEM_FRAGMENT_VISIBLE_HINT = "theme_item_fragment_visible_hint";
    public static final String TAG_CIRCLE_ITEM_FRAGMENT_VISIBLE_HINT = "circle_item_fragment_visible_hint";

    public static final String TAG_REFRESH_THEME_LIST = "refresh_theme_list";
    public static final String TAG_REFRESH_CIRCLE_NEWS = "refresh_circle_news";
    public static final String TAG_REFRESH_ALL_THEME_LIST = "refresh_all_theme_list";

    public static final String TAG_REFRESH_THEME_ITEM_STATUS = "refresh_theme_item_status";


    public static final String TAG_FRAGMENT_USERVISIBLE = "setUserVisibleHint";

    //  =================================================== 登录页  ===================================================

    public static void postTianjiLoginSucceed(String open_id) {
        // The payload is the open id string, so a subscriber needs a String parameter under this
        // tag.
        EventBus.getDefault().post(open_id, TAG_TIANJI_LOGIN_SUCCEED);
    }

    public static void postThirdLoginSucceed(String third_name) {
        // Posts the third-party name as a String under its own tag.
        EventBus.getDefault().post(third_name, TAG_THIRD_LOGIN_SUCCEED);
    }

    //  ===================================================  部分设置页  ===================================================
    public static void postFontChanged() {
        // Posts a fixed marker string, so the event carries no data beyond its tag.
        EventBus.getDefault().post("change_fontsize", TAG_CHANGE_FONT_SETTING);
    }

    //  ===================================================  添加自选  ===================================================
    @Deprecated
    public static void postAddKeySucceed(boolean add_stock) {
        // The boolean is posted as a Boolean object under this tag.
        EventBus.getDefault().post(add_stock, TAG_ADD_KEY_SUCCEED);
    }

    //  ===================================================  部分设置页  ===================================================
    public static void postDetailSettingChanged() {
        // Posts a fixed marker string; it is told apart from the font event only by its tag.
        EventBus.getDefault().post("detail_setting_change", TAG_CHANGE_DETAIL_SETTING);
    }

    //  ===================================================  登录成功  ===================================================
    public static void postLoginSuccess() {
        EventBus.getDefault().post("login_success", TAG_LOGIN_SUCCESS);
    }

    //  ===================================================  更新主题列表数据  ===================================================
    public static void postUpdateThemeStrategy() {
        // Fixed payload; the tag alone tells receivers which data changed.
        EventBus.getDefault().post("update", TAG_UPDATE_THEME_STRATEGY);
    }

    //  ===================================================  更新自选数据  ===================================================
    public static void postUpdateStockStrategy() {
        // The payload string equals the tag value but is written out separately, so changing one
        // does not change the other.
        EventBus.getDefault().post("update_stock", TAG_UPDATE_STOCK_STRATEGY);
    }

    //  ===================================================  更新主题概念页面fragment生命周期回调  ===================================================
    public static void postThemeItemFragmentVisibleHint(boolean isVisibleToUser) {
        // Posts the Boolean visibility flag. The circle variant below posts the same type under a
        // different tag, so the tag alone keeps the two apart.
        EventBus.getDefault().post(isVisibleToUser, TAG_THEME_ITEM_FRAGMENT_VISIBLE_HINT);
    }

    //  ===================================================  更新圈子页面fragment生命周期回调  ===================================================
    public static void postCircleItemFragmentVisibleHint(boolean isVisibleToUser) {
        EventBus.getDefault().post(isVisibleToUser, TAG_CIRCLE_ITEM_FRAGMENT_VISIBLE_HINT);
    }

    //  ===================================================  刷新主题列表  ===================================================
    public static void postRefreshThemeList(String cate) {
        // Carries the category string from the caller, unlike postAllRefreshThemeList, which sends
        // no category.
        EventBus.getDefault().post(cate, TAG_REFRESH_THEME_LIST);
    }

    //  ===================================================  刷新全部主题列表  ===================================================
    public static void postAllRefreshThemeList() {
        // Uses the tag constant itself as the payload, so the posted String is
        // "refresh_all_theme_list".
        EventBus.getDefault().post(TAG_REFRESH_ALL_THEME_LIST, TAG_REFRESH_ALL_THEME_LIST);
    }


    //  ===================================================  刷新某条主题状态  ===================================================
    public static void postRefreshThemeItemStatus(String tid) {
        // Both this method and postRefreshCircleNewsList post a String id, so only their tags
        // separate them.
        EventBus.getDefault().post(tid, TAG_REFRESH_THEME_ITEM_STATUS);
    }
    //  ===================================================  刷新圈子资讯列表  ===================================================
    public static void postRefreshCircleNewsList(String tid) {
        EventBus.getDefault().post(tid, TAG_REFRESH_CIRCLE_NEWS);
    }

    //  ===================================================  ViewPagerFragment==========================================
    public static void postVisibleHintEvent(VisibleHintEvent visibleHintEvent) {
        // Posts a VisibleHintEvent object, so subscribers under TAG_FRAGMENT_USERVISIBLE must take
        // that type, not the Boolean used by the two visibility tags above.
        EventBus.getDefault().post(visibleHintEvent, TAG_FRAGMENT_USERVISIBLE);
    }
}
