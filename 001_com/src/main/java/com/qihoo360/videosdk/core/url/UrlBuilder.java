package com.qihoo360.videosdk.core.url;

/**
 * Builds the url of one report; ReportTask sends it.
 */
public abstract class UrlBuilder {

    public abstract String buildUrl();
}
