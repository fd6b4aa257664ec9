/*
 * Builds the GET URL for an action on a news item. It starts from CommonParams.createBaseUrl, then
 * adds SDK identity and version values, a timestamp, the item's fields from the template, the
 * action and network type, and finally any raw extra text. Besides url, only content and summary
 * pass through an encoder.
 */
package com.qihoo360.videosdk.url.impl;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.core.url.UrlBuilder;
import com.qihoo360.videosdk.core.url.common.CommonParams;

import java.net.URLEncoder;

public class ApiUrlBuilder extends UrlBuilder {

	private final NewsTemplate params;
	private final String action;
	private final String net;
	private final String extra;

	public ApiUrlBuilder(String net, NewsTemplate params, String action, String extra) {
		this.net = net;
		this.params = params;
		this.action = action;
		this.extra = extra;
	}

	@Override
	public String buildUrl() {
		StringBuilder buffer = CommonParams.createBaseUrl(params, action);

		// Starts with uid= and no separator, so the buffer from createBaseUrl has to end in ? or &
		// already.
		buffer.append("uid=" + VideoSDK.getMid());
		buffer.append("&sign=" + VideoSDK.getSign());
		buffer.append("&version=" + VideoSDK.getVersion());
		buffer.append("&market=" + VideoSDK.getMarket());
		buffer.append("&video_sdk_version=" + VideoSDK.getNewsSdkVersion());
		buffer.append("&device=0");
		buffer.append("&sdkv=3");
		// Current time in milliseconds, read anew on each call to buildUrl.
		buffer.append("&t=" + System.currentTimeMillis());
		try {
			// If encoding throws, the url parameter is left out entirely. Most other values are
			// appended unencoded, and a null value prints as "null".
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

		// extra is appended as is, so it must bring its own leading &; for example "&pos=3" ends
		// the URL with ...&net=wifi&pos=3 when net is "wifi".
		if (extra != null) {
			buffer.append(extra);
		}

		return buffer.toString();
	}
}
