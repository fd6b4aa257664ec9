package com.braderio.m9ikandian.utils;

import java.io.UnsupportedEncodingException;

/**
 * Index letter of a name for the music and image lists: the upper-case first letter of a Latin
 * name, the first letter of the pinyin of a Chinese name (found from its GB2312 code), else
 * defaultIndex.
 */
public class PinyinIndexHelper {

    /**
     * Returned for names that start with neither a letter nor a common Chinese character.
     */
    public static String defaultIndex = "#";

    // GB2312 codes where the characters of each initial begin; the last entry ends the table
    private static final int[] AREA_CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297,
            47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218,
            52698, 52980, 53689, 54481, 55290};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return defaultIndex;
        }
        char c = name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= AREA_CODES[i] && code < AREA_CODES[i + 1]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return defaultIndex;
    }
}
