/*
 * Supplies the random pieces of a numeric captcha: the code digits, line and point coordinates
 * within a canvas, and a check of typed text against the digits.
 */
package com.cynetor.easynotice.utils;

import android.graphics.Color;

/**
 * Captcha码（Completely Automated Public Turing Test to Tell Computers and Humans Apart）
 * 全自动区分计算机和人类的图灵测试
 */
public class CaptchaUtils {
    public static final int WIDTH = 1200;
    public static final int HEIGHT = 100;
    public static final int LINE_COUNT = 2;
    public static final int GRAY_COLOR = Color.GRAY;

    public static int CODE_LENGTH = 4;
    public static int NOISE_COUNT = 30;

    /**
     *  producing numbers
     */
    public static int[] generateDigits() {
        int[] digits = new int[CODE_LENGTH];
        for(int i=0; i<CODE_LENGTH; i++) {
            // Math.random() * 10 lies in [0, 10), so truncation gives a digit from 0 to 9.
            digits[i] = (int)(Math.random() * 10);
        }
        return digits;
    }

    /**
     * generate random line coordinates
     */
    public static int[] generatePositions(int cWidth, int cHeight) {
        int[] positions = {0,0,0,0};
        // Even slots get a y within cHeight and odd slots an x within cWidth; the array has four
        // slots, so this fits a LINE_COUNT of at most 2.
        for(int i=0; i<LINE_COUNT * 2; i+=2) {
            positions[i] = (int)(Math.random() * cHeight);
            positions[i+1] = (int)(Math.random() * cWidth);
        }
        return positions;
    }

    public static int[] generatePair(int cWidth, int cHeight) {
        int[] positions = {0,0,0,0};

        // Only the first two slots get a point; slots 2 and 3 stay 0.
        positions[0] = (int)(Math.random() * cHeight);
        positions[1] = (int)(Math.random() * cWidth);

        return positions;
    }

    /**
     *  @param text input works code
     *  @param digits production works code
     */
    public static boolean checkCode(String text, int[] digits) {
        boolean check = false;
        if(text.length()==4) {
            String score = "";
            // Joins the first four digits without separators, so {0, 7, 3, 9} must be typed as
            // 0739.
            for(int i=0; i<4; i++) {
                score = score + digits[i];
            }
            if(text.equals(score)) {
                check = true;
            }
        }
        return check;
    }

    public static int randomNumber(int max) {
        int cur = (int)(Math.random() * max);
        // Draws below 20 are shifted up by 20, so the result is at least 20; with max 30 a draw of
        // 15 becomes 35, which is above max.
        if(cur< 20) {
            cur += 20;
        }
        return cur;
    }

}
