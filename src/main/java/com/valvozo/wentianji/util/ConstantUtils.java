/*
 * Holds shared string constants: intent action names for a push service and its wake-up commands,
 * a broadcast action, HTTP parameter keys, channel IDs and names for payment requests, and a
 * comma-separated scope list. Nothing here computes anything, and callers read these fields
 * directly, so a changed value must still match whatever receives or parses it.
 */
package com.valvozo.wentianji.util;

public class ConstantUtils {

    public static final String TIANJI_PUSH_SERVICE = "com.valvozo.wentianji.TianJiPush.TianjiPushService";
    /**
     * Prefix form of the numbered command actions below. Each numbered constant is this prefix
     * followed by a single digit, so building an action as prefix plus index gives the same
     * strings.
     */
    public static final String TIANJI_ACTION_WAKEUPER_COMMIND = "com.valvozo.wentianji.intent.action_cmd_";
    public static final String TIANJI_ACTION_WAKEUPER_COMMIND_0 = "com.valvozo.wentianji.intent.action_cmd_0";
    public static final String TIANJI_ACTION_WAKEUPER_COMMIND_1 = "com.valvozo.wentianji.intent.action_cmd_1";
    public static final String TIANJI_ACTION_WAKEUPER_COMMIND_2 = "com.valvozo.wentianji.intent.action_cmd_2";
    public static final String TIANJI_ACTION_WAKEUPER_COMMIND_3 = "com.valvozo.wentianji.intent.action_cmd_3";


    /*广播*/
    public static final String TIANJI_ACTION_TOURIST_LOGIN = "com.valvozo.wentianji.intent.action_tourist_login";


    /**
     * 支付部分：http请求参数
     */
    public static final String HTTP_KEY_PAY_SERIAL_NUMBER = "serialNumber";
    /**
     * These keys are used as literal parameter names, so their spelling and case must stay exactly
     * as shown, for example chlId and not channelId.
     */
    public static final String HTTP_KEY_PAY_CHANNEL_NAME = "chlName";
    public static final String HTTP_KEY_PAY_CHANNEL_ID = "chlId";
    public static final String HTTP_KEY_PAY_AMOUNT = "amount";
    public static final String HTTP_KEY_GAME_ID = "gid";
    public static final String HTTP_KEY_GAME_UID = "guid";
    public static final String HTTP_KEY_SID = "sid";
    public static final String HTTP_KEY_MSID = "msid";
    public static final String HTTP_KEY_PAY_CALLBACK_URL = "payCallbackUrl";
    public static final String HTTP_KEY_PAY_REMARK = "remark";
    public static final String HTTP_KEY_PHONE_NUMBER = "phoneNum";
    public static final String HTTP_KEY_ORDER_TYPE = "oType";

    /**
     * 支付部分：支付渠道ID
     */
    public static final String PAY_CHANNEL_ID_BAIDU = "1001";     //百度钱包支付
    /**
     * Channel IDs are kept as strings, and each pairs with the channel name constant of the same
     * suffix, for example 1002 with 支付宝.
     */
    public static final String PAY_CHANNEL_ID_ZHIFUBAO = "1002";     //支付宝支付
    public static final String PAY_CHANNEL_ID_WEIXIN = "1004";     //微信支付

    /**
     * 支付部分：支付渠道名称
     */
    public static final String PAY_CHANNEL_NAME_BAIDU = "百度钱包";
    public static final String PAY_CHANNEL_NAME_ZHIFUBAO = "支付宝";
    public static final String PAY_CHANNEL_NAME_WEIXIN = "微信支付";
    /**
     * Permission names joined by commas with no spaces. Each piece ends in a comma except the
     * last, so the three literals read as one list.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

}
