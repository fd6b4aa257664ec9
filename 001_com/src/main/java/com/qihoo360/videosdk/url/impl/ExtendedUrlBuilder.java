/*
 * Builds a GET URL for an action on a news item against a chosen or default endpoint. The three
 * constructors differ only in which optional parts they set: the first leaves baseUrl and where
 * null, the second sets baseUrl, and the third sets both. buildUrl adds the same SDK, item and
 * action parameters as the other builders, then func and where when they are non-empty, and the
 * raw suffix last.
 */
package com.qihoo360.videosdk.url.impl;

import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.core.url.UrlBuilder;

import java.net.URLEncoder;

public class ExtendedUrlBuilder extends UrlBuilder {

	private final NewsTemplate params;
	private final String action;
	private final String net;
	private final String suffix;
	private final String func;
	private String where;
	private String baseUrl;

	public ExtendedUrlBuilder(String net, NewsTemplate params, String action, String func,
			String suffix) {
		this.net = net;
		this.params = params;
		this.action = action;
		this.func = func;
		this.suffix = suffix;
	}

	public ExtendedUrlBuilder(String net, NewsTemplate params, String action, String func,
			String baseUrl, String suffix) {
		this.net = net;
		this.params = params;
		this.action = action;
		this.func = func;
		this.baseUrl = baseUrl;
		this.suffix = suffix;
	}

	public ExtendedUrlBuilder(String net, NewsTemplate params, String action, String func,
			String where, String baseUrl, String suffix) {
		this.net = net;
		this.params = params;
		this.action = action;
		this.func = func;
		this.where = where;
		this.baseUrl = baseUrl;
		this.suffix = suffix;
	}

	@Override
	public String buildUrl() {
		StringBuilder buffer = new StringBuilder();
		// A null or empty baseUrl falls back to the default endpoint; either way ?uid= follows
		// directly, so baseUrl must not carry its own query.
		if (!TextUtils.isEmpty(baseUrl)) {
			buffer.append(baseUrl);
		} else {
			buffer.append("http://openapi.service.example/srv/c");
		}

		buffer.append("?uid=" + VideoSDK.getMid());
		buffer.append("&sign=" + VideoSDK.getSign());
		buffer.append("&version=" + VideoSDK.getVersion());
		buffer.append("&market=" + VideoSDK.getMarket());
		buffer.append("&video_sdk_version=" + VideoSDK.getNewsSdkVersion());
		buffer.append("&device=0");
		buffer.append("&sdkv=3");
		buffer.append("&t=" + System.currentTimeMillis());
		try {
			// If encoding throws, the url parameter is dropped and the rest of the URL is still
			// built.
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

		buffer.append("&s=" + encode(params.summary));
		buffer.append("&style=" + params.style);
		buffer.append("&type=" + params.contentType);

		buffer.append("&act=" + action);
		buffer.append("&net=" + net);
		// Left out when null or empty, unlike the report builder, which always writes func.
		if (!TextUtils.isEmpty(func)) {
			buffer.append("&func=" + func);
		}
		if (!TextUtils.isEmpty(where)) {
			buffer.append("&where=" + where);
		}

		// suffix is added raw with no separator, so it must start with & to form its own
		// parameter; for example "&pos=3" adds pos=3.
		if (suffix != null) {
			buffer.append(suffix);
		}

		return buffer.toString();
	}
}
