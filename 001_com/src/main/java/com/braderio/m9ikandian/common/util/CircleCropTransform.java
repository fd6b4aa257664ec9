/*
 * A Glide bitmap transformation that turns any source bitmap into a square ARGB_8888 bitmap
 * holding only a centered circle, with the area outside the circle transparent. transform passes
 * the work to cropCircle, and getId returns the class name as the key Glide uses to tell cached
 * results of this transformation apart.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransform extends BitmapTransformation {
    public CircleCropTransform(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        // The side is the shorter edge, and x, y center it. A 300x200 source gives side 200, x 50
        // and y 0, so the shader is shifted left by 50 and the circle of radius 100 covers the
        // middle square.
        final int smallest = Math.min(source.getWidth(), source.getHeight());
        final int x = (source.getWidth() - smallest) / 2;
        final int y = (source.getHeight() - smallest) / 2;

        Bitmap result = pool.get(smallest, smallest, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(smallest, smallest, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = smallest / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override public String getId() {
        return getClass().getName();
    }
}
