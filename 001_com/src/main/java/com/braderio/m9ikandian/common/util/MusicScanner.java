package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;
import com.braderio.m9ikandian.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's music from MediaStore, grouped by parent folder name as VideoUtils does for videos,
 * with an all-music entry first.
 */
public class MusicScanner {

	/**
	 * Each track's path is its file path followed by "??" and its title; the music player cuts
	 * from the last "??" on. Text is the title and info the artist.
	 */
	public static ArrayList<UpnpRecyclerBean> getMusicFolders(Context context) {

		Map<String, ArrayList<IconifiedText>> musicFolderMap = new HashMap<String, ArrayList<IconifiedText>>();
		ArrayList<UpnpRecyclerBean> listFolder = new ArrayList<UpnpRecyclerBean>();

		String[] proj = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.DURATION };

		Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				proj, null, null,
				MediaStore.Audio.Media.DATE_ADDED);

		ArrayList<IconifiedText> allMusic = new ArrayList<IconifiedText>();

		try {
		if (musicCursor != null && musicCursor.moveToFirst()) {
			do {
				String path = musicCursor.getString(0);

				//排除系统目录中的音乐
				if (path.contains("/system")) continue;

				if (!FileUtils.isValidFile(path))
					continue;

				String title = musicCursor.getString(1);
				IconifiedText musicItem = new IconifiedText();
				musicItem.setPath(path + "??" + title);
				musicItem.setText(title);
				musicItem.setInfo(musicCursor.getString(2));
				// UpnpPlayer.MIME_AUDIO, which the player sends as music
				musicItem.setMimeType("audio/mp3");
				musicItem.setDate(musicCursor.getLong(3));
				musicItem.setDuration(musicCursor.getInt(4));
				//获得该音乐的父路径名
				String keyName = new File(path).getParentFile().getName();
				if (!musicFolderMap.containsKey(keyName)) {
					ArrayList<IconifiedText> list = new ArrayList<IconifiedText>();
					list.add(musicItem);
					musicFolderMap.put(keyName, list);
				} else {
					musicFolderMap.get(keyName).add(musicItem);
				}

				allMusic.add(musicItem);

			} while (musicCursor.moveToNext());

			//添加全部音乐
			musicFolderMap.put("全部音乐", allMusic);
		}
		} finally {
			if (musicCursor != null) musicCursor.close();
		}

		for (Map.Entry<String, ArrayList<IconifiedText>> entry : musicFolderMap.entrySet()) {
			UpnpRecyclerBean folder = new UpnpRecyclerBean();
			String keyName = entry.getKey();
			ArrayList<IconifiedText> value = entry.getValue();

			Collections.sort(value);
			folder.setFolderName(keyName);
			folder.setImageCounts(value.size());
			folder.setPathList(value);
			if (keyName.equals("全部音乐")) {
				listFolder.add(0, folder);
			} else {
				listFolder.add(folder);
			}
		}

		return listFolder;
	}
}
