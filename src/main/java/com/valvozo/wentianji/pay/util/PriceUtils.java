/*
 * Converts between cent and yuan amounts held as strings or ints, formatting them with
 * DecimalFormat patterns. When string input throws NumberFormatException, the default result is
 * returned instead of the exception.
 */
package com.valvozo.wentianji.pay.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 涉及到价格的处理(元，分之间的转换等)
 **/
public class PriceUtils {

    // 单位 - 分, 换算为 - 元 (以分为单位的不含有特殊格式的字符串)
    public static String cent2Yuan(String cent) {
        // Empty or null input, or input that fails to parse, returns this default. For example,
        // "1234" becomes "12.34" and "5" becomes "0.05".
        String yuan = "0.00";
        if (!TextUtils.isEmpty(cent)) {
            DecimalFormat df = new DecimalFormat("0.00");
            float centF;
            try {
                centF = Float.parseFloat(cent);
                yuan = "" + df.format((centF) / 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return yuan;
    }

    // 分换算为元, 按需要保留零位、一位或两位小数
    public static String cent2Yuan2(String cent) {
        String yuan = "0";
        if (!TextUtils.isEmpty(cent)) {
            DecimalFormat df = new DecimalFormat("0.00");// 模式: 小数点后必须两位
            DecimalFormat df2 = new DecimalFormat("0.0");// 模式: 小数点后必须一位
            DecimalFormat df3 = new DecimalFormat("0"); // 模式: 不能出现小数点
            try {
                float centF = Float.parseFloat(cent);
                // Picks the pattern by the number of trailing zero digits in the cent amount:
                // "300" gives "3", "250" gives "2.5" and "255" gives "2.55".
                if (centF % 100 == 0) {
                    yuan = df3.format((centF) / 100);
                } else {
                    if (centF % 10 == 0) {
                        yuan = df2.format((centF) / 100);
                    } else {
                        yuan = df.format((centF) / 100);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return yuan;
    }

    public static String cent2Yuan(int cent) {
        DecimalFormat df = new DecimalFormat("0.00");
        return "" + df.format((cent * 1.0f + 0.01f) / 100);
    }

    /**
     * The result is the float product's string form, so "1.5" yields "150.0" rather than an
     * integer string. Input that throws NumberFormatException returns "0".
     */
    public static String yuan2Cent(String yuan) {
        String cent = "0";
        try {
            cent = "" + Float.parseFloat(yuan) * 100;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return cent;
    }
}
