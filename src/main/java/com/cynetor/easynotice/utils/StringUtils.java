/*
 * String checks used for input validation: emptiness, a length that counts wide characters double,
 * forbidden punctuation, the unit code format, plus a random numeric code. Many public methods are
 * aliases that only forward to one implementation, such as the four extra length names and the
 * three extra special-character names.
 */
package com.cynetor.easynotice.utils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 标点和符号 (名称、部门名、密码中不允许)
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘’；：”“。，、？《》·]");
    private static final Pattern UNIT_CODE = Pattern.compile("^[0-9A-Za-z]{10}([0-9A-Za-z]{2})?$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Treats whitespace as content, unlike isNullOrEmpty. isNotEmpty and isStringNotEmpty follow
     * this method, while isNotBlank follows isNullOrEmpty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isStringNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 有内容 (不只是空白) 时为 true
     */
    public static boolean isNotBlank(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * null、"" 或只有空白
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 字符长度: 中文等全角字符算 2 个
     */
    public static int getCharLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Any char above 0xff counts 2, so "ab中" gives 4. Each UTF-16 unit is counted
            // separately, so a surrogate pair counts 4.
            length += str.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }

    public static int getCharCount(String str) {
        return getCharLength(str);
    }

    public static int getLength(String str) {
        return getCharLength(str);
    }

    public static int getStringLength(String str) {
        return getCharLength(str);
    }

    public static int lengthOf(String str) {
        return getCharLength(str);
    }

    /**
     * 是否含有特殊字符
     */
    public static boolean hasSpecialChars(String str) {
        // find succeeds on any single listed character anywhere in the string, e.g. "a.b" is true
        // because of the dot.
        return str != null && SPECIAL_CHARS.matcher(str).find();
    }

    public static boolean hasSpecialChar(String str) {
        return hasSpecialChars(str);
    }

    public static boolean containsSpecialChar(String str) {
        return hasSpecialChars(str);
    }

    public static boolean containsSpecialChars(String str) {
        return hasSpecialChars(str);
    }

    /**
     * 是否像一个手机号
     */
    public static boolean isPhoneNumber(String str) {
        return NumberUtil.isMobile(str);
    }

    /**
     * 单位口令: 10 位或 12 位
     */
    public static boolean isValidCode(String code) {
        // Exactly 10 or 12 ASCII letters or digits; 11 characters fail.
        return isNotEmpty(code) && UNIT_CODE.matcher(code).matches();
    }

    /**
     * 6 位数字短信验证码
     */
    public static String randomCode() {
        StringBuilder sb = new StringBuilder();
        // Each digit is drawn from SecureRandom in the range 0–9, so leading zeros can occur and
        // the result always has 6 characters.
        for (int i = 0; i < 6; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
