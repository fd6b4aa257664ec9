package com.qihoo360.videosdk.image;

import android.widget.ImageView;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.qihoo360.videosdk.control.PlaybackRules;

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance = new ImageLoaderHelper();

	private ImageLoaderHelper() {

	}

	public static ImageLoaderHelper getInstance() {
		return instance;
	}

	/**
	 * The same options are used either way; only the URL changes, to null, when PlaybackRules
	 * forbids the image for this play count.
	 */
	public void displayImage(String imageUrl, ImageView imageView,
			c_2 options, int image_forbiddenType,
			int playtimes) {

		if (!PlaybackRules.isImageForbidden(
				image_forbiddenType, playtimes)) {
			d_2.Mm().a(imageUrl, imageView, options);
		} else {
			// a forbidden image only shows the placeholder
			d_2.Mm().a((String) null, imageView,
					options);
		}
	}
}
