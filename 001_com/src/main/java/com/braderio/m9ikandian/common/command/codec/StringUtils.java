/*
 * Null and zero-length text count as empty; text of only spaces does not.
 */
package com.braderio.m9ikandian.common.command.codec;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
