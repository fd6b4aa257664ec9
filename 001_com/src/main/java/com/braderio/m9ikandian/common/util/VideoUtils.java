/*
 * Reads the external-storage videos from the media store and groups them into folder beans, with
 * an extra all-videos group placed first. getVideoFolders builds an IconifiedText for each kept
 * cursor row, collects the items per parent-folder name in a map, then sorts each group and wraps
 * it in a UpnpRecyclerBean. The remaining methods turn a millisecond duration into clock text and
 * build video thumbnails.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;
import com.braderio.m9ikandian.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoUtils {

	public static ArrayList<UpnpRecyclerBean> getVideoFolders(Context context) {

		Map<String, ArrayList<IconifiedText>> videoFolderMap = new HashMap<String, ArrayList<IconifiedText>>();
		ArrayList<UpnpRecyclerBean> listFolder = new ArrayList<UpnpRecyclerBean>();

		String[] proj = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION };

		// Rows come back in ascending DATE_ADDED order, and the column indexes in the loop follow
		// the order of proj.
		Cursor imageCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				proj, null, null,
				MediaStore.Video.Media.DATE_ADDED);

		ArrayList<IconifiedText> allVideos = new ArrayList<IconifiedText>();

		try {
		// The all-videos group is added only inside this branch, so a null cursor or an empty
		// result gives an empty list.
		if (imageCursor != null && imageCursor.moveToFirst()) {
			do {
				//获得视频的路径
				String path = imageCursor.getString(0);

				//排除系统目录中的视频
				if (path.contains("/system")) continue;

				// continue inside do-while still runs moveToNext, so skipping a system or invalid
				// file does not end the scan.
				if(!FileUtils.isValidFile(path))
					continue;

				String display_name = imageCursor.getString(1);
				// Size is shown in whole KB by integer division, e.g. 1536000 bytes becomes 1500
				// KB.
				String displaySize = Long.toString(imageCursor.getLong(2) / 1024);
				String media_type = imageCursor.getString(3);
				long date_taken = imageCursor.getLong(4);
				int duration = imageCursor.getInt(5);
				String info = displaySize + " KB";

				IconifiedText imageItem = new IconifiedText();
				imageItem.setPath(path);
				imageItem.setText(display_name);
				imageItem.setInfo(info);
				imageItem.setMimeType("video/mp4");
				imageItem.setDate(date_taken);
				imageItem.setDuration(duration);
				//获得该视频的父路径名
				File parentFile = new File(path).getParentFile();
				// Grouping uses only the parent folder's name, so folders with the same name in
				// different places share one group.
				String keyName = parentFile.getName();
				if (!videoFolderMap.containsKey(keyName)) {
					ArrayList<IconifiedText> list = new ArrayList<IconifiedText>();
					list.add(imageItem);
					videoFolderMap.put(keyName, list);
				} else {
					videoFolderMap.get(keyName).add(imageItem);
				}

				allVideos.add(imageItem);

			} while (imageCursor.moveToNext());

			//添加全部视频
			videoFolderMap.put("全部视频", allVideos);

		}
		} finally {
			if (imageCursor != null) imageCursor.close();
		}

		for (Map.Entry<String, ArrayList<IconifiedText>> entry : videoFolderMap.entrySet()) {
			UpnpRecyclerBean folder = new UpnpRecyclerBean();
			String keyName = entry.getKey();
			ArrayList<IconifiedText> value = entry.getValue();

			Collections.sort(value);
			folder.setFolderName(keyName);
			folder.setImageCounts(value.size());
			folder.setPathList(value);
			// HashMap order is unspecified, so only the all-videos group has a fixed position,
			// index 0; each group has already been sorted by IconifiedText's own ordering.
			if(keyName.equals("全部视频")){
				listFolder.add(0,folder);
			}else {
				listFolder.add(folder);
			}
		}

		return listFolder;
	}

	public static String formatDuration(int duration){

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        int totalSeconds;
        int seconds;
        int minutes;
        int hours;

        // duration is in milliseconds: 3725000 gives 3725 s, shown as 1:02:05, while 65000 gives
        // 01:05 because the hours part is dropped when zero.
        totalSeconds = duration / 1000;
        seconds = totalSeconds % 60;
        minutes = (totalSeconds / 60) % 60;
        hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
	}


    /**
     * 获取缩略图
     *
     * @param imagePath  imagePath
     * @param width      width
     * @param height     height
     * @return Bitmap
     */
    public static Bitmap getScaledVideoThumbnail(String imagePath, int width, int height) {
        // MINI_KIND takes one frame from the video, and extractThumbnail then scales and
        // center-crops it to exactly width by height; null means no frame could be read.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(imagePath,MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
        return bitmap;
    }

    /**
     * 获取缩略图
     *
     * @param imagePath imagePath
     * @return Bitmap
     */
    public static Bitmap getVideoThumbnail(String imagePath) {
        return ThumbnailUtils.createVideoThumbnail(imagePath,MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
