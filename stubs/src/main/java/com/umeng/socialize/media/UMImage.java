// Stand-in for the Umeng share SDK: the picture sent with a share, from a resource, bytes or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, byte[] bytes) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
