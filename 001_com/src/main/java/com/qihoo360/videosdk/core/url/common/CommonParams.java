package com.qihoo360.videosdk.core.url.common;

import com.qihoo360.videosdk.template.parser.NewsTemplate;

/**
 * The start of an action report url, up to and with the "?" its parameters follow; every action
 * goes to the same endpoint.
 */
public class CommonParams {

    public static StringBuilder createBaseUrl(NewsTemplate template, String action) {
        return new StringBuilder("http://openapi.service.example/srv/c?");
    }
}
