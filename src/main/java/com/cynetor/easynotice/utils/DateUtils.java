/*
 * Formats and parses dates with SimpleDateFormat in Locale.CHINA. Each pattern constant works in
 * both directions. Null input gives "" when formatting and null when parsing.
 */
package com.cynetor.easynotice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析; 同一格式 format 出来的文字能由 parse 解析回来
 */
public class DateUtils {

    public static final String PATTERN_CN = "yyyy年MM月dd日 HH:mm";
    public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DAY = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // Creates a new formatter on each call, so callers on different threads never share
        // SimpleDateFormat state.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析失败返回 null
     */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The input is trimmed first, and text that does not match the pattern gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 毫秒时间 -> yyyy-MM-dd HH:mm
     */
    public static String format(Long millis) {
        if (millis == null) {
            return "";
        }
        return format(new Date(millis), PATTERN_MINUTE);
    }

    /**
     * 毫秒时间 -> yyyy-MM-dd HH:mm
     */
    public static String formatDate(long millis) {
        // Takes a primitive long, so unlike format(Long) it has no null case.
        return format(new Date(millis), PATTERN_MINUTE);
    }

    /**
     * 毫秒时间 -> yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Long millis) {
        if (millis == null) {
            return "";
        }
        return format(new Date(millis), PATTERN_FULL);
    }

    /**
     * 毫秒时间 -> yyyy年MM月dd日 HH:mm (可由 parse(text, PATTERN_CN) 解析回来)
     */
    public static String formatTimestamp(Long millis) {
        if (millis == null) {
            return "";
        }
        return format(new Date(millis), PATTERN_CN);
    }
}
