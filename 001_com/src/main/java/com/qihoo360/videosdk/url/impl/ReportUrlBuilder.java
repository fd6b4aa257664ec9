/*
 * Builds the report URL for an action on a news item against a fixed report endpoint. It writes
 * the same SDK, item and action parameters as the other builders, always includes func, and wraps
 * the constructor's suffix as an ext parameter instead of appending it raw.
 */
package com.qihoo360.videosdk.url.impl;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.core.url.UrlBuilder;

import java.net.URLEncoder;

public class ReportUrlBuilder extends UrlBuilder {

	private final NewsTemplate params;
	private final String action;
	private final String net;
	private final String ext;
	private final String func;

	/**
	 * The argument order differs from the other builders: func comes second, and suffix is stored
	 * as ext.
	 */
	public ReportUrlBuilder(String net, String func, NewsTemplate params, String action,
			String suffix) {
		this.net = net;
		this.func = func;
		this.params = params;
		this.action = action;
		this.ext = suffix;
	}

	@Override
	public String buildUrl() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("http://openapi.service.example/srv/c2");

		buffer.append("?uid=" + VideoSDK.getMid());
		buffer.append("&sign=" + VideoSDK.getSign());
		buffer.append("&version=" + VideoSDK.getVersion());
		buffer.append("&market=" + VideoSDK.getMarket());
		buffer.append("&video_sdk_version=" + VideoSDK.getNewsSdkVersion());
		buffer.append("&sdkv=3");
		buffer.append("&device=0");
		buffer.append("&t=" + System.currentTimeMillis());
		try {
			buffer.append("&url=" + URLEncoder.encode(params.url, "utf8"));
		} catch (Exception e) {
		}

		buffer.append("&scene=" + params.scene);
		buffer.append("&subscene=" + params.subscene);
		buffer.append("&refer_scene=" + params.referScene);
		buffer.append("&refer_subscene=" + params.referSubscene);
		buffer.append("&stype=" + params.stype);
		buffer.append("&channel=" + params.channel);

		buffer.append("&a=" + params.actionType);
		buffer.append("&c=" + encode(params.content));
		buffer.append("&source=" + params.source);
		buffer.append("&sid=" + params.sessionId);

		// Written even when func is null, in which case the value is the text null.
		buffer.append("&func=" + func);
		buffer.append("&s=" + encode(params.summary));
		buffer.append("&style=" + params.style);
		buffer.append("&type=" + params.contentType);

		buffer.append("&act=" + action);
		buffer.append("&net=" + net);
		if (ext != null) {
			// ext is not encoded, so it must already be fit for a query string; for example ext
			// "a1" ends the URL with &ext=a1.
			buffer.append("&ext=" + ext);
		}

		return buffer.toString();
	}
}
