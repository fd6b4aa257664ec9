/*
 * Keeps the video channel list as JSON in preferences and reads it back as ChannelBean objects,
 * using a built-in default list when none is stored. Refreshes from the network through
 * OnlineListFetcher when the last recorded query is older than the time limit. Only non-empty
 * fetch results are stored.
 */
package com.qihoo360.videosdk.control.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.helper.IMediaHelper;
import com.qihoo360.videosdk.pref.PrefHelper;
import com.qihoo360.videosdk.scene.OnlineListFetcher;
import com.qihoo360.videosdk.data.template.parser.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelStatusManager {

	public static void startRefresh() {
		refreshIfStale();
	}

	public static List<ChannelBean> getCachedChannels(Context c) {
		List<ChannelBean> channels = null;
		String def = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"7\"},{\"name\":\"体育\",\"id\":10,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"},{\"name\":\"军事\",\"id\":14,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"9\"},{\"name\":\"汽车\",\"id\":12,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"游戏\",\"id\":11,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"11\"},{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"12\"},{\"name\":\"荷尔蒙\",\"id\":4,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"13\"},{\"name\":\"萌萌哒\",\"id\":9,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"14\"}]}";
		// The default string is used only when the preference holds no value at all.
		String json = PrefHelper.getString(c, "video_sdk_status_last_queryed_channels", def, "video_sdk_status");
		Log.i("VideoSDK", json);
		if (!TextUtils.isEmpty(json)) {
			channels = ChannelBean.parseList(json);
		}
		// Always returns a new list, which is empty when parsing yields null, so callers never get
		// null.
		List<ChannelBean> tmp = new ArrayList<ChannelBean>();
		if(channels != null)
			tmp.addAll(channels);

		return tmp;
	}

	public static void requestChannels() {
		// Fetches with no time check and does not record the query time, so a later staleness
		// check may fetch again.
		OnlineListFetcher.fetchOnlineList(VideoSDK.getContext(), new OnlineListFetcher.OnlineListCallback() {

			@Override
			public void onResult(List<ChannelBean> mChannels) {
				if (mChannels != null && mChannels.size() > 0) {
					saveChannels(mChannels);
				}
			}
		});
	}

	private static void saveChannels(List<ChannelBean> mChannels) {
		if (mChannels.size() > 0) {
			JSONObject json = ChannelBean.toJson(mChannels);
			Log.i("GetDataReq", json.toString());
			if (json != null) {
				PrefHelper.setString(VideoSDK.getContext(),
						"video_sdk_status_last_queryed_channels", json.toString(), "video_sdk_status");
			}
		}
	}

	private static void refreshIfStale() {
		long localtime = System.currentTimeMillis();
		// The absolute difference also triggers a refresh when the device clock has moved back by
		// more than the limit.
		long delta = Math.abs(localtime - IMediaHelper.getLastChannelQueryTime(VideoSDK.getContext()));
		// 21600 * 1000 is 21,600,000 ms, which fits in an int without overflow.
		if (delta > 21600 * 1000) {// 超过6小时，更新一次
			OnlineListFetcher.fetchOnlineList(VideoSDK.getContext(), new OnlineListFetcher.OnlineListCallback() {

				@Override
				public void onResult(List<ChannelBean> mChannels) {
					if (mChannels != null && mChannels.size() > 0) {
						saveChannels(mChannels);
						// The time is recorded only after a non-empty result, so a failed or empty
						// fetch is retried on the next call. The recorded time is when the check
						// started, not when the response arrived.
						IMediaHelper.setLastChannelQueryTime(VideoSDK.getContext(), localtime);
					}
				}
			});
		}
	}

	public static void onChannelChanged(ChannelBean cur) {
	}

	public static void refreshChannels() {
		refreshIfStale();
	}
}
