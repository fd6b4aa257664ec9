/*
 * Static helpers over the shared UpnpPlayer singleton and two static flags of
 * UpnpShowMusicActivity. They pick the new or old UPnP way by version numbers, reset or restart
 * the player, jump to a playlist entry, and read the current list, item text and index.
 */
package com.braderio.m9ikandian.common.util;

import android.util.Log;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.component.activity.universal.UpnpShowMusicActivity;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class UpnpUtils {
	public static boolean upnpCustomMode = false;
	public static boolean upnpTimeoutFlag = false;

	public static boolean isNewUpnpWaySupported(){

		boolean flag = true;

		// The new way needs this app's versionCode to be at least 167 and AppConfig.tvVersionCode
		// to be at least 68. Because getVersionCode returns 0 on failure, a failed lookup picks
		// the old way.
		if ( ActivityUtils.getVersionCode( AppConfig.mContext) >= 167 && AppConfig.tvVersionCode >= 68 ){

			Log.d("IsCanUpnpNewWay", "use NEW way to upnp");
			flag =  true;
		} else {
			Log.d("IsCanUpnpNewWay", "use old way to upnp");
			flag = false;
		}

		return flag;
	}

	public static void resetUpnpState(){
		UpnpPlayer.getInstance().loopMode = false;
		UpnpPlayer.getInstance().sequenceMode = false;
		UpnpPlayer.getInstance().stopAndReset();
		UpnpPlayer.getInstance().release();
	}

	public static void checkUpnpStatus(){
		if (!UpnpPlayer.getInstance().playing) {
			UpnpPlayer.getInstance().start();
			Log.e("UpnpService", "has check upnpStauts  is false has reStarted upnp");
		} else {
			Log.e("UpnpService", "has check upnpStauts  is true  let us dancing");
		}
	}

	public static void playItemAt(ArrayList<IconifiedText> mPlayList, int position) {
		// Nothing happens for a null list or a position at or past the end.
		if (mPlayList != null  && mPlayList.size()>position) {
			UpnpPlayer.getInstance().skipAdvance();
			UpnpPlayer.getInstance().setCurrent(mPlayList.get(position), position);
			UpnpPlayer.getInstance().requestClear();
		}
	}

	public static ArrayList<IconifiedText> getUpnpPlaylist() {
         // A list is returned only while the player is running and playing music; in every other
         // state the caller gets null.
         if (  UpnpPlayer.getInstance().playing &&   UpnpPlayer.getInstance().playingMusic) {
              return UpnpPlayer.getInstance().getPlayList();

         }else {
             return null;
         }
	}

	public static boolean isUpnpShowMusicReady() {
		return UpnpShowMusicActivity.isNativePlayback && UpnpShowMusicActivity.isMusicMode;
	}

	public static String getUpnpInputText() {
		// Falls back to an empty string when no item is current.
		return UpnpPlayer.getInstance().currentItem != null ? UpnpPlayer.getInstance().currentItem
				.getText() : "";
	}

	public static int getUpnpCount() {
		return UpnpPlayer.getInstance().currentIndex;
	}
}
