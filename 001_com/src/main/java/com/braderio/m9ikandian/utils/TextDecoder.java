package com.braderio.m9ikandian.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the URL-encoded (percent-encoded UTF-8) text the web pages hand over, e.g. the JSON of a
 * "videoInfo" message once its Base64 layer is removed, or a file name taken from a URL.
 */
public class TextDecoder {

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
