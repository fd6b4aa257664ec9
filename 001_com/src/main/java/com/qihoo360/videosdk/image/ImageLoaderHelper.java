/*
 * Shared singleton that loads an image only when PlaybackRules allows it for the given forbidden
 * type and play count. Otherwise it passes a null URI, so the image view shows the options'
 * empty-URI image instead.
 */
package com.qihoo360.videosdk.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.control.PlaybackRules;

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance = new ImageLoaderHelper();

	private ImageLoaderHelper() {

	}

	public static ImageLoaderHelper getInstance() {
		return instance;
	}

	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options, int image_forbiddenType,
			int playtimes) {

		if (!PlaybackRules.isImageForbidden(
				image_forbiddenType, playtimes)) {
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		} else {
			// a forbidden image only shows the placeholder
			ImageLoader.getInstance().displayImage((String) null, imageView,
					options);
		}
	}
}
