/*
 * Queries MediaStore for the path, display name, size and date taken of each external image. Rows
 * under a "/system" path or rejected by FileUtils.isValidFile are skipped; the rest become
 * IconifiedText items. Each item goes into a HashMap group keyed by parent folder name and also
 * into one all-pictures list. Every group is then sorted by IconifiedText's own ordering and
 * wrapped in a UpnpRecyclerBean.
 */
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
 * The phone's pictures from MediaStore, grouped by parent folder name as VideoUtils does for
 * videos, with an all-pictures entry first.
 */
public class PictureScanner {

	public static ArrayList<UpnpRecyclerBean> getPictureFolders(Context context) {

		Map<String, ArrayList<IconifiedText>> pictureFolderMap = new HashMap<String, ArrayList<IconifiedText>>();
		ArrayList<UpnpRecyclerBean> listFolder = new ArrayList<UpnpRecyclerBean>();

		String[] proj = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN };

		Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, null, null,
				MediaStore.Images.Media.DATE_ADDED);

		ArrayList<IconifiedText> allPictures = new ArrayList<IconifiedText>();

		try {
		// A null cursor or an empty result leaves the map empty, so an empty list is returned with
		// no all-pictures entry.
		if (imageCursor != null && imageCursor.moveToFirst()) {
			do {
				String path = imageCursor.getString(0);

				//排除系统目录中的图片
				if (path.contains("/system")) continue;

				if (!FileUtils.isValidFile(path))
					continue;

				IconifiedText imageItem = new IconifiedText();
				imageItem.setPath(path);
				imageItem.setText(imageCursor.getString(1));
				// SIZE is in bytes and integer division rounds down to whole kilobytes: 1,536,000
				// bytes gives "1500 KB", and anything under 1024 bytes shows as "0 KB".
				imageItem.setInfo(imageCursor.getLong(2) / 1024 + " KB");
				// UpnpPlayer.MIME_IMAGE, which the player shows as a picture
				imageItem.setMimeType("image/jpeg");
				// The date stored is DATE_TAKEN; DATE_ADDED only orders the query, and the later
				// sort decides the final order.
				imageItem.setDate(imageCursor.getLong(3));
				//获得该图片的父路径名
				String keyName = new File(path).getParentFile().getName();
				// Groups are keyed by the last folder name only, so two directories with the same
				// name on different paths share one group.
				if (!pictureFolderMap.containsKey(keyName)) {
					ArrayList<IconifiedText> list = new ArrayList<IconifiedText>();
					list.add(imageItem);
					pictureFolderMap.put(keyName, list);
				} else {
					pictureFolderMap.get(keyName).add(imageItem);
				}

				allPictures.add(imageItem);

			} while (imageCursor.moveToNext());

			//添加全部图片
			pictureFolderMap.put("全部图片", allPictures);
		}
		} finally {
			// The cursor is closed here even when a row throws partway through the loop.
			if (imageCursor != null) {
				imageCursor.close();
			}
		}

		for (Map.Entry<String, ArrayList<IconifiedText>> entry : pictureFolderMap.entrySet()) {
			UpnpRecyclerBean folder = new UpnpRecyclerBean();
			String keyName = entry.getKey();
			ArrayList<IconifiedText> value = entry.getValue();

			Collections.sort(value);
			folder.setFolderName(keyName);
			folder.setImageCounts(value.size());
			folder.setPathList(value);
			// HashMap iteration order is unspecified, so the other folders come in no fixed order;
			// only the all-pictures bean is moved to index 0.
			if (keyName.equals("全部图片")) {
				listFolder.add(0, folder);
			} else {
				listFolder.add(folder);
			}
		}

		return listFolder;
	}
}
