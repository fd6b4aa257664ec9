/*
 * Merges two lists of comment entries by time and caches comment lists as JSON strings in
 * CommentCountCache, under a key encoded from the URL. Both cache methods return or do nothing
 * when the URL is empty.
 */
package com.qihoo360.videosdk.comment;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.util.codec.KeyEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ListParse {
	// Puts the entries of listB that are newer than the newest entry of listA in front of listA.
	public static List<JSONP2> mergeLists(List<JSONP2> listA,
			List<JSONP2> listB) {
		List<JSONP2> list = new ArrayList<JSONP2>();
		try {
			if (listA == null || listA.size() == 0) {
				if (listB != null) {
					list.addAll(listB);
				}
				return list;
			} else if (listB == null || listB.size() == 0) {
				if (listA != null) {
					list.addAll(listA);
				}
				return list;
			}

			JSONP2 firstReq = listA.get(0);
			JSONP2 lastReq = listA.get(listA.size() - 1);
			Date firstTime = null;
			Date lastTime = null;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			firstTime = formatter.parse(firstReq.time);
			lastTime = formatter.parse(lastReq.time);
			// Comparing both ends finds the newest entry of listA whichever way the list is
			// sorted.
			if (firstTime.compareTo(lastTime) >= 0) {
				lastTime = firstTime;
				lastReq = firstReq;
			}

			// Walks listB from its end and drops entries older than listA's newest, or equal in
			// time and equal to that entry. It stops at the first newer one, so listB is taken to
			// run newest first. For example, with listA newest at 10:00 and listB at 10:05, 10:00
			// and 09:50, the 09:50 entry and the matching 10:00 entry are removed, leaving 10:05
			// in front of listA. These removals change the caller's listB.
			for (int i = listB.size() - 1; i >= 0; i--) {
				JSONP2 req = listB.get(i);
				Date time = formatter.parse(req.time);
				int result = lastTime.compareTo(time);
				if (result > 0) {
					listB.remove(i);
				} else if (result == 0) {
					if (lastReq.equals(req)) {
						listB.remove(i);
					}
				} else {
					break;
				}
			}
			list.addAll(listB);
			list.addAll(listA);
			return list;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<JSONP2> loadCached(final Context c, String url) {
		// The result is null, not empty, when the URL is empty, nothing is cached or the JSON
		// fails to parse.
		List<JSONP2> list = null;
		if (TextUtils.isEmpty(url)) {
			return list;
		}
		String k = KeyEncoder.encode(url);
		String prefValue = CommentCountCache.getString(k);
		if (!TextUtils.isEmpty(prefValue)) {
			try {
				JSONArray array = new JSONArray(prefValue);
				if (array != null) {
					List<JSONP2> tmp = new ArrayList<JSONP2>();
					for (int i = 0; i < array.length(); i++) {
						tmp.add(JSONP2.fromJson(array.optJSONObject(i)));
					}
					list = tmp;
				}
			} catch (Throwable e) {
			}
		}
		return list;
	}

	public static void saveCached(final Context c, final String url, final List<JSONP2> list) {
		if (!TextUtils.isEmpty(url)) {
			// The list is serialized on the new thread, and a null list writes nothing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONArray array = new JSONArray();
						if (list != null) {
							for (JSONP2 req : list) {
								array.put(req.toJson());
							}

							String k = KeyEncoder.encode(url);
							CommentCountCache.putString(k, array.toString());
						}
					} catch (Throwable e) {
					}
				}
			}).start();
		}
	}
}
