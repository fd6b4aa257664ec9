package com.braderio.t9ikandian.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.net.RequestRegistry;
import com.braderio.t9ikandian.tv.common.LogUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pictures from the net into image views, through the app's Volley queue, with rounded corners.
 * load() shows the placeholder until the picture arrives; update() keeps the current picture until
 * the new one arrives (the carousel). Only the last url asked for a view is shown in it.
 */
public class ImageLoader {

    private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private static final Map<ImageView, Integer> radii = new WeakHashMap<ImageView, Integer>();

    /** Loads url into view with corners rounded by radius dp. */
    public static void load(Context context, String url, ImageView view, int radius) {
        radii.put(view, radius);
        view.setImageResource(R.drawable.img_placeholder);
        fetch(context, url, view);
    }

    /** Loads url into view, keeping the radius of its last load. */
    public static void update(Context context, String url, ImageView view) {
        fetch(context, url, view);
    }

    private static void fetch(final Context context, final String url, final ImageView view) {
        wanted.put(view, url);
        if (url == null || url.isEmpty()) {
            return;
        }
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (!url.equals(wanted.get(view))) {
                    return;
                }
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                Integer radius = radii.get(view);
                drawable.setCornerRadius((radius == null ? 0 : radius) * context.getResources().getDisplayMetrics().density);
                view.setImageDrawable(drawable);
            }
        }, view.getWidth(), view.getHeight(), ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.log("ImageLoader", "no picture " + url + ": " + error);
                    }
                });
        RequestRegistry.add(request, request.hashCode());
    }
}
