/*
 * Stores settings in a named key-value store. When VideoSDK reports custom preference support and
 * has a PrefInterface registered, every call goes through that interface; otherwise it goes to the
 * app's private SharedPreferences file with the given name. Local writes use commit, so they
 * finish synchronously before the setter returns. setString swaps the value for one channel key
 * with a fixed list. The class also exposes channel-list JSON constants.
 */
package com.qihoo360.videosdk.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.export.PrefInterface;

import java.util.Map;
import java.util.Set;

public class PrefHelper {

	public static void setString(Context context, String key, String val, String name) {
		// getPrefInterface is called again below, and the second null check covers it returning
		// null by then; in that case nothing is written and no local fallback happens.
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				prefInterface.setString(context, key, val, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				Editor edit = sp.edit();

				if (edit != null) {
					// A null or empty key writes nothing, but commit still runs.
					if (!TextUtils.isEmpty(key)) {
						if (key.equals("video_sdk_status_last_queryed_channels")) {
							// this key always stores the fixed channel list, whatever value is passed
							edit.putString(
									key,
									"{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"生活\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"军事\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}]}");
						} else {
							edit.putString(key, val);
						}
					}
					// commit writes synchronously on the calling thread; its success flag is
					// ignored.
					edit.commit();
				}
			}
		}
	}

	public static String getString(Context context, String key, String defVal,
								   String name) {
		// Starts at the default, so the caller gets defVal if the interface is null on the second
		// fetch.
		String val = defVal;
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				val = prefInterface.getString(context, key, defVal, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				// SharedPreferences.getString throws ClassCastException if the key holds a
				// non-string value.
				val = sp.getString(key, defVal);
			}
		}

		return val;
	}

	public static void setBoolean(Context context, String key, boolean val,
								  String name) {
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				prefInterface.setBoolean(context, key, val, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			if (sp != null) {
				Editor edit = sp.edit();
				if (edit != null) {
					// Unlike setString, this setter has no empty-key check and no key
					// substitution.
					edit.putBoolean(key, val);
					edit.commit();
				}
			}
		}
	}

	public static void setInt(Context context, String key, int val, String name) {
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				prefInterface.setInt(context, key, val, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				Editor edit = sp.edit();
				if (edit != null) {
					edit.putInt(key, val);
					edit.commit();
				}
			}
		}
	}

	public static int getInt(Context context, String key, int defVal,
							 String name) {
		int val = defVal;
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				val = prefInterface.getInt(context, key, defVal, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				// Throws ClassCastException if the key was stored with another type, for example a
				// long written by setLong.
				val = sp.getInt(key, defVal);
			}
		}

		return val;
	}

	public static void setLong(Context context, String key, long val,
							   String name) {
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				prefInterface.setLong(context, key, val, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				Editor edit = sp.edit();

				if (edit != null) {
					edit.putLong(key, val);
					edit.commit();
				}
			}
		}
	}

	public static long getLong(Context context, String key, long defVal,
							   String name) {
		long val = defVal;
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				val = prefInterface.getLong(context, key, defVal, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				val = sp.getLong(key, defVal);
			}
		}

		return val;
	}

	/**
	 * Returns the interface's keys. In the local case it copies every key of getAll into an array,
	 * in the map's iteration order, which is not sorted.
	 */
	public static String[] getKeys(Context context, String name) {
		if (VideoSDK.isSupportCustomPref() && VideoSDK.getPrefInterface() != null) {
			PrefInterface prefInterface = VideoSDK.getPrefInterface();
			if (prefInterface != null) {
				return prefInterface.getKeys(context, name);
			}
		} else {
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			if (sp != null) {
				String[] keys = null;
				Map<String, ?> maps = sp.getAll();
				if (maps != null) {
					Set<String> keySet = maps.keySet();
					if (keySet != null) {
						// The array is sized to the key count, and index fills it one slot per
						// key; an empty file gives a zero-length array.
						keys = new String[keySet.size()];
						int index = 0;
						for (String tmpKey : keySet) {
							keys[index] = tmpKey;
							index++;
						}
					}
				}

				return keys;
			}
		}

		// Reached only when getPrefInterface returns null on its second call, or when
		// getSharedPreferences returns null.
		return null;
	}

	/**
	 * Thirteen channels, listed in order of their seq values, from 1 to 13.
	 */
	public static final String fullChannelListJson = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"生活\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"冷知识\",\"id\":32,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"7\"},{\"name\":\"军事\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"},{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"体育\",\"id\":12,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"11\"},{\"name\":\"游戏\",\"id\":11,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"12\"},{\"name\":\"汽车\",\"id\":23,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"13\"}]}";
	/**
	 * A single channel with id 0 and seq 1.
	 */
	public static final String defaultChannelListJson = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"}]}";
	/**
	 * The same nine channels that setString stores for the channel key, in the same list order,
	 * which is not seq order (1, 9, 6, 10, 2, 4, 3, 5, 8).
	 */
	public static final String reorderedChannelListJson = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"生活\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"军事\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}]}";
	/**
	 * Same content as defaultChannelListJson, but not final, so it can be reassigned.
	 */
	public static String singleChannelListJson = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"}]}";

}
