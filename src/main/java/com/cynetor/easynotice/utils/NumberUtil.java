/*
 * Validates phone numbers with regular expressions after trimming the input; null always gives
 * false.
 */
package com.cynetor.easynotice.utils;

import java.util.regex.Pattern;

/**
 * 电话号码校验
 */
public class NumberUtil {

    /**
     * Mobile: 11 digits, a 1 followed by a digit from 3 to 9 and nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 座机: 区号-号码(-分机), 或 7-8 位号码
     */
    private static final Pattern LANDLINE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    public static boolean isMobileNumber(String str) {
        return isMobile(str);
    }

    /**
     * 手机号或座机号
     */
    public static boolean isPhoneNumber(String str) {
        return isMobile(str) || isValid(str);
    }

    /**
     * 座机号
     */
    public static boolean isValid(String str) {
        return str != null && LANDLINE.matcher(str.trim()).matches();
    }
}
