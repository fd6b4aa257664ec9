package com.qihoo360.videosdk.core.url;

import java.net.URLEncoder;

/**
 * Builds the url of one report; ReportTask sends it.
 */
public abstract class UrlBuilder {

    public abstract String buildUrl();

    /** The value as text, URL-encoded; the plain text when encoding fails. */
    protected static String encode(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "utf8");
        } catch (Exception e) {
            return text;
        }
    }
}
