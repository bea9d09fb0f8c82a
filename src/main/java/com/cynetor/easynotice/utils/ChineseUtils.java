/*
 * Tests characters against a fixed set of Unicode blocks: CJK ideographs, plus the general, CJK
 * and half/full-width punctuation and form blocks.
 */
package com.cynetor.easynotice.utils;

/**
 * 中文字符判断
 */
public class ChineseUtils {

    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // The punctuation blocks count too, so a full-width comma or an em dash alone makes a
        // string count as Chinese.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean hasChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isChinese(str.charAt(i))) {
                // Returns at the first match; a null or empty string gives false.
                return true;
            }
        }
        return false;
    }
}
