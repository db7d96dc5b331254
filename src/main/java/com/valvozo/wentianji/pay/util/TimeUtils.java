package com.valvozo.wentianji.pay.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付时间
 **/
public class TimeUtils {

    // 当前时间, 格式 yyyy-MM-dd HH:mm:ss
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
